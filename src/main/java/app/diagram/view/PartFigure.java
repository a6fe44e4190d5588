/*
 * Draws a part backed by a UML Property as a group of child figures kept in step with its
 * PartPresentation. These figures are a property box, a name label, an optional header node,
 * binding labels, corner markers, an optional user icon, and, for Actor-typed properties, either a
 * small actor figure or a full-size object figure in place of the box. update() is the single
 * rebuild path: it creates missing figures, applies styles and depths, then lays everything out
 * from the presentation's location and size. setSelected and every notification that passes the
 * validity check go through it. The presentation's notation number, together with whether the
 * property's type is an Actor, picks the form, and switching forms removes the other form's
 * figures. classifierPresentation is shared state: it holds the size and position of whichever
 * actor figure was created last.
 */
package app.diagram.view;

import javax.swing.ImageIcon;

import net.dalvavo.golf.geom2D.Area;
import net.dalvavo.golf.geom2D.Point2;
import net.dalvavo.golf.widget.WidgetStyle;
import net.dalvavo.jmodel.ClassifierPresentation;
import net.dalvavo.jmodel.JmodelFactory;
import net.dalvavo.jmodel.LabelPresentation;
import net.dalvavo.jmodel.PartPresentation;
import net.dalvavo.jmodel.PresentationModel;
import net.dalvavo.jmodel.ViewStyles;
import net.dalvavo.jomt.jutil.DiagramFactory;

import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.uml2.uml.Actor;
import org.eclipse.uml2.uml.Property;
import org.eclipse.uml2.uml.Type;

/**
 * Figure of a part, with its name label and property node.
 */
public class PartFigure extends NodeView implements PartFigureContract {

    /**
     * Box over the part's whole bounds. It is created once by updatePropertyNode and is null in
     * the actor-property form, where setObjectVisible and setNodesActive(false) remove it.
     */
    protected BadgeFigure propertyNode;
    private IconFigure userIconNode;
    /**
     * Half the user icon's width and height, recomputed on each layoutCornerMarkers call and zero
     * without an icon.
     */
    private double iw = 0;
    private double ih = 0;

    /**
     * Node over the header and name band. It is created only once some child part is visible and
     * is kept afterwards; its visibility then follows the part's own.
     */
    private BadgeFigure innerNode;

    private ActorIconView objectFigure;

    private ClassifierBaseView actorFigure;

    /**
     * Replaced each time an actor figure or object figure is built; the layout code moves it
     * before calling update on that figure.
     */
    private ClassifierPresentation classifierPresentation;

    /**
     * Base size of the object figure; the actor figure is built at half of it, 10 by 12.5.
     */
    private double objectWidth = 20;
    private double objectHeight = 25;

    public PartFigure(LabelPresentation labelPresentation) {
        super(labelPresentation);
    }

    @Override
    public void setSelected(boolean isSelected) {
        // The property node is preferred over the main node, the same order hasSelectedChild uses
        // to read the selection back.
        if (propertyNode != null) {
            propertyNode.setSelected(isSelected);
        } else if (mainNode != null) {
            mainNode.setSelected(isSelected);
        }
        update();
    }

    @Override
    public void update() {
        setDepth(labelPresentation.getDepth());
        // Nodes are built before the style and depth passes because those dereference nameLabel,
        // which createLabelNode may be creating in this call.
        buildNodes();
        updateColorStyles();
        updateNodeDepths();

        // Notation 2 on a compact part hands the whole layout to refreshLayout; every other case
        // runs the detailed chain below.
        if (labelPresentation.getNotation() == 2 && isCompact()) {
            refreshLayout();
        } else {
            updatePropertyLayout();
            updateBindingLabels();
            updateLabelLayout();
            layoutInnerNode();
            updateVisibility();
            updateIconPosition();
        }
        // Decorations and corner markers are refreshed in both branches.
        updateDecorations();
        updateCornerMarkers();
    }

    private void layoutInnerNode() {
        if (innerNode != null) {
            // Set bounds and visibility of inner node
            PartPresentation presentation = (PartPresentation) ((PresentationModel) getModel()).getPresentation();
            Point2 location = presentation.getLocation();
            double width = presentation.getWidth();
            // The band spans header plus name height; for example, location (100,50), width 200,
            // header 20 and name 15 give bounds (100,50,200,35).
            double height = presentation.getHeaderHeight() + presentation.getNameHeight();

            innerNode.setVisible(true);
            innerNode.setSelectable(true);
            innerNode.setBounds(location.x, location.y, width, height);
            innerNode.setDraggable(true);
        }
    }

