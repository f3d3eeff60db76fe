/*
 * Base class for call results; HttpRequester checks isRegistered on the main thread just before it
 * calls onSuccess or onError.
 */
package com.zendesk.sdk.network.impl;

import com.zendesk.sdk.model.network.ErrorResponse;

/**
 * Hears the result of a call on the main thread. A result that comes after unregister() is dropped.
 */
public abstract class ZendeskCallback<T> {

    /**
     * Starts true, and unregister is one-way: nothing sets it back.
     */
    private boolean mRegistered = true;

    public abstract void onSuccess(T result);

    public abstract void onError(ErrorResponse error);

    public void unregister() {
        mRegistered = false;
    }

    public boolean isRegistered() {
        return mRegistered;
    }
}
