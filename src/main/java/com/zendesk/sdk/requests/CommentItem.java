/*
 * Joins a parsed comment with its author's name, so a row can show both without looking users up
 * again; fromResponse is the only way to build one.
 */
package com.zendesk.sdk.requests;

import com.zendesk.sdk.model.Attachment;
import com.zendesk.sdk.model.CommentResponse;
import com.zendesk.sdk.model.User;

import java.util.Date;
import java.util.List;

/**
 * A comment as its row shows it, with its author's name.
 */
class CommentItem {

    final String mAuthorName;
    final String mBody;
    final Date mCreatedAt;
    final List<Attachment> mAttachments;

    private CommentItem(String authorName, CommentResponse response) {
        mAuthorName = authorName;
        mBody = response.getBody();
        mCreatedAt = response.getCreatedAt();
        mAttachments = response.getAttachments();
    }

    /**
     * The author is looked up by id among the users; an unknown author has no name.
     */
    static CommentItem fromResponse(CommentResponse response, List<User> users) {
        String authorName = null;
        for (User user : users) {
            // Long ids are compared with equals. The scan runs over all users, and a later match
            // replaces an earlier one.
            if (user.getId().equals(response.getAuthorId())) {
                authorName = user.getName();
            }
        }
        return new CommentItem(authorName, response);
    }
}
