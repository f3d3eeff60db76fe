/*
 * A mutable holder; a null or empty array means the article list has no label filter.
 */
package com.zendesk.sdk.model.helpcenter;

/**
 * Lists the articles that carry all of the label names.
 */
public class ListArticleQuery {

    private String[] labelNames;

    public String[] getLabelNames() {
        return labelNames;
    }

    public void setLabelNames(String[] labelNames) {
        this.labelNames = labelNames;
    }
}
