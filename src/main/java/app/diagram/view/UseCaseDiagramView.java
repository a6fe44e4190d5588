/*
 * Draws a use case node as an elliptical body with an optional secondary line, name and stereotype
 * labels, a separator line, an extension-points caption and one label per extension point, plus a
 * relation tool button. update reads the depth and calls buildComponents, whose create methods
 * make only the figures still missing. For notation 2 in compact mode it then calls refreshLayout;
 * otherwise showContents reveals every figure and lays it out from the presentation's bounds and
 * text metrics. After that it refreshes tools, extensions, texts and depths. The count of
 * extension point labels follows the presentation through syncExtensionPointViews, and the toolbar
 * sets are static, so they are shared by every instance.
 */
package app.diagram.view;

import java.awt.Font;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;

import net.dalvavo.golf.geom2D.Point2;
import net.dalvavo.jmodel.UseCasePresentation;
import net.dalvavo.jmodel.PresentationModel;
import net.dalvavo.jmodel.ViewStyles;
import net.dalvavo.jomt.jutil.DiagramFactory;
import net.dalvavo.jomt.jutil.LabelPlacement;
import net.dalvavo.jomt.jutil.TextMetrics;
import net.dalvavo.jomt.jview.IconProvider;

import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.uml2.uml.ExtensionPoint;
import org.eclipse.uml2.uml.UseCase;

public class UseCaseDiagramView extends NodeView {

    /**
     * This is the body figure, created at the presentation's bounds; layoutMainShape resizes it on
     * each showContents.
     */
    private BodyFigure mainShape;

    /**
     * This figure exists only if secondaryLineEnabled was set when it was built; every other use
     * checks it for null.
     */
    private ArrowFigure secondaryLine;

    private BindingLabelFigure stereotypeLabel;

    /**
     * This two-point line spans the ellipse under the name and separates it from the extension
     * point labels.
     */
    private ArrowFigure extensionLine;

    private BindingLabelFigure extensionPointsLabel;

    /**
     * All the extension point labels divided by line.
     * The top label is index 0.
     */
    private List<BindingLabelFigure> extensionPointViews;

    /**
     * The toolbar button of this view
     */
    private ToolButton relationButton;

    /**
     * The default tools
     */
    private static Object[] defaultTools;

    /**
     * The tools for the dependency mode
     */
    private static Object[] dependencyTools;

    public UseCaseDiagramView(UseCasePresentation presentation) {
        this(presentation, false);
    }

    public UseCaseDiagramView(UseCasePresentation presentation, boolean minimized) {
        super(presentation, minimized);
    }

    /**
     * The figures must exist before layoutChildren, applyStyle, applyDefaults and updateDepths,
     * which dereference them without null checks; createExtensionPointsLabel also creates the list
     * those methods iterate.
     */
    protected void buildComponents() {
        createMainShape();
        createSecondaryLine();
        createBoundary();
        createNameLabel();
        createStereotypeLabel();
        createSubviews();
        createExtensionLine();
        createExtensionPointsLabel();
        layoutChildren();
        applyStyle();
        applyDefaults();
        updateDepths();
    }
    
    /**
     * When the bundle returns null for a key, the key itself is shown as the text.
     */
    private String translate(String key) {
        String value = MessageBundle.getBundle().getString(key);
        if (value == null) {
            return key;
        }
        return value;
    }

    private void createExtensionPointsLabel() {
        if (extensionPointsLabel == null) {
            extensionPointsLabel = DiagramFactory.getInstance().createTextLabel();
            extensionPointsLabel.setText(translate("diagramview.item_label.extension_points.label"));
            addChild(extensionPointsLabel);
            extensionPointsLabel.setFont(presentation.getFont());
            extensionPointsLabel.setAutoSize(false);
            extensionPointsLabel.setLocked(false);
            extensionPointsLabel.setSelectable(false);
        }
        if (extensionPointViews == null) {
            extensionPointViews = new ArrayList<BindingLabelFigure>(0);
        }
    }

