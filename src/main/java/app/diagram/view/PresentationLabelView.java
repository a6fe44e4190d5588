/*
 * Draws a presentation as a set of figures described by a shape notation text and keeps them
 * fitted to the presentation's bounds. setText parses the text, and when it has changed, release
 * removes the old main shape and segment figures while build creates one main shape and one figure
 * per notation segment and adds them as children. update then sets depths, styles and pick modes,
 * places each figure by scaling the notation's points with the presentation's width and height
 * from its location, sets the layer's bounds, and lays out the label box. parsedText, shape and
 * segments are the shared state, and segments must stay in the same order as the notation's
 * 1-based segments.
 */
package app.diagram.view;

import java.awt.Font;
import java.util.ArrayList;
import java.util.List;

import net.dalvavo.golf.geom2D.Point2;
import net.dalvavo.jmodel.AcceptTimeEventActionPresentation;
import net.dalvavo.jmodel.ActionPresentation;
import net.dalvavo.jmodel.FlowFinalNodePresentation;
import net.dalvavo.jmodel.LabelPresentation;
import net.dalvavo.jmodel.ViewStyles;
import net.dalvavo.jomt.jutil.ShapeNotation;
import net.dalvavo.jomt.jutil.TextMetrics;

public class PresentationLabelView extends ChildNode {

    /**
     * Label height used for a one-line action label.
     */
    private static final double LINE_HEIGHT = 15.0;
    private static final String FONT_NAME = "TimesRoman";
    private ShapeFigure shape;
    private LabelPresentation presentation;
    /**
     * Figure i - 1 here belongs to notation segment i. updateSegments relies on that order when it
     * casts and places each figure.
     */
    private List<ChildFigure> segments = new ArrayList<ChildFigure>();
    private BadgeFigure layer;
    private BindingLabelFigure labelBox;
    private String currentText = "";
    private ShapeNotation parsedText;

    public PresentationLabelView(LabelPresentation presentation, BadgeFigure layer, BindingLabelFigure labelBox) {
        this.presentation = presentation;
        this.layer = layer;
        this.labelBox = labelBox;
    }

    @Override
    public void setSelected(boolean selected) {
        // Selection is forwarded to the main shape only. When a notation is parsed, update runs
        // again so every figure is refreshed.
        if (shape != null) {
            shape.setSelected(selected);
            if (parsedText != null) {
                update();
            }
        }
    }

    public boolean isTextValid(String text) {
        // True only when the label type is 1 and the text parses to a notation.
        if (presentation.getLabelType() == 1 && ShapeNotation.parse(text) != null) {
            return true;
        }
        return false;
    }

    public void setText(String text) {

        // A text that changes, if only in letter case, is parsed again and the figures rebuilt.
        // update still runs on every call that has a parsed notation, so that size or position
        // changes are picked up. text must be non-null.
        if (text.equals(currentText) == false) {
            currentText = text;
            parsedText = ShapeNotation.parse(text);
            rebuild();
        }
        if (parsedText != null) {
            update();
        }
    }

    public void update() {
        // The depth is copied from the presentation first, because applyDepth derives every
        // child's depth from getDepth().
        setDepth(presentation.getDepth());
        applyDepth();
        refreshLayers();
        hideLayers();
        updateShape();
        updateSegments();
        updateBounds();
        layoutLabel();
    }

    protected void initialize() {
        // Building does nothing until setText has produced a parsed notation.
        build();
    }

