/* Stand-in for the editor's text encoding helper. */
package beldetia.marvin.util.text;

import java.io.UnsupportedEncodingException;

public class EncodingUtil {

    public static byte[] getBytes(String s) throws UnsupportedEncodingException {
        return s.getBytes("UTF-8");
    }
}
