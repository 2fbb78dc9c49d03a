/*
 * Shows a molecule document as editable text in a chosen export format, and can parse that text
 * back into the owning MolPanel. The owner drives it through callback. setMolPanel must come first
 * because it builds the dialog, the GUI module, the format table and all actions; show then stores
 * the document, picks a format and fills the text area. Choosing a format action calls
 * setExportFormat, which fires a property change so every format action updates its selected and
 * enabled state, and then re-exports the text. Import reads the text area, preferring a format
 * named inside the text over the current export format, loads the main molecule into the panel and
 * closes the dialog.
 */
package beldetia.marvin.common.swing.modules;

import beldetia.formats.MFileFormat;
import beldetia.formats.MFileFormatUtil;
import beldetia.formats.MolInputStream;
import beldetia.license.LicenseException;
import beldetia.license.NameLicenser;
import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.io.MRecordImporter;
import beldetia.marvin.io.MolExportException;
import beldetia.marvin.swing.BasicActions;
import beldetia.marvin.uif.action.DynamicMenuProvider;
import beldetia.marvin.uif.action.support.AbstractStateAction;
import beldetia.marvin.uif.builder.ConfigurationRegistry;
import beldetia.marvin.uif.module.ConfigurationException;
import beldetia.marvin.uif.module.GUIModule;
import beldetia.marvin.uif.util.Utils;
import beldetia.marvin.util.CallbackIface;
import beldetia.marvin.util.ClipboardHandler;
import beldetia.marvin.util.Environment;
import beldetia.marvin.util.MolLoader;
import beldetia.marvin.util.OptionDescriptor;
import beldetia.marvin.util.text.EncodingUtil;
import beldetia.struc.MDocument;
import beldetia.struc.MPropertyContainer;
import beldetia.struc.Molecule;
import beldetia.struc.RxnMolecule;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

/**
 * One instance is both the controller and every listener of its dialog: clipboard, select-all,
 * callback, window, resize and caret events all come back here.
 */
