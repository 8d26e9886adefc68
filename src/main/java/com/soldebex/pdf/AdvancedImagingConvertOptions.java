package com.soldebex.pdf;

import com.soldebex.common.PDFNetException;
import com.soldebex.sdf.Obj;

/**
 * Class for managing Advanced Imaging convert options.
 */
public class AdvancedImagingConvertOptions extends OptionsBase {

    public AdvancedImagingConvertOptions() throws PDFNetException {
    }

    @Override
    final long getHandle() {
        // Native code receives the handle of the backing options dictionary, so every value set
        // here travels with it.
        return this.dict.__GetHandle();
    }

    /**
     * Sets the default DPI.
     *
     * @param dpi The DPI to use.
     * @return The same object with modifications.
     */
    public AdvancedImagingConvertOptions setDefaultDPI(double dpi) throws PDFNetException {
        // The value is stored under "Default-dpi", the same key that getDefaultDPI reads back.
        this.putNumber("Default-dpi", dpi);
        return this;
    }

    /**
     * Gets the default DPI.
     *
     * @return The default DPI.
     */
    public double getDefaultDPI() throws PDFNetException {
        Obj val = this.dict.findObj("Default-dpi");
        // An absent or null entry reads as 72.0. This default is not written into the dictionary.
        if (val == null || val.isNull()) {
            return 72.0;
        } else {
            return val.getNumber();
        }
    }

    /**
     * Constructor to build the convert options with a configuration string.
     *
     * @param inputOptions Input options.
     */
    public AdvancedImagingConvertOptions(String inputOptions) throws PDFNetException {
        super(inputOptions);
    }
}
