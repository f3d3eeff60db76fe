/*
 * Drives the help center list fragments inside a bare host activity and checks both the rows they
 * show and what they report back. Each test builds a fresh Host through show, waits until the
 * adapter's rendered rows match the expected texts exactly, then clicks the first row. Host
 * records every selection callback in order in mSelected and keeps the latest retry action, so the
 * assertions read the fragment's output from that shared state. A row's text comes from walking
 * its views and joining the visible TextViews with " | ", which is how breadcrumb rows read as
 * "title | path".
 */
package com.zendesk.sdk.support;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zendesk.sdk.R;
import com.zendesk.sdk.ServerTestCase;
import com.zendesk.sdk.model.helpcenter.Article;
import com.zendesk.sdk.network.Retryable;
import com.zendesk.sdk.requests.RequestActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

public class HelpCenterListsTest extends ServerTestCase {

    /**
     * An app's activity hosting the lists.
     */
    public static class Host extends FragmentActivity implements CategoriesListFragment.OnCategoryListFragmentListener,
            SupportListFragment.OnArticleListFragmentListener, Retryable {
        /**
         * Category clicks add the Long id and article clicks add the article's name, so one list
         * holds both; tests compare it with List.of(1L) or a name, so the element type matters for
         * equals.
         */
        final List<Object> mSelected = new ArrayList<>();
        /**
         * Latest retry action offered by a fragment; it goes back to null when retry is withdrawn,
         * so a non-null value means a retry is on offer now.
         */
        View.OnClickListener mRetryAction;

        public void onCategorySelected(Long categoryId) { mSelected.add(categoryId); }
        public void onArticleSelected(Article article) { mSelected.add(article.getName()); }
        public void onRetryAvailable(String message, View.OnClickListener retryAction) { mRetryAction = retryAction; }
        public void onRetryUnavailable() { mRetryAction = null; }
    }

    private Host mHost;

    private ListFragment show(ListFragment fragment) {
        mHost = Robolectric.buildActivity(Host.class).setup().get();
        // commitNow attaches the fragment before returning, so its list view exists as soon as
        // show returns; every call builds a new activity and replaces mHost.
        mHost.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    /**
     * The shown texts of a row, joined by " | ".
     */
    private static String text(View view) {
        // Recurses depth first; any view that is not a TextView must be a ViewGroup, and children
        // that are not VISIBLE are skipped, so a row with a hidden breadcrumb yields only its
        // title.
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            View child = ((ViewGroup) view).getChildAt(i);
            if (child.getVisibility() == View.VISIBLE) {
                texts.add(text(child));
            }
        }
        // A group with no visible children gives an empty string; a title and a breadcrumb
        // TextView give e.g. "Pay in the app | Payments > Invoices".
        return String.join(" | ", texts);
    }

    /**
     * Waits until the list shows the rows, then clicks the first.
     */
    private void waitForRowsAndClickFirst(ListFragment fragment, String... rows) throws InterruptedException {
        waitFor(() -> {
            ListAdapter adapter = fragment.getListAdapter();
            List<String> shown = new ArrayList<>();
            // A null adapter counts as zero rows, so the condition keeps failing until the
            // fragment has set its adapter.
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                shown.add(text(adapter.getView(i, null, fragment.getListView())));
            }
            // The match is exact and ordered, so an extra, missing or reordered row keeps the wait
            // going.
            return shown.equals(List.of(rows));
        });
        ListView list = fragment.getListView();
        // Clicking position 0 through the ListView's item click path is what makes the fragment
        // call back into Host.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
    }

    @Test
    public void categoriesShowByNameAndAClickGivesTheId() throws Exception {
        waitForRowsAndClickFirst(show(CategoriesListFragment.newInstance()), "Basics", "Payments");
        // The first row, "Basics", must report category id 1.
        assertEquals(List.of(1L), mHost.mSelected);
    }

    @Test
    public void aSectionsArticlesShowByNameAndAClickGivesTheArticle() throws Exception {
        waitForRowsAndClickFirst(show(ArticlesListFragment.newInstance(3L)), "Read an invoice", "Pay in the app");
        assertEquals(List.of("Read an invoice"), mHost.mSelected);
    }

    @Test
    public void aFailedLoadOffersARetryThatLoadsAgain() throws Exception {
        mServer.stop();
        ListFragment fragment = show(CategoriesListFragment.newInstance());
        // With the server stopped the load fails, and the test waits for the fragment to hand Host
        // a retry action.
        waitFor(() -> mHost.mRetryAction != null);

        restartServer();
        // The retry listener is called with a null view, so it must not depend on its argument.
        mHost.mRetryAction.onClick(null);
        waitForRowsAndClickFirst(fragment, "Basics", "Payments");
    }

    @Test
    public void searchShowsMatchingArticlesWithBreadcrumbsAndContactUsOpensRequests() throws Exception {
        ListFragment fragment = show(ArticlesSearchResultsFragment.newInstance("invoice", new String[]{"mobile"}));
        waitForRowsAndClickFirst(fragment, "Pay in the app | Payments > Invoices");
        assertEquals(List.of("Pay in the app"), mHost.mSelected);

        // The contact-us view is looked up in the fragment's own layout; Robolectric records the
        // started activity instead of launching it, so the next started intent can be checked.
        fragment.getView().findViewById(R.id.articles_search_results_list_fragment_contact_us).performClick();
        assertEquals(RequestActivity.class.getName(), shadowOf(mHost).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void labeledArticlesShowWithBreadcrumbsAndAClickGivesTheArticle() throws Exception {
        waitForRowsAndClickFirst(show(LabeledArticlesListFragment.newInstance(new String[]{"mobile"})),
                "Install the app | Basics > Setup", "Reset password | Basics > Account", "Pay in the app | Payments > Invoices");
        assertEquals(List.of("Install the app"), mHost.mSelected);
    }
}