    private void createExtensionLine() {
        if (extensionLine == null) {
            extensionLine = new ArrowFigure();
            // Two placeholder points are given here so that layoutExtensionPoints can fetch and
            // move them in place.
            extensionLine.setPoints(new Point2[] {new Point2(), new Point2()});
            extensionLine.setStyle(1);
            addChild(extensionLine);
        }
    }

    private void createSecondaryLine() {
        if (secondaryLineEnabled && secondaryLine == null) {
            secondaryLine = new ArrowFigure();
            secondaryLine.setPoints(new Point2[] {new Point2(), new Point2()});
            secondaryLine.setStyle(2);
            addChild(secondaryLine);
        }
    }

    private void createStereotypeLabel() {
        PresentationModel model = (PresentationModel) getModel();
        if (stereotypeLabel == null) {
            stereotypeLabel = DiagramFactory.getInstance().createLabel(model);
            addChild(stereotypeLabel);
            stereotypeLabel.setAlignment((byte) 1);
            stereotypeLabel.setOpacity(0.0f);
            stereotypeLabel.setAutoSize(false);
            int textFlags = 0;
            textFlags |= 0x40;
            textFlags |= 0x40000000;
            stereotypeLabel.setFlags(textFlags);
            stereotypeLabel.setFont(presentation.getFont());
            stereotypeLabel.setAutoSize(false);
            stereotypeLabel.setLocked(false);
        }
    }

    private void createNameLabel() {
        PresentationModel model = (PresentationModel) getModel();
        if (nameLabel == null) {
            nameLabel = DiagramFactory.getInstance().createLabel(model);
            addChild(nameLabel);
            nameLabel.setAlignment((byte) 1);
            nameLabel.setOpacity(0.0f);
            nameLabel.setAutoSize(false);
            int textFlags = 0;
            textFlags |= 0x40;
            textFlags |= 0x80;
            textFlags |= 0x40000000;
            nameLabel.setFlags(textFlags);
            nameLabel.setFont(presentation.getFont());
        }
    }

    private void createMainShape() {
        // The initial bounds come from the presentation; later moves and resizes go through
        // layoutMainShape.
        Point2 ownerPos = presentation.getLocation();
        PresentationModel model = (PresentationModel) getModel();
        if (mainShape == null) {
            mainShape = new BodyFigure(ownerPos.x, ownerPos.y, presentation.getWidth(), presentation
                    .getHeight());
            mainShape.setModel(model);
            mainShape.setFilled(true);
            mainShape.setStyle(2);
            addChild(mainShape);
        }
    }

    @Override
    public void handleNotification(Notifier what, Object how) {
        if (!presentation.isValid()) {
            return;
        }
        update();
    }

    @Override
    public void setSelectedState(boolean selected) {
        // Selection reruns the whole update, so the layout and tools are redrawn along with the
        // boundary state.
        boundary.setSelected(selected);
        update();
    }

    @Override
    public void update() {
        presentation.getModelElement();
        setUpdating(false);
        setDepth(presentation.getDepth());
        buildComponents();
        // Notation 2 in compact mode goes through refreshLayout instead of the full showContents
        // layout.
        if (presentation.getNotation() == 2 && isCompact()) {
            refreshLayout();
        } else {
            showContents();
        }
        updateTools();

        updateExtensions();

        updateTexts();
        updateDepths();
    }

    @Override
    protected boolean isMovable() {
        return true;
    }

    /**
     * Hides this view
     */
    @Override
    protected void hideContents() {
        setContentsVisible(false);
    }

    private void setContentsVisible(boolean visible) {
        // Showing the contents removes and clears any pendingView child.
        if (visible && pendingView != null) {
            removeChild(pendingView);
            pendingView = null;
        }
        setStereotypeVisible(visible);
        mainShape.setVisible(visible);
        mainShape.setSelectable(visible);
        // setLocked receives the same flag as visibility, so the shown figures are locked and the
        // hidden ones are unlocked.
        mainShape.setLocked(visible);
        if (secondaryLine != null) {
            secondaryLine.setVisible(visible);
        }
        extensionLine.setVisible(visible);
        extensionPointsLabel.setVisible(visible);

        for (int index = 0; index < extensionPointViews.size(); index++) {
            ChildFigure figure = extensionPointViews.get(index);
            figure.setVisible(visible);
            figure.setSelectable(visible);
            figure.setLocked(visible);
        }
        setPartsVisible(visible);
    }

