/*
 * Holds the fragment so that the picker started for it returns its result to that fragment's
 * onActivityResult.
 */
package com.zendesk.sdk.requests;

import android.view.View;

import com.zendesk.sdk.attachment.ImagePicker;

/**
 * Opens the image picker; the picked images come to the fragment's onActivityResult().
 */
class AttachmentClickListener implements View.OnClickListener {

    private final ViewRequestFragment mFragment;

    AttachmentClickListener(ViewRequestFragment fragment) {
        mFragment = fragment;
    }

    @Override
    public void onClick(View view) {
        ImagePicker.INSTANCE.selectImage(mFragment);
    }
}
