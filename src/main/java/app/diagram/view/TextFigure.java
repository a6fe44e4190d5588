/*
 * Renders a text presentation as a node made of two rectangle shapes, a wrapped label and an
 * optional hyperlink icon, all refreshed from the presentation on each valid model notification.
 * update() runs a fixed sequence: it lazily creates the shapes, label and icon, then lays out
 * bounds, applies the border style and colours, and finally pushes depths to the children.
 * updateBorderStyle hides the frame for "border_none" and shows it with the presentation's stroke
 * for "border_rect". In both of those styles the border shape stays visible and pickable and
 * carries the fill colour. Children sit below this node's own depth: the shapes one level down and
 * the label three levels down.
 */
package app.diagram.view;

import java.util.List;

import javax.swing.ImageIcon;

import net.dalvavo.golf.widget.ColorFactory;
import net.dalvavo.jmodel.Presentation;
import net.dalvavo.jmodel.TextPresentation;
import net.dalvavo.jmodel.ViewStyles;
import net.dalvavo.jmodel.PresentationModel;
import net.dalvavo.jomt.jutil.DiagramFactory;
import net.dalvavo.jomt.jview.IconProvider;
import net.dalvavo.model.extension.ExtensionUtil;

import org.eclipse.emf.common.notify.Notifier;

public class TextFigure extends NodeView {
	private static final byte LINE_STYLE_A = 2;
	private static final byte LINE_STYLE_B = 2;
	private static final byte CORNER_RADIUS = 7;
	private static final byte LINE_STYLE_C = 2;

	/**
	 * Shape that carries the fill colour and mirrors this node's selection; created once in
	 * createBorder.
	 */
	protected BadgeFigure borderShape;
	/**
	 * Outline shape used by the rectangle border style; created once in createBorder and reused on
	 * later updates.
	 */
	protected BadgeFigure frameShape;
	
	public TextFigure(TextPresentation presentation){
		super(presentation, false, false);
	}
	
	@Override
	public void setSelected(boolean value) {
		// Returns early when the node is not selectable or already in the requested state, so
		// repeated calls do not re-highlight.
		if(!isSelectable()){
			return;
		}
		if (isSelected() == value) {
			return;
		}
		super.setSelected(value);
		// borderShape is null until initViews first runs, so a selection before the first update
		// changes only this node and its highlight.
		if(borderShape != null){
			borderShape.setSelected(value);
		}
		setHighlighted(value);
	}
	
	@Override
	public void update() {
		// Order matters: initViews must come first, because updateBounds, updateBorderStyle,
		// refreshLayers and updateDepths dereference frameShape, borderShape and labelFigure
		// without null checks.
		TextPresentation presentation = (TextPresentation)((PresentationModel)getModel()).getPresentation();
		
		initViews();
		updateBounds();
		updateIconModel();
		refreshIconNodes();
		updateBorderStyle();
		refreshLayers();
		// Depth is set just before updateDepths, which derives every child depth from it.
		setDepth(presentation.getDepth());
		updateDepths();
	}
	
	private void updateBorderStyle(){
		Presentation textPresentation = ((PresentationModel)getModel()).getPresentation();
		// Any style string other than these two leaves the visibility and pick state of both
		// shapes as they were.
		if (ViewStyles.getBorderStyle(textPresentation).equals("border_none")) {
			frameShape.setVisible(false);
			// The hidden frame is also made non-selectable and unpickable, so it cannot be
			// selected or hit while invisible.
			frameShape.setSelectable(false);
			frameShape.setPickable(false);
			borderShape.setVisible(true);
			borderShape.setSelectable(true);
			borderShape.setPickable(true);
		} else if (ViewStyles.getBorderStyle(textPresentation).equals("border_rect")) {
			// Fill style, corner mask and stroke are re-applied here because createBorder sets
			// them only when the frame is first built.
			frameShape.setFillStyle(LINE_STYLE_A);
			frameShape.setVisible(true);
			frameShape.setSelectable(true);
			frameShape.setPickable(true);
			frameShape.setCornerMask(5);
			frameShape.setStroke(ViewStyles.getStroke(textPresentation));
			borderShape.setVisible(true);
			borderShape.setSelectable(true);
			borderShape.setPickable(true);
		}
	}

