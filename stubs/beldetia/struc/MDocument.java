/* Stand-in for the editor's document: one molecule and the format it was read in. */
package beldetia.struc;

import beldetia.formats.MFileFormat;
import beldetia.formats.MFileFormatUtil;
import beldetia.marvin.io.MolExportException;

public class MDocument {
    private final Molecule molecule;
    private final String inputFormat;

    public MDocument(Molecule molecule, String inputFormat) {
        this.molecule = molecule;
        this.inputFormat = inputFormat;
    }

    public String getInputFormat() {
        return inputFormat;
    }

    public void setGUIPropertyContainer(MPropertyContainer properties) {
        // GUI properties are only written in mrv, which this table lacks
    }

    public Molecule getMainMoleculeGraph() {
        return molecule;
    }

    // "fmt" or "fmt:opts"
    public String exportToFormat(String format) throws MolExportException {
        String[] formatAndOptions = MFileFormatUtil.splitFormatAndOptions(format);
        MFileFormat[] all = MFileFormatUtil.findFormats(null, 0L, 0L);
        for (int i = 0; i < all.length; i++) {
            if (all[i].getName().equals(formatAndOptions[0])) {
                return all[i].createExportModule().write(molecule, formatAndOptions[1]);
            }
        }
        throw new MolExportException("Unknown format: " + format);
    }
}
