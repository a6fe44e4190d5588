/*
 * Draws an activity edge as a connector with a name label, a role label, an optional "{stream}"
 * label and, for the railway line type, an extra edge line. The constructor wraps the edge
 * presentation in a PresentationModel, builds the child figures, then calls update. Both update
 * and handleNotification rebuild from the presentation each time, so each create method adds a
 * child only while its field is still null. applyLineType chooses arrow offsets, justification and
 * width mode from the line style and adds or removes the extra line, which updateCurve then feeds
 * with points. repositionByDepth derives every child depth from the figure's own depth.
 */
package app.diagram.view;

import java.awt.Color;
import java.awt.Font;
import java.util.Arrays;
import java.util.List;

import net.dalvavo.golf.geom2D.Point2;
import net.dalvavo.golf.geom2D.Area;
import net.dalvavo.golf.widget.WidgetColor;
import net.dalvavo.golf.widget.ColorFactory;
import net.dalvavo.jmodel.ActivityEdgePresentation;
import net.dalvavo.jmodel.ActivityParameterNodePresentation;
import net.dalvavo.jmodel.JomtPresentation;
import net.dalvavo.jmodel.ObjectNodePresentation;
import net.dalvavo.jmodel.PinPresentation;
import net.dalvavo.jmodel.PresentationModel;
import net.dalvavo.jmodel.ViewStyles;
import net.dalvavo.jomt.jutil.DiagramFactory;
import net.dalvavo.jomt.jutil.TextMetrics;

import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.uml2.uml.ActivityEdge;

public class ActivityEdgeFigure extends RelationEditor {
  /**
   * These two constants are passed as style arguments to setBorderStyle, setFillStyle,
   * setHeadStyle and syncLabels, not as widths; applyLineWidth sets the real line widths
   * separately.
   */
  private static final byte ROLE_BORDER_WIDTH = 2;
  private static final byte ROLE_SHADOW_WIDTH = 2;
  /**
   * Added as a child once, but every update clears its model, hides it and gives it zero bounds.
   */
  private BindingLabelFigure roleLabel;
  protected BindingLabelFigure streamLabel;
  /**
   * Exists only while the line type is railway. ensureEdgeLine creates it and removeEdgeLine drops
   * it, so any code touching it checks for null first.
   */
  private ArrowFigure edgeLine;

  public ActivityEdgeFigure(ActivityEdgePresentation edgePresentation) {
    setModel(new PresentationModel(edgePresentation.getModelElement(), edgePresentation));
    // rebuildFigures runs before update, and update calls it again; because the create steps run
    // only once, the second call just reapplies style and line width.
    rebuildFigures();
    update();
  }

  public void rebuildFigures() {
    // The label create steps must run before applyStyle and applyLineWidth at the end, because
    // both methods dereference nameLabel and roleLabel.
    initConnector();
    createNameLabel();
    createStreamLabel();
    createRoleLabel();
    createDecorations();

    applyStyle();
    applyLineWidth();
  }

  private void createStreamLabel() {
    // Created only on the first call, so repeated rebuilds do not stack extra children.
    if (streamLabel == null) {
      streamLabel = DiagramFactory.getInstance().createTextLabel();
      streamLabel.setFlags(1073741892);
      streamLabel.setDepth(-2);
      streamLabel.setOpacity(0.0F);
      // Autosize is off because updateStreamLabel sets the bounds itself from the measured text
      // width.
      streamLabel.setAutoSize(false);
      addChild(streamLabel);
    }
  }

  private void updateStreamLabel() {
    ActivityEdgePresentation edgePresentation = (ActivityEdgePresentation) ((PresentationModel) getModel()).getPresentation();
    // The label is shown only when one end is a plain object node; pins and activity parameter
    // nodes do not count.
    if (hasObjectNodeEnd(edgePresentation)) {
      streamLabel.setVisible(true);
      streamLabel.setFocused(false);
      String text = "{stream}";
      streamLabel.setText(text);
      Font font = edgePresentation.getNameLabel().getFont();
      streamLabel.setFont(font);
      double width = TextMetrics.getWidth(font, text);
      Point2 center = edgePresentation.getMidPoint();
      // The label is centred horizontally on the edge midpoint, starts at the midpoint's y and has
      // a fixed height of 20. For a text width of 50 at midpoint (100, 80), the bounds are x 75, y
      // 80, width 50, height 20.
      Area bounds = new Area(center.getX() - width / 2, center.getY(), width, 20.0);
      streamLabel.setBounds(bounds);
    } else {
      streamLabel.setVisible(false);
      // The bounds are zeroed as well as the label hidden, so no area is left over from an earlier
      // placement.
      streamLabel.setBounds(0, 0, 0, 0);
    }
  }

