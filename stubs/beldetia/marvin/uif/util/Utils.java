/* Stand-in for the editor's GUI framework helpers. */
package beldetia.marvin.uif.util;

import java.io.Closeable;
import java.io.IOException;

public class Utils {

    // closes quietly; null is ignored
    public static void close(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException e) {
        }
    }
}
