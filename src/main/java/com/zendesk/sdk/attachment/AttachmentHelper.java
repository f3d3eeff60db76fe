/*
 * Static helpers that tie picked images to the reply screen: one reads the shared attachment
 * switch from the configuration, the other puts each picked file in the thumbnail strip and starts
 * its upload.
 */
package com.zendesk.sdk.attachment;

import android.content.Context;

import com.zendesk.sdk.feedback.ui.AttachmentContainerHost;
import com.zendesk.sdk.network.impl.ZendeskConfig;

import java.io.File;
import java.util.List;

public final class AttachmentHelper {

    private AttachmentHelper() {
    }

    public static boolean isAttachmentSupportEnabled() {
        return ZendeskConfig.INSTANCE.isAttachmentsEnabled();
    }

    /**
     * Shows each picked file in the container and starts its upload.
     */
    public static void processAndUploadSelectedFiles(List<File> files, ImageUploadHelper imageUploadHelper,
                                                     Context context, AttachmentContainerHost attachmentContainerHost) {
        // Files are handled in list order, thumbnail first and upload second; an empty list does
        // nothing.
        for (File file : files) {
            attachmentContainerHost.addAttachment(file);
            imageUploadHelper.uploadImage(file);
        }
    }
}
