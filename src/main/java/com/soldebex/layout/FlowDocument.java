package com.soldebex.layout;

import com.soldebex.common.PDFNetException;
import com.soldebex.pdf.PDFDoc;

/**
 * A FlowDocument allows for construction of a hierarchical representation of a
 * document suitable for paginating into a
 * {@link com.soldebex.pdf.PDFDoc PDFDoc}.
 * <p>
 * The FlowDocument contains a tree structure comprised of
 * {@link ContentElement} objects. The members of the tree may be iterated over
 * using {@link ContentNodeIterator}s.
 *
 */
public class FlowDocument implements AutoCloseable {

    /**
     * Set to zero by destroy. After that, every method except destroy still passes the zero handle
     * to native code.
     */
    private long handle;

    /**
     * Constructs a new FlowDocument.
     *
     * @throws PDFNetException a PDFNet-related error has occurred.
     */
    public FlowDocument() throws PDFNetException {
        handle = Create();
    }

    /**
     * Flushes all resources associated with this FlowDocument.
     *
     * @throws PDFNetException a PDFNet-related error has occurred.
     */
    @Override
    public void close() throws PDFNetException {
        // Delegates to destroy, so calling close twice, or close followed by finalize, frees the
        // native document only once.
        destroy();
    }

    /**
     * Adds a {@link List} to this FlowDocument.
     *
     * @return A new List representing the added list.
     * @throws PDFNetException a PDFNet-related error has occurred.
     */
    public List addList() throws PDFNetException {
        return new List(AddList(handle));
    }

    /**
     * Adds a {@link Paragraph} to this FlowDocument with the given text content.
     *
     * @param text the text to add to the added Paragraph;
     * @return a new Paragraph representing the added paragraph.
     * @throws PDFNetException a PDFNet-related error has occurred.
     */
	public Paragraph addParagraph(String text) throws PDFNetException {
		// Makes two native calls. If addText throws, nothing removes the paragraph already added
		// to the document.
		Paragraph paragraph = new Paragraph(AddParagraph(this.handle));
        paragraph.addText(text);
        return paragraph;
	}

    /**
     * Adds a {@link Paragraph} to this FlowDocument.
     *
     * @return A new Paragraph representing the added paragraph.
     * @throws PDFNetException a PDFNet-related error has occurred.
     */
    public Paragraph addParagraph() throws PDFNetException {
        return new Paragraph(AddParagraph(handle));
    }

    /**
     * Adds a {@link Table} to this FlowDocument.
     *
     * @return A new Table representing the added Table.
     * @throws PDFNetException a PDFNet-related error has occurred.
     */
    public Table addTable() throws PDFNetException {
        return new Table(AddTable(handle));
    }

    /**
     * Flushes all resources associated with this FlowDocument.
     *
     * @throws PDFNetException a PDFNet-related error has occurred.
     */
    public void destroy() throws PDFNetException {
        // Zeroing the handle after Destroy makes repeat calls no-ops, so the same native handle is
        // never freed twice.
        if (this.handle != 0) {
            Destroy(this.handle);
            this.handle = 0;
        }
    }

    /**
     * Frees the native document on collection if close was never called. Because destroy checks
     * for zero first, running it after close does nothing.
     */
    @Override
    protected void finalize() {
        try {
            destroy();
        } catch (PDFNetException e) {
            // PDFNetException is checked and finalize declares none, so the exception is rethrown
            // unchecked. The JVM ignores exceptions that escape finalize.
            throw rethrow(e);
        }
    }

    /**
     * Gets a {@link ContentNode} representing to the body of this FlowDocument.
     *
     * @return a ContentNode.
     * @throws PDFNetException a PDFNet-related error has occurred.
     */
    public ContentNode getBody() throws PDFNetException {
        return new ContentNode(GetBody(handle));
    }

    /**
     * Paginates the FlowDocument into a PDF representation.
     *
     * @return a PDFDoc representing FlowDocument in paginated form.
     * @throws PDFNetException a PDFNet-related error has occurred.
     */
    public PDFDoc paginateToPDF() throws PDFNetException {
        // Wraps the native result in a new PDFDoc. This FlowDocument's handle is left unchanged,
        // so it must still be closed.
        return PDFDoc.__Create(PaginateToPDF(handle));
    }

    /**
     * Sets the default margins of the document.
     *
     * @param left   left margin value that will be added to all pages.
     * @param top    top margin value that will be added to all pages.
     * @param right  right margin value that will be added to all pages.
     * @param bottom bottom margin value that will be added to all pages.
     * @throws PDFNetException a PDFNet-related error has occurred.
     */
    public void setDefaultMargins(double left, double top, double right, double bottom) throws PDFNetException {
        SetDefaultMargins(handle, left, top, right, bottom);
    }

    /**
     * Sets the default page size that will be used to render the document to.
     *
     * @param width  width of the page
     * @param height height of the page
     * @throws PDFNetException a PDFNet-related error has occurred.
     */
    public void setDefaultPageSize(double width, double height) throws PDFNetException {
        SetDefaultPageSize(handle, width, height);
    }

    static native long AddList(long h) throws PDFNetException;
    static native long AddParagraph(long h) throws PDFNetException;
    static native long AddTable(long h) throws PDFNetException;
    static native long Create() throws PDFNetException;
    static native void Destroy(long h) throws PDFNetException;
    static native long GetBody(long h) throws PDFNetException;
    static native long PaginateToPDF(long h) throws PDFNetException;
    static native void SetDefaultMargins(long h, double left, double top, double right, double bottom) throws PDFNetException;
    static native void SetDefaultPageSize(long h, double pageSizeWidth, double pageSizeHeight) throws PDFNetException;

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as an unchecked type at the call site, and erasure makes the cast a no-op,
        // so any Throwable passes through. The RuntimeException return type lets callers write
        // throw rethrow(e), which the compiler treats as an exit.
        throw (T) thrown;
    }
}
