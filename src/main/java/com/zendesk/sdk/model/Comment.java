package com.zendesk.sdk.model;

/**
 * The server's answer to a new comment. Nothing of it is read: the comments are loaded again.
 */
public class Comment {
}
