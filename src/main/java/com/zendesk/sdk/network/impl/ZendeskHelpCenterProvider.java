/*
 * Builds the help centre paths and passes each to HttpRequester.send with a json parser that picks
 * the list out of a named member of the answer. Search and list share sendArticleList, which adds
 * the label filter and reads the results member. Results reach the callbacks on the main thread.
 */
package com.zendesk.sdk.network.impl;

import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.zendesk.sdk.model.helpcenter.Article;
import com.zendesk.sdk.model.helpcenter.Category;
import com.zendesk.sdk.model.helpcenter.HelpCenterSearch;
import com.zendesk.sdk.model.helpcenter.ListArticleQuery;
import com.zendesk.sdk.model.helpcenter.SearchArticle;

import java.lang.reflect.Type;
import java.util.List;

/**
 * The help centre's categories and articles from the help desk server.
 */
public class ZendeskHelpCenterProvider {

    /**
     * Built once because search and list parse the same result type.
     */
    private static final Type SEARCH_ARTICLES = new TypeToken<List<SearchArticle>>() {}.getType();

    public void getCategories(ZendeskCallback<List<Category>> callback) {
        HttpRequester.send("GET", "/help/categories", null, null,
                HttpRequester.json("categories", new TypeToken<List<Category>>() {}.getType()), callback);
    }

    public void getArticles(Long sectionId, ZendeskCallback<List<Article>> callback) {
        HttpRequester.send("GET", "/help/sections/" + sectionId + "/articles", null, null,
                HttpRequester.json("articles", new TypeToken<List<Article>>() {}.getType()), callback);
    }

    public void searchArticles(HelpCenterSearch search, ZendeskCallback<List<SearchArticle>> callback) {
        // Uri.Builder encodes the value, e.g. reset password becomes query=reset%20password.
        Uri.Builder uri = Uri.parse("/help/articles/search").buildUpon().appendQueryParameter("query", search.getQuery());
        sendArticleList(uri, search.getLabelNames(), callback);
    }

    public void listArticles(ListArticleQuery query, ZendeskCallback<List<SearchArticle>> callback) {
        sendArticleList(Uri.parse("/help/articles").buildUpon(), query.getLabelNames(), callback);
    }

    private void sendArticleList(Uri.Builder uri, String[] labelNames, ZendeskCallback<List<SearchArticle>> callback) {
        // Labels are sent only when there is at least one; e.g. {"a","b"} adds label_names=a%2Cb,
        // because the builder encodes the comma.
        if (labelNames != null && labelNames.length > 0) {
            uri.appendQueryParameter("label_names", TextUtils.join(",", labelNames));
        }
        // The builder yields a relative path, which send joins to the configured base.
        HttpRequester.send("GET", uri.build().toString(), null, null, HttpRequester.json("results", SEARCH_ARTICLES), callback);
    }
}
