package com.jalmetec.utilitygenericrecorder;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

/**
 * Recorder control hooks. The application creates one; the intents open the app, the actions drive
 * MainService, and the service's callbacks reach the main screen through the listener it registers.
 */
public class RecorderIntents {

    /**
     * The main screen's side of the callbacks, registered with setListener while the screen is
     * shown.
     */
    public interface Listener {
        void onStateChanged(MainService.RecorderState state);

        void onLevelsChanged(MainService.RecorderState state, float level, float peak);

        void onProgress(MainService.RecorderState state, long elapsed, int count, long size);

        void showMessage(String message);

        void showDialog(String title, String message);

        void onRecordingResult(boolean success, int code, String path, String name, PreferenceUtils info);

        void onControlsChanged(boolean enabled, boolean visible);

        void requestStatus();
        void onPowerControlsToggled();
        void onAlwaysOnToggled();
        void onPhoneCallRecordToggled();
    }

    private final Context context;
    private Listener listener = null;

    public RecorderIntents(Context context) {
        this.context = context;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Every build*Intent returns the intent that opens the app's main screen, or null when the
     * package has no launcher activity.
     */
    public Intent buildStartIntent(Context ctx) {
        return ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
    }

    /**
     * Sends the record request to MainService, as the record button does.
     */
    public void startRecording() {
        MainService.sendRecord(context, false);
    }

    public void onStateChanged(MainService.RecorderState state) {
        if (listener != null) {
            listener.onStateChanged(state);
        }
    }

    public void onLevelsChanged(MainService.RecorderState state, float level, float peak) {
        if (listener != null) {
            listener.onLevelsChanged(state, level, peak);
        }
    }

    public void onProgress(MainService.RecorderState state, long elapsed, int count, long size) {
        if (listener != null) {
            listener.onProgress(state, elapsed, count, size);
        }
    }

    /**
     * With no screen registered, a message is shown as a toast; a null message shows nothing.
     */
    public void showMessage(String message) {
        if (listener != null) {
            listener.showMessage(message);
        } else if (message != null) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    public void showDialog(String title, String message) {
        if (listener != null) {
            listener.showDialog(title, message);
        }
    }

    /**
     * Receives success, a code, a path, a name and the settings of a stop-and-more request and
     * passes them to the screen.
     */
    public void onRecordingResult(boolean success, int code, String path, String name, PreferenceUtils info) {
        if (listener != null) {
            listener.onRecordingResult(success, code, path, name, info);
        }
    }

    public void updateStartControls(boolean enabled, boolean visible) {
        if (listener != null) {
            listener.onControlsChanged(enabled, visible);
        }
    }

    public Intent buildStopIntent(Context ctx) {
        return buildStartIntent(ctx);
    }

    public void stopRecording() {
        MainService.sendStop(context, false);
    }

    public void showError(String message) {
        showMessage(message);
    }

    public void updateStopControls(boolean enabled, boolean visible) {
        if (listener != null) {
            listener.onControlsChanged(enabled, visible);
        }
    }

    public Intent buildPauseIntent(Context ctx) {
        return buildStartIntent(ctx);
    }

    public void pauseRecording() {
        MainService.sendPauseOrRecord(context, false);
    }

    public void updatePauseControls(boolean enabled, boolean visible) {
        if (listener != null) {
            listener.onControlsChanged(enabled, visible);
        }
    }

    public Intent buildResumeIntent(Context ctx) {
        return buildStartIntent(ctx);
    }

    public void resumeRecording() {
        MainService.sendPauseOrRecord(context, false);
    }

    public void updateResumeControls(boolean enabled, boolean visible) {
        if (listener != null) {
            listener.onControlsChanged(enabled, visible);
        }
    }

    public Intent buildStatusIntent(Context ctx) {
        return buildStartIntent(ctx);
    }

    /**
     * Asks the screen to read the service's state again, after a toggle or a refresh request.
     */
    public void requestStatus() {
        if (listener != null) {
            listener.requestStatus();
        }
    }

    /**
     * After a toggle the screen reports the new setting.
     */
    public void onPowerControlsToggled() {
        if (listener != null) {
            listener.onPowerControlsToggled();
        }
    }

    public void onAlwaysOnToggled() {
        if (listener != null) {
            listener.onAlwaysOnToggled();
        }
    }

    public void onPhoneCallRecordToggled() {
        if (listener != null) {
            listener.onPhoneCallRecordToggled();
        }
    }

    public Intent buildSettingsIntent(Context ctx) {
        return buildStartIntent(ctx);
    }

    /**
     * True while the service is recording, paused or playing.
     */
    public boolean isRunning(Context a) {
        return MainService.state != MainService.RecorderState.STOPPED;
    }
}
