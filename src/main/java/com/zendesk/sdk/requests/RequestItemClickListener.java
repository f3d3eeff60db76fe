/*
 * Turns a tap on a request row into a ViewRequestActivity intent carrying that request's id and
 * subject. The request is read straight from the list view by position, so the constructor's
 * callback argument plays no part in it.
 */
package com.zendesk.sdk.requests;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zendesk.sdk.model.Request;

/**
 * Opens the clicked request's conversation.
 */
class RequestItemClickListener implements AdapterView.OnItemClickListener {

    private final ListView mListView;

    /**
     * @param requestsCallback the callback that showed the list
     */
    RequestItemClickListener(RequestListFragment.RequestsCallback requestsCallback, ListView listView) {
        mListView = listView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The cast holds only while the list's adapter holds Request items. getItemAtPosition
        // reads the item through that adapter.
        Request request = (Request) mListView.getItemAtPosition(position);
        // The list's own context starts the activity, so this listener needs no reference to the
        // fragment or the activity.
        Context context = mListView.getContext();
        context.startActivity(new Intent(context, ViewRequestActivity.class)
                .putExtra(ViewRequestActivity.EXTRA_REQUEST_ID, request.getId())
                .putExtra(ViewRequestActivity.EXTRA_SUBJECT, request.getSubject()));
    }
}
