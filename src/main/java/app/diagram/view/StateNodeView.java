/*
 * Builds and lays out the figures that draw a UML state node: a rounded body, a name label, a
 * divider line, one label per entry, do or exit activity or internal transition, lines between
 * regions, an optional header box, a hyperlink icon, mini icons and a create-transition tool.
 * update() drives everything. It sets the depth, lets initViews create the figures or grow and
 * shrink them to the counts the presentation asks for, then either calls layoutAll or lays out
 * contents and region lines, and finally places tools and icons. Figure fields persist across
 * updates and are created lazily, so later calls reuse them. initViews must run before layout,
 * because layout indexes the action-label and region-line lists that it sizes. handleNotification
 * re-runs update only while the presentation is valid.
 */
package app.diagram.view;

import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;

import net.dalvavo.golf.geom2D.Point2;
import net.dalvavo.golf.geom2D.Area;
import net.dalvavo.jmodel.RectPresentation;
import net.dalvavo.jmodel.StatePresentation;
import net.dalvavo.jmodel.ViewStyles;
import net.dalvavo.jmodel.PresentationModel;
import net.dalvavo.jmodel.impl.LabelFormatter;
import net.dalvavo.jomt.jutil.DiagramFactory;
import net.dalvavo.jomt.jutil.LabelPlacement;
import net.dalvavo.jomt.jview.DiagramView;
import net.dalvavo.jomt.jview.ViewIcons;
import net.dalvavo.jomt.jview.IconProvider;
import net.dalvavo.model.extension.ExtensionUtil;

import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.uml2.uml.Element;
import org.eclipse.uml2.uml.NamedElement;
import org.eclipse.uml2.uml.State;
import org.eclipse.uml2.uml.Transition;

public class StateNodeView extends NodeView implements PartFigureContract {
    /**
     * The body carries the node's selection and highlight state. The name label and separator are
     * registered on it or owned by it.
     */
    protected RoundRectFigure body;
    protected BadgeFigure regionSeparator;
    /**
     * One label per entry of the presentation's action texts, kept in the same order.
     * syncActionLabels grows or trims it on every initViews.
     */
    protected List<BindingLabelFigure> actionLabels;
    /**
     * Horizontal line under the name. Its y position, fixed in layoutContents, is also the top of
     * every vertical region line and the bottom of the separator.
     */
    protected ArrowFigure divider;

    private static final boolean debugEnabled = false;
    private static final double labelPadding = 10.0;
    private static final byte alignTop = 2;
    private static final byte alignMiddle = 7;
    private static final byte alignBottom = 2;

    /**
     * Created together with diagramIconHitArea in refreshIcons, and both are checked together
     * before use.
     */
    private IconFigure diagramIcon;
    private BadgeFigure diagramIconHitArea;
    /**
     * Replaced only when createMiniIcons finds icon names and the preference is on; otherwise the
     * array from an earlier call stays.
     */
    protected IconFigure[] miniIcons;

    /**
     * Cleared in finishCreateTool when no position can be found, so the next update builds a new
     * one.
     */
    private ActivityNodeBadge createTransitionTool;
    /**
     * Each list holds one line per boundary between regions, which is the region count minus one.
     */
    private List<ArrowFigure> horizontalRegionLines;
    private List<ArrowFigure> verticalRegionLines;

    /**
     * No figures exist yet; they are created lazily on the first update.
     */
    public StateNodeView(StatePresentation statePresentation) {
        super(statePresentation);
    }

    @Override
    public void setSelected(boolean selected) {
        // Only the body stores selection; the full update then re-lays every dependent figure.
        body.setSelected(selected);
        update();
    }

    @Override
    public void update() {
        // Read before initViews, because updateDepths, called at its end, bases every child depth
        // on this value.
        setDepth(((StatePresentation) ((PresentationModel) getModel()).getPresentation()).getDepth());
        initViews();

        // In display mode 2 with a presentation object, the image is shown. Otherwise child and
        // base views are dropped and contents and region lines are laid out again, in that order.
        if (presentation.getNotation() == 2 && hasPresentationObject()) {
            layoutAll();
        } else {
            removeChildView();
            removeBaseView();
            // Must come before layoutRegionLines, because vertical region lines start at the
            // divider's y that is set here.
            layoutContents();
            layoutRegionLines();
        }

        // Runs in both branches, after layout, so tools and icons use the presentation's current
        // location and size.
        updateTools();
        updateIconModel();
        refreshIconNodes();
    }

