package com.jalmetec.mp3.audio.recorder;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;
import com.jalmetec.utilitygeneral3.ActivityHelper;
import com.jalmetec.utilitygeneral3.AccessibilityChecker;
import com.jalmetec.utilitygeneral3.AudioGain;
import com.jalmetec.utilitygeneral3.DialogHelper;
import com.jalmetec.utilitygeneral3.FileUtils;
import com.jalmetec.utilitygeneral3.PlayStoreHelper;
import com.jalmetec.utilitygeneral3.PrefsListenerHelper;
import com.jalmetec.utilitygeneral3.RecorderPrefs;
import com.jalmetec.utilitygeneral3.ResourceIds;
import com.jalmetec.utilitygeneral3.ToastHelper;
import com.jalmetec.utilitygeneral3.VersionHelper;
import com.jalmetec.utilitygenericrecorder.MainService;
import com.jalmetec.utilitygenericrecorder.UtilityChooseCompressTypesActivity;
import com.jalmetec.utilitygenericrecorder.UtilityChooseThemeActivity;
import com.jalmetec.utilitygenericrecorder.UtilityStoreShoppingCartActivity;
import com.jalmetec.utilitygenericrecorder.VocoderPrefs;
import com.jalmetec.utilitygenericrecorder.GainControl;
import com.jalmetec.utilitygenericrecorder.AlwaysOnNotification;
import com.jalmetec.utilitygenericrecorder.RecorderIntents;
import com.jalmetec.utilitygenericrecorder.PreferenceUtils;
import com.jalmetec.utilitygenericrecorder.VoicePackStore;
import com.jalmetec.utilitygenericrecorder.HelpLauncher;
import com.jalmetec.utilitygenericrecorder.RecorderApplication;

import pub.devrel.easypermissions.sample.PermissionsActivity_for_AmazingMP3Recorder;

