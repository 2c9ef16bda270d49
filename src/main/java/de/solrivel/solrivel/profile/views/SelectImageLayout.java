/*
 * Lays out up to six image holders in a square grid cut into thirds, and lets the user reorder
 * them by dragging after a long press. The grid has one double cell at the top left, two single
 * cells down the right side and three single cells along the bottom. Child view ids name the
 * slots. onLayout records each slot's bounds. A long press lifts and rescales the pressed child,
 * and later moves make it follow the finger and hit-test the other slots. A hit animates that
 * slot's occupant into the dragged child's home slot and swaps the two ids. On release the dragged
 * child settles into its current home and the host is told if anything moved; getUpdatedImages
 * then turns each child's id into a position 0–5 on its RestPictures tag. setScrollView and
 * setClickCallback must be called before the first long press or click.
 */
package de.solrivel.solrivel.profile.views;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import de.solrivel.solrivel.R;
import de.solrivel.solrivel.models.RestPictures;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself as the touch, long-click and click listener of every child, so all gesture
 * handling for the grid lives in this one object and the children only draw. Every child must be
 * an ImageWithActionButton, because layout and the drag animations cast to that type.
 */
public class SelectImageLayout extends ViewGroup implements View.OnLongClickListener, View.OnTouchListener, View.OnClickListener {
    private static final String TAG = "SelectImageLayout";
    private ItemActionCallback mClickCallback;
    private ScrollView mScrollView;

    /**
     * Offset from the raw touch point to the dragged view's x/y, captured when the lift animation
     * ends; each move places the view at the raw position plus this offset, so it keeps its grip
     * point under the finger.
     */
    private float mDX,mDY;
    /**
     * Becomes true only once the lift animation has finished, so move events before that leave the
     * view where the lift animation puts it.
     */
    private boolean mClickedLong;
    /**
     * Touch position in the touched child's own coordinates, refreshed on every touch event and
     * read by onLongClick to place the lifted view.
     */
    private float mCurrentXPosition,mCurrentYPosition;
    /**
     * 0 until the first drag, then the id of the slot the dragged child currently holds (it
     * changes with each swap), and -1 after release.
     */
    private int mDragingViewId;
    private int mScrollYValue;
    /**
     * Bounds of the six slots in this layout's coordinates, filled by onLayout and used both for
     * hit-testing during a drag and as animation targets.
     */
    private final Rect mFirstImageRect = new Rect();
    private final Rect mSecondImageRect = new Rect();
    private final Rect mThirdImageRect = new Rect();
    private final Rect mFourthImageRect = new Rect();
    private final Rect mFifthImageRect = new Rect();
    private final Rect mSixthImageRect = new Rect();
    /**
     * Slot the dragged child settles into on release; it refers to one of the slot rectangles and
     * moves to the hit slot's rectangle after each completed swap.
     */
    private Rect mReturnToRect = new Rect();
    /**
     * Screen position of this layout, captured at the last layout pass and used to turn raw screen
     * coordinates into layout coordinates.
     */
    private int[] mLocationOnScreen = new int[2];
    /**
     * Subtracted from raw y when hit-testing, and added when placing the lifted view.
     */
    private int mStatusBarHeight;
    /**
     * Last touch in screen coordinates; it feeds both the drag offset and the hit test.
     */
    private float mCurrentRawXPosition;
    private float mCurrentRawYPosition;
    /**
     * True while a swap animation runs; it blocks further swaps and defers release handling.
     */
    private boolean mIsAnimating;
    /**
     * One third of the content width, which is the size of a single cell; the double cell is twice
     * this. The threshold third + 20 tells the double-size child from the single ones: with third
     * 100, a width of 200 is above 120 and a width of 100 is not.
     */
    private int mThirdOfLayout;
    /**
     * Set by the first swap of a drag; it decides whether release calls onDraggingFinished.
     */
    private boolean mViewReplaced;

    public SelectImageLayout(Context context) {
        super(context);
    }
    public SelectImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SelectImageLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    /**
     * Only the width spec is read, whatever the parent offers for height; onLayout also derives
     * the rows from the width alone.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Square layout: height follows the width spec
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        setMeasuredDimension(width, getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec));
    }

    /**
     * Must be set before any click, or any drag that swaps, because onClick and animateViewBack
     * call it without a null check.
     */
    public void setClickCallback(ItemActionCallback callback) {
        mClickCallback = callback;
    }

    /**
     * Returning false lets children show their pressed state at once, instead of after the tap
     * delay used by scrolling containers.
     */
    @Override
    public boolean shouldDelayChildPressedState() {
        return false;
    }