    @Override
    protected void initLayers() {
        if (body != null) {
            body.setVisible(false);
            body.setEnabled(false);
            body.setSelectable(false);
        }

        if (regionSeparator != null) {
            regionSeparator.setVisible(false);
            regionSeparator.setEnabled(false);
            regionSeparator.setSelectable(false);
        }

        if (divider != null) {
            divider.setVisible(false);
            divider.setEnabled(false);
            divider.setSelectable(false);
        }

        if (actionLabels != null) {
            for (BindingLabelFigure actionLabel : actionLabels) {
                actionLabel.setVisible(false);
                actionLabel.setEnabled(false);
                actionLabel.setSelectable(false);
            }
        }

        if (horizontalRegionLines != null) {
            for (ArrowFigure regionLine : horizontalRegionLines) {
                regionLine.setVisible(false);
                regionLine.setEnabled(false);
                regionLine.setSelectable(false);
            }
        }

        if (verticalRegionLines != null) {
            for (ArrowFigure regionLine : verticalRegionLines) {
                regionLine.setVisible(false);
                regionLine.setEnabled(false);
                regionLine.setSelectable(false);
            }
        }
        setDecorationsVisible(false);
    }

    @Override
    public void handleNotification(Notifier source, Object feature) {
        // An invalid presentation is not laid out, so figures keep their last state until a
        // notification arrives on a valid one.
        if (!((StatePresentation) ((PresentationModel) getModel()).getPresentation()).isValid()) return;

        update();
    }

    @Override
    protected void initViews() {
        StatePresentation statePresentation = (StatePresentation) ((PresentationModel) getModel()).getPresentation();

        // The body must exist first, because ensureNameLabel calls body.setLabelFigure.
        ensureBodyShape();
        ensureNameLabel();
        refreshVisibility();

        // The divider must exist before refreshLayers and updateDepths, which use it without a
        // null check.
        createDivider();

        if (horizontalRegionLines == null) horizontalRegionLines = new ArrayList(0);
        // The line count is the region count minus one. With 3 regions the list is trimmed or
        // grown to 2 lines; with 1 region (or 0, giving -1) all lines are removed.
        adjustRegionLines(statePresentation.getHorizontalRegionCount() - 1, horizontalRegionLines);
        if (verticalRegionLines == null) verticalRegionLines = new ArrayList(0);
        adjustRegionLines(statePresentation.getVerticalRegionCount() - 1, verticalRegionLines);

        // Creates the separator only when the state has triggers.
        ensureRegionSeparator();

        refreshIcons();

        List<NamedElement> activityNames = new ArrayList(1);
        // Elements are gathered in the same order as the action texts so syncActionLabels can pair
        // them by index.
        collectActivityNames((State) ((PresentationModel) getModel()).getModelElement(), activityNames);
        syncActionLabels(activityNames);
        refreshLayers();
        refreshLayerOrder();
        updateDepths();
    }

