/*
 * Typed view of SVG conversion settings held in the inherited options dictionary under fixed keys.
 * Setters write one key and return this for chaining. Getters return the stored value, or a
 * per-key default when the key is missing or null. Flags fall back to true or false case by case,
 * text to an empty string and sizes to 0.0. getHandle exposes the dictionary's native handle to
 * code in the same package.
 */
package com.soldebex.pdf;

import com.soldebex.common.PDFNetException;
import com.soldebex.sdf.Obj;

public class SVGConvertOptions extends OptionsBase {
    public SVGConvertOptions() throws PDFNetException
    {
    }
    @Override
    final long getHandle() {
        // Package-visible and final, so only same-package code obtains the native dictionary
        // handle and subclasses cannot change it.
        return this.dict.__GetHandle();
    }
    public SVGConvertOptions setConvertLinks(boolean convert_links) throws PDFNetException {
        // Stored as a boolean; getConvertLinks reads it back with getBool.
        this.putBool("ConvertLinks", convert_links);
        return this;
    }
    public boolean getConvertLinks() throws PDFNetException {
        Obj val = this.dict.findObj("ConvertLinks");
        if (val == null || val.isNull()) {
            // Defaults to true, so links are reported as converted unless explicitly turned off.
            return true;
        } else {
            return val.getBool();
        }
    }
    public SVGConvertOptions setDefaultFontFamily(String default_font_family) throws PDFNetException
    {
        // Stored as text; getDefaultFontFamily reads it back with getAsPDFText.
        this.putText("DefaultFontFamily", default_font_family);
        return this;
    }
    public String getDefaultFontFamily() throws PDFNetException {
        Obj val = this.dict.findObj("DefaultFontFamily");
        if (val == null || val.isNull()) {
            // An empty string when unset, the same default as FallbackFontFamily and Lang.
            return "";
        } else {
            return val.getAsPDFText();
        }
    }
    public SVGConvertOptions setFallbackFontFamily(String fallback_font_family) throws PDFNetException
    {
        this.putText("FallbackFontFamily", fallback_font_family);
        return this;
    }
    public String getFallbackFontFamily() throws PDFNetException {
        Obj val = this.dict.findObj("FallbackFontFamily");
        if (val == null || val.isNull()) {
            return "";
        } else {
            return val.getAsPDFText();
        }
    }
    public SVGConvertOptions setFallbackHeight(double fallback_height) throws PDFNetException
    {
        // Stored as a number; getFallbackHeight reads it back with getNumber.
        this.putNumber("FallbackHeight", fallback_height);
        return this;
    }
    public double getFallbackHeight() throws PDFNetException {
        Obj val = this.dict.findObj("FallbackHeight");
        if (val == null || val.isNull()) {
            // Returns 0.0 when unset, so an unset height cannot be told apart from an explicit
            // 0.0.
            return 0.0;
        } else {
            return val.getNumber();
        }
    }
    public SVGConvertOptions setFallbackWidth(double fallback_width) throws PDFNetException
    {
        this.putNumber("FallbackWidth", fallback_width);
        return this;
    }
    public double getFallbackWidth() throws PDFNetException {
        Obj val = this.dict.findObj("FallbackWidth");
        if (val == null || val.isNull()) {
            // Same 0.0 default as the fallback height, with the same ambiguity between unset and
            // zero.
            return 0.0;
        } else {
            return val.getNumber();
        }
    }
    public SVGConvertOptions setForceSRGB(boolean force_srgb) throws PDFNetException
    {
        this.putBool("ForceSRGB", force_srgb);
        return this;
    }
    public boolean getForceSRGB() throws PDFNetException {
        Obj val = this.dict.findObj("ForceSRGB");
        if (val == null || val.isNull()) {
            // Unlike ConvertLinks, Inline and HonorIccProfile, this flag defaults to false when
            // unset.
            return false;
        } else {
            return val.getBool();
        }
    }
    public SVGConvertOptions setForcedHeight(double forced_height) throws PDFNetException
    {
        this.putNumber("ForcedHeight", forced_height);
        return this;
    }
    public double getForcedHeight() throws PDFNetException {
        Obj val = this.dict.findObj("ForcedHeight");
        if (val == null || val.isNull()) {
            // Returns 0.0 when unset, as every size getter in this class does.
            return 0.0;
        } else {
            return val.getNumber();
        }
    }
    public SVGConvertOptions setForcedWidth(double forced_width) throws PDFNetException
    {
        this.putNumber("ForcedWidth", forced_width);
        return this;
    }
    public double getForcedWidth() throws PDFNetException {
        Obj val = this.dict.findObj("ForcedWidth");
        if (val == null || val.isNull()) {
            // An unset forced width and a forced width of 0.0 both read back as 0.0.
            return 0.0;
        } else {
            return val.getNumber();
        }
    }
    public SVGConvertOptions setHonorIccProfile(boolean honor_icc_profile) throws PDFNetException
    {
        this.putBool("HonorIccProfile", honor_icc_profile);
        return this;
    }
    public boolean getHonorIccProfile() throws PDFNetException {
        Obj val = this.dict.findObj("HonorIccProfile");
        if (val == null || val.isNull()) {
            // Defaults to true when unset, matching ConvertLinks and Inline.
            return true;
        } else {
            return val.getBool();
        }
    }
    public SVGConvertOptions setInline(boolean to_inline) throws PDFNetException
    {
        this.putBool("Inline", to_inline);
        return this;
    }
    public boolean getInline() throws PDFNetException {
        Obj val = this.dict.findObj("Inline");
        if (val == null || val.isNull()) {
            // Returns true when the key is missing or null, so inlining is reported as on until
            // set to false.
            return true;
        } else {
            return val.getBool();
        }
    }
    public SVGConvertOptions setLang(String lang) throws PDFNetException
    {
        this.putText("Lang", lang);
        return this;
    }
    public String getLang() throws PDFNetException {
        Obj val = this.dict.findObj("Lang");
        if (val == null || val.isNull()) {
            // Returns an empty string when no language was stored.
            return "";
        } else {
            return val.getAsPDFText();
        }
    }
    /**
     * The configuration string goes to OptionsBase; the getters then read the same dictionary.
     */
    public SVGConvertOptions(String user_options) throws PDFNetException {
        super(user_options);
    }
}
