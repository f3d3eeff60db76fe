/*
 * Base activity that listens for connectivity broadcasts only between onResume and onPause. Each
 * real change becomes onNetworkAvailable or onNetworkUnavailable, which subclasses can override;
 * here they only log. As the Retryable host it adds one retry bar at the bottom of the content
 * when a retry is first offered. Later offers reuse that bar, rebinding its message and click
 * action, and onRetryUnavailable hides it.
 */
package com.zendesk.sdk.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.support.v7.app.ActionBarActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zendesk.sdk.R;
import com.zendesk.sdk.logger.Logger;
import com.zendesk.sdk.network.NetworkAware;
import com.zendesk.sdk.network.Retryable;
import com.zendesk.sdk.util.NetworkUtils;
import com.zendesk.sdk.util.UiUtils;

/**
 * An activity that hears connectivity changes while it is resumed, and shows a retry view at its
 * bottom when a screen offers a retry.
 */
public class NetworkAwareActionbarActivity extends ActionBarActivity implements NetworkAware, Retryable {

    private static final String LOG_TAG = NetworkAwareActionbarActivity.class.getSimpleName();

    private View mRetryView;

    /**
     * A single instance, so the receiver unregistered in onPause is the same one registered in
     * onResume.
     */
    private final BroadcastReceiver mNetworkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The sticky broadcast given on registering is no change.
            if (isInitialStickyBroadcast()) {
                return;
            }
            // The connection state is queried afresh through NetworkUtils, not read from the
            // broadcast's extras.
            if (NetworkUtils.isConnected(context)) {
                onNetworkAvailable();
            } else {
                onNetworkUnavailable();
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Registering for this action delivers its sticky broadcast at once, and the receiver
        // ignores that one. A change only counts if it arrives later.
        registerReceiver(mNetworkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, since unregistering a receiver that isn't
        // registered throws.
        unregisterReceiver(mNetworkReceiver);
    }

    @Override
    public void onNetworkAvailable() {
        Logger.d(LOG_TAG, "Network is available");
    }

    @Override
    public void onNetworkUnavailable() {
        Logger.d(LOG_TAG, "Network is unavailable");
    }

    @Override
    public void onRetryAvailable(String message, View.OnClickListener retryAction) {
        if (mRetryView == null) {
            // Inflated with no parent and created only once; its layout params are given when it
            // is added.
            mRetryView = getLayoutInflater().inflate(R.layout.view_retry, null);
            // The bar is added over the existing content at full width, held at the bottom by its
            // gravity.
            addContentView(mRetryView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
        ((TextView) mRetryView.findViewById(R.id.retry_view_message)).setText(message);
        // Replaces any earlier listener, so a click runs only the most recent offer's action.
        mRetryView.findViewById(R.id.retry_view_button).setOnClickListener(retryAction);
        mRetryView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRetryUnavailable() {
        // mRetryView is null until the first offer, and setVisibility ignores null.
        UiUtils.setVisibility(mRetryView, View.GONE);
    }
}
