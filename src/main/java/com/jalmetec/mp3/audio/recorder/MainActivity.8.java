package com.jalmetec.mp3.audio.recorder;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;
import com.jalmetec.utilitygeneral3.AccessibilityChecker;
import com.jalmetec.utilitygeneral3.ToastMaker;
import com.jalmetec.utilitygenericrecorder.MainService;
import com.jalmetec.utilitygenericrecorder.PitchPrefs;
import com.jalmetec.utilitygenericrecorder.VocoderPrefs;
import com.jalmetec.utilitygenericrecorder.SessionManager;
import com.jalmetec.utilitygenericrecorder.CallRecordHelpPrefs;
import com.jalmetec.utilitygenericrecorder.PreferenceUtils;
import com.jalmetec.utilitygenericrecorder.CompressionTypes;
import com.jalmetec.utilitygenericrecorder.HelpLauncher;
import com.jalmetec.utilitygenericrecorder.ThemeManager;
import com.jalmetec.utilitygenericrecorder.RecordingFileManager;
import com.jalmetec.utilitygenericrecorder.ButtonEarDetectPrefs;
import com.jalmetec.utilitygenericrecorder.MainHandlerHolder;
import com.jalmetec.utilitygenericrecorder.EqualizerBands;
import com.jalmetec.utilitygenericrecorder.RecorderCore;
import lib.recorder.common.ui.app.res.Ids;
import lib.recorder.common.ui.app.res.Strings;

public class MainActivity extends Activity {

    private static final int APP_BACKGROUND_LAYOUT = Ids.layout_AppBackground;

    private static final int EAR_DETECT_BUTTON = Ids.imageButton_EarDetect;

    // --- Effects overlay UI ---
    private static final int PITCH_VALUE_VIEW = Ids.textView_EffectsPitchValue;
    private static final int BAND0_VALUE_VIEW = Ids.textView_EffectsEqualizerBand0Value;
    private static final int BAND1_VALUE_VIEW = Ids.textView_EffectsEqualizerBand1Value;

    private static final int INFO_VIEW = Ids.button_Indicator_WAV_Mono_48000;

    public PreferenceUtils recorder = null;

    // time the proximity sensor was started; earlier events are ignored
    private static long lastEventTime = 0L;

    private VocoderPrefs compressState = null;
    private static MainActivity instance = null;

    private Sensor proximitySensor = null;
    private SensorEventListener proximityListener = null;

    public enum ProximityState {
        NOT_INITIALIZED,
        NEAR,
        FAR
    }

    /**
     * Static, so the last known NEAR or FAR state is shared by every instance of the activity.
     */
    public static ProximityState proximityState = ProximityState.FAR;

