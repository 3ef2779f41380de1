/*
 * Runs the recorder as a foreground service: static send helpers start it with an action and three
 * extras, onStartCommand unpacks them, and handleActionWithParams turns each action into a state
 * transition, drives RecordingController, then updates haptics, session actions, widgets, overlays
 * and the notification. Recorder state, counters, levels and cached PendingIntents live in static
 * fields so callers can read them and check them before sending, without binding. A main-thread
 * Handler posts one-second elapsed ticks and 200 ms volume ticks; the volume ticks read a 10 ms
 * sample buffer filled by appendSamples. Every handled action ends in updateServiceState, which
 * refreshes the notification or stops the service.
 */
package com.jalmetec.utilitygenericrecorder;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import com.jalmetec.utilitygeneral3.FileLocations;
import com.jalmetec.utilitygeneral3.RecorderPrefs;

/**
 * There is no binder, since onBind returns null, so every request arrives as a started-service
 * intent. The static members stay readable across the process while an instance runs. At most one
 * tick handler exists at a time, bound to the instance that created it.
 */
public class MainService extends Service {

    // Service state and runtime fields.
    public enum RecorderState { RECORDING, RECORDING_PAUSED, STOPPED, PLAYING }

    // Public state used by helpers/UI layers.
    public static RecorderState state = RecorderState.STOPPED;
    /**
     * Set by markBusy when a recording is paused, and cleared by resetStateAfterStop and
     * startOrResumeSegment. startOrResumeSegment reads it to tell a resume, which increments
     * segmentCount, from a fresh start, which resets the counters and reloads the configuration.
     */
    public static boolean busy = false;
    /**
     * Number of recording segments in the current session: 1 after a fresh start, one more on each
     * resume after a pause, and 0 after a stop. Passed to onProgress with every elapsed tick.
     */
    public static int segmentCount = 0;
    /**
     * Milliseconds counted by the tick handler, 1000 per message 15 or 16. Zeroed when a fresh
     * recording or a successful playback starts, and after a stop.
     */
    public static long elapsedMs = 0;
    /**
     * Length reported to the UI. Set from RecordingController.stop, pause or play, and overwritten
     * with elapsedMs by every message-15 tick.
     */
    public static long durationMs = 0;
    /**
     * Uptime timestamp of the next elapsed tick. The schedulers set it to now + 1000 and each
     * handled tick adds 1000, so ticks stay anchored to the first one and a late delivery does not
     * push later ticks back.
     */
    private static long nextTickMs = 0;
    /**
     * Last volume levels, each limited to 0..1 by clampLevel; the right one stays 0 for mono
     * input. Messages 12 and 13 read them through getLeftLevel and getRightLevel.
     */
    private static float leftLevel = 0f;
    private static float rightLevel = 0f;
    /**
     * Uptime timestamp of the next volume tick. Each message 13 advances it by 200 ms from the
     * previous target, the same anchored way as nextTickMs.
     */
    private static long nextVolumeTickMs = 0;

    // Sample buffer used for the volume indicators.
    private static int bufferSize = 0;
    /**
     * Count of samples copied into the active buffer so far, out of bufferSize. appendSamples
     * stops copying when the count reaches bufferSize, and updateVolumeIndicators resets it to 0
     * after computing levels, so each level reading uses exactly one full buffer.
     */
    private static int bufferFill = 0;
    /**
     * After allocateBuffer, only the array matching the float mode is non-null; appendSamples and
     * updateVolumeIndicators use useFloat to pick which array to touch.
     */
    private static short[] shortBuffer = null;
    private static float[] floatBuffer = null;
    /**
     * Format the buffer was allocated for. appendSamples drops any input whose sample rate, float
     * mode or channel count differs from these fields, so samples of another format never mix into
     * the buffer.
     */
    private static int bufferSampleRate = 8000;
    private static boolean useFloat = false;
    /**
     * Holds the channel count passed to allocateBuffer. updateVolumeIndicators hands it to
     * computeLevels as the channel argument, where 1 selects the mono path and any other value the
     * interleaved two-channel path.
     */
    private static int bufferSeconds = 1;

    // Recording config fields.
    private static boolean firstUpdate = true;
    /**
     * The fields from here to lastSourceIndex hold the configuration last pushed to
     * RecordingController. updateRecordingConfig compares freshly computed values with them and
     * rewrites them all together only when any value differs.
     */
    private static int inputMode = 1;            // 1=mono, 2=stereo
    /**
     * updateRecordingConfig stores here the value returned by one of the PreferenceUtils
     * to...AudioSourceCode conversions and passes it to configure; getChannelCount returns it.
     */
    private static int channelCount = 1;
    /**
     * 0 when the matching auto-rate preference is on or when updateRecordingConfig forced the rate
     * back. After configure runs, it holds the value configure left in the IntHolder.
     */
    private static int recordSampleRate = 0;
    /**
     * Holds the flag read through PreferenceUtils.getBit32Audio, after updateRecordingConfig
     * forces it off during a call, below API 23, or for audio source value 1. isEffectsEnabled
     * returns it.
     */
    private static boolean effectsEnabled = false;
    /**
     * Product of the general volume boost and, during a call, the call boost or the headset call
     * boost; for example 2.0 × 1.5 gives 3.0. Changes are detected with exact float equality.
     */
    private static float gain = 1.0f;
    private static boolean useAgc = false;
    private static boolean noiseSuppress = false;
    /**
     * Last values of the flags read through getHeadsetListen and getAlwaysListen. Both are false
     * during a call because those reads are skipped then.
     */
    private static boolean lastWiredFlagA = false;
    private static boolean lastWiredFlagB = false;
    /**
     * Value from PreferenceUtils.getRecordBufferSize, committed together with the other
     * configuration fields and passed to configure.
     */
    private static int lastSourceIndex = 0;
    /**
     * updateRecordingConfig writes the in-call flag into this field, and isHeadsetConnected
     * returns it.
     */
    private static boolean headsetConnected = false;

    // Runtime audio flags used by diagnostics and UI queries.
    private static int audioSourceType = 2;

    // Pending intents and tick handler fields.
    public static PendingIntent recordIntent = null;
    /**
     * Cached PendingIntents, built lazily by the ensure methods and reused for every notification.
     * clearPendingIntents nulls them all on destroy so the next instance builds new ones.
     */
    public static PendingIntent pauseIntent = null;
    public static PendingIntent stopIntent = null;
    public static PendingIntent playIntent = null;
    public static PendingIntent recordPauseToggleIntent = null;
    public static PendingIntent recordNoFileIntent = null;
    public static PendingIntent powerToggleIntent = null;
    public static PendingIntent alwaysOnToggleIntent = null;
    public static PendingIntent phoneCallToggleIntent = null;
    public static PendingIntent openAppIntent = null;
    /**
     * Content intent of the notification, built by ensureSettingsIntent from buildStatusIntent. It
     * stays null when the app layer supplies no intent, and the notification then has no content
     * intent.
     */
    private static PendingIntent openNotificationIntent = null;
    /**
     * Replaced by a new builder on every showNotification call; clearPendingIntents drops it.
     */
    private static NotificationCompat.Builder notificationBuilder = null;
    /**
     * Static main-thread handler. The static tick, toast and refresh helpers all return early
     * while it is null, as before onCreate and after removeHandlerMessages.
     */
    private static android.os.Handler tickHandler = null;

    // Notification icon ids.
    private static final int iconActionRecord = R.drawable.notification_action_record;
    /**
     * The _Ring variants mark the button that matches the current state in showNotification, and
     * the small icons pick the status bar icon for each state.
     */
    private static final int iconActionRecordRing = R.drawable.notification_action_record_ring;
    private static final int iconActionPause = R.drawable.notification_action_pause;
    private static final int iconActionPauseRing = R.drawable.notification_action_pause_ring;
    private static final int iconActionStop = R.drawable.notification_action_stop;
    private static final int iconActionStopRing = R.drawable.notification_action_stop_ring;
    private static final int iconActionPlay = R.drawable.notification_action_play;
    private static final int iconActionPlayRing = R.drawable.notification_action_play_ring;
    private static final int iconSmallRecord = R.drawable.notification_setsmallicon_record_150x150;
    private static final int iconSmallPause = R.drawable.notification_setsmallicon_pause_150x150;
    private static final int iconSmallStop = R.drawable.notification_setsmallicon_stop_hollow_150x150;
    private static final int iconSmallPlay = R.drawable.notification_setsmallicon_play_hollow_150x150;
    private static final int iconLarge = R.drawable.notification_setlargeicon1_96x96;

    // Engine helper instances.
    private RecorderCore notificationHelper = null;
    /**
     * Helper instances owned by this service. initHelpers and initNotificationHelpers create them,
     * handleActionWithParams refuses to act while any of the five core helpers is null, and the
     * release methods drop them in onDestroy.
     */
    private SessionManager notificationHelper2 = null;
    private AlwaysOnNotification widgetHelper = null;
    private PreferenceUtils settingsHelper = null;
    private CompressionTypes audioHelper = null;
    private FileLocations headsetHelper = null;
    private RecorderPrefs overlayHelper = null;
    /**
     * updateRecordingConfig replaces this with a newly configured instance whenever it pushes a
     * configuration, so a reference taken earlier may no longer be the active engine.
     */
    private RecordingController recorderEngine = null;

    // Lifecycle helpers.
    private void initHelpers() {
        // The four settings and audio helpers are created only when missing, so a repeated call
        // keeps the existing ones, but a new RecordingController is always built.
        // updateRecordingConfig, which runs next in onCreate, needs settingsHelper set before it
        // can load settings.
        if (settingsHelper == null) {
            settingsHelper = new PreferenceUtils(this);
        }
        if (audioHelper == null) {
            audioHelper = new CompressionTypes(this);
        }
        if (headsetHelper == null) {
            headsetHelper = new FileLocations(this);
        }
        if (overlayHelper == null) {
            overlayHelper = new RecorderPrefs(this);
        }
        recorderEngine = new RecordingController();
    }

    /**
     * Creates the two notification helpers if they are absent and always calls
     * SessionManager.init. releaseNotificationHelpers pairs this with SessionManager.release on
     * destroy.
     */
    private void initNotificationHelpers(Context context) {
        if (notificationHelper == null) {
            notificationHelper = new RecorderCore();
        }
        if (notificationHelper2 == null) {
            notificationHelper2 = new SessionManager();
        }
        SessionManager.init();
    }

    /**
     * Builds the static tick handler on the calling thread. onCreate runs on the main thread, so
     * every tick, toast and refresh message is handled there. If a handler already exists, it is
     * reused as it is.
     */
    private void initHandler() {
        getOrCreateHandler(this);
    }

    /**
     * Cancels every pending message code from 10 to 20, then drops the handler. Dropping it
     * matters because the handler captured the service that created it. While it is null the
     * static schedulers do nothing, and the next onCreate builds a handler for the new instance.
     */
    private void removeHandlerMessages() {
        if (tickHandler == null) {
            return;
        }
        tickHandler.removeMessages(10);
        tickHandler.removeMessages(11);
        tickHandler.removeMessages(12);
        tickHandler.removeMessages(13);
        tickHandler.removeMessages(14);
        tickHandler.removeMessages(15);
        tickHandler.removeMessages(16);
        tickHandler.removeMessages(17);
        tickHandler.removeMessages(18);
        tickHandler.removeMessages(19);
        tickHandler.removeMessages(20);
        tickHandler = null;
    }

