package com.soldebex.layout;

import com.soldebex.common.PDFNetException;

import java.util.HashMap;

/**
 * A Paragraph represents the layout characteristics of a paragraph of text.
 * Those characteristics include justification, indentation and margins.
 *
 */
public class Paragraph extends ContentNode {

    /**
     * The justification of the contents of a {@link Paragraph}.
     */
    public enum TextJustification {

        /**
         * getJustificationMode and setJustificationMode hard-code 0 to 3 instead of reading value.
         * If these numbers change, both methods must be edited to match.
         */
        e_text_justification_invalid(0),
        e_text_justify_left(1),
        e_text_justify_right(2),
        e_text_justify_center(3);

        final private int value;
        private static HashMap valueMap = new HashMap();
        static {
            for (TextJustification e : TextJustification.values()) {
                valueMap.put(e.value, e);
            }
        }

        TextJustification(int value) {
            this.value = value;
        }
    }

    /**
     * There is no handle conversion and no shadowing field, unlike List. The handle returned by
     * AddParagraph is used directly as the content-element handle.
     */
    Paragraph(long handle) {
        super(handle);
    }

    /**
     * Adds a tabstop to the tab stop array of this object.
     *
     * @param t the tab stop to add
     * @throws PDFNetException a PDFNet-related error has occurred.
     */
    public void addTabStop(double t) throws PDFNetException {
        AddTabStop(handle, t);
    }

    /**
     * Adds a {@link TextRun} to this object.
     *
     * @param text the text to be contained in the TextRun
     * @return the TextRun that was added.
     * @throws PDFNetException a PDFNet-related error has occurred.
     */
    public TextRun addText(String text) throws PDFNetException {
        // Each call adds a new TextRun. The returned wrapper is built from the native handle
        // without a zero check.
        return new TextRun(AddText(this.handle, text));
    }

    /**
     * Gets the border thickness of this object.
     *
     * @return the border thickness
     * @throws PDFNetException a PDFNet-related error has occurred.
     */
    public double getBorderThickness() throws PDFNetException {
        return GetBorderThickness(handle);
    }

    /**
     * Gets the default width of the tab stop.
     *
     * @return the default tab stop.
     * @throws PDFNetException a PDFNet-related error has occurred.
     */
    public double getDefaultTabStop() throws PDFNetException {
        return GetDefaultTabStop(handle);
    }

    /**
     * Gets the paragraph end indent.
     *
     * @return the paragraph end indent.
     * @throws PDFNetException a PDFNet-related error has occurred.
     */
    public double getEndIndent() throws PDFNetException {
        return GetEndIndent(handle);
    }

    /**
     * Gets the justification mode.
     *
     * @return The justification mode.
     * @throws PDFNetException a PDFNet-related error has occurred.
     */
    public TextJustification getJustificationMode() throws PDFNetException {
        // Any int other than 1, 2 or 3, including 0, is returned as e_text_justification_invalid
        // rather than raising an error.
        int jmd = GetJustificationMode(this.handle);
        if (jmd == 1) {
            return TextJustification.e_text_justify_left;
        } else if (jmd == 2) {
            return TextJustification.e_text_justify_right;
        } else if (jmd == 3) {
            return TextJustification.e_text_justify_center;
        }

        return TextJustification.e_text_justification_invalid;
    }

    /**
     * Gets the tab that would be used if location were used as an offset into the paragraph
     *
     * @param location The offset at which to query tab stops.
     * @return the tab that would be used if location were used as an offset into the paragraph.
     * @throws PDFNetException a PDFNet-related error has occurred.
     */
    public double getNextTabStop(double location) throws PDFNetException {
        return GetNextTabStop(handle, location);
    }

    /**
     * Gets the space after the paragraph.
     *
     * @return the space after the paragraph.
     * @throws PDFNetException a PDFNet-related error has occurred.
     */
    public double getSpaceAfter() throws PDFNetException {
        return GetSpaceAfter(handle);
    }

    /**
     * Gets the amount of space before the paragraph.
     *
     * @return the amount of space before the paragraph.
     * @throws PDFNetException a PDFNet-related error has occurred.
     */
    public double getSpaceBefore() throws PDFNetException {
        return GetSpaceBefore(handle);
    }

    /**
     * Gets the number of spaces to use when writing larger tab stops.
     *
     * @return the number of spaces that is presented for a tab presses.
     * @throws PDFNetException a PDFNet-related error has occurred.
     */
    public int getSpacesPerTab() throws PDFNetException {
        return GetSpacesPerTab(handle);
    }

    /**
     * Gets the paragraph's start indent.
     *
     * @return the paragraph's start indent.
     * @throws PDFNetException a PDFNet-related error has occurred.
     */
    public double getStartIndent() throws PDFNetException {
        return GetStartIndent(handle);
    }


    /**
     * Gets indent occurring after the first line.
     *
     * @return indent occurring after the first line.
     * @throws PDFNetException a PDFNet-related error has occurred.
     */
    public double getTextIndent() throws PDFNetException {
        return GetTextIndent(handle);
    }


    /**
     * Gets the status of whether the display order of the characters is right-to-left.
     *
     * @return true if right-to-left and false if otherwise
     * @throws PDFNetException a PDFNet-related error has occurred.
     */
    public boolean isDisplayRtl() throws PDFNetException {
        return IsDisplayRtl(handle);
    }


