/*
 * Draws an activity node as a single rounded badge sized from its rectangle presentation, with a
 * floating quick-create button beside it. The constructor and every valid notification go through
 * update. update sets the depth, rebuilds the badge (created only once), copies the location and
 * size, and then registers and places the button chosen by BadgeFactory. The button goes below the
 * node when the node is wider than tall, and to its right otherwise.
 */
package app.diagram.view;

import net.dalvavo.golf.geom2D.Point2;
import net.dalvavo.golf.geom2D.Area;
import net.dalvavo.jmodel.ActivityNodePresentation;
import net.dalvavo.jmodel.RectPresentation;
import net.dalvavo.jmodel.PresentationModel;
import net.dalvavo.jomt.jutil.LabelPlacement;

import org.eclipse.emf.common.notify.Notifier;

public class ActivityNodeFigure extends BaseNodeView {
  private BadgeFigure bodyFigure;
  private ActivityNodeBadge nodeIconButton;
  /**
   * Static, so setSharedData changes the value seen by every instance.
   */
  private static Object[] sharedData;

  private static final byte ROLE_BORDER_WIDTH = 2;
  private static final byte ROLE_SHADOW_WIDTH = 2;
  private static final byte ROLE_FILL_MODE = 7;

  public ActivityNodeFigure(RectPresentation activityNodePresentation) {
    super();
    setModel(new PresentationModel(activityNodePresentation.getModelElement(), activityNodePresentation));
    rebuildFigures();
    update();
  }

  public void rebuildFigures() {
    RectPresentation presentation = (RectPresentation) ((PresentationModel) getModel()).getPresentation();
    int baseDepth = presentation.getDepth();

    Point2 location = presentation.getLocation();
    double width = presentation.getWidth();
    double height = presentation.getHeight();

    // The badge is created only on the first call. Later calls just reapply style and line width,
    // and update copies the geometry.
    if (bodyFigure == null) {
      bodyFigure = new BadgeFigure();
      bodyFigure.setLocation(location.x, location.y);
      bodyFigure.setWidth(width);
      bodyFigure.setHeight(height);
      bodyFigure.setLayer(1);

      bodyFigure.setFlags(0 | 1 | 4);

      bodyFigure.setDepth(baseDepth - 1);

      bodyFigure.setModel(getModel());

      bodyFigure.addListener(bodyFigure);
      bodyFigure.addListener(this);

      addChild(bodyFigure, true);
    }

    applyStyle();
    applyLineWidth();
  }

  public void applyStyle() {
    bodyFigure.setBorderStyle(ROLE_BORDER_WIDTH);

    refreshFigure(bodyFigure);
    bodyFigure.setPaint(PALETTE[ROLE_BORDER_WIDTH]);
    bodyFigure.setFillStyle(ROLE_FILL_MODE);
  }

  public void applyLineWidth() {
    bodyFigure.setLineWidth((byte) 3); // line width
  }

  public void handleNotification(Notifier notifier, Object feature) {
    if (!((RectPresentation) ((PresentationModel) getModel()).getPresentation()).isValid()) {
      return;
    }
    update();
  }

  public void update() {
    RectPresentation presentation = (RectPresentation) ((PresentationModel) getModel()).getPresentation();
    setDepth(presentation.getDepth());

    // repositionByDepth dereferences bodyFigure, so it depends on the constructor having called
    // rebuildFigures first. The badge ends at base - 1 either way.
    repositionByDepth();

    rebuildFigures();

    Point2 location = presentation.getLocation();
    double width = presentation.getWidth();
    double height = presentation.getHeight();

    bodyFigure.setLocation(location.x, location.y);
    bodyFigure.setWidth(width);
    bodyFigure.setHeight(height);
    bodyFigure.setRounded(true);

    buildChildren();
  }

  public void repositionByDepth() {
    int baseDepth = getDepth();

    bodyFigure.setDepth(baseDepth - 1);
  }

  public boolean intersects(Area dirtyRect) {
    // Returns false before the badge exists. Otherwise an empty dirty area counts as a hit, and a
    // non-empty area must intersect the badge.
    if (bodyFigure == null)
      return false;
    if (!dirtyRect.isEmpty() && !bodyFigure.intersects(dirtyRect)) {
      return false;
    }
    return true;
  }

  protected void buildChildren() {
    buildToolbar();
    refreshNodeIconButton();
    // Tools are set one level below the node's depth.
    setToolDepth(getDepth() - 1);
  }

  private void buildToolbar() {
    createNodeIconButton();
  }

  private void createNodeIconButton() {
    // BadgeFactory returns one button instance per kind, shared by all nodes, or null when the
    // node allows no flow. The floating setup runs only for a non-null button.
    nodeIconButton = BadgeFactory
        .forPresentation((ActivityNodePresentation) getPresentation());
    if (nodeIconButton != null) {
      nodeIconButton.setFloating(true);
      nodeIconButton.setAnchor(0);
    }
    registerTool(nodeIconButton);
  }

  private void refreshNodeIconButton() {
    if (nodeIconButton != null) {
      showTool(nodeIconButton);
      Point2 location = computeIconPosition();
      nodeIconButton.setLocation(location);
    }
  }

  private Point2 computeIconPosition() {
    RectPresentation presentation = (RectPresentation) ((PresentationModel) getModel()).getPresentation();
    // A node wider than tall gets the button underneath; a square or taller node gets it on the
    // right. A 120 by 40 node puts it below, and a 40 by 40 node puts it to the right.
    if (presentation.getWidth() > presentation.getHeight()) {
      return LabelPlacement.bottomLabelPosition(presentation, nodeIconButton);
    } else {
      return LabelPlacement.rightLabelPosition(presentation, nodeIconButton);
    }
  }

  protected Object[] getSharedData() {
    return sharedData;
  }

  public static void setSharedData(Object[] sharedData) {
    ActivityNodeFigure.sharedData = sharedData;
  }
}
