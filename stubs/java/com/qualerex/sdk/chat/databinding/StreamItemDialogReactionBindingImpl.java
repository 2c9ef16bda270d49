// Stand-in for the chat SDK com.qualerex.sdk.chat (see StreamChat): the binding of stream_item_dialog_reaction.
package com.qualerex.sdk.chat.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

public class StreamItemDialogReactionBindingImpl extends RootOnlyBinding {
    public StreamItemDialogReactionBindingImpl(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }
}
