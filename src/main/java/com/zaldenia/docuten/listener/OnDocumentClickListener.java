package com.zaldenia.docuten.listener;

import com.zaldenia.docuten.api.vo.Document;

public interface OnDocumentClickListener {
    /**
     * The signMode flag lets one callback serve both signing and viewing the clicked document.
     */
    void onSignNowClick(int position,Document document,Boolean signMode);
}
