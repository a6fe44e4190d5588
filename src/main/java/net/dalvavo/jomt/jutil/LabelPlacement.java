/*
 * Computes where a floating label or badge should sit next to a diagram element, mostly from which
 * side of the element the mouse pointer is on. getMouseWorldPosition reads the screen pointer and
 * converts it into the current diagram view's world coordinates through its zoom model. Most
 * placement methods start from that position, either through locateSide for rectangle-like nodes
 * or directly for lifelines, message ends, interaction uses, frames and connectors. Pointer-based
 * methods return a top-left point for the label, or null when no view, pointer position or
 * matching side is found. The class keeps no state of its own.
 */
package net.dalvavo.jomt.jutil;

import app.diagram.view.ActivityNodeBadge;
import app.diagram.view.AppContext;
import common.ComponentHost;
import app.diagram.view.ToolButton;
import app.diagram.view.ZoomModel;

import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.PointerInfo;
import java.awt.Polygon;
import java.util.HashMap;
import java.util.Map;

import javax.swing.SwingUtilities;

import net.dalvavo.golf.geom2D.Area;
import net.dalvavo.golf.geom2D.LineSegment;
import net.dalvavo.golf.geom2D.Point2;
import net.dalvavo.golf.widget.WidgetGroup;
import net.dalvavo.jmodel.ClassifierPresentation;
import net.dalvavo.jmodel.ConnectorPresentation;
import net.dalvavo.jmodel.FramePresentation;
import net.dalvavo.jmodel.InteractionUsePresentation;
import net.dalvavo.jmodel.LabelPresentation;
import net.dalvavo.jmodel.LifelinePresentation;
import net.dalvavo.jmodel.MMTopicPresentation;
import net.dalvavo.jmodel.Presentation;
import net.dalvavo.jmodel.RectPresentation;
import net.dalvavo.jmodel.SequenceMessageEndPresentation;
import net.dalvavo.jomt.jview.DiagramView;

public class LabelPlacement {
    /**
     * Thickness of the band just outside each edge that still counts as that side in locateSide.
     */
    private static final int OFFSET = 25;
    /**
     * Side codes double as indexes into the getCorners array: corner i and corner i+1, wrapping to
     * 0, bound side i.
     */
    public static final int SIDE_LEFT = 0;
    public static final int SIDE_BOTTOM = 1;
    public static final int SIDE_RIGHT = 2;
    public static final int SIDE_TOP = 3;

    /**
     * Splits the area around bounds into four triangles and four bands OFFSET wide outside each
     * edge, then returns the side whose triangle or band holds the pointer. Each triangle joins
     * two adjacent corners with the reference point, or with the centre when that point is null.
     * Sides are tried in the order left, bottom, right, top, with the triangle before the band, so
     * the first hit wins. Returns -1 without a pointer position, or for a pointer past a corner
     * diagonally and outside every band.
     */
    public static int locateSide(Area bounds, Point2 refrencePoint,
            Map<Integer, Point2> shift) {

        int resultSide = -1;
        Point2[] pointsArray = getCorners(bounds);

        Point2 targetPoint = refrencePoint;
        if (refrencePoint == null) {
            targetPoint = new Point2(bounds.getCenterX(), bounds.getCenterY());
        }

        Point2 localPosition = getMouseWorldPosition();
        if (localPosition != null) {
            for (int i = 0; i < pointsArray.length; i++) {
                int next = i + 1;
                if (next >= pointsArray.length) {
                    next = 0;
                }

                // Corner and target coordinates are truncated to int for the AWT polygon.
                Polygon surface = new Polygon();
                surface.addPoint((int) pointsArray[i].x, (int) pointsArray[i].y);
                surface.addPoint((int) pointsArray[next].x,
                        (int) pointsArray[next].y);
                surface.addPoint((int) targetPoint.x, (int) targetPoint.y);
                // Example: bounds (100,100,40,20) and pointer (110,90). The pointer is above the
                // rectangle, so it is in no triangle and not in the left, bottom or right bands.
                // The top band (100,75,40,25) holds it, giving SIDE_TOP.
                if (surface.contains(localPosition)) {
                    return i;
                }

                Area bnd = createSideRegion(bounds, i);
                // The optional per-side point is added to that side's band through Area.add,
                // letting a caller widen the region that counts for a side. Sides with no entry
                // keep the plain band.
                if (shift != null) {
                    Point2 offset = shift.get(i);
                    if (offset != null) {
                        bnd.add(offset);
                    }
                }
                if (bnd.contains(localPosition)) {
                    return i;
                }
            }
        }
        return resultSide;
    }

