/*
 * Draws a UML association as a diagram edge and keeps its child figures in step with the
 * AssociationPresentation and the Association it shows. The constructor and each
 * handleNotification call run update. Update rebuilds missing figures through setupNodes: the name
 * label with its arrowhead, the multiplicity and role labels per end, the qualifier boxes and one
 * constraint label per constraint on each end. It then restyles, restacks and lays them out from
 * the presentation's stored positions. Fixed figures are created once and kept in fields, while
 * the constraint and qualifier label lists grow or shrink on each pass to match the model. Buttons
 * beside empty role and multiplicity labels are shown as tools and removed once those labels have
 * text.
 */
package app.diagram.view;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import javax.swing.ImageIcon;

import net.dalvavo.golf.geom2D.Point2;
import net.dalvavo.golf.geom2D.Vector2D;
import net.dalvavo.golf.widget.WidgetStyle;
import net.dalvavo.jmodel.AssociationPresentation;
import net.dalvavo.jmodel.LabelPresentation;
import net.dalvavo.jmodel.Presentation;
import net.dalvavo.jmodel.PresentationModel;
import net.dalvavo.jmodel.QualifierBoxPresentation;
import net.dalvavo.jmodel.UMLUseCaseDiagram;
import net.dalvavo.jmodel.ViewStyles;
import net.dalvavo.jomt.jutil.DiagramFactory;
import net.dalvavo.jomt.jutil.TextMetrics;
import net.dalvavo.jomt.jview.IconProvider;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;
import org.eclipse.uml2.uml.AggregationKind;
import org.eclipse.uml2.uml.Association;
import org.eclipse.uml2.uml.Constraint;
import org.eclipse.uml2.uml.Element;
import org.eclipse.uml2.uml.NamedElement;
import org.eclipse.uml2.uml.Property;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Index 0 and 1 name the two association ends as AssociationEnds.getEnd returns them. Role,
 * multiplicity and qualifier figures at index 0 show end 1 and those at index 1 show end 0, while
 * constraint lists A and B show ends 0 and 1.
 */
public class AssociationEdgeView extends RelationEditor {
	private static final Logger LOGGER = LoggerFactory.getLogger(AssociationEdgeView.class);

	//constraint labels of each association end
	private List<BindingLabelFigure> labelsB;
	/**
	 * Each list stays null until the first constraint on its end is found, and then keeps the
	 * order of ConstraintUtil.getConstraints for that end; labelsA serves end 0, labelsB end 1.
	 */
	private List<BindingLabelFigure> labelsA;

	/**
	 * Child of the name label, not of this edge; its three points are rewritten by layoutArrowHead
	 * on each update.
	 */
	protected ArrowHeadNode arrowHead; 
	/**
	 * Two lists, one per qualifier box index, each holding one label per qualifier of the matching
	 * end, in qualifier order.
	 */
	protected List<ChildFigure>[] qualifierNodes;
	/**
	 * Multiplicity A (index 0) is bound to end 1 and B to end 0, and both carry the user object
	 * "Multiplicity" on their model.
	 */
	protected BindingLabelFigure multiA;
	protected BindingLabelFigure multiB; 
	/**
	 * Role labels are crossed the same way: roleA shows the name of end 1, roleB that of end 0.
	 */
	protected BindingLabelFigure roleA;
	protected BindingLabelFigure roleB;
	/**
	 * Two boxes once built; each stays hidden with zero bounds while its end has no qualifiers.
	 */
	protected BadgeFigure[] qualifierBoxes;
	/**
	 * Role buttons are set back to null once their end is named and are rebuilt on the next
	 * update, while multiplicity buttons are kept and only removed as tools.
	 */
	private ActivityNodeBadge roleAButton;
	private ActivityNodeBadge roleBButton;
	private ActivityNodeBadge multiAButton;
	private ActivityNodeBadge multiBButton;
	/**
	 * Style code used wherever the presentation gives no style, and for fonts, label modes and
	 * qualifier boxes throughout.
	 */
	private static final byte DEFAULT_STYLE = 2;
	/**
	 * Horizontal margin between a qualifier box edge and its entry text, applied on each side.
	 */
	private static final double TEXT_INSET = 10.0;
	
	/**
	 * The same presentation the PresentationModel holds; the code reads it both directly and
	 * through getModel.
	 */
	AssociationPresentation presentation;

	/**
	 * Offsets passed to the presentation when asking where role buttons (X and Y) and multiplicity
	 * buttons (X and HALF) go.
	 */
	private static final double BUTTON_OFFSET_X = 16;
	private static final double BUTTON_OFFSET_Y = 6;
	private static final double BUTTON_OFFSET_HALF = 0.5;

	/**
	 * The model is set first because every later step reads the presentation back through
	 * getModel.
	 */
	public AssociationEdgeView(AssociationPresentation associationPresentation) {
		super();
		this.presentation = associationPresentation;
		this.setModel(new PresentationModel(associationPresentation.getModelElement(), associationPresentation));

		// An association without a model element gets no figures; update makes the same check, so
		// later notifications also stop there.
		if(associationPresentation.getModelElement() == null){
			return;
		}

		// Update calls setupNodes again, and each creation step checks its field first. The second
		// pass therefore builds nothing twice and only resyncs the constraint labels.
		setupNodes();
		update();
	}

	/**
	 * Builds each figure that is still missing and resyncs the constraint labels with the model;
	 * update runs it on every pass.
	 */
	public void setupNodes(){

		createViews();

		// Both lists exist before createQualifierBoxes and layoutQualifiers, which index them by
		// box.
		if(qualifierNodes == null){
			qualifierNodes = new ArrayList[2];
			qualifierNodes[0] = new ArrayList<>();
			qualifierNodes[1] = new ArrayList<>();
		}
		if(qualifierBoxes == null) createQualifierBoxes();

		int flags = 0;

		flags |= 4;
		flags |= 0x40;
		flags |= 0x40000000;

		// Must run before the style steps below, which dereference nameLabel and arrowHead.
		createHeadNodes(); 

		initChildren();

		refreshLabels();

		// Constraint labels follow the end of the same index, unlike the multiplicity and role
		// labels created next.
		syncEnds(0); 
		syncEnds(1);

		createMultiplicityLabel(0); 
		createMultiplicityLabel(1); 

		createRoleLabel(0); 
		createRoleLabel(1); 

		// applyStyle and hideHandles touch every figure built above, so they stay last.
		this.applyStyle();
		this.hideHandles();

	}

