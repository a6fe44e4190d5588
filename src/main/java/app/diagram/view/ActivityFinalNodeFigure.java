/*
 * Draws an activity final node either as one rounded badge or as two concentric rounded bodies,
 * depending on the useSingleCircle flag. Every setter branches on that flag and forwards to the
 * figures of the chosen form. The constructor builds those figures from the presentation's
 * location and size. update later reads the location and size again and applies them through
 * setBounds, which centres the inner body inside the outer one.
 */
package app.diagram.view;

import net.dalvavo.golf.geom2D.Point2;
import net.dalvavo.golf.widget.WidgetColor;
import net.dalvavo.jmodel.ActivityFinalNodePresentation;
import net.dalvavo.jmodel.Presentation;
import net.dalvavo.jmodel.PresentationModel;

public class ActivityFinalNodeFigure extends ChildFigure {
  private BodyFigure outerCircle;
  private BodyFigure innerCircle;
  private BadgeFigure singleCircle;
  /**
   * Read by every method to decide which figure fields to use; the fields of the other form stay
   * null.
   */
  private boolean useSingleCircle;
  
  public ActivityFinalNodeFigure(Presentation finalNodePresentation) {
    super();
    ActivityFinalNodePresentation presentation = (ActivityFinalNodePresentation) finalNodePresentation;
    Point2 location = presentation.getLocation();
    double width = presentation.getWidth();
    double height = presentation.getHeight();

    if (useSingleCircle) {
      singleCircle = new BadgeFigure(location.x, location.y, width, height);
      singleCircle.setRounded(true);
      singleCircle.setFillStyle((byte) 7);
      singleCircle.setLineWidth((byte) 2);
      addChild(singleCircle);
      addListener(singleCircle);
    } else {
      outerCircle = new BodyFigure(location.x, location.y, width, height);
      outerCircle.setRounded(true);
      outerCircle.setFillStyle((byte) 7);
      outerCircle.setLineWidth((byte) 2);
      addChild(outerCircle, true);
      addListener(outerCircle);

      // Created at full size here; setBounds later shrinks it to two thirds and centres it.
      innerCircle = new BodyFigure(location.x, location.y, width, height);
      innerCircle.setRounded(true);
      addChild(innerCircle, true);
      addListener(innerCircle);
    }
  }

  public void update() {
    ActivityFinalNodePresentation presentation = (ActivityFinalNodePresentation) ((PresentationModel) getModel()).getPresentation();

    Point2 location = presentation.getLocation();
    double width = presentation.getWidth();
    double height = presentation.getHeight();

    setBounds(location.x, location.y, width, height);
  }

  @Override
  public void setDepth(int depth) {
    super.setDepth(depth);
    
    // Children sit below the node's own depth: the badge or outer body at depth - 1 and the inner
    // body at depth - 2.
    if (useSingleCircle) {
      singleCircle.setDepth(depth - 1);
    } else {
      outerCircle.setDepth(depth - 1);
      innerCircle.setDepth(depth - 2);
    }
  }

  public void setLayer(int layer) {
    if (useSingleCircle) {
      singleCircle.setLayer(layer);
    } else {
      outerCircle.setLayer(layer);
      innerCircle.setLayer(layer);
    }
  }

  public void setBounds(double x, double y, double width, double height) {
    if (useSingleCircle) {
      singleCircle.setLocation(x, y);
      singleCircle.setWidth(width);
      singleCircle.setHeight(height);
    } else {
      outerCircle.setLocation(x, y);
      outerCircle.setWidth(width);
      outerCircle.setHeight(height);
      // The inner body is two thirds of the outer size and is offset by one sixth on each axis,
      // which centres it. For bounds (0, 0, 30, 30), it is placed at (5, 5) with size 20 by 20.
      innerCircle.setLocation(x + (width / 3 / 2), y + (height / 3 / 2));
      innerCircle.setWidth(width * 2 / 3);
      innerCircle.setHeight(height * 2 / 3);
    }
  }

  @Override
  public void setLineWidth(byte width) {
    // In the two-body form only the outer body gets the new width; the inner body keeps its own.
    if (useSingleCircle) {
      singleCircle.setLineWidth(width);
    } else {
      outerCircle.setLineWidth(width);
    }
    super.setLineWidth(width);
  }

  public void setOuterFill(byte mode) {
    // Does nothing in the single-badge form, where there is no outer body.
    if (useSingleCircle) {
      return;
    }
    outerCircle.setFillStyle(mode);
  }

  public void setFillMode(byte mode) {
    if (useSingleCircle) {
      singleCircle.setFillStyle(mode);
    } else {
      outerCircle.setFillStyle(mode);
      innerCircle.setFillStyle(mode);
    }
  }

  public void setPrimaryColor(WidgetColor color) {
    if (useSingleCircle) {
      singleCircle.setLineColor(color);
    } else {
      outerCircle.setLineColor(color);
    }
  }

  public void setColors(WidgetColor fill, WidgetColor line) {
    if (useSingleCircle) {
      singleCircle.setFillColor(line);
    } else {
      outerCircle.setPaint(fill);
      innerCircle.setPaint(line);
    }
  }

  @Override
  public void propagateEvent(SelectionEvent event) {
    // Forwards the event to each child in order without calling the superclass. The child count is
    // read once, before the loop.
    final int siblingCount = children.size();
    for (int i = 0; i < siblingCount; i++) {
      children.get(i).propagateEvent(event);
    }
  }
}
