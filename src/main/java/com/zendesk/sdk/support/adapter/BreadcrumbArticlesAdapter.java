/*
 * Fills article rows for search results, inflating row_article only when there is no recycled row
 * to reuse. Every bind writes both the title and the breadcrumb, so a reused row never keeps
 * another item's text.
 */
package com.zendesk.sdk.support.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zendesk.sdk.R;
import com.zendesk.sdk.model.helpcenter.SearchArticle;

import java.util.List;

/**
 * Article rows with the article's name and where it stands: category > section.
 */
public class BreadcrumbArticlesAdapter extends ArrayAdapter<SearchArticle> {

    public BreadcrumbArticlesAdapter(Context context, List<SearchArticle> objects) {
        super(context, R.layout.row_article, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.row_article, parent, false);
        SearchArticle item = getItem(position);
        ((TextView) row.findViewById(R.id.support_article_title)).setText(item.getArticle().getName());
        TextView breadcrumb = (TextView) row.findViewById(R.id.support_article_breadcrumb);
        // A category "Billing" and a section "Invoices" give "Billing > Invoices". A search result
        // with no category or no section throws here.
        breadcrumb.setText(item.getCategory().getName() + " > " + item.getSection().getName());
        // Set visible on every bind, so a reused row can't keep a different visibility.
        breadcrumb.setVisibility(View.VISIBLE);
        return row;
    }
}
