/*
 * Serializable value object describing one document in a signing flow: three permission flags,
 * string dates, identifiers, status code and name, signer details, a URL and an expanded flag.
 * Each field is a plain getter and setter pair with no validation, so values keep whatever form
 * the setter received. The copy constructor duplicates an existing instance field by field.
 * getStateByCode turns a numeric status string into one of four state names using the paired
 * constant tables.
 */
package com.zaldenia.docuten.api.vo;

import java.io.Serializable;

public class Document  implements Serializable{

    /**
     * Fixed version id for Java serialization; changing it makes previously serialized instances
     * fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 249514256694191656L;


    public boolean isCan_sign() {
        return can_sign;
    }

    public void setCan_sign(boolean can_sign) {
        this.can_sign = can_sign;
    }

    private boolean can_sign;

    /**
     * Uses the bare field name instead of an is prefix; the copy constructor reads the flag
     * through this method.
     */
    public boolean mustBeValidated() {
        return mustBeValidated;
    }

    public void setMustBeValidated(boolean mustBeValidated) {
        this.mustBeValidated = mustBeValidated;
    }

    private boolean mustBeValidated;

    public boolean allow_notes() {
        return allow_notes;
    }

    public void setAllow_notes(boolean allow_notes) {
        this.allow_notes = allow_notes;
    }

    private boolean allow_notes;

    /**
     * Dates are kept as raw strings and never parsed in this class.
     */
    private String date;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    private String expiration_date;

    public String getExpiration_date() {
        return expiration_date;
    }

    public void setExpiration_date(String expiration_date) {
        this.expiration_date = expiration_date;
    }

    private String file_name;

    public String getFile_name() {
        return file_name;
    }

    public void setFile_name(String file_name) {
        this.file_name = file_name;
    }

    private String lastModificationDate;

    public String getLastModificationDate() {
        return lastModificationDate;
    }

    public void setLastModificationDate(String lastModificationDate) {
        this.lastModificationDate = lastModificationDate;
    }

    private String order;

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    private String public_id;

    public String getPublic_id() {
        return public_id;
    }

    public void setPublic_id(String public_id) {
        this.public_id = public_id;
    }

    /**
     * Held as text; to yield a state name it must be a decimal integer string passed to
     * getStateByCode, which does not read this field itself.
     */
    private String status_code;

    public String getStatus_code() {
        return status_code;
    }

    public void setStatus_code(String status_code) {
        this.status_code = status_code;
    }

    private String status_name;

    public String getStatus_name() {
        return status_name;
    }

    public void setStatus_name(String status_name) {
        this.status_name = status_name;
    }

    private String signer_name;

    public String getSigner_name() {
        return signer_name;
    }

    public void setSigner_name(String signer_name) {
        this.signer_name = signer_name;
    }

    private String signer_name_field_pdfform;

    public String getSigner_name_field_pdfform() {
        return signer_name_field_pdfform;
    }

    public void setSigner_name_field_pdfform(String signer_name_field_pdfform) {
        this.signer_name_field_pdfform = signer_name_field_pdfform;
    }

    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    private boolean expanded;

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    /**
     * State names returned by getStateByCode, each paired with the CODE_STATE_ constant of the
     * same suffix below.
     */
    public final static String STATE_PENDING = "PENDING";
    public final static String STATE_ENDED = "ENDED";
    public final static String STATE_REJECTED = "REJECTED";
    public final static String STATE_EXPIRED = "EXPIRED";

    public final static int CODE_STATE_PENDING = 7;
    public final static int CODE_STATE_ENDED = 3;
    public final static int CODE_STATE_REJECTED = 4;
    public final static int CODE_STATE_EXPIRED = 8;

    public Document() {
    }

    /**
     * Copies all sixteen instance fields through the setters; strings are shared references, which
     * String immutability makes harmless. A null argument throws NullPointerException on the first
     * getter call, and a field added later stays at its default in copies unless a line is added
     * here.
     */
    public Document(Document document) {
        setCan_sign(document.isCan_sign());
        setDate(document.getDate());
        setExpiration_date(document.getExpiration_date());
        setFile_name(document.getFile_name());
        setLastModificationDate(document.getLastModificationDate());
        setOrder(document.getOrder());
        setPublic_id(document.getPublic_id());
        setStatus_code(document.getStatus_code());
        setStatus_name(document.getStatus_name());
        setTitle(document.getTitle());
        setSigner_name(document.getSigner_name());
        setSigner_name_field_pdfform(document.getSigner_name_field_pdfform());
        setUrl(document.getUrl());
        setMustBeValidated(document.mustBeValidated());
        setAllow_notes(document.allow_notes());
        setExpanded(document.isExpanded());
    }


    /**
     * Works only on its argument, not on this instance: Integer.parseInt turns code into an int,
     * so "7" gives PENDING and "8" gives EXPIRED, while a null, empty or non-numeric string such
     * as "abc" or " 3" throws NumberFormatException before the switch is reached.
     */
    public String getStateByCode(String code) {
        int codeState = Integer.parseInt(code);
        switch (codeState) {
            case CODE_STATE_PENDING:
                return STATE_PENDING;
            case CODE_STATE_ENDED:
                return STATE_ENDED;
            case CODE_STATE_REJECTED:
                return STATE_REJECTED;
            case CODE_STATE_EXPIRED:
                return STATE_EXPIRED;
            // Any parsed number other than 3, 4, 7 or 8, for example "5", yields null, so callers
            // must handle a missing state.
            default:
                return null;
        }
    }
}
