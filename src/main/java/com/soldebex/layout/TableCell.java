package com.soldebex.layout;

import com.soldebex.common.PDFNetException;

import java.util.HashMap;

public class TableCell extends ContentNode {

    /**
     * The vertical alignment for cell-content.
     */
    public enum CellAlignmentVerticalVals {
        /**
         * Values start at 1 and no constant has 0, so fromValue returns null for 0 or for anything
         * outside 1 to 3.
         */
        e_alignment_top(1),
        e_alignment_center(2),
        e_alignment_bottom(3);

        final int value;

        /**
         * Filled in the static initializer, which runs after all constants are created, so every
         * constant is in the map before fromValue can be called.
         */
        private static HashMap valueMap = new HashMap();

        static {
            for (CellAlignmentVerticalVals e : CellAlignmentVerticalVals.values()) {
                valueMap.put(e.value, e);
            }
        }

        private CellAlignmentVerticalVals(int value) {
            this.value = value;
        }

        /**
         * HashMap.get returns null for a missing key, and the int is boxed to match the Integer
         * keys. Callers must therefore handle a null result.
         */
        static CellAlignmentVerticalVals fromValue(int value) {
            return (CellAlignmentVerticalVals) valueMap.get(value);
        }
    }

    /**
     * The horizontal alignment for cell-content.
     */
    public enum CellAlignmentHorizontalVals {
        /**
         * Uses the same numbering as the vertical enum, 1 to 3 with no 0, but the two sets are
         * separate and are not interchangeable.
         */
        e_alignment_left(1),
        e_alignment_middle(2),
        e_alignment_right(3);

        final int value;

        private static HashMap valueMap = new HashMap();

        static {
            for (CellAlignmentHorizontalVals e : CellAlignmentHorizontalVals.values()) {
                valueMap.put(e.value, e);
            }
        }

        private CellAlignmentHorizontalVals(int value) {
            this.value = value;
        }

        /**
         * Returns null for any value outside 1 to 3.
         */
        static CellAlignmentHorizontalVals fromValue(int value) {
            return (CellAlignmentHorizontalVals) valueMap.get(value);
        }
    }


    /**
     * The handle from AddParagraph's sibling AddTableCell or from the merge calls is used directly
     * as the content-element handle.
     */
    TableCell(long handle) {
        super(handle);
    }

    /**
     * Adds a Paragraph to this TableCell.
     *
     * @return A new Paragraph representing the added paragraph.
     * @throws PDFNetException a PDFNet-related error has occurred.
     */
    public Paragraph addParagraph() throws PDFNetException {
        return new Paragraph(AddParagraph(handle));
    }


    /**
     * Adds a Table to this TableCell.
     *
     * @return a new Table representing the added table
     * @throws PDFNetException a PDFNet-related error has occurred.
     */
    public Table addTable() throws PDFNetException {
        return new Table(AddTable(handle));
    }


    /**
     * Gets the border thickness of this TableCell.
     *
     * @return the border thickness.
     * @throws PDFNetException a PDFNet-related error has occurred.
     */
    public double getBorderThickness() throws PDFNetException {
        return GetBorderThickness(handle);
    }


    /**
     * Gets the height of this TableCell.
     *
     * @return the height
     * @throws PDFNetException a PDFNet-related error has occurred.
     */
    public double getHeight() throws PDFNetException {
        return GetHeight(handle);
    }


    /**
     * Gets the horizontal alignment of the {@link TableCell} contents.
     *
     * @return the horizontal alignment of the {@link TableCell} contents.
     * @throws PDFNetException a PDFNet-related error has occurred.
     */
    public CellAlignmentHorizontalVals getHorizontalAlignment() throws PDFNetException {
        // May return null if native code reports a number with no matching constant.
        return CellAlignmentHorizontalVals.fromValue(GetHorizontalAlignment(handle));
    }


    /**
     * Gets the vertical alignment of the {@link TableCell} contents.
     *
     * @return the vertical alignment of the {@link TableCell} contents.
     * @throws PDFNetException a PDFNet-related error has occurred.
     */
    public CellAlignmentVerticalVals getVerticalAlignment() throws PDFNetException {
        // May return null if native code reports a number with no matching constant.
        return CellAlignmentVerticalVals.fromValue(GetVerticalAlignment(handle));
    }


    /**
     * Gets the width of this TableCell.
     *
     * @return the width
     * @throws PDFNetException a PDFNet-related error has occurred.
     */
    public double getWidth() throws PDFNetException {
        return GetWidth(handle);
    }


    /**
     * Merges the specified number of cells below the current cell, and returns the final cell.
     *
     * @param num the number of cells to merge.
     * @return A TableCell to represent the current cell.
     * @throws PDFNetException a PDFNet-related error has occurred.
     */
    public TableCell mergeCellsDown(int num) throws PDFNetException {
        // num goes to native code unchecked. The returned cell is a new wrapper, and this wrapper
        // keeps its own handle unchanged.
        return new TableCell(MergeCellsDown(handle, num));
    }


