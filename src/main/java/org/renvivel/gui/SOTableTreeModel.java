package org.renvivel.gui;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.renvivel.domain.Action;
import org.renvivel.domain.Dataset;
import org.renvivel.domain.FitsFile;
import org.renvivel.domain.SetOfFiles;
import org.jdesktop.swingx.treetable.TreeTableModel;

/**
 * Model used to display the hierarchy of a dataset in a treetable, keeping track of which files and actions are
 * selected.
 * <p/>
 * The tree table consists of 3 columns: The first column shows the name of the
 * node (the file name for raw files), the 2nd column shows a check-box which
 * can be used to select/deselect files to be sent to the pipeline and the 3rd
 * column shows the category.
 */
public class SOTableTreeModel extends AbstractTreeTableModelWithSelection {

    /**
     * Serialization id. Changing it breaks reading of previously serialized instances.
     */
    private static final long serialVersionUID = 8888666547578022004L;
    /************** Column definitions and general methods *******************************/
    public final int SELECTION_COLUMN = 1;
    private Vector<String> columnNames = new Vector<String>();
    /**
     * The dataset.
     */
    private Dataset dataset = null;
    /**
     * A map which associated to each file in dataset a value indicating if the file was selected or de-selected
     */
    private Map<Object, Boolean> selected = null;

    /**
     * Creates a model for the table.
     *
     * @param dataset - the dataset
     */
    public SOTableTreeModel(Dataset dataset) {
        super(dataset);
        this.dataset = dataset;
        this.selected = new HashMap<Object, Boolean>();
        // Every node starts out selected.
        setAllSelections(dataset, true);

        columnNames.add("");
        columnNames.add("Sel");
        columnNames.add("Category");
    }

    /**
     * Add all files to selection set
     */
    @Override
    public void selectAll() {
        setAllSelections((Action) getRoot(), true);
    }

    /**
     * Clear selection set
     */
    @Override
    public void deselectAll() {
        setAllSelections((Action) getRoot(), false);
    }

