package com.jalmetec.mp3.audio.recorder;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Toast;
import com.jalmetec.utilitygeneral3.ActivityLifecycleHelper;
import com.jalmetec.utilitygeneral3.AppInitializer;
import com.jalmetec.utilitygeneral3.FileLocations;
import com.jalmetec.utilitygeneral3.FileManagerLauncher;
import com.jalmetec.utilitygeneral3.HelpPrefs;
import com.jalmetec.utilitygeneral3.RingtoneHelper;
import com.jalmetec.utilitygeneral3.StateSaver;
import com.jalmetec.utilitygeneral3.WindowHelper;
import com.jalmetec.utilitygenericrecorder.AppStartHelp;
import com.jalmetec.utilitygenericrecorder.AlwaysOnNotification;
import com.jalmetec.utilitygenericrecorder.ButtonEarDetectPrefs;
import com.jalmetec.utilitygenericrecorder.ButtonEffectsPrefs;
import com.jalmetec.utilitygenericrecorder.EffectsNoiseGateDialog;
import com.jalmetec.utilitygenericrecorder.EqualizerBands;
import com.jalmetec.utilitygenericrecorder.GainControl;
import com.jalmetec.utilitygenericrecorder.MainService;
import com.jalmetec.utilitygenericrecorder.PitchPrefs;
import com.jalmetec.utilitygenericrecorder.RecorderConfig;
import com.jalmetec.utilitygenericrecorder.RecorderSettings;
import com.jalmetec.utilitygenericrecorder.UtilityChooseEffectsVoiceChangerActivity;
import com.jalmetec.utilitygenericrecorder.UtilityChooseEffectsWaveformActivity;
import com.jalmetec.utilitygenericrecorder.UtilityStoreShoppingCartActivity;
import com.jalmetec.utilitygenericrecorder.VoiceActivityDetectDialog;

import pub.devrel.easypermissions.sample.PermissionsActivity_for_AmazingMP3Recorder;
import resources.generated.shared.app.main.values.Ids;
import resources.generated.shared.app.main.values.Layouts;
import resources.generated.shared.app.main.values.Strings;

public class MainActivity extends Activity {

    private static final int APP_BACKGROUND_LAYOUT =
            Ids.layout_AppBackground;

    private static final int textTimeId =
            Ids.textView_Time;

    private static final int overlayDateButtonId =
            Ids.imageButton_overlayDate;
    private static final int overlayTimeButtonId =
            Ids.imageButton_overlayTime;
    private static final int earDetectButtonId =
            Ids.imageButton_EarDetect;
    private static final int folderButtonId =
            Ids.imageButton_Folder;
    private static final int cloudFolderButtonId =
            Ids.imageButton_CloudFolder;
    private static final int imageButtonPhoneCallFolder =
            Ids.imageButton_PhoneCallFolder;
    private static final int rateButtonId =
            Ids.imageButton_Rate;
    private static final int app1ButtonId =
            Ids.imageButton_App1;
    private static final int app2ButtonId =
            Ids.imageButton_App2;
    private static final int app3ButtonId =
            Ids.imageButton_App3;
    private static final int menuButtonId =
            Ids.imageButton_Menu;
    private static final int imageButtonMenuResetSettings =
            Ids.imageButton_MenuResetSettings;
    private static final int menuFacebookShareButtonId =
            Ids.imageButton_MenuFacebookShare;
    private static final int menuFacebookLikeButtonId =
            Ids.imageButton_MenuFacebookLike;
    private static final int buttonMenuHelpWhatsNew =
            Ids.button_MenuHelpWhatsNew;
    private static final int buttonMenuHelpAnimations =
            Ids.button_MenuHelpAnimations;
    private static final int buttonMenuHelpControls =
            Ids.button_MenuHelpControls;
    private static final int buttonMenuHelpRecordingsFolder =
            Ids.button_MenuHelpRecordingsFolder;
    private static final int buttonMenuHelpCloud =
            Ids.button_MenuHelpCloud;
    private static final int buttonMenuHelpGaming =
            Ids.button_MenuHelpGaming;
    private static final int buttonMenuHelpCosplay =
            Ids.button_MenuHelpCosplay;
    private static final int buttonMenuHelpStereoRecording =
            Ids.button_MenuHelpStereoRecording;
    private static final int buttonMenuHelpEffects =
            Ids.button_MenuHelpEffects;

