/*
 * Maps the three request operations to HttpRequester calls. Request lists are read from the
 * requests member and comments from the whole answer. A new comment goes out as JSON built with
 * the shared snake_case Gson.
 */
package com.zendesk.sdk.network.impl;

import com.google.gson.reflect.TypeToken;
import com.zendesk.sdk.model.Comment;
import com.zendesk.sdk.model.EndUserComment;
import com.zendesk.sdk.model.Request;
import com.zendesk.sdk.model.network.CommentsResponse;
import com.zendesk.sdk.network.RequestProvider;

import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * The end user's requests and comments from the help desk server.
 */
public class ZendeskRequestProvider implements RequestProvider {

    @Override
    public void getRequests(String statuses, ZendeskCallback<List<Request>> callback) {
        // The statuses go into the query as given, e.g. new,open gives /requests?status=new,open.
        HttpRequester.send("GET", "/requests?status=" + statuses, null, null,
                HttpRequester.json("requests", new TypeToken<List<Request>>() {}.getType()), callback);
    }

    @Override
    public void getComments(String requestId, ZendeskCallback<CommentsResponse> callback) {
        HttpRequester.send("GET", "/requests/" + requestId + "/comments", null, null,
                HttpRequester.json(null, CommentsResponse.class), callback);
    }

    @Override
    public void addComment(String requestId, EndUserComment comment, ZendeskCallback<Comment> callback) {
        // E.g. {"value":"Thanks","attachments":["t1"]}; by Gson's default, a null attachment list
        // is left out.
        byte[] body = HttpRequester.GSON.toJson(comment).getBytes(StandardCharsets.UTF_8);
        HttpRequester.send("POST", "/requests/" + requestId + "/comments", body, "application/json",
                HttpRequester.json("comment", Comment.class), callback);
    }
}
