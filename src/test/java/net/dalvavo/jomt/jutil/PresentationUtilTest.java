/*
 * Checks four PresentationUtil helpers: deciding which presentation models count as classifier
 * members, hiding one association's labels in a DiagramView, telling whether a label figure sits
 * in its owner as a member, and putting a rectangle badge on a figure layer and taking it off.
 * Most tests build their own UML elements with UMLFactory and JmodelFactory. The label-hiding test
 * instead reads examples/shop.xml through Main.readProject. The figureOf helper finds a label's
 * figure by scanning the view's layer, so label tests see the same figures the view drew.
 */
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

import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;

import net.dalvavo.golf.geom2D.Area;
import net.dalvavo.golf.geom2D.Point2;
import net.dalvavo.jmodel.AssociationPresentation;
import net.dalvavo.jmodel.ClassifierPresentation;
import net.dalvavo.jmodel.JmodelFactory;
import net.dalvavo.jmodel.LabelPresentation;
import net.dalvavo.jmodel.PresentationModel;
import net.dalvavo.jomt.jview.DiagramView;
import net.dalvavo.jomt.jview.FigureLayer;
import net.dalvavo.jmodel.UMLClassDiagram;
import net.dalvavo.jmodel.UMLDiagram;
import net.dalvavo.jomt.Main;

import org.eclipse.uml2.uml.Association;
import org.eclipse.uml2.uml.Class;
import org.eclipse.uml2.uml.Property;
import org.eclipse.uml2.uml.UMLFactory;
import org.junit.jupiter.api.Test;

class PresentationUtilTest {

    /**
     * Shared factory singleton; each test still makes its own presentations from it, so no test
     * state carries over.
     */
    private final JmodelFactory factory = JmodelFactory.INSTANCE;

    @Test
    void classifierMembersAreOperationsAndNonAssociationPropertiesInAClassifier() {
        Class order = UMLFactory.eINSTANCE.createClass();
        Property total = order.createOwnedAttribute("total", null);
        Property end = order.createOwnedAttribute("customer", null);
        Association association = UMLFactory.eINSTANCE.createAssociation();
        // Adding the attribute to an association's member ends makes it an association end while
        // it stays an owned attribute of the class, which is the case isClassifierMember must
        // reject.
        association.getMemberEnds().add(end);
        ClassifierPresentation box = factory.createClassifierPresentation();

        assertTrue(PresentationUtil.isClassifierMember(new PresentationModel(total, box)));
        assertTrue(PresentationUtil.isClassifierMember(
                new PresentationModel(order.createOwnedOperation("pay", null, null), box)));
        assertFalse(PresentationUtil.isClassifierMember(new PresentationModel(end, box)));
        // The same plain attribute is rejected under a label presentation, so the presentation's
        // kind matters as well as the element's.
        assertFalse(PresentationUtil.isClassifierMember(
                new PresentationModel(total, factory.createLabelPresentation())));
        // The figure variant reaches the same answer through the model the BindingLabelFigure
        // wraps.
        assertTrue(PresentationUtil.isClassifierMemberView(new BindingLabelFigure(new PresentationModel(total, box))));
    }

    /**
     * Returns the first BindingLabelFigure among the layer's direct children whose model's
     * presentation is the given label by identity, or null if none matches. The null-model check
     * must come first: the shop diagram has model-less label figures, and calling getPresentation
     * on a null model would throw NullPointerException.
     */
    private static BindingLabelFigure figureOf(DiagramView view, LabelPresentation label) {
        for (Object figure : view.getWidgetGroup().getChildren()) {
            if (figure instanceof BindingLabelFigure && ((BindingLabelFigure) figure).getModel() != null
                    && ((PresentationModel) ((BindingLabelFigure) figure).getModel()).getPresentation() == label) {
                return (BindingLabelFigure) figure;
            }
        }
        return null;
    }

    @Test
    void hidesOnlyTheLabelsAttachedToThePresentationInTheDiagramShown() throws Exception {
        // The shop's diagram holds labels without a model too (the in-place editors' own).
        UMLDiagram diagram = Main.readProject(Paths.get("examples/shop.xml")).getDiagrams().get(0);
        // Association presentations are kept in the diagram's order, so the file must hold at
        // least two, with places before holds.
        List<?> lines = diagram.getPresentations().stream().filter(p -> p instanceof AssociationPresentation)
                .collect(Collectors.toList());
        AssociationPresentation places = (AssociationPresentation) lines.get(0);
        AssociationPresentation holds = (AssociationPresentation) lines.get(1);
        DiagramView view = new DiagramView(diagram);
        // Visible before the call, so the false checks below prove hideLabelsFor changed it.
        assertTrue(figureOf(view, holds.getRoleLabels().get(0)).isVisible());

        PresentationUtil.hideLabelsFor(view, holds);

        assertFalse(figureOf(view, holds.getRoleLabels().get(0)).isVisible());
        assertFalse(figureOf(view, holds.getMultiplicityLabels().get(1)).isVisible());
        // A label of the other association stays visible, so hiding is limited to the presentation
        // passed in.
        assertTrue(figureOf(view, places.getRoleLabels().get(0)).isVisible());
    }

    @Test
    void aLabelIsContainedInItsOwnerOnlyAsOneOfItsMembers() {
        // Only a BindingLabelFigure added with addMember counts. The same figure added with
        // addChild does not, a plain ChildFigure does not even as a member, and a figure with no
        // owner does not.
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

        // A null previous badge just creates one. Passing first back in replaces it, so the layer
        // ends up with a single badge.
        BadgeFigure first = PresentationUtil.attachRectShape(box, null, layer);
        BadgeFigure badge = PresentationUtil.attachRectShape(box, first, layer);

        // The badge lies over the diagram's view, the first one is gone.
        assertSame(badge, layer.getChildren().get(layer.getChildren().size() - 1));
        assertFalse(layer.getChildren().contains(first));
        // The bounds copy the box's location (10, 20) and its size 100 by 40.
        assertEquals(new Area(10, 20, 100, 40), badge.getBounds());
        assertEquals(BadgeFigure.BORDER_HIGHLIGHT, badge.getBorderType());
        assertEquals(BadgeFigure.FILL_NONE, badge.getFillType());
        assertEquals(2, badge.getLineWidth());
        // detachShape returns null so a caller can store the result back into its badge reference.
        // A null badge also gives null.
        assertNull(PresentationUtil.detachShape(badge, layer));
        assertFalse(layer.getChildren().contains(badge));
        assertSame(null, PresentationUtil.detachShape(null, layer));
    }
}