    /**
     * Builds the OFFSET-thick strip just outside the chosen edge, spanning that edge's full
     * length. An unknown side code gives null.
     */
    private static Area createSideRegion(Area rect, int side) {
        Area result = null;
        if (side == SIDE_TOP) {
            result = new Area((int) rect.x, (int) (rect.y - OFFSET),
                    rect.getWidth(), OFFSET);
        } else if (side == SIDE_LEFT) {
            result = new Area((int) (rect.x - OFFSET), (int) rect.y, OFFSET,
                    rect.getHeight());
        } else if (side == SIDE_BOTTOM) {
            result = new Area((int) rect.x, (int) (rect.y + rect.getHeight()),
                    rect.getWidth(), OFFSET);
        } else if (side == SIDE_RIGHT) {
            result = new Area((int) (rect.x + rect.getWidth()), (int) rect.y,
                    OFFSET, rect.getHeight());
        }
        return result;
    }

    /**
     * Returns null when there is no view, no pointer info, or the pointer lies outside the view
     * component. Order matters: the point goes from screen to component coordinates first, then
     * through the zoom model to world coordinates.
     */
    private static Point2 getMouseWorldPosition() {
        DiagramView dv = AppContext.instance.getDiagramView();
        if (dv == null) {
            return null;
        }

        ZoomModel zm = dv.getZoomModel();
        PointerInfo pInfo = MouseInfo.getPointerInfo();
        if (pInfo == null) {
            return null;
        }

        Point mousePt = pInfo.getLocation();
        WidgetGroup host = dv.getWidgetGroup();
        // Assumes the view's widget group is also a ComponentHost holding the DiagramView;
        // otherwise a ClassCastException is thrown.
        DiagramView component = (DiagramView) ((ComponentHost) host)
                .getComponent();
        SwingUtilities.convertPointFromScreen(mousePt, component);
        if (!component.contains(mousePt.x, mousePt.y)) {
            return null;
        }

        return new Point2(zm.toWorldCoordX(mousePt.x), zm.toWorldCoordY(mousePt.y));
    }
    
    /**
     * Corners run top-left, bottom-left, bottom-right, top-right and are stored under the side
     * constants, so the pair (3, 0) closes the top edge.
     */
    private static Point2[] getCorners(Area rect) {
        Point2[] result = new Point2[4];
        result[SIDE_LEFT] = new Point2(rect.x, rect.y);
        result[SIDE_BOTTOM] = new Point2(rect.x, rect.y + rect.height);
        result[SIDE_RIGHT] = new Point2(rect.x + rect.width, rect.y + rect.height);
        result[SIDE_TOP] = new Point2(rect.x + rect.width, rect.y);
        return result;
    }

