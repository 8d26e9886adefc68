package com.soldebex.pdf;

import com.soldebex.common.PDFNetException;

public class TemplateDocument implements AutoCloseable {

    static native void CancelConversion(long impl);

    static native void Destroy(long impl);

    static native long FillTemplateJson(long impl, String data_json);

    static native int GetConversionStatus(long impl);

    static native String GetErrorString(long impl);

    static native int GetNumWarnings(long impl);

    static native String GetTemplateKeysJson(long impl);

    static native String GetWarningString(long impl, int index);

    static native boolean IsCancelled(long impl);

    static native void FillTemplateJsonToOffice(long handle, String data_json, String save_path);

    /**
     * Zero means no native template is held or it was already released. After release, every call
     * passes 0 to native code.
     */
    private long handle;
    /**
     * Indicates that the conversion completed successfully.
     */
    public static final int e_success = 0;
    /**
     * Indicates that the conversion completed, but some content was not converted. Check
     * getWarningString() for more details.
     */
    public static final int e_incomplete = 1;
    /**
     * Indicates that the conversion failed. Check getErrorString() for details.
     */
    public static final int e_failure = 2;

    /**
     * Creates a new object without initializing the native resources
     *
     * @param handle a native handle to the object
     */
    public TemplateDocument(long handle) {
        // The handle is adopted as is and released by this object on close, destroy or finalize,
        // so it must not also be released through another wrapper.
        this.handle = handle;
    }

    /**
     * Creates a new Java object for a native handle. Meant for internal use only.
     *
     * @param handle a native handle to the object
     * @return a new Java object
     */
    public static TemplateDocument __Create(long handle) {
        // This has the same ownership as the constructor: the returned object releases the handle.
        return new TemplateDocument(handle);
    }

    /**
     * @return C++ pointer to this object.
     */
    public long __GetHandle() {
        return handle;
    }

    /**
     * Signals the engine to stop processing.
     */
    public void cancelConversion() throws PDFNetException {
        // This only signals the engine. Use isCancelled to find out whether the cancellation was
        // registered.
        CancelConversion(this.handle);
    }

    @Override
    public void close() throws PDFNetException {
        this.destroy();
    }

    public void destroy() throws PDFNetException {
        // Resetting the handle to 0 after Destroy makes release idempotent, so close, destroy and
        // finalize can all run without freeing twice.
        if (this.handle != 0) {
            Destroy(this.handle);

            this.handle = 0;
        }
    }

    /**
     * Fills in a template document with data from a JSON string.
     *
     * @param data_json JSON containing data to use for the template.
     * @return PDFDoc representation of the template.
     */
    public PDFDoc fillTemplateJson(String data_json) throws PDFNetException {
        // Each call wraps the native result in a new PDFDoc. This template keeps its own handle.
        return PDFDoc.__Create(FillTemplateJson(this.handle, data_json));
    }

    /**
     * Fills in a template document with data from a JSON string, and then saves the output.
     *
     * @param data JSON containing data to use for the template
     * @param save_path the file path where the output should be saved
     */
    public void fillTemplateJsonToOffice(String data, String save_path) throws PDFNetException {
        // The output is written to save_path instead of being returned as a document.
        FillTemplateJsonToOffice(this.handle, data, save_path);
    }

    @Override
    protected void finalize() {
        try {
            this.destroy();
        } catch (Throwable t) {
            // rethrow lets a checked exception from destroy leave finalize without a throws
            // clause.
            throw rethrow(t);
        }
    }

    public int getConversionStatus() throws PDFNetException {
        // Compare the result with e_success, e_incomplete and e_failure.
        return GetConversionStatus(this.handle);
    }

    /**
     * Gets a human-readable message describing why the conversion failed.
     *
     * @return Error message, if conversion failed.
     */
    public String getErrorString() throws PDFNetException {
        return GetErrorString(this.handle);
    }

    /**
     * Gets the number of warnings.
     *
     * @return The number of warnings.
     */
    public int getNumWarnings() throws PDFNetException {
        return GetNumWarnings(this.handle);
    }

    /**
     * Gets a JSON string containing the keys that are needed to fill this template.
     *
     * @return JSON string containing the needed keys.
     */
    public String getTemplateKeysJson() throws PDFNetException {
        return GetTemplateKeysJson(this.handle);
    }

    /**
     * Gets a detailed warning at index. Use getNumWarnings() to find out how many warnings
     * there are.
     *
     * @param index Which warning to get information about.
     * @return The warning string at the given index.
     */
    public String getWarningString(int index) throws PDFNetException {
        // Valid indexes run from 0 to getNumWarnings() - 1. With 3 warnings, these are 0, 1 and 2.
        return GetWarningString(this.handle, index);
    }

    /**
     * @return True if the conversion has been cancelled.
     */
    public boolean isCancelled() throws PDFNetException {
        return IsCancelled(this.handle);
    }

    // Rethrows any throwable without having to declare it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
