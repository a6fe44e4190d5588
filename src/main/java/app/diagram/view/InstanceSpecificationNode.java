/*
 * Draws a UML instance specification on a diagram in one of three forms, chosen again on each
 * update. The first form is a box with an underlined name, an optional stereotype stack, and a
 * separator above one label per slot. The second is an interface or actor symbol inside a base
 * node, and the third is an image-backed child view. update first creates or syncs the child
 * figures through updateAll, then places the header, then runs exactly one of layoutAsObject,
 * layoutAll or drawInstanceBox, and finally lays out icons. The body, name, separator and slot
 * figures are created lazily into fields shared by every layout, so they must exist before any
 * layout or style method touches them. Model notifications re-run update, hand selection back to
 * the owning shape, and reposition a link-creation tool.
 */
package app.diagram.view;

import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;

import net.dalvavo.golf.geom2D.Point2;
import net.dalvavo.golf.geom2D.Area;
import net.dalvavo.golf.widget.Extent;
import net.dalvavo.golf.widget.WidgetStyle;
import net.dalvavo.jmodel.InstanceSpecificationPresentation;
import net.dalvavo.jmodel.JmodelFactory;
import net.dalvavo.jmodel.IconNotations;
import net.dalvavo.jmodel.ViewStyles;
import net.dalvavo.jmodel.PresentationModel;
import net.dalvavo.jomt.jutil.DiagramFactory;
import net.dalvavo.jomt.jutil.LabelPlacement;
import net.dalvavo.jomt.jutil.TextMetrics;
import net.dalvavo.jomt.jview.IconProvider;

import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.uml2.uml.Actor;
import org.eclipse.uml2.uml.Classifier;
import org.eclipse.uml2.uml.InstanceSpecification;
import org.eclipse.uml2.uml.Interface;
import org.eclipse.uml2.uml.Slot;
import org.eclipse.uml2.uml.Stereotype;

public class InstanceSpecificationNode extends NodeView{

    /**
     * Box figure used by the box form; it also parents nameFigure and is the figure selected when
     * no base node exists.
     */
    private BadgeFigure bodyShape;
    /**
     * One label per slot, matched in count and order to SlotUtil.getSlots by syncSlots;
     * drawInstanceBox indexes it by position in getSlotValues, so the two lists are expected to
     * line up.
     */
    private List<BindingLabelFigure> slotNodes;
    /**
     * Two-point line drawn across the full node width between the name area and the slots; its
     * points are created once and then moved in place.
     */
    private ArrowFigure separatorLine;
    /**
     * Interface or actor symbol for the symbol form; it is rebuilt when its kind no longer matches
     * the classifier and removed whenever the box is shown.
     */
    private ClassifierBaseView symbolNode;
    /**
     * Separate presentation sized and placed for the symbol or image child, kept apart from the
     * node's own presentation.
     */
    private InstanceSpecificationPresentation symbolPresentation;
    /**
     * Link-creation handle, built once and cleared again when no placement is found for it.
     */
    private ActivityNodeBadge linkTool;

    public InstanceSpecificationNode(InstanceSpecificationPresentation pm){
        super(pm);
    }

    @Override
    public void setActive(boolean active) {
        // Only the box figure's selection changes here, followed by a full redraw so the new state
        // is shown.
        bodyShape.setSelected(active);
        update();
    }

    @Override
    public void handleNotification(Notifier notifier, Object arg) {
        // An invalid presentation is left untouched, so no figure is recomputed from it.
        if (!presentation.isValid()) {
            return;
        }
        // Selection is read before update because update can drop the base node (the box form
        // removes it) and so lose which owner figure was selected; the base node counts when it
        // exists, otherwise the box.
        boolean activate = false;
        if (baseNode != null && baseNode.isSelected()) {
            activate = true;
        } else if (baseNode == null && bodyShape.isSelected()) {
            activate = true;
        }
        update();
        // Re-selecting after the redraw moves the selection onto whichever owner figure the new
        // form uses.
        if (activate) {
            activateOwner();
        }
        // Tools are placed last so the link tool follows the bounds just computed.
        updateTools();
    }

