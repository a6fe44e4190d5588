/*
 * Draws a UML combined fragment as a set of child figures: a full-size name label, a five-point
 * header frame, a header text label, one dashed separator between each pair of operands, one guard
 * label per operand, and optional hyperlink and mini icons along the top-right edge. The
 * constructor and update() drive everything, and update() runs a fixed pipeline. refreshAll()
 * first brings the child figures into line with the model's operand count, then the layout methods
 * place them from the presentation's location, size, label size and operand offsets. Separator and
 * guard lists are kept in operand order, so index i in each list refers to operand i.
 */
package app.diagram.view;

import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;

import net.dalvavo.golf.geom2D.Area;
import net.dalvavo.golf.geom2D.Point2;
import net.dalvavo.golf.widget.WidgetStyle;
import net.dalvavo.jmodel.CombinedFragmentPresentation;
import net.dalvavo.jmodel.LabelPresentation;
import net.dalvavo.jmodel.PresentationModel;
import net.dalvavo.jmodel.ViewStyles;
import net.dalvavo.jomt.jutil.DiagramFactory;
import net.dalvavo.jomt.jview.DiagramView;
import net.dalvavo.jomt.jview.ViewIcons;
import net.dalvavo.jomt.jview.IconProvider;
import net.dalvavo.model.extension.ExtensionUtil;

import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.uml2.uml.CombinedFragment;
import org.eclipse.uml2.uml.InteractionConstraint;
import org.eclipse.uml2.uml.InteractionOperand;
import org.eclipse.uml2.uml.InteractionOperatorKind;

public class CombinedFragmentFigure extends BaseNodeView {

    /**
     * Horizontal padding around the header text. layoutPentagon and updateLabel both use it, so
     * changing it moves the frame edge and the text together.
     */
    public static final double MARGIN_X = 10.0;
    /**
     * Depth of the frame's diagonal cut below the header label height. layoutPentagon also uses it
     * to inset that cut from the frame's right edge.
     */
    public static final double MARGIN_Y = 10.0;

    private final static double LINE_GAP = 10d;

    // Top-left conner label
    private BadgeFigure nameLabel;
    // Pentagon
    private ArrowHeadNode frame;
    // Separators between Operands
    private List<ArrowFigure> separators = new ArrayList<ArrowFigure>(0);
    // Guard Conditions of each Operand
    private List<BindingLabelFigure> guards = new ArrayList<BindingLabelFigure>(0);

    /**
     * The same presentation passed to the constructor, kept with its concrete type. The hyperlink
     * and mini-icon code reads location, width and mini-icon names from it directly.
     */
    private CombinedFragmentPresentation presentation;

    private IconFigure hyperlinkIcon;
    private BadgeFigure hyperlinkLabel;
    /**
     * Mini icons built from the presentation's icon names. They stay null until createSideIcons
     * finds names and the mini-icon preference is on, and the side-icon methods treat null as "no
     * icons".
     */
    private IconFigure[] sideIcons;

    public CombinedFragmentFigure(CombinedFragmentPresentation presentationModel) {
        super();
        // The figure's own model wraps the model element together with its presentation. Separator
        // models and the name and header labels are derived from or share this wrapper.
        PresentationModel model = new PresentationModel(presentationModel.getModelElement(), presentationModel);
        this.setModel(model);

        setDepth(presentationModel.getDepth());
        presentation = presentationModel;

        // Children must exist before update() runs, because update() begins with updateDepths,
        // which dereferences the header label, name label and frame.
        refreshAll();

        this.update();
    }

    /**
     * Order matters here. The name label must exist before the frame, which uses it as selection
     * target. Separator and guard counts must match the operands before applyPresentation and
     * setLayerOrder loop over them. Apart from the separator, guard and hyperlink steps, each step
     * only creates its figure once, so calling this on every update is cheap.
     */
    public void refreshAll() {
        createNameLabel();
        updateSeparators();
        updateGuardLabels();
        createFrame();
        createIconLabel();
        refreshHyperlinkIcon();
        applyPresentation();
        setLayerOrder();
    }

