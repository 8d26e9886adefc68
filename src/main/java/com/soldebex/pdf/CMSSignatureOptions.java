package com.soldebex.pdf;

import com.soldebex.common.PDFNetException;

public class CMSSignatureOptions implements AutoCloseable {

    static native void AddTimestampToken(long impl, byte[] signature);

    static native long Create();

    static native void Destroy(long impl);

    /**
     * Zero means no native object is held, either because none was set or because it was already
     * released.
     */
    private long handle;

    /**
     * Creates a new object without initializing the native resources
     *
     * @param handle a native handle to the object
     */
    public CMSSignatureOptions(long handle) {
        // The given handle is adopted as is, and this object releases it on close, destroy or
        // finalize.
        this.handle = handle;
    }

    /**
     * @return C++ pointer to this object.
     */
    public long __GetHandle() {
        return handle;
    }

    public void addTimestampToken(byte[] signature) throws PDFNetException {
        AddTimestampToken(this.handle, signature);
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

    public CMSSignatureOptions() throws PDFNetException {
        this.handle = Create();
    }

    // Rethrows any throwable without having to declare it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
