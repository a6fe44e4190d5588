package app.diagram.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import net.dalvavo.jmodel.ConnectorPresentation;
import net.dalvavo.jmodel.JmodelFactory;

import org.junit.jupiter.api.Test;

class LineStyleTest {

    @Test
    void storesTheLineStyleInThePresentationsStyleMapAndReadsItBack() {
        ConnectorPresentation line = JmodelFactory.INSTANCE.createConnectorPresentation();
        assertEquals(0, LineStyle.getLineWidth(line));
        assertNull(LineStyle.getLineType(line));

        LineStyle.setLineWidth(line, 2);
        LineStyle.setLineType(line, LineStyle.DASH1);
        LineStyle.setLineArrowType(line, LineStyle.BOTH_ARROW);

        assertEquals("2", line.getStyleMap().get(LineStyle.LINE_WIDTH));
        assertEquals(2, LineStyle.getLineWidth(line));
        assertEquals(LineStyle.DASH1, LineStyle.getLineType(line));
        assertEquals(LineStyle.BOTH_ARROW, LineStyle.getLineArrowType(line));
    }
}
