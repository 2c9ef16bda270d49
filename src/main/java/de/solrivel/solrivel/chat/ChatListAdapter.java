/*
 * Binds a list of ChatListModel into two kinds of rows and routes taps on them. Each position's
 * model picks the row kind: a placeholder gets the requests row, which collapses while mDirectItem
 * is null, and any other model gets a conversation row. A tap on a conversation goes through
 * openChat, which opens MessagingActivity, the enable dialog or the unlimited dialog, based on how
 * many rows are enabled at tap time. mFragment supplies the activity, starts the screens and shows
 * the dialogs; changeModels and refreshDirectItem swap the data and rebind every row.
 */
package de.solrivel.solrivel.chat;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import de.solrivel.solrivel.R;
import de.solrivel.solrivel.utils.StringUtils;

import java.util.ArrayList;

/**
 * The chat list: the chat requests row (the placeholder model at the top), shown while requests
 * are pending, then one row per conversation. An open conversation starts MessagingActivity; a
 * locked one offers to open one more conversation while the user has fewer than
 * FREE_CONVERSATIONS open, else unlimited chat.
 */
public class ChatListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The conversations a user without unlimited chat may have open; ChatFragment.syncChat opens
     * all of them up to this many.
     */
    static final int FREE_CONVERSATIONS = 3;

    /**
     * These are the view type ids returned by getItemViewType and checked in onCreateViewHolder.
     */
    private static final int TYPE_REQUESTS = 0;
    private static final int TYPE_CHAT = 1;

    private final ChatFragment mFragment;
    /**
     * The list is held by reference, so later changes by the caller appear only after a notify
     * call.
     */
    private ArrayList<ChatListModel> mModels;
    // the pending requests as the JSON array GET /relationships/requested answers; null if none
    private String mDirectItem;

    public ChatListAdapter(ChatFragment fragment, ArrayList<ChatListModel> models) {
        mFragment = fragment;
        mModels = models;
    }

    /**
     * notifyDataSetChanged rebinds every row, including the requests row, which reads mDirectItem.
     */
    public void changeModels(ArrayList<ChatListModel> models) {
        mModels = models;
        notifyDataSetChanged();
    }

    public void refreshDirectItem(String directItem) {
        mDirectItem = directItem;
        notifyDataSetChanged();
    }

    /**
     * Does what a tap on the conversation with that user does; nothing if there is none.
     */
    public void itemOnClick(int userId) {
        // Placeholder rows are skipped so they never match. If two conversations share the user
        // id, the first one wins.
        for (ChatListModel model : mModels) {
            if (!model.isPlaceholder() && model.getUserId() == userId) {
                openChat(model);
                return;
            }
        }
    }

    private void openChat(ChatListModel model) {
        // Example: with FREE_CONVERSATIONS at 3 and two enabled rows, tapping a locked row counts
        // 2, which is less than 3, so the enable dialog opens. With three enabled rows, the
        // unlimited dialog opens instead.
        if (model.isEnabled()) {
            Intent chat = new Intent(mFragment.getActivity(), MessagingActivity.class);
            chat.putExtra(ChatFragment.EXTRA_CHANNEL_ID, model.getChannelId());
            chat.putExtra(ChatFragment.EXTRA_CHANNEL_TYPE, model.getChannelType());
            chat.putExtra(ChatFragment.EXTRA_CHANNEL_NAME, model.getName());
            chat.putExtra(ChatFragment.EXTRA_CHANNEL_IMAGE, model.getImage());
            mFragment.startActivity(chat);
        } else if (openConversations() < FREE_CONVERSATIONS) {
            mFragment.startEnableChatDialog(model.getUserId());
        } else {
            mFragment.startUnlimitedChatDialog();
        }
    }

    /**
     * Counts over the current list each time it is called, so the count reflects the latest
     * changeModels.
     */
    private int openConversations() {
        int open = 0;
        for (ChatListModel model : mModels) {
            if (!model.isPlaceholder() && model.isEnabled()) {
                open++;
            }
        }
        return open;
    }

    private void openDirectMessages() {
        Intent intent = new Intent(mFragment.getActivity(), DirectMessageActivity.class);
        intent.putExtra("direct_model", mDirectItem);
        Bundle animationBundle = ActivityOptions.makeCustomAnimation(mFragment.getActivity(), R.anim.enter_from_right_fragment, R.anim.exit_to_left_fragment).toBundle();
        mFragment.startActivity(intent, animationBundle);
    }

    @Override
    public int getItemViewType(int position) {
        // The type comes from the model, not the position, so a placeholder gets the requests row
        // wherever it sits in the list.
        return mModels.get(position).isPlaceholder() ? TYPE_REQUESTS : TYPE_CHAT;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_REQUESTS) {
            // An empty anonymous subclass, because RecyclerView.ViewHolder is abstract and this
            // row needs no fields.
            return new RecyclerView.ViewHolder(inflater.inflate(R.layout.chat_requests_item, parent, false)) {
            };
        }
        return new ChatViewHolder(inflater.inflate(R.layout.chat_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ChatViewHolder) {
            ((ChatViewHolder) holder).bind(mModels.get(position));
            return;
        }
        // Both visibility and height are set on every bind, in both directions. A recycled
        // requests row therefore never keeps the collapsed or expanded state of its last bind.
        boolean requests = mDirectItem != null;
        holder.itemView.setVisibility(requests ? View.VISIBLE : View.GONE);
        holder.itemView.getLayoutParams().height = requests ? ViewGroup.LayoutParams.WRAP_CONTENT : 0;
        // The listener is set even while the row is gone, but a gone view with zero height cannot
        // be tapped.
        holder.itemView.setOnClickListener(v -> openDirectMessages());
    }

    @Override
    public int getItemCount() {
        return mModels.size();
    }

    private class ChatViewHolder extends RecyclerView.ViewHolder {
        private final ImageView mPhoto;
        private final TextView mName;
        private final TextView mLastMessage;
        private final View mUnreadDot;
        private final View mLock;

        ChatViewHolder(View itemView) {
            super(itemView);
            mPhoto = itemView.findViewById(R.id.ivChatPhoto);
            mName = itemView.findViewById(R.id.tvChatName);
            mLastMessage = itemView.findViewById(R.id.tvChatLastMessage);
            mUnreadDot = itemView.findViewById(R.id.ivChatUnreadDot);
            mLock = itemView.findViewById(R.id.ivChatLock);
        }

        void bind(ChatListModel model) {
            mName.setText(model.getName());
            mLastMessage.setText(model.getLastMessage());
            // The dot shows for any unread count above 0.
            mUnreadDot.setVisibility(model.getUnreadCount() > 0 ? View.VISIBLE : View.GONE);
            mLock.setVisibility(model.isEnabled() ? View.GONE : View.VISIBLE);
            // Cleared first so a recycled row never shows the previous conversation's photo while
            // the new one loads or when this model has none.
            mPhoto.setImageDrawable(null);
            if (StringUtils.isNotEmpty(model.getImage())) {
                // fit sizes the request to the view, and centerCrop fills the view without
                // distortion.
                Picasso.with(mPhoto.getContext()).load(model.getImage()).fit().centerCrop().into(mPhoto);
            }
            // The lambda captures this bind's model, so a recycled row opens the conversation it
            // now shows.
            itemView.setOnClickListener(v -> openChat(model));
        }
    }
}
