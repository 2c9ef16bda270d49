// Stand-in for the chat SDK com.qualerex.sdk.chat (see StreamChat): the binding of stream_item_channel.
package com.qualerex.sdk.chat.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

public class StreamItemChannelBindingImpl extends RootOnlyBinding {
    public StreamItemChannelBindingImpl(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }
}
