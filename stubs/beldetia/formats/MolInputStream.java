/* Stand-in for the editor's molecule input stream: reads the text, tells its
 * format (given, or recognised from the content) and counts the lines read. */
package beldetia.formats;

import beldetia.marvin.io.MRecordImporter;

import java.io.IOException;
import java.io.InputStream;
import java.io.LineNumberReader;
import java.io.StringReader;

import org.openscience.cdk.exception.InvalidSmilesException;

public class MolInputStream extends LineNumberReader {
    private final String format;

    public MolInputStream(InputStream in) throws IOException {
        this(in, null);
    }

    public MolInputStream(InputStream in, String format) throws IOException {
        this(new String(in.readAllBytes(), "UTF-8"), format);
    }

    private MolInputStream(String text, String format) {
        super(new StringReader(text));
        this.format = format != null ? format : recognize(text.trim());
    }

    public String getFormat() {
        return format;
    }

    public int getLineCount() {
        return getLineNumber();
    }

    private static String recognize(String text) {
        if (text.length() == 0) {
            return null;
        } else if (text.startsWith("<")) {
            return "cml";
        } else if (text.startsWith("InChI=")) {
            return "inchi";
        } else if (text.indexOf("M  END") >= 0) {
            return "mol";
        }
        String line = text.split("\n")[0].trim();
        try {
            MRecordImporter.parseSmiles(line);
        } catch (InvalidSmilesException e) {
            return null;
        }
        return line.indexOf(" |") > 0 ? "cxsmiles" : "smiles";
    }
}
