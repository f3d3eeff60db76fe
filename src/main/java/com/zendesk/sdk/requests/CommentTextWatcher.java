/*
 * Forwards every edit of the reply field to the fragment, which decides the send button's state.
 * Only the after-change callback acts, so each edit leads to exactly one check, made once the new
 * text is in place.
 */
package com.zendesk.sdk.requests;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Shows or hides the send button as the reply's text changes.
 */
class CommentTextWatcher implements TextWatcher {

    private final ViewRequestFragment mFragment;

    CommentTextWatcher(ViewRequestFragment fragment) {
        mFragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable text) {
        mFragment.checkSendButtonState();
    }
}
