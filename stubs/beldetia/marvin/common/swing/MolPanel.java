/* Stand-in for the editor's molecule panel, the host that loads the Edit
 * Source module: no drawing, it shows its molecule as SMILES, and errors, in
 * a label. */
package beldetia.marvin.common.swing;

import beldetia.marvin.util.CallbackIface;
import beldetia.struc.MDocument;
import beldetia.struc.MPropertyContainer;
import beldetia.struc.Molecule;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class MolPanel extends JPanel implements CallbackIface {
    private final JLabel label = new JLabel();
    private final ErrorDisplay errorDisplay = new ErrorDisplay();
    private Molecule molecule;
    private String format;
    private MPropertyContainer globalGUIProperties;

    public MolPanel() {
        add(label);
    }

    public static ResourceBundle getResourceBundle(String name) {
        return ResourceBundle.getBundle(name);
    }

    public boolean isParentWindowDialog() {
        return SwingUtilities.getWindowAncestor(this) instanceof Dialog;
    }

    public Dialog getParentDialog() {
        return (Dialog)SwingUtilities.getWindowAncestor(this);
    }

    public Frame getParentFrame() {
        return (Frame)SwingUtilities.getWindowAncestor(this);
    }

    public Object callback(String name, Object arg) {
        return name.equals("isImportEnabled") ? Boolean.TRUE : null;
    }

    // the format the user last chose in Edit Source
    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public void showWindow(Window w) {
        w.setVisible(true);
    }

    public void closeEditSource(Window w) {
        w.dispose();
    }

    public MPropertyContainer getGlobalGUIProperties() {
        return globalGUIProperties;
    }

    public boolean getSaveGlobalGUIProperties() {
        return true;
    }

    public void setGlobalGUIProperties(MPropertyContainer properties) {
        globalGUIProperties = properties;
    }

    public ErrorDisplay getErrorDisplay() {
        return errorDisplay;
    }

    public void molLoaded(Molecule[] mols, int index) {
        molecule = mols[0];
        try {
            label.setText(getDocument().exportToFormat("smiles"));
        } catch (Exception e) {
            errorDisplay.error("Cannot show molecule.", e);
        }
    }

    public MDocument getDocument() {
        return new MDocument(molecule, null);
    }

    public void firePropertyChangeEvent(String name, Object oldValue, Object newValue) {
        firePropertyChange(name, oldValue, newValue);
    }

    public class ErrorDisplay {

        public void error(String message, Throwable t) {
            if (t != null && !message.equals(t.getMessage())) {
                message += "\n" + t.getMessage();
            }
            System.err.println(message);
            label.setText("<html>" + message.replace("\n", "<br>"));
        }

        public void firewallError(SecurityException e, Object arg) {
            error(e.getMessage(), null);
        }
    }
}
