package com.jalmetec.utilitygenericrecorder;

import android.content.Context;
import android.content.Intent;

/**
 * Recorder control hooks. Every member here is a placeholder that throws.
 */
public class RecorderIntents {

    /**
     * Every method in this class throws a NullPointerException when called, because `throw null`
     * raises NPE; callers get no Intent back.
     */
    public Intent buildStartIntent(Context ctx) {
        throw null;
    }

    /**
     * Throws NullPointerException like every member here, so nothing is started and no state
     * changes.
     */
    public void startRecording() {
        throw null;
    }

    public void onStateChanged(MainService.ServiceState state) {
        throw null;
    }

    public void onLevelsChanged(MainService.ServiceState state, float level, float peak) {
        throw null;
    }

    public void onProgress(MainService.ServiceState state, long elapsed, int count, long size) {
        throw null;
    }

    public void showMessage(String message) {
        throw null;
    }

    public void showDialog(String title, String message) {
        throw null;
    }

    /**
     * Receives success, a code, a path, a name and the RecordingInfo together, but throws before
     * any of them is read.
     */
    public void onRecordingResult(boolean success, int code, String path, String name, RecordingInfo info) {
        throw null;
    }

    public void updateStartControls(boolean enabled, boolean visible) {
        throw null;
    }

    public Intent buildStopIntent(Context ctx) {
        throw null;
    }

    public void stopRecording() {
        throw null;
    }

    public void showError(String message) {
        throw null;
    }

    public void updateStopControls(boolean enabled, boolean visible) {
        throw null;
    }

    public Intent buildPauseIntent(Context ctx) {
        throw null;
    }

    public void pauseRecording() {
        throw null;
    }

    public void updatePauseControls(boolean enabled, boolean visible) {
        throw null;
    }

    public Intent buildResumeIntent(Context ctx) {
        throw null;
    }

    public void resumeRecording() {
        throw null;
    }

    public void updateResumeControls(boolean enabled, boolean visible) {
        throw null;
    }

    public Intent buildStatusIntent(Context ctx) {
        throw null;
    }

    public void requestStatus() {
        throw null;
    }

    public Intent buildSettingsIntent(Context ctx) {
        throw null;
    }

    /**
     * Always throws NullPointerException and never returns, so it cannot serve as a running check.
     */
    public boolean isRunning(Context a) {
        throw null;
    }
}