    private void setStereotypeVisible(boolean visible) {
        if (stereotypeLabel != null) {
            stereotypeLabel.setVisible(visible);
            stereotypeLabel.setSelectable(visible);
            stereotypeLabel.setLocked(visible);
        }
    }

    public void updateDepths() {
        // The boundary and body sit one level below the view, and lines and labels sit two below;
        // the shape and outline take the view's own depth. For example, depth 10 gives the body 9
        // and the labels 8.
        boundary.setDepth(getDepth() - 1);
        mainShape.setDepth(getDepth() - 1);
        if (secondaryLine != null) {
            secondaryLine.setDepth(getDepth() - 2);
        }
        nameLabel.setDepth(getDepth() - 2);
        stereotypeLabel.setDepth(getDepth() - 2);
        setLabelDepth(getDepth() - 2);
        extensionLine.setDepth(getDepth() - 2);
        extensionPointsLabel.setDepth(getDepth() - 2);
        for (BindingLabelFigure figure : extensionPointViews) {
            figure.setDepth(getDepth() - 2);
        }

        setShapeDepth(getDepth());
        setOutlineDepth(getDepth());
    }

    @Override
    public void applyStyle() {
        nameLabel.setHorizontalAnchor((byte) 2);

        IconHandle icon = ViewStyles.getIcon(presentation);
        if (icon != null) {
            nameLabel.setIcon(icon);
        }

        nameLabel.setDock((byte) 2);
        stereotypeLabel.setHorizontalAnchor((byte) 2);
        stereotypeLabel.setDock((byte) 2);
        setAlignment((byte) 2, (byte) 2);
        mainShape.setFillStyle((byte) 7);
        mainShape.setFillColor(ViewStyles.getFillColor(presentation));
        if (secondaryLine != null) {
            secondaryLine.setHorizontalAnchor((byte) 2);
        }
        mainShape.setHorizontalAnchor((byte) 2);
        boundary.setDock((byte) 2);
        extensionLine.setHorizontalAnchor((byte) 2);
        extensionPointsLabel.setHorizontalAnchor((byte) 2);
        for (BindingLabelFigure figure : extensionPointViews) {
            figure.setHorizontalAnchor((byte) 2);
        }
    }

    @Override
    public void applyDefaults() {
        nameLabel.setPriority((byte) 1);
        stereotypeLabel.setPriority((byte) 0);
        setHandleMode((byte) 1);
        mainShape.setRole((byte) 2);
        boundary.setRole((byte) 1);
        for (BindingLabelFigure figure : extensionPointViews) {
            figure.setPriority((byte) 1);
        }
    }

    private void layoutExtensionPoints() {
        // Syncing first keeps the label list's size equal to the count, even when the method
        // returns early with no extension points.
        extensionPointsLabel.setFont(presentation.getFont());
        syncExtensionPointViews();
        if (((UseCasePresentation) presentation).getExtensionPointCount() == 0) {
            extensionLine.setVisible(false);
            extensionPointsLabel.setVisible(false);
            return;
        }

        // The separator sits 2 units under the bottom of the name, and the caption sits 2 more
        // below it. For example, a name at y 30 with height 14 puts the line at 46 and the caption
        // at 48.
        double suggestTop = getNameY() + ((UseCasePresentation) presentation).getNameHeight();
        Point2[] points = extensionLine.getPoints();
        suggestTop += 2; // Margin between name and draw bar line.
        // The line spans the inner ellipse width centered on the view: width 200 gives about
        // 141.4, from centerX minus 70.7 to centerX plus 70.7.
        double width = getEllipseWidth();
        points[0].setLocation(presentation.getCenterX() - width / 2, suggestTop);
        points[1].setLocation(presentation.getCenterX() + width / 2, suggestTop);
        extensionLine.setPoints(points);
        extensionLine.setVisible(true);
        double left = getCenterLeft();
        double top = suggestTop + 2; // Margin between draw bar and label.
        extensionPointsLabel.setLocation(left, top);
        extensionPointsLabel.setVisible(true);
        
        top += ((UseCasePresentation) this.presentation).getExtensionPointHeight();
        // The first extension point label starts one extension point height below the caption's
        // top.
        layoutExtensionViews(new double[] {left, top});

    }

