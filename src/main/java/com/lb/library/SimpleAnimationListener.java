/*
 * Gives every AnimationListener callback an empty body, so a subclass overrides only the events it
 * needs.
 */
package com.lb.library;

import android.view.animation.Animation;

public abstract class SimpleAnimationListener implements Animation.AnimationListener {

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