    /**
     * Places a topic label by pointer side. Top and bottom centre the label horizontally with a
     * 1-unit gap. Left and right centre the label on the edge so it straddles it, at one sixth of
     * the height from the top. Compact topics get null for top and bottom. Example: node at (0,0)
     * sized 120x60, label 40x20, pointer on the right gives x=120-20=100 and y=10-10=0.
     */
    public static Point2 topicLabelPosition(MMTopicPresentation node,
            ActivityNodeBadge label) {
        Point2 location = node.getLocation();

        double start_x = location.x;
        double start_y = location.y;

        double width = node.getWidth();
        double height = node.getHeight();

        double label_x, label_y;
        double label_Width = label.getWidth();
        double label_Height = label.getHeight();

        label_x = label_y = 0;

        Area rect = new Area(start_x, start_y, width, height);
        int side = locateSide(rect, null, null);
        if (SIDE_TOP == side) {
            if (node.isCompact()) {
                return null;
            }

            label_x = start_x + width / 2 - label_Width / 2;
            label_y = start_y - label_Height - 1;
        } else if (SIDE_LEFT == side) {
            label_x = start_x - label_Width / 2;
            label_y = start_y + height / 6 - label_Height / 2;
        } else if (SIDE_BOTTOM == side) {
            if (node.isCompact()) {
                return null;
            }

            label_x = start_x + width / 2 - label_Width / 2;
            label_y = start_y + height + 1;
        } else if (SIDE_RIGHT == side) {
            label_x = start_x + width - label_Width / 2;
            label_y = start_y + height / 6 - label_Height / 2;
        } else {
            return null;
        }

        return new Point2(label_x, label_y);
    }

    /**
     * The label follows the pointer vertically. It is centred 12 units right of the lifeline's
     * line x, or 20 units left when the pointer is left of that line. Example: line x 200, label
     * 40x20, pointer (190,300) gives x=200-20-20=160 and y=290.
     */
    public static Point2 lifelineLabelPosition(LabelPresentation node,
            ActivityNodeBadge label) {
        Point2 pt = getMouseWorldPosition();
        if (pt == null) {
            return null;
        }

        double label_Width = label.getWidth();
        double label_Height = label.getHeight();

        double delta_x = 12;

        double nodeX = node.getLineX();

        if (pt.x < nodeX) {
            delta_x = -20;
        }

        double label_x = nodeX - label_Width / 2 + delta_x;
        double label_y = pt.y - label_Height / 2;

        return new Point2(label_x, label_y);
    }

    /**
     * Same scheme keyed on the message end's x, with an offset of 18 to the right and -26 to the
     * left.
     */
    public static Point2 messageEndLabelPosition(SequenceMessageEndPresentation node,
            ActivityNodeBadge label) {
        Point2 pt = getMouseWorldPosition();
        if (pt == null) {
            return null;
        }

        double label_Width = label.getWidth();
        double label_Height = label.getHeight();

        double delta_x = 18;

        double nodeX = node.getEndX();

        if (pt.x < nodeX) {
            delta_x = -26;
        }

        double label_x = nodeX - label_Width / 2 + delta_x;
        double label_y = pt.y - label_Height / 2;

        return new Point2(label_x, label_y);
    }
    
    /**
     * Only a pointer left of leftX+10 or right of rightX-10 gives a position; anything between
     * yields null. With leftX 100 and label width 40, the left label spans x 60 to 100, ending at
     * the edge. On the right, the label starts 9 units inside rightX. When both tests could hold,
     * the left one runs first.
     */
    public static Point2 interactionUseLabelPosition(InteractionUsePresentation node, ActivityNodeBadge label) {
        Point2 pt = getMouseWorldPosition();
        if (pt == null) {
            return null;
        }

        Point2 result = null;
        double label_Width = label.getWidth();
        double label_Height = label.getHeight();
        if (pt.x < node.getLeftX() + 10) {
            result = new Point2(node.getLeftX() - label_Width / 2 - 20, pt.y - label_Height / 2);
        } else if (pt.x > node.getRightX() - 10) {
            result = new Point2(node.getRightX() - label_Width / 2 + 11, pt.y - label_Height / 2);
        }
        return result;
    }
    
    /**
     * The pointer must be in a narrow window around an edge: strictly between leftX-5 and
     * leftX+25, or between rightX-25 and rightX+5. The label is then centred 13 units inside the
     * left edge or 20 inside the right edge, at pointer height; otherwise the result is null. On a
     * narrow frame where the windows overlap, the left test wins.
     */
    public static Point2 frameLabelPosition(FramePresentation node, ActivityNodeBadge label) {
        Point2 pt = getMouseWorldPosition();
        if (pt == null) {
            return null;
        }

        Point2 result = null;
        double label_Width = label.getWidth();
        double label_Height = label.getHeight();
        if (pt.x < node.getLeftX() + 25 && pt.x > node.getLeftX() - 5) {
            result = new Point2(node.getLeftX() - label_Width / 2 + 13, pt.y - label_Height / 2);
        } else if (pt.x > node.getRightX() - 25 && pt.x < node.getRightX() + 5) {
            result = new Point2(node.getRightX() - label_Width / 2 - 20, pt.y - label_Height / 2);
        }
        return result;
    }

