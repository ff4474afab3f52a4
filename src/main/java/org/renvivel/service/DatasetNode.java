package org.renvivel.service;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A reduced dataset: its name, its date and its products, each mapped to the root of its
 * provenance tree. Its children are its products.
 */
public class DatasetNode extends DefaultMutableTreeNode {

	private static final long serialVersionUID = 1L;

	private String name;
	private Date date;
	/**
	 * A LinkedHashMap keeps products in insertion order. Keys are the products; values are the
	 * roots of their provenance trees.
	 */
	private Map<ProvenanceNode, ProvenanceNode> products = new LinkedHashMap<ProvenanceNode, ProvenanceNode>();

	public DatasetNode(String name, Date date) {
		this.name = name;
		this.date = date;
	}

	public String getName() {
		return name;
	}

	public Date getDate() {
		return date;
	}

	public Map<ProvenanceNode, ProvenanceNode> getProducts() {
		return products;
	}

	@Override
	public int getChildCount() {
		return products.size();
	}
}