    /**
     * The label count follows getActionTexts().size(), not the number of collected elements. The
     * final loop reads activityNames at each label index, so the list needs at least as many
     * entries as there are labels, or get throws.
     */
    private void syncActionLabels(List<NamedElement> activityNames) {
        StatePresentation sp = (StatePresentation) ((PresentationModel) getModel()).getPresentation();

        int newNum = sp.getActionTexts().size();

        if (actionLabels == null) actionLabels = new ArrayList(0);
        int curNum = actionLabels.size();

        if (newNum < curNum) {
            // Removes from the tail so earlier indices stay valid. For example, going from 5 to 3
            // labels removes index 4, then index 3.
            for (int i = 0; i < curNum - newNum; i++) {
                removeChild(actionLabels.get(curNum - 1 - i));
                actionLabels.remove(curNum - 1 - i);
            }
        } else if (newNum > curNum) {
            int opt = 0x0 | 0x40 | 0x40000000;
            for (int i = 0; i < newNum - curNum; i++) {
                // New labels get fixed anchoring, multiline and wrapped text; their real depth is
                // set later by updateDepths.
                BindingLabelFigure label = DiagramFactory.getInstance().createLabel();
                this.actionLabels.add(label);
                addChild(label);
                label.setDepth(-2);
                label.setLineWidth(0.0F);
                label.setLayer((byte) 1);
                label.setHorizontalAnchor((byte) 2);
                label.setVerticalAlignment((byte) 2);
                label.setFlags(opt);
                label.setMultiline(true);
                label.setWrapped(true);
            }
        }

        for (int i = 0; i < actionLabels.size(); i++) {
            Element activityName = activityNames.get(i);
            // A fresh PresentationModel pairs each label's element with the state's presentation
            // on every call, so reordered or replaced activities are picked up.
            actionLabels.get(i).setModel(new PresentationModel(activityName, sp));
        }
    }

    private void createDivider() {
        if (divider == null) {
            // Both points start at the origin; layoutContents gives them real coordinates.
            Point2[] ps = new Point2[2];
            ps[0] = new Point2();
            ps[1] = new Point2();
            divider = new ArrowFigure();
            divider.setPoints(ps);
            divider.setDepth(-2);
            addChild(divider);
        }
    }

    // Removes or adds region lines until the list holds newNum entries.
    private void adjustRegionLines(int newNum, List<ArrowFigure> regionLines) {
        ArrowFigure tmp;
        // Walks down from the last index to newNum. For example, size 3 and newNum 1 removes
        // indices 2 and 1. A negative newNum stops at 0, so every line is removed.
        for (int i = regionLines.size() - 1; i >= 0 && i >= newNum; i--) {
            tmp = regionLines.get(i);
            removeChild(tmp);
            regionLines.remove(tmp);
            tmp = null;
        }

        // Only adds when the list is shorter than newNum, so after the trim above the list ends
        // with exactly max(newNum, 0) entries.
        for (int i = regionLines.size(); i < newNum; i++) {
            ArrowFigure regionLine = new ArrowFigure();
            regionLine.setFlags(0x0 | 0x100);
            regionLine.setSelectable(true);

            PresentationModel npm = (PresentationModel) getModel();
            // Each line gets its own PresentationModel built from the node's model, carrying its
            // boundary index as the user object. layoutRegionLines later sets its model element to
            // the matching region.
            PresentationModel presentationModel = new PresentationModel(npm);
            presentationModel.setUserObject(new Integer(i));
            regionLine.setModel(presentationModel);

            regionLine.setLineStyle((byte) 1);
            regionLine.setSelectionMargin(5);
            // Placeholder points, replaced in layoutRegionLines.
            regionLine.setPoints(new Point2[] {new Point2(), new Point2()});
            addChild(regionLine);
            regionLines.add(regionLine);
        }
    }

    private void ensureNameLabel() {
        // Created once. It is also stored in labelFigure and registered with the body, so this
        // relies on ensureBodyShape having run.
        if (nameLabel == null) {
            nameLabel = DiagramFactory.getInstance().createLabel();
            labelFigure = nameLabel;
            nameLabel.setLabelKind((byte) 1);
            nameLabel.setModel(getModel());
            nameLabel.setDepth(-2);
            nameLabel.setLineWidth(0.0F);

            int opt = 0x0 | 0x40 | 0x80;
            nameLabel.setFlags(opt);
            body.setLabelFigure(nameLabel);
            addChild(nameLabel);
        }
    }