    private void layoutSecondaryLine() {
        if (secondaryLineEnabled) {
            Point2 pos = presentation.getLocation();
            Point2[] points = new Point2[2];
            double cx = presentation.getWidth();
            double cy = presentation.getHeight();
            // The endpoints are fixed fractions of the bounds: a shape at (0,0) sized 200 by 100
            // runs from (199,48) to (128,97.5).
            points[0] = new Point2(pos.x + cx * 0.995, pos.y + cy * (0.48));
            points[1] = new Point2(pos.x + cx * 0.64, pos.y + cy * 0.975);
            secondaryLine.setPoints(points);
            secondaryLine.setVisible(true);
        } else if (secondaryLine != null) {
            secondaryLine.setVisible(false);
        }
    }

    /**
     * Layouts all extension view objects.
     * 
     * @param bounds
     *            The top corner position of the first extension view.
     */
    private void layoutExtensionViews(double[] bounds) {
        // Labels are stacked downward with the presentation's extension point height each and a
        // zero gap. Index i is read from both the presentation's name list and the UseCase's
        // extension points, so both must hold at least as many entries as there are labels.
        double left = bounds[0];
        double top = bounds[1];
        UseCasePresentation presentation = (UseCasePresentation) this.presentation;
        double verticalMargin = 0;
        for (int index = 0; index < extensionPointViews.size(); index++) {
            BindingLabelFigure view = extensionPointViews.get(index);
            view.setText(presentation.getExtensionPointNames().get(index));
            view.setEditText(presentation.getExtensionPointNames().get(index));
            view.setFont(presentation.getFont());
            view.setBounds(left, top, presentation.getExtensionPointWidth(), presentation.getExtensionPointHeight());
            view.setVisible(true);

            ExtensionPoint ep = ((UseCase) presentation.getModelElement()).getExtensionPoints().get(index);
            ((PresentationModel) view.getModel()).setModelElement(ep);

            if (isEditing() && mainShape.isExpanded()) {
                view.setSelected(true);
                view.setHighlighted(true);
            }
            // When extension points are hidden, or for notation 4, the caption text becomes a
            // single space and each label is hidden, unselectable and unlocked.
            if (presentation.isExtensionPointsVisible() && presentation.getNotation() != 4) {
                extensionLine.setVisible(true);
                extensionPointsLabel.setText(translate("diagramview.item_label.extension_points.label"));
                syncExtensionPointViews();
            } else {
                extensionLine.setVisible(false);
                extensionPointsLabel.setText(" ");
                view.setVisible(false);
                view.setSelectable(false);
                view.setLocked(false);
                view.setSelected(false);
            }
            top += presentation.getExtensionPointHeight() + verticalMargin;
        }
    }

    private void syncExtensionPointViews() {
        // The list grows by creating labels bound to this presentation with no model element yet;
        // layoutExtensionViews sets the element later.
        int expect = ((UseCasePresentation) presentation).getExtensionPointCount();
        int actual = extensionPointViews.size();
        if (expect > actual) {
            int flag = 0;
            flag |= 0x40;
            flag |= 0x40000000;
            for (int index = 0; index < expect - actual; index++) {
                BindingLabelFigure view = DiagramFactory.getInstance().createLabel(new PresentationModel(null,
                        presentation));
                view.setOpacity(0.0f);
                view.setRole((byte) 1);
                view.setHorizontalAnchor((byte) 2);
                view.setDock((byte) 2);
                view.setFlags(flag);

                extensionPointViews.add(view);
                addChild(view);
                if (view.getModel() == null) {
                    view.setModel(new PresentationModel(null, presentation));
                }
            }
        } else if (expect < actual) {
            // Removal works from the end, so the remaining labels keep their indices. For example,
            // 3 labels and a count of 1 remove index 2 and then index 1.
            for (int index = 0; index < actual - expect; index++) {
                removeChild(extensionPointViews.get(actual - 1 - index));
                extensionPointViews.remove(actual - 1 - index);
            }
        }
    }

