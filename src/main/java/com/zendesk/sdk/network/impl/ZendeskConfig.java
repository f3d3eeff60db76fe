/*
 * Process-wide settings read by every call. HttpRequester puts the URL before each path and sends
 * the token, and AttachmentHelper reads the attachment switch. They are plain fields, unset until
 * the app sets them.
 */
package com.zendesk.sdk.network.impl;

import com.zendesk.sdk.util.StringUtils;

/**
 * What the app sets up: the help desk server's URL, the end user's access token, and whether
 * attachments may be added to replies.
 */
public enum ZendeskConfig {

    INSTANCE;

    private String mUrl;
    private String mAccessToken;
    /**
     * Defaults to false, so attachments stay off until they are enabled.
     */
    private boolean mAttachmentsEnabled;

    public String getUrl() {
        return mUrl;
    }

    /**
     * @param url the server's address, e.g. http://127.0.0.1:8080
     */
    public void setUrl(String url) {
        mUrl = url;
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public void setAccessToken(String accessToken) {
        mAccessToken = accessToken;
    }

    public boolean isAuthenticationAvailable() {
        // True for any token that StringUtils.hasLength accepts; the token is not checked with the
        // server.
        return StringUtils.hasLength(mAccessToken);
    }

    public boolean isAttachmentsEnabled() {
        return mAttachmentsEnabled;
    }

    public void setAttachmentsEnabled(boolean attachmentsEnabled) {
        mAttachmentsEnabled = attachmentsEnabled;
    }
}
