/*
 * Loads a molecule from a file or from the argument text itself, shows it in a window, and drives
 * an EditMolfileFrame through string-keyed callback calls. Reading and closing the streams happen
 * on the main thread; all Swing work then runs on the event dispatch thread.
 */
package beldetia.marvin.common.swing.modules;

import beldetia.formats.MolInputStream;
import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.uif.util.Utils;
import beldetia.marvin.util.MolLoader;
import beldetia.marvin.util.text.EncodingUtil;
import beldetia.struc.MDocument;
import beldetia.struc.Molecule;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

// Starts the Edit Source module as its host does:
// EditSourceExample <SMILES or file> [iupac]
public class EditSourceExample {

    public static void main(final String[] args) throws Exception {
        // The argument is read as a path only when it names an existing regular file; any other
        // text, such as a SMILES string, is converted to bytes and parsed directly.
        InputStream in = new File(args[0]).isFile() ? new FileInputStream(args[0])
                : new ByteArrayInputStream(EncodingUtil.getBytes(args[0]));
        MolInputStream mis = new MolInputStream(in);
        final MDocument doc = MolLoader.createImporter(mis, null).readDoc();
        Utils.close(mis);
        Utils.close(in);

        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                final MolPanel panel = new MolPanel();
                panel.molLoaded(new Molecule[] {doc.getMainMoleculeGraph()}, 0);
                final EditMolfileFrame editSource = new EditMolfileFrame();

                JButton button = new JButton("Edit Source");
                button.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        // Passes the panel's document at click time rather than the one first
                        // loaded, so changes made in the panel reach the module.
                        editSource.callback("show", panel.getDocument());
                    }
                });
                JFrame frame = new JFrame("Edit Source example");
                frame.add(panel, BorderLayout.CENTER);
                frame.add(button, BorderLayout.SOUTH);
                frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
                frame.setSize(480, 240);
                frame.setVisible(true);

                editSource.callback("setMolPanel", panel);
                // Naming is enabled only when the second argument is exactly "iupac", matched
                // case-sensitively; any further arguments are ignored.
                if (args.length > 1 && args[1].equals("iupac")) {
                    editSource.callback("setNaming", Boolean.TRUE);
                }
                editSource.callback("show", doc);
            }
        });
    }
}