    private void createNameLabel() {
        // Created once only. Later changes to its bounds come from updateBounds, not from here.
        if (nameLabel == null) {
            LabelPresentation pre = getPresentation();

            nameLabel = new BadgeFigure();
            nameLabel.setLocation(pre.getLocation());
            nameLabel.setWidth(pre.getWidth());
            nameLabel.setHeight(pre.getHeight());

            nameLabel.setAlignment(2);
            nameLabel.setStyle(0 | 1 | 4);
            // One level below the fragment's depth, the same offset updateDepths gives it on each
            // update.
            nameLabel.setDepth(pre.getDepth() - 1);

            nameLabel.setModel(getModel());
            nameLabel.setAutoSize(true);
            nameLabel.setFillStyle((byte) 0);

            // The label selects itself. The frame below points its selection at this label too, so
            // clicking either selects the same figure.
            nameLabel.setSelectionTarget(nameLabel);
            nameLabel.setView(this);
            addChild(nameLabel, true);
        }
    }

    private void createFrame() {
        if (frame == null) {
            frame = new ArrowHeadNode();
            frame.setStyle(0 | 1);
            // Five placeholder points for the header frame. layoutPentagon overwrites every index
            // on each update, and it relies on the array already having length five.
            Point2[] empty = {new Point2(), new Point2(), new Point2(), new Point2(), new Point2()};
            frame.setPoints(empty);
            frame.setModel(getModel());
            frame.setSelectionTarget(nameLabel);
            addChild(frame);

        }
    }

    /**
     * Keeps one separator per gap between operands, so n operands need n-1 lines. With 4
     * separators and 2 operands, the first loop removes indices 3, 2 and 1 and keeps 1. With zero
     * operands, operands-1 is -1 and every separator is removed. Removal runs from the end so the
     * remaining indices stay valid.
     */
    private void updateSeparators() {
        CombinedFragmentPresentation p = (CombinedFragmentPresentation) getPresentation();
        CombinedFragment cf = (CombinedFragment) p.getModelElement();
        int operands = cf.getOperands().size();
        for (int i = separators.size() - 1; i >= 0 && i >= operands - 1; i--) {
            // delete unnecessary separators
            ArrowFigure sep = separators.get(i);
            removeChild(sep);
            separators.remove(sep);
            sep = null;
        }
        // add new separators
        for (int i = separators.size(); i < operands - 1; i++) {
            ArrowFigure intLine = new ArrowFigure();
            intLine.setStyle(0 | 0x100);

            intLine.setFixedSize(true);
            PresentationModel parentModel = (PresentationModel) getModel();
            PresentationModel model = new PresentationModel(parentModel);
            // The user object is the 1-based index of the separator, and the model element is
            // operand i of the fragment.
            model.setUserObject(new Integer(i + 1));
            model.setModelElement(cf.getOperands().get(i));
            intLine.setModel(model);

            intLine.setLineStyle(LINE_DASHED);
            intLine.setFillStyle((byte) 1);
            intLine.setFillPattern(5);

            Point2[] arrPoint = new Point2[2];
            arrPoint[0] = new Point2();
            arrPoint[1] = new Point2();

            intLine.setPoints(arrPoint);
            addChild(intLine);
            separators.add(intLine);
        }
    }

    /**
     * Keeps exactly one guard label per operand. Extra labels are removed from the end and missing
     * ones are appended; unlike separators, the count equals the operand count.
     */
    private void updateGuardLabels() {
        CombinedFragmentPresentation p = (CombinedFragmentPresentation) getPresentation();
        CombinedFragment cf = (CombinedFragment) p.getModelElement();
        int operands = cf.getOperands().size();
        for (int i = guards.size() - 1; i >= operands; i--) {
            BindingLabelFigure guard = guards.get(i);
            removeChild(guard);
            guards.remove(guard);
            guard = null;
        }
        // add new guard label
        for (int i = guards.size(); i < operands; i++) {
            // Create BindingLabel
            BindingLabelFigure guard = DiagramFactory.getInstance().createLabel();
            guard.setVerticalAlignment((byte) 1);
            guard.setAlignmentX(0.0F);
            guard.setPinned(false);
            styleGuard(guard);
            addChild(guard);
            guards.add(guard);
        }

        // Rebinds every guard to its operand's constraint after any resize of the list, so
        // existing guards follow operand reordering.
        updateGuardModels();
    }

