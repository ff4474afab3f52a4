package org.renvivel.gui;

import javax.swing.table.DefaultTableModel;

import nom.tam.fits.Fits;
import nom.tam.fits.HeaderCard;
import nom.tam.util.Cursor;

/**
 * The primary header of a FITS file, one row per card: keyword, value and comment.
 */
public class HeaderTableModel extends DefaultTableModel {

    private static final long serialVersionUID = 1L;

    /**
     * A table with no rows.
     */
    public HeaderTableModel() {
        // Three columns and zero rows.
        super(new Object[] { "Keyword", "Value", "Comment" }, 0);
    }

    public HeaderTableModel(String filename) throws Exception {
        this();
        // Try-with-resources closes the Fits even when reading fails; the exception still
        // propagates.
        try (Fits fits = new Fits(filename)) {
            // HDU 0 is the primary header; extension headers are not listed.
            Cursor<String, HeaderCard> cards = fits.getHDU(0).getHeader().iterator();
            while (cards.hasNext()) {
                HeaderCard card = cards.next();
                addRow(new Object[] { card.getKey(), card.getValue(), card.getComment() });
            }
        }
    }
}
