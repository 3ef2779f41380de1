/*
 * Click listeners for the help screen. The base listener holds an activity and a drawable resource
 * id, and on a click it passes both, with the overlay image button's id, to the activity's static
 * startAnimation. The overlay listener sends its click to the static stopAnimation. The two kinds
 * of listener share no state apart from the activity they are given. Each numbered subclass only
 * fixes the drawable, anim11 through anim44, so a button's listener needs just the activity.
 */
package com.jalmetec.mp3.audio.recorder;

import android.view.View;

/**
 * Click listeners of HelpAnimationActivity: each animation button plays its animation on the
 * overlay image, and a click on the overlay stops it and shows the buttons again.
 */
class AnimClickListener implements View.OnClickListener {

	private final HelpAnimationActivity activity;
	/**
	 * Drawable resource id of the animation, fixed by the subclass and never changed after
	 * construction.
	 */
	private final int animation;

	AnimClickListener(HelpAnimationActivity activity, int animation) {
		this.activity = activity;
		this.animation = animation;
	}

	@Override
	public void onClick(View v) {
		// The target view is always the overlay image button, and the clicked view v is ignored;
		// only the drawable differs between listeners.
		HelpAnimationActivity.startAnimation(activity, R.id.imageButton_overlay, animation);
	}
}

class OverlayClickListener implements View.OnClickListener {

	private final HelpAnimationActivity activity;

	OverlayClickListener(HelpAnimationActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Any click on the overlay ends whichever animation is running, because the listener does
		// not record which button started it.
		HelpAnimationActivity.stopAnimation(activity);
	}
}

/**
 * Each subclass ties one drawable to the base listener. A new animation button needs a subclass
 * like these, or a direct AnimClickListener built with its drawable id.
 */
class Anim11ClickListener extends AnimClickListener {
	Anim11ClickListener(HelpAnimationActivity activity) { super(activity, R.drawable.anim11); }
}

class Anim12ClickListener extends AnimClickListener {
	Anim12ClickListener(HelpAnimationActivity activity) { super(activity, R.drawable.anim12); }
}

class Anim13ClickListener extends AnimClickListener {
	Anim13ClickListener(HelpAnimationActivity activity) { super(activity, R.drawable.anim13); }
}

class Anim14ClickListener extends AnimClickListener {
	Anim14ClickListener(HelpAnimationActivity activity) { super(activity, R.drawable.anim14); }
}

class Anim21ClickListener extends AnimClickListener {
	Anim21ClickListener(HelpAnimationActivity activity) { super(activity, R.drawable.anim21); }
}

class Anim22ClickListener extends AnimClickListener {
	Anim22ClickListener(HelpAnimationActivity activity) { super(activity, R.drawable.anim22); }
}

class Anim23ClickListener extends AnimClickListener {
	Anim23ClickListener(HelpAnimationActivity activity) { super(activity, R.drawable.anim23); }
}

class Anim24ClickListener extends AnimClickListener {
	Anim24ClickListener(HelpAnimationActivity activity) { super(activity, R.drawable.anim24); }
}

class Anim31ClickListener extends AnimClickListener {
	Anim31ClickListener(HelpAnimationActivity activity) { super(activity, R.drawable.anim31); }
}

class Anim32ClickListener extends AnimClickListener {
	Anim32ClickListener(HelpAnimationActivity activity) { super(activity, R.drawable.anim32); }
}

class Anim33ClickListener extends AnimClickListener {
	Anim33ClickListener(HelpAnimationActivity activity) { super(activity, R.drawable.anim33); }
}

class Anim34ClickListener extends AnimClickListener {
	Anim34ClickListener(HelpAnimationActivity activity) { super(activity, R.drawable.anim34); }
}

class Anim41ClickListener extends AnimClickListener {
	Anim41ClickListener(HelpAnimationActivity activity) { super(activity, R.drawable.anim41); }
}

class Anim42ClickListener extends AnimClickListener {
	Anim42ClickListener(HelpAnimationActivity activity) { super(activity, R.drawable.anim42); }
}

class Anim43ClickListener extends AnimClickListener {
	Anim43ClickListener(HelpAnimationActivity activity) { super(activity, R.drawable.anim43); }
}

class Anim44ClickListener extends AnimClickListener {
	Anim44ClickListener(HelpAnimationActivity activity) { super(activity, R.drawable.anim44); }
}
