/*
 * Tests the table models and tables of the gui package directly, mostly without showing a window.
 * These cover gray rows with message tooltips for incomplete datasets, the products and provenance
 * tree tables, the row popup menu and its actions, and selection ticks in the file table model.
 * Mouse events are built by hand at a given row, and cells are read row by row. Only the popup
 * test shows a frame, because a popup menu needs a showing owner.
 */
package org.renvivel.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.MouseEvent;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.jdesktop.swingx.treetable.TreeTableModel;
import org.junit.Test;
import org.renvivel.domain.Dataset;
import org.renvivel.domain.FitsFile;
import org.renvivel.service.DatasetNode;
import org.renvivel.service.ProvenanceNode;
import org.renvivel.util.JSONTools;

public class TablesTest {

	static MouseEvent at(JTable table, int row, int id, boolean popupTrigger) {
		// Places the event 5 pixels in and 2 pixels below the row's top edge, so getToolTipText
		// and the popup listener resolve it to that row.
		int y = table.getCellRect(row, 0, true).y + 2;
		return new MouseEvent(table, id, 0, 0, 5, y, 1, popupTrigger);
	}

	// a dataset night1 with the products master_bias.fits (with its command line and directory)
	// and master_flat.fits (with its directory only)
	static AutoResizeToContentTreeTable products() {
		// Each product is stored under itself as key. Expanded, the table has three rows: the
		// dataset, then master_bias.fits, then master_flat.fits.
		DatasetNode dataset = new DatasetNode("night1", new Date(0));
		ProvenanceNode bias = new ProvenanceNode("master_bias.fits", "/data/master_bias.fits", "MASTER_BIAS",
				"python bias.py", "/data");
		ProvenanceNode flat = new ProvenanceNode("master_flat.fits", "/data/master_flat.fits", "MASTER_FLAT", null, "/data");
		dataset.getProducts().put(bias, bias);
		dataset.getProducts().put(flat, flat);
		AutoResizeToContentTreeTable table = new AutoResizeToContentTreeTable(new ProductsTableModel(Arrays.asList(dataset)));
		table.expandAll();
		return table;
	}

	@Test
	public void incompleteDatasetsAreGrayWithTheirMessagesAsTooltip() throws Exception {
		List<?> datasets = (List<?>) JSONTools.fromJSON(DataFilterFrameTest.read("examples/simple-dataset.lml"));
		@SuppressWarnings("unchecked")
		AutoResizeToContentTable table = new AutoResizeToContentTable(new DatasetsTableModel((List<Dataset>) datasets));
		// Row 0 is the incomplete night1 dataset, and only column 1 there is drawn in the
		// incomplete style. Column 0 and the complete dataset in row 1 use other renderers.
		assertEquals(Color.LIGHT_GRAY, table.prepareRenderer(table.getCellRenderer(0, 1), 0, 1).getForeground());
		assertFalse(table.getCellRenderer(0, 0) instanceof IncompleteTableCellRenderer);
		assertFalse(table.getCellRenderer(1, 1) instanceof IncompleteTableCellRenderer);
		// Each message is followed by <br>. A dataset with no messages still yields the empty html
		// wrapper, as row 1 shows.
		assertEquals("<html>No dark frames found for night1<br>Only one flat field, at least three are advised<br></html>",
				table.getToolTipText(at(table, 0, MouseEvent.MOUSE_MOVED, false)));
		assertEquals("<html></html>", table.getToolTipText(at(table, 1, MouseEvent.MOUSE_MOVED, false)));
	}

	@Test
	public void productsTableShowsDatasetsWithTheirProducts() {
		AutoResizeToContentTreeTable table = products();
		assertEquals(3, table.getRowCount());
		assertEquals("night1", table.getValueAt(0, 0));
		// The expected text is built with the same pattern in the local time zone, so the check
		// holds in any zone.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").format(new Date(0)), table.getValueAt(0, 1));
		assertEquals("master_flat.fits", table.getValueAt(2, 0));
		// The tooltip of a product row is its full path.
		assertEquals("/data/master_bias.fits", table.getToolTipText(at(table, 1, MouseEvent.MOUSE_MOVED, false)));
		TreeTableModel model = table.getTreeTableModel();
		Object dataset = table.getPathForRow(0).getLastPathComponent();
		assertEquals(0, model.getIndexOfChild(model.getRoot(), dataset));
		// master_flat.fits is expected at index 1 under its dataset, after master_bias.fits.
		assertEquals(1, model.getIndexOfChild(dataset, table.getPathForRow(2).getLastPathComponent()));
	}