    private void createSegments() {
        // Notation segments are numbered from 1 to count. Each rect, polygon or text segment adds
        // one figure.
        segments.clear();
        int count = parsedText.getSegmentCount();
        for (int i = 1; i <= count; i++) {
            if (parsedText.isRectSegment(i)) {
                ClassifierShape rectFigure = new ClassifierShape();
                ChildFigure target = rectFigure;
                target.setStyle(parsedText.getSegmentStyle(i));
                target.setDrawMode(2);
                segments.add(target);
            } else if (parsedText.isPolygonSegment(i)) {
                // The polygon gets as many empty points as the notation gives, so placePolygon can
                // move them in place.
                ArrowFigure arrowFigure = new ArrowFigure(newPointArray(parsedText.getSegmentPoints(i).length));
                ChildFigure target = arrowFigure;
                target.setStyle(parsedText.getSegmentStyle(i));
                target.setDrawMode(2);
                segments.add(target);
            } else if (parsedText.isTextSegment(i)) {
                BindingLabelFigure text = new BindingLabelFigure();
                // Style 1 gives a plain font and any other style gives bold, with the size taken
                // from the notation.
                if (parsedText.getSegmentStyle(i) == 1) {
                    text.setFont(new Font(FONT_NAME, Font.PLAIN, parsedText.getFontSize(i)));
                } else {
                    text.setFont(new Font(FONT_NAME, Font.BOLD, parsedText.getFontSize(i)));
                }
                text.setDrawMode(2);
                segments.add(text);
            }
        }
    }

    private void createShape() {
        // The shape type comes from the notation: box, polyline (with a matching point count) or
        // rounded rectangle. An existing shape is kept.
        if (shape == null) {
            if (parsedText.isBoxShape()) {
                shape = new BodyFigure();
            } else if (parsedText.isPolylineShape()) {
                shape = new ArrowHeadNode(newPointArray(parsedText.getShapePoints().length));
            } else if (parsedText.isRoundRectShape()) {
                shape = new RoundRectFigure();
            }

            shape.setLevel(5);
            shape.setLocked(true);
            shape.setModel(getModel());
            shape.setStyle(parsedText.getShapeStyle());
            shape.setShadowVisible(false);
            shape.setVisible(true);
            shape.setEditable(false);
            shape.setDrawMode(2);
            shape.setEventMode(7);
        }
        // Depth, style and pick mode are applied now, and build applies them again once the
        // segments exist.
        applyDepth();
        refreshLayers();
        hideLayers();
    }

    private void updateBounds() {
        // The layer covers exactly the presentation's rectangle.
        Point2 location = presentation.getLocation();
        layer.setBounds(location.x, location.y, presentation.getWidth(), presentation.getHeight());
    }

    private Point2[] newPointArray(int length) {
        Point2[] ary = new Point2[length];
        for (int k = 0; k < ary.length; k++) {
            ary[k] = new Point2();
        }
        return ary;
    }

    public void refreshLayers() {
        layer.setContainsMode(2);
        if (shape != null) {
            // This replaces the notation style set in createShape with the style ViewStyles
            // returns for the presentation.
            shape.setStyle(ViewStyles.getStyle(presentation));
        }

        labelBox.setDrawMode(2);
        labelBox.setContainsMode(2);
    }

    public void hideLayers() {
        layer.setPickMode(1);
        if (shape != null) {
            shape.setPickMode(2);
        }

        labelBox.setPickMode(1);
    }

    public void applyDepth() {
        // Children sit below the layer. For example, depth 10 gives shape 9, segments 8, label box
        // 6 and layer 10.
        int depth = getDepth();
        if (shape != null) {
            shape.setDepth(depth - 1);
        }
        for (ChildFigure segment : segments) {
            segment.setDepth(depth - 2);
        }
        labelBox.setDepth(depth - 4);
        layer.setDepth(depth);
    }

    private void layoutLabel() {
        labelBox.setVisible(true);

        // Notations with a label position lay out an action label. All others use the node label
        // layout below the presentation.
        if (parsedText.hasLabelPosition()) {
            layoutActionLabel();
        } else {
            layoutNodeLabel();
        }
    }

