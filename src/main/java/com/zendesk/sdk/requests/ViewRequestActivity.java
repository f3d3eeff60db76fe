/*
 * Shows a single request by reading its id and optional subject from the launch intent and adding
 * a ViewRequestFragment built from them. The activity finishes itself when the id is missing or
 * empty. Network availability changes from the base activity are forwarded to that fragment, and
 * the action bar's Up button acts like Back.
 */
package com.zendesk.sdk.requests;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import com.zendesk.sdk.R;
import com.zendesk.sdk.logger.Logger;
import com.zendesk.sdk.ui.NetworkAwareActionbarActivity;
import com.zendesk.sdk.util.StringUtils;

public class ViewRequestActivity extends NetworkAwareActionbarActivity {

    /**
     * Intent extra keys: the id is required, while the subject is optional and may be passed on as
     * null.
     */
    public static final String EXTRA_REQUEST_ID = "requestId";
    public static final String EXTRA_SUBJECT = "subject";
    private static final String TAG = ViewRequestActivity.class.getSimpleName();

    private ViewRequestFragment mViewRequestFragment;

    private void abort() {
        Logger.w(TAG, "Insufficient data to start activity");
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_view_request);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        Bundle extras = getIntent().getExtras();

        // A present key can still hold a null or empty string, so the hasLength check below is
        // needed as a second guard.
        if (extras == null || !extras.containsKey(EXTRA_REQUEST_ID)) {
            abort();
        } else {

            String requestId = extras.getString(EXTRA_REQUEST_ID);
            String subject = extras.getString(EXTRA_SUBJECT);

            if (!StringUtils.hasLength(requestId)) {
                abort();
            } else {
                mViewRequestFragment = ViewRequestFragment.newInstance(requestId, subject);

                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.add(R.id.activity_request_view_root, mViewRequestFragment);
                fragmentTransaction.commit();
            }
        }
    }

    @Override
    public void onNetworkAvailable() {
        super.onNetworkAvailable();

        // The fragment is null when onCreate aborted, so in that case only the base class handles
        // the event.
        if (mViewRequestFragment != null) {
            mViewRequestFragment.onNetworkAvailable();
        }
    }

    @Override
    public void onNetworkUnavailable() {
        super.onNetworkUnavailable();

        if (mViewRequestFragment != null) {
            mViewRequestFragment.onNetworkUnavailable();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Respond to the action bar's Up/Home button
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        // Any other menu item is reported as not handled.
        return false;
    }
}
