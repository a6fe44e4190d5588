/*
 * Renders completion items like the name renderer, but through a label subclass that can underline
 * the name of a static operation. renderCell sets the static flag on the shared label for each
 * cell before the list paints it, and paintComponent reads that flag when drawing.
 */
package app.diagram.view;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.border.EmptyBorder;

import net.dalvavo.jomt.jutil.TextMetrics;

import org.eclipse.uml2.uml.Element;
import org.eclipse.uml2.uml.Operation;

class OperationCellRenderer implements ListCellRenderer {

    OperationCellRenderer() {
        this.label.setOpaque(true);
    }

    private OperationLabel label = new OperationLabel();

    public Component renderCell(final JList<? extends AssistItem> aList, final AssistItem aValue, final int aIndex,
            final boolean isSelected, final boolean cellHasFocus) {
        AssistItem entry = aValue;

        // The flag is set on every call, true or false, because the one label is reused and would
        // otherwise keep the previous cell's state.
        if (entry.getValue() instanceof Operation) {
            Operation op = (Operation) entry.getValue();
            if (op.isStatic()) {
                label.setStatic(true);
            } else {
                label.setStatic(false);
            }
        } else {
            label.setStatic(false);
        }

        label.setForeground(
                isSelected ? AssistPopup.selectionForeground : AssistPopup.foreground);
        label.setBackground(
                isSelected ? AssistPopup.selectionBackground : AssistPopup.background);

        label.setText(entry.getDisplayText());

        if (entry.getValue() instanceof Element) {
            label.setIcon(IconManager.INSTANCE.getIcon(
                    ElementIcons.getIconName((Element) entry.getValue(), IconStyle.LIST)));
        } else {
            label.setIcon(null);
        }

        // Height is fixed at 20 pixels while the current width is kept.
        label.setSize(label.getWidth(), 20);
        label.setBorder(new EmptyBorder(2, 2, 2, 2));
        return label;
    }

    @Override
    public Component getListCellRendererComponent(final JList list, final Object value, final int index,
            final boolean isSelected, final boolean cellHasFocus) {
        return renderCell(list, (AssistItem) value, index, isSelected, cellHasFocus);
    }

    private class OperationLabel extends JLabel {

        private static final long serialVersionUID = 1596851355387769769L;

        private boolean isStatic;

        private void setStatic(final boolean aIsStatic) {
            this.isStatic = aIsStatic;
        }

        /**
         * Underlines the name of a static operation.
         */
        @Override
        protected void paintComponent(final Graphics aGraphic) {
            super.paintComponent(aGraphic);

            if (isStatic) {
                super.paintComponent(aGraphic);
                aGraphic.setColor(
                        AssistPopup.foreground);
                Insets insets = getInsets();
                // The underline starts after the left inset and, when an icon is shown, after the
                // icon and its gap, which puts it under the text as long as the text sits to the
                // right of the icon.
                int offsetX = insets.left;
                if (null != getIcon()) {
                    offsetX += getIcon().getIconWidth() + getIconTextGap();
                }

                // The line is drawn one pixel above the bottom inset.
                int offsetY = getHeight() - 1 - insets.bottom;

                // The underline covers the text up to the first colon, or all of it when there is
                // none, so "getSize(): int" underlines "getSize()".
                int nameIndex = getText().indexOf(':');
                if (0 > nameIndex) {
                    nameIndex = getText().length();
                }

                // The width in the label's font is truncated to whole pixels.
                int underlineWidth = (int) TextMetrics.getWidth(getFont(), getText().substring(0, nameIndex));

                aGraphic.drawLine(offsetX, offsetY, offsetX + underlineWidth, getHeight() - 1 - insets.bottom);

            }
        }
    }
}
