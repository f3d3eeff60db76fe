/*
 * Reports upload outcomes from ImageUploadHelper back to the fragment, and every outcome ends in a
 * send button recheck. A failure first takes the failed file's view off the attachment strip, so
 * no image that failed to upload stays on display.
 */
package com.zendesk.sdk.requests;

import com.zendesk.sdk.attachment.ImageUploadHelper;
import com.zendesk.sdk.model.network.ErrorResponse;

import java.io.File;

/**
 * A finished upload may enable sending; a failed one takes its image off the strip.
 */
class ImageUploadProgressListener implements ImageUploadHelper.ImageUploadProgressListener {

    private final ViewRequestFragment mFragment;

    ImageUploadProgressListener(ViewRequestFragment fragment) {
        mFragment = fragment;
    }

    @Override
    public void onImageUploaded(File file) {
        mFragment.checkSendButtonState();
    }

    @Override
    public void onImageUploadError(ErrorResponse error, File file) {
        mFragment.mAttachmentContainerHost.removeAttachment(file);
        mFragment.checkSendButtonState();
    }
}
