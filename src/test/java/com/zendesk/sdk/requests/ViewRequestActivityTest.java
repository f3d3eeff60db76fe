/*
 * Drives ViewRequestActivity and its fragment against the test server. The tests cover the
 * conversation display, finishing on a bad id, load and send retries with a submission listener,
 * image upload and cleanup, opening attachments, and the buttons following connectivity. Helpers
 * build comment rows outside the list and read the fragment's package-visible fields directly.
 */
package com.zendesk.sdk.requests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zendesk.sdk.R;
import com.zendesk.sdk.ServerTestCase;
import com.zendesk.sdk.model.network.ErrorResponse;
import com.zendesk.sdk.network.impl.ZendeskConfig;
import com.zendesk.sdk.network.impl.ZendeskRequestService;
import com.zendesk.sdk.ui.NetworkAwareActionbarActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class ViewRequestActivityTest extends ServerTestCase {

    /**
     * Static so the Listener passed to newInstance can record into it. It is cleared at the start
     * of the test that reads it.
     */
    static final List<String> HEARD = new ArrayList<>();

    static class Listener implements ZendeskRequestService.SubmissionListener {
        public void onSubmissionStarted() { HEARD.add("started"); }
        public void onSubmissionCompleted() { HEARD.add("completed"); }
        public void onSubmissionError(ErrorResponse error) { HEARD.add("error"); }
    }

    private ActivityController<ViewRequestActivity> mController;
    private NetworkAwareActionbarActivity mActivity;
    private ViewRequestFragment mFragment;

    private void open(String requestId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewRequestActivity.class)
                .putExtra(ViewRequestActivity.EXTRA_REQUEST_ID, requestId)
                .putExtra(ViewRequestActivity.EXTRA_SUBJECT, "App crashes");
        mController = Robolectric.buildActivity(ViewRequestActivity.class, intent).setup();
        mActivity = mController.get();
        mFragment = (ViewRequestFragment) mActivity.getSupportFragmentManager().findFragmentById(R.id.activity_request_view_root);
    }

    private void waitForComments(int count) throws InterruptedException {
        // The adapter is null until the first load has rendered.
        waitFor(() -> mFragment.mCommentListAdapter != null && mFragment.mCommentListAdapter.getCount() == count);
    }

    /**
     * The attachment links of the comment's row.
     */
    private ViewGroup links(int comment) {
        // Builds a fresh row with a throwaway parent, so the result doesn't depend on which rows
        // the list has laid out.
        View row = mFragment.mCommentListAdapter.getView(comment, null, new ListView(mActivity));
        return (ViewGroup) row.findViewById(R.id.row_comment_attachments);
    }

    private boolean isRetryShown() {
        View button = mActivity.findViewById(R.id.retry_view_button);
        return button != null && button.isShown();
    }

    private View view(int id) {
        return mActivity.findViewById(id);
    }

    @Test
    public void showsTheConversationWithAuthorsDatesAndAttachmentLinks() throws Exception {
        open("7");
        waitForComments(2);
        // The title comes from the subject extra.
        assertEquals("App crashes", mActivity.getTitle().toString());
        View row = mFragment.mCommentListAdapter.getView(1, null, new ListView(mActivity));
        assertEquals("Agent Ann", ((TextView) row.findViewById(R.id.row_comment_author)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.row_comment_date)).getText().toString().contains("2026"));
        // Only the second comment carries an attachment link.
        assertEquals("screenshot.png", ((TextView) links(1).getChildAt(0)).getText().toString());
        assertEquals(0, links(0).getChildCount());
    }

    @Test
    public void aMissingOrEmptyIdFinishesAndUpGoesBack() {
        // An activity started without any id finishes, and so does one given an empty id.
        assertTrue(Robolectric.buildActivity(ViewRequestActivity.class).setup().get().isFinishing());
        open("");
        assertTrue(mActivity.isFinishing());

        open("7");
        assertFalse(mActivity.isFinishing());
        // Up finishes the activity.
        shadowOf(mActivity).clickMenuItem(android.R.id.home);
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void aFailedLoadOffersARetryThatLoadsAgain() throws Exception {
        // The server is stopped before opening, so the first load fails.
        mServer.stop();
        open("7");
        waitFor(this::isRetryShown);

        restartServer();
        view(R.id.retry_view_button).performClick();
        waitForComments(2);
        assertFalse(isRetryShown());
    }

    @Test
    public void aReplyIsSentWithItsListenerAndAFailedSendIsRetried() throws Exception {
        HEARD.clear();
        // Hosts the fragment in the plain base activity so that newInstance can attach the
        // submission listener.
        mActivity = Robolectric.buildActivity(NetworkAwareActionbarActivity.class).setup().get();
        mFragment = ViewRequestFragment.newInstance("7", "App crashes", new Listener());
        mActivity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, mFragment).commitNow();
        waitForComments(2);
        // The send button is hidden while the field is empty.
        assertFalse(view(R.id.view_request_comment_send_bth).isShown());

        // With attachments off, text alone is enough to enable sending.
        mFragment.mEditText.setText("Thanks");
        assertTrue(view(R.id.view_request_comment_send_bth).isEnabled());
        // A stopped server makes the send fail, and the listener hears "started" and then "error".
        mServer.stop();
        view(R.id.view_request_comment_send_bth).performClick();
        waitFor(this::isRetryShown);
        assertEquals(List.of("started", "error"), HEARD);

        restartServer();
        // The retry sends the same reply. The listener hears a second "started" and then
        // "completed", a third comment appears, and the field is cleared, so the button hides.
        view(R.id.retry_view_button).performClick();
        waitForComments(3);
        assertEquals(List.of("started", "error", "started", "completed"), HEARD);
        assertEquals("", mFragment.mEditText.getText().toString());
        assertFalse(view(R.id.view_request_comment_send_bth).isShown());
    }

    private File pick(String name) throws Exception {
        // The attach button starts a GET_CONTENT picker, whose result is then fed back as a picked
        // file.
        ShadowActivity.IntentForResult picker = shadowOf(mActivity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        // Each file holds the bytes of its own name, which is enough for an upload.
        Files.write(file.toPath(), name.getBytes());
        shadowOf(mActivity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        return file;
    }

    @Test
    public void pickedImagesUploadGoWithTheReplyAndRemovedOrUnsentOnesAreDeleted() throws Exception {
        // The picker path needs attachments on and read permission granted.
        ZendeskConfig.INSTANCE.setAttachmentsEnabled(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        open("7");
        waitForComments(2);
        // The thumbnail strip is the first child of the attachment container.
        ViewGroup strip = (ViewGroup) ((ViewGroup) view(R.id.view_request_comment_attachment_container)).getChildAt(0);

        mFragment.mEditText.setText("Two pictures, one kept");
        view(R.id.view_request_comment_attachment_bth).performClick();
        pick("kept.png");
        // The field has text, but sending stays disabled while the upload is pending.
        assertFalse("send waits for the upload", view(R.id.view_request_comment_send_bth).isEnabled());
        view(R.id.view_request_comment_attachment_bth).performClick();
        pick("removed.png");
        // Each finished upload adds one token, and both must be in before the send is enabled.
        waitFor(() -> mFragment.mImageUploadHelper.getUploadTokens().size() == 2);
        List<String> tokens = mFragment.mImageUploadHelper.getUploadTokens();
        assertTrue(view(R.id.view_request_comment_send_bth).isEnabled());

        // Clicking the second thumbnail removes it from the strip, and its upload is deleted on
        // the server while the first is kept.
        strip.getChildAt(1).performClick();
        assertEquals(1, strip.getChildCount());
        waitFor(() -> !mServer.hasUpload(tokens.get(1)));
        assertTrue(mServer.hasUpload(tokens.get(0)));

        // Only the kept image goes with the reply, and a successful send empties the strip.
        view(R.id.view_request_comment_send_bth).performClick();
        waitForComments(3);
        assertEquals(1, links(2).getChildCount());
        assertEquals("kept.png", ((TextView) links(2).getChildAt(0)).getText().toString());
        assertEquals(0, strip.getChildCount());

        view(R.id.view_request_comment_attachment_bth).performClick();
        pick("unsent.png");
        waitFor(() -> mFragment.mImageUploadHelper.getUploadTokens().size() == 1);
        String unsent = mFragment.mImageUploadHelper.getUploadTokens().get(0);
        // Destroying the screen with an upload that was never sent deletes that upload on the
        // server.
        mController.pause().stop().destroy();
        waitFor(() -> !mServer.hasUpload(unsent));
    }

    @Test
    public void anAttachmentLinkDownloadsAndOpensTheFileOnlyWithStoragePermission() throws Exception {
        open("7");
        waitForComments(2);
        // Without write permission the click opens nothing. The sleep and idle give a download the
        // chance to finish, if one began.
        links(1).getChildAt(0).performClick();
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(mActivity).getNextStartedActivity());

        // With the permission granted, the file is downloaded and offered through a content URI
        // with the type guessed from its name; the stream is read to show the bytes are there.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        links(1).getChildAt(0).performClick();
        waitFor(() -> shadowOf(mActivity).peekNextStartedActivity() != null);
        Intent view = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("image/png", view.getType());
        assertEquals("content", view.getData().getScheme());
        assertTrue(mActivity.getContentResolver().openInputStream(view.getData()).read() != -1);
    }

    @Test
    public void goingOfflineHidesTheButtonsAndComingBackShowsThem() throws Exception {
        open("7");
        waitForComments(2);
        mFragment.mEditText.setText("Hello");
        assertTrue(view(R.id.view_request_comment_send_bth).isShown());

        ConnectivityManager manager = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = manager.getActiveNetworkInfo();
        // With no active network, NetworkUtils reports offline.
        shadowOf(manager).setActiveNetworkInfo(null);
        // The broadcast is not the sticky one, so the activity treats it as a change and the send
        // button hides.
        mActivity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(view(R.id.view_request_comment_send_bth).isShown());

        shadowOf(manager).setActiveNetworkInfo(online);
        // Restoring the network and broadcasting again brings the button back.
        mActivity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(view(R.id.view_request_comment_send_bth).isShown());
    }
}
