/*
 * Receives the result of loading a request's comments and always hides the loading indicator
 * first. On success it renders the comments and then rechecks the send button. On failure it hands
 * the error to the fragment, tagged as a comment load.
 */
package com.zendesk.sdk.requests;

import com.zendesk.sdk.model.network.CommentsResponse;
import com.zendesk.sdk.model.network.ErrorResponse;
import com.zendesk.sdk.network.impl.ZendeskCallback;

class CommentsCallback extends ZendeskCallback<CommentsResponse> {

    private final ViewRequestFragment mFragment;

    CommentsCallback(ViewRequestFragment fragment) {
        mFragment = fragment;
    }

    @Override
    public void onSuccess(CommentsResponse response) {
        mFragment.setLoadingVisibility(false);
        mFragment.renderComments(response);
        mFragment.checkSendButtonState();
    }

    @Override
    public void onError(ErrorResponse error) {
        mFragment.setLoadingVisibility(false);
        mFragment.handleError(error, ViewRequestFragment.ErrorAction.LOAD_COMMENTS);
    }
}
