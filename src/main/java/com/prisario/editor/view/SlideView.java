/*
 * Plays a looping slideshow of the list's entities, loaded through ImageLoader, using two stacked
 * full-size ImageViews that take turns. setData must run before startSlide, getIndex or stopAnim,
 * because it builds both views and both animations. Each turn scales the front view up over five
 * seconds and fades it out during the last two. When a view's animation starts, the hidden view is
 * loaded with the next item. When it ends, the hidden view is brought to the front and animated.
 */
package com.prisario.editor.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.prisario.commen.entity.ParentEntity;
import com.evlevik.igallery.model.image.ImageLoader;
import com.lb.library.SimpleAnimationListener;

import java.util.ArrayList;

public class SlideView extends RelativeLayout {

	private ArrayList<ParentEntity> list;
	private int max;
	private int index;

	private Animation mTopAnim;
	private Animation mDownAnim;

	private ImageView mTopImage;
	private ImageView mDownImage;

	private long mAnimStartTime = 0;

	public SlideView(Context context) {
		super(context);
	}

	public SlideView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setData(ArrayList<ParentEntity> list, int index) {
		this.list = list;
		this.index = index;
		// max is read once here, so setNextImageBitmap wraps at the size the list had at this
		// call.
		this.max = list.size();
		addView();
	}

	@SuppressWarnings("deprecation")
	private void addView() {
		mTopImage = new ImageView(getContext());
		mDownImage = new ImageView(getContext());

		LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		mTopImage.setLayoutParams(params);
		mTopImage.setScaleType(ImageView.ScaleType.FIT_CENTER);

		params = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		mDownImage.setLayoutParams(params);
		mDownImage.setScaleType(ImageView.ScaleType.FIT_CENTER);

		mTopImage.setBackgroundColor(Color.BLACK);
		mDownImage.setBackgroundColor(Color.BLACK);
		// Only the top view is filled now; the down view gets its image when the top animation
		// starts.
		setNextImageBitmap(mTopImage);

		// The down view is added first so the top view is drawn above it.
		addView(mDownImage);
		addView(mTopImage);

		mTopAnim = createAnimation();
		mTopAnim.setAnimationListener(new SimpleAnimationListener() {
			public void onAnimationStart(Animation animation) {
				mAnimStartTime = System.currentTimeMillis();
				setNextImageBitmap(mDownImage);
			}

			public void onAnimationEnd(Animation animation) {
				// The top view has faded to transparent by now, so raising the down view continues
				// the show without a visible jump.
				mDownImage.bringToFront();
				mDownImage.clearAnimation();
				mDownImage.startAnimation(mDownAnim);
			}

		});

		mDownAnim = createAnimation();
		mDownAnim.setAnimationListener(new SimpleAnimationListener() {
			public void onAnimationStart(Animation animation) {
				mAnimStartTime = System.currentTimeMillis();
				setNextImageBitmap(mTopImage);
			}

			public void onAnimationEnd(Animation animation) {
				mTopImage.bringToFront();
				mTopImage.clearAnimation();
				mTopImage.startAnimation(mTopAnim);
			}
		});
	}

	public void startSlide() {
		mTopImage.clearAnimation();
		mDownImage.clearAnimation();
		mTopImage.startAnimation(mTopAnim);
	}

	private Animation createAnimation() {
		AnimationSet set = new AnimationSet(true);
		// The scale runs from 1 to 1.5 about the centre over 5000 ms, and the fade starts at 3000
		// ms and lasts 2000 ms, so both parts end together; fillAfter keeps the enlarged,
		// transparent end state.
		ScaleAnimation sAnim = new ScaleAnimation(1f, 1.5f, 1f, 1.5f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		sAnim.setDuration(5000);
		sAnim.setFillAfter(true);
		AlphaAnimation aAnim = new AlphaAnimation(1, 0);
		aAnim.setStartOffset(3000);
		aAnim.setDuration(2000);
		aAnim.setFillAfter(true);

		set.addAnimation(sAnim);
		set.addAnimation(aAnim);
		return set;
	}

	private void setNextImageBitmap(ImageView imageView) {
		// With max 3, an index of 3 wraps to 0, item 0 is loaded and index becomes 1.
		if (index >= max)
			index = 0;
		imageView.setImageBitmap(ImageLoader.getInstance().loadImageSync(
				list.get(index), 3));
		index++;
	}

	// The image on screen depends on how far the running animation has
	// progressed, since the next image is loaded when an animation starts.
	public int getIndex() {
		long nextTime = System.currentTimeMillis() - mAnimStartTime;
		int i;
		// index was already advanced for the hidden view, so the front item is index - 2 until
		// 3500 ms into a turn, then index - 1. For example, index 5 gives 3 at 1000 ms and 4 at
		// 4000 ms.
		if (nextTime > 3500 && nextTime <= 5000)
			i = index - 1;
		else
			i = index - 2;
		if (i < 0)
			i = max - 1;
		return i;
	}

	public void stopAnim() {
		// clearAnimation ends the running animation, whose listener would start the next one
		mTopAnim.setAnimationListener(null);
		mDownAnim.setAnimationListener(null);
		mDownImage.clearAnimation();
		mTopImage.clearAnimation();
		// The listeners are cleared and the views are removed, so setData must run again before
		// startSlide.
		removeAllViews();
		setVisibility(View.GONE);
	}

}
