/*
 * Shows the request list screen and closes itself when the SDK has no authentication set up.
 * Network availability changes from the base activity are passed on to the list fragment in its
 * layout, but only when that fragment implements NetworkAware.
 */
package com.zendesk.sdk.requests;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.zendesk.sdk.R;
import com.zendesk.sdk.logger.Logger;
import com.zendesk.sdk.network.NetworkAware;
import com.zendesk.sdk.network.impl.ZendeskConfig;
import com.zendesk.sdk.ui.NetworkAwareActionbarActivity;

public class RequestActivity extends NetworkAwareActionbarActivity {

    private static final String LOG_TAG = RequestActivity.class.getSimpleName();

    /**
     * Looks the fragment up by its layout id on every call instead of caching it, so a recreated
     * fragment is still found. Returns null when no fragment with that id exists yet.
     */
    @Nullable
    private Fragment getListFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.activity_request_list_fragment);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without authentication the conversations cannot be fetched, so the activity is finished.
        if (!ZendeskConfig.INSTANCE.isAuthenticationAvailable()) {
            Logger.w(LOG_TAG, "Cannot show the conversations because no authentication has been set up in the SDK.");
            finish();
        }

        setContentView(R.layout.activity_requests);
    }

    @Override
    public void onNetworkAvailable() {
        super.onNetworkAvailable();

        Fragment listFragment = getListFragment();
        // The instanceof check also rejects null, so network events that arrive before the
        // fragment exists are dropped.
        if (listFragment instanceof NetworkAware) {
            Logger.d(LOG_TAG, "Dispatching onNetworkAvailable() to current fragment.");
            ((NetworkAware) listFragment).onNetworkAvailable();
        }
    }

    @Override
    public void onNetworkUnavailable() {
        super.onNetworkUnavailable();

        Fragment listFragment = getListFragment();
        if (listFragment instanceof NetworkAware) {
            Logger.d(LOG_TAG, "Dispatching onNetworkUnavailable() to current fragment.");
            ((NetworkAware) listFragment).onNetworkUnavailable();
        }
    }
}