	@Test
	public void provenanceTableShowsTheTreeOfItsNode() {
		ProvenanceNode bias = new ProvenanceNode("master_bias.fits", "/data/master_bias.fits", "MASTER_BIAS", null, null);
		bias.add(new ProvenanceNode("bias1.fits", "/raw/bias1.fits", "BIAS", null, null));
		ProvenanceNode flat = new ProvenanceNode("master_flat.fits", "/data/master_flat.fits", "MASTER_FLAT", null, null);
		flat.add(new ProvenanceNode("flat1.fits", "/raw/flat1.fits", "FLAT", null, null));
		flat.add(new ProvenanceNode("flat2.fits", "/raw/flat2.fits", "FLAT", null, null));
		ProvenanceTableModel model = new ProvenanceTableModel(bias);
		AutoResizeToContentTreeTable table = new AutoResizeToContentTreeTable(model);
		table.expandAll();
		// Cells come row by row: name, then category. The bias node comes first, then its child.
		assertEquals(Arrays.asList("master_bias.fits", "MASTER_BIAS", "bias1.fits", "BIAS"), cells(table));
		model.setNode(flat);
		// The node sits at index 0 under the model's root, so the root is a level above the node
		// itself.
		assertEquals(0, model.getIndexOfChild(model.getRoot(), flat));
		// The tree must be expanded again after setNode, or the children would not be counted as
		// rows.
		table.expandAll();
		assertEquals(Arrays.asList("master_flat.fits", "MASTER_FLAT", "flat1.fits", "FLAT", "flat2.fits", "FLAT"),
				cells(table));
	}

	/**
	 * Only rows currently visible are read, so collapsed children are left out.
	 */
	static List<Object> cells(JTable table) {
		List<Object> cells = new ArrayList<Object>();
		for (int row = 0; row < table.getRowCount(); row++)
			for (int column = 0; column < table.getColumnCount(); column++)
				cells.add(table.getValueAt(row, column));
		return cells;
	}

	// the labels of the popup that a right click on the row shows, then the item of that label is chosen
	static List<String> popup(AutoResizeToContentTreeTable table, int row, String choose) throws Exception {
		List<String> labels = new ArrayList<String>();
		SwingUtilities.invokeAndWait(() -> {
			// The listener is called directly with a popup-trigger press on the event thread, so
			// no real mouse input is needed.
			new PopClickListener(table).mousePressed(at(table, row, MouseEvent.MOUSE_PRESSED, true));
			for (Window window : Window.getWindows())
				for (JPopupMenu menu : DataFilterFrameTest.all(window, JPopupMenu.class))
					if (menu.isVisible()) {
						for (JMenuItem item : DataFilterFrameTest.all(menu, JMenuItem.class))
							labels.add(item.getText());
						for (JMenuItem item : DataFilterFrameTest.all(menu, JMenuItem.class))
							if (item.getText().equals(choose))
								item.doClick();
						menu.setVisible(false);
					}
		});
		return labels;
	}

	static String clipboard() throws Exception {
		// Reads the system clipboard as text; the copy actions of the popup write there.
		return (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
	}

	@Test
	public void popupOffersTheActionsOfTheNode() throws Exception {
		AutoResizeToContentTreeTable table = products();
		JFrame frame = new JFrame();
		// A popup can only show on a visible owner, so the table is placed in a frame that is
		// shown.
		SwingUtilities.invokeAndWait(() -> {
			frame.add(table);
			frame.pack();
			frame.setVisible(true);
		});
		try {
			// master_bias.fits has a command line, so it is the one row also offered Copy command
			// line.
			assertEquals(Arrays.asList("Copy full path", "Open with fv", "Copy command line", "Open xterm"),
					popup(table, 1, "Copy full path"));
			assertEquals("/data/master_bias.fits", clipboard());
			popup(table, 1, "Copy command line");
			assertEquals("python bias.py", clipboard());
			// master_flat.fits has no command line, so that item is missing.
			assertEquals(Arrays.asList("Copy full path", "Open with fv", "Open xterm"), popup(table, 2, "Open xterm"));
			// Open xterm must start an xterm as a child process of this JVM. The finally block
			// ends the children so none outlive the test.
			assertTrue(ProcessHandle.current().children().anyMatch(p -> p.info().command().get().endsWith("xterm")));
		} finally {
			frame.dispose();
			ProcessHandle.current().children().forEach(ProcessHandle::destroy);
		}
	}

	@Test
	public void fileTableModelFollowsTheTicks() throws Exception {
		@SuppressWarnings("unchecked")
		List<FitsFile> files = (List<FitsFile>) JSONTools.fromJSON(DataFilterFrameTest.read("examples/night1-set.json"));
		FileTableModel model = new FileTableModel(files, false);
		assertEquals(Arrays.asList("Selected", "Filename", "Category"), Arrays.asList(model.getColumnName(0),
				model.getColumnName(1), model.getColumnName(2)));
		// Unticking row 0 drops the first file from the selection and keeps files 1 and 2.
		model.setValueAt(false, 0, model.SELECTION_COLUMN);
		assertEquals(files.subList(1, 3), model.getSelectedSof());
		FileTableModel readOnly = new FileTableModel(files, true);
		// A read-only model has no selection column, so column 0 holds the full file name. All
		// files count as selected.
		assertEquals(2, readOnly.getColumnCount());
		assertEquals("examples/science1.fits", readOnly.getValueAt(0, 0));
		assertTrue(readOnly.getSelectedSof().containsAll(files));
	}
}
