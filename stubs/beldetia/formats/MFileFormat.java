/* Stand-in for the editor's format table: the formats that the Edit Source
 * module lists, written and read through CDK by MolExportModule and
 * MRecordImporter. */
package beldetia.formats;

import beldetia.marvin.io.MolExportException;
import beldetia.marvin.io.MolExportModule;

public class MFileFormat {
    // flags: 1 = can be written, 2 = can be read, 0x40 = can hold a reaction,
    // 0x8000 = user-defined
    public static final MFileFormat CML = new MFileFormat("cml", "Chemical Markup Language", 3L);
    public static final MFileFormat SMILES = new MFileFormat("smiles", "SMILES", 0x43L);
    public static final MFileFormat INCHI = new MFileFormat("inchi", "IUPAC InChI", 3L);
    public static final MFileFormat NAME = new MFileFormat("name", "IUPAC Name", 3L);

    static final MFileFormat[] ALL = {
        new MFileFormat("mol", "MDL Molfile", 3L), CML, SMILES,
        new MFileFormat("cxsmiles", "ChemAxon Extended SMILES", 0x43L), INCHI, NAME
    };

    private final String name;
    private final String description;
    private final long flags;

    private MFileFormat(String name, String description, long flags) {
        this.name = name;
        this.description = description;
        this.flags = flags;
    }

    public String getName() {
        return name;
    }

    public String[] getNames() {
        return new String[] {name};
    }

    public String getDescription() {
        return description;
    }

    public long getFlags() {
        return flags;
    }

    public MolExportModule createExportModule() throws MolExportException {
        if ((flags & 1L) == 0L) {
            throw new MolExportException(name + " cannot be written");
        }
        return new MolExportModule(name);
    }
}