    private void drawHeader() {
        Point2 location = presentation.getLocation();
        double centerX = location.x + presentation.getWidth()/2.0;
        // The vertical centre is raised by half the title plus name-area height; for top 100,
        // height 80, title 10 and name area 20 this gives 100 + 40 - 15 = 125.
        double centerY = location.y + presentation.getHeight()/2.0 - (presentation.getTitleHeight()+((InstanceSpecificationPresentation)presentation).getNameAreaHeight())/2.0;
        // When title and name area are taller than the node the centre would sit above the top
        // edge, so it is pinned half a font height below the top instead.
        if(centerY < location.y){
            centerY = location.y + presentation.getFontHeight()/2.0;
        }
        // The label keeps 10 units of margin on each side; for x 50 and width 120 it is 100 wide
        // and starts at 60.
        double width = presentation.getWidth() - 20.0;
        double height = ((InstanceSpecificationPresentation)presentation).getNameAreaHeight();
        double x = centerX - width/2.0;
        double y = centerY + presentation.getTitleHeight();

        // Alignment follows the number of lines the label spans; single-line labels get the same
        // alignment the name receives at creation.
        if (((InstanceSpecificationPresentation)presentation).getLineCount(presentation.getLabel()) > 1) {
            nameFigure.setAlignment((byte) 0);
        } else {
            nameFigure.setAlignment((byte) 1);
        }
        updateNameEditable();
        nameFigure.setFont(((InstanceSpecificationPresentation)presentation).getNameFont());
        nameFigure.setText(presentation.getLabel());
        // The shown text is the presentation label, while the text offered for editing comes from
        // getDisplayName and can differ from it.
        nameFigure.setEditText(getDisplayName());

        nameFigure.setBounds(x, y, width, height);
    }

    protected void updateNameEditable() {
        // Re-applied on every layout because the lock state can change between updates.
        if(presentation.isLocked()){
            nameFigure.setEditable(false);
        } else {
            nameFigure.setEditable(true);
        }
    }

    @Override
    public void update() {
        // Depth is copied from the presentation first because adjustDepths, run inside updateAll,
        // derives every child depth from it.
        setDepth(presentation.getDepth());

        updateAll();
        // The stereotype labels are made again hidden: of the notations only the box shows them.
        updateStereotypeLabels();

        // The header runs for every form; in the box form drawInstanceBox sets the name bounds
        // again, so its values win.
        drawHeader();
        // The symbol form needs notation 1 and a classifier that has an icon notation, the image
        // form needs notation 2 and a presentation object, and everything else falls back to the
        // box.
        if (presentation.getNotation() == 1 && IconNotations.hasIcon(((InstanceSpecificationPresentation)presentation).getClassifier())){
            layoutAsObject();
        } else if (presentation.getNotation() == 2 && hasPresentationObject()) {
            layoutAll();
        } else {
            drawInstanceBox();
        }
        // Icons are laid out after the chosen form so they follow its final bounds.
        layoutIcons();
        refreshIconNodes();
    }

    @Override
    protected void initLayers() {
        // Hides both symbol and box without removing them; layoutAll calls this so that only the
        // image child remains shown.
        setSymbolVisible(false);
        setBoxVisible(false);
    }

    /**
     * Selects the shape unless the name or a slot label is already selected.
     */
    private void activateOwner() {
        // A selected name or slot label keeps the selection, so the owner does not take it over.
        if (nameFigure.isSelected()) {
            return;
        }
        for (int i = 0; i < slotNodes.size(); i++) {
            if (slotNodes.get(i).isSelected()) {
                return;
            }
        }
        // With a base node the selection moves onto it and the box is cleared, so only one owner
        // figure is selected at a time.
        if (baseNode == null) {
            bodyShape.setSelected(true);
        } else {
            baseNode.setSelected(true);
            bodyShape.setSelected(false);
        }
    }

    /**
     * Children get depths below the node: the body one below, and labels, separator and
     * decorations two below, while icons and images share the node's depth; for depth 10 that is
     * 9, 8 and 10.
     */
    public void adjustDepths() {
        int depth = getDepth();
        bodyShape.setDepth(depth - 1);
        nameFigure.setDepth(depth - 2);
        separatorLine.setDepth(depth - 2);
        for (int i = 0; i < slotNodes.size(); i++) {
            slotNodes.get(i).setDepth(depth - 2);
        }
        setDecorationDepth(depth - 2);
        setIconDepth(depth);
        setImageDepth(depth);
    }

