/*
 * Only getters, so instances come from Gson parsing the requests member of an answer, where id,
 * subject and status keep their names.
 */
package com.zendesk.sdk.model;

import java.io.Serializable;

/**
 * One of the user's requests. Serializable, so that a list of them can be handed over in a
 * fragment's arguments.
 */
public class Request implements Serializable {

    private String id;
    private String subject;
    private String status;

    public String getId() {
        return id;
    }

    public String getSubject() {
        return subject;
    }

    public String getStatus() {
        return status;
    }
}
