package com.soldebex.pdf;

import com.soldebex.common.PDFNetException;
import com.soldebex.sdf.Obj;

import java.util.LinkedHashMap;

/**
 * Base of the conversion options, kept in a dictionary.
 */
public class ConversionOptions {

    protected Obj dict = new Obj(new LinkedHashMap<String, Obj>());

    public ConversionOptions() throws PDFNetException {
    }

    protected void putText(String key, String value) throws PDFNetException {
        dict.put(key, new Obj(value));
    }
}