    /**
     * Builds the proximity listener that turns moving the phone to or from the ear into record,
     * stop, play or pause commands. Each ignored event is passed to handleFileName with the reason
     * it was dropped.
     */
    private void createProximityListener() {
        proximityListener = new SensorEventListener() {

            @Override
            public void onSensorChanged(SensorEvent event) {

                // Drops events for 500 ms after lastEventTime, so a reading delivered while the
                // sensor is still settling cannot start or stop a recording. Example: started at
                // uptime 10000, an event at 10300 is ignored and one at 10500 is handled.
                if (SystemClock.uptimeMillis() < lastEventTime + 500) {
                    handleFileName("event happen too fast after starting proximity sensor .. ignoring");
                    return;
                }

                if (event.sensor.getType() != Sensor.TYPE_PROXIMITY) {
                    handleFileName("event is not TYPE_PROXIMITY .. ignoring");
                    return;
                }

                // getMaximumRange() is read from proximitySensor below, so an event arriving after
                // the field was cleared must stop here.
                if (proximitySensor == null) {
                    handleFileName("mProximitySensor == null - was not expecting that .. ignoring");
                    return;
                }

                // values[0] is the distance reported by a proximity sensor; the type check above
                // makes this index valid.
                float currentDistance = event.values[0];
                float maxDistance     = proximitySensor.getMaximumRange();

                // A negative distance has no meaning here, so it is dropped without changing
                // proximityState.
                if (currentDistance < 0) {
                    handleFileName("currentDistance < 0 .. ignoring");
                    return;
                }

                // Some devices report readings above getMaximumRange(). Raising maxDistance to the
                // reading keeps such a reading on the far side of the midpoint instead of treating
                // the range as wrong.
                if (currentDistance > maxDistance) {
                    handleFileName("currentDistance > maxDistance .. happens on Huawei Y320 and Y530-U00 etc. .. so updating maxDistance");
                    maxDistance = currentDistance;
                }

                // Near means strictly under half the maximum range. Example: with a range of 5.0,
                // a reading of 2.4 is near, while 2.5 or 5.0 is far. Many sensors only report 0 or
                // the maximum, so the midpoint splits those two values.
                boolean isEarClose = !(currentDistance >= maxDistance * 0.5f);

                handleFileNameFlag("prelim status:", isEarClose);

                // Only a change between NEAR and FAR acts. A repeated reading in the same state
                // returns early, so one movement toward or away from the ear sends at most one
                // command.
                if (!isEarClose) {
                    // ----- FAR -----

                    if (proximityState == ProximityState.FAR) {
                        // if far now and was far before ... do nothing
                        return;
                    }

                    // if near before but far now ..

                    stopProximityMonitor();

                    // [far] -> [stop] or [play] or [pause]

                    int action = PreferenceUtils.getEarDetectAwayFromEar(recorder);

                    if (action == 1) {
                        // stop

                        consumeChangedFlags(false, recorder);

                        if (MainService.state != MainService.RecorderState.PLAYING) {
                            MainService.sendStop(MainActivity.this, false);
                        }

                    } else if (action == 2) {
                        // play

                        consumeChangedFlags(false, recorder);

                        if (MainService.state != MainService.RecorderState.PLAYING) {
                            MainService.sendPlayWithParameters(MainActivity.this, false);
                        }

                    } else {
                        // pause

                        consumeChangedFlags(false, recorder);

                        if (MainService.state != MainService.RecorderState.PLAYING) {
                            MainService.sendPauseOrRecord(MainActivity.this, false);
                        }
                    }


                } else {
                    // ----- NEAR -----

                    if (proximityState == ProximityState.NEAR) {
                        // if near now and was near before ... do nothing
                        return;
                    }

                    // handleNearState sets proximityState to NEAR before the record command is
                    // sent, so a second near reading returns early instead of recording twice.
                    handleNearState(recorder);

                    consumeChangedFlags(false, recorder);

                    // As in the far branch, an ongoing playback is never interrupted by moving
                    // toward the ear.
                    if (MainService.state != MainService.RecorderState.PLAYING) {
                        MainService.sendRecord(MainActivity.this, false);
                    }

                }
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }
        };
    }

