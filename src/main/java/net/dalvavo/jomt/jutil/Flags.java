/*
 * Holds two process-wide boolean switches in static fields, both false until set; any caller can
 * read or change them through the static accessors.
 */
package net.dalvavo.jomt.jutil;

public class Flags {
    private static boolean firstFlag;
    private static boolean secondFlag;

    public static boolean isFirstFlag() {
        return firstFlag;
    }

    public static void setFirstFlag(boolean firstFlag) {
        Flags.firstFlag = firstFlag;
    }

    public static boolean isSecondFlag() {
        return secondFlag;
    }

    public static void setSecondFlag(boolean secondFlag) {
        Flags.secondFlag = secondFlag;
    }
}
