package com.jalmetec.mp3.audio.recorder;
import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.widget.ImageButton;
import android.widget.Toast;
import com.jalmetec.utilitygeneral3.AccessibilityChecker;
import com.jalmetec.utilitygeneral3.FileLocations;
import com.jalmetec.utilitygeneral3.RecorderPrefs;
import com.jalmetec.utilitygeneral3.FileManagerLauncher;
import com.jalmetec.utilitygenericrecorder.MainService;
import com.jalmetec.utilitygenericrecorder.OverlayButtonService;
import com.jalmetec.utilitygenericrecorder.PitchPrefs;
import com.jalmetec.utilitygenericrecorder.VocoderPrefs;
import com.jalmetec.utilitygenericrecorder.GainControl;
import com.jalmetec.utilitygenericrecorder.AlwaysOnNotification;
import com.jalmetec.utilitygenericrecorder.OverlayButtonHelper;
import com.jalmetec.utilitygenericrecorder.PhoneCallHelper;
import com.jalmetec.utilitygenericrecorder.PowerControlSettings;
import com.jalmetec.utilitygenericrecorder.RateState;
import com.jalmetec.utilitygenericrecorder.RecorderSettings;
import com.jalmetec.utilitygenericrecorder.VoicePackStore;
import com.jalmetec.utilitygenericrecorder.FreeTrialStarter;
import com.jalmetec.utilitygenericrecorder.WaveformPackStore;
import com.jalmetec.utilitygenericrecorder.ThemeManager;
import com.jalmetec.utilitygenericrecorder.ButtonEarDetectPrefs;
import com.jalmetec.utilitygenericrecorder.MainHandlerHolder;
import com.jalmetec.utilitygenericrecorder.ButtonEffectsPrefs;
import com.jalmetec.utilitygenericrecorder.EqualizerBands;

/**
 * Main screen of the recorder app.
 */
public class MainActivity extends Activity {

    private static final int textTimeId = R.id.textView_Time;
    private static final int overlayDateButtonId = R.id.imageButton_overlayDate;
    private static final int overlayTimeButtonId = R.id.imageButton_overlayTime;

    // Menu icons
    private static final int rateButtonId = R.id.imageButton_Rate;
    private static final int app1ButtonId = R.id.imageButton_App1;
    private static final int app2ButtonId = R.id.imageButton_App2;
    private static final int app3ButtonId  = R.id.imageButton_App3;
    private static final int menuButtonId = R.id.imageButton_Menu;

    private static final int imageButtonMenuResetSettings = R.id.imageButton_MenuResetSettings;
    private static final int imageButtonMenuThemes = R.id.imageButton_MenuThemes;
    private static final int menuStoreButtonId = R.id.imageButton_MenuStore;
    private static final int imageButtonMenuDonate = R.id.imageButton_MenuDonate;
    private static final int imageButtonMenuDonate2 = R.id.imageButton_MenuDonate_2;
    private static final int imageButtonMenuOurApps = R.id.imageButton_MenuOurApps;
    private static final int imageButtonMenuEmailFeedback = R.id.imageButton_MenuEmailFeedback;
    private static final int menuFacebookShareButtonId = R.id.imageButton_MenuFacebookShare;
    private static final int menuFacebookLikeButtonId = R.id.imageButton_MenuFacebookLike;

    private static final int imageButtonMenuHelpOverlayBackingButton = R.id.imageButton_MenuHelpOverlayBackingButton;

    // Help buttons
    private static final int buttonMenuHelpMp3 = R.id.button_MenuHelpMP3;
    private static final int buttonMenuHelpPhoneCallRecorder = R.id.button_MenuHelpPhoneCallRecorder;
    private static final int buttonMenuHelpOverview = R.id.button_MenuHelpOverview;
    private static final int buttonMenuHelpRecordingsFolder = R.id.button_MenuHelpRecordingsFolder;
    private static final int buttonMenuHelpCloud = R.id.button_MenuHelpCloud;
    private static final int buttonMenuHelpGaming = R.id.button_MenuHelpGaming;
    private static final int buttonMenuHelpCosplay = R.id.button_MenuHelpCosplay;
    private static final int buttonMenuHelpBatteryOptimizers = R.id.button_MenuHelpBatteryOptimizers;
    private static final int buttonMenuHelpStereoRecording = R.id.button_MenuHelpStereoRecording;
    private static final int buttonMenuHelpEffects = R.id.button_MenuHelpEffects;
    private static final int buttonMenuHelpFaq = R.id.button_MenuHelpFAQ;

