package com.soldebex.pdf;

import com.soldebex.common.PDFNetException;
import com.soldebex.sdf.Obj;

/**
 * Class for managing Text Diff options
 */
public class TextDiffOptions extends OptionsBase {

    public TextDiffOptions() throws PDFNetException {
    }

    @Override
    final long getHandle() {
        // Native code receives the handle of the backing dictionary. Getters return a default when
        // a key is absent or null, without storing it.
        return this.dict.__GetHandle();
    }

    /**
     * If set, formatting changes will be highlighted, even if the text itself was not updated as
     * well.
     *
     * @param compare_styles Whether to compare styles.
     * @return The object with this option set.
     */
    public TextDiffOptions setCompareStyles(boolean compare_styles)
            throws PDFNetException {
        this.putBool("CompareStyles", compare_styles);
        return this;
    }

    /**
     * Gets whether to compare styles.
     *
     * @return Whether to compare styles.
     */
    public boolean getCompareStyles() throws PDFNetException {
        Obj val = this.dict.findObj("CompareStyles");
        if (val == null || val.isNull()) {
            // An unset key reads as false. CompareUsingZOrder and ExtraMoveHighlight share this
            // default.
            return false;
        } else {
            return val.getBool();
        }
    }

    /**
     * Use highlight color to overlay content that has the same text but is located in a different
     * z-order position on the page. If not set, a z-order change will not be counted as a
     * difference when comparing documents.
     *
     * @param use_z_order Whether to use z-order.
     * @return The object with this option set.
     */
    public TextDiffOptions setCompareUsingZOrder(boolean use_z_order)
            throws PDFNetException {
        this.putBool("CompareUsingZOrder", use_z_order);
        return this;
    }

    /**
     * Gets whether to use z-order.
     *
     * @return whether to use z-order.
     */
    public boolean getCompareUsingZOrder() throws PDFNetException {
        Obj val = this.dict.findObj("CompareUsingZOrder");
        if (val == null || val.isNull()) {
            return false;
        } else {
            return val.getBool();
        }
    }

    /**
     * Sets the highlight color to use in the output PDF representing a position where text has been
     * moved, or new content has been inserted.
     *
     * @param color The color to use.
     * @return The object with this option set.
     */
    public TextDiffOptions setExtraMoveColor(ColorPt color)
            throws PDFNetException {
        // A color is stored as one number by OptionsBase.toNumber and read back by toColorPt, so
        // the setter and getter must keep using this same pair.
        this.dict.putNumber("ExtraMoveColor", OptionsBase.toNumber(color));
        return this;
    }

    /**
     * Gets the highlight color to use to represent a position where text has been moved, or new
     * content has been inserted.
     *
     * @return The highlight color.
     */
    public ColorPt getExtraMoveColor() throws PDFNetException {
        Obj val = this.dict.findObj("ExtraMoveColor");
        if (val == null || val.isNull()) {
            // An unset key returns this fixed number converted by toColorPt. The default is not
            // stored.
            return OptionsBase.toColorPt(-69040.0);
        } else {
            return OptionsBase.toColorPt(val.getNumber());
        }
    }

    /**
     * If set, any detected new content or text that has been moved will have a highlight of the
     * opacity specified in setExtraMoveOpacity() added in addition to any content added in the
     * inserted content color.
     *
     * @param extra_move_highlight If the extra move highlight should be turned on.
     * @return The object with this option set.
     */
    public TextDiffOptions setExtraMoveHighlight(boolean extra_move_highlight)
            throws PDFNetException {
        this.putBool("ExtraMoveHighlight", extra_move_highlight);
        return this;
    }

    /**
     * Gets whether the extra move highlight should be turned on.
     *
     * @return Whether the extra move highlight is turned on.
     */
    public boolean getExtraMoveHighlight() throws PDFNetException {
        Obj val = this.dict.findObj("ExtraMoveHighlight");
        if (val == null || val.isNull()) {
            return false;
        } else {
            return val.getBool();
        }
    }

    /**
     * If the extra move highlight is being used, then this opacity value is used.
     *
     * @param opacity Opacity value.
     * @return The object with this option set.
     */
    public TextDiffOptions setExtraMoveOpacity(double opacity)
            throws PDFNetException {
        // The value is stored as given, with no range check here.
        this.dict.putNumber("ExtraMoveOpacity", opacity);
        return this;
    }

    /**
     * Gets the opacity used for the extra move highlight.
     *
     * @return The opacity value.
     */
    public double getExtraMoveOpacity() throws PDFNetException {
        Obj val = this.dict.findObj("ExtraMoveOpacity");
        if (val == null || val.isNull()) {
            // An unset key reads as 0.8.
            return 0.8;
        } else {
            return val.getNumber();
        }
    }

