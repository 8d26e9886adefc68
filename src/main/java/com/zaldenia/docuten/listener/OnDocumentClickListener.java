package com.zaldenia.docuten.listener;

import com.zaldenia.docuten.api.vo.Document;

public interface OnDocumentClickListener {
    /**
     * The isDownload flag lets one callback serve both signing and downloading the clicked
     * document.
     */
    void onSignNowClick(int position,Document document,Boolean isDownload);
}
