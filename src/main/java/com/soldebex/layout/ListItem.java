package com.soldebex.layout;

import com.soldebex.common.PDFNetException;

public class ListItem extends ContentNode {

    /**
     * Shadows ContentElement.handle, as in List. This field holds the raw list item handle, and
     * the inherited one holds the converted content-element handle.
     */
    protected long handle;

    ListItem(long handle) throws PDFNetException {
        // Inherited methods such as asParagraph and getContentNodeIterator act on the converted
        // handle, not on the raw one.
        super(AsContentElement(handle));
        this.handle = handle;
    }

    /**
     * Adds a {@link List} to the list item. The new list is a nested sub list in this list item.
     *
     * @return a new List representing the added list.
     * @throws PDFNetException a PDFNet-related error has occurred.
     */
    public List addList() throws PDFNetException {
        return new List(AddList(handle));
    }

    /**
     * Adds a {@link Paragraph} to the list item.
     *
     * @return a new Paragraph representing the added paragraph.
     * @throws PDFNetException a PDFNet-related error has occurred.
     */
    public Paragraph addParagraph() throws PDFNetException {
        return new Paragraph(AddParagraph(handle));
    }

    /**
     * Gets the indentation level of the list item.
     * If the indentation level is greater than 0,
     * the list is a nested list within another list.
     *
     * @return an int with member value of the indentation level.
     * @throws PDFNetException a PDFNet-related error has occurred.
     */
    public int getIndentationLevel() throws PDFNetException {
        return Level(handle);
    }

    /**
     * Gets the index of this list item.
     *
     * @return an int with member value of the index.
     * @throws PDFNetException a PDFNet-related error has occurred.
     */
    public int getItemIndex() throws PDFNetException {
        return Index(handle);
    }

    /**
     * Gets the unique identifier of the sub list where this list item is located.
     *
     * @return an int with member value of the list item identifier.
     * @throws PDFNetException a PDFNet-related error has occurred.
     */
    public int getListIdentifier() throws PDFNetException {
        return Id(handle);
    }

    /**
     * Adds a {@link Paragraph} to the list item with the given text content.
     *
     * @param text a string to be added to the paragraph
     * @return a new Paragraph representing the added paragraph.
     * @throws PDFNetException a PDFNet-related error has occurred.
     */
    public Paragraph addParagraph(String text) throws PDFNetException {
        // Uses the same two-step pattern as FlowDocument.addParagraph(String). The paragraph stays
        // in the list item if addText throws.
        Paragraph paragraph = new Paragraph(AddParagraph(handle));
        paragraph.addText(text);
        return paragraph;
    }

    static native long AddList(long h) throws PDFNetException;
    static native long AddParagraph(long h) throws PDFNetException;
    static native long AsContentElement(long h) throws PDFNetException;
    static native int Id(long h) throws PDFNetException;
    static native int Index(long h) throws PDFNetException;
    static native int Level(long h) throws PDFNetException;
}
