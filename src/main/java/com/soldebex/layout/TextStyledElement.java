/*
 * Wraps a native layout handle with text styling getters and setters, each forwarding the
 * inherited handle to a matching static native method. Only setTextColor checks its colour
 * components in Java, through ColorChecks, before the native call.
 */
package com.soldebex.layout;

import com.soldebex.common.PDFNetException;

public class TextStyledElement extends ContentElement {

    /**
     * Native methods take the raw handle; the instance methods below supply the handle field
     * inherited from ContentElement.
     */
    static native String GetFontFace(long handle) throws PDFNetException;

    static native double GetFontSize(long handle) throws PDFNetException;

    static native boolean IsBold(long handle) throws PDFNetException;

    static native boolean IsItalic(long handle) throws PDFNetException;

    public static native void SetBackgroundColor(long handle, int r, int g, int b) throws PDFNetException;

    static native void SetBold(long handle, boolean value) throws PDFNetException;

    static native void SetFontFace(long handle, String value) throws PDFNetException;

    static native void SetFontSize(long handle, double value) throws PDFNetException;

    static native void SetItalic(long handle, boolean value) throws PDFNetException;

    static native void SetTextColor(long handle, int r, int g, int b) throws PDFNetException;

    /**
     * This constructor is package-private, so only code in com.soldebex.layout can wrap a native
     * handle in this type.
     */
    TextStyledElement(long handle) {
        super(handle);
    }

    public String getFontFace() throws PDFNetException {
        return GetFontFace(handle);
    }

    public double getFontSize() throws PDFNetException {
        return GetFontSize(handle);
    }

    public boolean isBold() throws PDFNetException {
        return IsBold(handle);
    }

    public boolean isItalic() throws PDFNetException {
        return IsItalic(handle);
    }

    public void setBackgroundColor(int r, int g, int b) throws PDFNetException {
        SetBackgroundColor(handle, r, g, b);
    }

    public void setBold(boolean value) throws PDFNetException {
        SetBold(handle, value);
    }

    public void setFontFace(String value) throws PDFNetException {
        SetFontFace(handle, value);
    }

    public void setFontSize(double value) throws PDFNetException {
        SetFontSize(handle, value);
    }

    public void setItalic(boolean value) throws PDFNetException {
        SetItalic(handle, value);
    }

    public void setTextColor(int r, int g, int b) throws IllegalArgumentException, PDFNetException {
        // The check runs before the native call, so r = 256 throws IllegalArgumentException naming
        // red, and SetTextColor is never reached.
        ColorChecks.checkRgb(r, g, b);
        SetTextColor(handle, r, g, b);
    }
}