    @Override
    protected void updateBindingLabels() {
        // Show or hide binding label.
        // If the part's type is an actor, the binding label is not shown.
        if (labelPresentation.isBindingShown() && !isActorPropertyPart() && !isActorTypedPart()) {
            setBindingLabelsVisible(true);
        } else {
            setBindingLabelsVisible(false);
        }
        super.updateBindingLabels();
    }

    @Override
    public void handleNotification(Notifier notifier, Object featureValue) {
        if (!labelPresentation.isValid()) {
            return;
        }

        // Selection is read before update because update can remove the property node; selectChild
        // then reapplies it to whichever node exists afterwards.
        boolean selected = hasSelectedChild();

        update();

        if (selected) {
            selectChild();
        }
    }

    private boolean hasSelectedChild() {
        boolean selected = false;
        if (propertyNode != null && propertyNode.isSelected()) {
            selected = true;
        } else if (mainNode != null && mainNode.isSelected()) {
            selected = true;
        }
        return selected;
    }

    private void selectChild() {
        // When the name label holds the selection, the box and main node are left unmarked.
        if (!nameLabel.isSelected()) {
            if (propertyNode != null) {
                propertyNode.setSelected(true);
            } else if (mainNode != null) {
                mainNode.setSelected(true);
            }
        }
    }

    protected void updateNodeDepths() {
        // Depths are relative to this figure's own: with depth 5, the property node, icon and
        // inner node get 4, the actor figure, name and binding labels 3, and handles and markers
        // 5.
        int depth = getDepth();

        if (propertyNode != null) {
            propertyNode.setDepth(depth - 1);
        }
        if (actorFigure != null) {
            actorFigure.setDepth(depth - 2);
        }
        if (userIconNode != null) {
            userIconNode.setDepth(depth - 1);
        }

        nameLabel.setDepth(depth - 2);

        setBindingLabelDepth(depth - 2);
        setInnerNodeDepth(depth - 1);
        setHandleDepth(depth);
        setMarkerDepth(depth);
    }

    private void setInnerNodeDepth(int depth) {
        if (innerNode != null) {
            innerNode.setDepth(depth);
        }
    }

    protected void buildNodes() {
        updateUserIcon();
        // The property node is settled before the label and inner node are created, so a new label
        // or inner node can be wired to it through addListener.
        updatePropertyNode();
        createLabelNode();
        createInnerNode();
        buildBindingLabels();
        buildMarkers();
        // resetStates comes last since it touches the name label and property node created above.
        resetStates();
    }

    protected void createInnerNode() {
        PresentationModel model = (PresentationModel) getModel();
        
        // The node is only ever created here, never removed, so it stays after the last visible
        // child is hidden.
        if (hasVisibleChild((PartPresentation)model.getPresentation())) {
            if (innerNode == null) {
                int features = 0 | 4 | 1;

                innerNode = new BadgeFigure();
                innerNode.setFlags(features);
                innerNode.setResizable(false);
                innerNode.setLineWidth(0.0f);
                innerNode.setModel(model);
                innerNode.setDepth(-1);

                // Without a property node, as in the actor-property form, the inner node gets no
                // listener.
                if (propertyNode != null) {
                    innerNode.addListener(propertyNode);
                }

                addChild(innerNode);
            }
        }
    }
    private boolean hasVisibleChild(PartPresentation partPresentation) {
        // Only direct children count; non-part children and hidden parts are skipped, and an empty
        // list gives false.
        for (Object child : partPresentation.getChildren()) {
            if (child instanceof PartPresentation) {
                if (((PartPresentation)child).isVisible()) {
                    return true;
                }
            }
        }
        return false;
    }
    private void updateUserIcon() {
        // The icon is rebuilt on every update, so a changed or cleared "user_icon" property takes
        // effect; a value that isn't an ImageIcon fails the cast.
        if (userIconNode != null) {
            this.removeNode(this.userIconNode);
            userIconNode = null;
        }
        ImageIcon icon = (ImageIcon)properties.get("user_icon");

        if (icon == null) {
            return;
        }

        IconHandle handle = new IconHandle(icon);
        userIconNode = new IconFigure(handle);

        this.handleChild(userIconNode);
    }

