/*
 * Base for node views that carry a label. It wraps a LabelPresentation in a PresentationModel and
 * runs initViews and update from the constructors; both are empty here. layoutAll builds a
 * transparent base badge and, when the notation is image and there is an image, an image child
 * view. It places the badge over the node bounds minus the bottom margin and centres the label at
 * the bottom. Helpers add and place 16-pixel icons near the top edge: a hyperlink diagram icon
 * with a pickable mask, mini icons and stereotype icons. Shared PreferenceStore settings decide
 * whether diagram and mini icons appear.
 */
package app.diagram.view;

import java.awt.Font;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;

import net.dalvavo.golf.geom2D.Point2;
import app.diagram.view.IconHandle;
import net.dalvavo.jmodel.LabelPresentation;
import net.dalvavo.jmodel.StereotypeIcons;
import net.dalvavo.jmodel.ViewStyles;
import net.dalvavo.jmodel.PresentationModel;
import net.dalvavo.jomt.jutil.TextMetrics;
import net.dalvavo.jomt.jview.DiagramView;
import net.dalvavo.jomt.jview.ViewIcons;
import net.dalvavo.jomt.jview.IconProvider;
import net.dalvavo.model.extension.ExtensionUtil;

import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.uml2.uml.Element;
import org.eclipse.uml2.uml.Stereotype;

public class NodeView extends BaseNodeView {
    /**
     * Present only while the notation is image and the presentation has an image; created and
     * dropped by ensureChildView.
     */
    protected ImagePresentationView childView;

    /**
     * Created lazily by ensureBaseNode and reused until removeBaseView clears it.
     */
    protected BadgeFigure baseNode;
    protected LabelPresentation presentation;

    protected static final byte CHILD_LINE_STYLE = 2;
    protected static final byte ICON_LAYER = 2;
    protected static final byte SHAPE_LAYER = 7;
    protected static final byte BASE_FRAME_TYPE = 2;

    protected IconFigure diagramIcon;
    protected BadgeFigure diagramIconMask;

    /**
     * BOTTOM_MARGIN is subtracted from the base badge height in layoutAll.
     */
    public static final double BOTTOM_MARGIN = 15;
    public static final double TOP_MARGIN = 15;
    public static final double LEFT_MARGIN = 15;
    public static final double RIGHT_MARGIN = 15;
    public static final double SPACING = 10.0;
    /**
     * Set only by the two-argument constructor, before initViews and update run.
     */
    protected boolean visible = false;

    public NodeView(LabelPresentation presentation) {
        super();
        this.presentation = presentation;
        setModel(new PresentationModel(presentation.getModelElement(), presentation));
        setDepth(presentation.getDepth());
        setDraggable(false);
        initViews();
        update();
    }

    protected void initViews() {
    }

    public void handleNotification(Notifier notifier, Object feature) {
    }

    public void update() {
    }

    protected void setVisibleFlag(boolean v) {
        visible = v;
    }

    public NodeView(LabelPresentation presentation, boolean visible) {
        super();
        // The flag is recorded before initViews and update, so both can read it.
        setVisibleFlag(visible);
        this.presentation = presentation;
        setModel(new PresentationModel(presentation.getModelElement(), presentation));
        setDepth(presentation.getDepth());
        setDraggable(false);
        initViews();
        update();
    }

    /**
     * Unlike the other constructors, this one does not set the depth or turn off dragging.
     */
    public NodeView(LabelPresentation presentation, boolean v1, boolean v2) {
        super();
        this.presentation = presentation;
        setModel(new PresentationModel(presentation.getModelElement(), presentation));
        initViews();
        update();
    }

    public void refreshLayers() {
    }

    public void refreshLayerOrder() {
    }

    protected boolean hasPresentationObject() {
        if (presentation != null) {
            // True only when there is a presentation and it has an image.
            return (presentation.getImage() != null);
        }
        return false;
    }

    protected void layoutAll() {
        // Creates the badge and child view before they are styled. The later style, line-style and
        // depth steps dereference both without null checks.
        ensureChildView();
        setChildVisible(true);
        setNodesVisible(true);
        initLayers();
        setChildStyle();
        setChildLineStyles();
        setDepths();

        Point2 p = presentation.getLocation();
        baseNode.setLocation(p.x, p.y);
        baseNode.setWidth(presentation.getWidth());
        // The badge stops BOTTOM_MARGIN above the bottom, so a height of 80 gives a badge 65 high.
        baseNode.setHeight(presentation.getHeight() - BOTTOM_MARGIN);

        childView.update();
        updateLabelText();
    }