    private enum RecordState { RECORDING, PAUSED, STOPPED, PLAYING }
    private static RecordState recordState = RecordState.STOPPED;

    private static final int autoCallRecordButtonId = R.id.imageButton_AutomaticPhoneCallRecord;

    private static final int imageButtonNotificationAlwaysOn = R.id.imageButton_NotificationAlwaysOn;
    private static final int imageButtonOverlayAlwaysOn = R.id.imageButton_OverlayAlwaysOn;

    private static final int drawableControlsNotificationAlwaysOnOff = R.drawable.controls_notificationalwayson_off_128x128;
    private static final int drawableControlsNotificationAlwaysOnOn = R.drawable.controls_notificationalwayson_on_128x128;
    private static final int drawableControlsOverlayAlwaysOnOff = R.drawable.controls_overlayalwayson_off_128x128;
    private static final int drawableControlsOverlayAlwaysOnOn = R.drawable.controls_overlayalwayson_on_128x128;

    private static final int autoCallOffIconId = R.drawable.controls_autocallrecord_off_128x128;
    private static final int autoCallOnIconId = R.drawable.controls_autocallrecord_on_128x128;

    private static long lastEventTime = 0;
    private static boolean isRecordingStarted = false;
    private static boolean isProximityNear = false;
    private static MainActivity instance = null;

    private MenuHelper menuController = null;
    private FileLocations updateHelper = null;
    public RecorderSettings recorder = null;
    private ButtonEarDetectPrefs overlayController = null;
    private PowerControlSettings actionsController = null;
    private AlwaysOnNotification alwaysOnNotification = null;
    private OverlayButtonHelper overlayToggle = null;
    private PhoneCallHelper effectsController = null;
    private ButtonEffectsPrefs bannerHelper = null;
    private GainControl displayController = null;
    private PitchPrefs counterOne = null;
    private EqualizerBands floatingHelper = null;
    private VoicePackStore noiseGateController = null;
    private VocoderPrefs compressState = null;
    private WaveformPackStore dialogHelper = null;
    private RecorderPrefs billingHelper = null;
    private ThemeManager cloudHelper = null;
    private ClickTracker proximityController = null;
    private ConfigHelper configHelper = null;
    private AccessibilityChecker menuHelper = null;

    boolean changedVolume = false;
    boolean changedPitch = false;
    boolean changedEqualizer = false;
    boolean changedNoiseGate = false;
    boolean changedVoiceActivityDetect = false;
    boolean changedVoiceChanger = false;
    boolean changedVocoder = false;
    boolean changedWaveform = false;
    boolean changedPermissions = false;

    private android.hardware.SensorManager sensorManager = null;
    private android.hardware.Sensor proximitySensor = null;
    private SensorEventListener proximityListener = null;

    // @formatter:off

    /**
     * Releases every attached component and clears its reference.
     */

    private void releaseComponents() {

        // Each component is released before its field is cleared, so a second call finds only
        // nulls and does nothing.
        if (menuController != null) menuController.release(this);
        menuController = null;

        if (updateHelper != null) updateHelper.release(this);
        updateHelper = null;

        if (recorder != null) recorder.onSettingsLoaded(this);
        recorder = null;

        if (overlayController != null) overlayController.release(this);
        overlayController = null;

        if (actionsController != null) actionsController.release(this);
        actionsController = null;

        if (alwaysOnNotification != null) alwaysOnNotification.release(this);
        alwaysOnNotification = null;

        if (overlayToggle != null) overlayToggle.release(this);
        overlayToggle = null;

        if (effectsController != null) effectsController.release(this);
        effectsController = null;

        if (bannerHelper != null) bannerHelper.release(this);
        bannerHelper = null;

        if (displayController != null) displayController.release(this);
        displayController = null;

        if (counterOne != null) counterOne.attach(this);
        counterOne = null;

        if (floatingHelper != null) floatingHelper.release(this);
        floatingHelper = null;

        if (noiseGateController != null) noiseGateController.init(this);
        noiseGateController = null;

        if (compressState != null) compressState.attach(this);
        compressState = null;

        if (dialogHelper != null) dialogHelper.init(this);
        dialogHelper = null;

        if (billingHelper != null) billingHelper.release(this);
        billingHelper = null;

        if (cloudHelper != null) cloudHelper.updateTheme(this);
        cloudHelper = null;

        if (proximityController != null) proximityController.release(this);
        proximityController = null;

        if (configHelper != null) configHelper.release(this);
        configHelper = null;

        if (menuHelper != null) menuHelper.release(this);
        menuHelper = null;
    }