    private void layoutActionLabel() {
        // ActionPresentationの場合のみ
        if (presentation instanceof ActionPresentation == false) {
            return;
        }
        // points[0] is the label centre and points[1].x is half the label width, both as fractions
        // of the presentation's size.
        Point2[] points = parsedText.getLabelPoints();

        Point2 pos = presentation.getLocation();
        // For example, location (100,50), size 80x40, points[0] (0.5,0.5) and points[1].x 0.4 give
        // centre (140,70), width 64 and left 108.
        double x = pos.x + presentation.getWidth() * points[0].x;
        double y = pos.y + presentation.getHeight() * points[0].y;

        double labelH = LINE_HEIGHT;
        double labelOutW = presentation.getWidth() * points[1].x * 2;
        double left = x - labelOutW / 2;

        labelBox.setFont(presentation.getFont());
        labelBox.setText(presentation.getLabel());
        labelBox.setToolTipText(presentation.getLabel());

        // In the example, a label fitting width 64 gets bounds (108, 62.5, 64, 15), centred on y
        // 70.
        if (fitsInOneLine(labelOutW)) {
            // 1行に収まる場合は折り返さない
            if (labelBox.isWrapped()) {
                labelBox.setWrapped(false);
            }
            labelBox.setAlignment(BindingLabelFigure.ALIGN_CENTER);
            labelBox.setBounds(left, y - labelH / 2, labelOutW, labelH);
        } else {
            // 収まらない場合は折り返す
            if (labelBox.isWrapped() == false) {
                labelBox.setWrapped(true);
            }
            labelBox.setAlignment(BindingLabelFigure.ALIGN_LEFT);
            // The wrapped height comes from getLabelHeight, which handles only the two node
            // presentation types and throws IllegalStateException for others.
            labelH = getLabelHeight();
            labelBox.setBounds(left, y - labelH / 2, labelOutW, labelH);
        }
    }

    /**
     * フロー最終ノードにラベルを付加する。
     */
    protected void layoutNodeLabel() {
        // FlowFinalNodePresentationの場合のみ
        if (!(presentation instanceof FlowFinalNodePresentation)
                && !(presentation instanceof AcceptTimeEventActionPresentation)) {
            return;
        }

        // 名前のセット
        String name = presentation.getName();
        // The displayed text is the name, but the alignment below is decided from the line count
        // of getLabel().
        labelBox.setText(name);
        labelBox.setToolTipText(name);
        labelBox.setFont(presentation.getFont());

        // The label width is read from the presentation, so the box is sized by the model rather
        // than by measuring the text here.
        double labelW = getLabelWidth();
        double labelH = LINE_HEIGHT;

        // 1行に収まる場合
        if (LabelSplitter.splitLines(presentation.getLabel()).length < 2) {
            // A single line is centred. Text with two or more lines is left-aligned.
            labelBox.setAlignment(BindingLabelFigure.ALIGN_CENTER);
        } else {
            labelBox.setAlignment(BindingLabelFigure.ALIGN_LEFT);
        }

        labelH = getLabelHeight();
        // The box is centred horizontally under the node and 2 px below its bottom. For example, x
        // 100, width 40 and label width 60 give left 90.
        double xl = presentation.getLocation().x + presentation.getWidth() / 2 - labelW / 2;
        double yu = presentation.getBottom() + 2;
        labelBox.setBounds(xl, yu, labelW, labelH);
    }

    private boolean fitsInOneLine(double labelOutW) {
        // ActionPresentationのみ対応なので判定
        if (presentation instanceof ActionPresentation == false) {
            return false;
        }

        // 改行を含む場合はそもそも一行に収まらないので、「折り返し」はされず、そのまま改行する
        if (LabelSplitter.splitLines(presentation.getLabel()).length > 1) {
            return false;
        }

        // The label fits when its natural width is at most the available width, so equal widths
        // still count as one line.
        double labelBasicW = ((ActionPresentation) presentation).getLabelWidth();
        if (labelBasicW > labelOutW) {
            return false;
        } else {
            return true;
        }
    }