  /**
   * Checks the source end, then the target end, and returns true at the first one that is an
   * ObjectNodePresentation but neither a PinPresentation nor an ActivityParameterNodePresentation.
   * A null end fails every instanceof test and is skipped.
   */
  private boolean hasObjectNodeEnd(ActivityEdgePresentation edgePresentation) {
    List<JomtPresentation> roles = Arrays.asList(edgePresentation.getSource(), edgePresentation.getTarget());
    for (JomtPresentation end : roles) {
      if (!(end instanceof ObjectNodePresentation)) {
        continue;
      }
      if (end instanceof PinPresentation) {
        continue;
      }
      if (end instanceof ActivityParameterNodePresentation) {
        continue;
      }
      return true;
    }
    return false;
  }

  private void createNameLabel() {
    if (nameLabel == null) {
      ActivityEdgePresentation edgePresentation = (ActivityEdgePresentation) ((PresentationModel) getModel()).getPresentation();
      nameLabel = DiagramFactory.getInstance().createLabel();
      nameLabel.setEditable(false);
      // The label gets its own PresentationModel, which pairs the edge's model element with the
      // edge's name-label presentation, so the label binds to that label presentation rather than
      // to the edge.
      PresentationModel nameModel = new PresentationModel(edgePresentation.getModelElement(),
          edgePresentation.getNameLabel());
      nameLabel.setModel(nameModel);
      nameLabel.setFlags(1073742020);
      nameLabel.setDepth(-2);
      nameLabel.setOpacity(0.0F);
      // Unlike the stream and role labels, this label sizes itself to its text.
      nameLabel.setAutoSize(true);
      addChild(nameLabel);
    }
  }

  @Override
  protected void initConnector() {
    super.initConnector();
    setLineCorner(5);
  }

  /**
   * Gives the line its arrow heads and line type, as the control and object flow views do here.
   */
  @Override
  protected void initHook() {
    applyLineType();
  }

  private void createRoleLabel() {
    if (roleLabel == null) {
      roleLabel = DiagramFactory.getInstance().createLabel();
      roleLabel.setAlignment((byte) 1);
      roleLabel.setFlags(1073741892);
      roleLabel.setDepth(-2);
      roleLabel.setOpacity(0.0F);
      roleLabel.setEditable(false);
      roleLabel.setSelectable(true);
      roleLabel.setAutoSize(false);
      addChild(roleLabel);
    }
  }

  @Override
  public void applyStyle() {
    ActivityEdgePresentation edgePresentation = (ActivityEdgePresentation) ((PresentationModel) getModel()).getPresentation();
    // The superclass style is applied first, and the label settings below override it. The text
    // color changes only when ViewStyles returns one; otherwise the label keeps its current color.
    super.applyStyle();
    nameLabel.setFillStyle(ROLE_SHADOW_WIDTH);
    nameLabel.setBorderStyle(ROLE_BORDER_WIDTH);
    WidgetColor style = ViewStyles.getTextColor(edgePresentation);
    if (style != null) {
      nameLabel.setTextColor(style);
    }

    roleLabel.setFillStyle(ROLE_SHADOW_WIDTH);
    roleLabel.setBorderStyle(ROLE_BORDER_WIDTH);

    if (edgeLine != null) {
      edgeLine.setFillStyle((byte) 1);
    }

    syncLabels(ROLE_SHADOW_WIDTH, ROLE_BORDER_WIDTH);
  }

  @Override
  protected WidgetColor createLineColor() {
    // A line_color entry in styleMap takes priority over the superclass color. The cast expects
    // that entry to be an AWT Color; any other type would throw ClassCastException.
    Color lineColor = ((Color) styleMap.get("line_color"));
    if (lineColor == null) {
      return super.createLineColor();
    } else {
      return ColorFactory.getInstance().get(lineColor);
    }
  }

