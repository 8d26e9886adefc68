package com.soldebex.sdf;

/**
 * A low-level document, known to Java only by its native handle.
 */
public class Doc {

    private final long impl;

    public Doc(long impl) {
        this.impl = impl;
    }

    public long __GetHandle() {
        return impl;
    }
}
