/*
 * Wraps a native content-tree handle and offers checked conversions to specific element kinds.
 * Each asX method passes the handle to its native converter and wraps a nonzero result in the
 * matching class. It returns null when the converter yields 0.
 */
package com.soldebex.layout;

import com.soldebex.common.PDFNetException;

/**
 * Providing common functionality to cast an abstract content element class into a specific element type. 
 * The ContentElement is returned by {@link ContentNodeIterator#next ContentNodeIterator.next()}
 */
public class ContentElement {

    /**
     * Shared with subclasses. List and ListItem pass a converted content-element handle up through
     * the constructor and keep their own handle in a separate field.
     */
    protected long handle;

    ContentElement(long handle) {
		this.handle = handle;
	}

	public ContentNode asContentNode() throws PDFNetException {
		long content_node = AsContentNode(handle);
		// A 0 result becomes null instead of a wrapper around an unusable handle, so every asX
		// result must be null-checked before use.
		return ( ( content_node == 0 ) ? ( null ) : ( new ContentNode( content_node ) ) );
	}
	public List asList() throws PDFNetException {
		long list = AsList(handle);
		return ( ( list == 0 ) ? ( null ) : ( new List( list ) ) );
	}
	public ListItem asListItem() throws PDFNetException {
		long list_item = AsListItem(handle);
		return ( ( list_item == 0 ) ? ( null ) : ( new ListItem( list_item ) ) );
	}
	public Paragraph asParagraph() throws PDFNetException {
		long paragraph = AsParagraph(handle);
		return ( ( paragraph == 0 ) ? ( null ) : ( new Paragraph( paragraph ) ) );
	}
	public Table asTable() throws PDFNetException {
		long table = AsTable(handle);
		return ( ( table == 0 ) ? ( null ) : ( new Table( table ) ) );
	}
	public TableCell asTableCell() throws PDFNetException {
		long table_cell = AsTableCell(handle);
		return ( ( table_cell == 0 ) ? ( null ) : ( new TableCell( table_cell ) ) );
	}
	public TableRow asTableRow() throws PDFNetException {
		long table_row = AsTableRow(handle);
		return ( ( table_row == 0 ) ? ( null ) : ( new TableRow( table_row ) ) );
	}
	public TextRun asTextRun() throws PDFNetException {
		long text_run = AsTextRun(handle);
		return ( ( text_run == 0 ) ? ( null ) : ( new TextRun( text_run ) ) );
	}

    /**
     * Unlike the asX methods, this makes no native conversion and has no zero check. It wraps this
     * element's own handle directly.
     */
    public TextStyledElement getTextStyledElement() {
		return new TextStyledElement(handle);
	}
	private static native long AsContentNode(long h) throws PDFNetException;
	private static native long AsList(long h) throws PDFNetException;
	private static native long AsListItem(long h) throws PDFNetException;
	private static native long AsParagraph(long h) throws PDFNetException;
	private static native long AsTable(long h) throws PDFNetException;
	private static native long AsTableCell(long h) throws PDFNetException;
	private static native long AsTableRow(long h) throws PDFNetException;
	private static native long AsTextRun(long h) throws PDFNetException;
}
