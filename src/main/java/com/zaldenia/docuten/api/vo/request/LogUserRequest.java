/*
 * Holds the username, password and company code of a sign-in request, in package-private fields
 * with no getters.
 */
package com.zaldenia.docuten.api.vo.request;

public class LogUserRequest {

    String username;
    String password;
    String companyCode;

    public LogUserRequest(String username, String password, String companyCode) {
        this.username = username;
        this.password = password;
        this.companyCode = companyCode;
    }
}