	private void syncEnds(int index) {
		// New constraint labels get layout mode 0.
		syncSideNodes(index, AssociationEnds.getEnd((Association) ((AssociationPresentation) ((PresentationModel) this.getModel()).getPresentation()).getModelElement(), index), (byte) 0); 
	}

	/**
	 * Makes one end's label list exactly as long as its constraint list, then binds each label to
	 * its constraint. Surplus labels are removed from the tail of the list and as child figures.
	 * Missing ones are created transparent, on layer -3, with the given layout mode, and appended.
	 * An end with no constraints and no list keeps no list.
	 */
	protected void syncSideNodes(int index, Element end, byte style) {

		List ownedRules = new BasicEList(); 
		ownedRules = ConstraintUtil.getConstraints(end); 

		List sideNodes = null;

		sideNodes = getSideList(index);
		// No constraints and no list yet: nothing to sync, and no empty list is made either.
		if((ownedRules.size() == 0) && (sideNodes == null)) return;

		if((sideNodes == null)){
			createSideList(index);
			sideNodes = getSideList(index);
		}        

		int sideNodeSize = sideNodes.size();

		//match the number of label nodes to the number of constraints
		if (ownedRules.size() < sideNodeSize) {

			// Example: 5 labels and 2 constraints gives 3 passes removing indices 4, 3 and 2.
			// sideNodeSize is read before the loop, so the bound does not shift as the list
			// shrinks.
			for (int i = 0; i < sideNodeSize - ownedRules.size(); i++) {
				//remove unwanted child nodes
				ChildFigure childFigure = (ChildFigure) sideNodes.get(sideNodeSize - 1 - i);
				removeChild(childFigure);
				sideNodes.remove(sideNodeSize - 1 - i);
			}

		} else {

			if(ownedRules.size() > sideNodeSize){

				// Example: 1 label and 3 constraints appends 2 new labels, both unbound until
				// updateLabelModels below.
				for (int i = 0; i < ownedRules.size() - sideNodeSize; i++) {
					//add and prepare new child node
					BindingLabelFigure labelFigure = DiagramFactory.getInstance().createLabel();
					labelFigure.setOpacity(0.0f); 
					labelFigure.setLayoutMode(style);
					labelFigure.setLayer(-3);
					labelFigure.setFlags(getLabelFlags());
					labelFigure.setEditable(isLabelEditable());
					labelFigure.setFixedSize(false);

					sideNodes.add(labelFigure);                     
					addChild(labelFigure);             
				}
			}
		}

		// Runs after the sizes match, since it reads constraint i for label i.
		updateLabelModels(index, end);

	}

	/**
	 * Index 0 gets a fresh empty labelsA, any other index a fresh empty labelsB.
	 */
	private void createSideList(int index) {
		if(index == 0){
			labelsA = new ArrayList<>(0);
		}else {
			labelsB = new ArrayList<>(0);
		}        
	}

	/**
	 * Index 0 maps to labelsA and every other index to labelsB; the result is null until
	 * createSideList has run for that side.
	 */
	private List<BindingLabelFigure> getSideList(int index) {

		List rtnVal = null;

		if(index == 0){ 
			rtnVal = this.labelsA;
		}else {
			rtnVal = this.labelsB;
		}    

		return rtnVal;
	}

	/**
	 * Binds each constraint label node of one end to its constraint and label presentation.
	 */ 
	protected void updateLabelModels(int index, Element end) {

		// Assumes the side list is no longer than the constraint list, as syncSideNodes leaves it,
		// since constraint i is read for each label i.
		AssociationPresentation activeContext = (AssociationPresentation) ((PresentationModel) this.getModel()).getPresentation();
		List ownedRules = new BasicEList();

		ownedRules = ConstraintUtil.getConstraints(end);

		List sideNodes = getSideList(index);

		if(sideNodes == null) return;

		List symLabs = activeContext.getConstraintLabels();

		for (int i = 0; i < sideNodes.size(); i++) {

			BindingLabelFigure labelFigure = (BindingLabelFigure) sideNodes.get(i);            
			Constraint oclConst = (Constraint) ownedRules.get(i);

			// Null when the presentation has no label for this constraint; the figure then keeps
			// whatever model it had.
			LabelPresentation symLab = findLabelFor(symLabs, oclConst);

			PresentationModel nodeModel = (PresentationModel) labelFigure.getModel();

			//rebind only when there is no model yet or it no longer matches
			boolean rebind = symLab != null;
			rebind &= nodeModel == null
					|| (nodeModel.getPresentation() != symLab 
					|| (nodeModel.getModelElement() != oclConst)
					);

			// A fresh PresentationModel is made only on a change, so a label still bound to the
			// same constraint and label presentation keeps its model object.
			if (rebind) labelFigure.setModel(new PresentationModel(oclConst, symLab));
		}
	}

	/**
	 * Matches by identity of model element and returns the first hit, or null when there is none.
	 * A constraint with several label presentations gets the earliest one in the list.
	 */
	private LabelPresentation findLabelFor(List<LabelPresentation> symLabs, Constraint oclConst) {

		Optional<LabelPresentation> selected = symLabs.stream().filter(candidate -> candidate.getModelElement() == oclConst).findFirst();

		return selected.isPresent()? selected.get() : null;
	}

	/**
	 * Shows or hides each constraint label of one end, copying text, bounds, font and style from
	 * its label presentation. When the association hides constraints, each label is hidden with
	 * zero bounds. Otherwise a label is shown only if its presentation exists and is visible.
	 */
	private void updateSideLabels(int index) {

		AssociationPresentation activeContext = (AssociationPresentation) ((PresentationModel) this.getModel()).getPresentation();
		Association association = (Association) activeContext.getModelElement();
		Property end = AssociationEnds.getEnd(association, index);
		List ownedRules = new BasicEList();
		ownedRules = ConstraintUtil.getConstraints(end);
		List sideNodes = getSideList(index);
		if(sideNodes == null) return;

		for (int i = 0; i < sideNodes.size(); i++) {

			BindingLabelFigure labelFigure = (BindingLabelFigure) sideNodes.get(i);             

			List symLabs = activeContext.getConstraintLabels();

			if (!activeContext.isConstraintVisible()) {
				labelFigure.setVisible(false);
				labelFigure.setBounds((double)0, (double)0, (double)0, (double)0); 
			}else {

				Constraint oclConst = (Constraint) ownedRules.get(i);
				LabelPresentation register = findLabelFor(symLabs, oclConst);

				// Hidden labels are also deactivated, but keep their last bounds and text.
				if (register == null || !register.isVisible()) {
					labelFigure.setVisible(false);
					labelFigure.setActive(false);
					continue;
				}

				labelFigure.setFixedSize(false);
				labelFigure.setBounds(register.getBounds());
				labelFigure.setVisible(true); 
				labelFigure.setActive(true);
				// The display text wraps the constraint text in braces, so ordered shows as
				// {ordered}, while the edit text stays bare.
				labelFigure.setText("{" + ConstraintUtil.getConstraintText(oclConst) + "}"); 
				labelFigure.setEditText(ConstraintUtil.getConstraintText(oclConst)); 

				labelFigure.setFont(register.getFont());  
				// A fixed size is set only when the presentation does not auto-size, replacing the
				// false set above.
				if(register.isAutoSize()){
					labelFigure.setFixedSize(false); 
				}else{
					labelFigure.setFixedSize(true); 
				}
				labelFigure.setTextStyle(ViewStyles.getStyle(register));
			}
		}     
	}