    protected void updateLabelText() {
        // centre the label horizontally just above the bottom edge
        double textLength = TextMetrics.getWidth(presentation.getFont(), presentation.getLabel());
        labelFigure.setText(presentation.getLabel());
        labelFigure.setEditText(presentation.getName());
        labelFigure.setFont(getLabelFont());
        // For x 100, width 80 and a text width of 30, the label's left edge is 100 + 40 - 15 =
        // 125; its top is the bottom minus the label height.
        labelFigure.setBounds(presentation.getLocation().x + presentation.getWidth() / 2.0 - textLength / 2.0,
                presentation.getBottom() - presentation.getLabelHeight(),
                textLength, presentation.getLabelHeight());
    }

    protected Font getLabelFont() {
        return presentation.getFont();
    }

    protected void initLayers() {

    }

    protected void setNodesVisible(boolean b) {
        // Visibility, picking and dragging are switched together; this does nothing before the
        // badge exists.
        if (baseNode != null) {
            baseNode.setVisible(b);
            baseNode.setPickable(b);
            baseNode.setDraggable(b);
        }
    }

    /**
     * Drops the child view once the presentation has no image. A new one is created only while the
     * show style is 2 and there is an image. baseNode is ensured first because the new child
     * becomes its dependent.
     */
    protected void ensureChildView() {
        ensureBaseNode();

        if (!hasPresentationObject()) {
            if (childView != null) {
                removeChild(childView);
                childView = null;
            }
        }

        PresentationModel model = (PresentationModel) getModel();
        // This repeats the guard in createChildView, so createChildView never returns null here.
        if (childView == null && presentation.getNotation() == LabelPresentation.NOTATION_IMAGE && hasPresentationObject()) {
            childView = createChildView();
            childView.setLayer(ICON_LAYER);
            childView.setModel(model);
            childView.setSelectable(true);

            baseNode.addListener(childView);
            addChild(childView);
        }
    }

    protected void ensureBaseNode() {
        if (baseNode == null) {
            baseNode = new BadgeFigure();
            // The same combined flags, 1 and 4, that the decision node badge uses.
            baseNode.setFlags(0 | 4 | 1);
            baseNode.setModel(getBaseModel());
            // Transparent, so it covers the node without drawing over it.
            baseNode.setOpacity(0.0f);
            baseNode.addListener(baseNode);
            baseNode.addListener(this);
            addChild(baseNode, true);
        }
    }

    protected void refreshIcons() {
        this.createIcons(presentation);
    }

    protected IconFigure[] icons;
    protected IconFigure[] stereotypeNodes;

    protected void createIcons(EObject obj) {
        // destroy icons
        if (diagramIcon != null) {
            removeChild(diagramIcon);
        }
        if (diagramIconMask != null) {
            removeChild(diagramIconMask);
        }

        if (hasDiagramIcon(obj)) {
            ImageIcon iconImg = (ImageIcon) ViewIcons.getHyperlinkIcon();
            IconHandle handle = new IconHandle(iconImg);
            diagramIcon = new IconFigure(handle);
            addChild(diagramIcon);
            diagramIconMask = new BadgeFigure();
            addChild(diagramIconMask);
        }
    }

    /**
     * Does it have a diagram link icon?
     */
    protected boolean hasDiagramIcon(EObject obj) {
        List<?> hyperlinks = ExtensionUtil.getHyperlinks(obj);
        boolean isAstaParseIcon = PreferenceStore.instance.getBoolean("hyperlink.diagram_icon_visibility");
        // Both conditions are needed: at least one hyperlink on the object and the diagram icon
        // preference switched on.
        if (!hyperlinks.isEmpty() && isAstaParseIcon) {
            return true;
        }
        return false;
    }

    private boolean isMiniIconVisible() {
        boolean isMiniIconVisibility = PreferenceStore.instance.getBoolean(
                "mini_icon.diagram_icon_visibility");
        if (isMiniIconVisibility) {

            return true;
        }
        return false;
    }

    protected void updateIconModel() {
        this.layoutIcons(getModel());
    }

    /**
     * Lays out the diagram icon and its mask for the view's own model.
     */
    protected void layoutIcons() {
        layoutIcons(getModel());
    }

    protected double getIconBaseX() {
        return presentation.getLeftX();
    }