    @Override
    protected void removeNodes() {
        // Removal goes through setNodesActive(false), which drops the property node and, unless
        // the part is Actor-typed, the actor figure.
        setNodesActive(false);
    }

    // Create the name labelNode.
    protected void createLabelNode() {
        // Created once; text, font, alignment and underline are set again on every
        // updateLabelLayout call.
        if (nameLabel == null) {
            nameLabel = DiagramFactory.getInstance().createLabel();

            nameLabel.setFont(labelPresentation.getFont());
            nameLabel.setAlignment((byte) 1);
            nameLabel.setModel(getModel());
            nameLabel.setLineWidth(0.0f);
            nameLabel.setUnderlined(false);

            int features = 0 | 0x40 | 0x80;
            nameLabel.setFlags(features);
            nameLabel.setFlags(features);
            

            // The new label is registered on the box when it exists, otherwise on the main node.
            if (propertyNode != null) {
                propertyNode.addListener(nameLabel);
            } else if (mainNode != null) {
                mainNode.addListener(nameLabel);
            }

            this.handleChild(nameLabel);
        }
    }

    // Create the property Node.
    protected void updatePropertyNode() {
        PresentationModel model = (PresentationModel) getModel();
        PartPresentation presentation = (PartPresentation) ((PresentationModel) getModel()).getPresentation();
        
        // If part of property is actor, display object icon
        if (isActorPropertyPart()) {
            createObjectFigure();
        } else {
            
            if (propertyNode == null) {
                propertyNode = new BadgeFigure();

                // The box gets its own model wrapping the part's, tagged "property" as its user
                // object.
                PresentationModel propertyModel = new PresentationModel(model);
                propertyModel.setUserObject("property");
                propertyNode.setModel(propertyModel);

                propertyNode.setFlags(0 | 4 | 1);

                propertyNode.setResizable(true);
                propertyNode.setSelectionMode(2);
                propertyNode.addListener(propertyNode);
                propertyNode.addListener(this);

                this.handleChild(propertyNode);
            }
            
            // Expansion is recomputed from visible child parts on each update, so a value set
            // through setChildPartsShown lasts only until the next update.
            if (hasVisibleChild(presentation)) {
                propertyNode.setExpanded(true);
            } else {
                propertyNode.setExpanded(false);
            }
            propertyNode.setVisible(true);
            propertyNode.setSelectable(true);            
            propertyNode.setDraggable(true);

            // Actor-typed parts keep the box and add the small actor figure on top.
            if (isActorTypedPart()) {
                createActorFigure();
            }
            
        }
    }

    private void createActorFigure() {
        if (actorFigure == null) {
            PresentationModel model = (PresentationModel) getModel();
            actorFigure = createClassifierFigure();
            actorFigure.setSelectionMode(2);

            // The actor figure gets its own wrapper model, tagged "object".
            PresentationModel actorModel = new PresentationModel(model);
            actorModel.setUserObject("object");
            actorFigure.setModel(actorModel);

            addChild(actorFigure);
        }
    }

    private ClassifierBaseView createClassifierFigure() {
        ClassifierBaseView clsFigure = null;
        classifierPresentation = JmodelFactory.INSTANCE.createClassifierPresentation();
        double scale = 0.5;
        // Half of the base size: 20 * 0.5 by 25 * 0.5 gives 10 by 12.5.
        classifierPresentation.setSize(objectWidth * scale, objectHeight * scale);
        getPartType();
        clsFigure = new ActorIconView(classifierPresentation);
        return clsFigure;
    }

    private boolean isActorTypedPart() {
		// Notation 3 with an Actor type; a part with no type gives false, and this can never be
		// true together with isActorPropertyPart.
		return labelPresentation.getNotation() == 3 
				&& getPartType() instanceof Actor; 
	}

	@Override
	public void setSelectedState() {
		nameLabel.setState((byte) 2);
        WidgetStyle style = ViewStyles.getStyle(labelPresentation);
        if (style != null) {
            nameLabel.setTextStyle(style);
        }
        nameLabel.setFontStyle((byte) 2);
        if (propertyNode != null) {
            propertyNode.setLineStyle(ViewStyles.getLineStyle(labelPresentation));
        }
        if (actorFigure != null) {
            actorFigure.setState((byte) 2);
        }

        setBindingLabelStates((byte) 2, (byte) 2);
	}