    @Override
    protected void refreshIcons() {
        // Old hyperlink figures are removed on every call. New ones are made only when the
        // presentation has hyperlinks and the diagram-icon preference is on.
        if (diagramIcon != null) removeChild(diagramIcon);
        if (diagramIconHitArea != null) removeChild(diagramIconHitArea);

        List targetExtensionPoints = ExtensionUtil.getHyperlinks(
            (StatePresentation) ((PresentationModel) getModel()).getPresentation());
        boolean isHyperlinkVisible =
            PreferenceStore.instance.getBoolean("hyperlink.diagram_icon_visibility");

        if (!targetExtensionPoints.isEmpty() && isHyperlinkVisible) {
            IconHandle ih = new IconHandle(
                (ImageIcon) ViewIcons.getHyperlinkIcon());
            diagramIcon = new IconFigure(ih);
            addChild(diagramIcon);
            diagramIconHitArea = new BadgeFigure();
            addChild(diagramIconHitArea);
        }
    }

    private void ensureBodyShape() {
        PresentationModel model = (PresentationModel) getModel();

        // Created once with the view as a listener and itself as owner. The depth of -1 holds only
        // until updateDepths sets it relative to the node.
        if (body == null) {
            int opt = 0x0 | 0x4 | 0x1;
            body = new RoundRectFigure();
            body.setFlags(opt);
            body.setFilled(true);
            body.setModel(model);
            body.setDepth(-1);
            body.setCornerStyle(2);
            body.setOwner(body);
            body.addListener(this);
            addChild(body);
        }
    }

    /**
     * The order is entry, do, exit, then internal transitions, and missing behaviors are skipped.
     * For example, with no entry action, the do activity lands at index 0.
     */
    private void collectActivityNames(State state, List<NamedElement> activityNames) {
        if (state.getEntry() != null) {
            activityNames.add(state.getEntry());
        }
        if (state.getDoActivity() != null) {
            activityNames.add(state.getDoActivity());
        }
        if (state.getExit() != null) {
            activityNames.add(state.getExit());
        }
        activityNames.addAll(StateHelper.getInternalTransitions(state));
    }

    @Override
    public void refreshLayers() {
        StatePresentation presentation = (StatePresentation) ((PresentationModel) getModel()).getPresentation();

        applyDefaults(body);
        body.setFillStyle(ViewStyles.getStyle(presentation));
        body.setVerticalAlignment((byte) 2);
        body.setAlignment((byte) 7);

        setStereotypeAlignment((byte) 2, (byte) 2);
        this.nameLabel.setHorizontalAnchor((byte) 2);
        this.nameLabel.setVerticalAlignment((byte) 2);

        // The same ViewStyles lookup used for the body fill also styles the name text; a null
        // style leaves the label's text style unchanged.
        net.dalvavo.golf.widget.WidgetStyle font = ViewStyles.getStyle(presentation);
        if (font != null) {
            nameLabel.setTextStyle(font);
        }

        for (int i = 0; i < actionLabels.size(); i++) {
            BindingLabelFigure abl = actionLabels.get(i);
            abl.setHorizontalAnchor((byte) 2);
            abl.setVerticalAlignment((byte) 2);
        }

        for (ArrowFigure regionLine : horizontalRegionLines) {
            regionLine.setHorizontalAnchor((byte) 2);
        }
        for (ArrowFigure regionLine : verticalRegionLines) {
            regionLine.setHorizontalAnchor((byte) 2);
        }
        divider.setHorizontalAnchor((byte) 2);
    }

    @Override
    public void refreshLayerOrder() {
        // The body sits on layer 3, while the name, stereotypes and action labels share layer 1.
        body.setLayer((byte) 3);
        nameLabel.setLayer((byte) 1);
        setStereotypeLayerOrder((byte) 1);

        for (int i = 0; i < this.actionLabels.size(); i++) {
            actionLabels.get(i).setLayer((byte) 1);
        }
    }

    public void updateDepths() {
        // Depths are relative to the node depth d: body and separator d-1, labels and divider d-2,
        // region lines d-3, icons d. For example, d = 0 gives body -1, name -2 and lines -3.
        int depth = getDepth();
        body.setDepth(depth - 1);
        nameLabel.setDepth(depth - 2);
        setStereotypeDepth(depth - 2);
        divider.setDepth(depth - 2);
        for (int i = 0; i < actionLabels.size(); i++) {
            actionLabels.get(i).setDepth(depth - 2);
        }
        for (ArrowFigure regionLine : horizontalRegionLines) {
            regionLine.setDepth(depth - 3);
        }
        for (ArrowFigure regionLine : verticalRegionLines) {
            regionLine.setDepth(depth - 3);
        }
        setSeparatorDepth(depth - 1);
        setIconDepth(depth);
        setImageDepth(depth);
    }

