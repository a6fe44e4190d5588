package net.dalvavo.jmodel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.diagram.view.ConstraintUtil;

import net.dalvavo.dd.di.DiagramElement;
import net.dalvavo.golf.geom2D.Area;
import net.dalvavo.golf.geom2D.Point2;

import org.eclipse.uml2.uml.Constraint;

/**
 * A relation drawn as a line through its points, from its source to its target.
 */
public class BinaryRelationPresentation extends Presentation {

    private List<Point2> points = new ArrayList<Point2>();
    private List<Point2> curvePoints = new ArrayList<Point2>();
    private Presentation source;
    private Presentation target;
    private boolean curved;
    private boolean rectilinear;
    private boolean splitView;

    /**
     * The relations among the elements that are drawn rectilinear, by their own line style or
     * because their diagram draws all its relations so.
     */
    public static List<BinaryRelationPresentation> findRectilinear(DiagramElement[] elements) {
        // An element counts when its own style is rectilinear or when it belongs to a diagram that
        // is rectilinear; a relation without a diagram is judged by its own style alone.
        List<BinaryRelationPresentation> found = new ArrayList<BinaryRelationPresentation>();
        for (DiagramElement element : elements) {
            if (element instanceof BinaryRelationPresentation) {
                BinaryRelationPresentation relation = (BinaryRelationPresentation) element;
                if (relation.isRectilinear()
                        || (relation.getDiagram() != null && relation.getDiagram().isRectilinear())) {
                    found.add(relation);
                }
            }
        }
        return found;
    }

    /**
     * The points of the line: the first at the source, the last at the target. The views draw a
     * single head at the first point for a generalization, realization, dependency, include or
     * extend (so its source is the presentation at the head), and at the last for flows,
     * transitions and messages.
     */
    public List<Point2> getPoints() {
        // This is the stored list itself, so changing it directly fires no change; use setPoints
        // instead.
        return points;
    }

    public void setPoints(List<Point2> points) {
        List<Point2> old = this.points;
        // A copy is kept, so later changes to the caller's list do not move the line.
        this.points = new ArrayList<Point2>(points);
        fireChange("points", old, points);
    }

    /**
     * The control points of a curved line (first, second, second last and last), or an empty
     * list for a line that is not curved.
     */
    public List<Point2> getCurvePoints() {
        // Curve points are kept while the line is straight and come back when curved is set again.
        return curved ? curvePoints : Collections.<Point2>emptyList();
    }

    public void setCurvePoints(List<Point2> curvePoints) {
        List<Point2> old = this.curvePoints;
        this.curvePoints = new ArrayList<Point2>(curvePoints);
        fireChange("curvePoints", old, curvePoints);
    }

    /**
     * A copy of the first point, or null without points.
     */
    public Point2 getStartPoint() {
        // A copy, so callers cannot move the stored point.
        return points.isEmpty() ? null : new Point2(points.get(0));
    }

    /**
     * A copy of the last point, or null without points.
     */
    public Point2 getEndPoint() {
        return points.isEmpty() ? null : new Point2(points.get(points.size() - 1));
    }

    /**
     * The point halfway along the line, or null without points.
     */
    public Point2 getMidPoint() {
        if (points.isEmpty()) {
            return null;
        }
        // Total length over all segments. For (0,0), (10,0), (10,10) it is 20, so half is 10.
        double length = 0;
        for (int i = 1; i < points.size(); i++) {
            length += points.get(i - 1).distance(points.get(i));
        }
        double half = length / 2;
        for (int i = 1; i < points.size(); i++) {
            Point2 from = points.get(i - 1);
            Point2 to = points.get(i);
            double segment = from.distance(to);
            // Zero-length segments are skipped. In the example above, the first segment has length
            // 10 and half is 10, so t = 1 and the result is (10,0).
            if (half <= segment && segment > 0) {
                double t = half / segment;
                return new Point2(from.x + (to.x - from.x) * t, from.y + (to.y - from.y) * t);
            }
            half -= segment;
        }
        // With a single point, or only zero-length segments, no segment returns and the first
        // point is used.
        return new Point2(points.get(0));
    }

    /**
     * The presentation at the start of the line.
     */
    public Presentation getSource() {
        return source;
    }

    public void setSource(Presentation source) {
        Presentation old = this.source;
        this.source = source;
        fireChange("source", old, source);
    }

    /**
     * The presentation at the end of the line.
     */
    public Presentation getTarget() {
        return target;
    }

    public void setTarget(Presentation target) {
        Presentation old = this.target;
        this.target = target;
        fireChange("target", old, target);
    }

    /**
     * The bounds of the source, or null without one.
     */
    public Area getSourceBounds() {
        return source == null ? null : source.getBounds();
    }

    /**
     * The bounds of the target, or null without one.
     */
    public Area getTargetBounds() {
        return target == null ? null : target.getBounds();
    }

    /**
     * A relation from a presentation to itself; moving that presentation moves the whole line.
     */
    public boolean isSelfRelation() {
        // A missing source never counts as a self relation, even when the target is missing too.
        return source != null && source == target;
    }

    public boolean isCurved() {
        return curved;
    }

    public void setCurved(boolean curved) {
        boolean old = this.curved;
        this.curved = curved;
        fireChange("curved", old, curved);
    }

    /**
     * A rectilinear line runs in horizontal and vertical segments only.
     */
    public boolean isRectilinear() {
        return rectilinear;
    }

    public void setRectilinear(boolean rectilinear) {
        boolean old = this.rectilinear;
        this.rectilinear = rectilinear;
        fireChange("rectilinear", old, rectilinear);
    }

