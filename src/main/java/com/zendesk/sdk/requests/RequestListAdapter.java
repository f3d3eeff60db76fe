/*
 * Puts each request onto the platform's two-line list row.
 */
package com.zendesk.sdk.requests;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zendesk.sdk.model.Request;

import java.util.List;

/**
 * A row a request: its subject over its status.
 */
class RequestListAdapter extends ArrayAdapter<Request> {

    RequestListAdapter(Context context, List<Request> requests) {
        // text1 is named as the field ArrayAdapter fills with the item's toString. getView then
        // replaces that text with the subject.
        super(context, android.R.layout.simple_list_item_2, android.R.id.text1, requests);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The superclass inflates a new row or reuses convertView, so row recycling is handled
        // there and not here.
        View row = super.getView(position, convertView, parent);
        Request request = getItem(position);
        ((TextView) row.findViewById(android.R.id.text1)).setText(request.getSubject());
        ((TextView) row.findViewById(android.R.id.text2)).setText(request.getStatus());
        return row;
    }
}
