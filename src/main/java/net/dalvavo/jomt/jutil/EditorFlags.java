package net.dalvavo.jomt.jutil;

/**
 * The two process-wide switches of {@link Flags}, under the name the views read them by.
 */
public class EditorFlags extends Flags {
}