    private static final int imageButtonActionsRingtoneOverlayBackingButton =
            Ids.imageButton_ActionsRingtoneOverlayBackingButton;
    private static final int imageButtonActionsRingtoneOverlayBackButton1 =
            Ids.imageButton_ActionsRingtoneOverlayBackButton1;
    private static final int imageButtonActionsRingtoneOverlayBackButton2 =
            Ids.imageButton_ActionsRingtoneOverlayBackButton2;
    private static final int imageButtonActionsRingtoneOverlayBackButton3 =
            Ids.imageButton_ActionsRingtoneOverlayBackButton3;
    private static final int imageButtonActionsRingtoneOverlayBackButton4 =
            Ids.imageButton_ActionsRingtoneOverlayBackButton4;
    private static final int imageButtonActionsRingtoneOverlayBackButton5 =
            Ids.imageButton_ActionsRingtoneOverlayBackButton5;
    private static final int imageButtonActionsRingtoneOverlayBackButton6 =
            Ids.imageButton_ActionsRingtoneOverlayBackButton6;
    private static final int imageButtonActionsRingtoneOverlayBackButton7 =
            Ids.imageButton_ActionsRingtoneOverlayBackButton7;
    private static final int imageButtonActionsRingtoneOverlayBackButton8 =
            Ids.imageButton_ActionsRingtoneOverlayBackButton8;
    private static final int imageButtonActionsRingtoneOverlayBackButton9 =
            Ids.imageButton_ActionsRingtoneOverlayBackButton9;
    private static final int buttonActionsRingtoneRingtone =
            Ids.button_ActionsRingtoneRingtone;
    private static final int buttonActionsRingtoneNotification =
            Ids.button_ActionsRingtoneNotification;
    private static final int alarmButtonId =
            Ids.button_ActionsRingtoneAlarm;

    private static final int effectsOverlayBackingButtonId =
            Ids.imageButton_EffectsOverlayBackingButton;
    private static final int effectsOverlayBackButton1Id =
            Ids.imageButton_EffectsOverlayBackButton1;
    private static final int effectsOverlayBackButton2Id =
            Ids.imageButton_EffectsOverlayBackButton2;
    private static final int effectsOverlayBackButton3Id =
            Ids.imageButton_EffectsOverlayBackButton3;

    /**
     * Created in onCreate before the listeners are bound; the listeners capture this reference, so
     * it is not replaced later.
     */
    public RecorderSettings recorder = null;

    private GainControl displayController = null;
    private AlwaysOnNotification alwaysOnNotification = null;

    /**
     * Event-clock time of the previous headset button release, compared against the next release
     * to detect a double press.
     */
    private long lastKeyUpTime = 0L;
    private long lastKeyDownTime = 0L;

    boolean changedPitch = false;
    boolean changedEqualizer = false;
    boolean changedNoiseGate = false;
    boolean changedVoiceActivityDetect = false;
    boolean changedVoiceChanger = false;
    boolean changedVocoder = false;
    boolean changedWaveform = false;
    boolean changedPermissions = false;

    /**
     * Static, so the flag outlives this instance and is seen by the next one created in the same
     * process.
     */
    private static boolean finishPending = false;
    /**
     * Static like finishPending. It marks that the start-up help has been launched, so the next
     * resume checks its outcome instead of launching it again.
     */
    private static boolean helpPending = false;

    private boolean focusRequested = false;

    private SensorManager sensorManager = null;
    private Sensor proximitySensor = null;
    private SensorEventListener proximityListener = null;

