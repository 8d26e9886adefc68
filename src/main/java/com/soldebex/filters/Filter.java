package com.soldebex.filters;

/**
 * An input stream of the engine, known to Java only by its native handle.
 */
public class Filter {

    private final long impl;

    public Filter(long impl) {
        this.impl = impl;
    }

    public long __GetHandle() {
        return impl;
    }
}