	@Override
	public void handleNotification(Notifier notifier, Object object) {
		// Notifications for an invalid presentation are dropped; every valid one triggers a full
		// update rather than a targeted refresh.
		if (!((PresentationModel)getModel()).getPresentation().isValid()) {
			return;
		}
		update();
	}
	
	public void updateDepths() {
		// Example: at depth 10 the label goes to 7, both shapes go to 9, and icons and image stay
		// at 10.
		int depth = getDepth();
		
		labelFigure.setDepth(depth - 3);
		frameShape.setDepth(depth - 1);
		borderShape.setDepth(depth - 1);
		setIconDepth(depth);
		setImageDepth(depth);
	}
	
	@Override
	protected void initViews() {
		PresentationModel presentationModel = (PresentationModel)getModel();
		TextPresentation textPresentation = (TextPresentation)presentationModel.getPresentation();
		// Shapes are created before refreshLayerOrder, which sets layers on both of them and would
		// fail if either were still null.
		createBorder(textPresentation);
		createLabel(presentationModel, textPresentation);
		updateIcons(textPresentation);
		refreshLayerOrder();
	}
	
	private void createLabel(PresentationModel presentationModel, TextPresentation textPresentation){
		// The label is built only once; updateBounds refreshes its text and font on each update.
		if(labelFigure == null){
			labelFigure = DiagramFactory.getInstance().createLabel(presentationModel);
			labelFigure.setModel(presentationModel);
			labelFigure.setFlags(0 | 0x40);
			labelFigure.setHorizontalAnchor(100);
			labelFigure.setDepth(getDepth() - 3);
			labelFigure.setLineWidth(0);
			labelFigure.setFont(textPresentation.getFont());
			labelFigure.setWrapped(true);
			labelFigure.setOwner(this);
			addChild(labelFigure);
		}
	}
	
	private void updateIcons(Presentation contentPresentation){
		// The previous icon and its mask are detached first, so calling this on every update does
		// not stack duplicate icons.
		if(diagramIcon != null){
			removeChild(diagramIcon);
		}
		if(diagramIconMask != null){
			removeChild(diagramIconMask);
		}
		List extensions = ExtensionUtil.getHyperlinks(contentPresentation);
		boolean visible = PreferenceStore.instance.getBoolean("hyperlink.diagram_icon_visibility");
		// The icon is re-added only when the presentation has at least one hyperlink and the
		// visibility preference is on.
		if(!extensions.isEmpty() && visible){
			ImageIcon iconImage = (ImageIcon) IconProvider.getHyperlinkIcon();
			IconHandle diagramIconModel = new IconHandle(iconImage);
			diagramIcon = new IconFigure(diagramIconModel);
			addChild(diagramIcon);
			
			diagramIconMask = new BadgeFigure();
			addChild(diagramIconMask);
		}
	}

	private void createBorder(TextPresentation presentation) {
		PresentationModel presentationModel = (PresentationModel)getModel();
		TextPresentation textPresentation = (TextPresentation)presentationModel.getPresentation();
		// Built once; later calls only refresh the frame's selectable flag below.
		if(frameShape == null){
			frameShape = new BadgeFigure();
			int viewOption = 0 | 4 | 1;
			frameShape.setFillStyle(LINE_STYLE_A);
			frameShape.setFlags(viewOption);
			frameShape.setModel(presentationModel);
			frameShape.setFilled(false);
			frameShape.setDepth(getDepth() -1);
			frameShape.setHitShape(frameShape);
			frameShape.setOwner(this);
			registerShape(frameShape);
			addChild(frameShape);
			frameShape.setCornerMask(5);
			frameShape.setStroke(ViewStyles.getStroke(textPresentation));
		}
		// Runs on every call. Within update(), updateBorderStyle runs afterwards and overrides
		// this for the two border styles it recognises.
		frameShape.setSelectable(ViewStyles.hasBorder(presentation));

		// The border starts unfilled with zero line width; refreshLayers switches it to filled
		// when the presentation asks for a fill.
		if(borderShape == null){
			borderShape = new BadgeFigure();
			int viewOption = 0 | 4 | 1;
			borderShape.setFlags(viewOption);
			borderShape.setModel(presentationModel);
			borderShape.setFilled(false);
			borderShape.setDepth(getDepth() -1);
			borderShape.setLineWidth(0);
			borderShape.setHitShape(borderShape);
			borderShape.setOwner(this);
			registerShape(borderShape);
			addChild(borderShape);
		}
	}
	
