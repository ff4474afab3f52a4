package org.renvivel.gui;

import java.awt.Color;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows the cells of an incomplete dataset in light gray text.
 */
public class IncompleteTableCellRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 1L;

	public IncompleteTableCellRenderer() {
		// DefaultTableCellRenderer keeps this as the unselected colour, so selected rows still use
		// the table's selection colour.
		setForeground(Color.LIGHT_GRAY);
	}
}
