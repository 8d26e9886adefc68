/*
 * Serializable record of one signer on a document, holding certificate details, biometric
 * signature details, status, dates and a rejection reason, all as strings apart from one validity
 * flag. The only logic is compareTo, which ranks signers by their order string parsed as an
 * integer, highest first, so sorting a list of signers puts the largest order at the front. The
 * constants are label values for status and signature_type; no code here checks fields against
 * them.
 */
package com.zaldenia.docuten.api.vo;

import java.io.Serializable;

public class DocumentSigner implements Serializable, Comparable<DocumentSigner> {

    public final static String STATE_CREATED = "CREATED";
    public final static String STATE_SENT = "SENT";
    public final static String STATE_OPENED = "OPENED";
    public final static String STATE_SIGNED = "SIGNED";
    public final static String STATE_REJECTED = "REJECTED";
    public final static String STATE_EXPIRED = "EXPIRED";
    public final static String TYPE_BIOMETRIC = "BIOMETRIC";

    public String getBiometric_signature_device() {
        return biometric_signature_device;
    }

    public void setBiometric_signature_device(String biometric_signature_device) {
        this.biometric_signature_device = biometric_signature_device;
    }

    private String biometric_signature_device;

    public String getBiometric_signature_location() {
        return biometric_signature_location;
    }

    public void setBiometric_signature_location(String biometric_signature_location) {
        this.biometric_signature_location = biometric_signature_location;
    }

    private String biometric_signature_location;

    public String getBiometric_signature_name() {
        return biometric_signature_name;
    }

    public void setBiometric_signature_name(String biometric_signature_name) {
        this.biometric_signature_name = biometric_signature_name;
    }

    private String biometric_signature_name;

    public String getCert_ca() {
        return cert_ca;
    }

    public void setCert_ca(String cert_ca) {
        this.cert_ca = cert_ca;
    }

    private String cert_ca;


    public String getCert_organization() {
        return cert_organization;
    }

    public void setCert_organization(String cert_organization) {
        this.cert_organization = cert_organization;
    }

    private String cert_organization;


    public String getCert_signer_name() {
        return cert_signer_name;
    }

    public void setCert_signer_name(String cert_signer_name) {
        this.cert_signer_name = cert_signer_name;
    }

    private String cert_signer_name;


    /**
     * Defaults to false until set, so an unset signer reads as not valid.
     */
    public boolean isIs_valid_signature() {
        return is_valid_signature;
    }

    public void setIs_valid_signature(boolean is_valid_signature) {
        this.is_valid_signature = is_valid_signature;
    }

    private boolean is_valid_signature;


    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    private String email;

    private String status;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Must hold a decimal integer string; compareTo parses it and throws NumberFormatException for
     * null or non-numeric text.
     */
    private String order;

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    private String publicId;

    public String getPublicId() {
        return publicId;
    }

    public void setPublicId(String publicId) {
        this.publicId = publicId;
    }

    /**
     * Reject, sent and signature dates are raw strings with no parsing or ordering here.
     */
    private String reject_date;

    public String getReject_date() {
        return reject_date;
    }

    public void setReject_date(String reject_date) {
        this.reject_date = reject_date;
    }

    public String getReject_reason() {
        return reject_reason;
    }

    public void setReject_reason(String reject_reason) {
        this.reject_reason = reject_reason;
    }

    private String reject_reason;


    public String getSent_date() {
        return sent_date;
    }

    public void setSent_date(String sent_date) {
        this.sent_date = sent_date;
    }

    private String sent_date;

    public String getSignature_date() {
        return signature_date;
    }

    public void setSignature_date(String signature_date) {
        this.signature_date = signature_date;
    }

    private String signature_date;

    public String getSignature_type() {
        return signature_type;
    }

    public void setSignature_type(String signature_type) {
        this.signature_type = signature_type;
    }

    private String signature_type;

    /**
     * Reversed numeric comparison: with orders "3" and "1", parseInt gives 3 > 1 and the method
     * returns -1, so Collections.sort places the "3" signer before the "1" signer. Both orders are
     * parsed again in each branch taken, so an unparsable value fails in the first test.
     */
    @Override
    public int compareTo(DocumentSigner another) {
        if (Integer.parseInt(getOrder()) > Integer.parseInt(another.getOrder())) {
            return -1;
        } else if (Integer.parseInt(getOrder()) < Integer.parseInt(another.getOrder())) {
            return 1;
        } else {
            // Equal orders give 0; Collections.sort is stable, so such signers keep their list
            // order, but a TreeSet or TreeMap using this ordering keeps only one of them since
            // equals is not consulted.
            return 0;
        }
    }
}