    @Override
    public void refreshLayerOrder() {
        // Slot labels created later in adjustSlotCount are given layer 1 there too, matching the
        // value set here.
        bodyShape.setLayer((byte) 3);
        nameFigure.setLayer((byte) 1);
        for (int i = 0; i < slotNodes.size(); i++) {
            slotNodes.get(i).setLayer((byte) 1);
        }
        setDecorationLayer((byte) 1);
    }

    /**
     * Expects both the base node and the symbol to exist, as ensureSymbolShape arranges before
     * calling it.
     */
    private void updateSymbolLinks() {
        symbolNode.setLayer((byte) 2);
        baseNode.setLayer((byte) 1);
    }

    private void adjustSymbolDepths() {
        // Uses the same offsets as the box and its labels: the base node one below the node and
        // the symbol two below.
        baseNode.setDepth(getDepth() - 1);
        symbolNode.setDepth(getDepth() - 2);
    }

    private void drawInstanceBox(){
        Point2 location = presentation.getLocation();
        double width = presentation.getWidth();
        double height = presentation.getHeight();

        // Showing the box removes any symbol, image child and base node, so switching from another
        // form discards those figures.
        setBoxVisible(true);
        bodyShape.setBounds(location.x, location.y, width, height);
        // The shape type is reset to 2 on every layout and raised to 3 only for an active UML
        // class, so a class that stops being active returns to the plain box.
        bodyShape.setShapeType(2);
        Classifier classifier = ((InstanceSpecificationPresentation)presentation).getClassifier();
        if(classifier != null && classifier instanceof org.eclipse.uml2.uml.Class && ((org.eclipse.uml2.uml.Class)classifier).isActive()){
            bodyShape.setShapeType(3);
        }

        nameFigure.setText(presentation.getLabel());
        nameFigure.setEditText(getDisplayName());
        nameFigure.setFont(presentation.getFont());

        // The name starts 10 in from the left and 4 below the top, then moves down by the title
        // and stereotype heights when those are shown.
        double x = location.x + 10.0;
        double y = location.y + 4.0;
        if(presentation.isTitleVisible()){
            y += presentation.getTitleHeight();
        }
        if(hasStereotypeArea()){
            y += presentation.getStereotypeHeight();
        }

        InstanceSpecificationPresentation pm = (InstanceSpecificationPresentation)presentation;
        double nameHeight = pm.getTextHeight(pm.getLabel());
        double nameWidth = width - 20.0;

        updateNameEditable();
        nameFigure.setBounds(x, y, nameWidth, nameHeight);
        // The stereotypes fill the area the name was moved below.
        stackStereotypes(x, y, nameWidth);
        setStereotypeAlignment(nameFigure.getAlignment(), nameFigure.getVerticalAlignment());

        // The added and subtracted font heights cancel, leaving top + 8 + name-area height plus
        // optional title and stereotype heights; for top 100 and a name area of 20 the separator
        // sits at 128.
        double separatorY = location.y + (presentation.getFontHeight() + 4.0) + 4.0 - presentation.getFontHeight() + ((InstanceSpecificationPresentation)presentation).getNameAreaHeight();
        if(presentation.isTitleVisible()){
            separatorY += presentation.getTitleHeight();
        }
        if(hasStereotypeArea()){
            separatorY += presentation.getStereotypeHeight();
        }
        // Slots begin 4 units below the separator.
        double slotY = separatorY + 4.0;

        if (((InstanceSpecificationPresentation)presentation).isSlotAreaVisible()) {
            // The existing two points are moved and set back, keeping the array created in
            // ensureSeparator.
            Point2[] points = separatorLine.getPoints();
            points[0].setLocation(location.x, separatorY);
            points[1].setLocation(location.x + width, separatorY);
            separatorLine.setPoints(points);
            separatorLine.setVisible(true);

            // Each entry is a String array whose index 1 holds the value; a rejected entry hides
            // and deselects its label but keeps its index, and slotY does not advance, so later
            // slots close the gap.
            List slotValues = ((InstanceSpecificationPresentation)presentation).getSlotValues();
            for(int i = 0; i < slotValues.size(); i++) {
                String[] slots = (String[])slotValues.get(i);
                if (!isValidSlotValue(slots[1])) {
                    ChildFigure slotNode = slotNodes.get(i);
                    slotNode.setVisible(false);
                    slotNode.setEnabled(false);
                    slotNode.setSelectable(false);
                    slotNode.setSelected(false);
                    continue;
                }
                BindingLabelFigure slotNode = slotNodes.get(i);

                String slotName =  ((InstanceSpecificationPresentation)presentation).getSlotLabel(slots);
                slotNode.setText(slotName);
                slotNode.setEditText(slots[1]);
                slotNode.setFont(presentation.getFont());
                slotNode.setVisible(true);
                slotNode.setEnabled(true);
                slotNode.setSelectable(true);
                slotNode.setEditable(!presentation.isLocked());

                double slotWidth = nameWidth;
                // Locked presentations measure with TextMetrics and unlocked ones with the
                // presentation's text height; each slot then pushes slotY down by its height, so
                // two 14-high slots after y 132 sit at 132 and 146.
                double slotHeight = (presentation.isLocked())
                                       ? TextMetrics.getHeight(presentation.getFont(), slotName)
                                       : presentation.getTextHeight(slotName);
                slotNode.setBounds(x, slotY, slotWidth, slotHeight);
                slotY += slotHeight;
            }
        } else {
            // With the slot area hidden, every label is also deselected and made unselectable, so
            // none stays selected while invisible.
            separatorLine.setVisible(false);
            for(int i = 0; i < slotNodes.size(); i++) {
                ChildFigure slotNode = slotNodes.get(i);
                slotNode.setVisible(false);
                slotNode.setEnabled(false);
                slotNode.setSelectable(false);
                slotNode.setSelected(false);
            }
        }
    }

