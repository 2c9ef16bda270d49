// Stand-in for the SwipeStack widget (link.fls.swipestack), which is not served: a stack of the
// adapter's views, the top one swiped left or right by touch or by call, with the members the
// trips screens call. Written for this project from its callers.
package link.fls.swipestack;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.FrameLayout;

public class SwipeStack extends FrameLayout {

    /** Cards built at a time: the top one and the ones showing beneath it. */
    private static final int STACK_SIZE = 3;
    private static final int SWIPE_DURATION = 300;
    private static final float MAX_ROTATION = 15f;

    private Adapter mAdapter;
    private SwipeStackListener mListener;
    /** Adapter position of the top card; the next card to build is mCurrentPosition + child count. */
    private int mCurrentPosition;
    private boolean mSwiping;
    private float mDownX;
    private final int mTouchSlop;

    public SwipeStack(Context context) {
        this(context, null);
    }

    public SwipeStack(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeStack(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setListener(SwipeStackListener listener) {
        mListener = listener;
    }

    public void setAdapter(Adapter adapter) {
        mAdapter = adapter;
        resetStack();
    }

    /** Starts again from the adapter's first item. */
    public void resetStack() {
        mCurrentPosition = 0;
        mSwiping = false;
        removeAllViews();
        fillStack();
    }

    public View getTopView() {
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }

    public int getCurrentPosition() {
        return mCurrentPosition;
    }

    public void swipeTopViewToLeft() {
        swipeTopView(false);
    }

    public void swipeTopViewToRight() {
        swipeTopView(true);
    }

    /** Adds cards beneath the top one until the stack is full or the adapter has no more. */
    private void fillStack() {
        while (mAdapter != null && getChildCount() < STACK_SIZE
                && mCurrentPosition + getChildCount() < mAdapter.getCount()) {
            View card = mAdapter.getView(mCurrentPosition + getChildCount(), null, this);
            addView(card, 0);
        }
    }

    private void swipeTopView(final boolean toRight) {
        final View top = getTopView();
        if (top == null || mSwiping) {
            return;
        }
        mSwiping = true;
        float distance = Math.max(getWidth(), top.getWidth()) * 1.5f + 1;
        top.animate()
                .translationX(toRight ? distance : -distance)
                .rotation(toRight ? MAX_ROTATION : -MAX_ROTATION)
                .setDuration(SWIPE_DURATION)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        onSwiped(top, toRight);
                    }
                });
    }

    /** The swiped card leaves; the next one is on top when the listener hears of the swipe. */
    private void onSwiped(View card, boolean toRight) {
        int position = mCurrentPosition;
        removeView(card);
        mCurrentPosition++;
        mSwiping = false;
        fillStack();
        if (mListener != null) {
            if (toRight) {
                mListener.onViewSwipedToRight(position);
            } else {
                mListener.onViewSwipedToLeft(position);
            }
            if (getChildCount() == 0) {
                mListener.onStackEmpty();
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Taps reach the card's own views; a horizontal drag is taken over by the stack.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                return false;
            case MotionEvent.ACTION_MOVE:
                return getTopView() != null && !mSwiping && Math.abs(event.getX() - mDownX) > mTouchSlop;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        View top = getTopView();
        if (top == null || mSwiping) {
            return false;
        }
        float dx = event.getX() - mDownX;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                top.setTranslationX(dx);
                top.setRotation(MAX_ROTATION * dx / Math.max(getWidth(), 1));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A drag past a third of the width swipes the card; a shorter one puts it back.
                float threshold = Math.max(getWidth() / 3f, mTouchSlop);
                if (dx > threshold) {
                    swipeTopViewToRight();
                } else if (dx < -threshold) {
                    swipeTopViewToLeft();
                } else {
                    top.animate().translationX(0).rotation(0).setDuration(SWIPE_DURATION);
                }
                return true;
            default:
                return false;
        }
    }

    public interface SwipeStackListener {
        void onViewSwipedToLeft(int position);

        void onViewSwipedToRight(int position);

        void onStackEmpty();
    }
}
