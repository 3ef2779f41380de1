package com.jalmetec.mp3.audio.recorder;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Runs a frame animation (an animation-list drawable) as the background of a view: starting shows
 * the view and starts the animation, stopping halts it and hides the view.
 */
public class RateAnimator {

	public static void animate(boolean running, Activity activity, int viewId, int animationDrawableId) {
		View view = activity.findViewById(viewId);
		if (running) {
			view.setBackgroundResource(animationDrawableId);
			view.setVisibility(View.VISIBLE);
			((AnimationDrawable) view.getBackground()).start();
		} else {
			Drawable background = view.getBackground();
			// Only an AnimationDrawable is halted. The view is hidden either way.
			if (background instanceof AnimationDrawable) {
				((AnimationDrawable) background).stop();
			}
			view.setVisibility(View.INVISIBLE);
		}
	}
}
