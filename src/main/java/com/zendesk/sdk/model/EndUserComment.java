/*
 * Serialized by Gson into the body of a new comment under the keys value and attachments; it has
 * setters only and is never read back.
 */
package com.zendesk.sdk.model;

import java.util.List;

/**
 * A reply by the end user: its text and the tokens of its uploaded attachments.
 */
public class EndUserComment {

    private String value;
    private List<String> attachments;

    public void setValue(String value) {
        this.value = value;
    }

    public void setAttachments(List<String> attachments) {
        this.attachments = attachments;
    }
}
