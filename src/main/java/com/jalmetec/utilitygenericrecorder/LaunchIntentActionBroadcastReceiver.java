/*
 * Turns incoming broadcasts into commands for the recorder service, using MainService.state to
 * choose the command. A completed boot only refreshes notifications. Other broadcasts first run
 * app setup and permission checks. With call permissions, outgoing-call and phone-state broadcasts
 * track the call in PhoneCallPrefs, which carries direction, resume and window state from one
 * broadcast to the next; off-hook and idle then stop, pause, resume or restart recording according
 * to PreferenceUtils settings. Other actions are matched against action strings from
 * ExternalActions, with notification and settings actions handled last.
 */
package com.jalmetec.utilitygenericrecorder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.jalmetec.utilitygeneral3.AppRater;
import com.jalmetec.utilitygeneral3.FileLocations;
import com.jalmetec.utilitygeneral3.FileManagerLauncher;

import pub.devrel.easypermissions.sample.PermissionsActivity_for_AmazingMP3Recorder;

/**
 * Has no fields, so state shared between calls lives in PhoneCallPrefs and in the static
 * MainService.state, never in the receiver.
 */
public class LaunchIntentActionBroadcastReceiver extends BroadcastReceiver
{
    /**
     * Handles one broadcast per call, with early returns so that outgoing-call and phone-state
     * broadcasts never reach the external action branches below.
     */
    @Override
    public void onReceive(final Context context, Intent intent)
    {
        // With no intent or no action there is nothing to match, so the broadcast is ignored
        // before any setup or permission toast runs.
        if (intent == null)
        {
            return;
        }

        if (intent.getAction() == null)
        {
            return;
        }

        String action = intent.getAction();

        // On boot, only notifications are rebuilt; no permission check, toast or recorder command
        // happens.
        if (Intent.ACTION_BOOT_COMPLETED.equals(action))
        {
            MainService.sendRefreshNotificationsOnly(context);
            return;
        }

        // Runs on every non-boot broadcast before any dispatch, with the application context
        // rather than the receiver's context.
        AppRater.init(context.getApplicationContext());
        UtilityStoreShoppingCartActivity.applyFeatureFlags(context.getApplicationContext(), false);

        // The two results gate separate branches: without recorder permission a toast is shown,
        // but call tracking and the notification and settings actions can still run.
        boolean allowRecordToStart = PermissionsActivity_for_AmazingMP3Recorder.checkRecorderPermissions(context, false);
        boolean allowToAddCallRecords = PermissionsActivity_for_AmazingMP3Recorder.checkCallRecorderPermissions(context, false);

        if (!allowRecordToStart)
        {
            Toast.makeText(context, "Cannot Record\n\nRecord and Storage permissions needed", Toast.LENGTH_LONG).show();
        }

        // lastNumber is rewritten from the stored direction flag on every broadcast, so the two
        // preferences agree before the specific action below may change them.
        if (allowToAddCallRecords)
        {
            if (com.jalmetec.utilitygeneral3.PhoneCallPrefs.getLastWasIncoming(context))
            {
                com.jalmetec.utilitygeneral3.PhoneCallPrefs.setLastNumber(context, "incoming");
            }
            else
            {
                com.jalmetec.utilitygeneral3.PhoneCallPrefs.setLastNumber(context, "outgoing");
            }

            // An outgoing call marks the direction as outgoing and returns; the phone-state
            // broadcasts that follow read this flag to choose the outgoing-call setting.
            if (Intent.ACTION_NEW_OUTGOING_CALL.equals(action))
            {
                com.jalmetec.utilitygeneral3.PhoneCallPrefs.setLastWasIncoming(context, false);
                com.jalmetec.utilitygeneral3.PhoneCallPrefs.setLastNumber(context, "outgoing");
                return;
            }
            else if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(action))
            {
                // Settings are loaded here and released with onSettingsLoaded after the state
                // handling, so both calls bracket everything that reads settings.
                PreferenceUtils settings = new PreferenceUtils(context);

                if (settings != null)
                {
                    settings.loadSettings(context);
                }

                if (settings == null)
                {
                    Log.d("LaunchIntentActionBroadcastReceiver", "ref_SettingsSnapshotPrefsActivity unexpectedly null");
                    Toast.makeText(context, "ref_SettingsSnapshotPrefsActivity unexpectedly null", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Old behavior codes, as handled below: 0 stops, 1 pauses and later resumes, 2
                // keeps recording and may turn on the speakerphone; any other value does nothing.
                int oldBehaviorOnPhoneCall = PreferenceUtils.getPhoneCallOldRecordingBehavior(settings);
                boolean reSetSpeakerPhoneAfterPhoneCall = PreferenceUtils.getPhoneCallOldRecordingSpeakerphoneOn(settings);

                boolean newBehaviorOnPhoneCall = false;
                boolean incoming = com.jalmetec.utilitygeneral3.PhoneCallPrefs.getLastWasIncoming(context);
                // && binds tighter than ||, so this reads (incoming && onIncoming) || (!incoming
                // && onOutgoing); for example an incoming call with onIncoming off and onOutgoing
                // on gives false, and the old behavior applies.
                newBehaviorOnPhoneCall = incoming && PreferenceUtils.getPhoneCallNewRecordingOnIncoming(settings) || !incoming && PreferenceUtils.getPhoneCallNewRecordingOnOutgoing(settings);
                // The new behavior also needs call recording enabled, otherwise the old behavior
                // path is taken.
                newBehaviorOnPhoneCall = newBehaviorOnPhoneCall && PhoneCallHelper.isPhoneCallRecordEnabled(context);

                // Without extras the state is unknown, and the broadcast only loads and releases
                // settings.
                Bundle bundle = intent.getExtras();
                if (bundle != null)
                {
                    String stateAsString = bundle.getString(TelephonyManager.EXTRA_STATE);

                    if (TelephonyManager.EXTRA_STATE_RINGING.equals(stateAsString))
                    {
                        //Incoming call is ringing.
                        com.jalmetec.utilitygeneral3.PhoneCallPrefs.setLastWasIncoming(context, true);
                        // Marking the call incoming here lets the later off-hook and idle
                        // broadcasts pick the incoming-call setting.
                        com.jalmetec.utilitygeneral3.PhoneCallPrefs.setLastNumber(context, "incoming");
                    }
                    else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(stateAsString))
                    {
                        // Only acts once the off-hook window in PhoneCallPrefs has elapsed;
                        // otherwise this off-hook broadcast changes nothing.
                        if (PhoneCallPrefs.isOffHookWindowElapsed(context))
                        {
                            if (PreferenceUtils.getPhoneCallShowOverlayButtons(settings) && PhoneCallHelper.isPhoneCallRecordEnabled(context))
                            {
                                OverlayButtonService.showOverlay(context);
                            }

                            // Both flags are cleared as the call starts, so values left from an
                            // earlier call do not carry into this one.
                            boolean resumeRecordingAfterCall = PhoneCallPrefs.isResumeRecordingAfterCall(context);
                            PhoneCallPrefs.setResumeRecordingAfterCall(context, false);

                            boolean recordingStartedDuringCall = PhoneCallPrefs.isRecordingStartedDuringCall(context);
                            PhoneCallPrefs.setRecordingStartedDuringCall(context, false);

                            // In the old behavior, recorder states other than recording or paused
                            // are left as they are.
                            if (!newBehaviorOnPhoneCall)
                            {
                                if (MainService.state == MainService.RecorderState.RECORDING ||
                                    MainService.state == MainService.RecorderState.RECORDING_PAUSED)
                                {
                                    if (oldBehaviorOnPhoneCall == 0)
                                    {
                                        //Stop Recording
                                        MainService.sendStop(context, false);
                                    }
                                    else if (oldBehaviorOnPhoneCall == 1)
                                    {
                                        if (MainService.state == MainService.RecorderState.RECORDING)
                                        {
                                            //Pause
                                            MainService.sendPauseOrRecord(context, false);
                                            // Set only when this code paused the recording, so the
                                            // idle branch resumes only recordings paused by a
                                            // call.
                                            PhoneCallPrefs.setResumeRecordingAfterCall(context, true);
                                        }
                                        else if (MainService.state == MainService.RecorderState.RECORDING_PAUSED)
                                        {
                                            //Already paused by the user: it stays paused after the call.
                                        }
                                    }
                                    else if (oldBehaviorOnPhoneCall == 2)
                                    {
                                        // The speakerphone is changed only when the
                                        // reset-speakerphone setting is on; the previous state is
                                        // restored at idle.
                                        if ((MainService.state == MainService.RecorderState.RECORDING ||
                                            MainService.state == MainService.RecorderState.RECORDING_PAUSED)
                                            && reSetSpeakerPhoneAfterPhoneCall)
                                        {
                                            //Keep recording and turn on the speakerphone.
                                            PhoneCallPrefs.applySpeakerphoneDelayed(context, true, settings);
                                        }
                                    }
                                }
                            }
                            else
                            {
                                // In the new behavior any current recording is stopped so the call
                                // gets a new recording started below.
                                if (MainService.state == MainService.RecorderState.RECORDING ||
                                    MainService.state == MainService.RecorderState.RECORDING_PAUSED)
                                {
                                    //Stop
                                    MainService.sendStop(context, false);
                                }

                                //Start a new recording after a delay.
                                final Context _context = context;
                                // A Handler built with no arguments uses the calling thread's
                                // looper, so the record command runs on that thread 2000 ms after
                                // the stop command.
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable()
                                {
                                    // Uses the copied final reference, since the anonymous class
                                    // cannot read a non-final local.
                                    @Override
                                    public void run()
                                    {
                                        //Start
                                        MainService.sendRecord(_context, false);
                                    }
                                }, 2000);
                            }
                        }
                    }
                    else if (TelephonyManager.EXTRA_STATE_IDLE.equals(stateAsString))
                    {
                        //The call has ended.
                        if (PhoneCallPrefs.isIdleWindowElapsed(context))
                        {
                            // At call end the direction returns to outgoing, so the next call
                            // without a ringing broadcast is treated as outgoing.
                            com.jalmetec.utilitygeneral3.PhoneCallPrefs.setLastWasIncoming(context, false);
                            com.jalmetec.utilitygeneral3.PhoneCallPrefs.setLastNumber(context, "outgoing");

                            // The overlay and speakerphone are reset for every call end that
                            // passes the idle window, whichever behavior applied.
                            OverlayButtonService.stopOverlay(context);
                            PhoneCallPrefs.restoreSpeakerphoneState(context);

                            // Both flags are read and cleared together so they apply to exactly
                            // one call end.
                            boolean resumeRecordingAfterCall = PhoneCallPrefs.isResumeRecordingAfterCall(context);
                            PhoneCallPrefs.setResumeRecordingAfterCall(context, false);

                            boolean recordingStartedDuringCall = PhoneCallPrefs.isRecordingStartedDuringCall(context);
                            PhoneCallPrefs.setRecordingStartedDuringCall(context, false);

                            // A recording started during the call is stopped; otherwise a
                            // recording paused by the call resumes only if it is still paused, and
                            // one already recording again is left alone.
                            if (recordingStartedDuringCall)
                            {
                                MainService.sendStop(context, false);
                            }
                            else if (resumeRecordingAfterCall)
                            {
                                if (MainService.state == MainService.RecorderState.RECORDING)
                                {
                                }
                                else if (MainService.state == MainService.RecorderState.RECORDING_PAUSED)
                                {
                                    //Resume recording after a delay.
                                    new Handler().postDelayed(new Runnable()
                                    {
                                        // Runs 4000 ms after the idle broadcast, sending record to
                                        // resume the paused recording.
                                        @Override
                                        public void run()
                                        {
                                            //Start
                                            MainService.sendRecord(context, false);
                                        }
                                    }, 4000);
                                }
                            }
                        }
                    }
                }

                // Pairs with loadSettings above; reached for every phone-state broadcast, with or
                // without extras.
                if (settings != null)
                {
                    settings.onSettingsLoaded(context);
                }
                // Phone-state broadcasts end here, so they never fall through to the external or
                // notification actions.
                return;
            }
        }