    /**
     * Releases each helper in onDestroy and nulls it; settingsHelper gets onSettingsLoaded instead
     * of a release call. Once any of these is null, handleActionWithParams skips all recorder
     * actions.
     */
    private void releaseAllHelpers() {
        if (recorderEngine != null) {
            recorderEngine.release(this, true);
        }
        recorderEngine = null;

        if (settingsHelper != null) {
            settingsHelper.onSettingsLoaded(this);
        }
        settingsHelper = null;

        if (audioHelper != null) {
            audioHelper.release(this);
        }
        audioHelper = null;

        if (headsetHelper != null) {
            headsetHelper.release(this);
        }
        headsetHelper = null;

        if (overlayHelper != null) {
            overlayHelper.release(this);
        }
        overlayHelper = null;
    }

    /**
     * Resets every static counter and level to the stopped values before releasing the always-on
     * helper, so anything reading the statics sees a stopped recorder after the service is gone.
     */
    private void releaseWidgetHelper() {
        state = RecorderState.STOPPED;
        busy = false;
        segmentCount = 0;
        elapsedMs = 0;
        nextTickMs = 0;
        durationMs = 0;
        nextVolumeTickMs = 0;
        leftLevel = 0f;
        rightLevel = 0f;
        if (widgetHelper != null) {
            widgetHelper.release(this);
        }
        widgetHelper = null;
    }

    /**
     * Drops both notification helpers and calls SessionManager.release, the counterpart of the
     * init call in initNotificationHelpers.
     */
    private void releaseNotificationHelpers() {
        notificationHelper = null;
        SessionManager.release();
        notificationHelper2 = null;
    }

    /**
     * Leaves the foreground and removes the notification first, then nulls every cached
     * PendingIntent and the builder, so the ensure methods build new ones for the next service
     * instance.
     */
    private void clearPendingIntents() {
        stopForeground(true);
        recordIntent = null;
        pauseIntent = null;
        stopIntent = null;
        playIntent = null;
        recordPauseToggleIntent = null;
        recordNoFileIntent = null;
        powerToggleIntent = null;
        alwaysOnToggleIntent = null;
        phoneCallToggleIntent = null;
        openAppIntent = null;
        openNotificationIntent = null;
        notificationBuilder = null;
    }

    // Runtime info helpers.
    public static float getLeftLevel() {
        return leftLevel;
    }

    public static float getRightLevel() {
        return rightLevel;
    }

    /**
     * The configuration getters return the values last committed by updateRecordingConfig, not the
     * values currently stored in preferences.
     */
    public static boolean isEffectsEnabled() {
        return effectsEnabled;
    }

    public static int getChannelCount() {
        return channelCount;
    }

    public static int getAudioSourceType() {
        return audioSourceType;
    }

    public static int getRecordSampleRate() {
        return recordSampleRate;
    }

    public static boolean isHeadsetConnected() {
        return headsetConnected;
    }

    public static int getInputMode() {
        return inputMode;
    }

    // Volume indicator updates.
    public static void updateVolumeIndicators() {
        // Reads the buffer fields into locals once, so the null checks below and computeLevels
        // work on the same array, count and mode.
        short[] shortBuffer = MainService.shortBuffer;
        float[] floatBuffer = MainService.floatBuffer;
        int fill = MainService.bufferFill;
        boolean useFloat = MainService.useFloat;
        int seconds = MainService.bufferSeconds;

        if (!useFloat) {
            if (shortBuffer == null) {
                return;
            }
        } else {
            if (floatBuffer == null) {
                return;
            }
        }

        // Levels are computed only from a full buffer. For 44100 Hz stereo, allocateBuffer sized
        // it at 882 samples, so this returns until appendSamples has delivered all 882; a later
        // tick then computes the levels.
        if (fill < bufferSize) {
            android.util.Log.d("MainService", "filling buffer for volume indicators display .. not filled yet");
            return;
        }

        // Here fill equals bufferSize and is passed as both counts; only the count matching the
        // mode is used. Resetting bufferFill afterwards lets appendSamples collect the next 10 ms
        // window.
        computeLevels(shortBuffer, fill, floatBuffer, fill, useFloat, seconds);
        resetBufferPosition();
    }

    // For mono input only the left level is computed; the right level stays 0.
    private static void computeLevels(short[] shortSamples, int shortCount, float[] floatSamples, int floatCount, boolean floatMode, int channels) {
        // Returns without touching the levels when the array for the chosen mode is missing, so
        // the previous levels stay in place.
        if (!floatMode) {
            if (shortSamples == null) return;
        } else {
            if (floatSamples == null) return;
        }

        // Each path takes the RMS of its samples and multiplies it by 1.4142, so a full-scale sine
        // with RMS 0.7071 maps to 1.0. It then computes log2(1 + 1023·x)/10, dividing by ln 2 to
        // turn the natural log into log2. x = 1.0 gives log2(1024)/10 = 1.0, x = 0.5 gives about
        // 0.90, and silence gives 0.
        float left = 0f;
        float right = 0f;

        if (!floatMode) {
            if (channels == 1) {
                float sumLeft = 0f;
                for (int i = 0; i < shortCount; i++) {
                    // Short samples are scaled by 1/32768 into -1..1, so a sample of 16384 becomes
                    // 0.5 and adds 0.25 to the sum of squares.
                    float s = shortSamples[i] / 32768f;
                    sumLeft += s * s;
                }
                // A count of 0 gives an RMS of 0 instead of dividing by zero.
                float rmsLeft = (float) Math.sqrt(shortCount > 0 ? sumLeft / shortCount : 0f);
                rmsLeft *= 1.4142f;
                left = (float) Math.log(rmsLeft * 1023f + 1f) / 0.693147f / 10f;
            } else {
                // Stereo data is interleaved left then right, so frames is half the count and an
                // odd trailing sample is ignored. For 882 samples, that is 441 frames per channel.
                int frames = shortCount / 2;
                float sumLeft = 0f;
                float sumRight = 0f;
                int index = 0;
                for (int i = 0; i < frames; i++) {
                    float l = shortSamples[index++] / 32768f;
                    float r = shortSamples[index++] / 32768f;
                    sumLeft += l * l;
                    sumRight += r * r;
                }
                float rmsLeft = frames > 0 ? (float) Math.sqrt(sumLeft / frames) : 0f;
                float rmsRight = frames > 0 ? (float) Math.sqrt(sumRight / frames) : 0f;
                rmsLeft *= 1.4142f;
                rmsRight *= 1.4142f;
                // Results above 1 are cut to 1 later by clampLevel in setLevels. A full-scale
                // square wave, for example, has a scaled RMS of 1.4142 and a level of about 1.05.
                left = (float) Math.log(rmsLeft * 1023f + 1f) / 0.693147f / 10f;
                right = (float) Math.log(rmsRight * 1023f + 1f) / 0.693147f / 10f;
            }
        } else {
            if (channels == 1) {
                float sumLeft = 0f;
                for (int i = 0; i < floatCount; i++) {
                    // Float samples are already in the -1..1 range, so dividing by 1 leaves them
                    // unchanged and the same log scale applies as for shorts.
                    float s = floatSamples[i] / 1f;
                    sumLeft += s * s;
                }
                float rmsLeft = (float) Math.sqrt(floatCount > 0 ? sumLeft / floatCount : 0f);
                rmsLeft *= 1.4142f;
                left = (float) Math.log(rmsLeft * 1023f + 1f) / 0.693147f / 10f;
            } else {
                // Same interleaved left/right pairing and odd-sample handling as the short stereo
                // path.
                int frames = floatCount / 2;
                float sumLeft = 0f;
                float sumRight = 0f;
                int index = 0;
                for (int i = 0; i < frames; i++) {
                    float l = floatSamples[index++] / 1f;
                    float r = floatSamples[index++] / 1f;
                    sumLeft += l * l;
                    sumRight += r * r;
                }
                float rmsLeft = frames > 0 ? (float) Math.sqrt(sumLeft / frames) : 0f;
                float rmsRight = frames > 0 ? (float) Math.sqrt(sumRight / frames) : 0f;
                rmsLeft *= 1.4142f;
                rmsRight *= 1.4142f;
                left = (float) Math.log(rmsLeft * 1023f + 1f) / 0.693147f / 10f;
                right = (float) Math.log(rmsRight * 1023f + 1f) / 0.693147f / 10f;
            }
        }

        // Both values pass through clampLevel; for mono input, right is still 0 here.
        setLevels(left, right);
    }

    /**
     * Only the fill position is reset; the array is kept and overwritten from index 0.
     */
    private static void resetBufferPosition() {
        bufferFill = 0;
    }

    private static void setLevels(float left, float right) {
        leftLevel = clampLevel(left);
        rightLevel = clampLevel(right);
    }

    /**
     * Limits a level to the 0..1 range reported to the UI.
     */
    private static float clampLevel(float value) {
        float v = value;
        if (v < 0f) {
            v = 0f;
        }
        if (v > 1f) {
            v = 1f;
        }
        return v;
    }

    // Action handlers.
    private static void markBusy(MainService service) {
        // Called after a pause, so the next startOrResumeSegment continues the session instead of
        // starting a fresh one.
        busy = true;
    }

    private static void startOrResumeSegment(MainService service) {
        // A fresh start, with busy false, sets segmentCount to 1, zeroes the timers and levels,
        // and reloads the configuration before recording begins. A resume after a pause keeps
        // elapsedMs and durationMs and counts one more segment. Example: record gives 1, pause
        // then resume gives 2, and another pause and resume gives 3.
        if (!busy) {
            busy = false;
            segmentCount = 1;
            elapsedMs = 0;
            durationMs = 0;
            leftLevel = 0f;
            rightLevel = 0f;
            service.updateRecordingConfig();
        } else {
            busy = false;
            segmentCount++;
            leftLevel = 0f;
            rightLevel = 0f;
        }
    }

    private static void resetStateAfterStop(MainService service) {
        // Leaves busy false and clears segments, elapsed time and levels. It keeps durationMs,
        // which the stop path has just set from RecordingController.stop, so the stopped length
        // stays visible. state is not changed here; the caller assigns it.
        markBusy(service);
        busy = false;
        segmentCount = 0;
        elapsedMs = 0;
        leftLevel = 0f;
        rightLevel = 0f;
    }

    private void resetForStart() {
        // Puts all statics into the stopped state and loads the always-on setting for the new
        // instance; onCreate calls it before the helpers exist.
        state = RecorderState.STOPPED;
        busy = false;
        segmentCount = 0;
        elapsedMs = 0;
        nextTickMs = 0;
        durationMs = 0;
        nextVolumeTickMs = 0;
        leftLevel = 0f;
        rightLevel = 0f;
        if (widgetHelper == null) {
            widgetHelper = new AlwaysOnNotification(this);
        }
        AlwaysOnNotification.load(this);
    }

    private static void resetElapsedMs(MainService service) {
        // Called once playback has started, so the elapsed ticks count the playback from 0.
        elapsedMs = 0;
    }

    private static void noopStop(MainService service) {
    }

    private static void handleStateChange(Context context, RecorderState prevState, RecorderState nextState) {
        // Runs before state is committed. Only a transition from PLAYING to STOPPED, with
        // phone-call settings in use, asks the app layer for a status refresh; every other
        // transition does nothing here.
        if (prevState == RecorderState.PLAYING) {
            if (nextState == RecorderState.STOPPED && RecorderPrefs.getUsePhoneCallSettings(context)) {
                RecorderIntents recorderActions = RecorderApplication.voiceEffectsOf(context);
                if (recorderActions != null) {
                    recorderActions.requestStatus();
                }
            }
        }
    }