    private void styleGuard(BindingLabelFigure guard) {
        guard.setStyle(0 | 0x40 | 4 | 0x80);
    }

    /**
     * Pairs guard i with operand i and the presentation's guard label i. It assumes there are no
     * more guards than operands, which updateGuardLabels ensures. When the presentation has no
     * guard label for an index, that guard keeps whatever model it already had. The constraint may
     * be null for an operand without a guard.
     */
    protected void updateGuardModels() {
        if (guards == null) {
            return;
        }

        CombinedFragmentPresentation p = (CombinedFragmentPresentation) ((PresentationModel) getModel()).getPresentation();
        CombinedFragment cf = (CombinedFragment) p.getModelElement();
        for (int i = 0; i < guards.size(); i++) {
            BindingLabelFigure guard = guards.get(i);
            InteractionOperand operand = cf.getOperands().get(i);
            InteractionConstraint ic = operand.getGuard();
            LabelPresentation gp = p.getGuardLabel(i);
            if (gp != null) {
                // The model's id is the 1-based operand number, matching the numbering used for
                // separator user objects.
                Integer id = new Integer(i + 1);
                PresentationModel model = new PresentationModel(ic, gp, id);
                guard.setModel(model);
            }
        }
    }

    private void createIconLabel() {
        // headerLabel is inherited, so this creates the operator text label only the first time.
        if (headerLabel == null) {
            headerLabel = DiagramFactory.getInstance().createLabel();
            headerLabel.setVerticalAlignment((byte) 1);
            headerLabel.setModel(getModel());
            headerLabel.setAlignmentX(0.0F);
            headerLabel.setStyle(0 | 0x40 | 0x80);
            addChild(headerLabel);
        }
    }

    // ////////////////////////////////////////////////////////////////////////////
    //
    //
    // Hyperlink
    //
    //
    // ////////////////////////////////////////////////////////////////////////////
    private void refreshHyperlinkIcon() {
        updateHyperlinkIcon(presentation);
    }

    /**
     * Every call first detaches any previous icon and badge, then builds a fresh pair only when
     * hasHyperlink says so. This avoids duplicate children after repeated refreshAll calls.
     */
    private void updateHyperlinkIcon(EObject model) {
        if (hyperlinkIcon != null) {
            removeChild(hyperlinkIcon);
        }
        if (hyperlinkLabel != null) {
            removeChild(hyperlinkLabel);
        }

        if (!hasHyperlink(model)) {
            return;
        }

        IconHandle handle = new IconHandle((ImageIcon) ViewIcons.getHyperlinkIcon());
        hyperlinkIcon = new IconFigure(handle);
        addChild(hyperlinkIcon);
        hyperlinkLabel = new BadgeFigure();
        addChild(hyperlinkLabel);
    }

    /**
     * True only when the element has at least one hyperlink and the diagram preference for
     * hyperlink icons is on. Either condition alone hides the icon.
     */
    private boolean hasHyperlink(EObject model) {
        List urls = ExtensionUtil.getHyperlinks(model);
        boolean visible = PreferenceStore.instance.getBoolean("hyperlink.diagram_icon_visibility");
        if (!urls.isEmpty() && visible) {
            return true;
        }
        return false;
    }

    private boolean isMiniIconVisible() {
        if (PreferenceStore.instance.getBoolean("mini_icon.diagram_icon_visibility")) {
            return true;
        }
        return false;
    }

    private void updateIcons() {
        positionIcons(getModel());
    }

