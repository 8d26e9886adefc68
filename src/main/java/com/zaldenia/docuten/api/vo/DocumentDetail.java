/*
 * Holds a Document together with the detail the service sends for one document: its history,
 * messages, owner, signature counts, signers and thumbnail address. It also holds two view flags
 * for whether the signer and message sections are unfolded. It is built from an existing Document
 * and then filled through setters. The detail fields have the same types as the matching fields of
 * GetDocumentDetailResponse.Data.
 */
package com.zaldenia.docuten.api.vo;

import java.util.List;
import java.util.Map;

/**
 * A Document with the detail that the service gives for it, and whether its signers and its
 * messages are shown unfolded.
 */
public class DocumentDetail extends Document {

    /**
     * Each history entry is one map of text keys to text values.
     */
    private List<Map<String, String>> history;
    private List<DocumentMessage> messages;
    private String owner;
    private int signatures_done;
    private int signatures_total;
    private List<DocumentSigner> signers;
    private String thumbnail_url;
    /**
     * Both flags start false, so a new detail shows its signers and messages folded until a setter
     * changes them.
     */
    private boolean signersExpanded;
    private boolean messagesExpanded;

    /**
     * Every field declared here stays null, zero or false until its setter runs.
     */
    public DocumentDetail(Document document) {
        super(document);
    }

    public void setHistory(List<Map<String, String>> history) {
        this.history = history;
    }

    public List<DocumentMessage> getMessages() {
        return messages;
    }

    public void setMessages(List<DocumentMessage> messages) {
        this.messages = messages;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public void setSignatures_done(int signatures_done) {
        this.signatures_done = signatures_done;
    }

    public void setSignatures_total(int signatures_total) {
        this.signatures_total = signatures_total;
    }

    public List<DocumentSigner> getSigners() {
        return signers;
    }

    public void setSigners(List<DocumentSigner> signers) {
        this.signers = signers;
    }

    public String getThumbnail_url() {
        return thumbnail_url;
    }

    public void setThumbnail_url(String thumbnail_url) {
        this.thumbnail_url = thumbnail_url;
    }

    public boolean isSignersExpanded() {
        return signersExpanded;
    }

    public void setSignersExpanded(boolean signersExpanded) {
        this.signersExpanded = signersExpanded;
    }

    public boolean isMessagesExpanded() {
        return messagesExpanded;
    }

    public void setMessagesExpanded(boolean messagesExpanded) {
        this.messagesExpanded = messagesExpanded;
    }
}
