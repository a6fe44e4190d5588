package app.diagram.view;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import net.dalvavo.golf.geom2D.Point2;
import net.dalvavo.golf.geom2D.Vector2D;
import net.dalvavo.jmodel.BinaryRelationPresentation;
import net.dalvavo.jmodel.CompositeJomtPresentation;
import net.dalvavo.jmodel.GeneralizationGroupPresentation;
import net.dalvavo.jmodel.GeneralizationPresentation;
import net.dalvavo.jmodel.JmodelFactory;
import net.dalvavo.jmodel.RectPresentation;
import net.dalvavo.jmodel.UMLClassDiagram;

import org.junit.jupiter.api.Test;

/**
 * The working copy of a relation's points while one of its points or segments is dragged.
 */
class ConnectorRouteTest {

    private static final JmodelFactory FACTORY = JmodelFactory.INSTANCE;

    /**
     * JUnit makes a new test instance for each test by default, so each test starts with an empty
     * diagram and fresh rectangles.
     */
    private final UMLClassDiagram diagram = FACTORY.createUMLClassDiagram();
    /**
     * Source spans x 0 to 100 and y 0 to 50, so its right side is at x 100.
     */
    private final RectPresentation source = rect(0, 0, 100, 50);
    /**
     * Target spans x 300 to 400 and y 200 to 250, so its top is at y 200.
     */
    private final RectPresentation target = rect(300, 200, 100, 50);

    private RectPresentation rect(double x, double y, double width, double height) {
        RectPresentation rect = FACTORY.createRectPresentation();
        rect.setLocation(new Point2(x, y));
        rect.setSize(width, height);
        diagram.addPresentation(rect);
        return rect;
    }

    /**
     * Every relation runs from the shared source to the shared target, and its points are listed
     * from the source end.
     */
    private <T extends BinaryRelationPresentation> T relation(T relation, Point2... points) {
        relation.setSource(source);
        relation.setTarget(target);
        relation.setPoints(Arrays.asList(points));
        diagram.addPresentation(relation);
        return relation;
    }

    /**
     * Five points of a rectilinear route from the source's right side to the target's top.
     */
    private BinaryRelationPresentation rectilinear() {
        BinaryRelationPresentation relation = relation(FACTORY.createBinaryRelationPresentation(), new Point2(100, 25),
                new Point2(200, 25), new Point2(200, 125), new Point2(350, 125), new Point2(350, 200));
        relation.setRectilinear(true);
        return relation;
    }

    private static Point2[] shown(ConnectorRoute route) {
        // The first child is the figure drawn while dragging, and its points are what the user
        // sees.
        return ((ArrowFigure) route.getChildren().get(0)).getPoints();
    }

    @Test
    void draggingAnEndMovesACopyOfItsPointAndShowsItWithItsNeighbour() {
        BinaryRelationPresentation relation = relation(FACTORY.createBinaryRelationPresentation(), new Point2(100, 25),
                new Point2(200, 25), new Point2(200, 100), new Point2(300, 100), new Point2(350, 200));
        // The anchor is the relation's last point: 5 points give index 4.
        ConnectorRoute route = ConnectorRoute.createAt(relation, target);
        assertEquals(4, route.anchorIndex);
        assertSame(route.endBounds, route.activeBounds);
        assertArrayEquals(new Point2[] {new Point2(300, 100), new Point2(350, 200)}, shown(route));

        // Translations add up: two moves of (10, 5) take (350, 200) to (370, 210).
        route.translate(new Vector2D(10, 5));
        route.translate(new Vector2D(10, 5));
        assertEquals(new Point2(370, 210), route.getPoints()[4]);
        assertArrayEquals(new Point2[] {new Point2(300, 100), new Point2(370, 210)}, shown(route));
        // The relation itself is unchanged, because the route moves only its working copy.
        assertEquals(new Point2(350, 200), relation.getEndPoint());
        // Inner points leave out the first and the last point.
        assertArrayEquals(new Point2[] {new Point2(200, 25), new Point2(200, 100), new Point2(300, 100)},
                route.getInnerPoints());
    }

    @Test
    void draggingASegmentOfAPlainLineMovesACopyOfItsStart() {
        BinaryRelationPresentation relation = relation(FACTORY.createBinaryRelationPresentation(), new Point2(100, 25),
                new Point2(200, 100), new Point2(350, 200));
        // 3 points with endIndex 0 become [p0, p0, p1, p2]; the segment and the copy are shown.
        ConnectorRoute route = ConnectorRoute.forEndIndex(relation, 0);
        assertArrayEquals(new Point2[] {new Point2(100, 25), new Point2(100, 25), new Point2(200, 100),
            new Point2(350, 200)}, route.getPoints());
        // Only the copy at index 1 follows the drag, so the shown line is p0, the moved copy, then
        // p1.
        route.dragSegment(new Point2(150, 40));
        assertArrayEquals(new Point2[] {new Point2(100, 25), new Point2(150, 40), new Point2(200, 100)},
                shown(route));
        // A composite route that bends is drawn in style 4.
        assertEquals(4, route.getChildren().get(0).getStyle());
    }