	@Override
	public void refreshLayers(){
		TextPresentation presentation = (TextPresentation)((PresentationModel)getModel()).getPresentation();
		frameShape.setLineStyle(LINE_STYLE_B);
		frameShape.setLineColor(ViewStyles.getLineColor(presentation));
		borderShape.setLineStyle(LINE_STYLE_C);
		borderShape.setEdgeStyle(CORNER_RADIUS);
		// Filled: the outline and the fill both use the fill colour at full opacity. Unfilled:
		// opacity 0 and line width 0 make the shape invisible.
		if(ViewStyles.isFilled(presentation)){
			borderShape.setFilled(true);
			borderShape.setLineWidth(1);
			borderShape.setLineColor(ViewStyles.getFillColor(presentation));
			borderShape.setOpacity(1);
			borderShape.setFillColor(ViewStyles.getFillColor(presentation));
		}else{
			borderShape.setLineColor(ColorFactory.getInstance().getDefaultColor());
			borderShape.setOpacity(0);
			borderShape.setFilled(false);
			borderShape.setLineWidth(0);
		}
		labelFigure.setFillStyle(LINE_STYLE_B);
		labelFigure.setLineStyle(LINE_STYLE_C);
		labelFigure.setStyle(ViewStyles.getStyle(presentation));
	}
	
	@Override
	public void refreshLayerOrder(){
		// Both shapes share layer 1.
		frameShape.setLayer((byte)1);
		borderShape.setLayer((byte)1);
	}
	
	/**
	 * Frame and border take the presentation's full rectangle, while the label is inset by the
	 * margins below.
	 */
	public void updateBounds() {
		TextPresentation presentation = (TextPresentation)((PresentationModel)getModel()).getPresentation();
		net.dalvavo.golf.geom2D.Point2 location = presentation.getLocation();
		double width = presentation.getWidth();
		double height = presentation.getHeight();
		
		// シェイプの更新
		frameShape.setBounds(location.x, location.y,
				width , height);
		borderShape.setLocation(location.x, location.y);
		borderShape.setWidth(width);
		borderShape.setHeight(height);
		
		labelFigure.setText(presentation.getLabel());
		labelFigure.setText(presentation.getLabel());
		labelFigure.setFont(presentation.getFont());
		final int LEFT_MARGIN = 10;
		final int RIGHT_MARGIN = 10;
		final int HEIGHT_MARGIN = 8;
		// Worked example: location (100, 50) and size 120 x 40 give label bounds x 110, y 54,
		// width 120 - 20 + 2 = 102 and height 40 - 4 - 4 = 32. HEIGHT_MARGIN / 2 is integer
		// division, so it is 4.
		double x = location.x + LEFT_MARGIN;
		double y = location.y + HEIGHT_MARGIN / 2;
		double w = width - (LEFT_MARGIN + RIGHT_MARGIN) + 2;
		double h = height - HEIGHT_MARGIN / 2 - HEIGHT_MARGIN / 2;
		// Font adjustment is enabled only for text that is not ragged.
		if(!presentation.isRagged()){
			labelFigure.setFontAdjustable(true);
		}else{
			labelFigure.setFontAdjustable(false);
		}
		labelFigure.setBounds(x, y, w, h);
	}
	
	@Override
	public void onSelectionChanged(SelectionEvent event) {
		boolean isSelected = event.isSelected();
		// Ignores events that match the current state; setSelected repeats that check and adds the
		// selectable check.
		if(this.isSelected() == isSelected){
			return;
		}
		setSelected(isSelected);
	}

}