	/**
	 * Puts every constraint label of one end on the given layer; does nothing while that side has
	 * no list.
	 */
	private void setDepthForSide(int index, int depth) {

		List sideNodes = getSideList(index);

		if(sideNodes == null) return;

		for (int i = 0; i < sideNodes.size(); i++) {

			((BindingLabelFigure) sideNodes.get(i)).setLayer(depth);
		}            
	}

	/**
	 * Sets the handle mode of every constraint label of one end; does nothing while that side has
	 * no list.
	 */
	private void setStyleForSide(int index, byte style) {

		List sideNodes = null;
		sideNodes = getSideList(index);

		if(sideNodes == null) return;

		for (int i = 0; i < sideNodes.size(); i++) {

			((BindingLabelFigure)sideNodes.get(i)).setHandleMode(style);
		}            
	}

	/**
	 * Creates the role label for one index once. Indices other than 0 and 1, or an existing label,
	 * return at once. The label is transparent, on layer -2, and bound to the opposite end and to
	 * the presentation's role label of this index.
	 */
	private void createRoleLabel(int index) {

		if(index != 0 && index != 1) return;

		if (index == 0 && this.roleA != null) { 
			return;
		} else{
			if (index == 1 && this.roleB != null) return;
		}

		AssociationPresentation activeContext = (AssociationPresentation) ((PresentationModel) this.getModel()).getPresentation();

		LabelPresentation symLab = activeContext.getRoleLabels().get(index);
		Association association = (Association) activeContext.getModelElement();
		Property roleEnd = null;

		//label 0 shows the end at index 1 and vice versa
		if(index == 0){
			roleEnd = AssociationEnds.getEnd(association, 1);
		} else {
			roleEnd = AssociationEnds.getEnd(association, 0);
		}
		// create text label node;
		int flags = 0;

		flags |= 4;
		flags |= 0x40;
		flags |= 0x40000000;

		BindingLabelFigure newLabel = DiagramFactory.getInstance().createLabel();

		newLabel.setFlags(flags);
		newLabel.setModel(new PresentationModel(roleEnd, symLab));
		newLabel.setLayer(-2);

		newLabel.setOpacity(0.0f);

		addChild(newLabel);

		if (index == 0) {
			this.roleA = newLabel;
		} else if (index == 1) {
			this.roleB = newLabel;
		}

	}

	/**
	 * Builds a multiplicity label the same way as createRoleLabel. It uses the presentation's
	 * multiplicity label and puts the user object "Multiplicity" on the model.
	 */
	private void createMultiplicityLabel(int index) {

		if(index != 0 && index != 1) return;

		if (index == 0 && this.multiA != null) { 
			return;
		} else{
			if (index == 1 && this.multiB != null) return;
		}

		AssociationPresentation activeContext = (AssociationPresentation) ((PresentationModel) this.getModel()).getPresentation();

		LabelPresentation symLab = activeContext.getMultiplicityLabels().get(index);
		Association association = (Association) activeContext.getModelElement();
		Property roleEnd = null;

		//label 0 shows the end at index 1 and vice versa
		if(index == 0){
			roleEnd = AssociationEnds.getEnd(association, 1);
		} else {
			roleEnd = AssociationEnds.getEnd(association, 0);
		}
		// create text label node;
		int flags = 0;

		flags |= 4;
		flags |= 0x40;
		flags |= 0x40000000;

		BindingLabelFigure newLabel = DiagramFactory.getInstance().createLabel();

		newLabel.setFlags(flags);
		PresentationModel model = new PresentationModel(roleEnd, symLab);
		model.setUserObject("Multiplicity");
		newLabel.setModel(model);
		newLabel.setLayer(-2);

		newLabel.setOpacity(0.0f);

		addChild(newLabel);

		if (index == 0) {
			this.multiA = newLabel;
		} else if (index == 1) {
			this.multiB = newLabel;
		}

	}

	/**
	 * Creates the name label and its arrowhead once each, and marks the arrowhead visible on every
	 * call; layoutArrowHead later sets its real points and visibility.
	 */
	private void createHeadNodes() {

		PresentationModel associationModel = (PresentationModel) this.getModel();

		int flags = 0;

		if(this.nameLabel == null){

			AssociationPresentation presentationModel = (AssociationPresentation) associationModel.getPresentation();
			flags |= 4;
			flags |= 0x40;
			flags |= 0x40000000;

			this.nameLabel = DiagramFactory.getInstance().createLabel();
			
			// The name label shows the association itself, with the presentation's name label.
			PresentationModel nameloPres = new PresentationModel(presentationModel.getModelElement(), presentationModel.getNameLabel());
			
			this.nameLabel.setModel(nameloPres);

			this.nameLabel.setFlags(flags);
			this.nameLabel.setLayer(-2);
			this.nameLabel.setOpacity(0.0f);
			
			this.nameLabel.setFixedSize(false);

			addChild(this.nameLabel);
		}

		if (this.arrowHead == null){
			//three points of the arrow beside the name label
			Point2[] points = new Point2[3];
			// The points start at default Point2 values and are moved by layoutArrowHead.
			points[0] = new Point2();
			points[1] = new Point2(); 
			points[2] = new Point2();

			this.arrowHead= new ArrowHeadNode(); 
			this.arrowHead.setPoints(points); 
			this.arrowHead.setLineWidth(2);
			this.arrowHead.setEditable(true);

			//the arrow is attached to the name label
			this.nameLabel.addChild(this.arrowHead);
			// The arrowhead shares the name label's model object.
			this.arrowHead.setModel(this.nameLabel.getModel());
		}

		this.arrowHead.setVisible(true); 
	}

