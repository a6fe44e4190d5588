package app.diagram.view;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import net.dalvavo.golf.geom2D.Point2;
import net.dalvavo.golf.widget.Insets;
import net.dalvavo.golf.widget.Pen;
import net.dalvavo.golf.widget.WidgetStyle;
import net.dalvavo.jmodel.LabelPresentation;
import net.dalvavo.jmodel.Presentation;
import net.dalvavo.jmodel.PresentationModel;

/**
 * A text label bound to the element and presentation that it shows.
 */
public class BindingLabelFigure extends ChildNode {

    /**
     * Alignment of the text: to the left (the top), centred (in the middle), to the right (the
     * bottom). The same values serve the horizontal and the vertical alignment.
     */
    public static final int ALIGN_LEFT = 0;
    /**
     * setAlignmentX rounds a 0..1 fraction times ALIGN_RIGHT onto these three values.
     */
    public static final int ALIGN_CENTER = 1;
    public static final int ALIGN_RIGHT = 2;
    /**
     * Shape type: the fill and the border are the ellipse inside the bounds (any other type draws
     * the rectangle of the bounds).
     */
    public static final int SHAPE_ELLIPSE = 1;

    /**
     * These are the pixels between the icon and the text.
     */
    private static final int ICON_GAP = 2;
    private static final String GUILLEMET_OPEN = "\u00AB";
    private static final String GUILLEMET_CLOSE = "\u00BB";
    private static final String ELLIPSIS = "\u2026";
    /**
     * The render context has an identity transform with no antialiasing and no fractional metrics.
     * Sizes measured with it can differ slightly from the widths the Graphics2D metrics give when
     * drawing.
     */
    private static final FontRenderContext RENDER_CONTEXT = new FontRenderContext(null, false, false);

    private String text = "";
    protected Font font = new Font(Font.DIALOG, Font.PLAIN, 11);
    private boolean autoSize;
    private boolean wrapEnabled;
    private boolean multiline = true;
    private boolean trimmed;
    private boolean underlined;
    private float margin;
    private byte spacing;
    private boolean borderVisible = true;
    private float backgroundOpacity = 1f;
    private byte borderMargin;
    private boolean fontAdjustable;
    private String toolTipText;
    private String title;
    private String subtitle;
    private Point2 anchorPoint;
    private IconHandle icon;
    private boolean customColor;
    private int labelKind;
    private int anchor;
    private int labelAnchor;
    private int textAnchor;
    private int colorMode;
    private int displayMode;
    private int dock;
    private int placement;
    private int role;
    private int textLayout;
    private boolean attached;
    private boolean overlay;
    private boolean pinned;
    private boolean stereotypeDecorated;
    private boolean uml14Notation;
    private boolean displayed = true;
    private FigureTransform transform;

    /**
     * A label without a model; it draws no border until given a line width.
     */
    public BindingLabelFigure() {
        // With a line width of 0 no border is drawn, since paintLabel needs a width above 0.
        setLineWidth(0f);
        initEditor();
    }

    /**
     * A label bound to the presentation and its element; for the kinds of label made from a
     * presentation (protected, so that a null argument picks the model constructor).
     */
    protected BindingLabelFigure(Presentation presentation) {
        this(new PresentationModel(presentation.getModelElement(), presentation));
    }

    public BindingLabelFigure(PresentationModel model) {
        this.model = model;
        // The model is stored before initEditor, so a subclass's editor can use it.
        setLineWidth(0f);
        initEditor();
    }

    /**
     * Sets the model; a label bound to a free label presentation (one attached to the presentation
     * that it names, as a message's name) takes that presentation's place, at the size of its text
     * while the presentation is auto-sized.
     */
    @Override
    public void setModel(Object model) {
        // The model is set first, so freeLabel() can see it. The presentation's bounds then come
        // before fitToText, which keeps x and y and may replace the size.
        super.setModel(model);
        LabelPresentation presentation = freeLabel();
        if (presentation != null) {
            setBounds(presentation.getBounds());
            fitToText();
        }
    }