    private static void sendRefreshByProvider(Context context, int widgetCount, String providerClassName) {
        // The provider class name travels in the first string extra and the widget count in the
        // int extra. handleActionWithParams reads them back as fileTitle and fileType for
        // updateWidgetsByProviderName.
        sendIntentWithExtras(
                context,
                "com.jalmetec.utilitygenericrecorder.MainService.REFRESH_WIDGETS_NOTIFICATIONS_BYWIDGETPROVIDERCLASSNAMESTRING",
                providerClassName,
                null,
                widgetCount);
    }

    public static void sendRecord(Context context, boolean fromOverlay) {
        // Checks the static state, so no RECORD intent is sent and the service is not started
        // while already recording. fromOverlay becomes the int extra, read as fileType, but plain
        // RECORD never enables toasts, because only the _WITH_PARAMETERS requests keep that flag.
        if (state == RecorderState.RECORDING) return;
        sendIntentWithExtras(context, "com.jalmetec.utilitygenericrecorder.MainService.RECORD", null, null, fromOverlay ? 1 : 0);
    }

    public static void sendRecordNoFileCreate(Context context, boolean fromOverlay) {
        if (state == RecorderState.RECORDING) return;
        sendIntentWithExtras(context, "com.jalmetec.utilitygenericrecorder.MainService.RECORDNOFILECREATE", null, null, fromOverlay ? 1 : 0);
    }

    public static void sendPauseOrRecord(Context context, boolean fromOverlay) {
        // Sends PAUSE while recording and RECORD while paused; in STOPPED or PLAYING nothing is
        // sent.
        if (state == RecorderState.RECORDING) {
            sendIntentWithExtras(context, "com.jalmetec.utilitygenericrecorder.MainService.PAUSE", null, null, fromOverlay ? 1 : 0);
        } else if (state == RecorderState.RECORDING_PAUSED) {
            sendIntentWithExtras(context, "com.jalmetec.utilitygenericrecorder.MainService.RECORD", null, null, fromOverlay ? 1 : 0);
        }
    }

    public static void sendStop(Context context, boolean fromOverlay) {
        // Uses the _WITH_PARAMETERS form, so fromOverlay = true lets handleActionWithParams show
        // the stop message. Nothing is sent when already stopped.
        if (state == RecorderState.STOPPED) return;
        sendIntentWithExtras(context, "com.jalmetec.utilitygenericrecorder.MainService.STOP_WITH_PARAMETERS", null, null, fromOverlay ? 1 : 0);
    }

    public static void sendStopAndMore(Context context, int currentFileType, String fileTitle, String fileAuthor) {
        // Sent without a state check. The file type, title and author travel in the int and the
        // two string extras, and the finishing step hands them to onRecordingResult.
        sendIntentWithExtras(context, "com.jalmetec.utilitygenericrecorder.MainService.STOP_AND_MORE", fileTitle, fileAuthor, currentFileType);
    }

    public static void sendRecordPauseToggle(Context context, boolean fromOverlay) {
        // The toggle is resolved against state inside the service, so it is sent in any state, and
        // in STOPPED or PLAYING it becomes a record. fromOverlay is sent, but this plain toggle
        // never enables toasts.
        sendIntentWithExtras(context, "com.jalmetec.utilitygenericrecorder.MainService.RECORDPAUSE_TOGGLE", null, null, fromOverlay ? 1 : 0);
    }

    public static void sendAlwaysOnToggle(Context context) {
        // The three settings toggles carry no extras; the service flips each stored setting from
        // the value it reads when handling the request.
        sendServiceAction(context, "com.jalmetec.utilitygenericrecorder.MainService.NOTIFICATIONALWAYSON_TOGGLE");
    }

    public static void sendPhoneCallRecordToggle(Context context) {
        sendServiceAction(context, "com.jalmetec.utilitygenericrecorder.MainService.PHONECALLRECORD_TOGGLE");
    }

    public static void sendPowerControlsToggle(Context context) {
        sendServiceAction(context, "com.jalmetec.utilitygenericrecorder.MainService.POWERCONTROLS_TOGGLE");
    }