    protected boolean hasStereotypeArea(){
        // Both the name and the separator placement add the stereotype height only when this
        // returns true.
        return presentation.isStereotypeVisible();
    }

    private boolean isValidSlotValue(String slotValue) {
        // When empty slots are shown every value passes; otherwise null and the empty string are
        // rejected, while whitespace-only values still pass.
        if (((InstanceSpecificationPresentation)presentation).isEmptySlotVisible()) {
            return true;
        }
        if (slotValue == null) {
            return false;
        } else if (slotValue.equals("")) {
            return false;
        }
        return true;
    }

    @Override
    protected PresentationModel getBaseModel() {
        PresentationModel pm = super.getBaseModel();
        if (pm != null) {
            // Tags the base model with "object", the same tag placed on the body and symbol
            // models.
            pm.setUserObject("object");
        }
        return pm;
    }

    protected void updateAll() {
        // The body must exist before the name because ensureNameShape adds the name under
        // bodyShape; separator and slots must exist before refreshLayers and adjustDepths touch
        // them.
        ensureBodyShape();
        ensureNameShape();
        ensureSeparator();
        syncSlots();
        refreshIcons();
        // The classifier is read through the model's presentation, not the presentation field.
        updateClassifierIcon(((InstanceSpecificationPresentation)(((PresentationModel)getModel()).getPresentation())).getClassifier());
        refreshDecorations();
        refreshLayers();
        refreshLayerOrder();
        adjustDepths();
        refreshAnnotations();

        applyLineStyle();
    }

    protected void applyLineStyle() {
        setLineStyle(((PresentationModel)getModel()).getPresentation().getLineStyle());
    }

    protected void syncSlots(){
        InstanceSpecification io = (InstanceSpecification)((PresentationModel)getModel()).getModelElement();
        if (slotNodes == null) {
            slotNodes = new ArrayList<>(0);
        }

        // With no classifier every slot label is removed from the end backwards, so each removal
        // index stays valid as the list shrinks.
        if (io.getClassifiers() == null || io.getClassifiers().size() == 0) {
            int size = slotNodes.size();
            for(int i = 0; i < size; i++) {
                removeChild(slotNodes.get(size-1-i));
                slotNodes.remove(size-1-i);
            }
            return;
        } else if (!(io.getClassifiers().get(0) instanceof Classifier)){
            // InstanceSpecification can have any element as classifier
            return;
        }
        // Counts are matched first; then every label gets a new PresentationModel wrapping the
        // slot at the same index, replacing its previous model.
        List list = SlotUtil.getSlots(io);
        adjustSlotCount(list.size(), slotNodes.size());
        for(int i = 0; i < slotNodes.size(); i++) {
            BindingLabelFigure w = slotNodes.get(i);
            Slot value = (Slot)list.get(i);
            w.setModel(new PresentationModel(value, presentation));
        }
    }

