// Stand-in for the chat SDK com.qualerex.sdk.chat (see StreamChat): the place of the members'
// avatars in the SDK's channel header layout, which nothing fills.
package com.qualerex.sdk.chat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class AvatarGroupView extends LinearLayout {
    public AvatarGroupView(Context context) {
        super(context);
    }

    public AvatarGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
