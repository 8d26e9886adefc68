/*
 * Wraps the answer of the documents list: StandardResponse's error fields plus a Data whose single
 * field is the list of Document read through getDocuments.
 */
package com.zaldenia.docuten.api.vo.response;

import com.zaldenia.docuten.api.vo.Document;

import java.util.List;

public class GetDocumentResponse extends StandardResponse {

    Data data;

    public GetDocumentResponse(String errorMessage, Data data, String errorCode) {
        super(errorMessage, errorCode);
        this.data = data;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        List<Document> documents;

        public List<Document> getDocuments() {
            return documents;
        }
    }
}
