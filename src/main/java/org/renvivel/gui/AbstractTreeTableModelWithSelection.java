package org.renvivel.gui;

import org.jdesktop.swingx.treetable.AbstractTreeTableModel;
import org.renvivel.domain.Dataset;
import org.renvivel.domain.SetOfFiles;

/**
 * A tree table model whose files can be ticked and unticked.
 */
public abstract class AbstractTreeTableModelWithSelection extends AbstractTreeTableModel {

    /**
     * The root goes to AbstractTreeTableModel unchanged.
     */
    public AbstractTreeTableModelWithSelection(Object root) {
        super(root);
    }

    public abstract void selectAll();

    public abstract void deselectAll();

    /**
     * The ticked part of the model, as the dataset or set of files that it shows.
     */
    public abstract Object getSelection();

    /**
     * Both return a SetOfFiles, so callers receive files with their purposes, not tree nodes.
     */
    public abstract SetOfFiles getSelectedFiles();

    public abstract SetOfFiles getNotSelectedFiles();

    public abstract Dataset getSelectedDataset();
}
