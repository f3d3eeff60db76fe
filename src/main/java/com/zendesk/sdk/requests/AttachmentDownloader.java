/*
 * Fetches the attachment's content URL, which send uses as a full URL. The parser writes the bytes
 * to a file named after the attachment and returns that file's content Uri, all on the background
 * thread, and the callback gets the Uri on the main thread.
 */
package com.zendesk.sdk.requests;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.zendesk.sdk.model.Attachment;
import com.zendesk.sdk.network.impl.HttpRequester;
import com.zendesk.sdk.network.impl.ZendeskCallback;
import com.zendesk.sdk.storage.SdkStorage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Downloads an attachment into the library's storage and gives the saved file's content Uri, which
 * other apps may be granted to read.
 */
enum AttachmentDownloader {

    INSTANCE;

    void download(Attachment attachment, final Context context, ZendeskCallback<Uri> callback) {
        final File file = new File(SdkStorage.INSTANCE.getAttachmentDirectory(), attachment.getFileName());
        HttpRequester.send("GET", attachment.getContentUrl(), null, null, body -> {
            // A write failure throws IOException, which send reports to the callback with status
            // 0.
            try (OutputStream out = new FileOutputStream(file)) {
                out.write(body);
            }
            // The authority is the package name plus .attachments, so it has to match a
            // FileProvider declared under that authority.
            return FileProvider.getUriForFile(context, context.getPackageName() + ".attachments", file);
        }, callback);
    }
}
