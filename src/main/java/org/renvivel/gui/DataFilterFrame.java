/*
 * Shows a modal dialog where a user reviews the files of a Dataset or SetOfFiles in a tree table,
 * marks which to keep, views the FITS header of a highlighted file, saves a text listing, or opens
 * the file in an external viewer. A constructor picks the tree model and gathers any
 * incompleteness messages. createGui must be called next: it builds the layout, blocks until the
 * dialog closes and returns the label of the pressed button. While the dialog is open,
 * valueChanged records the highlighted file in highlightedFilename, which Inspect in
 * actionPerformed reads. Afterwards the getters read the selection back from the same model.
 */
package org.renvivel.gui;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;
import org.renvivel.domain.Dataset;
import org.renvivel.domain.FitsFile;
import org.renvivel.domain.SetOfFiles;
import org.renvivel.util.JSONTools;
import org.renvivel.util.ReflexException;
import org.jdesktop.swingx.JXTreeTable;

public class DataFilterFrame extends JFrame implements ActionListener, ComponentListener, TreeSelectionListener
{
    static final Logger logger = Logger.getLogger(DataFilterFrame.class);

    private static final long serialVersionUID = -1158939770051374977L;
    
    private static final String SELECT_ALL = "Select All";
    private static final String DESELECT_ALL = "Deselect All";
    private static final String SAVE = "Save as...";
    private static final String INSPECT = "Inspect";
    public static final String CONTINUE = "Continue";
    public static final String PAUSE = "Pause";
    /**
     * Lines shown above the tables under an "incomplete" heading; an empty or null list shows no
     * heading at all.
     */
    private List<String> messages;
    /**
     * When true, the dialog offers a Pause button next to Continue.
     */
    private boolean displayPause;

    /**
     * Program run by Inspect with the highlighted file as its only argument.
     */
    private String fitsViewer;

    private JXTreeTable fileTable;
    private JTable headerTable;
    private AbstractTreeTableModelWithSelection tableModel;
    /**
     * Name of the file node last highlighted in the tree, or null when no file node is
     * highlighted; set by valueChanged and read by Inspect.
     */
    private String highlightedFilename;
    /**
     * Kept so the dialog created in createGui can be referenced outside that method.
     */
    private JDialog dialog;
    public DataFilterFrame(Dataset so, boolean displayPause, String fitsViewer) throws ReflexException
    {
        super();
        
        highlightedFilename = null;
        // A completely filled dataset gets an empty message list, so createGui adds no warning
        // heading; otherwise the dataset's own messages are shown, and these may be null.
        if (so.isCompleteDeep()) {
            messages = new ArrayList<>();
        } else {
            messages = so.getMessages();
        }
        this.displayPause = displayPause;
        this.fitsViewer = fitsViewer;
        tableModel = new SOTableTreeModel(so);
    }
    
    public DataFilterFrame(SetOfFiles sof, boolean displayPause, String fitsViewer) throws ReflexException
    {
        super();
        
        highlightedFilename = null;
        // A set of files carries no completeness messages, so the warning area always stays empty.
        messages = new ArrayList<>();
        this.displayPause = displayPause;
        this.fitsViewer = fitsViewer;
        this.tableModel = new SoFTableTreeModel(sof);
    }
    
