// Stand-in for the chat SDK com.qualerex.sdk.chat (see StreamChat): the binding adapter the
// generated bindings call.
package com.qualerex.sdk.chat.adapter;

import android.view.View;

public class BindingAdapters {
    public static void bindIsGone(View view, boolean isGone) {
        view.setVisibility(isGone ? View.GONE : View.VISIBLE);
    }
}
