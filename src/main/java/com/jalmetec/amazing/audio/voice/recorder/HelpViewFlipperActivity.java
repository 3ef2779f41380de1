package com.jalmetec.amazing.audio.voice.recorder;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

/** Displays instructions on using the app, as pages the user can swipe through.
 *   
 *  Layout for this activity is one of several possible (the caller will specify which one).
 *   Whatever layout is used, there is a title bar (controlled from this activity) which shows
 *    whether the user can swipe left-right, and which page is currently showing.
 *     Please put this in your layout somewhere...
 *      android:id="@+id/view_flipper_title"
 */
public class HelpViewFlipperActivity extends Activity {

	/** call this to prepare this activity's behavior and content, and to start it */
	public static void launch(
			Activity sourceActivity,
			int layoutResourceId, boolean showOverlay, boolean autoAdvance, boolean disableBackkey, 
			boolean finishWhenDone,
			String title, String introMessage) {

		// save specification for this launch
		layoutRes = layoutResourceId;
		// Static state is read by onCreate; the Intent carries no extras, so these fields are the
		// only source of configuration.
		HelpViewFlipperActivity.showOverlay = showOverlay;
		HelpViewFlipperActivity.autoAdvance = autoAdvance;
		backDisabled = disableBackkey;
		animTitle = title;
		messageText = introMessage;
		finishOnLast = finishWhenDone;

		// configure this activity
		pendingLaunch = true;
		
		// start the activity itself
		sourceActivity.startActivity(new Intent(sourceActivity,HelpViewFlipperActivity.class));
	}

	/**
	 * True from launch() until onCreate has consumed the settings, so a recreated instance after
	 * that does not show the intro message again.
	 */
	private static boolean pendingLaunch=false;

	// state, set by launch()
	private static int  layoutRes = 0;
	private static boolean showOverlay = false;
	private static boolean autoAdvance = false;
	private static boolean backDisabled = false;
	private static String  animTitle = null;
	private static String  messageText = null;
	private static boolean finishOnLast = false;

	private float touchStartX = 0f;                
	private ViewFlipper  flipper = null;
	/**
	 * Holds a reference to this activity; it is removed in onPause so it does not run after the
	 * activity pauses.
	 */
	private final Runnable advanceTask = new AutoAdvanceTask(this);
	private Handler handler = null;
	/**
	 * Static, so swipe state is shared across instances; a user swipe blocks auto-finishing on the
	 * last page.
	 */
	static boolean    swiping = false;

	/** show the given page, or finish when the last page is reached in auto mode */
	private void showPage(int page) {           
		ensureFlipper();

		// For example, with 4 pages, page index 3 is the last page.
		boolean finish = (page == (flipper.getChildCount() - 1));
		boolean stopRecording = finishOnLast && ServiceHelper.isRecording();
		// The last page finishes the activity only when no swipe was made and auto-advance or a
		// stop-on-finish recording applies.
		if (finish && !swiping && ( autoAdvance || stopRecording ) ) { // in those cases we finish on last page automatically
			finish();
			// finish() comes first; recording is stopped only when finishOnLast was requested and
			// recording was active.
			if (stopRecording) ServiceHelper.stopRecording();
			
		} else { 
			// not auto, update title bar
			TextView title = (TextView)findViewById(R.id.view_flipper_title);
			// With one page or none there is nothing to swipe, so the title text is cleared.
			if (flipper.getChildCount() <= 1)
				title.setText("");
			else
				title.setText("Swipe left-right  " + String.valueOf(page + 1) + " of " + String.valueOf(flipper.getChildCount()));

			// and display the accented child
			flipper.setDisplayedChild(page);

			//  start the auto-forward task
			scheduleAdvance();  
		}
	}


	final void onFlipDone() {
	};



	// =============================
	// ====   life cycle   =====
	// =============================


	@Override
	public void onBackPressed() {
		// With Back disabled the user cannot leave except by reaching the last page.
		if (!backDisabled) super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if ( pendingLaunch || 0 != layoutRes ) {
			if ( null != animTitle ) setTitle(animTitle);
			setContentView(layoutRes);
			// Portrait is fixed, so layouts here need only a portrait form.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			ActivityTracker.trackCreate(this);

			if ( pendingLaunch && null != messageText ) 
				MessageHelper.showMessage(this, messageText, Toast.LENGTH_LONG, 1000L);

			pendingLaunch = false;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// stop auto-forward flipping
		cancelAdvance(); 

		// release the flipper and the handler
		flipper = null;
		// Both are rebuilt in onResume; clearing them drops references to the paused views.
		handler = null;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// prepare to start auto-forward flipping
		ensureFlipper();
		handler = new Handler();

		// display starting page
		clearSwipe();
		// Every resume restarts from the first page and clears any earlier swipe.
		showPage(0);
	}

	@Override
	public void onStart() {
		super.onStart();
		ActivityTracker.trackStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		ActivityTracker.trackStop(this);
	}



	private boolean showPrevious() {
		boolean done = false;
		ensureFlipper();
		int page = flipper.getDisplayedChild();
		// The upper bound guards against a displayed index past the child count.
		if ((page > 0) && (page < flipper.getChildCount())) {
			int next = page - 1;
			next = (next >= 0) ? next : page;
			if (next != page) {
				flipper.setInAnimation(this, R.anim.in_from_left);
				flipper.setOutAnimation(this, R.anim.out_to_right);
				showPage(next);
				done = true;
			}
		}
		return done;
	}

	final boolean showNext() {
		boolean done = false;
		ensureFlipper();
		int page = flipper.getDisplayedChild();
		if ((page < flipper.getChildCount() - 1) && (page >= 0)) {
			int next = page + 1;
			next = (next < flipper.getChildCount()) ? next : page;
			if (next != page) {
				flipper.setInAnimation(this, R.anim.in_from_right);
				flipper.setOutAnimation(this, R.anim.out_to_left);
				showPage(next);
				done = true;
			}
		}
		return done;
	}    



	// ==========================
	// ====   touch input   =====
	// ==========================

	@Override
	public boolean onTouchEvent(MotionEvent touchevent) {
		// Swiping is tied to backDisabled: when Back is disabled, swipes are ignored too.
		if (!backDisabled) {
			switch (touchevent.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				touchStartX = touchevent.getX();
				break;
			}
			case MotionEvent.ACTION_UP: {
				float currentX = touchevent.getX();
				// Rightward movement goes back a page, leftward goes forward; equal X does
				// nothing. A swipe counts only if the page actually changed.
				if (currentX > touchStartX) {
					if (showPrevious()) {
						markSwipe();
					}
				} else if (currentX < touchStartX) {
					if (showNext()) {
						markSwipe();
					}
				}
				break;
			}
			}
		}
		// Always returns false, so the activity reports touches as unhandled.
		return false;
	}


	// ===========================
	// ====   helpers    =====
	// ===========================


	private void ensureFlipper() {
		if (flipper == null) {
			flipper = (ViewFlipper)findViewById(R.id.view_flipper);
		}
	}

	private void scheduleAdvance() {
		// stop flipping
		cancelAdvance();

		// (re)start flipping
		if (handler == null) {
			handler = new Handler();
		}
		if (handler != null) {
			// Advances after 3000 ms; each new page cancels the pending advance and reschedules,
			// so the timer restarts per page.
			handler.postDelayed(advanceTask, 3000);
		}
	}

	private void cancelAdvance() {
		if (handler != null) {
			handler.removeCallbacks(advanceTask);
		}
	}

	private void clearSwipe() {
		swiping = false;
	}
	private void markSwipe() {
		swiping = true;
	}


}
