/*
 * Holds an editable working copy of a binary relation's route while one of its ends or one of its
 * segments is dragged, and draws that copy through a child arrow or curve figure. The constructor
 * copies the relation's points. One of three builders (group, line, plain) then fills points,
 * picks the neighbouring points that must follow the drag, and saves an inclusive index range.
 * Only after that can updateShape build the shape, which is then added as a child. The translate,
 * moveAnchor and dragSegment calls change points or originalPoints in place and finish with
 * updateShape, which redraws either the saved range or the whole array.
 */
package app.diagram.view;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.dalvavo.golf.geom2D.Point2;
import net.dalvavo.golf.geom2D.Area;
import net.dalvavo.golf.geom2D.Vector2D;
import net.dalvavo.jmodel.BinaryRelationPresentation;
import net.dalvavo.jmodel.CompositeJomtPresentation;
import net.dalvavo.jmodel.ContainmentGroupPresentation;
import net.dalvavo.jmodel.ContainmentPresentation;
import net.dalvavo.jmodel.GeneralizationGroupPresentation;
import net.dalvavo.jmodel.GeneralizationPresentation;
import net.dalvavo.jmodel.JomtPresentation;
import net.dalvavo.jmodel.RouteGeometry;
import net.dalvavo.jmodel.RectPresentation;

public class ConnectorRoute extends ChildFigure {
  /**
   * Sentinel meaning no index, used for both anchorIndex and endIndex.
   */
  public static int NO_INDEX = -1; // SUPPRESS CHECKSTYLE VisibilityModifier

  BinaryRelationPresentation relation = null; // connected link
  ArrowFigure shape = null; // link figure
  /**
   * Index in points of the end being dragged, or NO_INDEX when a segment is dragged instead;
   * buildGroupPoints may remap it to the last of its four points.
   */
  int anchorIndex = NO_INDEX;
  /**
   * Set only by buildLinePoints, to an element of points, so moveAnchor writing its x and y moves
   * that element in place.
   */
  Point2 anchorPoint;
  Point2[] points;
  boolean composite = false;
  /**
   * rangeStart and rangeEnd are inclusive indices into points; updateShape draws only this slice
   * when the route is composite or the point count is unchanged.
   */
  int rangeStart;
  int rangeEnd;
  /**
   * Copy of the relation's points taken at construction, before any duplicates are inserted;
   * translate accumulates moves of the anchor here.
   */
  Point2[] originalPoints;
  Area startBounds;
  Area endBounds;
  /**
   * Null unless createAt assigns it, and translate's auto-routed branch is skipped while it is
   * null.
   */
  Area activeBounds;
  int endIndex = ConnectorRoute.NO_INDEX; // index of the dragged segment
  /**
   * Points here get their y overwritten by alignLinkedPoints, and those in xAlignedPoints get
   * their x; both lists hold elements of points, so the moves show directly in the route.
   */
  List<Point2> yAlignedPoints = new ArrayList<Point2>(); // points with the same y-values
  List<Point2> xAlignedPoints = new ArrayList<Point2>(); // points with the same x-values

  /**
   * create a ConnectorRoute for a relation with specific target element.
   *
   * @param relation the relation
   * @param target the target element of the relation to create ConnectorRoute
   * @return the created {@link ConnectorRoute}
   */
  public static ConnectorRoute createAt(BinaryRelationPresentation relation,
                                        RectPresentation target) {
    // A target that is neither end leaves anchorIndex at NO_INDEX and activeBounds null.
    int anchorIndex = ConnectorRoute.NO_INDEX;
    JomtPresentation start = relation.getSource();
    JomtPresentation end = relation.getTarget();
    // if 'target' is source, then the index of anchorPoint must be 0
    if (start == target) {
      anchorIndex = 0;
    } else if (end == target) {
      // if 'target' is target of the connection, the anchor is the last point
      List<Point2> list = relation.getPoints();
      Point2[] points = list.toArray(new Point2[list.size()]); // SUPPRESS CHECKSTYLE LocalFinalVariable
      // For example, a relation with four points gives anchorIndex 3.
      anchorIndex = (points == null) ? 0 : points.length - 1;
    }
    boolean isComposite = getCompositeOf(relation) != null;
    ConnectorRoute route = new ConnectorRoute(relation, anchorIndex, ConnectorRoute.NO_INDEX, isComposite);

    // Done after construction because the constructor assigns startBounds and endBounds last; this
    // stores the same Area object, not a copy.
    if (start == target) {
      route.activeBounds = route.startBounds;
    } else if (end == target) {
      route.activeBounds = route.endBounds;
    }

    return route;
  }

