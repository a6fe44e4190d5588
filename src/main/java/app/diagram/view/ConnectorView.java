/*
 * Builds and refreshes the figures that draw a UML connector: the line inherited from
 * RelationEditor, a name label carrying a filled arrow head, and multiplicity and role labels for
 * each end. The constructor wraps the ConnectorPresentation in a PresentationModel and, only when
 * it has a model element, runs build and then update. The label and arrow-head creators skip
 * figures that already exist, so build can run again inside every update. update copies text,
 * fonts, bounds and visibility from the label presentations into the figures, places the arrow
 * head beside the name label and assigns depths. handleNotification reruns update while the
 * presentation is valid.
 */
package app.diagram.view;

import java.util.Objects;

import net.dalvavo.golf.geom2D.Area;
import net.dalvavo.golf.geom2D.Point2;
import net.dalvavo.golf.geom2D.Vector2D;
import net.dalvavo.golf.widget.WidgetColor;
import net.dalvavo.jmodel.ConnectorPresentation;
import net.dalvavo.jmodel.LabelPresentation;
import net.dalvavo.jmodel.PresentationModel;
import net.dalvavo.jmodel.ViewStyles;
import net.dalvavo.jomt.jutil.DiagramFactory;
import net.dalvavo.jomt.jutil.TextMetrics;

import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.uml2.uml.Connector;
import org.eclipse.uml2.uml.NamedElement;
import org.eclipse.uml2.uml.Property;

public class ConnectorView extends RelationEditor {
    /**
     * Triangle added as a child of nameLabel and sharing its model; its three points are rewritten
     * by layoutArrowHead on each update.
     */
    protected ArrowHeadNode        arrowHead;
    /**
     * The four end labels stay null when the connector has no type, because
     * createMultiplicityLabel and createRoleLabel return before assigning them; every later use
     * checks for null.
     */
    protected BindingLabelFigure   startMultiplicityLabel;
    protected BindingLabelFigure   endMultiplicityLabel;
    protected BindingLabelFigure   startRoleLabel;
    protected BindingLabelFigure   endRoleLabel;
    /**
     * Passed as alignment and anchor type to the labels, the arrow head and both line ends.
     */
    protected static final byte    ANCHOR = 2;

    /**
     * Same object as the presentation of the PresentationModel set in the constructor; read
     * directly for the visibility flags.
     */
    protected ConnectorPresentation presentation;

    public ConnectorView(ConnectorPresentation target) {
        this.presentation = target;
        PresentationModel model = new PresentationModel(target.getModelElement(), target);
        this.setModel(model);
        // With no model element, build and update are skipped; update also returns early for this
        // case.
        if (target.getModelElement() == null) {
            return;
        }
        build();
        update();
    }

