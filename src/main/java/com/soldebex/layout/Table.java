package com.soldebex.layout;

import com.soldebex.common.PDFNetException;

/**
 * A Table represents 2 dimensional grid hosting cells.
 *
 */
public class Table extends ContentNode {

    /**
     * The handle from AddTable is used directly as the content-element handle, with no conversion
     * as in List.
     */
    Table(long handle) {
        super(handle);
    }

    /**
     * Adds a TableRow to this table.
     *
     * @return a new TableRow representing the added Table row.
     * @throws PDFNetException a PDFNet-related error has occurred.
     */
    public TableRow addTableRow() throws PDFNetException {
        return new TableRow(AddTableRow(handle));
    }


    /**
     * Gets the border thickness of this Table.
     *
     * @return the border thickness.
     * @throws PDFNetException a PDFNet-related error has occurred.
     */
    public double getBorderThickness() throws PDFNetException {
        return GetBorderThickness(handle);
    }


    /**
     * Gets the default row height of this Table.
     *
     * @return the default row height.
     * @throws PDFNetException a PDFNet-related error has occurred.
     */
    public double getDefaultRowHeight() throws PDFNetException {
        return GetDefaultRowHeight(handle);
    }


    /**
     * Gets the number of columns in this Table.
     *
     * @return the number of columns
     * @throws PDFNetException a PDFNet-related error has occurred.
     */
    public int getNumColumns() throws PDFNetException {
        // Read from native code on every call; no count is cached in Java.
        return GetNumColumns(handle);
    }


    /**
     * Gets the number of rows in this Table.
     *
     * @return the number of rows.
     * @throws PDFNetException a PDFNet-related error has occurred.
     */
    public int getNumRows() throws PDFNetException {
        return GetNumRows(handle);
    }


    /**
     * Gets a TableCell at the specified location
     *
     * @param row row of the cell to get
     * @param col column of the cell to get
     * @return A TableCell at the specified location
     * @throws PDFNetException a PDFNet-related error has occurred.
     */
    public TableCell getTableCell(int row, int col) throws PDFNetException {
        // No range check happens in Java. row and col go to native code as given, and the result
        // is wrapped without a zero check.
        return new TableCell(GetTableCell(handle, row, col));
    }


    /**
     * Sets the border thickness and color of this Table.
     *
     * @param thickness border thickness
     * @param r the red component of the color to use
     * @param g the green component of the color to use
     * @param b the blue component of the color to use
     * @throws IllegalArgumentException if any of the color values are invalid
     * @throws PDFNetException a PDFNet-related error has occurred.
     */
    public void setBorder(double thickness, int r, int g, int b) throws IllegalArgumentException, PDFNetException {
		// If this call throws, SetBorder is never reached and the table border stays unchanged.
		ColorChecks.checkRgb(r, g, b);
        SetBorder(handle, thickness, r, g, b);
    }

    /**
     * Sets the default column width of this table.
     *
     * @param width the default column width value.
     * @throws PDFNetException a PDFNet-related error has occurred.
     */
    public void setDefaultColumnWidth(double width) throws PDFNetException {
        SetDefaultColumnWidth(handle, width);
    }


    /**
     * Sets the default row height for all rows in this table.
     *
     * @param height the default row height.
     * @throws PDFNetException a PDFNet-related error has occurred.
     */
    public void setDefaultRowHeight(double height) throws PDFNetException {
        SetDefaultRowHeight(handle, height);
    }

    /**
     * These natives are package-private and take the table handle that the constructor passed to
     * super.
     */
    static native long AddTableRow(long h) throws PDFNetException;
    static native double GetBorderThickness(long h) throws PDFNetException;
    static native double GetDefaultRowHeight(long h) throws PDFNetException;
    static native int GetNumColumns(long h) throws PDFNetException;
    static native int GetNumRows(long h) throws PDFNetException;
    static native long GetTableCell(long h, int row, int col) throws PDFNetException;
    static native void SetBorder(long h, double thickness, int r, int g, int b) throws PDFNetException;
    static native void SetDefaultColumnWidth(long h, double width) throws PDFNetException;
    static native void SetDefaultRowHeight(long h, double height) throws PDFNetException;
}