// This part wires the click listeners of the main, menu and help buttons, and holds the
// confirm-discard dialog. Members it uses that are declared elsewhere in the class:
//   private static final int folderButtonId
//   private static final int cloudFolderButtonId
//   private static final int imageButtonPhoneCallFolder
//   private static final int app1ButtonId
//   private static final int app2ButtonId
//   private static final int app3ButtonId
//   private static final int imageButtonWebsite
//   private static final int menuFacebookShareButtonId
//   private static final int menuFacebookLikeButtonId
//   private static final int imageButtonMenuAbout
//   private static final int actionId
//   private void hideRateAnimation()
//   private void openMp3Help()
//   private void applyMp3Settings()
//   private void openPhoneCallHelp()
//   private void applyPhoneCallHelpSettings()
//   private void toggleNotificationAlwaysOn()
//   private void openPhoneCallRecordingsFolder()
//   private void openRecordingsFolder()
//   private void applyRecordingSettings()
//   private void showSwipeUpHint()
//   private void openCloudFolder()
//   private void toggleSetting()
//   private void toggleSecondaryOption()
//   private void startHelper()
//   private void stopHelper()
//   private void runAppSlot(int i3)
//   private void consumeChangedFlags(boolean z3, PreferenceUtils n3)
//   public static void showToastIfActive(String s3)
public class MainActivity extends Activity {
	private static final int imageButtonEarDetect = R.id.imageButton_EarDetect;
	private static final int rateButtonId = R.id.imageButton_Rate;
	private static final int menuButtonId = R.id.imageButton_Menu;
	private static final int imageButtonMenuOverlayBackingButton = R.id.imageButton_MenuOverlayBackingButton;
	private static final int imageButtonMenuOverlayBackButton1 = R.id.imageButton_MenuOverlayBackButton1;
	private static final int imageButtonMenuOverlayBackButton2 = R.id.imageButton_MenuOverlayBackButton2;
	private static final int imageButtonMenuOverlayBackButton3 = R.id.imageButton_MenuOverlayBackButton3;
	private static final int imageButtonMenuOverlayBackButton4 = R.id.imageButton_MenuOverlayBackButton4;
	private static final int imageButtonMenuSettings = R.id.imageButton_MenuSettings;
	private static final int imageButtonMenuResetSettings = R.id.imageButton_MenuResetSettings;
	private static final int imageButtonMenuHelp = R.id.imageButton_MenuHelp;
	private static final int imageButtonMenuThemes = R.id.imageButton_MenuThemes;
	private static final int menuStoreButtonId = R.id.imageButton_MenuStore;
	private static final int imageButtonMenuDonate = R.id.imageButton_MenuDonate;
	private static final int imageButtonMenuDonate2 = R.id.imageButton_MenuDonate_2;
	private static final int imageButtonMenuRate = R.id.imageButton_MenuRate;
	private static final int imageButtonMenuOurApps = R.id.imageButton_MenuOurApps;
	private static final int imageButtonMenuEmailFeedback = R.id.imageButton_MenuEmailFeedback;
	private static final int imageButtonMenuHelpOverlayBackingButton = R.id.imageButton_MenuHelpOverlayBackingButton;
	private static final int imageButtonMenuHelpOverlayBackButton1 = R.id.imageButton_MenuHelpOverlayBackButton1;
	private static final int imageButtonMenuHelpOverlayBackButton2 = R.id.imageButton_MenuHelpOverlayBackButton2;
	private static final int imageButtonMenuHelpOverlayBackButton3 = R.id.imageButton_MenuHelpOverlayBackButton3;
	private static final int imageButtonMenuHelpOverlayBackButton4 = R.id.imageButton_MenuHelpOverlayBackButton4;
	private static final int buttonMenuHelpWhatsNew = R.id.button_MenuHelpWhatsNew;
	private static final int buttonMenuHelpMp3 = R.id.button_MenuHelpMP3;
	private static final int buttonMenuHelpPhoneCallRecorder = R.id.button_MenuHelpPhoneCallRecorder;
	private static final int buttonMenuHelpAnimations = R.id.button_MenuHelpAnimations;
	private static final int buttonMenuHelpOverview = R.id.button_MenuHelpOverview;
	private static final int buttonMenuHelpControls = R.id.button_MenuHelpControls;
	private static final int buttonMenuHelpRecordingsFolder = R.id.button_MenuHelpRecordingsFolder;
	private static final int buttonMenuHelpCloud = R.id.button_MenuHelpCloud;
	private static final int buttonMenuHelpGaming = R.id.button_MenuHelpGaming;
	private static final int buttonMenuHelpCosplay = R.id.button_MenuHelpCosplay;
	private static final int buttonMenuHelpBatteryOptimizers = R.id.button_MenuHelpBatteryOptimizers;
	private static final int buttonMenuHelpStereoRecording = R.id.button_MenuHelpStereoRecording;
	private static final int buttonMenuHelpEffects = R.id.button_MenuHelpEffects;
	private static final int buttonMenuHelpFaq = R.id.button_MenuHelpFAQ;
	private static final int buttonMenuHelpPermissions = R.id.button_MenuHelpPermissions;
	private static final int buttonMenuHelpForBlindUsers = R.id.button_MenuHelpForBlindUsers;
	private static final int buttonMenuHelpEmailFeedback = R.id.button_MenuHelpEmailFeedback;
	private static final int imageButtonPermissions = R.id.imageButton_Permissions;
	private static final int effectsButton = R.id.imageButton_Effects;
	private static final int imageButtonPowerControls = R.id.imageButton_PowerControls;
	private static final int imageButtonNotificationAlwaysOn = R.id.imageButton_NotificationAlwaysOn;
	private static final int imageButtonOverlayAlwaysOn = R.id.imageButton_OverlayAlwaysOn;
	private static final int autoCallRecordButtonId = R.id.imageButton_AutomaticPhoneCallRecord;
	public PreferenceUtils prefs = null;
	private AlwaysOnNotification alwaysOnNotification = null;
	private GainControl gainControl = null;
	private VoicePackStore voicePackStore = null;
	private VocoderPrefs vocoderPrefs = null;
	boolean startupDone = false;
	boolean resumedOnce = false;
	boolean menuVisible = false;
	boolean helpMenuVisible = false;
	boolean refreshPending = false;

