/*
 * Exposes one static check, delegated to native code, of whether the structured output module is
 * available.
 */
package com.soldebex.pdf;

import com.soldebex.common.PDFNetException;

public class StructuredOutputModule {
    static native boolean IsModuleAvailable();

    public static boolean isModuleAvailable() throws PDFNetException
    {
        return IsModuleAvailable();
    }
}
