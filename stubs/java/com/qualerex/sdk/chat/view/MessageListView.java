// Stand-in for the chat SDK com.qualerex.sdk.chat (see StreamChat): the list of a channel's
// messages, oldest first, each with its sender's name above its text and its photo. Tapping the name reports
// the sender, a long press reports the message.
package com.qualerex.sdk.chat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualerex.sdk.chat.model.Attachment;
import com.qualerex.sdk.chat.rest.Message;
import com.qualerex.sdk.chat.rest.User;
import com.qualerex.sdk.chat.viewmodel.ChannelViewModel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class MessageListView extends RecyclerView {
    public interface UserClickListener {
        void onUserClick(User user);
    }

    public interface MessageLongClickListener {
        void onMessageLongClick(Message message);
    }

    public interface AttachmentClickListener {
        void onAttachmentClick(Message message, Attachment attachment);
    }

    private final List<Message> messages = new ArrayList<>();
    private UserClickListener userClickListener;
    private MessageLongClickListener messageLongClickListener;

    public MessageListView(Context context) {
        this(context, null);
    }

    public MessageListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context));
        setAdapter(new MessageAdapter());
    }

    public void setViewModel(ChannelViewModel viewModel, LifecycleOwner owner) {
        viewModel.getMessages().observe(owner, list -> {
            messages.clear();
            messages.addAll(list);
            getAdapter().notifyDataSetChanged();
            scrollToPosition(messages.size() - 1);
        });
    }

    public void setUserClickListener(UserClickListener listener) {
        userClickListener = listener;
    }

    public void setMessageLongClickListener(MessageLongClickListener listener) {
        messageLongClickListener = listener;
    }

    private class MessageAdapter extends Adapter<ViewHolder> {
        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LinearLayout row = new LinearLayout(parent.getContext());
            row.setOrientation(LinearLayout.VERTICAL);
            row.setLayoutParams(new RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            row.setPadding(24, 12, 24, 12);
            row.addView(new TextView(parent.getContext()));
            row.addView(new TextView(parent.getContext()));
            row.addView(new ImageView(parent.getContext()), new LinearLayout.LayoutParams(240, 180));
            return new ViewHolder(row) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            Message message = messages.get(position);
            LinearLayout row = (LinearLayout) holder.itemView;
            TextView name = (TextView) row.getChildAt(0);
            TextView text = (TextView) row.getChildAt(1);
            User user = message.getUser();
            Object shownName = user.getExtraData() == null ? null : user.getExtraData().get("name");
            name.setText(shownName != null ? String.valueOf(shownName) : user.getId());
            ImageView photo = (ImageView) row.getChildAt(2);
            String photoUrl = null;
            StringBuilder body = new StringBuilder(message.getText() == null ? "" : message.getText());
            for (Attachment attachment : message.getAttachments()) {
                if (attachment.getText() != null) {
                    body.append(body.length() > 0 ? "\n" : "").append(attachment.getText());
                } else {
                    photoUrl = attachment.getImageUrl();
                }
            }
            text.setText(body);
            photo.setVisibility(photoUrl == null ? GONE : VISIBLE);
            if (photoUrl != null) {
                Picasso.with(getContext()).load(photoUrl).into(photo);
            }
            name.setOnClickListener(v -> {
                if (userClickListener != null) {
                    userClickListener.onUserClick(user);
                }
            });
            row.setOnLongClickListener(v -> {
                if (messageLongClickListener == null) {
                    return false;
                }
                messageLongClickListener.onMessageLongClick(message);
                return true;
            });
        }

        @Override
        public int getItemCount() {
            return messages.size();
        }
    }
}
