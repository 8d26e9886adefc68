/*
 * Wraps the service's answer on whether signing is allowed: StandardResponse's error fields plus
 * Data.canSign, which is false when never set.
 */
package com.zaldenia.docuten.api.vo.response;

public class GetSignerStatusResponse extends StandardResponse {

    Data data;

    public GetSignerStatusResponse(String errorMessage, Data data, String errorCode) {
        super(errorMessage, errorCode);
        this.data = data;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        boolean canSign;

        public boolean getCanSign() {
            return canSign;
        }
    }
}
