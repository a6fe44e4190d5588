/*
 * Renders an entry-point pseudostate from the EntryPointPresentation held in the view's
 * PresentationModel. It draws a filled body figure, a transparent outline figure of the same
 * bounds, a name label and one toggle tool button. The constructor builds the figures once, then
 * update copies depth, bounds, label text and style from the presentation into them.
 * handleNotification reruns update on each change while the presentation stays valid. The mode
 * button is created lazily, dropped while the presentation is hidden and built again on a later
 * update.
 */
package app.diagram.view;

import javax.swing.ImageIcon;

import net.dalvavo.golf.geom2D.Point2;
import net.dalvavo.golf.geom2D.Area;
import net.dalvavo.jmodel.EntryPointPresentation;
import net.dalvavo.jmodel.Presentation;
import net.dalvavo.jmodel.PseudoStatePresentation;
import net.dalvavo.jmodel.ViewStyles;
import net.dalvavo.jmodel.PresentationModel;
import net.dalvavo.jomt.jutil.DiagramFactory;
import net.dalvavo.jomt.jutil.LabelPlacement;
import net.dalvavo.jomt.jview.IconProvider;

import org.eclipse.emf.common.notify.Notifier;

public class EntryPointView extends BaseNodeView {
  /**
   * Transparent figure with the same rectangle as body; containsArea tests ranges against it.
   */
  private BadgeFigure outline;
  private BodyFigure body;


  private ActivityNodeBadge modeButton;

  /**
   * The three layer constants all equal 2, so refreshStyle and refreshLayers pass the same value
   * to different setters. DEPTH_OFFSET goes to setColorIndex, not to any depth.
   */
  private final static byte FILL_LAYER = 2;
  private final static byte LINE_LAYER = 2;
  private final static byte TEXT_LAYER = 2;
  private final static byte DEPTH_OFFSET = 7;
  private final static byte EDIT_LAYER = 1;

  public EntryPointView(Presentation presentation) {
    this.setModel(new PresentationModel(presentation.getModelElement(), presentation));
    this.initComponents();
    this.update();
  }

  /**
   * Body is made before the outline because createOutline registers body as a listener of the
   * outline. The label comes before refreshStyle and refreshLayers, which dereference all three
   * figures.
   */
  private void initComponents() {
    this.createBody();
    this.createOutline();
    this.createLabel();
    this.refreshStyle();
    this.refreshLayers();
  }

  private void createOutline() {
    PresentationModel model = (PresentationModel) this.getModel();
    int depth = ((EntryPointPresentation) model.getPresentation()).getDepth();
    if (this.outline == null) {
      this.outline = new BadgeFigure();
      int style = 0 | 1 | 4;
      this.outline.setStyle(style);
      this.outline.setModel(model);
      // Starting depth only; updateDepths, run by the constructor's update, resets the outline to
      // depth - 2.
      this.outline.setDepth(depth - 1);
      this.outline.setOpacity(0.0F);
      // The outline listens to its own events as well as feeding them to body.
      this.outline.addListener(this.outline);
      this.outline.setOwner(this);
      this.outline.addListener(this.body);
      this.addOutline(this.outline, true);
    }
  }

  private void createBody() {
    PresentationModel model = (PresentationModel) this.getModel();
    EntryPointPresentation presentation = (EntryPointPresentation) model.getPresentation();
    Point2 position = presentation.getLocation();
    int depth = presentation.getDepth();
    if (this.body == null) {
      this.body = new BodyFigure(position.x, position.y, presentation.getWidth(), presentation.getHeight());
      this.body.setModel(model);
      this.body.setFilled(false);
      // Body starts unfilled at depth - 2; refreshStyle then fills it and updateDepths moves it to
      // depth - 1.
      this.body.setDepth(depth - 2);
      this.body.setLineWidth(2);
      this.addChild(this.body);
    }
  }

