/*
 * Tree-table model whose hidden root is a one-element array holding the dataset list; the root's
 * children are the datasets, and each dataset's children are the entries of its products map.
 * Column 0 shows a dataset's name or an entry key's name, and column 1 shows a dataset's formatted
 * date. Children are found by index after converting the map's entry set to an array, so their
 * order follows the map's iteration order.
 */
package org.renvivel.gui;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.tree.MutableTreeNode;

import org.renvivel.service.DatasetNode;
import org.renvivel.service.ProvenanceNode;
import org.jdesktop.swingx.treetable.AbstractTreeTableModel;

public class ProductsTableModel extends AbstractTreeTableModel {

	private static final long serialVersionUID = 2563518794436883652L;

	private Vector<String> columnNames = new Vector<String>();
	
	private List<DatasetNode> datasets;
	/**
	 * Produces year-month-day, a literal T, then hours, minutes, seconds and milliseconds; it is
	 * static, so all instances share one formatter.
	 */
	private static DateFormat dateFormat =  new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
	
	public ProductsTableModel(List<DatasetNode> datasets) {
		// Wrapping the list in an array gives a root that the instanceof List[] checks below can
		// recognise.
		super(new List[] {datasets});
		columnNames.add("Dataset");
		columnNames.add("Date");
		this.datasets = datasets;
	}

	@Override
	public Class getColumnClass(int c) {
		return String.class;
	}

	public List<DatasetNode> getDatasets() {
		return datasets;
	}

	public int getColumnCount() {
		return columnNames.size();
	}

	public Object getValueAt(Object node, int column) {
		if (node instanceof DatasetNode) {
			DatasetNode ds = (DatasetNode)node;
			if (column == 0) {
				return ds.getName();
			} else if (column == 1) {
				return dateFormat.format(ds.getDate());
			} else {
				return null;
			}
		} else if (node instanceof Map.Entry) {
			@SuppressWarnings("unchecked")
			Map.Entry<ProvenanceNode, ProvenanceNode> prov = (Map.Entry<ProvenanceNode, ProvenanceNode>)node;
			if (column == 0) {
				return prov.getKey().getName();
			} else {
				return null;
			}
		}
		else if (node instanceof List[]) {
			return datasets.size();
		}	
		return null;
	}

	@Override
	public Object getChild(Object parent, int index) {
		if (parent instanceof DatasetNode) {
			// The index counts positions in the entry set, which stay stable only while the
			// products map is unchanged.
			return ((DatasetNode)parent).getProducts().entrySet().toArray()[index];
		}
		else if (parent instanceof List[]) {
			return datasets.get(index);
		}	
		return null;
	}

	@Override
	public int getChildCount(Object parent) {
		// Dataset children are counted through MutableTreeNode while getChild reads the products
		// map, so both must report the same number.
		if (parent instanceof MutableTreeNode) {
			return ((MutableTreeNode)parent).getChildCount();
		} 
		else if (parent instanceof List[]) {
			return datasets.size();
		}	
	    return 0;
	}

	@Override
	public int getIndexOfChild(Object parent, Object child) {
		if (parent instanceof DatasetNode) {
			// indexOf matches by equals, so a child entry is found when both its key and its value
			// match.
			return Arrays.asList(((DatasetNode)parent).getProducts().entrySet().toArray()).indexOf(child);
		}
		else if (parent instanceof List[]) {
			return datasets.indexOf(child);
		}
		return -1;
	}
	
	@Override
	public String getColumnName(final int column) {
		return columnNames.get(column); 
	}


}