    /**
     * Sets the ear-detect button state, its spoken description and an optional toast. The button
     * is forced off when ear detect is disabled in settings or no proximity sensor exists; only
     * otherwise is buttonState used.
     */
    private void updateEarDetectUi(boolean buttonState, boolean skipToast) {
        String toastMessage;
        boolean createToast   = true;
        String descriptionMsg = null;

        boolean isProximityAvailable = hasProximitySensor();

        if (!PreferenceUtils.getEarDetect(recorder)) {
            ButtonEarDetectPrefs.setButtonEarDetectEnabled(this, false);
        } else if (!isProximityAvailable) {
            ButtonEarDetectPrefs.setButtonEarDetectEnabled(this, false);
        } else {
            ButtonEarDetectPrefs.setButtonEarDetectEnabled(this, buttonState);
        }

        // The branch order matches the enable logic above: the settings switch first, then sensor
        // presence, then the button state.
        if (PreferenceUtils.getEarDetect(recorder) == false) {
            // ear-detect is disabled in the settings .. so disable the button.

            toastMessage    = getString(Strings.toast_eardetect_offinsettings);
            descriptionMsg  = getString(Strings.contentdescription_eardetect_offinsettings);

            if (skipToast) {
                createToast = false;
            }

        } else if (!isProximityAvailable) {
            toastMessage    = getString(Strings.toast_eardetect_off_noproximitysensor);
            descriptionMsg  = getString(Strings.contentdescription_eardetect_off_noproximitysensor);

            if (skipToast) {
                createToast = false;
            }
        } else {

            if (!ButtonEarDetectPrefs.isButtonEarDetectEnabled(this)) {
                toastMessage    = getString(Strings.toast_eardetect_off);
                descriptionMsg  = getString(Strings.contentdescription_eardetect_off);

                if (skipToast) {
                    createToast = false;
                }
            } else {
                toastMessage    = getString(Strings.toast_eardetect_on);
                descriptionMsg  = getString(Strings.contentdescription_eardetect_on);
                // The on-message adds a second paragraph that names the away-from-ear action,
                // using the same 1, 2 or other mapping as the listener.
                toastMessage += "\n\n";

                int action = PreferenceUtils.getEarDetectAwayFromEar(recorder);
                if (action == 1) {
                    toastMessage += "  " + getString(Strings.toast_eardetect_stopawayfromear_on);
                } else if (action == 2) {
                    toastMessage += "  " + getString(Strings.toast_eardetect_playawayfromear_on);
                } else {
                    toastMessage += "  " + getString(Strings.toast_eardetect_pauseawayfromear_on);
                }
                toastMessage += "\n";

                if (skipToast) {
                    createToast = false;
                }
            }
        }

        // Any toast already showing is cancelled first, so quick taps show only the latest state.
        if (createToast) {

            ToastMaker.cancelToast(this, MainHandlerHolder.getHandler());
            ToastMaker.showToast(this, toastMessage, Toast.LENGTH_SHORT, 0, MainHandlerHolder.getHandler());
        }

        View v = findViewById(EAR_DETECT_BUTTON);
        v.setContentDescription(descriptionMsg);

        // Events are reported only for a real user toggle. Calls with skipToast, and states where
        // the button is forced off, do not report.
        if (!skipToast && PreferenceUtils.getEarDetect(recorder) && isProximityAvailable) {
            if (!ButtonEarDetectPrefs.isButtonEarDetectEnabled(this)) {

                RecorderCore.reportEvent(this, recorder, RecorderCore.RecorderEvent.EARDETECT_OFF);
                SessionManager.reportEvent(this, recorder, SessionManager.SessionEvent.EARDETECT_OFF);
            } else {

                RecorderCore.reportEvent(this, recorder, RecorderCore.RecorderEvent.EARDETECT_ON);
                SessionManager.reportEvent(this, recorder, SessionManager.SessionEvent.EARDETECT_ON);
            }
        }
    }

    private void applyAppBackground(Activity activity) {
        int currentTheme = ThemeManager.loadSavedThemeIndex(this);
        ThemeManager.applyThemeBackground(activity, currentTheme, APP_BACKGROUND_LAYOUT);
    }

