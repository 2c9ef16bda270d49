// Stand-in for RangeBar of com.appyvet:material-rangebar, which no registry serves: a bar of ticks
// from mrb_tickStart to mrb_tickEnd (step mrb_tickInterval) with two pins dragged by touch, or with
// one pin, the right one, when mrb_rangeBar is false. Only the members the app calls.
package com.appyvet.materialrangebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Reads mrb_tickStart, mrb_tickEnd, mrb_tickInterval and mrb_rangeBar by raw attribute name in the
 * constructor, then keeps the two pins as tick indexes, leftIndex and rightIndex. Touches and the
 * setters all pass through setPins, which redraws and calls the listener only when an index
 * changes. Pins are plain circles on a gray bar with a blue span, and no value labels are drawn.
 */
public class RangeBar extends View {
    private static final int BAR_COLOR = 0xFFCCCCCC;
    private static final int PIN_COLOR = 0xFF2E9CCA;

    private float tickStart = 1;
    private float tickEnd = 5;
    private float tickInterval = 1;
    private boolean rangeBar = true;
    private int leftIndex;
    private int rightIndex;
    private boolean draggingLeft;
    private OnRangeBarChangeListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float pinRadius;

    public RangeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
            switch (attrs.getAttributeName(i)) {
                case "mrb_tickStart": tickStart = attrs.getAttributeFloatValue(i, tickStart); break;
                case "mrb_tickEnd": tickEnd = attrs.getAttributeFloatValue(i, tickEnd); break;
                case "mrb_tickInterval": tickInterval = attrs.getAttributeFloatValue(i, tickInterval); break;
                case "mrb_rangeBar": rangeBar = attrs.getAttributeBooleanValue(i, true); break;
            }
        }
        rightIndex = tickCount() - 1;
        pinRadius = 10 * getResources().getDisplayMetrics().density;
    }

    public interface OnRangeBarChangeListener {
        void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex,
                                   String leftPinValue, String rightPinValue);
    }

    public void setOnRangeBarChangeListener(OnRangeBarChangeListener listener) {
        this.listener = listener;
    }

    public float getTickStart() {
        return tickStart;
    }

    public float getTickEnd() {
        return tickEnd;
    }

    public String getLeftPinValue() {
        return valueAt(leftIndex);
    }

    public String getRightPinValue() {
        return valueAt(rightIndex);
    }

    /** Values off the bar go to its nearest end. */
    public void setRangePinsByValue(float leftPinValue, float rightPinValue) {
        // Unlike the library's RangeBar, which throws IllegalArgumentException for a value outside
        // tickStart to tickEnd, this clamps it instead.
        setPins(indexOf(leftPinValue), indexOf(rightPinValue));
    }

    /** The one pin of a bar whose mrb_rangeBar is false. */
    public void setSeekPinByValue(float pinValue) {
        setPins(0, indexOf(pinValue));
    }

    private int tickCount() {
        return Math.round((tickEnd - tickStart) / tickInterval) + 1;
    }

    private int indexOf(float value) {
        return Math.max(0, Math.min(tickCount() - 1, Math.round((value - tickStart) / tickInterval)));
    }

    /** Whole values without decimals, so "25", not "25.0". */
    private String valueAt(int index) {
        float value = tickStart + index * tickInterval;
        return value == Math.rint(value) ? String.valueOf((int) value) : String.valueOf(value);
    }

    private void setPins(int left, int right) {
        if (left == leftIndex && right == rightIndex) {
            return;
        }
        leftIndex = left;
        rightIndex = right;
        invalidate();
        if (listener != null) {
            listener.onRangeChangeListener(this, leftIndex, rightIndex, getLeftPinValue(), getRightPinValue());
        }
    }

    private float barStart() {
        return getPaddingLeft() + pinRadius;
    }

    private float xOf(int index) {
        float width = getWidth() - getPaddingRight() - pinRadius - barStart();
        return barStart() + (tickCount() > 1 ? width * index / (tickCount() - 1) : 0);
    }

    private int indexAt(float x) {
        float width = getWidth() - getPaddingRight() - pinRadius - barStart();
        int index = width > 0 ? Math.round((x - barStart()) / width * (tickCount() - 1)) : 0;
        return Math.max(0, Math.min(tickCount() - 1, index));
    }

    /** A touch takes the nearer pin, which then follows the finger without passing the other. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        int index = indexAt(event.getX());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                draggingLeft = rangeBar && (index < leftIndex
                        || Math.abs(index - leftIndex) < Math.abs(index - rightIndex));
                getParent().requestDisallowInterceptTouchEvent(true);
                // the pin jumps to the touch as well
            case MotionEvent.ACTION_MOVE:
                if (draggingLeft) {
                    setPins(Math.min(index, rightIndex), rightIndex);
                } else {
                    setPins(leftIndex, Math.max(index, leftIndex));
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (4 * pinRadius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        paint.setStrokeWidth(pinRadius / 3);
        paint.setColor(BAR_COLOR);
        canvas.drawLine(barStart(), y, xOf(tickCount() - 1), y, paint);
        paint.setColor(PIN_COLOR);
        canvas.drawLine(xOf(leftIndex), y, xOf(rightIndex), y, paint);
        if (rangeBar) {
            canvas.drawCircle(xOf(leftIndex), y, pinRadius, paint);
        }
        canvas.drawCircle(xOf(rightIndex), y, pinRadius, paint);
    }
}