    /**
     * Stops the time display and clears the shared handler.
     */

    private void stopTimerDisplay() {

        // The shared handler is cleared even when no ConfigHelper is held, so a later
        // attachComponents always gets a fresh one from ensureHandler.
        if (configHelper != null) ConfigHelper.stop();
        MainHandlerHolder.clearHandler();
    }

    /**
     * Reloads the settings of the attached components and binds the time display.
     */

    private void attachComponents() {

        // 1) Settings first
        if (recorder != null) recorder.loadSettings(this);
        // Each loader runs only when its component field is non-null; after releaseComponents has
        // run, only the handler and time display setup below still happen.
        if (overlayController != null) ButtonEarDetectPrefs.loadButtonEarDetect(this);
        if (actionsController != null) PowerControlSettings.load(this);
        if (alwaysOnNotification != null) AlwaysOnNotification.load(this);
        if (overlayToggle != null) OverlayButtonHelper.load(this);
        if (effectsController != null) PhoneCallHelper.load(this);
        if (bannerHelper != null) ButtonEffectsPrefs.loadButtonEffects(this);
        if (displayController != null) GainControl.attach(this);
        if (counterOne != null) PitchPrefs.loadPitch(this);
        if (floatingHelper != null) EqualizerBands.loadAllBands(this);
        if (noiseGateController != null) VoicePackStore.preload(this);
        if (compressState != null) VocoderPrefs.loadVocoder(this);
        if (dialogHelper != null) WaveformPackStore.preload(this);
        if (billingHelper != null) RecorderPrefs.load(this);

        if (cloudHelper != null) ThemeManager.initTheme(this);

        // 2) Prepare the shared handler and bind the time display
        MainHandlerHolder.ensureHandler();

        // Bind comes after the settings loads above, so the time display starts with settings
        // already loaded.
        if (configHelper != null) ConfigHelper.bind(MainHandlerHolder.getHandler(), this, textTimeId,
                overlayDateButtonId, overlayTimeButtonId);

        // 3) Then update state-dependent logic
        if (menuHelper != null) AccessibilityChecker.clearCache();
    }

    // @formatter:on

    private void updateRateButton() {

        // Once rated, the rate animation is turned off. Otherwise it runs only where a store is
        // available; if none is, the button is left as it was.
        if (RateState.isRated(this)){
            RateAnimator.animate(false,
                    this, rateButtonId, R.drawable.rateanimation);
        } else {
            if (com.jalmetec.utilitygeneral3.StoreAvailability.isAvailable(this)) {
                RateAnimator.animate(true,
                        this, rateButtonId, R.drawable.rateanimation);
            }
        }
    }

    // SENSOR

    private boolean startSensorListening() {
        // Listening is wanted while recording, paused or playing, and while stopped only when the
        // active stop setting is on.
        boolean shouldListen = (recordState == RecordState.RECORDING ||
                recordState == RecordState.PAUSED ||
                (recordState == RecordState.STOPPED && RecorderSettings.getActiveStop(recorder)) ||
                recordState == RecordState.PLAYING);

        // All four conditions must hold. If isProximityNear is false, this method does nothing and
        // returns false until that flag is set true.
        if (ButtonEarDetectPrefs.isButtonEarDetectEnabled(this) && shouldListen && isRecordingStarted && isProximityNear) {

            boolean isJustCreated = false;

            // A null sensorManager means no listener is registered, either never or since
            // stopSensorListening. Fetching it here marks this call as the one that registers.
            if (sensorManager == null) {
                sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
                isJustCreated = true;
            }

            // With no sensor service, isProximityNear is cleared, so later calls return false at
            // the check above instead of retrying.
            if (sensorManager == null) {
                isRecordingStarted = true;
                isProximityNear = false;
                return false;
            }

            if (proximitySensor == null) {
                proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
            }

            // With no proximity sensor, the same reset applies, so devices without one stop trying
            // on later calls.
            if (proximitySensor == null) {
                isRecordingStarted = true;
                isProximityNear = false;
                return false;
            }

            // Register only once, when the sensor manager was just obtained
            if (isJustCreated) {
                // The listener is built lazily and reused across register and unregister calls, so
                // both act on the same object.
                if (proximityListener == null) {
                    createProximityListener();
                }

                sensorManager.registerListener(proximityListener, proximitySensor,
                        SensorManager.SENSOR_DELAY_UI);
                // Registration time is recorded in lastEventTime as the starting point for later
                // timing of sensor events.
                lastEventTime = SystemClock.uptimeMillis();
            }

            // On success both flags stay true, so the next call passes the check again. Because
            // sensorManager is now set, it skips registration and does not register twice.
            isRecordingStarted = true;
            isProximityNear = true;
            return true;
        }

        return false;
    }

