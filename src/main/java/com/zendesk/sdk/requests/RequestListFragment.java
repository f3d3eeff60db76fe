/*
 * Shows the user's support requests in a list and switches between a progress view, the list and a
 * retry prompt. Each resume creates a fresh callback and calls refreshRequests. That method either
 * shows a one-shot list passed in the arguments under "requests", or fetches requests in the
 * listed statuses through the request provider. The callback then fills the adapter or reports the
 * error. Progress and results also go to an optional loading listener, and retry prompts go to the
 * host activity when it implements Retryable.
 */
package com.zendesk.sdk.requests;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zendesk.sdk.R;
import com.zendesk.sdk.logger.Logger;
import com.zendesk.sdk.model.Request;
import com.zendesk.sdk.model.network.ErrorResponse;
import com.zendesk.sdk.network.NetworkAware;
import com.zendesk.sdk.network.Retryable;
import com.zendesk.sdk.network.impl.ZendeskCallback;
import com.zendesk.sdk.network.impl.ZendeskConfig;
import com.zendesk.sdk.network.impl.ZendeskRequestProvider;
import com.zendesk.sdk.network.impl.ZendeskRequestService;
import com.zendesk.sdk.ui.LoadingState;
import com.zendesk.sdk.util.CollectionUtils;
import com.zendesk.sdk.util.UiUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RequestListFragment extends ListFragment implements NetworkAware {

    /**
     * Comma-separated status filter passed to the provider, so only requests in these five
     * statuses are fetched.
     */
    private static final String FILTER_BY_STATUSES = "new,open,pending,hold,solved";

    static final String LOG_TAG = RequestListFragment.class.getSimpleName();
    /**
     * Host activity when it implements Retryable. Set in onAttach and cleared in onDetach, so it
     * is null while the fragment is detached.
     */
    private Retryable mRetryable;
    private View mProgressView;
    private View mEmptyView;
    /**
     * Recreated in each onResume and unregistered in each onPause.
     */
    private RequestsCallback mRequestsCallback;
    private ZendeskRequestService.RequestLoadingListener mListener;

    /**
     * Maps a loading state onto the views: only the progress view shows while LOADING, and only
     * the list shows for DISPLAYING and ERRORED. A null state, or a call while the fragment is not
     * added, is logged and ignored, because getString needs an attached host.
     */
    private void setLoadingState(LoadingState state) {
        if (state == null) {
            Logger.w(LOG_TAG, "LoadingState was null, nothing to do");
        } else if (!isAdded()) {
            Logger.w(LOG_TAG, "Activity is not attached, nothing to do");
        } else {
            switch (state) {
                case ERRORED:
                    UiUtils.setVisibility(getListView(), View.VISIBLE);
                    UiUtils.setVisibility(mProgressView, View.GONE);
                    UiUtils.setVisibility(mEmptyView, View.GONE);
                    // On error the host is offered a retry action that calls back into this
                    // fragment; the other two states withdraw any retry that was offered.
                    if (mRetryable != null) {
                        mRetryable.onRetryAvailable(getString(R.string.request_list_fragment_error_message), new RequestsRetryAction(this));
                    }
                    break;
                case DISPLAYING:
                    UiUtils.setVisibility(getListView(), View.VISIBLE);
                    UiUtils.setVisibility(mProgressView, View.GONE);
                    UiUtils.setVisibility(mEmptyView, View.GONE);
                    if (mRetryable != null) {
                        mRetryable.onRetryUnavailable();
                    }
                    break;
                case LOADING:
                    UiUtils.setVisibility(getListView(), View.GONE);
                    UiUtils.setVisibility(mProgressView, View.VISIBLE);
                    UiUtils.setVisibility(mEmptyView, View.GONE);
                    if (mRetryable != null) {
                        mRetryable.onRetryUnavailable();
                    }
                    break;
            }
        }
    }

    private void setupCallback() {
        mRequestsCallback = new RequestsCallback();
    }

    /**
     * Assumes setupCallback has already run; onResume and onPause pair these two calls.
     */
    private void teardownCallback() {
        mRequestsCallback.unregister();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Hosts that are not Retryable get no retry prompts, and every use of mRetryable checks
        // for null.
        if (activity instanceof Retryable) {
            mRetryable = (Retryable) activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_request_list, container, false);

        mProgressView = view.findViewById(R.id.request_list_fragment_progress);
        mEmptyView = view.findViewById(android.R.id.empty);

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        mRetryable = null;
    }

    @Override
    public void onNetworkAvailable() {
        Logger.d(LOG_TAG, "RequestListFragment received onNetworkAvailable");
        // Regaining the network reloads the list; losing it only logs, and the current list stays
        // on screen.
        refreshRequests();
    }

    @Override
    public void onNetworkUnavailable() {
        Logger.d(LOG_TAG, "RequestListFragment received onNetworkUnavailable");
    }

    @Override
    public void onPause() {
        super.onPause();

        teardownCallback();
    }

    @Override
    public void onResume() {
        super.onResume();

        setupCallback();
        // The callback must exist before refreshing, because it receives both the initial data and
        // the network results.
        refreshRequests();
    }

    public void refreshRequests() {

        // Without authentication nothing is loaded, and the views keep their current state.
        if (!ZendeskConfig.INSTANCE.isAuthenticationAvailable()) {
            Logger.e(LOG_TAG, "unable to get requests because there is no authentication");
            return;
        }

        // The initial list is removed from the arguments once used, so only the first refresh
        // shows it. Later refreshes, for example after a pause and resume, go to the network.
        Serializable initialData = getArguments() == null ? null : getArguments().getSerializable("requests");
        if (initialData instanceof ArrayList) {
            // clear request objects
            getArguments().remove("requests");
            Logger.d(LOG_TAG, "Using initial data");

            if (mRequestsCallback != null) {
                mRequestsCallback.showRequests((ArrayList<Request>) initialData);
            }
        } else {
            Logger.d(LOG_TAG, "Requesting requests from the network");

            setLoadingState(LoadingState.LOADING);

            if (mListener != null) {
                mListener.onLoadStarted();
            }

            try {
                new ZendeskRequestProvider().getRequests(FILTER_BY_STATUSES, mRequestsCallback);
            } catch(Exception e) {
                Logger.e(LOG_TAG, "Unable to request requests: " + e.getMessage());
                if (mListener != null) {
                    mListener.onLoadError(new ErrorResponse(0, e.getMessage()));
                }
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }

        }
    }

    public void setRequestLoadingListener(ZendeskRequestService.RequestLoadingListener listener) {
        mListener = listener;
    }

    class RequestsCallback extends ZendeskCallback {

        /**
         * Called with both preloaded data and network results. The listener receives 0 for a null
         * or empty list and the size otherwise, so three requests report 3. The adapter and click
         * listener are set only while an activity is attached.
         */
        public void showRequests(List<Request> requestList) {
            setLoadingState(LoadingState.DISPLAYING);

            if (mListener != null) {
                int requestCount = 0;
                if (!CollectionUtils.isEmpty(requestList)) {
                    requestCount = requestList.size();
                }

                mListener.onLoadFinished(requestCount);
            }

            ListView listView = getListView();
            if (listView != null && getActivity() != null) {
                setListAdapter(new RequestListAdapter(getActivity(), requestList));
                listView.setOnItemClickListener(new RequestItemClickListener(this, listView));
            }
        }

        @Override
        public void onSuccess(Object requestResponse) {
            showRequests((List<Request>) requestResponse);
        }

        /**
         * Switches to ERRORED, which offers the retry prompt, before telling the listener about
         * the error.
         */
        @Override
        public void onError(ErrorResponse error) {
            Logger.w(LOG_TAG, "Failed to fetch requests: " + error.getReason()
                    + " status " + error.getStatus());
            setLoadingState(LoadingState.ERRORED);

            if (mListener != null) {
                mListener.onLoadError(error);
            }
        }
    }
}
