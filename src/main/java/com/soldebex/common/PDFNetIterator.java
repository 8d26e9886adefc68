package com.soldebex.common;

import java.util.Iterator;

/**
 * Base of the iterators over native collections. Subclasses keep the native iterator handle in
 * {@code handle} and build the element that NextD returns.
 */
public abstract class PDFNetIterator<T> implements Iterator<T> {

    protected long handle;

    public boolean hasNext() {
        return HasNext(handle);
    }

    protected static native boolean HasNext(long it);
    protected static native long Clone(long it);
    protected static native long NextD(long it);
}
