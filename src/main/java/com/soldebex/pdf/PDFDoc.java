package com.soldebex.pdf;

/**
 * A PDF document held by the native engine, such as the result of paginating a FlowDocument.
 */
public class PDFDoc {

    private long impl;

    private PDFDoc(long impl) {
        this.impl = impl;
    }

    /**
     * Wraps a native handle.
     */
    public static PDFDoc __Create(long impl) {
        return new PDFDoc(impl);
    }

    public long __GetHandle() {
        return impl;
    }
}
