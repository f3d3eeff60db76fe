/*
 * One entry of the results array in a search or list answer; any of the three parts is null when
 * the answer omits it.
 */
package com.zendesk.sdk.model.helpcenter;

/**
 * An article with the section and category that it stands in.
 */
public class SearchArticle {

    private Article article;
    private Section section;
    private Category category;

    public Article getArticle() {
        return article;
    }

    public Section getSection() {
        return section;
    }

    public Category getCategory() {
        return category;
    }
}
