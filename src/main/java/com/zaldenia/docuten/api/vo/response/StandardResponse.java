package com.zaldenia.docuten.api.vo.response;

/**
 * Body shared by every answer of the service: an empty errorMessage means success, otherwise
 * errorCode holds the numeric code of the error as text.
 */
public class StandardResponse {

    String errorMessage;
    String errorCode;

    public StandardResponse(String errorMessage, String errorCode) {
        this.errorMessage = errorMessage;
        this.errorCode = errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
