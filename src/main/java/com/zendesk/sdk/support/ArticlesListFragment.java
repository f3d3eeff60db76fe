/*
 * Shows the articles of one Help Center section as a list. The section id goes from newInstance
 * into the fragment arguments, and onCreate reads it back into mSectionId. Each onResume creates a
 * fresh ArticlesCallback and asks ZendeskHelpCenterProvider for that section's articles, and
 * onPause unregisters whichever callback is current. On success the callback installs
 * ArticleListAdapter, whose ArticleRowView rows show each article's name. A tapped row's Article
 * is handed to the hosting activity, which must implement OnArticleListFragmentListener.
 */
package com.zendesk.sdk.support;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendesk.sdk.R;
import com.zendesk.sdk.logger.Logger;
import com.zendesk.sdk.model.helpcenter.Article;
import com.zendesk.sdk.model.network.ErrorResponse;
import com.zendesk.sdk.network.impl.ZendeskCallback;
import com.zendesk.sdk.network.impl.ZendeskHelpCenterProvider;
import com.zendesk.sdk.ui.ListRowView;
import com.zendesk.sdk.ui.LoadingState;

import java.util.List;

/**
 * A list Fragment representing the list of Articles.
 * <p/>
 * Activities containing this fragment MUST implement the {@link com.zendesk.sdk.support.SupportListFragment.OnArticleListFragmentListener}
 * interface.
 */
public class ArticlesListFragment extends SupportListFragment {

    private final static String LOG_TAG = ArticlesListFragment.class.getSimpleName();
    private static final String EXTRA_SECTION_ID = "sectionId";
    /**
     * Stays null when the arguments carry no section id, and refreshResources then logs an error
     * instead of loading.
     */
    private Long mSectionId;
    private ArticlesCallback mArticlesCallback;
    private SupportListFragment.OnArticleListFragmentListener mListener;

    public ArticlesListFragment() {
    }

    /**
     * sectionId must not be null: putLong takes a primitive long, so a null Long throws
     * NullPointerException on unboxing. For example, newInstance(42L) stores 42 under "sectionId",
     * and onCreate reads it back into mSectionId.
     */
    public static ArticlesListFragment newInstance(Long sectionId) {
        ArticlesListFragment fragment = new ArticlesListFragment();

        Bundle args = new Bundle();

        args.putLong(EXTRA_SECTION_ID, sectionId);
        fragment.setArguments(args);

        return fragment;
    }

    private void setupCallback() {
        this.mArticlesCallback = new ArticlesCallback();
    }

    /**
     * The null check covers a pause that happens before any onResume has created a callback.
     */
    private void teardownCallback(){
        if(this.mArticlesCallback != null) {
            this.mArticlesCallback.unregister();
        }
    }

    @Override
    protected String getErrorMessage() {
        return getString(R.string.articles_list_fragment_error_message);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // A failed cast is rethrown with the activity's name in the message, so a host without the
        // listener fails as soon as it attaches.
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

        // containsKey is checked because getLong returns 0 for a missing key, which would
        // otherwise become a section id of 0.
        if (getArguments() != null && getArguments().containsKey(EXTRA_SECTION_ID)) {
            this.mSectionId = getArguments().getLong(EXTRA_SECTION_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_articles_list, container, false);

        mProgressView = layout.findViewById(R.id.articles_list_fragment_progress);
        mEmptyView = layout.findViewById(android.R.id.empty);

        return layout;
    }

    /**
     * Attempt to launch a view for the selected Article.
     */
    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        super.onListItemClick(listView, view, position, id);

        if (null != mListener) {
            // instanceof also rejects a null item, so only a real Article reaches the listener;
            // anything else is logged and ignored.
            Object adapterItem = listView.getAdapter().getItem(position);

            if(adapterItem instanceof Article){
                // Notify the activity that a article has been selected.
                mListener.onArticleSelected((Article) adapterItem);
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
        // instance, rather than the one unregistered in onPause or the still-null field of a first
        // resume.
        setupCallback();
        refreshResources();
    }

    @Override
    protected void refreshResources() {
        if (this.mSectionId != null) {
            setLoadingState(LoadingState.LOADING);
            // A new provider is made for each request, and the result is reported to the current
            // mArticlesCallback.
            new ZendeskHelpCenterProvider().getArticles(this.mSectionId, mArticlesCallback);
        } else {
            Logger.e(LOG_TAG, "refreshResources called for null section id");
        }
    }


    /**
     * Row view that inflates row_article into itself and shows an article's name in its title
     * view.
     */
    private static class ArticleRowView extends RelativeLayout implements ListRowView {
        private final Context context;
        private TextView titleView;

        public ArticleRowView(Context context) {
            super(context);
            this.context = context;
            initViews();
        }

        private void initViews() {
            View view = LayoutInflater.from(context).inflate(R.layout.row_article, this);

            // inflate with a non-null root attaches the layout to this row and returns the row
            // itself, so the title view is found inside it.
            if(view != null) {
                this.titleView = (TextView) view.findViewById(R.id.support_article_title);
            }
        }

        public void showArticle(Article article) {
            // A null article leaves the title unchanged, so a recycled row keeps the previous
            // article's name.
            if (article != null) {
                this.titleView.setText(article.getName());
            }
        }

        @Override
        public void bind(Object object) {
            // Throws ClassCastException for anything other than an Article; null passes the cast
            // and is then ignored by showArticle.
            showArticle((Article) object);
        }

        @Override
        public View getView() {
            return this;
        }
    }

    private static class ArticleListAdapter extends ArrayAdapter<Article> {
        public ArticleListAdapter(Context context, List<Article> objects) {
            super(context, R.layout.row_section, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ArticleRowView articleRowView;

            // The recycled view is reused only when it is an ArticleRowView; any other or null
            // convertView gets a new row, so every returned view is an ArticleRowView showing the
            // item at position.
            if (convertView instanceof ArticleRowView) {
                articleRowView = (ArticleRowView) convertView;
            } else {
                articleRowView = new ArticleRowView(getContext());
            }

            articleRowView.showArticle(getItem(position));
            return articleRowView.getView();
        }
    }

    /**
     * Non-static so it can call the enclosing fragment's setLoadingState and list methods, which
     * means it holds a reference to that fragment.
     */
    class ArticlesCallback extends ZendeskCallback {
        public void onArticlesLoaded(List<Article> articles) {
            // The state becomes DISPLAYING before the check, so it changes even when no adapter is
            // installed because the list view or activity is gone.
            setLoadingState(LoadingState.DISPLAYING);

            if (getListView() != null && getActivity() != null) {
                setListAdapter(new ArticleListAdapter(getActivity(), articles));
            }

        }

        @Override
        public void onError(ErrorResponse error) {
            Logger.w(LOG_TAG, "Failed to fetch articles: " + error.getReason() + " status " + error.getStatus() );
            setLoadingState(LoadingState.ERRORED);
        }

        @Override
        public void onSuccess(Object result) {
            // Unchecked cast: elements of another type would fail only later, when the adapter
            // casts them to Article.
            onArticlesLoaded((List<Article>) result);
        }
    }
}