    /**
     * When createToastFlag is set and accessibility is on, the value is also shown as a toast so a
     * screen reader speaks the change.
     */
    private void showBand0Value(Activity activity, boolean createToastFlag) {
        String bandValueStr = String.valueOf(EqualizerBands.loadBand(this, 0));

        TextView lengthView = activity.findViewById(BAND0_VALUE_VIEW);

        lengthView.setText(bandValueStr);

        String msg = bandValueStr + " for band 0";
        lengthView.setContentDescription(msg);

        if (createToastFlag && AccessibilityChecker.isAccessibilityEnabled(this)) {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        }
    }
    private void showPitchValue(Activity activity, String prefix) {
        String pitchValueStr = String.valueOf(PitchPrefs.loadPitch(this));

        TextView lengthView = activity.findViewById(PITCH_VALUE_VIEW);

        lengthView.setText(pitchValueStr);

        String msg = pitchValueStr + " pitch";
        lengthView.setContentDescription(msg);

        if (prefix != null) {
            msg = prefix + msg;
        }

        // Unlike the band views, this toast does not depend on a flag. Any call with accessibility
        // on shows it, and the prefix appears only in the toast, not in the content description.
        if (AccessibilityChecker.isAccessibilityEnabled(this)) {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Enters the NEAR state and starts ClickTracker only when both ear detect and its screen
     * dimming are enabled in settings.
     */
    private void handleNearState(PreferenceUtils recorder) {
        proximityState = ProximityState.NEAR;

        // only when ear detection and its screen dimming are both switched on
        if (PreferenceUtils.getEarDetect(recorder)) {
            if (PreferenceUtils.getEarDetectDimScreen(recorder)) {
                ClickTracker.start(this, recorder);
            }
        }
    }


    private void showBand1Value(Activity activity, boolean createToastFlag) {
        String bandValueStr = String.valueOf(EqualizerBands.loadBand(this, 1));

        TextView lengthView = activity.findViewById(BAND1_VALUE_VIEW);

        lengthView.setText(bandValueStr);

        String msg = bandValueStr + " for band 1";
        lengthView.setContentDescription(msg);

        if (createToastFlag && AccessibilityChecker.isAccessibilityEnabled(this)) {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Gives every listed view the same description. A null array or null description does nothing;
     * every id must exist in the current layout.
     */
    private void setContentDescriptions(int[] viewIds, String description) {
        if (viewIds == null || description == null) return;
        for (int viewId : viewIds) {
            View v = findViewById(viewId);
            v.setContentDescription(description);
        }
    }

    /**
     * Static entry for code outside the activity. This does nothing while no instance is set or
     * when text is null.
     */
    public static void showToast(String text) {
        if (instance == null) return;
        if (text == null) return;
        Toast.makeText(instance, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Reads the service state into a local once, so buttons, level meters and counter all use one
     * state. Only updateInfo drives the refresh; updateDuration is not read here.
     */
    public static void refreshRecorderUi(boolean updateDuration, boolean updateInfo) {
        if (instance == null) return;

        if (updateInfo) {

            MainService.RecorderState localState = MainService.state;

            updateButtonStates(localState);


            int left  = MainService.getLeftLevel();
            int right = MainService.getRightLevel();
            updateVolumeIndicators(localState, left, right);


            long elapsed       = MainService.elapsedMs;
            int segmentCount   = MainService.segmentCount;
            long totalDuration = MainService.durationMs;
            updateCounter(localState, elapsed, segmentCount, totalDuration);

        }
    }

    /**
     * Builds the short info text and its longer spoken form. While recording or paused, values
     * come from the live MainService; otherwise they come from saved preferences, which describe
     * the next recording.
     */
    private static void updateAudioInfoText(PreferenceUtils recorder, MainService.RecorderState localMainServiceState) {

        if (instance == null) return;
        if (recorder == null) return;

        boolean callMode   = false;
        int inputMode      = 1;
        String inputModeStr = "Mono";
        String sampleRateStr = "Auto";
        String bits        = "32-bit";
        String inputSource = "source";
        String fileType    = "File Type";

        String spokenClass = "Audio:";
        String settingsStr = "Audio settings:";
        String compDescrStr = "";

        if (localMainServiceState == MainService.RecorderState.RECORDING || localMainServiceState == MainService.RecorderState.RECORDING_PAUSED) {

            callMode = MainService.isHeadsetConnected();

            inputMode = MainService.getInputMode();

            if (inputMode == 1) {
                inputModeStr = "Mono";
            } else {
                inputModeStr = "Stereo";
            }

            int sampleRate = MainService.getRecordSampleRate();

            // A rate of 0 means automatic selection, both from the service and when the auto
            // sample rate preference is set.
            if (sampleRate == 0) {
                sampleRateStr = "Auto";
            } else {
                sampleRateStr = String.valueOf(sampleRate);
            }

            if (MainService.isEffectsEnabled()) {
                bits = "32-bit";
            } else {
                bits = "16-bit";
            }


            inputSource = PreferenceUtils.getAudioSourceName(MainService.getChannelCount());

            fileType = RecordingFileManager.getFormatName(MainService.getAudioSourceType());
            compDescrStr = RecordingFileManager.getCompressionDescriptionFor(MainService.getAudioSourceType());

        } else {
            if (PreferenceUtils.getStereoRecording(recorder)) {
                inputMode = 2;
            } else {
                inputMode = 1;
            }

            // Mono and stereo keep separate source preferences, each mapped to a source code by
            // its own method.
            int audioSourceCode = 1;
            if (inputMode == 1) {
                audioSourceCode = PreferenceUtils.toAudioSourceCodeA(PreferenceUtils.getAudioSource(recorder));

            } else {
                audioSourceCode = PreferenceUtils.toAudioSourceCodeB(PreferenceUtils.getAudioSourceForStereo(recorder));
            }


            int sampleRate = 0;
            if (PreferenceUtils.getAutoSampleRate(recorder) == true) {
                sampleRate = 0;
            } else {
                sampleRate = PreferenceUtils.getSampleRate(recorder);
            }
            if (inputMode == 1) {
                inputModeStr = "Mono";
            } else {
                inputModeStr = "Stereo";
            }

            inputSource = PreferenceUtils.getAudioSourceName(audioSourceCode);

            if (sampleRate == 0) {
                sampleRateStr = "Auto";
            } else {
                sampleRateStr = String.valueOf(sampleRate);
            }

            if (PreferenceUtils.getAlwaysListen(recorder)) {
                bits = "32-bit";
            } else {
                bits = "16-bit";
            }

            // compression type 1 always records 16-bit
            if (CompressionTypes.getCompressionType(instance) == 1) {
                bits = "16-bit";
            }


            // The false argument is passed to both calls, so the label and the spoken description
            // describe the same settings.
            fileType = RecordingFileManager.getCompressionLabel(instance, false, recorder);
            compDescrStr = RecordingFileManager.getCompressionDescription(instance, false, recorder);


        }

        if (callMode) {
            spokenClass = "Call:";
            settingsStr = "Call settings:";
        }


        // Example: "Audio:  WAV  Mono  source  Auto  16-bit", with two spaces between fields.
        String informationString = spokenClass + "  " + fileType + "  " + inputModeStr + "  " + inputSource + "  " + sampleRateStr + "  " + bits;


        // The spoken form uses commas so screen readers pause between fields.
        settingsStr = settingsStr + ", file type, " + compDescrStr;

        if (callMode) {
            settingsStr = settingsStr + ", Audio Source for Call is, " + inputSource;

        } else {
            if (inputMode == 1) {
                settingsStr = settingsStr + ", Audio Source for Mono is, " + inputSource;
            } else {
                settingsStr = settingsStr + ", Audio Source for Stereo is, " + inputSource;
            }
        }

        if (callMode) {
            settingsStr = settingsStr + ", Sample Rate for Call is, " + sampleRateStr;
        } else {
            settingsStr = settingsStr + ", Sample Rate is, " + sampleRateStr;
        }


        settingsStr = settingsStr + ", " + bits + ",";


        TextView controllerButton = instance.findViewById(INFO_VIEW);
        controllerButton.setText(informationString);
        controllerButton.setContentDescription(settingsStr);

    }


    /**
     * Each overlay and action button gets a short or full description depending on the
     * reduce-TalkBack setting. All ids must exist in the current layout.
     */
    public void updateOverlayDescriptions() {
        boolean reduceTalkBack = PreferenceUtils.getTalkbackReduceMessages(recorder);

        // Menu Overlay
        int[] menuOverlayFull = {
                Ids.layout_MenuOverlay,
                Ids.imageButton_MenuOverlayBackButton4,
                Ids.imageButton_MenuOverlayBackButton3,
                Ids.imageButton_MenuOverlayBackButton2,
                Ids.imageButton_MenuOverlayBackButton1,
                Ids.imageButton_MenuHelpOverlayBackingButton,
                Ids.layout_MenuHelpOverlay,
                Ids.imageButton_MenuHelpOverlayBackButton4,
                Ids.imageButton_MenuHelpOverlayBackButton3,
                Ids.imageButton_MenuHelpOverlayBackButton2,
                Ids.imageButton_MenuHelpOverlayBackButton1
        };
        setContentDescriptions(menuOverlayFull,
                reduceTalkBack ? getString(Strings.contentdescription_menu_hidebuttons_reduce1) : getString(Strings.contentdescription_menu_hidebuttons));

        // Effects Overlay
        int[] effectsOverlay = {
                Ids.imageButton_EffectsOverlayBackingButton,
                Ids.layout_EffectsOverlay,
                Ids.imageButton_EffectsOverlayBackButton6,
                Ids.imageButton_EffectsOverlayBackButton5,
                Ids.imageButton_EffectsOverlayBackButton4,
                Ids.imageButton_EffectsOverlayBackButton3,
                Ids.imageButton_EffectsOverlayBackButton2,
                Ids.imageButton_EffectsOverlayBackButton1
        };
        setContentDescriptions(effectsOverlay,
                reduceTalkBack ? getString(Strings.contentdescription_effects_hidebuttons_reduce1) : getString(Strings.contentdescription_effects_hidebuttons));

        // Actions Last Recording Overlay
        int[] actionLastOverlay = {
                Ids.imageButton_ActionsOverlayBackingButton,
                Ids.layout_ActionsOverlay,
                Ids.imageButton_ActionsOverlayBackButton4,
                Ids.imageButton_ActionsOverlayBackButton3,
                Ids.imageButton_ActionsOverlayBackButton2,
                Ids.imageButton_ActionsOverlayBackButton1
        };
        setContentDescriptions(actionLastOverlay,
                reduceTalkBack ? getString(Strings.contentdescription_actiononlastrecording_hidebuttons_reduce1) : getString(Strings.contentdescription_actiononlastrecording_hidebuttons));

        // Actions Ringtone Overlay
        int[] ringtoneOverlay = {
                Ids.imageButton_ActionsRingtoneOverlayBackingButton,
                Ids.layout_ActionsRingtoneOverlay,
                Ids.imageButton_ActionsRingtoneOverlayBackButton9,
                Ids.imageButton_ActionsRingtoneOverlayBackButton8,
                Ids.imageButton_ActionsRingtoneOverlayBackButton7,
                Ids.imageButton_ActionsRingtoneOverlayBackButton6,
                Ids.imageButton_ActionsRingtoneOverlayBackButton5,
                Ids.imageButton_ActionsRingtoneOverlayBackButton4,
                Ids.imageButton_ActionsRingtoneOverlayBackButton3,
                Ids.imageButton_ActionsRingtoneOverlayBackButton2,
                Ids.imageButton_ActionsRingtoneOverlayBackButton1
        };
        setContentDescriptions(ringtoneOverlay,
                reduceTalkBack ? getString(Strings.contentdescription_actiononlastrecording_ringtone_hidebuttons_reduce1) : getString(Strings.contentdescription_actiononlastrecording_ringtone_hidebuttons));


        {
            View v = findViewById(Ids.imageButton_Action);
            v.setContentDescription(reduceTalkBack ? getString(Strings.contentdescription_actiononlastrecording_showbuttons_reduce1) : getString(Strings.contentdescription_actiononlastrecording_showbuttons));
        }
        {
            View v = findViewById(Ids.imageButton_ActionDiscard);
            v.setContentDescription(reduceTalkBack ? getString(Strings.contentdescription_actiononlastrecording_discard_reduce1) : getString(Strings.contentdescription_actiononlastrecording_discard));
        }
        {
            View v = findViewById(Ids.imageButton_ActionRename);
            v.setContentDescription(reduceTalkBack ? getString(Strings.contentdescription_actiononlastrecording_rename_reduce1) : getString(Strings.contentdescription_actiononlastrecording_rename));
        }
        {
            View v = findViewById(Ids.imageButton_ActionTrash);
            v.setContentDescription(reduceTalkBack ? getString(Strings.contentdescription_actiononlastrecording_trash_reduce1) : getString(Strings.contentdescription_actiononlastrecording_trash));
        }
        {
            View v = findViewById(Ids.imageButton_ActionFavorites);
            v.setContentDescription(reduceTalkBack ? getString(Strings.contentdescription_actiononlastrecording_favorite_reduce1) : getString(Strings.contentdescription_actiononlastrecording_favorite));
        }
        {
            View v = findViewById(Ids.imageButton_ActionCloud);
            v.setContentDescription(reduceTalkBack ? getString(Strings.contentdescription_actiononlastrecording_cloud_reduce1) : getString(Strings.contentdescription_actiononlastrecording_cloud));
        }
        {
            View v = findViewById(Ids.imageButton_ActionShare);
            v.setContentDescription(reduceTalkBack ? getString(Strings.contentdescription_actiononlastrecording_share_reduce1) : getString(Strings.contentdescription_actiononlastrecording_share));
        }
        {
            View v = findViewById(Ids.imageButton_ActionRingtone);
            v.setContentDescription(reduceTalkBack ? getString(Strings.contentdescription_actiononlastrecording_ringtone_reduce1) : getString(Strings.contentdescription_actiononlastrecording_ringtone));
        }
        {
            View v = findViewById(Ids.button_ActionsRingtoneRingtone);
            v.setContentDescription(reduceTalkBack ? getString(Strings.contentdescription_actiononlastrecording_ringtone_ringtone_reduce1) : getString(Strings.contentdescription_actiononlastrecording_ringtone_ringtone));
        }
        {
            View v = findViewById(Ids.button_ActionsRingtoneNotification);
            v.setContentDescription(reduceTalkBack ? getString(Strings.contentdescription_actiononlastrecording_ringtone_notification_reduce1) : getString(Strings.contentdescription_actiononlastrecording_ringtone_notification));
        }
        {
            View v = findViewById(Ids.button_ActionsRingtoneAlarm);
            v.setContentDescription(reduceTalkBack ? getString(Strings.contentdescription_actiononlastrecording_ringtone_alarm_reduce1) : getString(Strings.contentdescription_actiononlastrecording_ringtone_alarm));
        }

    }

    /**
     * Returns true only when call-record help has not been shown and a context is available to
     * launch it. When no activity is open, the given context is used instead. Otherwise it returns
     * false.
     */
    public static boolean tryStartService(Context context) {

        if (!CallRecordHelpPrefs.isHelpShown(context)) {

            // if no activity is open .. fall back to the given context

            Context displayContext = null;

            if (instance != null) {
                displayContext = instance;
            } else {
                if (context == null) {
                    return false;
                }
                displayContext = context;
            }

            HelpLauncher.launch(displayContext);

            return true;

        }

        return false;
    }

    /**
     * Static bridge to consumeChangedFlags. It does nothing when no activity instance is set.
     */
    private static void forwardEarDetect(boolean force, PreferenceUtils recorder) {
        MainActivity activity = instance;
        if (activity == null) return;

        activity.consumeChangedFlags(force, recorder);

    }
}
