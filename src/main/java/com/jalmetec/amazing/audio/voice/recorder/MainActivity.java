/*
 * Runs the main screen of a voice recorder around a four-state machine (STOPPED, RECORDING,
 * PAUSED, PLAYING) kept in the static recordState. The state is changed by record, pause, stop and
 * play, which are reached from click listeners, the volume keys, the headset button and proximity
 * callbacks. Each transition calls the Recorder engine, updates the time counter, vibrates with a
 * row from a strength-indexed table and plays a SoundPool beep, and most transitions then call
 * hideOverlays to redraw the buttons and re-evaluate the proximity listener. onResume reloads
 * settings and builds the engine and beeps, and onPause stops and releases them. Six boolean flags
 * record which overlay is open, and each show method sets exactly one of them.
 */
package com.jalmetec.amazing.audio.voice.recorder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Implements MainActivityInterface through stopPlaying. Listener classes reach the private actions
 * through the static and package-level bridge methods further down.
 */
public class MainActivity extends Activity implements MainActivityInterface {

	// ------------------------------------------------
	// MAIN
	// ------------------------------------------------
	private ShakeHelper shakeHelper = null;
	/**
	 * Helper instances built once in createHelpers and released in onDestroy. Several lifecycle
	 * steps run their static counterpart call only when the matching field is non-null, so a null
	 * field silently skips that step.
	 */
	private StorageHelper ctrlHelper = null;
	private AppSettings settingsHelper = null;
	private EarDetect earDetectHelper = null;
	private EarnFood earnHelper = null;
	private ProximityTimers touchHelper = null;
	private PlayTimer timerHelper = null;
	private RecordTimeCounter timeCounterHelper = null;
	private ClockDisplay timeDisplayHelper = null;
	private BlindMode blindHelper = null;
	/**
	 * Sample ids returned by SoundPool.load in loadBeeps. They belong to the current soundPool
	 * only and are replaced each time the beeps are reloaded on resume.
	 */
	private int beepRecordId = 0;
	private int beepPauseId = 0;
	private int beepStopId = 0;
	private int beepEarOnId = 0;
	private int beepEarOffId = 0;
	/**
	 * Null while beeps are switched off, while the stream setting is out of range or unparsable,
	 * and after onPause has released it.
	 */
	private SoundPool soundPool = null;
	/**
	 * Number of finished sample loads. releaseSoundPool resets it to 0, and playSound plays
	 * nothing until isSoundPoolReady sees exactly 5.
	 */
	int soundLoadedCount = 0;
	/**
	 * Event time of the previous headset-button release. onKeyUp compares it with the next release
	 * to detect a double press within 800 ms.
	 */
	private long lastKeyTime = 0L;
	/**
	 * Event time of the latest headset-hook press, recorded by onKeyDown.
	 */
	long keyDownTime = 0L;
	// Main Overlays
	boolean actionOverlayOpen = false;
	/**
	 * Overlay flags. closeOpenOverlay reads them to decide whether Back closes an overlay or goes
	 * on toward exiting.
	 */
	boolean effectsOverlayOpen = false;
	boolean volumeOverlayOpen = false;
	boolean pitchOverlayOpen = false;
	boolean equalizerOverlayOpen = false;
	boolean vocoderOverlayOpen = false;

	// ------------------------------------------------
	// RECORDER
	// ------------------------------------------------
	private static RecordState recordState = RecordState.STOPPED;
	/**
	 * Static, so this and recordState outlive a single activity instance. The value is reset to 0
	 * and raised to 1 for each new recording, and raised again on each resume from pause, so it
	 * counts the recording segments since the last reset.
	 */
	private static long recordTicks = 0L;
	// Vibration patterns, indexed by the vibration strength setting
	private static final long[][] vibrationIntervals = {
			{ 0, 50 }, { 0, 100 }, { 0, 150 }, { 0, 200 }, { 0, 250 }, { 0, 300 }, { 0, 350 }, { 0, 400 }
	};
	/**
	 * Used for pause. Each row is a Vibrator pattern of alternating off and on durations in ms,
	 * starting with a delay, so {0, 100, 50, 100} buzzes 100 ms, rests 50 ms and buzzes 100 ms
	 * again.
	 */
	private static final long[][] vibrationDurationsTriple = {
			{ 0, 50, 50, 50 }, { 0, 100, 50, 100 }, { 0, 150, 50, 150 }, { 0, 200, 50, 200 }, { 0, 250, 100, 250 }, { 0, 300, 150, 300 }, { 0, 350, 200, 350 }, { 0, 400, 250, 400 }
	};
	/**
	 * Used when a recording is stopped: a single buzz that grows by 200 ms per strength step, so
	 * strength 3 gives {0, 800}.
	 */
	private static final long[][] vibrationDelaysDouble = {
			{ 0, 200 }, { 0, 400 }, { 0, 600 }, { 0, 800 }, { 0, 1000 }, { 0, 1200 }, { 0, 1400 }, { 0, 1600 }
	};
	/**
	 * Played when ear detection ends up enabled: four equal buzzes with 100 ms rests between them,
	 * so row 0 gives four 50 ms pulses.
	 */
	private static final long[][] vibrationPatternsEight = {
			{ 0, 50, 100, 50, 100, 50, 100, 50 }, { 0, 100, 100, 100, 100, 100, 100, 100 }, { 0, 150, 100, 150, 100, 150, 100, 150 }, { 0, 200, 100, 200, 100, 200, 100, 200 }, { 0, 250, 100, 250, 100, 250, 100, 250 }, { 0, 300, 100, 300, 100, 300, 100, 300 }, { 0, 350, 100, 350, 100, 350, 100, 350 }, { 0, 400, 100, 400, 100, 400, 100, 400 }
	};
	/**
	 * Played when ear detection ends up disabled. It is like the previous table except that the
	 * last buzz is four times the others, so row 1 ends with a 400 ms buzz.
	 */
	private static final long[][] vibrationPatternsLong = {
			{ 0, 50, 100, 50, 100, 50, 100, 200 }, { 0, 100, 100, 100, 100, 100, 100, 400 }, { 0, 150, 100, 150, 100, 150, 100, 600 }, { 0, 200, 100, 200, 100, 200, 100, 800 }, { 0, 250, 100, 250, 100, 250, 100, 1000 }, { 0, 300, 100, 300, 100, 300, 100, 1200 }, { 0, 350, 100, 350, 100, 350, 100, 1400 }, { 0, 400, 100, 400, 100, 400, 100, 1600 }
	};
	/**
	 * Pairs of a short and a four-times-longer buzz separated by 200 ms rests, so row 0 buzzes 50
	 * ms and then 200 ms, twice over.
	 */
	private static final long[][] vibrationPatternsWide = {
			{ 0, 50, 200, 200, 200, 50, 200, 200 }, { 0, 100, 200, 400, 200, 100, 200, 400 }, { 0, 150, 200, 600, 200, 150, 200, 600 }, { 0, 200, 200, 800, 200, 200, 200, 800 }, { 0, 250, 200, 1000, 200, 250, 200, 1000 }, { 0, 300, 200, 1200, 200, 300, 200, 1200 }, { 0, 350, 200, 1400, 200, 350, 200, 1400 }, { 0, 400, 200, 1600, 200, 400, 200, 1600 }
	};

	// ------------------------------------------------
	// PLAYER
	// ------------------------------------------------
	private long playPosition = 0L;

	// ------------------------------------------------
	// EAR DETECT
	// ------------------------------------------------
	public static ProximityState proximityState = ProximityState.FAR;
	/**
	 * registerProximityListener keeps this set while listening, while checkProximitySensor and
	 * unregisterProximityListener set it back to null.
	 */
	private SensorManager sensorManager = null;
	/**
	 * Sensor handle looked up from sensorManager and cleared together with it.
	 */
	Sensor proximitySensor = null;
	/**
	 * Created lazily by createProximityListener and kept across pauses, so the same instance is
	 * both registered and unregistered.
	 */
	private SensorEventListener proximityListener = null;
	/**
	 * Set to the wall-clock time in milliseconds whenever registerProximityListener registers the
	 * listener.
	 */
	static long lastSensorTime = 0L;
	/**
	 * Static cache of the sensor lookup. Once sensorChecked is true, checkProximitySensor answers
	 * from sensorAvailable without asking the SensorManager again, for the rest of the process.
	 */
	private static boolean sensorChecked = false;
	private static boolean sensorAvailable = false;

	/**
	 * Created in onResume by startRecorderEngine and released and nulled in onPause. Every action
	 * checks it for null, so outside that window the actions leave the engine alone.
	 */
	private Recorder recorderEngine = null;

	// ------------------------------------------------
	// EFFECTS
	// ------------------------------------------------
	private static float defaultGain = 1.0F;
	private static float offsetGain = 0.0F;
	/**
	 * Set by the first listCarrierFiles call, so the carrier assets are checked or copied at most
	 * once per process.
	 */
	private static boolean vocoderDirReady = false;

	/**
	 * Time of the previous Back press that reached the exit check, used for the 3-second
	 * confirmation.
	 */
	private static long lastBackPressTime = 0L;
	/**
	 * Set when an exit screen was shown instead of finishing. The next onResume then finishes the
	 * activity.
	 */
	private static boolean exitPending = false;
	/**
	 * Set when IntroScreens.showOnStart took over a resume. The following resume clears it and may
	 * start the animated help.
	 */
	private static boolean helpShown = false;

