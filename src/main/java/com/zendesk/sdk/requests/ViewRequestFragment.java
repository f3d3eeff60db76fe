/*
 * Shows the comment thread of one request and lets the user add a comment with image attachments.
 * onResume reads the arguments built by newInstance, creates the comment, submit and image
 * callbacks, and loads comments if the list has no adapter yet; onPause drops those callbacks
 * again. The send and attachment buttons share one slot beside the text field, and
 * checkSendButtonState picks which one shows from the typed text, connectivity, attachment support
 * and upload progress. Failures go to the host's Retryable with a retry action, and an optional
 * submission listener is told when a comment send starts.
 */
package com.zendesk.sdk.requests;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.zendesk.sdk.R;
import com.zendesk.sdk.attachment.AttachmentHelper;
import com.zendesk.sdk.attachment.ImagePicker;
import com.zendesk.sdk.attachment.ImageUploadHelper;
import com.zendesk.sdk.feedback.ui.AttachmentContainerHost;
import com.zendesk.sdk.logger.Logger;
import com.zendesk.sdk.model.Attachment;
import com.zendesk.sdk.model.Comment;
import com.zendesk.sdk.model.CommentResponse;
import com.zendesk.sdk.model.EndUserComment;
import com.zendesk.sdk.model.network.CommentsResponse;
import com.zendesk.sdk.model.network.ErrorResponse;
import com.zendesk.sdk.network.RequestProvider;
import com.zendesk.sdk.network.Retryable;
import com.zendesk.sdk.network.impl.ZendeskCallback;
import com.zendesk.sdk.network.impl.ZendeskRequestProvider;
import com.zendesk.sdk.network.impl.ZendeskRequestService;
import com.zendesk.sdk.storage.SdkStorage;
import com.zendesk.sdk.util.NetworkUtils;
import com.zendesk.sdk.util.StringUtils;
import com.zendesk.sdk.util.UiUtils;

import java.util.ArrayList;
import java.util.List;

public class ViewRequestFragment extends Fragment {

    private static final String TAG = ViewRequestFragment.class.getSimpleName();
    /**
     * Argument keys written by newInstance and read back in onResume.
     */
    public static final String EXTRA_REQUEST_ID = "requestId";
    public static final String EXTRA_REQUEST_SUBJECT = "subject";
    /**
     * The listener is stored with putSerializable, so any SubmissionListener passed in must
     * survive serialization with the arguments.
     */
    public static final String EXTRA_REQUEST_LISTENER = "listener";
    String mRequestId;
    EditText mEditText;
    CommentListAdapter mCommentListAdapter;
    ImageUploadHelper mImageUploadHelper;
    AttachmentContainerHost mAttachmentContainerHost;
    ZendeskRequestService.SubmissionListener mSubmissionListener;

    private ZendeskCallback<CommentsResponse> mCommentListCallback;
    private ZendeskCallback<Comment> mSubmitCommentCallback;
    private ZendeskCallback<Uri> mLoadImageCallback;
    private Retryable mRetryable;
    private Button mSendButton;
    private Button mAttachmentButton;
    private ProgressBar mProgressBar;
    private ListView mCommentListView;
    private String mSubject;
    private ImageUploadHelper.ImageUploadProgressListener mImageUploadProgressListener;
    private AttachmentContainerHost.AttachmentContainerListener mAttachmentContainerListener;
    /**
     * Alpha values on the 0 to 255 scale for the send button background: 102 is 40% of 255 and
     * marks the button as disabled.
     */
    private static final int FORTY_PERCENT_OPACITY = 102;
    private static final int FULL_OPACITY = 255;

    public static ViewRequestFragment newInstance(String requestId) {
        return newInstance(requestId, null);
    }

    public static ViewRequestFragment newInstance(String requestId, String subject) {
        return newInstance(requestId, subject, null);
    }

