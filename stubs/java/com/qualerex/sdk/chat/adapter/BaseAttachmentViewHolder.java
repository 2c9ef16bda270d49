// Stand-in for the chat SDK com.qualerex.sdk.chat (see StreamChat): the base of a view holder that
// shows one attachment of a message in its own layout.
package com.qualerex.sdk.chat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.qualerex.sdk.chat.model.Attachment;
import com.qualerex.sdk.chat.view.MessageListView;
import com.qualerex.sdk.chat.view.MessageListViewStyle;

public class BaseAttachmentViewHolder extends RecyclerView.ViewHolder {
    public BaseAttachmentViewHolder(int layoutId, ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
    }

    /** Tapping the attachment reports it, a long press reports its message. */
    public void bind(Context context, MessageListItem messageListItem, Attachment attachment, MessageListViewStyle style,
                     MessageListView.AttachmentClickListener attachmentClickListener,
                     MessageListView.MessageLongClickListener messageLongClickListener) {
        itemView.setOnClickListener(v -> {
            if (attachmentClickListener != null) {
                attachmentClickListener.onAttachmentClick(messageListItem.getMessage(), attachment);
            }
        });
        itemView.setOnLongClickListener(v -> {
            if (messageLongClickListener == null) {
                return false;
            }
            messageLongClickListener.onMessageLongClick(messageListItem.getMessage());
            return true;
        });
    }
}