    public void resetStates() {
        if (propertyNode != null) {
            propertyNode.setState((byte) 2);
            propertyNode.setTextState((byte) 2);
            propertyNode.setFontStyle((byte) 7);
        }
        nameLabel.setState((byte) 2);
        nameLabel.setFontStyle((byte) 2);
        // setSelectedState runs last and sets the name label's state again, also taking its text
        // style from ViewStyles when one exists.
        setSelectedState();
    }

    public void updateColorStyles() {
        if (propertyNode != null) {
            propertyNode.setColorStyle((byte) 3);
        }
        nameLabel.setColorStyle((byte) 1);
    }

    public Area getChildArea() {
        PartPresentation presentation = (PartPresentation) ((PresentationModel) getModel()).getPresentation();
        Point2 location = presentation.getLocation();

        // The child area starts 25 below the header and name band; location (100,50), width 200,
        // height 150, header 20 and name 15 give dy 60 and area (100,110,200,90).
        double dy = 25 + presentation.getHeaderHeight() + presentation.getNameHeight();
        double x = location.x;
        double y = location.y + dy;
        double width = presentation.getWidth();
        // A part shorter than dy yields a negative height; the code does not clamp it.
        double height = presentation.getHeight() - dy;

        Area area = new Area(x, y, width, height);

        return area;
    }

    public void setChildPartsShown(boolean isShown) {
        // The property node holds the flag. The actor-property form has none and shows no child
        // parts.
        if (propertyNode != null) {
            propertyNode.setExpanded(isShown);
        }
    }

    public boolean isChildPartsShown() {
        // Always false in the actor-property form, which has no box.
        return propertyNode != null && propertyNode.isExpanded();
    }

    // Set the label positions.
    protected void updateLabelLayout() {
        // Set the label text.

        nameLabel.setText(this.labelPresentation.getLabel());
        this.nameLabel.setSubtitle(((PartPresentation)this.labelPresentation).getSubText());

        Point2 location = this.labelPresentation.getLocation();
        nameLabel.setFont(this.labelPresentation.getFont());
        double nlw = this.labelPresentation.getWidth();
        // With width 200 the label is 180 wide and starts at location.x + 10.
        nlw -= 20; // 10 pixels on both sides.

        // Set the left-top corner for the name label.
        double x = location.x + 10;

        double w = nlw;
        double h = 15;
        // Each branch below replaces this 0.0.
        double y = 0.0;

        // If the name spans several lines, lay it out as multi-line text.
        PartPresentation part = (PartPresentation) this.labelPresentation;
        int count = part.getLineCount(this.labelPresentation.getLabel());
        // Multi-line names switch to alignment 0 and take their height from the text; single-line
        // names keep alignment 1 and 15.
        if (count > 1) {
            nameLabel.setAlignment((byte) 0);
            h = part.getTextHeight(part.getLabel());
        } else {
            nameLabel.setAlignment((byte) 1);
        }

        if (part.isUnderlineSuppressed()) {
            this.nameLabel.setUnderlined(false);
        } else {
            this.nameLabel.setUnderlined(true);
        }

        // A zero header wins over both actor forms, so their special placement applies only when
        // the part has a header.
        if (part.getHeaderHeight() == 0) {
            y = computeLabelY(location, h);
        } else if (isActorTypedPart()) {
    		y = computeLabelY(location, h) + 10;
    	} else if (isActorPropertyPart()) {
			// The actor-property name is centred on the part and sits on its bottom edge, sized to
			// the name width rather than the label width.
			x = part.getCenterX() - part.getNameWidth() / 2;
			y = part.getBottom() - part.getNameHeight();
			w = this.labelPresentation.getNameWidth();
		}else {
            y = location.y + part.getHeaderHeight() + 10;
        }

        nameLabel.setBounds(x, y, w, h);

        if (isActorTypedPart()) {
            double offsetX = 10;
            // The small actor figure is right-aligned 10 inside the part: right edge 300 and width
            // 10 put it at x 280.
            classifierPresentation.setLocation(new Point2(part.getRightX() - offsetX - classifierPresentation.getWidth(), getIconY()));
            actorFigure.update();
        }
    }

    protected double computeLabelY(Point2 location, double h) {
        // Any child, visible or not and of any kind, moves the label to the top.
        if (!((PartPresentation) labelPresentation).getChildren().isEmpty()) {
            return location.y + 10.0;
        }
        // Otherwise the label is centred vertically: location.y 50, height 100 and h 15 give 92.5.
        return location.y + labelPresentation.getHeight() / 2.0 - h / 2.0;
    }