    /**
     * The subject and listener are stored only when given, so onResume reads them back as null
     * otherwise.
     */
    public static ViewRequestFragment newInstance(String requestId, String subject, ZendeskRequestService.SubmissionListener listener) {
        Bundle extras = new Bundle();
        extras.putString(EXTRA_REQUEST_ID, requestId);
        if (StringUtils.hasLength(subject)) {
            extras.putString(EXTRA_REQUEST_SUBJECT, subject);
        }

        if (listener != null) {
            extras.putSerializable(EXTRA_REQUEST_LISTENER, listener);
        }

        ViewRequestFragment viewRequestFragment = new ViewRequestFragment();
        viewRequestFragment.setArguments(extras);

        return viewRequestFragment;
    }

    /**
     * With text typed and a connection, the send button replaces the attachment button and is
     * enabled only once the upload helper reports its uploads complete. For example, text plus an
     * upload still running gives a visible but dimmed send button. With no text or no connection,
     * the send button hides, and the attachment button returns when attachments are supported and
     * camera or gallery permission is held.
     */
    final void checkSendButtonState() {

        boolean isCommentVisible = mEditText != null && StringUtils.hasLength(mEditText.getText().toString()) && NetworkUtils.isConnected(getActivity());

        boolean isAttachmentAvailable = ((AttachmentHelper.isAttachmentSupportEnabled()) &&
                (ImagePicker.INSTANCE.hasPermissionForCamera(getActivity()) || ImagePicker.INSTANCE.hasPermissionForGallery(getActivity())));

        boolean isAttachmentUploadCompleted = (mImageUploadHelper != null && mImageUploadHelper.isImageUploadCompleted());

        if (isCommentVisible && isAttachmentUploadCompleted) {
            setAttachmentButtonVisibility(false);
            setSendButtonVisibility(true);
            mSendButton.setEnabled(true);
            mSendButton.getBackground().setAlpha(FULL_OPACITY);
        } else if (isCommentVisible) {
            setAttachmentButtonVisibility(false);
            setSendButtonVisibility(true);
            mSendButton.setEnabled(false);
            mSendButton.getBackground().setAlpha(FORTY_PERCENT_OPACITY);
        } else if (!isCommentVisible) {
            setSendButtonVisibility(false);
            if (isAttachmentAvailable) {
                setAttachmentButtonVisibility(true);
            }
        }
    }

    enum ErrorAction {
        SEND_COMMENT,
        LOAD_COMMENTS,
        LOAD_IMAGE
    }

    /**
     * Picks the message and retry action for the failed action. LOAD_IMAGE sets neither, so the
     * host then receives null for both.
     */
    final void handleError(ErrorResponse error, ErrorAction action) {
        Logger.w(TAG, "Failed to complete action: " + "Status: " + error.getStatus() + " Reason: " + error.getReason());

        String message = null;
        View.OnClickListener retryAction = null;

        switch (action) {
            case LOAD_COMMENTS:
                message = getString(R.string.view_request_load_comments_error);
                retryAction = new CommentsRetryAction(this);
                break;
            case LOAD_IMAGE:
                break;
            case SEND_COMMENT:
                message = getString(R.string.view_request_send_comment_error);
                retryAction = new SendCommentRetryAction(this);
                break;
        }

        if (mRetryable != null) {
            mRetryable.onRetryAvailable(message, retryAction);
        }
    }

    final void loadImage(Attachment imageAttachment) {
        // Without the permission nothing is downloaded and no progress is shown.
        if (hasWriteExternalStoragePermission()) {
            // Set up display elements
            setLoadingVisibility(true);
            AttachmentDownloader.INSTANCE.download(imageAttachment, getActivity(), mLoadImageCallback);
        }
    }

