/*
 * Ties a RelativeLayout's height to its width: square mode makes the height equal the width, rect
 * mode makes it three quarters of it. The width comes from the parent's spec, and a new type only
 * shows at the next measure pass, since setViewType does not request a layout.
 */
package com.evlevik.igallery.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SquareLayout extends RelativeLayout {

    public static final int VIEW_SQUARE = 0;
    public static final int VIEW_RECT = 1;

    /**
     * Square until setViewType changes it; values other than the two constants keep the parent's
     * height spec.
     */
    private int type = VIEW_SQUARE;

    public SquareLayout(Context context) {
        super(context);
    }

    public SquareLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With a minimum of 0, an UNSPECIFIED spec yields 0; otherwise the spec's size is used.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
                getDefaultSize(0, heightMeasureSpec));

        int childWidthSize = getMeasuredWidth();
        // 宽度固定为测量宽度，高度按类型计算
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(childWidthSize, MeasureSpec.EXACTLY);
        if (type == VIEW_SQUARE) {
            heightMeasureSpec = widthMeasureSpec;
        } else if (type == VIEW_RECT) {
            // Dividing first truncates: a width of 402 gives 100 * 3 = 300, not 301.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(childWidthSize / 4 * 3, MeasureSpec.EXACTLY);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setViewType(int type) {
        if (this.type != type) {
            this.type = type;
        }
    }

    public int getViewType() {
        return type;
    }
}