    @Override
    protected void setIconDepth(int depth) {
        if (diagramIcon != null
            && diagramIconHitArea != null) {
            diagramIcon.setDepth(depth);
            diagramIconHitArea.setDepth(depth);
        }
    }

    @Override
    protected void updateIconModel() {
        // Places a 16 by 16 icon just past the top-right corner and above the top edge. For a node
        // at (100, 50) with width 80, both the icon and its hit area go to (180, 34).
        StatePresentation targetPresentation = (StatePresentation) ((PresentationModel) getModel()).getPresentation();

        if (diagramIcon != null && diagramIconHitArea != null) {
            diagramIcon.setLocation(
                targetPresentation.getLocation().x + targetPresentation.getWidth(),
                targetPresentation.getLocation().y - 16.0);
            diagramIcon.setWidth(16.0);
            diagramIcon.setHeight(16.0);
            diagramIcon.setFlags(0x200);

            diagramIconHitArea.setLocation(
                targetPresentation.getLocation().x + targetPresentation.getWidth(),
                targetPresentation.getLocation().y - 16.0);
            diagramIconHitArea.setWidth(16.0);
            diagramIconHitArea.setHeight(16.0);
            diagramIconHitArea.setLineWidth(0.0F);
            diagramIconHitArea.setFlags(0x200);
            // The hit area is made selectable and shares the node's model, so clicks on the icon
            // resolve to this state.
            diagramIconHitArea.setEnabled(true);
            diagramIconHitArea.setSelectable(true);
            diagramIconHitArea.setModel(getModel());
        }
    }

    @Override
    protected void refreshIconNodes() {
        RectPresentation targetPresentation = (RectPresentation) ((PresentationModel) getModel()).getPresentation();
        // Earlier mini icons are taken out before new ones are added, so repeated updates do not
        // stack them.
        removeDuplicateIcons();
        createMiniIcons(targetPresentation);
        positionMiniIcons(targetPresentation);
    }

    /**
     * Mini icons are recognised by flags 4096 (0x1000), the value positionMiniIcons assigns. They
     * are removed from the list returned by getChildFigures, and only when an earlier array
     * exists.
     */
    private void removeDuplicateIcons() {
        if (this.miniIcons != null) {
            List childViews = getChildFigures();
            List duplicatedIconList = new ArrayList();

            for (int i = 0; i < childViews.size(); i++) {
                ChildFigure childView = (ChildFigure) childViews.get(i);
                if ((childView instanceof IconFigure) && ((IconFigure) childView).getFlags() == 4096) {
                    duplicatedIconList.add(childView);
                }
            }

            for (int i = 0; i < duplicatedIconList.size(); i++) {
                childViews.remove(duplicatedIconList.get(i));
            }
        }
    }

    private void createMiniIcons(RectPresentation targetPresentation) {
        List iconKeyList = targetPresentation.getMiniIconNames();
        if ((iconKeyList != null) && isMiniIconVisible()) {
            this.miniIcons = new IconFigure[iconKeyList.size()];
            // Icons come from the open diagram view's provider when there is one, otherwise from a
            // provider built on the message bundle.
            DiagramView context = AppContext.instance.getDiagramView();
            IconProvider iconProvider = null;
            if (context != null) {
                iconProvider = context.getIconProvider();
            } else {
                iconProvider = new IconProvider(MessageBundle.getBundle());
            }

            for (int i = 0; i < iconKeyList.size(); i++) {
                ImageIcon icon = (ImageIcon) iconProvider.getIcon((String) iconKeyList.get(i));
                miniIcons[i] = (new IconFigure(new IconHandle(icon)));
                addChild(miniIcons[i], true);
            }
        }
    }

    private boolean isMiniIconVisible() {
        boolean isMiniIconVisible = PreferenceStore.instance.getBoolean("mini_icon.diagram_icon_visibility");
        if (isMiniIconVisible) return true;
        return false;
    }

