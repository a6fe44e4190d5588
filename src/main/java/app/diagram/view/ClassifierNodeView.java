/*
 * Builds and keeps up to date the child figures that draw one UML classifier node on a diagram.
 * The figures are a body rectangle, a name label, a stereotype label, one label per attribute,
 * operation and template parameter, four compartment lines, a template rectangle, an optional
 * header highlight, an optional icon-style decoration and tool buttons. Each update() first runs
 * initViews, which creates missing figures once and syncs the member label lists with the model.
 * It then picks a layout branch from the presentation's notation, and finally places the buttons
 * and icons. Attribute labels, their hyperlink icons and their icon frames are parallel lists kept
 * in step by index, and the same holds for operations. The tool arrays and the action-name cache
 * are static, so every instance shares them.
 */
package app.diagram.view;

import com.google.common.base.Strings;

import java.awt.Font;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.swing.ImageIcon;

import net.dalvavo.golf.geom2D.Point2;
import net.dalvavo.golf.geom2D.Area;
import net.dalvavo.golf.widget.WidgetStyle;
import net.dalvavo.jmodel.ClassifierPresentation;
import net.dalvavo.jmodel.OperationLabeler;
import net.dalvavo.jmodel.LabelPresentation;
import net.dalvavo.jmodel.AttributeLabeler;
import net.dalvavo.jmodel.ViewStyles;
import net.dalvavo.jmodel.PresentationModel;
import net.dalvavo.jmodel.ClassifierPresentationUtil;
import net.dalvavo.jomt.jutil.DiagramFactory;
import net.dalvavo.jomt.jutil.LabelPlacement;
import net.dalvavo.jomt.jutil.TextMetrics;
import net.dalvavo.jomt.jview.IconProvider;
import net.dalvavo.model.extension.ExtensionUtil;

import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.uml2.uml.Actor;
import org.eclipse.uml2.uml.AttributeOwner;
import org.eclipse.uml2.uml.Classifier;
import org.eclipse.uml2.uml.ClassifierTemplateParameter;
import org.eclipse.uml2.uml.Element;
import org.eclipse.uml2.uml.Feature;
import org.eclipse.uml2.uml.Interface;
import org.eclipse.uml2.uml.Operation;
import org.eclipse.uml2.uml.OperationOwner;
import org.eclipse.uml2.uml.ParameterableElement;
import org.eclipse.uml2.uml.Property;
import org.eclipse.uml2.uml.Stereotype;
import org.eclipse.uml2.uml.TemplateParameter;
import org.eclipse.uml2.uml.TemplateSignature;

/**
 * Each figure is created lazily and then reused across updates. Member labels are re-bound to
 * model features by position on every sync, so a label's identity is not tied to one feature.
 */
public class ClassifierNodeView extends NodeView implements PartFigureContract {
    /**
     * Created once by createStereotypeLabel, and neither focusable nor editable. layoutStereotype
     * gives it zero bounds and hides it unless isStereotypeShown returns true.
     */
    private BindingLabelFigure stereotypeLabel;

    /**
     * Holds one label per attribute. After a sync, label i is bound to attribute i by
     * updateIconBindings. Its size must match attributeIcons and attributeIconFrames, because
     * syncNodes adds and removes all three together and later loops index them with one counter.
     */
    private List<BindingLabelFigure> attributeNodes;

    /**
     * The operation counterpart of attributeNodes. It is parallel by index to operationIcons and
     * operationIconFrames, and it is synced against the filtered operation list from
     * collectOperations.
     */
    private List<BindingLabelFigure> operationNodes;

    /**
     * Holds one label per owned template parameter of the classifier. Unlike the member lists, it
     * has no icon or frame lists alongside it.
     */
    private List<BindingLabelFigure> templateNodes;

    /**
     * Created by createSeparators as four two-point lines. Index 0 sits above the attributes and
     * index 1 above the operations. Index 2 is drawn only for notation 1, at the attribute
     * separator height, and showAllParts always hides index 3.
     */
    protected ArrowFigure[] separators;

    /**
     * The main rectangle of the node. Its selected state stands for selection of the whole view in
     * handleNotification and refreshEditTarget, and intersectsBounds uses its visibility to choose
     * which figure to hit-test.
     */
    protected BadgeFigure bodyNode;

    /**
     * A filled rectangle behind the template parameter labels. setTemplateVisible removes it from
     * the children when templates are hidden and adds it back when they are shown.
     */
    private BadgeFigure templateRect;

    /**
     * Stays null unless the notation is 1 and the presentation has stereotype icons. When present,
     * it is an unfilled frame over the header band whose bounds come from layoutHighlight.
     */
    private BadgeFigure highlightNode;

    /**
     * The alternative figure used by the icon branch of update (notation 1 or 3 with an icon
     * form). setBodyVisible(true) drops it and sets it back to null.
     */
    private ClassifierBaseView decorationNode;

    /**
     * Set at the start of initViews, before the member lists are synced, by comparing label counts
     * with the model. It is read by syncNodes and layoutName to clear stale selections.
     */
    private boolean memberCountChanged = false;

    /**
     * True when neither member list held any label before the current sync. syncNodes reads it to
     * decide whether a newly created label may stay selected.
     */
    private boolean hasNoMembers = true;

    /**
     * Holds IconFigure objects, one per attribute label, at the same index. They are typed Object,
     * so every reader casts them.
     */
    private List<Object> attributeIcons;

    /**
     * Holds BadgeFigure frames, one per attribute label, at the same index as attributeNodes.
     */
    private List<Object> attributeIconFrames;

    /**
     * Holds IconFigure objects, one per operation label, at the same index as operationNodes.
     */
    private List<Object> operationIcons;

    /**
     * Holds BadgeFigure frames, one per operation label, at the same index as operationNodes.
     */
    private List<Object> operationIconFrames;

    /**
     * Set to null by updateAttributeButton when the button does not apply. The next call to
     * createAttributeButton then builds a fresh one.
     */
    private ActivityNodeBadge createAttributeButton;

    private ActivityNodeBadge createMethodButton;

    /**
     * Its icon, mode and label key are fixed when it is built. A change in the presentation only
     * shows up after updateRelationButton has removed it and set it back to null.
     */
    private ToolButton relationButton;

    protected ActivityNodeBadge toolButton;

    private static final int MEMBER_PAD_TOP = 3;

    private static final int MEMBER_PAD_BOTTOM = 3;

    /**
     * Static arrays shared by all instances. They are filled through the setters below and chosen
     * by getToolArray, and each stays null until its setter is called.
     */
    private static Object[] classTools = null;

    private static Object[] actorTools = null;

    private static Object[] componentTools = null;

    /**
     * Static cache shared by all views. It maps a relation label key to the action names loaded
     * for it, and isActionAllowed fills it lazily on the first lookup of each key.
     */
    private static Map<String, Set<String>> actionNameCache = new HashMap<>();

    /**
     * Only passes the presentation to NodeView. The child figures are built later, on the first
     * update through initViews.
     */
    public ClassifierNodeView(ClassifierPresentation classifierPresentation) {
        super(classifierPresentation);
    }

    /**
     * Selecting the body is followed by a full update, so a change in selection also re-runs the
     * layout and the button placement.
     */
    @Override
    public void setSelectedState(boolean state) {
        bodyNode.setSelected(state);
        update();
    }

    /**
     * Entry point for redrawing the node. Its order is required: initViews must create and sync
     * the figures before any layout reads them, and initButtons runs after layout because the
     * attribute and method button positions read separator points set by layoutAttributes and
     * layoutOperations.
     */
    @Override
    public void update() {
        setDepth(presentation.getDepth());

        initViews();
        removeStereotypeNodes();

        // The box form is used unless the notation is 1 or 3 and the element has an icon form. For
        // example, notation 3 on an element with an icon form goes to layoutNormal, while notation
        // 3 on an element without one keeps the box.
        if (presentation.getNotation() != 1 && presentation.getNotation() != 3
                || !ObjectNodeUtils.hasIconForm(presentation
                .getModelElement())) {
            // Notation 2 with a presentation object uses the superclass layout: the compartment
            // lines, member icons and template figures are hidden and layoutAll places the rest.
            if (presentation.getNotation() == 2 && hasPresentationObject()) {
                setCompartmentsVisible(false);
                layoutAll();
                setIconsVisible(false);
                layoutTemplate(false);
            } else {
                // In the normal box form, the compartment lines and the template follow the
                // presentation's visibility flag, and showAllParts lays out every part.
                setCompartmentsVisible(presentation.isVisible());
                showAllParts();
                layoutTemplate(presentation.isVisible());
            }
        } else {
            // In the icon form, the body compartments, member icons and template are hidden, and
            // layoutNormal shows the decoration figure instead.
            setCompartmentsVisible(false);
            layoutNormal();
            setIconsVisible(false);
            layoutTemplate(false);
        }

        // Placing the buttons depends on the separator points computed by the layout branch above,
        // so this call must stay after it.
        initButtons();
        updateIconModel();
        refreshIconNodes();
    }


    /**
     * Hides the attribute and operation labels (but not their icons) before the superclass layout,
     * so member labels from an earlier box layout are not left showing.
     */
    @Override
    protected void layoutAll() {
        hideNodes(attributeNodes);
        hideNodes(operationNodes);
        super.layoutAll();
    }

    /**
     * Turns all four separator lines on or off together. The null check lets it run even when
     * createSeparators has not yet been called.
     */
    protected void setCompartmentsVisible(boolean isVisible) {
        if (separators != null) {
            for (int i = 0; i < separators.length; i++) {
                separators[i].setVisible(isVisible);
                separators[i].setEnabled(isVisible);
            }
        }
    }

    @Override
    public void handleNotification(Notifier notifier, Object features) {
        // An invalid presentation is ignored entirely, so no update or reselection happens for it.
        if (!presentation.isValid()) {
            return;
        }
        // Records whether the body or base
        // node was selected before update(), so refreshEditTarget can restore a selection
        // afterwards.
        boolean wasSelected = false;
        // When a base node exists, only its selection counts; the body's selection is then not
        // consulted.
        if (baseNode != null) {
            if (baseNode.isSelected()) {
                wasSelected = true;
            }
        } else if (bodyNode.isSelected()) {
            wasSelected = true;
        }
        update();
        if (wasSelected) {
            refreshEditTarget();
        }
    }

    /**
     * Leaves the selection alone when the name, a template parameter, an operation or an attribute
     * label is selected. Otherwise it selects the base node and clears the body when a base node
     * exists, or selects the body when it does not.
     */
    protected void refreshEditTarget() {
        if (nameLabel.isSelected() || hasSelectedTemplateParam()
                    || hasSelectedOperation() || hasSelectedAttribute()) {
        } else if (baseNode == null) {
            bodyNode.setSelected(true);
        } else {
            baseNode.setSelected(true);
            bodyNode.setSelected(false);
        }
    }

