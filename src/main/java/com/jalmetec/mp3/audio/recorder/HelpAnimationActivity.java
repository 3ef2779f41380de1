/*
 * Shows a screen of image buttons, labelled 1.1 to 4.4 plus an overlay button, whose click
 * listeners run animations through RateAnimator. The title and the overlay flag are passed through
 * static fields set by launch(); start and show are plain aliases for it. Only one animation runs
 * at a time: the static fields animationRunning, animationId and animationSpeed record it, so that
 * stopAnimation can hand the same values back to RateAnimator. The Back key and onPause stop the
 * running animation, and Back with nothing running finishes the activity.
 */
package com.jalmetec.mp3.audio.recorder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.Toast;

import com.jalmetec.utilitygeneral3.ActivityLifecycleHelper;

public class HelpAnimationActivity extends Activity {

	/**
	 * Set by launch() and read in onCreate; the screen is built only while this is true.
	 */
	private static boolean pendingLaunch=false;

	private static String animTitle = null;

	private static boolean showOverlay = false;
	/**
	 * These fields are static, so the running-animation record is shared by every instance and by
	 * the static start and stop helpers.
	 */
	private static boolean animationRunning = false;
	private static int animationId = 0;
	private static int animationSpeed = 0;


	public static void launch(Activity sourceActivity, String title, boolean showOverlayParam) {

		animTitle = title;
		showOverlay = showOverlayParam;

		// configure this activity
		pendingLaunch = true;

		// launch the activity - it picks up its settings from above
		Intent intent= new Intent(sourceActivity,HelpAnimationActivity.class);
		sourceActivity.startActivity(intent);

	}

	/**
	 * An alias for launch() with the same arguments.
	 */
	public static void start(Activity sourceActivity, String title, boolean showOverlayParam) {
		launch(sourceActivity, title, showOverlayParam);
	}

	public static void show(Activity sourceActivity, String title, boolean showOverlayParam) {
		launch(sourceActivity, title, showOverlayParam);
	}


	/**
	 * Looks up each of the 17 image buttons in the layout and gives each its own listener class,
	 * constructed with the activity. The layout must contain every one of these ids, because a
	 * missing one makes findViewById return null and the setOnClickListener call would throw.
	 */
	private static void bindButtons(final HelpAnimationActivity theActivity) {
		//////////////// overlay //////////////////
		ImageButton overlay = (ImageButton) theActivity.findViewById(R.id.imageButton_overlay);
		overlay.setOnClickListener(new OverlayClickListener(theActivity));
		
		//////////////// 1.1 //////////////////
		ImageButton anim11 = (ImageButton) theActivity.findViewById(R.id.imageButton_Anim11);
		anim11.setOnClickListener(new Anim11ClickListener(theActivity));

		//////////////// 1.2 //////////////////
		ImageButton anim12 = (ImageButton) theActivity.findViewById(R.id.imageButton_Anim12);
		anim12.setOnClickListener(new Anim12ClickListener(theActivity));

		//////////////// 1.3 //////////////////
		ImageButton anim13 = (ImageButton) theActivity.findViewById(R.id.imageButton_Anim13);
		anim13.setOnClickListener(new Anim13ClickListener(theActivity));

		//////////////// 1.4 //////////////////
		ImageButton anim14 = (ImageButton) theActivity.findViewById(R.id.imageButton_Anim14);
		anim14.setOnClickListener(new Anim14ClickListener(theActivity));

		//////////////// 2.1 //////////////////
		ImageButton anim21 = (ImageButton) theActivity.findViewById(R.id.imageButton_Anim21);
		anim21.setOnClickListener(new Anim21ClickListener(theActivity));

		//////////////// 2.2 //////////////////
		ImageButton anim22 = (ImageButton) theActivity.findViewById(R.id.imageButton_Anim22);
		anim22.setOnClickListener(new Anim22ClickListener(theActivity));

		//////////////// 2.3 //////////////////
		ImageButton anim23 = (ImageButton) theActivity.findViewById(R.id.imageButton_Anim23);
		anim23.setOnClickListener(new Anim23ClickListener(theActivity));

		//////////////// 2.4 //////////////////
		ImageButton anim24 = (ImageButton) theActivity.findViewById(R.id.imageButton_Anim24);
		anim24.setOnClickListener(new Anim24ClickListener(theActivity));

		//////////////// 3.1 //////////////////
		ImageButton anim31 = (ImageButton) theActivity.findViewById(R.id.imageButton_Anim31);
		anim31.setOnClickListener(new Anim31ClickListener(theActivity));

		//////////////// 3.2 //////////////////
		ImageButton anim32 = (ImageButton) theActivity.findViewById(R.id.imageButton_Anim32);
		anim32.setOnClickListener(new Anim32ClickListener(theActivity));

		//////////////// 3.3 //////////////////
		ImageButton anim33 = (ImageButton) theActivity.findViewById(R.id.imageButton_Anim33);
		anim33.setOnClickListener(new Anim33ClickListener(theActivity));

		//////////////// 3.4 //////////////////
		ImageButton anim34 = (ImageButton) theActivity.findViewById(R.id.imageButton_Anim34);
		anim34.setOnClickListener(new Anim34ClickListener(theActivity));

		//////////////// 4.1 //////////////////
		ImageButton anim41 = (ImageButton) theActivity.findViewById(R.id.imageButton_Anim41);
		anim41.setOnClickListener(new Anim41ClickListener(theActivity));

		//////////////// 4.2 //////////////////
		ImageButton anim42 = (ImageButton) theActivity.findViewById(R.id.imageButton_Anim42);
		anim42.setOnClickListener(new Anim42ClickListener(theActivity));

		//////////////// 4.3 //////////////////
		ImageButton anim43 = (ImageButton) theActivity.findViewById(R.id.imageButton_Anim43);
		anim43.setOnClickListener(new Anim43ClickListener(theActivity));

		//////////////// 4.4 //////////////////
		ImageButton anim44 = (ImageButton) theActivity.findViewById(R.id.imageButton_Anim44);
		anim44.setOnClickListener(new Anim44ClickListener(theActivity));


	}

