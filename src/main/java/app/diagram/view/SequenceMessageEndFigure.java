/*
 * Draws a sequence message end as an outer badge, plus an inner rounded body for non-simple ends,
 * and adds a floating button that starts message creation. update reads the depth again, creates
 * or restyles the figures, copies the geometry and refreshes the button. The constructor,
 * selection changes and valid notifications all go through update. When the static layoutOnly flag
 * is set, notifications only reapply depths. Figures are created once and then kept.
 */
package app.diagram.view;

import javax.swing.ImageIcon;

import net.dalvavo.golf.geom2D.Point2;
import net.dalvavo.golf.geom2D.Area;
import net.dalvavo.jmodel.PresentationModel;
import net.dalvavo.jmodel.SequenceMessageEndPresentation;
import net.dalvavo.jmodel.ViewStyles;
import net.dalvavo.jomt.jutil.LabelPlacement;
import net.dalvavo.jomt.jview.Icons;

import org.eclipse.emf.common.notify.Notifier;

public class SequenceMessageEndFigure extends BaseNodeView {
  private BodyFigure innerFigure;
  protected BadgeFigure outerFigure;
  protected ArrowFigure lineFigure;
  /**
   * Static, so one setting switches every instance between full updates and depth-only updates on
   * notification.
   */
  private static boolean layoutOnly = false;

  private static final byte ROLE_BORDER_WIDTH = 2;
  private static final byte ROLE_SHADOW_WIDTH = 2;
  private static final byte ROLE_FILL_MODE = 7;
  private static final byte ROLE_LINE_WIDTH = 2;
  /**
   * Set to null when no position can be found for it; the next update then builds and registers a
   * new one.
   */
  private ToolButton modeButton;

  private static Object[] sharedData;

  public SequenceMessageEndFigure(SequenceMessageEndPresentation sequenceMessageEndPresentation) {
    super();
    setModel(new PresentationModel(sequenceMessageEndPresentation.getModelElement(), sequenceMessageEndPresentation));
    setDepth(sequenceMessageEndPresentation.getDepth());
    setSelectable(false);
    rebuildFigures();
    update();
  }

  @Override
  public void setSelectedState(boolean selected) {
    // Selection is marked on the outer badge first, and then the whole figure is refreshed.
    outerFigure.setSelected(selected);
    update();
  }

  public void update() {
    setDepth(((SequenceMessageEndPresentation) ((PresentationModel) getModel()).getPresentation()).getDepth());
    rebuildFigures();
    syncGeometry();
    buildChildren();
  }

  public void handleNotification(Notifier notifier, Object feature) {
    if (!((SequenceMessageEndPresentation) ((PresentationModel) getModel()).getPresentation()).isValid()) {
      return;
    }
    // In layout-only mode only the depths are reapplied; geometry, style and the button are left
    // as they were.
    if (layoutOnly) {
      repositionByDepth();
      return;
    }
    update();
  }

  private void rebuildFigures() {
    PresentationModel model = (PresentationModel) getModel();
    SequenceMessageEndPresentation presentation = (SequenceMessageEndPresentation) model.getPresentation();
    // The outer badge must be built first, because ensureInnerFigure registers the inner body as a
    // listener on it.
    ensureOuterFigure(model);
    if (!presentation.isSimpleEnd()) {
      ensureInnerFigure(model);
    }
    applyStyle();
    applyLineWidth();
    repositionByDepth();
  }

  private void ensureInnerFigure(PresentationModel adaptableSequenceMessageEnd) {
    int depth = ((SequenceMessageEndPresentation) adaptableSequenceMessageEnd.getPresentation()).getDepth();
    if (innerFigure == null) {
      innerFigure = new BodyFigure();
      innerFigure.setModel(adaptableSequenceMessageEnd);
      innerFigure.setRounded(true);
      innerFigure.setDepth(depth - 2);
      innerFigure.setLayer(2);
      outerFigure.addListener(innerFigure);

      addChild(innerFigure);
    }
  }

  private void ensureOuterFigure(PresentationModel adaptableSequenceMessageEnd) {
    SequenceMessageEndPresentation sequenceMessageEndPresentation = (SequenceMessageEndPresentation) adaptableSequenceMessageEnd.getPresentation();
    int depth = sequenceMessageEndPresentation.getDepth();
    if (outerFigure == null) {
      outerFigure = new BadgeFigure();
      outerFigure.setFlags(0 | 4 | 1);
      outerFigure.setModel(adaptableSequenceMessageEnd);
      // A simple end shows a rounded badge. Otherwise the badge gets opacity 0 and the inner body
      // draws the round shape.
      if (sequenceMessageEndPresentation.isSimpleEnd()) {
        outerFigure.setRounded(true);
      } else {
        outerFigure.setOpacity(0.0F);
      }
      outerFigure.setDepth(depth - 1);
      outerFigure.setLayer(1);

      // The inner figure is linked here only if it already exists. On the first build the outer
      // figure is created before the inner one, so ensureInnerFigure makes that link.
      outerFigure.addListener(outerFigure);
      outerFigure.addListener(this);
      if (innerFigure != null) {
        outerFigure.addListener(innerFigure);
      }

      addChild(outerFigure);
    }
  }

