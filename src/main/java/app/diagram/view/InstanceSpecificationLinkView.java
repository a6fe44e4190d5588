/*
 * Builds and keeps up to date the figure for a link between instance specifications: a path plus a
 * name label and two end labels, each bound through a PresentationModel to a model element and a
 * label presentation. The constructor wraps the presentation in a model, createFigures builds the
 * three labels, and update syncs depth, slots, label texts and styles; handleNotification reruns
 * update while the link is valid. The source end uses slot 0 and role label 0, and the target end
 * uses slot 1 and role label 1, so building the figures needs at least two of each. initHook turns
 * each end's navigability and aggregation into an end style through computeEndStyle.
 */
package app.diagram.view;

import net.dalvavo.golf.widget.WidgetColor;
import net.dalvavo.jmodel.InstanceSpecificationLinkPresentation;
import net.dalvavo.jmodel.LabelPresentation;
import net.dalvavo.jmodel.ViewStyles;
import net.dalvavo.jmodel.PresentationModel;
import net.dalvavo.jomt.jutil.DiagramFactory;

import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.common.util.EList;
import org.eclipse.uml2.uml.AggregationKind;
import org.eclipse.uml2.uml.Association;
import org.eclipse.uml2.uml.Classifier;
import org.eclipse.uml2.uml.InstanceSpecification;
import org.eclipse.uml2.uml.Property;
import org.eclipse.uml2.uml.Slot;

public class InstanceSpecificationLinkView extends RelationEditor {

	protected InstanceSpecificationLinkPresentation link;

	protected BindingLabelFigure sourceEndLabel;

	protected BindingLabelFigure targetEndLabel;

	private static final byte startAnchor = 2;
	private static final byte endAnchor = 2;

	public InstanceSpecificationLinkView(
			InstanceSpecificationLinkPresentation newLink) {
		super();
		this.link = newLink;
		PresentationModel model = new PresentationModel(
				link.getModelElement(), link);
		// The model has to be set before createFigures, because every label creator reads its
		// presentation back through getModel().
		setModel(model);

		createFigures();
		update();
	}

	public void createFigures() {
		createViews();
		createNameLabel();
		createSourceEndLabel();
		createTargetEndLabel();
		setVisible(true);
		setFocused(true);
		// applyStyle and hideHandles dereference all three labels, so they must run after the
		// label creators.
		applyStyle();
		hideHandles();
	}

	public void createSourceEndLabel() {
		PresentationModel model = (PresentationModel) getModel();
		InstanceSpecification is = (InstanceSpecification) model.getModelElement();
		EList< Classifier> clas = is.getClassifiers();
		Property findEnd = null;
		if (clas.size() > 0 && clas.get(0) instanceof Association) {
			Association para = (Association) clas.get(0);
			findEnd = (Property) para.getMemberEnds().get(1);
		}
		InstanceSpecificationLinkPresentation ilPresen = 
			(InstanceSpecificationLinkPresentation)model.getPresentation();   
		int line_alignment = 0 | 4 | 64 | 1073741824;
		sourceEndLabel = DiagramFactory.getInstance().createLabel();
		sourceEndLabel.setAlignment(line_alignment);
		// Index 0 of the instance's slots and of the role labels is the source end; with no slot
		// or role label at that index, the get call throws.
		PresentationModel labelmodel = new PresentationModel(((InstanceSpecification) ilPresen.getModelElement()
				).getSlots().get(0), ilPresen.getRoleLabels().get(0));
		sourceEndLabel.setModel(labelmodel);
		sourceEndLabel.setLayer(-2);
		sourceEndLabel.setMargin(0.0f);
		addChild(sourceEndLabel);
	}