    /**
     * Sets whether to show placeholders.
     *
     * @param show_placeholders If placeholders should be shown.
     * @return The object with this option set.
     */
    public TextDiffOptions setShowPlaceholders(
            boolean show_placeholders) throws PDFNetException {
        this.putBool("ShowPlaceholders", show_placeholders);
        return this;
    }

    /**
     * Gets whether to show placeholders.
     *
     * @return Whether to show placeholders.
     */
    public boolean getShowPlaceholders() throws PDFNetException {
        Obj val = this.dict.findObj("ShowPlaceholders");
        if (val == null || val.isNull()) {
            // An unset key reads as true, so hiding placeholders needs an explicit false.
            return true;
        } else {
            return val.getBool();
        }
    }

    /**
     * Adds a zone that will be ignored.
     *
     * @param rects       The zone that will be ignored for comparing.
     * @param page_number The page number to which this zone belongs to.
     * @return The object with this option set.
     */
    public TextDiffOptions addIgnoreZonesForPage(RectCollection rects,
            int page_number) throws PDFNetException {
        // page_number is 1-based but stored 0-based: page 1 becomes index 0, and page 3 becomes 2.
        // putZones rejects page 0 (index -1). All pages share the "IgnoreZones" key,
        // and the index tells them apart.
        this.putZones("IgnoreZones", rects, page_number - 1);
        return this;
    }

    /**
     * Sets the color to use for text in document A that is not in document B.
     *
     * @param color The color to use.
     * @return The object with this option set.
     */
    public TextDiffOptions setColorA(ColorPt color)
            throws PDFNetException {
        // This uses the same encoding as ExtraMoveColor: toNumber on write and toColorPt on read.
        this.dict.putNumber("ColorA", OptionsBase.toNumber(color));
        return this;
    }

    /**
     * Gets the color that was set for color A.
     *
     * @return The color used for color A.
     */
    public ColorPt getColorA() throws PDFNetException {
        Obj val = this.dict.findObj("ColorA");
        if (val == null || val.isNull()) {
            // As with ExtraMoveColor, an unset key returns a fixed number through toColorPt
            // without storing it.
            return OptionsBase.toColorPt(-1.682873E06);
        } else {
            return OptionsBase.toColorPt(val.getNumber());
        }
    }

    /**
     * Sets the color to use for text in document B that is not in document A.
     *
     * @param color The color to use.
     * @return The object with this option set.
     */
    public TextDiffOptions setColorB(ColorPt color)
            throws PDFNetException {
        this.dict.putNumber("ColorB", OptionsBase.toNumber(color));
        return this;
    }

    /**
     * Gets the color that was set for color B.
     *
     * @return The color used for color B.
     */
    public ColorPt getColorB() throws PDFNetException {
        Obj val = this.dict.findObj("ColorB");
        if (val == null || val.isNull()) {
            return OptionsBase.toColorPt(-1.0688974E07);
        } else {
            return OptionsBase.toColorPt(val.getNumber());
        }
    }

    /**
     * Sets the opacity to use for text in document A that is not in document B.
     *
     * @param opacity Opacity value.
     * @return The object with this option set.
     */
    public TextDiffOptions setOpacityA(double opacity)
            throws PDFNetException {
        this.dict.putNumber("OpacityA", opacity);
        return this;
    }

    /**
     * Gets the opacity that was set for opacity A.
     *
     * @return The opacity used for opacity A.
     */
    public double getOpacityA() throws PDFNetException {
        Obj val = this.dict.findObj("OpacityA");
        if (val == null || val.isNull()) {
            // An unset key reads as 0.5, the same default as OpacityB.
            return 0.5;
        } else {
            return val.getNumber();
        }
    }

    /**
     * Sets the opacity to use for text in document B that is not in document A.
     *
     * @param opacity Opacity value.
     * @return The object with this option set.
     */
    public TextDiffOptions setOpacityB(double opacity)
            throws PDFNetException {
        // The value is stored as given, with no range check, just like OpacityA.
        this.dict.putNumber("OpacityB", opacity);
        return this;
    }

    /**
     * Gets the opacity that was set for opacity B.
     *
     * @return The opacity used for opacity B.
     */
    public double getOpacityB() throws PDFNetException {
        Obj val = this.dict.findObj("OpacityB");
        if (val == null || val.isNull()) {
            return 0.5;
        } else {
            return val.getNumber();
        }
    }

    /**
     * Constructor to build the text diff options with a configuration string.
     *
     * @param inputOptions Input options.
     */
    public TextDiffOptions(String inputOptions) throws PDFNetException {
        // Builds the options from a configuration string passed to OptionsBase.
        super(inputOptions);
    }
}
