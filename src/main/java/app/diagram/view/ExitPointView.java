/*
 * Renders an exit-point pseudostate from the ExitPointPresentation in the view's
 * PresentationModel. It draws a filled body crossed by two line figures forming an X, a
 * transparent outline of the same bounds, a name label and one toggle tool button. The constructor
 * builds the figures once and then runs update, which copies depth, bounds, label text and tool
 * placement from the presentation. handleNotification repeats update while the presentation is
 * valid, and layoutArrows recomputes the X from the current rectangle on each bounds update. The
 * mode button is created lazily, dropped while the presentation is hidden and built again later.
 */
package app.diagram.view;

import javax.swing.ImageIcon;

import net.dalvavo.golf.geom2D.Point2;
import net.dalvavo.golf.geom2D.Area;
import net.dalvavo.jmodel.ExitPointPresentation;
import net.dalvavo.jmodel.Presentation;
import net.dalvavo.jmodel.PseudoStatePresentation;
import net.dalvavo.jmodel.ViewStyles;
import net.dalvavo.jmodel.PresentationModel;
import net.dalvavo.jomt.jutil.DiagramFactory;
import net.dalvavo.jomt.jutil.LabelPlacement;
import net.dalvavo.jomt.jview.IconProvider;

import org.eclipse.emf.common.notify.Notifier;

public class ExitPointView extends BaseNodeView {
  private BadgeFigure outline;
  private BodyFigure body;
  /**
   * Two diagonals drawn over the body, created together with it in createBody.
   */
  private ArrowFigure leftArrow;
  private ArrowFigure rightArrow;


  private ActivityNodeBadge modeButton;

  private final static byte FILL_LAYER = 2;
  private final static byte LINE_LAYER = 2;
  private final static byte TEXT_LAYER = 2;
  /**
   * Passed to setColorIndex on the body, not used as a depth.
   */
  private final static byte DEPTH_OFFSET = 7;

  public ExitPointView(Presentation presentation) {
    this.setModel(new PresentationModel(presentation.getModelElement(), presentation));
    this.initComponents();
    this.update();
  }

  /**
   * Outline first, since createBody registers body as a listener on it. The label comes before
   * refreshStyle and refreshLayers, which use every figure.
   */
  private void initComponents() {
    this.createOutline();
    this.createBody();
    this.createLabel();
    this.refreshStyle();
    this.refreshLayers();
  }

  private void createOutline() {
    PresentationModel model = (PresentationModel) this.getModel();
    int depth = ((ExitPointPresentation) model.getPresentation()).getDepth();
    if (this.outline == null) {
      this.outline = new BadgeFigure();
      int style = 0 | 1 | 4;
      this.outline.setStyle(style);
      this.outline.setModel(model);
      // Starting depth only; updateDepths later resets the outline to depth - 2.
      this.outline.setDepth(depth - 1);
      this.outline.setOpacity(0.0F);
      this.outline.addListener(this.outline);
      this.outline.setOwner(this);
      this.addOutline(this.outline, true);
    }
  }

  private void createBody() {
    ExitPointPresentation presentation = (ExitPointPresentation) ((PresentationModel) this.getModel()).getPresentation();
    Point2 position = presentation.getLocation();
    int depth = presentation.getDepth();
    if (this.body == null) {
      this.body =
          new BodyFigure(position.x, position.y, presentation.getWidth(), presentation.getHeight());
      // The body and, via layoutArrows, both arrows are neither selectable nor pickable.
      int style = 0 | 4 | 1;
      this.body.setStyle(style);
      this.body.setFilled(false);
      this.body.setModel(this.getModel());
      // FILL_LAYER, which is 2, serves here as the line width of the body and both arrows.
      this.body.setLineWidth(FILL_LAYER);
      this.body.setDepth(depth - 2);
      this.body.setSelectable(false);
      this.body.setVisible(true);
      this.body.setPickable(false);

      // The arrows are made only in this branch, alongside the body, so refreshStyle and
      // updateDepths can rely on them once body exists.
      this.leftArrow = new ArrowFigure();
      this.leftArrow.setLineWidth(FILL_LAYER);
      this.leftArrow.setDepth(depth - 2);
      this.rightArrow = new ArrowFigure();
      this.rightArrow.setLineWidth(FILL_LAYER);
      this.rightArrow.setDepth(depth - 2);

      this.addChild(this.body);
      this.addChild(this.leftArrow);
      this.addChild(this.rightArrow);
      this.outline.addListener(this.body);
    }
  }