    /**
     * A split relation is drawn as two halves that meet at a shared point.
     */
    public boolean isSplitView() {
        return splitView;
    }

    public void setSplitView(boolean splitView) {
        boolean old = this.splitView;
        this.splitView = splitView;
        fireChange("splitView", old, splitView);
    }

    /**
     * Whether the relation has a name label that is shown.
     */
    public boolean isNameVisible() {
        return getNameLabel() != null && getNameLabel().isVisible();
    }

    /**
     * The rectangle around the points.
     */
    @Override
    public Area getBounds() {
        if (points.isEmpty()) {
            // With no points the bounds are an empty Area.
            return new Area();
        }
        double minX = Double.MAX_VALUE;
        double minY = Double.MAX_VALUE;
        // -Double.MAX_VALUE is used rather than Double.MIN_VALUE, which is the smallest positive
        // double and would wrongly bound negative coordinates.
        double maxX = -Double.MAX_VALUE;
        double maxY = -Double.MAX_VALUE;
        for (Point2 point : points) {
            minX = Math.min(minX, point.x);
            minY = Math.min(minY, point.y);
            maxX = Math.max(maxX, point.x);
            maxY = Math.max(maxY, point.y);
        }
        // A single point gives a zero-size area at that point.
        return new Area(minX, minY, maxX - minX, maxY - minY);
    }

    /**
     * The free labels shown along the line: its name label and its other labels (constraints and
     * stereotypes), with those of its kind; null where a label is missing.
     */
    public List<LabelPresentation> getLineLabels() {
        // A copy with the name label appended last; that entry is null when there is no name
        // label.
        List<LabelPresentation> labels = new ArrayList<LabelPresentation>(getLabels());
        labels.add(getNameLabel());
        return labels;
    }

    /**
     * Places the labels that were never placed, as the diagram files place theirs, each sized to
     * its text: the name above the middle of the line, and above the name a label for each applied
     * stereotype, then one for each constraint, made where the relation has none (its view pairs
     * them by index, the stereotypes' first), a row higher at a time while it meets a label already
     * placed; a constraint's label without an element shows that constraint.
     */
    public void placeLabels() {
        // Start and end points exist only when points is not empty.
        if (!points.isEmpty()) {
            // The name goes 18 above the middle of the straight chord from start to end, not the
            // path midpoint. Start (0,0) and end (100,40) give (50,2).
            place(getNameLabel(), (getStartPoint().x + getEndPoint().x) / 2,
                    (getStartPoint().y + getEndPoint().y) / 2 - 18);
            // This is read after the name is placed, so it is the name label's location, or the
            // line's midpoint without a name label.
            Point2 name = getNamePosition();
            // Stereotypes come first, then constraints; entry i pairs with the label at index i.
            List<Object> shown = new ArrayList<Object>(getLabelMap().keySet());
            shown.addAll(ConstraintUtil.getConstraints(getModelElement()));
            for (int i = 0; i < shown.size(); i++) {
                if (getLabelAt(i) == null) {
                    addLabel(JmodelFactory.INSTANCE.createLabelPresentation());
                    if (shown.get(i) instanceof String) {
                        // The text is set only on a label made here, so the text of an existing
                        // label is kept.
                        getLabelAt(i).setLabel("\u00ab" + shown.get(i) + "\u00bb");
                    }
                }
                // A constraint is set only on a label that has no element yet.
                if (shown.get(i) instanceof Constraint && getLabelAt(i).getModelElement() == null) {
                    getLabelAt(i).setModelElement((Constraint) shown.get(i));
                }
                // Entries are stacked upward, with the last one a line above the name. For 3
                // entries, a line height of 15 and name.y 100, the rows are at 55, 70 and 85.
                double y = name.y - (shown.size() - i) * getLabelAt(i).getLineHeight();
                // Only a label that was never placed is moved; it moves up one line at a time
                // until it meets no placed label.
                while (getLabelAt(i).getBounds().equals(new Area()) && meetsPlacedLabel(getLabelAt(i), name.x, y)) {
                    y -= getLabelAt(i).getLineHeight();
                }
                place(getLabelAt(i), name.x, y);
            }
        }
    }

    /**
     * Whether the label, sized to its text at the point, meets another placed label of the
     * relation.
     */
    private boolean meetsPlacedLabel(LabelPresentation label, double x, double y) {
        // The width is at least 1, so a label with empty text still covers some area to test
        // against.
        Area room = new Area(x, y, Math.max(1, label.getLabelWidth()), label.getLabelHeight());
        for (LabelPresentation other : getLineLabels()) {
            // The label itself and a missing name label are skipped.
            if (other != null && other != label && other.getBounds().intersects(room)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Puts a label that was never placed (at the corner with no size, as the factory makes it) at
     * the point, sized to its text, whose size it follows from then on (auto-sized).
     */
    protected static void place(LabelPresentation label, double x, double y) {
        // Bounds equal to an empty Area mark a label that was never placed. Labels already placed
        // keep their place, so repeated calls leave them alone.
        if (label != null && label.getBounds().equals(new Area())) {
            label.setLocation(new Point2(x, y));
            label.setSize(label.getLabelWidth(), label.getLabelHeight());
            label.setAutoSize(true);
        }
    }

    /**
     * Where the name is shown: the location of the name label, or the middle of the line
     * without one.
     */
    public Point2 getNamePosition() {
        if (getNameLabel() != null) {
            return getNameLabel().getLocation();
        }
        Point2 middle = getMidPoint();
        // Without a name label and without points, the origin is used.
        return middle == null ? new Point2() : middle;
    }
}
