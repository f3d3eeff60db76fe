/*
 * An attachment of a received comment, filled by Gson from snake_case keys such as file_name and
 * content_url.
 */
package com.zendesk.sdk.model;

public class Attachment {

    private String fileName;
    private String contentUrl;
    private String contentType;

    public String getFileName() {
        return fileName;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public String getContentType() {
        return contentType;
    }
}