    /**
     * Does nothing unless both hyperlink figures exist. Because isResizing always returns false,
     * the normal branch runs. For a presentation at (100, 50) with width 200, icon and badge go to
     * (300, 34): on the right edge, one icon height above the top.
     */
    private void positionIcons(Object model) {
        if (hyperlinkIcon == null || hyperlinkLabel == null) {
            return;
        }

        if (isResizing()) {
            shiftIcons();
        } else {
            hyperlinkIcon.setLocation(presentation.getLocation().x + presentation.getWidth(), presentation.getLocation().y - 16.0);
            hyperlinkLabel.setLocation(presentation.getLocation().x + presentation.getWidth(), presentation.getLocation().y - 16.0);
        }
        hyperlinkIcon.setWidth(16.0);
        hyperlinkIcon.setHeight(16.0);
        // Style 512 marks both hyperlink figures. The side icons use a different style, 4096,
        // which removeSubIcons matches on, so these are not removed with them.
        hyperlinkIcon.setStyle(512);

        hyperlinkLabel.setWidth(16.0);
        hyperlinkLabel.setHeight(16.0);
        hyperlinkLabel.setAlignmentX(0.0F);
        hyperlinkLabel.setStyle(512);
        hyperlinkLabel.setHoverEnabled(true);
        hyperlinkLabel.setFixedSize(true);
        // The badge gets the figure's model, which updateIcons passes in as getModel().
        hyperlinkLabel.setModel(model);
    }

    private boolean isResizing() {
        return false;
    }

    private void shiftIcons() {
        // Same placement as the normal case, moved 4 px to the left.
        hyperlinkIcon.setLocation(presentation.getLocation().x + presentation.getWidth() - 4.0, presentation.getLocation().y
                - 16.0);
        hyperlinkLabel.setLocation(presentation.getLocation().x + presentation.getWidth() - 4.0, presentation.getLocation().y
                - 16.0);
    }

    private void setIconDepth(int depth) {
        if (hyperlinkIcon == null || hyperlinkLabel == null) {
            return;
        }

        hyperlinkIcon.setDepth(depth);
        hyperlinkLabel.setDepth(depth);
    }

    protected static final byte TEXT_ALIGN = 2;

    private static final byte TEXT_VALIGN = 2;
    private static final byte TEXT_DIRECTION = 7;
    private static final byte TEXT_MODE = 1;

    /**
     * Finds children that are IconFigures with style 4096, the style layoutSideIcons stamps on
     * every side icon. It collects them first and removes them afterwards so the index loop is not
     * disturbed by removal. It returns early when side icons were never created.
     */
    private void removeSubIcons() {
        if (sideIcons == null) {
            return;
        }

        List children = getChildren();
        List<ChildFigure> removes = new ArrayList<ChildFigure>();
        for (int i = 0; i < children.size(); i++) {
            ChildFigure figure = (ChildFigure) children.get(i);
            if (figure instanceof IconFigure) {
                if (((IconFigure) figure).getStyle() == 4096) {
                    removes.add(figure);
                }
            }
        }
        for (int i = 0; i < removes.size(); i++) {
            children.remove(removes.get(i));
        }

    }

    private void createSideIcons(LabelPresentation labelPresentation) {
        List icons = labelPresentation.getMiniIconNames();
        // Returns without building anything when the presentation has no icon names or the
        // mini-icon preference is off. In that case sideIcons keeps its previous value.
        if (icons == null || !isMiniIconVisible()) {
            return;
        }
        sideIcons = new IconFigure[icons.size()];
        DiagramView viewHolder = AppContext.instance.getDiagramView();
        IconProvider provider = null;
        // The open diagram view's icon provider is preferred. Without a view, a provider built
        // from the message bundle resolves the names instead.
        if (viewHolder != null) {
            provider = viewHolder.getIconProvider();
        } else {
            provider = new IconProvider(MessageBundle.getBundle());
        }
        for (int i = 0; i < icons.size(); i++) {
            ImageIcon icon = (ImageIcon) provider.getIcon((String) icons.get(i));
            sideIcons[i] = new IconFigure(new IconHandle(icon));
            addChild(sideIcons[i], true);
        }
    }