public class EditMolfileFrame
implements BasicActions.CCCPListener, BasicActions.SelectAllListener,
           CallbackIface, ComponentListener, WindowListener, Serializable, CaretListener
{
    /**
     * Names of the GUI module configurations that the setNaming callback switches between; IUPAC
     * mode also adds the import button to the content pane.
     */
    private static final String DEFAULT_NAMING = "default";
    private static final String IUPAC_NAMING = "IUPAC";

    /**
     * Export key used by show when no format holder matched.
     */
    private static final String CXSMILES_FORMAT = "cxsmiles";

    /**
     * Loaded once per class; stays null after a message on standard error when the properties file
     * is missing.
     */
    private static final ResourceBundle resourceBundle;
    static {
        ResourceBundle tmpResourceBundle = null;
        try {
            tmpResourceBundle = MolPanel.getResourceBundle(EditMolfileFrame.class.getName());
        } catch (MissingResourceException mre) {
            System.err.println("EditMolfileFrame.properties not found");
        }
        resourceBundle = tmpResourceBundle;
    }

    /**
     * Property names fired through propertyChangeSupport; the format actions and the Java-string
     * toggle listen to them to refresh their own state.
     */
    private static final String EXPORT_FORMAT_PROPERTY = "exportFormat";
    private static final String JAVA_STRING_PROPERTY = "javaString";
    private static final String DOCUMENT_PROPERTY = "document";

    /**
     * Upper bound on the text area's rows; exportDocument sizes the area to its line count plus
     * two, capped here.
     */
    private static final int MAX_ROWS = 40;

    private BasicActions actions;

    private MolPanel molPanel;
    /**
     * Created by initDialog when the setMolPanel callback arrives; null before that.
     */
    private JDialog dialog = null;
    /**
     * Added to the content pane only while iupacNaming is true.
     */
    private JButton importButton;

    /* state */
    private FormatHolder exportFormat;
    /**
     * Set by the setNaming callback; it forces the "name" export format in show and stops
     * refreshSource from storing the format in the panel.
     */
    private boolean iupacNaming;

    private Dimension lastSize = null; /* last size of the molEditor dialog */
    private boolean ignoreResize = false; /* ignore the next resize event*/
    private boolean userResized = false; /* TRUE if the user has resized the window
                                          * , thus the automatic resizing is
                                          * not performed anymore */
    private int index = 0;


    private JTextArea sourceArea;
    /**
     * Document being shown; changing it through setDocument fires DOCUMENT_PROPERTY so format
     * actions re-check whether they apply.
     */
    private MDocument document;
    /**
     * Read from the panel in initDialog; when false the import actions are not registered, and
     * their isEnabled also reports false.
     */
    private boolean importEnabled = true;
    /**
     * Created in initDialog, so listeners can be added, and properties changed, only after the
     * setMolPanel callback.
     */
    private PropertyChangeSupport propertyChangeSupport;

    private boolean javaString;
    private GUIModule guiModule;
    /**
     * Maps a key to its FormatHolder: each format alias, plus "name:option" keys for the option
     * variants added in initFormats.
     */
    private Map formats;
    
    /**
     * No setup here; all state is built when the setMolPanel callback calls initDialog.
     */
    public EditMolfileFrame() {
    }

    public void addPropertyChangeListener(String propertyName,
                                          PropertyChangeListener listener) {
        // Requires initDialog to have run, since propertyChangeSupport is still null before it.
        propertyChangeSupport.addPropertyChangeListener(propertyName, listener);
    }

    public void removePropertyChangeListener(String propertyName,
                                             PropertyChangeListener listener) {
        propertyChangeSupport.removePropertyChangeListener(propertyName, listener);
    }    

    /**
     * Needs the dialog to exist already, because the window close action is bound to it.
     */
    private void initActions() {
        actions = new BasicActions();
        actions.addCCCPActions(this);
        actions.addSelectAllAction(this);
        actions.addWindowCloseAction(dialog, this);
    }


    /* **actions callbacks*********************************************************** */

    public void doCopy() {
        // getSelectedText gives null when nothing is selected; caretUpdate keeps copy disabled in
        // that case.
        ClipboardHandler.putStringToClipboard(sourceArea.getSelectedText());
    }

    public void doCut() {
        // Copies before removing, so the cut text reaches the clipboard.
        doCopy();
        sourceArea.replaceSelection("");
    }

    public void doPaste() {
        // With no selection this inserts the clipboard text at the caret.
        sourceArea.replaceSelection(ClipboardHandler.getStringFromClipboard());
    }

    public void doSelectAll() {
        sourceArea.setSelectionStart(0);
        sourceArea.setSelectionEnd(sourceArea.getText().length());
    }

    /**
     * Dispatches the owner's commands by name; unknown names are ignored and the result is always
     * null.
     */
    public Object callback(String name, Object arg) {
        if (name.equals("setNaming")) {
            iupacNaming = ((Boolean)arg).booleanValue();
            String naming = iupacNaming ? IUPAC_NAMING : DEFAULT_NAMING;
            // Switches the GUI module and rebuilds the menu only when the requested naming differs
            // from the active one.
            if (!guiModule.getActive().equalsIgnoreCase(naming)) {
                guiModule.setActive(naming);
                updateMenuBar();
            }
        } else if (name.equals("setMolPanel")) {
            molPanel = (MolPanel)arg;
            // Must be the first command, since every later command uses the dialog and module
            // built here.
            initDialog();
        } else if (name.equals("show")) {
            // Setting the document first fires DOCUMENT_PROPERTY, so format actions recompute
            // enablement before a format is picked.
            setDocument((MDocument)arg);

            /* Format menu init */
            String format = iupacNaming ? "name" : molPanel.getFormat();

            // Fallback chain: the panel's format, then the document's input format, then "mrv".
            if (format == null || (format.equals("DEFAULT")) || (format.equals(""))) {
                format = getDocument().getInputFormat();
                if (format == null) {
                    format = "mrv";
                }
            }
            // Strips a trailing colon so the name matches a map key, e.g. "smiles:" becomes
            // "smiles".
            if (format.length() != 0 && format.charAt(format.length()-1) == ':') { // save format name without the trailing ':'
                format = format.substring(0, format.length()-1);
            }

            // setExportFormat already exports once; the export below repeats it after pack and
            // decides whether the window is shown.
            setExportFormat(findFormatHolder(format));
            updateMenuBar();
            dialog.pack();
            dialog.setLocationRelativeTo(molPanel);
            String exportKey = getExportFormat() != null ? getExportFormat().getKey() : CXSMILES_FORMAT;
            // The window is shown only when export succeeded; exportDocument returns false only
            // after a SecurityException.
            if (exportDocument(getDocument(), exportKey)) {
                molPanel.showWindow(dialog);
            }
        } else if (name.equals("setIndex")) {
            // Kept for importMolecule, which passes it to molLoaded and appends it to the closing
            // event's value.
            index = ((Integer)arg).intValue();
        }
        return null;
    }

    private void updateMenuBar() {
        // Takes the menu bar of whichever configuration is active now.
        dialog.setJMenuBar(guiModule.getMenuBar());

        if (importButton != null) {
            // Removing before the conditional add keeps the button in the pane at most once across
            // repeated calls.
            dialog.getContentPane().remove(importButton);
        }

        if (iupacNaming) {
            dialog.getContentPane().add(importButton);
        }
    }

    /**
     * Tries the exact key first; if none matches, splits off the options and retries with the
     * format part alone. Returns null when neither lookup matches.
     */
    private FormatHolder findFormatHolder(String formatName) {
        FormatHolder fh = (FormatHolder)formats.get(formatName);

        if (fh == null) {
            String[] format_opts = MFileFormatUtil.splitFormatAndOptions(formatName);
            if (format_opts[0] != null) {
                fh = (FormatHolder)formats.get(format_opts[0]);
            }
        }

        return fh;
    }

    /* **actions callbacks end*********************************************************** */

    /* Called when the MolPanel is set */
    private void initDialog() {
        // Created before registerActions, because the action constructors add themselves as
        // property listeners.
        propertyChangeSupport = new PropertyChangeSupport(this);
        if (molPanel.isParentWindowDialog()) {
            dialog = new JDialog(molPanel.getParentDialog());
        } else {
            dialog = new JDialog(molPanel.getParentFrame());
        }

        // A null answer from the panel leaves importEnabled at its default of true.
        Boolean tmpBool = (Boolean)molPanel.callback("isImportEnabled", null);
        if (tmpBool != null) {
            importEnabled = tmpBool.booleanValue();
        }

        try {
            guiModule = new GUIModule(ConfigurationRegistry.getInstance().getConfiguration(EditMolfileFrame.class, "EditMolfileFrame.xml"));
        } catch (ConfigurationException ce) {
            // A missing or broken configuration is rethrown unchecked, so the dialog cannot be
            // built without it.
            throw new RuntimeException(ce);
        }        

        // Order matters: registerCommonActions reads the BasicActions built here, and
        // registerFormatActions reads the format map.
        initActions();
	    initFormats();

        registerActions();

        guiModule.bindComponent(dialog.getRootPane());

        Container contp = dialog.getContentPane();

        contp.setLayout(new BoxLayout(contp, BoxLayout.Y_AXIS));

        // Starts at MAX_ROWS rows and 80 columns; exportDocument later shrinks the row count to
        // fit the text.
        sourceArea = new JTextArea(MAX_ROWS, 80);
        // Keeps copy and cut enabled only while text is selected.
        sourceArea.addCaretListener(this);

        sourceArea.setAlignmentX(Component.CENTER_ALIGNMENT);
        sourceArea.setEditable(true);

        importButton = new JButton(guiModule.getActions().getAction("import"));
        importButton.setAlignmentX(Component.CENTER_ALIGNMENT);

        actions.initAccelerators(sourceArea);
        actions.getCopyAction().initAccelerators(sourceArea);
        actions.getSelectAllAction().initAccelerators(sourceArea);

        contp.add(new JScrollPane(sourceArea));
        // Monospaced font, so column-based formats keep their alignment.
        sourceArea.setFont(new Font("Courier", Font.PLAIN, 12));

        dialog.addWindowListener(this);
    }

    /**
     * Fills the format map with each format returned by the findFormats query, then adds three
     * option variants keyed "name:option".
     */
    private void initFormats()
	{
		formats = new HashMap();
		MFileFormat[] all = MFileFormatUtil.findFormats(null, 1L, 385L);
		
		for (int i = 0; i < all.length; i++)
		{
            registerFormat(all[i]);
		}
        // Each variant is skipped when the format's export module does not offer that option.
        addFormatHolder(MFileFormat.CML, "A");
		addFormatHolder(MFileFormat.SMILES, "u");
        addFormatHolder(MFileFormat.SMILES, "0");
    }

    private void addFormatHolder(MFileFormat format, String optionName) {
        OptionDescriptor od = getOptionDescriptor(format, optionName);
        if (od == null) {
            return;
        }
        // Key is the format name plus ':' plus the option name.
        FormatHolder fh = new FormatHolder(format, od);
        formats.put(fh.getKey(), fh);
    }

    /**
     * Asks a fresh export module for its option descriptors and returns the one whose name
     * matches; null for a null name, an export module failure, or no match.
     */
    private OptionDescriptor getOptionDescriptor(MFileFormat format, String optionName) {
        if (optionName == null) {
            return null;
        }

        OptionDescriptor[] dt;
        try {
            dt = format.createExportModule().getOptionDescriptors(format.getName());
        } catch (MolExportException e) {
            return null;
        }

        for (int i = 0; i < dt.length; i++) {
            if (optionName.equals(dt[i].getName())) {
                return dt[i];
            }
        }
        return null;
    }

    private void registerFormat(MFileFormat format)
	{
        // When Environment.UNTRUSTED is set, InChI gets no holder and therefore no menu action.
        if (MFileFormat.INCHI.equals(format) && Environment.UNTRUSTED) {
            return;
        }

        String[] formatNames = format.getNames();
		// One holder per alias, all sharing the same format, so any alias name can be looked up.
		for (int ii = 0; ii < formatNames.length; ii++)
		{
			FormatHolder fh = new FormatHolder(format, formatNames[ii], null);
			formats.put(fh.getKey(), fh);
		}
	}

    private void registerActions() {
        registerFormatActions();
        registerCommonActions();
    }

    private void registerFormatActions() {
        Iterator it = formats.values().iterator();
        while (it.hasNext()) {
            FormatHolder fh = (FormatHolder)it.next();
            // Each holder becomes an action registered as "format." plus its key.
            guiModule.getActions().register("format."+fh.getKey(), new ExportFormatAction(fh));
        }
        guiModule.getActions().register("format.userdefined", new UserDefinedFormatsAction());
    }

    private void registerCommonActions() {
        guiModule.getActions().register("writeToConsole", new WriteToConsoleAction());
        guiModule.getActions().register("convertToJavaString", new ConvertToJavaStringAction());

        guiModule.getActions().register("close", actions.getWindowCloseAction());
        guiModule.getActions().register("copy", actions.getCopyAction());
        guiModule.getActions().register("selectAll", actions.getSelectAllAction());

        // Import actions exist only when the panel allows import.
        if (importEnabled) {
            guiModule.getActions().register("importAs", new ImportAsAction());
            guiModule.getActions().register("import", new ImportAction());
        }

        guiModule.getActions().register("new", new NewAction());
        guiModule.getActions().register("cut", actions.getCutAction());
        guiModule.getActions().register("paste", actions.getPasteAction());
    }

    /* dialog listener */

    public void windowOpened(WindowEvent e) {
        /* remember the initial size on the first opening */
        if (lastSize == null) {
            // First opening only: records the size and starts listening for resizes, so
            // componentResized never sees a null lastSize.
            lastSize = new Dimension(dialog.getSize());
            dialog.addComponentListener(this); /* listener for user resize */
        }
    }

    public void windowClosing(WindowEvent e) {
        // Also called from importMolecule with a null event, so the event must not be used here.
        molPanel.closeEditSource(dialog);
    }

    public void windowClosed(WindowEvent e) {
        // Calls closeEditSource only when the panel's window is no longer the dialog's owner.
        if (SwingUtilities.getWindowAncestor(molPanel) != dialog.getOwner()) {
            molPanel.closeEditSource(dialog);
        }
    }

    public void windowIconified(WindowEvent e) {}

    public void windowDeiconified(WindowEvent e) {}

    public void windowActivated(WindowEvent e) {}

    public void windowDeactivated(WindowEvent e) {}

    /* components listener */
    public void componentHidden(ComponentEvent e) {}

    public void componentMoved(ComponentEvent e) {}

    /**
     * Counts a change as the user's only when it is small. With a 1920x1080 screen the limits are
     * 192 and 108 pixels: a 50x30 change sets userResized, a 300-pixel jump does not.
     */
    public void componentResized(ComponentEvent e) {
        /* Checks the parameters of the new size of the dialog.
         * If the change remains within the limits, turns the automatic
         * resizing off. */
        Dimension size = dialog.getSize();
        // A zero width or height in lastSize skips the check.
        if (lastSize.width != 0 && lastSize.height != 0
            && !size.equals(lastSize)) {
            int width = Math.abs(size.width - lastSize.width);
            int height= Math.abs(size.height - lastSize.height);
            Dimension screen = dialog.getToolkit().getScreenSize();

            // ignoreResize, set by exportDocument just before its own pack, keeps that
            // programmatic resize from counting.
            if (!ignoreResize && (width < screen.width / 10) && (height < screen.height / 10)) {
                userResized = true;
            }
            lastSize = new Dimension(size);
        }
        // Cleared after every event, so it covers only the next resize.
        ignoreResize = false;
    }

    public void componentShown(ComponentEvent e) {}

    /**
     * Exports into the text area and resizes it. Returns false only when a SecurityException
     * leaves str null; any other failure shows an error, empties the area and still returns true.
     */
    private boolean exportDocument(MDocument doc, String format)
    {
        String str = null;

        if (format.equals("mrv")) { // Save GUIProperties only for mrv
            // Only the mrv export carries the panel's global GUI properties.
            doc.setGUIPropertyContainer(molPanel.getGlobalGUIProperties());
        }

        try
        {
            // Holds the main graph's lock so it cannot change during export.
            synchronized(doc.getMainMoleculeGraph().getLock()) {
				if (format.equals(MFileFormat.NAME.getName()))
	            {
                    // The "name" format is produced through NameLicenser instead of the document's
                    // exporter.
                    str = NameLicenser.getName((Molecule)doc.getMainMoleculeGraph(), MFileFormat.NAME.getName(),
				    		                   "SingleModeLicenseEnvironment");
				}
				else
				{
                    str = doc.exportToFormat(format);
				}
	        }

		}
		catch (SecurityException e)
		{
            molPanel.getErrorDisplay().firewallError(e, null);
		}
		catch (Throwable th)
		{
            molPanel.getErrorDisplay().error("Cannot convert molecule to '" + format + "' format", th);
			str = "";
		}

        if (str != null)
        { // str stays null after a security error
            if (isJavaString())
            { // transform to Java String format
				// Java string mode turns each line into escaped text ending in a literal \n,
				// packed into quoted chunks joined by "+" and a newline.
				int ixLast = 0;
				int ix = str.indexOf('\n');
				if (ix >= 0)
				{
					int currBlocks = 0;
					final int maxTotalLength = 74;
					StringBuffer strb = new StringBuffer();
					StringBuffer currLine = new StringBuffer();
					while (true)
					{
						String s = str.substring(ixLast, ix);
						// A new chunk starts when the next line would push it past 74 characters
						// and it already holds a line, so one long line is never split.
						if ((currLine.length()+s.length() > maxTotalLength) && (currBlocks > 0))
						{
							strb.append('"');
							strb.append(currLine.toString());
							strb.append("\"+\n");
							currLine.setLength(0);
							currBlocks = 0;
						}
						currLine.append(escapeJavaString(s));
						currLine.append("\\n");
						currBlocks++;
						ixLast = ix+1;
						if (ixLast >= str.length())
							break;
						ix = str.indexOf('\n', ixLast);
						// Text after the last newline becomes a final line and also gets a \n.
						// E.g. "ab\ncd" yields one chunk holding ab\ncd\n.
						if (ix < 0)
							ix = str.length();
					}
			        // For "ab\ncd\n" both lines fit one chunk, giving "ab\ncd\n" in quotes
			        // followed by a newline.
			        strb.append('"' + currLine.toString() + '"' + '\n');
					str = strb.toString();
				}
				else
				{
                    // Text with no newline is quoted whole and gets no \n.
                    str = '"' + escapeJavaString(str) + '"';
				}
			}
            sourceArea.setText(str);
            // Rows are the line count plus two, capped at MAX_ROWS. E.g. 10 lines give 12 rows;
            // 100 lines give 40.
            int newRows = sourceArea.getLineCount()+2;
            if (newRows > MAX_ROWS)
            {
                newRows = MAX_ROWS;
            }
            if (newRows != sourceArea.getRows())
            {
                sourceArea.setRows(newRows);
                // Packing happens only until the user has resized the dialog, and flags the resize
                // it causes as programmatic.
                if (!userResized)
                {
                    ignoreResize = true;
				    dialog.pack();
                }
            }
            return true;
		}
		return false;
    }

    /**
     * Escapes only backslashes and double quotes; every other character is copied as is. E.g.
     * a"b\c becomes a\"b\\c.
     */
    private static String escapeJavaString(String str)
    {
        // escapes backslashes and double quotes
        StringBuffer strb = new StringBuffer();
        for (int ix = 0; ix < str.length(); ix++)
        {
            char ch = str.charAt(ix);
            if (ch == '\\')
            {
                strb.append("\\\\");
            }
            else if (ch == '"')
            {
                strb.append("\\\"");
            }
            else
            {
                strb.append(ch);
            }
        }
        return strb.toString();
             
    }

    public void caretUpdate(CaretEvent e) {
        // Dot and mark differ exactly when a range is selected.
        actions.getCopyAction().setEnabled(e.getDot() != e.getMark());
        actions.getCutAction().setEnabled(e.getDot() != e.getMark());
    }


    /**
     * Opens an ImportDialog preset with the format guessed from the text and the current export
     * format.
     */
    private class ImportAsAction extends AbstractAction {

        private final static long serialVersionUID = 1L;
        private final static String ACTION_NAME = "importAs";

        public void actionPerformed(ActionEvent e) {
            MFileFormat exportFormatTmp = getExportFormat() != null ? getExportFormat().getFormat() : null;
            new ImportDialog(dialog, EditMolfileFrame.this,
                             guessFormat(), exportFormatTmp).open();
        }

        @Override
        public boolean isEnabled() {
            return importEnabled;
        }
    }

    private class ImportAction extends AbstractAction {

        private final static String ACTION_NAME = "import";

        public void actionPerformed(ActionEvent e) {
            new Thread(new Runnable() {
                public void run() {
                    // A null export format leaves only a format named inside the text, if any, for
                    // importMolecule to use.
                    importMolecule(getExportFormat() != null ? getExportFormat().getFormat() : null);
                }
            }).run();
        }

        @Override
        public boolean isEnabled() {
            return importEnabled;
        }
    }

    private class WriteToConsoleAction extends AbstractAction {

        private final static long serialVersionUID = 1L;
        private final static String ACTION_NAME = "writeToConsole";

        public void actionPerformed(ActionEvent e) {
            // Prints the text area as shown, including any Java-string quoting.
            System.out.println(sourceArea.getText());
        }
    }

    /**
     * Supplies a dynamic submenu with one export action per format from a second findFormats
     * query.
     */
    private class UserDefinedFormatsAction extends AbstractAction
            implements DynamicMenuProvider {

        private Action[] menuItems;

        private Action[] createMenuItems() {
            List uAction = new ArrayList();
            MFileFormat[] formats = MFileFormatUtil.findFormats(null, 32769L, 33153L);
            for (int i=0; i<formats.length; i++) {
                uAction.add(new ExportFormatAction(new FormatHolder(formats[i])));
            }
            return (Action[])uAction.toArray(new Action[uAction.size()]);
        }

        public void actionPerformed(ActionEvent e) {

        }

        public Action[] getMenuItems() {
            // Built on first request and cached; callers get a copy of the array.
            if (menuItems == null) {
                menuItems = createMenuItems();
            }
            return menuItems.clone();
        }
    }

    /**
     * Toggles Java string mode; enabled only while an export format is chosen.
     */
    private class ConvertToJavaStringAction extends AbstractStateAction {

        private final static long serialVersionUID = 1L;
        private final static String ACTION_NAME = "convertToJavaString";

        private ConvertToJavaStringAction() {
            super(isJavaString(), false);
            // Listening to format changes lets the toggle disable itself when the format becomes
            // null.
            EditMolfileFrame.this.addPropertyChangeListener(EXPORT_FORMAT_PROPERTY, new FormatChangeHandler());
            EditMolfileFrame.this.addPropertyChangeListener(JAVA_STRING_PROPERTY, new PropertyHandler());
        }

        public void actionPerformed(ActionEvent e) {
            // The flag change fires JAVA_STRING_PROPERTY, which updates the toggle's selection;
            // the re-export then applies the new mode.
            setJavaString(!isJavaString());
            refreshExport();
        }

        public boolean isEnabled() {
            return (getExportFormat() != null);
        }

        private class PropertyHandler implements PropertyChangeListener {
            public void propertyChange(PropertyChangeEvent evt) {
                setSelected(isJavaString());
            }
        }

        private class FormatChangeHandler implements PropertyChangeListener {
            public void propertyChange(PropertyChangeEvent evt) {
                // Passing null as the old value makes the enabled change always fire, so the UI
                // re-reads isEnabled.
                firePropertyChange("enabled", null, Boolean.valueOf(isEnabled()));
            }
        }
    }

    /**
     * Radio-like action for one format holder; it selects itself only while its holder is the
     * current export format.
     */
    private class ExportFormatAction
            extends AbstractStateAction
            implements PropertyChangeListener {
		private final static long serialVersionUID = 1L;

        private FormatHolder holder;

        public ExportFormatAction(FormatHolder holder) {
            super(holder.getDescription(), false, true);
            this.holder = holder;
            updateState();
            // Listens to both format and document changes, since either can change its selection
            // or enablement.
            EditMolfileFrame.this.addPropertyChangeListener(EXPORT_FORMAT_PROPERTY, this);
            EditMolfileFrame.this.addPropertyChangeListener(DOCUMENT_PROPERTY, this);
        }

        public void actionPerformed(ActionEvent e) {
            setExportFormat(holder);
        }

        public void propertyChange(PropertyChangeEvent evt) {
            updateState();
        }

        /**
         * FormatHolder does not override equals, so selection matches only the same holder
         * instance. The action is disabled when RxnMolecule.getReaction returns non-null for the
         * main graph and the format's flags lack bit 0x40.
         */
        private void updateState() {
            setSelected(holder.equals(getExportFormat()));
            setEnabled((getDocument() != null
                    ? RxnMolecule.getReaction(getDocument().getMainMoleculeGraph()) : null) == null ||
                    (holder.getFormat().getFlags() & 0x40L) != 0L);
        }
    }

    /**
     * Clears the text and turns Java string mode off; the export format stays as it is.
     */
    private class NewAction extends AbstractAction {

        private final static long serialVersionUID = 1L;
        private final static String ACTION_NAME = "new";

        public void actionPerformed(ActionEvent e) {
            setJavaString(false);
            sourceArea.setText("");
        }
    }

    /**
     * Chooses format and options: what splitFileAndOptions finds in the text wins; only with no
     * format there is formatParam used, and its options only when the text gave none.
     */
    void importMolecule(MFileFormat formatParam)
    {
        String formatName = formatParam != null ? formatParam.getName() : null;

		MolInputStream molinstream = null;

        String[] splitFormatAndOptions = MFileFormatUtil.splitFileAndOptions(sourceArea.getText());
        String newformat = null;
        String newopts = null;
        
        if (splitFormatAndOptions[1] != null) {
            String formatAndOpts = splitFormatAndOptions[1];
            splitFormatAndOptions = MFileFormatUtil.splitFormatAndOptions(formatAndOpts);
            newformat = splitFormatAndOptions[0];
            newopts = splitFormatAndOptions[1];
        }


        // A bare name gets a colon, e.g. "smiles" becomes "smiles:", so the split below reads it
        // as a format with no options.
        if (formatName != null && formatName.indexOf(':') < 0) {
            formatName += ":";
        }

        // Without a parameter both defaults are null, so only a format from the text, if any,
        // applies.
        String[] paramFormatAndOptions = formatName != null ? MFileFormatUtil.splitFormatAndOptions(formatName) : new String[2];

        if (newformat == null) {
            newformat = paramFormatAndOptions[0];
            if (newopts == null) {
                newopts = paramFormatAndOptions[1];
            }
        }

		MDocument doc = null;

		try {
            byte[] chars = EncodingUtil.getBytes(sourceArea.getText());
		    ByteArrayInputStream bais = new ByteArrayInputStream(chars);
			molinstream = new MolInputStream(bais, newformat);
			MRecordImporter mri = MolLoader.createImporter(molinstream, newopts);

            if (newformat != null && newformat.equals(MFileFormat.NAME.getName())) {
                // Name parsing needs this license environment option.
                mri.setOptions("licenseEnvironment=SingleModeLicenseEnvironment");
            }

            doc = mri.readDoc();

            MPropertyContainer gp = mri.getGlobalProperties();
            // Global properties reach the panel only when the panel is set to keep them.
            if (gp != null && molPanel.getSaveGlobalGUIProperties()) {
                molPanel.setGlobalGUIProperties(gp);
            }
        } catch (LicenseException e) {
            // A license failure shows its own message and aborts the import.
            molPanel.getErrorDisplay().error(e.getMessage(), e);
			return;
		} catch (Throwable err) {
            System.err.println(err);
            err.printStackTrace();

            int line = molinstream != null ? molinstream.getLineCount() : 0;
			StringBuffer msg = new StringBuffer("Cannot import molecule.");

			if (line > 0) {
                msg.append("\nError in line ");
                msg.append(line);
				msg.append('.');
            }

			molPanel.getErrorDisplay().error(msg.toString(), err);
			return;
		}

		if (doc != null)
		{
			// Only the main molecule graph is loaded, wrapped in a one-element array, at the index
			// set by setIndex.
			Molecule mol = (Molecule)doc.getMainMoleculeGraph();

            Molecule[] mols = new Molecule[1];
            mols[0] = mol;

            molPanel.molLoaded(mols, index);

            // Announces the close to panel listeners before windowClosing closes the editor.
            molPanel.firePropertyChangeEvent("windowClosing", null, "EditMolfileFrame-import" + index);
            windowClosing(null);
        } else {
            // A parse that finds nothing leaves the dialog open with this message.
            JOptionPane.showMessageDialog(dialog,
                "No molecule found.", "Error", JOptionPane.ERROR_MESSAGE);


        }
    }

    /* 'export' methods */

    public FormatHolder getExportFormat() {
        // Null until show picks a format, and whenever findFormatHolder found no match.
        return exportFormat;
    }

    private void setExportFormat(FormatHolder formatHolder) {
        // With no format the Java-string toggle is disabled, so its mode is switched off first.
        if (formatHolder == null) {
            setJavaString(false);
        }
        FormatHolder previous = getExportFormat();
        exportFormat = formatHolder;
        // Fired before re-export so listening actions show the new selection during the refresh.
        propertyChangeSupport.firePropertyChange(EXPORT_FORMAT_PROPERTY,
                                                 previous, getExportFormat());
        refreshSource(formatHolder != null ? formatHolder.getKey() : null);
    }

    /**
     * A null format empties the text; a failed export leaves the old text; a successful one stores
     * the format in the panel unless IUPAC naming is on.
     */
    private void refreshSource(String format) {
        Cursor current = dialog.getCursor();
        dialog.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        if (format == null || !exportDocument(getDocument(), format)) {
            if (format == null) {
                sourceArea.setText("");
            }
        } else {
            if (!iupacNaming) {
                molPanel.setFormat(format);
            }
        }
        dialog.setCursor(current);
        // Appends the format description to the base title when a format is chosen.
        String title = resourceBundle.getString("editSourceTitle");
        if (getExportFormat() == null) {
            dialog.setTitle(title);
        } else {
            dialog.setTitle(title + " - " + getExportFormat().getDescription());
        }
    }

    public boolean isJavaString() {
        return javaString;
    }

    public void setJavaString(boolean javaString) {
        boolean previous = isJavaString();
        this.javaString = javaString;
        // PropertyChangeSupport fires nothing when the old and new values are equal.
        propertyChangeSupport.firePropertyChange(JAVA_STRING_PROPERTY, previous, isJavaString());
    }

    private void refreshExport() {
        if (getExportFormat() != null) {
            // Re-exports with the current key, or with an empty format name when none is chosen.
            exportDocument(getDocument(), getExportFormat().getKey());
        } else {
            exportDocument(getDocument(), "");
        }
    }

    private void setDocument(MDocument doc) {
        MDocument previous = getDocument();
        document = doc;
        propertyChangeSupport.firePropertyChange(DOCUMENT_PROPERTY, previous, getDocument());
    }

    private MDocument getDocument() {
        return document;
    }

    /**
     * Lets MolInputStream detect the text's format and maps it to a registered holder; any
     * encoding, I/O or runtime failure, or an unregistered format, gives null. Both streams are
     * closed in the finally block.
     */
    private MFileFormat guessFormat() {
        ByteArrayInputStream bais = null;
        MolInputStream mis = null;
        try {
            byte[] chars = EncodingUtil.getBytes(sourceArea.getText());
            bais = new ByteArrayInputStream(chars);
            mis = new MolInputStream(bais);
            FormatHolder fh = findFormatHolder(mis.getFormat());
            return fh != null ? fh.getFormat() : null;

        } catch (UnsupportedEncodingException e) {
            return null;
        } catch (IOException e) {
            return null;
        } catch (RuntimeException e) {
            return null;
        } finally {
            Utils.close(mis);
            Utils.close(bais);
        }
    }

    /**
     * Pairs a format with an optional export option; the key names the menu action and the map
     * entry.
     */
    private static class FormatHolder {
        private final MFileFormat format;
        private final String key;
        private final OptionDescriptor descriptor;

        public FormatHolder(MFileFormat format) {
            this(format, null);
        }

        public FormatHolder(MFileFormat format, OptionDescriptor descriptor) {
            this(format, format.getName(), descriptor);
        }

        /**
         * Name n with option u gives key "n:u"; without an option the key is the name alone.
         */
        public FormatHolder(MFileFormat format, String name, OptionDescriptor descriptor) {
            this.format = format;
            this.descriptor = descriptor;
            if (descriptor != null) {
                this.key = name +':' + descriptor.getName();
            } else {
                this.key = name;
            }
        }

        public MFileFormat getFormat() {
            return format;
        }

        public String getKey() {
            return key;
        }

        public String getDescription() {
            // With an option this reads as the format description followed by the option's
            // description in parentheses.
            return descriptor != null ?
                    format.getDescription()+" ("+descriptor.getDescription()+")"
                    : format.getDescription();
        }
    }
}
