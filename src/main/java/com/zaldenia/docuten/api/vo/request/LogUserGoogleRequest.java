/*
 * Carries a Google ID token as the single field of a sign-in request.
 */
package com.zaldenia.docuten.api.vo.request;

public class LogUserGoogleRequest {

    String idToken;

    public LogUserGoogleRequest(String idToken) {
        this.idToken = idToken;
    }
}
