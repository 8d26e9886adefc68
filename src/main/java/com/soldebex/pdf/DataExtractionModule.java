/*
 * Static entry points for native data extraction from an input path or a document. Each overload
 * without options calls its sibling with null options. That sibling turns an optional
 * DataExtractionOptions into its dictionary handle, or 0 when absent, and passes the engine's
 * integer code to the matching native method. Results come back as a string, are written to an
 * output path, go to XLSX via a path or a Filter, or become form fields on a Doc.
 */
package com.soldebex.pdf;

import com.soldebex.common.PDFNetException;
import com.soldebex.filters.Filter;
import com.soldebex.sdf.Doc;

import java.util.HashMap;

public class DataExtractionModule {

    /**
     * Each constant carries the integer code sent to native code: e_tabular 0, e_form 1,
     * e_doc_structure 2, e_form_key_value 3.
     */
    public enum DataExtractionEngine {
        e_tabular(0),
        e_form(1),
        e_doc_structure(2),
        e_form_key_value(3),
        ;

        /**
         * Maps each integer code to its constant. It is filled once by the static block when the
         * enum initialises, with the codes as boxed Integer keys.
         */
        private static HashMap byValue = new HashMap();

        static {
            for (DataExtractionEngine engine : DataExtractionEngine.values()) {
                byValue.put(engine.value, engine);
            }
        }

        final int value;

        DataExtractionEngine(int value) {
            this.value = value;
        }
    }

    /**
     * Native signatures take raw engine codes and option handles; a handle of 0 stands for no
     * options.
     */
    static native boolean IsModuleAvailable(int engine);

    static native String ExtractDataAsString(String input_path, int extraction_engine, long options);

    static native void ExtractData(String input_path, String output_path, int extraction_engine, long options);

    static native void ExtractToXLSX(String input_path, String output_path, long options);

    static native void ExtractToXLSXWithFilter(String input_path, long input_filter, long options);

    static native void DetectAndAddFormFieldsToPDF(long doc, long options);

    public static boolean isModuleAvailable(DataExtractionEngine engine) throws PDFNetException
    {
        // Availability is asked per engine code, for example 1 when e_form is passed.
        return IsModuleAvailable(engine.value);
    }

    public static void detectAndAddFormFieldsToPDF(Doc doc) throws PDFNetException {
        detectAndAddFormFieldsToPDF(doc, null);
    }

    public static void detectAndAddFormFieldsToPDF(Doc doc, DataExtractionOptions options) throws PDFNetException {
        // 0 is the no-options handle. A non-null options object replaces it with its dictionary
        // handle.
        long option_handle = 0;
        if (options != null) {
            option_handle = options.getHandle();
        }
        // doc must be non-null, because its handle is read without a check and null throws
        // NullPointerException.
        DetectAndAddFormFieldsToPDF(doc.__GetHandle(), option_handle);
    }

    public static String extractData(String input_path, DataExtractionEngine extraction_engine) throws PDFNetException {
        return extractData(input_path, extraction_engine, null);
    }

    public static String extractData(String input_path, DataExtractionEngine extraction_engine, DataExtractionOptions options) throws PDFNetException {
        long option_handle = 0;
        if (options != null) {
            option_handle = options.getHandle();
        }
        // The engine is sent as its code, so e_doc_structure passes 2; the extracted data is
        // returned rather than written to a file.
        return ExtractDataAsString(input_path, extraction_engine.value, option_handle);
    }

    public static void extractData(String input_path, String output_path, DataExtractionEngine extraction_engine) throws PDFNetException {
        extractData(input_path, output_path, extraction_engine, null);
    }

    public static void extractData(String input_path, String output_path, DataExtractionEngine extraction_engine, DataExtractionOptions options) throws PDFNetException {
        long option_handle = 0;
        if (options != null) {
            option_handle = options.getHandle();
        }
        // Same handle rules as the string overload, but results go to output_path and nothing is
        // returned.
        ExtractData(input_path, output_path, extraction_engine.value, option_handle);
    }

    public static void extractToXLSX(String input_path, String output_path) throws PDFNetException {
        extractToXLSX(input_path, output_path, null);
    }

    public static void extractToXLSX(String input_path, String output_path, DataExtractionOptions options) throws PDFNetException {
        long option_handle = 0;
        if (options != null) {
            option_handle = options.getHandle();
        }
        ExtractToXLSX(input_path, output_path, option_handle);
    }

    public static void extractToXLSX(String input_path, Filter input_filter) throws PDFNetException {
        extractToXLSX(input_path, input_filter, null);
    }

    public static void extractToXLSX(String input_path, Filter input_filter, DataExtractionOptions options) throws PDFNetException {
        long option_handle = 0;
        if (options != null) {
            option_handle = options.getHandle();
        }
        // input_filter must be non-null because its handle is read directly; only options may be
        // null here.
        ExtractToXLSXWithFilter(input_path, input_filter.__GetHandle(), option_handle);
    }
}
