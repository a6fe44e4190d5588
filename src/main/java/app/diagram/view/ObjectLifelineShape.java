/*
 * Draws a sequence-diagram lifeline head in one of three forms, chosen again on every update(): a
 * small actor or interface icon (notation 1 with icon notation), an image-based child view
 * (notation 2 when a presentation object exists), or otherwise a filled box with an underlined
 * name label. update() rebuilds the children, picks the form, places the label, then refreshes the
 * tools, attachments and decorations. Switching form removes the other forms' figures through
 * setObjectMode and setLifelineMode rather than hiding them, so objectShape and secondaryShape can
 * be null until the next initViews recreates them. The link handle is kept across updates for as
 * long as a label position exists for it.
 */
package app.diagram.view;

import java.util.Objects;

import javax.swing.ImageIcon;

import net.dalvavo.golf.geom2D.Area;
import net.dalvavo.golf.geom2D.Point2;
import net.dalvavo.golf.widget.WidgetStyle;
import net.dalvavo.golf.widget.Extent;
import net.dalvavo.jmodel.ClassifierPresentation;
import net.dalvavo.jmodel.JmodelFactory;
import net.dalvavo.jmodel.ObjectPresentation;
import net.dalvavo.jmodel.LifelineNotation;
import net.dalvavo.jmodel.ViewStyles;
import net.dalvavo.jmodel.PresentationModel;
import net.dalvavo.jomt.jutil.DiagramFactory;
import net.dalvavo.jomt.jutil.LabelPlacement;
import net.dalvavo.jomt.jview.IconProvider;

import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.uml2.uml.Actor;
import org.eclipse.uml2.uml.Classifier;
import org.eclipse.uml2.uml.ConnectableElement;
import org.eclipse.uml2.uml.Interface;
import org.eclipse.uml2.uml.Lifeline;
import org.eclipse.uml2.uml.UseCase;

public class ObjectLifelineShape extends NodeView
{
    protected BadgeFigure objectShape;
    protected ClassifierBaseView secondaryShape;
    protected ClassifierPresentation classifierPresentation;
    private ActivityNodeBadge linkHandle;

    public ObjectLifelineShape(final ObjectPresentation objectPresentation) {
        super(objectPresentation);
    }

    @Override
    public void setActivated(final boolean activated) {
        // The box figure may have been removed by the icon form, so the flag is forwarded only
        // when it exists; the full update runs either way.
        if (objectShape != null) {
            objectShape.setActive(activated);
        }
        update();
    }

    @Override
    public void update() {
        // The view depth is set first because initViews and setChildDepths compute the child
        // depths relative to it.
        setDepth(presentation.getDepth());
        initViews();
        setChildDepths();

        // notation style 1 may draw the lifeline as an icon, style 2 as an image
        if ((presentation.getNotation() == 1) && LifelineNotation.isIconNotation((Lifeline) presentation.getModelElement())) {
            showLifelineShape();
            updateLabelGeometry();
        } else if (presentation.getNotation() == 2 && hasPresentationObject()) {
            // The image form skips updateLabelGeometry, so the label keeps whatever bounds it last
            // had.
            layoutAll();
        } else {
            showObjectShape();
            updateLabelGeometry();
        }

        updateTools();
        refreshAttachments();
        refreshDecorations();
    }

    /**
     * Repeats the branch tests of update(): false for the icon and image forms, true for the box.
     * updateLabelGeometry uses it to move the label under the figure.
     */
    protected boolean shouldDrawBox() {
        if ((presentation.getNotation() == 1) && LifelineNotation.isIconNotation((Lifeline) presentation.getModelElement())) {
            return false;
        }
        else if (presentation.getNotation() == 2 && hasPresentationObject()) {
            return false;
        }

        return true;
    }

