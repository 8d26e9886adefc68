package com.zaldenia.docuten.api.vo;

import java.io.Serializable;

/**
 * A message left on a document by one of its users. Natural ordering is by date, oldest first;
 * dates come in one UTC format, so comparing the text orders them in time.
 */
public class DocumentMessage implements Serializable, Comparable<DocumentMessage> {

    private String user;
    private String date;
    private String message;

    public String getUser() {
        return user;
    }

    public String getDate() {
        return date;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public int compareTo(DocumentMessage another) {
        return getDate().compareTo(another.getDate());
    }
}
