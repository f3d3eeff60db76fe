/*
 * One listener shared by all attachment links; the tag that CommentListAdapter sets says which
 * Attachment to pass to the fragment's loadImage.
 */
package com.zendesk.sdk.requests;

import android.view.View;

import com.zendesk.sdk.model.Attachment;

/**
 * Opens the attachment that a clicked link carries as its tag.
 */
class CommentLinkListener implements View.OnClickListener {

    private final ViewRequestFragment mFragment;

    CommentLinkListener(ViewRequestFragment fragment) {
        mFragment = fragment;
    }

    @Override
    public void onClick(View view) {
        mFragment.loadImage((Attachment) view.getTag());
    }
}
