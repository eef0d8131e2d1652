/*
 * Three resource ids come from styled attributes: the panel layout and its in and out animations.
 * Scroll state decides visibility: the panel shows only while a scroll is in progress and fades
 * out once the state turns idle. On each scroll callback, the header of the first image cell in
 * view is rebuilt through the simple header adapter and its text copied into the panel. The panel
 * is then measured and centred on the scrollbar thumb, clamped inside the view. setAdapter casts
 * its argument, so it must be a StickyGridHeadersSimpleAdapter.
 */
package com.evlevik.igallery.view.grid;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import image.photoedit.photogallery.R;

/**
 * While the grid scrolls, a panel beside the scroll thumb shows the date header of the top row.
 * The panel is not a child: it is laid out and drawn here. The library grid is its own
 * OnScrollListener (it forwards to setOnScrollListener's listener), so onScroll is overridden.
 */
public class ScrollBarPanelGridView extends StickyGridHeadersGridView {

    private TextView mScrollBarPanel;
    private Animation mInAnimation;
    private Animation mOutAnimation;
    private boolean mShowScrollBarPanel;
    /**
     * Holds the last state passed to onScrollStateChanged. While it is idle, onScroll returns at
     * once, so scroll callbacks that come without a scroll gesture never show the panel.
     */
    private int mScrollState = SCROLL_STATE_IDLE;
    private StickyGridHeadersSimpleAdapter mHeaderAdapter;
    /**
     * The previous header view is passed back to getHeaderView as its convert view, so one header
     * view can be rebound on each scroll.
     */
    private View mHeaderView;

    public ScrollBarPanelGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The same TypedArray supplies all three resource ids and is recycled once they are read.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ScrollBarPanelGridView);
        // root this: the panel needs LayoutParams, or TextView.setText fails after layout
        mScrollBarPanel = (TextView) LayoutInflater.from(context).inflate(
                a.getResourceId(R.styleable.ScrollBarPanelGridView_scrollBarPanel, 0), this, false);
        mInAnimation = AnimationUtils.loadAnimation(context,
                a.getResourceId(R.styleable.ScrollBarPanelGridView_scrollBarPanelInAnimation, 0));
        mOutAnimation = AnimationUtils.loadAnimation(context,
                a.getResourceId(R.styleable.ScrollBarPanelGridView_scrollBarPanelOutAnimation, 0));
        a.recycle();
        // Starts hidden; the first onScroll during a scroll makes it visible.
        mScrollBarPanel.setVisibility(GONE);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        mHeaderAdapter = (StickyGridHeadersSimpleAdapter) adapter;
        super.setAdapter(adapter);
    }

    public void setShowScrollBarPanel(boolean show) {
        mShowScrollBarPanel = show;
        // Clearing the animation matters because dispatchDraw also draws the panel while an
        // animation is attached, even when it is GONE.
        if (!show) {
            mScrollBarPanel.clearAnimation();
            mScrollBarPanel.setVisibility(GONE);
            invalidate();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        super.onScrollStateChanged(view, scrollState);
        mScrollState = scrollState;
        if (scrollState == SCROLL_STATE_IDLE && mScrollBarPanel.getVisibility() == VISIBLE) {
            // GONE at once; dispatchDraw still draws the fade out
            mScrollBarPanel.startAnimation(mOutAnimation);
            mScrollBarPanel.setVisibility(GONE);
            invalidate();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        // The panel is not touched when it is switched off, when the list is idle, or when no item
        // is in view.
        if (!mShowScrollBarPanel || mScrollState == SCROLL_STATE_IDLE || visibleItemCount == 0) {
            return;
        }
        // 第一个可见的图片（标题行和填充格的 id 为负），取它的日期标题
        for (int i = firstVisibleItem; i < firstVisibleItem + visibleItemCount; i++) {
            // The wrapper's item id is used as a position into the header adapter. If no visible
            // cell has a non-negative id, the panel keeps its previous text.
            long position = getAdapter().getItemId(i);
            if (position >= 0) {
                mHeaderView = mHeaderAdapter.getHeaderView((int) position, mHeaderView, this);
                mScrollBarPanel.setText(((TextView) mHeaderView).getText());
                break;
            }
        }
        // Measuring with 0, 0 means UNSPECIFIED in both directions, so the panel takes the size
        // its text needs.
        mScrollBarPanel.measure(0, 0);
        int w = mScrollBarPanel.getMeasuredWidth();
        int h = mScrollBarPanel.getMeasuredHeight();
        // 滚动条滑块的位置和长度
        int range = computeVerticalScrollRange();
        // Thumb length is the view height scaled by extent over range. With height 1000, extent
        // 100 and range 400, thumb is 250.
        int extent = computeVerticalScrollExtent();
        int thumb = getHeight() * extent / range;
        // The offset is scaled into the free track. Offset 150 with range minus extent 300 gives
        // (1000 - 250) * 150 / 300 = 375. When everything fits (range not above extent), top is 0.
        int top = range > extent ? (getHeight() - thumb) * computeVerticalScrollOffset() / (range - extent) : 0;
        // This centres the panel on the thumb and clamps it to [0, height - h]. With h 60: 375 +
        // 125 - 30 = 470.
        top = Math.max(0, Math.min(getHeight() - h, top + thumb / 2 - h / 2));
        // Right-aligned, ending just left of the vertical scrollbar.
        int left = getWidth() - getVerticalScrollbarWidth() - w;
        mScrollBarPanel.layout(left, top, left + w, top + h);
        // The in animation starts only when the panel switches to visible, so repeated scroll
        // callbacks do not restart it.
        if (mScrollBarPanel.getVisibility() != VISIBLE) {
            mScrollBarPanel.setVisibility(VISIBLE);
            mScrollBarPanel.startAnimation(mInAnimation);
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The panel is drawn after the grid's children, so it appears on top. The getAnimation
        // check keeps the fade-out drawn after visibility was set to GONE.
        if (mScrollBarPanel.getVisibility() == VISIBLE || mScrollBarPanel.getAnimation() != null) {
            // The current animation time is passed so the attached animation advances on each
            // frame.
            drawChild(canvas, mScrollBarPanel, AnimationUtils.currentAnimationTimeMillis());
        }
    }
}