    /**
     * Visibility is restored first, then the layout runs from top to bottom: name, stereotype,
     * extension points, then the outer figures.
     */
    public void showContents() {
        setContentsVisible(true);
        updateStereotypeLabels();
        layoutName();
        layoutStereotype();
        layoutExtensionPoints();
        layoutBoundary();
        layoutMainShape();
        layoutSecondaryLine();
    }

    private void layoutName() {
        UseCasePresentation presentation = (UseCasePresentation) this.presentation;

        if (!isNameVisible()) {
            // isNameVisible always returns true, so this zero-size hidden branch is never taken.
            nameLabel.setBounds(0, 0, 0, 0);
            nameLabel.setVisible(false);
        } else {
            double width = getNameWidth();
            double height = getNameHeight();
            double left = getNameX();
            double top = getNameY();
            nameLabel.setVisible(true);
            nameLabel.setFont(getLabelFont());
            nameLabel.setText(presentation.getLabel());
            nameLabel.setEditText(presentation.getName());
            nameLabel.setWrapped(presentation.isWrapName());
            // A wrapping name stays wrapped with alignment 0 only when its unwrapped width is not
            // below the ellipse width; a narrower name is laid out unwrapped with alignment 1.
            if (presentation.isWrapName()) {
                nameLabel.setWrapped(true);
                nameLabel.setAlignment((byte) 0);
                if (presentation.getNameWidth() < width) {
                    nameLabel.setWrapped(false);
                    nameLabel.setAlignment((byte) 1);
                }
            } else {
                nameLabel.setWrapped(false);
                nameLabel.setAlignment((byte) 1);
            }
            nameLabel.setBounds(left, top, width, height);
        }
    }

    @Override
    protected Font getLabelFont() {
        return ((UseCasePresentation) presentation).getNameFont();
    }

    protected void layoutStereotype() {
        if (!hasStereotype()) {
            stereotypeLabel.setBounds(0, 0, 0, 0);
            stereotypeLabel.setVisible(false);
        } else {
            stereotypeLabel.setVisible(true);
            stereotypeLabel.setFont(presentation.getFont());
            stereotypeLabel.setText(presentation.getStereotypeText());
            // The stereotype is centered on centerX and placed one line above the name's top.
            double left = presentation.getCenterX() - presentation.getStereotypeWidth() / 2d;
            double top = (isNameVisible()) ? presentation.getNameTop() - presentation.getLineHeight() : getNameY();
            double width = presentation.getStereotypeWidth();
            double height = presentation.getStereotypeHeight();
            stereotypeLabel.setBounds(left, top, width, height);
        }
    }

    private void layoutBoundary() {
        Point2 ownerPos = presentation.getLocation();
        boundary.setLocation(ownerPos.x, ownerPos.y);
        boundary.setWidth(presentation.getWidth());
        boundary.setHeight(presentation.getHeight());
    }

    private void layoutMainShape() {
        Point2 ownerPos = presentation.getLocation();
        mainShape.setLocation(ownerPos.x, ownerPos.y);
        mainShape.setWidth(presentation.getWidth());
        mainShape.setHeight(presentation.getHeight());
    }

    /**
     * A single-line height is used unless wrapping is on and the name is at least as wide as the
     * ellipse, in which case the presentation's wrapped name height is used.
     */
    private double getNameHeight() {
        double height = 0;
        UseCasePresentation presentation = (UseCasePresentation) this.presentation;
        double heightOneLine = TextMetrics.getHeight(presentation.getNameFont(), 
                presentation.getName());
        if (!presentation.isWrapName()) {
            height = heightOneLine;
        } else {
            if (presentation.getNameWidth() < getNameWidth()) {
                height = heightOneLine;
            } else {
                height = presentation.getNameHeight();
            }
        }
        return height;
    }