    /**
     * Lays the mini icons in a row past the top-right corner, 20 apart and 16 above the top,
     * leaving the first slot free when there is a diagram icon. For a node at (100, 50), width 80,
     * with a diagram icon, they go to x = 200, 220, and so on, at y = 34.
     */
    private void positionMiniIcons(RectPresentation targetPresentation) {
        if (miniIcons != null) {
            if (miniIcons != null) {
                double delta = 0.0;
                if (hasDiagramIcon(targetPresentation)) delta += 20.0;
                for (int i = 0; i < miniIcons.length; i++) {
                    miniIcons[i].setLocation(
                        targetPresentation.getLocation().x
                            + targetPresentation.getWidth() + delta,
                        targetPresentation.getLocation().y - 16.0);
                    delta += 20.0;
                }
            }

            if (miniIcons != null) {
                for (int i = 0; i < miniIcons.length; i++) {
                    miniIcons[i].setWidth(16.0);
                    miniIcons[i].setHeight(16.0);
                    // This flag value is what removeDuplicateIcons matches on the next refresh.
                    miniIcons[i].setFlags(0x1000);
                }
            }
        }
    }

    @Override
    protected void setImageDepth(int depth) {
        if (this.miniIcons != null) {
            for (int i = 0; i < miniIcons.length; i++)
                miniIcons[i].setDepth(depth);
        }
    }

    /**
     * Makes the stereotype labels again and lays them out in the room that {@link #layoutContents}
     * leaves above the name: 5 under the top, 10 in from each side, at the name's depth.
     */
    @Override
    protected void layoutStereotypes() {
        StatePresentation presentation = (StatePresentation) ((PresentationModel) getModel()).getPresentation();
        Point2 location = presentation.getLocation();
        updateStereotypeLabels();
        // The y used here, top + 5 + stereotype height, is the same value layoutContents gives
        // textTop for the name label.
        stackStereotypes(location.x + 10.0, location.y + 5.0 + presentation.getStereotypeHeight(),
                presentation.getWidth() - 20.0);
        setStereotypeLabelDepth(nameLabel.getDepth());
    }

