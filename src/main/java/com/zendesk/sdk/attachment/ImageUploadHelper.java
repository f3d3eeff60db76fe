/*
 * Uploads picked images, one request each, and keeps the token the server returns for every
 * finished upload, so a reply can name its attachments by token. Two collections share the state:
 * mPendingUploads holds files whose upload is in flight, and mUploadTokens holds the finished
 * ones. If removeImage is called during an upload, the file leaves the pending set, so the later
 * success deletes the fresh upload instead of keeping it. Results arrive through HttpRequester
 * callbacks, which run on the main thread.
 */
package com.zendesk.sdk.attachment;

import android.net.Uri;

import com.google.gson.JsonObject;
import com.zendesk.sdk.model.network.ErrorResponse;
import com.zendesk.sdk.network.impl.HttpRequester;
import com.zendesk.sdk.network.impl.ZendeskCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Uploads the images of a reply and keeps the tokens that the reply names them by. An upload
 * that is no longer wanted is deleted on the server.
 */
public class ImageUploadHelper {

    /**
     * Reads the token out of the upload member of the JSON answer, e.g. {"upload":{"token":"abc"}}
     * gives abc.
     */
    private static final HttpRequester.Parser<String> UPLOAD_TOKEN = body ->
            HttpRequester.<JsonObject>json("upload", JsonObject.class).parse(body).get("token").getAsString();

    /**
     * A LinkedHashMap keeps insertion order, so getUploadTokens returns tokens in the order the
     * uploads finished.
     */
    private final Map<File, String> mUploadTokens = new LinkedHashMap<>();
    /**
     * Files whose upload has been sent but not yet answered; isImageUploadCompleted is true only
     * when this set is empty.
     */
    private final Set<File> mPendingUploads = new HashSet<>();
    /**
     * May be null; every call on it in this class is guarded.
     */
    private ImageUploadProgressListener mImageUploadProgressListener;

    public interface ImageUploadProgressListener {

        void onImageUploaded(File file);

        void onImageUploadError(ErrorResponse error, File file);
    }

    public ImageUploadHelper(ImageUploadProgressListener imageUploadProgressListener) {
        mImageUploadProgressListener = imageUploadProgressListener;
    }

    public void setImageUploadProgressListener(ImageUploadProgressListener imageUploadProgressListener) {
        mImageUploadProgressListener = imageUploadProgressListener;
    }

    public void uploadImage(final File file) {
        // Guessed from the file name's extension. It is null when unknown, and then the upload
        // goes out as application/octet-stream.
        String contentType = URLConnection.guessContentTypeFromName(file.getName());
        byte[] bytes;
        try {
            // The whole file is read into memory before sending. A read failure is reported with
            // status 0, and the file is never marked pending.
            bytes = HttpRequester.readAll(new FileInputStream(file));
        } catch (IOException e) {
            if (mImageUploadProgressListener != null) {
                mImageUploadProgressListener.onImageUploadError(new ErrorResponse(0, e.getMessage()), file);
            }
            return;
        }
        // Marked pending before the request starts, so isImageUploadCompleted turns false at once.
        mPendingUploads.add(file);
        HttpRequester.send("POST", "/uploads?filename=" + Uri.encode(file.getName()), bytes,
                contentType == null ? "application/octet-stream" : contentType, UPLOAD_TOKEN, new ZendeskCallback<String>() {
                    @Override
                    public void onSuccess(String token) {
                        // An image removed while it was uploading is not wanted any more.
                        if (!mPendingUploads.remove(file)) {
                            // The upload no longer has a file to belong to, so it is deleted on
                            // the server and the listener is not told.
                            deleteUpload(token);
                            return;
                        }
                        // The token is kept only here, so getUploadTokens never includes an upload
                        // still in flight.
                        mUploadTokens.put(file, token);
                        if (mImageUploadProgressListener != null) {
                            mImageUploadProgressListener.onImageUploaded(file);
                        }
                    }

                    @Override
                    public void onError(ErrorResponse error) {
                        // Clearing the pending mark lets isImageUploadCompleted become true again;
                        // no token is kept for a failed upload.
                        mPendingUploads.remove(file);
                        if (mImageUploadProgressListener != null) {
                            mImageUploadProgressListener.onImageUploadError(error, file);
                        }
                    }
                });
    }

    public void removeImage(File file) {
        // Covers both states. An in-flight file loses its pending mark, so its success will delete
        // the upload. A finished file has its upload deleted now. An unknown file changes nothing.
        mPendingUploads.remove(file);
        String token = mUploadTokens.remove(file);
        if (token != null) {
            deleteUpload(token);
        }
    }

    public List<String> getUploadTokens() {
        // Returns a copy, so the caller's list does not change when the map does.
        return new ArrayList<>(mUploadTokens.values());
    }

    public boolean isImageUploadCompleted() {
        return mPendingUploads.isEmpty();
    }

    /**
     * Forgets the uploads once a sent reply has made them its attachments.
     */
    public void reset() {
        // Only the tokens are cleared. A file still pending keeps its mark, and on success its
        // token is added afresh.
        mUploadTokens.clear();
    }

    public void deleteAllAttachmentsBeforeShutdown() {
        // Only finished uploads are deleted here. Pending ones are just forgotten, and since they
        // are no longer pending, their later success deletes them too.
        for (String token : mUploadTokens.values()) {
            deleteUpload(token);
        }
        mUploadTokens.clear();
        mPendingUploads.clear();
    }

    private void deleteUpload(String token) {
        // Fire and forget: no body, a parser that returns null and no callback, so deliver drops
        // the outcome.
        HttpRequester.send("DELETE", "/uploads/" + token, null, null, body -> null, null);
    }
}