    @Override
    public void handleNotification(final Notifier notifier, final Object notification) {
        // Notifications arriving after the presentation becomes invalid are ignored.
        if (!presentation.isValid()) {
            return;
        }

        // This is read before update() because update can remove and recreate the figures whose
        // active flag it checks, which would lose the state.
        boolean needsUpdate = needsRefresh();

        update();

        if (needsUpdate) {
            notifyOwnerChanged();
        }
    }

    /**
     * The base node decides when it exists. The box figure counts only when there is no base node.
     */
    private boolean needsRefresh() {
        boolean needsRefresh = false;
        if (baseNode != null && baseNode.isActive()) {
            needsRefresh = true;
        } else if (baseNode == null && objectShape != null && objectShape.isActive()) {
            needsRefresh = true;
        }
        return needsRefresh;
    }

    /**
     * Restores the active flag on the base node in preference to the box, and does nothing while
     * the name label is itself active.
     */
    private void notifyOwnerChanged() {
        if (!nameLabel.isActive()) {
            if (baseNode != null) {
                baseNode.setActive(true);
            } else if (objectShape != null) {
                objectShape.setActive(true);
            }
        }
    }

    /**
     * Child depths are relative to the view depth: at depth 10 the box gets 9, the label and
     * decorations 8, and icons and images 10. objectShape and nameLabel must already exist, so
     * this is only called after createChildren.
     */
    protected void setChildDepths() {
        int depth = getDepth();
        objectShape.setDepth(depth - 1);
        nameLabel.setDepth(depth - 2);
        setDecorationDepth(depth - 2);
        setIconDepth(depth);
        setImageDepth(depth);
    }

    @Override
    protected void initViews() {
        // Children come first because every later step dereferences objectShape and nameLabel.
        createChildren();

        applyClassifier(getClassifier());
        refreshIcons();
        applyStyleDefaults();
        refreshLayerOrder();
        // Runs last so the relative depths replace the fixed ones that refreshLayerOrder has just
        // set.
        setChildDepths();
    }

    protected void createChildren() {
        // The box must exist before the label, because createNameLabel attaches the label to
        // objectShape.
        createObjectShape();
        createNameLabel();
    }

    @Override
    protected void initLayers() {
        // Starts with every form off. Disabling object mode removes the box figure and disabling
        // lifeline mode removes the icon.
        setNodesVisible(false);
        setObjectMode(false);
        setLifelineMode(false);
    }

    @Override
    protected PresentationModel getBaseModel() {
        PresentationModel model = super.getBaseModel();
        if (model != null) {
            // Tags the base model as "object", the same as the box and icon models, whenever the
            // superclass returns one.
            model.setUserObject("object");
        }
        return model;
    }

    protected void ensureSecondaryShape() {
        ensureBaseNode();
        // An icon of the wrong kind is discarded. For a classifier that is neither an actor nor an
        // interface, the test is always false, so any existing icon is removed.
        if (!isSecondaryShapeMatching()) {
            removeSecondaryShape();
        }

        if (secondaryShape == null && (presentation.getNotation() == 1)
                && LifelineNotation.isIconNotation((Lifeline) presentation.getModelElement())) {
            // The icon gets its own copy of the view model, tagged "object". It is added both to
            // the base node and to this view.
            PresentationModel model = (PresentationModel) getModel();
            secondaryShape = createSecondaryShape();
            secondaryShape.setLayer(2);
            PresentationModel secondaryModel = new PresentationModel(model);
            secondaryModel.setUserObject("object");
            secondaryShape.setModel(secondaryModel);
            baseNode.addChild(secondaryShape);
            addChild(secondaryShape);
        }
        // Overlay depths are set first and then replaced by setSecondaryDepths, whose values
        // relative to the view depth are the ones that remain.
        configureSecondaryShape();
        configureSecondaryOverlay();
        setSecondaryDepths();
    }

