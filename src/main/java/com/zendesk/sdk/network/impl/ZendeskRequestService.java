/*
 * Groups the listener contracts. A loading listener hears the start, then the number of requests
 * or an error. A submission listener hears the start, then completion or an error.
 */
package com.zendesk.sdk.network.impl;

import com.zendesk.sdk.model.network.ErrorResponse;

import java.io.Serializable;

/**
 * The listeners that an app may give the request screens.
 */
public interface ZendeskRequestService {

    interface RequestLoadingListener {

        void onLoadStarted();

        void onLoadFinished(int requestCount);

        void onLoadError(ErrorResponse error);
    }

    /**
     * Travels in a fragment's arguments, so it is Serializable.
     */
    interface SubmissionListener extends Serializable {

        void onSubmissionStarted();

        void onSubmissionCompleted();

        void onSubmissionError(ErrorResponse error);
    }
}