    /**
     * A wrapping name fills the inner ellipse width; otherwise it takes its own measured width.
     */
    private double getNameWidth() {
        return (((UseCasePresentation) presentation).isWrapName()) ? getEllipseWidth() : ((UseCasePresentation) presentation)
                .getNameWidth();
    }

    /**
     * A wrapping name starts at the ellipse's inner left edge; otherwise it is centered, so width
     * 60 at centerX 100 starts at 70.
     */
    private double getNameX() {
        return (((UseCasePresentation) presentation).isWrapName()) ? getCenterLeft() : presentation.getCenterX()
                - ((UseCasePresentation) presentation).getNameWidth() / 2d;
    }

    private double getCenterLeft() {
        return presentation.getCenterX() - getEllipseWidth() / 2;
    }

    /**
     * Width over √2 is the width of the largest rectangle that fits inside an ellipse of that
     * width: 200 gives about 141.4.
     */
    private double getEllipseWidth() {
        return presentation.getWidth() / Math.sqrt(2);
    }

    private double getNameY() {
        double top;
        UseCasePresentation presentation = (UseCasePresentation) this.presentation;

        // A wrapped name starts at the vertically centered content top; otherwise it starts a
        // quarter line below the shape's top. Both add the stereotype height when the stereotype
        // is drawn inside.
        if (presentation.isWrapName()) {
            top = getContentTop();
            if (!presentation.isStereotypeOutside()) {
                top += presentation.getStereotypeHeight();
            }
        } else {
            top = presentation.getTop() + this.presentation.getLineHeight() / 4d;
            if (!presentation.isStereotypeOutside()) {
                top += presentation.getStereotypeHeight();
            }
        }
        return top;
    }

    @Override
    protected double getTextTop() {
        double top = 0;
        List stereotypes = ((UseCase) presentation.getModelElement()).getAppliedStereotypes();
        Point2 pos = presentation.getLocation();

        // An outside stereotype is stacked one line per applied stereotype above the location: 2
        // stereotypes with line height 12 at y 100 give 76. hasStereotype returns false, so the
        // extra line is never subtracted.
        if (((UseCasePresentation) presentation).isStereotypeOutside()) {
            top = pos.y - ((double) stereotypes.size()) * presentation.getLineHeight();
            if (hasStereotype() && isNameVisible() && !"".equals(presentation.getStereotypeText())) {
                // Back to the stereotype top.
                top -= presentation.getLineHeight();
            }
        } else if (((UseCasePresentation) presentation).isWrapName()) {
            top = getContentTop();
        } else {
            top = presentation.getTop() + presentation.getLineHeight() / 4d;
        }

        return top;
    }

    @Override
    protected double getLabelX(String text) {
        UseCasePresentation presentation = (UseCasePresentation) this.presentation;
        double halfWidth = getTextWidth(text) / 2;
        // When wrapping, text narrower than the ellipse aligns to the ellipse's inner left; wider
        // text is centered. Width 160 at centerX 100 gives 20.
        if (presentation.isWrapName()) {
            return (halfWidth < getEllipseWidth() / 2) ? getCenterLeft() : presentation.getCenterX() - halfWidth;
        } else {
            return presentation.getCenterX() - halfWidth;
        }
    }
    
    @Override
    protected double getLabelWidth(String text) {
        UseCasePresentation presentation = (UseCasePresentation) this.presentation;
        // When wrapping with an inside stereotype, the label is widened to at least the inner
        // ellipse width.
        if (presentation.isWrapName() && !presentation.isStereotypeOutside()) {
            return Math.max(getEllipseWidth(), getTextWidth(text));
        } else {
            return getTextWidth(text);
        }
    }

