/*
 * Reports whether the advanced imaging module is available, delegating to a native check.
 */
package com.soldebex.pdf;

import com.soldebex.common.PDFNetException;

public class AdvancedImagingModule {

    public static boolean isModuleAvailable() throws PDFNetException {
        return IsModuleAvailable();
    }

    static native boolean IsModuleAvailable();
}
