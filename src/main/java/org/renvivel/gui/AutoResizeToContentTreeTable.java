package org.renvivel.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.util.Map;

import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.tree.TreePath;

import org.renvivel.domain.Action;
import org.renvivel.domain.FitsFile;
import org.renvivel.service.ProvenanceNode;
import org.jdesktop.swingx.JXTreeTable;
import org.jdesktop.swingx.decorator.ColorHighlighter;
import org.jdesktop.swingx.decorator.ComponentAdapter;
import org.jdesktop.swingx.decorator.HighlightPredicate;
import org.jdesktop.swingx.decorator.Highlighter;
import org.jdesktop.swingx.treetable.TreeTableModel;

/**
 * A JXTreeTable that autoresizes columns to its own contents.
 *
 * After a successful rendering of a cell the column width is 
 * updated.
 * 
 * Rows holding incomplete actions are highlighted, and a custom
 * tooltip text is shown for the node under the mouse.
 *
 */
public class AutoResizeToContentTreeTable extends JXTreeTable {

	private static final long serialVersionUID = -5892003480012200801L;

	public AutoResizeToContentTreeTable() {
		// adapt the spacing to enhance readability
		Dimension dim = getIntercellSpacing();
		setIntercellSpacing(new Dimension((int)dim.getWidth()+2, (int)dim.getHeight()));
		
		HighlightPredicate highlightPredicate = new IncompleteHighligher();
		// A null background leaves the row background unchanged; only the text turns light gray.
		Highlighter colorHighlighter = new ColorHighlighter(highlightPredicate, null, Color.LIGHT_GRAY);
		addHighlighter(colorHighlighter);
	}

	public AutoResizeToContentTreeTable(TreeTableModel dm) {
		super(dm);
		// adapt the spacing to enhance readability
		Dimension dim = getIntercellSpacing();
		setIntercellSpacing(new Dimension((int)dim.getWidth()+2, (int)dim.getHeight()));
		
		HighlightPredicate highlightPredicate = new IncompleteHighligher();
		Highlighter colorHighlighter = new ColorHighlighter(highlightPredicate, null, Color.LIGHT_GRAY);
		addHighlighter(colorHighlighter);
	}

	public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
		Component component = super.prepareRenderer(renderer, row, column);
		int rendererWidth = component.getPreferredSize().width;
		
		TableColumn tableColumn = getColumnModel().getColumn(column);
		// Grow-only: a column widens to its widest rendered cell plus spacing and never shrinks
		// afterwards.
		tableColumn.setPreferredWidth(Math.max(rendererWidth + getIntercellSpacing().width, tableColumn.getPreferredWidth()));
		return component;
	}
	
	@Override
	public String getToolTipText(MouseEvent e) {
		// Starts empty rather than null so the FitsFile and Action branches can append; for other
		// node types the empty string is returned.
		String tip = "";
		TreePath treePath = getPathForLocation(e.getX(), e.getY());
		if (treePath == null) {
			return null;
		}
		Object obj = treePath.getLastPathComponent();
		if (obj == null) {
			return null;
		}
		if (obj instanceof FitsFile) {
			tip += ((FitsFile) obj).getName();
		} else if (obj instanceof Action) {
			Action a = (Action) obj;
			tip += "<html>";
			for (String msg : a.getMessages()) {
				// The messages are joined with line breaks, with a trailing break after the last
				// one; a plain-text tooltip would show no newlines.
				tip += msg + "<br>";
			}
			tip += "</html>";
		}
		else if (obj instanceof ProvenanceNode) {
			return ((ProvenanceNode) obj).getFullName();
		}
		else if (obj instanceof Map.Entry) {
			// Map entry nodes are expected to have a ProvenanceNode key; any other key type fails
			// the cast with a ClassCastException.
			return ((ProvenanceNode)((Map.Entry)obj).getKey()).getFullName();
		}
		return tip;
	}
	
	private class IncompleteHighligher implements HighlightPredicate {
		/**
		 * Checks the status of the current row to determine if highlighting is required.
		 */
		public boolean isHighlighted(Component renderer, ComponentAdapter adapter) {
			// adapter.row is a view row, so the path follows the current expand and collapse state
			// of the tree.
			TreePath treePath = getPathForRow(adapter.row);
			if (treePath == null) {
				return false;
			}
			Object obj = treePath.getLastPathComponent();
			if (obj == null) {
				return false;
			}
			if (obj instanceof Action) {
				// Only Action rows are highlighted, and only while they are not complete deep.
				return !((Action) obj).isCompleteDeep();
			}
			return false;
		}
	}
	
    public ProvenanceNode getNode(MouseEvent e) {
        TreePath treePath = getPathForLocation(e.getX(), e.getY());
        if (treePath == null) {
        	return null;
        }
        Object obj = treePath.getLastPathComponent();
		if (obj instanceof Map.Entry) {
			return (ProvenanceNode) ((Map.Entry) obj).getKey();
		}
        else {
        	// Any node that is not a Map.Entry is cast to ProvenanceNode, so a FitsFile or Action
        	// node here throws a ClassCastException.
        	return (ProvenanceNode) obj;
        }
    }

}
