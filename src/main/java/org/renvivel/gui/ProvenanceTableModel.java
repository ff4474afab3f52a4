/*
 * Tree-table model for one provenance tree with two columns, name and category. A hidden
 * one-element array serves as the root and reports one child, the current node; below that, the
 * ProvenanceNode tree methods supply children and indexes. setNode swaps in a different node and
 * fires a structure change from the root.
 */
package org.renvivel.gui;

import javax.swing.tree.TreePath;

import org.renvivel.service.ProvenanceNode;
import org.jdesktop.swingx.treetable.AbstractTreeTableModel;

public class ProvenanceTableModel extends AbstractTreeTableModel {

	private static final long serialVersionUID = 2563118794436883652L;

	private ProvenanceNode node;
	
	public ProvenanceTableModel(ProvenanceNode node) {
		// The root stays this array while setNode replaces the field, so the view's root never
		// changes.
		super(new ProvenanceNode[] {node});
		this.node = node;
	}

	public int getColumnCount() {
		return 2;
	}

	@Override
	public String getColumnName(int column) {
		if (column == 0) {
			return "Provenance Tree";
		} else {
			return "Category";
		}
	}
	
	public Object getValueAt(Object node, int column) {
		if (node instanceof Object[]) {
			// A query on the array root answers with the current node's values, e.g. column 1
			// gives its category.
			return getValueAt(this.node, column);
		} else {
			if (column == 0) {
				return ((ProvenanceNode) node).getName();				
			} else {
				return ((ProvenanceNode) node).getCategory();
			}
		}
	}

	public Object getChild(Object node, int idx) {
		if (node instanceof Object[]) {
			return this.node;
		} else {
			return ((ProvenanceNode) node).getChildAt(idx);
		}
	}

	public int getChildCount(Object node) {
		if (node instanceof Object[]) {
			return 1;
		} else {
			return ((ProvenanceNode) node).getChildCount();
		}
	}

	public int getIndexOfChild(Object node, Object child) {
		if (node instanceof Object[]) {
			// Identity, not equals, so only the current node counts as the root's child.
			return child == this.node ? 0 : -1;
		}
		return ((ProvenanceNode) node).getIndex((ProvenanceNode) child);
	}

	public ProvenanceNode getNode() {
		return node;
	}

	public void setNode(ProvenanceNode node) {
		this.node = node;
		// Tells listeners that the tree under the root has changed so the view shows the new node.
		modelSupport.fireTreeStructureChanged(new TreePath(getRoot()));
	}

}