    public void build() {
        createViews();
        int style = 4 | 0x40 | 0x40000000;
        createNameLabel();
        // Casting requires the model element to be a UML Connector; its type is the association
        // whose member ends the end labels use.
        bindAssociation(((Connector) presentation.getModelElement()).getType());
        refreshLabels();
        // The end labels are created after the name label, so the applyStyle and hideHandles calls
        // that follow reach them; both skip any that are still null.
        createMultiplicityLabel(0);
        createMultiplicityLabel(1);
        createRoleLabel(0);
        createRoleLabel(1);
        applyStyle();
        hideHandles();
    }
    /**
     * Index 0 fills startMultiplicityLabel and index 1 fills endMultiplicityLabel; any other index
     * or an already filled field leaves everything unchanged. The figure's model pairs the
     * opposite member end with the multiplicity label presentation at the same index and is tagged
     * "Multiplicity".
     */
    private void createMultiplicityLabel(int index) {
        if (index != 0 && index != 1) return;
        if (index == 0 && startMultiplicityLabel != null) return;
        if (index == 1 && endMultiplicityLabel != null) return;
        ConnectorPresentation cp = (ConnectorPresentation) ((PresentationModel) getModel()).getPresentation();
        LabelPresentation multiplicity = cp.getMultiplicityLabels().get(index);
        int style = 4 | 0x40 | 0x40000000;
        BindingLabelFigure role = DiagramFactory.getInstance().createLabel();
        role.setStyle(style);
        Property ca = findMemberEnd(index);
        // Without a member end the new figure is not added and the field stays null, so the next
        // build tries again.
        if (ca == null) return;
        PresentationModel rm = new PresentationModel(ca, multiplicity);
        rm.setUserObject("Multiplicity");
        role.setModel(rm);
        // The -2 layer is replaced when update calls updateDepths.
        role.setLayer(-2);
        role.setOpacity(0.0F);
        addChild(role);
        if (index == 0) startMultiplicityLabel = role;
        else if (index == 1) endMultiplicityLabel = role;
    }
    /**
     * Maps an end index to the association member end on the other side: index 0 returns member
     * end 1 and index 1 returns member end 0. Returns null when the connector or its type is
     * missing.
     */
    private Property findMemberEnd(int index) {
        Connector connector = (Connector) presentation.getModelElement();
        if (connector == null || connector.getType() == null) return null;
        return (Property) connector.getType().getMemberEnds().get(index == 0 ? 1 : 0);
    }
    /**
     * Creates nameLabel once, bound to the connector and its name label presentation, and then
     * always calls createArrowHead, which needs nameLabel to exist.
     */
    protected void createNameLabel() {
        PresentationModel pmodel = (PresentationModel) this.getModel();
        if (nameLabel == null) {
            ConnectorPresentation cp = (ConnectorPresentation) pmodel.getPresentation();
            int style = 4 | 0x40 | 0x40000000;
            nameLabel = DiagramFactory.getInstance().createLabel();
            PresentationModel nm = new PresentationModel(cp.getModelElement(), cp.getNameLabel());
            nameLabel.setModel(nm);
            nameLabel.setStyle(style);
            nameLabel.setLayer(-2);
            nameLabel.setOpacity(0.0F);
            nameLabel.setWrapped(false);
            addChild(nameLabel);
        }
        createArrowHead();
    }
    protected void createArrowHead() {
        if (arrowHead == null) {
            // The three points start at the origin; layoutArrowHead moves them.
            Point2 point[] = new Point2[3];
            point[0] = new Point2();
            point[1] = new Point2();
            point[2] = new Point2();
            arrowHead = new ArrowHeadNode();
            arrowHead.setPoints(point);
            arrowHead.setLineWidth(2);
            arrowHead.setFilled(true);
            nameLabel.addChild(arrowHead);
            arrowHead.setModel(nameLabel.getModel());
        }
        // Runs on every build; layoutArrowHead later sets the final visibility from the
        // presentation's name-arrow flag.
        arrowHead.setVisible(true);
    }
    @Override
    public void applyStyle() {
        super.applyStyle();
        // trim style from ViewStyles.getLineColor(presentation),
        // applied to arrowHead and nameLabel
        WidgetColor color = ViewStyles.getLineColor(presentation);
        if (arrowHead != null) {
            arrowHead.setClosed(true);
            arrowHead.setLineColor(color);
            arrowHead.setFillColor(color);
        }
        // nameLabel is used unchecked, so applyStyle must run after createNameLabel.
        nameLabel.setAlignment(ANCHOR);
        if (color != null) nameLabel.setLineColor(color);
        nameLabel.setAlignment(ANCHOR);

        this.setEndAlignments(ANCHOR, ANCHOR);
        // End labels may be null when the connector has no typed member ends.
        if (startMultiplicityLabel != null) {
            startMultiplicityLabel.setAlignment(ANCHOR);
            startMultiplicityLabel.setAlignment(ANCHOR);
        }
        if (endMultiplicityLabel != null) {
            endMultiplicityLabel.setAlignment(ANCHOR);
            endMultiplicityLabel.setAlignment(ANCHOR);
        }
        if (startRoleLabel != null) {
            startRoleLabel.setAlignment(ANCHOR);
            startRoleLabel.setAlignment(ANCHOR);
        }
        if (endRoleLabel != null) {
            endRoleLabel.setAlignment(ANCHOR);
            endRoleLabel.setAlignment(ANCHOR);
        }
    }
    @Override
    public void hideHandles() {
        super.hideHandles();
        // Gives handle mode 1 to the name label, arrow head, line, points and every existing end
        // label after the superclass call.
        nameLabel.setHandleMode((byte) 1);
        if (arrowHead != null) arrowHead.setHandleMode((byte) 1);
        this.setLineHandleMode((byte) 1);
        this.setPointHandleMode((byte) 1);

        if (startMultiplicityLabel != null) startMultiplicityLabel.setHandleMode((byte) 1);
        if (endMultiplicityLabel != null) endMultiplicityLabel.setHandleMode((byte) 1);
        if (startRoleLabel != null) startRoleLabel.setHandleMode((byte) 1);
        if (endRoleLabel != null) endRoleLabel.setHandleMode((byte) 1);
    }
    /**
     * Puts the line 2 below this view's depth and places the labels from the view's depth.
     * Example: depth 10 gives 8 for the line, 7 for the name label (6 in split view) and 7 for the
     * end labels.
     */
    public void updateDepths() {
        int depth = this.getDepth();
        this.setLineDepth(depth - 2);
        if (arrowHead != null) {
            // The arrow head takes the depth of whichever line figure is active, the curve in
            // split view or the straight line otherwise.
            arrowHead.setLayer(isSplitView() ? this.curveView.getDepth() : lineView.getDepth());
        }
        // Split view lowers the name and stereotype labels one step further than the end labels,
        // which stay at depth - 3.
        int interval = isSplitView() ? 4 : 3;
        nameLabel.setLayer(depth - interval);
        this.setStereotypeDepth(depth - interval);
        this.setLabelDepth(depth - interval);
        if (startMultiplicityLabel != null) startMultiplicityLabel.setLayer(depth - 3);
        if (endMultiplicityLabel != null) endMultiplicityLabel.setLayer(depth - 3);
        if (startRoleLabel != null) startRoleLabel.setLayer(depth - 3);
        if (endRoleLabel != null) endRoleLabel.setLayer(depth - 3);
    }
    @Override
    public void update() {
        ConnectorPresentation target = (ConnectorPresentation) ((PresentationModel) this.getModel()).getPresentation();
        // Without a model element the constructor built no figures, so there is nothing to update.
        if (target.getModelElement() == null) return;
        setDepth(target.getDepth());
        build();
        // Depths are applied once before initialize and again at the end, after
        // updateStereotypeLabels.
        updateDepths();
        initialize();
        updateNameLabel(nameLabel, target);
        // The presentation must supply two multiplicity labels and two role labels;
        // bindMultiplicity itself skips a null figure.
        bindMultiplicity(startMultiplicityLabel, target.getMultiplicityLabels().get(0));
        bindMultiplicity(endMultiplicityLabel, target.getMultiplicityLabels().get(1));
        if (startRoleLabel != null) {
            this.bindRoleName(startRoleLabel, target.getRoleLabels().get(0));
            // The edit text is the end's name, or an empty string when the end or its name is
            // null.
            startRoleLabel
                    .setEditText(target.getSourceEnd() == null ? "" : Objects.toString(target.getSourceEnd().getName(), ""));
        }
        if (endRoleLabel != null) {
            bindRoleName(endRoleLabel, target.getRoleLabels().get(1));
            endRoleLabel
                    .setEditText(target.getTargetEnd() == null ? "" : Objects.toString(target.getTargetEnd().getName(), ""));
        }
        // Relies on build having created arrowHead, since layoutArrowHead does not check for null.
        layoutArrowHead();
        updateStereotypeLabels();
        updateDepths();
        updateLabelVisuals();
    }
    /**
     * Hides and unfocuses the figure when the label presentation is missing, hidden, or the
     * connector label is empty. Otherwise the edit text is the element's name, empty if null, or
     * the presentation's label for elements without a name. Auto-sized labels get measured text
     * size at location plus offset: location (100, 50) with offset (5, -10) gives origin (105,
     * 40).
     */
    protected void updateNameLabel(BindingLabelFigure gf, ConnectorPresentation target) {
        LabelPresentation lp = target.getNameLabel();
        if (lp == null || !lp.isVisible() || "".equals(target.getLabel())) {
            gf.setVisible(false);
            gf.setFocused(false);
            return;
        }
        gf.setVisible(true);
        gf.setFocused(true);
        gf.setText(target.getLabel());
        EObject element = ((PresentationModel) gf.getModel()).getModelElement();
        if (element instanceof NamedElement) {
            gf.setEditText(Objects.toString(((NamedElement) element).getName(), ""));
        } else {
            gf.setEditText(lp.getLabel());
        }
        gf.setFont(lp.getFont());
        if (lp.isAutoSize()) {
            gf.setWrapped(false);
            gf.setBounds(new Area(lp.getLocation().x
                    + lp.getOffset().x, lp.getLocation().y + lp.getOffset().y,
                    TextMetrics.getWidth(lp.getFont(), target.getLabel()),
                    TextMetrics.getHeight(lp.getFont(), target.getLabel())));
        } else {
            gf.setWrapped(true);
            gf.setBounds(lp.getBounds());
        }
    }
    @Override
    protected void bindLabel(BindingLabelFigure label, LabelPresentation lp) {
        // Replaces the figure's model with a new one pairing the label presentation's element with
        // the presentation.
        PresentationModel model = new PresentationModel(lp.getModelElement(), lp);
        label.setModel(model);
    }
    /**
     * A hidden label presentation or empty text hides the figure but still copies the text. A
     * visible one is shown only while the connector's multiplicity flag is set, so that flag can
     * hide labels that would otherwise show.
     */
    private void bindMultiplicity(BindingLabelFigure label, LabelPresentation lp) {
        if (label == null) return;
        this.bindLabel(label, lp);
        ((PresentationModel) label.getModel()).setUserObject("Multiplicity");
        if (lp == null || !lp.isVisible() || lp.getLabel().equals("")) {
            label.setVisible(false);
            label.setFocused(false);
            if (lp != null) {
                label.setText(lp.getLabel());
                label.setEditText(lp.getLabel());
            }
            return;
        }
        label.setVisible(presentation.isMultiplicityVisible());
        label.setFocused(true);
        label.setText(lp.getLabel());
        label.setEditText(lp.getLabel());
        label.setFont(lp.getFont());
        label.setBounds(lp.getBounds());
    }
    private void bindRoleName(BindingLabelFigure label, LabelPresentation lp) {
        if (label == null) return;
        this.bindLabel(label, lp);
        ((PresentationModel) label.getModel()).setUserObject("RoleName");
        if (lp == null || !lp.isVisible() || lp.getLabel().equals("")) {
            label.setVisible(false);
            label.setFocused(false);
            if (lp != null) {
                label.setText(lp.getLabel());
                label.setEditText(lp.getLabel());
            }
            return;
        }
        label.setVisible(presentation.isRoleNameVisible());
        label.setFocused(true);

        label.setText(lp.getLabel());
        label.setEditText(lp.getLabel());
        label.setFont(lp.getFont());
        label.setBounds(lp.getBounds());
    }
    @Override
    public void handleNotification(Notifier source, Object argument) {
        // An invalid presentation ignores the notification; any other notification rebuilds
        // through update.
        if (!((ConnectorPresentation) ((PresentationModel) getModel()).getPresentation()).isValid()) {
            return;
        }
        this.update();
    }
    @Override
    public void initialize() {
        super.initialize();
        // Only the active line figure, curve in split view or straight line otherwise, is shown
        // and focused to match the presentation's visibility.
        if (this.isSplitView()) {
            this.curveView.setVisible(presentation.isVisible());
            this.curveView.setFocused(presentation.isVisible());
        } else {
            this.lineView.setVisible(presentation.isVisible());
            this.lineView.setFocused(presentation.isVisible());
        }
    }
    @Override
    protected void initHook() {
        // Role labels are not set here; bindRoleName decides their visibility during update.
        this.setVisibility(presentation.isVisible());
        if (arrowHead != null) arrowHead.setVisible(presentation.isVisible());
        if (startMultiplicityLabel != null) startMultiplicityLabel.setVisible(presentation.isVisible());
        if (endMultiplicityLabel != null) endMultiplicityLabel.setVisible(presentation.isVisible());
    }
    // places the arrow head beside the name label, on the side the direction vector points to
    protected void layoutArrowHead() {
        ConnectorPresentation target = (ConnectorPresentation) ((PresentationModel) this.getModel()).getPresentation();
        Point2 point = target.getNameLabel().getLocation();
        double width = target.getNameLabel().getWidth();
        double height = target.getNameLabel().getHeight();
        Point2[] points = arrowHead.getPoints();
        Vector2D direction = new Vector2D(target.getNameDirectionX(), target.getNameDirectionY());
        // A nonzero name direction flips the vector, sending the arrow to the opposite side.
        if (target.getNameDirection() != 0) {
            direction.x = -direction.x;
            direction.y = -direction.y;
        }
        // l is the vector length, and l / 1.41421356 is l·cos 45°, so the right or left side is
        // chosen when the vector lies within 45° of the x axis. Example: (3, 4) gives l = 5 and
        // limit 3.54; x = 3 passes neither test and y = 4 is not negative, so the last branch is
        // used. A zero vector gives 0 >= 0 and takes the right side.
        double l = direction.distance(0, 0);
        if (direction.x >= l / 1.41421356) {
            // Base is a 10-unit segment 4 units past the label's right edge at mid-height, with
            // the tip 14 units past that edge.
            points[0].setLocation(point.getX() + width + 4, point.getY() + height / 2 - 5);
            points[1].setLocation(point.getX() + width + 4, point.getY() + height / 2 + 5);
            points[2].setLocation(point.getX() + width + 14, point.getY() + height / 2);
        } else if (direction.x <= -l / 1.41421356) {
            points[0].setLocation(point.getX() - 14, point.getY() + height / 2);
            points[1].setLocation(point.getX() - 4, point.getY() + height / 2 - 5);
            points[2].setLocation(point.getX() - 4, point.getY() + height / 2 + 5);
        } else if (direction.y < 0) {
            points[0].setLocation(point.getX() + width / 2 + 5, point.getY() - 4);
            points[1].setLocation(point.getX() + width / 2 - 5, point.getY() - 4);
            points[2].setLocation(point.getX() + width / 2, point.getY() - 14);
        } else {
            points[0].setLocation(point.getX() + width / 2 - 5, point.getY() + height + 4);
            points[1].setLocation(point.getX() + width / 2 + 5, point.getY() + height + 4);
            points[2].setLocation(point.getX() + width / 2, point.getY() + height + 14);
        }
        arrowHead.setPoints(points);
        arrowHead.setClosed(true);
        arrowHead.setAnchorType(ANCHOR);
        arrowHead.setAlignment(ANCHOR);
        // Final visibility comes from the presentation and overrides the setVisible(true) done in
        // createArrowHead.
        arrowHead.setVisible(target.isNameArrowVisible());
    }
    /**
     * Works like createMultiplicityLabel for role labels: same index mapping, same opposite member
     * end, and no figure added when that end is missing.
     */
    private void createRoleLabel(int index) {
        if (index != 0 && index != 1) return;
        if (index == 0 && startRoleLabel != null) return;
        if (index == 1 && endRoleLabel != null) return;
        ConnectorPresentation cp = (ConnectorPresentation) ((PresentationModel) getModel()).getPresentation();
        LabelPresentation startRole = cp.getRoleLabels().get(index);
        Property ca = findMemberEnd(index);
        if (ca == null) return;
        int style = 4 | 0x40 | 0x40000000;
        BindingLabelFigure label = DiagramFactory.getInstance().createLabel();
        label.setStyle(style);
        PresentationModel rm = new PresentationModel(ca, startRole);
        rm.setUserObject("roleName");
        label.setModel(rm);
        label.setLayer(-2);
        label.setOpacity(0.0F);
        addChild(label);
        if (index == 0) startRoleLabel = label;
        else if (index == 1) endRoleLabel = label;
    }
}
