// Stand-in for the chat SDK com.qualerex.sdk.chat (see StreamChat): the binding of stream_item_mention.
package com.qualerex.sdk.chat.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

public class StreamItemMentionBindingImpl extends RootOnlyBinding {
    public StreamItemMentionBindingImpl(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }
}