    private boolean hasWriteExternalStoragePermission(){
        return PackageManager.PERMISSION_DENIED != getActivity().checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Locks the comment field and shows progress before the fetch. If the provider throws, the
     * host activity is finished instead.
     */
    final void loadRequest() {
        setTitle(mSubject);

        setLoadingVisibility(true);

        try {
            new ZendeskRequestProvider().getComments(mRequestId, mCommentListCallback);
        } catch(RuntimeException e) {
            Logger.e(TAG, "Unable to request comments: " + e.getMessage());
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }

    /**
     * Builds one row per comment and resolves authors against the users in the same response. The
     * adapter is set only while attached, and its presence later stops onResume from reloading.
     */
    final void renderComments(CommentsResponse response) {
        List<CommentItem> commentList = new ArrayList<>(response.getComments().size());
        // Render rows for all the comments
        for (CommentResponse commentResponse : response.getComments()) {
            commentList.add(CommentItem.fromResponse(commentResponse, response.getUsers()));
        }

        if (getActivity() != null) {
            // Set up data adapter
            mCommentListAdapter = new CommentListAdapter(getActivity(), R.layout.row_agent_comment, commentList, new CommentLinkListener(this));
            mCommentListView.setAdapter(mCommentListAdapter);
        }
    }

    /**
     * Sends the typed text and the upload tokens collected so far as one end-user comment. The
     * result goes to mSubmitCommentCallback, which onResume must have set.
     */
    final void sendComment() {
        setLoadingVisibility(true);


        if (mSubmissionListener != null) {
            mSubmissionListener.onSubmissionStarted();
        }

        RequestProvider requestProvider = new ZendeskRequestProvider();
        EndUserComment newComment = new EndUserComment();
        newComment.setValue(mEditText.getText().toString());
        newComment.setAttachments(mImageUploadHelper.getUploadTokens());
        requestProvider.addComment(mRequestId, newComment, mSubmitCommentCallback);

    }

    private void setAttachmentButtonVisibility(boolean isVisible) {
        if (mSendButton != null) {
            mAttachmentButton.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
        setEditTextMarginRight(isVisible);
    }

    /**
     * A visible button next to the field sets the right margin to 0 dp, and a hidden one sets it
     * to the view_request_horizontal_margin dimension. Both button setters call this, so the last
     * call wins.
     */
    private void setEditTextMarginRight(boolean isVisible) {
        if (mEditText != null) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mEditText.getLayoutParams();
            if (isVisible) {
                layoutParams.rightMargin = UiUtils.dpToPixels(0, getResources().getDisplayMetrics());
            } else {
                layoutParams.rightMargin = getResources().getDimensionPixelSize(R.dimen.view_request_horizontal_margin);
            }
            mEditText.setLayoutParams(layoutParams);
        }
    }

    /**
     * While loading, any retry prompt is withdrawn, the progress bar shows, text entry and
     * attachment deletion are blocked, and a visible send button is dimmed. Hiding the loader does
     * not re-enable the send button; checkSendButtonState does that.
     */
    final void setLoadingVisibility(boolean isVisible) {

        if (isVisible) {
            if (mRetryable != null) {
                mRetryable.onRetryUnavailable();
            }
        }

        if (mProgressBar != null) {
            // INVISIBLE keeps the bar's space in the layout, whereas GONE would let the layout
            // shift.
            mProgressBar.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
        }
        if (mEditText != null) {
            mEditText.setEnabled(!isVisible);
        }
        if (mAttachmentContainerHost != null) {
            mAttachmentContainerHost.setAttachmentsDeletable(!isVisible);
        }
        if (mSendButton != null) {
            if (mSendButton.getVisibility() == View.VISIBLE && isVisible) {
                mSendButton.setEnabled(false);
                mSendButton.getBackground().setAlpha(FORTY_PERCENT_OPACITY);
            }
        }
    }

    private void setSendButtonVisibility(boolean isVisible) {
        if (mSendButton != null) {
            mSendButton.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
        setEditTextMarginRight(isVisible);
    }

    private void setTitle(String title) {
        if (StringUtils.hasLength(title)) {
            FragmentActivity activity = getActivity();
            // Only ActionBarActivity hosts get the title, and an empty subject leaves the current
            // title unchanged.
            if (activity instanceof ActionBarActivity) {
                ((ActionBarActivity) activity).setTitle(title);
            }
        }
    }

    private void setupCallbacks() {
        mCommentListCallback = new CommentsCallback(this);
        mSubmitCommentCallback = new SubmitCommentCallback(this);
        mLoadImageCallback = new LoadImageCallback(this);
    }

    /**
     * Runs from onPause. The comment callbacks are only dropped, while the image callback is also
     * unregistered before being cleared.
     */
    private void tearDownCallbacks() {
        mCommentListCallback = null;
        mSubmitCommentCallback = null;
        mLoadImageCallback.unregister();
        mLoadImageCallback = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Hands any picked images to the upload helper and the attachment host, then re-checks the
        // buttons, because upload state decides whether sending is allowed.
        AttachmentHelper.processAndUploadSelectedFiles(ImagePicker.INSTANCE.getFilesFromActivityOnResult(getActivity(), requestCode, resultCode, intent),
                mImageUploadHelper, getActivity(), mAttachmentContainerHost);
        checkSendButtonState();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Storage, both listeners and the upload helper are set up here so they exist before
        // onCreateView builds the attachment host with mAttachmentContainerListener.
        SdkStorage.INSTANCE.init(activity);
        mImageUploadProgressListener = new ImageUploadProgressListener(this);
        mAttachmentContainerListener = new AttachmentContainerListener(this);
        mImageUploadHelper = new ImageUploadHelper(mImageUploadProgressListener);

        if (activity instanceof Retryable) {
            mRetryable = (Retryable) activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_view_request, container, false);

        mEditText = (EditText) view.findViewById(R.id.view_request_comment_edittext);
        mSendButton = (Button) view.findViewById(R.id.view_request_comment_send_bth);
        mAttachmentButton = (Button) view.findViewById(R.id.view_request_comment_attachment_bth);
        mProgressBar = (ProgressBar) view.findViewById(R.id.view_request_fragment_progress);
        mCommentListView = (ListView) view.findViewById(R.id.view_request_comment_list);

        mEditText.addTextChangedListener(new CommentTextWatcher(this));

        HorizontalScrollView imageContainer = (HorizontalScrollView) view.findViewById(R.id.view_request_comment_attachment_container);
        mAttachmentContainerHost = new AttachmentContainerHost(inflater.getContext(), 0, imageContainer, mAttachmentContainerListener);
        imageContainer.addView(mAttachmentContainerHost);

        mSendButton.setOnClickListener(new SendClickListener(this));

        // The send button starts hidden because the field starts empty. The attachment button
        // shows only with attachment support and camera or gallery permission.
        setSendButtonVisibility(false);
        setHasOptionsMenu(true);

        boolean isAttachmentAvailable = ((AttachmentHelper.isAttachmentSupportEnabled()) &&
                (ImagePicker.INSTANCE.hasPermissionForCamera(getActivity()) || ImagePicker.INSTANCE.hasPermissionForGallery(getActivity())));
        if (isAttachmentAvailable) {
            UiUtils.setVisibility(mAttachmentButton, View.VISIBLE);
            UiUtils.setVisibility(mSendButton, View.GONE);
            setEditTextMarginRight(true);
            mAttachmentButton.setOnClickListener(new AttachmentClickListener(this));
        } else {
            UiUtils.setVisibility(mAttachmentButton, View.GONE);
            UiUtils.setVisibility(mSendButton, View.GONE);
            setEditTextMarginRight(false);
        }
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Once the fragment leaves the activity, the upload helper loses its progress listener and
        // deletes its attachments.
        mImageUploadHelper.setImageUploadProgressListener(null);
        mImageUploadHelper.deleteAllAttachmentsBeforeShutdown();
        mAttachmentContainerListener = null;
        mRetryable = null;
    }

    void onNetworkAvailable() {
        checkSendButtonState();
    }

    void onNetworkUnavailable(){
        // Losing the network hides both buttons; onNetworkAvailable brings back the right one
        // through checkSendButtonState.
        setAttachmentButtonVisibility(false);
        setSendButtonVisibility(false);
    }

    @Override
    public void onPause() {
        super.onPause();

        tearDownCallbacks();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Arguments are read again on every resume; the listener is null when newInstance was
        // given none.
        mRequestId = getArguments().getString(EXTRA_REQUEST_ID);
        mSubject = getArguments().getString(EXTRA_REQUEST_SUBJECT);
        mSubmissionListener = (ZendeskRequestService.SubmissionListener) getArguments().getSerializable(EXTRA_REQUEST_LISTENER);

        setupCallbacks();

        // Comments load only when no adapter is set yet, so later resumes keep the thread already
        // shown.
        if (mCommentListView.getAdapter() == null) {
            loadRequest();
        }
    }
}
