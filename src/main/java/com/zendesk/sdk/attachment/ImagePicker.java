/*
 * Starts the system content picker for images and turns its result into a file in the library's
 * attachment directory. selectImage must come first. Its result arrives in the fragment's
 * onActivityResult, which hands it to getFilesFromActivityOnResult, where the request code ties it
 * back to this picker. The permission checks let callers see whether camera and storage access are
 * granted before they offer the picker.
 */
package com.zendesk.sdk.attachment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.zendesk.sdk.logger.Logger;
import com.zendesk.sdk.network.impl.HttpRequester;
import com.zendesk.sdk.storage.SdkStorage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user pick images for a reply, and copies the picked ones into the library's storage.
 */
public enum ImagePicker {

    /**
     * The single shared instance; the enum keeps no state beyond its constants.
     */
    INSTANCE;

    private static final String LOG_TAG = ImagePicker.class.getSimpleName();
    /**
     * Matched against the request code in getFilesFromActivityOnResult, so a result with any other
     * code is ignored there.
     */
    private static final int REQUEST_CODE_PICK_IMAGE = 1;

    public boolean hasPermissionForCamera(Context context) {
        return isGranted(context, Manifest.permission.CAMERA);
    }

    public boolean hasPermissionForGallery(Context context) {
        return isGranted(context, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    private boolean isGranted(Context context, String permission) {
        // Counts as granted when either the calling process or this app itself holds the
        // permission.
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The result comes to the fragment's onActivityResult().
     */
    public void selectImage(Fragment fragment) {
        // Any image MIME type is accepted.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        fragment.startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
    }

    /**
     * The picked image as a file, or no file when the result is not a picked image.
     */
    public List<File> getFilesFromActivityOnResult(Context context, int requestCode, int resultCode, Intent data) {
        List<File> files = new ArrayList<>();
        // A result for another request, a cancelled pick or an answer without a Uri all give an
        // empty list, never null.
        if (requestCode != REQUEST_CODE_PICK_IMAGE || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return files;
        }
        Uri uri = data.getData();
        File file = new File(SdkStorage.INSTANCE.getAttachmentDirectory(), uri.getLastPathSegment());
        try (OutputStream out = new FileOutputStream(file)) {
            // readAll reads the picked content fully into memory and closes its input stream. The
            // file joins the list only after the write has succeeded.
            out.write(HttpRequester.readAll(context.getContentResolver().openInputStream(uri)));
            files.add(file);
        } catch (IOException e) {
            // On a read or write failure the list stays empty, so the caller sees no picked image.
            Logger.e(LOG_TAG, "Could not read the picked image: " + e.getMessage());
        }
        return files;
    }
}