    /**
     * By default the top spot is centred above the node, flush with its top edge. Left and right
     * place the label wholly outside and vertically centred, and bottom centres it right under the
     * node. With avoidOverlap, a top spot that overlaps the node's object area widens the top
     * region and moves the label so its right edge meets objectLoc.x. objectLoc is only
     * dereferenced when avoidOverlap is true.
     */
    public static Point2 classifierLabelPosition(ClassifierPresentation node, ToolButton label,
            boolean avoidOverlap) {

        Point2 location = node.getLocation();

        double start_x = location.x;
        double start_y = location.y;

        double width = node.getWidth();
        double height = node.getHeight();

        double label_x = 0;
        double label_y = 0;
        double label_Width = label.getWidth();
        double label_Height = label.getHeight();

        Area ownerLoc = new Area(start_x, start_y, width, height);
        double delta_x = centerOffset(start_x, width, label_Width);
        double delta_y = difference(start_y, label_Height);

        Area badgeRect = createRect(delta_x, delta_y, label_Width, label_Height);
        Area objectLoc = node.getObjectArea();
        int side = locateSide(ownerLoc, null, collideRegion(badgeRect, objectLoc, avoidOverlap));
        if (SIDE_TOP == side) {
            label_x = delta_x;
            label_y = delta_y;

            if (avoidOverlap && objectLoc.intersects(badgeRect)) {
                label_x = objectLoc.x - label_Width;
            }

        } else if (SIDE_LEFT == side) {
            label_x = start_x - label_Width;
            label_y = start_y + height / 2 - label_Height / 2;
        } else if (SIDE_BOTTOM == side) {
            label_x = start_x + width / 2 - label_Width / 2;
            label_y = start_y + height;
        } else if (SIDE_RIGHT == side) {
            label_x = start_x + width;
            label_y = start_y + height / 2 - label_Height / 2;
        } else {
            return null;
        }

        return new Point2(label_x, label_y);
    }

    private static Area createRect(double d_x, double d_y, double label_Width,
            double label_Height) {
        return new Area(d_x, d_y, label_Width, label_Height);
    }

    private static double difference(double start_y, double label_Height) {
        return start_y - label_Height;
    }

    private static double centerOffset(double start_x, double width,
            double label_Width) {
        return start_x + width / 2 - label_Width / 2;
    }
    
    /**
     * Returns a shift only for the top side: a point one label width left of the object area, at
     * the label's y, which locateSide adds to the top band. Returns null otherwise, so locateSide
     * uses the plain bands.
     */
    private static Map<Integer, Point2> collideRegion(Area rect, Area objectLoc,
            boolean avoidOverlap) {
        if (avoidOverlap && objectLoc.intersects(rect)) {
            Map<Integer, Point2> shift = new HashMap<Integer, Point2>();
            shift.put(Integer.valueOf(LabelPlacement.SIDE_TOP), new Point2(
                    objectLoc.x - rect.width, rect.y));
            return shift;
        }
        return null;
    }
    
