/*
 * Tests the frame selection dialog by driving a real Swing GUI. Each test starts
 * DataFilterFrame.createGui on a background thread through a FutureTask. The test then waits for
 * dialogs by title and reads or changes their components on the event thread. It finishes by
 * pressing a closing button and reading the label that createGui returns. The helpers here (read,
 * all, cells) are shared with TablesTest.
 */
package org.renvivel.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.apache.commons.io.FileUtils;
import org.jdesktop.swingx.JXTreeTable;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.renvivel.domain.Dataset;
import org.renvivel.domain.FitsFile;
import org.renvivel.domain.SetOfFiles;
import org.renvivel.util.JSONTools;

public class DataFilterFrameTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Relative names resolve against the working directory, so the examples folder must sit there.
	 */
	static String read(String filename) throws Exception {
		return FileUtils.readFileToString(new File(filename), StandardCharsets.UTF_8);
	}

	static Dataset night1() throws Exception {
		// The .lml example parses to a JSON list, and the first entry is the night1 dataset.
		return (Dataset) ((List<?>) JSONTools.fromJSON(read("examples/simple-dataset.lml"))).get(0);
	}

	/**
	 * Depth-first search that adds each match before searching inside it. Every Swing component is
	 * a Container, so buttons and tables are searched too.
	 */
	static <T> List<T> all(Container container, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component c : container.getComponents()) {
			if (type.isInstance(c))
				found.add(type.cast(c));
			if (c instanceof Container)
				found.addAll(all((Container) c, type));
		}
		return found;
	}

	// the showing dialog of that title, once it shows
	static JDialog dialog(String title) throws Exception {
		// Polls about every 100 ms, up to 100 times (roughly ten seconds), because the dialog
		// appears asynchronously once createGui runs. A dialog that exists but is not yet showing
		// is skipped.
		for (int i = 0; i < 100; i++, Thread.sleep(100))
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle()))
					return (JDialog) w;
		throw new AssertionError("no dialog " + title);
	}

	static JButton button(Container container, String text) {
		// Throws NoSuchElementException when no button has that text.
		return all(container, JButton.class).stream().filter(b -> b.getText().equals(text)).findFirst().get();
	}

	// clicks the button later on the event thread, as it may open a modal dialog
	static void click(Container container, String text) {
		SwingUtilities.invokeLater(() -> button(container, text).doClick());
	}

	static String names(List<FitsFile> files) {
		List<String> names = new ArrayList<String>();
		for (FitsFile f : files)
			names.add(new File(f.getName()).getName());
		// Directories are stripped and the names go into a set, so duplicates collapse and order
		// is not that of the list.
		return new HashSet<String>(names).toString();
	}

	FutureTask<String> show(DataFilterFrame frame) {
		// createGui runs off the event thread because it blocks until the dialog closes. The tests
		// expect it to return the label of the button that closed it.
		FutureTask<String> gui = new FutureTask<String>(frame::createGui);
		new Thread(gui).start();
		return gui;
	}

	// saves through the file chooser to the file, answering a question to overwrite with the button,
	// or with closing its window where the answer is "Close"
	static void save(JDialog frameDialog, File file, String answer) throws Exception {
		// The click is queued with invokeLater, because Save as... opens a modal chooser that
		// would block invokeAndWait.
		click(frameDialog, "Save as...");
		JDialog chooser = dialog("Save");
		// Setting the file and approving must happen on the event thread. approveSelection closes
		// the chooser, and any overwrite question follows from that.
		SwingUtilities.invokeAndWait(() -> {
			all(chooser, JFileChooser.class).get(0).setSelectedFile(file);
			all(chooser, JFileChooser.class).get(0).approveSelection();
		});
		// A null answer means no overwrite question is expected, as when the file does not exist
		// yet.
		if ("Close".equals(answer)) {
			JDialog question = dialog("Confirm Overwrite");
			SwingUtilities.invokeLater(() -> question.dispatchEvent(new WindowEvent(question, WindowEvent.WINDOW_CLOSING)));
		} else if (answer != null)
			click(dialog("Confirm Overwrite"), answer);
		// The empty task returns only after the events queued before it have been handled, so the
		// caller reads the file after the save work has run.
		SwingUtilities.invokeAndWait(() -> {
		});
	}

	@Test(timeout = 60000)
	public void datasetReviewTicksFilesAndActions() throws Exception {
		// The third argument names the viewer program; the inspect test passes a script path here.
		DataFilterFrame frame = new DataFilterFrame(night1(), true, "fv");
		FutureTask<String> gui = show(frame);
		JDialog dialog = dialog("Select Frames");
		SwingUtilities.invokeAndWait(() -> {
			List<String> labels = new ArrayList<String>();
			for (JLabel label : all(dialog, JLabel.class))
				labels.add(label.getText());
			// The example dataset has no darks and a single flat, so the dialog lists both
			// shortfalls under the heading.
			assertTrue(labels.toString(), labels.containsAll(Arrays.asList("This dataset is incomplete:",
					"No dark frames found for night1", "Only one flat field, at least three are advised")));

			JXTreeTable tree = all(dialog, JXTreeTable.class).get(0);
			tree.expandAll();
			// Cells are read row by row, three columns each. The rows are science1.fits, the flat
			// group, flat1.fits, the bias group nested under it, and bias1.fits.
			assertEquals("[science1.fits, true, SCIENCE, flat, true, null, flat1.fits, true, FLAT, bias, true, null, "
					+ "bias1.fits, true, BIAS]", TablesTest.cells(tree).toString());
			// Highlighting a file (row 2, flat1.fits) fills the header table with its keywords,
			// for example OBJECT = flat1 in row 3.
			tree.setRowSelectionInterval(2, 2);
			JTable header = all(dialog, AutoResizeToContentTable.class).get(0);
			assertEquals("OBJECT", header.getValueAt(3, 0));
			assertEquals("flat1", header.getValueAt(3, 1));
			tree.setRowSelectionInterval(1, 1);
			// A group row such as row 1 has no header, so the table empties.
			assertEquals(0, header.getRowCount());

			button(dialog, "Deselect All").doClick();
			assertFalse(TablesTest.cells(tree).contains(true));
			button(dialog, "Select All").doClick();
			assertFalse(TablesTest.cells(tree).contains(false));
			// Unticking the flat group also unticks everything under it, including the nested bias
			// group and its file.
			tree.setValueAt(false, 1, 1);
			assertEquals("[science1.fits, true, SCIENCE, flat, false, null, flat1.fits, false, FLAT, bias, false, null, "
					+ "bias1.fits, false, BIAS]", TablesTest.cells(tree).toString());
		});
		click(dialog, "Pause");
		assertEquals("Pause", gui.get(10, TimeUnit.SECONDS));
		// After Pause, the selected dataset keeps only the files still ticked.
		assertEquals("[science1.fits]", names(frame.getSelectedDataset().getAllFiles()));
	}

	@Test(timeout = 60000)
	public void setOfFilesReviewSplitsTheSet() throws Exception {
		SetOfFiles sof = (SetOfFiles) JSONTools.fromJSON(read("examples/night1-set.json"));
		DataFilterFrame frame = new DataFilterFrame(sof, false, "fv");
		FutureTask<String> gui = show(frame);
		JDialog dialog = dialog("Select Frames");
		SwingUtilities.invokeAndWait(() -> {
			JXTreeTable tree = all(dialog, JXTreeTable.class).get(0);
			assertEquals("Purpose", tree.getColumnName(3));
			// Column 3 shows the purpose path of each file. Row 2 (bias1.fits) is used by night1
			// through flat, then bias.
			assertEquals("[night1/flat/bias]", tree.getValueAt(2, 3).toString());
			tree.setValueAt(false, 0, 1);
			// This frame offers no Pause button, so only Continue can close it.
			assertTrue(all(dialog, JButton.class).stream().noneMatch(b -> b.getText().equals("Pause")));
		});
		click(dialog, "Continue");
		assertEquals("Continue", gui.get(10, TimeUnit.SECONDS));
		// The unticked science1.fits is reported as rejected, and the rest as selected.
		assertEquals("[flat1.fits, bias1.fits]", names(frame.getSelectedFiles()));
		assertEquals("[science1.fits]", names(frame.getRejectedFiles()));
	}

	@Test(timeout = 60000)
	public void saveWritesTheSelectionAndAsksBeforeOverwriting() throws Exception {
		File file = new File(tmp.getRoot(), "selection.txt");
		FutureTask<String> gui = show(new DataFilterFrame(night1(), false, "fv"));
		JDialog dialog = dialog("Select Frames");
		// Unticking the flat group leaves only science1.fits, which the first save must write.
		SwingUtilities.invokeAndWait(() -> all(dialog, JXTreeTable.class).get(0).setValueAt(false, 1, 1));
		save(dialog, file, null);
		assertEquals("[science1.fits]", names(((Dataset) JSONTools.fromJSON(read(file.getPath()))).getAllFiles()));

		// This queued click runs before the click queued inside save, so the selection is complete
		// when the next save happens.
		click(dialog, "Select All");
		// Closing the overwrite question keeps the earlier file, which still holds one file.
		save(dialog, file, "Close");
		assertEquals(1, ((Dataset) JSONTools.fromJSON(read(file.getPath()))).getAllFiles().size());
		// Answering OK overwrites it with all three files.
		save(dialog, file, "OK");
		assertEquals(3, ((Dataset) JSONTools.fromJSON(read(file.getPath()))).getAllFiles().size());
		click(dialog, "Continue");
		gui.get(10, TimeUnit.SECONDS);

		// A set-of-files frame saves a SetOfFiles rather than a Dataset. The file already exists,
		// so the overwrite question is answered OK.
		gui = show(new DataFilterFrame((SetOfFiles) JSONTools.fromJSON(read("examples/night2-set.json")), false, "fv"));
		save(dialog("Select Frames"), file, "OK");
		assertEquals("night2", ((SetOfFiles) JSONTools.fromJSON(read(file.getPath()))).getDatasetName());
		click(dialog("Select Frames"), "Continue");
		gui.get(10, TimeUnit.SECONDS);
	}

	@Test(timeout = 60000)
	public void inspectStartsTheViewerOnTheHighlightedFile() throws Exception {
		File viewed = new File(tmp.getRoot(), "viewed.txt");
		File viewer = new File(tmp.newFolder("fits viewer"), "viewer.sh");
		// The script writes its arguments into viewed.txt. The folder name contains a space, so
		// the viewer path must reach the system intact.
		FileUtils.writeStringToFile(viewer, "#!/bin/sh\necho \"$@\" > " + viewed + "\n", StandardCharsets.UTF_8);
		viewer.setExecutable(true);
		// The first pass uses the script as viewer; the second uses an empty viewer, which must
		// fail visibly.
		for (String fitsViewer : new String[] { viewer.getPath(), "" }) {
			FutureTask<String> gui = show(new DataFilterFrame(night1(), false, fitsViewer));
			JDialog dialog = dialog("Select Frames");
			// Inspect with no row highlighted must only warn.
			click(dialog, "Inspect");
			click(dialog("No data selected"), "OK");
			SwingUtilities.invokeAndWait(() -> all(dialog, JXTreeTable.class).get(0).setRowSelectionInterval(0, 0));
			click(dialog, "Inspect");
			// With an empty viewer the start fails and an error dialog opens. Otherwise the loop
			// waits up to about ten seconds for the script's output.
			if (fitsViewer.isEmpty())
				click(dialog("Runtime error"), "OK");
			else
				for (int i = 0; i < 100 && !viewed.exists(); i++)
					Thread.sleep(100);
			click(dialog, "Continue");
			gui.get(10, TimeUnit.SECONDS);
		}
		// Only the first pass writes here. The viewer received the highlighted file's path as its
		// one argument.
		assertEquals("examples/science1.fits\n", read(viewed.getPath()));
	}
}
