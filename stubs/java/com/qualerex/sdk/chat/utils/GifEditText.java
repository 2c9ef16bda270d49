// Stand-in for the chat SDK com.qualerex.sdk.chat (see StreamChat): the message text field.
package com.qualerex.sdk.chat.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class GifEditText extends EditText {
    public GifEditText(Context context) {
        super(context);
    }

    public GifEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