    private void hideRateAnimation() {

        RateAnimator.animate(false,this, rateButtonId, R.drawable.rateanimation);
    }

    private void stopSensorListening() {

        if (sensorManager != null) {
            // unregisterListener needs a listener object, so one is created if none exists yet.
            // Unregistering a listener that was never registered has no effect.
            if (proximityListener == null) {
                createProximityListener();
            }

            sensorManager.unregisterListener(proximityListener);
        }

        // Clearing both fields makes the next startSensorListening fetch them again and register
        // anew.
        sensorManager = null;
        proximitySensor = null;
    }

    // DELAY TILL PRESSABLE

    private int getPressDelayMillis() {

        // Without vibration the delay is 5 units of 200 ms, which is 1000 ms.
        int delay = 5; // Default delay

        if (RecorderSettings.getVibrate(recorder)) {
            delay = RecorderSettings.getVibrateDuration(recorder);
        }
        // A vibrate duration of 0 is raised to 1 so the result is never zero. Examples: 0 gives
        // 200 ms, 3 gives 600 ms.
        if (delay == 0) {
            delay = 1;
        }
        return delay * 200;
    }

    private void resetCounterOne() {
        // 5 is the reset value for pitch; the "Reset to " prefix tells showPitchValue to report
        // the reset.
        PitchPrefs.setPitch(this, 5);
        showPitchValue(this, "Reset to ");
    }

    private void incrementCounterOne() {
        // No bound is applied here; any range limit depends on PitchPrefs.setPitch.
        PitchPrefs.setPitch(this, PitchPrefs.getPitch(this) + 1);
        showPitchValue(this, null);
    }

    private void refreshOverviewDisplay() {

        showVocoderPanel();

        showStatusText(this, null);
    }

    private void applyOverviewSettings() {

        consumeChangedFlags(true, this.recorder);
    }

    private void decrementCounterTwo() {
        // The decrement is not clamped here; PitchPrefs, VocoderPrefs and GainControl setters
        // decide the allowed range.
        VocoderPrefs.setVocodeLevel(this, VocoderPrefs.getVocodeLevel(this) - 1);
        showStatusText(this, null);
    }

    private void resetCounterTwo() {
        VocoderPrefs.setVocodeLevel(this, 0);
        showStatusText(this, "Reset to ");
    }

    private void incrementCounterTwo() {
        VocoderPrefs.setVocodeLevel(this, VocoderPrefs.getVocodeLevel(this) + 1);
        showStatusText(this, null);
    }

    private void refreshPhoneCallDisplay() {

        resetAllPanelFlags();

        updateVolumeText(this, null);
    }

    private void applyPhoneCallSettings() {

        consumeChangedFlags(true, recorder);
    }

    private void decrementCounterThree() {
        GainControl.setGain(MainActivity.this, GainControl.getGain(MainActivity.this) - 1);
        updateVolumeText(MainActivity.this, null);
    }

    private void resetCounterThree() {
        // Gain resets to 5, the same reset value used for pitch.
        GainControl.setGain(MainActivity.this, 5);
        updateVolumeText(MainActivity.this, "Reset to ");
    }

    private void incrementCounterThree() {
        GainControl.setGain(MainActivity.this, GainControl.getGain(MainActivity.this) + 1);
        updateVolumeText(MainActivity.this, null);
    }

    private void openMp3Help() {

        enterRecordingState();

        // Show toast
        if (AccessibilityChecker.isEnabled(this) && !RecorderSettings.getTalkbackReduceMessages((this.recorder))) {
            Toast.makeText(this, getString(R.string.toast_swipe_up_to_find_buttons), Toast.LENGTH_SHORT).show();
        }
    }

    private void applyMp3Settings() {

        consumeChangedFlags(true, recorder);
    }

