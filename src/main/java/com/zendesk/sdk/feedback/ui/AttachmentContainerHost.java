/*
 * A horizontal row of square thumbnails, one per picked file, inside a scroll view that jumps to
 * the newest one. Each thumbnail is tagged with its File so that removeAttachment can find it
 * again. A tap removes the thumbnail and tells the listener, but only while mAttachmentsDeletable
 * is true, which lets the owner freeze the row.
 */
package com.zendesk.sdk.feedback.ui;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zendesk.sdk.util.UiUtils;

import java.io.File;

/**
 * The strip of a reply's picked images. A click on an image removes it, while removing is allowed.
 */
public class AttachmentContainerHost extends LinearLayout {

    /**
     * Thumbnail edge in dp, converted to pixels for the screen's density each time a thumbnail is
     * made.
     */
    private static final int IMAGE_SIZE_DP = 64;

    private final HorizontalScrollView mScrollView;
    private final AttachmentContainerListener mAttachmentContainerListener;
    /**
     * Starts true; while it is false, taps on thumbnails do nothing.
     */
    private boolean mAttachmentsDeletable = true;

    public interface AttachmentContainerListener {

        void attachmentRemoved(File file);
    }

    public AttachmentContainerHost(Context context, int defStyleAttr, HorizontalScrollView scrollView,
                                   AttachmentContainerListener attachmentContainerListener) {
        // No attribute set is passed, so only the given style attribute styles the row.
        super(context, null, defStyleAttr);
        mScrollView = scrollView;
        mAttachmentContainerListener = attachmentContainerListener;
    }

    public void addAttachment(final File file) {
        ImageView imageView = new ImageView(getContext());
        int size = UiUtils.dpToPixels(IMAGE_SIZE_DP, getResources().getDisplayMetrics());
        imageView.setLayoutParams(new LayoutParams(size, size));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The whole file is decoded and then cropped to the square by the view; a file that cannot
        // be decoded leaves the square empty.
        imageView.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
        // removeAttachment looks up this tag, and File equality goes by path.
        imageView.setTag(file);
        imageView.setOnClickListener(view -> {
            if (mAttachmentsDeletable) {
                // The view is removed first and the listener told second, so the listener already
                // sees the row without this file.
                removeAttachment(file);
                if (mAttachmentContainerListener != null) {
                    mAttachmentContainerListener.attachmentRemoved(file);
                }
            }
        });
        addView(imageView);
        // Posted so that the scroll runs after the new child has been laid out; scrolling at once
        // would stop short of it.
        mScrollView.post(() -> mScrollView.fullScroll(View.FOCUS_RIGHT));
    }

    public void removeAttachment(File file) {
        // findViewWithTag compares tags with equals, so any File with the same path finds the
        // view, and only the first such view is removed.
        removeView(findViewWithTag(file));
    }

    public void setAttachmentsDeletable(boolean attachmentsDeletable) {
        mAttachmentsDeletable = attachmentsDeletable;
    }
}
