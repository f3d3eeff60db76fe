/*
 * Click handler for retrying after a failed send. Because a failure leaves the field and the
 * attachments in place, sendComment sends the same reply again.
 */
package com.zendesk.sdk.requests;

import android.view.View;

/**
 * Sends the reply again.
 */
class SendCommentRetryAction implements View.OnClickListener {

    private final ViewRequestFragment mFragment;

    SendCommentRetryAction(ViewRequestFragment fragment) {
        mFragment = fragment;
    }

    @Override
    public void onClick(View view) {
        mFragment.sendComment();
    }
}
