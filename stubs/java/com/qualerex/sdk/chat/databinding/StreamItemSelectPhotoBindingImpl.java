// Stand-in for the chat SDK com.qualerex.sdk.chat (see StreamChat): the binding of stream_item_select_photo.
package com.qualerex.sdk.chat.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

public class StreamItemSelectPhotoBindingImpl extends RootOnlyBinding {
    public StreamItemSelectPhotoBindingImpl(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }
}