    private void openPhoneCallHelp() {

        enterPlayingState();

        // Show toast
        if (AccessibilityChecker.isEnabled(this) && !RecorderSettings.getTalkbackReduceMessages(recorder)) {
            Toast.makeText(this, getString(R.string.toast_swipe_up_to_find_buttons), Toast.LENGTH_SHORT).show();
        }
    }

    private void applyPhoneCallHelpSettings() {

        consumeChangedFlags(true, recorder);
    }

    private void toggleNotificationAlwaysOn() {

        boolean current = OverlayButtonHelper.isEnabled(this);
        boolean updated = !current;

        // The new value is stored before showOverlayToast, so the toast reports the updated state.
        OverlayButtonHelper.setEnabled(this, updated);
        showOverlayToast();
        consumeChangedFlags(false, recorder);
    }

    private void openPhoneCallRecordingsFolder() {

        consumeChangedFlags(false, recorder);

        String folderPath = FileLocations.getFolderPath(this, FileLocations.FolderType.PHONECALL_FOLDER);
        int fileManager = RecorderSettings.getFileManager(recorder);
        // With no configured phone call folder, the file manager opens the app's own folder
        // instead.
        if (folderPath == null) {
            FileManagerLauncher.openAppFolder(this, fileManager);
        } else {
            FileManagerLauncher.openFolder(this, folderPath, fileManager);
        }
    }

    private void openRecordingsFolder() {

        consumeChangedFlags(false, recorder);

        String folderPath = FileLocations.getFolderPath(this, FileLocations.FolderType.RECORDINGS_FOLDER);
        int fileManager = RecorderSettings.getFileManager(recorder);
        // Same fallback as for phone call recordings: a null path opens the app folder.
        if (folderPath == null) {
            FileManagerLauncher.openAppFolder(this, fileManager);
        } else FileManagerLauncher.openFolder(this, folderPath, fileManager);
    }


    // ON RECORDER: STATE CHANGED

    private void updateSensorState() {
        // If ear detection is disabled, stop listening
        if (!ButtonEarDetectPrefs.isButtonEarDetectEnabled(this)) {
            // With ear detection off, the listener is always removed, whatever the record state.
            stopSensorListening();
            return;
        }

        if (recordState == RecordState.STOPPED) {
            if (RecorderSettings.getActiveStop(recorder)) {
                startSensorListening();
            } else {
                stopSensorListening();
            }
        } else if (recordState == RecordState.PLAYING) {
            // During playback, the disable-during-play setting overrides ear detection.
            if (!RecorderSettings.getDisableEarDetectDuringPlay(recorder)) {
                startSensorListening();
            } else {
                stopSensorListening();
            }
        } else {
            startSensorListening(); // Default for Recording/Pause
        }
    }

    private void resetAllPanelFlags() {

        changedVolume = false;
        changedPitch = false;
        changedEqualizer = false;
        changedNoiseGate = false;
        changedVoiceActivityDetect = false;
        // Only the voice changer flag is set. The setChangedFlags call below passes the same
        // pattern, true only in its sixth position, so both copies agree.
        changedVoiceChanger = true;
        changedVocoder = false;
        changedWaveform = false;
        changedPermissions = false;

        // The arguments follow the field order above: volume, pitch, equalizer, noise gate, voice
        // activity detect, voice changer, vocoder, waveform, permissions.
        setChangedFlags(false, false, false,
                false, false, true,
                false, false, false);
    }

    // REGISTER - DEREGISTER

    private void clearActivityInstance() {
        instance = null;
    }

    private void registerActivityInstance() {

        // The static instance must be set first, because the refresh methods below return early
        // while it is null.
        instance = this;

        forwardEarDetect(false,  recorder);

        // Paint UI
        MainService.RecorderState s = MainService.state;
        // The UI is painted from the service's current static state, so a recreated activity shows
        // a recording that is already running.
        updateButtonStates(s);
        updateVolumeIndicators(s, MainService.getLeftLevel(), MainService.getRightLevel());
        updateCounter(s, MainService.elapsedMs, MainService.segmentCount, MainService.durationMs);

        refreshPowerIcon();
        refreshNotificationIcon();
        refreshOverlayIcon();
        refreshPhoneCallIcon();
    }

