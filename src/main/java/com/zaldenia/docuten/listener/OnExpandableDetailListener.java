package com.zaldenia.docuten.listener;

import android.view.View;

import com.zaldenia.docuten.api.vo.Document;

/**
 * Listener of the expandable cardview detail
 */
public interface OnExpandableDetailListener {
    /**
     * The row's detail view is passed along with the position so the handler can expand or
     * collapse that card.
     */
    void onExpandableDetail(int position,Document document,View detailView);
}
