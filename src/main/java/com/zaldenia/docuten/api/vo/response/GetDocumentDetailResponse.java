/*
 * Wraps the service's answer for one document's detail: the error fields of StandardResponse plus
 * a Data payload reached through getData. Data carries the document's public id, owner, status
 * name and code, signature counts, thumbnail address, history, messages and signers. Each of these
 * is read through a getter, and Data has no setters.
 */
package com.zaldenia.docuten.api.vo.response;

import com.zaldenia.docuten.api.vo.DocumentMessage;
import com.zaldenia.docuten.api.vo.DocumentSigner;

import java.util.List;
import java.util.Map;

public class GetDocumentDetailResponse extends StandardResponse {

    Data data;

    public GetDocumentDetailResponse(String errorMessage, Data data, String errorCode) {
        super(errorMessage, errorCode);
        // data is stored as given, so getData returns null when null was passed.
        this.data = data;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        String publicId;
        String owner;
        /**
         * signaturesDone and signaturesTotal are plain ints, so a value that is never set reads as
         * 0 rather than null.
         */
        int signaturesDone;
        int signaturesTotal;
        String statusName;
        String statusCode;
        String thumbnailUrl;
        /**
         * Each history entry is a map of text keys to text values.
         */
        List<Map<String, String>> history;
        List<DocumentMessage> messages;
        List<DocumentSigner> signers;

        public String getPublicId() {
            return publicId;
        }

        public String getOwner() {
            return owner;
        }

        public int getSignaturesDone() {
            return signaturesDone;
        }

        public int getSignaturesTotal() {
            return signaturesTotal;
        }

        public String getStatusName() {
            return statusName;
        }

        public String getStatusCode() {
            return statusCode;
        }

        public String getThumbnailUrl() {
            return thumbnailUrl;
        }

        public List<Map<String, String>> getHistory() {
            return history;
        }

        public List<DocumentMessage> getMessages() {
            return messages;
        }

        public List<DocumentSigner> getSigners() {
            return signers;
        }
    }
}