  /**
   * Composite here means the constructor uses buildLinePoints or buildGroupPoints rather than
   * buildPlainPoints.
   */
  public static ConnectorRoute forStartIndex(BinaryRelationPresentation relation, int index) {
    return new ConnectorRoute(relation, index, NO_INDEX, true);
  }

  /**
   * Drags the segment running from point index to index + 1 instead of an end.
   */
  public static ConnectorRoute forEndIndex(BinaryRelationPresentation relation, int index) {
    return new ConnectorRoute(relation, NO_INDEX, index, true);
  }

  /**
   * Non-composite with no index set, so buildPlainPoints puts every point in range.
   */
  public ConnectorRoute(BinaryRelationPresentation presentation) {
    this(presentation, NO_INDEX, NO_INDEX, false);
  }

  ConnectorRoute(BinaryRelationPresentation presentation, int fromIndex, int toIndex) {
    this(presentation, fromIndex, toIndex, false);
  }

  ConnectorRoute(BinaryRelationPresentation presentation, int fromIndex, int toIndex, boolean composite) {
    this.composite = composite;
    this.relation = presentation;
    this.anchorIndex = fromIndex;
    this.endIndex = toIndex;

    // copy of all points of the relation
    this.originalPoints = copyPoints(relation);

    //NOTE: Cannot change the order where to call each methods
    if (this.composite) {
      CompositeJomtPresentation groupRel = getCompositeOf(this.relation);
      if (groupRel == null) {
        buildLinePoints();
      } else {
        buildGroupPoints(groupRel);
      }
    } else {
      buildPlainPoints();
    }
    // updateShape needs the points and range set by the builders, and it creates the shape that
    // addChild then attaches.
    updateShape();
    addChild(shape);

    // Assigned last, so the builders and the first updateShape see these as null.
    startBounds = presentation.getSourceBounds();
    endBounds = presentation.getTargetBounds();
  }