    public void layoutContents() {
        PresentationModel model = (PresentationModel) getModel();

        StatePresentation presentation = (StatePresentation) model.getPresentation();

        Point2 location = presentation.getLocation();
        double width = presentation.getWidth();
        double height = presentation.getHeight();

        // The body is highlighted exactly when the state model has triggers, which overrides any
        // value set through setHighlighted.
        List triggers = TriggerCollector.collect(presentation.getStateModel());
        if (!triggers.isEmpty()) body.setHighlighted(true);
        else body.setHighlighted(false);

        body.setVisible(true);
        body.setEnabled(true);

        body.setBounds(location.x, location.y, width, height);

        body.setSelectable(true);

        layoutStereotypes();

        nameLabel.setText(presentation.getLabel());

        nameLabel.setEditText(presentation.getLabel());
        nameLabel.setFont(presentation.getFont());
        if (presentation.isWrapDisabled()) {
            nameLabel.setWrapped(false);
        } else {
            nameLabel.setWrapped(true);
        }

        // The name sits 10 in from each side and 5 plus the stereotype height below the top, and
        // is as tall as its measured text.
        double textLeft = location.x + 10.0;

        double textTop = location.y + 5.0 + presentation.getStereotypeHeight();

        double maxTextWidth = width - 10.0 - 10.0;

        double nameHeight = presentation.getTextHeight(presentation.getLabel());

        nameLabel.setBounds(textLeft,
            textTop,
            maxTextWidth,
            nameHeight);

        double dividerTop = textTop + nameHeight + 3.0;

        // The divider sits 3 below the name but never above half the body's arc height. For
        // example, with top 50, no stereotypes and a name height of 14, it is at 72. With an arc
        // height of 60 the floor is 80, so it moves to 80.
        dividerTop = Math.max(dividerTop, location.y + body.getArcHeight() / 2.0);

        Point2[] points = divider.getPoints();
        points[0].setLocation(location.x, dividerTop);
        points[1].setLocation(location.x + width, dividerTop);
        divider.setPoints(points);
        divider.setVisible(true);

        // Action labels stack from 3 below the divider, each as tall as its own text, with no gap
        // between them.
        double labelMaxTop = dividerTop + 3.0;
        double labelMaxheight = labelMaxTop;
        double baseLeft = textLeft;
        double labelMaxWidth = maxTextWidth;

        if (presentation.isActionCompartmentVisible()) {
            List<NamedElement> activityNames = new ArrayList(1);
            collectActivityNames((State) model.getModelElement(), activityNames);
            List<String[]> activityNameInfoList = presentation.getActionTexts();
            // Indexing by action text relies on actionLabels having been sized to this list in
            // syncActionLabels. A null formatted text skips that label, leaving its previous text
            // and visibility, and takes no vertical space.
            for (int i = 0; i < activityNameInfoList.size(); i++) {
                String[] nameInfo = activityNameInfoList.get(i);
                BindingLabelFigure abl = actionLabels.get(i);
                String text = LabelFormatter.format(nameInfo);
                if (text == null) continue;
                abl.setText(text);
                // For entry, exit and do rows, the edit text is nameInfo[2] unless the element at
                // that index is a Transition. All other rows edit the full formatted text.
                if (nameInfo[0] != null && (nameInfo[0].equals("entry") || nameInfo[0].equals("exit") || nameInfo[0].equals("do"))) {
                    if (activityNames.get(i) instanceof Transition) {
                        abl.setEditText(text);
                    } else {
                        abl.setEditText(nameInfo[2]);
                    }
                } else {
                    abl.setEditText(text);
                }
                abl.setFont(presentation.getFont());
                abl.setVisible(true);
                abl.setEnabled(true);
                abl.setSelectable(true);
                labelMaxheight = presentation.getTextHeight(text);
                abl.setBounds(baseLeft, labelMaxTop, labelMaxWidth, labelMaxheight);
                labelMaxTop += labelMaxheight + 0.0;
            }
        } else {
            // The divider is hidden but its position is still used by the region lines and the
            // separator.
            divider.setVisible(false);

            for (int i = 0; i < actionLabels.size(); i++) {
                ChildFigure actionLabel = actionLabels.get(i);
                actionLabel.setVisible(false);
                actionLabel.setEnabled(false);
                actionLabel.setSelectable(false);
                actionLabel.setSelected(false);
            }
        }

        // The separator covers the header, from the node's top down to the divider. It exists only
        // when ensureRegionSeparator found triggers.
        if (regionSeparator != null) {
            double sepWidth = presentation.getWidth();
            double sepHeight = dividerTop - location.y;

            regionSeparator.setVisible(true);
            regionSeparator.setEnabled(true);
            regionSeparator.setBounds(location.x,
                location.y,
                sepWidth,
                sepHeight);

            regionSeparator.setSelectable(true);
        }
    }

    /**
     * Line i marks the boundary at the start of region i + 1. A horizontal line runs along the top
     * edge of that region's bounds; a vertical line runs at its left x from the divider's y down
     * to its bottom. The regions list needs at least one more entry than there are lines.
     */
    private void layoutRegionLines() {
        StatePresentation presentation = (StatePresentation) ((PresentationModel) getModel()).getPresentation();
        EList regions = presentation.getStateModel().getRegions();

        for (int i = 0; i < horizontalRegionLines.size(); i++) {
            ArrowFigure af = horizontalRegionLines.get(i);
            af.setVisible(true);
            Area area = presentation.getRegionBounds(i + 1);
            af.setPoints(new Point2[] {
                new Point2(area.x, area.y),
                new Point2(area.getMaxX(), area.y)});
            PresentationModel presentationModel = (PresentationModel) af.getModel();
            presentationModel.setModelElement((EObject) regions.get(i + 1));
        }

        for (int i = 0; i < verticalRegionLines.size(); i++) {
            ArrowFigure af = verticalRegionLines.get(i);
            af.setVisible(true);
            Area area = presentation.getRegionBounds(i + 1);
            af.setPoints(new Point2[] {
                new Point2(area.x, divider.getPoints()[0].y),
                new Point2(area.x, area.getMaxY())});
            PresentationModel presentationModel = (PresentationModel) af.getModel();
            presentationModel.setModelElement((EObject) regions.get(i + 1));
        }
    }

