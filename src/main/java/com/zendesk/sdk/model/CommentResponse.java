/*
 * Filled by Gson under the shared naming policy, so the JSON keys are body, author_id, created_at
 * and attachments; a key missing from the answer leaves its field null.
 */
package com.zendesk.sdk.model;

import java.util.Date;
import java.util.List;

/**
 * A comment of a request as the comments call gives it.
 */
public class CommentResponse {

    private String body;
    private Long authorId;
    private Date createdAt;
    private List<Attachment> attachments;

    public String getBody() {
        return body;
    }

    public Long getAuthorId() {
        return authorId;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public List<Attachment> getAttachments() {
        return attachments;
    }
}
