package com.soldebex.layout;

import com.soldebex.common.PDFNetException;

public class TextRun extends ContentElement {

    /**
     * Built from AddText's result, or by ContentElement.asTextRun when the native cast returns a
     * nonzero handle.
     */
    TextRun(long handle) {
        super(handle);
    }

    /**
     * Gets the text contents associated with this TextRun.
     *
     * @return the contained text string.
     * @throws PDFNetException a PDFNet-related error has occurred.
     */
    public String getText() throws PDFNetException {
        return GetText(handle);
    }


    /**
     * Sets the text contents of this TextRun .
     *
     * @param text the text string to be added to the TextRun.
     * @throws PDFNetException a PDFNet-related error has occurred.
     */
    public void setText(String text) throws PDFNetException {
        SetText(handle, text);
    }

    /**
     * Text is read from and written to the native object each time; nothing is cached in Java.
     */
    static native String GetText(long h) throws PDFNetException;
    static native void SetText(long h, String text) throws PDFNetException;
}
