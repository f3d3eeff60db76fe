/*
 * Asynchronous access to the user's requests: each method returns at once and reports later
 * through its callback, which ZendeskRequestProvider runs on the main thread.
 */
package com.zendesk.sdk.network;

import com.zendesk.sdk.model.Comment;
import com.zendesk.sdk.model.EndUserComment;
import com.zendesk.sdk.model.Request;
import com.zendesk.sdk.model.network.CommentsResponse;
import com.zendesk.sdk.network.impl.ZendeskCallback;

import java.util.List;

/**
 * The end user's requests and their comments.
 */
public interface RequestProvider {

    /**
     * @param statuses comma-separated statuses, e.g. "new,open"
     */
    void getRequests(String statuses, ZendeskCallback<List<Request>> callback);

    /**
     * Gives the comments together with the users who wrote them, so that authors can be named.
     */
    void getComments(String requestId, ZendeskCallback<CommentsResponse> callback);

    /**
     * The comment names its images by the tokens of finished uploads, not by files.
     */
    void addComment(String requestId, EndUserComment comment, ZendeskCallback<Comment> callback);
}