	public void createTargetEndLabel() {
		PresentationModel model = (PresentationModel) getModel();
		InstanceSpecification is = (InstanceSpecification) model.getModelElement();
		EList< Classifier> clas = is.getClassifiers();
		Property findEnd = null;
		if (clas.size() > 0 && clas.get(0) instanceof Association) {
			Association para = (Association) clas.get(0);
			findEnd = (Property) para.getMemberEnds().get(0);
		}
		InstanceSpecificationLinkPresentation ilPresen = 
			(InstanceSpecificationLinkPresentation)model.getPresentation();
		int line_alignment = 0 | 4 | 64 | 1073741824;
		targetEndLabel = DiagramFactory.getInstance().createLabel();
		targetEndLabel.setAlignment(line_alignment);
		// Index 1 is the target end, so creating this label needs a second slot and a second role
		// label.
		PresentationModel labelmodel = new PresentationModel(((InstanceSpecification) ilPresen.getModelElement()
				).getSlots().get(1), ilPresen.getRoleLabels().get(1));
		targetEndLabel.setModel(labelmodel);
		targetEndLabel.setLayer(-2);
		targetEndLabel.setMargin(0.0f);
		addChild(targetEndLabel);
	}
	
	public void createNameLabel () {
		PresentationModel model = (PresentationModel) getModel();
    	InstanceSpecificationLinkPresentation ili = (InstanceSpecificationLinkPresentation)model
        .getPresentation();
        
        int line_alignment = 0 | 4 | 64 | 1073741824;
    
        BindingLabelFigure labelFigure = DiagramFactory.getInstance().createLabel();
        // Assigns the shared nameLabel field, which applyStyle, hideHandles, placeLabels and
        // update all dereference later.
        nameLabel = labelFigure;
         PresentationModel labelmodel 
             = new PresentationModel(
                 ili.getModelElement(), ili.getNameLabel());
         nameLabel.setModel(labelmodel);
         nameLabel.setAlignment(line_alignment);
         nameLabel.setLayer(-2);
         nameLabel.setMargin(0.0f);
         nameLabel.setAutoSize(false);
         addChild(nameLabel);
    }
	
	@Override
	public void applyStyle() {
		super.applyStyle();

		WidgetColor style 
			= ViewStyles.getTextColor(link);
        if (style != null) {
            nameLabel.setLineColor(style);
        }
        else {
        	nameLabel.setLineStyle(2);
        }
        nameLabel.setFillStyle((byte) 2);
        
        @SuppressWarnings("deprecation")
		PresentationModel model = (PresentationModel)sourceEndLabel.getModel();
        Slot slot = (Slot)model.getModelElement();
        
        // Each end label is styled from the slot it shows, so the two ends can differ.
        style = ViewStyles.getSlotStyle(link, slot);
        if (style != null) {
        	sourceEndLabel.setLineColor(style);
        }
        else {
            sourceEndLabel.setLineStyle(2);
        }
        
        @SuppressWarnings("deprecation")
		PresentationModel model2 = (PresentationModel)targetEndLabel.getModel();
        Slot slot2 = (Slot)model2.getModelElement();
        
        style = ViewStyles.getSlotStyle(link, slot2);
        if (style != null) {
        	targetEndLabel.setLineColor(style);
        }
        else {
            targetEndLabel.setLineStyle(2);
        }
	}
	
	@Override
	protected byte getLineWidth() {
    	return -1;
    }
	
	 @Override
	 public void hideHandles() {
		 super.hideHandles();
		 // Handle mode 1 is set on every label as well as through super, so none of the labels
		 // keeps its own handles.
		 nameLabel.setHandleMode((byte) 1);
		 sourceEndLabel.setHandleMode((byte) 1);
		 targetEndLabel.setHandleMode((byte) 1);
	 }
		
     /**
      * Puts the path one step back and the labels on the view's depth; for example, with depth
      * 10 the path gets 9 and the labels 10.
      */
     public void placeLabels() {
		 // set labels in front of path.
			int depth = getDepth();
			setLineDepth(depth - 1);
			
			nameLabel.setLayer(depth);
			sourceEndLabel.setLayer(depth);
			targetEndLabel.setLayer(depth);
    }
     