    private void updateShape() {
        // The cast matches the shape kind created in createShape for the same notation.
        if (parsedText.isBoxShape()) {
            placeBox((BodyFigure) shape, parsedText.getShapePoints());
        } else if (parsedText.isPolylineShape()) {
            placePolyline((ArrowHeadNode) shape, parsedText.getShapePoints());
        } else if (parsedText.isRoundRectShape()) {
            placeRoundedBox((RoundRectFigure) shape, parsedText.getShapePoints());
        }
    }

    private void updateSegments() {
        int count = parsedText.getSegmentCount();
        for (int i = 1; i <= count; i++) {
            if (parsedText.isRectSegment(i)) {
                // Each figure is cast to the kind createSegments made for notation segment i and
                // placed from that segment's points.
                placeRect((ClassifierShape) segments.get(i - 1), parsedText.getSegmentPoints(i));
            } else if (parsedText.isPolygonSegment(i)) {
                placePolygon((ArrowFigure) segments.get(i - 1), parsedText.getSegmentPoints(i));
            } else if (parsedText.isTextSegment(i)) {
                placeText((BindingLabelFigure) segments.get(i - 1), parsedText.getSegmentText(i),
                        parsedText.getSegmentPoints(i));
            }
        }
    }

    /**
     * Segmentをテキスト内の座標指定に基づいて配置します。 一回に1要素しか配置する想定は無い。
     *
     * @param text
     *            配置するテキスト要素
     * @param textString
     *            配置する文字列
     * @param points
     *            テキスト内の基点となる座標
     */
    private void placeText(BindingLabelFigure text, String textString, Point2[] points) {
        // The text is centred horizontally on the scaled point and placed 5 px below it. For
        // example, width 80, point x 0.5 and text width 30 give x = pos.x + 25.
        Point2 pos = presentation.getLocation();
        double x = presentation.getWidth() * points[0].x;
        double y = presentation.getHeight() * points[0].y;
        double labelW = TextMetrics.getWidth(text.getFont(), textString);
        text.setText(textString);
        text.setLocation(pos.x + x - labelW / 2, pos.y + y + 5);
    }

    /**
     * Segmentをテキスト内の座標指定に基づいて配置します。
     *
     * @param polygon
     *            配置するポリゴン要素
     * @param points
     *            テキスト内の基点となる座標
     */
    private void placePolygon(ArrowFigure polygon, Point2[] points) {
        Point2 pos = presentation.getLocation();
        double width = presentation.getWidth();
        double height = presentation.getHeight();
        // The figure's own points are moved in place, one per figure point, so the notation must
        // give at least as many points as the figure holds.
        Point2[] polypoints = polygon.getPoints();
        for (int i = 0; i < polypoints.length; i++) {
            polypoints[i].setLocation(pos.x + width * points[i].x, pos.y + height * points[i].y);
        }
        polygon.setPoints(polypoints);
    }

    /**
     * Segmentをテキスト内の座標指定に基づいて配置します。
     *
     * @param rectangle
     *            配置する矩形要素
     * @param points
     *            テキスト内の基点となる座標
     */
    private void placeRect(ClassifierShape rectangle, Point2[] points) {
        Point2 pos = presentation.getLocation();
        double width = presentation.getWidth();
        double height = presentation.getHeight();
        // points[0] and points[1] are the top-left and bottom-right corners as fractions. For
        // example, width 80 with x 0.1 to 0.9 gives a width of 64. points[2] is taken as the arc
        // size in absolute units.
        rectangle.setLocation(pos.x + width * points[0].x, pos.y + height * points[0].y);
        rectangle.setWidth(width * (points[1].x - points[0].x));
        rectangle.setHeight(height * (points[1].y - points[0].y));
        rectangle.setArcWidth(points[2].x);
        rectangle.setArcHeight(points[2].y);
    }

