package com.soldebex.layout;

import com.soldebex.common.PDFNetException;

/**
 * Providing common functionality for {@link ContentElement} subclasses that are 
 * abstract and may have children.
 *
 */
public class ContentNode extends ContentElement {

    ContentNode(long handle) {
        super(handle);
    }
    /**
     * The iterator keeps a reference to this node, so the node stays reachable while it is being
     * iterated.
     */
    public ContentNodeIterator getContentNodeIterator() throws PDFNetException {
        return new ContentNodeIterator(GetContentNodeIterator(handle), this);
    }
    static native long GetContentNodeIterator(long h) throws PDFNetException;
}
