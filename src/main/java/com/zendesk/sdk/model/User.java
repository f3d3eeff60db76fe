/*
 * A comment author; CommentItem matches its id against each comment's author id.
 */
package com.zendesk.sdk.model;

public class User {

    private Long id;
    private String name;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