    protected void adjustSlotCount(int newSlotSize, int oldSlotSize){
        // Shrinking removes from the tail, so lower-indexed labels keep their figures; going from
        // 5 to 3 removes indexes 4 and then 3.
        if (newSlotSize < oldSlotSize) {
            for(int i = 0; i < oldSlotSize - newSlotSize; i++) {
                removeChild(slotNodes.get(oldSlotSize-1-i));
                slotNodes.remove(oldSlotSize-1-i);
            }
        } else if (newSlotSize > oldSlotSize) {
            int style = 0 | 0x40 | 0x40000000;
            // Growing appends labels from DiagramFactory, each added as a child and set to layer 1
            // without resizing.
            for(int i = 0; i < newSlotSize - oldSlotSize; i++) {
                BindingLabelFigure w = DiagramFactory.getInstance().createLabel();
                slotNodes.add(w);
                addChild(w);
                w.setMargin(0f);
                w.setLayer((byte) 1);
                w.setDrawMode((byte) 2);
                w.setColorMode((byte) 2);
                w.setFlags(style);
                w.setResizable(false);
            }
        }
    }

    protected void ensureSeparator(){
        // Built once with two fresh points that drawInstanceBox later moves rather than replaces.
        if (separatorLine == null) {
            separatorLine = new ArrowFigure();
            Point2[] points = new Point2[]{new Point2(), new Point2()};
            separatorLine.setPoints(points);
            addChild(separatorLine);
        }
    }


    protected void ensureNameShape(){
        if (nameFigure == null) {
            nameFigure = createNameWidget();
            // The same widget also serves as labelFigure.
            labelFigure = nameFigure;
            // Content assist is attached only when the widget supports it and isNameWidgetEnabled
            // allows it.
            if(nameFigure instanceof LiteralAdapter) {
                if (isNameWidgetEnabled()) {
                    ((LiteralAdapter)nameFigure).setupAssist(OperationCompletionSource.getInstance(),
                            ContentAssistKinds.ABOVE, ContentAssistFactory.getInstance().createProvider(), CompletionRenderers.getInstance().createNameRenderer());
                }
            }
            setNameModel();
            nameFigure.setFont(presentation.getFont());
            nameFigure.setMultiline(true);
            nameFigure.setUnderlined(true);
            nameFigure.setAlignment((byte) 1);
            nameFigure.setMargin(0f);
            // Starts read-only; updateNameEditable enables editing for unlocked presentations at
            // layout time.
            nameFigure.setEditable(false);
            int style = 0 | 0x40 | 0x80 | 4;
            nameFigure.setFlags(style);
            nameFigure.setFlags(style);
            // Added both under bodyShape and directly to this node.
            bodyShape.addChild(nameFigure);
            addChild(nameFigure);
        }
    }

    /**
     * Overridable factory for the name widget.
     */
    protected BindingLabelFigure createNameWidget() {
        return DiagramFactory.getInstance().createLabel();
    }

    /**
     * Overridable switch for name content assist; it is on here.
     */
    protected boolean isNameWidgetEnabled() {
        return true;
    }

    private void setNameModel() {
        PresentationModel model = (PresentationModel)getModel();
        // Wraps the node's model in a new model tagged "name", which sets the name figure's model
        // apart from the body's "object" model.
        PresentationModel pm = new PresentationModel(model);
        pm.setUserObject("name");
        nameFigure.setModel(pm);
    }

    protected void ensureBodyShape() {
        PresentationModel pm = (PresentationModel)getModel();
        // Built once with its own wrapped model tagged "object", this node registered as listener,
        // and shape type 2, which drawInstanceBox re-applies.
        if (bodyShape == null) {
            bodyShape = new BadgeFigure();
            pm = new PresentationModel(pm);
            pm.setUserObject("object");
            bodyShape.setModel(pm);
            int style = 0 | 4 | 1;
            bodyShape.setFlags(style);
            bodyShape.setOpaque(true);
            bodyShape.setShapeType(2);
            bodyShape.setOwner(bodyShape);
            bodyShape.addListener(this);
            addChild(bodyShape);
        }
    }

