/*
 * Static helpers that read and write a connector's line style in an IStyleMapOwner's style map
 * through ViewStyles, each under a fixed key: line type, line width and arrow type.
 */
package app.diagram.view;

import net.dalvavo.golf.model.IStyleMapOwner;
import net.dalvavo.jmodel.ViewStyles;

public class LineStyle {

  /**
   * Key for the line pattern; LINE, DASH1, DASH2 and RAILWAY are the values stored under it.
   */
  public static final String LINE_TYPE = "line.type"; // SUPPRESS CHECKSTYLE ConstantName
  public static final String LINE = "line"; // SUPPRESS CHECKSTYLE ConstantName
  public static final String DASH1 = "dash1"; // SUPPRESS CHECKSTYLE ConstantName
  public static final String DASH2 = "dash2"; // SUPPRESS CHECKSTYLE ConstantName
  public static final String RAILWAY = "railway"; // SUPPRESS CHECKSTYLE ConstantName

  public static final String LINE_WIDTH = "line.width"; // SUPPRESS CHECKSTYLE ConstantName
  /**
   * Key for arrow placement; START_ARROW, END_ARROW, BOTH_ARROW and NO_ARROW are the values stored
   * under it.
   */
  public static final String LINE_ARROW_TYPE = "line.arrow.type"; // SUPPRESS CHECKSTYLE ConstantName
  public static final String START_ARROW = "startarrow"; // SUPPRESS CHECKSTYLE ConstantName
  public static final String END_ARROW = "endarrow"; // SUPPRESS CHECKSTYLE ConstantName
  public static final String BOTH_ARROW = "botharrow"; // SUPPRESS CHECKSTYLE ConstantName
  public static final String NO_ARROW = "noarrow"; // SUPPRESS CHECKSTYLE ConstantName

  public static int getLineWidth(IStyleMapOwner resource) {
    return ViewStyles.getInt(resource, LINE_WIDTH);
  }

  /**
   * Stores the width as its decimal string, so 2 becomes "2", which getLineWidth reads back
   * through ViewStyles.getInt.
   */
  public static void setLineWidth(IStyleMapOwner resource, int lineWidth) {
    ViewStyles.setString(resource, LINE_WIDTH, new Integer(lineWidth).toString());
  }

  public static String getLineType(IStyleMapOwner resource) {
    return ViewStyles.getString(resource, LINE_TYPE);
  }

  /**
   * Stores the value as given, without checking it against the constants above.
   */
  public static void setLineType(IStyleMapOwner resource, String lineType) {
    ViewStyles.setString(resource, LINE_TYPE, lineType);
  }

  public static String getLineArrowType(IStyleMapOwner resource) {
    return ViewStyles.getString(resource, LINE_ARROW_TYPE);
  }

  public static void setLineArrowType(IStyleMapOwner resource, String arrowType) {
    ViewStyles.setString(resource, LINE_ARROW_TYPE, arrowType);
  }
}
