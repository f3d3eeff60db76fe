/*
 * Lists Help Center articles that carry given label names. newInstance stores the labels in the
 * arguments, and onCreate wraps them in a ListArticleQuery. Each onResume creates a fresh
 * LabelArticlesCallback and calls listArticles with that query. Results are SearchArticle items
 * shown through BreadcrumbArticlesAdapter, and a tapped one is unwrapped to its Article for the
 * hosting activity, which must implement OnArticleListFragmentListener. onPause unregisters the
 * current callback.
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
import com.zendesk.sdk.model.helpcenter.ListArticleQuery;
import com.zendesk.sdk.model.helpcenter.SearchArticle;
import com.zendesk.sdk.model.network.ErrorResponse;
import com.zendesk.sdk.network.impl.ZendeskCallback;
import com.zendesk.sdk.network.impl.ZendeskHelpCenterProvider;
import com.zendesk.sdk.support.adapter.BreadcrumbArticlesAdapter;
import com.zendesk.sdk.ui.LoadingState;

import java.util.List;

public class LabeledArticlesListFragment extends SupportListFragment {

    private final static String LOG_TAG = LabeledArticlesListFragment.class.getSimpleName();
    private static final String EXTRA_LABELS = "labels";

    /**
     * Created in onCreate whenever arguments exist, even if the labels entry is null; it stays
     * null only without arguments, a case refreshResources logs.
     */
    private ListArticleQuery mQuery;
    private LabelArticlesCallback mLabelArticlesCallback;
    private SupportListFragment.OnArticleListFragmentListener mListener;

    public LabeledArticlesListFragment() {}

    public static LabeledArticlesListFragment newInstance(String[] labels) {
        LabeledArticlesListFragment fragment = new LabeledArticlesListFragment();

        Bundle args = new Bundle();
        // A null array is stored as is and later handed to setLabelNames.
        args.putStringArray(EXTRA_LABELS, labels);
        fragment.setArguments(args);

        return fragment;
    }

    private void setupCallback() {
        this.mLabelArticlesCallback = new LabelArticlesCallback();
    }

    private void teardownCallback(){
        if(this.mLabelArticlesCallback != null) {
            this.mLabelArticlesCallback.unregister();
        }
    }

    @Override
    protected String getErrorMessage() {
        // Shares its error text with ArticlesListFragment.
        return getString(R.string.articles_list_fragment_error_message);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // A failed cast is rethrown with the activity's name, so a host without the listener fails
        // as soon as it attaches.
        try {
            mListener = (SupportListFragment.OnArticleListFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() +
                    " must implement OnArticleListFragmentListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null ) {
            String[] labels = getArguments().getStringArray(EXTRA_LABELS);

            this.mQuery = new ListArticleQuery();
            this.mQuery.setLabelNames(labels);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_articles_list, container, false);
        mProgressView = layout.findViewById(R.id.articles_list_fragment_progress);
        mEmptyView = layout.findViewById(android.R.id.empty);
        return layout;
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        super.onListItemClick(listView, view, position, id);

        if (null != mListener) {
            // Items are SearchArticle wrappers; instanceof also rejects null, and any other item
            // is logged and ignored.
            Object adapterItem = listView.getAdapter().getItem(position);

            if(adapterItem instanceof SearchArticle){
                // Notify the activity that a article has been selected.
                Article article = ((SearchArticle)adapterItem).getArticle();
                mListener.onArticleSelected(article);
            } else {
                Logger.e(LOG_TAG, "Adapter object was not a type of article or was null");
            }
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
        if (this.mQuery != null) {
            setLoadingState(LoadingState.LOADING);
            new ZendeskHelpCenterProvider().listArticles(this.mQuery, mLabelArticlesCallback);
        } else {
            Logger.e(LOG_TAG, "refreshResources called for null labels");
        }
    }

    /**
     * Non-static so it can reach the enclosing fragment's loading state and adapter, which means
     * it holds a reference to that fragment.
     */
    class LabelArticlesCallback extends ZendeskCallback {
        public void onLabeledArticlesLoaded(List<SearchArticle> articles) {
            // DISPLAYING is set before the check, so the state changes even when no adapter can be
            // installed.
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
            onLabeledArticlesLoaded((List<SearchArticle>) result);
        }
    }
}
