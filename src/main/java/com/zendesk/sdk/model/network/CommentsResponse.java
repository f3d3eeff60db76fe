/*
 * Parsed from the whole comments answer. CommentItem finds each comment's author in users by
 * matching ids.
 */
package com.zendesk.sdk.model.network;

import com.zendesk.sdk.model.CommentResponse;
import com.zendesk.sdk.model.User;

import java.util.List;

/**
 * A request's comments with the users who wrote them.
 */
public class CommentsResponse {

    private List<CommentResponse> comments;
    private List<User> users;

    public List<CommentResponse> getComments() {
        return comments;
    }

    public List<User> getUsers() {
        return users;
    }
}