    /**
     * Segmentをテキスト内の座標指定に基づいて配置します。
     *
     * @param roundedRect
     *            配置する角丸矩形要素
     * @param points
     *            テキスト内の基点となる座標
     */
    private void placeRoundedBox(RoundRectFigure roundedRect, Point2[] points) {
        Point2 pos = presentation.getLocation();
        double width = presentation.getWidth();
        double height = presentation.getHeight();
        // Unlike placeRect, the corner arc in points[2] is scaled by the width and height too.
        roundedRect.setRoundRect(pos.x + width * points[0].x, pos.y + height * points[0].y, width
                * (points[1].x - points[0].x), height * (points[1].y - points[0].y), width * points[2].x, height
                * points[2].y);
    }

    /**
     * Segmentをテキスト内の座標指定に基づいて配置します。
     *
     * @param arrowHead
     *            配置する折れ線要素
     * @param points
     *            テキスト内の基点となる座標
     */
    private void placePolyline(ArrowHeadNode arrowHead, Point2[] points) {
        Point2 pos = presentation.getLocation();
        double width = presentation.getWidth();
        double height = presentation.getHeight();
        // Moves the polyline's points in place, in the same way as placePolygon.
        Point2[] polypoints = arrowHead.getPoints();
        for (int i = 0; i < polypoints.length; i++) {
            polypoints[i].setLocation(pos.x + width * points[i].x, pos.y + height * points[i].y);
        }
        arrowHead.setPoints(polypoints);
    }

    /**
     * Segmentをテキスト内の座標指定に基づいて配置します。
     *
     * @param box
     *            配置する矩形要素
     * @param points
     *            テキスト内の基点となる座標
     */
    private void placeBox(BodyFigure box, Point2[] points) {
        Point2 pos = presentation.getLocation();
        double width = presentation.getWidth();
        double height = presentation.getHeight();
        // Same corner scaling as placeRect, without arcs.
        box.setLocation(pos.x + width * points[0].x, pos.y + height * points[0].y);
        box.setWidth(width * (points[1].x - points[0].x));
        box.setHeight(height * (points[1].y - points[0].y));
    }

    private void rebuild() {
        // Release clears shape, so build's null check lets it create every figure again.
        release();
        build();
    }

    private double getLabelWidth() {
        // Only the two node presentation types give a label width. Any other type throws
        // IllegalStateException.
        if (presentation instanceof FlowFinalNodePresentation) {
            return ((FlowFinalNodePresentation) presentation).getLabelWidth();
        } else if (presentation instanceof AcceptTimeEventActionPresentation) {
            return ((AcceptTimeEventActionPresentation) presentation).getLabelWidth();
        } else {
            throw new IllegalStateException("予期しないプレゼンテーションが設定されています");
        }
    }

    private double getLabelHeight() {
        // Same rule as getLabelWidth, applied to the height.
        if (presentation instanceof FlowFinalNodePresentation) {
            return ((FlowFinalNodePresentation) presentation).getLabelHeight();
        } else if (presentation instanceof AcceptTimeEventActionPresentation) {
            return ((AcceptTimeEventActionPresentation) presentation).getLabelHeight();
        } else {
            throw new IllegalStateException("予期しないプレゼンテーションが設定されています");
        }
    }

    public void build() {
        if (parsedText == null) {
            return;
        }
        // Guarded by shape so repeated calls do not add the children twice. The shape is also
        // registered as a listener on the layer.
        if (shape == null) {
            createShape();
            addChild(shape);
            layer.addListener(shape);
            createSegments();
            for (ChildFigure segment : segments) {
                addChild(segment);
            }
            // Repeated here so the segments created after createShape also receive their depth.
            applyDepth();
            refreshLayers();
            hideLayers();
        }
    }

    public void release() {
        // Only runs when a shape exists. It detaches the shape from the layer and from this node,
        // then removes and forgets every segment.
        if (shape != null) {
            layer.removeChild(shape);
            removeChild(shape);
            shape = null;
            for (ChildFigure segment : segments) {
                removeChild(segment);
            }
            segments.clear();
        }
    }
}
