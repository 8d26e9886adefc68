package com.soldebex.layout;

import com.soldebex.common.PDFNetException;

import java.util.HashMap;

/**
 * A List represents a numbered or bulleted list in a {@link FlowDocument}.
 *
 */
public class List extends ContentNode {

    /**
     * Defines which numbering style is used by List items.
     */
    public enum ListItemNumberFormat {

        /**
         * These int values are what setNumberFormat sends to native code, so renumbering a
         * constant changes which format is selected.
         */
        e_none(0),
        e_decimal(1),
        e_lower_roman(2),
        e_upper_roman(3),
        e_lower_letter(4),
        e_upper_letter(5),
        e_ordinal(6),
        e_ordinal_text(7),
        e_chinese_counting(8),
        e_chinese_counting_thousand(9),
        e_cardinal_text(10),
        e_decimal_zero(11);
        final int value;
        /**
         * Maps each int value to its constant. The keys are boxed Integers taken from the value
         * field.
         */
        private static HashMap valueMap = new HashMap();
        static {
            for (ListItemNumberFormat e : ListItemNumberFormat.values()) {
                valueMap.put(e.value, e);
            }
        }

        ListItemNumberFormat(int value) {
            this.value = value;
        }
    }

    /**
     * Shadows ContentElement.handle. This field holds the raw list handle used by List's own
     * native calls, while the inherited field holds the converted content-element handle.
     */
    protected long handle;

    List(long handle) throws PDFNetException {
        // The base class receives the AsContentElement conversion, so inherited methods such as
        // asParagraph, getContentNodeIterator and getTextStyledElement act on that form, not on
        // the list handle.
        super(AsContentElement(handle));
        this.handle = handle;
    }

    /**
     * Add a {@link ListItem} to the list
     *
     * @return a new ListItem representing the added list item.
     * @throws PDFNetException a PDFNet-related error has occurred.
     */
    public ListItem addItem() throws PDFNetException {
        return new ListItem(AddItem(handle));
    }

    /**
     * Continue a previous list instead of starting a new one.
     *
     * @throws PDFNetException a PDFNet-related error has occurred.
     */
    public void continueList () throws PDFNetException {
        ContinueList(handle);
    }

    /**
     * Gets the indentation level of the list.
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
     * Gets a {@link TextStyledElement} representing the list's label.
     *
     * @return a TextStyledElement.
     * @throws PDFNetException a PDFNet-related error has occurred.
     */
    public TextStyledElement getLabelStyle() throws PDFNetException {
        // Recomputes the same conversion the constructor passed to super, instead of reading the
        // inherited field.
        return new TextStyledElement(AsContentElement(handle));
    }

    /**
     * Gets the unique identifier of this list.
     *
     * @return an int with member value of the list identifier.
     * @throws PDFNetException a PDFNet-related error has occurred.
     */
    public int getListIdentifier () throws PDFNetException {
        return Id(handle);
    }

    /**
     * Sets the global start index of the list.
     *
     * @param start_index the global start index of the list.
     * @throws PDFNetException a PDFNet-related error has occurred.
     */
    public void setStartIndex(int start_index) throws PDFNetException {
        SetStartIndex(handle, start_index);
    }

    /**
     * Sets the number string format of the list items.
     *
     * @param format The format of the list item number string.
     * @throws PDFNetException a PDFNet-related error has occurred.
     */
    public void setNumberFormat(ListItemNumberFormat format) throws PDFNetException {
        // Same as the three-argument form with suffix "." and the current style font not used. A
        // null format throws NullPointerException before any native call.
        SetNumberFormat(handle, format.value, ".", false);
    }

    /**
     * Sets the number string format of list items and the suffix string.
     *
     * @param format The format of the list item number string.
     * @param suffix The string after the list item number.
     * @param should_use_current_style_font Indicates whether the current style font is used for the list label.
     * @throws PDFNetException a PDFNet-related error has occurred.
     */
    public void setNumberFormat(ListItemNumberFormat format, String suffix, boolean should_use_current_style_font) throws PDFNetException {
        // The suffix string is passed to native code as given.
        SetNumberFormat(this.handle, format.value, suffix, should_use_current_style_font);
    }

    static native long AddItem(long h) throws PDFNetException;
    static native long AsContentElement(long h) throws PDFNetException;
    static native void ContinueList(long h) throws PDFNetException;
    static native int Id(long h) throws PDFNetException;
    static native int Level(long h) throws PDFNetException;
    static native void SetNumberFormat(long h, int format, String suffix, boolean should_use_current_style_font) throws PDFNetException;
    static native void SetStartIndex(long h, int start_index) throws PDFNetException;
}