    private void ensureSymbolShape(){
        ensureBaseNode();

        // An existing symbol that no longer matches the classifier is removed, so a change of
        // classifier or business stereotype rebuilds it.
        if (!isSymbolShapeCurrent() && symbolNode != null) {
            removeChild(symbolNode);
            symbolNode = null;
        }
        if (symbolNode == null) {
            PresentationModel pm = (PresentationModel)getModel();
            // Without a diagram no symbol is built.
            if (presentation.getDiagram() != null) {
                symbolPresentation = JmodelFactory.INSTANCE.createInstanceSpecificationPresentation();
                // The default size is set first; setSymbolSize then overrides it for interfaces
                // and actors.
                symbolPresentation.setWidth(symbolPresentation.getDefaultWidth());
                symbolPresentation.setHeight(symbolPresentation.getDefaultHeight());
                setSymbolSize();
                symbolNode = createSymbolShape();
                symbolNode.setShapeType(2);
                pm = new PresentationModel(pm);
                pm.setUserObject("object");
                symbolNode.setModel(pm);
                symbolNode.setSelectable(true);
                baseNode.addChild(symbolNode);
                addChild(symbolNode);
            }
        }
        // Style, layers and depths are applied on every call, not only when the symbol is new.
        updateSymbolStyle();
        updateSymbolLinks();
        adjustSymbolDepths();
    }

    /**
     * Whether the existing symbol still fits the classifier's kind.
     */
    private boolean isSymbolShapeCurrent() {
        Classifier classifier = ((InstanceSpecificationPresentation)presentation).getClassifier();
        // Reads the classifier's applied stereotypes, so a classifier is required here.
        boolean business = hasBusinessStereotype(classifier.getAppliedStereotypes());
        // Outside notation 1, or for other kinds of classifier, the symbol always counts as stale.
        if (presentation.getNotation() == 1) {
            if (classifier instanceof Interface && symbolNode instanceof InterfaceIconView) {
                return true;
            } else if (classifier instanceof Actor && symbolNode instanceof ActorIconView) {
                // An actor symbol stays current only while its business flag matches whether a
                // "business" stereotype is applied.
                return business == ((ActorIconView)symbolNode).isBusiness();
            }
        }
        return false;
    }

    private ClassifierBaseView createSymbolShape() {
        // Returns null for notations other than 1 and for classifiers that are neither interfaces
        // nor actors.
        ClassifierBaseView figure = null;
        if (presentation.getNotation() == 1) {
            Classifier classifier = ((InstanceSpecificationPresentation)presentation).getClassifier();
            if (classifier instanceof Interface) {
                figure = new InterfaceIconView(symbolPresentation);
            } else if (classifier instanceof Actor) {
                figure = new ActorIconView(symbolPresentation);
            }
        }
        return figure;
    }

    private boolean hasBusinessStereotype(List<Stereotype> stereotypes) {
        for (int i = 0; i < stereotypes.size(); i++) {
            // Matches the stereotype name exactly and case-sensitively.
            if ("business".equals(stereotypes.get(i).getName())) {
                return true;
            }
        }
        return false;
    }

    private void setSymbolSize() {
        Classifier classifier = ((InstanceSpecificationPresentation)presentation).getClassifier();
        // Interfaces get 20 by 35 and actors 40 by 70; other kinds keep the default size.
        if (classifier instanceof Interface) {
            symbolPresentation.setWidth(20.0);
            symbolPresentation.setHeight(35.0);
        } else if (classifier instanceof Actor) {
            symbolPresentation.setWidth(40.0);
            symbolPresentation.setHeight(70.0);
        }
    }

    private void positionSymbol() {
        Point2 location = presentation.getLocation();
        // Places the symbol at the top edge near the horizontal centre: for x 100 and width 80, an
        // interface goes to 128.5 and an actor to 122.
        if (presentation.getDiagram() != null) {
            double w = presentation.getWidth();
            Classifier classifier = ((InstanceSpecificationPresentation)presentation).getClassifier();
            if (classifier instanceof Interface) {
                symbolPresentation.setLocation(new Point2(location.x + (w / 2.0) - 11.5, location.y));
            } else if (classifier instanceof Actor) {
                symbolPresentation.setLocation(new Point2(location.x + (w / 2.0) - 18.0, location.y));
            }
        }
    }