	/**
	 * Builds the two qualifier boxes once: box 0 for end 1 and box 1 for end 0. Each is bound to
	 * the presentation's qualifier box of the same index and listens to itself and to this view.
	 */
	private void createQualifierBoxes() {

		AssociationPresentation presentation = (AssociationPresentation) ((PresentationModel) this.getModel()).getPresentation();

		Association relation = (Association) presentation.getModelElement();

		if (this.qualifierBoxes == null) {
			this.qualifierBoxes = new BadgeFigure[2];

			for (int i = 0; i < this.qualifierBoxes.length; i++) {

				this.qualifierBoxes[i] = new BadgeFigure();
				this.qualifierBoxes[i].setLineWidth(1);

				int flags = 0;
				// Box flags are 4 and 1 combined, value 5.
				flags |= 4;
				flags |= 1; 
				QualifierBoxPresentation qualifierBoxPresentation = this.presentation.getQualifierBoxes().get(i);

				this.qualifierBoxes[i].setModel((i == 0) ?
						new PresentationModel(AssociationEnds.getEnd(relation, 1), qualifierBoxPresentation) :
							new PresentationModel(AssociationEnds.getEnd(relation, 0), qualifierBoxPresentation));

				this.qualifierBoxes[i].addListener(this.qualifierBoxes[i]);
				this.qualifierBoxes[i].addListener(this);
				this.qualifierBoxes[i].setHandleMode((byte) 1);
				this.qualifierBoxes[i].setLineStyle((int) DEFAULT_STYLE);
				this.qualifierBoxes[i].setTextMode(DEFAULT_STYLE);
				this.qualifierBoxes[i].setFlags(flags);
				this.qualifierBoxes[i].setFilled(true);

				//hidden until the end has qualifiers
				this.qualifierBoxes[i].setVisible(false); 
				this.qualifierBoxes[i].setBounds((double)0, (double)0, (double)0, (double)0);

				addChild(this.qualifierBoxes[i]);

			}
		}
	}

	/**
	 * Restyles every figure. It dereferences arrowHead, nameLabel, the role and multiplicity
	 * labels and the qualifier boxes, so it must not run before setupNodes has built them.
	 */
	@Override
	public void applyStyle() {

		super.applyStyle();

		this.arrowHead.setFilled(true);

		WidgetStyle style = ViewStyles.getStyle(this.presentation);

		// A presentation style sets the arrowhead line and fill and the name text; without one,
		// each falls back to DEFAULT_STYLE.
		if (style != null) {
			this.arrowHead.setLineStyle(style);
			this.arrowHead.setFillStyle(style);
			this.nameLabel.setTextStyle(style);
		} else {
			this.arrowHead.setFillStyle(DEFAULT_STYLE);
			this.arrowHead.setLineStyle((int) DEFAULT_STYLE);
			this.nameLabel.setLineStyle((int) DEFAULT_STYLE);
		}

		this.nameLabel.setFontStyle(DEFAULT_STYLE);
		setLabelModes((byte) DEFAULT_STYLE, (byte) DEFAULT_STYLE); 
		this.multiA.setLineStyle((int) DEFAULT_STYLE); 
		this.multiA.setFontStyle(DEFAULT_STYLE); 
		this.multiB.setLineStyle((int) DEFAULT_STYLE); 
		this.multiB.setFontStyle(DEFAULT_STYLE); 
		// Each role label takes the text style for the element it shows, with the same fallback.
		style = ViewStyles.getElementTextStyle(this.presentation, (Element) ((PresentationModel) this.roleA.getModel()).getModelElement()); 
		if(style != null) {
			this.roleA.setTextStyle(style); 
		} else {
			this.roleA.setLineStyle((int) DEFAULT_STYLE);             
		}
		this.roleA.setFontStyle(DEFAULT_STYLE); 
		style = ViewStyles.getElementTextStyle(this.presentation, (Element) ((PresentationModel) this.roleB.getModel()).getModelElement());

		if(style != null) {
			this.roleB.setTextStyle(style);
		} else {
			this.roleB.setLineStyle((int) DEFAULT_STYLE); 
		}
		this.roleB.setFontStyle(DEFAULT_STYLE); 
		for (int i = 0; i < this.qualifierBoxes.length; i++) {
			this.qualifierBoxes[i].setLineStyle((int) DEFAULT_STYLE); 
			this.qualifierBoxes[i].setTextMode((byte) DEFAULT_STYLE); 
		}
	}

	@Override
	protected byte getLineWidth() {
		return -1;
	}
	
	/**
	 * Puts handle mode 1 on the name label, arrowhead, stereotype and constraint labels, role and
	 * multiplicity labels and both qualifier boxes. Like applyStyle, it needs those figures built.
	 */
	@Override
	public void hideHandles() {
		super.hideHandles();
		this.nameLabel.setHandleMode((byte) 1);
		ChildFigure arrow = this.arrowHead;
		arrow.setHandleMode((byte) 1);
		setStereotypeHandleMode((byte) 1); 
		setLabelAlpha((byte) 1);
		setStyleForSide(0, (byte) 1); 
		setStyleForSide(1, (byte) 1); 
		this.multiA.setHandleMode((byte) 1);
		this.multiB.setHandleMode((byte) 1);
		this.roleA.setHandleMode((byte) 1);
		this.roleB.setHandleMode((byte) 1);
		for (int i = 0; i < this.qualifierBoxes.length; i++) {
			this.qualifierBoxes[i].setHandleMode((byte) 1);
		}
	}

	/**
	 * Stacks the child figures relative to this edge's depth. Example with depth 10 outside split
	 * view: the line goes on 8; the name label, arrowhead and other labels on 7 (6 in split view);
	 * the qualifier boxes on 10 and their entries on 9.
	 */
	public void applyDepthOffsets() {

		int zOrder = getDepth(); 
		setLineDepth(zOrder - 2);

		//labels lie one level deeper in split view
		int arrowDepth = isSplitView() ? 4 : 3; 
		this.arrowHead.setLayer(zOrder - arrowDepth);

		this.nameLabel.setLayer(zOrder - arrowDepth); 

		setStereotypeDepth(zOrder - arrowDepth);

		setLabelDepth(zOrder - arrowDepth);

		setDepthForSide(0, zOrder - arrowDepth); 
		setDepthForSide(1, zOrder - arrowDepth);
		this.multiA.setLayer(zOrder - arrowDepth); 
		this.multiB.setLayer(zOrder - arrowDepth); 
		this.roleA.setLayer(zOrder - arrowDepth); 
		this.roleB.setLayer(zOrder - arrowDepth); 

		//qualifier boxes on top, their entries just below
		for (int i = 0; i < this.qualifierBoxes.length; i++) {

			this.qualifierBoxes[i].setLayer(zOrder);

			// Needs a list in qualifierNodes for each box, which setupNodes creates.
			for (int j = 0; j < this.qualifierNodes[i].size(); j++) {

				BindingLabelFigure label = (BindingLabelFigure) this.qualifierNodes[i].get(j);
				label.setLayer(zOrder - 1);
			}
		}
	}

