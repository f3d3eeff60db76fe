/*
 * Click handler that starts RequestActivity. The fragment must be attached, because its activity
 * supplies the intent's context.
 */
package com.zendesk.sdk.support;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.zendesk.sdk.requests.RequestActivity;

/**
 * Opens the user's requests, where the user can get in touch.
 */
class ContactUsClickListener implements View.OnClickListener {

    private final Fragment mFragment;

    ContactUsClickListener(Fragment fragment) {
        mFragment = fragment;
    }

    @Override
    public void onClick(View view) {
        mFragment.startActivity(new Intent(mFragment.getActivity(), RequestActivity.class));
    }
}