	// =============
	// Activity Life

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When LaunchGuard.shouldFinish returns true, the activity finishes without inflating its
		// layout or creating helpers and listeners.
		if (LaunchGuard.shouldFinish(this)) {
			finish();
		} else {
			// The layout must be set before setupListeners, which looks up every control by id;
			// findViewById would return null without it.
			setContentView(R.layout.activity_main);
			BannerHelper.create(this);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			AppStartup.init(this);
			StorageHelper.init(this);
			// Must run before the first onResume, because resumeHelpers skips loading settings and
			// starting timers for helper fields that are still null.
			createHelpers();
			StatusBarHelper.init(this);
			// Primes the static sensor cache. registerProximityListener only registers once
			// sensorChecked and sensorAvailable are both true.
			checkProximitySensor();
			setupListeners(this);
			AppRating.countLaunch(this);
			SessionTracker.init(this);
			SessionTracker.register(this);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		SessionTracker.start(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		SessionTracker.stop(this);
	}

	@Override
	public void onDestroy() {
		BannerHelper.destroy(this);
		releaseHelpers();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back first closes whichever overlay is open. Only when none is open does it continue to
		// the exit path.
		if (!closeOpenOverlay()) {
			if (AppSettings.confirmExit) {
				// With confirmExit on, a press more than 3000 ms after the previous one only shows
				// a hint. Presses at 10000 and 12000 give a delta of 2000 and exit; because
				// lastBackPressTime starts at 0, the very first press always just shows the hint.
				long tickNow = System.currentTimeMillis();
				long tickDeltaLastToNow = tickNow - lastBackPressTime;
				lastBackPressTime = tickNow;
				if (tickDeltaLastToNow > 3000L) {
					Toast.makeText(this, "Press again to exit", Toast.LENGTH_SHORT).show();
					return;
				}
			}
			// When IntroScreens shows a screen on exit, finishing is deferred: exitPending makes
			// the next onResume finish instead.
			if (IntroScreens.showOnExit(this)) {
				exitPending = true;
			} else {
				exitPending = false;
				finish();
			}
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		EarnFood.onWindowFocusChanged(this, hasFocus);
		RateReminder.onWindowFocusChanged(this, hasFocus);
	}

	@Override
	protected void onPause() {
		BannerHelper.pause(this);
		super.onPause();
		// releaseRecorderEngine calls stop, which updates recordState, the counter and the views.
		// It runs before the overlays, timers and sensor listener are torn down and before
		// pauseHelpers saves settings.
		releaseRecorderEngine(this);
		hideOverlays();
		stopRateAnimation();
		cancelProximityTimers();
		unregisterProximityListener();
		pauseHelpers();
		// Released last, so the pool still exists when stop (via releaseRecorderEngine) asks for
		// the stop beep. loadBeeps builds a new pool on resume.
		unloadBeeps();
	}

	@Override
	protected void onResume() {
		super.onResume();
		BannerHelper.resume(this);
		// Settings are reloaded here, before anything below reads the AppSettings and EarDetect
		// fields.
		resumeHelpers();

		// A pending exit requested from onBackPressed is completed here instead of running the
		// resume setup.
		if (exitPending) {
			exitPending = false;
			finish();
		} else {
			// Second step of the intro handling: the flag is cleared, and outside blind mode the
			// animated help is started and the rest of the setup waits. In blind mode the code
			// falls through to the normal setup.
			if (helpShown) {
				helpShown = false;
				if (!BlindMode.isEnabled(this)) {
					HelpAnimationActivity.start(this, null, true);
					return;
				}
			} else if (IntroScreens.showOnStart(this)) {
				// showOnStart returning true means an intro screen is taking over, so the setup
				// below waits for the next resume.
				helpShown = true;
				return;
			}
			// Every full resume starts from STOPPED before the buttons are redrawn and before a
			// new engine exists.
			resetRecordState();
			// Re-applies the stored ear-detect flag quietly. setEarDetect turns it off when
			// settings forbid it or no sensor exists.
			setEarDetect(EarDetect.enabled, true);
			hideOverlays();
			updateAppShortcutDescriptions();
			updateAdsAndRating();
			startRateAnimation();
			resetProximity();
			// The engine is built before the beeps are loaded, and onPause releases both again.
			startRecorderEngine(this);
			loadBeeps(this);
		}
	}

	// =========================
	// Keyboard and Touch Events

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// When the volume keys control recording, both keys are consumed on ACTION_DOWN so the
		// system volume does not change. They are acted on at ACTION_UP: up records, and down
		// pauses or stops depending on how long it was held.
		if (AppSettings.volumeKeysControl) {
			int action = event.getAction();
			if (action == KeyEvent.ACTION_DOWN) {
				switch (event.getKeyCode()) {
					case KeyEvent.KEYCODE_VOLUME_UP:
					case KeyEvent.KEYCODE_VOLUME_DOWN:
						// Consume, the action is taken on ACTION_UP
						return true;
					default:
						return super.dispatchKeyEvent(event);
				}
			}
			if (action == KeyEvent.ACTION_UP) {
				switch (event.getKeyCode()) {
					case KeyEvent.KEYCODE_VOLUME_UP:
						record(AppSettings.volumeKeysShowMessages);
						return true;
					case KeyEvent.KEYCODE_VOLUME_DOWN: {
						// Press length runs from the down time to the up time. Down at 5000 and up
						// at 6200 gives 1200 ms, which stops; 400 ms would pause.
						long diffTime = event.getEventTime() - event.getDownTime();
						// Long press stops, short press pauses
						if (diffTime >= 1000L) {
							stop(AppSettings.volumeKeysShowMessages);
							return true;
						}
						pause(AppSettings.volumeKeysShowMessages);
						return true;
					}
					default:
						return super.dispatchKeyEvent(event);
				}
			}
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With headset control on, the hook key's down event is consumed, so only onKeyUp decides
		// the action.
		if (AppSettings.headsetButtonControl) {
			switch (keyCode) {
				case KeyEvent.KEYCODE_HEADSETHOOK:
					keyDownTime = event.getEventTime();
					break;
				default:
					return super.onKeyDown(keyCode, event);
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Any key release counts as user activity for the proximity timers, before the headset
		// check runs.
		ProximityTimers.onKeyActivity(this);
		if (AppSettings.headsetButtonControl) {
			switch (keyCode) {
				case KeyEvent.KEYCODE_HEADSETHOOK:
					// The checks run in order. A release within 800 ms of the previous release is
					// a double press and pauses; otherwise a hold of 1000 ms or more stops;
					// otherwise the press is deferred 800 ms. Releases at 2000 and 2500 give 500 <
					// 800, so the second one pauses.
					long keyUpTime = event.getEventTime();
					// A second press within 800 ms pauses, a hold of a second stops,
					// a single press is acted on after a delay
					if ((keyUpTime - lastKeyTime) < 800L) {
						pause(true);
					} else if ((keyUpTime - event.getDownTime()) >= 1000L) {
						stop(true);
					} else {
						scheduleHeadsetAction(this, keyUpTime);
					}
					// Updated on every hook release, so a third quick press is compared with the
					// second.
					lastKeyTime = keyUpTime;
					break;
				default:
					return super.onKeyUp(keyCode, event);
			}
			return true;
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			// Only the first touch of a gesture is reported to the proximity timers; moves and
			// releases are not.
			ProximityTimers.onTouchActivity(this);
		}
		return super.onTouchEvent(event);
	}

	// ============================
	// Menu

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Applies only where the on-screen menu button is used and the screen-size bits include
		// the xlarge bit. The change is written straight into the Configuration object held by the
		// resources.
		if (needsMenuButton(this)) {
			boolean configWriteable = (Build.VERSION.SDK_INT >= 11) && ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_XLARGE) > 0);
			if (configWriteable) {
				Configuration config = this.getResources().getConfiguration();
				config.screenLayout &= ~Configuration.SCREENLAYOUT_SIZE_LARGE;
				config.screenLayout |= Configuration.SCREENLAYOUT_SIZE_XLARGE;
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Blind mode inflates its own menu resource.
		if (!BlindMode.isEnabled(this)) {
			getMenuInflater().inflate(R.menu.main, menu);
		} else {
			getMenuInflater().inflate(R.menu.main_blind, menu);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every listed id, including the help entry that does nothing, returns true so the
		// framework does no further handling. Unknown ids go to the superclass.
		boolean handled = true;
		switch (item.getItemId()) {
			case R.id.action_menu_settings:
				AppSettings.openSettings(this, null);
				break;
			case R.id.action_menu_resetsettings:
				// Settings are only reset once createHelpers has built the settings helper.
				if (settingsHelper != null) {
					AppSettings.resetSettings(this);
				}
				break;
			case R.id.action_menu_help:
				break;
			case R.id.action_menu_help_blind:
				HelpScreens.showBlind(this, R.layout.activity_help_view_flipper_helpblind);
				break;
			case R.id.action_menu_help_animatedhelp:
				// The third argument is false in blind mode and true otherwise, matching the call
				// in onResume.
				if (BlindMode.isEnabled(this)) {
					HelpAnimationActivity.start(this, null, false);
				} else {
					HelpAnimationActivity.start(this, null, true);
				}
				break;
			case R.id.action_menu_help_overview:
				HelpScreens.show(this, R.layout.activity_help_view_flipper_helpoverview);
				break;
			case R.id.action_menu_help_eardetect:
				HelpScreens.show(this, R.layout.activity_help_view_flipper_helpeardetect);
				break;
			case R.id.action_menu_help_folder:
				HelpScreens.show(this, R.layout.activity_help_view_flipper_helpfolder);
				break;
			case R.id.action_menu_help_faq:
				HelpScreens.showFaq(this, R.layout.activity_help_view_flipper_helpfaq);
				break;
			case R.id.action_menu_facebookshare:
				facebookShare();
				break;
			case R.id.action_menu_otherapps:
				OtherApps.show(this);
				break;
			case R.id.action_menu_earnfood:
				// Starts the earn flow and then shows the current food message as a long toast.
				EarnFood.startEarnFood();
				showEarnFoodToast(this);
				break;
			case R.id.action_menu_facebooklike:
				facebookLike();
				break;
			case R.id.action_menu_rate:
				openRatePage();
				break;
			case R.id.action_menu_feedback:
				Feedback.send(this);
				break;
			case R.id.action_menu_about:
				// The version text stays up for 1000 ms through TimedMessage.
				String version = AppVersion.get(this);
				String message = "Version: " + version;
				TimedMessage.show(this, message, Toast.LENGTH_SHORT, 1000L);
				break;
			default:
				handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	// ================
	// Actions

	final void onFacebookLikeClicked() {
		// Each action entry point in this block first stops any recording or playback silently and
		// only then does its own work.
		stop(false);
		facebookLike();
	}

	private void facebookLike() {
		FacebookLike.like(this);
	}

	private void facebookShare() {
		FacebookLike.share(this);
	}

	/**
	 * Stops first and then opens the action overlay. In blind mode a toast explains how to reach
	 * its buttons.
	 */
	final void openActionOverlay() {
		stop(false);
		showActionOverlay();
		if (BlindMode.isEnabled(this)) {
			String wZ_displayText = "Swipe up to find buttons. Back to return.";
			Toast.makeText(this, wZ_displayText, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Unlike closeOverlays, this method does not hide the overlays itself; the hideOverlays call
	 * at the end of stop does that.
	 */
	final void announceHidingButtons() {
		stop(false);
		if (BlindMode.isEnabled(this)) {
			String wZ_displayText = "Hiding buttons";
			Toast.makeText(this, wZ_displayText, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Stops silently and then passes the share request to the engine. With no engine, as between
	 * onPause and onResume, only the stop happens.
	 */
	final void shareRecording() {
		stop(false);
		if (recorderEngine != null) {
			recorderEngine.share(this);
		}
	}

	final void addRecordingToFavorites() {
		stop(false);
		if (recorderEngine != null) {
			recorderEngine.addToFavorites(this);
		}
	}

	final void trashRecording() {
		stop(false);
		if (recorderEngine != null) {
			recorderEngine.moveToTrash(this);
		}
	}

	final void renameRecording() {
		stop(false);
		if (recorderEngine != null) {
			recorderEngine.rename(this);
		}
	}

	// ================================================
	// Button overlays

	private void showVocoderOverlay() {
		// The carrier list is filled before the flags are set. hideOverlays empties the list
		// again, so it is rebuilt each time the vocoder overlay opens.
		showCarrierFileList(this);
		actionOverlayOpen = false;
		effectsOverlayOpen = false;
		volumeOverlayOpen = false;
		pitchOverlayOpen = false;
		equalizerOverlayOpen = false;
		vocoderOverlayOpen = true;
		showOverlays(actionOverlayOpen, effectsOverlayOpen, volumeOverlayOpen, pitchOverlayOpen, equalizerOverlayOpen, vocoderOverlayOpen);
	}

	// ==============
	// Rate

	private void startRateAnimation() {
		// Animates the rate button only when the setting is on and AppRating says to ask.
		// stopRateAnimation passes false to the same call.
		AnimationOverlay.setAnimation(AppSettings.showRateAnimation && AppRating.shouldAskForRating(this), this, R.id.imageButton_Rate, R.drawable.rateanimation);
	}

	private void stopRateAnimation() {
		AnimationOverlay.setAnimation(false, this, R.id.imageButton_Rate, R.drawable.rateanimation);
	}

	// ============
	// Record State

	private void resetRecordState() {
		recordState = RecordState.STOPPED;
	}

	private void updateRecordButtons() {
		// Each state puts a ring drawable on its own button: record while RECORDING, pause while
		// PAUSED, stop while STOPPED, and both play buttons while PLAYING.
		ImageButton recordButton = (ImageButton) findViewById(R.id.imageButton_Record);
		if (recordState == RecordState.RECORDING) {
			recordButton.setBackgroundResource(R.drawable.appicon_recordroundring_256x256);
		} else {
			recordButton.setBackgroundResource(R.drawable.appicon_recordround_256x256);
		}

		ImageButton pauseButton = (ImageButton) findViewById(R.id.imageButton_Pause);
		if (recordState == RecordState.PAUSED) {
			pauseButton.setBackgroundResource(R.drawable.appicon_pausering_256x256);
		} else {
			pauseButton.setBackgroundResource(R.drawable.appicon_pause_256x256);
		}

		ImageButton stopButton = (ImageButton) findViewById(R.id.imageButton_Stop);
		if (recordState == RecordState.STOPPED) {
			stopButton.setBackgroundResource(R.drawable.appicon_stopring_256x256);
		} else {
			stopButton.setBackgroundResource(R.drawable.appicon_stop_256x256);
		}

		ImageButton playButton = (ImageButton) findViewById(R.id.imageButton_Play);
		if (recordState == RecordState.PLAYING) {
			playButton.setBackgroundResource(R.drawable.appicon_playringthicker_128x128);
		} else {
			playButton.setBackgroundResource(R.drawable.appicon_play_128x128);
		}

		ImageButton largePlayButton = (ImageButton) findViewById(R.id.imageButton_LargePlay);
		if (recordState == RecordState.PLAYING) {
			largePlayButton.setBackgroundResource(R.drawable.appicon_playring_256x256);
		} else {
			largePlayButton.setBackgroundResource(R.drawable.appicon_play_256x256);
		}

		ImageButton folderButton = (ImageButton) findViewById(R.id.imageButton_Folder);

		// Content descriptions for the blind mode
		if (recordState == RecordState.RECORDING) {
			// These descriptions tell blind-mode users what a tap does in the current state,
			// following the branches of record, pause, stop and play.
			recordButton.setContentDescription("Record, already Recording");
			pauseButton.setContentDescription("Pause, pause Recording");
			stopButton.setContentDescription("Stop, stop Recording");
			playButton.setContentDescription("Play, stop Recording and Play");
			largePlayButton.setContentDescription("Play, stop Recording and Play");
		} else if (recordState == RecordState.PAUSED) {
			recordButton.setContentDescription("Record, resume Recording");
			pauseButton.setContentDescription("Pause, resume Recording");
			stopButton.setContentDescription("Stop, stop paused Recording");
			playButton.setContentDescription("Play, stop paused Recording and Play");
			largePlayButton.setContentDescription("Play, stop paused Recording and Play");
		} else if (recordState == RecordState.STOPPED) {
			recordButton.setContentDescription("Record, start New Recording");
			pauseButton.setContentDescription("Pause, already Stopped");
			stopButton.setContentDescription("Stop, already Stopped");
			playButton.setContentDescription("Play, Play last Recording");
			largePlayButton.setContentDescription("Play, Play last Recording");
		} else if (recordState == RecordState.PLAYING) {
			recordButton.setContentDescription("Record, stop Playing and start New Recording");
			pauseButton.setContentDescription("Pause, cannot Pause Playing");
			stopButton.setContentDescription("Stop, Stop Playing");
			playButton.setContentDescription("Play, already Playing");
			largePlayButton.setContentDescription("Play, already Playing");
		}
		// The default index comes from parsing "0" with fallback 0. A file manager choice of 0
		// selects the first name, and any other value selects the second.
		int vDS_defaultExternalFileManagerNo = AppSettings.parseInt("0", 0);
		int vDT_externalFileManagerNo = AppSettings.parseInt(AppSettings.fileManagerChoice, vDS_defaultExternalFileManagerNo);
		String wWT_displayText = "Recordings Folder, This runs the ";
		if (vDT_externalFileManagerNo == 0) {
			wWT_displayText += "OI File Manager";
		} else {
			wWT_displayText += "Total Commander File Manager";
		}
		wWT_displayText += "to view your recordings";

		folderButton.setContentDescription(wWT_displayText);
	}

	private void updateEarDetectButton() {
		ImageButton button = (ImageButton) findViewById(R.id.imageButton_EarDetect);
		if (EarDetect.enabled) {
			button.setBackgroundResource(R.drawable.ear_phone_128x128);
		} else {
			button.setBackgroundResource(R.drawable.ear_phone_128x128_cross);
		}
	}

	// ---------------------
	// Show or Hide Controls

	private void updateButtonVisibility() {
		// Hidden buttons use INVISIBLE rather than GONE, so they keep their layout space and the
		// other buttons do not move.
		ImageButton vvT_buttonView = (ImageButton) findViewById(R.id.imageButton_Record);
		if (!AppSettings.showRecordButton) {
			vvT_buttonView.setVisibility(View.INVISIBLE);
		} else {
			vvT_buttonView.setVisibility(View.VISIBLE);
		}

		vvT_buttonView = (ImageButton) findViewById(R.id.imageButton_Pause);
		if (!AppSettings.showPauseButton) {
			vvT_buttonView.setVisibility(View.INVISIBLE);
		} else {
			vvT_buttonView.setVisibility(View.VISIBLE);
		}

		vvT_buttonView = (ImageButton) findViewById(R.id.imageButton_Stop);
		if (!AppSettings.showStopButton) {
			vvT_buttonView.setVisibility(View.INVISIBLE);
		} else {
			vvT_buttonView.setVisibility(View.VISIBLE);
		}

		vvT_buttonView = (ImageButton) findViewById(R.id.imageButton_Play);
		if (!AppSettings.showPlayButton) {
			vvT_buttonView.setVisibility(View.INVISIBLE);
		} else {
			vvT_buttonView.setVisibility(View.VISIBLE);
		}

		vvT_buttonView = (ImageButton) findViewById(R.id.imageButton_LargePlay);
		if (!AppSettings.showLargePlayButton) {
			vvT_buttonView.setVisibility(View.INVISIBLE);
		} else {
			vvT_buttonView.setVisibility(View.VISIBLE);
		}

		vvT_buttonView = (ImageButton) findViewById(R.id.imageButton_EarDetect);
		if (!AppSettings.showEarDetectButton) {
			vvT_buttonView.setVisibility(View.INVISIBLE);
		} else {
			vvT_buttonView.setVisibility(View.VISIBLE);
		}

		vvT_buttonView = (ImageButton) findViewById(R.id.imageButton_Folder);
		if (!AppSettings.showFolderButton) {
			vvT_buttonView.setVisibility(View.INVISIBLE);
		} else {
			vvT_buttonView.setVisibility(View.VISIBLE);
		}

		vvT_buttonView = (ImageButton) findViewById(R.id.imageButton_FacebookLike);
		// The like button stays hidden while the launch count is 1 or less, whatever the setting
		// says.
		if (AppRating.getLaunchCount(this) <= 1L) {
			vvT_buttonView.setVisibility(View.INVISIBLE);
		} else if (!AppSettings.showFacebookLikeButton) {
			vvT_buttonView.setVisibility(View.INVISIBLE);
		} else {
			vvT_buttonView.setVisibility(View.VISIBLE);
		}

		vvT_buttonView = (ImageButton) findViewById(R.id.imageButton_App1);
		if (!AppSettings.showApp1Button) {
			vvT_buttonView.setVisibility(View.INVISIBLE);
		} else {
			vvT_buttonView.setVisibility(View.VISIBLE);
		}

		vvT_buttonView = (ImageButton) findViewById(R.id.imageButton_App2);
		if (!AppSettings.showApp2Button) {
			vvT_buttonView.setVisibility(View.INVISIBLE);
		} else {
			vvT_buttonView.setVisibility(View.VISIBLE);
		}

		vvT_buttonView = (ImageButton) findViewById(R.id.imageButton_App3);
		if (!AppSettings.showApp3Button) {
			vvT_buttonView.setVisibility(View.INVISIBLE);
		} else {
			vvT_buttonView.setVisibility(View.VISIBLE);
		}

		vvT_buttonView = (ImageButton) findViewById(R.id.imageButton_Action);
		if (!AppSettings.showActionButton) {
			vvT_buttonView.setVisibility(View.INVISIBLE);
		} else {
			vvT_buttonView.setVisibility(View.VISIBLE);
		}

		vvT_buttonView = (ImageButton) findViewById(R.id.imageButton_Effects);
		if (!AppSettings.showEffectsButton) {
			vvT_buttonView.setVisibility(View.INVISIBLE);
		} else {
			vvT_buttonView.setVisibility(View.VISIBLE);
		}

		TextView vws_VisibilityTime = (TextView) findViewById(R.id.textView_Time);
		vvT_buttonView = (ImageButton) findViewById(R.id.imageButton_overlayDate);
		ImageButton vvT2_buttonView = (ImageButton) findViewById(R.id.imageButton_overlayTime);
		// The showTime setting controls the clock text and both date and time overlay buttons
		// together.
		if (!AppSettings.showTime) {
			vws_VisibilityTime.setVisibility(View.INVISIBLE);
			vvT_buttonView.setVisibility(View.INVISIBLE);
			vvT2_buttonView.setVisibility(View.INVISIBLE);
		} else {
			vws_VisibilityTime.setVisibility(View.VISIBLE);
			vvT_buttonView.setVisibility(View.VISIBLE);
			vvT2_buttonView.setVisibility(View.VISIBLE);
		}

		TextView lws_RecordTime = (TextView) findViewById(R.id.textView_RecordTime);
		if (!AppSettings.showRecordTime) {
			lws_RecordTime.setVisibility(View.INVISIBLE);
		} else {
			lws_RecordTime.setVisibility(View.VISIBLE);
		}
	}

	// ---------------
	// Click sounds of the single buttons

	private void updateButtonSounds() {
		ImageButton vws_RecordButton = (ImageButton) findViewById(R.id.imageButton_Record);
		ImageButton vws_PauseButton = (ImageButton) findViewById(R.id.imageButton_Pause);
		ImageButton vws_StopButton = (ImageButton) findViewById(R.id.imageButton_Stop);
		ImageButton vws_PlayButton = (ImageButton) findViewById(R.id.imageButton_Play);
		ImageButton vws_LPlayButton = (ImageButton) findViewById(R.id.imageButton_LargePlay);

		// Turns off the system click sound for taps whose content description says "already" or
		// "cannot" in this state, such as record while RECORDING or pause and stop while STOPPED.
		if (recordState == RecordState.RECORDING) {
			vws_RecordButton.setSoundEffectsEnabled(false);
			vws_PauseButton.setSoundEffectsEnabled(true);
			vws_StopButton.setSoundEffectsEnabled(true);
			vws_PlayButton.setSoundEffectsEnabled(true);
			vws_LPlayButton.setSoundEffectsEnabled(true);
		} else if (recordState == RecordState.PAUSED) {
			vws_RecordButton.setSoundEffectsEnabled(true);
			vws_PauseButton.setSoundEffectsEnabled(true);
			vws_StopButton.setSoundEffectsEnabled(true);
			vws_PlayButton.setSoundEffectsEnabled(true);
			vws_LPlayButton.setSoundEffectsEnabled(true);
		} else if (recordState == RecordState.STOPPED) {
			vws_RecordButton.setSoundEffectsEnabled(true);
			vws_PauseButton.setSoundEffectsEnabled(false);
			vws_StopButton.setSoundEffectsEnabled(false);
			vws_PlayButton.setSoundEffectsEnabled(true);
			vws_LPlayButton.setSoundEffectsEnabled(true);
		} else if (recordState == RecordState.PLAYING) {
			vws_RecordButton.setSoundEffectsEnabled(true);
			vws_PauseButton.setSoundEffectsEnabled(false);
			vws_StopButton.setSoundEffectsEnabled(true);
			vws_PlayButton.setSoundEffectsEnabled(false);
			vws_LPlayButton.setSoundEffectsEnabled(false);
		}
	}

	// =========
	// Ear Detect

	// Registers the proximity listener only in the states where ear detection applies
	private void updateProximityListener() {
		// Ear detection applies while RECORDING or PAUSED, while STOPPED only with
		// earDetectWhenStopped, and while PLAYING unless noEarDetectWhenPlaying is set.
		// registerProximityListener checks the same rule again.
		if (!EarDetect.enabled) {
			unregisterProximityListener();
		} else if (recordState == RecordState.STOPPED) {
			if (AppSettings.earDetectWhenStopped) {
				registerProximityListener();
			} else {
				unregisterProximityListener();
			}
		} else if (recordState == RecordState.PLAYING) {
			if (!AppSettings.noEarDetectWhenPlaying) {
				registerProximityListener();
			} else {
				unregisterProximityListener();
			}
		} else {
			registerProximityListener();
		}
	}

	// ================
	// Time Counter

	private void startRecordTimeCounter() {
		// A new recording resets the ticks to 0 and raises them to 1, clears the play position,
		// shows the counter once and then starts it on the shared UiTicker.
		resetRecordTicks();
		incrementRecordTicks();
		resetPlayPosition();
		RecordTimeCounter.display(this, R.id.textView_RecordTime, recordTicks, false);
		RecordTimeCounter.start(UiTicker.get(), this, R.id.textView_RecordTime, recordTicks);
	}

	private void resumeRecordTimeCounter() {
		// Resuming raises recordTicks without resetting it, so after one pause and resume it is 2.
		incrementRecordTicks();
		RecordTimeCounter.start(UiTicker.get(), this, R.id.textView_RecordTime, recordTicks);
	}

	// ================
	// Playback Timer

	private void resetPlayPosition() {
		playPosition = 0L;
	}

	private void startPlayTimer() {
		// Shows the position returned by the engine before the timer starts ticking from it.
		PlayTimer.showPlayTime(this, R.id.textView_RecordTime, playPosition);
		PlayTimer.start(UiTicker.get(), this, R.id.textView_RecordTime);
	}

	private void stopPlayTimer() {
		// Writes a play time of 0 into the record-time text view.
		PlayTimer.showPlayTime(this, R.id.textView_RecordTime, 0L);
	}

	// ---------------
	// Open Menu

	// True when the device has no hardware menu key, so the on-screen menu button is needed
	@SuppressLint("NewApi")
	private static boolean needsMenuButton(Activity activity) {
		// Returns false up to API 10 and true for API 11 to 13. From API 14 it returns true only
		// when ViewConfiguration reports no permanent menu key, so SDK 12 gives true and SDK 19 on
		// a device with a menu key gives false.
		if (Build.VERSION.SDK_INT > 10) {
			if (Build.VERSION.SDK_INT >= 14) {
				ViewConfiguration vc = ViewConfiguration.get(activity);
				if (vc.hasPermanentMenuKey()) {
					return false;
				}
				return true;
			} else {
				return true;
			}
		}
		return false;
	}

	final void openMenu() {
		if (!needsMenuButton(this)) {
			openOptionsMenu();
		} else {
			// Options menus are not opened on xlarge screens, so report the layout as large
			boolean configWriteable = (Build.VERSION.SDK_INT >= 11) && ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_XLARGE) > 0);
			if (configWriteable) {
				// Clearing the xlarge bits and setting the large bits turns a size value of 4 into
				// 3, since 4 & ~4 is 0 and 0 | 3 is 3.
				Configuration config = this.getResources().getConfiguration();
				config.screenLayout &= ~Configuration.SCREENLAYOUT_SIZE_XLARGE;
				config.screenLayout |= Configuration.SCREENLAYOUT_SIZE_LARGE;
			}
			openOptionsMenu();
		}
	}

	final void toggleEarDetect() {
		// The flipped value goes through setEarDetect with quiet false. That call may force it
		// back to false, and it announces the result; hideOverlays then re-evaluates the proximity
		// listener.
		EarDetect.enabled = !EarDetect.enabled;
		setEarDetect(EarDetect.enabled, false);
		hideOverlays();
	}

	final void openRecordingsFolder() {
		stop(false);
		// With no recordings folder path, the file manager opens its default folder. A choice of 0
		// picks the same launcher mode that the folder button's description names first.
		String vWGT_cardPath = StorageHelper.getRecordingsFolder(this);
		int vDS_defaultExternalFileManagerNo = AppSettings.parseInt("0", 0);
		boolean useOiFileManager = false;
		if (AppSettings.parseInt(AppSettings.fileManagerChoice, vDS_defaultExternalFileManagerNo) == 0) {
			useOiFileManager = true;
		}
		if (vWGT_cardPath == null) {
			FileManagerLauncher.openDefaultFolder(this, useOiFileManager);
		} else {
			FileManagerLauncher.openFolder(this, vWGT_cardPath, useOiFileManager);
		}
	}

	final void rateApp() {
		// Stops the rate animation before showing the dialog, so the button is no longer animated
		// behind it.
		stop(false);
		stopRateAnimation();
		AppRating.showRateDialog(this, true);
	}

	// ----------------
	// Show or Hide Menu Button if there is no hardware menu key

	private static void updateMenuButtonVisibility(MainActivity activity) {
		// GONE removes the on-screen menu button from the layout entirely when a hardware menu key
		// exists.
		if (needsMenuButton(activity)) {
			ImageButton vws_overlayButton = (ImageButton) activity.findViewById(R.id.imageButton_Menu);
			vws_overlayButton.setVisibility(View.VISIBLE);
		} else {
			ImageButton vws_overlayButton = (ImageButton) activity.findViewById(R.id.imageButton_Menu);
			vws_overlayButton.setVisibility(View.GONE);
		}
	}

	private void openRatePage() {
		AppRating.openRatePage(this, true);
	}

	// =====================================
	// OnClickListeners

	private static void setupListeners(MainActivity activity) {
		// Each control gets a listener object that holds the activity. Every id must exist in
		// activity_main, because findViewById would return null and setOnClickListener would then
		// throw.
		ImageButton vws_touchButton = (ImageButton) activity.findViewById(R.id.imageButton_Record);
		vws_touchButton.setOnClickListener(new RecordClickListener(activity));

		vws_touchButton = (ImageButton) activity.findViewById(R.id.imageButton_Pause);
		vws_touchButton.setOnClickListener(new PauseClickListener(activity));

		vws_touchButton = (ImageButton) activity.findViewById(R.id.imageButton_Stop);
		vws_touchButton.setOnClickListener(new StopClickListener(activity));

		vws_touchButton = (ImageButton) activity.findViewById(R.id.imageButton_Play);
		// One PlayClickListener instance serves both the small and the large play button.
		PlayClickListener playClickListener = new PlayClickListener(activity);
		vws_touchButton.setOnClickListener(playClickListener);

		vws_touchButton = (ImageButton) activity.findViewById(R.id.imageButton_LargePlay);
		vws_touchButton.setOnClickListener(playClickListener);

		vws_touchButton = (ImageButton) activity.findViewById(R.id.imageButton_Menu);
		vws_touchButton.setOnClickListener(new MenuClickListener(activity));
		updateMenuButtonVisibility(activity);

		vws_touchButton = (ImageButton) activity.findViewById(R.id.imageButton_EarDetect);
		vws_touchButton.setOnClickListener(new EarDetectClickListener(activity));

		vws_touchButton = (ImageButton) activity.findViewById(R.id.imageButton_Folder);
		vws_touchButton.setOnClickListener(new FolderClickListener(activity));

		vws_touchButton = (ImageButton) activity.findViewById(R.id.imageButton_Rate);
		vws_touchButton.setOnClickListener(new RateClickListener(activity));

		vws_touchButton = (ImageButton) activity.findViewById(R.id.imageButton_FacebookLike);
		vws_touchButton.setOnClickListener(new FacebookLikeClickListener(activity));

		vws_touchButton = (ImageButton) activity.findViewById(R.id.imageButton_App1);
		vws_touchButton.setOnClickListener(new App1ClickListener(activity));

		vws_touchButton = (ImageButton) activity.findViewById(R.id.imageButton_App2);
		vws_touchButton.setOnClickListener(new App2ClickListener(activity));

		vws_touchButton = (ImageButton) activity.findViewById(R.id.imageButton_App3);
		vws_touchButton.setOnClickListener(new App3ClickListener(activity));

		vws_touchButton = (ImageButton) activity.findViewById(R.id.imageButton_Action);
		vws_touchButton.setOnClickListener(new ActionClickListener(activity));

		// Action Overlay

		RelativeLayout vws_ActionOverlay = (RelativeLayout) activity.findViewById(R.id.layout_ActionOverlay);
		// Clicks on an overlay's own background go to a separate listener from the buttons inside
		// it.
		vws_ActionOverlay.setOnClickListener(new ActionOverlayClickListener(activity));

		vws_touchButton = (ImageButton) activity.findViewById(R.id.imageButton_ActionShare);
		vws_touchButton.setOnClickListener(new ActionShareClickListener(activity));

		vws_touchButton = (ImageButton) activity.findViewById(R.id.imageButton_ActionFavorites);
		vws_touchButton.setOnClickListener(new ActionFavoritesClickListener(activity));

		vws_touchButton = (ImageButton) activity.findViewById(R.id.imageButton_ActionTrash);
		vws_touchButton.setOnClickListener(new ActionTrashClickListener(activity));

		vws_touchButton = (ImageButton) activity.findViewById(R.id.imageButton_ActionRename);
		vws_touchButton.setOnClickListener(new ActionRenameClickListener(activity));

		vws_touchButton = (ImageButton) activity.findViewById(R.id.imageButton_Effects);
		vws_touchButton.setOnClickListener(new EffectsClickListener(activity));

		// Effects Overlay

		RelativeLayout vws_EffectsOverlay = (RelativeLayout) activity.findViewById(R.id.layout_EffectsOverlay);
		vws_EffectsOverlay.setOnClickListener(new EffectsOverlayClickListener(activity));

		// Volume Overlay

		vws_touchButton = (ImageButton) activity.findViewById(R.id.imageButton_EffectsVolume);
		vws_touchButton.setOnClickListener(new VolumeClickListener(activity));

		vws_EffectsOverlay = (RelativeLayout) activity.findViewById(R.id.layout_EffectsVolumeOverlay);
		vws_EffectsOverlay.setOnClickListener(new VolumeOverlayClickListener(activity));

		vws_touchButton = (ImageButton) activity.findViewById(R.id.imageButton_EffectsVolumeUp);
		vws_touchButton.setOnClickListener(new VolumeUpClickListener(activity));

		vws_touchButton = (ImageButton) activity.findViewById(R.id.imageButton_EffectsVolumeDown);
		vws_touchButton.setOnClickListener(new VolumeDownClickListener(activity));

		Button vws_ResetButton = (Button) activity.findViewById(R.id.button_EffectsVolumeReset);
		vws_ResetButton.setOnClickListener(new VolumeResetClickListener(activity));

		// Pitch Overlay

		vws_touchButton = (ImageButton) activity.findViewById(R.id.imageButton_EffectsPitch);
		vws_touchButton.setOnClickListener(new PitchClickListener(activity));

		vws_EffectsOverlay = (RelativeLayout) activity.findViewById(R.id.layout_EffectsPitchOverlay);
		vws_EffectsOverlay.setOnClickListener(new PitchOverlayClickListener(activity));

		vws_touchButton = (ImageButton) activity.findViewById(R.id.imageButton_EffectsPitchUp);
		vws_touchButton.setOnClickListener(new PitchUpClickListener(activity));

		vws_touchButton = (ImageButton) activity.findViewById(R.id.imageButton_EffectsPitchDown);
		vws_touchButton.setOnClickListener(new PitchDownClickListener(activity));

		vws_ResetButton = (Button) activity.findViewById(R.id.button_EffectsPitchReset);
		vws_ResetButton.setOnClickListener(new PitchResetClickListener(activity));

		// Equalizer Overlay

		vws_touchButton = (ImageButton) activity.findViewById(R.id.imageButton_EffectsEqualizer);
		vws_touchButton.setOnClickListener(new EqualizerClickListener(activity));

		vws_EffectsOverlay = (RelativeLayout) activity.findViewById(R.id.layout_EffectsEqualizerOverlay);
		vws_EffectsOverlay.setOnClickListener(new EqualizerOverlayClickListener(activity));

		vws_touchButton = (ImageButton) activity.findViewById(R.id.imageButton_EffectsEqualizerBand0Up);
		vws_touchButton.setOnClickListener(new Band0UpClickListener(activity));

		vws_touchButton = (ImageButton) activity.findViewById(R.id.imageButton_EffectsEqualizerBand0Down);
		vws_touchButton.setOnClickListener(new Band0DownClickListener(activity));

		vws_touchButton = (ImageButton) activity.findViewById(R.id.imageButton_EffectsEqualizerBand1Up);
		vws_touchButton.setOnClickListener(new Band1UpClickListener(activity));

		vws_touchButton = (ImageButton) activity.findViewById(R.id.imageButton_EffectsEqualizerBand1Down);
		vws_touchButton.setOnClickListener(new Band1DownClickListener(activity));

		vws_touchButton = (ImageButton) activity.findViewById(R.id.imageButton_EffectsEqualizerBand2Up);
		vws_touchButton.setOnClickListener(new Band2UpClickListener(activity));

		vws_touchButton = (ImageButton) activity.findViewById(R.id.imageButton_EffectsEqualizerBand2Down);
		vws_touchButton.setOnClickListener(new Band2DownClickListener(activity));

		vws_ResetButton = (Button) activity.findViewById(R.id.button_EffectsEqualizerReset);
		vws_ResetButton.setOnClickListener(new EqualizerResetClickListener(activity));

		// Vocoder Overlay

		vws_touchButton = (ImageButton) activity.findViewById(R.id.imageButton_EffectsVocoder);
		vws_touchButton.setOnClickListener(new VocoderClickListener(activity));

		vws_EffectsOverlay = (RelativeLayout) activity.findViewById(R.id.layout_EffectsVocoderOverlay);
		vws_EffectsOverlay.setOnClickListener(new VocoderOverlayClickListener(activity));

		vws_touchButton = (ImageButton) activity.findViewById(R.id.imageButton_EffectsVocoderUp);
		vws_touchButton.setOnClickListener(new VocoderUpClickListener(activity));

		vws_touchButton = (ImageButton) activity.findViewById(R.id.imageButton_EffectsVocoderDown);
		vws_touchButton.setOnClickListener(new VocoderDownClickListener(activity));

		vws_ResetButton = (Button) activity.findViewById(R.id.button_EffectsVocoderReset);
		vws_ResetButton.setOnClickListener(new VocoderResetClickListener(activity));

		// Payment

		PaymentClickListener paymentClickListener = new PaymentClickListener(activity);
		// A single payment listener is shared by the payment layout and all four food buttons.
		LinearLayout vws_LinearLayout = (LinearLayout) activity.findViewById(R.id.layout_Payment);
		vws_LinearLayout.setOnClickListener(paymentClickListener);

		vws_touchButton = (ImageButton) activity.findViewById(R.id.imageButton_FoodStore);
		vws_touchButton.setOnClickListener(paymentClickListener);

		vws_touchButton = (ImageButton) activity.findViewById(R.id.imageButton_FoodStoreEmpty);
		vws_touchButton.setOnClickListener(paymentClickListener);

		vws_touchButton = (ImageButton) activity.findViewById(R.id.imageButton_TotalFoodEarned);
		vws_touchButton.setOnClickListener(paymentClickListener);

		vws_touchButton = (ImageButton) activity.findViewById(R.id.imageButton_TotalFoodEarnedEmpty);
		vws_touchButton.setOnClickListener(paymentClickListener);
	}

	// ---------------
	// Bridges used by the listener classes

	static void updateCarrierFilename(Activity activity) {
		// Static and package-level bridges let listener classes reach private members; each one
		// forwards directly to the matching method.
		showCarrierFilename(activity);
	}

	static void showEarnFoodMessage(Context context) {
		showEarnFoodToast(context);
	}

	static void sendText(MainActivity activity, String text) {
		activity.applyText(text);
	}

	static void sendTextWithOption(MainActivity activity, String text, boolean option) {
		activity.applyTextWithOption(text, option);
	}

	static void requestRecord(MainActivity activity, boolean showMessage) {
		activity.record(showMessage);
	}

	static void requestChooseApp(MainActivity activity, int requestCode) {
		activity.chooseApp(requestCode);
	}

	static void requestPause(MainActivity activity, boolean showMessage) {
		activity.pause(showMessage);
	}

	static void requestStop(MainActivity activity, boolean showMessage) {
		activity.stop(showMessage);
	}

	// ---------------
	// Beeps

	private void playSound(int soundId) {
		// Plays at full left and right volume, priority 0, no loop and normal rate, and only after
		// all five beeps are loaded. Before that, or with beeps off, the request is dropped.
		if (soundPool != null && isSoundPoolReady()) {
			soundPool.play(soundId, 1.0F, 1.0F, 0, 0, 1.0F);
		}
	}

	private void setOverlayVisible(int layoutId, boolean visible) {
		// Overlays use GONE when hidden, so they take no layout space.
		RelativeLayout layout = (RelativeLayout) findViewById(layoutId);
		if (!visible) {
			layout.setVisibility(View.GONE);
		} else {
			layout.setVisibility(View.VISIBLE);
		}
	}

	private void showPausedTime(long time) {
		// Shows the paused position returned by the engine next to the tick count.
		RecordTimeCounter.displayPaused(this, R.id.textView_RecordTime, recordTicks, time);
	}

	private void showVolume(Activity activity, String prefix) {
		// Writes the value and its spoken description to the view. The toast, with an optional
		// prefix such as "Reset to ", appears only in blind mode; volume 7 with no prefix
		// announces "7 volume".
		String value = String.valueOf(EarDetect.volume);
		TextView view = (TextView) activity.findViewById(R.id.textView_EffectsVolumeValue);
		view.setText(value);
		String description = value + " volume";
		view.setContentDescription(description);
		String message = prefix != null ? prefix + description : description;
		if (BlindMode.isEnabled(this)) {
			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
		}
	}

	private void showEqualizerBand0(Activity activity, boolean announce) {
		// announce is false when showEqualizer draws all three bands, so that call can speak a
		// single combined line instead.
		String value = String.valueOf(EarDetect.equalizerBand0);
		TextView view = (TextView) activity.findViewById(R.id.textView_EffectsEqualizerBand0Value);
		view.setText(value);
		String description = value + " for band 0";
		view.setContentDescription(description);
		if (announce && BlindMode.isEnabled(this)) {
			Toast.makeText(this, description, Toast.LENGTH_SHORT).show();
		}
	}

	// A single headset press is acted on after a delay, so that a double press can be detected first
	private void scheduleHeadsetAction(Context context, long eventTime) {
		// new Handler() binds to the looper of the thread handling the key, and the runnable
		// receives this press's release time.
		new Handler().postDelayed(new HeadsetPressRunnable(this, context, eventTime), 800L);
	}

	private static void copyStream(InputStream in, OutputStream out) throws IOException {
		// Copies in 1024-byte chunks until read returns 0 or -1. Closing the streams is left to
		// the caller.
		byte[] buffer = new byte[1024];
		while (true) {
			int read = in.read(buffer);
			if (read <= 0) {
				return;
			}
			out.write(buffer, 0, read);
		}
	}

	private void applyText(String text) {
	}

	private void applyTextWithOption(String text, boolean option) {
	}

	private void stopRecordTimeCounter(boolean showToast) {
		// Uses the counter's current time as the stop position.
		stopRecordTimeCounterAt(showToast, RecordTimeCounter.currentTime());
	}

	private void stopRecordTimeCounterAt(boolean showToast, long time) {
		// Stores the stop time as the play position and shows the stopped time. The optional long
		// toast starts with the app name.
		setPlayPosition(time);
		RecordTimeCounter.displayStopped(this, R.id.textView_RecordTime, recordTicks, true, time);
		if (showToast) {
			String appName = getText(R.string.app_name).toString();
			Toast.makeText(this, appName + "\n- Recording stopped", Toast.LENGTH_LONG).show();
		}
	}

	private void setEarDetect(boolean enable, boolean quiet) {
		// The requested value survives only when settings allow ear detection and a sensor exists;
		// otherwise the flag is forced to false. enable=true on a device without a sensor stores
		// false and shows the no-sensor message.
		boolean hasSensor = checkProximitySensor();
		if (!AppSettings.earDetectAllowed) {
			EarDetect.enabled = false;
		} else if (!hasSensor) {
			EarDetect.enabled = false;
		} else {
			EarDetect.enabled = enable;
		}
		// Saving is skipped until createHelpers has built the ear-detect helper.
		if (earDetectHelper != null) {
			EarDetect.saveSettings(this);
		}
		String description;
		// The two blocking cases always show a toast, even when quiet is true. Only the plain
		// enabled and disabled messages respect quiet.
		if (!AppSettings.earDetectAllowed) {
			description = "Ear Detect is DISABLED in Settings\n(turn on in Settings)";
			Toast.makeText(this, description, Toast.LENGTH_LONG).show();
		} else if (!hasSensor) {
			description = "Ear Detect DISABLED\n- no Proximity Sensor found\n- Try this app on a phone\n- Tablets lacking phone capability\n- do not have a Proximity Sensor";
			// Shown twice to stay on screen longer
			Toast.makeText(this, description, Toast.LENGTH_LONG).show();
			Toast.makeText(this, description, Toast.LENGTH_LONG).show();
		} else if (!EarDetect.enabled) {
			description = "Ear Detect is DISABLED\nTap to enable";
			if (!quiet) {
				Toast.makeText(this, description, Toast.LENGTH_LONG).show();
			}
		} else {
			description = "Ear Detect is ENABLED\n\n"
					+ (AppSettings.pauseAwayFromEar ? "  Pause Away from Ear setting is ON\n" : "  Pause Away from Ear setting is OFF\n");
			if (!quiet) {
				Toast.makeText(this, description, Toast.LENGTH_SHORT).show();
			}
		}
		((ImageButton) findViewById(R.id.imageButton_EarDetect)).setContentDescription(description);
		// Gives vibration and beep feedback only for a non-quiet change that could take effect:
		// the off pattern and beep when the result is disabled, the on pattern and beep when it is
		// enabled.
		if (!quiet && AppSettings.earDetectAllowed && hasSensor) {
			if (!EarDetect.enabled) {
				vibrate(vibrationPatternsLong);
				playEarOffBeep();
			} else {
				vibrate(vibrationPatternsEight);
				playEarOnBeep();
			}
		}
	}

	private void showOverlays(boolean action, boolean effects, boolean volume, boolean pitch, boolean equalizer, boolean vocoder) {
		// Central redraw used by every show and hide method. Button icons, visibility and click
		// sounds follow recordState, and the proximity listener is re-evaluated last, so a state
		// change that ends in hideOverlays also updates ear detection.
		updateRecordButtons();
		updateEarDetectButton();
		updateButtonVisibility();
		setOverlayVisible(R.id.layout_ActionOverlay, action);
		setOverlayVisible(R.id.layout_EffectsOverlay, effects);
		setOverlayVisible(R.id.layout_EffectsVolumeOverlay, volume);
		setOverlayVisible(R.id.layout_EffectsPitchOverlay, pitch);
		setOverlayVisible(R.id.layout_EffectsEqualizerOverlay, equalizer);
		setOverlayVisible(R.id.layout_EffectsVocoderOverlay, vocoder);
		updateButtonSounds();
		updateProximityListener();
	}

	private void vibrate(long[][] patterns) {
		// The vibrationStrength string picks a row, and values outside 0 to 7 or not a number skip
		// vibration. "2" with vibrationPatternsEight plays four 150 ms buzzes with 100 ms rests,
		// once, because repeat is -1.
		if (AppSettings.vibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			try {
				int strength = Integer.parseInt(AppSettings.vibrationStrength);
				if (strength >= 0 && strength < 8) {
					vibrator.vibrate(patterns[strength], -1);
				}
			} catch (NumberFormatException e) {
			}
		}
	}

	// ---------------
	// Effects overlays

	final void openEffectsOverlay() {
		showEffectsOverlay();
		if (BlindMode.isEnabled(this)) {
			String wZ_displayText = "Swipe up to find buttons. Back to return.";
			Toast.makeText(this, wZ_displayText, Toast.LENGTH_SHORT).show();
		}
	}

	final void closeOverlays() {
		hideOverlays();
		if (BlindMode.isEnabled(this)) {
			String wZ_displayText = "Hiding buttons";
			Toast.makeText(this, wZ_displayText, Toast.LENGTH_SHORT).show();
		}
	}

	final void openVolumeOverlay() {
		// Opens the overlay and then shows the current value without a prefix.
		showVolumeOverlay();
		showVolume(this, null);
	}

	final void onVolumeOverlayClicked() {
	}

	final void volumeUp() {
		// Steps by one and clamps to 0..10. Both bounds are checked, so a value already outside
		// the range is pulled back: 10 stays 10, and -3 becomes -2 and is then clamped to 0.
		EarDetect.volume++;
		if (EarDetect.volume > 10) {
			EarDetect.volume = 10;
		}
		if (EarDetect.volume < 0) {
			EarDetect.volume = 0;
		}
		showVolume(this, null);
	}

	final void volumeDown() {
		// Same clamping as volumeUp, so 0 stays 0.
		EarDetect.volume--;
		if (EarDetect.volume > 10) {
			EarDetect.volume = 10;
		}
		if (EarDetect.volume < 0) {
			EarDetect.volume = 0;
		}
		showVolume(this, null);
	}

	final void volumeReset() {
		// 5 is the middle of the 0..10 range, and the prefix makes blind mode announce "Reset to 5
		// volume".
		EarDetect.volume = 5;
		showVolume(this, "Reset to ");
	}

	final void openPitchOverlay() {
		showPitchOverlay();
		showPitch(this, null);
	}

	final void onPitchOverlayClicked() {
	}

	final void pitchUp() {
		// Pitch uses the same step and 0..10 clamp as volume.
		EarDetect.pitch++;
		if (EarDetect.pitch > 10) {
			EarDetect.pitch = 10;
		}
		if (EarDetect.pitch < 0) {
			EarDetect.pitch = 0;
		}
		showPitch(this, null);
	}

	final void pitchDown() {
		EarDetect.pitch--;
		if (EarDetect.pitch > 10) {
			EarDetect.pitch = 10;
		}
		if (EarDetect.pitch < 0) {
			EarDetect.pitch = 0;
		}
		showPitch(this, null);
	}

	final void pitchReset() {
		// Resets to the middle value 5, as volume does.
		EarDetect.pitch = 5;
		showPitch(this, "Reset to ");
	}

	final void openEqualizerOverlay() {
		showEqualizerOverlay();
		showEqualizer(this, null);
	}

	final void onEqualizerOverlayClicked() {
	}

	final void band0Up() {
		// Each band is stepped and clamped to 0..10 on its own and announced alone in blind mode.
		EarDetect.equalizerBand0++;
		if (EarDetect.equalizerBand0 > 10) {
			EarDetect.equalizerBand0 = 10;
		}
		if (EarDetect.equalizerBand0 < 0) {
			EarDetect.equalizerBand0 = 0;
		}
		showEqualizerBand0(this, true);
	}

	final void band1Up() {
		EarDetect.equalizerBand1++;
		if (EarDetect.equalizerBand1 > 10) {
			EarDetect.equalizerBand1 = 10;
		}
		if (EarDetect.equalizerBand1 < 0) {
			EarDetect.equalizerBand1 = 0;
		}
		showEqualizerBand1(this, true);
	}

	final void band2Up() {
		EarDetect.equalizerBand2++;
		if (EarDetect.equalizerBand2 > 10) {
			EarDetect.equalizerBand2 = 10;
		}
		if (EarDetect.equalizerBand2 < 0) {
			EarDetect.equalizerBand2 = 0;
		}
		showEqualizerBand2(this, true);
	}

	final void band0Down() {
		EarDetect.equalizerBand0--;
		if (EarDetect.equalizerBand0 > 10) {
			EarDetect.equalizerBand0 = 10;
		}
		if (EarDetect.equalizerBand0 < 0) {
			EarDetect.equalizerBand0 = 0;
		}
		showEqualizerBand0(this, true);
	}

	final void band1Down() {
		EarDetect.equalizerBand1--;
		if (EarDetect.equalizerBand1 > 10) {
			EarDetect.equalizerBand1 = 10;
		}
		if (EarDetect.equalizerBand1 < 0) {
			EarDetect.equalizerBand1 = 0;
		}
		showEqualizerBand1(this, true);
	}

	final void band2Down() {
		EarDetect.equalizerBand2--;
		if (EarDetect.equalizerBand2 > 10) {
			EarDetect.equalizerBand2 = 10;
		}
		if (EarDetect.equalizerBand2 < 0) {
			EarDetect.equalizerBand2 = 0;
		}
		showEqualizerBand2(this, true);
	}

	final void equalizerReset() {
		// All three bands return to 5 and are spoken as one prefixed message.
		EarDetect.equalizerBand0 = 5;
		EarDetect.equalizerBand1 = 5;
		EarDetect.equalizerBand2 = 5;
		showEqualizer(this, "Reset to ");
	}

	final void openVocoderOverlay() {
		showVocoderOverlay();
		showVocoderMix(this, null);
	}

	final void onVocoderOverlayClicked() {
	}

	final void vocoderUp() {
		EarDetect.vocoderMix++;
		if (EarDetect.vocoderMix > 10) {
			EarDetect.vocoderMix = 10;
		}
		if (EarDetect.vocoderMix < 0) {
			EarDetect.vocoderMix = 0;
		}
		showVocoderMix(this, null);
	}

	final void vocoderDown() {
		EarDetect.vocoderMix--;
		if (EarDetect.vocoderMix > 10) {
			EarDetect.vocoderMix = 10;
		}
		if (EarDetect.vocoderMix < 0) {
			EarDetect.vocoderMix = 0;
		}
		showVocoderMix(this, null);
	}

	final void vocoderReset() {
		// Unlike the other effects, the vocoder mix resets to 0, the bottom of its range.
		EarDetect.vocoderMix = 0;
		showVocoderMix(this, "Reset to ");
	}

	// ===============
	// Play

	final void play() {
		// stop(false) has already set the state to STOPPED, with its own vibration and beep if a
		// recording was running, so playback starts with the engine stopped.
		stop(false);
		if (recordState == RecordState.RECORDING || recordState == RecordState.PAUSED || recordState == RecordState.STOPPED) {
			if (recordState != RecordState.STOPPED) {
				recordState = RecordState.STOPPED;
				stopRecordTimeCounter(false);
				vibrate(vibrationDelaysDouble);
				playStopBeep();
			}
			resetPlayPosition();
			if (recorderEngine != null) {
				// A negative position from the engine is treated as 0. Without an engine the state
				// still becomes PLAYING, with position 0.
				playPosition = recorderEngine.startPlayback(this);
				if (playPosition < 0L) {
					playPosition = 0L;
				}
			}
			recordState = RecordState.PLAYING;
			startPlayTimer();
		}
		// Redraws the buttons for PLAYING and applies the playing ear-detect rule.
		hideOverlays();
	}

	// ===================================
	// Proximity

	private void resetProximity() {
		// Same steps as onProximityFar: the state becomes FAR and a fresh far timer starts.
		proximityState = ProximityState.FAR;
		ProximityTimers.cancel(this);
		ProximityTimers.startFarTimer(this);
	}

	private void cancelProximityTimers() {
		// Unlike resetProximity, no timer is started afterwards, and every timer is cancelled for
		// the pause.
		proximityState = ProximityState.FAR;
		ProximityTimers.cancel(this);
		ProximityTimers.cancelAll();
	}

	final void onProximityFar() {
		proximityState = ProximityState.FAR;
		ProximityTimers.cancel(this);
		ProximityTimers.startFarTimer(this);
	}

	final void onProximityNear() {
		// The NEAR state is recorded in every case, but a near timer starts only when ear
		// detection is allowed and acting on the near state is switched on.
		proximityState = ProximityState.NEAR;
		if (AppSettings.earDetectAllowed && AppSettings.actOnNearEar) {
			ProximityTimers.startNearTimer(this);
		}
	}

	private void createProximityListener() {
		proximityListener = new ProximityListener(this);
	}

	// Checks once whether a proximity sensor exists, and caches the answer
	private boolean checkProximitySensor() {
		boolean available;
		if (sensorChecked) {
			available = sensorAvailable;
		} else {
			if (sensorManager == null) {
				sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
			}
			// A missing SensorManager counts as no sensor and is cached that way.
			if (sensorManager == null) {
				sensorChecked = true;
				sensorAvailable = false;
				available = false;
			} else {
				if (proximitySensor == null) {
					proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
					if (proximitySensor == null) {
						sensorChecked = true;
						sensorAvailable = false;
						return false;
					}
				}
				// After a successful lookup the manager and sensor are dropped again.
				// registerProximityListener then finds a null manager and treats it as newly
				// obtained, which is the case in which it registers.
				sensorManager = null;
				proximitySensor = null;
				sensorChecked = true;
				sensorAvailable = true;
				available = true;
			}
		}
		return available;
	}

	private boolean registerProximityListener() {
		boolean registered = false;
		// Repeats the state rule of updateProximityListener and also requires the cached sensor
		// check to have succeeded. It returns true whenever a manager and sensor are held, whether
		// or not this call did the registering.
		boolean isRecordState = recordState == RecordState.RECORDING || recordState == RecordState.PAUSED
				|| (recordState == RecordState.STOPPED && AppSettings.earDetectWhenStopped) || recordState == RecordState.PLAYING;
		if (EarDetect.enabled && isRecordState && sensorChecked && sensorAvailable) {
			boolean newManager;
			if (sensorManager == null) {
				sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
				newManager = true;
			} else {
				newManager = false;
			}
			if (sensorManager == null) {
				sensorChecked = true;
				sensorAvailable = false;
			} else {
				if (proximitySensor == null) {
					proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
					if (proximitySensor == null) {
						sensorChecked = true;
						sensorAvailable = false;
						return registered;
					}
				}
				// Only register when the manager was freshly obtained, so the listener is registered once
				if (newManager) {
					if (proximityListener == null) {
						createProximityListener();
					}
					sensorManager.registerListener(proximityListener, proximitySensor, SensorManager.SENSOR_DELAY_UI);
					// Marks when listening began.
					lastSensorTime = System.currentTimeMillis();
				}
				sensorChecked = true;
				sensorAvailable = true;
				registered = true;
			}
		}
		return registered;
	}

	private void unregisterProximityListener() {
		// Unregisters only when a manager is held. Both references end up null, which lets the
		// next registerProximityListener register again.
		if (sensorManager != null) {
			if (proximityListener == null) {
				createProximityListener();
			}
			sensorManager.unregisterListener(proximityListener);
		}
		sensorManager = null;
		proximitySensor = null;
	}

	// ---------------
	// Apps

	private void chooseApp(int requestCode) {
		// Stops silently before starting the app chooser with the given request code.
		stop(false);
		UtilityChooseAppActivity.start(this, requestCode);
	}

	private void setPlayPosition(long position) {
		playPosition = position;
	}

	private void showPitch(Activity activity, String prefix) {
		String value = String.valueOf(EarDetect.pitch);
		TextView view = (TextView) activity.findViewById(R.id.textView_EffectsPitchValue);
		view.setText(value);
		String description = value + " pitch";
		view.setContentDescription(description);
		String message = prefix != null ? prefix + description : description;
		if (BlindMode.isEnabled(this)) {
			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
		}
	}

	private void showEqualizerBand1(Activity activity, boolean announce) {
		String value = String.valueOf(EarDetect.equalizerBand1);
		TextView view = (TextView) activity.findViewById(R.id.textView_EffectsEqualizerBand1Value);
		view.setText(value);
		String description = value + " for band 1";
		view.setContentDescription(description);
		if (announce && BlindMode.isEnabled(this)) {
			Toast.makeText(this, description, Toast.LENGTH_SHORT).show();
		}
	}

	private void loadBeeps(Context context) {
		// Beep stream setting: 0 is music, 1 notification, 2 ring, and 3 keeps the system stream.
		// Any other value, or text that is not a number, leaves beeps off with no pool; "1" builds
		// a pool on STREAM_NOTIFICATION.
		int streamType = AudioManager.STREAM_SYSTEM;
		// Releases any earlier pool first, which also resets the loaded count to 0.
		releaseSoundPool();
		if (AppSettings.beep) {
			try {
				int choice = Integer.parseInt(AppSettings.beepStream);
				if (choice >= 0 && choice < 4) {
					switch (choice) {
						case 0:
							streamType = AudioManager.STREAM_MUSIC;
							break;
						case 1:
							streamType = AudioManager.STREAM_NOTIFICATION;
							break;
						case 2:
							streamType = AudioManager.STREAM_RING;
							break;
						default:
							break;
					}
					// Allows up to 10 simultaneous streams. The five load calls return ids at once
					// while loading finishes asynchronously, which is why playSound waits for the
					// loaded count.
					soundPool = new SoundPool(10, streamType, 0);
					soundPool.setOnLoadCompleteListener(new BeepLoadListener(this));
					beepRecordId = soundPool.load(context, R.raw.beeprecord, 1);
					beepPauseId = soundPool.load(context, R.raw.beeppause, 1);
					beepStopId = soundPool.load(context, R.raw.beepstop, 1);
					beepEarOnId = soundPool.load(context, R.raw.beepeardetecton, 1);
					beepEarOffId = soundPool.load(context, R.raw.beepeardetectoff, 1);
				}
			} catch (NumberFormatException e) {
			}
		}
	}

	// ---------------
	// Record, Pause, Stop

	private void record(boolean showMessage) {
		// Without an engine, as before onResume or after onPause, nothing changes except the
		// optional message.
		if (recorderEngine == null) {
			if (showMessage) {
				TimedMessage.show(this, "Unable to Record - an object is unexpectedly null", Toast.LENGTH_SHORT, getMessageDuration());
			}
		} else {
			// The engine is started for every state except RECORDING. If starting fails,
			// recordState is not changed.
			boolean startEngine = recordState == RecordState.PAUSED || recordState == RecordState.STOPPED || recordState == RecordState.PLAYING;
			if (startEngine && !recorderEngine.startRecording(this)) {
				if (showMessage) {
					TimedMessage.show(this, "Unable to Record - Recording failed for some reason", Toast.LENGTH_LONG, getMessageDuration());
				}
			} else if (recordState != RecordState.RECORDING && !EarnFood.hasFood(this)) {
				// Reached when not already recording and no food is left. If updateFoodState(true)
				// returns true, stop runs and the food state is updated again with false;
				// otherwise the earn-food dialog is shown. Neither path sets RECORDING.
				if (EarnFood.updateFoodState(this, true)) {
					stop(showMessage);
					EarnFood.updateFoodState(this, false);
				} else {
					EarnFood.showEarnFoodDialog(this);
				}
			} else {
				// Every entry into RECORDING vibrates with the shortest pattern and plays the
				// record beep. From PAUSED the counter resumes; from STOPPED or PLAYING it
				// restarts at tick 1, and from PLAYING the play time is cleared first.
				if (recordState == RecordState.RECORDING) {
					if (showMessage) {
						TimedMessage.show(this, "Already Recording", Toast.LENGTH_SHORT, getMessageDuration());
					}
				} else if (recordState == RecordState.PAUSED) {
					recordState = RecordState.RECORDING;
					vibrate(vibrationIntervals);
					playRecordBeep();
					resumeRecordTimeCounter();
					if (showMessage) {
						TimedMessage.show(this, "Resuming Recording", Toast.LENGTH_SHORT, getMessageDuration());
					}
				} else if (recordState == RecordState.STOPPED) {
					recordState = RecordState.RECORDING;
					vibrate(vibrationIntervals);
					playRecordBeep();
					startRecordTimeCounter();
					if (showMessage) {
						TimedMessage.show(this, "New Recording", Toast.LENGTH_SHORT, getMessageDuration());
					}
				} else if (recordState == RecordState.PLAYING) {
					recordState = RecordState.RECORDING;
					stopPlayTimer();
					vibrate(vibrationIntervals);
					playRecordBeep();
					startRecordTimeCounter();
					if (showMessage) {
						TimedMessage.show(this, "Stop Play and New Recording", Toast.LENGTH_SHORT, getMessageDuration());
					}
				}
				hideOverlays();
			}
		}
	}

	private static ArrayList<String> listCarrierFiles(Activity activity) {
		// Carrier files live in a vocoder_carrier folder under the recordings folder. The method
		// returns their names, or null when the folder has no accepted files or cannot be listed.
		String folder = StorageHelper.getRecordingsFolder(activity);
		String carrierPath = folder + File.separator + "vocoder_carrier";
		// Copy the bundled carrier files on first launch, or when the folder is missing
		if (!vocoderDirReady) {
			if (AppRating.getLaunchCount(activity) <= 1L) {
				copyCarrierAssets(activity, carrierPath);
			} else {
				File file = new File(carrierPath);
				if (file.exists()) {
					file.isDirectory();
				} else {
					copyCarrierAssets(activity, carrierPath);
				}
			}
		}
		// Set even when copying failed, so later calls only list the folder.
		vocoderDirReady = true;
		File dir = new File(carrierPath);
		// Makes sure the folder exists before listing. An empty folder gives an empty array, and
		// the method then returns null.
		dir.mkdirs();
		File[] files = dir.listFiles(new CarrierFileFilter());
		if (files != null && files.length != 0) {
			ArrayList<String> list = new ArrayList<>();
			for (int i = 0; i < files.length; i++) {
				list.add(files[i].getName());
			}
			return list;
		}
		return null;
	}

	private void showEqualizer(Activity activity, String prefix) {
		// Draws each band without speaking and then speaks one line: bands 5, 6 and 4 give "5 for
		// band 0 6 for band 1 4 for band 2".
		showEqualizerBand0(activity, false);
		showEqualizerBand1(activity, false);
		showEqualizerBand2(activity, false);
		String message = String.valueOf(EarDetect.equalizerBand0) + " for band 0 "
				+ String.valueOf(EarDetect.equalizerBand1) + " for band 1 "
				+ String.valueOf(EarDetect.equalizerBand2) + " for band 2";
		if (prefix != null) {
			message = prefix + message;
		}
		if (BlindMode.isEnabled(this)) {
			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
		}
	}

	private void showEqualizerBand2(Activity activity, boolean announce) {
		String value = String.valueOf(EarDetect.equalizerBand2);
		TextView view = (TextView) activity.findViewById(R.id.textView_EffectsEqualizerBand2Value);
		view.setText(value);
		String description = value + " for band 2";
		view.setContentDescription(description);
		if (announce && BlindMode.isEnabled(this)) {
			Toast.makeText(this, description, Toast.LENGTH_SHORT).show();
		}
	}

	private static void showEarnFoodToast(Context context) {
		Toast.makeText(context, EarnFood.getFoodMessage(), Toast.LENGTH_LONG).show();
	}

	private void pause(boolean showMessage) {
		// From RECORDING, the engine's pause position becomes playPosition and is shown as the
		// paused time. Without an engine, the previous playPosition is shown.
		if (recordState == RecordState.RECORDING) {
			recordState = RecordState.PAUSED;
			if (recorderEngine != null) {
				playPosition = recorderEngine.pauseRecording(this);
			}
			showPausedTime(playPosition);
			vibrate(vibrationDurationsTriple);
			playPauseBeep();
			if (showMessage) {
				TimedMessage.show(this, "Paused Recording", Toast.LENGTH_SHORT, getMessageDuration());
			}
		} else {
			// Pause works as a toggle: a second pause resumes through record(false), which shows
			// no message of its own, and this method then shows "Resuming Recording". It returns
			// before hideOverlays because record hides the overlays itself when it resumes.
			if (recordState == RecordState.PAUSED) {
				record(false);
				if (showMessage) {
					TimedMessage.show(this, "Resuming Recording", Toast.LENGTH_SHORT, getMessageDuration());
				}
				return;
			}
			if (recordState == RecordState.STOPPED) {
				if (showMessage) {
					TimedMessage.show(this, "Already Stopped - Cannot Pause", Toast.LENGTH_SHORT, getMessageDuration());
				}
			} else if (recordState == RecordState.PLAYING && showMessage) {
				TimedMessage.show(this, "Playing - cannot Pause", Toast.LENGTH_SHORT, getMessageDuration());
			}
		}
		hideOverlays();
	}

	private static void showCarrierFilename(Activity activity) {
		String name;
		if (EarDetect.hasNoCarrierFile()) {
			name = "No file";
		} else {
			name = EarDetect.getCarrierFileName();
		}
		TextView view = (TextView) activity.findViewById(R.id.textView_EffectsVocoderCurrentFilename);
		view.setText(name);
		view.setContentDescription(name + " is the currently selected carrier file");
	}

	private void showVocoderMix(Activity activity, String prefix) {
		String value = String.valueOf(EarDetect.vocoderMix);
		TextView view = (TextView) activity.findViewById(R.id.textView_EffectsVocoderValue);
		view.setText(value);
		String description = value + " vocoder mix";
		view.setContentDescription(description);
		String message = prefix != null ? prefix + description : description;
		if (BlindMode.isEnabled(this)) {
			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
		}
	}

	private void startRecorderEngine(Context context) {
		int sampleRate = 0;
		int channels = AppSettings.stereo ? 2 : 1;
		int format = AppSettings.parseIndex(AppSettings.getFormatSetting());
		int defaultSampleRate = AppSettings.parseInt("48000", 0);
		int chosenSampleRate = AppSettings.parseInt(AppSettings.sampleRate, defaultSampleRate);
		if (!AppSettings.useDefaultSampleRate) {
			sampleRate = chosenSampleRate;
		}
		float defaultGainSetting = AppSettings.parseFloat("1.0", 1.0F);
		float gain = AppSettings.parseFloat(AppSettings.gain, defaultGainSetting);
		boolean recorderSetting = AppSettings.recorderSetting;
		recorderEngine = new Recorder();
		if (recorderEngine != null) {
			recorderEngine.setup(this, sampleRate, format, channels, gain, recorderSetting);
		}
	}

	private void stop(boolean showMessage) {
		// The engine's stop time takes precedence over the counter's time and is also stored as
		// playPosition. The engine is told to stop in every state, including STOPPED and PLAYING.
		long stopTime = RecordTimeCounter.currentTime();
		if (recorderEngine != null) {
			stopTime = recorderEngine.stopRecording(this);
			playPosition = stopTime;
		}
		// Both recording states go to STOPPED with the same counter display, vibration and beep;
		// only the message differs.
		if (recordState == RecordState.RECORDING) {
			recordState = RecordState.STOPPED;
			stopRecordTimeCounterAt(false, stopTime);
			vibrate(vibrationDelaysDouble);
			playStopBeep();
			if (showMessage) {
				TimedMessage.show(this, "Stopping Recording", Toast.LENGTH_SHORT, getMessageDuration());
			}
		} else if (recordState == RecordState.PAUSED) {
			recordState = RecordState.STOPPED;
			stopRecordTimeCounterAt(false, stopTime);
			vibrate(vibrationDelaysDouble);
			playStopBeep();
			if (showMessage) {
				TimedMessage.show(this, "Stopping Paused Recording", Toast.LENGTH_SHORT, getMessageDuration());
			}
		} else if (recordState == RecordState.STOPPED) {
			if (showMessage) {
				TimedMessage.show(this, "Already Stopped", Toast.LENGTH_SHORT, getMessageDuration());
			}
		} else if (recordState == RecordState.PLAYING) {
			// Stopping playback has no vibration or beep.
			recordState = RecordState.STOPPED;
			stopPlayTimer();
			if (showMessage) {
				TimedMessage.show(this, "Playing Stopped", Toast.LENGTH_SHORT, getMessageDuration());
			}
		}
		// Every call ends by redrawing and informing EarnFood, even when nothing was running.
		hideOverlays();
		EarnFood.onRecordingStopped(this);
	}

	// Message duration follows the vibration strength setting
	private static int getMessageDuration() {
		// Message time in ms is 200 times the vibration strength. 0 counts as 1, and an
		// out-of-range value, unparsable text or vibration off count as 5, so strength 3 gives 600
		// ms, 0 gives 200 and off gives 1000.
		int strength;
		if (AppSettings.vibrate) {
			strength = 5;
			try {
				strength = Integer.parseInt(AppSettings.vibrationStrength);
				if (strength >= 0 && strength < 8) {
					if (strength == 0) {
						strength = 1;
					}
				} else {
					strength = 5;
				}
			} catch (NumberFormatException e) {
			}
		} else {
			strength = 5;
		}
		return strength * 200;
	}

	private static void showCarrierFileList(Activity activity) {
		// The list view is filled only when there are carrier names. hideOverlays clears the
		// adapter whenever the overlays close.
		showCarrierFilename(activity);
		ArrayList<String> list = listCarrierFiles(activity);
		ListView view = (ListView) activity.findViewById(R.id.listView_VocoderCarrierFiles);
		if (view != null && list != null) {
			view.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, list));
			view.setOnItemClickListener(new CarrierFileClickListener(list, activity));
		}
	}

	private static void copyCarrierAssets(Activity activity, String path) {
		// Copies each file in the vocoder_carrier asset folder to the target path, overwriting
		// files of the same name. A failure on one file is ignored and the remaining files are
		// still tried.
		new File(path).mkdirs();
		AssetManager assets = activity.getResources().getAssets();
		try {
			String[] names = assets.list("vocoder_carrier");
			for (int i = 0; i < names.length; i++) {
				try {
					InputStream in = assets.open("vocoder_carrier" + File.separator + names[i]);
					String target = path + File.separator + names[i];
					OutputStream out = new FileOutputStream(target);
					copyStream(in, out);
					in.close();
					out.flush();
					out.close();
				} catch (Exception e) {
				}
			}
			return;
		} catch (Exception e) {
		}
	}

	private void releaseRecorderEngine(Context context) {
		// Stops first so the engine is idle before release. Nulling the field makes record and the
		// actions behave as if there is no engine until the next resume.
		stop(false);
		if (recorderEngine != null) {
			recorderEngine.release(this, true);
			recorderEngine = null;
		}
	}

	// ---------------
	// Helpers

	private void createHelpers() {
		// Each helper is built only when its field is null, so a second call creates nothing new.
		if (shakeHelper == null) {
			shakeHelper = new ShakeHelper(this);
		}
		if (ctrlHelper == null) {
			ctrlHelper = new StorageHelper(this);
		}
		if (settingsHelper == null) {
			settingsHelper = new AppSettings(this);
		}
		if (earDetectHelper == null) {
			earDetectHelper = new EarDetect(this);
		}
		if (earnHelper == null) {
			earnHelper = new EarnFood(this);
		}
		if (touchHelper == null) {
			touchHelper = new ProximityTimers(this);
		}
		if (timerHelper == null) {
			timerHelper = new PlayTimer(this);
		}
		if (timeCounterHelper == null) {
			timeCounterHelper = new RecordTimeCounter(this);
		}
		if (timeDisplayHelper == null) {
			timeDisplayHelper = new ClockDisplay(this);
		}
		if (blindHelper == null) {
			blindHelper = new BlindMode(this);
		}
	}

	private static void clearCarrierFileList(Activity activity) {
		// Removes the adapter and the item click listener, so the hidden list holds no entries.
		ListView view = (ListView) activity.findViewById(R.id.listView_VocoderCarrierFiles);
		view.setAdapter(null);
		view.setOnItemClickListener(null);
	}

	private void releaseHelpers() {
		// Releases and nulls each helper in creation order. Once they are null, the resume and
		// pause steps guarded by them are skipped.
		if (shakeHelper != null) {
			shakeHelper.release(this);
		}
		shakeHelper = null;
		if (ctrlHelper != null) {
			ctrlHelper.release(this);
		}
		ctrlHelper = null;
		if (settingsHelper != null) {
			settingsHelper.release(this);
		}
		settingsHelper = null;
		if (earDetectHelper != null) {
			earDetectHelper.release(this);
		}
		earDetectHelper = null;
		if (earnHelper != null) {
			earnHelper.release(this);
		}
		earnHelper = null;
		if (touchHelper != null) {
			touchHelper.release(this);
		}
		touchHelper = null;
		if (timerHelper != null) {
			timerHelper.release(this);
		}
		timerHelper = null;
		if (timeCounterHelper != null) {
			timeCounterHelper.release(this);
		}
		timeCounterHelper = null;
		if (timeDisplayHelper != null) {
			timeDisplayHelper.release(this);
		}
		timeDisplayHelper = null;
		if (blindHelper != null) {
			blindHelper.release(this);
		}
		blindHelper = null;
	}

	// Loads settings on resume
	private void resumeHelpers() {
		if (settingsHelper != null) {
			AppSettings.loadSettings(this);
		}
		if (earDetectHelper != null) {
			EarDetect.loadSettings(this);
		}
		if (earnHelper != null) {
			EarnFood.load(this);
		}
		// The shared UiTicker is started before the play timer, record counter and clock attach to
		// it.
		UiTicker.start();
		resetPlayPosition();
		if (timerHelper != null) {
			PlayTimer.init(this, R.id.textView_RecordTime, this);
		}
		if (timeCounterHelper != null) {
			// Ticks are reset on every resume, so the counter starts again from 0 even though
			// recordTicks is static.
			resetRecordTicks();
			RecordTimeCounter.setup(this, R.id.textView_RecordTime, recordTicks);
		}
		if (timeDisplayHelper != null) {
			ClockDisplay.start(UiTicker.get(), this, R.id.textView_Time, R.id.imageButton_overlayDate, R.id.imageButton_overlayTime);
		}
		if (blindHelper != null) {
			BlindMode.refresh();
		}
	}

	// Stores settings on pause
	private void pauseHelpers() {
		// Saves ear-detect and food state first. The shared UiTicker is stopped only after the
		// counter and clock have been torn down.
		if (earDetectHelper != null) {
			EarDetect.saveSettings(this);
		}
		if (earnHelper != null) {
			EarnFood.save(this);
		}
		resetPlayPosition();
		if (timerHelper != null) {
			PlayTimer.init(this, R.id.textView_RecordTime, this);
		}
		if (timeCounterHelper != null) {
			RecordTimeCounter.teardown(this, R.id.textView_RecordTime, recordTicks);
		}
		if (timeDisplayHelper != null) {
			ClockDisplay.stop();
		}
		UiTicker.stop();
	}

	private static void resetRecordTicks() {
		recordTicks = 0L;
	}

	private static void incrementRecordTicks() {
		recordTicks += 1L;
	}

	private void releaseSoundPool() {
		// Resetting the loaded count together with the pool keeps isSoundPoolReady false until the
		// new pool's five loads complete.
		if (soundPool != null) {
			soundPool.release();
		}
		soundPool = null;
		soundLoadedCount = 0;
	}

	// All five beeps have been loaded
	private boolean isSoundPoolReady() {
		return soundLoadedCount == 5;
	}

	private void unloadBeeps() {
		releaseSoundPool();
	}

	private void playRecordBeep() {
		playSound(beepRecordId);
	}

	private void playPauseBeep() {
		playSound(beepPauseId);
	}

	private void playStopBeep() {
		playSound(beepStopId);
	}

	private void playEarOnBeep() {
		playSound(beepEarOnId);
	}

	private void playEarOffBeep() {
		playSound(beepEarOffId);
	}

	// Returns true if an overlay was open and has been closed
	private boolean closeOpenOverlay() {
		boolean closed;
		if (!actionOverlayOpen && !effectsOverlayOpen && !volumeOverlayOpen && !pitchOverlayOpen && !equalizerOverlayOpen && !vocoderOverlayOpen) {
			closed = false;
		} else {
			hideOverlays();
			closed = true;
		}
		return closed;
	}

	private void hideOverlays() {
		// Clears all six flags, redraws through showOverlays and empties the carrier list. The
		// state-changing actions call it to refresh the buttons and the proximity listener.
		actionOverlayOpen = false;
		effectsOverlayOpen = false;
		volumeOverlayOpen = false;
		pitchOverlayOpen = false;
		equalizerOverlayOpen = false;
		vocoderOverlayOpen = false;
		showOverlays(actionOverlayOpen, effectsOverlayOpen, volumeOverlayOpen, pitchOverlayOpen, equalizerOverlayOpen, vocoderOverlayOpen);
		clearCarrierFileList(this);
	}

	private void showActionOverlay() {
		// Each show method sets exactly one flag and clears the other five before redrawing, so
		// only one overlay is visible.
		actionOverlayOpen = true;
		effectsOverlayOpen = false;
		volumeOverlayOpen = false;
		pitchOverlayOpen = false;
		equalizerOverlayOpen = false;
		vocoderOverlayOpen = false;
		showOverlays(actionOverlayOpen, effectsOverlayOpen, volumeOverlayOpen, pitchOverlayOpen, equalizerOverlayOpen, vocoderOverlayOpen);
	}

	private void showEffectsOverlay() {
		actionOverlayOpen = false;
		effectsOverlayOpen = true;
		volumeOverlayOpen = false;
		pitchOverlayOpen = false;
		equalizerOverlayOpen = false;
		vocoderOverlayOpen = false;
		showOverlays(actionOverlayOpen, effectsOverlayOpen, volumeOverlayOpen, pitchOverlayOpen, equalizerOverlayOpen, vocoderOverlayOpen);
	}

	private void showVolumeOverlay() {
		actionOverlayOpen = false;
		effectsOverlayOpen = false;
		volumeOverlayOpen = true;
		pitchOverlayOpen = false;
		equalizerOverlayOpen = false;
		vocoderOverlayOpen = false;
		showOverlays(actionOverlayOpen, effectsOverlayOpen, volumeOverlayOpen, pitchOverlayOpen, equalizerOverlayOpen, vocoderOverlayOpen);
	}

	private void showPitchOverlay() {
		actionOverlayOpen = false;
		effectsOverlayOpen = false;
		volumeOverlayOpen = false;
		pitchOverlayOpen = true;
		equalizerOverlayOpen = false;
		vocoderOverlayOpen = false;
		showOverlays(actionOverlayOpen, effectsOverlayOpen, volumeOverlayOpen, pitchOverlayOpen, equalizerOverlayOpen, vocoderOverlayOpen);
	}

	private void showEqualizerOverlay() {
		actionOverlayOpen = false;
		effectsOverlayOpen = false;
		volumeOverlayOpen = false;
		pitchOverlayOpen = false;
		equalizerOverlayOpen = true;
		vocoderOverlayOpen = false;
		showOverlays(actionOverlayOpen, effectsOverlayOpen, volumeOverlayOpen, pitchOverlayOpen, equalizerOverlayOpen, vocoderOverlayOpen);
	}

	// =========================================
	// Public interface

	public void updateAdsAndRating() {
		// The rate reminder is disabled by the setting; otherwise it is enabled only when EarnFood
		// is not unlocked and blind mode is off. The banner uses that same unlocked and blind test
		// whatever the reminder setting is.
		if (!AppSettings.rateReminderEnabled) {
			RateReminder.disable(this);
		} else if (!EarnFood.isUnlocked() && !BlindMode.isEnabled(this)) {
			RateReminder.enable();
		} else {
			RateReminder.disable(this);
		}
		if (!EarnFood.isUnlocked() && !BlindMode.isEnabled(this)) {
			BannerHelper.show(this);
		} else {
			BannerHelper.hide(this);
		}
	}

	@Override
	public void stopPlaying() {
		// Called through MainActivityInterface. It does nothing unless the state is PLAYING, and
		// then stops silently.
		if (recordState == RecordState.PLAYING) {
			stop(false);
			hideOverlays();
		}
	}

	public void updateAppShortcutDescriptions() {
		// Builds the spoken descriptions for the three app buttons, asking AppShortcuts.getName
		// for slots 1 to 3 with "Not set yet" as the default text.
		String app_o_defaultShortcutText = "1, Run Application 1, " + AppShortcuts.getName(this, "Not set yet", 1) + ", use Set App option in Settings to change";
		String app_t_defaultShortcutText = "2, Run Application 2, " + AppShortcuts.getName(this, "Not set yet", 2) + ", use Set App option in Settings to change";
		String app_th_defaultShortcutText = "3, Run Application 3, " + AppShortcuts.getName(this, "Not set yet", 3) + ", use Set App option in Settings to change";
		ImageButton button = (ImageButton) findViewById(R.id.imageButton_App1);
		button.setContentDescription(app_o_defaultShortcutText);
		button = (ImageButton) findViewById(R.id.imageButton_App2);
		button.setContentDescription(app_t_defaultShortcutText);
		button = (ImageButton) findViewById(R.id.imageButton_App3);
		button.setContentDescription(app_th_defaultShortcutText);
	}
}