    /**
     * An interface needs an InterfaceIconView and an actor needs an ActorIconView. Any other
     * classifier, including null, never matches.
     */
    private boolean isSecondaryShapeMatching() {
        Classifier c = getClassifier();
        if (c instanceof Interface) {
            return secondaryShape instanceof InterfaceIconView;
        } else if (c instanceof Actor) {
            return secondaryShape instanceof ActorIconView;
        }
        return false;
    }

    @Override
    protected ImagePresentationView createChildView() {
        // Builds the image form only for notation 2 with a presentation object. The presentation
        // is stored in the shared classifierPresentation field and is sized to the header plus the
        // label height: for example, a 40x100 image with a 15-unit label gives 60 x 115.
        if ((presentation.getNotation() == 2) && hasPresentationObject()) {
            classifierPresentation = JmodelFactory.INSTANCE.createClassifierPresentation();
            classifierPresentation.setImageSource(presentation.getImageSource());
            classifierPresentation.setSize(getHeaderWidth(), getHeaderHeight() + presentation.getLabelHeight());
            return new ImagePresentationView(classifierPresentation);
        } else {
            return null;
        }
    }

    /**
     * The image width has a floor of 60: a 120-wide image gives 120, and an unknown size gives 60.
     */
    protected double getHeaderWidth() {
        double ret = 60;
        Extent size =
                ImageResolver.resolve(presentation.getImageSource()).getImageSize();
        if (size != null) {
            ret = Math.max(ret, size.getWidth());
        }
        return ret;
    }

    /**
     * The same rule applies to height, with a minimum of 60.
     */
    protected double getHeaderHeight() {
        double ret = 60;
        Extent size =
                ImageResolver.resolve(presentation.getImageSource()).getImageSize();
        if (size != null) {
            ret = Math.max(ret, size.getHeight());
        }
        return ret;
    }

    /**
     * Returns null unless the notation is 1 and the classifier is an actor or an interface. A
     * fresh classifierPresentation replaces the shared field, and showLifelineShape later
     * positions it.
     */
    private ClassifierBaseView createSecondaryShape() {
        ClassifierBaseView shape = null;

        Classifier context = getClassifier();
        if (presentation.getNotation() == 1) {
            classifierPresentation = JmodelFactory.INSTANCE.createClassifierPresentation();
            classifierPresentation.setSize(getShapeWidth(), getShapeHeight());
            if (context instanceof Actor) {
                shape = new ActorIconView(classifierPresentation);
            } else if (context instanceof Interface) {
                shape = new InterfaceIconView(classifierPresentation);
            }
        }
        return shape;
    }

    /**
     * Widths are 30 for a use case (only when the preference allows use cases as base
     * classifiers), 20 for an actor or an interface, and 0 otherwise.
     */
    private double getShapeWidth() {
        double width = 0;
        boolean useCaseAsBaseClassifier =
                PreferenceStore.instance.getBoolean("basic.seq_col.allow_usecase_base_class");
        Classifier c = getClassifier();
        if (c instanceof UseCase && useCaseAsBaseClassifier) {
            width = 30;
        } else if (c instanceof Actor) {
            width = 20;
        } else if (c instanceof Interface) {
            width = 20;
        }
        return width;
    }

    /**
     * Heights are 25 for an actor, 20 for an interface, and 0 for anything else, use cases
     * included.
     */
    private double getShapeHeight() {
        double height = 0;
        Classifier c = getClassifier();
        if (c instanceof Actor) {
            height = 25;
        } else if (c instanceof Interface) {
            height = 20;
        }
        return height;
    }

