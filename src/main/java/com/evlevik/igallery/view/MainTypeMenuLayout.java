/*
 * Sizes the layout to its content: it measures the even-indexed children unconstrained, takes the
 * widest and sums their heights plus one pixel each, adds padding, then forces exactly that size,
 * with width at least 100dp.
 */
package com.evlevik.igallery.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.prisario.commen.util.ScreenUtil;

public class MainTypeMenuLayout extends LinearLayout {


    public MainTypeMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;
        // Steps by two, so odd-indexed children add nothing to width or height.
        for (int i = 0; i < getChildCount(); i+=2) {
            int childWidthSpec = 0;
            int childHeightSpec = 0;
            View child = getChildAt(i);
            // A spec of 0 is UNSPECIFIED with size 0, so each child reports its preferred size.
            child.measure(childWidthSpec, childHeightSpec);
            width = Math.max(width, child.getMeasuredWidth());
            height += child.getMeasuredHeight() + 1;// 加上分隔线的高度
        }

        width += getPaddingLeft() + getPaddingRight();
        height += getPaddingTop() + getPaddingBottom();

        // Example: children 40px and 30px tall with no padding give a height of 72px.
        super.onMeasure(MeasureSpec.makeMeasureSpec(Math.max(ScreenUtil.dip2px(getContext(), 100.0F), width), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