     @Override
     public void update() {
    	PresentationModel model = (PresentationModel) getModel();
     	InstanceSpecification is = (InstanceSpecification) model.getModelElement();
     	EList< Classifier> clas = is.getClassifiers();
     	Property findEnd = null;
     	if (clas.size() > 0 && clas.get(0) instanceof Association) {
     		Association para = (Association) clas.get(0);
     		EList<Property> find = para.getMemberEnds();
     	}
        InstanceSpecificationLinkPresentation ilPresen = 
			(InstanceSpecificationLinkPresentation)model.getPresentation();
        // The figure depth comes from the presentation on each update, so placeLabels works from
        // the stored depth.
        int depth = ilPresen.getDepth();
        setDepth(depth);
        placeLabels();
        initialize();
    	
    	// Rebinds the end labels to the current slots before they are refreshed and styled.
    	attachSlots(is);
    	LabelPresentation labelPresentation = ilPresen.getNameLabel();
    	refreshLabel(nameLabel, labelPresentation);
        refreshLabel(sourceEndLabel, ilPresen.getRoleLabels().get(0));
        // After refreshLabel, the text is set again straight from the role label's own label
        // string.
        String text = ilPresen.getRoleLabels().get(0).getLabel();
		sourceEndLabel.setText(text);
        refreshLabel(targetEndLabel, ilPresen.getRoleLabels().get(1));
        text = ilPresen.getRoleLabels().get(1).getLabel();
        targetEndLabel.setText(text);
        placeLabels();
    	// applyStyle runs last so that the slot styles are read from the slots attachSlots just
    	// bound.
    	applyStyle();
    }
    
    private void attachSlots(InstanceSpecification ins) {
        EList< Slot> slots = ins.getSlots();
        // With fewer than two slots, the end labels keep their earlier model elements.
        if (slots.size() < 2) {
            return;
        }
        
        PresentationModel modelSource =
            (PresentationModel)sourceEndLabel.getModel();
        PresentationModel modelTarget =
            (PresentationModel)targetEndLabel.getModel();
        // Changes the existing label models in place instead of creating new ones, so each label
        // keeps its presentation.
        modelSource.setModelElement(slots.get(0));
        modelTarget.setModelElement(slots.get(1));
    }
    
    @Override
    protected void initHook() {
		PresentationModel model = (PresentationModel) getModel();
		InstanceSpecificationLinkPresentation iis = 
			(InstanceSpecificationLinkPresentation)model.getPresentation();	

    	// The source end passes (source navigable, target navigable, source aggregation), and the
    	// target end swaps the two flags. For example, with only the target navigable and no
    	// aggregation, the start gets computeEndStyle(false, true, NONE) = 0 and the end gets
    	// computeEndStyle(true, false, NONE) = 1.
    	int startType = computeEndStyle(iis.isSourceNavigable(),
    			iis.isTargetNavigable(),
    			iis.getSourceAggregation());

    	int endType = computeEndStyle(iis.isTargetNavigable(),
    			iis.isSourceNavigable(),
    			iis.getTargetAggregation());

		setLineOffset(0, startType);
		setLineOffset(1, endType);
   }
    
    private int computeEndStyle(boolean isSourceNavigable, 
    		boolean isTargetNavigable,
    		AggregationKind agtype) {
    	
        // With no aggregation, neither end navigable gives 6, and otherwise target navigable is
        // checked first and gives 0, even when both ends are navigable; source navigable alone
        // gives 1.
        if(agtype == AggregationKind.NONE_LITERAL) {
            if(isNoEndNavigable(isSourceNavigable, isTargetNavigable)) {
                return 6;
            } else {
                if(isTargetNavigable) {
                    return 0;
                } else if(isSourceNavigable) {
                    return 1;
                }
            }
        }
        // Shared and composite aggregation ignore which end is navigable: shared gives 7 with no
        // navigable end and 3 otherwise, and composite gives 8 and 4.
        if(agtype == AggregationKind.SHARED_LITERAL) {
            if(isNoEndNavigable(isSourceNavigable, isTargetNavigable)) {
                return 7;
            } else {
                return 3;
            }
        }
        
        if(agtype == AggregationKind.COMPOSITE_LITERAL) {
            if(isNoEndNavigable(isSourceNavigable, isTargetNavigable)) {
                return 8;
            } else {
                return 4;
            }
        }
        // dummy
        return 0;
    }
    
    private boolean isNoEndNavigable(boolean source, boolean target) {
        return (source == false && target == false);
    }
    
	@Override
	public void handleNotification(Notifier n, Object argument) {
		// Once the link presentation is invalid, notifications are ignored, so update never reads
		// a stale presentation.
		if(link.isValid() == false) {
        	return;
        }
		update();
	}
    
    @Override
    public void setVisible(boolean b) {
        super.setVisible(b);
        // Passes the flag to both the inherited visibility and setVisibility.
        setVisibility(b);
    }
}
