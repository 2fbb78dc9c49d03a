/* Stand-in for the editor's molecule loader. */
package beldetia.marvin.util;

import beldetia.formats.MolInputStream;
import beldetia.marvin.io.MRecordImporter;

public class MolLoader {

    public static MRecordImporter createImporter(MolInputStream in, String options) {
        MRecordImporter importer = new MRecordImporter(in);
        importer.setOptions(options);
        return importer;
    }
}
