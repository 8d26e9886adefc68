/*
 * Exercises the flow-layout API against the native pdfengine library. It builds paragraphs, lists
 * and tables, walks them back through content-node iterators and paginates to a PDF. It also
 * checks color ranges, enum round trips, and what happens with a handle of the wrong kind or after
 * destroy. The first three tests open a FlowDocument in try-with-resources so it closes at the
 * end; the last destroys it by hand.
 */
package com.soldebex.layout;

import static org.junit.Assert.*;

import com.soldebex.common.PDFNetException;
import org.junit.Test;

public class FlowDocumentTest {

    static {
        // Loaded once for the class before any test, since every layout call goes to native code;
        // if the library is not on java.library.path the class fails to load.
        System.loadLibrary("pdfengine");
    }

    @Test
    public void buildsWalksAndPaginates() throws Exception {
        try (FlowDocument doc = new FlowDocument()) {
            Paragraph p = doc.addParagraph("Hello ");
            // Font size set on the paragraph shows on a run added later (14), while bold set on
            // that run does not spread back to the paragraph.
            p.getTextStyledElement().setFontSize(14);
            TextRun run = p.addText("world");
            run.getTextStyledElement().setBold(true);
            assertTrue(run.getTextStyledElement().isBold());
            assertEquals(14, run.getTextStyledElement().getFontSize(), 0);
            assertFalse(p.getTextStyledElement().isBold());

            List list = doc.addList();
            list.setNumberFormat(List.ListItemNumberFormat.e_lower_roman, ")", true);
            ListItem first = list.addItem();
            first.addParagraph("one");
            List sub = first.addList();
            ListItem second = list.addItem();
            // A list added inside an item sits one level deeper and has its own identifier. Items
            // added to the outer list after it keep counting there, so second has index 1 and
            // shares the outer identifier.
            assertEquals(1, sub.addItem().getIndentationLevel());
            assertEquals(1, second.getItemIndex());
            assertEquals(list.getListIdentifier(), second.getListIdentifier());
            assertNotEquals(list.getListIdentifier(), sub.getListIdentifier());

            Table table = doc.addTable();
            table.setDefaultColumnWidth(80);
            for (int r = 0; r < 2; r++) {
                TableRow row = table.addTableRow();
                for (int c = 0; c < 3; c++) {
                    row.addTableCell().addParagraph("r" + r + "c" + c);
                }
            }
            // Merging cell (0,0) right by one spans two default columns of 80, giving width 160.
            // Cell (0,1) then returns the merged cell's handle and its alignment, and the column
            // count stays 3.
            TableCell merged = table.getTableCell(0, 0).mergeCellsRight(1);
            merged.setHorizontalAlignment(TableCell.CellAlignmentHorizontalVals.e_alignment_right);
            assertEquals(160, merged.getWidth(), 0);
            assertEquals(merged.handle, table.getTableCell(0, 1).handle);
            assertEquals(TableCell.CellAlignmentHorizontalVals.e_alignment_right, table.getTableCell(0, 1).getHorizontalAlignment());
            assertEquals(3, table.getNumColumns());

            // The body iterator yields top-level nodes in insertion order: the paragraph, the
            // list, then the table, and nothing after.
            ContentNodeIterator it = doc.getBody().getContentNodeIterator();
            assertEquals("Hello ", it.next().asParagraph().getContentNodeIterator().next().asTextRun().getText());
            ContentElement e = it.next();
            // asParagraph returns null for a node of another kind rather than throwing.
            assertNull(e.asParagraph());
            // Inside the first list item come its paragraph, then the nested list at level 1.
            ContentNodeIterator inFirst = e.asList().getContentNodeIterator().next().asListItem().getContentNodeIterator();
            assertNotNull(inFirst.next().asParagraph());
            assertEquals(1, inFirst.next().asList().getIndentationLevel());
            assertEquals(2, it.next().asTable().getNumRows());
            assertFalse(it.hasNext());

            assertNotEquals(0, doc.paginateToPDF().__GetHandle());
        }
    }

    @Test
    public void colorChannelsMustBeBytes() throws Exception {
        try (FlowDocument doc = new FlowDocument()) {
            Table table = doc.addTable();
            TableCell cell = table.addTableRow().addTableCell();
            // Table borders, cell backgrounds and text colors check channels in Java and report
            // the first bad one in red, green, blue order, so (-1, 300, 0) names red.
            table.setBorder(1, 0, 255, 255);
            assertEquals("green must be between 0 and 255",
                    assertThrows(IllegalArgumentException.class, () -> table.setBorder(1, 0, 256, 0)).getMessage());
            assertEquals("red must be between 0 and 255",
                    assertThrows(IllegalArgumentException.class, () -> cell.setBackgroundColor(-1, 300, 0)).getMessage());
            assertEquals("blue must be between 0 and 255",
                    assertThrows(IllegalArgumentException.class, () -> cell.getTextStyledElement().setTextColor(0, 0, 256)).getMessage());
            // Paragraph and cell borders leave the check to the engine.
            assertThrows(PDFNetException.class, () -> cell.setBorder(1, 0, 0, 256));
            // The refused calls leave the thickness of 1 from the accepted border.
            assertEquals(1, table.getBorderThickness(), 0);
        }
    }

    @Test
    public void justificationAndAlignmentRoundTrip() throws Exception {
        try (FlowDocument doc = new FlowDocument()) {
            Paragraph p = doc.addParagraph();
            // A new paragraph starts left-justified and a new cell top-aligned; every enum value
            // set is read back unchanged.
            assertEquals(Paragraph.TextJustification.e_text_justify_left, p.getJustificationMode());
            for (Paragraph.TextJustification j : Paragraph.TextJustification.values()) {
                p.setJustificationMode(j);
                assertEquals(j, p.getJustificationMode());
            }
            TableCell cell = doc.addTable().addTableRow().addTableCell();
            assertEquals(TableCell.CellAlignmentVerticalVals.e_alignment_top, cell.getVerticalAlignment());
            for (TableCell.CellAlignmentVerticalVals v : TableCell.CellAlignmentVerticalVals.values()) {
                cell.setVerticalAlignment(v);
                assertEquals(v, cell.getVerticalAlignment());
            }
        }
    }

    @Test
    public void releasedOrForeignHandlesThrow() throws Exception {
        FlowDocument doc = new FlowDocument();
        Paragraph p = doc.addParagraph("x");
        Table table = doc.addTable();
        ContentNodeIterator it = doc.getBody().getContentNodeIterator();
        // A table handle and an arbitrary number are both refused by a paragraph getter, so the
        // native side checks what kind of object a handle refers to.
        assertThrows(PDFNetException.class, () -> Paragraph.GetBorderThickness(table.handle));
        assertThrows(PDFNetException.class, () -> Paragraph.GetBorderThickness(12345));
        // A second destroy does not throw; afterwards elements, iterators and the document itself
        // throw PDFNetException.
        doc.destroy();
        doc.destroy();
        assertThrows(PDFNetException.class, () -> p.getSpaceAfter());
        assertThrows(PDFNetException.class, () -> table.addTableRow());
        assertThrows(PDFNetException.class, () -> it.next());
        assertThrows(PDFNetException.class, () -> doc.addParagraph());
    }
}