    /**
     * Label presentations with a ToolButton label go to labelPosition. Others get the same
     * four-side arithmetic here: centred and flush above or below, or outside and vertically
     * centred on the left or right.
     */
    public static Point2 rectLabelPosition(RectPresentation node,
            ActivityNodeBadge label) {

        if (node instanceof LabelPresentation && label instanceof ToolButton) {
            return labelPosition((LabelPresentation) node, (ToolButton) label);
        }

        Point2 location = node.getLocation();

        double start_x = location.x;
        double start_y = location.y;

        double width = node.getWidth();
        double height = node.getHeight();

        double label_x, label_y;
        double label_Width = label.getWidth();
        double label_Height = label.getHeight();

        label_x = label_y = 0;

        Area rect = new Area(start_x, start_y, width, height);
        int side = locateSide(rect, null, null);
        if (SIDE_TOP == side) {
            label_x = start_x + width / 2 - label_Width / 2;
            label_y = start_y - label_Height;
        } else if (SIDE_LEFT == side) {
            label_x = start_x - label_Width;
            label_y = start_y + height / 2 - label_Height / 2;
        } else if (SIDE_BOTTOM == side) {
            label_x = start_x + width / 2 - label_Width / 2;
            label_y = start_y + height;
        } else if (SIDE_RIGHT == side) {
            label_x = start_x + width;
            label_y = start_y + height / 2 - label_Height / 2;
        } else {
            return null;
        }

        return new Point2(label_x, label_y);
    }

    /**
     * Uses the same side rules as rectLabelPosition; a pointer outside the four regions returns
     * null.
     */
    public static Point2 labelPosition(LabelPresentation node,
            ToolButton label) {

        Point2 location = node.getLocation();

        double start_x = location.x;
        double start_y = location.y;

        double width = node.getWidth();
        double height = node.getHeight();

        double label_x, label_y;
        double label_Width = label.getWidth();
        double label_Height = label.getHeight();

        label_x = label_y = 0;

        Area rect = new Area(start_x, start_y, width, height);
        int side = locateSide(rect, null, null);
        if (SIDE_TOP == side) {
            label_x = start_x + width / 2 - label_Width / 2;
            label_y = start_y - label_Height;
        } else if (SIDE_LEFT == side) {
            label_x = start_x - label_Width;
            label_y = start_y + height / 2 - label_Height / 2;
        } else if (SIDE_BOTTOM == side) {
            label_x = start_x + width / 2 - label_Width / 2;
            label_y = start_y + height;
        } else if (SIDE_RIGHT == side) {
            label_x = start_x + width;
            label_y = start_y + height / 2 - label_Height / 2;
        } else {
            return null;
        }

        return new Point2(label_x, label_y);
    }

    /**
     * Fixed placement to the right, vertically centred. The pointer is not read, so the result is
     * never null.
     */
    public static Point2 rightLabelPosition(RectPresentation node,
            ActivityNodeBadge label) {

        Point2 location = node.getLocation();

        double start_x = location.x;
        double start_y = location.y;

        double width = node.getWidth();
        double height = node.getHeight();

        double label_x, label_y;
        double label_Height = label.getHeight();

        label_x = start_x + width;
        label_y = start_y + height / 2 - label_Height / 2;

        return new Point2(label_x, label_y);
    }

    /**
     * Fixed placement centred directly under the node, independent of the pointer.
     */
    public static Point2 bottomLabelPosition(RectPresentation node,
            ActivityNodeBadge label) {
        Point2 location = node.getLocation();

        double start_x = location.x;
        double start_y = location.y;

        double width = node.getWidth();
        double height = node.getHeight();

        double label_x, label_y;
        double label_Width = label.getWidth();
        label_x = start_x + width / 2 - label_Width / 2;
        label_y = start_y + height;

        return new Point2(label_x, label_y);
    }
    
    /**
     * Both exclusion tests give false for every node, so nothing is excluded through them.
     */
    public static boolean isExcludedFromDrag(Presentation node) {
        return false;
    }
    
    public static boolean isExcludedFromLayout(Presentation node) {
        return false;
    }

