/*
 * Wraps a Swing JInternalFrame for an editor view: it maximizes the frame, creates child internal
 * frames inside a container widget, can strip the title bar, and forwards print queries to a
 * paginator. Subclasses set internalFrame and printDelegate. Methods that touch internalFrame
 * dereference it directly, while the print methods answer null or zero pages when printDelegate is
 * null.
 */
package net.dalvavo.jomt.jview.swing;

import app.diagram.view.AbstractEditorView;
import app.diagram.view.AppContext;
import app.diagram.view.LookAndFeels;
import app.diagram.view.PreferenceStore;
import app.diagram.view.SwingFrameWidget;
import app.diagram.view.SwingWidget;

import java.awt.Container;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.beans.PropertyVetoException;

import javax.swing.BorderFactory;
import javax.swing.JInternalFrame;
import javax.swing.plaf.basic.BasicInternalFrameUI;

import net.dalvavo.golf.widget.FrameWidget;
import net.dalvavo.golf.widget.Widget;
import net.dalvavo.golf.widget.WidgetContainer;
import net.dalvavo.jomt.jview.FrameView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A base class for JInternalFrame
 */
public abstract class InternalFrameBase extends AbstractEditorView implements FrameView {

    private static final Logger logger = LoggerFactory.getLogger(InternalFrameBase.class);
    protected JInternalFrame internalFrame;
    protected TablePrintPaginator printDelegate;

    public void disposeFrame() {
        internalFrame.getContentPane().removeAll();
        internalFrame.dispose();
    }

    @Override
    public void maximize() {
        // The global noAutoMaximize flag suppresses only this automatic maximize; setMaximized
        // below does not check it.
        if (AppContext.noAutoMaximize) {
            return;
        }
        // A vetoed maximize is ignored silently here, whereas setMaximized logs the veto.
        try {
            if (!internalFrame.isMaximum()) {
                internalFrame.setMaximum(true);
            }
        } catch (PropertyVetoException e) {
        }
    }

    @Override
    public void setMaximized(boolean maximized) {
        try {
            internalFrame.setMaximum(maximized);
        } catch (PropertyVetoException e) {
            logger.error("error has occurred.", e);
        }
    }

    @Override
    public FrameWidget addFrame(WidgetContainer aContainer) {
        return addFrame(aContainer, true);
    }

    @Override
    public FrameWidget addFrame(WidgetContainer aContainer, boolean aShow) {
        // The container must be a SwingWidget whose component is an AWT Container, or the casts
        // throw ClassCastException.
        Container parent = (Container) ((SwingWidget) aContainer).getComponent();
        // Empty title; the frame is resizable, closable, maximizable and iconifiable.
        JInternalFrame frame = new JInternalFrame("", true, true, true, true);
        if (LookAndFeels.needsNormalFrameType()) {
            frame.putClientProperty("JInternalFrame.frameType", "normal");
        }
        SwingFrameWidget frameWrapper = new SwingFrameWidget(frame);
        // The frame copies the parent's current size, so a parent not yet laid out (size zero)
        // yields a zero-sized frame.
        frame.setSize(parent.getSize());
        frame.setVisible(aShow);
        parent.add(frame);

        try {
            // Selecting makes the new frame active; if vetoed it stays unselected but is still
            // returned.
            frame.setSelected(true);
        } catch (PropertyVetoException e) {
            // Do nothing
        }

        return frameWrapper;
    }

    public Widget getFrameWindow() {
        return new SwingWidget(internalFrame);
    }

    protected void hideTitleBarIfConfigured() {
        boolean hideTitleBar = PreferenceStore.instance.getBoolean("basic.hide_title_bar_of_editor_frame");
        if (hideTitleBar) {
            hideTitleBar();
        }
    }

    public void hideTitleBar() {

        // The cast assumes a Basic-derived look and feel; removing the north pane removes the
        // title bar.
        BasicInternalFrameUI ui = (BasicInternalFrameUI) (internalFrame.getUI());
        ui.setNorthPane(null);

        internalFrame.setBorder(BorderFactory.createEmptyBorder());
    }

    public Printable getPrintable() {
        if (printDelegate != null) {
            return printDelegate.getPrintable();
        } else {
            return null;
        }
    }

    /**
     * Without a delegate the frame reports zero pages to print.
     */
    public int getNumberOfPages(PageFormat pageFormat) {
        if (printDelegate != null) {
            return printDelegate.getNumberOfPages(pageFormat);
        } else {
            return 0;
        }
    }

    public Printable getPrintPreview() {
        if (printDelegate != null) {
            return printDelegate.getPrintPreview();
        } else {
            return null;
        }
    }
}
