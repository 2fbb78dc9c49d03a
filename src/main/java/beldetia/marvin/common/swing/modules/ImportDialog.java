/*
 * Offers two ways to import a molecule: with a default format, or with a format the user picks
 * from a list of known formats. The constructor loads the deduplicated, sorted format list and the
 * localized texts, and creates the import action. buildContentPanel creates the controls, then
 * attaches one handler that re-runs updateEnabledState on every radio or list change, so the
 * import action is enabled only while getSelectedFormat returns a format. apply hands that format
 * to the frame's importMolecule.
 */
package beldetia.marvin.common.swing.modules;

import beldetia.formats.MFileFormat;
import beldetia.formats.MFileFormatUtil;
import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.uif.util.swing.AbstractDialog;

import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.Collator;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class ImportDialog extends AbstractDialog {
    private static final String importAsKey = "importdialog.importAs";
    private static final String importDefaultKey = "importdialog.importDefault";
    private static final String titleKey = "importdialog.title";
    private static final String importKey = "importdialog.import";
    private static final String importModeKey = "importdialog.importMode";

    private Action importAction;
    private JRadioButton importDefaultButton;
    private JRadioButton importAsButton;
    private JList formatList;
    private ResourceBundle resourceBundle;
    private EditMolfileFrame molfileFrame;
    /**
     * Used only to preselect a list entry in initControls. It is not updated when the user changes
     * the selection.
     */
    private MFileFormat selectedFormat;
    private MFileFormat defaultFormat;
    /**
     * Kept in the same order as the entries of formatList, so a list index can be used directly as
     * an index into this list.
     */
    private List formats;

    public ImportDialog(Dialog parent, EditMolfileFrame molfileFrame,
            MFileFormat defaultFormat, MFileFormat selectedFormat) {
        super(parent);
        this.molfileFrame = molfileFrame;
        this.selectedFormat = selectedFormat;
        this.defaultFormat = defaultFormat;
        this.formats = loadFormats();
        this.resourceBundle = MolPanel.getResourceBundle(
                ImportDialog.class.getName());
        setTitle(resourceBundle.getString(titleKey));
        importAction = new ImportAction(resourceBundle.getString(importKey));
    }

    /**
     * Calling run instead of start runs the import on the calling thread, so the import finishes
     * before this method returns.
     */
    private void importMolecule(final MFileFormat format) {
        Runnable r = new Runnable() {
                public void run() {
                    molfileFrame.importMolecule(format);
                }
            };
        new Thread(r).run();
    }

    /**
     * The default button takes precedence. Null means list mode with no row selected, and
     * updateEnabledState then disables the import action.
     */
    private MFileFormat getSelectedFormat() {
        if (importDefaultButton.isSelected()) {
            return defaultFormat;
        }

        if (importAsButton.isSelected() && formatList.getSelectedIndex() != -1) {
            // This cast is only correct because getFormatDescriptions builds the list entries in
            // the same order as formats.
            return (MFileFormat) formats.get(formatList.getSelectedIndex());
        }

        return null;
    }

    /**
     * Keying the map by description keeps one format per description. HashMap.put overwrites, so
     * of two formats with equal descriptions the one found later wins.
     */
    private List loadFormats() {
        Map formats = new HashMap();

        MFileFormat[] mFormats = MFileFormatUtil.findFormats(null, 2L, 2L);

        // one format per description
        for (int i = 0; i < mFormats.length; i++) {
            formats.put(mFormats[i].getDescription(),
                    mFormats[i]);
        }

        List list = new ArrayList(formats.values());
        // Sorting removes the HashMap's arbitrary order. Because Collections.sort is stable,
        // descriptions the collator treats as equal keep that map order.
        Collections.sort(list, new FormatComparator());

        return list;
    }

    private String[] getFormatDescriptions() {
        List descriptions = new ArrayList(formats.size());
        for (Iterator it = formats.iterator(); it.hasNext();) {
            descriptions.add(((MFileFormat) it.next()).getDescription());
        }

        return (String[]) descriptions.toArray(
                new String[descriptions.size()]);
    }

    private void initControls() {
        // Entry i shows formats.get(i).getDescription(), which keeps the index mapping used by
        // getSelectedFormat.
        formatList = new JList(getFormatDescriptions());
        formatList.setAlignmentX(JComponent.LEFT_ALIGNMENT);
        formatList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        if (selectedFormat != null) {
            // setSelectedValue matches by description. If no entry matches, nothing is selected
            // and the block below selects row 0 instead. If the list is empty, the selection stays
            // at -1.
            formatList.setSelectedValue(selectedFormat.getDescription(), true);
        }

        if (formatList.getSelectedIndex() == -1 &&
                formatList.getModel().getSize() > 0) {
            formatList.setSelectedIndex(0);
        }

        importDefaultButton = new JRadioButton(MessageFormat.format(resourceBundle.getString(
                    importDefaultKey),
                new Object[] { getDefaultDescription()
                }));
        importAsButton = new JRadioButton(resourceBundle.getString(importAsKey));

        ButtonGroup group = new ButtonGroup();
        group.add(importDefaultButton);
        group.add(importAsButton);

        // With no default format the list mode must be used, and updateEnabledState also disables
        // the default button.
        if (defaultFormat != null) {
            importDefaultButton.setSelected(true);
        } else {
            importAsButton.setSelected(true);
        }

        updateEnabledState();
    }

    private void addListeners() {
        SelectionHandler selectionHandler = new SelectionHandler();
        formatList.addListSelectionListener(selectionHandler);
        importAsButton.addItemListener(selectionHandler);
        importDefaultButton.addItemListener(selectionHandler);
    }

    private void updateEnabledState() {
        importDefaultButton.setEnabled(defaultFormat != null);
        // The list can only be changed while "import as" is the chosen mode.
        formatList.setEnabled(importAsButton.isSelected());
        importAction.setEnabled(getSelectedFormat() != null);
        // Scrolls the list to the preselected or newly selected row.
        if (formatList.getSelectedIndex() != -1) {
            formatList.ensureIndexIsVisible(formatList.getSelectedIndex());
        }
    }

    /**
     * When no default format exists, the default button shows a localized "not recognized" text
     * instead of a description.
     */
    private String getDefaultDescription() {
        return defaultFormat != null
            ? defaultFormat.getDescription()
            : resourceBundle.getString("importdialog.formatNotRecognized");
    }

    protected Action getOKAction() {
        return importAction;
    }

    protected JComponent buildButtonBar() {
        return buildOKCancelButtonBar();
    }

    protected  JComponent buildContentPanel() {
        initControls();
        // Listeners are attached only after initControls finishes. The selection calls in
        // initControls would otherwise fire the handler, and updateEnabledState would dereference
        // buttons that do not exist yet.
        addListeners();

        JPanel p = new JPanel();
        p.setLayout(new GridBagLayout());
        p.setBorder(BorderFactory.createTitledBorder(resourceBundle.getString(
                    importModeKey)));

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.NONE;
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(0, 0, 0, 0);
        p.add(importDefaultButton, gbc);
        gbc.insets = new Insets(5, 0, 0, 0);
        gbc.gridy = 1;
        p.add(importAsButton, gbc);
        gbc.gridy = 2;
        gbc.insets = new Insets(5, 20, 0, 0);
        gbc.fill = GridBagConstraints.BOTH;
        // The scroll pane is indented 20 pixels under the "import as" button so it reads as that
        // option's choice.
        p.add(new JScrollPane(formatList), gbc);

        // Runs again after the panel is laid out so the list scrolls to the preselected row.
        updateEnabledState();

        return p;
    }

    public void apply() {
        importMolecule(getSelectedFormat());
    }

    private class SelectionHandler implements ItemListener,
        ListSelectionListener {
        public void valueChanged(ListSelectionEvent e) {
            // Skips intermediate events during a mouse drag. Only the final selection updates the
            // state.
            if (e.getValueIsAdjusting()) {
                return;
            }
            updateEnabledState();
        }

        public void itemStateChanged(ItemEvent e) {
            updateEnabledState();
        }
    }

    private class ImportAction extends AbstractAction {
        public ImportAction(String name) {
            super(name);
        }

        public void actionPerformed(ActionEvent e) {
            // The Import button follows the dialog's normal OK path.
            doOk();
        }
    }

    private class FormatComparator implements Comparator {
        private Collator collator = Collator.getInstance();

        {
            // Primary strength ignores case and accent differences, so "abc" and "ABC" sort as
            // equal.
            collator.setStrength(Collator.PRIMARY);
        }

        public int compare(Object o1, Object o2) {
            MFileFormat f1 = (MFileFormat) o1;
            MFileFormat f2 = (MFileFormat) o2;

            return collator.compare(f1.getDescription(), f2.getDescription());
        }
    }
}
