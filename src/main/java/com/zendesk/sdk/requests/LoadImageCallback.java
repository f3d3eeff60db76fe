/*
 * Handles the result of downloading an attachment. The loading indicator is hidden on both paths.
 * Then either a viewing app is launched for the returned URI, or the failure goes to the fragment
 * as an image load error.
 */
package com.zendesk.sdk.requests;

import android.content.Intent;
import android.net.Uri;

import com.zendesk.sdk.model.network.ErrorResponse;
import com.zendesk.sdk.network.impl.ZendeskCallback;

import java.net.URLConnection;

/**
 * Opens a downloaded attachment with an app that can view it.
 */
class LoadImageCallback extends ZendeskCallback<Uri> {

    private final ViewRequestFragment mFragment;

    LoadImageCallback(ViewRequestFragment fragment) {
        mFragment = fragment;
    }

    @Override
    public void onSuccess(Uri uri) {
        mFragment.setLoadingVisibility(false);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The MIME type is guessed from the extension of the last path segment, so
        // "screenshot.png" gives "image/png". An unknown extension gives a null type.
        intent.setDataAndType(uri, URLConnection.guessContentTypeFromName(uri.getLastPathSegment()));
        // Lets the app that opens the URI read it without needing access of its own.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        mFragment.startActivity(intent);
    }

    @Override
    public void onError(ErrorResponse error) {
        mFragment.setLoadingVisibility(false);
        mFragment.handleError(error, ViewRequestFragment.ErrorAction.LOAD_IMAGE);
    }
}
