/*
 * A help centre category by id and name, as Gson parses it.
 */
package com.zendesk.sdk.model.helpcenter;

public class Category {

    private Long id;
    private String name;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