	/** Wires up all main layout button listeners for the given PreferenceUtils instance. */
	private static void bindMainButtons(final MainActivity mainActivity, final PreferenceUtils adb_note_prefs_primary) {
		// The menu button opens the mp3 help through openMp3Help, not a menu method.
		mainActivity.findViewById(menuButtonId).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v)
			{
				// Every handler calls registerClick first, before any check or action; keep that
				// order in new handlers.
				ClickDelay.registerClick(mainActivity, adb_note_prefs_primary);
				mainActivity.openMp3Help();
			}
		});

		mainActivity.findViewById(imageButtonPermissions).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v)
			{
				ClickDelay.registerClick(mainActivity, adb_note_prefs_primary);
				PermissionsActivity_for_AmazingMP3Recorder.b(mainActivity);
			}
		});

		mainActivity.findViewById(effectsButton).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v)
			{
				ClickDelay.registerClick(mainActivity, adb_note_prefs_primary);
				// Every guarded button returns early when its block check is true; the click is
				// still registered first, so blocked taps count as clicks.
				if (ObjectLogger.blocksEffects(mainActivity)) {
					return;
				}

				mainActivity.toggleSecondaryOption();
			}
		});

		mainActivity.findViewById(imageButtonEarDetect).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v)
			{
				ClickDelay.registerClick(mainActivity, adb_note_prefs_primary);
				if (ObjectLogger.blocksEarDetect(mainActivity)) {
					return;
				}

				mainActivity.toggleSetting();
			}
		});

		mainActivity.findViewById(imageButtonPowerControls).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v)
			{
				ClickDelay.registerClick(mainActivity, adb_note_prefs_primary);
				if (ObjectLogger.blocksPowerControls(mainActivity)) {
					return;
				}

				// Changed flags are consumed before the permission check, so they are consumed
				// even when the click goes no further.
				mainActivity.consumeChangedFlags(false, adb_note_prefs_primary);
				// The power toggle is sent only if this check passes; otherwise the click ends
				// after the changed flags have been consumed.
				if (!PermissionsActivity_for_AmazingMP3Recorder.c(mainActivity, true)) {
					return;
				}

				MainService.sendPowerToggle(mainActivity);
			}
		});

		mainActivity.findViewById(imageButtonNotificationAlwaysOn).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v)
			{
				ClickDelay.registerClick(mainActivity, adb_note_prefs_primary);
				if (ObjectLogger.blocksNotificationAlwaysOn(mainActivity)) {
					return;
				}

				// Flags are consumed before the toggle is sent to the service.
				mainActivity.consumeChangedFlags(false, adb_note_prefs_primary);
				MainService.sendAlwaysOnToggle(mainActivity);
			}
		});

		mainActivity.findViewById(imageButtonOverlayAlwaysOn).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v)
			{
				ClickDelay.registerClick(mainActivity, adb_note_prefs_primary);
				if (ObjectLogger.blocksOverlayAlwaysOn(mainActivity)) {
					return;
				}

				// Flags are consumed before the permission gate, so this happens even if the
				// toggle does not run.
				mainActivity.consumeChangedFlags(false, adb_note_prefs_primary);

				// The second permission check runs only after the first one passes, so a failing
				// first check never triggers the second; the toggle runs only when both pass.
				boolean mandatoryPermissionsGranted = PermissionsActivity_for_AmazingMP3Recorder.a(mainActivity, true);
				boolean optionalPermissionsGranted = (mandatoryPermissionsGranted ? PermissionsActivity_for_AmazingMP3Recorder.b(mainActivity, true) : false);

				if (optionalPermissionsGranted) {
					mainActivity.toggleNotificationAlwaysOn();
				}
			}
		});


		mainActivity.findViewById(autoCallRecordButtonId).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v)
			{
				ClickDelay.registerClick(mainActivity, adb_note_prefs_primary);
				if (ObjectLogger.blocksAutoCallRecord(mainActivity)) {
					return;
				}

				// As on the overlay button, flags are consumed before the permission gate.
				mainActivity.consumeChangedFlags(false, adb_note_prefs_primary);

				// Same two-stage gate as the overlay button: the phone-call toggle is sent only
				// when both checks pass.
				boolean mandatoryPermissionsGranted = PermissionsActivity_for_AmazingMP3Recorder.a(mainActivity, true);

				boolean optionalPermissionsGranted = (mandatoryPermissionsGranted ? PermissionsActivity_for_AmazingMP3Recorder.b(mainActivity, true) : false);

				if (optionalPermissionsGranted) {
					MainService.sendPhoneCallToggle(mainActivity);
				}
			}
		});

		mainActivity.findViewById(rateButtonId).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v)
			{
				ClickDelay.registerClick(mainActivity, adb_note_prefs_primary);
				// The rate animation is hidden and overlays are dismissed before either branch
				// runs.
				mainActivity.hideRateAnimation();
				ActivityHelper.dismissOverlays(mainActivity);

				// With accessibility on, the recording settings are applied instead of showing the
				// rate prompt.
				if (AccessibilityChecker.isAccessibilityEnabled(mainActivity)) {
					mainActivity.applyRecordingSettings();
				} else {
					HelpLauncher.showRatePrompt(mainActivity);
				}
			}
		});
	}

	/** Wires up all help-page layout button listeners for the given PreferenceUtils instance. */
	private static void bindHelpButtons(final MainActivity mainActivity, final PreferenceUtils adb_note_prefs_primary) {
		// One listener instance is shared by the backing button and all four back buttons of the
		// help overlay, so they all behave the same.
		View.OnClickListener clickBackListener = new View.OnClickListener() {
			@Override public void onClick(View v)
			{
				ClickDelay.registerClick(mainActivity, adb_note_prefs_primary);
				mainActivity.applyPhoneCallHelpSettings();
			}
		};

		mainActivity.findViewById(imageButtonMenuHelpOverlayBackingButton).setOnClickListener(clickBackListener);
		mainActivity.findViewById(imageButtonMenuHelpOverlayBackButton1).setOnClickListener(clickBackListener);
		mainActivity.findViewById(imageButtonMenuHelpOverlayBackButton2).setOnClickListener(clickBackListener);
		mainActivity.findViewById(imageButtonMenuHelpOverlayBackButton3).setOnClickListener(clickBackListener);
		mainActivity.findViewById(imageButtonMenuHelpOverlayBackButton4).setOnClickListener(clickBackListener);

		mainActivity.findViewById(buttonMenuHelpWhatsNew).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v)
			{
				ClickDelay.registerClick(mainActivity, adb_note_prefs_primary);
				HelpLauncher.showWhatsNewHelp(mainActivity, R.layout.activity_help_view_flipper_helpwhatsnew);
			}
		});

		mainActivity.findViewById(buttonMenuHelpMp3).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v)
			{
				ClickDelay.registerClick(mainActivity, adb_note_prefs_primary);
				// The compress-types activity is started with the value 1.
				UtilityChooseCompressTypesActivity.start(mainActivity, 1);
			}
		});

		mainActivity.findViewById(buttonMenuHelpPhoneCallRecorder).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v)
			{
				ClickDelay.registerClick(mainActivity, adb_note_prefs_primary);
				HelpLauncher.showPhoneCallHelp(mainActivity, R.layout.activity_help_view_flipper_helpphonecallrecorder);
			}
		});

		mainActivity.findViewById(buttonMenuHelpCloud).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v)
			{
				ClickDelay.registerClick(mainActivity, adb_note_prefs_primary);
				HelpLauncher.showCloudHelp(mainActivity, R.layout.activity_help_view_flipper_helpcloud);
			}
		});

		mainActivity.findViewById(buttonMenuHelpGaming).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v)
			{
				ClickDelay.registerClick(mainActivity, adb_note_prefs_primary);
				HelpLauncher.showTopicHelp(mainActivity, R.layout.activity_help_view_flipper_helpgaming);
			}
		});

		mainActivity.findViewById(buttonMenuHelpCosplay).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v)
			{
				ClickDelay.registerClick(mainActivity, adb_note_prefs_primary);
				HelpLauncher.showTopicHelp(mainActivity, R.layout.activity_help_view_flipper_helpcosplay);
			}
		});

		mainActivity.findViewById(buttonMenuHelpBatteryOptimizers).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v)
			{
				ClickDelay.registerClick(mainActivity, adb_note_prefs_primary);
				HelpLauncher.showTopicHelp(mainActivity, R.layout.activity_help_view_flipper_helpbatteryoptimizers);
			}
		});

		mainActivity.findViewById(buttonMenuHelpStereoRecording).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v)
			{
				ClickDelay.registerClick(mainActivity, adb_note_prefs_primary);
				HelpLauncher.showTopicHelp(mainActivity, R.layout.activity_help_view_flipper_helpstereorecording);
			}
		});

		mainActivity.findViewById(buttonMenuHelpEffects).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v)
			{
				ClickDelay.registerClick(mainActivity, adb_note_prefs_primary);
				HelpLauncher.showTopicHelp(mainActivity, R.layout.activity_help_view_flipper_helpeffects);
			}
		});

		mainActivity.findViewById(buttonMenuHelpAnimations).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v)
			{
				ClickDelay.registerClick(mainActivity, adb_note_prefs_primary);

				// The last argument is false when accessibility is on and true otherwise; the null
				// argument is passed in both cases.
				if (AccessibilityChecker.isAccessibilityEnabled(mainActivity)) {
					HelpAnimationActivity.start(mainActivity, null, false);
				} else {
					HelpAnimationActivity.start(mainActivity, null, true);
				}
			}
		});

		mainActivity.findViewById(buttonMenuHelpOverview).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v)
			{
				ClickDelay.registerClick(mainActivity, adb_note_prefs_primary);
				HelpLauncher.showBasicHelp(mainActivity, R.layout.activity_help_view_flipper_helpoverview);
			}
		});

		mainActivity.findViewById(buttonMenuHelpControls).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v)
			{
				ClickDelay.registerClick(mainActivity, adb_note_prefs_primary);
				HelpLauncher.showBasicHelp(mainActivity, R.layout.activity_help_view_flipper_helpcontrols);
			}
		});

		mainActivity.findViewById(buttonMenuHelpRecordingsFolder).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v)
			{
				ClickDelay.registerClick(mainActivity, adb_note_prefs_primary);
				HelpLauncher.showBasicHelp(mainActivity, R.layout.activity_help_view_flipper_helpfolder);
			}
		});

		mainActivity.findViewById(buttonMenuHelpFaq).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v)
			{
				ClickDelay.registerClick(mainActivity, adb_note_prefs_primary);
				HelpLauncher.showFaqHelp(mainActivity, R.layout.activity_help_view_flipper_helpfaq);
			}
		});

		mainActivity.findViewById(buttonMenuHelpPermissions).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v)
			{
				ClickDelay.registerClick(mainActivity, adb_note_prefs_primary);
				PermissionsActivity_for_AmazingMP3Recorder.b(mainActivity);
			}
		});

		mainActivity.findViewById(buttonMenuHelpForBlindUsers).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v)
			{
				ClickDelay.registerClick(mainActivity, adb_note_prefs_primary);
				HelpLauncher.showBlindUsersHelp(mainActivity, R.layout.activity_help_view_flipper_helpblind);
			}
		});

		mainActivity.findViewById(buttonMenuHelpEmailFeedback).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v)
			{
				ClickDelay.registerClick(mainActivity, adb_note_prefs_primary);
				AudioGain.sendFeedbackEmail(mainActivity);
			}
		});
	}

	/** Wires up all menu layout button listeners for the given PreferenceUtils instance. */
	private static void bindMenuButtons(final MainActivity mainActivity, final PreferenceUtils adb_note_prefs_primary) {
		// One listener instance is shared by the backing button and all four back buttons of the
		// menu overlay.
		View.OnClickListener clickBackListener = new View.OnClickListener() {
			@Override public void onClick(View v)
			{
				ClickDelay.registerClick(mainActivity, adb_note_prefs_primary);
				mainActivity.applyMp3Settings();
			}
		};

		mainActivity.findViewById(imageButtonMenuOverlayBackingButton).setOnClickListener(clickBackListener);
		mainActivity.findViewById(imageButtonMenuOverlayBackButton1).setOnClickListener(clickBackListener);
		mainActivity.findViewById(imageButtonMenuOverlayBackButton2).setOnClickListener(clickBackListener);
		mainActivity.findViewById(imageButtonMenuOverlayBackButton3).setOnClickListener(clickBackListener);
		mainActivity.findViewById(imageButtonMenuOverlayBackButton4).setOnClickListener(clickBackListener);

		mainActivity.findViewById(imageButtonMenuSettings).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v)
			{
				ClickDelay.registerClick(mainActivity, adb_note_prefs_primary);
				// A null string is passed as the settings argument, with an explicit cast to pick
				// the matching overload.
				PreferenceUtils.openSettings(((Context)mainActivity), (String)null);
			}
		});

		mainActivity.findViewById(imageButtonMenuResetSettings).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v)
			{
				ClickDelay.registerClick(mainActivity, adb_note_prefs_primary);
				// The reset receives the primary prefs this method was bound with and false as its
				// third argument.
				PreferenceUtils.resetSettings(mainActivity, adb_note_prefs_primary, false);
			}
		});

		mainActivity.findViewById(imageButtonMenuHelp).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v)
			{
				ClickDelay.registerClick(mainActivity, adb_note_prefs_primary);
				mainActivity.openPhoneCallHelp();
			}
		});

		mainActivity.findViewById(imageButtonMenuThemes).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v)
			{
				ClickDelay.registerClick(mainActivity, adb_note_prefs_primary);
				UtilityChooseThemeActivity.start(mainActivity);
			}
		});

		mainActivity.findViewById(menuStoreButtonId).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v)
			{
				ClickDelay.registerClick(mainActivity, adb_note_prefs_primary);
				UtilityStoreShoppingCartActivity.openStore(mainActivity);
			}
		});

		// Both donate buttons share this one listener.
		View.OnClickListener clickDonateListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ClickDelay.registerClick(mainActivity, adb_note_prefs_primary);
				UtilityStoreShoppingCartActivity.openDonations(mainActivity);
			}
		};

		mainActivity.findViewById(imageButtonMenuDonate).setOnClickListener(clickDonateListener);
		mainActivity.findViewById(imageButtonMenuDonate2).setOnClickListener(clickDonateListener);

		mainActivity.findViewById(imageButtonMenuRate).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v)
			{
				ClickDelay.registerClick(mainActivity, adb_note_prefs_primary);

				// With accessibility on, the recording settings are applied instead of the rate
				// options.
				if (AccessibilityChecker.isAccessibilityEnabled(mainActivity)) {
					mainActivity.applyRecordingSettings();
				} else {
					HelpLauncher.showRateOptions(mainActivity);
				}
			}
		});

		mainActivity.findViewById(imageButtonMenuOurApps).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v)
			{
				ClickDelay.registerClick(mainActivity, adb_note_prefs_primary);
				PlayStoreHelper.openPublisherPage(mainActivity);
			}
		});

		mainActivity.findViewById(imageButtonMenuEmailFeedback).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v)
			{
				ClickDelay.registerClick(mainActivity, adb_note_prefs_primary);

				// With accessibility on, the feedback email is sent directly instead of showing
				// the feedback options.
				if (AccessibilityChecker.isAccessibilityEnabled(mainActivity)) {
					AudioGain.sendFeedbackEmail(mainActivity);
				} else {
					HelpLauncher.showFeedbackOptions(mainActivity);
				}
			}
		});

		mainActivity.findViewById(imageButtonWebsite).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v)
			{
				ClickDelay.registerClick(mainActivity, adb_note_prefs_primary);

				// This starts out true, so the failure toast is shown both when the string is null
				// and when openUrl returns false.
				boolean couldNotOpenUrl = true;
				String urlString = mainActivity.getString(R.string.url_menu_website_button);
				if (urlString != null) {
					couldNotOpenUrl = !ResourceIds.openUrl(mainActivity, urlString);
				}

				if (couldNotOpenUrl) {
					Toast.makeText(mainActivity, mainActivity.getString(R.string.url_menu_website_couldnotopen), Toast.LENGTH_LONG).show();
				}
			}
		});

		mainActivity.findViewById(menuFacebookShareButtonId).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v)
			{
				ClickDelay.registerClick(mainActivity, adb_note_prefs_primary);
				mainActivity.startHelper();
			}
		});

		mainActivity.findViewById(menuFacebookLikeButtonId).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v)
			{
				ClickDelay.registerClick(mainActivity, adb_note_prefs_primary);
				mainActivity.stopHelper();
			}
		});

		mainActivity.findViewById(imageButtonMenuAbout).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v)
			{
				ClickDelay.registerClick(mainActivity, adb_note_prefs_primary);
				// The display size is read into ww and wh before refreshDisplay runs; only the
				// version name reaches the toast.
				Point weh = PrefsListenerHelper.getDisplaySize(mainActivity);
				int ww = weh.x;
				int wh = weh.y;
				PrefsListenerHelper.refreshDisplay(mainActivity);
				String versionNumberString = VersionHelper.getVersionName(mainActivity);
				String usermsg = "Version: " + versionNumberString;
				// The toast is shown with a long duration and a value of 1000 ms.
				ToastHelper.show(mainActivity, usermsg, Toast.LENGTH_LONG, 1000L);
			}
		});
	}

	/** Wires up all action, folder and app slot button listeners for the given PreferenceUtils instance. */
	private static void bindModeButtons(final MainActivity mainActivity, final PreferenceUtils adb_note_prefs_primary) {
		// When the action is not blocked, clicking it only shows the swipe-up hint.
		mainActivity.findViewById(actionId).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v)
			{
				ClickDelay.registerClick(mainActivity, adb_note_prefs_primary);
				if (ObjectLogger.blocksAction(mainActivity)) {
					return;
				}

				mainActivity.showSwipeUpHint();
			}
		});

		mainActivity.findViewById(folderButtonId).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v)
			{
				ClickDelay.registerClick(mainActivity, adb_note_prefs_primary);
				if (ObjectLogger.blocksFolders(mainActivity)) {
					return;
				}

				// Opening the folder depends on the same check as the power button; a false result
				// ends the click without opening anything.
				if (!PermissionsActivity_for_AmazingMP3Recorder.c(mainActivity, true)) {
					return;
				}

				mainActivity.openRecordingsFolder();
			}
		});

		mainActivity.findViewById(cloudFolderButtonId).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v)
			{
				ClickDelay.registerClick(mainActivity, adb_note_prefs_primary);
				if (ObjectLogger.blocksFolders(mainActivity)) {
					return;
				}

				// Same gate as the recordings folder button.
				if (!PermissionsActivity_for_AmazingMP3Recorder.c(mainActivity, true)) {
					return;
				}

				mainActivity.openCloudFolder();
			}
		});

		mainActivity.findViewById(imageButtonPhoneCallFolder).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v)
			{
				ClickDelay.registerClick(mainActivity, adb_note_prefs_primary);
				if (ObjectLogger.blocksFolders(mainActivity)) {
					return;
				}

				// Same two-stage gate: the phone-call folder opens only when both permission
				// checks pass.
				boolean mandatoryPermissionsGranted = PermissionsActivity_for_AmazingMP3Recorder.a(mainActivity, true);

				boolean optionalPermissionsGranted = (mandatoryPermissionsGranted ? PermissionsActivity_for_AmazingMP3Recorder.b(mainActivity, true) : false);

				if (optionalPermissionsGranted) {
					mainActivity.openPhoneCallRecordingsFolder();
				}
			}
		});

		// The app slots are numbered from 1 to 3, and all three share the same block check.
		mainActivity.findViewById(app1ButtonId).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v)
			{
				ClickDelay.registerClick(mainActivity, adb_note_prefs_primary);
				if (ObjectLogger.blocksAppSlots(mainActivity)) {
					return;
				}

				mainActivity.runAppSlot(1);
			}
		});

		mainActivity.findViewById(app2ButtonId).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v)
			{
				ClickDelay.registerClick(mainActivity, adb_note_prefs_primary);
				if (ObjectLogger.blocksAppSlots(mainActivity)) {
					return;
				}

				mainActivity.runAppSlot(2);
			}
		});

		mainActivity.findViewById(app3ButtonId).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v)
			{
				ClickDelay.registerClick(mainActivity, adb_note_prefs_primary);
				if (ObjectLogger.blocksAppSlots(mainActivity)) {
					return;
				}

				mainActivity.runAppSlot(3);
			}
		});
	}

	/**
	 * Asks the user to confirm discarding the current recording. If nothing has been
	 * recorded yet, a message is shown instead.
	 */
	private static void confirmDiscard(final Context context)
	{
		// An empty recording state returns before any dialog is built, so a missing file name is
		// never read on this path.
		if (RecorderPrefs.isNothingRecorded(context)) {
			// SHOW "YOU HAVEN'T RECORDED ANYTHING YET"
			RecorderIntents voiceEffectsForRecordingBehaviour = RecorderApplication.voiceEffectsOf(context);
			// The message is passed on only if an instance is available; with null, this branch
			// returns without any feedback.
			if (voiceEffectsForRecordingBehaviour != null) {
				voiceEffectsForRecordingBehaviour.removeExtra(context.getString(R.string.primary_usermsg_discardfile_record_something_first));
			}

			return;
		}

		// SHOW DISCARD FILE DIALOG
		final String fileName = RecorderPrefs.getRecordingFileName(context);

		// A recorded name whose file no longer exists is treated like nothing recorded, and no
		// dialog is shown.
		if (!FileUtils.exists2(fileName)) {
			showToastIfActive(context.getString(R.string.primary_usermsg_discardfile_record_something_first));
			return;
		}

		String titleString = context.getText(R.string.primary_usermsg_discardfile_discard).toString();

		// An empty FrameLayout is set as the view, so the dialog shows only the title and the two
		// buttons.
		FrameLayout view  = new FrameLayout(context);
		AlertDialog.Builder builder = DialogHelper.createBuilder(context);
		builder.setView(view);
		builder.setTitle(titleString);
		// This listener is a placeholder so the OK button exists; the real handler is attached
		// after show().
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which)
			{
				// no need to do anything here because we set this onClick listener again below to prevent dialog committing
			}
		});

		// Cancel only closes the dialog and the file stays untouched.
		builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

		// getButton() returns the dialog's buttons only once the dialog is shown, so create() and
		// show() must come before the listener override below.
		final AlertDialog dialog = builder.create();
		dialog.show();

		//overrides the positiveButton onClick listener so we can intercept the commit
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				// The file is checked again at confirm time because it can disappear while the
				// dialog is open; in that case the user gets the nothing-recorded message instead
				// of a discard request.
				if (!FileUtils.exists2(fileName)) {
					RecorderIntents voiceEffectsForRecordingBehaviour = RecorderApplication.voiceEffectsOf(context);
					if (voiceEffectsForRecordingBehaviour != null) {
						voiceEffectsForRecordingBehaviour.removeExtra(context.getString(R.string.primary_usermsg_discardfile_record_something_first));
					}
				} else {
					// Action code 5 is sent to the service along with the file name checked above;
					// the dialog then closes whichever branch ran.
					MainService.sendAction(context, 5, fileName, null);
				}

				dialog.dismiss();
			}
		});
	}
}
