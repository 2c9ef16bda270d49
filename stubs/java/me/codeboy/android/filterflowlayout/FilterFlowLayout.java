// Stand-in for me.codeboy.android.filterflowlayout.FilterFlowLayout, a library not served by any
// Maven repository: a small flow layout written from the app's calls (addView, LayoutParams with
// margins) and the library's R in src/main/java. Children are placed left to right and wrap to a
// new line when the width runs out. The attributes are read through that R; Debian's aapt can't
// give attrs that R's type id, so layouts can't set them and the defaults apply.
package me.codeboy.android.filterflowlayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

public class FilterFlowLayout extends ViewGroup {
    private final int gravity;
    private final int horizontalGap;
    private final int verticalGap;
    private final int maxLines;
    private final int maxWidth;
    private final float maxWidthRatio;
    private final int minWidth;
    private final float minWidthRatio;

    public FilterFlowLayout(Context context) {
        this(context, null);
    }

    public FilterFlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FilterFlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FilterFlowLayout, defStyleAttr, 0);
        gravity = a.getInt(R.styleable.FilterFlowLayout_android_gravity, Gravity.START | Gravity.TOP);
        horizontalGap = a.getDimensionPixelSize(R.styleable.FilterFlowLayout_horizontalGap, 0);
        verticalGap = a.getDimensionPixelSize(R.styleable.FilterFlowLayout_verticalGap, 0);
        maxLines = a.getInt(R.styleable.FilterFlowLayout_maxLines, 0);
        maxWidth = a.getDimensionPixelSize(R.styleable.FilterFlowLayout_maxWidth, 0);
        maxWidthRatio = a.getFloat(R.styleable.FilterFlowLayout_maxWidthRatio, 0);
        minWidth = a.getDimensionPixelSize(R.styleable.FilterFlowLayout_minWidth, 0);
        minWidthRatio = a.getFloat(R.styleable.FilterFlowLayout_minWidthRatio, 0);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        boolean bounded = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED;
        int available = widthSize - getPaddingLeft() - getPaddingRight();
        int widest = 0;
        int x = 0;
        int y = 0;
        int lineHeight = 0;
        int lines = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            clampWidth(child, available, heightMeasureSpec);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            if (lines == 0 || (bounded && x > 0 && x + w > available)) {
                if (maxLines > 0 && lines == maxLines) {
                    break;
                }
                y += lines == 0 ? 0 : lineHeight + verticalGap;
                x = 0;
                lineHeight = 0;
                lines++;
            }
            x += w + horizontalGap;
            widest = Math.max(widest, x - horizontalGap);
            lineHeight = Math.max(lineHeight, h);
        }
        int width = bounded && MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY
                ? widthSize : widest + getPaddingLeft() + getPaddingRight();
        if (bounded) {
            width = Math.min(width, widthSize);
        }
        int height = y + lineHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    /** Keeps a child's width within maxWidth/minWidth (pixels) and the ratios of the line width. */
    private void clampWidth(View child, int available, int heightMeasureSpec) {
        int max = maxWidth;
        if (maxWidthRatio > 0) {
            int byRatio = (int) (available * maxWidthRatio);
            max = max > 0 ? Math.min(max, byRatio) : byRatio;
        }
        int min = Math.max(minWidth, (int) (available * minWidthRatio));
        int w = child.getMeasuredWidth();
        int target = max > 0 && w > max ? max : (w < min ? min : w);
        if (target != w) {
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            child.measure(MeasureSpec.makeMeasureSpec(target, MeasureSpec.EXACTLY),
                    getChildMeasureSpec(heightMeasureSpec, lp.topMargin + lp.bottomMargin, lp.height));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int available = r - l - getPaddingLeft() - getPaddingRight();
        int y = getPaddingTop();
        int lines = 0;
        int start = 0;
        while (start < getChildCount()) {
            // one line: the children from start that fit in the width
            int end = start;
            int lineWidth = 0;
            int lineHeight = 0;
            for (; end < getChildCount(); end++) {
                View child = getChildAt(end);
                if (child.getVisibility() == GONE) {
                    continue;
                }
                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
                if (lineWidth > 0 && lineWidth + horizontalGap + w > available) {
                    break;
                }
                lineWidth += (lineWidth > 0 ? horizontalGap : 0) + w;
                lineHeight = Math.max(lineHeight, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
            }
            boolean shown = maxLines <= 0 || lines < maxLines;
            int x = getPaddingLeft();
            int horizontal = Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
            if (horizontal == Gravity.RIGHT) {
                x += available - lineWidth;
            } else if (horizontal == Gravity.CENTER_HORIZONTAL) {
                x += (available - lineWidth) / 2;
            }
            for (int i = start; i < end; i++) {
                View child = getChildAt(i);
                if (child.getVisibility() == GONE) {
                    continue;
                }
                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                if (shown) {
                    int left = x + lp.leftMargin;
                    int top = y + lp.topMargin;
                    child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
                } else {
                    child.layout(0, 0, 0, 0);
                }
                x += child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin + horizontalGap;
            }
            y += lineHeight + verticalGap;
            lines++;
            start = Math.max(end, start + 1);
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof MarginLayoutParams ? new LayoutParams((MarginLayoutParams) p) : new LayoutParams(p);
    }

    public static class LayoutParams extends MarginLayoutParams {
        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public LayoutParams(MarginLayoutParams source) {
            super(source);
        }
    }
}