  /**
   * Builds points for a composite route that has no group, inserting duplicate points where the
   * drag needs a new corner, then picks the points that must follow and saves the range. fromIndex
   * ends as the index in points of the dragged end, or of the clone when a segment is dragged.
   */
  private void buildLinePoints() {
    Point2[] xpoints = copyPoints(relation);
    int lastIndex = xpoints.length - 1;
    List<Point2> tempPoints = new ArrayList<Point2>();
    int fromIndex = this.anchorIndex;
    int toIndex = this.endIndex;

    // A curve keeps only the first two and last two points.
    if (relation.isCurved()) {
      // curve line
      this.points = new Point2[4];
      tempPoints.add(xpoints[0]);
      tempPoints.add(xpoints[1]);
      tempPoints.add(xpoints[lastIndex - 1]);
      tempPoints.add(xpoints[lastIndex]);

    } else if (!isAutoRouted()) {
      // plain line
      for (int i = 0; i < xpoints.length; i++) {
        tempPoints.add(xpoints[i]);
        // For segment i, point i is duplicated; dragSegment later moves the duplicate at i + 1, so
        // the original stays where it is and a new corner appears.
        if (this.endIndex == i) {
          tempPoints.add(xpoints[i]); // add cloned point
          fromIndex = i + 1;
        }
        if (this.anchorIndex == i) {
          fromIndex = i;
        }
      }
    } else {
      // add duplicate start and/or end points for perpendicular connections
      if ((this.anchorIndex == 1 || this.endIndex == 0) && isAutoRouted()) {
        // Prepending the start shifts every later index by one, so anchorIndex 1 becomes fromIndex
        // 2. The copy at 0 keeps its position while the old start, now at 1, follows the drag.
        tempPoints.add(xpoints[0]);
        fromIndex = fromIndex + 1;
        toIndex = toIndex + 1;
      }

      for (Point2 p : xpoints) {
        tempPoints.add(p);
      }

      // Same at the far end: the appended copy of the last point stays while the old last point
      // can move.
      if ((this.anchorIndex == lastIndex - 1 || this.endIndex == lastIndex - 1) && isAutoRouted()) {
        tempPoints.add(xpoints[lastIndex]);
      }
    }
    // A new Point2 per entry makes each duplicate a distinct object, so moving one leaves its twin
    // where it was.
    points = tempPoints.stream().map(tmp -> new Point2(tmp)).toArray(Point2[]::new);

    // prepare env for extracting other points
    List<Point2> binaryPoints = new ArrayList<Point2>();

    // collect the neighbour points that have to follow the anchorPoint
    if (!isAutoRouted()) {
      // Routes that are not auto-routed move only the anchor itself and align no neighbours.
      anchorPoint = points[fromIndex];
    } else if (this.anchorIndex != NO_INDEX) {
      // the case of dragging the start/end side
      anchorPoint = points[fromIndex];
      Point2 anchor = points[fromIndex];

      // Highlight point under anchorPoint
      if (fromIndex > 0) {
        binaryPoints.add(points[fromIndex - 1]);
      }

      if (fromIndex < points.length - 1) {
        binaryPoints.add(points[fromIndex + 1]);
      }

      // Make highlight points for perpendicular connections
      for (Point2 p : binaryPoints) {
        // A neighbour level with the anchor keeps sharing its y, and any other keeps its x, so
        // both adjoining segments stay horizontal or vertical during the drag.
        if (RouteGeometry.isHorizontal(p, anchor)) {
          yAlignedPoints.add(p);
        } else {
          xAlignedPoints.add(p);
        }
      }
    } else {
      // The case of dragging a segment
      binaryPoints.add(points[toIndex]);
      binaryPoints.add(points[toIndex + 1]);

      // Make highlight points for perpendicular connections
      if (RouteGeometry.isHorizontal(binaryPoints.get(0), binaryPoints.get(1))) {
        // A horizontal segment moves both of its ends in y, and a vertical one moves them in x.
        yAlignedPoints.addAll(binaryPoints);
      } else {
        xAlignedPoints.addAll(binaryPoints);
      }
    }

    // save range information for updateShape
    if (isAutoRouted()) {
      if (this.anchorIndex != NO_INDEX) {
        // For example, fromIndex 2 among five points gives the range 0..4.
        rangeStart = Math.max(fromIndex - 2, 0);
        rangeEnd = Math.min(fromIndex + 2, points.length - 1);
      } else {
        // Runs from the point before the segment to the point after it, with no clamping; toIndex
        // 1 gives 0..3.
        rangeStart = toIndex - 1;
        rangeEnd = toIndex + 2;
      }

    } else {
      if (this.anchorIndex != NO_INDEX) {
        rangeStart = Math.max(anchorIndex - 1, 0);
        rangeEnd = Math.min(anchorIndex + 1, points.length - 1);
      } else {
        // Covers the original point, its clone and the next point; endIndex 1 gives 1..3.
        rangeStart = endIndex;
        rangeEnd = endIndex + 2;
      }
    }
  }

  /**
   * Number of points in a group route; buildGroupPoints fills indices 0 to 3.
   */
  private static int curvePointCount = 4; // SUPPRESS CHECKSTYLE VisibilityModifier

