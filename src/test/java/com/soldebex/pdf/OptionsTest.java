/*
 * Checks the option classes built on OptionsBase: getter defaults when no entry is set, chained
 * setters read back, color encoding and clamping, per-page ignore zones, and options parsed from
 * JSON text, good and bad.
 */
package com.soldebex.pdf;

import static org.junit.Assert.*;

import com.soldebex.common.PDFNetException;
import com.soldebex.fdf.XFDFExportOptions;
import com.soldebex.sdf.Obj;
import org.junit.Test;

public class OptionsTest {

    static {
        System.loadLibrary("pdfengine");
    }

    @Test
    public void setReadDefaultsZonesAndOptionsString() throws Exception {
        TextDiffOptions o = new TextDiffOptions();
        assertTrue(o.getShowPlaceholders());
        assertEquals(0.5, o.getOpacityA(), 0);
        ColorPt red = o.getColorA();
        assertEquals(230, red.get(0) * 255, 1e-9);
        assertEquals(82, red.get(1) * 255, 1e-9);
        o.setCompareStyles(true).setOpacityB(0.25).setColorB(new ColorPt(0, 0.5, 1));
        assertTrue(o.getCompareStyles());
        assertEquals(0.25, o.getOpacityB(), 0);
        // Green 0.5 becomes 127.5, which Math.round makes 128, so it reads back as 128/255.
        assertEquals(128 / 255.0, o.getColorB().get(1), 1e-9);

        RectCollection rects = new RectCollection();
        rects.addRect(0, 0, 10, 20);
        // Page 2 is index 1, so an empty page array is padded in at index 0. Adding the one-rect
        // collection twice gives two zones, each [0, 0, 10, 20], and page 0 maps to index -1 and
        // is refused.
        o.addIgnoreZonesForPage(rects, 2).addIgnoreZonesForPage(rects, 2);
        Obj pages = o.dict.findObj("IgnoreZones");
        assertEquals(2, pages.size());
        assertEquals(0, pages.getAt(0).size());
        assertEquals(2, pages.getAt(1).size());
        assertEquals(20, pages.getAt(1).getAt(0).getAt(3).getNumber(), 0);
        assertThrows(PDFNetException.class, () -> o.addIgnoreZonesForPage(rects, 0));

        SVGConvertOptions s = new SVGConvertOptions("{\"Inline\": false, \"Lang\": \"d\\u00e9\", \"ForcedWidth\": 3e2}");
        assertFalse(s.getInline());
        assertEquals("d\u00e9", s.getLang());
        assertEquals(300, s.getForcedWidth(), 0);
        assertTrue(s.getConvertLinks());
        assertFalse(new XFDFExportOptions().setWriteImagedata(false).getWriteImagedata());
    }

    @Test
    public void colorNumbersRoundTripAndClamp() {
        // Each value decodes to a ColorPt and encodes back to exactly the same number.
        for (double n : new double[] {-69040.0, -1.682873E06, -1.0688974E07}) {
            assertEquals(n, OptionsBase.toNumber(OptionsBase.toColorPt(n)), 0);
        }
        // Components outside 0 to 1 are clamped, so (2, -1, 0) encodes like (1, 0, 0).
        assertEquals(OptionsBase.toNumber(new ColorPt(1, 0, 0)), OptionsBase.toNumber(new ColorPt(2, -1, 0)), 0);
    }

    @Test
    public void badOptionsStringsAndTypesAreRejected() throws Exception {
        for (String bad : new String[] {"", "[1]", "{} x", "{\"Force\": }", "{\"Force\" true}", "{1: true}", "{\"a\": \"\\u12\"}"}) {
            assertThrows(bad, PDFNetException.class, () -> new MergeXFDFOptions(bad));
        }
        // A null value reads as false. A number under Force is accepted when parsed and refused
        // only when getForce reads it.
        assertFalse(new MergeXFDFOptions("{\"Force\": null}").getForce());
        assertThrows(PDFNetException.class, () -> new MergeXFDFOptions("{\"Force\": 1}").getForce());
        // Nested arrays and objects are kept, so the second Zones element holds two items: a
        // number and an object.
        assertEquals(2, new DataExtractionOptions("{\"Zones\": [[], [1, {\"a\": []}]]}").dict.findObj("Zones").getAt(1).size());
    }
}