  private void createLabel() {
    // nameLabel is an inherited field, so the label is built only once per view.
    if (this.nameLabel == null) {
      EntryPointPresentation presentation = (EntryPointPresentation) ((PresentationModel) this.getModel()).getPresentation();
      this.nameLabel = DiagramFactory.getInstance().createLabel();
      PresentationModel labelModel = new PresentationModel(presentation.getModelElement(), presentation.getNameLabel());
      this.nameLabel.setModel(labelModel);
      this.nameLabel.setStyle(196);
      this.nameLabel.setOpacity(0.0F);
      // Editability is settled later by updateLabel from the lock state.
      this.nameLabel.setEditable(false);
      this.addChild(this.nameLabel);
    }
  }

  public void refreshStyle() {
    PseudoStatePresentation presentation = (PseudoStatePresentation) ((PresentationModel) this.getModel()).getPresentation();
    this.body.setColorIndex(DEPTH_OFFSET);
    this.body.setFilled(true);
    this.bringToFront(this.body);
    this.body.setColor(ViewStyles.getFillColor(presentation)); //color
    this.outline.setFillColor(FILL_LAYER);
    this.nameLabel.setLineColor(LINE_LAYER);
    this.nameLabel.setFillColor(TEXT_LAYER);
  }

  public void refreshLayers() {
    this.body.setLayer(FILL_LAYER);
    this.outline.setLayer(EDIT_LAYER);
    this.nameLabel.setLayer(EDIT_LAYER);
  }

  /**
   * While the presentation is invalid it is not read, and the figures keep their last state until
   * a notification arrives with it valid.
   */
  public void handleNotification(Notifier notifier, Object feature) {
    EntryPointPresentation model = (EntryPointPresentation) ((PresentationModel) this.getModel()).getPresentation();
    if (!model.isValid()) {
      return;
    }
    this.update();
  }

  /**
   * The view's depth is set first because updateDepths and updateTools both read getDepth.
   * refreshStyle runs after updateBounds, so the body colour is written by both.
   */
  public void update() {
    EntryPointPresentation model = (EntryPointPresentation) ((PresentationModel) this.getModel()).getPresentation();
    int depth = model.getDepth();
    this.setDepth(depth);
    this.updateDepths();
    this.updateBounds();
    this.updateLabel();
    this.refreshStyle();
    this.updateTools();
  }

  public void updateDepths() {
    // Example: depth 10 puts the body at 9 and the outline and label at 8.
    int depth = this.getDepth();
    this.outline.setDepth(depth - 2);
    this.body.setDepth(depth - 1);
    this.nameLabel.setDepth(depth - 2);
  }

  public void updateBounds() {
    EntryPointPresentation model = (EntryPointPresentation) ((PresentationModel) this.getModel()).getPresentation();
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
  }

  protected void updateLabel() {
    EntryPointPresentation model = (EntryPointPresentation) ((PresentationModel) this.getModel()).getPresentation();
    PresentationModel labelModel = new PresentationModel(model.getModelElement(), model.getNameLabel());
    this.nameLabel.setModel(labelModel);
    // A null label counts as empty. Empty text or a hidden presentation makes the label both
    // invisible and unpickable, while the edit text still comes from getName.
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
   * Returns false with no outline to test. An empty range matches any view; otherwise the outline
   * must intersect the range.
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
    // The button must exist before updateModeButton can place or drop it.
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
      this.modeButton.setToggle(true);
      this.modeButton.setMargin(0);
    }
    // registerTool runs on every update, including when the button already exists.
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
    EntryPointPresentation p = (EntryPointPresentation) ((PresentationModel) this.getModel()).getPresentation();
    // Only a non-null, invisible presentation yields null; otherwise LabelPlacement computes the
    // spot from the presentation's rectangle and the button.
    if (p != null && !p.isVisible()) {
      return null;
    }
    return LabelPlacement.rectLabelPosition(p, this.modeButton);
  }
}