    /**
     * The free label presentation that the label is bound to; null for another model.
     */
    private LabelPresentation freeLabel() {
        Presentation presentation = model instanceof PresentationModel ? ((PresentationModel) model).getPresentation()
                : null;
        return presentation instanceof LabelPresentation
                && ((LabelPresentation) presentation).getAttachedPresentation() != null
                        ? (LabelPresentation) presentation : null;
    }

    public String getText() {
        return text;
    }

    /**
     * Sets the text shown; an auto-sized label fits its bounds to it.
     */
    public void setText(String text) {
        // Null is stored as an empty string, so measuring and splitting never see null.
        this.text = text == null ? "" : text;
        fitToText();
    }

    public Font getFont() {
        return font;
    }

    public void setFont(Font font) {
        this.font = font;
        if (label != null) {
            label.setFont(font);
        }
        fitToText();
    }

    public boolean isAutoSized() {
        return autoSize;
    }

    /**
     * Whether the label sizes its bounds to its text (its width and height with the margins)
     * whenever the text or the font changes.
     */
    public void setAutoSize(boolean autoSize) {
        this.autoSize = autoSize;
        fitToText();
    }

    public boolean isSizeFixed() {
        return !autoSize;
    }

    /**
     * A label of fixed size keeps its bounds whatever its text; the opposite of auto-sized.
     */
    public void setFixedSize(boolean fixedSize) {
        setAutoSize(!fixedSize);
    }

    public boolean isWrapped() {
        return wrapEnabled;
    }

    /**
     * Whether a line wider than the bounds breaks between words onto the next line.
     */
    public void setWrapped(boolean wrapEnabled) {
        this.wrapEnabled = wrapEnabled;
    }

    public boolean isMultiline() {
        return multiline;
    }

    /**
     * Whether the line breaks in the text start new lines; a single-line label shows them as
     * spaces.
     */
    public void setMultiline(boolean multiline) {
        this.multiline = multiline;
        fitToText();
    }

    /**
     * Whether a line wider than the bounds is cut short with an ellipsis.
     */
    public void setTrimmed(boolean trimmed) {
        this.trimmed = trimmed;
    }

    public boolean isUnderlined() {
        return underlined;
    }

    public void setUnderlined(boolean underlined) {
        this.underlined = underlined;
    }

    /**
     * The room, in pixels, between the bounds and the text on each side.
     */
    public void setMargin(float margin) {
        this.margin = margin;
        fitToText();
    }

    /**
     * The room, in pixels, added between two lines of text.
     */
    public void setSpacing(byte spacing) {
        this.spacing = spacing;
        fitToText();
    }

    /**
     * Whether the border is drawn, in the line colour and width (a width of 0 draws none).
     */
    public void setBorderVisible(boolean borderVisible) {
        this.borderVisible = borderVisible;
    }

    /**
     * The room, in pixels, between the bounds and the border.
     */
    public void setBorderMargin(byte borderMargin) {
        this.borderMargin = borderMargin;
    }

    /**
     * Whether the font may be scaled down so that the text fits its bounds.
     */
    public void setFontAdjustable(boolean fontAdjustable) {
        this.fontAdjustable = fontAdjustable;
    }

    /**
     * The text shown when the pointer rests on the label; null for none.
     */
    public void setToolTipText(String toolTipText) {
        this.toolTipText = toolTipText;
    }

    /**
     * The style of the text's font: {@link Font#PLAIN}, {@link Font#BOLD}, {@link Font#ITALIC} or
     * bold and italic together.
     */
    public void setTextStyle(int fontStyle) {
        // The mask keeps only the bold and italic bits, and any other bits are dropped.
        setFont(font.deriveFont(fontStyle & (Font.BOLD | Font.ITALIC)));
    }

    /**
     * Takes the parts that the style has: the font, and the colours of the text, the border and
     * the fill.
     */
    public void setTextStyle(WidgetStyle style) {
        if (style.getFont() != null) {
            setFont(style.getFont());
        }
        if (style.getTextColor() != null) {
            setTextColor(style.getTextColor().getColor());
        }
        if (style.getLineColor() != null) {
            setLineColor(style.getLineColor().getColor());
        }
        if (style.getFillColor() != null) {
            setFillColor(style.getFillColor().getColor());
        }
    }