  private void createLabel() {
    if (this.nameLabel == null) {
      ExitPointPresentation presentation = (ExitPointPresentation) ((PresentationModel) this
          .getModel()).getPresentation();
      this.nameLabel = DiagramFactory.getInstance().createLabel();
      PresentationModel labelModel = new PresentationModel(presentation.getModelElement(),
          presentation.getNameLabel());
      this.nameLabel.setModel(labelModel);
      this.nameLabel.setStyle(196);
      this.nameLabel.setOpacity(0.0F);
      this.nameLabel.setEditable(false);
      this.addChild(this.nameLabel);
    }
  }

  public void refreshStyle() {
    PseudoStatePresentation presentation = (PseudoStatePresentation) ((PresentationModel) this
        .getModel()).getPresentation();
    this.body.setColorIndex(DEPTH_OFFSET);
    this.body.setFilled(true);
    this.body.setColor(ViewStyles.getFillColor(presentation));
    this.leftArrow.setLineColor(LINE_LAYER);
    this.rightArrow.setLineColor(LINE_LAYER);
    this.bringToFront(this.body);
    this.outline.setFillColor(FILL_LAYER);
    this.nameLabel.setLineColor(LINE_LAYER);
    this.nameLabel.setFillColor(TEXT_LAYER);
  }

  /**
   * Body on layer 2; outline and label on layer 1.
   */
  public void refreshLayers() {
    this.body.setLayer(FILL_LAYER);
    this.outline.setLayer((byte) 1);
    this.nameLabel.setLayer((byte) 1);
  }

  public void handleNotification(Notifier notifier, Object feature) {
    ExitPointPresentation model = (ExitPointPresentation) ((PresentationModel) this.getModel()).getPresentation();
    // An invalid presentation is not read, and the figures keep their last state.
    if (!model.isValid()) {
      return;
    }
    this.update();
  }

  /**
   * update does not call refreshStyle. The body's fill colour is refreshed through updateBounds,
   * and the other colours stay as set at construction.
   */
  public void update() {
    ExitPointPresentation model = (ExitPointPresentation) ((PresentationModel) this.getModel()).getPresentation();
    int depth = model.getDepth();
    this.setDepth(depth);
    this.updateDepths();
    this.updateBounds();
    this.updateLabel();
    this.updateTools();
  }

  public void updateDepths() {
    // Example: depth 10 puts the body at 9, the outline and arrows at 8, and the label at 7.
    int depth = this.getDepth();
    this.outline.setDepth(depth - 2);
    this.body.setDepth(depth - 1);
    this.leftArrow.setDepth(depth - 2);
    this.rightArrow.setDepth(depth - 2);
    this.nameLabel.setDepth(depth - 3);
  }

  public void updateBounds() {
    ExitPointPresentation model = (ExitPointPresentation) ((PresentationModel) this
        .getModel()).getPresentation();
    Point2 position = model.getLocation();
    double width = model.getWidth();
    double height = model.getHeight();
    this.outline.setLocation(position.x, position.y);
    this.outline.setWidth(width);
    this.outline.setHeight(height);
    this.body.setLocation(position.x, position.y);
    this.body.setWidth(width);
    this.body.setHeight(height);
    this.body.setColor(ViewStyles.getFillColor(model));

    // The arrows are recomputed from the same rectangle, so the X follows each move or resize.
    this.layoutArrows(position.x, position.y, width, height);
  }

  protected void updateLabel() {
    ExitPointPresentation model = (ExitPointPresentation) ((PresentationModel) this.getModel()).getPresentation();
    PresentationModel labelModel = new PresentationModel(model.getModelElement(), model.getNameLabel());
    this.nameLabel.setModel(labelModel);
    // A null label counts as empty. Empty text or a hidden presentation makes the label invisible
    // and unpickable, while the edit text comes from getName.
    String text = (model.getLabel() == null) ? "" : model.getLabel();
    this.nameLabel.setVisible(!text.equals("") && model.isVisible());
    this.nameLabel.setPickable(!text.equals("") && model.isVisible());
    this.nameLabel.setText(text);
    this.nameLabel.setEditText(model.getName());
    this.nameLabel.setFont(model.getFont());

    if (model.isLocked()) {
      this.nameLabel.setEditable(false);
    } else {
      this.nameLabel.setEditable(true);
    }
    this.nameLabel.setAnchor(model.getNameLabel().getAnchor());
    this.nameLabel.setTextStyle(ViewStyles.getStyle(model));
  }