        // Every action in this chain needs recorder permission; the action strings come from
        // ExternalActions for the given context, so they are matched with equals rather than
        // constants.
        if (allowRecordToStart)
        {
            if (ExternalActions.getRecordAction(context).equals(action))
            {

                MainService.sendRecord(context, false);

            }
            else if (ExternalActions.getPauseAction(context).equals(action))
            {

                MainService.sendPauseOrRecord(context, false);

            }
            else if (ExternalActions.getPauseNoToggleAction(context).equals(action))
            {

                //Avoid toggling out of Recording_Paused.
                if (MainService.state != MainService.RecorderState.RECORDING_PAUSED)
                {
                    MainService.sendPauseOrRecord(context, false);
                }

            }
            else if (ExternalActions.getStopAction(context).equals(action))
            {

                MainService.sendStop(context, false);

            }
            else if (ExternalActions.getPlayAction(context).equals(action))
            {

                MainService.sendPlayWithParameters(context, false);

            }
            else if (ExternalActions.getRecordPauseAction(context).equals(action))
            {

                // Record/pause toggle: recording pauses; paused, stopped and playing all send
                // record; any other state does nothing.
                if (MainService.state == MainService.RecorderState.RECORDING)
                {
                    MainService.sendPauseOrRecord(context, false);
                }
                else if (MainService.state == MainService.RecorderState.RECORDING_PAUSED)
                {
                    MainService.sendRecord(context, false);
                }
                else if (MainService.state == MainService.RecorderState.STOPPED)
                {
                    MainService.sendRecord(context, false);
                }
                else if (MainService.state == MainService.RecorderState.PLAYING)
                {
                    MainService.sendRecord(context, false);
                }

            }
            else if (ExternalActions.getRecordStopAction(context).equals(action))
            {

                // Record/stop toggle: only the stopped state starts recording; recording, paused
                // and playing all stop.
                if (MainService.state == MainService.RecorderState.RECORDING)
                {
                    MainService.sendStop(context, false);
                }
                else if (MainService.state == MainService.RecorderState.RECORDING_PAUSED)
                {
                    MainService.sendStop(context, false);
                }
                else if (MainService.state == MainService.RecorderState.STOPPED)
                {
                    MainService.sendRecord(context, false);
                }
                else if (MainService.state == MainService.RecorderState.PLAYING)
                {
                    MainService.sendStop(context, false);
                }

            }
            else if (ExternalActions.getRecordNoFileCreateAction(context).equals(action))
            {

                MainService.sendRecordNoFileCreate(context, false);

            }
            else if (ExternalActions.getPowerControlsToggleAction(context).equals(action))
            {

                MainService.sendPowerControlsToggle(context);

            }
            else if (ExternalActions.getFolderAction(context).equals(action))
            {
                // Settings are loaded only to read the file manager type and are released at the
                // end of this branch.
                PreferenceUtils settings = new PreferenceUtils(context);
                if (settings != null)
                {
                    settings.loadSettings(context);
                }

                String recordingsFolderPathFull = FileLocations.getFolder(context, FileLocations.FolderType.RECORDINGS_FOLDER);

                int fileManagerType = PreferenceUtils.getFileManager(settings);
                // With no recordings folder path, the app's own folder is opened instead.
                if (recordingsFolderPathFull == null)
                {
                    FileManagerLauncher.openAppFolder(context, fileManagerType);
                }
                else
                {
                    FileManagerLauncher.openFolder(context, recordingsFolderPathFull, fileManagerType);
                }

                if (settings != null)
                {
                    settings.onSettingsLoaded(context);
                }

            }
        }

        // Checked after the permission-gated chain and without any permission check, so these two
        // actions still work when recording is not allowed.
        if (ExternalActions.getNotificationsToggleAction(context).equals(action))
        {

            MainService.sendAlwaysOnToggle(context);

        }
        else if (ExternalActions.getSettingsAction(context).equals(action))
        {

            PreferenceUtils.openSettings(context, null);

        }
    }
}
