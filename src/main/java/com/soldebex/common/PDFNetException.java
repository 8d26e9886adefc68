package com.soldebex.common;

/**
 * Thrown by the native engine when a call fails: a bad handle, a missing module or a bad argument.
 */
public class PDFNetException extends Exception {

    public PDFNetException(String message) {
        super(message);
    }
}
