/*
 * Drives one recorder object through configure, record, pause, stop, play and release. Each public
 * step first checks record permission and returns early, sometimes with a toast, when it is
 * missing. configure must run first because it creates the recorder, and every helper treats a
 * null recorder as doing nothing and returning 0. The needsOutput flag links the steps: configure
 * and each commitRecording set it, and the next record then creates a new recording file and
 * prepares output before starting.
 */
package com.jalmetec.utilitygenericrecorder;

import android.content.Context;
import android.widget.Toast;

import java.io.File;

import com.jalmetec.utilitygeneral3.FileLocations;
import com.jalmetec.utilitygeneral3.RecordingFile;
import pub.devrel.easypermissions.sample.PermissionsActivity_for_AmazingMP3Recorder;

public class RecordingController {
    /**
     * True when the next start must first create and prepare a new output file; it is cleared just
     * before prepareOutput runs.
     */
    private boolean needsOutput = false;
    private UtilityRecorder recorder = null;

    public RecordingController(){
    }

    /**
     * Returns the recorder's requestStop value with negative values turned into 0, or 0 when there
     * is no recorder; pause is the only caller.
     */
    private long getCurrentPosition(Context context){
        long result = 0;

        if(recorder!=null){
            long milli = recorder.requestStop(context);
            result = (milli >= 0) ? milli : 0;
        }

        return result;
    }

    /**
     * Returns the playRecording value with negative values turned into 0, or 0 when there is no
     * recorder.
     */
    private long getRecordedSize(Context context){
        long result = 0;

        if(recorder!=null){
            long milli = recorder.playRecording(context);
            result = (milli >= 0) ? milli : 0;
        }

        return result;
    }

    private void releaseRecorder(Context context){
        if(recorder!=null){
            recorder.stopPlayback();
        }
    }

    /**
     * Sets needsOutput even when there is no recorder or finishRecording returns a negative value,
     * so the next record always asks for a new file.
     */
    private long commitRecording(Context context){
        long result = 0;

        if(recorder!=null){
            long milli = recorder.finishRecording(context);
            result = (milli >= 0) ? milli : 0;
        }

        needsOutput = true;

        return result;
    }

    /**
     * Builds a new recorder on each call and passes every argument through unchanged. When
     * permission is missing it returns before that, so any earlier recorder stays in place.
     */
    public void configure(Context context,int audioSource, boolean useStereo, int sampleRate, int bufferSizePerChannel, float audioBoost, boolean useMonitoring, int delayDetectMode, boolean showToastWarnings, boolean playSounds, int discRecording, PreferenceUtils recorderSettings, IntHolder trackRecordingLog) {
        if(!PermissionsActivity_for_AmazingMP3Recorder.checkRecorderPermissions(context, false)) {
            return;
        }

        recorder = new UtilityRecorder();

        recorder.configure(
                context,
                audioSource,
                useStereo,
                sampleRate,
                bufferSizePerChannel,
                audioBoost,
                useMonitoring,
                delayDetectMode,
                showToastWarnings,
                playSounds,
                discRecording,
                recorderSettings,
                trackRecordingLog
        );

        needsOutput = true;
    }

    /**
     * commitRecording runs first and sets needsOutput, but its value is replaced by the clamped
     * playRecording value; for example finishRecording 5000 followed by playRecording -1 yields 0.
     */
    public long play(Context context){
        long result = 0;

        if(!PermissionsActivity_for_AmazingMP3Recorder.checkRecorderPermissions(context, false)) {
            Toast.makeText(context, "Cannot Record\n\nRecord and Storage permissions needed", Toast.LENGTH_LONG).show();
            return result;
        }

        result = commitRecording(context);
        result = getRecordedSize(context);

        return result;
    }

    /**
     * Calls stopPlayback before finishRecording and returns the finish value, with negative values
     * turned into 0.
     */
    public long stop(Context context){
        if(!PermissionsActivity_for_AmazingMP3Recorder.checkRecorderPermissions(context, false)) {
            return 0;
        }

        releaseRecorder(context);
        long result = commitRecording(context);

        return result;
    }

