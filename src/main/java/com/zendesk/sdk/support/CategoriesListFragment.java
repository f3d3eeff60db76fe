/*
 * Shows the Help Center categories as a list and reports the tapped category's id to the hosting
 * activity. That activity must implement OnCategoryListFragmentListener, which onAttach enforces.
 * Each onResume creates a fresh CategoriesCallback and asks ZendeskHelpCenterProvider for the
 * categories. On success the callback installs CategoryListAdapter, whose CategoryRowView rows
 * show category names. onPause unregisters the current callback only while it reports itself
 * registered. Unlike the article fragments, nothing is read from the arguments.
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
import com.zendesk.sdk.model.helpcenter.Category;
import com.zendesk.sdk.model.network.ErrorResponse;
import com.zendesk.sdk.network.impl.ZendeskCallback;
import com.zendesk.sdk.network.impl.ZendeskHelpCenterProvider;
import com.zendesk.sdk.ui.ListRowView;
import com.zendesk.sdk.ui.LoadingState;

import java.util.List;

/**
 * A list Fragment representing the list of Categories.
 * <p/>
 * Activities containing this fragment MUST implement the {@link OnCategoryListFragmentListener}
 * interface.
 */
public class CategoriesListFragment extends SupportListFragment {

    private final static String LOG_TAG = CategoriesListFragment.class.getSimpleName();

    private CategoriesCallback mCategoriesCallback;
    /**
     * Set in onAttach; onListItemClick skips the notification while it is null.
     */
    private OnCategoryListFragmentListener mListener;

    /**
     * A callback interface that all activities containing this fragment must
     * implement. This mechanism allows activities to be notified of item
     * selections.
     */
    public interface OnCategoryListFragmentListener {
        /**
         * Callback for when a categories list item has been selected.
         */
        void onCategorySelected(Long categoryId);
    }


    public CategoriesListFragment() {
        //Intentionally empty
    }

    /**
     * The Bundle stays empty because nothing is read back from the arguments in this class.
     */
    public static CategoriesListFragment newInstance() {
        CategoriesListFragment fragment = new CategoriesListFragment();

        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    private void setupCallback() {
        this.mCategoriesCallback = new CategoriesCallback();
    }

    private void teardownCallback(){
        // Beyond the null check, unregister is called only while the callback still reports itself
        // registered.
        if(this.mCategoriesCallback != null && this.mCategoriesCallback.isRegistered()) {
            this.mCategoriesCallback.unregister();
        }
    }

    @Override
    protected String getErrorMessage() {
        return getString(R.string.categories_list_fragment_error_message);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // A failed cast is rethrown with the activity's name in the message, so a host without the
        // listener fails when it attaches.
        try {
            mListener = (OnCategoryListFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() +
                    " must implement OnCategoryListFragmentListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_categories_list, container, false);

        mProgressView = layout.findViewById(R.id.categories_list_fragment_progress);
        mEmptyView = layout.findViewById(android.R.id.empty);

        return layout;
    }

    /**
     * Attempt to launch a view for the selected Category.
     */
    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        super.onListItemClick(listView, view, position, id);

        if(mListener != null) {
            // Direct cast: an adapter item that is not a Category throws ClassCastException here,
            // while a null item is skipped below and only its id is sent on.
            Category category = (Category) listView.getAdapter().getItem(position);

            if (category != null) {
                // Notify the activity that a category has been selected.
                mListener.onCategorySelected(category.getId());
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
        setLoadingState(LoadingState.LOADING);
        new ZendeskHelpCenterProvider().getCategories(mCategoriesCallback);
    }

    /**
     * Row view that inflates row_category into itself and shows a category's name in its title
     * view.
     */
    private static class CategoryRowView extends RelativeLayout implements ListRowView {
        private final Context context;
        private TextView titleView;

        public CategoryRowView(Context context) {
            super(context);
            this.context = context;
            initViews();
        }

        private void initViews() {
            View view = LayoutInflater.from(context).inflate(R.layout.row_category, this);

            // inflate with a non-null root attaches the layout to this row and returns the row
            // itself, so the title view is looked up inside it.
            if(view != null){
                this.titleView = (TextView) view.findViewById(R.id.support_category_title);
            }
        }

        public void showCategory(Category category) {
            // A null category leaves the title unchanged, so a recycled row keeps the previous
            // name.
            if (category != null) {
                this.titleView.setText(category.getName());
            }
        }

        @Override
        public void bind(Object object) {
            // Throws ClassCastException for anything other than a Category; null passes the cast
            // and is ignored by showCategory.
            showCategory((Category) object);
        }

        @Override
        public View getView() {
            return this;
        }
    }

    private static class CategoryListAdapter extends ArrayAdapter<Category> {
        public CategoryListAdapter(Context context, List<Category> objects) {
            // row_category is the resource given to ArrayAdapter, but getView below builds its own
            // CategoryRowView rows.
            super(context, R.layout.row_category, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CategoryRowView categoryRowView;

            // The recycled view is reused only when it is a CategoryRowView; otherwise a new row
            // is made, so each returned view shows the category at position.
            if (convertView instanceof CategoryRowView) {
                categoryRowView = (CategoryRowView) convertView;
            } else {
                categoryRowView = new CategoryRowView(getContext());
            }

            categoryRowView.showCategory(getItem(position));
            return categoryRowView.getView();
        }
    }

    /**
     * Non-static so it can call the enclosing fragment's setLoadingState and setListAdapter, which
     * means it holds a reference to that fragment.
     */
    class CategoriesCallback extends ZendeskCallback {
        public void onCategoriesLoaded(List<Category> categoryList) {
            // DISPLAYING is set before the check, so the state changes even when the list view or
            // activity is gone and no adapter is installed.
            setLoadingState(LoadingState.DISPLAYING);

            if (getListView() != null && getActivity() != null) {
                setListAdapter(new CategoryListAdapter(getActivity(), categoryList));
            }

        }

        @Override
        public void onError(ErrorResponse error) {
            Logger.w(LOG_TAG, "Failed to fetch categories: " + error.getReason() + " status " + error.getStatus() );
            setLoadingState(LoadingState.ERRORED);
        }

        @Override
        public void onSuccess(Object result) {
            // Unchecked cast: elements that are not Category would fail only when the adapter
            // casts them.
            onCategoriesLoaded((List<Category>) result);
        }
    }

}