    protected void createNameLabel() {
        // The label is built once and later updates only restyle it and move it.
        if (nameLabel == null) {
            nameLabel = DiagramFactory.getInstance().createLabel();
            if (nameLabel instanceof LiteralAdapter) {
                ((LiteralAdapter) nameLabel).setupAssist(OperationCompletionSource.getInstance(),
                        ContentAssistKinds.ABOVE,
                        ContentAssistFactory.getInstance().createProvider(),
                        CompletionRenderers.getInstance().createNameRenderer());
            }

            nameLabel.setFont(presentation.getFont());
            if (PreferenceStore.instance.getBoolean("basic.show_with_uml14_notation")) {
                nameLabel.setUml14Notation(true);
            }
            nameLabel.setDisplayMode((byte) 1);
            // The label has its own model copy, tagged "name", which keeps it apart from the
            // "object" models of the figures.
            PresentationModel model = new PresentationModel((PresentationModel) getModel());
            model.setUserObject("name");
            nameLabel.setModel(model);
            nameLabel.setMargin(0.0F);
            nameLabel.setWrapped(false);
            nameLabel.setUnderlined(true);

            int properties = 0 | 0x40 | 0x80 | 4;

            // The same bit set serves as both the current flags and the default flags.
            nameLabel.setFlags(properties);
            nameLabel.setDefaultProperties(properties);
            // The label becomes a child of the box figure as well as of this view.
            objectShape.addChild(nameLabel);

            addChild(nameLabel);
        }
    }

    protected double getLabelY() {
        // Uses the same 4-unit top inset as the box form in updateLabelGeometry.
        return presentation.getLocation().y + 4;
    }

    private void createObjectShape() {
        PresentationModel model = (PresentationModel) getModel();
        // The figure is built once for as long as the field holds it. The three calls after this
        // block run on every call, so a figure that was hidden is shown, filled and made
        // selectable again.
        if (objectShape == null) {
            objectShape = new BadgeFigure();
            PresentationModel objectModel = new PresentationModel(model);
            objectModel.setUserObject("object");
            objectShape.setModel(objectModel);
            int propeties = 0 | 4 | 1;

            objectShape.setFlags(propeties);
            objectShape.setFilled(true);
            objectShape.setLineWidth(2);
            // The figure acts as its own selection figure.
            objectShape.setSelectionFigure(objectShape);
            objectShape.setView(this);

            addChild(objectShape);
        }
        objectShape.setVisible(true);
        objectShape.setFilled(true);
        objectShape.setSelectable(true);
    }

    @Override
    public void refreshLayers() {
        // The box and the icon share one fill colour taken from the presentation. The label style
        // is applied only when one is defined.
        objectShape.setFillColor(ViewStyles.getFillColor(presentation));
        if (secondaryShape != null) {
            secondaryShape.setFillColor(ViewStyles.getFillColor(presentation));
        }

        WidgetStyle style = ViewStyles.getStyle(presentation);
        if (style != null) {
            nameLabel.setTextStyle(style);
        }

        setAlignment((byte) 2, (byte) 2);
    }

    public void applyStyleDefaults() {
        objectShape.setStyle((byte) 2);
        objectShape.setHandleMode((byte) 2);
        objectShape.setShadow((byte) 7);

        nameLabel.setStyle((byte) 2);
        nameLabel.setHandleMode((byte) 2);

        if (secondaryShape != null) {
            secondaryShape.setFill((byte) 7);
            secondaryShape.setStyle((byte) 2);
        }
        // Runs last so the colours and text style are applied on top of the defaults just set.
        refreshLayers();
    }

    @Override
    public void refreshLayerOrder() {
        // These fixed depths (box 3, icon 2, label 1) hold only until setChildDepths runs at the
        // end of initViews.
        objectShape.setDepth((byte) 3);
        if (secondaryShape != null) {
            secondaryShape.setDepth((byte) 2);
        }
        nameLabel.setDepth((byte) 1);
        setLayer((byte) 1);
    }