  public void applyStyle() {
    SequenceMessageEndPresentation presentation = (SequenceMessageEndPresentation) ((PresentationModel) outerFigure
        .getModel()).getPresentation();
    // With an inner figure, the inner body takes PALETTE[2] as fill. Without one, the outer
    // badge is filled with the presentation's fill paint.
    if (innerFigure != null) {
      innerFigure.setFillPattern(ROLE_FILL_MODE);
      innerFigure.setLineWidth(ROLE_BORDER_WIDTH);
      innerFigure.setFillStyle(ROLE_SHADOW_WIDTH);
      innerFigure.setFillColor(PALETTE[ROLE_BORDER_WIDTH]);
    } else {
      outerFigure.setFillStyle(ROLE_SHADOW_WIDTH);
      outerFigure.setFillPattern(ROLE_FILL_MODE);
      outerFigure.setFillColor(ViewStyles.getFillColor(presentation));
    }
    // The outer badge gets the border style in both cases.
    outerFigure.setBorderStyle(ROLE_BORDER_WIDTH);
  }

  public void applyLineWidth() {
    // This runs after applyStyle in rebuildFigures, so the widths set here are the ones that stay:
    // 1 for the outer badge and 2 for the inner body.
    outerFigure.setLineWidth((byte) 1);
    if (innerFigure != null) {
      innerFigure.setLineWidth((byte) 2);
    }
  }

  public void repositionByDepth() {
    int baseDepth = getDepth();
    // These depths replace the ones given at creation: the outer badge at base - 2 and the inner
    // body at base - 1. For a base of 10, the outer badge is at 8 and the inner body at 9.
    outerFigure.setDepth(baseDepth - 2);
    if (innerFigure != null) {
      innerFigure.setDepth(baseDepth - 1);
    }
  }

  /**
   * Applies the model's position and size to the outer figure and, if present,
   * to the inner figure.
   */
  public void syncGeometry() {
    SequenceMessageEndPresentation sequenceMessageEndPresentation = (SequenceMessageEndPresentation) ((PresentationModel) getModel()).getPresentation();
    Point2 location = sequenceMessageEndPresentation.getLocation();
    double w = sequenceMessageEndPresentation.getWidth();
    double h = sequenceMessageEndPresentation.getHeight();
    // Non-simple ends are shifted up by half the height, so they are centred on location.y. For
    // example, location (10, 40) with h = 20 puts the top at y = 30.
    if (sequenceMessageEndPresentation.isSimpleEnd()) {
      outerFigure.setLocation(location.x, location.y);
    } else {
      outerFigure.setLocation(location.x, location.y - h / 2);
    }
    outerFigure.setWidth(w);
    outerFigure.setHeight(h);

    if (innerFigure != null) {
      // The inner body always uses the centred position, whatever isSimpleEnd currently returns.
      innerFigure.setLocation(location.x, location.y - h / 2);
      innerFigure.setWidth(w);
      innerFigure.setHeight(h);
    }
  }

  public boolean intersects(Area dirtyRect) {
    // An empty dirty area counts as a hit even before the outer badge exists. Otherwise only an
    // outer badge that meets the area counts.
    if (dirtyRect.isEmpty()) {
      return true;
    }
    if (outerFigure == null)
      return false;
    if (outerFigure.intersects(dirtyRect))
      return true;
    return false;
  }

  protected void buildChildren() {
    buildToolbar();
    refreshModeButton();
    // Tools are set at depth - 4, further below the node's depth than the figures at base - 1 and
    // base - 2.
    setToolDepth(getDepth() - 4);
  }

  private void buildToolbar() {
    createModeButton();
  }

  /**
   * Builds the quick-create button shown at the sequence message end.
   */
  private void createModeButton() {
    // Built once and reused, but registerTool is still called on every update.
    if (modeButton == null) {
      IconHandle iconHandle = new IconHandle((ImageIcon) Icons.getMessageIcon());
      modeButton = new ToolButton(iconHandle, "SetMode%CreateMessageMode",
          1, "diagramview.button.drop_down_message");
      modeButton.setFloating(true);
      modeButton.setAnchor(0);
    }
    registerTool(modeButton);
  }

  private void refreshModeButton() {
    if (modeButton != null) {
      Point2 location = LabelPlacement.messageEndLabelPosition(
          (SequenceMessageEndPresentation) ((PresentationModel) getModel()).getPresentation(), modeButton);
      // A null position removes the button and drops the field, so the next update creates and
      // registers a new one.
      if (location == null) {
        removeTool(modeButton);
        modeButton = null;
      } else {
        showTool(modeButton);
        modeButton.setLocation(location);
      }
    }
  }

  /**
   * Static, so the value is shared by all instances.
   */
  public static void setSharedData(Object[] sharedData) {
    SequenceMessageEndFigure.sharedData = sharedData;
  }

  protected Object[] getSharedData() {
    return sharedData;
  }
}
