// Stand-in for SwipeRevealLayout of com.chauthai.swipereveallayout, which no registry serves: a row
// of two children, the view behind (first child, laid at the right edge) and the front view
// (second child); swiping the front view to the left slides it aside and reveals the view behind.
// Only the members the app and ViewBinderHelper call.
package com.chauthai.swipereveallayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Slides the second child sideways over the first, which onLayout pins to the right edge, so only
 * a leftward swipe past the touch slop reveals it, and a release past half its width snaps the row
 * open. Unlike the library, which takes a dragEdge and a mode from its attributes, this stub reads
 * neither and supports no other edge or mode.
 */
public class SwipeRevealLayout extends FrameLayout {
    private final int touchSlop;
    private boolean lockDrag;
    private boolean opened;
    private boolean dragging;
    private float downX;
    private float downY;
    private float downOffset;
    private StateListener stateListener;

    interface StateListener {
        void onStateChanged(boolean opened);
    }

    public SwipeRevealLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** A locked row doesn't follow swipes. */
    public void setLockDrag(boolean lock) {
        lockDrag = lock;
    }

    public boolean isOpened() {
        return opened;
    }

    public void open(boolean animation) {
        setOpened(true, animation);
    }

    public void close(boolean animation) {
        setOpened(false, animation);
    }

    void setStateListener(StateListener listener) {
        stateListener = listener;
    }

    private View front() {
        return getChildAt(1);
    }

    private int revealWidth() {
        return getChildAt(0).getWidth();
    }

    private void setOpened(boolean open, boolean animation) {
        float offset = open ? -revealWidth() : 0;
        front().animate().cancel();
        if (animation) {
            front().animate().translationX(offset).setDuration(200);
        } else {
            front().setTranslationX(offset);
        }
        if (opened != open) {
            opened = open;
            if (stateListener != null) {
                stateListener.onStateChanged(open);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View behind = getChildAt(0);
        int end = getWidth() - getPaddingRight();
        behind.layout(end - behind.getMeasuredWidth(), behind.getTop(), end, behind.getBottom());
        if (opened && !dragging) {
            front().setTranslationX(-revealWidth());
        }
    }

    /** Takes the touch from the front view once it moves sideways farther than the touch slop. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
            downOffset = front().getTranslationX();
            dragging = false;
        }
        return startsDrag(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return !lockDrag;
            case MotionEvent.ACTION_MOVE:
                if (startsDrag(event)) {
                    float offset = downOffset + event.getX() - downX;
                    front().setTranslationX(Math.max(-revealWidth(), Math.min(0, offset)));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    setOpened(front().getTranslationX() < -revealWidth() / 2f, true);
                }
                return true;
            default:
                return true;
        }
    }

    private boolean startsDrag(MotionEvent event) {
        if (!dragging && !lockDrag && event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dx = Math.abs(event.getX() - downX);
            if (dx > touchSlop && dx > Math.abs(event.getY() - downY)) {
                dragging = true;
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        return dragging;
    }
}