    /**
     * Removal must come before creation, because creation replaces the array and adds new
     * children. Layout must come last, because it stamps the style that the next removal depends
     * on.
     */
    private void refreshSideIcons() {
        removeSubIcons();
        createSideIcons(presentation);
        layoutSideIcons(presentation);
    }

    private void layoutSideIcons(LabelPresentation p) {
        if (sideIcons == null) {
            return;
        }

        // isIconsInline always returns false, so the else branch is the one that runs.
        if (isIconsInline()) {
            shiftSideIcons();
        } else {
            if (sideIcons != null) {
                double startX = 0;
                // Leaves a 20 px slot for the hyperlink icon when one is shown. With the
                // presentation at x 100 and width 200, and a hyperlink present, two icons land at
                // x 320 and 340, each 16 px above the top edge.
                if (hasHyperlink(presentation)) {
                    startX += 20.0;
                }
                for (int i = 0; i < sideIcons.length; i++) {
                    double x = presentation.getLocation().x + presentation.getWidth() + startX;
                    double y = presentation.getLocation().y - 16.0;

                    sideIcons[i].setLocation(x, y);
                    startX += 20.0;
                }
            }
        }
        if (sideIcons != null) {
            for (int i = 0; i < sideIcons.length; i++) {
                sideIcons[i].setWidth(16.0);
                sideIcons[i].setHeight(16.0);
                // This style value is how removeSubIcons recognises side icons on the next
                // refresh, so it must stay in step with that check.
                sideIcons[i].setStyle(4096);
            }
        }

    }

    private boolean isIconsInline() {
        return false;
    }

    private void shiftSideIcons() {
        boolean hyperlink = hasHyperlink(presentation);
        if (sideIcons != null) {
            double startX = 0;
            if (hyperlink) {
                startX += 20.0;
            }
            for (int i = 0; i < sideIcons.length; i++) {
                // Same stepping as the normal layout, with every icon moved 4 px left.
                double x = presentation.getLocation().x + presentation.getWidth() - 4.0 + startX;
                double y = presentation.getLocation().y - 16.0;
                sideIcons[i].setLocation(x, y);
                startX += 20.0;
            }
        }
    }

    private void setSideIconDepth(int depth) {
        if (sideIcons != null) {
            for (int i = 0; i < sideIcons.length; i++) {
                sideIcons[i].setDepth(depth);
            }
        }
    }

    // ////////////////////////////////////////////////////////////////////////
    //
    // Common
    //
    // ///////////////////////////////////////////////////////////////////////

    public void applyPresentation() {
        // Colours for the name label, frame and separators all come from the same presentation
        // line colour, so the whole fragment outline changes together.
        nameLabel.setTextAnchor((byte) 2);
        nameLabel.setFillColor(ViewStyles.getFillColor(getPresentation()));
        nameLabel.setLineColor(ViewStyles.getLineColor(getPresentation()));
        nameLabel.setTextDirection((byte) 7);

        frame.setLineColor(ViewStyles.getLineColor(getPresentation()));

        for (int i = 0; i < separators.size(); i++) {
            separators.get(i).setLineColor(ViewStyles.getLineColor(getPresentation()));
        }

        for (int i = 0; i < guards.size(); i++) {
            BindingLabelFigure f = guards.get(i);
            f.setLabelAnchor((byte) 2);
            f.setTextAnchor((byte) 2);
        }

        WidgetStyle handle = ViewStyles.getStyle(getPresentation());
        // The header text style is applied only when the presentation provides one. Otherwise the
        // label keeps its current style.
        if (handle != null) {
            headerLabel.setTextStyle(handle);
        }
    }