    public static void refreshNotificationIcon() {
        // The static refresh methods can be called while no activity is registered; in that case
        // they do nothing.
        if (instance == null) return;

        boolean isEnabled = AlwaysOnNotification.isEnabled(instance);

        int drawableId = isEnabled ? drawableControlsNotificationAlwaysOnOn : drawableControlsNotificationAlwaysOnOff;
        String description = isEnabled ? instance.getString(R.string.contentdescription_button_notificationsalwayson_on)
                : instance.getString(R.string.contentdescription_button_notificationsalwayson_off);
        // A trailing ", " follows every description built here, matching the other icon refresh
        // methods.
        description += ", ";

        // 1. Find the specific button
        ImageButton btn = instance.findViewById(imageButtonNotificationAlwaysOn);

        // 2. Update its background and description
        btn.setBackgroundResource(drawableId);
        btn.setContentDescription(description);
    }

    private static void refreshOverlayIcon() {
        if (instance == null) return;

        boolean isEnabled = OverlayButtonHelper.isEnabled(instance);

        int drawableId = isEnabled ? drawableControlsOverlayAlwaysOnOn : drawableControlsOverlayAlwaysOnOff;
        String description = isEnabled ? instance.getString(R.string.contentdescription_button_overlaybutton_on)
                : instance.getString(R.string.contentdescription_button_overlaybutton_off);
        // The floating-button-during-call part is added only once recorder settings exist; before
        // that only the on/off text is used.
        if (instance.recorder != null) {

            description += ", ";
            description += RecorderSettings.getShowOverlayButtons(instance.recorder) ? instance.getString(R.string.contentdescription_button_overlaybutton_floatingbuttonduringcall_isenabled)
                    : instance.getString(R.string.contentdescription_button_overlaybutton_floatingbuttonduringcall_isdisabled);
        }
        description += ", ";

        // 1. Find the specific button
        ImageButton btn = instance.findViewById(imageButtonOverlayAlwaysOn);

        // 2. Update its background and description
        btn.setBackgroundResource(drawableId);
        btn.setContentDescription(description);

        // 3. Show / hide service
        if (OverlayButtonHelper.isEnabled(instance)) {
            OverlayButtonService.showOverlay(instance);
        } else {
            OverlayButtonService.stopOverlay(instance);
        }


    }

    private static void refreshPhoneCallIcon() {
        if (instance == null) return;

        boolean isEnabled = PhoneCallHelper.isEnabled(instance);

        int drawableId = isEnabled ? autoCallOnIconId : autoCallOffIconId;
        String description;
        if (isEnabled) {
            String desc1 = instance.getString(R.string.contentdescription_button_phonecallrecord_on);
            String desc2 = instance.getString(R.string.contentdescription_button_phonecallrecord_on2_incomingisdisabled);
            String desc3 = instance.getString(R.string.contentdescription_button_phonecallrecord_on3_outgoingisdisabled);
            String desc4 = instance.getString(R.string.contentdescription_button_phonecallrecord_on4_selectphonetype);
            // The incoming and outgoing notes are added only when settings are loaded and that
            // call direction is not recorded.
            if (instance.recorder != null) {
                if (!RecorderSettings.getRecordIncomingCalls(instance.recorder))
                    desc1 += ", " + desc2;
                if (!RecorderSettings.getRecordOutgoingCalls(instance.recorder))
                    desc1 += ", " + desc3;
            }
            description = desc1 + ", " + desc4;
        } else {
            description = instance.getString(R.string.contentdescription_button_phonecallrecord_off);
        }
        description += ", ";

        // 1. Find the specific button
        ImageButton btn = instance.findViewById(autoCallRecordButtonId);

        // 2. Update its background and description
        btn.setBackgroundResource(drawableId);
        btn.setContentDescription(description);
    }

    private static boolean refreshPowerIcon() {

        // With no registered activity, this returns true, as if the power control were visible.
        if (instance == null) return true;

        boolean isVisible = RecorderSettings.getPowerButtonControl(instance.recorder);
        // Hiding the control in settings also turns the feature off, so it cannot stay enabled
        // without a visible button.
        if (!isVisible) PowerControlSettings.setEnabled(instance, false);

        boolean isEnabled = PowerControlSettings.isEnabled(instance);
        int drawableId = isEnabled ? drawableControlsPowerControlsOn : drawableControlsPowerControlsOff;
        // Hidden in settings takes precedence over the on/off descriptions.
        String s = !isVisible ? instance.getString(R.string.contentdescription_powercontrols_offinsettings) :
                isEnabled ? instance.getString(R.string.contentdescription_button_powercontrols_on) :
                        instance.getString(R.string.contentdescription_button_powercontrols_off);
        s += ", ";

        ImageButton btn = instance.findViewById(imageButtonPowerControls);
        btn.setBackgroundResource(drawableId);
        btn.setContentDescription(s);

        return isVisible;
    }