	/**
	 * Rebuilds and lays out the whole edge from the presentation. Depth is set first so
	 * applyDepthOffsets has it. The offsets run again near the end so figures made during layout,
	 * such as new qualifier entries, also get layers. Constraint labels are filled last, after
	 * setupNodes has matched their count.
	 */
	@Override
	public void update() {

		AssociationPresentation associationModel = (AssociationPresentation) ((PresentationModel) this.getModel()).getPresentation();
		Association associationElement = (Association) associationModel.getModelElement();
		// Without a model element the constructor built no figures, so there is nothing to update.
		if(associationElement == null) return;

		// order is important
		setDepth(associationModel.getDepth());

		setupNodes();

		applyDepthOffsets();
		createDecorations();
		initialize();

		// The name label is bound to the presentation's name label on each update.
		bindLabel(this.nameLabel, associationModel.getNameLabel());

		// Index 0 of the presentation's label lists belongs to the A figures, index 1 to B.
		updateLabel(this.multiA, associationModel.getMultiplicityLabels().get(0)); 
		updateLabel(this.multiB, associationModel.getMultiplicityLabels().get(1));

		//roleA & B labels 
		bindLabel(this.roleA, associationModel.getRoleLabels().get(0));
		bindLabel(this.roleB, associationModel.getRoleLabels().get(1));
		// Role A shows end 1. A null name becomes the empty string, and a static end is
		// underlined.
		Property roleAEnd = AssociationEnds.getEnd(associationElement, 1);

		if (roleAEnd != null) {
			String roleAName = Objects.toString(roleAEnd.getName(), "");
			this.roleA.setEditText(roleAName);
			this.roleA.setUnderlined(roleAEnd.isStatic());
		}

		Property roleBEnd = null;
		// Role B shows end 0, handled the same way.
		roleBEnd = AssociationEnds.getEnd(associationElement, 0);

		if (roleBEnd != null) { 
			String roleBName = Objects.toString(roleBEnd.getName(), ""); 
			this.roleB.setEditText(roleBName); 
			this.roleB.setUnderlined(roleBEnd.isStatic()); 
		}

		// The arrowhead and qualifier boxes are positioned from values stored in the presentation,
		// not from figure sizes.
		layoutArrowHead();
		layoutQualifiers();

		updateStereotypeLabels();
		applyDepthOffsets();

		updateLabelVisuals();

		updateSideLabels(0);  updateSideLabels(1);
	}

	/**
	 * Binds a multiplicity label and fills it from its presentation. It is hidden and inactive
	 * when the presentation is null, hidden or has empty text. Otherwise it is active, and visible
	 * only while the association shows multiplicities.
	 */
	private void updateLabel(BindingLabelFigure multiPort, LabelPresentation symLab) {      
		bindLabel(multiPort, symLab);

		PresentationModel model = (PresentationModel)multiPort.getModel();
		// The marker is set on whatever model the label holds after bindLabel.
		model.setUserObject("Multiplicity");
		if (symLab == null || !symLab.isVisible() || symLab.getLabel().equals("")) {
			multiPort.setVisible(false);
			multiPort.setActive(false); 
			return;
		} 

		multiPort.setVisible(this.presentation.isMultiplicityVisible());
		multiPort.setActive(true); 
		multiPort.setText(symLab.getLabel()); 

		multiPort.setEditText(symLab.getLabel()); 
		multiPort.setFont(symLab.getFont()); 

		multiPort.setTextStyle(ViewStyles.getStyle(symLab)); 
	}

	/**
	 * Updates the qualifier boxes and their entries.
	 */