    /**
     * Merges the specified number of cells to the right, and returns the final cell.
     *
     * @param num the number of cells to merge.
     * @return A TableCell to represent the current cell.
     * @throws PDFNetException a PDFNet-related error has occurred.
     */
    public TableCell mergeCellsRight(int num) throws PDFNetException {
        // num goes to native code unchecked. The returned cell is a new wrapper, and this wrapper
        // keeps its own handle unchanged.
        return new TableCell(MergeCellsRight(handle, num));
    }


    /**
     * Sets the background color of this TableCell.
     *
     * @param r the red component of the color to use
     * @param g the green component of the color to use
     * @param b the blue component of the color to use
     * @throws IllegalArgumentException if any of the color values are invalid
     * @throws PDFNetException a PDFNet-related error has occurred.
     */
    public void setBackgroundColor(int r, int g, int b) throws IllegalArgumentException, PDFNetException {
		// If this call throws, SetBackgroundColor is never reached and the cell background stays
		// unchanged.
		ColorChecks.checkRgb(r, g, b);
        SetBackgroundColor(handle, r, g, b);
    }

    /**
     * Sets the border thickness of this TableCell.
     *
     * @param thickness the border thickness.
     * @param r the red component of the color to use
     * @param g the green component of the color to use
     * @param b the blue component of the color to use
     * @throws PDFNetException a PDFNet-related error has occurred.
     */
    public void setBorder(double thickness, int r, int g, int b) throws PDFNetException {
        // The color components are passed to native code as given.
        SetBorder(handle, thickness, r, g, b);
    }


    /**
     * Sets the height of this TableCell.
     *
     * @param height the height
     * @throws PDFNetException a PDFNet-related error has occurred.
     */
    public void setHeight(double height) throws PDFNetException {
        SetHeight(handle, height);
    }


    /**
     * Sets the horizontal alignment of the {@link TableCell}  contents.
     *
     * @param align the horizontal alignment of the {@link TableCell}  contents.
     * @throws PDFNetException a PDFNet-related error has occurred.
     */
    public void setHorizontalAlignment(CellAlignmentHorizontalVals align) throws PDFNetException {
        // Sends the enum's value field, 1 to 3. A null align throws NullPointerException before
        // any native call.
        SetHorizontalAlignment(handle, align.value);
    }


    /**
     * Sets the vertical alignment of the {@link TableCell}  contents.
     *
     * @param align the vertical alignment of the {@link TableCell}  contents.
     * @throws PDFNetException a PDFNet-related error has occurred.
     */
    public void setVerticalAlignment(CellAlignmentVerticalVals align) throws PDFNetException {
        // Sends the enum's value field, 1 to 3. A null align throws NullPointerException before
        // any native call.
        SetVerticalAlignment(handle, align.value);
    }


    /**
     * Sets the width of this TableCell.
     *
     * @param width the width
     * @throws PDFNetException a PDFNet-related error has occurred.
     */
    public void setWidth(double width) throws PDFNetException {
        SetWidth(handle, width);
    }

    /**
     * Adds a paragraph to the table cell with the given text content.
     *
     * @param text the text string to be added to the paragraph.
     * @return a new Paragraph representing the added paragraph.
     * @throws PDFNetException a PDFNet-related error has occurred.
     */
    public Paragraph addParagraph(String text) throws PDFNetException {
        // The paragraph stays in the cell if addText throws, because nothing undoes the
        // AddParagraph call.
        Paragraph paragraph = new Paragraph(AddParagraph(handle));
        paragraph.addText(text);
        return paragraph;
    }

    static native long AddParagraph(long h) throws PDFNetException;
    static native long AddTable(long h) throws PDFNetException;
    static native double GetBorderThickness(long h) throws PDFNetException;
    static native double GetHeight(long h) throws PDFNetException;
    static native int GetHorizontalAlignment(long h) throws PDFNetException;
    static native int GetVerticalAlignment(long h) throws PDFNetException;
    static native double GetWidth(long h) throws PDFNetException;
    static native long MergeCellsDown(long h, int n) throws PDFNetException;
    static native long MergeCellsRight(long h, int n) throws PDFNetException;
    static native void SetBackgroundColor(long h, int r, int g, int b) throws PDFNetException;
    static native void SetBorder(long h, double thick, int r, int g, int b) throws PDFNetException;
    static native void SetHeight(long h, double height) throws PDFNetException;
    static native void SetHorizontalAlignment(long h, int align) throws PDFNetException;
    static native void SetVerticalAlignment(long h, int align) throws PDFNetException;
    static native void SetWidth(long h, double width) throws PDFNetException;
}
