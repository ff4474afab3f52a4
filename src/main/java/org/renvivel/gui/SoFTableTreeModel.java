package org.renvivel.gui;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.renvivel.domain.Action;
import org.renvivel.domain.Dataset;
import org.renvivel.domain.FitsFile;
import org.renvivel.domain.SetOfFiles;
import org.jdesktop.swingx.treetable.TreeTableModel;

/**
 * Model used to display the files of a SOF in a treetable, keeping track of which files are selected.
 */
public class SoFTableTreeModel extends AbstractTreeTableModelWithSelection {

    private static final long serialVersionUID = 8888666517578022004L;
    /**
     * Columns definitions and general methods
     */
    public final  int          SELECTION_COLUMN = 1, CATEGORY_COLUMN = 2;
    private Vector<String>     columnNames      = new Vector<String>();
    /**
     * A map which associated to each file in the SOF a value indicating if the file was selected or de-selected
     */
    private       Map<FitsFile, Boolean> selected         = null;
    /**
     * The SOF.
     */
    private       SetOfFiles sof                          = null;

    /**
     * Creates a model for the table.
     *
     * @param sof - the set of files
     */
    public SoFTableTreeModel(SetOfFiles sof) {

        super(sof);
        this.sof = sof;
        this.selected = new HashMap<FitsFile, Boolean>();
        // Every file starts out selected.
        setAllSelections(sof, true);

        columnNames.add("");
        columnNames.add("Sel");
        columnNames.add("Category");
        // Four columns are declared, one more than SOTableTreeModel. The last column shows the
        // purposes.
        columnNames.add("Purpose");
    }

    /**
     * Add all files to selection set
     */
    @Override
    public void selectAll() {
        setAllSelections((SetOfFiles) getRoot(), true);
    }

    /**
     * Clear selection set
     */
    @Override
    public void deselectAll() {
        setAllSelections((SetOfFiles) getRoot(), false);
    }

    /**
     * Set the selection state to sel for all the files in this set.
     */
    private void setAllSelections(SetOfFiles sof, boolean sel) {

        for (FitsFile f : sof.getFiles()) {
            selected.put(f, sel);
        }
    }

    public int getColumnCount() {
        return columnNames.size();
    }

    public Class getColumnClass(int c) {

        if (c == 0) {
            return TreeTableModel.class;
        } else if (c == SELECTION_COLUMN) {
            return Boolean.class;
        } else {
            return String.class;
        }
    }

    public String getColumnName(int column) {
        return columnNames.get(column);
    }

    /**
     * Only the selection column is editable.
     */
    public boolean isCellEditable(Object node, int column) {
        return column == SELECTION_COLUMN;
    }

    /**
     * Set the nodes selected if the selection value was changed. Since we do not allow sub-action in a sof, all table entries are files.
     */
    public void setValueAt(Object value, Object node, int col) {

        if (col != SELECTION_COLUMN) {
            // Only the selection can be changed.
            return;
        }

        // The node being marked
        if (node instanceof FitsFile) {
            // Only FitsFile keys are stored. An Action node is expanded into its files instead.
            selected.put((FitsFile) node, (Boolean) value);
        } else {
            // Any non-file node is cast to Action. Any other node type causes a ClassCastException
            // here.
            Action a = (Action) node; // The selected node
            for (FitsFile f : a.getAllFiles()) {
                // Recursing with a file node always takes the FitsFile branch, so this call never
                // loops.
                this.setValueAt(value, f, col);
            }
        }
    }

    /**
     * Get the value shown for the file at the given column: the name, the selection flag, the category or the purposes.
     */
    public Object getValueAt(Object node, int column) {

        try {

            FitsFile f = (FitsFile) node;

            if (column == 0) {
                return new File(f.getName()).getName();
            } else if (column == SELECTION_COLUMN) {
                return selected.get(node);
            } else if (column == CATEGORY_COLUMN) {
                return f.getCategory();
            } else {
                // Every column beyond the category column shows the purposes, which in practice is
                // the fourth column, "Purpose".
                return f.getPurposes();
            }

        } catch (ClassCastException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Return the SOF's child for parent and index.
     */
    public Object getChild(Object parent, int index) {

        try {
            SetOfFiles sof = (SetOfFiles) parent;
            // Only a SetOfFiles has children. Files are leaves, because the cast fails and the
            // method returns null.
            return sof.getFiles().get(index);
        } catch (ClassCastException e) {
            return null;
        }
    }

    /**
     * Return the number of children referred by the parent.
     */
    public int getChildCount(Object parent) {

        try {
            SetOfFiles sof = (SetOfFiles) parent;
            return sof.getFiles().size();
        } catch (ClassCastException e) {
            return 0;
        }
    }

    public int getIndexOfChild(Object parent, Object child) {
        // Always returns -1, so no child's position can be looked up.
        return -1;
    }

    /**
     * Return the selected files.
     */
    @Override
    public Object getSelection() {
        return getSelectedFiles();
    }

    /**
     * Return a SetOfFiles with the NOT selected files
     *
     * @return - returns a SetOfFiles with the NOT selected files
     */
    @Override
    public SetOfFiles getNotSelectedFiles() {
        SetOfFiles sof = new SetOfFiles();
        sof.setDatasetName(this.sof.getDatasetName());
        List<FitsFile> result = new ArrayList<FitsFile>();
        // The result follows HashMap iteration order, not the order of files in the SOF.
        for (Map.Entry<FitsFile, Boolean> entry : selected.entrySet()) {
            // Files deselected in the table, or added through setValueAt, are included based on
            // their map entry. Files only present in the SOF without a map entry are left out.
            if (!entry.getValue()) {
                result.add(entry.getKey());
            }
        }
        sof.setFiles(result);
        return sof;
    }

    /**
     * Return a SetOfFiles with the selected files
     *
     * @return - returns a SetOfFiles with the selected files
     */
    @Override
    public SetOfFiles getSelectedFiles() {
        SetOfFiles sof = new SetOfFiles();
        sof.setDatasetName(this.sof.getDatasetName());
        List<FitsFile> result = new ArrayList<FitsFile>();
        for (Map.Entry<FitsFile, Boolean> entry : selected.entrySet()) {
            // Unboxes the stored flag. If setValueAt stored a null value, this throws a
            // NullPointerException.
            if (entry.getValue()) {
                result.add(entry.getKey());
            }
        }
        sof.setFiles(result);
        return sof;
    }

    /**
     * @return - null
     */
    @Override
    public Dataset getSelectedDataset() {
        return null;
    }
}
