package com.soldebex.sdf;

import com.soldebex.common.PDFNetException;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A value of an options dictionary: null, bool, number, text, array or dictionary. It lives in
 * Java; its handle is a number unique to this object, never 0.
 */
public class Obj {

    private static final AtomicLong last = new AtomicLong();
    private final long handle = last.incrementAndGet();
    private final Object value;

    /**
     * @param value null, a Boolean, a Number, a String, a java.util.List of Obj (an array) or a
     *              java.util.Map of String to Obj (a dictionary).
     */
    public Obj(Object value) {
        this.value = value instanceof Number ? (Object) ((Number) value).doubleValue() : value;
    }

    public long __GetHandle() {
        return handle;
    }

    public boolean isNull() {
        return value == null;
    }

    public boolean getBool() throws PDFNetException {
        return as(Boolean.class);
    }

    public double getNumber() throws PDFNetException {
        return as(Double.class);
    }

    public String getAsPDFText() throws PDFNetException {
        return as(String.class);
    }

    /** Number of elements of an array. */
    public int size() throws PDFNetException {
        return as(List.class).size();
    }

    /** Element i of an array. */
    public Obj getAt(int i) throws PDFNetException {
        return (Obj) as(List.class).get(i);
    }

    /** Appends to an array. */
    @SuppressWarnings("unchecked")
    public void pushBack(Obj o) throws PDFNetException {
        as(List.class).add(o);
    }

    /** The dictionary entry under key, or null when there is none. */
    public Obj findObj(String key) throws PDFNetException {
        return (Obj) as(Map.class).get(key);
    }

    /** Puts an entry into a dictionary, replacing any entry under key. */
    @SuppressWarnings("unchecked")
    public void put(String key, Obj o) throws PDFNetException {
        as(Map.class).put(key, o);
    }

    public void putNumber(String key, double number) throws PDFNetException {
        put(key, new Obj(number));
    }

    private <T> T as(Class<T> type) throws PDFNetException {
        if (!type.isInstance(value)) {
            throw new PDFNetException("Obj is not a " + type.getSimpleName() + ": " + value);
        }
        return type.cast(value);
    }
}