    protected void updateLabelGeometry() {
        nameLabel.setText(presentation.getLabel());
        // The displayed text is the presentation label, while the edit text is built by
        // getLifelineLabel in the form "name : Classifier".
        nameLabel.setEditText(getLifelineLabel());
        nameLabel.setFont(presentation.getFont());
        if (PreferenceStore.instance.getBoolean("basic.show_with_uml14_notation")) {
            nameLabel.setUml14Notation(true);
        } else {
            nameLabel.setUml14Notation(false);
        }

        // Display mode 0 is used when more than one presentation shares this label, and mode 1
        // otherwise.
        final int kExistActivationBarCount = ((ObjectPresentation) presentation).countByLabel(presentation.getLabel());
        if (kExistActivationBarCount > 1) {
            nameLabel.setDisplayMode((byte) 0);
        } else {
            nameLabel.setDisplayMode((byte) 1);
        }

        Point2 pos = presentation.getLocation();
        double width = presentation.getWidth();
        double height = ((ObjectPresentation) presentation).getNameHeight();
        double centerX = presentation.getCenterX();

        double h = height;
        // Box form: the label is inset 10 on each side and 4 from the top. For location (100,50),
        // width 120 and name height 18 with no offset, the bounds are (110, 54, 100, 18).
        double x = pos.x + 10;
        double y = pos.y + 4;
        if (presentation.hasLabelOffset()) {
            y += presentation.getLabelOffset();
        }

        double w = width - 20;
        if (!shouldDrawBox()) {
            // Icon and image forms: the label is centred horizontally and its bottom sits on the
            // presentation bottom. With height 80 in the example above, y = 50 + 80 - 18 = 112.
            // This also discards any label offset.
            x = centerX - (w / 2);
            y = pos.y + presentation.getHeight() - height;
        }
        if (presentation.isUnderlineSuppressed()) {
            nameLabel.setUnderlined(false);
        } else {
            nameLabel.setUnderlined(true);
        }

        nameLabel.setBounds(new Area(x, y, w, h));
    }

    @Override
    protected void updateLabelText() {
        // The label is centred on the presentation and its top sits one label height above the
        // bottom. Display mode is always 1 here.
        double w = presentation.getWidth() - 20;
        double h = ((ObjectPresentation) presentation).getNameHeight();
        double x = presentation.getCenterX() - (w / 2);
        double y = presentation.getBottom() - presentation.getLabelHeight();

        nameLabel.setDisplayMode((byte) 1);
        nameLabel.setText(presentation.getLabel());
        nameLabel.setFont(presentation.getFont());
        nameLabel.setBounds(x, y, w, h);
    }

    private void showObjectShape() {
        // Entering object mode removes the child view, base view and icon before the box is sized.
        setObjectMode(true);

        Point2 pos = presentation.getLocation();
        double width = presentation.getWidth();
        double height = presentation.getHeight();
        // The box covers the full presentation bounds. Its outline is 3 wide while the
        // presentation is active and 2 otherwise.
        objectShape.setBounds(pos.x, pos.y, width, height);

        if (((ObjectPresentation) presentation).isActive()) {
            objectShape.setLineWidth(3);
        } else {
            objectShape.setLineWidth(2);
        }

        updateBounds();
    }

    private void showLifelineShape() {
        // The icon must be created before lifeline mode is switched on, because the mode switch
        // only shows an existing icon.
        ensureSecondaryShape();
        setLifelineMode(true);
        setObjectMode(false);
        syncSecondaryBounds();

        Point2 pos = presentation.getLocation();
        // The icon is centred horizontally at the top. With width 100 and a 20-wide actor, x is
        // left + 40.
        classifierPresentation.setLocation(new Point2(pos.x
                + (presentation.getWidth() - getShapeWidth()) / 2, pos.y));
        secondaryShape.update();
    }

    private void syncSecondaryBounds() {
        Point2 pos = presentation.getLocation();
        // The base node takes the full presentation bounds.
        baseNode.setLocation(pos.x, pos.y);
        baseNode.setWidth(presentation.getWidth());
        baseNode.setHeight(presentation.getHeight());
    }