    /**
     * Returns suggested top position of textual area.
     */
    private double getContentTop() {
        double top = 0;
        UseCasePresentation presentation = (UseCasePresentation) this.presentation;
        double mainShapeCenterY = presentation.getCenterY();
        Point2 pos = presentation.getLocation();

        // The text block is centered on centerY, and the top falls back to half a line below the
        // location when the block would start above it or is taller than the shape. With y 0,
        // height 100 and centerY 50, a 40-high block starts at 30; a 120-high block with line
        // height 12 starts at 6.
        if (presentation.isStereotypeOutside()) {
            top = mainShapeCenterY - (presentation.getNameHeight() + presentation.getExtensionPointsHeight()) / 2d;
            if (top < pos.y
                    || presentation.getNameHeight() + presentation.getExtensionPointsHeight() > presentation.getHeight()) {
                top = pos.y + this.presentation.getLineHeight() / 2d;
            }
        } else {
            top = mainShapeCenterY
                - (presentation.getStereotypeHeight() + presentation.getNameHeight()
                    + presentation.getExtensionPointsHeight()) / 2d;
            if (top < pos.y
                    || presentation.getStereotypeHeight() + presentation.getNameHeight()
                        + presentation.getExtensionPointsHeight() > presentation
                            .getHeight()) {
                top = pos.y + this.presentation.getLineHeight() / 2d;
            }
        }

        return top;
    }

    private boolean isNameVisible() {
        return true;
    }

    /**
     * Because this returns false, layoutStereotype always hides stereotypeLabel with zero bounds.
     */
    private boolean hasStereotype() {
        return false;
    }

    protected void releaseViews() {
        releaseShapes();
        releaseLines();
        releaseChildren(stereotypeLabels);
        releaseChild(nameLabel);
        releaseChildren(extensionPointViews);
    }

    /**
     * Updates or creates toolbar buttons according to the current layout.
     */
    @Override
    protected void updateTools() {
        // The button is created if missing, then placed or removed, and tool depth is set two
        // levels below the view.
        ensureRelationButton();
        updateRelationButton();
        setToolDepth(getDepth() - 2);
    }

    /**
     * Ensures the presence of the relation go button.
     */
    private void ensureRelationButton() {
        createRelationButton();
    }

    /**
     * Creates the relation go button. The button will be added to the view.
     */
    private void createRelationButton() {
        // The icon, action and key are chosen only when the button is created; the same test in
        // getToolbarItems selects the dependency tools.
        if (relationButton == null) {
            IconHandle handle = new IconHandle((ImageIcon) IconProvider.getAssociationIcon());
            String action = "SetMode%CreateAssociationMode";
            String name = "diagramview.button.usecase.drop_down_relation";
            if (LabelPlacement.isExcludedFromLayout(presentation)) {
                handle = new IconHandle((ImageIcon) IconProvider.getDependencyIcon());
                action = "SetMode%CreateDependencyMode";
                name = "diagramview.button.component_usecase.drop_down_relation";
            }
            relationButton = new ToolButton(handle, action, 1, name);
            relationButton.setEnabled(true);
            relationButton.setActionMode(0);
        }
        // registerTool runs on every update, including for an existing button.
        registerTool(relationButton);
    }

    /**
     * Update the relation go button position and visibility.
     */
    private void updateRelationButton() {
        if (relationButton != null) {
            // The button is removed and nulled when dragging is excluded or no position is found;
            // the next update then creates a new one.
            if (LabelPlacement.isExcludedFromDrag(presentation)) {
                removeTool(relationButton);
                relationButton = null;
            } else {
                Point2 pos = findRelationTarget();
                if (pos == null) {
                    removeTool(relationButton);
                    relationButton = null;
                } else {
                    showTool(relationButton);
                    relationButton.setLocation(pos);
                }
            }
        }
    }

    /**
     * Returns the position for the relation go button, or null if it cannot
     * be shown.
     */
    private Point2 findRelationTarget() {
        return LabelPlacement.rectLabelPosition(presentation, relationButton);
    }

    protected Object[] getToolbarItems() {
        if (LabelPlacement.isExcludedFromLayout(presentation)) {
            return dependencyTools;
        } else {
            return defaultTools;
        }
    }

    /**
     * Changes the basic set of tools.
     * 
     * @param tools
     */
    public static void setDefaultTools(Object[] tools) {
        defaultTools = tools;
    }

    /**
     * Changes the set of tools used for the dependency mode.
     * 
     * @param tools
     */
    public static void setDependencyTools(Object[] tools) {
        dependencyTools = tools;
    }
}