	private void layoutQualifiers() {

		// For each box, the box is hidden when its end has no qualifiers, or placed from the
		// presentation's stored location and size. The entry list is then made to match the
		// qualifiers one to one, entry j is bound to qualifier j, and the texts are stacked inside
		// the box.
		AssociationPresentation associationModel = (AssociationPresentation) ((PresentationModel) this.getModel()).getPresentation();

		Association association = (Association) associationModel.getModelElement();

		for (int i = 0; i < this.qualifierBoxes.length; i++) {            

			Property ownedAttribute;
			if(i == 0){
				ownedAttribute = AssociationEnds.getEnd(association, 1);
			} else {
				ownedAttribute = AssociationEnds.getEnd(association, 0);
			}

			// get qualifiers
			List qualifiers = new ArrayList();
			// A missing end counts as having no qualifiers.
			if (ownedAttribute != null) {
				qualifiers = ownedAttribute.getQualifiers();
			}

			// hide qualifier box if no qualifers owned
			if (qualifiers.isEmpty()) {
				this.qualifierBoxes[i].setVisible(false);

				this.qualifierBoxes[i].setBounds((double)0, (double)0, (double)0, (double)0);
			} else {
				this.qualifierBoxes[i].setVisible(true);
				Point2 o = null;
				double cWndth = 0;   
				double cHght = 0;    

				if (i == 0) {
					o = associationModel.getQualifierBoxLocationA();
					cWndth = associationModel.getQualifierBoxWidthA();
					cHght = associationModel.getQualifierBoxHeightA();
				} else {
					o = associationModel.getQualifierBoxLocationB();
					cWndth = associationModel.getQualifierBoxWidthB();
					cHght = associationModel.getQualifierBoxHeightB();
				}
					this.qualifierBoxes[i].setBounds(o.x, o.y, cWndth, cHght);
				}

				// Runs for empty boxes too, so qSize 0 removes every old entry.
				int qSize = qualifiers.size();
				int qNodeSize = this.qualifierNodes[i].size();

				//keep the selected node at the position of its qualifier
				int qSelected = indexOfSelected(this.qualifierNodes[i]);

				// Example: entries [p, q, r] with r selected and r's qualifier now first. r is
				// removed and reinserted at 0, giving [r, p, q]; the trimming below then drops
				// entries from the tail.
				if(qSelected > -1){
					BindingLabelFigure qAlpha = (BindingLabelFigure) this.qualifierNodes[i].get(qSelected);
					int qSelTarget = qualifiers.indexOf(((PresentationModel)qAlpha.getModel()).getModelElement());

					if(qSelected != qSelTarget && qSelTarget > -1){
						this.qualifierNodes[i].remove(qSelected);
						// Past the shortened list's end it goes last, where the new nodes follow.
						this.qualifierNodes[i].add(Math.min(qSelTarget, this.qualifierNodes[i].size()), qAlpha);
					}  
				}

				if (qSize < qNodeSize) {
					for (int k = 0; k < qNodeSize - qSize; k++){
						//remove unwanted nodes
						removeChild(this.qualifierNodes[i].get(qNodeSize - 1 - k));
						this.qualifierNodes[i].remove(qNodeSize - 1 - k);
					}
				} else {
					if (qSize > qNodeSize) {
						// New entries get flag 0x40 alone, unlike the labels made elsewhere in
						// this view.
						int flags = 0;

						flags |= 0x40;
						for (int k = 0; k < qSize - qNodeSize; k++) {
							//one node per qualifier
							BindingLabelFigure qualifierNode = DiagramFactory.getInstance().createLabel();
							this.qualifierNodes[i].add(qualifierNode);
							addChild(qualifierNode);

							qualifierNode.setOpacity(0.0f);

							qualifierNode.setHandleMode((byte) 1); 
							qualifierNode.setLineStyle((int) DEFAULT_STYLE);
							qualifierNode.setFontStyle(DEFAULT_STYLE);
							qualifierNode.setFlags(flags);

							// A new entry starts selected and highlighted when its box is selected
							// and hasDocumentationNote holds.
							if(hasDocumentationNote() && this.qualifierBoxes[i].isSelected()){
								qualifierNode.setSelected(true);
								qualifierNode.setHighlighted(true);
							}
						}
					}
				}

			// All entries of a box share the box's qualifier presentation, which supplies the name
			// and label text per qualifier.
			QualifierBoxPresentation symQua = ((QualifierBoxPresentation) 
					associationModel.getQualifierBoxes().get(i));

			for (int j = 0; j < this.qualifierNodes[i].size(); j++) {

				BindingLabelFigure individualView = (BindingLabelFigure) this.qualifierNodes[i].get(j);

				NamedElement individualTarget = (NamedElement) qualifiers.get(j);
				individualView.setModel(new PresentationModel(individualTarget, symQua));
			}

			// This pass reads the qualifiers again from the member end list: index 1 for box 0 and
			// index 0 for box 1.
			EList linkTerminals = association.getMemberEnds();   

			if(!linkTerminals.isEmpty()){
				//stack the qualifier texts inside the box
				for (int j = 0; j < this.qualifierNodes[i].size(); j++) {

					Property nomenclatures;

					if(i == 0){
						nomenclatures = (Property) linkTerminals.get(1);
					} else {
						nomenclatures = (Property) linkTerminals.get(0);
					}

					Property qualifiersContract = (Property) nomenclatures.getQualifiers().get(j);           

					// The shown text comes from getQualifierLabel and the edit text from
					// getQualifierName.
					String facetLabel = symQua.getQualifierName(qualifiersContract);
					String facetValue = symQua.getQualifierLabel(qualifiersContract);

					BindingLabelFigure iView = (BindingLabelFigure) this.qualifierNodes[i].get(j);
					iView.setText(facetValue);
					iView.setEditText(facetLabel);
					iView.setVisible(true);
					iView.setActive(true);
					iView.setEditable(true);

					iView.setFont(this.presentation.getNameLabel().getFont());

					// Row height is measured on the qualifier name in the presentation's name
					// label font.
					double labelCapHeight = TextMetrics.getHeight(associationModel.getNameLabel().getFont(), facetLabel);

					// Rows are spaced by text height plus 4. Example: a box at left 100, top 50
					// and width 120, with text height 12, puts entry 2 at x 110, y 50 + 16 * 2 =
					// 82, width 100, height 12.
					iView.setBounds(this.qualifierBoxes[i].getLeft() + TEXT_INSET, 
							this.qualifierBoxes[i].getTop() + (labelCapHeight + 4) * j, 
							this.qualifierBoxes[i].getWidth() - TEXT_INSET * 2, labelCapHeight);
				}
			}
		}
	}

	/**
	 * Returns the index of the first selected figure, or -1 when none is selected or the list is
	 * empty.
	 */
	private int indexOfSelected(List<ChildFigure> qualifierNodes) {

		for (int i = 0; i < qualifierNodes.size(); i++) {

			if(qualifierNodes.get(i).isSelected()) return i;   
		}

		return -1;
	}

	/**
	 * Updates the arrowhead beside the name label.
	 */
	private void layoutArrowHead() {

		// Places the three arrowhead points just outside one side of the name label's stored
		// bounds, and sets visibility from the presentation.
		AssociationPresentation asymPres = (AssociationPresentation) ((PresentationModel) this.getModel()).getPresentation();

		Point2 p = asymPres.getNameLabel().getLocation();
		double w = asymPres.getNameLabel().getWidth();
		double h = asymPres.getNameLabel().getHeight();
		Point2[] orgPoints = this.arrowHead.getPoints();

		Vector2D direction = new Vector2D(asymPres.getNameDirectionX(), asymPres.getNameDirectionY()); 

		// A nonzero name direction reverses the vector.
		if(asymPres.getNameDirection() != 0){
			direction.x = -direction.x;
			direction.y = -direction.y;
		}

		// compare the direction with the diagonals
		// to determine location (top, bottom, left, right)
		double distance = direction.distance(0, 0);
		// Length divided by the square root of two is the x component of a vector at 45 degrees.
		// The first branch therefore covers directions within 45 degrees of +x, and the second
		// those within 45 degrees of -x. Example: (3, 4) has length 5 and threshold about 3.54; x
		// = 3 meets neither and y is not negative, so the last branch is taken.
		double measuredDistance = distance / 1.41421356;
		if (direction.x >= measuredDistance) {
			// arrow to the right
			orgPoints[0].setLocation(p.getX() + w + 4, p.getY() + h / 2  - 5.0);
			orgPoints[1].setLocation(p.getX() + w + 4, p.getY() + h / 2 + 5.0);
			orgPoints[2].setLocation(p.getX() + w + 14.0, p.getY() + h / 2.0);
		} else if (direction.x <= -measuredDistance) {
			// arrow to the left
			orgPoints[0].setLocation(p.getX() - 14.0, p.getY() + h / 2.0);
			orgPoints[1].setLocation(p.getX() - 4.0, p.getY() + h / 2 - 5.0);
			orgPoints[2].setLocation(p.getX() - 4.0, p.getY() + h / 2 + 5.0);
		} else if (direction.y < 0) {
			// arrow to the top
			orgPoints[0].setLocation(p.getX() + w / 2 + 5.0, p.getY() - 4.0);
			orgPoints[1].setLocation(p.getX() + w / 2 - 5.0, p.getY() - 4.0);
			orgPoints[2].setLocation(p.getX() + w / 2, p.getY() - 14.0);
		} else {
			// arrow to the bottom
			orgPoints[0].setLocation(p.getX() + w / 2 - 5.0, p.getY() + h + 4.0);
			orgPoints[1].setLocation(p.getX() + w / 2 + 5.0, p.getY() + h + 4.0);
			orgPoints[2].setLocation(p.getX() + w / 2.0, p.getY() + h + 14.0);
		}

		this.arrowHead.setPoints(orgPoints);
		this.arrowHead.setFilled(true);
		// Fill and line are set to DEFAULT_STYLE on each layout, after applyStyle has run.
		this.arrowHead.setFillStyle(DEFAULT_STYLE);
		this.arrowHead.setLineStyle((int) DEFAULT_STYLE);

		this.arrowHead.setVisible(asymPres.isNameArrowVisible());

	}

