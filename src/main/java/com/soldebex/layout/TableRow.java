package com.soldebex.layout;

import com.soldebex.common.PDFNetException;

public class TableRow extends ContentNode {

    TableRow(long handle) {
        super(handle);
    }

    /**
     * Adds a TableCell to this table row.
     *
     * @return a new TableCell representing the added TableCell.
     * @throws PDFNetException a PDFNet-related error has occurred.
     */
    public TableCell addTableCell() throws PDFNetException {
        // Uses the inherited ContentElement handle. TableRow declares no field of its own, so the
        // row handle and the content-element handle are the same value.
        return new TableCell(AddTableCell(this.handle));
    }

    /**
     * Gets the number of columns in the {@link TableRow}.
     *
     * @return the number of columns in the {@link TableRow}.
     * @throws PDFNetException a PDFNet-related error has occurred.
     */
    public int getNumColumns() throws PDFNetException {
        // Read from native code on every call; nothing is cached in Java.
        return GetNumColumns(this.handle);
    }

    /**
     * Sets the row height.
     *
     * @param height the height to be set.
     * @throws PDFNetException a PDFNet-related error has occurred.
     */
    public void setRowHeight(double height) throws PDFNetException {
        SetRowHeight(this.handle, height);
    }

    static native long AddTableCell(long h) throws PDFNetException;
    static native int GetNumColumns(long h) throws PDFNetException;
    static native void SetRowHeight(long h, double height) throws PDFNetException;
}
