/*
 * Fills a row layout from each CommentItem and reuses recycled rows. A recycled row still holds
 * the links of its previous comment, so the attachment container is emptied before the current
 * comment's links are added. Each link carries its Attachment as tag and shares the one
 * CommentLinkListener.
 */
package com.zendesk.sdk.requests;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendesk.sdk.R;
import com.zendesk.sdk.model.Attachment;

import java.text.DateFormat;
import java.util.List;

/**
 * A comment's row: author, date, text and a link for each attachment.
 */
class CommentListAdapter extends ArrayAdapter<CommentItem> {

    private final int mResource;
    private final CommentLinkListener mCommentLinkListener;

    CommentListAdapter(Context context, int resource, List<CommentItem> comments, CommentLinkListener commentLinkListener) {
        super(context, resource, comments);
        mResource = resource;
        mCommentLinkListener = commentLinkListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when there is one; otherwise it inflates without attaching to
        // the parent, since the list adds the row itself.
        View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(mResource, parent, false);
        CommentItem item = getItem(position);
        ((TextView) row.findViewById(R.id.row_comment_author)).setText(item.mAuthorName);
        ((TextView) row.findViewById(R.id.row_comment_date)).setText(
                DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(item.mCreatedAt));
        ((TextView) row.findViewById(R.id.row_comment_body)).setText(item.mBody);

        LinearLayout links = (LinearLayout) row.findViewById(R.id.row_comment_attachments);
        links.removeAllViews();
        for (Attachment attachment : item.mAttachments) {
            TextView link = new TextView(getContext());
            link.setText(attachment.getFileName());
            // The flag is OR-ed in, so the text keeps its other paint flags and only gains an
            // underline.
            link.setPaintFlags(link.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            // CommentLinkListener reads this tag back to know which attachment to open.
            link.setTag(attachment);
            link.setOnClickListener(mCommentLinkListener);
            links.addView(link);
        }
        return row;
    }
}