    public void setLayerOrder() {
        // The name label sits on the highest layer. The frame and separators share the middle
        // layer, and guards and the header text share the lowest.
        nameLabel.setLayer((byte) 3);
        frame.setLayer((byte) 2);
        for (int i = 0; i < separators.size(); i++) {
            separators.get(i).setLayer((byte) 2);
        }

        for (int i = 0; i < guards.size(); i++) {
            BindingLabelFigure f = guards.get(i);
            f.setLayer((byte) 1);
        }
        headerLabel.setLayer((byte) 1);
    }

    public void handleNotification(Notifier notifier, Object feature) {
        // Notifications for a presentation that is no longer valid are ignored rather than
        // triggering a full rebuild.
        if (!getPresentation().isValid()) {
            return;
        }
        update();
    }

    @Override
    public void setSelected(boolean selected) {
        // Only the name label carries selection. The frame and header label reach it through their
        // selection targets.
        if (nameLabel != null) {
            nameLabel.setSelected(selected);
        }
        update();
    }

    public void update() {
        // The depth is read from the presentation first so that updateDepths offsets children from
        // the current value.
        setDepth(getPresentation().getDepth());
        updateDepths();
        // Rebuilding after the depth step means separators or guards created here get their depth
        // on a later update. Everything after this line relies on the lists matching the operand
        // count.
        refreshAll();
        updateLabel();
        layoutPentagon();
        layoutOperandLines();
        updateOperandGuards();
        updateFill();
        updateAlignment();
        updateBounds();
        // Icons are placed after the bounds step because their positions derive from the
        // presentation's location and width.
        updateIcons();
        refreshSideIcons();
    }

    private void updateOperandGuards() {
        CombinedFragmentPresentation p = (CombinedFragmentPresentation) getPresentation();
        CombinedFragment cf = (CombinedFragment) p.getModelElement();
        EList ops = cf.getOperands();
        // Uses guards.get(i) for each operand, which holds because refreshAll has just made the
        // guard count equal to the operand count.
        for (int i = 0; i < ops.size(); i++) {
            BindingLabelFigure guard = guards.get(i);
            InteractionOperand op = (InteractionOperand) ops.get(i);

            String cond = "";
            InteractionConstraint c = op.getGuard();
            if (c != null) {
                // Any kind of specification gives its text; a guard without one has none.
                cond = c.getSpecification() == null ? "" : c.getSpecification().stringValue();
            }

            // A guard shows only when it has condition text and the operator is not loop. A loop
            // fragment therefore never shows its operand guards here.
            guard.setVisible(!cond.equals("") && !InteractionOperatorKind.LOOP_LITERAL.equals(cf.getInteractionOperator()));
            if (cond.equals("")) {
                // An empty guard drops its style and selection, so an invisible label cannot stay
                // selected.
                guard.setStyle(0);
                guard.setSelected(false);
            } else {
                styleGuard(guard);
            }
            // The display text is bracketed, for example "x > 0" becomes "[x > 0]", while editing
            // uses the raw condition.
            guard.setText(wrapInBrackets(cond));
            guard.setEditText(cond);
            guard.setFont(getPresentation().getFont());

            // Auto-positioned guards follow the computed default for their condition text.
            // Manually placed ones are pinned at their stored position. A guard without a label
            // presentation is placed automatically.
            if (p.getGuardLabel(i) == null || p.getGuardLabel(i).isAutoPositioned()) {
                guard.setPinned(false);
                guard.setLocation(p.getGuardDefaultPosition(i, cond));
            } else {
                guard.setPinned(true);
                guard.setLocation(p.getGuardLabel(i).getLocation());
            }
        }
    }

    private String wrapInBrackets(String cond) {
        return "[" + cond + "]";
    }

    /**
     * Separator i marks where operand i+1 begins. With the fragment top at y 50 and an operand
     * offset of 80, the line runs across the full width at y 130.
     */
    private void layoutOperandLines() {
        Point2 pFigure = getPresentation().getLocation();
        double width = getPresentation().getWidth();

        CombinedFragmentPresentation p = (CombinedFragmentPresentation) getPresentation();
        for (int i = 0; i < separators.size(); i++) {
            ArrowFigure l = separators.get(i);
            double y = pFigure.y + p.getOperandOffset(i + 1);
            l.setPoints(new Point2[] {new Point2(pFigure.x, y), new Point2(pFigure.x + width, y)});
        }

    }

