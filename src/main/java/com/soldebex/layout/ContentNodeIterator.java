package com.soldebex.layout;

import com.soldebex.common.PDFNetIterator;

/**
 * Used to iterate over {@link ContentElement} children of a {@link ContentNode}.
 *
 */
public class ContentNodeIterator extends PDFNetIterator<ContentElement> {

    private Object owner;

    ContentNodeIterator(long handle, Object owner) {
		this.handle = handle;
		this.owner = owner;
	}

	/**
	 * The copy gets its own native iterator but shares the same owner.
	 */
	public Object clone() {
		return new ContentNodeIterator(Clone(handle), owner);
	}

	/**
	 * Wraps the native result directly, with no zero check.
	 */
	public ContentElement next() {
		return new ContentElement(NextD(handle));
	}
}