    protected void layoutIcons(Object model) {
        // Nothing is laid out until createIcons has built both the icon and its mask.
        if (diagramIcon == null || diagramIconMask == null) {
            return;
        }
        // hasExtraMargin is false here, so the icon sits at the left edge 16 pixels above the top;
        // a top at y 50 gives y 34.
        if (hasExtraMargin()) {
            layoutIconsRight();
        } else {
            diagramIcon.setLocation(getIconBaseX(),
                    presentation.getLocation().y - 16);
            diagramIconMask.setLocation(getIconBaseX(),
                    presentation.getLocation().y - 16);
        }

        diagramIcon.setWidth(16);
        diagramIcon.setHeight(16);
        diagramIcon.setFlags(512);

        diagramIconMask.setWidth(16);
        diagramIconMask.setHeight(16);
        // The mask is an invisible, pickable and draggable figure laid over the icon and carries
        // the given model.
        diagramIconMask.setOpacity(0f);
        diagramIconMask.setFlags(512);
        diagramIconMask.setPickable(true);
        diagramIconMask.setDraggable(true);

        diagramIconMask.setModel(model);
    }

    protected void layoutIconsRight() {
        // The icon starts 4 pixels inside the right edge; for x 100 and width 80 it starts at x
        // 176.
        diagramIcon.setLocation(presentation.getLocation().x + presentation.getWidth() - 4,
                presentation.getLocation().y - 16);
        diagramIconMask.setLocation(presentation.getLocation().x + presentation.getWidth()
                - 4, presentation.getLocation().y - 16);
    }

    protected void setIconDepth(int layer) {
        if (diagramIcon == null || diagramIconMask == null) {
            return;
        }
        diagramIcon.setDepth(layer);
        diagramIconMask.setDepth(layer);
    }

    private void removeDuplicateIcons() {
        // Runs only once mini icons have been created.
        if (icons != null) {
            List<ChildFigure> children = getFigures();
            List<ChildFigure> dupIcons = new ArrayList<ChildFigure>();
            for (int i = 0; i < children.size(); i++) {
                ChildFigure child = children.get(i);
                // mini icons are the figures flagged with 4096
                if (child instanceof IconFigure) {
                    if (((IconFigure) child).getFlags() == 4096) {
                        dupIcons.add(child);
                    }
                }
            }
            for (int i = 0; i < dupIcons.size(); i++) {
                children.remove(dupIcons.get(i));
            }
        }
    }

    protected void createImageIcons(LabelPresentation p) {
        List<String> propName = p.getMiniIconNames();
        // With no names or with the preference off, icons keeps its earlier value.
        if (propName != null) {
            if (isMiniIconVisible() == true) {
                icons = new IconFigure[propName.size()];
                DiagramView viewer = AppContext.instance.getDiagramView();
                IconProvider iconProvider;
                // The current diagram view's icon provider is used; without a view, one is built
                // from the message bundle.
                if (viewer != null) {
                    iconProvider = viewer.getIconProvider();
                } else {
                    iconProvider = new IconProvider(MessageBundle.getBundle());
                }
                for (int i = 0; i < propName.size(); i++) {
                    ImageIcon icon = (ImageIcon) iconProvider.getIcon(propName.get(i));
                    IconHandle handle = new IconHandle(icon);
                    icons[i] = new IconFigure(handle);
                    addChild(icons[i], true);
                }
            }
        }
    }

    protected double getIconsStartX() {
        double x = getIconBaseX();
        if (hasDiagramIcon(presentation)) {
            // Leaves room for the 16-pixel diagram icon plus a 4-pixel gap.
            x += 20;
        }
        return x;
    }

    protected void refreshIconNodes() {
        removeDuplicateIcons();
        this.createImageIcons(presentation);
        layoutImageIcons(presentation);
    }

    protected void layoutImageIcons(LabelPresentation p) {
        if (icons == null) {
            return;
        }
        if (isIconsInline()) {
            layoutInlineIcons();
        } else if (icons != null) {
            for (int i = 0; i < icons.length; i++) {
                // Starting at x 100, three icons go to x 100, 120 and 140, all 16 pixels above the
                // top.
                icons[i].setLocation(getIconsStartX() + i * 20,
                        presentation.getLocation().y - 16);
            }
        }
        if (icons != null) {
            for (int i = 0; i < icons.length; i++) {
                icons[i].setWidth(16);
                icons[i].setHeight(16);
                // Flag 4096 is what removeDuplicateIcons looks for, so the icons laid out here are
                // removed on the next refresh.
                icons[i].setFlags(4096);
            }
        }
    }

    protected boolean isIconsInline() {
        // False here, so layoutImageIcons uses the left-aligned row.
        return false;
    }