    /**
     * Places each child by its id on a grid of thirds of the content width. Example with content
     * width 300 and no padding: third 100, holder1 (0,0)-(200,200), holder2 (200,0)-(300,100),
     * holder3 (200,100)-(300,200), and holders 4 to 6 along the bottom from y 200 to 300, starting
     * at x 0, 100 and 200.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        Log.d(TAG, "onLayout: left: " + left + " top: " + top + " right: " + right + " bottom: " + bottom);
        // Any nonzero mDragingViewId, including the -1 written on release, skips the whole pass,
        // so the children keep the positions, scales and ids that drags have given them.
        if (mDragingViewId != 0) {
            return;
        }
        // Captured here so that touch handling can convert raw coordinates without querying the
        // screen position on every move.
        this.getLocationOnScreen(mLocationOnScreen);
        mStatusBarHeight = getStatusBarHeight();
        int childCount = getChildCount();
        int contLeft = getPaddingLeft();
        int contRight = right-left-getPaddingRight();
        int contTop = getPaddingTop();
        int positionTop,positionBottom,positionLeft,positionRight;
        // Integer division drops the remainder. For content width 301 the third is 100, so holders
        // 2 and 3, which end at contRight, reach 301, while holder 6 ends at contLeft + thrice =
        // 300.
        mThirdOfLayout = (contRight-contLeft)/3;
        int twice = mThirdOfLayout + mThirdOfLayout;
        int thrice = twice+mThirdOfLayout;
        for (int index = 0;index<childCount;index++){
            // Listeners are attached again on every pass because disableListeners detaches them
            // from the other children while a touch is in progress.
            ImageWithActionButton child = (ImageWithActionButton) getChildAt(index);
            child.setThirdOfView(mThirdOfLayout);
            child.setOnTouchListener(this);
            child.setOnLongClickListener(this);
            child.setOnClickListener(this);
            int childId = child.getId();
            // A GONE child's slot rectangle keeps whatever bounds it last had; it stays empty if
            // never set, and an empty Rect contains no point.
            if (child.getVisibility() != GONE){
                // Placement depends only on the id, so whichever child holds an id gets that slot;
                // a child with any other id is not positioned at all.
                switch (childId){
                    // Double cell: two thirds wide and two thirds tall, at the top-left corner.
                    case R.id.flImageHolder1:
                        positionLeft = contLeft;
                        positionTop = contTop;
                        positionRight = contLeft+twice;
                        positionBottom = contTop+mThirdOfLayout+mThirdOfLayout;
                        child.layout(positionLeft, positionTop, positionRight, positionBottom);
                        mFirstImageRect.left = positionLeft;
                        mFirstImageRect.top = positionTop;
                        mFirstImageRect.right = positionRight;
                        mFirstImageRect.bottom = positionBottom;
                        break;
                    case R.id.flImageHolder2:
                        positionLeft = contLeft+twice;
                        positionTop = contTop;
                        positionRight = contRight;
                        positionBottom = contTop+mThirdOfLayout;
                        child.layout(positionLeft, positionTop, positionRight, positionBottom);
                        mSecondImageRect.left = positionLeft;
                        mSecondImageRect.top = positionTop;
                        mSecondImageRect.right = positionRight;
                        mSecondImageRect.bottom = positionBottom;
                        break;
                    case R.id.flImageHolder3:
                        positionLeft = contLeft+twice;
                        positionTop = contTop+(mThirdOfLayout);
                        positionRight = contRight;
                        positionBottom = contTop+mThirdOfLayout+mThirdOfLayout;
                        child.layout(positionLeft, positionTop, positionRight, positionBottom);
                        mThirdImageRect.left = positionLeft;
                        mThirdImageRect.top = positionTop;
                        mThirdImageRect.right = positionRight;
                        mThirdImageRect.bottom = positionBottom;
                        break;
                    // Bottom row: three single cells, each one third wide, holding holders 4, 5
                    // and 6 from left to right.
                    case R.id.flImageHolder4:
                        positionLeft = contLeft;
                        positionTop = contTop+(mThirdOfLayout+mThirdOfLayout);
                        positionRight = contLeft+mThirdOfLayout;
                        positionBottom = contTop+thrice;
                        child.layout(positionLeft, positionTop, positionRight, positionBottom);
                        mFourthImageRect.left = positionLeft;
                        mFourthImageRect.top = positionTop;
                        mFourthImageRect.right = positionRight;
                        mFourthImageRect.bottom = positionBottom;
                        break;
                    case R.id.flImageHolder5:
                        positionLeft = contLeft+(mThirdOfLayout);
                        positionTop = contTop+(mThirdOfLayout+mThirdOfLayout);
                        positionRight = contLeft+twice;
                        positionBottom = contTop+thrice;
                        child.layout(positionLeft, positionTop, positionRight, positionBottom);
                        mFifthImageRect.left = positionLeft;
                        mFifthImageRect.top = positionTop;
                        mFifthImageRect.right = positionRight;
                        mFifthImageRect.bottom = positionBottom;
                        break;
                    case R.id.flImageHolder6:
                        positionLeft = contLeft+twice;
                        positionTop = contTop+(mThirdOfLayout+mThirdOfLayout);
                        positionRight = contLeft+thrice;
                        positionBottom = contTop+thrice;
                        child.layout(positionLeft, positionTop, positionRight, positionBottom);
                        mSixthImageRect.left = positionLeft;
                        mSixthImageRect.top = positionTop;
                        mSixthImageRect.right = positionRight;
                        mSixthImageRect.bottom = positionBottom;
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Starts a drag. It stops the scroll view from stealing the gesture, hides the child's action
     * overlay and stores the child's id as the dragging slot. It then raises the child above its
     * siblings and animates it over 100 ms to a lifted scale near the finger. Following the finger
     * begins only when that animation ends and sets mClickedLong. Returning true consumes the long
     * press, so no click follows on release. mScrollView must already be set.
     */
    @Override
    public boolean onLongClick(final View v) {
        mScrollView.requestDisallowInterceptTouchEvent(true);
        ((ImageWithActionButton) v).setDoNotDrawAction(true);
        final Rect finalRect;
        v.invalidate();
        mDragingViewId = v.getId();
        Animator.AnimatorListener listener = new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            // The offset is taken only after the lift settles, so it uses the view's final
            // animated position. Example: view x 150 and raw touch x 260 give mDX -110, so a later
            // move to raw x 300 puts the view at 190.
            @Override
            public void onAnimationEnd(Animator animator) {
                mClickedLong = true;
                mDX =  v.getX() - mCurrentRawXPosition;
                mDY =  v.getY() - mCurrentRawYPosition;
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        };
        // Each case aims the lifted view's centre at the touch point. A child wider than third +
        // 20 shrinks to 0.6, and a single-size child grows to 1.2. An id outside the six slots
        // leaves mReturnToRect unchanged and starts no animation, though the id is still stored in
        // mDragingViewId.
        switch (v.getId()){
            case R.id.flImageHolder1:
                mReturnToRect = mFirstImageRect;
                finalRect = mFirstImageRect;
                // Trace with third 100, no padding and the layout at screen (0,0): holder1's
                // centre is (100,100), so a press at local x 130 gives x = 130 - 100 = 30. The
                // 200-wide view, scaled around its centre, then has its centre at 130, under the
                // finger.
                if (v.getWidth()>mThirdOfLayout +20){
                    float x = mCurrentXPosition-finalRect.centerX()-mLocationOnScreen[0];
                    float y = mCurrentYPosition+mStatusBarHeight+getY()-finalRect.centerY()-mLocationOnScreen[1];
                    // bringToFront draws the child above its siblings and also moves it to the end
                    // of the child list.
                    v.bringToFront();
                    v.animate().x(x).y(y).scaleX(0.6f).scaleY(0.6f).setDuration(100).setListener(listener).start();
                } else {
                    // For a single-size child holding holder1's id, the touch coordinate is
                    // doubled before half a cell is subtracted; for example, touch x 60 with third
                    // 100 gives x 70.
                    float x = mCurrentXPosition*2-(mThirdOfLayout /2);
                    float y = mCurrentYPosition*2-(mThirdOfLayout /2);
                    v.bringToFront();
                    v.animate().x(x).y(y).scaleX(1.2f).scaleY(1.2f).setDuration(100).setListener(listener).start();
                }
                break;
            case R.id.flImageHolder2:
                mReturnToRect = mSecondImageRect;
                finalRect = mSecondImageRect;
                if (v.getWidth()>mThirdOfLayout +20){
                    // Double-size child in a single slot: slot corner minus one cell plus half the
                    // touch offset. For example, slot left 200, third 100, touch x 40 and screen x
                    // 0 give x = 200 - 100 + 20 = 120.
                    float x = finalRect.left-mThirdOfLayout +(mCurrentXPosition/2)-mLocationOnScreen[0];
                    float y = finalRect.top-mThirdOfLayout +getY()+(mCurrentYPosition/2)+mStatusBarHeight-mLocationOnScreen[1];
                    v.bringToFront();
                    v.animate().x(x).y(y).scaleX(0.6f).scaleY(0.6f).setDuration(100).setListener(listener).start();
                } else {
                    // Trace with third 100 and the layout at screen x 0: slot left 200 and touch x
                    // 40 give x = 200 + 40 - 50 = 190. The 100-wide view's centre then lands at
                    // 240, which is the touch point in layout coordinates.
                    float x = finalRect.left+mCurrentXPosition-mLocationOnScreen[0]-(mThirdOfLayout /2);
                    float y = finalRect.top+mCurrentYPosition+getY()+mStatusBarHeight-mLocationOnScreen[1]-(mThirdOfLayout /2);
                    v.bringToFront();
                    v.animate().x(x).y(y).scaleX(1.2f).scaleY(1.2f).setDuration(100).setListener(listener).start();
                }
                break;
            case R.id.flImageHolder3:
                mReturnToRect = mThirdImageRect;
                finalRect = mThirdImageRect;
                if (v.getWidth()>mThirdOfLayout +20){
                    float x = finalRect.left-mThirdOfLayout +(mCurrentXPosition/2)-mLocationOnScreen[0];
                    float y = finalRect.top-mThirdOfLayout +getY()+(mCurrentYPosition/2)+mStatusBarHeight-mLocationOnScreen[1];
                    v.bringToFront();
                    v.animate().x(x).y(y).scaleX(0.6f).scaleY(0.6f).setDuration(100).setListener(listener).start();
                } else {
                    float x = finalRect.left+mCurrentXPosition-mLocationOnScreen[0]-(mThirdOfLayout /2);
                    float y = finalRect.top+mCurrentYPosition+getY()+mStatusBarHeight-mLocationOnScreen[1]-(mThirdOfLayout /2);
                    v.bringToFront();
                    v.animate().x(x).y(y).scaleX(1.2f).scaleY(1.2f).setDuration(100).setListener(listener).start();
                }
                break;
            case R.id.flImageHolder4:
                mReturnToRect = mFourthImageRect;
                finalRect = mFourthImageRect;
                if (v.getWidth()>mThirdOfLayout +20){
                    float x = finalRect.left-mThirdOfLayout +(mCurrentXPosition/2)-mLocationOnScreen[0];
                    float y = finalRect.top-mThirdOfLayout +getY()+(mCurrentYPosition/2)+mStatusBarHeight-mLocationOnScreen[1];
                    v.bringToFront();
                    v.animate().x(x).y(y).scaleX(0.6f).scaleY(0.6f).setDuration(100).setListener(listener).start();
                } else {
                    float x = finalRect.left+mCurrentXPosition-mLocationOnScreen[0]-(mThirdOfLayout /2);
                    float y = finalRect.top+mCurrentYPosition+getY()+mStatusBarHeight-mLocationOnScreen[1]-(mThirdOfLayout /2);
                    v.bringToFront();
                    v.animate().x(x).y(y).scaleX(1.2f).scaleY(1.2f).setDuration(100).setListener(listener).start();
                }
                break;
            case R.id.flImageHolder5:
                mReturnToRect = mFifthImageRect;
                finalRect = mFifthImageRect;
                if (v.getWidth()>mThirdOfLayout +20){
                    float x = finalRect.left-mThirdOfLayout +(mCurrentXPosition/2)-mLocationOnScreen[0];
                    float y = finalRect.top-mThirdOfLayout +getY()+(mCurrentYPosition/2)+mStatusBarHeight-mLocationOnScreen[1];
                    v.bringToFront();
                    v.animate().x(x).y(y).scaleX(0.6f).scaleY(0.6f).setDuration(100).setListener(listener).start();
                } else {
                    mReturnToRect = mFifthImageRect;
                    float x = finalRect.left+mCurrentXPosition-mLocationOnScreen[0]-(mThirdOfLayout /2);
                    float y = finalRect.top+mCurrentYPosition+getY()+mStatusBarHeight-mLocationOnScreen[1]-(mThirdOfLayout /2);
                    v.bringToFront();
                    v.animate().x(x).y(y).scaleX(1.2f).scaleY(1.2f).setDuration(100).setListener(listener).start();

                }
                break;
            case R.id.flImageHolder6:
                mReturnToRect = mSixthImageRect;
                finalRect = mSixthImageRect;
                if (v.getWidth()>mThirdOfLayout +20){
                    float x = finalRect.left-mThirdOfLayout +(mCurrentXPosition/2)-mLocationOnScreen[0];
                    float y = finalRect.top-mThirdOfLayout +getY()+(mCurrentYPosition/2)+mStatusBarHeight-mLocationOnScreen[1];
                    v.bringToFront();
                    v.animate().x(x).y(y).scaleX(0.6f).scaleY(0.6f).setDuration(100).setListener(listener).start();
                } else {
                    float x = finalRect.left+mCurrentXPosition-mLocationOnScreen[0]-(mThirdOfLayout /2);
                    float y = finalRect.top+mCurrentYPosition+getY()+mStatusBarHeight-mLocationOnScreen[1]-(mThirdOfLayout /2);
                    v.bringToFront();
                    v.animate().x(x).y(y).scaleX(1.2f).scaleY(1.2f).setDuration(100).setListener(listener).start();
                }
                break;
        }
        return true;
    }