  // Make points of group composition connectors from target point to attaching point on group icons
  private void buildGroupPoints(CompositeJomtPresentation groupRel) { // SUPPRESS CHECKSTYLE MethodLength

    // Stays a default Point2 if groupRel is neither group type.
    Point2 groupPoint = new Point2();
    this.points = new Point2[curvePointCount];
    boolean isVertical = isStartVertical(relation);
    Point2 groupAttach = relation.getEndPoint();
    if (groupRel instanceof GeneralizationGroupPresentation) {
      groupPoint = ((GeneralizationGroupPresentation) groupRel).getGroupPoint();
    } else if (groupRel instanceof ContainmentGroupPresentation) {
      groupPoint = ((ContainmentGroupPresentation) groupRel).getGroupPoint();
    }

    this.points[0] = new Point2(relation.getStartPoint());
    this.points[1] = new Point2(groupPoint);

    // The corner makes the last two segments one horizontal and one vertical; for a vertical group
    // it takes the attach point's x and the group point's y.
    if (isVertical) {
      points[2] = new Point2(groupAttach.x, groupPoint.y);
    } else {
      points[2] = new Point2(groupPoint.x, groupAttach.y);
    }

    points[3] = new Point2(groupAttach);

    // Adjust anchorIndex to modify highlight
    if (anchorIndex == this.originalPoints.length - 1) {
      // Callers pass indices of the relation's own points, so the last one maps to the last of the
      // four; six points with anchorIndex 5 become 3.
      anchorIndex = curvePointCount - 1;
    }

    // Only the point next to the dragged end is aligned: along x for a vertical group, along y
    // otherwise.
    if (anchorIndex == 0) {
      if (isVertical) {
        xAlignedPoints.add(this.points[1]);
      } else {
        yAlignedPoints.add(this.points[1]);
      }
    } else if (anchorIndex == curvePointCount - 1) {
      if (isVertical) {
        xAlignedPoints.add(this.points[2]);
      } else {
        yAlignedPoints.add(this.points[2]);
      }
    }

    // anchorIndex 0 gives 0..2, and 3 gives 1..3.
    rangeStart = Math.max(0, anchorIndex - 2);
    rangeEnd = Math.min(curvePointCount - 1, anchorIndex + 2);
  }

  /**
   * Inserts no points and only computes the range.
   */
  private void buildPlainPoints() {
    this.points = copyPoints(relation);
    // A self relation has every point in range, matching translate, which then shifts all points.
    if (relation.isSelfRelation()) {
      this.rangeStart = 0;
      this.rangeEnd = this.points.length - 1;
    } else if (anchorIndex != NO_INDEX) {
      // Auto-routed routes show two points on either side of the anchor, others one; anchorIndex 0
      // among five points gives 0..2 or 0..1.
      int range = 1;
      if (isAutoRouted()) {
        range = 2;
      }
      this.rangeStart = Math.max(anchorIndex - range, 0);
      this.rangeEnd = Math.min(anchorIndex + range, points.length - 1);
    } else {
      // With no anchor, everything is drawn.
      rangeStart = 0;
      rangeEnd = this.points.length - 1;
    }
  }

  /**
   * Creates the shape on the first call and reuses it afterwards. Style 3 is used unless a
   * composite line passes hasBend, which selects 4.
   */
  private void updateShape() {
    int id = 3;
    int lastIndex = this.points.length - 1;

    if (this.relation.isCurved()) {
      // curve line
      if (shape == null) {
        shape = new CurveConnectorFigure();
      }

      Point2[] curvePoints = new Point2[4];
      // This local hides the field and is read from the relation on each call.
      Area activeBounds;
      Point2 activePoint;
      // The anchorIndex 0 case tests the first point against the bounds held by startBounds.
      if (this.anchorIndex == 0) {
        activeBounds = this.relation.getSourceBounds();
        activePoint = this.points[0];
      } else {
        activeBounds = this.relation.getTargetBounds();
        activePoint = this.points[lastIndex];
      }

      List<Point2> bends = this.relation.getPoints();

      // With the end on a horizontal side and the first and last bend points vertically aligned,
      // the curve collapses into two pairs of equal points: the start, and a corner at the start's
      // x and the end's y.
      if (RouteGeometry.isOnHorizontalSide(activeBounds, activePoint)
          && RouteGeometry.isVertical(bends.get(0), bends.get(bends.size() - 1))) {
        curvePoints[0] = this.points[0];
        curvePoints[1] = this.points[0];
        curvePoints[2] = new Point2(this.points[0].x, this.points[lastIndex].y);
        curvePoints[3] = curvePoints[2];
      } else if (RouteGeometry.isOnVerticalSide(activeBounds, activePoint)
          && RouteGeometry.isHorizontal(bends.get(0), bends.get(bends.size() - 1))) {
        // Mirror case, with the corner at the end's x and the start's y.
        curvePoints[0] = this.points[0];
        curvePoints[1] = this.points[0];
        curvePoints[2] = new Point2(this.points[lastIndex].x, this.points[0].y);
        curvePoints[3] = curvePoints[2];
      } else {
        curvePoints[0] = this.points[0];
        curvePoints[1] = this.points[1];
        curvePoints[2] = this.points[lastIndex - 1];
        curvePoints[3] = this.points[lastIndex];
      }

      shape.setPoints(curvePoints);
      applyCurve((CurveConnectorFigure) shape, curvePoints);

    } else {
      // plain line
      Point2 []localPoints;
      // When buildLinePoints inserted points or translate rerouted, the lengths differ and the
      // whole route is drawn; otherwise a range of 1..3 gives a three-point slice.
      if (composite || this.originalPoints.length == this.points.length) {
        // only the points within the saved range
        localPoints = Arrays.copyOfRange(this.points, this.rangeStart, this.rangeEnd + 1);
      } else {
        localPoints = this.points;
      }

      if (shape == null) {
        shape = new ArrowFigure();
      }

      shape.setPoints(localPoints);
      if (composite) {
        if (hasBend(localPoints)) {
          id = 4;
        }
      }
    }
    shape.setStyle(id);
  }

