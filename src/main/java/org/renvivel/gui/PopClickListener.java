/*
 * Shows a context menu over a table when the platform's popup trigger fires, checking both press
 * and release because platforms raise the trigger on different events. The path offered comes from
 * the table's tooltip text at the click point. When the table is an AutoResizeToContentTreeTable,
 * the node under the pointer also supplies a command line and a working directory. doPop builds a
 * fresh menu for each click with the viewer name "fv". The menu's actionPerformed matches the
 * event's action command against each item to copy text to the system clipboard or to start an
 * external process.
 */
package org.renvivel.gui;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTable;

import org.renvivel.service.ProvenanceNode;

class PopClickListener extends MouseAdapter { 
	JTable table;

	/**
	 * The command-line and directory items are added only when their values are non-null, so those
	 * fields may stay null.
	 */
	class PopUpDemo extends JPopupMenu implements ActionListener {  
		JMenuItem copyItem, openItem, cmdLineItem, openDirItem;  
		String fullPath;
		String fitsViewer;
		String cmdLine;
		String dir;

		public PopUpDemo(String fullPath, String cmdLine, String dir, String fitsViewer) {  
			this.fullPath = fullPath;
			this.fitsViewer = fitsViewer;
			copyItem = new JMenuItem("Copy full path");
			copyItem.addActionListener(this);
			add(copyItem);
			// A menu item's action command defaults to its label, and actionPerformed tells items
			// apart only by that command, so every label here must be distinct.
			openItem = new JMenuItem("Open with " + fitsViewer);
			openItem.addActionListener(this);
			add(openItem);
			if (cmdLine != null) {
				this.cmdLine = cmdLine;
				cmdLineItem = new JMenuItem("Copy command line");
				cmdLineItem.addActionListener(this);
				add(cmdLineItem);
			}
			if (dir != null) {
				this.dir = dir;
				openDirItem = new JMenuItem("Open xterm");
				openDirItem.addActionListener(this);
				add(openDirItem);
			}
		}  
		
		public void actionPerformed(ActionEvent ev) {
			// Each branch compares command strings rather than the event source, following the
			// item order copy, open, command line, directory.
			if (ev.getActionCommand().equals(copyItem.getActionCommand())) {
				Clipboard clpbrd =  Toolkit.getDefaultToolkit().getSystemClipboard(); 
				clpbrd.setContents(new StringSelection(fullPath), null) ;
			} else if (ev.getActionCommand().equals(openItem.getActionCommand())) {
				// Passed as an array so a path with spaces reaches the viewer as one argument.
				String[] command = { fitsViewer, fullPath };
				try {
					// exec starts the viewer without waiting for it; only a failure to launch
					// reaches the dialog below.
					Runtime.getRuntime().exec(command);
				} catch (IOException ex) {
					JOptionPane.showMessageDialog(this,
							ex.getMessage(),
							"Runtime error",
							JOptionPane.ERROR_MESSAGE); 
				}
			} else if (cmdLineItem != null && ev.getActionCommand().equals(cmdLineItem.getActionCommand())) {
				Clipboard clpbrd =  Toolkit.getDefaultToolkit().getSystemClipboard(); 
				clpbrd.setContents(new StringSelection(cmdLine), null) ;
			} else if (ev.getActionCommand().equals(openDirItem.getActionCommand())) {
				// Quote the directory so the shell treats it as a single literal argument
				final String quotedDir = "'" + dir.replace("'", "'\\''") + "'";
				// For a dir of /data/it's the shell text becomes cd '/data/it'\''s'; bash, which
				// closes the quote, adds an escaped quote and reopens it, then leaves an
				// interactive bash in that directory.
				final String[] command = {"xterm", "-e", "cd " + quotedDir + "; bash"};
				try {
					Runtime.getRuntime().exec(command);
				} catch (IOException ex) {
					JOptionPane.showMessageDialog(this,
						    ex.getMessage(),
						    "Runtime error",
						    JOptionPane.ERROR_MESSAGE); 
				}
			} else {
				// Reached only for an unmatched command, and it has effect only when assertions
				// are enabled.
				assert(false);
			}
		}
	}  

	public PopClickListener(JTable productsTable) {
		table = productsTable;
	}
	@Override
	public void mousePressed(MouseEvent e) {
		if ( e.isPopupTrigger() ) {
			// The tooltip at the click point is used as the file's full path.
			String text = table.getToolTipText(e);
			String cmdLine = null;
			String workingDir = null;
			if (table instanceof AutoResizeToContentTreeTable) {
				ProvenanceNode node = ((AutoResizeToContentTreeTable) table).getNode(e);
				cmdLine = node.getCmdLine();
				workingDir = node.getWorkingDir();
			}
			doPop(e, text, cmdLine, workingDir);
		}
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		if ( e.isPopupTrigger() ) {
			String fullPath = table.getToolTipText(e);
			String cmdLine = null;
			String workingDir = null;
			if (table instanceof AutoResizeToContentTreeTable) {
				ProvenanceNode node = ((AutoResizeToContentTreeTable) table).getNode(e);
				cmdLine = node.getCmdLine();
				workingDir = node.getWorkingDir();
			}
			doPop(e, fullPath, cmdLine, workingDir);
		}
	}

	private void doPop(MouseEvent e, String fullPath, String cmdLine, String dir) {
		// A new menu is built on each trigger, so it always reflects the row under the pointer.
		PopUpDemo menu = new PopUpDemo(fullPath, cmdLine, dir, "fv");
		menu.show(e.getComponent(), e.getX(), e.getY());
	}
}