    /**
     * Set the selection state to sel for all the files in this action including the ones in the sub-trees.
     */
    private void setAllSelections(Action action, boolean sel) {
        for (FitsFile f : action.getRawFiles()) {
            // Files and actions share one map keyed by the node object, so an action's own
            // checkbox state is stored beside its files.
            selected.put(f, sel);
        }
        for (Action a : action.getActions()) {
            selected.put(a, sel);
            setAllSelections(a, sel);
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
     * Set the nodes selected if the selection value was changed.
     */
    public void setValueAt(Object value, Object node, int col) {

        if (col != SELECTION_COLUMN) {
            // Only the selection can be changed.
            return;
        }

        // The node being marked
        selected.put(node, (Boolean) value);

        // Selecting an action cascades to every file and sub-action below it, so the child
        // checkboxes follow the parent.
        if (node instanceof Action) {
            // If we select/de-select an action then all files in this action and its sub-actions get the same status
            setAllSelections((Action) node, (Boolean) value);
        }

    }

    /**
     * Get the value shown for the node at the given column: the name, the selection flag or, for files, the category.
     */
    public Object getValueAt(Object node, int column) {

        try {

            try {

                // Node type is decided by trying the FitsFile cast first and falling back to
                // Action when it fails.
                FitsFile f = (FitsFile) node;

                if (column == 0) {
                    return new File(f.getName()).getName();
                } else if (column == SELECTION_COLUMN) {
                    return selected.get(node);
                } else {
                    // Raw files carry a category, while actions have none, so the third column is
                    // empty for them.
                    return f.getCategory();
                }
            } catch (ClassCastException e) {

                // This should be an Action
                Action a = (Action) node;

                if (column == 0) {
                    return a.getName();
                } else if (column == SELECTION_COLUMN) {
                    return selected.get(node);
                } else {
                    return null;
                }
            }

        } catch (Throwable e) {
            // Any failure, including a node that is neither file nor action, is printed and shown
            // as an empty cell.
            System.out.println(e);
            return null;
        }
    }

    /**
     * Return an action's child for parent and index.
     */
    public Object getChild(Object parent, int index) {

        try {
            Action a = (Action) parent;
            // Children are numbered raw files first, then sub-actions. With 3 raw files, index 4
            // maps to sub-action 1.
            if (index >= a.getRawFiles().size()) {
                return a.getActions().get(index - a.getRawFiles().size());
            }
            return a.getRawFiles().get(index);
        } catch (ClassCastException e) {
            return null;
        }
    }

    /**
     * Return the number of children referred by the parent.
     */
    public int getChildCount(Object parent) {

        try {
            Action a = (Action) parent;
            return a.getActions().size() + a.getRawFiles().size();
        } catch (ClassCastException e) {
            return 0;
        }
    }

    /**
     * First we have the raw files, then the subactions.
     */
    public int getIndexOfChild(Object parent, Object child) {

        if (parent == null || child == null) {
            return -1;
        }

        try {
            Action a = (Action) parent;
            if (a.getRawFiles().contains(child)) {
                return a.getRawFiles().indexOf(child);
            } else if (a.getActions().contains(child)) {
                // Index offset by the raw-file count, matching the order used by getChild.
                return a.getActions().indexOf(child) + a.getRawFiles().size();
            }
            return -1;
        } catch (ClassCastException e) {
            return -1;
        }
    }

    /**
     * Return a copy of the dataset holding only the selected entries.
     */
    @Override
    public Object getSelection() {
        // The work is done on a new Dataset built from the model's dataset, so removing entries in
        // place leaves the displayed tree alone.
        Action result = new Dataset(dataset);
        result = removeNotSelectedFiles(result);
        return result;
    }

    /**
     * Erase recursively from action all entries which are not selected.
     *
     * @param action - the action to consider
     */
    private Action removeNotSelectedFiles(Action action) {

        for (Iterator<FitsFile> itFile = action.getRawFiles().iterator(); itFile.hasNext(); ) {
            FitsFile f = itFile.next();
            // Throws a NullPointerException for any file that has no entry in the map. Such a file
            // would be one added to the dataset after the selections were last set.
            if (!selected.get(f)) {
                itFile.remove();
            }
        }

        // Sub-actions are filtered recursively before their emptiness is checked, so the check
        // sees the pruned contents.
        for (Iterator<Action> itAction = action.getActions().iterator(); itAction.hasNext(); ) {
            Action a = itAction.next();
            a = removeNotSelectedFiles(a);
            // A sub-action is dropped once nothing is left under it after filtering. For example,
            // an action whose 2 raw files were both deselected and which has no sub-actions is
            // removed from its parent.
            if (a.getAllFiles().size() == 0) {
                itAction.remove();
            } // Remove the action if it contains no more files
        }

        return action;
    }

    /**
     * Not implemented
     */
    @Override
    public SetOfFiles getNotSelectedFiles() {
        return null;
    }


    /**
     * Not implemented
     */
    @Override
    public SetOfFiles getSelectedFiles() {
        return null;
    }


    /**
     * Get a new dataset with the set of selected files
     *
     * @return a dataset with the selected files inside
     */
    @Override
    public Dataset getSelectedDataset() {
        Dataset retVal = new Dataset();
        retVal.setDescriptors(dataset.getDescriptors());
        retVal.setName(dataset.getName());
        retVal.setComplete(dataset.isComplete());
        retVal.setDatasetName(dataset.getDatasetName());
        retVal.setMessages(dataset.getMessages());
        retVal.setParentAction(dataset.getParentAction());

        List<FitsFile> files = new ArrayList<FitsFile>();
        for (FitsFile f : dataset.getRawFiles()) {
            if (selected.get(f)) {
                files.add(f);
            }
        }
        retVal.setRawFiles(files);

        for (Action a : dataset.getActions()) {
            // getSelectedSubAction returns null for sub-actions with no selected files, and that
            // null is passed to addAction.
            retVal.addAction(getSelectedSubAction(a));
        }
        return retVal;
    }

    private Action getSelectedSubAction(Action a) {
        Action retVal = new Action();
        retVal.setName(a.getName());
        retVal.setComplete(a.isComplete());
        retVal.setAuxiliary(a.isAuxiliary());
        retVal.setMessages(a.getMessages());
        retVal.setParentAction(a.getParentAction());

        List<FitsFile> files = new ArrayList<FitsFile>();
        for (FitsFile f : a.getRawFiles()) {

            if (selected.get(f)) {
                files.add(f);
            } else {
                // A deselected file loses the purpose tied to this action's tree. This changes the
                // shared FitsFile itself, not a copy.
                f.getPurposes().remove(a.getActionTree());
            }
        }
        retVal.setRawFiles(files);


        for (Action a1 : a.getActions()) {
            retVal.addAction(getSelectedSubAction(a1));
        }

        // An action left with no files anywhere below it is reported as null.
        if (retVal.getAllFiles().size() == 0) {
            return null;
        }
        return retVal;
    }
}