  /**
   * For auto-routed routes, returns true at the first interior point whose two adjoining segments
   * are both horizontal or both vertical; otherwise it defers to RouteGeometry.isBend. Fewer than
   * three points give false.
   */
  private boolean hasBend(Point2[] point) {
    if (isAutoRouted()) {
      for (int i = 1; i < point.length - 1; i++) {
        if (RouteGeometry.isHorizontal(point[i - 1], point[i]) && RouteGeometry.isHorizontal(point[i],
            point[i + 1])) {
          return true;
        }

        if (RouteGeometry.isVertical(point[i - 1], point[i]) && RouteGeometry.isVertical(point[i],
            point[i + 1])) {
          return true;
        }
      }

    } else {
      for (int i = 1; i < point.length - 1; i++) {
        if (RouteGeometry.isBend(point[i - 1], point[i], point[i + 1])) {
          return true;
        }
      }
    }

    return false;
  }

  /**
   * Builds a new array of new Point2 objects, so mutating the result touches none of the
   * relation's own Point2 objects.
   */
  private static Point2[] copyPoints(BinaryRelationPresentation relation) {
    return relation.getPoints().stream().map(Point2::new).toArray(Point2[]::new);
  }

  /**
   * Recomputed on each call, so the branches taken follow the relation's current state.
   */
  private boolean isAutoRouted() {
    // findRectilinear takes an array, hence the one-element wrap.
    BinaryRelationPresentation []relations = new BinaryRelationPresentation [] {this.relation};
    return this.relation.isRectilinear()
        || !BinaryRelationPresentation.findRectilinear(relations).isEmpty();
  }

  @Override
  public void translate(Vector2D vector) {
    // The branches are tested in order: a relation in a group never reaches the auto-routed
    // branch, and an auto-routed one with any null bounds falls to the last branch.
    if (this.relation.isSelfRelation()) {
      for (Point2 p : this.points) {
        p.add(vector);
      }
    } else if (getCompositeOf(relation) != null) {
      // Group composite
      this.points[anchorIndex].add(vector);
      // Makes the neighbour chosen by buildGroupPoints follow the moved point along one axis.
      alignLinkedPoints(this.points[anchorIndex]);
    } else if (isAutoRouted() && startBounds != null && endBounds != null && activeBounds != null) {
      // Auto routed: recompute the inner points
      this.originalPoints[anchorIndex].add(vector);
      // activeBounds is the same object as startBounds or endBounds, so shifting it also moves the
      // bounds passed to route. Changes accumulate in originalPoints, so each vector is an increment
      // since the previous call.
      activeBounds.x += vector.x;
      activeBounds.y += vector.y;

      // route gets copies, which leaves originalPoints as the base for the next call.
      Point2[] clones = Arrays.stream(originalPoints).map(Point2::new).toArray(Point2[]::new);
      List binaryPresentations = RouteGeometry.relationsBetween(
          relation.getSource(),
          relation.getTarget());
      Point2[] autoRouteKanseiPoints = RouteGeometry.route(clones, startBounds, endBounds, anchorIndex == 0, binaryPresentations);
      // The two extra slots hold the fixed ends, which are the originalPoints objects themselves.
      this.points = new Point2[autoRouteKanseiPoints.length + 2];

      for (int i = 0; i < autoRouteKanseiPoints.length; i++) {
        this.points[i + 1] = autoRouteKanseiPoints[i];
      }
      this.points[0] = originalPoints[0];
      this.points[this.points.length - 1] = originalPoints[originalPoints.length - 1];

    } else {
      this.originalPoints[anchorIndex].add(vector);
      // points now aliases originalPoints, so later calls and the range slice work on the same
      // array.
      this.points = this.originalPoints;
    }
    updateShape();
  }

