/*
 * Drives RequestActivity and its list fragment against the test server. The tests cover the listed
 * requests, finishing when no token is set, retrying after a failed load, opening a conversation
 * from a row, showing given requests instead of fetching, and reloading when a connectivity
 * broadcast arrives. Each test switches users by changing the access token, so the server returns
 * different data.
 */
package com.zendesk.sdk.requests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zendesk.sdk.R;
import com.zendesk.sdk.ServerTestCase;
import com.zendesk.sdk.model.Request;
import com.zendesk.sdk.model.network.ErrorResponse;
import com.zendesk.sdk.network.impl.ZendeskConfig;
import com.zendesk.sdk.network.impl.ZendeskRequestService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

public class RequestActivityTest extends ServerTestCase {

    private RequestActivity mActivity;

    private RequestListFragment startList() {
        // setup runs create, start and resume, so the fragment has started its first load when it
        // is returned.
        mActivity = Robolectric.buildActivity(RequestActivity.class).setup().get();
        return (RequestListFragment) mActivity.getSupportFragmentManager().findFragmentById(R.id.activity_request_list_fragment);
    }

    /**
     * Waits until the list shows the requests, as subject/status.
     */
    private static void waitForRows(RequestListFragment fragment, String... expected) throws InterruptedException {
        waitFor(() -> {
            ListAdapter adapter = fragment.getListAdapter();
            List<String> rows = new ArrayList<>();
            // A null adapter counts as no rows. Row order matters, because the lists are compared
            // with equals.
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                rows.add(((Request) adapter.getItem(i)).getSubject() + "/" + ((Request) adapter.getItem(i)).getStatus());
            }
            return rows.equals(List.of(expected));
        });
    }

    private boolean isRetryShown() {
        View button = mActivity.findViewById(R.id.retry_view_button);
        // isShown needs the view and all its ancestors to be visible, so a bar that has been set
        // to GONE reads as hidden.
        return button != null && button.isShown();
    }

    @Test
    public void showsTheUsersRequestsOfTheListedStatuses() throws Exception {
        waitForRows(startList(), "App crashes/open", "Wrong invoice/solved", "Dark mode/new");
    }

    @Test
    public void withoutAuthenticationFinishesAndLoadsNothing() throws Exception {
        // With no token the activity finishes and the list is never given an adapter.
        ZendeskConfig.INSTANCE.setAccessToken(null);
        RequestListFragment fragment = startList();
        // Sleeping before the idle gives a background call time to post a result, if one was made.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(mActivity.isFinishing());
        assertNull(fragment.getListAdapter());
    }

    @Test
    public void failedLoadOffersRetryThatLoadsAgain() throws Exception {
        // The server doesn't recognise this token, so the first load fails and a retry is offered.
        ZendeskConfig.INSTANCE.setAccessToken("unknown-token");
        RequestListFragment fragment = startList();
        waitFor(this::isRetryShown);

        // The token is changed before the retry, so the retry succeeds and shows the other user's
        // single request.
        ZendeskConfig.INSTANCE.setAccessToken("bob-token");
        mActivity.findViewById(R.id.retry_view_button).performClick();
        waitForRows(fragment, "Refund/pending");
        assertFalse(isRetryShown());
    }

    @Test
    public void clickOnARowOpensItsConversation() throws Exception {
        RequestListFragment fragment = startList();
        waitForRows(fragment, "App crashes/open", "Wrong invoice/solved", "Dark mode/new");
        ListView list = fragment.getListView();
        // Clicking the first row should start ViewRequestActivity with that request's id, "7", and
        // its subject, both as string extras.
        list.performItemClick(list.getChildAt(0), 0, 0);

        Intent intent = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(ViewRequestActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("7", intent.getStringExtra(ViewRequestActivity.EXTRA_REQUEST_ID));
        assertEquals("App crashes", intent.getStringExtra(ViewRequestActivity.EXTRA_SUBJECT));
    }

    @Test
    public void initialRequestsAreShownOnceInsteadOfAFetch() throws Exception {
        // Bob's token: a fetch would give his requests, not these.
        ZendeskConfig.INSTANCE.setAccessToken("bob-token");
        // A blank Request has no subject or status, which is why its row reads "null/null".
        ArrayList<Request> initial = new ArrayList<>(List.of(new Request()));
        RequestListFragment fragment = new RequestListFragment();
        Bundle args = new Bundle();
        // Passed under the "requests" key, the list is shown without a fetch.
        args.putSerializable("requests", initial);
        fragment.setArguments(args);
        mActivity = Robolectric.buildActivity(RequestActivity.class).setup().get();
        // commitNow attaches the fragment at once, so it begins before the wait.
        mActivity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        waitForRows(fragment, "null/null");

        // A refresh fetches with the current token and replaces the rows that were given.
        fragment.refreshRequests();
        waitForRows(fragment, "Refund/pending");
    }

    @Test
    public void networkComingBackRefreshesTheListAndTellsTheListener() throws Exception {
        RequestListFragment fragment = startList();
        waitForRows(fragment, "App crashes/open", "Wrong invoice/solved", "Dark mode/new");
        List<String> heard = new ArrayList<>();
        fragment.setRequestLoadingListener(new ZendeskRequestService.RequestLoadingListener() {
            public void onLoadStarted() { heard.add("started"); }
            public void onLoadFinished(int count) { heard.add("finished " + count); }
            public void onLoadError(ErrorResponse error) { heard.add("error " + error.getStatus()); }
        });

        // This broadcast is not the sticky one sent on registering, so the receiver acts on it.
        // The list reloads and the listener hears that the load started and then finished with 3
        // requests.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> heard.size() == 2);
        assertEquals(List.of("started", "finished 3"), heard);
    }
}
