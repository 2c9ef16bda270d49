// Stand-in for the chat SDK com.qualerex.sdk.chat (see StreamChat): the binding of stream_item_attached_media.
package com.qualerex.sdk.chat.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

public class StreamItemAttachedMediaBindingImpl extends RootOnlyBinding {
    public StreamItemAttachedMediaBindingImpl(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }
}