    /**
     * The name label covers the whole fragment rectangle. That is why isHit only needs to test
     * this label.
     */
    protected void updateBounds() {
        nameLabel.setLocation(getPresentation().getLocation());
        nameLabel.setHeight(getPresentation().getHeight());
        nameLabel.setWidth(getPresentation().getWidth());
    }

    /**
     * Builds the header tab from the label size. With location (100, 50), label width 40 and
     * height 20, the tab width is 60. The points are (160,50), (160,70), (150,80), (100,80) and
     * back to (100,50), giving a box with its bottom-right corner cut diagonally.
     */
    private void layoutPentagon() {
        Point2 pFigure = getPresentation().getLocation();
        Point2[] pent = frame.getPoints();
        double pentWidth = (((CombinedFragmentPresentation) getPresentation()).getLabelWidth() + 2 * MARGIN_X);
        double pentHeight = ((CombinedFragmentPresentation) getPresentation()).getLabelHeight();
        pent[0] = new Point2(pFigure.x + pentWidth, pFigure.y);
        pent[1] = new Point2(pFigure.x + pentWidth, pFigure.y + pentHeight);
        pent[2] = new Point2(pFigure.x + pentWidth - MARGIN_Y, pFigure.y + pentHeight + MARGIN_Y);
        pent[3] = new Point2(pFigure.x, pFigure.y + pentHeight + MARGIN_Y);
        pent[4] = new Point2(pFigure);
        frame.setPoints(pent);
    }

    // OperatorLabel
    private void updateLabel() {
        headerLabel.setVisible(true);
        headerLabel.setText(getPresentation().getLabel());
        headerLabel.setEditText(getPresentation().getName());
        headerLabel.setFont(getPresentation().getFont());

        Point2 pFigure = getPresentation().getLocation();
        double margin = MARGIN_X;
        double x = pFigure.x + margin;
        double y = pFigure.y + 4.0;
        double width = ((CombinedFragmentPresentation) getPresentation()).getLabelWidth();
        double height = getPresentation().getLabelHeight();
        headerLabel.setBounds(x, y, width, height);
    }

    public void updateFill() {
        // Name label and frame share one fill setting, so the header tab is filled like the body.
        nameLabel.setFillPattern(5);
        nameLabel.setFillStyle(ViewStyles.getFill(getPresentation()));
        frame.setFillPattern(5);
        frame.setFillStyle(ViewStyles.getFill(getPresentation()));
    }

    public void updateAlignment() {
        nameLabel.setAlignment(ViewStyles.getTextAlign(getPresentation()));
        frame.setAlignment(ViewStyles.getTextAlign(getPresentation()));
    }

    /**
     * Depths are offsets from the figure's own depth. The header text and separators sit at
     * base-2, the name label, frame and guards at base-1, and the icons at base.
     */
    public void updateDepths() {
        int base = getDepth();
        headerLabel.setDepth(base - 2);
        nameLabel.setDepth(base - 1);
        frame.setDepth(base - 1);
        for (int i = 0; i < separators.size(); i++) {
            separators.get(i).setDepth(base - 2);
        }
        for (int i = 0; i < guards.size(); i++) {
            BindingLabelFigure f = guards.get(i);
            f.setDepth(base - 1);
        }

        setIconDepth(base);
        setSideIconDepth(base);
    }

    /**
     * An empty area counts as a hit. Otherwise only the name label, which spans the full fragment
     * bounds, decides the result, and the result is false before that label exists.
     */
    public boolean isHit(Area adArea) {
        if (adArea.isEmpty()) {
            return true;
        }
        if (nameLabel == null) {
            return false;
        }

        if (nameLabel.intersects(adArea)) {
            return true;
        }
        return false;
    }

}
