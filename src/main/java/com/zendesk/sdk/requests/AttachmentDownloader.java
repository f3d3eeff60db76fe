package com.zendesk.sdk.requests;

import android.content.Context;
import android.net.Uri;

import com.zendesk.sdk.model.Attachment;
import com.zendesk.sdk.network.impl.HttpRequester;
import com.zendesk.sdk.network.impl.ZendeskCallback;
import com.zendesk.sdk.storage.SdkStorage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Downloads an attachment into the library's storage and gives the saved file's Uri.
 */
enum AttachmentDownloader {

    INSTANCE;

    void download(Attachment attachment, Context context, ZendeskCallback<Uri> callback) {
        final File file = new File(SdkStorage.INSTANCE.getAttachmentDirectory(), attachment.getFileName());
        HttpRequester.send("GET", attachment.getContentUrl(), null, null, body -> {
            try (OutputStream out = new FileOutputStream(file)) {
                out.write(body);
            }
            return Uri.fromFile(file);
        }, callback);
    }
}
