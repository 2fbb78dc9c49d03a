/* Stand-in for the editor's importer: reads one document from a
 * MolInputStream in its format through CDK. */
package beldetia.marvin.io;

import beldetia.formats.MolInputStream;
import beldetia.license.LicenseException;
import beldetia.struc.MDocument;
import beldetia.struc.MPropertyContainer;
import beldetia.struc.Molecule;
import beldetia.struc.RxnMolecule;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.exception.InvalidSmilesException;
import org.openscience.cdk.inchi.InChIGeneratorFactory;
import org.openscience.cdk.inchi.InChIToStructure;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IChemObjectBuilder;
import org.openscience.cdk.io.CMLReader;
import org.openscience.cdk.io.MDLV2000Reader;
import org.openscience.cdk.silent.ChemFile;
import org.openscience.cdk.silent.SilentChemObjectBuilder;
import org.openscience.cdk.smiles.SmilesParser;
import org.openscience.cdk.tools.manipulator.ChemFileManipulator;

import io.github.dan2097.jnainchi.InchiStatus;

public class MRecordImporter {
    private final MolInputStream in;

    public MRecordImporter(MolInputStream in) {
        this.in = in;
    }

    public void setOptions(String options) {
        // no option changes how these formats are read
    }

    // the next document, null when there is none
    public MDocument readDoc() throws IOException, CDKException {
        String format = in.getFormat();
        IChemObjectBuilder builder = SilentChemObjectBuilder.getInstance();
        if ("name".equals(format)) {
            throw new LicenseException("No licence for IUPAC name import.");
        } else if ("mol".equals(format)) {
            in.mark(1);
            if (in.read() < 0) {
                return null;
            }
            in.reset();
            IAtomContainer ac = new MDLV2000Reader(in).read(builder.newAtomContainer());
            return new MDocument(new Molecule(ac), format);
        } else if ("cml".equals(format)) {
            StringBuilder text = new StringBuilder();
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                text.append(line).append('\n');
            }
            if (text.length() == 0) {
                return null;
            }
            CMLReader reader = new CMLReader(new ByteArrayInputStream(text.toString().getBytes("UTF-8")));
            ChemFile file = reader.read(new ChemFile());
            return new MDocument(new Molecule(ChemFileManipulator.getAllAtomContainers(file).get(0)), format);
        }
        String line = in.readLine();
        while (line != null && line.trim().length() == 0) {
            line = in.readLine();
        }
        if (line == null) {
            return null;
        } else if ("inchi".equals(format)) {
            InChIToStructure its = InChIGeneratorFactory.getInstance().getInChIToStructure(line.trim(), builder);
            if (its.getStatus() == InchiStatus.ERROR) {
                throw new CDKException(its.getMessage());
            }
            return new MDocument(new Molecule(its.getAtomContainer()), format);
        }
        return new MDocument(parseSmiles(line), format);
    }

    // reaction SMILES, such as "CCO>>CC=O", give a reaction
    public static Molecule parseSmiles(String line) throws InvalidSmilesException {
        SmilesParser parser = new SmilesParser(SilentChemObjectBuilder.getInstance());
        if (line.indexOf('>') >= 0) {
            return new RxnMolecule(parser.parseReactionSmiles(line));
        }
        return new Molecule(parser.parseSmiles(line));
    }

    public MPropertyContainer getGlobalProperties() {
        // GUI properties come only with mrv, which is not read here
        return null;
    }
}