    public String getSubtitle() {
        return subtitle;
    }

    /**
     * A second text shown after the text on its last line; null or empty for none.
     */
    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
        fitToText();
    }

    /**
     * The point of the line or figure that the label belongs to and stays near.
     */
    public void setAnchorPoint(Point2 anchorPoint) {
        this.anchorPoint = anchorPoint;
    }

    /**
     * An icon drawn before the text, at the left of the bounds; null for none.
     */
    public void setIcon(IconHandle icon) {
        this.icon = icon;
        fitToText();
    }

    /**
     * Whether the label keeps colours of its own rather than those of its presentation's style.
     */
    public void setCustomColor(boolean customColor) {
        this.customColor = customColor;
    }

    /**
     * The y of the baseline of the first line of text.
     */
    public double getBaseY() {
        // This uses the same sample string as lineHeight(), so the baseline does not depend on the
        // text.
        return bounds.y + margin + font.getLineMetrics("Xg", RENDER_CONTEXT).getAscent();
    }

    /**
     * Sets the horizontal alignment from a fraction of the width, as Swing does: 0 to the left,
     * 0.5 centred and 1 to the right.
     */
    public void setAlignmentX(float alignmentX) {
        // The fraction is clamped to 0..1, scaled by ALIGN_RIGHT (2) and rounded half up. So 0
        // gives 0 (left), 0.2 gives 0 (left), 0.25 and 0.5 give 1 (centre), and 1 gives 2 (right).
        setAlignment(Math.round(Math.max(0f, Math.min(1f, alignmentX)) * ALIGN_RIGHT));
    }

    /**
     * The width of the text, its widest line, without the margins.
     */
    public double getTextWidth() {
        double width = 0;
        for (String line : textLines()) {
            width = Math.max(width, font.getStringBounds(line, RENDER_CONTEXT).getWidth());
        }
        return width;
    }

    /**
     * The height of the text, all its lines with their spacing, without the margins.
     */
    public double getTextHeight() {
        List<String> lines = textLines();
        // There is always at least one line, so the spacing count is never negative. For example,
        // 3 lines of height 13 with spacing 2 give 39 + 4 = 43.
        return lines.size() * lineHeight() + (lines.size() - 1) * spacing;
    }

    private double lineHeight() {
        // The metrics come from a fixed sample string, so the line height does not depend on the
        // text and an empty line is as tall as any other.
        LineMetrics metrics = font.getLineMetrics("Xg", RENDER_CONTEXT);
        return metrics.getAscent() + metrics.getDescent() + metrics.getLeading();
    }

    /**
     * The lines of the text: split at its line breaks when multiline, else one line; the subtitle
     * follows the last line on that line.
     */
    private List<String> textLines() {
        List<String> lines = new ArrayList<String>();
        String shown = stereotypeDecorated ? GUILLEMET_OPEN + text + GUILLEMET_CLOSE : text;
        if (multiline) {
            // The -1 limit keeps trailing empty strings, so "a\n" gives two lines and the blank
            // last line counts in the height. An empty text still gives one empty line.
            lines.addAll(Arrays.asList(shown.split("\n", -1)));
        } else {
            lines.add(shown.replace('\n', ' '));
        }
        if (subtitle != null && !subtitle.isEmpty()) {
            // There is always at least one line here, so there is a last line to take. An empty
            // last line gets the subtitle alone, with no leading space.
            String last = lines.remove(lines.size() - 1);
            lines.add(last.isEmpty() ? subtitle : last + " " + subtitle);
        }
        return lines;
    }

    private void fitToText() {
        // a free label that the program sized to its text (auto-sized) follows it as this one does,
        // and keeps the size of the text shown, so that the diagram's size counts it
        LabelPresentation free = freeLabel();
        // && binds tighter than ||, so this means autoSize, or a free label that is itself
        // auto-sized.
        if (autoSize || free != null && free.isAutoSize()) {
            // The size is the icon plus its gap, the text and both margins, and x and y are kept.
            // For example, a 16-wide icon, 40 of text and a margin of 3 give 16 + 2 + 40 + 6 = 64.
            super.setBounds(bounds.x, bounds.y, iconWidth() + getTextWidth() + 2 * margin,
                    Math.max(getTextHeight(), iconHeight()) + 2 * margin);
            if (label != null) {
                label.setBounds(bounds.x, bounds.y, bounds.width, bounds.height);
            }
            // The size is written back only when it differs, so an unchanged size does not touch
            // the presentation.
            if (free != null && free.isAutoSize()
                    && (free.getWidth() != bounds.width || free.getHeight() != bounds.height)) {
                free.setSize(bounds.width, bounds.height);
            }
        }
    }

    private int iconWidth() {
        // The gap is added to the width only, as the space between the icon and the text.
        return icon == null ? 0 : icon.getIcon().getIconWidth() + ICON_GAP;
    }

    private int iconHeight() {
        return icon == null ? 0 : icon.getIcon().getIconHeight();
    }

    /**
     * Breaks the lines that are wider than the room where a word ends (a word wider than the room
     * stays whole), and cuts them short with an ellipsis when trimmed.
     */
    private List<String> layoutLines(FontMetrics metrics, double room) {
        List<String> laidOut = new ArrayList<String>();
        for (String line : textLines()) {
            if (wrapEnabled && metrics.stringWidth(line) > room) {
                StringBuilder current = new StringBuilder();
                for (String word : line.split(" ")) {
                    String tried = current.length() == 0 ? word : current + " " + word;
                    // A word is never put on a line by itself only because it is too wide. When
                    // current is empty the word is taken whole, even if it is wider than the room.
                    if (current.length() > 0 && metrics.stringWidth(tried) > room) {
                        laidOut.add(current.toString());
                        current = new StringBuilder(word);
                    } else {
                        current = new StringBuilder(tried);
                    }
                }
                laidOut.add(current.toString());
            } else {
                laidOut.add(line);
            }
        }
        // Trimming runs after wrapping, so each wrapped piece is cut on its own, including a
        // single word wider than the room.
        if (trimmed) {
            for (int i = 0; i < laidOut.size(); i++) {
                laidOut.set(i, trim(laidOut.get(i), metrics, room));
            }
        }
        return laidOut;
    }

    private static String trim(String line, FontMetrics metrics, double room) {
        if (metrics.stringWidth(line) <= room) {
            return line;
        }
        String cut = line;
        // One character is dropped at a time until the text plus the ellipsis fits. When even the
        // ellipsis alone is too wide, the result is the ellipsis by itself.
        while (cut.length() > 0 && metrics.stringWidth(cut + ELLIPSIS) > room) {
            cut = cut.substring(0, cut.length() - 1);
        }
        return cut + ELLIPSIS;
    }

    /**
     * The opacity of the label's box: a label of opacity 0 draws its text on what lies beneath,
     * without its fill and border.
     */
    @Override
    public void setOpacity(float opacity) {
        // Only the fill and the border read this value, as an on/off switch. Any value above 0
        // draws them in full colour, and the text is drawn at every opacity.
        backgroundOpacity = opacity;
    }

    /**
     * Draws the fill and the border (of the rectangle, or of the ellipse for the ellipse shape
     * type), then the text inside the bounds: each line placed by the alignment (left, centre or
     * right), the block of lines by the vertical alignment (top, middle or bottom), in the text
     * colour, underlined when asked; through the label's transform when it has one. A label not
     * displayed draws nothing.
     */
    @Override
    protected void paintFigure(Graphics2D g) {
        if (!displayed) {
            return;
        }
        if (transform == null) {
            paintLabel(g);
            return;
        }
        // The caller's transform is saved and put back, so the label's transform does not carry
        // over to figures drawn after it.
        AffineTransform saved = g.getTransform();
        g.transform(transform);
        paintLabel(g);
        g.setTransform(saved);
    }

    private void paintLabel(Graphics2D g) {
        if ((isFilled() || getFillType() != ShapeFigure.FILL_NONE) && backgroundOpacity > 0f) {
            g.setColor(getFillColor());
            g.fill(getShapeType() == SHAPE_ELLIPSE ? new Ellipse2D.Double(bounds.x, bounds.y, bounds.width,
                    bounds.height) : bounds);
        }
        if (borderVisible && lineWidth > 0 && backgroundOpacity > 0f) {
            g.setColor(getDrawColor());
            g.setStroke(createStroke());
            // The border is inset by borderMargin on every side. For example, 100x40 bounds with a
            // margin of 2 draw a 96x36 shape at x + 2, y + 2.
            double x = bounds.x + borderMargin;
            double y = bounds.y + borderMargin;
            double width = bounds.width - 2 * borderMargin;
            double height = bounds.height - 2 * borderMargin;
            g.draw(getShapeType() == SHAPE_ELLIPSE ? new Ellipse2D.Double(x, y, width, height)
                    : new Rectangle2D.Double(x, y, width, height));
        }
        // When the child label is no longer this figure's child (the editor figure holds its
        // place), the text is not drawn here. The fill and the border above are still drawn.
        if (label != null && label.getParent() != this) {
            return;
        }
        Font drawn = font;
        g.setFont(drawn);
        // The font shrinks only for a fixed-size label whose text is wider than the bounds less
        // the margins. The > 0 test keeps an empty text from being divided by when that room is
        // negative.
        if (fontAdjustable && !autoSize && getTextWidth() > bounds.width - 2 * margin && getTextWidth() > 0) {
            // For example, a room of 60 and a text width of 80 give a scale of 0.75, so a 12pt
            // font becomes 9pt. The size never goes below 1pt.
            float scale = (float) ((bounds.width - 2 * margin) / getTextWidth());
            drawn = font.deriveFont(Math.max(1f, font.getSize2D() * scale));
            g.setFont(drawn);
        }
        if (icon != null) {
            // The icon sits at the left margin, centred vertically in the bounds.
            g.drawImage(icon.getIcon().getImage(), (int) (bounds.x + margin),
                    (int) (bounds.y + (bounds.height - iconHeight()) / 2), null);
        }
        FontMetrics metrics = g.getFontMetrics();
        double left = bounds.x + margin + iconWidth();
        // The room left for text excludes both margins and the icon with its gap.
        double room = bounds.width - 2 * margin - iconWidth();
        List<String> lines = layoutLines(metrics, room);
        // The block is measured with the drawing font's metrics, which may be the shrunk font, and
        // not with lineHeight().
        double blockHeight = lines.size() * metrics.getHeight() + (lines.size() - 1) * spacing;
        double top = bounds.y + margin;
        // The vertical alignment reuses the horizontal values. Centre ignores the margin, bottom
        // keeps the bottom margin, and any other value places the block at the top margin.
        if (getVerticalAlignment() == ALIGN_CENTER) {
            top = bounds.y + (bounds.height - blockHeight) / 2;
        } else if (getVerticalAlignment() == ALIGN_RIGHT) {
            top = bounds.y + bounds.height - margin - blockHeight;
        }
        g.setColor(getTextColor());
        g.setStroke(new BasicStroke(1f));
        // drawString takes the baseline, so the ascent is added to the top of the block.
        float y = (float) top + metrics.getAscent();
        for (String line : lines) {
            int width = metrics.stringWidth(line);
            double x = left;
            if (getAlignment() == ALIGN_CENTER) {
                // Centring happens within the room after the icon, so a line wider than the room
                // starts left of it. Right alignment is measured from the right edge of the
                // bounds.
                x = left + (room - width) / 2;
            } else if (getAlignment() == ALIGN_RIGHT) {
                x = bounds.x + bounds.width - margin - width;
            }
            g.drawString(line, (float) x, y);
            if (underlined) {
                // The underline runs 1 pixel below the baseline, as wide as the drawn line.
                g.drawLine((int) x, (int) y + 1, (int) x + width, (int) y + 1);
            }
            y += metrics.getHeight() + spacing;
        }
    }

    /**
     * Whether the label is drawn: it is visible and not kept out of sight by
     * {@link #setDisplayed}.
     */
    public boolean isDisplayed() {
        // The label counts as displayed only when both the flag and its visibility allow it.
        return displayed && isVisible();
    }

    /**
     * Whether the label draws its box and text; a label not displayed stays so whatever its
     * visibility, which follows its presentation (a frame's label on a class diagram).
     */
    public void setDisplayed(boolean displayed) {
        this.displayed = displayed;
    }

    /**
     * A label's padding sets its margins, from the left inset; the others are taken as equal.
     */
    @Override
    public void setPadding(Insets padding) {
        super.setPadding(padding);
        // Only the left inset is used, as the margin on every side.
        setMargin(padding.left);
    }

    /**
     * A title of the label's own, beside its text (a partition's label keeps the presentation's
     * label as its title); it is not drawn.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * A label's colour is the colour of its text.
     */
    @Override
    public void setColor(Color textColor) {
        setTextColor(textColor);
    }

    /**
     * Takes the colour of the pen as the text colour.
     */
    public void setTextPen(Pen pen) {
        setTextColor(pen.getColor());
    }

    /**
     * The transform the label is drawn through, as the rotation of a vertical label; null for
     * none.
     */
    public FigureTransform getTransform() {
        return transform;
    }

    public void setTransform(FigureTransform transform) {
        this.transform = transform;
    }

    // Kinds and modes that the views choose; of these the label draws only the stereotype
    // decoration.

    public void setLabelKind(int labelKind) {
        this.labelKind = labelKind;
    }

    /**
     * The side of its owner that the label is anchored to.
     */
    public void setAnchor(int anchor) {
        this.anchor = anchor;
    }

    public void setLabelAnchor(int labelAnchor) {
        this.labelAnchor = labelAnchor;
    }

    public void setTextAnchor(int textAnchor) {
        this.textAnchor = textAnchor;
    }

    public void setColorMode(int colorMode) {
        this.colorMode = colorMode;
    }

    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }

    /**
     * The side of its owner that the label docks to.
     */
    public void setDock(int dock) {
        this.dock = dock;
    }

    public void setPlacement(int placement) {
        this.placement = placement;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public void setTextLayout(int textLayout) {
        this.textLayout = textLayout;
    }

    /**
     * Whether the label is attached to its owner and moves with it.
     */
    public void setAttached(boolean attached) {
        this.attached = attached;
    }

    /**
     * Whether the label is drawn over the figures around it.
     */
    public void setOverlay(boolean overlay) {
        this.overlay = overlay;
    }

    /**
     * Whether the label keeps its place when its owner is laid out again.
     */
    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    /**
     * Whether the label's text is a stereotype, shown between guillemets.
     */
    public void setStereotypeDecorated(boolean stereotypeDecorated) {
        this.stereotypeDecorated = stereotypeDecorated;
        fitToText();
    }

    /**
     * Whether the label follows the UML 1.4 notation.
     */
    public void setUml14Notation(boolean uml14Notation) {
        this.uml14Notation = uml14Notation;
    }

    // Editing in place: the members that AssistTextBase, TextFieldElement and TextAreaElement
    // use. An editable label keeps a child label (not painted itself) while its text is not
    // edited, and draws its text only then; the editor figure replaces the child while the text
    // is edited.

    /**
     * The Swing editor of an editable label; null for a plain one.
     */
    protected EditorHandle editor;
    /**
     * The figure that takes the child label's place while the text is edited.
     */
    protected EditableNodeBase inputListener;
    /**
     * The child that shows the text while it is not edited; null for a plain label.
     */
    protected BindingLabelFigure label;
    private boolean editorVisible = true;

    /**
     * Makes the editor of an editable label, when it is made; a plain label has none.
     */
    protected void initEditor() {
    }

    /**
     * Completes the editor that initEditor made: the editor figure edits one line or several and
     * acts for this label, the editor starts with the label's font and text, and a child label
     * shows the text in this label's place.
     */
    protected void finishInit(boolean multiLine) {
        // This must run after initEditor has set editor and inputListener, since both are used
        // here without a null check.
        inputListener.multiLine = multiLine;
        inputListener.setOwner(this);
        // The editor's component must be a JTextComponent, or this cast fails.
        JTextComponent component = (JTextComponent) editor.getComponent();
        component.setFont(font);
        component.setText(text);
        // The child is made only once, so a second call does not add a second child.
        if (label == null) {
            // The child is a plain label whose initEditor does nothing, so it has no child of its
            // own and applyText stops at it.
            label = new BindingLabelFigure();
            label.setModel(model);
            label.setFont(font);
            label.setText(text);
            label.setBounds(bounds.x, bounds.y, bounds.width, bounds.height);
            // The child is not painted itself; this label draws the text while the child stays its
            // child.
            label.setPaintable(false);
            addChild(label);
        }
    }

    /**
     * Shows the text: this label's, and its child label's.
     */
    public void applyText(String text) {
        setText(text);
        if (label != null) {
            label.applyText(text);
        }
    }

    /**
     * Sets the bounds; the child label follows them.
     */
    @Override
    public void setBounds(double x, double y, double width, double height) {
        super.setBounds(x, y, width, height);
        if (label != null) {
            label.setBounds(x, y, width, height);
        }
    }

    public boolean isEditorVisible() {
        return editorVisible;
    }

    private String editText;
    private int editMode;
    private int editCapabilities;

    /**
     * The text that editing starts with, when it differs from the text shown (a name without
     * its decoration, a constraint without its braces); null when the shown text is edited.
     */
    public String getEditText() {
        return editText;
    }

    public void setEditText(String editText) {
        this.editText = editText;
    }

    /**
     * The text that editing starts with: the edit text, the text shown when it has none.
     */
    public String getStartText() {
        // An empty edit text also falls back to the text shown.
        return editText == null || editText.isEmpty() ? text : editText;
    }

    /**
     * The label's edit mode: 0 when it is not in edit mode, else the mode it is edited in (1, the
     * in-place editor).
     */
    public void setEditMode(int editMode) {
        this.editMode = editMode;
    }

    public void setEditMode(boolean editing) {
        setEditMode(editing ? 1 : 0);
    }

    /**
     * Whether the label is in edit mode.
     */
    public boolean isEditing() {
        return editMode != 0;
    }

    /**
     * The flags of what the label's editor allows, the same bits as the figure's flags.
     */
    public void setEditCapabilities(int editCapabilities) {
        this.editCapabilities = editCapabilities;
    }

    /**
     * The flags the label falls back to, the same bits as its flags.
     */
    public void setDefaultProperties(int defaultProperties) {
        this.defaultProperties = defaultProperties;
    }

    /**
     * The flags of the parts of the label's text that the pointer hits, the same bits as its
     * flags.
     */
    public void setLabelHitMask(int labelHitMask) {
        this.labelHitMask = labelHitMask;
    }

    private int defaultProperties;
    private int labelHitMask;

    public void setEditorVisible(boolean visible) {
        editorVisible = visible;
    }

    /**
     * Makes the editor figure the one in use: it takes this label's bounds, the editor starts with
     * the label's edit text (the text shown when it has none), and the editor is
     * installed into it once the events pending on the Swing thread have run, when editing has
     * been set up.
     */
    public void setInputListener(EditableNodeBase listener) {
        inputListener = listener;
        // The bounds are copied once here; later calls to setBounds move only the child label.
        listener.setBounds(bounds.x, bounds.y, bounds.width, bounds.height);
        if (editor != null) {
            ((JTextComponent) editor.getComponent()).setText(getStartText());
        }
        // The editor field is read when run() executes, not when the task is queued.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                listener.installListeners(editor);
            }
        });
    }

    /**
     * Takes the editor out of the editor figure.
     */
    public void detachListener(EditableNodeBase listener) {
        // Unlike installation, removal runs at once on the calling thread.
        listener.uninstallListeners(editor);
    }
}
