/*
 * Extends ConversionOptions with a single font face setting, stored as text under FontFace and
 * read back as an empty string when unset.
 */
package com.soldebex.pdf;

import com.soldebex.common.PDFNetException;
import com.soldebex.sdf.Obj;

public class MarkdownToPDFOptions extends ConversionOptions {
    public MarkdownToPDFOptions() throws PDFNetException
    {
        super();
    }
    public MarkdownToPDFOptions setFontFace(String font_face) throws PDFNetException {
        // Returns this, so the setter can be chained with inherited conversion setters.
        this.putText("FontFace", font_face);
        return this;
    }
    public String getFontFace() throws PDFNetException {
        Obj val = this.dict.findObj("FontFace");
        if (val == null || val.isNull()) {
            return "";
        } else {
            return val.getAsPDFText();
        }
    }
}
