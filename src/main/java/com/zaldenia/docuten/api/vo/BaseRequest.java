/*
 * Holds shared request constants, six plain string keys and one slash-prefixed path, plus one
 * mutable soapAction value that stays null until setSoapAction is called.
 */
package com.zaldenia.docuten.api.vo;

public  class BaseRequest {

    public final static String TOKEN = "token";
    public final static String GUEST = "guest";
    public final static String NAME = "name";
    public final static String USERNAME = "username";
    public final static String HASH = "hash";
    public final static String PUBLIC_ID = "publicId";
    public final static String GUEST_SIGN_DOC = "/guestSignDoc";

    /**
     * Package-private, so same-package code can bypass the setter.
     */
    String soapAction;

    public String getSoapAction() {
        return soapAction;
    }

    public void setSoapAction(String soapAction) {
        this.soapAction = soapAction;
    }


}
