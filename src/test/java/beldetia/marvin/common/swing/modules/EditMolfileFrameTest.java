/*
 * Tests EditMolfileFrame by driving it the way a host would. Each test loads a molecule into a
 * MolPanel and passes the module its callbacks, ending with "show". It then reaches the dialog's
 * text area, menu items and buttons by walking the open windows and their component trees. Clicks
 * run on the event thread, and the results are read from the host's label, the dialog title and
 * text, the clipboard and the console. After each test every dialog is disposed, so a later lookup
 * cannot pick up a window left over from an earlier test.
 */
package beldetia.marvin.common.swing.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import beldetia.formats.MolInputStream;
import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.util.ClipboardHandler;
import beldetia.marvin.util.MolLoader;
import beldetia.struc.MDocument;
import beldetia.struc.Molecule;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

// Drives the module as the example does: a MolPanel, its callbacks, the menus.
public class EditMolfileFrameTest {
    /**
     * Host panel; its label shows the loaded molecule as SMILES, and any error text sent to it.
     */
    private MolPanel panel;
    private EditMolfileFrame editSource;
    /**
     * The "Edit Source" dialog, looked up once in show; the close test relies on the module
     * reusing this same window on a later "show".
     */
    private JDialog dialog;

    /**
     * The MolInputStream gets no format, so the format is recognised from the text. setMolPanel
     * and setNaming must reach the module before "show", which opens the dialog.
     */
    private void show(String text, boolean iupac) throws Exception {
        MDocument doc = MolLoader.createImporter(new MolInputStream(
                new ByteArrayInputStream(text.getBytes("UTF-8"))), null).readDoc();
        panel = new MolPanel();
        panel.molLoaded(new Molecule[] {doc.getMainMoleculeGraph()}, 0);
        editSource = new EditMolfileFrame();
        editSource.callback("setMolPanel", panel);
        if (iupac) {
            editSource.callback("setNaming", Boolean.TRUE);
        }
        editSource.callback("show", doc);
        // Matched by prefix, because the title carries a suffix naming the format, such as " -
        // SMILES".
        dialog = window("Edit Source");
    }

    /**
     * Returns the first showing JDialog whose title starts with the given text, or null if there
     * is none. The isShowing check skips dialogs that are disposed or hidden.
     */
    private static JDialog window(String title) {
        Window[] windows = Window.getWindows();
        for (int i = 0; i < windows.length; i++) {
            if (windows[i].isShowing() && windows[i] instanceof JDialog && ((JDialog)windows[i]).getTitle().startsWith(title)) {
                return (JDialog)windows[i];
            }
        }
        return null;
    }

    /**
     * Assumes the text area sits in a scroll pane that is the content pane's first child, so every
     * text check depends on that layout.
     */
    private JTextArea area() {
        return (JTextArea)((JScrollPane)dialog.getContentPane().getComponent(0)).getViewport().getView();
    }

    /**
     * The label is the panel's only child, and ErrorDisplay writes to it as well, so both
     * molecules and errors are read here.
     */
    private String hostText() {
        return ((JLabel)panel.getComponent(0)).getText();
    }

    /**
     * Looks only at the direct items of each top-level menu, not at submenus. A null result is
     * what lets a test assert that an item is absent.
     */
    private JMenuItem item(String text) {
        JMenuBar bar = dialog.getJMenuBar();
        for (int i = 0; i < bar.getMenuCount(); i++) {
            JMenu menu = bar.getMenu(i);
            for (int j = 0; j < menu.getItemCount(); j++) {
                if (text.equals(menu.getItem(j).getText())) {
                    return menu.getItem(j);
                }
            }
        }
        return null;
    }