  @Override
  public void applyLineWidth() {
    super.applyLineWidth();
    // After the superclass sets its width, both labels and the arrow heads are set to width 1,
    // whatever the edge width is.
    nameLabel.setLineWidth((byte) 1);
    roleLabel.setLineWidth((byte) 1);
    setArrowLineWidth((byte) 1);
  }

  public void repositionByDepth() {
    int baseDepth = getDepth();

    setLineDepth(baseDepth - 2);

    // The line sits at base - 2, and labels and arrows at base - inc; the extra edge line sits one
    // further at base - inc - 1. For a base of 10 outside split view, the line is at 8, the labels
    // and arrows at 7 and the edge line at 6.
    final int inc = isSplitView() ? 4 : 3;

    if (edgeLine != null)
      edgeLine.setDepth(baseDepth - inc - 1);
    nameLabel.setDepth(baseDepth - inc);
    roleLabel.setDepth(baseDepth - inc);

    setArrowDepth(baseDepth - inc);
    setLabelDepth(baseDepth - inc);
  }

  @Override
  public void update() {
    ActivityEdgePresentation edgePresentation = (ActivityEdgePresentation) ((PresentationModel) getModel()).getPresentation();

    // The depth is read from the presentation before rebuilding, because repositionByDepth at the
    // end derives every child depth from it.
    setDepth(edgePresentation.getDepth());

    rebuildFigures();
    initialize();
    
    // update stream label
    updateStreamLabel();

    bindLabel(nameLabel, edgePresentation.getNameLabel());

    hideRoleLabel();
    // This runs after the rebuild and after initialize, so any child created by those steps also
    // gets a depth derived from the current base.
    repositionByDepth();

    updateStereotypeLabels();
  }

  @Override
  public void handleNotification(Notifier notifier, Object feature) {
    // Notifications for a presentation that is no longer valid are ignored. Otherwise update
    // rebuilds the whole figure.
    if (!((PresentationModel) getModel()).getPresentation().isValid()) {
      return;
    }
    update();
  }

  @Override
  protected void applyLineType() {
    ActivityEdgePresentation presentation = (ActivityEdgePresentation) ((PresentationModel) getModel()).getPresentation();
    ActivityEdge edge = (ActivityEdge) presentation.getModelElement();

    // Slot 0 takes the source arrow and slot 1 the target arrow. When there is no line arrow type,
    // the target slot falls back to 1.
    setLineOffset(0, ViewStyles.getSourceArrow(presentation));
    if (LineStyle.getLineArrowType(presentation) == null) {
      setLineOffset(1, 1);
    } else {
      setLineOffset(1, ViewStyles.getTargetArrow(presentation));
    }

    // railway uses justification 0, width mode 5 and the extra edge line; dash1 and dash2 use
    // justification 1 and 2. Any other value, including null, uses justification 0, which switches
    // to 1 for object flows when the UML 1.4 notation preference is on. Every type except railway
    // removes the extra line.
    String lineType = LineStyle.getLineType(presentation);
    if ("railway".equals(lineType)) {
      setLineJustification((byte) 0);
      setLineWidthMode(5);
      ensureEdgeLine();
    } else if ("dash1".equals(lineType)) {
      setLineJustification((byte) 1);
      setLineWidthMode(1);
      removeEdgeLine();
    } else if ("dash2".equals(lineType)) {
      setLineJustification((byte) 2);
      setLineWidthMode(1);
      removeEdgeLine();
    } else {
      setLineJustification((byte) 0);
      if (presentation.isObjectFlow()) {
        if (PreferenceStore.instance.getBoolean("basic.show_with_uml14_notation")) {
          setLineJustification((byte) 1);
        }
      }
      setLineWidthMode(1);
      removeEdgeLine();
    }
  }

