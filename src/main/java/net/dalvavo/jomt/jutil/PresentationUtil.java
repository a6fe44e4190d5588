/*
 * Helpers for detecting classifier members, hiding attached labels and managing a selection badge
 * over diagram figures. Members are recognised from the UML element behind a figure's presentation
 * model. hideLabelsFor walks the view's widget group. attachRectShape and detachShape manage one
 * highlight badge on a figure layer, with the caller holding the returned badge between calls.
 */
package net.dalvavo.jomt.jutil;

import app.diagram.view.BadgeFigure;
import app.diagram.view.BindingLabelFigure;
import app.diagram.view.ChildFigure;
import app.diagram.view.ShapeFigure;
import common.ContainerFigure;

import java.util.List;

import net.dalvavo.golf.geom2D.Point2;
import net.dalvavo.golf.widget.WidgetGroup;
import net.dalvavo.jmodel.ClassifierPresentation;
import net.dalvavo.jmodel.LabelPresentation;
import net.dalvavo.jmodel.Presentation;
import net.dalvavo.jmodel.PresentationModel;
import net.dalvavo.jmodel.RectPresentation;
import net.dalvavo.jomt.jview.DiagramView;
import net.dalvavo.jomt.jview.FigureLayer;

import org.eclipse.uml2.uml.Operation;
import org.eclipse.uml2.uml.Property;

public class PresentationUtil {

    public static final String SEPARATOR = " : ";
    
    /**
     * Returns if the view is one of attributes or operations in a classifier presentation.
     */
    public static boolean isClassifierMemberView(BindingLabelFigure blv) {
        // The model is cast to PresentationModel, so a figure with another model type throws
        // ClassCastException.
        if (isClassifierMember((PresentationModel) blv.getModel())) {
            return true;
        }
        return false;
    }
    
    public static boolean isClassifierMember(PresentationModel node) {

        // True for an operation, or for a property that is not an association end, when either is
        // shown inside a classifier presentation. Association ends give false even inside a
        // classifier box.
        return (((node.getModelElement() instanceof Property && ((Property) node.getModelElement()).getAssociation() == null) || node.getModelElement() instanceof Operation) && node
                .getPresentation() instanceof ClassifierPresentation);

    }

    public static void hideLabelsFor(DiagramView view, Presentation attacher) {
        WidgetGroup group = view.getWidgetGroup();
        if (group == null) {
            return;
        }

        // The raw cast lets the children be read as ChildFigure. A label matches by identity of
        // its attached presentation, and matched labels are only hidden, never shown again here. A
        // view without a widget group is left unchanged.
        for (ChildFigure cf : (List<ChildFigure>) (List) group.getChildren()) {
            if (cf instanceof BindingLabelFigure) {
                BindingLabelFigure blf = (BindingLabelFigure) cf;
                PresentationModel pm = (PresentationModel) blf.getModel();
                if (pm != null && pm.getPresentation() instanceof LabelPresentation
                        && ((LabelPresentation) pm.getPresentation()).getAttachedPresentation() == attacher) {
                    blf.setVisible(false);
                }
            }
        }
    }
    
    /**
     * True only for a binding label whose parent is a container listing it among its members; any
     * other figure type gives false.
     */
    public static boolean isContainedInOwner(ChildFigure cf) {
        if (!(cf instanceof BindingLabelFigure)) {
            return false;
        }

        ChildFigure ownerEntityView = cf.getParent();
        if (ownerEntityView instanceof ContainerFigure) {
            ContainerFigure owner = (ContainerFigure) ownerEntityView;
            if (owner.getMembers().contains(cf)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Removes the badge from the layer and returns null in every case, so callers should store the
     * result to drop their reference.
     */
    public static BadgeFigure detachShape(BadgeFigure bnode, FigureLayer layer) {
        if (bnode != null) {
            layer.removeFigure(bnode);
            bnode = null;
        }
        return bnode;
    }

    /**
     * Replaces any previous badge with a new one matching the rectangle's bounds. The new badge
     * has a highlighted border, no fill and line width 2, and is added to the layer. Keep the
     * returned badge to pass to detachShape later.
     */
    public static BadgeFigure attachRectShape(RectPresentation p,
            BadgeFigure badge, FigureLayer layer) {
        Point2 pt = p.getLocation();
        double swidth = p.getWidth();
        double sheight = p.getHeight();

        double x = pt.x;
        double y = pt.y;

        detachShape(badge, layer);
        badge = new BadgeFigure(x, y, swidth, sheight);
        badge.setBorderType(BadgeFigure.BORDER_HIGHLIGHT);
        badge.setFillStyle(ShapeFigure.FILL_NONE);
        badge.setLineWidth(2);
        layer.addFigure(badge);
        return badge;
    }

}
