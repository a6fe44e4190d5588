package app.diagram.view;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;

import net.dalvavo.jmodel.PresentationModel;

/**
 * A text label bound to the element and presentation that it shows.
 */
public class BindingLabelFigure extends ChildFigure {

    private String text = "";
    private Font font = new Font(Font.DIALOG, Font.PLAIN, 11);

    public BindingLabelFigure(PresentationModel model) {
        this.model = model;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Font getFont() {
        return font;
    }

    public void setFont(Font font) {
        this.font = font;
    }

    /**
     * Draws the text from the top left of the bounds, one line under another.
     */
    @Override
    protected void paintFigure(Graphics2D g) {
        g.setFont(font);
        g.setColor(Color.BLACK);
        FontMetrics metrics = g.getFontMetrics();
        float y = (float) bounds.y + metrics.getAscent();
        for (String line : text.split("\n", -1)) {
            g.drawString(line, (float) bounds.x, y);
            y += metrics.getHeight();
        }
    }
}