    @Override
    public void refreshLayers(){
        bodyShape.setDrawMode((byte) 2);
        bodyShape.setFillColor(ViewStyles.getFillColor(presentation));
        bodyShape.setColorMode((byte) 2);
        bodyShape.setShadow((byte) 7);
        // A name style from ViewStyles replaces the draw settings; without one, only draw mode 2
        // is set.
        WidgetStyle style = ViewStyles.getNameStyle(presentation);
        if (style != null) {
            nameFigure.setStyle(style);
        } else {
            nameFigure.setDrawMode((byte) 2);
        }
        nameFigure.setColorMode((byte) 2);
        for (int i = 0; i < slotNodes.size(); i++) {
            BindingLabelFigure slotFigure = slotNodes.get(i);
            slotFigure.setDrawMode((byte) 2);

            // Each slot's element is read back from its label's model, so syncSlots must have
            // assigned the models first.
            EObject slot = ((PresentationModel)slotFigure.getModel()).getModelElement();
            WidgetStyle s = ViewStyles.getElementTextStyle(presentation, (Slot)slot);
            // Without a slot style the label keeps whatever style it had.
            if(s != null){
                slotFigure.setStyle(s);
            }

            slotFigure.setColorMode((byte) 2);
        }
        separatorLine.setDrawMode((byte) 2);
        setDrawModes((byte) 2, (byte) 2);
    }

    private void updateSymbolStyle() {
        // Uses the same shadow and fill lookup as the box, so both forms look alike.
        symbolNode.setShadow((byte) 7);
        symbolNode.setDrawMode((byte) 2);
        symbolNode.setFillColor(ViewStyles.getFillColor(presentation));
        baseNode.setColorMode((byte) 2);
    }

    private void setBoxVisible(boolean visible) {
        // Only showing removes figures; hiding leaves symbol, image child and base node in place.
        if (visible && symbolNode != null) {
            removeChild(symbolNode);
            symbolNode = null;
        }
        if (visible && childView != null) {
            removeChild(childView);
            childView = null;
        }
        if (visible && baseNode != null) {
            removeChild(baseNode);
            baseNode = null;
        }
        bodyShape.setVisible(visible);
        bodyShape.setEnabled(visible);
        bodyShape.setSelectable(visible);
        separatorLine.setVisible(visible);
        for (int i = 0; i < slotNodes.size(); i++) {
            ChildFigure f = slotNodes.get(i);
            f.setVisible(visible);
            f.setEnabled(visible);
            f.setSelectable(visible);
        }
        // The title follows box visibility only when the presentation allows a title at all.
        if (!((InstanceSpecificationPresentation)presentation).isTitleVisible()) {
            setTitleVisible(false);
        } else {
            setTitleVisible(visible);
        }
    }

    private void setSymbolVisible(boolean visible) {
        // Showing the symbol discards any image child; hiding keeps the symbol for reuse.
        if (visible && childView != null) {
            removeChild(childView);
            childView = null;
        }
        if (symbolNode != null) {
            symbolNode.setVisible(visible);
        }
    }

    private void layoutAsObject() {
        // Order matters: figures are created before visibility is set, and the symbol position is
        // written into symbolPresentation before symbolNode.update reads it.
        ensureSymbolShape();
        setNodesVisible(true);
        setSymbolVisible(true);
        setBoxVisible(false);
        positionSymbol();
        updateBodyBounds();
        symbolNode.update();
        refreshLayout();
    }

    protected void refreshLayout() {
        // Overridable step run after a symbol or image layout.
        updateLabelText();
    }

    private void updateBodyBounds() {
        Point2 location = presentation.getLocation();
        // The base node covers the node's full bounds.
        baseNode.setLocation(location.x, location.y);
        baseNode.setWidth(presentation.getWidth());
        baseNode.setHeight(presentation.getHeight());
    }

    @Override
    protected void layoutAll() {
        // Relies on createChildView having built symbolPresentation along with the child view.
        ensureChildView();
        setChildVisible(true);
        setNodesVisible(true);
        initLayers();
        Point2 location = presentation.getLocation();
        baseNode.setLocation(location.x, location.y);
        baseNode.setWidth(presentation.getWidth());
        baseNode.setHeight(presentation.getHeight());
        // Centres the image horizontally using the minimum width: node width 200 and minimum 48
        // put it at x + 76; its height adds one font height.
        symbolPresentation.setLocation(new Point2(location.x + (presentation.getWidth() - getMinWidth())/2.0, location.y));
        symbolPresentation.setImageSource(presentation.getImageSource());
        symbolPresentation.setSize(getMinWidth(), getMinHeight() + presentation.getFontHeight());
        childView.update();
        updateLabelText();
        setChildStyle();
        setChildLineStyles();
        setDepths();
    }