    // Applies a service action; returns true when the service should stop.
    private boolean handleActionWithParams(String action, int fileType, String fileTitle, String fileAuthor) {
        // skipAll starts true when any helper is missing, as before onCreate finishes or after
        // onDestroy has released them. Then no action is applied, but the always-on check and
        // updateServiceState at the end still run.
        boolean skipAll = false;
        if (settingsHelper == null) {
            skipAll = true;
        }
        if (audioHelper == null) {
            skipAll = true;
        }
        if (headsetHelper == null) {
            skipAll = true;
        }
        if (overlayHelper == null) {
            skipAll = true;
        }
        if (recorderEngine == null) {
            skipAll = true;
        }

        // The three settings are read before the switch, so each toggle below writes the inverse
        // of the value as it was when this call began.
        boolean alwaysOnEnabled = AlwaysOnNotification.isEnabled(this);
        boolean powerControlOn = PowerControlSettings.isPowerControlsEnabled(this);
        boolean phoneCallOn = PhoneCallHelper.isPhoneCallRecordEnabled(this);

        // wiredFlag becomes both the return value and the argument of updateServiceState;
        // triggerToast decides whether status messages are shown.
        boolean wiredFlag = false;
        boolean triggerToast = false;
        if (!skipAll) {
            boolean doRecord = false;
            boolean doPause = false;
            boolean doStop = false;
            boolean doPlay = false;
            boolean doStopAndMore = false;
            boolean doRecordNoFile = false;
            boolean doToggleRecordPause = false;
            boolean doToggleRecordPauseWithParams = false;
            boolean doRecordWithParams = false;
            boolean doPauseWithParams = false;
            boolean doStopWithParams = false;
            boolean doPlayWithParams = false;
            long launchDurationMs = 0L;

            // Maps each action string to a request flag. The DURATION actions also parse fileTitle
            // as a millisecond limit, so a title of "60000" gives 60000 and a missing or
            // non-numeric title gives 0. An action that is not listed leaves every flag false and
            // falls through to the settings and refresh branch below.
            switch (action) {
                case "com.jalmetec.utilitygenericrecorder.MainService.RECORD":
                    doRecord = true;
                    break;
                case "com.jalmetec.utilitygenericrecorder.MainService.PAUSE":
                    doPause = true;
                    break;
                case "com.jalmetec.utilitygenericrecorder.MainService.STOP":
                    doStop = true;
                    break;
                case "com.jalmetec.utilitygenericrecorder.MainService.PLAY":
                    doPlay = true;
                    break;
                case "com.jalmetec.utilitygenericrecorder.MainService.RECORDNOFILECREATE":
                    doRecordNoFile = true;
                    break;
                case "com.jalmetec.utilitygenericrecorder.MainService.DURATIONRECORD":
                    doRecord = true;
                    launchDurationMs = parseDuration(fileTitle);
                    break;
                case "com.jalmetec.utilitygenericrecorder.MainService.PAUSE_WITH_PARAMETERS":
                    doPauseWithParams = true;
                    break;
                case "com.jalmetec.utilitygenericrecorder.MainService.RECORD_WITH_PARAMETERS":
                    doRecordWithParams = true;
                    break;
                case "com.jalmetec.utilitygenericrecorder.MainService.STOP_WITH_PARAMETERS":
                    doStopWithParams = true;
                    break;
                case "com.jalmetec.utilitygenericrecorder.MainService.DURATIONRECORDNOFILECREATE":
                    doRecordNoFile = true;
                    launchDurationMs = parseDuration(fileTitle);
                    break;
                case "com.jalmetec.utilitygenericrecorder.MainService.PLAY_WITH_PARAMETERS":
                    doPlayWithParams = true;
                    break;
                case "com.jalmetec.utilitygenericrecorder.MainService.TOGGLERECORDPAUSE_WITH_PARAMETERS":
                    doToggleRecordPauseWithParams = true;
                    break;
                case "com.jalmetec.utilitygenericrecorder.MainService.RECORDPAUSE_TOGGLE":
                    doToggleRecordPause = true;
                    break;
                case "com.jalmetec.utilitygenericrecorder.MainService.STOP_AND_MORE":
                    doStopAndMore = true;
                    break;
                default:
                    break;
            }

            // toggleNoFile is passed to record. It is true only for the NOFILECREATE actions when
            // recording starts from STOPPED or PLAYING, and stays false when a paused recording
            // resumes.
            boolean toggleNoFile = false;
            if (!skipAll) {
                // The toggles resolve to pause only while RECORDING. In every other state,
                // including RECORDING_PAUSED, they become a record, which resumes a paused
                // recording.
                if (doToggleRecordPause) {
                    if (state == RecorderState.RECORDING) {
                        doPause = true;
                    } else {
                        doRecord = true;
                    }
                }
                if (doToggleRecordPauseWithParams) {
                    if (state == RecorderState.RECORDING) {
                        doPauseWithParams = true;
                    } else {
                        doRecordWithParams = true;
                    }
                }

                // Toasts are only shown for the *_WITH_PARAMETERS actions.
                triggerToast = fileType != 0;
                // fileType carries the fromOverlay flag from the sender here. The else branch
                // clears triggerToast unless a _WITH_PARAMETERS request was resolved, so RECORD or
                // RECORDPAUSE_TOGGLE never show messages while TOGGLERECORDPAUSE_WITH_PARAMETERS
                // can. Only the first set parameter flag in the chain is applied.
                if (doRecordWithParams) {
                    doRecord = true;
                } else if (doPauseWithParams) {
                    doPause = true;
                } else if (doStopWithParams) {
                    doStop = true;
                } else if (doPlayWithParams) {
                    doPlay = true;
                } else {
                    triggerToast = false;
                }

                // The no-file actions reuse the record path. toggleNoFile is computed before any
                // transition, from the state at this moment.
                if (doRecordNoFile) {
                    toggleNoFile = state == RecorderState.STOPPED || state == RecorderState.PLAYING;
                    doRecord = true;
                }
            }

            if (!skipAll) {
                // Only one transport request is applied, following the nested else chain: record
                // wins over pause, pause over stop, stop over stop-and-more, and stop-and-more
                // over play. The plan flags collect what to do, and the steps below apply them in
                // a fixed order.
                if (doRecord || doPause || doStop || doPlay || doStopAndMore) {
                    // newState defaults to STOPPED. Each branch that proceeds sets it, and a
                    // branch that cannot proceed sets skipAll, so nothing below changes the state
                    // or the engine.
                    RecorderState oldState = state;
                    RecorderState newState = RecorderState.STOPPED;
                    boolean stopPlayback = false;
                    boolean stopRecording = false;
                    boolean pauseRecording = false;
                    boolean startRecording = false;
                    boolean startPlayback = false;
                    boolean finishStopAndMore = false;
                    boolean updateNotify = false;
                    boolean isForeground = false;
                    String toastMessage = null;

                    // Recording starts from PAUSED or STOPPED; from PLAYING, playback is stopped
                    // first. A duplicate request while RECORDING only shows the already-recording
                    // message, and only when toasts are allowed.
                    if (doRecord) {
                        if (state == RecorderState.RECORDING) {
                            toastMessage = getString(R.string.toast_forheadsettriggered_already_recording);
                            if (triggerToast) {
                                RecorderIntents recorderActions = RecorderApplication.voiceEffectsOf(this);
                                if (recorderActions != null) {
                                    recorderActions.showMessage(toastMessage);
                                }
                            }
                            skipAll = true;
                        } else {
                            if (state == RecorderState.RECORDING_PAUSED) {
                                newState = RecorderState.RECORDING;
                                toastMessage = getString(R.string.toast_forheadsettriggered_resuming_recording);
                                isForeground = true;
                                startRecording = true;
                                updateNotify = true;
                            } else {
                                if (state == RecorderState.STOPPED) {
                                    newState = RecorderState.RECORDING;
                                    toastMessage = getString(R.string.toast_forheadsettriggered_resuming_recording);
                                    isForeground = true;
                                    startRecording = true;
                                    updateNotify = true;
                                } else {
                                    if (state == RecorderState.PLAYING) {
                                        newState = RecorderState.RECORDING;
                                        toastMessage = getString(R.string.toast_forheadsettriggered_stopplay_new_recording);
                                        isForeground = true;
                                        stopPlayback = true;
                                        startRecording = true;
                                        updateNotify = true;
                                    } else {
                                        skipAll = true;
                                    }
                                }
                            }
                        }
                    } else {
                        // Pause acts as a resume when the recording is already paused. In STOPPED
                        // or PLAYING nothing can be paused: a message is shown when toasts are
                        // allowed, and skipAll is set.
                        if (doPause) {
                            if (state == RecorderState.RECORDING) {
                                newState = RecorderState.RECORDING_PAUSED;
                                toastMessage = getString(R.string.toast_forheadsettriggered_paused_recording);
                                isForeground = true;
                                pauseRecording = true;
                                updateNotify = true;
                            } else {
                                if (state == RecorderState.RECORDING_PAUSED) {
                                    newState = RecorderState.RECORDING;
                                    toastMessage = getString(R.string.toast_forheadsettriggered_resuming_recording);
                                    isForeground = true;
                                    startRecording = true;
                                    updateNotify = true;
                                } else {
                                    if (state == RecorderState.STOPPED) {
                                        toastMessage = getString(R.string.toast_forheadsettriggered_alreadystoppedcannotpause);
                                        if (triggerToast) {
                                            RecorderIntents recorderActions = RecorderApplication.voiceEffectsOf(this);
                                            if (recorderActions != null) {
                                                recorderActions.showMessage(toastMessage);
                                            }
                                        }
                                        skipAll = true;
                                    } else {
                                        if (state == RecorderState.PLAYING) {
                                            toastMessage = getString(R.string.toast_forheadsettriggered_playing_cannotpause);
                                            if (triggerToast) {
                                                RecorderIntents recorderActions = RecorderApplication.voiceEffectsOf(this);
                                                if (recorderActions != null) {
                                                    recorderActions.showMessage(toastMessage);
                                                }
                                            }
                                        }
                                        skipAll = true;
                                    }
                                }
                            }
                        } else {
                            // Stopping a recording, paused or not, sets updateNotify for haptics
                            // and the session STOP. Stopping playback does neither and has no
                            // message text.
                            if (doStop) {
                                if (state == RecorderState.RECORDING) {
                                    newState = RecorderState.STOPPED;
                                    toastMessage = getString(R.string.toast_forheadsettriggered_stopping_recording);
                                    isForeground = true;
                                    stopRecording = true;
                                    updateNotify = true;
                                } else {
                                    if (state == RecorderState.RECORDING_PAUSED) {
                                        newState = RecorderState.STOPPED;
                                        toastMessage = getString(R.string.toast_forheadsettriggered_stopping_paused_recording);
                                        isForeground = true;
                                        stopRecording = true;
                                        updateNotify = true;
                                    } else {
                                        if (state == RecorderState.STOPPED) {
                                            toastMessage = getString(R.string.toast_forheadsettriggered_already_stopped);
                                            if (triggerToast) {
                                                RecorderIntents recorderActions = RecorderApplication.voiceEffectsOf(this);
                                                if (recorderActions != null) {
                                                    recorderActions.showMessage(toastMessage);
                                                }
                                            }
                                            skipAll = true;
                                        } else {
                                            if (state == RecorderState.PLAYING) {
                                                newState = RecorderState.STOPPED;
                                                isForeground = true;
                                                stopPlayback = true;
                                            } else {
                                                skipAll = true;
                                            }
                                        }
                                    }
                                }
                            } else {
                                if (doStopAndMore) {
                                    // When fileType is 6, the request applies only if fileTitle
                                    // matches the recent file name; otherwise the state is kept
                                    // and only the finishing step runs, with updateNotify false.
                                    // In the applying case, a running recording is stopped before
                                    // finishing, playback is stopped, and STOPPED just finishes.
                                    if (fileType != 6 || fileTitle.equals(RecorderPrefs.getRecentFileName(this))) {
                                        if (state == RecorderState.RECORDING || state == RecorderState.RECORDING_PAUSED) {
                                            newState = RecorderState.STOPPED;
                                            stopRecording = true;
                                            finishStopAndMore = true;
                                            isForeground = true;
                                            updateNotify = true;
                                        } else {
                                            if (state == RecorderState.STOPPED) {
                                                newState = RecorderState.STOPPED;
                                                finishStopAndMore = true;
                                            } else {
                                                if (state == RecorderState.PLAYING) {
                                                    newState = RecorderState.STOPPED;
                                                    stopPlayback = true;
                                                    finishStopAndMore = true;
                                                    isForeground = true;
                                                } else {
                                                    skipAll = true;
                                                }
                                            }
                                        }
                                    } else {
                                        newState = state;
                                        finishStopAndMore = true;
                                    }
                                } else {
                                    // Play from a recording stops the recording first and is the
                                    // only play branch that sets updateNotify. From STOPPED it
                                    // starts playback, and from PLAYING it stops and restarts
                                    // playback.
                                    if (doPlay) {
                                        if (state == RecorderState.RECORDING || state == RecorderState.RECORDING_PAUSED) {
                                            newState = RecorderState.PLAYING;
                                            startPlayback = true;
                                            isForeground = true;
                                            stopRecording = true;
                                            updateNotify = true;
                                        } else {
                                            if (state == RecorderState.STOPPED) {
                                                newState = RecorderState.PLAYING;
                                                startPlayback = true;
                                                isForeground = true;
                                            } else {
                                                if (state == RecorderState.PLAYING) {
                                                    newState = RecorderState.PLAYING;
                                                    startPlayback = true;
                                                    isForeground = true;
                                                    stopPlayback = true;
                                                } else {
                                                    skipAll = true;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // handleStateChange sees the planned newState, which the engine steps below
                    // can still turn into STOPPED when play or record fails.
                    if (!skipAll) {
                        handleStateChange(this, oldState, newState);
                    }

                    if (!skipAll) {
                        // Cancels the volume tick (13) and both elapsed ticks (15, 16) before the
                        // engine stops or pauses, so no tick reports levels or time for a stream
                        // that is ending.
                        if (stopPlayback || stopRecording || pauseRecording) {
                            if (tickHandler != null) {
                                tickHandler.removeMessages(13);
                                tickHandler.removeMessages(15);
                                tickHandler.removeMessages(16);
                            }
                        }
                    }

                    if (!skipAll) {
                        // The steps run in this order so any stream is released before a new one
                        // starts: stop playback, stop recording, start playback, pause, start
                        // recording. For PLAYING to RECORDING, the engine stops playback before
                        // record is called.
                        if (stopPlayback) {
                            recorderEngine.stop(this);
                            noopStop(this);
                        }
                        if (stopRecording) {
                            // durationMs takes the length returned by stop, and
                            // resetStateAfterStop keeps it while clearing the other counters.
                            durationMs = recorderEngine.stop(this);
                            resetStateAfterStop(this);
                        }
                        if (startPlayback) {
                            long playResultMs = recorderEngine.play(this);
                            long playDurationMs = 0L;
                            // A result of 0 or less means playback did not start. newState falls
                            // back to STOPPED, durationMs becomes 0, and clearing startPlayback
                            // skips the play haptics and controls below.
                            if (playResultMs <= 0) {
                                newState = RecorderState.STOPPED;
                                startPlayback = false;
                            } else {
                                resetElapsedMs(this);
                                playDurationMs = playResultMs;
                            }
                            durationMs = playDurationMs;
                        }
                        if (pauseRecording) {
                            // pause returns the length recorded so far; markBusy then flags the
                            // paused session, so the next record resumes it as a new segment.
                            durationMs = recorderEngine.pause(this);
                            markBusy(this);
                        }
                        if (startRecording) {
                            // startOrResumeSegment runs before record, so a fresh start reloads
                            // the configuration, which may replace recorderEngine, before
                            // recording. If record returns false, the counters are cleared,
                            // newState becomes STOPPED, and startRecording is cleared so no record
                            // feedback follows.
                            startOrResumeSegment(this);
                            boolean recordingOk = recorderEngine.record(this, launchDurationMs, toggleNoFile, settingsHelper);
                            if (!recordingOk) {
                                if (triggerToast) {
                                    RecorderIntents recorderActions = RecorderApplication.voiceEffectsOf(this);
                                    if (recorderActions != null) {
                                        recorderActions.showMessage(getString(R.string.toast_unexpected_recordingstopped_long));
                                    }
                                }
                                resetStateAfterStop(this);
                                newState = RecorderState.STOPPED;
                                startRecording = false;
                            }
                        }
                    }

                    if (!skipAll) {
                        // The resume-after-call flag is kept only when this action ends paused,
                        // and the speakerphone state is restored only when a recording actually
                        // ends in STOPPED.
                        if (newState != RecorderState.RECORDING_PAUSED) {
                            PhoneCallPrefs.setResumeRecordingAfterCall(this, false);
                        }
                        if (stopRecording && newState == RecorderState.STOPPED) {
                            PhoneCallPrefs.restoreSpeakerphoneState(this);
                        }
                        // When a recording starts during a call, the speakerphone preference for
                        // the wired-headset or no-headset case is applied with a delay; outside a
                        // call, the started-during-call flag is cleared.
                        if (startRecording && newState == RecorderState.RECORDING) {
                            boolean inCall = PhoneCallPrefs.isInCall(this);
                            boolean headsetConnected = false;
                            if (inCall) {
                                AudioManager audioManager = (AudioManager) getSystemService(android.content.Context.AUDIO_SERVICE);
                                if (audioManager != null) {
                                    headsetConnected = audioManager.isWiredHeadsetOn();
                                }
                            }
                            if (!inCall) {
                                PhoneCallPrefs.setRecordingStartedDuringCall(this, false);
                            } else {
                                boolean speaker = !headsetConnected
                                        ? PreferenceUtils.getPhoneCallNewRecordingSpeakerphoneOn(settingsHelper)
                                        : PreferenceUtils.getPhoneCallHeadsetSpeakerphoneOn(settingsHelper);
                                PhoneCallPrefs.setRecordingStartedDuringCall(this, true);
                                PhoneCallPrefs.applySpeakerphoneDelayed(this, speaker, settingsHelper);
                            }
                        }
                    }

                    if (!skipAll) {
                        // state is committed only after the engine steps, so a failed play or
                        // record stores STOPPED instead of the planned state.
                        state = newState;
                    }

                    if (!skipAll) {
                        // toastMessage is set only by branches that have text, so stopping
                        // playback shows none. After updating its controls, each block below then
                        // calls showMessage with null.
                        if (toastMessage != null && triggerToast) {
                            RecorderIntents recorderActions = RecorderApplication.voiceEffectsOf(this);
                            if (recorderActions != null) {
                                recorderActions.showMessage(toastMessage);
                            }
                        }

                        // Haptics and session actions fire only when updateNotify is set. When
                        // playback stops because a new recording starts, updateNotify is set, so
                        // STOP haptics fire here before the RECORD ones below.
                        if (stopPlayback) {
                            if (updateNotify) {
                                RecorderCore.vibrate(this, settingsHelper, RecorderCore.HapticEvent.STOP);
                                SessionManager.dispatchAction(this, settingsHelper, SessionManager.SessionAction.STOP);
                            }
                            RecorderIntents recorderActions = RecorderApplication.voiceEffectsOf(this);
                            if (recorderActions != null) {
                                recorderActions.updateStopControls(triggerToast, isForeground);
                                recorderActions.showMessage(null);
                            }
                        }

                        if (stopRecording) {
                            if (updateNotify) {
                                RecorderCore.vibrate(this, settingsHelper, RecorderCore.HapticEvent.STOP);
                                SessionManager.dispatchAction(this, settingsHelper, SessionManager.SessionAction.STOP);
                            }
                            RecorderIntents recorderActions = RecorderApplication.voiceEffectsOf(this);
                            if (recorderActions != null) {
                                recorderActions.updateStopControls(triggerToast, isForeground);
                                recorderActions.showMessage(null);
                            }
                        }

                        // PLAY haptics fire only when playback replaces a recording, the one play
                        // branch that sets updateNotify.
                        if (startPlayback) {
                            if (updateNotify) {
                                RecorderCore.vibrate(this, settingsHelper, RecorderCore.HapticEvent.PLAY);
                                SessionManager.dispatchAction(this, settingsHelper, SessionManager.SessionAction.PLAY);
                            }
                            RecorderIntents recorderActions = RecorderApplication.voiceEffectsOf(this);
                            if (recorderActions != null) {
                                recorderActions.updateResumeControls(triggerToast, isForeground);
                                recorderActions.showMessage(null);
                            }
                        }

                        if (pauseRecording) {
                            if (updateNotify) {
                                RecorderCore.vibrate(this, settingsHelper, RecorderCore.HapticEvent.PAUSE);
                                SessionManager.dispatchAction(this, settingsHelper, SessionManager.SessionAction.PAUSE);
                            }
                            RecorderIntents recorderActions = RecorderApplication.voiceEffectsOf(this);
                            if (recorderActions != null) {
                                recorderActions.updatePauseControls(triggerToast, isForeground);
                                recorderActions.showMessage(null);
                            }
                        }

                        if (startRecording) {
                            if (updateNotify) {
                                RecorderCore.vibrate(this, settingsHelper, RecorderCore.HapticEvent.RECORD);
                                SessionManager.dispatchAction(this, settingsHelper, SessionManager.SessionAction.RECORD);
                            }
                            RecorderIntents recorderActions = RecorderApplication.voiceEffectsOf(this);
                            if (recorderActions != null) {
                                recorderActions.updateStartControls(triggerToast, isForeground);
                                recorderActions.showMessage(null);
                            }
                        }

                        // onRecordingResult receives the original fileType, title and author
                        // together with freshly loaded settings; haptics fire only when a
                        // recording was stopped.
                        if (finishStopAndMore) {
                            // A fresh PreferenceUtils is loaded here so notifyState sees the
                            // current stored settings, not the ones held by settingsHelper.
                            PreferenceUtils settingsTemp = new PreferenceUtils(this);
                            settingsTemp.loadSettings(this);
                            if (updateNotify) {
                                RecorderCore.vibrate(this, settingsHelper, RecorderCore.HapticEvent.STOP);
                                SessionManager.dispatchAction(this, settingsHelper, SessionManager.SessionAction.STOP);
                            }
                            RecorderIntents recorderActions = RecorderApplication.voiceEffectsOf(this);
                            if (recorderActions != null) {
                                recorderActions.onRecordingResult(isForeground, fileType, fileTitle, fileAuthor, settingsTemp);
                                recorderActions.showMessage(null);
                            }
                        }
                    }

                    // Widgets and the overlay button are refreshed after every applied transport
                    // action; a skipped one leaves them as they were.
                    if (!skipAll) {
                        WidgetUpdater.updateAllWidgets(this);
                    }
                    if (!skipAll) {
                        OverlayButtonService.refreshOverlay(this);
                    }
                } else {
                    // Settings toggles and refreshes. Each toggle writes the inverse of the value
                    // read at the start, tells the app layer and refreshes widgets; none of them
                    // touches the recorder state.
                    if ("com.jalmetec.utilitygenericrecorder.MainService.POWERCONTROLS_TOGGLE".equals(action)) {
                        boolean nextState = !powerControlOn;
                        PowerControlSettings.setPowerControlsEnabled(this, nextState);
                        RecorderIntents recorderActions = RecorderApplication.voiceEffectsOf(this);
                        if (recorderActions != null) {
                            recorderActions.onPowerControlsToggled();
                        }
                        WidgetUpdater.updateAllWidgets(this);
                    } else {
                        if ("com.jalmetec.utilitygenericrecorder.MainService.NOTIFICATIONALWAYSON_TOGGLE".equals(action)) {
                            alwaysOnEnabled = !alwaysOnEnabled;
                            AlwaysOnNotification.setEnabled(this, alwaysOnEnabled);
                            RecorderIntents recorderActions = RecorderApplication.voiceEffectsOf(this);
                            if (recorderActions != null) {
                                recorderActions.onAlwaysOnToggled();
                            }
                            WidgetUpdater.updateAllWidgets(this);
                        } else {
                            if ("com.jalmetec.utilitygenericrecorder.MainService.PHONECALLRECORD_TOGGLE".equals(action)) {
                                boolean nextState = !phoneCallOn;
                                PhoneCallHelper.setPhoneCallRecordEnabled(this, nextState);
                                RecorderIntents recorderActions = RecorderApplication.voiceEffectsOf(this);
                                if (recorderActions != null) {
                                    recorderActions.onPhoneCallRecordToggled();
                                }
                                WidgetUpdater.updateAllWidgets(this);
                            } else {
                                if ("com.jalmetec.utilitygenericrecorder.MainService.REFRESH_NOTIFICATIONSONLY".equals(action)) {
                                    // Nothing else to update; the notification is refreshed below.
                                } else {
                                    if ("com.jalmetec.utilitygenericrecorder.MainService.REFRESH_WIDGETS_NOTIFICATIONS".equals(action)) {
                                        WidgetUpdater.updateAllWidgets(this);
                                    } else {
                                        // For this action, fileType carries the widget count and
                                        // fileTitle the provider class name set by
                                        // sendRefreshByProvider.
                                        if ("com.jalmetec.utilitygenericrecorder.MainService.REFRESH_WIDGETS_NOTIFICATIONS_BYWIDGETPROVIDERCLASSNAMESTRING".equals(action)) {
                                            WidgetUpdater.updateWidgetsByProviderName(this, fileType, fileTitle);
                                        } else {
                                            // Also asks the app layer for a status update; this is
                                            // the refresh that onDestroy and message 18 send.
                                            if ("com.jalmetec.utilitygenericrecorder.MainService.REFRESH_BUTTONS_COUNTER_WIDGETS_NOTIFICATIONS".equals(action)) {
                                                RecorderIntents recorderActions = RecorderApplication.voiceEffectsOf(this);
                                                if (recorderActions != null) {
                                                    recorderActions.requestStatus();
                                                }
                                                WidgetUpdater.updateAllWidgets(this);
                                            } else {
                                                // An unrecognized action sets skipAll, so the
                                                // overlay, power and call recorder buttons are left
                                                // alone, though the notification is still refreshed
                                                // or the service stopped below.
                                                skipAll = true;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // Every applied settings or refresh action also refreshes the overlay, the
                    // power button and the call recorder button.
                    if (!skipAll) {
                        OverlayButtonService.refreshOverlay(this);
                        PowerButtonService.refreshPowerButton(this);
                        CallRecorderButtonService.requestRefresh(this);
                    }
                }
            }

        }

        // The service stops itself only when the always-on notification is off and nothing is
        // recording, paused or playing. The check uses alwaysOnEnabled after any toggle above, so
        // a NOTIFICATIONALWAYSON_TOGGLE that just turned it off stops an idle service in the same
        // call.
        if (!alwaysOnEnabled) {
            if (state == RecorderState.STOPPED) {
                wiredFlag = true;
            }
        }
        updateServiceState(wiredFlag);
        return wiredFlag;
    }

    // Lifecycle entry points.
    @Override
    public void onCreate() {
        // The order matters. The handler must exist before anything schedules ticks, resetForStart
        // clears the statics, initHelpers creates settingsHelper so updateRecordingConfig can load
        // settings, and the channel exists before the first notification is posted.
        initHandler();
        resetForStart();
        initHelpers();
        updateRecordingConfig();
        initNotificationHelpers(this);
        createNotificationChannel();
    }

    @Override
    public void onDestroy() {
        // resetStateAfterStop leaves state untouched, so the checks below still see whether a
        // recording or playback was running and can stop the engine.
        resetStateAfterStop(this);
        noopStop(this);

        if (state == RecorderState.RECORDING || state == RecorderState.RECORDING_PAUSED) {
            // With settingsHelper null, the helpers were never created or are already released,
            // and the engine is not called.
            durationMs = settingsHelper == null ? 0 : recorderEngine.stop(this);
            resetStateAfterStop(this);
        } else {
            if (state == RecorderState.PLAYING) {
                if (settingsHelper != null) {
                    recorderEngine.stop(this);
                }
                noopStop(this);
            }
        }

        // A final refresh runs while the helpers still exist, because handleActionWithParams skips
        // everything once any of them is null. Only after it do the intents, helpers, counters and
        // handler get released.
        handleAction("com.jalmetec.utilitygenericrecorder.MainService.REFRESH_BUTTONS_COUNTER_WIDGETS_NOTIFICATIONS");
        clearPendingIntents();
        releaseAllHelpers();
        releaseWidgetHelper();
        removeHandlerMessages();
        releaseNotificationHelpers();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, which the platform delivers when it restarts a sticky service, or an
        // intent without an action, only refreshes widgets and the notification.
        if (intent == null) {
            handleAction("com.jalmetec.utilitygenericrecorder.MainService.REFRESH_WIDGETS_NOTIFICATIONS");
        } else {
            String action = intent.getAction();
            if (action == null) {
                handleAction("com.jalmetec.utilitygenericrecorder.MainService.REFRESH_WIDGETS_NOTIFICATIONS");
            } else {
                // The extras map onto the parameters as key3 to fileType, key1 to fileTitle and
                // key2 to fileAuthor; a missing int extra gives 0, which disables toasts.
                String key1 = intent.getStringExtra("input_key1String");
                String key2 = intent.getStringExtra("input_key2String");
                int key3 = intent.getIntExtra("input_key3Int", 0);

                // TESTING is handled as a plain widget and notification refresh.
                if ("com.jalmetec.utilitygenericrecorder.MainService.TESTING".equals(action)) {
                    handleAction("com.jalmetec.utilitygenericrecorder.MainService.REFRESH_WIDGETS_NOTIFICATIONS");
                } else {
                    handleActionWithParams(action, key3, key1, key2);
                }
            }
        }

        // Sticky only while the always-on notification is enabled and nothing is running.
        if (AlwaysOnNotification.isEnabled(this) && state == RecorderState.STOPPED) {
            return START_STICKY;
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(final Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    // Tick scheduling and broadcasts.
    public static void scheduleElapsedTick() {
        // Cancels both kinds of elapsed tick and starts message 15 one second from now. Message 15
        // copies elapsedMs into durationMs on every tick. Only one kind runs at a time, because
        // each handler branch removes both before rescheduling.
        if (tickHandler == null) return;
        tickHandler.removeMessages(15);
        tickHandler.removeMessages(16);
        nextTickMs = android.os.SystemClock.uptimeMillis() + 1000L;
        tickHandler.sendEmptyMessageAtTime(15, nextTickMs);
    }

    public static void scheduleElapsedTickAlt() {
        // Same timing as scheduleElapsedTick, but it posts message 16, which advances elapsedMs
        // and leaves durationMs as the last engine call set it.
        if (tickHandler == null) return;
        tickHandler.removeMessages(15);
        tickHandler.removeMessages(16);
        nextTickMs = android.os.SystemClock.uptimeMillis() + 1000L;
        tickHandler.sendEmptyMessageAtTime(16, nextTickMs);
    }

    public static void scheduleVolumeTick() {
        // Starts the 200 ms volume tick. Each message 13 recomputes the levels and reschedules
        // itself, so the tick runs until a transport action, requestRefresh or destroy removes it.
        if (tickHandler == null) return;
        tickHandler.removeMessages(13);
        nextVolumeTickMs = android.os.SystemClock.uptimeMillis() + 200L;
        tickHandler.sendEmptyMessageAtTime(13, nextVolumeTickMs);
    }

    public static void requestRefresh() {
        // Cancels the volume and elapsed ticks and posts message 20, whose handler calls sendStop,
        // so any running recording or playback is ended through the service.
        if (tickHandler == null) return;
        tickHandler.removeMessages(13);
        tickHandler.removeMessages(15);
        tickHandler.removeMessages(16);
        tickHandler.sendEmptyMessage(20);
    }

    public static void sendRefreshWidgets(Context context) {
        sendServiceAction(context, "com.jalmetec.utilitygenericrecorder.MainService.REFRESH_WIDGETS_NOTIFICATIONS");
    }

    public static void sendRefreshNotificationsOnly(Context context) {
        sendServiceAction(context, "com.jalmetec.utilitygenericrecorder.MainService.REFRESH_NOTIFICATIONSONLY");
    }

    public static void sendRefreshWithProvider(Context context, int widgetCount, String providerClassName) {
        sendRefreshByProvider(context, widgetCount, providerClassName);
    }

    // Playback and UI event forwarding.
    public static void showToast(String message) {
        // Toasts need a Looper thread, so the text travels in a message bundle to the main-thread
        // handler, where message 11 shows it. The method can be called from any thread, and the
        // text is dropped if the handler is gone.
        if (tickHandler == null) return;
        android.os.Message msg = tickHandler.obtainMessage(11);
        android.os.Bundle bundle = new android.os.Bundle();
        bundle.putString("output_key1String", message);
        msg.setData(bundle);
        tickHandler.sendMessage(msg);
    }

    public static void ensureRecordIntent(Context context) {
        // Each ensure method builds its PendingIntent once and keeps it until clearPendingIntents;
        // later calls reuse the cached object.
        if (recordIntent == null) {
            recordIntent = buildServiceIntent(context, "com.jalmetec.utilitygenericrecorder.MainService.RECORD");
        }
    }

    public static void ensurePauseIntent(Context context) {
        if (pauseIntent == null) {
            pauseIntent = buildServiceIntent(context, "com.jalmetec.utilitygenericrecorder.MainService.PAUSE");
        }
    }

    public static void ensureStopIntent(Context context) {
        if (stopIntent == null) {
            stopIntent = buildServiceIntent(context, "com.jalmetec.utilitygenericrecorder.MainService.STOP");
        }
    }

    public static void ensurePlayIntent(Context context) {
        if (playIntent == null) {
            playIntent = buildServiceIntent(context, "com.jalmetec.utilitygenericrecorder.MainService.PLAY");
        }
    }

    public static void ensureRecordPauseToggleIntent(Context context) {
        if (recordPauseToggleIntent == null) {
            recordPauseToggleIntent = buildServiceIntent(context, "com.jalmetec.utilitygenericrecorder.MainService.RECORDPAUSE_TOGGLE");
        }
    }

    public static void ensureRecordNoFileIntent(Context context) {
        if (recordNoFileIntent == null) {
            recordNoFileIntent = buildServiceIntent(context, "com.jalmetec.utilitygenericrecorder.MainService.RECORDNOFILECREATE");
        }
    }

    public static void ensurePowerToggleIntent(Context context) {
        if (powerToggleIntent == null) {
            powerToggleIntent = buildServiceIntent(context, "com.jalmetec.utilitygenericrecorder.MainService.POWERCONTROLS_TOGGLE");
        }
    }

    public static void ensureAlwaysOnToggleIntent(Context context) {
        if (alwaysOnToggleIntent == null) {
            alwaysOnToggleIntent = buildServiceIntent(context, "com.jalmetec.utilitygenericrecorder.MainService.NOTIFICATIONALWAYSON_TOGGLE");
        }
    }

    public static void ensurePhoneCallIntent(Context context) {
        if (phoneCallToggleIntent == null) {
            phoneCallToggleIntent = buildServiceIntent(context, "com.jalmetec.utilitygenericrecorder.MainService.PHONECALLRECORD_TOGGLE");
        }
    }

    public static void ensureOpenAppIntent(Context context) {
        // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a service context, and
        // CLEAR_TASK replaces any existing task. When the app layer returns no intent, nothing is
        // cached and a later call tries again.
        if (openAppIntent == null) {
            Intent openIntent = null;
            RecorderIntents recorderActions = RecorderApplication.voiceEffectsOf(context);
            if (recorderActions != null) {
                openIntent = recorderActions.buildStartIntent(context);
            }
            if (openIntent != null) {
                int launchFlags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
                openIntent.setFlags(launchFlags);
                openAppIntent = PendingIntent.getActivity(context, 0, openIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
        }
    }

    public static void ensureSettingsIntent(Context context) {
        // Same pattern as ensureOpenAppIntent, but built from buildStatusIntent and used as the
        // notification's content intent.
        if (openNotificationIntent == null) {
            Intent openIntent = null;
            RecorderIntents recorderActions = RecorderApplication.voiceEffectsOf(context);
            if (recorderActions != null) {
                openIntent = recorderActions.buildStatusIntent(context);
            }
            if (openIntent != null) {
                int launchFlags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
                openIntent.setFlags(launchFlags);
                openNotificationIntent = PendingIntent.getActivity(context, 0, openIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
        }
    }

    private static PendingIntent buildServiceIntent(Context context, String action) {
        // All service PendingIntents share request code 0 and stay distinct because their actions
        // differ, and PendingIntent matching compares the action. From API 26, a
        // foreground-service PendingIntent is used, so a notification button can start the service
        // while the app is in the background.
        Intent intent = new Intent(context, MainService.class);
        intent.setAction(action);
        intent.setClassName(context.getPackageName(), MainService.class.getName());
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            return PendingIntent.getForegroundService(context, 0, intent, 0);
        }
        return PendingIntent.getService(context, 0, intent, 0);
    }

    private static void sendServiceAction(Context context, String action) {
        // Settings and refresh actions send empty extras: null strings and int 0.
        sendIntentWithExtras(context, action, null, null, 0);
    }

    private static void sendIntentWithExtras(Context context, String action, String key1, String key2, int key3) {
        // Every request goes through onStartCommand. From API 26, startForegroundService requires
        // the service to call startForeground soon after, and updateServiceState does that on
        // every path, even before stopping.
        Intent targetIntent = new Intent(context, MainService.class);
        targetIntent.setAction(action);
        targetIntent.putExtra("input_key1String", key1);
        targetIntent.putExtra("input_key2String", key2);
        targetIntent.putExtra("input_key3Int", key3);
        targetIntent.setClassName(context.getPackageName(), MainService.class.getName());
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            context.startForegroundService(targetIntent);
        } else {
            context.startService(targetIntent);
        }
    }

    private long parseDuration(String value) {
        // Returns 0 for null or for any text Long.parseLong rejects, such as "5s"; "90000" gives
        // 90000.
        long durationValue = 0L;
        if (value == null) {
            return durationValue;
        }
        try {
            durationValue = Long.parseLong(value);
        } catch (java.lang.NumberFormatException ignore) {
            durationValue = 0L;
        }
        return durationValue;
    }

    public static void sendPlayWithParameters(Context context, boolean fromOverlay) {
        // Checks for a recent file before starting the service, so a play request with nothing
        // recorded only shows a message. Otherwise it sends PLAY_WITH_PARAMETERS, which lets
        // fromOverlay enable toasts.
        if (RecorderPrefs.isRecentFileEmpty(context)) {
            String msg = context.getString(R.string.primary_usermsg_play_record_something_first);
            RecorderIntents recorderActions = RecorderApplication.voiceEffectsOf(context);
            if (recorderActions != null) {
                recorderActions.showMessage(msg);
            }
        } else {
            sendIntentWithExtras(context, "com.jalmetec.utilitygenericrecorder.MainService.PLAY_WITH_PARAMETERS", null, null, fromOverlay ? 1 : 0);
        }
    }

    // Notification and pending intents.
    private void createNotificationChannel() {
        // The channel id "recording_channel" must match the id every builder in showNotification
        // uses. Below API 26 nothing is created, and the compat builder ignores the channel id.
        NotificationChannel snoozeChannel;
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // Notification channels exist from API 26 on.
            String channelText = "Notification needed for stability during recording.  Users should keep it's priority at MEDIUM, so it remains visible on the status bar, so recording state is always visible on screen.";
            // IMPORTANCE_LOW shows the notification without sound.
            int importance = NotificationManager.IMPORTANCE_LOW;

            snoozeChannel = new NotificationChannel("recording_channel", "Recording", importance);
            snoozeChannel.setDescription(channelText);
            NotificationManager notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(snoozeChannel);
            }
        }
    }

    // Stops the service when asked to, otherwise refreshes the foreground notification.
    private void updateServiceState(boolean removeStickyness) {
        // On API 26 and later the service was started with startForegroundService, so it first
        // posts a minimal notification and enters the foreground, then leaves it, stops itself and
        // cancels notification 1. Older versions just stop.
        if (removeStickyness) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                showNotification(true, state);
                stopForeground(true);
                stopSelf();
                android.util.Log.d("MainService", "line 16377");
                NotificationManagerCompat.from(this).cancel(1);
            } else {
                stopSelf();
            }
        } else {

            // Otherwise, the full notification for the current state is rebuilt and reposted,
            // which also keeps the service in the foreground.
            showNotification(false, state);
        }
    }

    /**
     * Both modes use notification id 1 for notify and startForeground, so each call replaces the
     * previous notification. The compact mode posts only the stop icon at low priority; the full
     * mode builds the icons, text, actions and progress bar from the given state.
     */
    private void showNotification(boolean compactForSdk21, RecorderState intentMode) {
        if (compactForSdk21) {
            notificationBuilder = new NotificationCompat.Builder(this, "recording_channel");
            notificationBuilder.setSmallIcon(iconSmallStop);
            notificationBuilder.setPriority(-1);
            notificationBuilder.setShowWhen(false);
            Notification notification = notificationBuilder.build();
            NotificationManagerCompat.from(this).notify(1, notification);
            startForeground(1, notification);
        } else {
            // The defaults are the plain icons. The switch swaps in the ring variant for the
            // button matching the state, such as record for RECORDING and pause for
            // RECORDING_PAUSED, and picks the small icon and text. Every case assigns toggleIcon,
            // so it is definitely assigned for the toggle action.
            int oneButtonRecorder = iconActionRecord;
            int twoIconOne = iconActionPause;
            int twoIconTwo = iconActionStop;
            int twoIconThree = iconActionPlay;
            int smallIcon = iconSmallStop;
            int toggleIcon;
            String text = null;

            switch (intentMode) {
                case RECORDING:
                    oneButtonRecorder = iconActionRecordRing;
                    smallIcon = iconSmallRecord;
                    toggleIcon = iconActionRecordRing;
                    text = getString(R.string.title_notifications_recording);
                    break;
                case RECORDING_PAUSED:
                    twoIconOne = iconActionPauseRing;
                    smallIcon = iconSmallPause;
                    toggleIcon = iconActionPauseRing;
                    text = getString(R.string.title_notifications_paused);
                    break;
                case PLAYING:
                    twoIconThree = iconActionPlayRing;
                    smallIcon = iconSmallPlay;
                    toggleIcon = iconActionRecord;
                    text = getString(R.string.title_notifications_playing);
                    break;
                case STOPPED:
                    twoIconTwo = iconActionStopRing;
                    smallIcon = iconSmallStop;
                    toggleIcon = iconActionRecord;
                    text = getString(R.string.title_notifications_notrecordingorplaying);
                    break;
                default:
                    text = "Click to show..";
                    toggleIcon = oneButtonRecorder;
            }

            // Every PendingIntent is ensured before building, because the actions below pass the
            // cached fields directly; intents already cached are reused.
            ensureRecordIntent(this);
            ensurePauseIntent(this);
            ensureStopIntent(this);
            ensurePlayIntent(this);
            ensureRecordPauseToggleIntent(this);
            ensureRecordNoFileIntent(this);
            ensurePowerToggleIntent(this);
            ensureAlwaysOnToggleIntent(this);
            ensurePhoneCallIntent(this);
            ensureOpenAppIntent(this);
            ensureSettingsIntent(this);

            notificationBuilder = new NotificationCompat.Builder(this, "recording_channel");
            notificationBuilder.setSmallIcon(smallIcon);

            notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), iconLarge));
            // Priority -1 is PRIORITY_LOW; the lights are green, 300 ms on and 300 ms off.
            notificationBuilder.setPriority(-1);
            notificationBuilder.setLights(android.graphics.Color.GREEN, 300, 300);

            notificationBuilder.setContentTitle(getString(R.string.app_name));
            notificationBuilder.setContentText(text);
            notificationBuilder.setShowWhen(false);
            // BigTextStyle repeats the state text so it is shown in full when the notification is
            // expanded.
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.bigText(text);
            notificationBuilder.setStyle(bigTextStyle);

            if (openNotificationIntent != null) {
                notificationBuilder.setContentIntent(openNotificationIntent);
            }

            NotificationCompat.Action.Builder actionBuilder;
            NotificationCompat.Action.WearableExtender extender;
            NotificationCompat.Action compatRecord;
            NotificationCompat.Action compatPause;
            NotificationCompat.Action compatPlay;
            NotificationCompat.Action compatStop;
            NotificationCompat.Action compatToggle;

            // Five actions are built on each call, each with a WearableExtender that marks it as
            // not available offline; only the toggle is hinted to show inline on wearables. Four
            // of them are added below, depending on the state.
            actionBuilder = new NotificationCompat.Action.Builder(oneButtonRecorder, "Rec", recordIntent);
            extender = new NotificationCompat.Action.WearableExtender();
            extender.setAvailableOffline(false);
            actionBuilder.extend(extender);
            compatRecord = actionBuilder.build();

            actionBuilder = new NotificationCompat.Action.Builder(twoIconOne, "Pause", pauseIntent);
            extender = new NotificationCompat.Action.WearableExtender();
            extender.setAvailableOffline(false);
            actionBuilder.extend(extender);
            compatPause = actionBuilder.build();

            actionBuilder = new NotificationCompat.Action.Builder(twoIconThree, "Play", playIntent);
            extender = new NotificationCompat.Action.WearableExtender();
            extender.setAvailableOffline(false);
            actionBuilder.extend(extender);
            compatPlay = actionBuilder.build();

            actionBuilder = new NotificationCompat.Action.Builder(twoIconTwo, "Stop", stopIntent);
            extender = new NotificationCompat.Action.WearableExtender();
            extender.setAvailableOffline(false);
            actionBuilder.extend(extender);
            compatStop = actionBuilder.build();

            actionBuilder = new NotificationCompat.Action.Builder(toggleIcon, "Toggle", recordPauseToggleIntent);
            extender = new NotificationCompat.Action.WearableExtender();
            extender.setHintDisplayActionInline(true);
            extender.setAvailableOffline(false);
            actionBuilder.extend(extender);
            compatToggle = actionBuilder.build();

            // PLAYING and STOPPED show Rec, Play, Stop and Toggle; RECORDING and RECORDING_PAUSED
            // show Rec, Pause, Stop and Toggle, so the pause button appears only while a recording
            // exists.
            if (intentMode == RecorderState.PLAYING) {
                notificationBuilder.addAction(compatRecord);
                notificationBuilder.addAction(compatPlay);
                notificationBuilder.addAction(compatStop);
                notificationBuilder.addAction(compatToggle);
            } else {
                if (intentMode == RecorderState.STOPPED) {
                    notificationBuilder.addAction(compatRecord);
                    notificationBuilder.addAction(compatPlay);
                    notificationBuilder.addAction(compatStop);
                    notificationBuilder.addAction(compatToggle);
                } else {
                    notificationBuilder.addAction(compatRecord);
                    notificationBuilder.addAction(compatPause);
                    notificationBuilder.addAction(compatStop);
                    notificationBuilder.addAction(compatToggle);
                }
            }

            // An indeterminate bar shows while recording or playing; the other states show an
            // empty determinate bar of 100.
            if (intentMode == RecorderState.RECORDING) {
                notificationBuilder.setProgress(100, 50, true);
            }
            else {
                if (intentMode == RecorderState.PLAYING) {
                    notificationBuilder.setProgress(100, 50, true);
                } else {
                    notificationBuilder.setProgress(100, 0, false);
                }
            }

            Notification notification = notificationBuilder.build();

            // notify and startForeground receive the same notification with the same id.
            NotificationManagerCompat.from(this).notify(1, notification);
            startForeground(1, notification);
        }
    }

    private static Handler getOrCreateHandler(MainService service) {
        // The anonymous handler captures the service passed in on first creation, and later calls
        // return it unchanged, so it must be nulled in onDestroy before another instance can
        // create its own.
        if (tickHandler != null) {
            return tickHandler;
        }

        tickHandler = new android.os.Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {
                // Message codes: 11 toast, 12 and 13 level updates (13 also recomputes and
                // reschedules), 14 dialog, 15 and 16 elapsed ticks, 17 state and status refresh,
                // 18 and 19 refresh actions, 20 stop. Each branch returns after handling its code.
                if (msg.what == 11) {
                    String message = msg.getData().getString("output_key1String");
                    if (message != null) {
                        android.widget.Toast.makeText(service, message, android.widget.Toast.LENGTH_SHORT).show();
                    }
                    return;
                }

                if (msg.what == 12) {
                    RecorderState stateSnapshot = state;
                    RecorderIntents recorderActions = RecorderApplication.voiceEffectsOf(service);
                    if (recorderActions != null) {
                        recorderActions.onLevelsChanged(stateSnapshot, getLeftLevel(), getRightLevel());
                    }
                    return;
                }

                // Recomputes the levels, reports them with the current state, then schedules the
                // next tick 200 ms after the previous target time. Once tickHandler has been
                // nulled on destroy, the chain ends.
                if (msg.what == 13) {
                    MainService.updateVolumeIndicators();
                    RecorderState stateSnapshot = state;
                    RecorderIntents recorderActions = RecorderApplication.voiceEffectsOf(service);
                    if (recorderActions != null) {
                        recorderActions.onLevelsChanged(stateSnapshot, getLeftLevel(), getRightLevel());
                    }
                    if (tickHandler != null) {
                        tickHandler.removeMessages(13);
                        nextVolumeTickMs += 200L;
                        tickHandler.sendEmptyMessageAtTime(13, nextVolumeTickMs);
                    }
                    return;
                }

                if (msg.what == 14) {
                    String messageForActivity = msg.getData().getString("output_key1String");
                    RecorderIntents recorderActions = RecorderApplication.voiceEffectsOf(service);
                    if (recorderActions != null) {
                        recorderActions.showDialog(messageForActivity, messageForActivity);
                    }
                    return;
                }

                // Adds one second and mirrors it into durationMs. Starting from elapsedMs 0 with
                // scheduleElapsedTick called at time T, ticks land at T+1000, T+2000 and so on and
                // report 1000, 2000 ms, even when one is handled late.
                if (msg.what == 15) {
                    elapsedMs += 1000L;
                    durationMs = elapsedMs;
                    RecorderState stateSnapshot = state;
                    RecorderIntents recorderActions = RecorderApplication.voiceEffectsOf(service);
                    if (recorderActions != null) {
                        recorderActions.onProgress(stateSnapshot, elapsedMs, segmentCount, durationMs);
                    }
                    if (tickHandler != null) {
                        tickHandler.removeMessages(15);
                        tickHandler.removeMessages(16);
                        nextTickMs += 1000L;
                        tickHandler.sendEmptyMessageAtTime(15, nextTickMs);
                    }
                    return;
                }

                // Like 15, but durationMs is left unchanged, so the UI receives the running
                // position against a fixed length.
                if (msg.what == 16) {
                    elapsedMs += 1000L;
                    RecorderState stateSnapshot = state;
                    RecorderIntents recorderActions = RecorderApplication.voiceEffectsOf(service);
                    if (recorderActions != null) {
                        recorderActions.onProgress(stateSnapshot, elapsedMs, segmentCount, durationMs);
                    }
                    if (tickHandler != null) {
                        tickHandler.removeMessages(15);
                        tickHandler.removeMessages(16);
                        nextTickMs += 1000L;
                        tickHandler.sendEmptyMessageAtTime(16, nextTickMs);
                    }
                    return;
                }

                // Reports the current state, requests status, then passes the text "refresh2" to
                // showDialog.
                if (msg.what == 17) {
                    RecorderState stateSnapshot = state;
                    RecorderIntents recorderActions = RecorderApplication.voiceEffectsOf(service);
                    if (recorderActions != null) {
                        recorderActions.onStateChanged(stateSnapshot);
                        recorderActions.requestStatus();
                    }
                    recorderActions = RecorderApplication.voiceEffectsOf(service);
                    if (recorderActions != null) {
                        recorderActions.showDialog("refresh2", "refresh2");
                    }
                    return;
                }

                // 18 and 19 run the refresh actions through handleAction on the main thread. Those
                // end in updateServiceState, so they may stop the service when always-on is off
                // and nothing is running.
                if (msg.what == 18) {
                    service.handleAction("com.jalmetec.utilitygenericrecorder.MainService.REFRESH_BUTTONS_COUNTER_WIDGETS_NOTIFICATIONS");
                    return;
                }

                if (msg.what == 19) {
                    service.handleAction("com.jalmetec.utilitygenericrecorder.MainService.REFRESH_NOTIFICATIONSONLY");
                    return;
                }

                if (msg.what == 20) {
                    sendStop(service, false);
                }
            }
        };
        return tickHandler;
    }


    /**
     * Runs an action with fileType 0, which disables toasts, and null title and author.
     */
    private boolean handleAction(String action) {
        return handleActionWithParams(action, 0, null, null);
    }

    /**
     * Reloads the stored settings, then derives each recording parameter for one of three cases: a
     * normal recording, or a recording during a call with or without a wired headset. When the
     * configuration is first loaded or anything differs from the committed fields, it pushes the
     * values to a new engine.
     */
    private void updateRecordingConfig() {
        if (settingsHelper != null) {
            settingsHelper.loadSettings(this);
        }

        if (overlayHelper != null) {
            RecorderPrefs.loadRecentSettings(this);
        }

        // The wired headset is checked only during a call; outside a call, headsetConnected stays
        // false and no call-specific preferences are read.
        boolean isInCall = PhoneCallPrefs.isInCall(this);
        boolean headsetConnected = false;
        if (isInCall) {
            android.media.AudioManager audioManager = (android.media.AudioManager) getSystemService(android.content.Context.AUDIO_SERVICE);
            if (audioManager != null) {
                headsetConnected = audioManager.isWiredHeadsetOn();
            }
        }

        boolean changed = false;
        boolean wiredFlag = false;
        boolean enableEffects = false;
        // Both listen flags are read only outside a call; during a call they stay false.
        if (!isInCall) {
            wiredFlag = PreferenceUtils.getHeadsetListen(settingsHelper);
            enableEffects = PreferenceUtils.getAlwaysListen(settingsHelper);
        }

        int sourceIndex = PreferenceUtils.getRecordBufferSize(settingsHelper);
        int mappedAudioSource;
        // The audio source value comes from CompressionTypes outside a call and from
        // CallCompressionTypes during one. When it equals 1, it also sets limits on the sample
        // rate and on the getBit32Audio flag below.
        if (!isInCall) {
            mappedAudioSource = CompressionTypes.getCompressionType(this);
        } else {
            mappedAudioSource = CallCompressionTypes.getCompressionType(this);
        }
        boolean mappedStereo = false;
        // Stereo is possible only outside a call, giving mappedChannels 2 instead of 1.
        if (!isInCall) {
            if (PreferenceUtils.getStereoRecording(settingsHelper)) {
                mappedStereo = true;
            }
        }

        int mappedChannels = mappedStereo ? 2 : 1;
        int mappedChannelCount;
        // The value committed as channelCount comes from one of four PreferenceUtils conversions:
        // call without headset, call with headset, mono or stereo.
        if (isInCall) {
            if (!headsetConnected) {
                mappedChannelCount = PreferenceUtils.toPhoneCallAudioSourceCode(PreferenceUtils.getPhoneCallNewRecordingAudioSource(settingsHelper));
            } else {
                mappedChannelCount = PreferenceUtils.toHeadsetPhoneCallAudioSourceCode(PreferenceUtils.getPhoneCallHeadsetAudioSource(settingsHelper));
            }
        } else if (mappedChannels == 1) {
            mappedChannelCount = PreferenceUtils.toAudioSourceCode(PreferenceUtils.getAudioSource(settingsHelper));
        } else {
            mappedChannelCount = PreferenceUtils.toStereoAudioSourceCode(PreferenceUtils.getAudioSourceForStereo(settingsHelper));
        }

        // sampleRate stays 0 when the matching auto-rate preference is on; otherwise it takes the
        // configured rate for the same case.
        int sampleRate = 0;
        if (isInCall) {
            if (!headsetConnected) {
                if (!PreferenceUtils.getPhoneCallAutoSampleRate(settingsHelper)) {
                    sampleRate = PreferenceUtils.getPhoneCallSampleRate(settingsHelper);
                }
            } else {
                if (!PreferenceUtils.getPhoneCallHeadsetAutoSampleRate(settingsHelper)) {
                    sampleRate = PreferenceUtils.getPhoneCallHeadsetSampleRate(settingsHelper);
                }
            }
        } else {
            if (!PreferenceUtils.getAutoSampleRate(settingsHelper)) {
                sampleRate = PreferenceUtils.getSampleRate(settingsHelper);
            }
        }

        // Rates above 48000 are reset to 0 below API 23 or when the audio source value is 1; for
        // example, 96000 on API 21 becomes 0, while 48000 is always kept.
        if (sampleRate > 48000) {
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
                sampleRate = 0;
            }
            if (mappedAudioSource == 1) {
                sampleRate = 0;
            }
        }

        // The flag from getBit32Audio is forced off during a call, below API 23, or with audio
        // source value 1, the same limits the sample rate gets above.
        boolean agcEnabled = PreferenceUtils.getBit32Audio(settingsHelper);

        if (agcEnabled) {
            if (isInCall) {
                agcEnabled = false;
            }
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
                agcEnabled = false;
            }
            if (mappedAudioSource == 1) {
                agcEnabled = false;
            }
        }

        // During a call, the gain is the general boost multiplied by the call-specific boost;
        // outside a call, it is the general boost alone.
        float gainMultiplier = 1.0f;
        if (isInCall) {
            if (!headsetConnected) {
                gainMultiplier = PreferenceUtils.getVolumeBoost(settingsHelper) * PreferenceUtils.getPhoneCallVolumeBoost(settingsHelper);
            } else {
                gainMultiplier = PreferenceUtils.getVolumeBoost(settingsHelper) * PreferenceUtils.getPhoneCallHeadsetVolumeBoost(settingsHelper);
            }
        } else {
            gainMultiplier = PreferenceUtils.getVolumeBoost(settingsHelper);
        }

        // During a call, useAgc takes the same speakerphone preference that handleActionWithParams
        // applies when a recording starts in a call; outside a call it is false.
        boolean useAgc = false;
        if (isInCall) {
            if (!headsetConnected) {
                useAgc = PreferenceUtils.getPhoneCallNewRecordingSpeakerphoneOn(settingsHelper);
            } else {
                useAgc = PreferenceUtils.getPhoneCallHeadsetSpeakerphoneOn(settingsHelper);
            }
        } else {
            useAgc = false;
        }

        // Ten computed values are compared with the committed fields. Any difference marks the
        // configuration as changed and commits all of them together, sourceIndex included.
        if (inputMode != mappedChannels) {
            changed = true;
        }
        if (channelCount != mappedChannelCount) {
            changed = true;
        }
        if (recordSampleRate != sampleRate) {
            changed = true;
        }
        if (effectsEnabled != agcEnabled) {
            changed = true;
        }
        if (gain != gainMultiplier) {
            changed = true;
        }
        if (MainService.useAgc != useAgc) {
            changed = true;
        }
        if (MainService.headsetConnected != isInCall) {
            changed = true;
        }
        if (audioSourceType != mappedAudioSource) {
            changed = true;
        }
        if (lastWiredFlagA != wiredFlag) {
            changed = true;
        }
        if (lastWiredFlagB != enableEffects) {
            changed = true;
        }

        if (changed) {
            inputMode = mappedChannels;
            channelCount = mappedChannelCount;
            recordSampleRate = sampleRate;
            effectsEnabled = agcEnabled;
            gain = gainMultiplier;
            MainService.useAgc = useAgc;
            MainService.headsetConnected = isInCall;
            audioSourceType = mappedAudioSource;
            lastWiredFlagA = wiredFlag;
            lastWiredFlagB = enableEffects;
            lastSourceIndex = sourceIndex;
        }

        // A new RecordingController is built and configured from the committed fields. The value
        // configure leaves in the IntHolder then replaces recordSampleRate.
        if (firstUpdate || changed) {
            recorderEngine = new RecordingController();
            IntHolder storedRate = new IntHolder();
            recorderEngine.configure(this, recordSampleRate, effectsEnabled, channelCount, inputMode, gain, noiseSuppress, audioSourceType, lastWiredFlagA, lastWiredFlagB, lastSourceIndex, settingsHelper, storedRate);

            recordSampleRate = storedRate.value;
        }
    }

    // Buffer allocation and filling; the buffer holds 10 ms of samples.
    public static boolean allocateBuffer(int sampleRate, boolean floatMode, int channels) {
        // Sized for 10 ms of interleaved samples, sampleRate × channels / 100, computed in long so
        // the product cannot overflow before the division. 44100 Hz stereo gives 882 samples, and
        // 8000 Hz mono gives 80.
        int seconds = (int) (((long) sampleRate * channels) * 10L / 1000L);
        if (!floatMode) {
            shortBuffer = new short[seconds];
            floatBuffer = null;
        } else {
            shortBuffer = null;
            floatBuffer = new float[seconds];
        }

        if (shortBuffer == null && floatBuffer == null) {
            return false;
        }

        // Storing the format lets appendSamples reject data of another format, and restarting
        // bufferFill at 0 makes the first level reading wait for a full new buffer.
        bufferSize = seconds;
        bufferFill = 0;
        bufferSampleRate = sampleRate;
        MainService.useFloat = floatMode;
        MainService.bufferSeconds = channels;
        return true;
    }

    public static void resetBuffers() {
        // Drops both arrays and sets the size to 0. Until allocateBuffer runs again, appendSamples
        // returns at the size check and updateVolumeIndicators at the null check.
        bufferSize = 0;
        bufferFill = 0;
        shortBuffer = null;
        floatBuffer = null;
    }

    public static void appendSamples(short[] shortInput, int shortCount, float[] floatInput, int floatCount, int sampleRate, boolean floatMode, int channels) {
        // Copies samples only when the rate, mode and channel count match the allocation and the
        // buffer is not yet full. Copying always starts at input index 0 and stops at the free
        // space: with 882 slots, 800 filled and 200 offered, 82 are copied and the rest dropped
        // until the next volume tick resets bufferFill.
        if (bufferSampleRate != sampleRate) {
            return;
        }
        if (useFloat != floatMode) {
            return;
        }
        if (bufferSeconds != channels) {
            return;
        }
        if (!floatMode) {
            if (shortInput == null) {
                return;
            }
        } else {
            if (floatInput == null) {
                return;
            }
        }

        // A size of 0, as after resetBuffers, or a buffer that is already full returns without
        // copying anything.
        if (bufferSize <= 0) {
            return;
        }
        if (bufferFill >= bufferSize) {
            return;
        }
        int remaining = bufferSize - bufferFill;
        int countToCopy = floatMode ? floatCount : shortCount;
        if (countToCopy <= 0) {
            return;
        }
        if (remaining < countToCopy) {
            countToCopy = remaining;
        }

        if (!floatMode) {
            for (int i = 0; i < countToCopy; i++) {
                shortBuffer[bufferFill++] = shortInput[i];
            }
        } else {
            for (int i = 0; i < countToCopy; i++) {
                floatBuffer[bufferFill++] = floatInput[i];
            }
        }
    }

}