    /**
     * Depth-first search that tests each child before descending into it, and returns the first
     * button whose text matches exactly.
     */
    private static AbstractButton button(Container c, String text) {
        Component[] children = c.getComponents();
        for (int i = 0; i < children.length; i++) {
            if (children[i] instanceof AbstractButton && text.equals(((AbstractButton)children[i]).getText())) {
                return (AbstractButton)children[i];
            }
            AbstractButton found = children[i] instanceof Container ? button((Container)children[i], text) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    // clicks on the event thread; a modal dialog it opens is showing on return
    private static void click(final AbstractButton b) throws Exception {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                b.doClick();
            }
        });
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
            }
        });
    }

    /**
     * Returns null if no dialog titled "Import..." opened.
     */
    private JDialog importDialog(String text) throws Exception {
        area().setText(text);
        click(item("Import As..."));
        return window("Import");
    }

    /**
     * Disposes every JDialog on the event thread, including Import and Error dialogs, so no test
     * sees another test's windows.
     */
    @After
    public void disposeDialogs() throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                Window[] windows = Window.getWindows();
                for (int i = 0; i < windows.length; i++) {
                    if (windows[i] instanceof JDialog) {
                        windows[i].dispose();
                    }
                }
            }
        });
    }

    @Test
    public void showsTheSourceInTheInputFormat() throws Exception {
        show("CCO", false);
        assertEquals("Edit Source - SMILES", dialog.getTitle());
        assertEquals("CCO", area().getText());
    }

    @Test
    public void withoutAFormatFallsBackToCxsmilesAndImportRecognisesTheText() throws Exception {
        show("CCO", false);
        // Clearing the host's remembered format makes the module fall back. Ethanol's CXSMILES has
        // no extension block, so the text is still plain "CCO".
        panel.setFormat(null);
        editSource.callback("show", panel.getDocument());
        assertEquals("Edit Source", dialog.getTitle());
        assertEquals("CCO", area().getText());
        assertFalse(item("Java String").isEnabled());
        // Naming is switched on after the dialog is open; the title and the recognised import of
        // "CCN" show it does not take over the open editor.
        editSource.callback("setNaming", Boolean.TRUE);
        area().setText("CCN");
        click(button(dialog, "Import"));
        assertEquals("CCN", hostText());
    }

    @Test
    public void changingTheFormatRewritesTheTextAndTheHostRemembersIt() throws Exception {
        show("CCO", false);
        click(item("MDL Molfile"));
        assertTrue(area().getText().contains("M  END"));
        // The host keeps the chosen format, so the next "show" opens in it, as the title check
        // confirms.
        assertEquals("mol", panel.getFormat());
        editSource.callback("show", panel.getDocument());
        assertEquals("Edit Source - MDL Molfile", dialog.getTitle());
    }

    @Test
    public void aReactionGreysOutFormatsThatCannotHoldIt() throws Exception {
        show("CCO>>CC=O", false);
        assertEquals("CCO>>CC=O", area().getText());
        // In the format table, Molfile has flags 3, without the reaction bit 0x40, while ChemAxon
        // Extended SMILES has 0x43.
        assertFalse(item("MDL Molfile").isEnabled());
        assertTrue(item("ChemAxon Extended SMILES").isEnabled());
    }

    @Test
    public void javaStringQuotesEachLineAndTurnsBack() throws Exception {
        show("CCO", false);
        click(item("MDL Molfile"));
        String molfile = area().getText();
        click(item("Java String"));
        // The molfile's first line is empty, so the text opens with a quote and an escaped
        // newline. Every later literal ends with an escaped newline, a quote, a plus and a real
        // line break.
        assertTrue(area().getText().startsWith("\"\\n  CDK"));
        assertTrue(area().getText().contains("\\n\"+\n\""));
        // Toggling a second time must restore the exact original text.
        click(item("Java String"));
        assertEquals(molfile, area().getText());
    }

    @Test
    public void javaStringEscapesBackslashes() throws Exception {
        show("F/C=C\\F", false);
        click(item("Java String"));
        // The SMILES F/C=C\F becomes "F/C=C\\F": surrounding quotes are added and the single
        // backslash is doubled.
        assertEquals("\"F/C=C\\\\F\"", area().getText());
    }

    @Test
    public void editCommands() throws Exception {
        show("CCO", false);
        click(item("Java String"));
        // Copy and Cut stay disabled until there is a selection.
        assertFalse(item("Copy").isEnabled());
        assertFalse(item("Cut").isEnabled());
        click(item("Select All"));
        assertTrue(item("Copy").isEnabled());
        click(item("Copy"));
        // The clipboard holds the quoted form because Java String mode is still on.
        assertEquals("\"CCO\"", ClipboardHandler.getStringFromClipboard());
        click(item("Cut"));
        assertEquals("", area().getText());
        click(item("Paste"));
        assertEquals("\"CCO\"", area().getText());

        // System.out is captured in a buffer and restored in finally, so a failing click cannot
        // leave standard output redirected for later tests.
        PrintStream out = System.out;
        ByteArrayOutputStream console = new ByteArrayOutputStream();
        System.setOut(new PrintStream(console, true));
        try {
            click(item("Write to Console"));
        } finally {
            System.setOut(out);
        }
        assertEquals("\"CCO\"", console.toString().trim());

        click(item("New"));
        assertEquals("", area().getText());
        // New empties the text and also clears the Java String check.
        assertFalse(item("Java String").isSelected());
    }

    @Test
    public void importAsHandsTheMoleculeToTheHostAndCloses() throws Exception {
        show("CCO", false);
        JDialog d = importDialog("CCN");
        // The button label names the format recognised for "CCN", here SMILES.
        assertNotNull(button(d, "Import as SMILES"));
        click(button(d, "Import"));
        // A successful import hands the molecule to the host label and closes the editor.
        assertEquals("CCN", hostText());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void importDialogOffersTheRecognisedFormat() throws Exception {
        show("CCO", false);
        click(item("MDL Molfile"));
        JDialog d = importDialog(area().getText());
        assertNotNull(button(d, "Import as MDL Molfile"));
        // Cancel closes the first Import dialog before the next one opens, so window("Import")
        // cannot return the old one.
        click(button(d, "Cancel"));
        d = importDialog("not a molecule");
        // Text in no known format gives a disabled button instead of an import choice.
        assertFalse(button(d, "Import as format not recognized").isEnabled());
    }

    @Test
    public void importErrorsReachTheHost() throws Exception {
        show("CCO", false);
        // "C1CC" leaves ring 1 unclosed, so the import fails. The error goes to the host's display
        // and the editor stays open.
        click(button(importDialog("C1CC"), "Import"));
        assertTrue(hostText().startsWith("<html>Cannot import molecule.<br>Error in line 1."));
        assertTrue(dialog.isShowing());
        // Empty text is recognised as no format, and an Error window opens instead.
        click(button(importDialog(""), "Import"));
        assertNotNull(window("Error"));
    }

    @Test
    public void iupacNamingShowsImportAndTheLicenceRefusal() throws Exception {
        show("CCO", true);
        assertEquals("Edit Source - IUPAC Name", dialog.getTitle());
        // Opening in name mode already asks for the name, and the host shows the licence refusal.
        assertTrue(hostText().contains("No licence for IUPAC naming."));
        area().setText("ethanol");
        click(button(dialog, "Import"));
        assertTrue(hostText().contains("No licence for IUPAC name import."));
        // There is no Import As... item in name mode.
        assertNull(item("Import As..."));
    }

    @Test
    public void closeByMenuKeyAndCloseBox() throws Exception {
        show("CCO", false);
        click(item("Close"));
        // isDisplayable false shows the window was disposed, not just hidden.
        assertFalse(dialog.isDisplayable());
        editSource.callback("show", panel.getDocument());
        // The Ctrl+W press is sent straight to the text area, so the close key binding is tested
        // without needing focus.
        area().dispatchEvent(new KeyEvent(area(), KeyEvent.KEY_PRESSED, 0L, InputEvent.CTRL_DOWN_MASK,
                                          KeyEvent.VK_W, KeyEvent.CHAR_UNDEFINED));
        assertFalse(dialog.isDisplayable());
        editSource.callback("show", panel.getDocument());
        assertTrue(dialog.isShowing());
        dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING));
        assertFalse(dialog.isDisplayable());
    }
}
