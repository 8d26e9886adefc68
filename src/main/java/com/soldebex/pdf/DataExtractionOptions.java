/*
 * Builds data extraction settings in the inherited options dictionary. Each setter writes one key
 * and returns this for chaining. Each getter returns the stored value, or a fixed default when the
 * key is missing or holds null. getHandle gives DataExtractionModule the dictionary's native
 * handle.
 */
package com.soldebex.pdf;

import com.soldebex.common.PDFNetException;
import com.soldebex.sdf.Obj;

public class DataExtractionOptions extends OptionsBase {
    public DataExtractionOptions() throws PDFNetException {
    }
    @Override
    final long getHandle() {
        // Package-visible so DataExtractionModule can pass this dictionary to native calls. Being
        // final, subclasses cannot substitute another handle.
        return this.dict.__GetHandle();
    }
    public DataExtractionOptions setDeepLearningAssist(boolean use_deep_learning_assist) throws PDFNetException {
        this.putBool("DeepLearningAssist", use_deep_learning_assist);
        return this;
    }
    public boolean getDeepLearningAssist() throws PDFNetException {
        Obj obj = this.dict.findObj("DeepLearningAssist");
        // Unset means off, so a freshly built options object reports false.
        if (obj == null || obj.isNull()) {
            return false;
        } else {
            return obj.getBool();
        }
    }
    public DataExtractionOptions setFormExtractionEngine(String engine) throws PDFNetException {
        this.putText("FormExtractionEngine", engine);
        return this;
    }
    public String getFormExtractionEngine() throws PDFNetException {
        Obj obj = this.dict.findObj("FormExtractionEngine");
        if (obj == null || obj.isNull()) {
            // The default is the text Form rather than an empty string, so an unset engine still
            // reads as a concrete value.
            return "Form";
        } else {
            return obj.getAsPDFText();
        }
    }
    public DataExtractionOptions setLanguage(String language) throws PDFNetException {
        this.putText("Language", language);
        return this;
    }
    public String getLanguage() throws PDFNetException {
        Obj obj = this.dict.findObj("Language");
        if (obj == null || obj.isNull()) {
            // An empty string means no language has been set.
            return "";
        } else {
            return obj.getAsPDFText();
        }
    }
    public DataExtractionOptions setOverlappingFormFieldBehavior(String behavior) throws PDFNetException {
        this.putText("OverlappingFormFieldBehavior", behavior);
        return this;
    }
    public String getOverlappingFormFieldBehavior() throws PDFNetException {
        Obj obj = this.dict.findObj("OverlappingFormFieldBehavior");
        if (obj == null || obj.isNull()) {
            // When unset, KeepNew is reported as the overlapping field behaviour.
            return "KeepNew";
        } else {
            return obj.getAsPDFText();
        }
    }
    public DataExtractionOptions setPages(String pages) throws PDFNetException {
        this.putText("Pages", pages);
        return this;
    }
    public String getPages() throws PDFNetException {
        Obj obj = this.dict.findObj("Pages");
        if (obj == null || obj.isNull()) {
            // Returns an empty string when unset. The stored text is not validated or parsed here.
            return "";
        } else {
            return obj.getAsPDFText();
        }
    }
    public DataExtractionOptions setPDFPassword(String password) throws PDFNetException {
        this.putText("PDFPassword", password);
        return this;
    }
    public String getPDFPassword() throws PDFNetException {
        Obj obj = this.dict.findObj("PDFPassword");
        if (obj == null || obj.isNull()) {
            // Returns an empty string when no password was stored, so an empty result cannot be
            // told apart from no password set.
            return "";
        } else {
            return obj.getAsPDFText();
        }
    }
    /**
     * The configuration string is handed to OptionsBase; the getters then read the same
     * dictionary.
     */
    public DataExtractionOptions(String user_options) throws PDFNetException {
        super(user_options);
    }
}