    /**
     * Sets the paragraph's border thickness and color.
     *
     * @param thickness the border thickness
     * @param r the red component of the color to use
     * @param g the green component of the color to use
     * @param b the blue component of the color to use
     * @throws PDFNetException a PDFNet-related error has occurred.
     */
    public void setBorder(double thickness, int r, int g, int b) throws PDFNetException {
        SetBorder(handle, thickness, r, g, b);
    }


    /**
     * Sets the tab stop to use if no tab stops are in use as a result of invoking addTabStop.
     *
     * @param tab_stop the tab stop to use.
     * @throws PDFNetException a PDFNet-related error has occurred.
     */
    public void setDefaultTabStop(double tab_stop) throws PDFNetException {
        SetDefaultTabStop(handle, tab_stop);
    }


    /**
     * Sets the status indicating whether the display order of the characters is right-to-left .
     *
     * @param is_display_rtl - true indicates the display order of the characters is right-to-left .
     * @throws PDFNetException a PDFNet-related error has occurred.
     */
    public void setDisplayRtl(boolean is_display_rtl) throws PDFNetException {
        SetDisplayRtl(handle, is_display_rtl);
    }


    /**
     * Sets the amount of space to indent from the end of the paragraph
     *
     * @param indent the amount to indent
     * @throws PDFNetException a PDFNet-related error has occurred.
     */
    public void setEndIndent(double indent) throws PDFNetException {
        SetEndIndent(handle, indent);
    }


    /**
     * Sets the justification mode
     *
     * @param jmd the justification mode to use
     * @throws PDFNetException a PDFNet-related error has occurred.
     */
    public void setJustificationMode(TextJustification jmd) throws PDFNetException {
        // A null argument throws NullPointerException at the switch, before any native call. A
        // constant added later without its own case would be sent as 0, the invalid value.
        int jmd_int = 0;
        switch( jmd ) {
            case e_text_justify_left:
                jmd_int = 1;
                break;
            case e_text_justify_right:
                jmd_int = 2;
                break;
            case e_text_justify_center:
                jmd_int = 3;
                break;
            case e_text_justification_invalid:
                jmd_int = 0;
                break;
        }
        // Sends only 0 to 3, matching the numbers decoded by getJustificationMode.
        SetJustificationMode(this.handle, jmd_int);
    }

    /**
     * Sets the space after the paragraph
     *
     * @param space_after the amount of space after the paragraph.
     * @throws PDFNetException a PDFNet-related error has occurred.
     */
    public void setSpaceAfter(double space_after) throws PDFNetException {
        SetSpaceAfter(handle, space_after);
    }

    /**
     * Sets the amount of space before the paragraph.
     *
     * @param space_before the amount of space before the paragraph.
     * @throws PDFNetException a PDFNet-related error has occurred.
     */
    public void setSpaceBefore(double space_before) throws PDFNetException {
        SetSpaceBefore(handle, space_before);
    }


    /**
     * Sets the number of spaces to use when writing larger tab stops.
     *
     * @param spt the number of spaces to use.
     * @throws PDFNetException a PDFNet-related error has occurred.
     */
    public void setSpacesPerTab(int spt) throws PDFNetException {
        SetSpacesPerTab(handle, spt);
    }


    /**
     * Sets the amount of space to indent from the start of the paragraph
     *
     * @param indent the amount to indent
     * @throws PDFNetException a PDFNet-related error has occurred.
     */
    public void setStartIndent(double indent) throws PDFNetException {
        SetStartIndent(handle, indent);
    }


    /**
     * Sets the amount to indent after the first line.
     *
     * @param indent the amount to indent
     * @throws PDFNetException a PDFNet-related error has occurred.
     */
    public void setTextIndent(double indent) throws PDFNetException {
        SetTextIndent(handle, indent);
    }


    /**
     * These public natives can be called with any handle, which bypasses the wrapper methods and
     * their handle.
     */
    public static native void AddTabStop(long h, double t) throws PDFNetException;
    static native long AddText(long h, String text) throws PDFNetException;
    public static native double GetBorderThickness(long h) throws PDFNetException;
    public static native double GetDefaultTabStop(long h) throws PDFNetException;
    public static native double GetEndIndent(long h) throws PDFNetException;
    /**
     * This is package-private and carries the raw 0 to 3 justification int. Outside code uses the
     * enum-based methods instead.
     */
    static native int GetJustificationMode(long h) throws PDFNetException;
    public static native double GetNextTabStop(long h, double location) throws PDFNetException;
    static native double GetSpaceAfter(long h) throws PDFNetException;
    static native double GetSpaceBefore(long h) throws PDFNetException;
    public static native int GetSpacesPerTab(long h) throws PDFNetException;
    public static native double GetStartIndent(long h) throws PDFNetException;
    public static native double GetTextIndent(long h) throws PDFNetException;
    public static native boolean IsDisplayRtl(long h) throws PDFNetException;
    public static native void SetBorder(long h, double thickness, int r, int g, int b) throws PDFNetException;
    public static native void SetDefaultTabStop(long h, double tab_stop) throws PDFNetException;
    public static native void SetDisplayRtl(long h, boolean is_display_rtl) throws PDFNetException;
    public static native void SetEndIndent(long h, double indent) throws PDFNetException;
    static native void SetJustificationMode(long h, int jmd) throws PDFNetException;
    static native void SetSpaceAfter(long h, double space_after) throws PDFNetException;
    static native void SetSpaceBefore(long h, double space_before) throws PDFNetException;
    public static native void SetSpacesPerTab(long h, int spt) throws PDFNetException;
    public static native void SetStartIndent(long h, double indent) throws PDFNetException;
    public static native void SetTextIndent(long h, double indent) throws PDFNetException;
}
