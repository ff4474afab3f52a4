/*
 * Holds a list of datasets and, at the same index, whether each row is ticked; the table reads
 * column 0 from the ticks and column 1 from each dataset's name, and only the ticks can be edited.
 */
package org.renvivel.gui;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import org.renvivel.domain.Dataset;

/**
 * Table model over a list of datasets: a checkbox column, then the dataset name; every row starts
 * selected.
 */
public class DatasetsTableModel extends AbstractTableModel {

	private static final long serialVersionUID = 1L;

	private List<Dataset> datasets;
	/**
	 * One entry per dataset, filled with TRUE by the constructor, so both lists have the same size
	 * from the start.
	 */
	private List<Boolean> selected = new ArrayList<Boolean>();

	public DatasetsTableModel(List<Dataset> datasets) {
		this.datasets = datasets;
		for (int i = 0; i < datasets.size(); i++)
			selected.add(Boolean.TRUE);
	}

	public List<Dataset> getDatasets() {
		return datasets;
	}

	public int getRowCount() {
		return datasets.size();
	}

	public int getColumnCount() {
		return 2;
	}

	@Override
	public String getColumnName(int column) {
		return column == 0 ? "Selected" : "Dataset";
	}

	@Override
	public Class<?> getColumnClass(int column) {
		return column == 0 ? Boolean.class : String.class;
	}

	public Object getValueAt(int rowIndex, int columnIndex) {
		return columnIndex == 0 ? selected.get(rowIndex) : datasets.get(rowIndex).getDatasetName();
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return columnIndex == 0;
	}

	@Override
	public void setValueAt(Object value, int row, int col) {
		// Only column 0 is editable, so the value is the checkbox's Boolean; the event repaints
		// just that cell.
		selected.set(row, (Boolean) value);
		fireTableCellUpdated(row, col);
	}
}