    // Set the property positions.
    protected void updatePropertyLayout() {

    	// if part of property's type is actor show object icon.
    	if (isActorPropertyPart()) {
    		layoutObjectAsAttribute();
    	} else {
    		// This removes any object figure from an earlier actor-property form and shows the box
    		// again.
    		setNodesActive(true);
    		
    		// The box can be null here only if setNodesActive(false) removed it earlier.
    		if (propertyNode == null) {
                return;
            }

            PartPresentation presentation = (PartPresentation) this.labelPresentation;

            // Update location and direction of property node.
            if (!presentation.isLabelOnTop()) {
                // The label sits on top or bottom according to isLabelOnTop, which also changes
                // the anchor sides.
                propertyNode.setAnchorSides(5);
                propertyNode.setLabelPosition((byte) 2);
            } else {
                propertyNode.setAnchorSides(1);
                propertyNode.setLabelPosition((byte) 0);
            }

            Point2 location = this.labelPresentation.getLocation();
            double x = location.x;
            double y = location.y;
            double w = this.labelPresentation.getWidth();
            double h = this.labelPresentation.getHeight();

            // The box covers the whole presentation bounds.
            this.propertyNode.setBounds(x, y, w, h);
    	}
    }

	protected void setNodesActive(boolean isActive) {
		if (isActive) {
			resetMainNode();
			resetMainNodeStyle();

			removeObjectFigure();
			
			if (propertyNode != null) {
				propertyNode.setVisible(isActive);
				propertyNode.setSelectable(isActive);
				propertyNode.setDraggable(isActive);
			}
			
			// Binding labels are shown again unless the part is Actor-typed.
			setBindingLabelsVisible(!isActorTypedPart());			
		} else {
			// The false branch is used by removeNodes and by the actor-property layout, which
			// draws no box.
			removePropertyNode();
		}
		
		// Both branches end here, so the actor figure survives only while the part is Actor-typed.
		updateActorFigure(isActorTypedPart());
	}
    
    protected void updateActorFigure(boolean isActive) {
    	if (isActive) {
    		if (actorFigure != null) {
    			// While the actor figure shows, binding labels stay hidden even if setNodesActive
    			// just turned them on.
    			actorFigure.setVisible(isActive);
    			setBindingLabelsVisible(false);
            }
    	} else {
    		removeActorFigure();
    	}
	}

	private void removeActorFigure() {
		if (actorFigure != null) {
            removeChild(actorFigure);
            actorFigure = null;
        }
	}

    private void removePropertyNode() {
        if (propertyNode != null) {
            removeChild(propertyNode);
            propertyNode = null;
        }
    }

    protected EObject getPropertyElement() {
        return ((PartPresentation) labelPresentation).getModelElement();
    }

    public void updateVisibility() {
        boolean shown = labelPresentation.isVisible();

        if (innerNode != null) {
            innerNode.setVisible(shown);
        }

        if (propertyNode != null) {
            propertyNode.setVisible(shown);
        }
        
        if (objectFigure != null) {
		    objectFigure.setVisible(shown);
		}
	
		if (actorFigure != null) {
            actorFigure.setVisible(shown);
        }

        this.nameLabel.setVisible(shown);
        
        for (BindingLabelFigure label : bindingLabels) {
            // Binding labels need the part visible, bindings enabled, and neither actor form.
            label.setVisible(shown && labelPresentation.isBindingShown() && !isActorPropertyPart() && !isActorTypedPart());
        }
    }

    private void updateIconPosition() {
        if (this.userIconNode != null) {
            // The icon is centred on the part's top-right corner: location (100,50), width 200 and
            // a 16 by 16 icon give (292,42).
            final double x = labelPresentation.getLocation().x + labelPresentation.getWidth() - this.userIconNode.getWidth() / 2.0;
            final double y = labelPresentation.getLocation().y - this.userIconNode.getHeight() / 2.0;
            userIconNode.setLocation(x, y);
            this.userIconNode.setFlags(512);
        }
    }

    public BadgeFigure getPropertyNode() {
        return propertyNode;
    }

    protected boolean hasUserIcon() {
        if (userIconNode == null) {
            return false;
        }
        return true;
    }

