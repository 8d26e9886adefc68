package com.soldebex.pdf;

import com.soldebex.common.PDFNetException;
import com.soldebex.sdf.Obj;

public class MergeXFDFOptions extends OptionsBase {
    public MergeXFDFOptions() throws PDFNetException
    {
    }
    @Override
    final long getHandle() {
        // Native code receives the handle of the backing dictionary.
        return this.dict.__GetHandle();
    }
    /**
     * Forces importing of annotations that do not match according to their unique identifier (NM),
     * or through a matching object reference in PageRef.
     *
     * @param force If true, the merge will import the annotations even if they do not match.
     * @return The same object with modifications.
     */
    public MergeXFDFOptions setForce(boolean force) throws PDFNetException {
        // The value is stored under "Force", the key that getForce reads. A renamed key would
        // silently read as the default.
        this.putBool("Force", force);
        return this;
    }

    /**
     * @return Value for whether to force importing of annotations that do not match.
     */
    public boolean getForce() throws PDFNetException {
        Obj val = this.dict.findObj("Force");
        // An absent or null entry reads as false, so callers cannot tell an unset key from an
        // explicit false.
        if (val == null || val.isNull()) {
            return false;
        } else {
            return val.getBool();
        }
    }

    /**
     * Indicates whether to use non-standard PDF rotation behavior.
     *
     * @param use_non_standard_rotation Whether to use non-standard rotation or not.
     * @return The object with this option set.
     */
    public MergeXFDFOptions setUseNonStandardRotation(boolean use_non_standard_rotation) throws PDFNetException {
        this.putBool("UseNonStandardRotation", use_non_standard_rotation);
        return this;
    }

    /**
     * @return Value for whether to use non-standard PDF rotation behavior.
     */
    public boolean getUseNonStandardRotation() throws PDFNetException {
        Obj val = this.dict.findObj("UseNonStandardRotation");
        // This uses the same false default as Force when the key is absent or null.
        if (val == null || val.isNull()) {
            return false;
        } else {
            return val.getBool();
        }
    }
    /**
     * Constructor to build the options with a configuration string.
     *
     * @param inputOptions Input options.
     */
    public MergeXFDFOptions(String inputOptions) throws PDFNetException {
        // Builds the options from a configuration string passed to OptionsBase.
        super(inputOptions);
    }
}
