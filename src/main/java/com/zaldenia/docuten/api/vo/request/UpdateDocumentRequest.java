/*
 * Carries the payload for updating a signed document: the signed document as a string, a list of
 * form field maps and a signature image string, all set by the constructor and exposed through
 * getters and setters.
 */
package com.zaldenia.docuten.api.vo.request;

import java.util.ArrayList;
import java.util.Map;

public class UpdateDocumentRequest {

    String document_signed;

    /**
     * The image argument is stored as signature_image, and the form_values list is kept by
     * reference, so later changes by the caller show up here.
     */
    public UpdateDocumentRequest(String document_signed, ArrayList<Map<String, String>> form_values, String image) {
        this.document_signed = document_signed;
        this.form_values = form_values;
        this.signature_image = image;
    }

    public String getDocument_signed() {
        return document_signed;
    }

    public void setDocument_signed(String document_signed) {
        this.document_signed = document_signed;
    }

    public ArrayList<Map<String, String>> getForm_values() {
        return form_values;
    }

    public void setForm_values(ArrayList<Map<String, String>> form_values) {
        this.form_values = form_values;
    }

    ArrayList<Map<String, String>> form_values;

    public String getSignature_image() {
        return signature_image;
    }

    public void setSignature_image(String signature_image) {
        this.signature_image = signature_image;
    }

    String signature_image;

}
