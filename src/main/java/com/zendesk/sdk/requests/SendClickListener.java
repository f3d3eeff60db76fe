/*
 * Click handler for the send button. It uses the same sendComment as the retry action, so a first
 * send and a retry follow one path.
 */
package com.zendesk.sdk.requests;

import android.view.View;

/**
 * Sends the reply.
 */
class SendClickListener implements View.OnClickListener {

    private final ViewRequestFragment mFragment;

    SendClickListener(ViewRequestFragment fragment) {
        mFragment = fragment;
    }

    @Override
    public void onClick(View view) {
        mFragment.sendComment();
    }
}
