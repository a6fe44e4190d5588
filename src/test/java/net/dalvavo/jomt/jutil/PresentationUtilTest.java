package net.dalvavo.jomt.jutil;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.diagram.view.BadgeFigure;
import app.diagram.view.BindingLabelFigure;
import app.diagram.view.ChildFigure;
import common.ContainerFigure;

import java.util.Arrays;
import java.util.Collections;

import net.dalvavo.golf.geom2D.Area;
import net.dalvavo.golf.geom2D.Point2;
import net.dalvavo.jmodel.ClassifierPresentation;
import net.dalvavo.jmodel.JmodelFactory;
import net.dalvavo.jmodel.LabelPresentation;
import net.dalvavo.jmodel.PresentationModel;
import net.dalvavo.jomt.jview.DiagramView;
import net.dalvavo.jomt.jview.FigureLayer;
import net.dalvavo.jmodel.UMLClassDiagram;

import org.eclipse.uml2.uml.Association;
import org.eclipse.uml2.uml.Class;
import org.eclipse.uml2.uml.Property;
import org.eclipse.uml2.uml.UMLFactory;
import org.junit.jupiter.api.Test;

class PresentationUtilTest {

    private final JmodelFactory factory = JmodelFactory.INSTANCE;

    @Test
    void classifierMembersAreOperationsAndNonAssociationPropertiesInAClassifier() {
        Class order = UMLFactory.eINSTANCE.createClass();
        Property total = order.createOwnedAttribute("total", null);
        Property end = order.createOwnedAttribute("customer", null);
        Association association = UMLFactory.eINSTANCE.createAssociation();
        association.getMemberEnds().add(end);
        ClassifierPresentation box = factory.createClassifierPresentation();

        assertTrue(PresentationUtil.isClassifierMember(new PresentationModel(total, box)));
        assertTrue(PresentationUtil.isClassifierMember(
                new PresentationModel(order.createOwnedOperation("pay", null, null), box)));
        assertFalse(PresentationUtil.isClassifierMember(new PresentationModel(end, box)));
        assertFalse(PresentationUtil.isClassifierMember(
                new PresentationModel(total, factory.createLabelPresentation())));
        assertTrue(PresentationUtil.isClassifierMemberView(new BindingLabelFigure(new PresentationModel(total, box))));
    }

    @Test
    void hidesOnlyTheLabelsAttachedToThePresentation() {
        DiagramView view = new DiagramView(new UMLClassDiagram());
        ClassifierPresentation box = factory.createClassifierPresentation();
        LabelPresentation attached = factory.createLabelPresentation();
        attached.setAttachedPresentation(box);
        LabelPresentation other = factory.createLabelPresentation();
        other.setAttachedPresentation(factory.createClassifierPresentation());
        BindingLabelFigure attachedLabel = new BindingLabelFigure(new PresentationModel(null, attached));
        BindingLabelFigure otherLabel = new BindingLabelFigure(new PresentationModel(null, other));
        view.getWidgetGroup().addFigure(attachedLabel);
        view.getWidgetGroup().addFigure(otherLabel);

        PresentationUtil.hideLabelsFor(view, box);

        assertFalse(attachedLabel.isVisible());
        assertTrue(otherLabel.isVisible());
    }

    @Test
    void aLabelIsContainedInItsOwnerOnlyAsOneOfItsMembers() {
        ContainerFigure compartment = new ContainerFigure();
        BindingLabelFigure member = new BindingLabelFigure(null);
        BindingLabelFigure child = new BindingLabelFigure(null);
        compartment.addMember(member);
        compartment.addChild(child);
        ChildFigure plainChild = new ChildFigure();
        compartment.addMember(plainChild);

        assertTrue(PresentationUtil.isContainedInOwner(member));
        assertFalse(PresentationUtil.isContainedInOwner(child));
        assertFalse(PresentationUtil.isContainedInOwner(plainChild));
        assertFalse(PresentationUtil.isContainedInOwner(new BindingLabelFigure(null)));
    }

    @Test
    void attachesOneRectangleBadgeOverThePresentationAndDetachesIt() {
        DiagramView view = new DiagramView(new UMLClassDiagram());
        FigureLayer layer = view.getWidgetGroup();
        ClassifierPresentation box = factory.createClassifierPresentation();
        box.setLocation(new Point2(10, 20));
        box.setWidth(100);
        box.setHeight(40);

        BadgeFigure first = PresentationUtil.attachRectShape(box, null, layer);
        BadgeFigure badge = PresentationUtil.attachRectShape(box, first, layer);

        // The badge lies over the diagram's view.
        assertEquals(Arrays.asList(view.getPartLookup(), badge), layer.getChildren());
        assertEquals(new Area(10, 20, 100, 40), badge.getBounds());
        assertEquals(BadgeFigure.BORDER_HIGHLIGHT, badge.getBorderType());
        assertEquals(BadgeFigure.FILL_NONE, badge.getFillType());
        assertEquals(2, badge.getBorderWidth());
        assertNull(PresentationUtil.detachShape(badge, layer));
        assertEquals(Collections.singletonList(view.getPartLookup()), layer.getChildren());
        assertSame(null, PresentationUtil.detachShape(null, layer));
    }
}