	/**
	 * Any notification on a valid presentation causes a full update; notifier and feature are not
	 * examined.
	 */
	@Override
	public void handleNotification(Notifier notifier, Object feature) {

		if (!((AssociationPresentation) ((PresentationModel) this.getModel()).getPresentation()).isValid()) { 
			return;
		}
		this.update();
	}

	/**
	 * Picks a decoration index for each end. Example: with only the source navigable and no
	 * aggregation, the source gets 1 (source true, target false) and the target gets 0 (target
	 * true).
	 */
	@Override
	protected void initHook() {
		final AssociationPresentation edge = (AssociationPresentation) ((PresentationModel) this.getModel()).getPresentation();

		int sourceIndex = arrowStyleFor(edge.isSourceNavigable(), edge.isTargetNavigable(), edge.getSourceAggregation());
		int targetIndex = arrowStyleFor(edge.isTargetNavigable(), edge.isSourceNavigable(), edge.getTargetAggregation());
		this.setLineOffset(0, sourceIndex);
		this.setLineOffset(1, targetIndex);
	}

	// decoration index of one end from its navigability and aggregation kind
	private int arrowStyleFor(boolean source, boolean target, AggregationKind aggStyle) {

		// With no aggregation, the result is 6 when neither flag is set, else 0 when target is
		// set, else 1. Shared gives 7 or 3 and composite 8 or 4 by the same both-unset test. Any
		// other kind, including null, gives 0.
		int endScheme = 0;

		if (aggStyle == AggregationKind.NONE_LITERAL) {

			if(isUnnavigable(source, target)){
				endScheme = 6;
			}else {
				if (target) {
					endScheme = 0;
				} else if (source) {
					endScheme = 1;
				}
			}
		}

		if (aggStyle == AggregationKind.SHARED_LITERAL) {

			if(isUnnavigable(source, target)){
				endScheme = 7; 
			}else{
				endScheme = 3;
			}
		} else if (aggStyle == AggregationKind.COMPOSITE_LITERAL) {

			if(isUnnavigable(source, target)){
				endScheme = 8;
			}else{
				endScheme = 4;
			}
		}

		return endScheme; 
	}

	/**
	 * True only when both flags are false.
	 */
	private boolean isUnnavigable(boolean startEnd, boolean pointEnd) {

		boolean rtnVal = (startEnd == false) && (pointEnd == false);

		return rtnVal;
	}

	private boolean isDoubleNavigableArrowHidden() { 

		String hiddenParamKey = "";

		if(getPresentation().getDiagram() instanceof UMLUseCaseDiagram){
			hiddenParamKey = "basic.show_no_arrow_of_double_navigable_in_usecase_diagram";
		} else {
			hiddenParamKey = "basic.show_no_arrow_of_double_navigable_in_other_diagram";
		}

		boolean showNoArrowOfDoubleNavigable = PreferenceStore.instance.getBoolean(hiddenParamKey);

		return !showNoArrowOfDoubleNavigable;
	}

	/**
	 * Reads the presentation through the current model on each call.
	 */
	protected AssociationPresentation getPresentation() {

		return (AssociationPresentation) ((PresentationModel) this.getModel()).getPresentation();
	}

	/**
	 * Creates or re-registers the four buttons before placing them, since the position getters
	 * read each button's size; tool depth is three below the edge.
	 */
	@Override
	protected void createDecorations() {

		this.createButtons();
		this.updateRoleAButton();    
		this.updateRoleBButton();    
		this.updateMultiAButton();
		this.updateMultiBButton();

		setToolDepth(getDepth() - 3); 
	}

	/**
	 * Returns quietly when there is no button and logs an error when there is no label; multiB is
	 * handled the same way.
	 */
	private void updateMultiAButton() {

		if (this.multiAButton == null) {
			return;
		}

		if (this.multiA == null) {
			LOGGER.error("multiA is null");
			return;
		}

		placeMultiButton(this.multiAButton, this.multiA, getMultiAPoint());
	}

	private void updateMultiBButton() {

		if (this.multiBButton == null) {
			return;
		}
		if (this.multiB == null) {
			LOGGER.error("multiB is null");
			return;
		}

		placeMultiButton(this.multiBButton, this.multiB, getMultiBPoint());
	}

	/**
	 * Removes the button as a tool when the multiplicity text is non-empty, else shows it at the
	 * given point. Null arguments throw IllegalArgumentException; the point is checked only when
	 * the button is to be shown.
	 */
	private void placeMultiButton(ActivityNodeBadge multiButton, BindingLabelFigure multi, Point2 multiButtonPoint) {

		if (multiButton == null) {
			throw new IllegalArgumentException("multiButton is null.");
		}
		if (multi == null) {
			throw new IllegalArgumentException("multi is null.");
		}

		boolean hasLabel = hasLabel(multi);

		//the button is only shown while the multiplicity is empty
		if (hasLabel) {
			removeTool(multiButton);
			return;
		}

		if (multiButtonPoint == null) {
			throw new IllegalArgumentException("multiButtonPoint is null.");
		}

		showTool(multiButton);
		multiButton.setLocation(multiButtonPoint);
	}

	/**
	 * True only when the figure's model is a PresentationModel holding a LabelPresentation whose
	 * text is neither null nor empty.
	 */
	private boolean hasLabel(BindingLabelFigure multi) {
		if (multi == null) {
			throw new IllegalArgumentException("multi is null.");
		}

		LabelPresentation labelPresentation = getLabelPresentation(multi);

		if (labelPresentation != null
				&& StringUtils.isNotEmpty(labelPresentation.getLabel())) {
			return true;
		}

		return false;
	}

