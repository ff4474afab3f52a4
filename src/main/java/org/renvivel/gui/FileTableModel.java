/*
 * Table model over a caller-supplied list of files, with a parallel list of Boolean flags, one per
 * file, all starting as true. When the model is not read-only, column 0 is an editable checkbox
 * followed by name and category; when read-only, SELECTION_COLUMN is -1, so the same offset
 * arithmetic puts name at 0 and category at 1. Checkbox edits update the flags, and getSelected
 * and getSelectedSof read them back as row indices or files, in list order.
 */
package org.renvivel.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import org.renvivel.domain.FitsFile;

public class FileTableModel extends AbstractTableModel {
	
	private static final long serialVersionUID = 8888666547578022004L;
	
	// The index of the selection column in the table model
	public final int SELECTION_COLUMN;
	
	private Vector<String> columnNames = new Vector<String>();
	
	private List<FitsFile> sof;
	/**
	 * Indexed in step with sof and filled once in the constructor, so the two lists line up only
	 * while sof keeps the size it had then.
	 */
	private List<Boolean> selected;

	public FileTableModel(List<FitsFile> sof, boolean readOnly) {
		this.sof = sof;
		selected = new ArrayList<Boolean>();
		for (FitsFile f:sof) {
			selected.add(Boolean.valueOf(true));
		}
			
		if (!readOnly) {
			columnNames.add("Selected");
			SELECTION_COLUMN = 0;
		}
		else {
			SELECTION_COLUMN = -1;
		}
		columnNames.add("Filename");
		columnNames.add("Category");
	}
	
	public int getColumnCount() {
		return columnNames.size();
	}

	public int getRowCount() {
		return sof.size();
	}

	public Object getValueAt(final int rowIndex, final int columnIndex) {
		Object retVal = null;
		
		// Offsets from SELECTION_COLUMN pick the column: editable gives 0 flag, 1 name, 2
		// category; read-only gives -1+1=0 name and -1+2=1 category.
		if (columnIndex == SELECTION_COLUMN + 1) {
			// Each call copies the list to an array just to index one row.
			retVal = sof.toArray(new FitsFile[0])[rowIndex].getName();
		} else if (columnIndex == SELECTION_COLUMN + 2) {
			retVal = sof.toArray(new FitsFile[0])[rowIndex].getCategory();
		} else if (columnIndex == SELECTION_COLUMN) {
			retVal = selected.get(rowIndex);
		}
		return retVal;
	}

	public Class getColumnClass(final int c) {
		// The checkbox column holds Booleans, the others Strings.
		return c == SELECTION_COLUMN ? Boolean.class : String.class;
	}

	@Override
	public String getColumnName(final int column) {
		return columnNames.get(column); 
	}
	
	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		if (columnIndex == SELECTION_COLUMN) {
			return true;
		}
		return false;
	}

	@Override
	public void setValueAt(Object value, int row, int col) {
		// Only the checkbox column is writable; a write to any other column is dropped without
		// notice.
		if (col != SELECTION_COLUMN) {
			return;
		}
		
		selected.set(row, (Boolean)value);
		fireTableCellUpdated(row, col);
	}


    /**
     * Get list of row indexes of the selected files
     *
     * @return List of integers.
     */    
	public List<Integer> getSelected() {
		List<Integer> res = new ArrayList<Integer>();
		int i;
		for (i=0; i < selected.size(); i++) {
			if (selected.get(i).booleanValue()) {
			    res.add(i);
			}
		}
		return res;
	}
	
    /**
     * Get list of selected files 
     *
     * @return List of FitsFile.
     */    
	public List<FitsFile> getSelectedSof() {
		List<FitsFile> res = new ArrayList<FitsFile>();
		int i;
		for (i=0; i < selected.size(); i++) {
			if (selected.get(i).booleanValue()) {
			    // Index i is used in both lists, which relies on the alignment noted on the
			    // selected field.
			    res.add(sof.get(i));
			}
		}
		return res;
	}
	
    /**
     * Get list of all files 
     *
     * @return List of FitsFile.
     */    
	public List<FitsFile> getSof() {
		// Returns the constructor's list itself, so changes made through it affect this model.
		return sof;
	}
}