    /**
     * Records every touch in both local and raw coordinates, then drives the drag state. Returning
     * false leaves the event to the child's own handling, and that handling is what still detects
     * the long press and the click that call back into this class.
     */
    @Override
    public boolean onTouch(final View v, MotionEvent event) {
        mCurrentXPosition = event.getX();
        mCurrentYPosition = event.getY();
        mCurrentRawXPosition = event.getRawX();
        mCurrentRawYPosition = event.getRawY();
        switch (event.getAction()){
            // At finger down the other children lose their listeners, so a touch on a sibling
            // cannot start a second drag or click until release attaches them again.
            case MotionEvent.ACTION_DOWN:
                disableListeners(v);
                break;
            case MotionEvent.ACTION_MOVE:
                if (mClickedLong){
                    // setListener(null) removes the lift listener still held by the view's
                    // animator; without it, each zero-length move would run onAnimationEnd again
                    // and recompute the drag offset.
                    v.animate().setListener(null).x(event.getRawX()+mDX).y(event.getRawY()+mDY).setDuration(0).start();
                    // Hit-tests after every move. Only one swap runs at a time, because
                    // checkForSwappingPositions returns early while mIsAnimating is set.
                    checkForSwappingPositions();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mClickedLong){
                    // Release with no swap running: clear the drag state and animate the child
                    // home. animateViewBack reads mReturnToRect and mViewReplaced, so it must run
                    // before they are reset below. The animation takes its target values at the
                    // call, so resetting mReturnToRect afterwards does not move the child.
                    if (!mIsAnimating) {
                        mClickedLong = false;
                        mCurrentXPosition = 0;
                        mCurrentYPosition = 0;
                        mDragingViewId = -1;
                        animateViewBack(v);
                        enableListeners();
                        mReturnToRect = new Rect();
                        mScrollView.requestDisallowInterceptTouchEvent(true);
                        mViewReplaced = false;
                    } else {
                        // A swap animation is still running; finish the drag once it is done
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Same reset as the immediate branch. 200 ms matches the longest
                                // swap duration, by which time the ids and mReturnToRect reflect
                                // the finished swap.
                                mClickedLong = false;
                                mCurrentXPosition = 0;
                                mCurrentYPosition = 0;
                                mDragingViewId = -1;
                                animateViewBack(v);
                                enableListeners();
                                mReturnToRect = new Rect();
                                mScrollView.requestDisallowInterceptTouchEvent(true);
                                mViewReplaced = false;
                            }
                        }, 200);
                    }
                } else {
                    // A touch that never became a drag only restores the listeners on all
                    // children.
                    enableListeners();
                }
                break;
        }
        return false;
    }

    /**
     * Attaches this object to every child again, undoing disableListeners; it runs on every
     * release, whether or not a drag happened.
     */
    private void enableListeners() {
        for (int index = 0; index< getChildCount();index++){
            View child = getChildAt(index);
            child.setOnTouchListener(this);
            child.setOnLongClickListener(this);
            child.setOnClickListener(this);
        }

    }
    /**
     * Detaches listeners from every child whose id differs from v's, so only the touched child
     * keeps receiving touch, long-click and click events.
     */
    private void disableListeners(View v) {
        for (int index = 0; index< getChildCount();index++){
            View child = getChildAt(index);
            if (v.getId() != child.getId()) {
                child.setOnTouchListener(null);
                child.setOnLongClickListener(null);
                child.setOnClickListener(null);
            }
        }
    }

    /**
     * Converts the last raw touch into layout coordinates and tests it against the five slots
     * other than the dragged one. The first match starts a swap and its rectangle is returned;
     * otherwise the result is null. Rect.contains excludes the right and bottom edges, so adjacent
     * slots never both match and the order of the tests does not change the result.
     */
    private Rect checkForSwappingPositions() {
        if (mIsAnimating){
            return null;
        }
        // Trace: raw (250, 400), layout at screen (0, 150), status bar 24 and scroll 0 give (250,
        // 226); with third 100 that lies in holder6's rectangle (200,200)-(300,300). The scroll
        // offset is added because mLocationOnScreen dates from the last layout pass.
        float currentX = mCurrentRawXPosition- mLocationOnScreen[0];
        float currentY = mCurrentRawYPosition -mStatusBarHeight - mLocationOnScreen[1]+mScrollYValue;
        // The dragged slot's own rectangle is never tested, so hovering over the home slot does
        // nothing.
        if (mDragingViewId == R.id.flImageHolder1){
            if (mSecondImageRect.contains((int) (currentX), (int) (currentY))){
                replaceViews(mSecondImageRect,R.id.flImageHolder2);
                return mSecondImageRect;
            } else if (mThirdImageRect.contains((int) (currentX), (int) (currentY))){
                replaceViews(mThirdImageRect, R.id.flImageHolder3);
                return mThirdImageRect;
            } else if (mFourthImageRect.contains((int) (currentX), (int) (currentY))){
                replaceViews(mFourthImageRect, R.id.flImageHolder4);
                return mFourthImageRect;
            } else if (mFifthImageRect.contains((int) (currentX), (int) (currentY))){
                replaceViews(mFifthImageRect,R.id.flImageHolder5);
                return mFifthImageRect;
            } else if (mSixthImageRect.contains((int) (currentX), (int) (currentY))){
                replaceViews(mSixthImageRect,R.id.flImageHolder6);
                return mSixthImageRect;
            }
        } else if (mDragingViewId == R.id.flImageHolder2) {
            if (mFirstImageRect.contains((int) (currentX), (int) (currentY))){
                replaceViews(mFirstImageRect, R.id.flImageHolder1);
                return mFirstImageRect;
            } else if (mThirdImageRect.contains((int) (currentX), (int) (currentY))){
                replaceViews(mThirdImageRect, R.id.flImageHolder3);
                return mThirdImageRect;
            } else if (mFourthImageRect.contains((int) (currentX), (int) (currentY))){
                replaceViews(mFourthImageRect,R.id.flImageHolder4);
                return mFourthImageRect;
            } else if (mFifthImageRect.contains((int) (currentX), (int) (currentY))){
                replaceViews(mFifthImageRect, R.id.flImageHolder5);
                return mFifthImageRect;
            } else if (mSixthImageRect.contains((int) (currentX), (int) (currentY))){
                replaceViews(mSixthImageRect, R.id.flImageHolder6);
                return mSixthImageRect;
            }
        } else if (mDragingViewId == R.id.flImageHolder3) {
            if (mSecondImageRect.contains((int) (currentX), (int) (currentY))){
                replaceViews(mSecondImageRect,R.id.flImageHolder2);
                return mSecondImageRect;
            } else if (mFirstImageRect.contains((int) (currentX), (int) (currentY))){
                replaceViews(mFirstImageRect, R.id.flImageHolder1);
                return mFirstImageRect;
            } else if (mFourthImageRect.contains((int) (currentX), (int) (currentY))){
                replaceViews(mFourthImageRect, R.id.flImageHolder4);
                return mFourthImageRect;
            } else if (mFifthImageRect.contains((int) (currentX), (int) (currentY))){
                replaceViews(mFifthImageRect, R.id.flImageHolder5);
                return mFifthImageRect;
            } else if (mSixthImageRect.contains((int) (currentX), (int) (currentY))){
                replaceViews(mSixthImageRect, R.id.flImageHolder6);
                return mSixthImageRect;
            }
        } else if (mDragingViewId == R.id.flImageHolder4) {
            if (mSecondImageRect.contains((int) (currentX), (int) (currentY))){
                replaceViews(mSecondImageRect, R.id.flImageHolder2);
                return mSecondImageRect;
            } else if (mThirdImageRect.contains((int) (currentX), (int) (currentY))){
                replaceViews(mThirdImageRect, R.id.flImageHolder3);
                return mThirdImageRect;
            } else if (mFirstImageRect.contains((int) (currentX), (int) (currentY))){
                replaceViews(mFirstImageRect, R.id.flImageHolder1);
                return mFirstImageRect;
            } else if (mFifthImageRect.contains((int) (currentX), (int) (currentY))){
                replaceViews(mFifthImageRect, R.id.flImageHolder5);
                return mFifthImageRect;
            } else if (mSixthImageRect.contains((int) (currentX), (int) (currentY))){
                replaceViews(mSixthImageRect, R.id.flImageHolder6);
                return mSixthImageRect;
            }
        } else if (mDragingViewId == R.id.flImageHolder5) {
            if (mSecondImageRect.contains((int) (currentX), (int) (currentY))){
                replaceViews(mSecondImageRect, R.id.flImageHolder2);
                return mSecondImageRect;
            } else if (mThirdImageRect.contains((int) (currentX), (int) (currentY))){
                replaceViews(mThirdImageRect, R.id.flImageHolder3);
                return mThirdImageRect;
            } else if (mFourthImageRect.contains((int) (currentX), (int) (currentY))){
                replaceViews(mFourthImageRect, R.id.flImageHolder4);
                return mFourthImageRect;
            } else if (mFirstImageRect.contains((int) (currentX), (int) (currentY))){
                replaceViews(mFirstImageRect, R.id.flImageHolder1);
                return mFirstImageRect;
            } else if (mSixthImageRect.contains((int) (currentX), (int) (currentY))){
                replaceViews(mSixthImageRect, R.id.flImageHolder6);
                return mSixthImageRect;
            }
        } else if (mDragingViewId == R.id.flImageHolder6) {
            if (mSecondImageRect.contains((int) (currentX), (int) (currentY))){
                replaceViews(mSecondImageRect, R.id.flImageHolder2);
                return mSecondImageRect;
            } else if (mThirdImageRect.contains((int) (currentX), (int) (currentY))){
                replaceViews(mThirdImageRect, R.id.flImageHolder3);
                return mThirdImageRect;
            } else if (mFourthImageRect.contains((int) (currentX), (int) (currentY))){
                replaceViews(mFourthImageRect, R.id.flImageHolder4);
                return mFourthImageRect;
            } else if (mFifthImageRect.contains((int) (currentX), (int) (currentY))){
                replaceViews(mFifthImageRect, R.id.flImageHolder5);
                return mFifthImageRect;
            } else if (mFirstImageRect.contains((int) (currentX), (int) (currentY))){
                replaceViews(mFirstImageRect, R.id.flImageHolder1);
                return mFirstImageRect;
            }
        }
        return null;
    }

    /**
     * Moves the occupant of the hit slot (the child currently holding id) into the dragged child's
     * home slot mReturnToRect. When the animation ends, the two children swap ids, so each id
     * again names the slot its child now fills; the hit slot becomes the new home and mIsAnimating
     * is cleared. The four branches choose scale and offset from whether the moving child is
     * double-size and whether the target slot is.
     */
    private void replaceViews(Rect movingRect, final int id) {
        mIsAnimating = true;
        mViewReplaced = true;
        final View movingView = findViewById(id);
        // getWidth is the laid-out width, which animation scaling does not change, so the
        // double-size child is recognised even while it is shrunk into a single slot.
        if (movingView.getWidth() > mThirdOfLayout +20){
            if (mReturnToRect.width()>mThirdOfLayout + 20){
                // Double-size child into the double slot: full size, at the slot's corner.
                movingView.animate().x(mReturnToRect.left).y(mReturnToRect.top).scaleX(1.0f).scaleY(1.0f).setDuration(100).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                        ((ImageWithActionButton) movingView).setDoNotDrawAction(true);
                        movingView.invalidate();

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // Ids are swapped only if both children are found. The dragged child takes
                        // the hit slot's id, the moved child takes the old one, and mReturnToRect
                        // becomes the hit slot, so release settles the dragged child there.
                        View currentView = findViewById(mDragingViewId);
                        View viewToSwitch = findViewById(id);
                        if (currentView != null && viewToSwitch != null) {
                            currentView.setId(id);
                            viewToSwitch.setId(mDragingViewId);
                            mDragingViewId = id;
                            mReturnToRect = movingRect;
                            mIsAnimating = false;
                            ((ImageWithActionButton) movingView).setDoNotDrawAction(false);
                            movingView.invalidate();
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                }).start();
            } else {
                // Double-size child into a single slot: scaled 0.5 around its centre it shows one
                // cell, and shifting by half a cell lines that cell up with the slot. Example with
                // slot left 200 and third 100: x is 150, the 200-wide view spans 150 to 350, and
                // its visible half spans 200 to 300.
                movingView.animate().x(mReturnToRect.left-(mThirdOfLayout /2)).y(mReturnToRect.top-(mThirdOfLayout /2)).scaleX(0.5f).scaleY(0.5f).setDuration(200).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                        ((ImageWithActionButton) movingView).setDoNotDrawAction(true);
                        movingView.invalidate();

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        View currentView = findViewById(mDragingViewId);
                        View viewToSwitch = findViewById(id);
                        if (currentView != null && viewToSwitch != null) {
                            currentView.setId(id);
                            viewToSwitch.setId(mDragingViewId);
                            mDragingViewId = id;
                            mReturnToRect = movingRect;
                            mIsAnimating = false;
                            ((ImageWithActionButton) movingView).setDoNotDrawAction(false);
                            movingView.invalidate();
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                }).start();
            }
        } else {
            if (mReturnToRect.width()>mThirdOfLayout + 20){
                // Single child into the double slot: scaled 2 it shows two cells. Example with
                // slot left 0 and third 100: x is 50, so the 100-wide view's centre sits at 100
                // and its visible span is 0 to 200.
                movingView.animate().x(mReturnToRect.left+(mThirdOfLayout/2)).y(mReturnToRect.top+(mThirdOfLayout/2)).scaleX(2.0f).scaleY(2.0f).setDuration(100).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                        ((ImageWithActionButton) movingView).setDoNotDrawAction(true);
                        movingView.invalidate();

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        View currentView = findViewById(mDragingViewId);
                        View viewToSwitch = findViewById(id);
                        if (currentView != null && viewToSwitch != null) {
                            currentView.setId(id);
                            viewToSwitch.setId(mDragingViewId);
                            mDragingViewId = id;
                            mReturnToRect = movingRect;
                            mIsAnimating = false;
                            ((ImageWithActionButton) movingView).setDoNotDrawAction(false);
                            movingView.invalidate();
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                }).start();
            } else {
                // Single child into a single slot: full size, at the slot's corner.
                movingView.animate().x(mReturnToRect.left).y(mReturnToRect.top).scaleX(1.0f).scaleY(1.0f).setDuration(100).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                        ((ImageWithActionButton) movingView).setDoNotDrawAction(true);
                        movingView.invalidate();

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        View currentView = findViewById(mDragingViewId);
                        View viewToSwitch = findViewById(id);
                        if (currentView != null && viewToSwitch != null) {
                            currentView.setId(id);
                            viewToSwitch.setId(mDragingViewId);
                            mDragingViewId = id;
                            mReturnToRect = movingRect;
                            mIsAnimating = false;
                            ((ImageWithActionButton) movingView).setDoNotDrawAction(false);
                            movingView.invalidate();
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                }).start();
            }
        }
    }
    /**
     * Settles the released child into mReturnToRect over 200 ms, using the same four size cases as
     * replaceViews, and hides its action overlay until it lands. onDraggingFinished is called
     * right after the animation starts, not when it ends, and only if a swap happened during this
     * drag.
     */
    private void animateViewBack(View v) {
        Animator.AnimatorListener listener = new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                ((ImageWithActionButton) v).setDoNotDrawAction(true);
                v.invalidate();
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                ((ImageWithActionButton) v).setDoNotDrawAction(false);
                v.invalidate();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        };

        if (v.getWidth() > mThirdOfLayout +20){
            if (mReturnToRect.width()>mThirdOfLayout + 20){
                v.animate().x(mReturnToRect.left).y(mReturnToRect.top).scaleX(1.0f).scaleY(1.0f).setDuration(200).setListener(listener).start();
            } else {
                v.animate().x(mReturnToRect.left-(mThirdOfLayout /2)).y(mReturnToRect.top-(mThirdOfLayout /2)).scaleX(0.5f).scaleY(0.5f).setDuration(200).setListener(listener).start();
            }
        } else {
            if (mReturnToRect.width()>mThirdOfLayout + 20){
                v.animate().x(mReturnToRect.left+(mThirdOfLayout /2)).y(mReturnToRect.top+(mThirdOfLayout /2)).scaleX(2.0f).scaleY(2.0f).setDuration(200).setListener(listener).start();
            } else {
                v.animate().x(mReturnToRect.left).y(mReturnToRect.top).scaleX(1.0f).scaleY(1.0f).setDuration(200).setListener(listener).start();
            }
        }
        if (mViewReplaced){
            mClickCallback.onDraggingFinished();
        }
    }

    /**
     * Looks up the platform's status_bar_height dimension by name. getIdentifier returns 0 when
     * that resource is absent, and then the height is 0, so touch conversion leaves the status bar
     * out.
     */
    private int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Required before any long press, because onLongClick and release call
     * requestDisallowInterceptTouchEvent on it without a null check.
     */
    public void setScrollView(ScrollView scrollView) {
        mScrollView = scrollView;
    }

    /**
     * Reports the clicked child's id; once drags have swapped ids, that id names the child's
     * current slot rather than a fixed picture.
     */
    @Override
    public void onClick(View view) {
        mClickCallback.itemClicked(view.getId());
    }

    /**
     * Builds the ordering to store. Each child tagged with a RestPictures gets a position from the
     * slot id it now holds, holder1 giving 0 through holder6 giving 5, and is added to the list;
     * untagged children are left out. The list follows child order, which bringToFront changes
     * during drags, so the position field, not the list index, carries the order.
     */
    public List<RestPictures> getUpdatedImages() {
        List<RestPictures> restPictures = new ArrayList<>();
        for (int index = 0; index< getChildCount();index++){
            View child = getChildAt(index);
            if (getChildAt(index).getTag() != null){
                RestPictures pictures = (RestPictures) child.getTag();
                // A tagged child whose id is none of the six slots keeps the position its tag
                // already had, but is still added to the list.
                switch (child.getId()){
                    case R.id.flImageHolder1:
                        pictures.setPosition(0);
                        break;
                    case R.id.flImageHolder2:
                        pictures.setPosition(1);
                        break;
                    case R.id.flImageHolder3:
                        pictures.setPosition(2);
                        break;
                    case R.id.flImageHolder4:
                        pictures.setPosition(3);
                        break;
                    case R.id.flImageHolder5:
                        pictures.setPosition(4);
                        break;
                    case R.id.flImageHolder6:
                        pictures.setPosition(5);
                        break;
                }
                child.setTag(pictures);
                restPictures.add(pictures);
            }
        }
        return restPictures;
    }

    /**
     * Added to the converted touch y when hit-testing. Hit-testing stays aligned with the slots
     * only while this tracks the current scroll, since mLocationOnScreen is refreshed only on
     * layout.
     */
    public void setScrollYValue(int scrollYValue) {
        mScrollYValue = scrollYValue;
    }

    /**
     * Host callbacks: itemClicked receives the clicked child's current slot id, and
     * onDraggingFinished fires on release of a drag that swapped at least once.
     */
    public interface ItemActionCallback {
        void itemClicked(int id);

        void onDraggingFinished();
    }
}