  public void moveAnchor(Point2 point) {
    // Updates the anchor in place, which changes the element of points it refers to.
    this.anchorPoint.x = point.x;
    this.anchorPoint.y = point.y;
    alignLinkedPoints(point);
    // Sets the full array first, and updateShape may then replace it with the range slice.
    shape.setPoints(this.points);
    if (shape instanceof CurveConnectorFigure) {
      applyCurve((CurveConnectorFigure) shape, this.points);
    }
    updateShape();
  }

  public void dragSegment(Point2 point) {
    // When auto-routed, both segment ends shift along one axis; otherwise the clone after endIndex
    // takes the pointer position, which forms the new bend.
    if (isAutoRouted()) {
      alignLinkedPoints(point);
    } else {
      this.points[this.endIndex + 1].setLocation(point);
    }
    updateShape();
  }

  private void alignLinkedPoints(Point2 point) {
    // Only one coordinate is overwritten, so x-aligned points follow horizontally and y-aligned
    // points vertically.
    for (Point2 p : this.xAlignedPoints) {
      p.x = point.x;
    }

    for (Point2 p : this.yAlignedPoints) {
      p.y = point.y;
    }
  }

  /**
   * Returns the live array rather than a copy, so changing it changes this route.
   */
  public Point2[] getPoints() {
    return this.points;
  }

  public Point2[] getInnerPoints() {
    // Drops the first and last points; five points give three, and two give none.
    return Arrays.copyOfRange(this.points, 1, this.points.length - 1);
  }

  public BinaryRelationPresentation getRelation() {
    return this.relation;
  }

  /**
   * Passes the coordinates of the first, second, second-to-last and last points to the curve;
   * fewer than four points, or any null point, leaves the curve unchanged.
   */
  private void applyCurve(CurveConnectorFigure shape, Point2[] netPoints) {
    if (netPoints.length < 4) {
      return;
    }
    for (Point2 tmpPoint : netPoints) {
      if (tmpPoint == null) {
        return;
      }
    }
    shape.setCurve(
        netPoints[0].x,
        netPoints[0].y,
        netPoints[1].x,
        netPoints[1].y,
        netPoints[netPoints.length - 2].x,
        netPoints[netPoints.length - 2].y,
        netPoints[netPoints.length - 1].x,
        netPoints[netPoints.length - 1].y);
  }

  /**
   * Returns the group of a generalization or containment, and null for any other relation type.
   */
  private static CompositeJomtPresentation getCompositeOf(BinaryRelationPresentation rel) {
    if (rel instanceof GeneralizationPresentation) {
      return ((GeneralizationPresentation) rel).getGroup();
    } else if (rel instanceof ContainmentPresentation) {
      return ((ContainmentPresentation) rel).getGroup();
    } else {
      return null;
    }
  }

  /**
   * Defaults to true for other types. For the two handled types, getGroup() must be non-null,
   * which buildGroupPoints guarantees.
   */
  private boolean isStartVertical(BinaryRelationPresentation rel) {
    boolean direction = true;
    if (rel instanceof GeneralizationPresentation) {
      direction = ((GeneralizationPresentation) rel).getGroup().getDirection() == CompositeJomtPresentation.VERTICAL;
    } else if (rel instanceof ContainmentPresentation) {
      direction = ((ContainmentPresentation) rel).getGroup().getDirection() == CompositeJomtPresentation.VERTICAL;
    }

    return direction;
  }
}