	static void stopAnimation(Activity mContext) {

		// The guard makes a second stop a no-op, and RateAnimator is called with false only when
		// an animation is recorded as running.
		if ( animationRunning ) {
			RateAnimator.animate(false, mContext, animationId, animationSpeed);
			animationRunning = false;
		}

	}

	static void startAnimation(
			Activity theActivity,
			int theImageButton,
			int theAnimation) {
		if ( !animationRunning ) {
			// This is ignored while another animation is running, so the current one must be
			// stopped first. The toast is shown only when DisplayUtils.canShowToast allows it.
			RateAnimator.animate(true, theActivity, theImageButton, theAnimation);
			// Recorded so stopAnimation can hand the same values back to RateAnimator.
			animationId = theImageButton;
			animationSpeed = theAnimation;
			animationRunning = true;
			if (DisplayUtils.canShowToast(theActivity)) {
				Toast.makeText(theActivity,
						"Animation is running." +
								"  Press Back key once or click this image to stop animations, " +
								"and to go back to the list of animation buttons",					        		        
								Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onBackPressed() {    			
		// The first Back stops the running animation and keeps the button list open; a second
		// Back, with nothing running, finishes the activity.
		if ( animationRunning ) {
			stopAnimation(this);
			if (DisplayUtils.canShowToast(this)) {
				Toast.makeText(this,
						"Stopped Animation and now showing list of animation buttons." +
								"  Press Back to return to App"					        		        
								, Toast.LENGTH_SHORT).show();
			}
		} else {
			finish();
		}
	}    	




	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		    		    

		if ( pendingLaunch ) {

			// common to all kinds of animations
			{
				// activity's title
				if ( null != animTitle ) 
					setTitle(animTitle);

				// get the layout
				setContentView(R.layout.activity_help_animation);


				// for button clicks
				bindButtons(this);
			}

			// With the overlay flag set, the overlay animation (drawable overview1 on the overlay
			// button) starts as soon as the screen is created.
			if ( showOverlay ) {

				// show the overlay help
				startAnimation(this, R.id.imageButton_overlay, R.drawable.overview1);

			} else {
				
				ActivityLifecycleHelper.showMainScreen(this);
				pendingLaunch = false;
			}

		}
	}




	@Override
	protected void onPause() {
		super.onPause();
		// Stopping here keeps an animation from running after the activity leaves the foreground,
		// and it clears animationRunning so that a later startAnimation is not ignored.
		HelpAnimationActivity.stopAnimation(this);                                
	}

	@Override
	protected void onResume() {
		super.onResume();		
	}

	@Override
	public void onStart() {
		super.onStart();
		ActivityLifecycleHelper.showSettingsScreen(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		ActivityLifecycleHelper.showAboutScreen(this);
	}






}