    public String createGui() throws ReflexException
    {
        fileTable = new AutoResizeToContentTreeTable(tableModel);
        // The later setSelectionMode call on the table replaces this single-interval mode, so only
        // one row can be highlighted at a time.
        fileTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
        fileTable.addTreeSelectionListener(this);
        fileTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        fileTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        fileTable.setHorizontalScrollEnabled(true);
        JScrollPane fileScrollPane = new JScrollPane();
        fileScrollPane.getViewport().add(fileTable);

        fileScrollPane.setPreferredSize(new Dimension(800, 400));
        fileScrollPane.setMaximumSize(new Dimension(1000, 600));
        fileScrollPane.setMinimumSize(new Dimension(600, 300));

        headerTable = new AutoResizeToContentTable();
        headerTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        headerTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        JScrollPane headerScrollPane = new JScrollPane();
        headerScrollPane.getViewport().add(headerTable);
    
        headerScrollPane.setPreferredSize(new Dimension(600, 400));
        headerScrollPane.setMaximumSize(new Dimension(1000, 600));
        headerScrollPane.setMinimumSize(new Dimension(300, 300));

        GridBagLayout grid = new GridBagLayout();
        JPanel contentPane = new JPanel(grid);

        GridBagConstraints c = new GridBagConstraints();
        int row = 0;

        // Each label takes one grid row spanning three columns; with two messages, the heading
        // lands at row 0, the messages at rows 1 and 2, and row ends at 3 for the tables.
        if (messages != null && messages.size() > 0) {
            c.gridx = 0;
            c.gridy = row;
            row++;
            c.gridwidth = 3;
            c.gridheight = 1;
            JLabel l = new JLabel("This dataset is incomplete:");
            Font curFont = l.getFont();
            // Heading and messages use the current font in bold, two points larger, e.g. 12
            // becomes 14.
            l.setFont(new Font(curFont.getFontName(), Font.BOLD, curFont.getSize() + 2));
            contentPane.add(l, c);

            for (String message : messages) {
                c.gridx = 0;
                c.gridy = row;
                row++;
                c.gridwidth = 3;
                c.gridheight = 1;
                l = new JLabel(message);
                l.setFont(new Font(curFont.getFontName(), Font.BOLD, curFont.getSize() + 2));
                contentPane.add(l, c);
            }
        }
        
        c.gridx = 0;
        c.gridy = row;
        c.gridwidth = 3;
        c.gridheight = 3;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.fill = GridBagConstraints.BOTH;
        // The file table fills columns 0 to 2 and three rows starting at row, and its weights of
        // 1.0 let it take spare space when the dialog grows.
        contentPane.add(fileScrollPane, c);

        c.gridx = 3;
        c.gridy = row;
        c.gridwidth = 3;
        c.gridheight = 3;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.fill = GridBagConstraints.BOTH;
        // The header table sits beside the file table in columns 3 to 5, on the same three rows
        // and with the same weights.
        contentPane.add(headerScrollPane, c);

        c.weightx = 0;
        c.weighty = 0;
        c.fill = GridBagConstraints.NONE;
        c.gridx = 0;
        // Buttons go on the row just below the two tables, i.e. row + 3, one grid cell each, with
        // weights reset so they stay at their natural size.
        c.gridy = row + 3;
        c.gridheight = 1;
        c.gridwidth = 1;
        JButton selectAll = new JButton(SELECT_ALL);
        selectAll.addActionListener(this);
        contentPane.add(selectAll, c);

        c.gridx = 1;
        JButton deselectAll = new JButton(DESELECT_ALL);
        deselectAll.addActionListener(this);
        contentPane.add(deselectAll, c);

        c.gridx = 2;
        c.gridy = row + 3;
        c.gridheight = 1;
        c.gridwidth = 1;
        JButton save = new JButton(SAVE);
        save.addActionListener(this);
        contentPane.add(save, c);
        
        c.gridx = 3;
        c.gridy = row + 3;
        c.gridheight = 1;
        c.gridwidth = 1;
        JButton preview = new JButton(INSPECT);
        preview.addActionListener(this);
        contentPane.add(preview, c);

        Object[] buttons;
        if (displayPause) {
            buttons = new Object[] { CONTINUE, PAUSE };
        } else {
            buttons = new Object[] { CONTINUE };
        }

        // The option pane supplies the Continue and optional Pause buttons; its value becomes the
        // chosen label.
        final JOptionPane optionPane = new JOptionPane(contentPane, JOptionPane.PLAIN_MESSAGE, JOptionPane.DEFAULT_OPTION, null, buttons);

        // createDialog returns a modal dialog, so setVisible below blocks until the user presses a
        // button or closes the window.
        dialog = optionPane.createDialog(this, "Select Frames");
        dialog.pack();
        dialog.doLayout();
        dialog.setAlwaysOnTop(true);
        dialog.setResizable(true);
        Dimension minSize = new Dimension(800, 600);
        dialog.setMinimumSize(minSize);
        // The size is set after pack, so the dialog opens at 800 by 600 rather than at its packed
        // size.
        dialog.setSize(minSize);

        dialog.addComponentListener(this);
        dialog.setVisible(true);
        // Runs only after the modal dialog has closed; the option pane keeps its value after
        // disposal.
        dialog.dispose();

        String res = (String) optionPane.getValue();
        // Closing the window without pressing a button leaves the value null, which is treated as
        // Continue.
        if (res == null) {
            res = CONTINUE;
        }

        return res;
    }
    
