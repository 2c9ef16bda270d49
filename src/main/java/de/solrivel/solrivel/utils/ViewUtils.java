package de.solrivel.solrivel.utils;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

public class ViewUtils {

    private static final float PRESSED_SCALE = 0.9f;
    private static final long PRESS_DURATION = 100;

    /**
     * Press feedback for a touch listener: the view shrinks a little while pressed and returns to
     * full size when the touch ends or is cancelled. It does not consume the event.
     */
    public static void animateImageViewClick(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                view.animate().scaleX(PRESSED_SCALE).scaleY(PRESSED_SCALE).setDuration(PRESS_DURATION).start();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                view.animate().scaleX(1f).scaleY(1f).setDuration(PRESS_DURATION).start();
                break;
        }
    }

    /**
     * Rounds to the nearest pixel, e.g. 10 dp is 30 px at density 3.
     */
    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Tints the drawable itself. It is mutated first, so other users of the same resource keep
     * their colour.
     */
    public static void setTint(Drawable drawable, int color) {
        drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }
}