    /**
     * Linear scan that returns true at the first selected attribute label; an empty list gives
     * false.
     */
    private boolean hasSelectedAttribute() {
        for (int i = 0; i < attributeNodes.size(); i++) {
            if (attributeNodes.get(i).isSelected()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Linear scan that returns true at the first selected operation label; an empty list gives
     * false.
     */
    private boolean hasSelectedOperation() {
        for (int i = 0; i < operationNodes.size(); i++) {
            if (operationNodes.get(i).isSelected()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Linear scan that returns true at the first selected template parameter label; an empty list
     * gives false.
     */
    private boolean hasSelectedTemplateParam() {
        for (int i = 0; i < templateNodes.size(); i++) {
            if (templateNodes.get(i).isSelected()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Creates the lists on first use, then creates the fixed figures, then syncs the variable
     * ones, then applies styles, layers and depths. Styles and depths come last because they loop
     * over lists that the syncs have just resized.
     */
    @Override
    protected void initViews() {
        if (attributeNodes == null) {
            attributeNodes = new ArrayList<>(0);
        }
        if (operationNodes == null) {
            operationNodes = new ArrayList<>(0);
        }
        if (templateNodes == null) {
            templateNodes = new ArrayList<>(0);
        }

        // Both flags must be read before the syncs below. After syncing, the label counts equal
        // the model counts, so the comparison would then always report no change.
        memberCountChanged = hasMemberChange();
        hasNoMembers = attributeNodes.isEmpty() && operationNodes.isEmpty();

        if (attributeIconFrames == null) {
            attributeIconFrames = new ArrayList<>();
        }
        if (attributeIcons == null) {
            attributeIcons = new ArrayList<>();
        }
        if (operationIconFrames == null) {
            operationIconFrames = new ArrayList<>();
        }
        if (operationIcons == null) {
            operationIcons = new ArrayList<>();
        }

        // The body must exist before the name label, because createNameNode registers the name
        // label as a listener on bodyNode.
        createBodyNode();
        createNameNode();
        createStereotypeLabel();

        createInheritedNodes();
        createExtraNodes();

        syncTemplateParams();
        // The template rectangle must exist before createHighlightNode, which adds it as a
        // listener of the highlight figure.
        createTemplateRect();
        createSeparators();
        createHighlightNode();
        // The list whose count changed is synced first. The unchanged list then sees memberCountChanged
        // set and clears its selected label, so this order runs the changed list's edit-mode
        // check, which reads getSelectedFigures(), before that clearing.
        if (attributeCountChanged()) {
            syncAttributeNodes();
            syncOperationNodes();
        } else if (operationCountChanged()) {
            syncOperationNodes();
            syncAttributeNodes();
        } else {
            syncAttributeNodes();
            syncOperationNodes();
        }

        refreshIcons();
        refreshLayers();
        refreshLayerOrder();
        assignDepths();
    }

    /**
     * Builds the stereotype label only once. It is aligned, borderless, single-line, not focusable
     * and not editable, and it uses the presentation font.
     */
    private void createStereotypeLabel() {
        PresentationModel model = (PresentationModel) getModel();

        if (stereotypeLabel == null) {
            stereotypeLabel = DiagramFactory.getInstance().createLabel(model);
            addChild(stereotypeLabel);
            stereotypeLabel.setAlignment((byte) 1);
            stereotypeLabel.setLineWidth(0.0F);
            stereotypeLabel.setMultiline(false);
            int mask = 0 | 64 | 1073741824;
            stereotypeLabel.setFlags(mask);

            stereotypeLabel.setFont(presentation
                    .getFont());
            stereotypeLabel.setFocusable(false);
            stereotypeLabel.setEditable(false);
        }
    }

    /**
     * Each sync uses a fresh content-assist context. syncNodes first matches the label count to
     * the attribute count, then updateIconBindings binds label i, icon i and frame i to attribute
     * i, which requires the three lists to be the same length as the features.
     */
    private void syncAttributeNodes() {
        List attributes = ClassifierPresentationUtil.getAttributes(
                (ClassifierPresentation) presentation);
        ModelContext memberContext = ContentAssistFactory.getInstance()
                .createProvider();
        syncNodes(memberContext, attributeNodes,
                attributes, attributeIcons, attributeIconFrames);
        updateIconBindings(attributeNodes, attributes, attributeIcons,
                attributeIconFrames);
    }

    /**
     * Works like syncAttributeNodes, but over the filtered operation list from collectOperations.
     * The same list also decides operationCountChanged, so the counts compared there and the
     * counts synced here agree.
     */
    private void syncOperationNodes() {
        List methods = collectOperations();
        ModelContext methodContext = ContentAssistFactory.getInstance()
                .createProvider();
        syncNodes(methodContext, operationNodes, methods,
                operationIcons, operationIconFrames);
        updateIconBindings(operationNodes, methods, operationIcons,
                operationIconFrames);
    }

    /**
     * Built once. Its model wraps the same element and presentation but carries the
     * "templateParameterRect" tag, which keeps it apart from the body's model.
     */
    private void createTemplateRect() {
        PresentationModel model = (PresentationModel) getModel();
        if (templateRect == null) {
            int mask = 0 | 4 | 1;
            templateRect = new BadgeFigure();
            templateRect.setFlags(mask);
            templateRect.setFilled(true);
            templateRect.setModel(new PresentationModel(model.getModelElement(),
                    model.getPresentation(), "templateParameterRect"));
            templateRect.setLayer(1);

            templateRect.setBorderStyle((byte) 1);
            templateRect.setLineStyle((byte) 3);
            addChild(templateRect);
        }
    }

    /**
     * Reads the classifier's operations and passes them through the presentation's filter. Every
     * call builds the list again from the model.
     */
    private List<Feature> collectOperations() {
        EList operations = ((Classifier) presentation
                .getModelElement()).getOperations();
        return ClassifierPresentationUtil.filterOperations(
                (ClassifierPresentation) presentation, operations);
    }

    // Moves the selected label to its feature's index, then adds or removes labels and icons to match the features.
    private void syncNodes(ModelContext context, List<BindingLabelFigure> nodeList, List<? extends Feature> features, List<Object> iconList, List<Object> frameList) {
        // Example of the move step: labels bound to [A,B,C] with B selected give oldIndex 1; if
        // the features are now [B,A,C], newIndex is 0, so B's label is removed and reinserted at 0
        // and keeps its selection at the feature's new position.
        int size = features.size();
        int nodeSize = nodeList.size();
        int oldIndex = findSelectedIndex(nodeList);
        if (oldIndex > -1) {
            BindingLabelFigure label = nodeList.get(oldIndex);
            int newIndex = features
                    .indexOf(((PresentationModel) label.getModel())
                            .getModelElement());
            if (oldIndex != newIndex && newIndex > -1) {
                nodeList.remove(oldIndex);
                // After the removal the list is one shorter, so a target index past its end
                // appends the label instead of inserting it.
                if (nodeList.size() < newIndex) {
                    nodeList.add(label);
                } else {
                    nodeList.add(newIndex, label);
                }
            }
        }
        // When there are fewer features than labels, the surplus is removed from the tail,
        // together with its icon and frame and their child figures. For example, 4 labels and 2
        // features removes indices 3 and then 2. The remaining labels are re-bound by position
        // afterwards.
        if (size < nodeSize) {
            for (int i = 0; i < nodeSize - size; i++) {
                removeChild(
                        nodeList.get(nodeSize - 1 - i));
                nodeList.remove(nodeSize - 1 - i);
                removeChild((ChildFigure) iconList.get(nodeSize - 1 - i));
                iconList.remove(nodeSize - 1 - i);
                removeChild(
                        (ChildFigure) frameList.get(nodeSize - 1 - i));
                frameList.remove(nodeSize - 1 - i);
            }
        } else if (size > nodeSize) {
            // findUnmatchedIndex runs once, before the loop, so every new label is inserted at the
            // position of the first feature that no label is bound to. For example, labels bound
            // to [A,C] with features [A,B,C,D] give index 1, and two new labels are inserted
            // there; binding by position happens later in updateIconBindings.
            int index = findUnmatchedIndex(nodeList, features);
            int mask = 0 | 64;
            for (int i = 0; i < size - nodeSize; i++) {
                BindingLabelFigure label = DiagramFactory.getInstance().createLabel();
                if (label instanceof LiteralAdapter) {
                    ((LiteralAdapter) label)
                            .setupAssist(ElementCompletionSource.getInstance(),
                                    ContentAssistKinds.ABOVE, context,
                                    CompletionRenderers.getInstance().
                                            createNameRenderer());
                }
                // Every new member label gets its own hyperlink icon and an empty frame. Both are
                // added as children right away, and updateIconBindings decides later whether they
                // are shown.
                ImageIcon imageIcon = (ImageIcon) IconProvider.getHyperlinkIcon();
                IconHandle icon = new IconHandle(imageIcon);
                IconFigure iconFigure = new IconFigure(icon);
                addChild(iconFigure);
                BadgeFigure frameFigure = new BadgeFigure();
                addChild(frameFigure);
                if (index >= 0) {
                    nodeList.add(index, label);
                    iconList.add(iconFigure);
                    frameList.add(frameFigure);
                }
                addChild(label);
                label.setLineWidth(0.0F);
                label.setLayer((byte) 1);
                label.setFillStyle((byte) 2);
                label.setLineStyle((byte) 2);
                label.setFlags(mask);
                label.setMultiline(false);
                // When a label was selected before the sync, the selection is cleared on the label
                // now at that index and on the next one, and on a third when at least three labels
                // remain from that index. This keeps the old selection from landing on a shifted
                // neighbour.
                if (oldIndex >= 0) {
                    nodeList.get(oldIndex).setSelected(false);
                    nodeList.get(oldIndex + 1).setSelected(false);
                    if (nodeList.size() - oldIndex >= 3) {
                        nodeList.get(oldIndex + 2)
                                .setSelected(false);
                    }
                }
                // While the view is being edited, a new label becomes selected and enters edit
                // mode when any figure is selected or a member label was selected before.
                if (isEditing()) {
                    if (getSelectedFigures().size() > 0
                                || oldIndex > -1) {
                        label.setSelected(true);
                        label.setEditMode(true);
                    }
                }
                // The new label is deselected again unless the view is editing and something
                // anchors it: the body or name is selected, a member was selected, or the view
                // already had members. For example, while editing an empty classifier with the
                // body selected, the condition is false and the new label stays in edit mode.
                if ((!isEditing() || !(bodyNode.isSelected()
                        || nameLabel.isSelected() || oldIndex >= 0 || !hasNoMembers))) {
                    label.setSelected(false);
                    label.setEditMode(false);
                }
            }
        } else if (oldIndex >= 0 && memberCountChanged) {
            nodeList.get(oldIndex).setSelected(false);
        }
    }

    /**
     * True when either member list's label count differs from the model. It is meaningful only
     * before the syncs in initViews equalize the counts.
     */
    private boolean hasMemberChange() {
        return (attributeCountChanged() || operationCountChanged());
    }

    /**
     * Rebuilds the filtered operation list on every call to compare its size with the label count.
     */
    private boolean operationCountChanged() {
        return (operationNodes.size() != collectOperations()
                .size());
    }

    /**
     * Reads the attribute list from the presentation utility on every call and compares its size
     * with the label count.
     */
    private boolean attributeCountChanged() {
        return attributeNodes.size() != ClassifierPresentationUtil.getAttributes(
                (ClassifierPresentation) presentation).size();
    }

    // Returns the index of the first model element that no node is bound to, or -1.
    protected int findUnmatchedIndex(List<BindingLabelFigure> nodes,
            List<?> modelList) {
        // First pass: gathers the elements the nodes are bound to, keeping only those still
        // present in modelList. Each node must carry a PresentationModel whose element is an
        // Element, or the casts fail.
        List mappedModels = new ArrayList(0);
        for (Iterator iter = nodes.iterator(); iter.hasNext();) {
            ChildFigure node = (ChildFigure) iter.next();
            Element element = (Element) ((PresentationModel) node
                    .getModel()).getModelElement();
            if (modelList.contains(element)) {
                mappedModels.add(element);
            }
        }
        // Second pass: walks modelList in order. For example, with nodes bound to [A,C] and
        // modelList [A,B,C], B is the first element not gathered, so the result is 1.
        for (Iterator iter2 = modelList.iterator(); iter2.hasNext();) {
            Object element2 = iter2.next();
            if (!mappedModels.contains(element2)) {
                return modelList.indexOf(element2);
            }
        }
        return -1;
    }

    /**
     * Returns the index of the first selected node, or -1 when none is selected or the list is
     * empty.
     */
    protected int findSelectedIndex(List<BindingLabelFigure> nodes) {
        for (int i = 0; i < nodes.size(); i++) {
            if (nodes.get(i).isSelected()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Gives label i, icon i and frame i new PresentationModels for feature i on every call. The
     * icon and frame models carry a null presentation. The icon and frame are shown only when the
     * feature has hyperlinks and the hyperlink icon preference is on.
     */
    private void updateIconBindings(List<BindingLabelFigure> nodes, List<Feature> featureList, List<Object> iconHandleList, List<Object> frameList) {
        boolean isIconVisible = PreferenceStore.instance
                .getBoolean("hyperlink.diagram_icon_visibility");
        for (int i = 0; i < nodes.size(); i++) {
            ChildFigure label = nodes.get(i);
            Feature method = featureList.get(i);
            label.setModel(new PresentationModel(method, this.presentation));
            List hyperlinks = ExtensionUtil.getHyperlinks(method);
            IconFigure iconFigure = (IconFigure) iconHandleList.get(i);
            iconFigure.setModel(new PresentationModel(method, null));
            BadgeFigure frameFigure = (BadgeFigure) frameList.get(i);
            frameFigure.setModel(new PresentationModel(method, null));
            // Either condition hides the pair. For example, a feature with two hyperlinks stays
            // hidden when the preference is off.
            if (hyperlinks.isEmpty() || !isIconVisible) {
                iconFigure.setVisible(false);
                iconFigure.setEnabled(false);

                frameFigure.setVisible(false);
                frameFigure.setEnabled(false);
            } else {
                iconFigure.setVisible(true);
                iconFigure.setEnabled(true);

                frameFigure.setVisible(true);
                frameFigure.setEnabled(true);
            }
        }
    }

    /**
     * Built once as four lines with two default points each. The real end points are set later by
     * layoutAttributes, layoutOperations and layoutSeparators.
     */
    protected void createSeparators() {
        if (separators == null) {
            separators = new ArrowFigure[4];
            for (int i = 0; i < 4; i++) {
                separators[i] = new ArrowFigure();
                Point2[] points = {
                        new Point2(),
                        new Point2() };
                separators[i].setPoints(points);
                addChild(separators[i]);
            }
        }
    }

    /**
     * A classifier without a template signature is synced against an empty list, which removes
     * every template label. The re-binding step is skipped in that case because no labels remain.
     */
    protected void syncTemplateParams() {
        TemplateSignature signature = ((Classifier) presentation
                .getModelElement()).getOwnedTemplateSignature();
        if (signature == null) {
            syncTemplateNodes(templateNodes, new ArrayList<>());
            return;
        }
        List parameterList = signature.getOwnedParameters();
        syncTemplateNodes(templateNodes, parameterList);
        rebindTemplateNodes(templateNodes, parameterList);
    }

    /**
     * Follows the same reorder, shrink and grow steps as syncNodes, without icons or frames. New
     * labels get the presentation font. The method ends by making every template label visible,
     * and layoutTemplate may hide them again.
     */
    private void syncTemplateNodes(List<BindingLabelFigure> nodes, List<TemplateParameter> parameters) {
        int oldIndex = findSelectedIndex(nodes);
        if (oldIndex > -1) {
            BindingLabelFigure label = nodes.get(oldIndex);
            int newIndex = parameters
                    .indexOf(((PresentationModel) label.getModel())
                            .getModelElement());
            if (oldIndex != newIndex && newIndex > -1) {
                nodes.remove(oldIndex);
                if (nodes.size() < newIndex) {
                    nodes.add(label);
                } else {
                    nodes.add(newIndex, label);
                }
            }
        }
        int size = parameters.size();
        int nodeSize = nodes.size();
        if (size < nodeSize) {
            for (int i = 0; i < nodeSize - size; i++) {
                removeChild(
                        nodes.get(nodeSize - 1 - i));
                nodes.remove(nodeSize - 1 - i);
            }
        } else if (size > nodeSize) {
            int index = findUnmatchedIndex(nodes, parameters);
            int mask = 0 | 64;
            for (int i = 0; i < size - nodeSize; i++) {
                BindingLabelFigure label = DiagramFactory.getInstance().createLabel();
                if (index >= 0) {
                    nodes.add(index, label);
                }
                addChild(label);
                label.setLineWidth(0.0F);
                label.setLayer((byte) 1);
                label.setFillStyle((byte) 2);
                label.setLineStyle((byte) 2);
                label.setFlags(mask);
                label.setFont(this.presentation
                        .getFont());
                // As in syncNodes, the label at the old selected index and the one or two after it
                // are deselected so the selection does not move onto a shifted neighbour.
                if (oldIndex >= 0) {
                    nodes.get(oldIndex).setSelected(false);
                    nodes.get(oldIndex + 1).setSelected(false);
                    if (nodes.size() - oldIndex >= 3) {
                        nodes.get(oldIndex + 2)
                                .setSelected(false);
                    }
                }
                if (isEditing()) {
                    if (getSelectedFigures().size() > 0
                                || oldIndex > -1) {
                        label.setSelected(true);
                        label.setEditMode(true);
                    }
                }
            }
        }
        setTemplateNodesVisible(true);
    }

    /**
     * Binds label i to parameter i through a new PresentationModel. It relies on the preceding
     * sync having made the lists the same length.
     */
    private void rebindTemplateNodes(List<BindingLabelFigure> nodes, List<? extends Element> parameters) {
        for (int i = 0; i < nodes.size(); i++) {
            BindingLabelFigure label = nodes.get(i);
            Element element = parameters.get(i);
            label.setModel(new PresentationModel(element,
                    this.presentation));
        }
    }

    /**
     * Returns the signature's owned parameters, or a new empty list when the classifier has no
     * signature, so callers never receive null.
     */
    protected List<TemplateParameter> getTemplateParameters(
            Classifier classifier) {
        TemplateSignature signature = classifier.getOwnedTemplateSignature();
        if (signature != null) {
            return signature.getOwnedParameters();
        }
        return new ArrayList<>();
    }

    /**
     * Sets visibility, enablement and editability of every template label to the same flag.
     */
    protected void setTemplateNodesVisible(boolean isVisible) {
        for (int i = 0; i < templateNodes.size(); i++) {
            ChildFigure label = templateNodes.get(i);
            label.setVisible(isVisible);
            label.setEnabled(isVisible);
            label.setEditable(isVisible);
        }
    }

    /**
     * Built once as an editable, single-line label sharing the view's model. It listens to
     * bodyNode and is also stored in the inherited labelFigure field, so code in NodeView that
     * uses labelFigure reaches this label.
     */
    protected void createNameNode() {
        if (nameLabel == null) {
            nameLabel = DiagramFactory.getInstance().createEditableLabel();
            nameLabel.setAlignment((byte) 1);
            nameLabel.setModel(getModel());
            nameLabel.setLineWidth(0.0F);
            int mask = 0
                    | 64
                    | 128;
            nameLabel.setFlags(mask);
            nameLabel.setMultiline(false);
            bodyNode.addListener(nameLabel);
            addChild(nameLabel);
            labelFigure = nameLabel;
        }
    }

    /**
     * Built once on layer 2 with the view's model. It is registered as its own listener and linked
     * back to this view through setView.
     */
    protected void createBodyNode() {
        PresentationModel model = (PresentationModel) getModel();
        if (bodyNode == null) {
            int mask = 0 | 4 | 1;
            bodyNode = new BadgeFigure();
            bodyNode.setFlags(mask);
            bodyNode.setFilled(true);
            bodyNode.setModel(model);
            bodyNode.setLayer(2);
            bodyNode.addListener(bodyNode);
            bodyNode.setView(this);
            addChild(bodyNode);
        }
    }

    /**
     * ensureBaseNode runs first because the decoration is registered as a listener on baseNode.
     * The existing decoration is dropped unless needsDecorationRebuild returns true, and a new one
     * is built whenever the notation is 1 or 3 and none remains. The three calls at the end
     * dereference decorationNode and baseNode, so both must be set by then.
     */
    protected void updateDecorations() {
        ensureBaseNode();
        PresentationModel model = (PresentationModel) getModel();
        if (!needsDecorationRebuild()) {
            if (decorationNode != null) {
                removeChild(decorationNode);
                decorationNode = null;
            }
        }
        if ((1 == presentation
                .getNotation()
                        || 3 == presentation
                                .getNotation())
                    && decorationNode == null) {
            decorationNode = createDecoration();
            decorationNode.setLayer(2);
            decorationNode.setModel(model);
            decorationNode.setSelectable(true);
            baseNode.addListener(decorationNode);
            addChild(decorationNode);
        }
        layoutDecoration();
        orderDecorationLayers();
        setDecorationDepth();
    }

    /**
     * Returns true when the current decoration may be kept: notation 1 with an Interface shown by
     * InterfaceIconView, notation 1 with any Actor, or notation 3 with an Interface shown by
     * ClassifierView. In every other case updateDecorations discards the decoration.
     */
    protected boolean needsDecorationRebuild() {
        EObject element = presentation.getModelElement();
        if (presentation.getNotation() == 1) {
            if (element instanceof Interface
                    && decorationNode instanceof InterfaceIconView) {
                return true;
            }
            if (element instanceof Actor) {
                return true;
            }
        } else if ((3 == presentation
                .getNotation()) && element instanceof Interface
                    && decorationNode instanceof ClassifierView) {
            return true;
        }
        return false;
    }

    /**
     * Returns true at the first stereotype whose name equals "business" exactly (case-sensitive).
     * An empty list gives false.
     */
    private boolean hasBusinessStereotype(List<Stereotype> stereotypes) {
        for (int i = 0; i < stereotypes.size(); i++) {
            Stereotype stereotype = stereotypes.get(i);
            if ("business".equals(stereotype.getName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The later notation check overrides the first interface choice. For notation 1 or 3, an
     * Interface gets InterfaceIconView under notation 1 and ClassifierView otherwise, and an Actor
     * gets ActorIconView. A non-Interface, non-Actor element gets null. For example, an Actor
     * under notation 3 gets ActorIconView.
     */
    protected ClassifierBaseView createDecoration() {
        ClassifierBaseView ifaceView = null;
        if ((Classifier) ((PresentationModel) getModel())
                .getModelElement() instanceof Interface) {
            if (presentation
                    .getNotation() == 1) {
                ifaceView = new InterfaceIconView(this.presentation);
            } else {
                ifaceView = new ClassifierView(this.presentation);
            }
        }
        EObject element = presentation.getModelElement();
        if (presentation.getNotation() == 1
                    || presentation.getNotation() == 3) {
            if (element instanceof Interface) {
                if (presentation.getNotation() == 1) {
                    ifaceView = new InterfaceIconView(this.presentation);
                } else {
                    ifaceView = new ClassifierView(this.presentation);
                }
            } else if (element instanceof Actor) {
                ifaceView = new ActorIconView(this.presentation);
            }
        }

        return ifaceView;
    }

    /**
     * Reapplies colours, pen width and fill and line styles from ViewStyles on every update. A
     * text style is applied only when ViewStyles returns one, so a label otherwise keeps the style
     * it already had.
     */
    @Override
    public void refreshLayers() {
        bodyNode.setFillStyle((byte) 2);
        bodyNode.setLineColor(ViewStyles.getLineColor(this.presentation));
        bodyNode.setFillColor(ViewStyles.getFillColor(this.presentation));
        bodyNode.setLineWidth(ViewStyles.getPenWidth(this.presentation));
        bodyNode.setLineStyle((byte) 2);
        bodyNode.setCornerStyle((byte) 7);
        templateRect.setFillStyle((byte) 2);
        templateRect
                .setLineColor(ViewStyles.getLineColor(this.presentation));
        setLabelStyles((byte) 2, (byte) 2);
        nameLabel.setFillStyle((byte) 2);
        WidgetStyle style = ViewStyles
                .getNameStyle(this.presentation);
        if (style != null) {
            nameLabel.setTextStyle(style);
        }
        nameLabel.setLineStyle((byte) 2);
        // Attribute and operation labels each get the text style for their own bound element. This
        // needs every label to already carry a PresentationModel, which the sync in initViews has
        // set.
        for (int i = 0; i < this.attributeNodes.size(); i++) {
            BindingLabelFigure label = this.attributeNodes.get(i);
            label.setFillStyle((byte) 2);
            PresentationModel pmodel = PresentationModel.class
                    .cast(label.getModel());
            EObject element = pmodel.getModelElement();
            style = ViewStyles.getElementTextStyle(this.presentation,
                    Element.class.cast(element));
            if (style != null) {
                label.setTextStyle(style);
            }
            label.setLineStyle((byte) 2);
        }
        for (int i = 0; i < this.operationNodes.size(); i++) {
            BindingLabelFigure label = this.operationNodes.get(i);
            label.setFillStyle((byte) 2);
            PresentationModel pmodel = PresentationModel.class
                    .cast(label.getModel());
            EObject element = pmodel.getModelElement();
            style = ViewStyles.getElementTextStyle(this.presentation,
                    Element.class.cast(element));
            if (style != null) {
                label.setTextStyle(style);
            }
            label.setLineStyle((byte) 2);
        }
        for (int i = 0; i < this.templateNodes.size(); i++) {
            BindingLabelFigure label = this.templateNodes.get(i);
            label.setFillStyle((byte) 2);
            label.setLineStyle((byte) 2);
        }
        for (int i = 0; i < this.separators.length; i++) {
            this.separators[i].setFillStyle((byte) 2);
        }
    }

    /**
     * Styles the decoration with the presentation's line colour, and the base node with line style
     * 2.
     */
    private void layoutDecoration() {
        decorationNode.setCornerStyle((byte) 7);
        decorationNode.setFillStyle((byte) 2);
        decorationNode
                .setLineColor(ViewStyles.getLineColor(this.presentation));
        baseNode.setLineStyle((byte) 2);
    }

    /**
     * Puts the body on layer 3 and every label on layer 1.
     */
    @Override
    public void refreshLayerOrder() {
        bodyNode.setLayer((byte) 3);
        setLabelStackOrder((byte) 1);

        nameLabel.setLayer((byte) 1);
        for (int i = 0; i < attributeNodes.size(); i++) {
            attributeNodes.get(i).setLayer((byte) 1);
        }
        for (int i = 0; i < operationNodes.size(); i++) {
            operationNodes.get(i).setLayer((byte) 1);
        }
        for (int i = 0; i < templateNodes.size(); i++) {
            templateNodes.get(i).setLayer((byte) 1);
        }
    }

    private void orderDecorationLayers() {
        if (ObjectNodeUtils
                .isBaseOnTop(presentation.getModelElement())) {
            baseNode.setLayer((byte) 1);
            decorationNode.setLayer((byte) 2);
        } else {
            decorationNode.setLayer((byte) 2);
            baseNode.setLayer((byte) 1);
        }
    }

    /**
     * Depths are taken relative to the view's own depth. For example, at depth 10 the body and
     * highlight get 9, the name, stereotype, separators and member labels get 8, template labels
     * get 7, and the icons and image stay at 10.
     */
    public void assignDepths() {
        int depthBase = getDepth();
        bodyNode.setDepth(depthBase - 1);
        templateRect.setDepth(depthBase - 2);
        nameLabel.setDepth(depthBase - 2);
        setInheritedDepth(depthBase - 2);
        setStereotypeDepth(depthBase - 2);
        setExtraNodeDepth(depthBase - 2);
        setSeparatorDepth(depthBase - 2);

        setAttributeDepth(depthBase - 2);
        setTemplateDepth(depthBase - 3);
        setOperationDepth(depthBase - 2);
        setHighlightDepth(depthBase - 1);
        setIconDepth(depthBase);
        setImageDepth(depthBase);
    }

    private void setTemplateDepth(int depth) {
        for (int i = 0; i < templateNodes.size(); i++) {
            templateNodes.get(i).setDepth(depth);
        }
    }

    /**
     * Applies the same depth to each operation label, its icon and its frame. It relies on the
     * three lists having equal length.
     */
    private void setOperationDepth(int depth) {
        for (int i = 0; i < operationNodes.size(); i++) {
            this.operationNodes.get(i).setDepth(depth);
            ((IconFigure) this.operationIcons.get(i))
                    .setDepth(depth);
            ((BadgeFigure) this.operationIconFrames.get(i))
                    .setDepth(depth);
        }
    }

    /**
     * Applies the same depth to each attribute label, its icon and its frame. It relies on the
     * three lists having equal length.
     */
    private void setAttributeDepth(int depth) {
        for (int i = 0; i < attributeNodes.size(); i++) {
            attributeNodes.get(i).setDepth(depth);
            ((IconFigure) this.attributeIcons.get(i))
                    .setDepth(depth);
            ((BadgeFigure) this.attributeIconFrames.get(i))
                    .setDepth(depth);
        }
    }

    private void setSeparatorDepth(int depth) {
        for (int i = 0; i < separators.length; i++) {
            separators[i].setDepth(depth);
        }
    }

    /**
     * Puts the base node one step and the decoration two steps below the view's depth.
     */
    private void setDecorationDepth() {
        baseNode.setDepth(getDepth() - 1);
        decorationNode.setDepth(getDepth() - 2);
    }

    /**
     * Lays out the box form. setBodyVisible(true) first removes any decoration, child view and
     * base node left by the icon form, and the body, header parts, members and separators are
     * placed afterwards. When the presentation is not visible, the body and name are hidden again
     * at the end.
     */
    protected void showAllParts() {

        setBodyVisible(true);

        updateBody();
        layoutInheritedNodes();

        if (presentation
                .getNotation() == 4) {
            refreshStereotypeNodes();
        }

        layoutExtraNodes();
        layoutName();
        layoutStereotype();
        layoutHighlight();

        layoutAttributes();
        layoutOperations();
        layoutSeparators();

        // The fourth separator is hidden in the box form every time, after layoutSeparators has
        // run.
        separators[3].setVisible(false);
        separators[3].setEnabled(false);

        boolean isCompartmentsVisible = ((ClassifierPresentation) (PresentationModel
                .class
                .cast(getModel())).getPresentation()).isVisible();
        if (!isCompartmentsVisible) {
            setBodyVisible(false);
            nameLabel.setVisible(false);
            nameLabel.setEnabled(false);
        }
    }

    /**
     * Highlights the body only for notation 1 when the presentation has stereotype icons. The
     * body's bounds, visibility and enablement are copied from the presentation, and
     * applyBodyFrame lets subclasses restyle it.
     */
    private void updateBody() {
        ClassifierPresentation cp = (ClassifierPresentation) ((PresentationModel) getModel())
                .getPresentation();
        if (cp.getNotation() == 1
                    && !cp.getStereotypeIcons().isEmpty()) {
            bodyNode.setHighlighted(true);
        } else {
            bodyNode.setHighlighted(false);
        }
        Point2 p = cp.getLocation();
        double w = cp.getWidth();
        double h = cp.getHeight();
        bodyNode.setBounds(p.x, p.y, w, h);
        applyBodyFrame(cp);
        bodyNode.setVisible(cp.isVisible());
        bodyNode.setEnabled(cp.isVisible());
    }

    /**
     * Hook for subclasses; this class only puts the body back on layer 2.
     */
    protected void applyBodyFrame(ClassifierPresentation cp) {
        bodyNode.setLayer(2);
    }

    /**
     * The operation separator runs across the full width at the Y given by the utility. Labels
     * start 4 below it and 10 in from the left edge. The label width is the operations width when
     * auto-sized, otherwise the node width minus 20, and minus 20 more when an icon column is
     * shown. For example, width 200 without auto size and with the icon column gives 160.
     */
    private void layoutOperations() {
        Point2 p = this.presentation.getLocation();
        double w = this.presentation.getWidth();

        ClassifierPresentation cp = (ClassifierPresentation) this.presentation;

        double y = ClassifierPresentationUtil.getOperationSeparatorY(cp);
        double sy = y + 4.0d;
        double x = p.x + 10.0d;
        double tw = cp.isAutoSize() ? cp.getOperationsWidth()
                : cp.getWidth() - 20.0d;
        if (!cp.isAutoSize() && cp.isIconColumnShown()) {
            tw -= 20.0d;
        }
        double ty = sy;
        // Operations are hidden, with their separator, icons and frames, when operations are
        // turned off, when the notation is 1, or when the element cannot own operations.
        if (!cp.isOperationsVisible()
                || cp.getNotation() == 1
                || !(cp.getModelElement() instanceof OperationOwner)) {
            separators[1].setVisible(false);
            separators[1].setEnabled(false);
            hideNodes(this.operationNodes);
            hideNodes(this.operationIconFrames);
            hideNodes(this.operationIcons);
        } else {
            Point2[] pnts = separators[1].getPoints();
            pnts[0].setLocation(p.x, y);
            pnts[1].setLocation(p.x + w, y);
            separators[1].setPoints(pnts);
            separators[1].setVisible(true);
            separators[1].setEnabled(true);
            // With no operation labels, the separator is still drawn, but the loop is skipped.
            if (this.operationNodes.size() == 0) {
                return;
            }
            OperationLabeler operationLabeler = getOperationLabeler(cp);
            List operations = ClassifierPresentationUtil.getOperations(cp);
            // Iterates the presentation utility's operation list and indexes operationNodes with
            // the same i. The list must therefore be no longer than the labels synced from
            // collectOperations.
            for (int i = 0; i < operations.size(); i++) {
                Operation operation = (Operation) operations.get(i);
                BindingLabelFigure label = this.operationNodes.get(i);

                String labelString = operationLabeler.format(cp,
                        operation);
                Font font = TextMetrics.getMemberFont(cp, operation.isAbstract());

                label.setText(labelString);
                label.setEditText(operationLabeler.getEditText(operation));
                label.setFont(font);
                label.setVisible(true);
                label.setEnabled(true);
                label.setEditable(true);

                label.setWrapped(!this.presentation.isAutoSize());

                // Text height comes from font metrics unless the label's size is fixed, in which
                // case the stored member height is used. Labels are stacked by adding each height
                // to ty.
                double h = !label.isSizeFixed() ? TextMetrics.getHeight(font, labelString)
                        : cp.getMemberHeight(operation);

                label.setBounds(x, ty, tw, h);
                ty += h + 0.0d;

                label.setUnderlined(operationLabeler.isUnderlined(operation));

                sy += 0.0d;
                boolean isIconVisible = PreferenceStore.instance
                        .getBoolean("hyperlink.diagram_icon_visibility");
                List hyperlinks = ExtensionUtil
                        .getHyperlinks(((PresentationModel) label
                                .getModel()).getModelElement());
                if (!hyperlinks.isEmpty()
                    && isIconVisible) {
                    IconFigure iconFigure = (IconFigure) this.operationIcons
                            .get(i);
                    // The icon is placed 19 in from the node's right edge, and its bottom lines up
                    // with the bottom of the label just placed, because ty has already been
                    // advanced. For example, with x 100, width 200 and ty 80 after advancing, the
                    // icon goes to (281, 65).
                    iconFigure.setLocation(p.x + w - 15.0d - 4.0d,
                            ty - 15.0d);
                    iconFigure.setWidth(15.0d);
                    iconFigure.setHeight(15.0d);
                    iconFigure.setFlags(512);

                    BadgeFigure frameFigure = (BadgeFigure) this.operationIconFrames
                            .get(i);
                    frameFigure.setLocation(p.x + w - 15.0d - 4.0d,
                            ty - 15.0d);
                    frameFigure.setWidth(15.0d);
                    frameFigure.setHeight(15.0d);
                    frameFigure.setLineWidth(0.0f);
                    frameFigure.setFlags(512);
                    frameFigure.setEnabled(true);
                    frameFigure.setEditable(true);
                }

            }
        }
    }

    /**
     * Hook so subclasses can supply another operation labeler.
     */
    protected OperationLabeler getOperationLabeler(ClassifierPresentation cp) {
        return cp.getOperationLabeler();
    }

    /**
     * Follows the same geometry as layoutOperations, but uses the attribute separator and the
     * presentation font for every attribute. Operations instead choose a font from their abstract
     * flag.
     */
    private void layoutAttributes() {
        Point2 p = this.presentation.getLocation();
        double w = this.presentation.getWidth();

        ClassifierPresentation cp = (ClassifierPresentation) this.presentation;

        double y = ClassifierPresentationUtil.getAttributeSeparatorY(cp);
        double tx = y + 4.0d;
        double x = p.x + 10.0d;
        double tw = cp.isAutoSize() ? cp.getAttributesWidth()
                : cp.getWidth() - 20.0d;
        if (!cp.isAutoSize() && cp.isIconColumnShown()) {
            tw -= 20.0d;
        }

        double ty = tx;
        // Attributes are hidden, with their separator, icons and frames, when attributes are
        // turned off, when the notation is 1, or when the element cannot own attributes.
        if (!cp.isAttributesVisible()
                || cp.getNotation() == 1
                || !(cp.getModelElement() instanceof AttributeOwner)) {
            separators[0].setVisible(false);
            separators[0].setEnabled(false);
            hideNodes(this.attributeNodes);
            hideNodes(this.attributeIconFrames);
            hideNodes(this.attributeIcons);
        } else {
            Point2[] pnts = separators[0].getPoints();
            pnts[0].setLocation(p.x, y);
            pnts[1].setLocation(p.x + w, y);
            separators[0].setPoints(pnts);
            separators[0].setVisible(true);
            separators[0].setEnabled(true);
            AttributeLabeler attributelabeler = getAttributeLabeler(cp);
            List attributes = ClassifierPresentationUtil.getAttributes(cp);
            for (int i = 0; i < attributes.size(); i++) {
                Property attr = (Property) attributes.get(i);
                BindingLabelFigure label = this.attributeNodes.get(i);

                String labelString = attributelabeler.format(cp,
                        attr);

                label.setText(labelString);
                label.setEditText(attributelabeler.getEditText(attr));
                label.setFont(this.presentation.getFont());
                label.setVisible(true);
                label.setEnabled(true);
                label.setEditable(true);

                label.setWrapped(!this.presentation.isAutoSize());

                double h = !label.isSizeFixed() ? TextMetrics.getHeight(cp
                        .getFont(), labelString) : cp.getMemberHeight(
                        attr);

                label
                        .setBounds(x, ty, tw, h);
                ty += h + 0.0d;

                label.setUnderlined(attributelabeler.isUnderlined(attr));

                tx += this.presentation.getNameHeight() + 0.0d;

                // A label bound to an element that is no longer in the attribute list is made
                // read-only and deselected.
                if (!attributes.contains((((PresentationModel) label
                        .getModel()).getModelElement()))) {
                    label.setEditable(false);
                    label.setSelected(false);
                }

                boolean isIconVisible = PreferenceStore.instance
                        .getBoolean("hyperlink.diagram_icon_visibility");
                List hyperlinks = ExtensionUtil
                        .getHyperlinks(((PresentationModel) label
                                .getModel()).getModelElement());
                if (!hyperlinks.isEmpty()
                    && isIconVisible) {
                    IconFigure iconFigure = (IconFigure) this.attributeIcons
                            .get(i);
                    iconFigure.setLocation(p.x + w - 15.0d - 4.0d,
                            ty - 15.0d);
                    iconFigure.setWidth(15.0d);
                    iconFigure.setHeight(15.0d);
                    iconFigure.setFlags(512);

                    BadgeFigure frameFigure = (BadgeFigure) this.attributeIconFrames
                            .get(i);
                    frameFigure.setLocation(p.x + w - 15.0d - 4.0d,
                            ty - 15.0d);
                    frameFigure.setWidth(15.0d);
                    frameFigure.setHeight(15.0d);
                    frameFigure.setLineWidth(0.0f);
                    frameFigure.setFlags(512);
                    frameFigure.setEnabled(true);
                    frameFigure.setEditable(true);
                }

            }
        }
    }

    /**
     * Hook so subclasses can supply another attribute labeler.
     */
    protected AttributeLabeler getAttributeLabeler(ClassifierPresentation cp) {
        return cp.getAttributeLabeler();
    }

    /**
     * Accepts lists typed as Object because the icon lists are stored that way. Every entry is
     * cast to ChildFigure, then hidden, disabled, made read-only and deselected.
     */
    protected void hideNodes(List<? extends Object> nodes) {
        for (int i = 0; i < nodes.size(); i++) {
            ChildFigure label = (ChildFigure) nodes.get(i);
            label.setVisible(false);
            label.setEnabled(false);
            label.setEditable(false);
            label.setSelected(false);
        }
    }

    /**
     * Only notation 1 draws the third separator, across the full width at the attribute separator
     * height. Every other notation hides it.
     */
    protected void layoutSeparators() {
        if (((ClassifierPresentation) presentation)
                .getNotation() == 1) {
            Point2 p = presentation.getLocation();
            double w = presentation.getWidth();
            double y = ClassifierPresentationUtil.getAttributeSeparatorY(
                    (ClassifierPresentation) presentation);
            Point2[] pnts = separators[2].getPoints();
            pnts[0].setLocation(p.x, y);
            pnts[1].setLocation(p.x + w, y);
            separators[2].setPoints(pnts);
            separators[2].setVisible(true);
            separators[2].setEnabled(true);
        } else {
            separators[2].setVisible(false);
            separators[2].setEnabled(false);
        }
    }

    /**
     * Returns its argument so layoutTemplate can test and act in one step. Hiding also detaches
     * the rectangle from the children, and showing reattaches it only when it has no parent, so it
     * is never added twice.
     */
    private boolean setTemplateVisible(boolean isVisible) {
        templateRect.setVisible(isVisible);
        templateRect.setEnabled(isVisible);
        if (!isVisible) {
            if (templateRect.getParent() != null) {
                removeChild(templateRect);
            }
        } else if (templateRect.getParent() == null) {
            addChild(templateRect);
        }
        for (int i = 0; i < templateNodes.size(); i++) {
            BindingLabelFigure label = templateNodes.get(i);
            label.setVisible(isVisible);
            label.setEnabled(isVisible);
        }
        return isVisible;
    }

    /**
     * The template is shown only when the presentation wants it, the body is visible, and the
     * classifier has a signature with at least one parameter. The parameter labels are placed
     * before the rectangle, both inside the presentation's template bounds.
     */
    private void layoutTemplate(boolean isBodyVisible) {
        if (!setTemplateVisible(((ClassifierPresentation) presentation)
                .isTemplateVisible() && isBodyVisible && (((Classifier) presentation
                .getModelElement()).getOwnedTemplateSignature() != null) && (!((Classifier) presentation
                .getModelElement()).getOwnedTemplateSignature()
                .getOwnedParameters().isEmpty()))) {
            return;
        }
        Area marginArea = ((ClassifierPresentation) presentation)
                .getTemplateBounds();
        layoutTemplateParams(marginArea);
        layoutTemplateRect(marginArea);
    }


    /**
     * The first loop walks the labels from last to first and builds each label's text. In the
     * horizontal layout every parameter except the last gets ", " appended. The texts are
     * collected in reverse, so the second loop reads index size-i-1 to pair each label with its
     * own text. For example, parameters T and U give the texts "T, " and "U".
     */
    private void layoutTemplateParams(Area a) {

        int lineSpacing = 2;
        int padding = 4;
        double width = 0.0d;
        boolean isVertical = ((ClassifierPresentation) presentation)
                .isTemplateVertical();
        List strs = new ArrayList();
        for (int i = templateNodes.size() - 1; i > -1; i--) {
            BindingLabelFigure label = templateNodes.get(i);
            ClassifierTemplateParameter param = (ClassifierTemplateParameter) ((PresentationModel) label
                    .getModel()).getModelElement();
            String s = getParameterText(param);
            // In the vertical layout, width holds the widest text plus padding. In the horizontal
            // layout, it holds the sum of every text width plus padding.
            if (isVertical) {
                width = (width > TextMetrics.getWidth(
                        presentation
                        .getFont(), s) ? width
                        : TextMetrics.getWidth(
                        presentation
                        .getFont(), s)
                            + padding);
            } else {
                s += (i == templateNodes.size() - 1 ? ""
                        : ", ");
                width += TextMetrics.getWidth(
                        presentation
                        .getFont(), s)
                        + padding;
            }
            label.setFont(presentation
                    .getFont());
            // The edit text is the bound classifier's name, with "" for a null name. When the
            // parameter does not own a classifier, the edit text is null.
            ParameterableElement element = param.getOwnedParameteredElement();
            if (element instanceof Classifier) {
                String name = ((Classifier) element).getName();
                label.setEditText(Objects.toString(name, ""));
            } else {
                label.setEditText(null);
            }

            label.setText(s);

            strs.add(s);
        }

        // Placement starts 4 in and 2 down from the template area's corner.
        Point2 p = new Point2(a.x + 4.0D,
                a.y + 2.0D);

        for (int i = 0; i < templateNodes.size(); i++) {
            if (isVertical) {
                p = placeTemplateColumn(p, templateNodes.get(i), lineSpacing, strs.get(templateNodes.size() - i - 1)
                        .toString());
            } else {
                p = placeTemplateRow(p, templateNodes.get(i), padding, strs.get(templateNodes.size() - i - 1)
                        .toString());
            }
        }
    }

    private void layoutTemplateRect(Area a) {
        templateRect.setBounds(a.x, a.y, a.width, a.height);
    }

    /**
     * Sizes the label to its text and returns the point just right of it, so the next label in the
     * row starts where this one ends. For example, p (10,5) and a text width of 30 return (40,5).
     */
    private Point2 placeTemplateRow(Point2 p, BindingLabelFigure childFigure, double separator, String text) {
        double w = TextMetrics.getWidth(
                presentation.getFont(), text);
        double h = TextMetrics.getHeight(
                presentation.getFont(), text);

        childFigure.setBounds(p.x, p.y, w, h);
        return new Point2(p.x + w, p.y);
    }

    /**
     * Sizes the label to its text and returns a point directly below it, moved down by the
     * separator plus the text height.
     */
    private Point2 placeTemplateColumn(Point2 p, BindingLabelFigure childFigure, double separator, String text) {
        double w = TextMetrics.getWidth(
                presentation.getFont(), text);
        double h = TextMetrics.getHeight(
                presentation.getFont(), text);

        childFigure.setBounds(p.x, p.y, w, h);
        return new Point2(p.x,
                p.y + separator
                        + TextMetrics.getHeight(
                        presentation.getFont(), text));
    }

    /**
     * When the name preference is off, the label collapses to zero bounds. Otherwise it sits 10 in
     * from each side, below the stereotype and property areas and 4 below the top. For example, at
     * y 50 with stereotype height 12 and property height 0, the label's top is 66. A member count
     * change clears its selection.
     */
    protected void layoutName() {
        if (!isNameShown()) {
            nameLabel.setBounds(0.0d, 0.0d, 0.0d, 0.0d);
            nameLabel.setVisible(false);
            nameLabel.setEnabled(false);
        } else {
            ClassifierPresentation cp = (ClassifierPresentation) (PresentationModel
                    .class
                    .cast(getModel())).getPresentation();
            Point2 p = cp.getLocation();
            double w = cp.getWidth();

            nameLabel.setVisible(true);
            nameLabel.setEnabled(true);

            nameLabel.setText(cp.getLabel());
            nameLabel.setEditText(cp.getName());

            Font font = cp.getNameFont();
            nameLabel.setFont(font);

            nameLabel.setWrapped(!cp.isAutoSize() && cp.isNameWrapping());

            double tx = p.x + 10.0d;
            double ty = p.y + 4.0d + cp.getStereotypeHeight()
                    + cp.getPropertyAreaHeight();
            double tw = w - 20.0d;
            double th = cp.getNameHeight();

            nameLabel.setBounds(tx, ty, tw, th);

            if (memberCountChanged) {
                nameLabel.setSelected(false);
            }
        }
    }

    /**
     * When shown, the label is centered on the node. It sits at the top of the name area when the
     * name is shown, and at getStereotypeY otherwise.
     */
    protected void layoutStereotype() {
        if (!isStereotypeShown()) {
            stereotypeLabel.setBounds(0.0d, 0.0d, 0.0d, 0.0d);
            stereotypeLabel.setVisible(false);
            stereotypeLabel.setEnabled(false);
        } else {
            stereotypeLabel.setVisible(true);
            stereotypeLabel.setEnabled(true);

            stereotypeLabel.setFont(this.presentation
                    .getFont());

            stereotypeLabel.setText(this.presentation
                    .getStereotypeText());

            double tx = this.presentation.getCenterX()
                    - this.presentation.getStereotypeWidth() / 2.0d;
            double ty = isNameShown() ? this.presentation.getNameBottom() - this.presentation.getNameHeight()
                    : getStereotypeY();
            double tw = this.presentation.getStereotypeWidth();
            double th = this.presentation.getStereotypeHeight();
            stereotypeLabel
                    .setBounds(tx, ty, tw, th);
        }
    }

    /**
     * Gives the same Y as the name label's top in layoutName: 4 below the node plus the stereotype
     * and property area heights.
     */
    private double getStereotypeY() {
        return (this.presentation.getLocation().y
                + 4.0d + this.presentation.getStereotypeHeight() + this.presentation
                .getPropertyAreaHeight());
    }

    /**
     * The body content starts 4 below the presentation's top edge.
     */
    @Override
    protected double getBodyTop() {
        return this.presentation.getLocation().y + 4.0d;
    }

    /**
     * Showing the body drops the decoration, child view and base node and sets them to null, so
     * the icon form must rebuild them later. Hiding leaves them in place. Only separators 0 and 1
     * are toggled here.
     */
    private void setBodyVisible(boolean isVisible) {
        if (isVisible && this.decorationNode != null) {
            removeChild(this.decorationNode);
            this.decorationNode = null;
        }
        if (isVisible && childView != null) {
            removeChild(childView);
            childView = null;
        }
        if (isVisible && baseNode != null) {
            removeChild(baseNode);
            baseNode = null;
        }
        setStereotypeVisible(isVisible);

        bodyNode.setVisible(isVisible);
        bodyNode.setEnabled(isVisible);
        bodyNode.setEditable(isVisible);

        separators[0].setVisible(isVisible);
        separators[0].setEnabled(isVisible);

        separators[1].setVisible(isVisible);
        separators[1].setEnabled(isVisible);

        for (int i = 0; i < this.attributeNodes.size(); i++) {
            ChildFigure label = this.attributeNodes.get(i);
            label.setVisible(isVisible);
            label.setEnabled(isVisible);
            label.setEditable(isVisible);
        }

        for (int i = 0; i < this.operationNodes.size(); i++) {
            ChildFigure label = this.operationNodes.get(i);
            label.setVisible(isVisible);
            label.setEnabled(isVisible);
            label.setEditable(isVisible);
        }

        onVisibilityChanged(isVisible);

        setDecorationVisibleInternal(isVisible);
        setHighlightedInternal(isVisible);
    }

    /**
     * Hook called with the new visibility while the body parts are toggled; empty in this class.
     */
    protected void onVisibilityChanged(boolean isVisible) {
    }

    /**
     * Starts with both the body and the decoration hidden.
     */
    @Override
    protected void initLayers() {
        setBodyVisible(false);
        setDecorationVisible(false);
    }

    private void setStereotypeVisible(boolean isVisible) {
        if (this.stereotypeLabel != null) {
            this.stereotypeLabel.setVisible(isVisible);
            this.stereotypeLabel.setEnabled(isVisible);
            this.stereotypeLabel.setEditable(isVisible);
        }
    }

    /**
     * Showing the decoration removes any child view first. The visibility flag is applied only
     * when a decoration exists.
     */
    protected void setDecorationVisible(boolean isVisible) {
        if (isVisible && this.childView != null) {
            removeChild(this.childView);
            this.childView = null;
        }
        if (this.decorationNode != null) {
            this.decorationNode.setVisible(isVisible);
            this.decorationNode.setEnabled(isVisible);
        }
    }

    /**
     * Lays out the icon form. updateDecorations must run first so that baseNode and decorationNode
     * exist before their bounds are set, and setBodyVisible(false) then hides the box parts
     * without removing those two figures. The base node takes the presentation's location and
     * size.
     */
    private void layoutNormal() {
        ClassifierPresentation cp = (ClassifierPresentation) this.presentation;
        updateDecorations();
        setDecorationVisible(true);
        setNodesVisible(true);
        setBodyVisible(false);

        Point2 p = cp.getLocation();
        this.baseNode.setLocation(p.x, p.y);
        this.baseNode.setWidth(cp.getWidth());
        this.baseNode.setHeight(cp.getHeight());

        decorationNode.update();

        if (isNameShown() && isStereotypeShown()) {
            this.stereotypeLabel.setVisible(false);
            this.stereotypeLabel.setEnabled(false);
        }

        layoutNameLabel(cp, p);

        boolean isCompartmentsVisible = ((ClassifierPresentation) this.presentation)
                .isVisible();

        this.decorationNode.setVisible(isCompartmentsVisible);
        this.decorationNode.setEnabled(isCompartmentsVisible);
        this.baseNode.setVisible(isCompartmentsVisible);
        this.baseNode.setEnabled(isCompartmentsVisible);
    }

    /**
     * Centers the name horizontally on the node using the name's text width, and ends it at the
     * bottom of the icon bounds. For example, x 0, width 100 and text width 40 give x 30. When the
     * stereotype is shown but the name is not, the label shows the stereotype text, unless that
     * text is null or empty.
     */
    protected void layoutNameLabel(ClassifierPresentation cp, Point2 p) {

        double tw = TextMetrics.getWidth(cp.getNameFont(),
                cp.getLabel());

        this.nameLabel.setText(cp.getLabel());
        this.nameLabel.setEditText(cp.getName());
        if (isStereotypeShown() && !isNameShown()) {
            stereotypeLabel.setVisible(false);
            stereotypeLabel.setEnabled(false);
            if ((cp.getStereotypeText() != null)
                    && (!cp.getStereotypeText().equals(""))) {
                this.nameLabel.setText(cp.getStereotypeText());
            }
            this.nameLabel.setVisible(true);
            this.nameLabel.setEnabled(true);
        }
        this.nameLabel.setFont(getLabelFont());
        double tx = p.x + cp.getWidth() / 2.0d - tw / 2.0d;
        double ty = cp.getIconBounds().getMaxY()
                - this.presentation.getNameHeight();
        double width = tw;
        double height = this.presentation.getNameHeight();
        this.nameLabel.setBounds(tx, ty, width, height);
        this.nameLabel.setWrapped(false);
        boolean isCompartmentsVisible = ((ClassifierPresentation) this.presentation)
                .isVisible();
        boolean isNameCompartmentVisible = ((ClassifierPresentation) this.presentation)
                .isNameVisible();
        // The name is visible only when both the presentation and its name compartment are
        // visible.
        if (isCompartmentsVisible && isNameCompartmentVisible) {
            nameLabel.setVisible(true);
            nameLabel.setEnabled(true);
        } else {
            nameLabel.setVisible(false);
            nameLabel.setEnabled(false);
        }
    }

    @Override
    protected Font getLabelFont() {
        return ((ClassifierPresentation) this.presentation)
                .getNameFont();
    }

    /**
     * An empty selection area counts as a hit. Otherwise the visible body is tested, or the
     * visible base node when the body is hidden, and the name label's rectangle is tested too.
     * When neither the body nor the base node is visible, the result is false.
     */
    public boolean intersectsBounds(Area selectionArea) {
        if (selectionArea.isEmpty()) {
            return true;
        }
        BadgeFigure hitFigure = null;
        if (bodyNode.isVisible()) {
            hitFigure = bodyNode;
        } else if (baseNode != null
                   && baseNode.isVisible()) {
            hitFigure = baseNode;
        }
        return hitFigure != null
               && (selectionArea
                               .intersects(hitFigure
                                               .getLeft(),
                                       hitFigure.getTop(),
                                       hitFigure
                                                       .getWidth(),
                                       hitFigure.getHeight())
                   || selectionArea.intersects(nameLabel.getX(),
                   nameLabel.getY(), nameLabel.getWidth(),
                   nameLabel.getHeight()));
    }

    /**
     * The name is shown when the preference has no value at all, and otherwise follows its boolean
     * value.
     */
    protected boolean isNameShown() {
        if (PreferenceStore.instance
                .getValue("view.diagram.show_name") == null) {
            return true;
        }
        return PreferenceStore.instance
                .getBoolean("view.diagram.show_name");
    }

    private boolean isStereotypeShown() {
        return false;
    }

    private void setIconsVisible(boolean isVisible) {
        setIconListVisible(attributeIcons, isVisible);
        setIconListVisible(attributeIconFrames, isVisible);
        setIconListVisible(operationIconFrames, isVisible);
        setIconListVisible(operationIcons, isVisible);
    }

    /**
     * A null list is skipped. Every entry is cast to ChildFigure through a raw list.
     */
    private void setIconListVisible(List<Object> icons, boolean isVisible) {
        if (icons != null) {
            for (ChildFigure iconFigure : (List<ChildFigure>) (List) icons) {
                iconFigure.setVisible(isVisible);
                iconFigure.setEnabled(isVisible);
            }
        }
    }

    /**
     * True only for a template signature with at least one parameter; the same test is used by
     * isIconsInline below.
     */
    @Override
    protected boolean hasExtraMargin() {
        TemplateSignature signature = ((Classifier) presentation
                .getModelElement()).getOwnedTemplateSignature();
        return (signature != null)
               && (!signature.getOwnedParameters().isEmpty());
    }

    @Override
    protected boolean isIconsInline() {
        TemplateSignature signature = ((Classifier) presentation
                .getModelElement()).getOwnedTemplateSignature();
        return (signature != null)
               && (!signature.getOwnedParameters().isEmpty());
    }

    /**
     * Puts the diagram icon and its mask at the right edge of the template's outer bounds, 16
     * above its top.
     */
    @Override
    protected void layoutIconsRight() {
        Area marginArea = ((ClassifierPresentation) presentation)
                .getTemplateOuterBounds();
        diagramIcon.setLocation(marginArea.getX()
                + marginArea.getWidth(), marginArea.getY() - 16.0d);
        diagramIconMask.setLocation(marginArea.getX() + marginArea
                .getWidth(), marginArea.getY() - 16.0d);
    }

    /**
     * Lines the icons up to the right of the template's outer bounds, 20 apart, leaving the first
     * slot for the diagram icon when there is one. For example, with a diagram icon, three icons
     * get offsets 20, 40 and 60.
     */
    @Override
    protected void layoutInlineIcons() {
        boolean isDiagramIcon = hasDiagramIcon(presentation);
        if (iconNodes != null) {
            double xoffset = 0.0d;
            if (isDiagramIcon) {
                xoffset += 20.0d;
            }
            Area marginArea = ((ClassifierPresentation) presentation)
                    .getTemplateOuterBounds();

            for (int i = 0; i < iconNodes.length; i++) {
                iconNodes[i].setLocation(marginArea.getX()
                        + marginArea.getWidth() + xoffset,
                        marginArea
                                        .getY() - 16.0d);
                xoffset += 20.0d;
            }
        }
    }

    /**
     * Releases the inherited and extra nodes, then the template, extra, name, attribute and
     * operation figures.
     */
    protected void cleanupNodes() {
        disposeInheritedNodes();
        disposeExtraNodes();

        releaseChildren(this.templateNodes);
        releaseChildren(this.extraNodes);

        releaseChild(nameLabel);

        releaseChildren(this.attributeNodes);
        releaseChildren(this.operationNodes);
    }

    /**
     * Built only for notation 1 with stereotype icons, and only once. It forwards events to both
     * the body and the template rectangle, so createTemplateRect must have run first.
     */
    protected void createHighlightNode() {
        PresentationModel model = (PresentationModel) getModel();
        ClassifierPresentation cp = (ClassifierPresentation) model
                .getPresentation();
        if (cp.getNotation() == 1
                    && !cp.getStereotypeIcons().isEmpty()
                    && highlightNode == null) {
            int mask = 0 | 4 | 1;
            highlightNode = new BadgeFigure();
            highlightNode.setFlags(mask);
            highlightNode.setFilled(false);
            highlightNode.setLineWidth(0.0f);
            highlightNode.setModel(model);
            highlightNode.setDepth(-1);
            highlightNode.addListener(bodyNode);
            highlightNode.addListener(templateRect);
            addChild(
                    highlightNode);
        }
    }

    /**
     * Covers the header band: 4 plus the stereotype, property area and name heights plus 4. For
     * example, heights 12, 0 and 16 give 36.
     */
    protected void layoutHighlight() {
        if (highlightNode != null) {
            ClassifierPresentation cp = (ClassifierPresentation) (PresentationModel
                    .class
                    .cast(getModel())).getPresentation();
            Point2 location = cp.getLocation();
            double width = cp.getWidth();
            double height = 4.0d
                            + this.presentation.getStereotypeHeight()
                            + this.presentation
                                    .getPropertyAreaHeight()
                            + this.presentation.getNameHeight() + 4.0d;

            highlightNode.setVisible(true);
            highlightNode.setEnabled(true);
            highlightNode.setBounds(location.x, location.y, width,
                    height);
            highlightNode.setEditable(true);
        }
    }

    private void setHighlightDepth(int depthBase) {
        if (highlightNode != null) {
            highlightNode.setDepth(depthBase);
        }
    }

    /**
     * Creates or re-registers the buttons, then shows, moves or drops each one, and puts them all
     * three depth steps below the view.
     */
    protected void initButtons() {
        createToolButtons();
        updateAttributeButton();
        updateMethodButton();
        updateRelationButtons();
        setToolDepth(getDepth() - 3);
    }

    protected void createToolButtons() {
        createAttributeButton();
        createMethodButton();
        createRelationButton();
    }

    /**
     * Built once with its icon and localized label, then registered with the view on every call.
     */
    private void createAttributeButton() {
        if (createAttributeButton == null) {
            IconHandle icon = new IconHandle(
                    (ImageIcon) IconProvider.getCreateAttributeIcon());
            String label = MessageBundle.getBundle().getString(
                    "diagram.editor.action.create_attribute");
            int placement = 1;
            createAttributeButton = new ActivityNodeBadge(icon, label, placement);
        }
        registerTool(createAttributeButton);
    }

    /**
     * Built once with its icon and localized label, then registered with the view on every call.
     */
    private void createMethodButton() {
        if (createMethodButton == null) {
            IconHandle icon = new IconHandle(
                    (ImageIcon) IconProvider.getCreateMethodIcon());
            String label = MessageBundle.getBundle().getString(
                    "diagram.editor.action.create_method");
            int placement = 1;
            createMethodButton = new ActivityNodeBadge(icon, label, placement);
        }
        registerTool(createMethodButton);
    }

    protected void createRelationButton() {
        ensureRelationButton();
    }

    /**
     * Builds the relation drop-down button once, with its popup enabled and the first entry as
     * default, then registers it on every call.
     */
    private void ensureRelationButton() {

        if (relationButton == null) {
            String labelKey = getRelationLabelKey();
            String mode = getRelationMode();
            IconHandle icon = getRelationIcon();
            relationButton = new ToolButton(icon, mode, 1, labelKey);
            relationButton.setPopupEnabled(true);
            relationButton.setDefaultIndex(0);

        }
        registerTool(this.relationButton);
    }

    /**
     * Elements excluded from layout get the dependency icon; all others get the association icon.
     */
    private IconHandle getRelationIcon() {
        if (LabelPlacement
                .isExcludedFromLayout(this.presentation)) {
            return new IconHandle((ImageIcon) IconProvider
                    .getDependencyIcon());
        }
        return new IconHandle(
                (ImageIcon) IconProvider.getAssociationIcon());
    }

    /**
     * The mode string follows the same rule as the icon: dependency mode for excluded elements,
     * association mode otherwise.
     */
    private String getRelationMode() {
        if (LabelPlacement
                .isExcludedFromLayout(this.presentation)) {
            return "SetMode%CreateDependencyMode";
        }
        return "SetMode%CreateAssociationMode";
    }

    /**
     * The checks run in this order: excluded from layout, then actor, then interface, then the
     * class key as fallback. An element matching several cases gets the first one.
     */
    protected String getRelationLabelKey() {
        if (LabelPlacement
                .isExcludedFromLayout(this.presentation)) {
            return "diagramview.button.component_class.drop_down_relation";
        }
        if (isActor()) {
            return "diagramview.button.actor.drop_down_relation";
        }
        if (isInterface()) {
            return "diagramview.button.interface.drop_down_relation";
        }
        return "diagramview.button.class.drop_down_relation";
    }

    // Collects the action names of the menu groups listed under the given key; a leading "*c" is stripped.
    private Set<String> loadActionNames(String labelKey) {
        ResourceBundleAccess bundle = MessageBundle.getBundle();
        Set actionNames = new HashSet();
        String[] actionGroups = bundle.getStringArray(labelKey);
        for (int i = 0; i < actionGroups.length; i++) {
            // Entries equal to "-" are skipped without being looked up. Names that are null or
            // empty are not added.
            if (!actionGroups[i].equals("-")) {
                String[] actionKeys = bundle.getStringArray(actionGroups[i]);
                for (int j = 0; j < actionKeys.length; j++) {
                    String name = bundle.getString(actionKeys[j]
                                                           + ".action");
                    if (!Strings.isNullOrEmpty(name)) {
                        if (name.startsWith("*c")) {
                            actionNames.add(name.substring(2));
                        } else {
                            actionNames.add(name);
                        }
                    }
                }
            }
        }
        return actionNames;
    }

    /**
     * The key follows getRelationLabelKey, so actors, interfaces, excluded elements and plain
     * classes each get their own cached set. The first query for a key loads it from the bundle,
     * and later queries only read the cache.
     */
    protected boolean isActionAllowed(String actionName) {
        String key = getRelationLabelKey();
        if (!actionNameCache.containsKey(key)) {
            actionNameCache
                    .put(key, loadActionNames(key));
        }
        return actionNameCache.get(key).contains(
                actionName);
    }

    /**
     * The button is removed and set to null when attributes are hidden, the node is not editable,
     * the notation is 1, or the element is an Actor. Otherwise it is shown and moved next to
     * separator 0.
     */
    private void updateAttributeButton() {
        ClassifierPresentation cp = (ClassifierPresentation) this.presentation;
        if (createAttributeButton != null) {
            if ((!cp.isAttributesVisible())
                || (!isEditable(cp))
                || isComponentStyle()
                || isActor()) {
                removeTool(createAttributeButton);
                createAttributeButton = null;
            } else {
                showTool(createAttributeButton);
                createAttributeButton.setLocation(getAttributeButtonPos());
            }
        }
    }

    /**
     * Applies the same rules as updateAttributeButton, but keys on operation visibility and
     * positions the button against separator 1.
     */
    private void updateMethodButton() {
        ClassifierPresentation cp = (ClassifierPresentation) this.presentation;
        if (createMethodButton != null) {
            if ((!cp.isOperationsVisible())
                || (!isEditable(cp))
                || isComponentStyle()
                || isActor()) {
                removeTool(createMethodButton);
                createMethodButton = null;
            } else {
                showTool(createMethodButton);
                createMethodButton.setLocation(getMethodButtonPos());
            }
        }
    }

    /**
     * True exactly when the notation is 1.
     */
    protected boolean isComponentStyle() {
        return ((ClassifierPresentation) this.presentation)
                .getNotation() == 1;
    }

    protected void updateRelationButtons() {
        updateRelationButton();
    }

    /**
     * The button is dropped when the presentation is excluded from dragging, when
     * canShowRelationButton forbids it, or when no position can be computed. Otherwise it is shown
     * at the computed position.
     */
    private void updateRelationButton() {
        if (this.relationButton != null) {
            if ((LabelPlacement.isExcludedFromDrag(this.presentation))
                        || (!canShowRelationButton())) {
                removeTool(this.relationButton);
                this.relationButton = null;
            } else {
                Point2 location = getRelationButtonPos();
                if (location == null) {
                    removeTool(this.relationButton);
                    this.relationButton = null;
                } else {
                    showTool(this.relationButton);
                    this.relationButton.setLocation(location);
                }
            }
        }
    }

    /**
     * Hook for subclasses; always true here.
     */
    protected boolean canShowRelationButton() {
        return true;
    }

    /**
     * The button sits 3 in from the node's right edge and is centered vertically on separator 0.
     * For example, x 100, width 200 and a 16x16 button on a line at y 80 give (281, 72).
     */
    private Point2 getAttributeButtonPos() {
        Point2 loc = this.presentation.getLocation();
        double width = this.presentation.getWidth();
        double buttonWidth = this.createAttributeButton
                .getWidth();
        double buttonHeight = this.createAttributeButton.getHeight();
        double x = loc.x + width - buttonWidth - 3.0d;
        double y = this.separators[0].getPoints()[0].getY()
                   - buttonHeight / 2.0d;
        return new Point2(x, y);
    }

    /**
     * Uses the same placement as the attribute button, centered on separator 1 instead.
     */
    private Point2 getMethodButtonPos() {
        Point2 loc = this.presentation.getLocation();
        double width = this.presentation.getWidth();
        double buttonWidth = this.createMethodButton.getWidth();
        double buttonHeight = this.createMethodButton.getHeight();
        double x = loc.x + width - buttonWidth - 3.0d;
        double y = this.separators[1].getPoints()[0].getY()
                   - buttonHeight / 2.0d;
        return new Point2(x, y);
    }

    /**
     * The position comes from LabelPlacement with popups disallowed, because isPopupAllowed always
     * returns false here.
     */
    private Point2 getRelationButtonPos() {
        ClassifierPresentation cp = (ClassifierPresentation) this.presentation;
        return LabelPlacement
                .classifierLabelPosition(cp,
                        this.relationButton,
                        isPopupAllowed(cp));
    }

    private boolean isPopupAllowed(ClassifierPresentation cp) {
        return false;
    }

    /**
     * Matches the condition of update's box branch, minus the notation-2 case with a presentation
     * object. For example, notation 2 with a presentation object is not editable, and notation 0
     * is.
     */
    protected boolean isEditable(LabelPresentation lp) {
        return (!(lp.getNotation() == 1
                  || lp.getNotation() == 3)
                || !ObjectNodeUtils.hasIconForm(lp
                .getModelElement()))
                && !(lp.getNotation() == 2 && hasPresentationObject());
    }

    /**
     * Follows the same precedence as getRelationLabelKey. The result is null when the matching
     * static setter has not been called.
     */
    protected Object[] getToolArray() {
        if (LabelPlacement
                .isExcludedFromLayout(this.presentation)) {
            return componentTools;
        }
        if (isActor()) {
            return actorTools;
        }
        return classTools;
    }

    protected boolean isActor() {
        return this.presentation.getModelElement() instanceof Actor;
    }

    private boolean isInterface() {
        return this.presentation.getModelElement() instanceof Interface;
    }

    /**
     * Although it is an instance method, it writes the static field, so it changes the class tools
     * for every instance.
     */
    public void setClassTools(Object[] classTools) {
        ClassifierNodeView.classTools = classTools;
    }

    public static void setActorTools(Object[] o) {
        actorTools = o;
    }

    public static void setComponentTools(Object[] o) {
        componentTools = o;
    }

    /**
     * Joins the non-null parts returned by the utility in order, with no separator. When every
     * part is null, the result is an empty string.
     */
    public static String getParameterText(ClassifierTemplateParameter param) {
        String[] strs = ClassifierPresentationUtil.getParameterParts(param);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < strs.length; i++) {
            if (strs[i] != null) {
                sb.append(strs[i]);
            }
        }
        return sb.toString();
    }

    /**
     * Only the component style (notation 1) has body bounds: the area below the stereotype,
     * property and name heights. For example, y 50, height 100 and header heights 12, 0 and 16
     * give a body from y 78 with height 72. Every other notation returns null.
     */
    public Area getBodyBounds() {
        ClassifierPresentation cp = (ClassifierPresentation) (PresentationModel
                .class
                .cast(getModel())).getPresentation();
        if (isComponentStyle()) {
            Point2 p = cp.getLocation();
            double bodyOffset = cp.getStereotypeHeight()
                                + this.presentation
                                        .getPropertyAreaHeight()
                                + cp.getNameHeight();
            double x = p.x;
            double y = p.y + bodyOffset;
            double width = cp.getWidth();
            double height = cp.getHeight() - bodyOffset;

            return new Area(x, y, width, height);
        }
        return null;
    }

    /**
     * Delegates to getBodyBounds, so it returns null except in notation 1.
     */
    @Override
    public Area getBounds() {
        return getBodyBounds();
    }

    /**
     * Highlighting the view is the body's highlight state; the reader below returns the same flag.
     */
    @Override
    public void setHighlighted(boolean b) {
        bodyNode.setHighlighted(b);
    }

    @Override
    public boolean isHighlighted() {
        return bodyNode.isHighlighted();
    }
}
