/*
 * Lists Help Center search results for a query with optional label names. newInstance stores both
 * in the arguments, and onCreate turns them into a HelpCenterSearch. Each onResume creates a fresh
 * SearchArticlesCallback and calls searchArticles with it. Results are SearchArticle items shown
 * through BreadcrumbArticlesAdapter; a tapped one is unwrapped to its Article and passed to the
 * hosting activity. The listener is set in onAttach and cleared in onDetach, and onPause
 * unregisters the current callback.
 */
package com.zendesk.sdk.support;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zendesk.sdk.R;
import com.zendesk.sdk.logger.Logger;
import com.zendesk.sdk.model.helpcenter.Article;
import com.zendesk.sdk.model.helpcenter.HelpCenterSearch;
import com.zendesk.sdk.model.helpcenter.SearchArticle;
import com.zendesk.sdk.model.network.ErrorResponse;
import com.zendesk.sdk.network.impl.ZendeskCallback;
import com.zendesk.sdk.network.impl.ZendeskHelpCenterProvider;
import com.zendesk.sdk.support.adapter.BreadcrumbArticlesAdapter;
import com.zendesk.sdk.ui.LoadingState;

import java.util.List;

public class ArticlesSearchResultsFragment extends SupportListFragment {

    private final static String LOG_TAG = ArticlesSearchResultsFragment.class.getSimpleName();
    private static final String EXTRA_QUERY = "query";
    private static final String EXTRA_LABELS = "labels";

    /**
     * Built once in onCreate from the arguments and reused by every refreshResources call.
     */
    private HelpCenterSearch mHelpCenterSearch;
    private SearchArticlesCallback mSearchArticlesCallback;

    private OnArticleListFragmentListener mListener;

    public ArticlesSearchResultsFragment() {}

    public static ArticlesSearchResultsFragment newInstance(String query) {
        // Delegates with null labels, so EXTRA_LABELS is stored as null and onCreate passes that
        // null to withLabelNames.
        return newInstance(query, null);
    }

    public static ArticlesSearchResultsFragment newInstance(String query, String[] labelNames) {
        ArticlesSearchResultsFragment fragment = new ArticlesSearchResultsFragment();

        Bundle args = new Bundle();
        args.putString(EXTRA_QUERY, query);
        args.putStringArray(EXTRA_LABELS, labelNames);

        fragment.setArguments(args);

        return fragment;
    }

    private void setupCallback() {
        this.mSearchArticlesCallback = new SearchArticlesCallback();
    }

    private void teardownCallback(){
        if(this.mSearchArticlesCallback != null) {
            this.mSearchArticlesCallback.unregister();
        }
    }

    @Override
    protected String getErrorMessage() {
        return getString(R.string.articles_search_results_list_fragment_error_message);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Activities containing this fragment must implement its callbacks.
        if(!(activity instanceof OnArticleListFragmentListener)) {
            Logger.e(LOG_TAG, "Parent activity must implement OnArticleListFragmentListener()");
            throw new IllegalStateException("Parent activity must implement OnArticleListFragmentListener()");
        }

        mListener = (OnArticleListFragmentListener) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {

            this.mHelpCenterSearch = new HelpCenterSearch.Builder()
                    .withQuery(getArguments().getString(EXTRA_QUERY))
                    .withLabelNames(getArguments().getStringArray(EXTRA_LABELS))
                    .build();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_articles_search_results_list, container, false);

        mProgressView = layout.findViewById(R.id.articles_search_results_list_fragment_progress);
        mEmptyView = layout.findViewById(android.R.id.empty);
        View contactUs = layout.findViewById(R.id.articles_search_results_list_fragment_contact_us);
        // The view is used without a null check, so the inflated layout must contain the
        // contact-us view.
        contactUs.setOnClickListener(new ContactUsClickListener(this));

        return layout;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that clicks after detaching are logged instead of reaching an activity that
        // is no longer attached.
        mListener = null;
    }

    // Notify the listener of the article that was selected
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Reads from the fragment's own adapter, whose items are SearchArticle wrappers; each one
        // is unwrapped to its Article before the listener is called.
        Object item = getListAdapter().getItem(position);

        if(item instanceof SearchArticle){
            if(mListener != null){
                Article article = ((SearchArticle) item).getArticle();

                // Notify the activity that an article has been selected.
                mListener.onArticleSelected(article);
            }else{
                Logger.e(LOG_TAG, "Listener is null, will not start article view activity");
            }
        }else{
            Logger.e(LOG_TAG, "List item was not an Article, ignoring click");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        teardownCallback();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The callback is created before the request so that refreshResources passes this new
        // instance, not the one unregistered in onPause.
        setupCallback();
        refreshResources();
    }

    @Override
    protected void refreshResources() {
        Logger.d(LOG_TAG, "refreshResources()");

        setLoadingState(LoadingState.LOADING);
        new ZendeskHelpCenterProvider().searchArticles(this.mHelpCenterSearch, mSearchArticlesCallback);
    }

    /**
     * Non-static so it can update the enclosing fragment's loading state and adapter, which means
     * it keeps a reference to that fragment.
     */
    class SearchArticlesCallback extends ZendeskCallback {
        public void onSearchResultsLoaded(List<SearchArticle> articles) {
            // DISPLAYING is set before the check, so the state changes even when no adapter is
            // installed because the view or activity is gone.
            setLoadingState(LoadingState.DISPLAYING);

            if (getListView() != null && getActivity() != null) {
                setListAdapter(new BreadcrumbArticlesAdapter(getActivity(), articles));
            }

        }

        @Override
        public void onError(ErrorResponse error) {
            Logger.w(LOG_TAG, "Failed to fetch articles: " + error.getReason() + " status " + error.getStatus() );
            setLoadingState(LoadingState.ERRORED);
        }

        @Override
        public void onSuccess(Object result) {
            // Unchecked cast of the provider result to a list of SearchArticle.
            onSearchResultsLoaded((List<SearchArticle>) result);
        }
    }
}
