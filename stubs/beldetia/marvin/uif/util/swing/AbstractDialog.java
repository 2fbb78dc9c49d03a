/* Stand-in for the editor's GUI framework: a modal dialog with a content
 * panel above a button bar. */
package beldetia.marvin.uif.util.swing;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;

public abstract class AbstractDialog extends JDialog {

    public AbstractDialog(Dialog parent) {
        super(parent, true);
    }

    protected abstract JComponent buildContentPanel();

    protected abstract JComponent buildButtonBar();

    protected abstract Action getOKAction();

    public abstract void apply();

    public void open() {
        JPanel p = new JPanel(new BorderLayout(0, 10));
        p.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        p.add(buildContentPanel(), BorderLayout.CENTER);
        p.add(buildButtonBar(), BorderLayout.SOUTH);
        setContentPane(p);
        pack();
        setLocationRelativeTo(getOwner());
        setVisible(true);
    }

    protected JComponent buildOKCancelButtonBar() {
        JPanel bar = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JButton ok = new JButton(getOKAction());
        bar.add(ok);
        bar.add(new JButton(new AbstractAction("Cancel") {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        }));
        getRootPane().setDefaultButton(ok);
        return bar;
    }

    protected void doOk() {
        apply();
        dispose();
    }
}
