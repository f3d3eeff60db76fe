/*
 * Drops the file from the uploader, then asks the fragment to recheck its send button, because
 * removing an in-flight upload can make isImageUploadCompleted true.
 */
package com.zendesk.sdk.requests;

import com.zendesk.sdk.feedback.ui.AttachmentContainerHost;

import java.io.File;

/**
 * An image taken off the strip is deleted from the uploads.
 */
class AttachmentContainerListener implements AttachmentContainerHost.AttachmentContainerListener {

    private final ViewRequestFragment mFragment;

    AttachmentContainerListener(ViewRequestFragment fragment) {
        mFragment = fragment;
    }

    @Override
    public void attachmentRemoved(File file) {
        mFragment.mImageUploadHelper.removeImage(file);
        // Runs after removeImage, so the check sees the updated pending set.
        mFragment.checkSendButtonState();
    }
}
