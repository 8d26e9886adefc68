package com.zaldenia.docuten.api.vo.response;

import java.util.Map;

public class ValidatePdfResponse extends StandardResponse {

    Data data;

    public ValidatePdfResponse(String errorMessage, Data data, String errorCode) {
        super(errorMessage, errorCode);
        this.data = data;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        /**
         * One entry for each field value the service refused; its "detail" says why.
         */
        Map<String, Object>[] validations;

        public Map<String, Object>[] getValidations() {
            return validations;
        }
    }
}
