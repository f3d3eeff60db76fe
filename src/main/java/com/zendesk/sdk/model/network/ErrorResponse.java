/*
 * Immutable. HttpRequester makes one for any non-2xx status and one with status 0 for an
 * exception, and ImageUploadHelper makes one for a file it cannot read.
 */
package com.zendesk.sdk.model.network;

/**
 * A failed call: the HTTP status, or 0 when no answer came, and the reason.
 */
public class ErrorResponse {

    private final int status;
    private final String reason;

    public ErrorResponse(int status, String reason) {
        this.status = status;
        this.reason = reason;
    }

    public int getStatus() {
        return status;
    }

    public String getReason() {
        return reason;
    }
}
