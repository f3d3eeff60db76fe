/*
 * Has no setters, so it is made only through its Builder. The provider sends the query and, when
 * there are any, the label names joined by commas.
 */
package com.zendesk.sdk.model.helpcenter;

/**
 * A search for articles by text, optionally narrowed to those carrying all of the label names.
 */
public class HelpCenterSearch {

    private String query;
    private String[] labelNames;

    public String getQuery() {
        return query;
    }

    public String[] getLabelNames() {
        return labelNames;
    }

    public static class Builder {

        /**
         * The builder fills one instance and build returns that same instance, so later builder
         * calls still change a search that has already been built.
         */
        private final HelpCenterSearch mSearch = new HelpCenterSearch();

        public Builder withQuery(String query) {
            mSearch.query = query;
            return this;
        }

        public Builder withLabelNames(String[] labelNames) {
            mSearch.labelNames = labelNames;
            return this;
        }

        public HelpCenterSearch build() {
            return mSearch;
        }
    }
}
