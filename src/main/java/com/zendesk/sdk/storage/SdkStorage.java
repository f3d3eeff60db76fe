/*
 * Holds the library's single attachment directory. init must run before getAttachmentDirectory,
 * which returns null until then.
 */
package com.zendesk.sdk.storage;

import android.content.Context;

import java.io.File;

/**
 * Where the library keeps its files: the picked images and the downloaded attachments.
 */
public enum SdkStorage {

    INSTANCE;

    private File mAttachmentDirectory;

    public void init(Context context) {
        File base = context.getExternalCacheDir();
        // getExternalCacheDir returns null when external storage is unavailable, so the app's
        // internal cache is used as the base instead.
        mAttachmentDirectory = new File(base == null ? context.getCacheDir() : base, "attachments");
        mAttachmentDirectory.mkdirs();
    }

    public File getAttachmentDirectory() {
        return mAttachmentDirectory;
    }
}