    @Override
    protected void layoutCornerMarkers() {
        // Without an icon the markers sit at the part's corner.
        if (userIconNode != null) {
            iw = userIconNode.getWidth() / 2.0;
            ih = userIconNode.getHeight() / 2.0;
        } else {
            iw = 0;
            ih = 0;
        }
        // Without an icon, location (100,50) and width 200 put both markers at (296,38); a 16 by
        // 16 icon moves them to (304,30).
        firstCornerMarker.setLocation(labelPresentation.getLocation().x + labelPresentation.getWidth() + iw - 4, labelPresentation.getLocation().y - 16 - ih + 4);
        secondCornerMarker.setLocation(labelPresentation.getLocation().x + labelPresentation.getWidth() + iw - 4, labelPresentation.getLocation().y - 16 - ih + 4);
    }


    private void layoutObjectAsAttribute() {
        // The figure is created before setObjectVisible, which makes the main node transparent and
        // removes the box.
        createObjectFigure();
        setObjectVisible(true);
        // This also removes the actor figure, since notation 1 is never the Actor-typed notation
        // 3.
        setNodesActive(false);
        updateObjectBounds();
        Point2 location = labelPresentation.getLocation();
        // The object figure is centred horizontally at the top: width 200 and object width 20
        // place it at location.x + 90.
        classifierPresentation.setLocation(new Point2(location.x + (labelPresentation.getWidth() - objectWidth) / 2,  location.y));
        objectFigure.update();
    }
    private boolean isActorPropertyPart() {
    	// Notation 1 with an Actor type; a part with no type gives false.
    	return labelPresentation.getNotation() == 1 
    			&& getPartType() instanceof Actor; 
    }
    private void updateObjectBounds() {
        Point2 location = labelPresentation.getLocation();
        // The main node takes the full part bounds and, made transparent, stands in for the box.
        mainNode.setLocation(location.x, location.y);
        mainNode.setWidth(labelPresentation.getWidth());
        mainNode.setHeight(labelPresentation.getHeight());
    }

    private void removeObjectFigure() {
        if (objectFigure != null) {
            removeChild(objectFigure);
            objectFigure = null;
        }
    }

    private void setObjectVisible(boolean isVisible) {
        if (isVisible) {
            resetMainNode();
            setMainNodeTransparent(true);
            removePropertyNode();
            if (objectFigure != null) {
                objectFigure.setVisible(isVisible);
            }
            setBindingLabelsVisible(false);
        } else {
            removeObjectFigure();
        }
        objectFigure.setVisible(isVisible);
    }

    protected void createObjectFigure() {
        // prepareMainNode runs on every call, while the figure itself is built once and registered
        // as a listener on the main node.
        prepareMainNode();
        if (objectFigure == null) {
            PresentationModel model = (PresentationModel) getModel();
            objectFigure = createTypedObjectFigure();
            objectFigure.setSelectionMode(2);

            PresentationModel partModel = new PresentationModel(model);
            partModel.setUserObject("object");
            objectFigure.setModel(partModel);

            mainNode.addListener(objectFigure);
            addChild(objectFigure);
        }
        // Styles, colours and depths are reapplied on every call, not only after creation.
        updateChildStyles();
        updateChildHighlights();
        updateChildDepths();
    }
    
    private void updateChildStyles() {
        if (objectFigure != null) {
            objectFigure.setFontStyle((byte) 7);
            objectFigure.setState((byte) 2);
            objectFigure.setLineStyle(ViewStyles.getLineStyle(labelPresentation));
        }
        mainNode.setTextState((byte) 2);
    }

    private void updateChildHighlights() {
        if (objectFigure != null) {
            objectFigure.setColorStyle((byte) 2);
        }
        mainNode.setColorStyle((byte) 1);
    }
    
    private void updateChildDepths() {
        mainNode.setDepth(getDepth() - 1);
        if (objectFigure != null) {
            objectFigure.setDepth(getDepth() - 1);
        }
    }

    private ActorIconView createTypedObjectFigure() {
        ActorIconView actorIcon = null;

        // The figure is built at the full 20 by 25 size, and only for the actor-property form;
        // otherwise null is returned.
        if (getPartType() != null) {
            if (isActorPropertyPart()) {
                classifierPresentation = JmodelFactory.INSTANCE.createClassifierPresentation();
                classifierPresentation.setSize(objectWidth, objectHeight);
                actorIcon = new ActorIconView(classifierPresentation);
            }
        }
        return actorIcon;
    }

    private Type getPartType() {
        // The model element is cast to Property; a Property with no type returns null, which fails
        // both Actor checks.
        return ((Property) ((PartPresentation) getPresentation()).getModelElement()).getType();
    }
}
