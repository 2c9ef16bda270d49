// Stand-in for the chat SDK com.qualerex.sdk.chat (see StreamChat): the binding of stream_item_group_user.
package com.qualerex.sdk.chat.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

public class StreamItemGroupUserBindingImpl extends RootOnlyBinding {
    public StreamItemGroupUserBindingImpl(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }
}
