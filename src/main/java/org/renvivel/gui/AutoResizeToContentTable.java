package org.renvivel.gui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

import org.renvivel.domain.Dataset;

/**
 * A JTable that autoresizes columns to its own contents.
 *
 * There are 2 renderers needed, one for the header and one for the 
 * table content. After a successful rendering the column width is 
 * updated.
 * 
 * This table also handles a particular behaviour if the table model is
 * DatasetsTableModel
 *
 */
public class AutoResizeToContentTable extends JTable {

	private static final long serialVersionUID = -5892003480012200801L;

	public AutoResizeToContentTable() {
		// adapt the spacing to enhance readability
		Dimension dim = getIntercellSpacing();
		// Two pixels are added to the horizontal spacing only; the vertical spacing is kept as the
		// look and feel gives it.
		setIntercellSpacing(new Dimension((int)dim.getWidth()+2, (int)dim.getHeight()));
		
		// create TableHeaderRenderer
		JTableHeader header = getTableHeader();
		// The header renderer wraps the look and feel default so headers keep their normal look
		// while still widening their column to fit the title.
		MyTableHeaderRenderer autoFitRenderer = new MyTableHeaderRenderer(header.getDefaultRenderer());
		header.setDefaultRenderer(autoFitRenderer);
	}


	public AutoResizeToContentTable(TableModel dm) {
		super(dm);
		// adapt the spacing to enhance readability
		Dimension dim = getIntercellSpacing();
		setIntercellSpacing(new Dimension((int)dim.getWidth()+2, (int)dim.getHeight()));
		
		// create TableHeaderRenderer
		JTableHeader header = getTableHeader();
		MyTableHeaderRenderer autoFitRenderer = new MyTableHeaderRenderer(header.getDefaultRenderer());
		header.setDefaultRenderer(autoFitRenderer);
	}

	public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
		Component component = super.prepareRenderer(renderer, row, column);
		int rendererWidth = component.getPreferredSize().width;
		
		TableColumn tableColumn = getColumnModel().getColumn(column);
		// The preferred width only ever grows: each rendered cell can widen its column but never
		// shrink it, so a column keeps the width of the widest value it has ever shown.
		tableColumn.setPreferredWidth(Math.max(rendererWidth + getIntercellSpacing().width, tableColumn.getPreferredWidth()));
		return component;
	}

	@Override
	public String getToolTipText(MouseEvent e) {
		String tip = null;
		if (DatasetsTableModel.class.isInstance(getModel())) {
			tip = "<html>";
			java.awt.Point p = e.getPoint();
			int rowIndex = rowAtPoint(p);
			// A point below the last row gives no tooltip; the view row is converted to a model row
			// as in getCellRenderer.
			if (rowIndex < 0) {
				return null;
			}
			Dataset so = ((DatasetsTableModel) getModel()).getDatasets().get(convertRowIndexToModel(rowIndex));
			boolean complete = so.isCompleteDeep();
			// A complete dataset still gets a tooltip, but it is the empty "<html></html>" text.
			if (!complete) {
				for (String msg : so.getAllMessages()) {
					tip += msg + "<br>";
				}
			}
			tip += "</html>";
		}
		// For models other than DatasetsTableModel the tooltip stays null, so no tooltip is shown.
		return tip;
	}
	
	private class MyTableHeaderRenderer implements TableCellRenderer {
		private TableCellRenderer delegate;

		private MyTableHeaderRenderer(TableCellRenderer delegate) {
			this.delegate = delegate;
		}

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
				int row, int column) {

			Component component = delegate.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			int rendererWidth = component.getPreferredSize().width;
			TableColumn tableColumn = getColumnModel().getColumn(column);
			// Same grow-only rule as for cells, so a column is never narrower than its header text
			// plus the intercell spacing.
			tableColumn.setPreferredWidth(Math.max(rendererWidth + getIntercellSpacing().width, tableColumn.getPreferredWidth()));
			return component;
		}
	}
	
	private TableCellRenderer incompleteRenderer = new IncompleteTableCellRenderer();
	@Override
	public TableCellRenderer getCellRenderer(int row, int column) {
		if (DatasetsTableModel.class.isInstance(getModel())) {
			int modelRow = convertRowIndexToModel(row);
			Dataset so = ((DatasetsTableModel) getModel()).getDatasets().get(modelRow);
			boolean complete = so.isCompleteDeep();
			// Boolean columns keep the default renderer even for incomplete datasets, so
			// checkboxes still render as checkboxes.
			if (complete || getModel().getColumnClass(column) == Boolean.class) {
				return super.getCellRenderer(row, column);
			}
			// One shared renderer instance serves every incomplete cell.
			return incompleteRenderer;
		}
		else {
			return super.getCellRenderer(row, column);
		}
	}

}
