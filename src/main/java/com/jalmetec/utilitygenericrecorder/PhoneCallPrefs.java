/*
 * Keeps call-related state in the app's private preferences file: whether recording began during a
 * call, whether to resume it afterwards, whether the speakerphone was on, whether this code turned
 * it on, and the times of the last off-hook and idle checks. Every accessor reopens the file,
 * every setter commits synchronously, and nothing is cached. Turning the speakerphone on records
 * its prior state and a flag. restoreSpeakerphoneState later uses both and clears the flag. The
 * two window checks debounce repeated events by storing the time of each call.
 */
package com.jalmetec.utilitygenericrecorder;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Handler;
import android.telephony.TelephonyManager;

public class PhoneCallPrefs {
    private static final int prefFileId = R.string.preffilelocal;

    public static void setRecordingStartedDuringCall(Context ctx, boolean val) {
        SharedPreferences prefs = ctx.getSharedPreferences(ctx.getResources().getString(prefFileId), Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEdit = prefs.edit();
        prefsEdit.putBoolean("prefphonecallaudiorecordingstartedduringphonecall", val);
        prefsEdit.commit();
    }
    public static boolean isRecordingStartedDuringCall(Context ctx) {
        SharedPreferences prefs;
        boolean val;

        prefs = ctx.getSharedPreferences(ctx.getResources().getString(prefFileId), Context.MODE_PRIVATE);
        val = prefs.getBoolean("prefphonecallaudiorecordingstartedduringphonecall", false);
        return(val);
    }
    public static void setResumeRecordingAfterCall(Context ctx, boolean val) {
        SharedPreferences prefs = ctx.getSharedPreferences(ctx.getResources().getString(prefFileId), Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEdit = prefs.edit();
        prefsEdit.putBoolean("prefphonecallresumeaudiorecordingafterphonecallends", val);
        prefsEdit.commit();
    }
    public static boolean isResumeRecordingAfterCall(Context ctx) {
        SharedPreferences prefs;
        boolean val;

        prefs = ctx.getSharedPreferences(ctx.getResources().getString(prefFileId), Context.MODE_PRIVATE);
        val = prefs.getBoolean("prefphonecallresumeaudiorecordingafterphonecallends", false);
        return(val);
    }
    public static void setSpeakerphoneWasOnAtCallStart(Context ctx, boolean val) {
        SharedPreferences prefs = ctx.getSharedPreferences(ctx.getResources().getString(prefFileId), Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEdit = prefs.edit();
        prefsEdit.putBoolean("prefphonecallwasspeakerphoneonatcallstart", val);
        prefsEdit.commit();
    }
    public static boolean wasSpeakerphoneOnAtCallStart(Context ctx) {
        SharedPreferences prefs;
        boolean val;

        prefs = ctx.getSharedPreferences(ctx.getResources().getString(prefFileId), Context.MODE_PRIVATE);
        val = prefs.getBoolean("prefphonecallwasspeakerphoneonatcallstart", false);
        return(val);
    }


    //
    // Special:
    //

    public static boolean isInCall(Context activityCtx) {
        boolean inCall;

        // Any state other than idle counts as being in a call, so ringing counts as well as
        // off-hook.
        TelephonyManager manager = (TelephonyManager)(activityCtx.getSystemService(Context.TELEPHONY_SERVICE));
        inCall = manager.getCallState() != TelephonyManager.CALL_STATE_IDLE;
        return(inCall);
    }


    public static void restoreSpeakerphoneState(Context activityCtx) {
        AudioManager audioManager;
        boolean toggle;

        toggle = didWeSetSpeakerphone(activityCtx);
        // The flag is cleared before the early return, so a repeated call, or one made after a
        // restore, does nothing.
        setDidWeSetSpeakerphone(activityCtx, false);
        if (!toggle)
        {
            return;
        }

        //
        //  restore to recorded speakerphone state
        //
        toggle = wasSpeakerphoneOnAtCallStart(activityCtx);

        audioManager = (AudioManager) activityCtx.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        // The mode is set to in-call before the speakerphone is switched back to the state saved
        // at call start, and it is left in that mode.
        audioManager.setMode(AudioManager.MODE_IN_CALL);
        audioManager.setSpeakerphoneOn(toggle);
    }


    public static void setDidWeSetSpeakerphone(Context ctx, boolean val) {
        SharedPreferences prefs = ctx.getSharedPreferences(ctx.getResources().getString(prefFileId), Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEdit = prefs.edit();
        prefsEdit.putBoolean("prefphonecalldidwesetspeakerphoneonatcallstart", val);
        prefsEdit.commit();
    }

    public static boolean didWeSetSpeakerphone(Context ctx) {
        SharedPreferences prefs;
        boolean val;

        prefs = ctx.getSharedPreferences(ctx.getResources().getString(prefFileId), Context.MODE_PRIVATE);
        val = prefs.getBoolean("prefphonecalldidwesetspeakerphoneonatcallstart", false);
        return(val);
    }


    //
    //  Private:
    //

    private static long getCallOffHookTimestamp(Context ctx) {
        SharedPreferences prefs;
        long dateSec;

        // Retrieve preferences file:
        //
        prefs = ctx.getSharedPreferences(ctx.getResources().getString(prefFileId), Context.MODE_PRIVATE);

        // The setter stores this as a string, so it is read back through PrefsReader.getLong with
        // 0 as the fallback when nothing was saved.
        dateSec = PrefsReader.getLong(prefs, "prefphonecalltimestampoffhook", 0L);
        return (dateSec);
    }

    private static void setCallOffHookTimestamp(Context ctx, long nowSec) {
        SharedPreferences prefs;
        SharedPreferences.Editor prefsEdit;

        // Retrieve preferences file:
        //
        prefs = ctx.getSharedPreferences(ctx.getResources().getString(prefFileId), Context.MODE_PRIVATE);
        prefsEdit = prefs.edit();
        prefsEdit.putString("prefphonecalltimestampoffhook", String.valueOf(nowSec));
        prefsEdit.commit();

    }

    private static long getCallIdleTimestamp(Context ctx) {
        SharedPreferences prefs;
        long dateSec;

        // Retrieve preferences file:
        //
        prefs = ctx.getSharedPreferences(ctx.getResources().getString(prefFileId), Context.MODE_PRIVATE);

        dateSec = PrefsReader.getLong(prefs, "prefphonecalltimestampidle", 0L);
        return (dateSec);
    }

    private static void setCallIdleTimestamp(Context ctx, long nowSec) {
        SharedPreferences prefs;
        SharedPreferences.Editor prefsEdit;

        // Retrieve preferences file:
        //
        prefs = ctx.getSharedPreferences(ctx.getResources().getString(prefFileId), Context.MODE_PRIVATE);
        prefsEdit = prefs.edit();
        prefsEdit.putString("prefphonecalltimestampidle", String.valueOf(nowSec));
        prefsEdit.commit();

    }
    private static void applySpeakerphone(final Context ctx, final boolean state, final PreferenceUtils settings) {
        AudioManager audioManager;
        boolean toggle;

        // Turning off does not touch the audio hardware; it only clears the flag so that a later
        // restore leaves the speakerphone alone.
        if (!state)
        {
            setDidWeSetSpeakerphone(ctx, false);
            return;
        }

        audioManager = (AudioManager) ctx.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        audioManager.setMode(AudioManager.MODE_IN_CALL);
        // The current state is read before the speakerphone is forced on, so
        // restoreSpeakerphoneState can put back what the user had.
        toggle = audioManager.isSpeakerphoneOn();
        audioManager.setSpeakerphoneOn(true);

        // set flags:
        //
        setDidWeSetSpeakerphone(ctx, true);
        PhoneCallPrefs.setSpeakerphoneWasOnAtCallStart(ctx, toggle);
    }

    public static void applySpeakerphoneDelayed(final Context ctx, final boolean state, final PreferenceUtils settings) {
        if (!state)
        {
            applySpeakerphone(ctx, state, settings);
        }
        else {
            // The no-argument Handler binds to the calling thread's Looper, so this must be called
            // from a thread that has one. The on case runs 500 ms later, while the off case runs
            // at once.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    applySpeakerphone(ctx, state, settings);
                }
            }, 500);
        }
    }

    public static boolean isOffHookWindowElapsed(Context ctx) {
        long thenSec, nowSec;

        // Both values are milliseconds from currentTimeMillis, so the 4000 below is a four-second
        // window.
        thenSec = getCallOffHookTimestamp(ctx);
        nowSec = System.currentTimeMillis();

        // The new time is saved before the comparison, so every call restarts the window. With a
        // stored 10000, a call at 12500 returns false and saves 12500; a call at 17000 then
        // returns true.
        setCallOffHookTimestamp(ctx, nowSec);

        // A clock that moved backwards counts as elapsed instead of waiting for it to catch up.
        if(nowSec < thenSec) {
            return(true);
        }
        return(nowSec >= (thenSec + 4000));
    }

    public static boolean isIdleWindowElapsed(Context ctx) {
        long thenSec, nowSec;

        // Same debounce as the off-hook check but on its own key, so idle and off-hook events are
        // timed separately. A missing key reads as 0, so the first call returns true.
        thenSec = getCallIdleTimestamp(ctx);
        nowSec = System.currentTimeMillis();

        setCallIdleTimestamp(ctx, nowSec);

        if(nowSec < thenSec) {
            return(true);
        }

        return(nowSec >= (thenSec + 4000));
    }
}
