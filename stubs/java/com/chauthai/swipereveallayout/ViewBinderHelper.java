// Stand-in for ViewBinderHelper of com.chauthai.swipereveallayout, which no registry serves: keeps
// each item's open or closed swipe row by the item's id, so a recycled row view shows the state of
// the item bound to it. Only the members the app calls.
package com.chauthai.swipereveallayout;

import java.util.HashMap;
import java.util.Map;

public class ViewBinderHelper {
    private final Map<String, Boolean> openedById = new HashMap<>();

    public void bind(SwipeRevealLayout layout, final String id) {
        layout.setStateListener(null);
        if (Boolean.TRUE.equals(openedById.get(id))) {
            layout.open(false);
        } else {
            layout.close(false);
        }
        layout.setStateListener(new SwipeRevealLayout.StateListener() {
            @Override
            public void onStateChanged(boolean opened) {
                openedById.put(id, opened);
            }
        });
    }
}
