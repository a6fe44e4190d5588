package app.diagram.view;

/**
 * The operating system the program runs on, from the os.name property.
 */
public class SystemInfo {

    public static boolean isMacOs() {
        return osName().startsWith("mac");
    }

    public static boolean isLinux() {
        return osName().startsWith("linux");
    }

    private static String osName() {
        // When os.name is unset, the empty default makes both checks false.
        return System.getProperty("os.name", "").toLowerCase();
    }
}