  /**
   * Each diagonal joins two points on an ellipse about the centre. Its radii are half the width
   * and height, each less the arrow line width. leftArrow runs between 45° and 225° and rightArrow
   * between 135° and 315°, crossing at the centre. Example: a 20 by 20 figure with line width 2
   * gives radius 9, so each endpoint lies about 6.36 units from the centre on both axes.
   */
  private void layoutArrows(double fx, double fy, double fw, double fh) {
    /* 各象限の方向に X の線を引くための角度 */
    double leftUP = Math.toRadians(45D);
    double leftDown = Math.toRadians(135D);
    double rightDown = Math.toRadians(225D);
    double rightUP = Math.toRadians(315D);
    Point2 center = new Point2();
    center.setLocation(fx + fw / 2D, fy + fh / 2D);

    Point2[] arrowPoints = new Point2[2];
    arrowPoints[0] = new Point2(center.x + ((fw - this.leftArrow.getLineWidth()) / 2D) * Math.cos(leftUP),
        center.y + ((fh - this.leftArrow.getLineWidth()) / 2D) * Math.sin(leftUP));
    arrowPoints[1] =
        new Point2(center.x + ((fw - this.leftArrow.getLineWidth()) / 2D) * Math.cos(rightDown), center.y
            + ((fh - this.leftArrow.getLineWidth()) / 2D) * Math.sin(rightDown));
    this.leftArrow.setPoints(arrowPoints);
    this.leftArrow.setSelectable(false);
    this.leftArrow.setVisible(true);
    this.leftArrow.setPickable(false);

    arrowPoints = new Point2[2];
    arrowPoints[0] = new Point2(center.x + ((fw - this.rightArrow.getLineWidth()) / 2D) * Math.cos(leftDown),
        center.y + ((fh - this.leftArrow.getLineWidth()) / 2D) * Math.sin(leftDown));
    arrowPoints[1] =
        new Point2(center.x + ((fw - this.rightArrow.getLineWidth()) / 2D) * Math.cos(rightUP), center.y
            + ((fh - this.leftArrow.getLineWidth()) / 2D) * Math.sin(rightUP));
    this.rightArrow.setPoints(arrowPoints);
    this.rightArrow.setSelectable(false);
    this.rightArrow.setVisible(true);
    this.rightArrow.setPickable(false);
  }

  /**
   * Returns false with no outline. An empty range matches any view; otherwise the outline must
   * intersect the range.
   */
  public boolean containsArea(Area range) {
    if (this.outline == null)
      return false;
    if (!range.isEmpty()) {
      if (!this.outline.intersects(range)) {
        return false;
      }
    }
    return true;
  }

  @Override
  protected void updateTools() {
    // The button must exist before updateModeButton can place or drop it; tools then sit at depth
    // - 2.
    this.createToolButtons();
    this.updateModeButton();
    this.setToolDepth(this.getDepth() - 2);
  }

  private void createToolButtons() {
    this.createModeButton();
  }

  private void createModeButton() {
    if (this.modeButton == null) {
      IconHandle icon = new IconHandle((ImageIcon) IconProvider.getTransitionIcon());
      String label = "SetMode%CreateTransitionMode";
      this.modeButton = new ActivityNodeBadge(icon, label, 1);
      // Built once as a toggle with no margin; registered again on every update.
      this.modeButton.setToggle(true);
      this.modeButton.setMargin(0);
    }
    this.registerTool(this.modeButton);
  }

  private void updateModeButton() {
    if (this.modeButton != null) {
      Point2 position = this.modeButtonPosition();
      // A null position means the presentation is hidden; clearing the field lets the next
      // createModeButton build a fresh button.
      if (position == null) {
        this.removeTool(this.modeButton);
        this.modeButton = null;
      } else {
        this.bringToFront(this.modeButton);
        this.modeButton.setLocation(position);
      }
    }
  }

  private Point2 modeButtonPosition() {
    ExitPointPresentation p = (ExitPointPresentation) ((PresentationModel) this.getModel())
        .getPresentation();
    // Only a non-null, invisible presentation yields null; otherwise LabelPlacement computes the
    // spot from the presentation's rectangle and the button.
    if (p != null && !p.isVisible()) {
      return null;
    }
    return LabelPlacement.rectLabelPosition(p, this.modeButton);
  }

}