    private com.anjlab.android.iab.v3.c billingProcessor = null;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Checked before any layout or setup work, so an instance that should not run finishes
        // without creating views, folders or a billing processor.
        if (LaunchGuard.shouldFinish(this)) {
            finish();
            return;
        }
        // 0 and 1 are the platform's landscape and portrait orientation constants.
        if (RecorderSettings.isLandscape(this)) {
            setRequestedOrientation(0);
        } else {
            setRequestedOrientation(1);
        }
        // The layout must be inflated before initializeViews and the bind step look up views by
        // id.
        setContentView(Layouts.activity_main);
        WindowHelper.setup(this);
        UtilityStoreShoppingCartActivity.prepareStore(this, true);
        AppInitializer.initialize(this);
        FileLocations.ensureFolder((Context) this, FileLocations.FolderType.RECORDINGS_FOLDER);
        initializeViews();
        AppSetup.run(this);
        // Must run before bindAllListeners, because the listeners capture the recorder field by
        // value at bind time.
        createRecorderSettings();
        bindAllListeners(this, recorder);
        ActivityLifecycleHelper.init(this);
        ActivityLifecycleHelper.onCreate(this);
        billingProcessor = UtilityStoreShoppingCartActivity.createBillingProcessor(this);
    }

    @Override
    public void onDestroy() {
        releaseResources();
        // Read into a local and null the field after release, so a second onDestroy cannot release
        // the same processor twice.
        com.anjlab.android.iab.v3.c processor = billingProcessor;
        if (processor != null) {
            UtilityStoreShoppingCartActivity.releaseBillingProcessor(processor);
            billingProcessor = null;
        }
        // Resources and billing are released before the superclass tears the activity down.
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 79 is the headset hook button
        if (RecorderSettings.isHeadsetButtonEnabled(recorder) && keyCode == 79) {
            // Returning true consumes the press, so the system does not also act on the headset
            // button while the activity handles it.
            lastKeyDownTime = event.getEventTime();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Every key release is tracked, including keys that are not the headset button.
        ClickTracker.trackKey(this, recorder);
        if (RecorderSettings.isHeadsetButtonEnabled(recorder) && keyCode == 79) {
            long eventTime = event.getEventTime();
            // Double press, long press or single press of the headset button
            if (eventTime - lastKeyUpTime < 800L) {
                consumeChangedFlags(false, recorder);
                MainService.onHeadsetDoubleClick(this, true);
            } else if (eventTime - event.getDownTime() >= 1000L) {
                consumeChangedFlags(false, recorder);
                MainService.onHeadsetLongPress(this, true);
            } else {
                handleHeadsetSingleClick(this, eventTime);
            }
            // Updated on every branch so the double-press window always starts at the most recent
            // release.
            lastKeyUpTime = eventTime;
            // Consumed here so the default handler does not receive the headset release.
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onPause() {
        // State is saved after the superclass pause, and the timer, sensor, wake lock and receiver
        // are stopped so nothing keeps running while paused.
        super.onPause();
        StateSaver.save(this, RecorderConfig.current());
        stopUiTimer();
        consumeChangedFlags(false, recorder);
        unregisterEarDetectSensor();
        pauseStatusUpdates();
        releaseWakeLock();
        unregisterBroadcastReceiver();
        saveState();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared on every resume so a focus request can be made again for this foreground period.
        focusRequested = false;
        // Registered before the early returns, so it is active even when this resume ends in
        // finish() or help. The matching unregister is in onPause.
        registerBroadcastReceiver();
        // Set by another instance through the static flag. The activity closes on its next resume
        // instead of redrawing.
        if (finishPending) {
            finishPending = false;
            finish();
            return;
        }
        // The second resume after help was launched. The help animation is shown only if the help
        // is still marked unseen, and the refresh is skipped in that case.
        if (helpPending) {
            helpPending = false;
            if (!HelpPrefs.isHelpSeen(this)) {
                HelpAnimationActivity.show(this, null, true);
                return;
            }
        } else if (AppStartHelp.showIfNeeded(this)) {
            helpPending = true;
            return;
        }
        // Runs only when no finish or help redirect happened. The refresh comes before the timers,
        // sensor and status updates that read the UI.
        refreshLayout(this);
        refreshButtons();
        // true marks this as the resume-time application of the saved ear-detect setting;
        // toggleEarDetect passes false.
        applyEarDetect(ButtonEarDetectPrefs.isEnabled(this), true);
        consumeChangedFlags(false, recorder);
        updateTimeDisplay();
        updateStatusDisplay();
        refreshRecordingState();
        registerEarDetectSensor();
        resumeStatusUpdates();
        updateAppButtons((Context) this);
        startUiTimer();
        // Called last, after the UI and listeners are ready.
        MainService.notifyActivityResumed(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        ActivityLifecycleHelper.onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        ActivityLifecycleHelper.onStop(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 0 is MotionEvent.ACTION_DOWN, so each touch gesture is tracked once rather than once per
        // move or up event.
        if (event.getAction() == 0) {
            ClickTracker.trackTouch(this, recorder);
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    private void reapplyWindowSetup() {
        WindowHelper.refresh(this, true);
    }

    private void openMainMenu() {
        displayMainMenu();
        // The swipe hint only appears after the help has been seen and while hints are not
        // disabled in the settings.
        if (HelpPrefs.isHelpSeen(this) && !RecorderSettings.isSwipeHintDisabled(recorder)) {
            // A duration of 0 is Toast.LENGTH_SHORT.
            Toast.makeText(this, getString(Strings.toast_swipe_up_to_find_buttons), 0).show();
        }
    }

    private void closeMainMenu() {
        // true is passed when leaving an overlay; direct actions pass false.
        consumeChangedFlags(true, recorder);
    }

    private void openRingtoneActions() {
        displayRingtoneActions();
        if (HelpPrefs.isHelpSeen(this) && !RecorderSettings.isSwipeHintDisabled(recorder)) {
            Toast.makeText(this, getString(Strings.toast_swipe_down_to_find_buttons), 0).show();
        }
    }

    private void enableRecordingUiAgain() {
        consumeChangedFlags(true, recorder);
    }

    private void openCloudFolder() {
        consumeChangedFlags(false, recorder);
        // A null path falls back to the file manager's default folder, with the same view mode.
        String path = FileLocations.getFolderPath(this, FileLocations.FolderType.CLOUD_FOLDER);
        int mode = RecorderSettings.getFolderViewMode(recorder);
        if (path == null) {
            FileManagerLauncher.openDefaultFolder(this, mode);
        } else {
            FileManagerLauncher.openFolder(this, path, mode);
        }
    }

    private void toggleEarDetect() {
        // The preference is read back after writing, so the applied value always matches what was
        // stored.
        ButtonEarDetectPrefs.setEnabled(this, !ButtonEarDetectPrefs.isEnabled(this));
        applyEarDetect(ButtonEarDetectPrefs.isEnabled(this), false);
        consumeChangedFlags(false, recorder);
    }

    private void handleEffectsButton() {
        // First press only switches effects on; later presses open the effects overlay
        if (!ButtonEffectsPrefs.isEnabled(this)) {
            ButtonEffectsPrefs.setEnabled(this, true);
            Toast.makeText(this, getEffectsStatusText(), 0).show();
            consumeChangedFlags(false, recorder);
            return;
        }
        displayEffectsOverlay();
        if (HelpPrefs.isHelpSeen(this) && !RecorderSettings.isSwipeHintDisabled(recorder)) {
            Toast.makeText(this, getString(Strings.toast_swipe_up_to_find_buttons), 0).show();
        }
    }

    private void closeEffectsOverlay() {
        consumeChangedFlags(true, recorder);
    }

    private void disableSecondaryOption() {
        ButtonEffectsPrefs.setEnabled(this, false);
        Toast.makeText(this, getEffectsStatusText(), 0).show();
        consumeChangedFlags(false, recorder);
    }

    private void decreaseFirstLevel() {
        // No bounds are applied here; the new level is the stored level minus one, passed on as
        // is.
        EqualizerBands.setLevel(this, 0, EqualizerBands.getLevel(this, 0) - 1);
        updateFirstLevelDisplay(this, true);
    }

    private void increaseFirstLevel() {
        EqualizerBands.setLevel(this, 0, EqualizerBands.getLevel(this, 0) + 1);
        updateFirstLevelDisplay(this, true);
    }

    private void decreaseSecondLevel() {
        EqualizerBands.setLevel(this, 1, EqualizerBands.getLevel(this, 1) - 1);
        updateSecondLevelDisplay(this, true);
    }

    private void increaseSecondLevel() {
        EqualizerBands.setLevel(this, 1, EqualizerBands.getLevel(this, 1) + 1);
        updateSecondLevelDisplay(this, true);
    }

    private void decreaseThirdLevel() {
        EqualizerBands.setLevel(this, 2, EqualizerBands.getLevel(this, 2) - 1);
        updateThirdLevelDisplay(this, true);
    }

    private void increaseThirdLevel() {
        EqualizerBands.setLevel(this, 2, EqualizerBands.getLevel(this, 2) + 1);
        updateThirdLevelDisplay(this, true);
    }

    private void showResetConfirmation() {
        // The overlay is shown before its values are drawn. A null prefix means no "Reset to"
        // message.
        displayEqualizerOverlay();
        updateEqualizerDisplay(this, null);
    }

    private void closeEqualizerOverlay() {
        consumeChangedFlags(true, recorder);
    }

    private void resetAllLevels() {
        // All three bands go back to level 5, and the display is told they were reset.
        EqualizerBands.setLevel(this, 0, 5);
        EqualizerBands.setLevel(this, 1, 5);
        EqualizerBands.setLevel(this, 2, 5);
        updateEqualizerDisplay(this, "Reset to ");
    }

    private void hideMenuOverlay() {
        displayPitchOverlay();
        updatePitchDisplay((Activity) this, (String) null);
    }

    private void showMenuOverlay() {
        consumeChangedFlags(true, recorder);
    }

    private void decrementSavedCount() {
        // Lowers the stored pitch by one with no bounds applied here, then redraws with no message
        // prefix.
        PitchPrefs.setPitch(this, PitchPrefs.getPitch(this) - 1);
        updatePitchDisplay((Activity) this, (String) null);
    }

    private static void bindRingtoneOverlayListeners(MainActivity activity, RecorderSettings settings) {
        // One shared listener for the backing button and all nine back buttons; every one of them
        // closes the ringtone overlay the same way.
        android.view.View.OnClickListener ringtoneClickListener = new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {
                ClickTracker.trackClick(activity, settings);
                activity.enableRecordingUiAgain();
            }
        };
        activity.findViewById(imageButtonActionsRingtoneOverlayBackingButton)
                .setOnClickListener(ringtoneClickListener);
        activity.findViewById(imageButtonActionsRingtoneOverlayBackButton1)
                .setOnClickListener(ringtoneClickListener);
        activity.findViewById(imageButtonActionsRingtoneOverlayBackButton2)
                .setOnClickListener(ringtoneClickListener);
        activity.findViewById(imageButtonActionsRingtoneOverlayBackButton3)
                .setOnClickListener(ringtoneClickListener);
        activity.findViewById(imageButtonActionsRingtoneOverlayBackButton4)
                .setOnClickListener(ringtoneClickListener);
        activity.findViewById(imageButtonActionsRingtoneOverlayBackButton5)
                .setOnClickListener(ringtoneClickListener);
        activity.findViewById(imageButtonActionsRingtoneOverlayBackButton6)
                .setOnClickListener(ringtoneClickListener);
        activity.findViewById(imageButtonActionsRingtoneOverlayBackButton7)
                .setOnClickListener(ringtoneClickListener);
        activity.findViewById(imageButtonActionsRingtoneOverlayBackButton8)
                .setOnClickListener(ringtoneClickListener);
        activity.findViewById(imageButtonActionsRingtoneOverlayBackButton9)
                .setOnClickListener(ringtoneClickListener);

        activity.findViewById(buttonActionsRingtoneRingtone)
                .setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View view) {
                        ClickTracker.trackClick(activity, settings);
                        // Flags are consumed before the permission check, so they are cleared even
                        // when the assignment is abandoned.
                        activity.consumeChangedFlags(false, settings);
                        // If the permission check returns false, the click ends here without
                        // assigning. This lets the permission flow run first.
                        if (!PermissionsActivity_for_AmazingMP3Recorder.d(activity, true)) {
                            return;
                        }
                        MainActivity.assignRingtone(activity, RingtoneHelper.RingtoneType.RINGTONES);
                    }
                });
        activity.findViewById(buttonActionsRingtoneNotification)
                .setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View view) {
                        ClickTracker.trackClick(activity, settings);
                        activity.consumeChangedFlags(false, settings);
                        if (!PermissionsActivity_for_AmazingMP3Recorder.d(activity, true)) {
                            return;
                        }
                        MainActivity.assignRingtone(activity, RingtoneHelper.RingtoneType.NOTIFICATIONS);
                    }
                });
        activity.findViewById(alarmButtonId)
                .setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View view) {
                        ClickTracker.trackClick(activity, settings);
                        activity.consumeChangedFlags(false, settings);
                        if (!PermissionsActivity_for_AmazingMP3Recorder.d(activity, true)) {
                            return;
                        }
                        MainActivity.assignRingtone(activity, RingtoneHelper.RingtoneType.ALARMS);
                    }
                });
    }

    private static void bindEffectsOverlayListeners(MainActivity activity, RecorderSettings settings) {
        // The backing button and the six back buttons all share this listener, which closes the
        // effects overlay.
        android.view.View.OnClickListener effectsClickListener = new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {
                ClickTracker.trackClick(activity, settings);
                activity.closeEffectsOverlay();
            }
        };
        activity.findViewById(effectsOverlayBackingButtonId)
                .setOnClickListener(effectsClickListener);
        activity.findViewById(effectsOverlayBackButton1Id)
                .setOnClickListener(effectsClickListener);
        activity.findViewById(effectsOverlayBackButton2Id)
                .setOnClickListener(effectsClickListener);
        activity.findViewById(effectsOverlayBackButton3Id)
                .setOnClickListener(effectsClickListener);
        activity.findViewById(imageButtonEffectsOverlayBackButton4)
                .setOnClickListener(effectsClickListener);
        activity.findViewById(imageButtonEffectsOverlayBackButton5)
                .setOnClickListener(effectsClickListener);
        activity.findViewById(imageButtonEffectsOverlayBackButton6)
                .setOnClickListener(effectsClickListener);

        activity.findViewById(imageButtonEffectsTurnOff)
                .setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View view) {
                        ClickTracker.trackClick(activity, settings);
                        activity.disableSecondaryOption();
                    }
                });

        activity.findViewById(effectsVolumeButtonId)
                .setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View view) {
                        ClickTracker.trackClick(activity, settings);
                        activity.refreshPhoneCallDisplay();
                    }
                });
        activity.findViewById(imageButtonEffectsVolumeOverlayBackButton)
                .setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View view) {
                        ClickTracker.trackClick(activity, settings);
                        activity.applyPhoneCallSettings();
                    }
                });
        activity.findViewById(imageButtonEffectsVolumeUp)
                .setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View view) {
                        ClickTracker.trackClick(activity, settings);
                        activity.incrementCounterThree();
                    }
                });
        activity.findViewById(imageButtonEffectsVolumeDown)
                .setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View view) {
                        ClickTracker.trackClick(activity, settings);
                        activity.decrementCounterThree();
                    }
                });
        activity.findViewById(buttonEffectsVolumeReset)
                .setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View view) {
                        ClickTracker.trackClick(activity, settings);
                        activity.resetCounterThree();
                    }
                });

        activity.findViewById(effectsPitchButtonId)
                .setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View view) {
                        ClickTracker.trackClick(activity, settings);
                        activity.hideMenuOverlay();
                    }
                });
        activity.findViewById(imageButtonEffectsPitchOverlayBackButton)
                .setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View view) {
                        ClickTracker.trackClick(activity, settings);
                        activity.showMenuOverlay();
                    }
                });
        activity.findViewById(imageButtonEffectsPitchUp)
                .setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View view) {
                        ClickTracker.trackClick(activity, settings);
                        activity.incrementCounterOne();
                    }
                });
        activity.findViewById(imageButtonEffectsPitchDown)
                .setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View view) {
                        ClickTracker.trackClick(activity, settings);
                        activity.decrementSavedCount();
                    }
                });
        activity.findViewById(buttonEffectsPitchReset)
                .setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View view) {
                        ClickTracker.trackClick(activity, settings);
                        activity.resetCounterOne();
                    }
                });

        activity.findViewById(effectsEqualizerButtonId)
                .setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View view) {
                        ClickTracker.trackClick(activity, settings);
                        // While the guard is locked, the click is tracked but the equalizer
                        // overlay does not open.
                        if (ActionGuard.isLocked(activity)) {
                            return;
                        }
                        activity.showResetConfirmation();
                    }
                });
        activity.findViewById(imageButtonEffectsEqualizerOverlayBackButton)
                .setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View view) {
                        ClickTracker.trackClick(activity, settings);
                        activity.closeEqualizerOverlay();
                    }
                });
        activity.findViewById(imageButtonEffectsEqualizerBand0Up)
                .setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View view) {
                        ClickTracker.trackClick(activity, settings);
                        activity.increaseFirstLevel();
                    }
                });
        activity.findViewById(imageButtonEffectsEqualizerBand0Down)
                .setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View view) {
                        ClickTracker.trackClick(activity, settings);
                        activity.decreaseFirstLevel();
                    }
                });
        activity.findViewById(imageButtonEffectsEqualizerBand1Up)
                .setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View view) {
                        ClickTracker.trackClick(activity, settings);
                        activity.increaseSecondLevel();
                    }
                });
        activity.findViewById(imageButtonEffectsEqualizerBand1Down)
                .setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View view) {
                        ClickTracker.trackClick(activity, settings);
                        activity.decreaseSecondLevel();
                    }
                });
        activity.findViewById(imageButtonEffectsEqualizerBand2Up)
                .setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View view) {
                        ClickTracker.trackClick(activity, settings);
                        activity.increaseThirdLevel();
                    }
                });
        activity.findViewById(imageButtonEffectsEqualizerBand2Down)
                .setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View view) {
                        ClickTracker.trackClick(activity, settings);
                        activity.decreaseThirdLevel();
                    }
                });
        activity.findViewById(buttonEffectsEqualizerReset)
                .setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View view) {
                        ClickTracker.trackClick(activity, settings);
                        activity.resetAllLevels();
                    }
                });

        activity.findViewById(imageButtonEffectsVocodeOverlayBackButton)
                .setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View view) {
                        ClickTracker.trackClick(activity, settings);
                        activity.closeVocodeOverlay();
                    }
                });
        activity.findViewById(effectsVocodeButtonId)
                .setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View view) {
                        ClickTracker.trackClick(activity, settings);
                        activity.refreshOverviewDisplay();
                    }
                });
        activity.findViewById(imageButtonEffectsVocodeUp)
                .setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View view) {
                        ClickTracker.trackClick(activity, settings);
                        activity.incrementCounterTwo();
                    }
                });
        activity.findViewById(imageButtonEffectsVocodeDown)
                .setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View view) {
                        ClickTracker.trackClick(activity, settings);
                        activity.decrementCounterTwo();
                    }
                });
        activity.findViewById(buttonEffectsVocodeReset)
                .setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View view) {
                        ClickTracker.trackClick(activity, settings);
                        activity.resetCounterTwo();
                    }
                });

        activity.findViewById(effectsNoiseGateButtonId)
                .setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View view) {
                        ClickTracker.trackClick(activity, settings);
                        activity.consumeChangedFlags(false, settings);
                        // The dialog can be null, in which case there is nothing to listen to.
                        // Otherwise the effect buttons are redrawn when it is dismissed, so they
                        // show the setting chosen in it.
                        android.app.Dialog dialog = EffectsNoiseGateDialog.createAndShow(activity);
                        if (dialog != null) {
                            dialog.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(android.content.DialogInterface dialogInterface) {
                                    activity.updateEffectButtons();
                                }
                            });
                        }
                    }
                });
        activity.findViewById(effectsVadId)
                .setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View view) {
                        ClickTracker.trackClick(activity, settings);
                        activity.consumeChangedFlags(false, settings);
                        // Same pattern as the noise gate: handle a null dialog, and refresh the
                        // effect buttons when it is dismissed.
                        android.app.Dialog dialog = VoiceActivityDetectDialog.createDialog(activity);
                        if (dialog != null) {
                            dialog.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(android.content.DialogInterface dialogInterface) {
                                    activity.updateEffectButtons();
                                }
                            });
                        }
                    }
                });
        activity.findViewById(effectsVoiceChangerButtonId)
                .setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View view) {
                        ClickTracker.trackClick(activity, settings);
                        // The change is made in a separate activity. No refresh is tied to this
                        // click; the resume that follows redraws the buttons.
                        UtilityChooseEffectsVoiceChangerActivity.launch(activity);
                    }
                });
        activity.findViewById(effectsWaveformButtonId)
                .setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View view) {
                        ClickTracker.trackClick(activity, settings);
                        UtilityChooseEffectsWaveformActivity.launch((android.content.Context) activity);
                    }
                });
    }

}