    /**
     * Pass wasStopped as false to have stop run first. Without record permission this returns
     * before releaseAll, so the recorder field stays set.
     */
    public void release(Context context, boolean wasStopped){
        if(!PermissionsActivity_for_AmazingMP3Recorder.checkRecorderPermissions(context, false)) {
            return;
        }

        if(!wasStopped){
            stop(context);
        }

        // Clearing the field makes every later helper do nothing until configure runs again.
        if(recorder!=null){
            recorder.releaseAll(context);
            recorder = null;
        }
    }

    public boolean record(Context context, long durationLimit, boolean showToast, PreferenceUtils recorderSettings) {
        if(!PermissionsActivity_for_AmazingMP3Recorder.checkRecorderPermissions(context, false)) {
            Toast.makeText(context, "Cannot Record\n\nRecord and Storage permissions needed", Toast.LENGTH_LONG).show();
            return false;
        }

        // During a call, missing call-recorder permission turns this into a normal recording
        // instead of failing.
        boolean isPhoneCall = PhoneCallPrefs.isInCall(context);
        if(isPhoneCall){
            if (!PermissionsActivity_for_AmazingMP3Recorder.checkCallRecorderPermissions(context, false)) {
                Toast.makeText(context, "Cannot Call Record\n\nCall Recorder permissions needed", Toast.LENGTH_LONG).show();
                isPhoneCall = false;
            }
        }

        // Stops any playback before the recorder is started.
        releaseRecorder(context);

        boolean succeed = startAudioRecorder(context, durationLimit, isPhoneCall, showToast, recorderSettings);
        if(!succeed){
            return false;
        }

        return true;
    }

    public long pause(Context context){
        if(!PermissionsActivity_for_AmazingMP3Recorder.checkRecorderPermissions(context, false)) {
            return 0;
        }

        long result = getCurrentPosition(context);
        return result;
    }


    private boolean startAudioRecorder(Context context, long durationLimit, boolean isPhoneCall, boolean showToast, PreferenceUtils recorderSettings){
        // configure must have created the recorder first; otherwise this returns false.
        if(recorder==null){
            return false;
        }

        if(needsOutput){
            boolean isSemiDaily;
            // Phone-call and normal recordings read separate daily-folder settings.
            if(isPhoneCall){
                isSemiDaily = PreferenceUtils.getPhoneCallDailyFolders(recorderSettings);
            }
            else {
                isSemiDaily = PreferenceUtils.getDailyFolders(recorderSettings);
            }

            RecordingFile currentRecordingInfo = FileLocations.createNewRecording(context,
                    isSemiDaily,
                    isPhoneCall);

            String currentFileName = currentRecordingInfo.getFileName();
            String folderPathString = currentRecordingInfo.getFolder();

            // Only the name and folder are used after this point, so the file info is closed
            // before the existence check.
            currentRecordingInfo.close();

            //check file already exists
            boolean exists = RecordingFileManager.recordingExists(context, folderPathString + File.separator + currentFileName, isPhoneCall, recorderSettings);
            // needsOutput stays true on this path, so a retry runs createNewRecording again.
            if(exists){
                Toast.makeText(context, "File already exists:\n"+currentFileName+"\n\nPlease wait a few seconds and try recording again.", Toast.LENGTH_LONG).show();
                return false;
            }

            // Cleared before prepareOutput so later record calls reuse this output until a commit
            // sets the flag again.
            needsOutput = false;
            recorder.prepareOutput(context, folderPathString, currentFileName, recorderSettings, isPhoneCall);
        }

        boolean started = recorder.start(context, durationLimit, showToast);

        // When start fails, needsOutput stays false, so the next record uses the same prepared
        // output.
        if(!started){
            return false;
        }

        return true;
    }
}
