// Stand-in for the chat SDK com.qualerex.sdk.chat (see StreamChat): the binding of stream_item_command.
package com.qualerex.sdk.chat.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

public class StreamItemCommandBindingImpl extends RootOnlyBinding {
    public StreamItemCommandBindingImpl(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }
}
