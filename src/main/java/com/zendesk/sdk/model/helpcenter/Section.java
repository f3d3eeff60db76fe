/*
 * A help centre section, read only for its name.
 */
package com.zendesk.sdk.model.helpcenter;

public class Section {

    private String name;

    public String getName() {
        return name;
    }
}