	/**
	 * Returns null, rather than throwing, when the model or presentation has another type.
	 */
	private LabelPresentation getLabelPresentation(BindingLabelFigure cJomtTextNode) {
		if (cJomtTextNode == null) {
			throw new IllegalArgumentException("cJomtTextNode is null.");
		}

		Object model = cJomtTextNode.getModel();

		if (model == null || !(model instanceof PresentationModel)) {
			return null;
		}

		PresentationModel presentationModel =
				PresentationModel.class.cast(model);
		Presentation presentation = presentationModel.getPresentation();

		if (presentation == null || !(presentation instanceof LabelPresentation)) {
			return null;
		}

		LabelPresentation labelPresentation =
				LabelPresentation.class.cast(presentation);

		return labelPresentation;
	}

	/**
	 * Role A's button follows end 1, like the role A label. A true result means it was removed,
	 * and the field is cleared so createButtons makes a new one next time.
	 */
	private void updateRoleAButton() {

		boolean deleted = updateRoleButton(
				(Association) getPresentation().getModelElement(),
				this.roleAButton,
				getRoleAPoint(),
				1);

		if (deleted) {
			this.roleAButton = null;
		}
	}

	/**
	 * While the end has no name, shows the button at the point and returns false; once the end is
	 * named, removes it and returns true. A missing button or end returns false with no change.
	 */
	private boolean updateRoleButton(
			Association association,
			ActivityNodeBadge roleButton,
			Point2 roleButtonPoint,
			int index) {

		Property property = AssociationEnds.getEnd(association, index); 

		if (roleButton == null || property == null) {
			return false;
		}

		boolean hasLabel = StringUtils.isNotEmpty(property.getName());

		//a named end needs no button
		if (hasLabel) {
			removeTool(roleButton);
			return true;
		}

		showTool(roleButton);
		roleButton.setLocation(roleButtonPoint);

		return false;
	}

	/**
	 * Role B's button follows end 0.
	 */
	private void updateRoleBButton() {

		boolean deleted = updateRoleButton(
				(Association) getPresentation().getModelElement(),
				this.roleBButton,
				getRoleBPoint(),
				0);

		if (deleted) {
			this.roleBButton = null;
		}
	}

	/**
	 * Centres the button on the presentation's position. Example: position (200, 100) and a button
	 * 16 wide and 16 high give (192, 92).
	 */
	private Point2 getRoleBPoint() {
		Point2 point = getPresentation().getRoleBButtonPosition(BUTTON_OFFSET_X, BUTTON_OFFSET_Y);

		return new Point2(point.x - this.roleBButton.getWidth() / 2.0,
				point.y - this.roleBButton.getHeight() / 2.0);
	}

	private Point2 getRoleAPoint() {
		Point2 point = getPresentation().getRoleAButtonPosition(BUTTON_OFFSET_X, BUTTON_OFFSET_Y);

		return new Point2(point.x - this.roleAButton.getWidth() / 2.0,
				point.y - this.roleAButton.getHeight() / 2.0);
	}

	/**
	 * Multiplicity buttons use the same centring, with the offsets X and HALF.
	 */
	private Point2 getMultiBPoint() {
		Point2 point = getPresentation().getMultiplicityBButtonPosition(BUTTON_OFFSET_X,BUTTON_OFFSET_HALF);

		return new Point2(point.x - this.multiBButton.getWidth() / 2.0,
				point.y - this.multiBButton.getHeight() / 2.0);
	}

	private Point2 getMultiAPoint() {
		Point2 point = getPresentation().getMultiplicityAButtonPosition(BUTTON_OFFSET_X,BUTTON_OFFSET_HALF);

		return new Point2(point.x - this.multiAButton.getWidth() / 2.0,
				point.y - this.multiAButton.getHeight() / 2.0);
	}

	/**
	 * The multiplicity label that a multiplicity button of this view sets, shown though it is
	 * empty and made editable, for the view to edit in place; null for another button.
	 */
	public AssistHost editMultiplicity(ActivityNodeBadge button) {
		// Buttons are matched by identity with the fields.
		return shownToEdit(button == multiAButton ? multiA : button == multiBButton ? multiB : null);
	}

	/**
	 * The role label at end A (else at end B), which that end's role button names, shown though
	 * it is empty and made editable, for the view to edit in place.
	 */
	public AssistHost editRole(boolean endA) {
		return shownToEdit(endA ? roleA : roleB);
	}

	/**
	 * The cast passes null through, so a null label yields null.
	 */
	private static AssistHost shownToEdit(BindingLabelFigure label) {
		if (label != null) {
			label.setVisible(true);
			label.setEditable(true);
		}
		return (AssistHost) label;
	}

	/**
	 * Each call registers all four buttons as tools again, whether new or kept.
	 */
	private void createButtons() {
		createRoleAButton();
		createRoleBButton();        
		createMultiAButton();
		createMultiBButton();
	}

	/**
	 * Created once as a toggle with action mode 1; the role buttons are not toggles.
	 */
	private void createMultiBButton() {
		if (this.multiBButton == null) {
			IconHandle iconHandle = new IconHandle((ImageIcon) IconProvider.getMultiplicityIcon());
			this.multiBButton = new ActivityNodeBadge(iconHandle, "SetMode%SetMultiplicityMode", 1);
			this.multiBButton.setToggle(true);
			this.multiBButton.setActionMode(1);
		}

		registerTool(this.multiBButton);
	}

	private void createMultiAButton() {
		if (this.multiAButton == null) {
			IconHandle iconHandle = new IconHandle((ImageIcon) IconProvider.getMultiplicityIcon());
			this.multiAButton = new ActivityNodeBadge(iconHandle, "SetMode%SetMultiplicityMode", 1);
			this.multiAButton.setToggle(true);
			this.multiAButton.setActionMode(1);
		}

		registerTool(this.multiAButton);
	}

	private void createRoleBButton() {
		if (this.roleBButton == null) {
			IconHandle iconHandle = new IconHandle((ImageIcon) IconProvider.getRoleIcon());
			this.roleBButton = new ActivityNodeBadge(iconHandle, "SetAssociationRoleB", 1);
		}

		registerTool(this.roleBButton);
	}

	private void createRoleAButton() {
		if (this.roleAButton == null) {
			IconHandle iconHandle = new IconHandle((ImageIcon) IconProvider.getRoleIcon());
			this.roleAButton = new ActivityNodeBadge(iconHandle, "SetAssociationRoleA", 1);
		}

		registerTool(this.roleAButton);
	}
}