    @Test
    void onARectilinearRouteTheNeighboursOfADraggedPointOrSegmentFollowItPerpendicularly() {
        // Dragging point 1 adds a copy of the first point, so that both the copy and point 2 follow.
        ConnectorRoute route = ConnectorRoute.forStartIndex(rectilinear(), 1);
        // The added copy of the first point takes y 35 from the anchor, and point 2 takes x 210,
        // which keeps both segments axis-parallel.
        route.moveAnchor(new Point2(210, 35));
        assertArrayEquals(new Point2[] {new Point2(100, 25), new Point2(100, 35), new Point2(210, 35),
            new Point2(210, 125), new Point2(350, 125), new Point2(350, 200)}, route.getPoints());
        // Six working points are shown as five.
        assertEquals(5, shown(route).length);

        // The vertical segment 1 moves sideways as a whole.
        ConnectorRoute segment = ConnectorRoute.forEndIndex(rectilinear(), 1);
        // Segment 1 runs vertically from (200, 25) to (200, 125), so only the dragged x, 230,
        // counts and the y of 0 is ignored.
        segment.dragSegment(new Point2(230, 0));
        assertArrayEquals(new Point2[] {new Point2(100, 25), new Point2(230, 25), new Point2(230, 125),
            new Point2(350, 125)}, shown(segment));
    }

    @Test
    void movingTheEndOfARectilinearRouteRoutesItAgainBetweenTheMovedBounds() {
        ConnectorRoute route = ConnectorRoute.createAt(rectilinear(), target);
        // This moves the target's bounds down from y 200 to 210, which puts the last point at
        // (350, 210).
        route.translate(new Vector2D(0, 10));
        // The bounds lie more side by side than one above the other: the route turns at the
        // middle x, (100 + 350) / 2, and the routed points are framed by the first and last.
        assertEquals(210, route.activeBounds.y);
        assertArrayEquals(new Point2[] {new Point2(100, 25), new Point2(225, 25), new Point2(225, 210),
            new Point2(350, 210)}, shown(route));
    }

    @Test
    void aGroupedGeneralizationRunsThroughItsGroupPointAndAnElbow() {
        GeneralizationGroupPresentation group = FACTORY.createGeneralizationGroupPresentation();
        // The group point (100, 200) sets the y of the elbow, and VERTICAL sets the direction the
        // route leaves it.
        group.setGroupPoint(new Point2(100, 200));
        group.setDirection(CompositeJomtPresentation.VERTICAL);
        GeneralizationPresentation generalization = relation(FACTORY.createGeneralizationPresentation(),
                new Point2(100, 300), new Point2(150, 100));
        generalization.setGroup(group);
        ConnectorRoute route = ConnectorRoute.forStartIndex(generalization, 0);
        // The elbow takes its x from the attach point and its y from the group point.
        assertArrayEquals(new Point2[] {new Point2(100, 300), new Point2(100, 200), new Point2(150, 200),
            new Point2(150, 100)}, route.getPoints());
        // Dragging the first point moves the group point along with it, sideways only.
        route.translate(new Vector2D(10, 5));
        // The elbow takes the new x, 110, and keeps the group point's y, 200.
        assertArrayEquals(new Point2[] {new Point2(110, 305), new Point2(110, 200), new Point2(150, 200)},
                shown(route));
    }

    @Test
    void aSelfRelationMovesWholeAndAVerticalCurveLeavingATopCollapsesIntoACorner() {
        BinaryRelationPresentation self = relation(FACTORY.createBinaryRelationPresentation(), new Point2(100, 10),
                new Point2(120, 10), new Point2(120, 40), new Point2(100, 40));
        // With both ends on the source, the route moves all its points by the same offset.
        self.setTarget(source);
        ConnectorRoute whole = ConnectorRoute.createAt(self, source);
        whole.translate(new Vector2D(5, 5));
        assertArrayEquals(new Point2[] {new Point2(105, 15), new Point2(125, 15), new Point2(125, 45),
            new Point2(105, 45)}, shown(whole));

        // The first point is tested against the source's bounds, the last against the target's.
        source.setLocation(new Point2(0, 20));
        target.setLocation(new Point2(0, 80));
        BinaryRelationPresentation curve = relation(FACTORY.createBinaryRelationPresentation(), new Point2(50, 20),
                new Point2(60, 40), new Point2(60, 60), new Point2(50, 80));
        curve.setCurved(true);
        ConnectorRoute route = ConnectorRoute.forStartIndex(curve, 0);
        assertTrue(route.getChildren().get(0) instanceof CurveConnectorFigure);
        // Points[0] (10,20) on the top of its bounds and last (50,80) give the corner (10,80).
        route.moveAnchor(new Point2(10, 20));
        assertArrayEquals(new Point2[] {new Point2(10, 20), new Point2(10, 20), new Point2(10, 80), new Point2(10, 80)},
                shown(route));
        ConnectorRoute end = ConnectorRoute.forStartIndex(curve, 3);
        // This time the anchor is the last point, index 3, rather than the first.
        end.moveAnchor(new Point2(10, 80));
        assertArrayEquals(new Point2[] {new Point2(50, 20), new Point2(50, 20), new Point2(50, 80), new Point2(50, 80)},
                shown(end));
        // A horizontal curve leaving the right side turns at the last point's x.
        BinaryRelationPresentation flat = relation(FACTORY.createBinaryRelationPresentation(), new Point2(20, 50),
                new Point2(40, 40), new Point2(60, 40), new Point2(80, 50));
        flat.setCurved(true);
        ConnectorRoute side = ConnectorRoute.forStartIndex(flat, 0);
        side.moveAnchor(new Point2(100, 30));
        assertArrayEquals(new Point2[] {new Point2(100, 30), new Point2(100, 30), new Point2(80, 30),
            new Point2(80, 30)}, shown(side));
    }
}
