/*
 * Click handler for the request list's retry view. It calls refreshRequests, which fetches again
 * even when the list was first given its requests as arguments.
 */
package com.zendesk.sdk.requests;

import android.view.View;

/**
 * Loads the requests again.
 */
class RequestsRetryAction implements View.OnClickListener {

    private final RequestListFragment mFragment;

    RequestsRetryAction(RequestListFragment fragment) {
        mFragment = fragment;
    }

    @Override
    public void onClick(View view) {
        mFragment.refreshRequests();
    }
}
