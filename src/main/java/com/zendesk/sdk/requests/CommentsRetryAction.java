/*
 * Click handler for the retry view that calls the fragment's loadRequest, the same reload that
 * runs after a reply is sent.
 */
package com.zendesk.sdk.requests;

import android.view.View;

/**
 * Loads the comments again.
 */
class CommentsRetryAction implements View.OnClickListener {

    private final ViewRequestFragment mFragment;

    CommentsRetryAction(ViewRequestFragment fragment) {
        mFragment = fragment;
    }

    @Override
    public void onClick(View view) {
        mFragment.loadRequest();
    }
}
