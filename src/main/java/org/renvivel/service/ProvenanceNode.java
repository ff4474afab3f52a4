package org.renvivel.service;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A file in a provenance tree; its children are the nodes it was made from. The command line and
 * the working directory that made it may be null.
 */
public class ProvenanceNode extends DefaultMutableTreeNode {

	private static final long serialVersionUID = 1L;

	private String name;
	private String fullName;
	private String category;
	private String cmdLine;
	private String workingDir;

	/**
	 * The fields have no setters and are fixed here; children are added through
	 * DefaultMutableTreeNode.
	 */
	public ProvenanceNode(String name, String fullName, String category, String cmdLine, String workingDir) {
		this.name = name;
		this.fullName = fullName;
		this.category = category;
		this.cmdLine = cmdLine;
		this.workingDir = workingDir;
	}

	public String getName() {
		return name;
	}

	public String getFullName() {
		return fullName;
	}

	public String getCategory() {
		return category;
	}

	public String getCmdLine() {
		return cmdLine;
	}

	public String getWorkingDir() {
		return workingDir;
	}
}
