/*
 * Receives the outcome of submitting a reply. Success resets the upload helper, empties the strip
 * and the field, tells the optional listener, and reloads the request. Failure hides loading,
 * tells the listener, reports the error as a send failure and rechecks the button, leaving the
 * text and attachments in place for a retry.
 */
package com.zendesk.sdk.requests;

import com.zendesk.sdk.model.Comment;
import com.zendesk.sdk.model.network.ErrorResponse;
import com.zendesk.sdk.network.impl.ZendeskCallback;

/**
 * A sent reply clears the field and the attachments and loads the comments again.
 */
class SubmitCommentCallback extends ZendeskCallback<Comment> {

    private final ViewRequestFragment mFragment;

    SubmitCommentCallback(ViewRequestFragment fragment) {
        mFragment = fragment;
    }

    @Override
    public void onSuccess(Comment comment) {
        mFragment.mImageUploadHelper.reset();
        mFragment.mAttachmentContainerHost.removeAllViews();
        mFragment.mEditText.setText("");
        // The submission listener is optional; when it is null nobody is told, on either path.
        if (mFragment.mSubmissionListener != null) {
            mFragment.mSubmissionListener.onSubmissionCompleted();
        }
        // Loading is not hidden on this path, unlike onError, because the reload follows straight
        // after.
        mFragment.loadRequest();
    }

    @Override
    public void onError(ErrorResponse error) {
        mFragment.setLoadingVisibility(false);
        if (mFragment.mSubmissionListener != null) {
            mFragment.mSubmissionListener.onSubmissionError(error);
        }
        mFragment.handleError(error, ViewRequestFragment.ErrorAction.SEND_COMMENT);
        mFragment.checkSendButtonState();
    }
}