    private void showHelpOverviewPanel() {

        changedVolume = false;
        changedPitch = false;
        // Only the equalizer flag is set, and the setChangedFlags call below matches it in its
        // third position.
        changedEqualizer = true;
        changedNoiseGate = false;
        changedVoiceActivityDetect = false;
        changedVoiceChanger = false;
        changedVocoder = false;
        changedWaveform = false;
        changedPermissions = false;

        setChangedFlags(false, false, true,
                false, false, false,
                false, false, false);
    }

    private void showHelpPhoneCallPanel() {

        changedVolume = false;
        changedPitch = false;
        changedEqualizer = false;
        // Only the noise gate flag is set, matching the fourth position below.
        changedNoiseGate = true;
        changedVoiceActivityDetect = false;
        changedVoiceChanger = false;
        changedVocoder = false;
        changedWaveform = false;
        changedPermissions = false;

        setChangedFlags(false, false, false,
                true, false, false,
                false, false, false);
    }

    private void showHelpRecordingsPanel() {

        changedVolume = false;
        changedPitch = false;
        changedEqualizer = false;
        changedNoiseGate = false;
        // Only the voice activity detect flag is set, matching the fifth position below.
        changedVoiceActivityDetect = true;
        changedVoiceChanger = false;
        changedVocoder = false;
        changedWaveform = false;
        changedPermissions = false;

        setChangedFlags(false, false, false,
                false, true, false,
                false, false, false);
    }

    // VOLUME BUTTONS

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // With volume button control off, every key event goes to the default handling and the
        // volume keys change the volume as usual.
        if (RecorderSettings.getVolumeButtonControl(recorder)) {

            int action = event.getAction();
            switch (action) {
                case KeyEvent.ACTION_DOWN:
                    switch (event.getKeyCode()) {
                        case KeyEvent.KEYCODE_VOLUME_UP:
                        case KeyEvent.KEYCODE_VOLUME_DOWN:
                            // Volume key presses are consumed so the system volume does not
                            // change; the action runs on release instead.
                            return true;
                        default:
                            return super.dispatchKeyEvent(event);
                    }

                case KeyEvent.ACTION_UP:
                    switch (event.getKeyCode()) {
                        case KeyEvent.KEYCODE_VOLUME_UP:
                            consumeChangedFlags(false,recorder);

                            MainService.sendRecordDelayed(this,
                                    RecorderSettings.getVolumeOnScreenHelp(recorder));
                            return true;
                        case KeyEvent.KEYCODE_VOLUME_DOWN:
                            // A hold of 1000 ms or more, from key down to key up, is a long press
                            // and stops recording. Shorter presses toggle pause and record.
                            if (event.getEventTime() - event.getDownTime() >= 1000) {
                                // Long Press
                                consumeChangedFlags(false,recorder);

                                MainService.sendStopDelayed(this,
                                        RecorderSettings.getVolumeOnScreenHelp(recorder));
                            } else {
                                // Short Press
                                consumeChangedFlags(false,recorder);

                                MainService.sendPauseOrRecordDelayed(this,
                                        RecorderSettings.getVolumeOnScreenHelp(recorder));
                            }
                            return true;
                        default:
                            return super.dispatchKeyEvent(event);
                    }
                default:
                    return super.dispatchKeyEvent(event);
            }
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onBackPressed() {

        // A true result from consumeChangedFlags ends handling, so the activity is not finished on
        // that press.
        if (consumeChangedFlags(true,recorder)) return;

        if (RecorderSettings.getConfirmOnExit(recorder)) {

            long thisEventTime = SystemClock.uptimeMillis();
            long elapsedTime = thisEventTime - lastSensorTime;
            lastSensorTime = thisEventTime;

            // A first press, or one more than 3000 ms after the last, only shows the hint. A
            // second press within 3000 ms goes on to exit.
            if (elapsedTime > 3000) {
                Toast.makeText(this, getString(R.string.toast_pressagaintoexit), Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // When a trial is started, finishing is deferred and marked pending rather than done now.
        if (FreeTrialStarter.tryStartTrial(this)){

            finishPending = true;
            return;
        }

        finishPending = false;

        finish();
    }

}