  @Override
  protected void updateCurve() {
    super.updateCurve();

    ActivityEdgePresentation presentation = (ActivityEdgePresentation) ((PresentationModel) getModel()).getPresentation();

    // Curve points are used first, and plain points only when there are no curve points. With
    // neither, the method returns and the extra line keeps its previous shape.
    Point2[] cps = presentation.getCurvePoints().toArray(new Point2[0]);
    if (cps == null || cps.length == 0) {
      cps = presentation.getPoints().toArray(new Point2[0]);
    }
    if (cps == null || cps.length == 0)
      return;
    if (edgeLine != null) {
      // A curve connector takes the coordinates of the first two and the last two points, and the
      // read of cps[1] needs at least two points; an arrow figure takes the whole array.
      if (edgeLine instanceof CurveConnectorFigure)
        ((CurveConnectorFigure) edgeLine).setCurve(cps[0].x, cps[0].y, cps[1].x,
            cps[1].y, cps[cps.length - 2].x, cps[cps.length - 2].y,
            cps[cps.length - 1].x, cps[cps.length - 1].y);
      else
        edgeLine.setPoints(cps);
    }
  }

  private void hideRoleLabel() {
    if (((ActivityEdgePresentation) ((PresentationModel) getModel()).getPresentation()).hasRoleName()) {

    }
    // Clearing the model detaches the label from any presentation before it is hidden with zero
    // bounds.
    roleLabel.setModel(null);
    roleLabel.setVisible(false);
    roleLabel.setFocused(false);
    roleLabel.setBounds(0, 0, 0, 0);
  }

  private void ensureEdgeLine() {
    boolean needsUpdate = false;
    // The line's class follows the view mode: CurveConnectorFigure in split view and ArrowFigure
    // otherwise. A line of the wrong class is removed and replaced, a matching line is kept, and
    // only a newly created line gets the setup below and is added as a child.
    if (edgeLine == null) {
      if (isSplitView()) {
        edgeLine = new CurveConnectorFigure();
      } else {
        edgeLine = new ArrowFigure();
      }
      needsUpdate = true;
    } else if (isSplitView()) {
      if (!(edgeLine instanceof CurveConnectorFigure)) {
        removeChild(edgeLine);
        edgeLine = new CurveConnectorFigure();
        needsUpdate = true;
      }
    } else {
      if (edgeLine instanceof CurveConnectorFigure) {
        removeChild(edgeLine);
        edgeLine = new ArrowFigure();
        needsUpdate = true;
      }
    }
    if (needsUpdate) {
      edgeLine.setVisible(true);
      edgeLine.setGap(5);

      addChild(edgeLine);
      edgeLine.setHeadStyle(ROLE_BORDER_WIDTH);
      edgeLine.setLayer(2);
    }
  }

  private void removeEdgeLine() {
    if (edgeLine != null) {
      removeChild(edgeLine);
      // A null field is what makes applyStyle, repositionByDepth and updateCurve skip the line.
      edgeLine = null;
    }
  }

  @Override
  public void setFocused(boolean hasFocus) {
    // Focus is passed on to both labels so they show the same state as the edge.
    super.setFocused(hasFocus);
    nameLabel.setFocused(hasFocus);
    roleLabel.setFocused(hasFocus);
  }

  @Override
  protected String getDisplayText(EObject object) {
    return super.getDisplayText(object);
  }

  private int getStartArrowCount(ActivityEdge edge) {
    // startarrow and botharrow give one start head; null, noarrow, endarrow and any other text
    // give 0.
    String arrowKind = getArrowKind(edge);
    if (arrowKind == null) {
      return 0;
    }
    if (arrowKind.equals("noarrow")) {
      return 0;
    }
    if (arrowKind.equals("endarrow")) {
      return 0;
    }
    if (arrowKind.equals("startarrow")) {
      return 1;
    }
    if (arrowKind.equals("botharrow")) {
      return 1;
    }
    return 0;
  }

  private int getEndArrowCount(ActivityEdge edge) {
    // The mirror of getStartArrowCount: endarrow and botharrow give 1, and everything else gives
    // 0.
    String arrowKind = getArrowKind(edge);
    if (arrowKind == null) {
      return 0;
    }
    if (arrowKind.equals("noarrow")) {
      return 0;
    }
    if (arrowKind.equals("botharrow")) {
      return 1;
    }
    if (arrowKind.equals("endarrow")) {
      return 1;
    }
    if (arrowKind.equals("startarrow")) {
      return 0;
    }
    return 0;
  }

  private String getArrowKind(ActivityEdge edge) {
    return null;
  }
}
