/* Stand-in for the editor's export modules: writes a molecule in one format
 * of the table through CDK. */
package beldetia.marvin.io;

import beldetia.license.NameLicenser;
import beldetia.marvin.util.OptionDescriptor;
import beldetia.struc.Molecule;
import beldetia.struc.RxnMolecule;

import java.io.IOException;
import java.io.StringWriter;

import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.geometry.GeometryUtil;
import org.openscience.cdk.inchi.InChIGenerator;
import org.openscience.cdk.inchi.InChIGeneratorFactory;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IReaction;
import org.openscience.cdk.io.CMLWriter;
import org.openscience.cdk.io.IChemObjectWriter;
import org.openscience.cdk.io.MDLV2000Writer;
import org.openscience.cdk.layout.StructureDiagramGenerator;
import org.openscience.cdk.smiles.SmiFlavor;
import org.openscience.cdk.smiles.SmilesGenerator;

import io.github.dan2097.jnainchi.InchiStatus;

public class MolExportModule {
    private final String format;

    public MolExportModule(String format) {
        this.format = format;
    }

    public OptionDescriptor[] getOptionDescriptors(String format) {
        if (format.equals("smiles")) {
            return new OptionDescriptor[] {new OptionDescriptor("u", "Unique")};
        }
        return new OptionDescriptor[0];
    }

    public String write(Molecule mol, String options) throws MolExportException {
        IAtomContainer ac = mol.getAtomContainer();
        try {
            if (format.equals("name")) {
                return NameLicenser.getName(mol, format, null);
            } else if (format.equals("inchi")) {
                InChIGenerator gen = InChIGeneratorFactory.getInstance().getInChIGenerator(ac);
                if (gen.getStatus() == InchiStatus.ERROR) {
                    throw new MolExportException(gen.getMessage());
                }
                return gen.getInchi();
            } else if (format.endsWith("smiles")) {
                int flavor = format.equals("cxsmiles") ? SmiFlavor.CxSmiles : SmiFlavor.Stereo;
                if (options != null && options.indexOf('u') >= 0) {
                    flavor |= SmiFlavor.Unique;
                }
                SmilesGenerator gen = new SmilesGenerator(flavor);
                IReaction rxn = RxnMolecule.getReaction(mol);
                return rxn != null ? gen.create(rxn) : gen.create(ac);
            }
            if (!GeometryUtil.has2DCoordinates(ac)) {
                new StructureDiagramGenerator().generateCoordinates(ac);
            }
            StringWriter out = new StringWriter();
            IChemObjectWriter writer = format.equals("cml") ? new CMLWriter(out) : new MDLV2000Writer(out);
            writer.write(ac);
            writer.close();
            return out.toString();
        } catch (CDKException e) {
            throw new MolExportException(e.getMessage());
        } catch (IOException e) {
            throw new MolExportException(e.getMessage());
        }
    }
}