    private void configureSecondaryShape() {
        secondaryShape.setFill((byte) 7);
        secondaryShape.setStyle((byte) 2);
        secondaryShape.setFillColor(ViewStyles.getFillColor(presentation));
        baseNode.setHandleMode((byte) 2);
    }

    private void configureSecondaryOverlay() {
        secondaryShape.setDepth((byte) 2);
        baseNode.setDepth((byte) 1);
    }

    private void setSecondaryDepths() {
        // At view depth 10, the base node gets 9 and the icon gets 8.
        baseNode.setDepth(getDepth() - 1);
        secondaryShape.setDepth(getDepth() - 2);
    }

    private void setObjectMode(final boolean enabled) {
        if (enabled) {
            removeChildView();
            removeBaseView();
            removeSecondaryShape();
            if (objectShape != null) {
                objectShape.setVisible(enabled);
                objectShape.setFilled(enabled);
                objectShape.setSelectable(enabled);
            }
            setNodesVisible(true);
        } else {
            // Disabling a mode removes the figure instead of hiding it, so later calls must
            // recreate it before use.
            removeObjectShape();
        }
    }

    private void setLifelineMode(final boolean enabled) {
        if (enabled) {
            removeChildView();
            setBaseNodeVisible(true);
            removeObjectShape();
            if (secondaryShape != null) {
                secondaryShape.setVisible(enabled);
            }
            setNodesVisible(false);
        } else {
            removeSecondaryShape();
        }
    }

    private void removeSecondaryShape() {
        if (secondaryShape != null) {
            removeChild(secondaryShape);
            secondaryShape = null;
        }
    }

    private void removeObjectShape() {
        if (objectShape != null) {
            removeChild(objectShape);
            objectShape = null;
        }
    }

    protected Classifier getClassifier() {
        // The classifier is resolved from the base lifeline and may be null. Every instanceof test
        // then fails, so no icon kind matches.
        return ClassifierResolver.resolve(((ObjectPresentation) presentation).getBaseLifeline());
    }

    protected String getLifelineLabel() {
        if (presentation.getModelElement() instanceof Lifeline) {
            Lifeline lifeline = (Lifeline) presentation.getModelElement();
            ConnectableElement represents = lifeline.getRepresents();
            if (represents == null) {
                return "";
            }
            // For a part named "c" typed by "Cart", the result is "c : Cart". An unnamed part
            // gives " : Cart", and a classifier without a name gives "c : ".
            String label = represents.isSetName() ? represents.getLabel() : "";

            Classifier classifier =
                    ClassifierResolver.resolve(lifeline);
            if (classifier != null) {
                label = label + " : ";
                label = label + Objects.toString(classifier.getName(), "");
            }
            return label;
        }
        return "";
    }

    @Override
    protected void updateTools() {
        createActionHandle();
        updateLinkHandleLabel();

        int depth = getDepth();
        // Tools are placed four levels below the view depth.
        setToolDepth(depth - 4);
    }

    private void createActionHandle() {
        // The handle is built once but registered on every update.
        if (linkHandle == null) {
            IconHandle icon =
                    new IconHandle((ImageIcon) IconProvider.getCreateLinkIcon());
            linkHandle = new ActivityNodeBadge(icon, "SetMode%CreateLinkMode", 1);
            linkHandle.setAlwaysVisible(true);
            linkHandle.setAnchor(0);
        }
        registerTool(linkHandle);
    }

    private void updateLinkHandleLabel() {
        if (linkHandle != null) {
            Point2 bp = getLinkTargetPoint();
            // When no label position exists, the handle is unregistered and dropped, and the next
            // updateTools builds a new one.
            if (bp == null) {
                removeTool(linkHandle);
                linkHandle = null;
            } else {
                showTool(linkHandle);
                linkHandle.setLocation(bp);
            }
        }
    }

    private Point2 getLinkTargetPoint() {
        return LabelPlacement.lifelineLabelPosition(presentation, linkHandle);
    }

}