    @Override
    protected ImagePresentationView createChildView(){
        // Builds an image child only for notation 2 with a presentation object; otherwise null.
        if (presentation.getNotation() == 2 && hasPresentationObject()) {
            symbolPresentation = JmodelFactory.INSTANCE.createInstanceSpecificationPresentation();
            symbolPresentation.setImageSource(presentation.getImageSource());
            symbolPresentation.setSize(getMinWidth(), getMinHeight() + presentation.getFontHeight());
            return new ImagePresentationView(symbolPresentation);
        }
        return null;
    }

    protected double getMinWidth() {
        // At least 48, widened to the resolved image's width; a 64-wide image gives 64, a 32-wide
        // one 48.
        double minWidth = 48;
        Extent image = ImageResolver.resolve(presentation.getImageSource()).getImageSize();
        if (image != null) {
            minWidth = Math.max(minWidth, image.getWidth());
        }
        return minWidth;
    }

    protected double getMinHeight() {
        // At least 48, raised to the resolved image's height when that is larger.
        double minHeight = 48;
        Extent image = ImageResolver.resolve(presentation.getImageSource()).getImageSize();
        if (image != null) {
            minHeight = Math.max(minHeight, image.getHeight());
        }
        return minHeight;
    }

    public boolean intersectsArea(Area area){
        // An empty area counts as intersecting; otherwise the visible box is tested, or failing
        // that a visible base node.
        if (!area.isEmpty()) {
            BadgeFigure figure = null;
            if (bodyShape.isVisible()) {
                figure = bodyShape;
            } else if (baseNode != null && baseNode.isVisible()) {
                figure = baseNode;
            }
            // With neither figure visible there is nothing to hit.
            if (figure == null) {
                return false;
            }
            // A hit on either the owner figure's bounds or the name's bounds counts.
            if (!area.intersects(figure.getX(), figure.getY(), figure.getWidth(), figure.getHeight())
                    && !area.intersects(nameFigure.getX(), nameFigure.getY(), nameFigure.getWidth(), nameFigure.getHeight())) {
                return false;
            }
        }
        return true;
    }

    protected String getDisplayName() {
        // Other model elements yield an empty string.
        if (presentation.getModelElement() instanceof InstanceSpecification) {
            return ((InstanceSpecificationPresentation)presentation).getName();
        } else {
            return "";
        }
    }

    protected void releaseResources() {
        // Releases icons, images, decorations, the name and every slot label.
        disposeIcons();
        disposeImages();
        releaseChildren(decorationFigures);
        releaseChild(nameFigure);
        releaseChildren(slotNodes);
    }

    @Override
    protected void updateTools() {
        refreshToolState();
        updateToolPosition();
        // Handles sit two below the node, level with the labels.
        setHandleDepth(getDepth() - 2);
    }

    protected void refreshToolState() {
        addCreateLinkTool();
    }

    protected void addCreateLinkTool() {
        // Built once; registered again on every call.
        if (linkTool == null) {
            IconHandle handle = new IconHandle((ImageIcon) IconProvider.getLinkObjectIcon());
            linkTool = new ActivityNodeBadge(handle, "SetMode%CreateLinkObjectMode", 1);
            linkTool.setAlwaysVisible(true);
            linkTool.setAnchor(0);
        }
        registerTool(linkTool);
    }

    protected void updateToolPosition() {
        if (linkTool != null) {
            Point2 location = findToolLocation();
            // With no position found, the tool is removed and the field cleared, so the next
            // refreshToolState builds a fresh one.
            if (location == null) {
                removeTool(linkTool);
                linkTool = null;
            } else {
                showTool(linkTool);
                linkTool.setLocation(location);
            }
        }
    }

    private Point2 findToolLocation() {
        // Placement is computed from the presentation's rectangle for this tool.
        return LabelPlacement.rectLabelPosition(presentation, linkTool);
    }
}
