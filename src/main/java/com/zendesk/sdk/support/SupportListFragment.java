/*
 * Base for help centre list fragments that switch between the list and a progress view. Subclasses
 * supply the error text and the reload. The host activity is taken as the retry host when the
 * fragment is attached and dropped on detach. setLoadingState sets the views for the state and
 * then tells that host to offer or withdraw a retry; clicking the offered retry calls
 * refreshResources.
 */
package com.zendesk.sdk.support;

import android.app.Activity;
import android.support.v4.app.ListFragment;
import android.view.View;

import com.zendesk.sdk.logger.Logger;
import com.zendesk.sdk.model.helpcenter.Article;
import com.zendesk.sdk.network.Retryable;
import com.zendesk.sdk.ui.LoadingState;
import com.zendesk.sdk.util.UiUtils;

/**
 * A help centre list that shows progress while it loads and offers a retry through a Retryable
 * host when loading fails.
 */
public abstract class SupportListFragment extends ListFragment {

    private static final String LOG_TAG = SupportListFragment.class.getSimpleName();

    /**
     * Set by subclasses. Either view may be null, which UiUtils.setVisibility ignores.
     */
    protected View mProgressView;
    protected View mEmptyView;
    /**
     * Null when the host activity is not Retryable, and between onDetach and the next onAttach, so
     * a finished activity is never kept.
     */
    private Retryable mRetryable;

    /**
     * Hears which article the user selected.
     */
    public interface OnArticleListFragmentListener {
        void onArticleSelected(Article article);
    }

    protected abstract String getErrorMessage();

    protected abstract void refreshResources();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // A host that isn't Retryable gets no retry offers; the views still change.
        if (activity instanceof Retryable) {
            mRetryable = (Retryable) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mRetryable = null;
    }

    /**
     * As in RequestListFragment: only ERRORED offers a retry, which loads again.
     */
    protected void setLoadingState(LoadingState state) {
        if (state == null) {
            Logger.w(LOG_TAG, "LoadingState was null, nothing to do");
        } else if (!isAdded()) {
            Logger.w(LOG_TAG, "Activity is not attached, nothing to do");
        } else {
            boolean loading = state == LoadingState.LOADING;
            UiUtils.setVisibility(getListView(), loading ? View.GONE : View.VISIBLE);
            UiUtils.setVisibility(mProgressView, loading ? View.VISIBLE : View.GONE);
            // The empty view is hidden in every state.
            UiUtils.setVisibility(mEmptyView, View.GONE);
            if (mRetryable == null) {
                return;
            }
            // For ERRORED the list shows, progress hides and a retry is offered. For DISPLAYING
            // the views are the same and any retry is withdrawn. LOADING hides the list, shows
            // progress and also withdraws the retry.
            if (state == LoadingState.ERRORED) {
                mRetryable.onRetryAvailable(getErrorMessage(), view -> refreshResources());
            } else {
                mRetryable.onRetryUnavailable();
            }
        }
    }
}
