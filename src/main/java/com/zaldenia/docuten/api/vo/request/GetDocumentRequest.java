package com.zaldenia.docuten.api.vo.request;

/**
 * The status sent as the query of the documents list: PENDING, WAITING or ENDED.
 */
public class GetDocumentRequest {

    String status;

    public GetDocumentRequest(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