    protected void layoutInlineIcons() {
        boolean hasDiagramicon = hasDiagramIcon(presentation);
        if (icons != null) {
            double offset = 0;
            if (hasDiagramicon) {
                offset += 20;
            }
            for (int i = 0; i < icons.length; i++) {
                // Icons start 4 pixels inside the right edge and step 20 pixels right, with an
                // extra 20 when the diagram icon is shown. For x 100 and width 80 with a diagram
                // icon, two icons go to x 196 and 216.
                icons[i].setLocation(presentation.getLocation().x + presentation.getWidth() - 4 + offset,
                        presentation.getLocation().y - 16);
                offset += 20;
            }
        }
    }

    protected void setImageDepth(int layer) {
        if (icons != null) {
            for (int i = 0; i < icons.length; i++) {
                icons[i].setDepth(layer);
            }
        }
    }

    protected ImagePresentationView createChildView() {
        // Returns null unless the notation is image and the presentation has an image.
        if (presentation.getNotation() != LabelPresentation.NOTATION_IMAGE
                || !hasPresentationObject()) {
            return null;
        }
        return new ImagePresentationView(presentation);
    }

    protected void setChildVisible(boolean b) {
        if (childView != null) {
            childView.setVisible(b);
        }
    }

    protected void removeChildView() {
        if (childView != null) {
            removeChild(childView);
            childView = null;
        }
    }

    protected void removeBaseView() {
        if (baseNode != null) {
            removeChild(baseNode);
            baseNode = null;
        }
    }

    protected void setChildLineStyles() {
        // This requires both childView and baseNode; layoutAll calls it only after
        // ensureChildView.
        childView.setLineStyle(CHILD_LINE_STYLE);
        baseNode.setLineStyle((byte) 1);
    }

    protected void setChildStyle() {
        // The image view overrides setFill, setStyle and setWidgetStyle to do nothing, so only the
        // badge's frame type takes effect.
        childView.setFill((byte) 7);
        childView.setStyle((byte) 2);
        childView.setWidgetStyle(ViewStyles.getStyle(presentation));
        baseNode.setFrameType(BASE_FRAME_TYPE);
    }

    protected void setDepths() {
        int layer = getDepth();
        // The child view sits at the view's depth and the badge one below it.
        childView.setDepth(layer);
        baseNode.setDepth(layer - 1);
    }

    protected boolean hasExtraMargin() {
        return false;
    }

    protected PresentationModel getBaseModel() {
        return (PresentationModel) getModel();
    }

    protected void removeStereotypeNodes() {
        if (stereotypeNodes == null) {
            return;
        }
        // The icons are taken out of the figure list, but the array keeps them until
        // createStereotypeNodes replaces it.
        List<ChildFigure> figures = getFigures();
        for (IconFigure stereotypeNode : stereotypeNodes) {
            figures.remove(stereotypeNode);
        }
    }

    protected void createStereotypeNodes(LabelPresentation p) {
        // The model element must be a UML Element. Stereotypes without an icon are skipped, so the
        // array can be shorter than the list, or empty.
        EList<Stereotype> stereotypes = ((Element) p.getModelElement()).getAppliedStereotypes();
        List<StereotypeNode> nodes = new ArrayList<StereotypeNode>();
        for (Stereotype stereotype : stereotypes) {
            IconHandle handle = StereotypeIcons.getIcon(stereotype);
            if (handle == null) {
                continue;
            }
            StereotypeNode node = new StereotypeNode(handle);
            addChild(node, true);
            nodes.add(node);
        }
        stereotypeNodes = nodes.toArray(new IconFigure[0]);
    }

    protected void refreshStereotypeNodes() {
        removeStereotypeNodes();
        createStereotypeNodes(presentation);
        layoutStereotypeNodes(presentation);
    }

    protected void layoutStereotypeNodes(LabelPresentation p) {
        if (stereotypeNodes == null) {
            return;
        }
        for (int i = 0; i < stereotypeNodes.length; i++) {
            // With three icons the offsets are 52, 36 and 20, so they sit 16 pixels apart and the
            // last ends 4 pixels inside the right edge, 4 pixels below the top.
            double offset = 16 * (stereotypeNodes.length - i) + 4;
            IconFigure node = stereotypeNodes[i];
            node.setLocation(presentation.getLocation().x + presentation.getWidth() - offset,
                    presentation.getLocation().y + 4);
            node.setWidth(16);
            node.setHeight(16);
        }
    }

    protected void setStereotypeDepth(int layer) {
        if (stereotypeNodes == null) {
            return;
        }
        for (IconFigure stereotypeNode : stereotypeNodes) {
            stereotypeNode.setDepth(layer);
        }
    }
}
