/*
 * A failure is offered with a message and a click action that repeats it; onRetryUnavailable
 * withdraws the offer.
 */
package com.zendesk.sdk.network;

import android.view.View;

/**
 * A host that can offer the user to retry a failed action.
 */
public interface Retryable {

    void onRetryAvailable(String message, View.OnClickListener retryAction);

    void onRetryUnavailable();
}
