// Stand-in for the chat SDK com.qualerex.sdk.chat (see StreamChat): the SDK's channel list, which
// the app's fragment_chat holds but never fills (the app lists channels itself).
package com.qualerex.sdk.chat.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

public class ChannelListView extends RecyclerView {
    public ChannelListView(Context context) {
        super(context);
    }

    public ChannelListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
