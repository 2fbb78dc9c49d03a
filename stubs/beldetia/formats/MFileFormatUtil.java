/* Stand-in for the editor's format look-up and name splitting. */
package beldetia.formats;

import java.util.ArrayList;
import java.util.List;

public class MFileFormatUtil {

    public static MFileFormat[] findFormats(String type, long flags, long mask) {
        List found = new ArrayList();
        for (int i = 0; i < MFileFormat.ALL.length; i++) {
            if ((MFileFormat.ALL[i].getFlags() & mask) == flags) {
                found.add(MFileFormat.ALL[i]);
            }
        }
        return (MFileFormat[])found.toArray(new MFileFormat[found.size()]);
    }

    // "smiles:u" gives {"smiles", "u"}, "smiles" gives {"smiles", null}
    public static String[] splitFormatAndOptions(String s) {
        int ix = s.indexOf(':');
        return ix < 0 ? new String[] {s, null}
                      : new String[] {s.substring(0, ix), s.substring(ix + 1)};
    }

    // "text{fmt:opts}" gives {"text", "fmt:opts"}, text without braces {text, null}
    public static String[] splitFileAndOptions(String s) {
        int open = s.lastIndexOf('{');
        if (open < 0 || !s.trim().endsWith("}")) {
            return new String[] {s, null};
        }
        return new String[] {s.substring(0, open), s.substring(open + 1, s.lastIndexOf('}'))};
    }
}