    /**
     * Rebuilds the child list in drawing order: stereotypes, the child views, the name, then the
     * action labels.
     */
    protected void refreshChildViews() {
        clearChildViews();
        createStereotypeLabels();
        addFigures(childViewList);
        attachFigure(nameLabel);
        addFigures(actionLabels);
    }

    private void ensureRegionSeparator() {
        PresentationModel model = (PresentationModel) getModel();

        StatePresentation presentation = (StatePresentation) model.getPresentation();
        List triggers = TriggerCollector.collect(presentation.getStateModel());

        // Returns before creating when there are no triggers. A separator created earlier is not
        // removed here.
        if (triggers.isEmpty()) return;

        if (regionSeparator == null) {
            int opt = 0x0 | 0x4 | 0x1;
            regionSeparator = new BadgeFigure();
            regionSeparator.setFlags(opt);
            regionSeparator.setFilled(false);
            regionSeparator.setLineWidth(0.0F);
            regionSeparator.setModel(model);
            regionSeparator.setDepth(-1);
            // Owned by the body rather than the view.
            regionSeparator.setOwner(this.body);
            addChild(regionSeparator);
        }
    }

    private void setSeparatorDepth(int depth) {
        if (regionSeparator != null)
            regionSeparator.setDepth(depth);
    }

    @Override
    protected void updateTools() {
        // The tool is first made sure to exist and be registered, then placed or dropped, and
        // finally put three levels below the node.
        updateCreateTool();
        finishCreateTool();
        setToolDepth(getDepth() - 3);
    }

    private void updateCreateTool() {
        ensureCreateTransitionTool();
    }

    private void ensureCreateTransitionTool() {
        if (createTransitionTool == null) {
            IconHandle ih = new IconHandle(
                (ImageIcon) ViewIcons.getTransitionIcon());
            // Created once, with auto-hide. It is still registered again on every update.
            this.createTransitionTool = new ActivityNodeBadge(ih, "SetMode%CreateTransitionMode", 1);
            this.createTransitionTool.setAutoHide(true);
            this.createTransitionTool.setAnchor(0);
        }
        registerTool(createTransitionTool);
    }

    private void finishCreateTool() {
        if (this.createTransitionTool != null) {
            Point2 loc = computeToolBounds();
            // A null position means the tool cannot be placed. It is removed and the field
            // cleared, so ensureCreateTransitionTool recreates it next time.
            if (loc == null) {
                removeTool(this.createTransitionTool);
                createTransitionTool = null;
            } else {
                showTool(this.createTransitionTool);
                this.createTransitionTool.setLocation(loc);
            }
        }
    }

    private Point2 computeToolBounds() {
        return LabelPlacement.rectLabelPosition((StatePresentation) ((PresentationModel) getModel()).getPresentation(), this.createTransitionTool);
    }

    @Override
    public Area getBounds() {
        StatePresentation statePresentation = (StatePresentation) ((PresentationModel) getModel()).getPresentation();
        Point2 startPoint = statePresentation.getLocation();
        double offsetY = 5.0 + statePresentation.getStereotypeHeight() + statePresentation.getNameHeight() + 3.0;
        double x = startPoint.x;
        double y = startPoint.y + offsetY;
        double width = statePresentation.getWidth();
        double height = statePresentation.getHeight() - offsetY;

        return new Area(x, y, width, height);
    }

    @Override
    public void setHighlighted(boolean highlighted) {
        // Only the body stores highlight; the next layoutContents resets it from the state's
        // triggers.
        body.setHighlighted(highlighted);
    }

    @Override
    public boolean isHighlighted() {
        return body.isHighlighted();
    }

    @Override
    protected void refreshVisibility() {
        super.refreshVisibility();
        // Turns back on the decorations that initLayers hid.
        setDecorationsVisible(true);
    }
}
