/*
 * Checks, against the native pdfengine build, that the advanced imaging, structured output and
 * tabular extraction modules report themselves unavailable. It also checks that CMS signature
 * options take a timestamp token but refuse null and any use after close.
 */
package com.soldebex.pdf;

import static org.junit.Assert.*;

import com.soldebex.common.PDFNetException;
import org.junit.Test;

public class ModulesTest {

    static {
        System.loadLibrary("pdfengine");
    }

    @Test
    public void modulesMissingAndCmsTakesTokens() throws Exception {
        assertFalse(AdvancedImagingModule.isModuleAvailable());
        assertFalse(StructuredOutputModule.isModuleAvailable());
        assertFalse(DataExtractionModule.isModuleAvailable(DataExtractionModule.DataExtractionEngine.e_tabular));
        CMSSignatureOptions cms = new CMSSignatureOptions();
        cms.addTimestampToken(new byte[] {1, 2, 3});
        assertThrows(PDFNetException.class, () -> cms.addTimestampToken(null));
        cms.close();
        assertThrows(PDFNetException.class, () -> cms.addTimestampToken(new byte[1]));
        // Calling into a missing module fails with a message containing "not available", both for
        // data extraction and for a TemplateDocument on handle 42.
        PDFNetException e = assertThrows(PDFNetException.class,
                () -> DataExtractionModule.extractData("in.pdf", DataExtractionModule.DataExtractionEngine.e_form));
        assertTrue(e.getMessage().contains("not available"));
        assertTrue(assertThrows(PDFNetException.class, () -> new TemplateDocument(42).getNumWarnings()).getMessage().contains("not available"));
    }
}
