// Stand-in for the chat SDK com.qualerex.sdk.chat (see StreamChat): the binding of stream_activity_users.
package com.qualerex.sdk.chat.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

public class StreamActivityUsersBindingImpl extends RootOnlyBinding {
    public StreamActivityUsersBindingImpl(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }
}