    /**
     * For each segment strictly nearer the pointer than every earlier one, the label point is
     * projected onto that segment beside the pointer. It is then pushed a few units off the line
     * toward the pointer's side. A polyline with fewer than two points gives null, because the
     * loop never runs.
     */
    public static Point2 connectorLabelPosition(ConnectorPresentation node,
            ActivityNodeBadge label) {
        Point2 pt = getMouseWorldPosition();
        if (pt == null) {
            return null;
        }

        double label_Width = label.getWidth();
        double label_Height = label.getHeight();

        Point2[] pmPoints = node.getPoints().toArray(new Point2[0]);
        if (pmPoints == null || pmPoints.length == 0) {
            return null;
        }

        double distance = -1;
        Point2 labelPoint = new Point2();
        Point2 result = null;

        // The endpoint check and the result update run for every segment, using labelPoint as last
        // set by the nearest segment so far. The returned point comes from the last iteration
        // whose labelPoint lies at least 15 units from that iteration's endpoints.
        for (int i = 0; i < pmPoints.length - 1; i++) {
            LineSegment le = new LineSegment(pmPoints[i],
                    pmPoints[i + 1]);
            if (distance == -1 || distance > le.ptSegDist(pt)) {
                distance = le.ptSegDist(pt);
                // Axis-aligned segments are handled first; the slope formula would divide by zero
                // for a vertical one.
                if (pmPoints[i].x == pmPoints[i + 1].x) {
                    // vertical line

                    double shift = 12;
                    if (pt.x < pmPoints[i].x) {
                        shift = -11;
                    }

                    labelPoint.x = pmPoints[i].x + shift;
                    labelPoint.y = pt.y;
                } else if (pmPoints[i].y == pmPoints[i + 1].y) {
                    // horizontal line

                    double shift = 12;
                    // Example: horizontal segment (0,50)-(100,50) and pointer (40,30). The pointer
                    // is above, so the shift is -10 and the label point is (40,40), more than 15
                    // from both ends.
                    if (pt.y < pmPoints[i].y) {
                        shift = -10;
                    }

                    labelPoint.x = pt.x;
                    labelPoint.y = pmPoints[i].y + shift;
                } else {
                    // not horizontal, not vertical
                    double slope = (pmPoints[i + 1].y - pmPoints[i].y)
                            / (pmPoints[i + 1].x - pmPoints[i].x);
                    // Shallow lines with |slope| <= 1 take y from the line at the pointer's x.
                    // Steeper ones take x from the line at the pointer's y, using the inverse
                    // slope. Example: segment (0,0)-(100,50) and pointer (40,10). The slope is 0.5
                    // and the line y is 20; the pointer is above, so y=20-12=8.
                    if (Math.abs(slope) <= 1) {
                        // horizontalish

                        labelPoint.x = pt.x;
                        double b = pmPoints[i].y - slope * pmPoints[i].x;
                        labelPoint.y = slope * pt.x + b;

                        double shift = 15;
                        if (pt.y < labelPoint.y) {
                            shift = -12;
                        }

                        labelPoint.y += shift;

                    } else {
                        // verticalish

                        double slopeVer = (pmPoints[i + 1].x - pmPoints[i].x)
                                / (pmPoints[i + 1].y - pmPoints[i].y);
                        double b = pmPoints[i].x - slopeVer * pmPoints[i].y;

                        labelPoint.x = slopeVer * pt.y + b;

                        double shift = 13;
                        if (pt.x < labelPoint.x) {
                            shift = -13;
                        }

                        labelPoint.x += shift;

                        labelPoint.y = pt.y;

                    }
                }
            }

            // A label point within 15 units of either segment end is rejected, so the label does
            // not land on a bend or endpoint.
            if (labelPoint.distance(pmPoints[i]) < 15
                    || labelPoint.distance(pmPoints[i + 1]) < 15) {
                continue;
            }

            result = new Point2(labelPoint.x - label_Width / 2,
                    labelPoint.y - label_Height / 2);
        }

        return result;
    }

    /**
     * Centres the label on the pointer; null without a pointer position.
     */
    public static Point2 connectorCenterPosition(ConnectorPresentation node,
            ActivityNodeBadge label) {
        Point2 pt = getMouseWorldPosition();
        if (pt == null) {
            return null;
        }

        double label_Width = label.getWidth();
        double label_Height = label.getHeight();

        return new Point2(pt.x - label_Width / 2, pt.y - label_Height / 2);
    }

}