    @Override
    public void actionPerformed(ActionEvent e)
    {
        // Buttons are told apart by their label text, which is also their action command, so
        // renaming a label constant changes the matching here too.
        String cmd = e.getActionCommand();

        if (cmd.equals(SELECT_ALL)) {
            ((AbstractTreeTableModelWithSelection)fileTable.getTreeTableModel()).selectAll();
            fileTable.repaint();
        } else if (cmd.equals(DESELECT_ALL)) {
            ((AbstractTreeTableModelWithSelection)fileTable.getTreeTableModel()).deselectAll();
            fileTable.repaint();
        } else if (cmd.equals(SAVE)) {
            JFileChooser fc = new JFileChooser();
            fc.setFileSelectionMode(JFileChooser.FILES_ONLY);

            // The default file name below is only filled in when the model's selection is a
            // Dataset.
            Object selection = tableModel.getSelection();

            // set the default file name
            if (selection instanceof Dataset) {
                // Builds the name from the chooser's current directory, e.g. "/data", a separator
                // and the dataset name "run1", giving "/data/run1.txt".
                String filename = fc.getCurrentDirectory() + System.getProperty("file.separator") + ((Dataset) selection).getDatasetName() + ".txt";
                fc.setSelectedFile(new File(filename));
            }

            int returnVal = fc.showSaveDialog(this);

            if (returnVal == JFileChooser.APPROVE_OPTION) {
                File file = fc.getSelectedFile();
                // Show confirmation if file exists
                if (file.exists()) {
                    int response = JOptionPane.showConfirmDialog(this, "Overwrite existing file?", "Confirm Overwrite", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);

                    // Cancelling or closing the confirmation leaves the existing file untouched.
                    if (response != JOptionPane.OK_OPTION) {
                        return;
                    }
                }

                try {
                    String content;
                    if (selection instanceof Dataset) {
                        content = ((Dataset) selection).toFormattedString(false);
                    } else if (selection instanceof List<?>) {
                        content = ((SetOfFiles) selection).toFormattedString(false);
                    } else {
                        content = selection.toString();
                    }
                    // Any failure while building or writing the text is shown in an error box, and
                    // the dialog stays open.
                    FileUtils.writeStringToFile(file, content);
                } catch (Exception ex) {
                    JOptionPane.showMessageDialog(this, ex.getMessage(), "Unable to save file", JOptionPane.ERROR_MESSAGE);
                    return;
                }
            }
        } else if (cmd.equals(INSPECT)) {
            // Inspect needs a file node highlighted in the tree; valueChanged clears this name for
            // any other node.
            if (highlightedFilename == null) {
                JOptionPane.showMessageDialog(this, "Please highlight a frame", "No data selected", JOptionPane.WARNING_MESSAGE);
                return;
            }

            // An empty viewer setting yields an error box instead of an attempt to start a
            // program.
            if (fitsViewer.equals("")) {
                JOptionPane.showMessageDialog(this,
                        "No FITS viewer configured: define the workflow parameter $FITS_VIEWER or configure the actor parameter",
                        "Runtime error",
                        JOptionPane.ERROR_MESSAGE);
                return;
            }

            // Passing an array runs the viewer directly with the file name as one argument, so
            // spaces in the path need no quoting.
            String[] command = { fitsViewer, highlightedFilename };
            try {
                // The viewer is started without waiting for it to finish, so the dialog stays
                // usable while it runs.
                Runtime.getRuntime().exec(command);
            } catch (IOException ex) {
                JOptionPane.showMessageDialog(this, ex.getMessage(), "Runtime error", JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    @Override
    public void valueChanged(TreeSelectionEvent e)
    {
        try {
            // The cast fails for non-file nodes, and the lead path is null when the selection is
            // cleared; both cases end in the catch blocks below.
            FitsFile f = (FitsFile) e.getNewLeadSelectionPath().getLastPathComponent();
            String filename = f.getName();
            if (filename == null) {
                return;
            }
            highlightedFilename = filename;
            HeaderTableModel model = new HeaderTableModel(filename);
            // A new header model is built from the file name for every highlighted file.
            headerTable.setModel(model);
        } catch (ClassCastException ex) {
            // the highlighted node is not a file
            highlightedFilename = null;
            // An empty header model clears the header table so it no longer shows the previous
            // file.
            HeaderTableModel model = new HeaderTableModel();
            headerTable.setModel(model);
        } catch (Exception ex) {
            // Any other failure, such as a cleared selection or an unreadable header, also resets
            // the highlight and header table.
            highlightedFilename = null;
            HeaderTableModel model = new HeaderTableModel();
            headerTable.setModel(model);
        }

    }

    @Override
    public void componentHidden(ComponentEvent e) {
    }

    @Override
    public void componentMoved(ComponentEvent e) {
    }

    @Override
    public void componentResized(ComponentEvent e) {
    }

    @Override
    public void componentShown(ComponentEvent e) {
    }



    /**
     * Reads the model's current selection state, which the Select All and Deselect All buttons
     * change, so it reflects the user's choices once createGui has returned.
     */
    public SetOfFiles getSelectedFiles()
    {
        return tableModel.getSelectedFiles();
    }
    
    public SetOfFiles getRejectedFiles()
    {
        // Returns the files the model holds as not selected, the complement of getSelectedFiles.
        return tableModel.getNotSelectedFiles();
    }
    
    public static void main(String[] args)
    {
        try {
            // Reads the dataset file named by the first argument, or a fixed default path when no
            // argument is given.
            String content = FileUtils.readFileToString(new File(args.length > 0 ? args[0] : "/home/jdoe/test/reflex/simple-dataset.lml"));
            // The JSON content is expected to hold a list of datasets, and only the first one is
            // shown.
            List<Dataset> loso = (List<Dataset>) JSONTools.fromJSON(content);
            Dataset so = loso.get(0);

            DataFilterFrame f = new DataFilterFrame(so, false, "fv");
            // Blocks until the dialog closes, and then the frame is released.
            f.createGui();
            f.dispose();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Dataset getSelectedDataset()
    {
        // Reads the selected dataset from the same model as the other getters, so it is also meant
        // to be called after createGui returns.
        return tableModel.getSelectedDataset();
    }
    
}
