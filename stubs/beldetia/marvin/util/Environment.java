/* Stand-in for the editor's environment flags. */
package beldetia.marvin.util;

public class Environment {
    // true only where a security manager denies reading system properties
    public static final boolean UNTRUSTED = isUntrusted();

    private static boolean isUntrusted() {
        try {
            System.getProperty("user.home");
            return false;
        } catch (SecurityException e) {
            return true;
        }
    }
}
