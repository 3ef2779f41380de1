package com.jalmetec.utilitygenericrecorder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.preference.TwoStatePreference;
import android.util.Log;

import com.jalmetec.utilitygeneral3.FileLocations;
import com.jalmetec.utilitygeneral3.RingtoneHelper;
import pub.devrel.easypermissions.sample.PermissionsActivity_for_AmazingMP3Recorder;

/**
 * Preferences screen helper methods.
 */

public class PrefsActivityHelper {

    /**
     * Bind click listeners for preferences that open pickers, choosers
     * or other screens.
     * @param prefsFragment The fragment
     */
    public static void bindPreferences(final PrefsActivity.PrefsFragment prefsFragment) {

        // Without an attached activity no listener can launch anything, so nothing is bound.
        final Activity a = prefsFragment.getActivity();
        if (a == null) {
            return;
        }


        // Each lookup may return null when the key is absent from the current screen, so every
        // binding is guarded and skipped silently.
        Preference setapp1pref = prefsFragment.findPreference("setapp1");
        if (setapp1pref != null ) {
            setapp1pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // The slot number passed here tells the chooser which of the three app slots
                    // to set.
                    launchAppChooser(a, 1);
                    return true;
                }
            });
        }

        Preference setapp2pref = prefsFragment.findPreference("setapp2");
        if (setapp2pref != null ) {
            setapp2pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    launchAppChooser(a, 2);
                    return true;
                }
            });
        }
        Preference setapp3pref = prefsFragment.findPreference("setapp3");
        if (setapp3pref != null ) {
            setapp3pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    launchAppChooser(a, 3);
                    return true;
                }
            });
        }

        Preference choosefolderpref = prefsFragment.findPreference("choosefolder");
        if (choosefolderpref != null ) {
            choosefolderpref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // The picker result comes back through handleActivityResult with request code
                    // 12.
                    openRecordingsFolderPicker(a);
                    return true;
                }
            });
        }
        Preference resetfolderpref = prefsFragment.findPreference("resetfolder");
        if (resetfolderpref != null ) {
            resetfolderpref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    resetRecordingsFolder(a);
                    return true;
                }
            });
        }
        Preference chooseCloudfolderpref = prefsFragment.findPreference("choosecloudfolder");
        if (chooseCloudfolderpref != null ) {
            chooseCloudfolderpref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    openCloudFolderPicker(a);
                    return true;
                }
            });
        }
        Preference resetCloudfolderpref = prefsFragment.findPreference("resetcloudfolder");
        if (resetCloudfolderpref != null ) {
            resetCloudfolderpref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    resetCloudFolder(a);
                    return true;
                }
            });
        }


        Preference choosePhoneCallfolderpref = prefsFragment.findPreference("choosephonecallfolder");
        if (choosePhoneCallfolderpref != null ) {
            choosePhoneCallfolderpref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    openPhoneCallFolderPicker(a);
                    return true;
                }
            });
        }
        Preference resetPhoneCallfolderpref = prefsFragment.findPreference("resetphonecallfolder");
        if (resetPhoneCallfolderpref != null ) {
            resetPhoneCallfolderpref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    resetPhoneCallFolder(a);
                    return true;
                }
            });
        }


        // These keys come from string resources, so they must match the keys used in the
        // preferences XML.
        Preference showRingtonePref = prefsFragment.findPreference(a.getResources().getString(R.string.showringtones_ringtones_folder));
        if (showRingtonePref != null ) {
            showRingtonePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    openRingtoneFolder(a, RingtoneHelper.RingtoneType.RINGTONES);
                    return true;
                }
            });
        }

        Preference pickRingtonePref = prefsFragment.findPreference(a.getResources().getString(R.string.pickringtones_ringtones));
        if (pickRingtonePref != null ) {
            pickRingtonePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    pickRingtone(a, RingtoneHelper.RingtoneType.RINGTONES);
                    return true;
                }
            });
        }

        Preference showNotificationsPref = prefsFragment.findPreference(a.getResources().getString(R.string.showringtones_notifications_folder));
        if (showNotificationsPref != null ) {
            showNotificationsPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    openRingtoneFolder(a, RingtoneHelper.RingtoneType.NOTIFICATIONS);
                    return true;
                }
            });
        }

        Preference pickNotificationsPref = prefsFragment.findPreference(a.getResources().getString(R.string.pickringtones_notifications));
        if (pickNotificationsPref != null ) {
            pickNotificationsPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    pickRingtone(a, RingtoneHelper.RingtoneType.NOTIFICATIONS);
                    return true;
                }
            });
        }

        Preference showAlarmsPref = prefsFragment.findPreference(a.getResources().getString(R.string.showringtones_alarms_folder));
        if (showAlarmsPref != null ) {
            showAlarmsPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    openRingtoneFolder(a, RingtoneHelper.RingtoneType.ALARMS);
                    return true;
                }
            });
        }

        Preference pickAlarmPref = prefsFragment.findPreference(a.getResources().getString(R.string.pickringtones_alarm));
        if (pickAlarmPref != null ) {
            pickAlarmPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    pickRingtone(a, RingtoneHelper.RingtoneType.ALARMS);
                    return true;
                }
            });
        }

        Preference choosethemepref = prefsFragment.findPreference(a.getResources().getString(R.string.prefsettheme));
        if (choosethemepref != null ) {
            choosethemepref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    openThemeChooser(a);
                    return true;
                }
            });
        }

        Preference choosecompresstypepref = prefsFragment.findPreference("setcompresstypes");
        if (choosecompresstypepref != null ) {
            choosecompresstypepref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    openCompressTypes(a);
                    return true;
                }
            });
        }

        Preference choosecallcompresstypepref = prefsFragment.findPreference("setcallcompresstypes");
        if (choosecallcompresstypepref != null ) {
            choosecallcompresstypepref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    openCallCompressTypes(a);
                    return true;
                }
            });
        }



        Preference choosephonecallresetpref = prefsFragment.findPreference("phonecallreset");
        if (choosephonecallresetpref != null ) {
            choosephonecallresetpref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // The settings activity is closed after launching the reset-types screen, so
                    // returning does not land back on this screen.
                    openPhoneCallResetTypes(a);
                    a.finish();
                    return true;
                }
            });
        }




        Preference resetsettingspref = prefsFragment.findPreference("resetsettings");
        if (resetsettingspref != null ) {
            resetsettingspref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Passes a null second argument and true as the flag; the dialog handles the
                    // reset itself.
                    PreferenceUtils.showResetSettingsDialog(a, null, true);
                    return true;
                }
            });
        }

        // Call recorder settings screen
        Preference goToCallRecorder = prefsFragment.findPreference(prefsFragment.getResources().getString(R.string.prefscreen_call_recorder));
        if (goToCallRecorder != null) {
            goToCallRecorder.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Opening the call recorder screen goes through the permissions helper; the
                    // second step only runs when the first call returns true.
                    if (PermissionsActivity_for_AmazingMP3Recorder.checkCallRecorderPermissions(a, true)) {
                        PermissionsActivity_for_AmazingMP3Recorder.checkOverlayPermission(a, true);
                    }
                    return true;
                }
            });
        }

        // File management settings screen
        Preference goToFileManagement = prefsFragment.findPreference(prefsFragment.getResources().getString(R.string.prefscreen_file_management));
        if (goToFileManagement != null) {
            goToFileManagement.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // The file management and ringtone management screens are opened through the
                    // permissions helper without a prior check.
                    PermissionsActivity_for_AmazingMP3Recorder.checkRecorderPermissions(a, true);
                    return true;
                }
            });
        }
        // Ringtone management settings screen
        Preference goToRingtoneManagement = prefsFragment.findPreference(prefsFragment.getResources().getString(R.string.prefscreen_ringtone_management));
        if (goToRingtoneManagement != null) {
            goToRingtoneManagement.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    PermissionsActivity_for_AmazingMP3Recorder.checkWriteSettings(a, true);
                    return true;
                }
            });
        }
    }

    /**
     * Open theme chooser activity.
     * @param c The context.
     */
    private static void openThemeChooser(Context c) {
        UtilityChooseThemeActivity.launch(c);
    };

    /**
     * Open phone call folder picker.
     * @param a The activity.
     */
    private static void openPhoneCallFolderPicker(Activity a) {
        // Request code 14 must match the PHONECALL_FOLDER case in handleActivityResult.
        FileLocations.startFolderPicker(a,
                PreferenceUtils.getFileManager(a),
                14,
                FileLocations.FolderType.PHONECALL_FOLDER);
    }

    /**
     * Reset the phone call folder.
     * @param a The activity.
     */
    private static void resetPhoneCallFolder(Activity a) {
        FileLocations.resetFolder(a, FileLocations.FolderType.PHONECALL_FOLDER);
    }

    /**
     * Open recordings folder picker.
     * @param a The activity.
     */
    private static void openRecordingsFolderPicker(Activity a) {
        // Request code 12 must match the RECORDINGS_FOLDER case in handleActivityResult.
        FileLocations.startFolderPicker(a,
                PreferenceUtils.getFileManager(a),
                12,
                FileLocations.FolderType.RECORDINGS_FOLDER);
    }

    /**
     * Reset the recordings folder to the default.
     * @param a The activity.
     */
    private static void resetRecordingsFolder(Activity a) {
        FileLocations.resetFolder(a, FileLocations.FolderType.RECORDINGS_FOLDER);
    }

    /**
     * Launch activity for choosing phone call reset types.
     * @param a The activity.
     */
    private static void openPhoneCallResetTypes(Context a) {
        UtilityChoosePhoneCallResetTypesActivity.launch(a);
    }


    /**
     * Launch picker of media types to compress in call recorder.
     * @param a Activity/context.
     */
    private static void openCallCompressTypes(Context a) {
        UtilityChooseCallCompressTypesActivity.launch(a);
    }

    /**
     * Reset the cloud folder setting.
     * @param a The activity.
     */
    private static void resetCloudFolder(Activity a) {
        FileLocations.resetFolder(a, FileLocations.FolderType.CLOUD_FOLDER);
    }

    /**
     * Launch media types to compress picker.
     * @param a Activity/context.
     */
    private static void openCompressTypes(Context a) {
        UtilityChooseCompressTypesActivity.launch(a);
    }

    /**
     * Open cloud folder picker.
     * @param a The activity.
     */
    private static void openCloudFolderPicker(Activity a) {
        // Request code 13 must match the CLOUD_FOLDER case in handleActivityResult.
        FileLocations.startFolderPicker(a,
                PreferenceUtils.getFileManager(a),
                13,
                FileLocations.FolderType.CLOUD_FOLDER);
    }

    /** Launch the app chooser.
     * @param appNumber The app index.
     **/
    private static void launchAppChooser(Context a, int appNumber) {
        UtilityChooseAppActivity.launch(a, appNumber, true);
    };

    /**
     * Update the audio source for stereo preference from the stereo recording setting.
     * @param prefs The preferences.
     */
    private static void updateStereoRecordingPref(PrefsActivity.PrefsFragment prefs,
                                                  SharedPreferences sharedPreferences) {
        Activity a = prefs.getActivity();
        if (a == null) {
            return;
        }

        // The audio-source-for-stereo preference follows the stereo recording setting through
        // d(stereo).
        boolean stereo = PreferenceUtils.getStereoRecording(a, sharedPreferences);
        String keystr = a.getResources().getString(R.string.prefaudiosourceforstereo);
        Preference audiosrcpref = prefs.findPreference(keystr);
        if (audiosrcpref != null) {
            audiosrcpref.setEnabled(stereo);
        }
    }

    /**
     * Refresh top level settings only.
     * @param prefs Preferences fragment.
     */
    public static void refreshTopLevelSettings(PrefsActivity.PrefsFragment prefs) {
        refreshKeyedPreference(prefs, "prefscreen_toplevelsettings");
    }

    /**
     * Remove preferences change listener.
     * @param prefs Preferences fragment.
     */
    public static void unregisterPrefsListener(PrefsActivity.PrefsFragment prefs){
        // The fragment itself is the listener, so unregister must be given the same fragment that
        // was registered.
        prefs.getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(prefs);
    }

    /**
     * Register preferences change listener.
     * @param prefs Preferences fragment.
     */
    public static void registerPrefsListener(final PrefsActivity.PrefsFragment prefs){
        prefs.getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(prefs);
    }

    /**
     * Resume hook; does nothing.
     * @param prefs The preferences.
     */
    public static void onResumeHook(PrefsActivity.PrefsFragment prefs) {
    }

    /**
     * Pause hook; does nothing.
     * @param prefs The preferences.
     */
    public static void onPauseHook(PrefsActivity.PrefsFragment prefs) {
    }

    /**
     * Open ringtone folder.
     * @param a Activity.
     * @param rt Ringtone type.
     */
    private static void openRingtoneFolder(Context a, RingtoneHelper.RingtoneType rt) {
        RingtoneHelper.openRingtoneFolder(a, rt, PreferenceUtils.getFileManager(a));
    }

    /**
     * Check if key is a "stereo" recording preferences key.
     * @param context Context.
     * @param key Preferences key to check.
     * @return True if key is related to stereo recording.
     */
    private static boolean isStereoRecordingKey(Context context,
                                                String key) {
        // key must not be null here, or equals throws; callers pass the changed key.
        String keystr = context.getResources().getString(R.string.prefstereorecording);
        return key.equals(keystr);
    }

    /**
     * Initiate pick new ringtone action.
     * @param a Activity.
     * @param rt Ringtone type.
     */
    private static void pickRingtone(Activity a, RingtoneHelper.RingtoneType rt) {
        // request codes are handled in handleActivityResult
        int requestCode =
                (rt == RingtoneHelper.RingtoneType.RINGTONES) ? 15 :
                         ((rt == RingtoneHelper.RingtoneType.NOTIFICATIONS) ? 16 : 17);
                RingtoneHelper.pickRingtone(a, rt, requestCode);
    }

    /**
     * Pass onActivityResult for folder pickers and ringtone pickers.
     * @param a Activity (e.g. advanced prefs activity).
     * @param requestCode Request code.
     * @param resultCode Result code.
     * @param data Data.
     */
    public static void handleActivityResult(Activity a, int requestCode, int resultCode, Intent data) {
        // Only codes 12 to 17 are handled; any other code, and any result other than RESULT_OK
        // such as a cancel, is ignored.
        switch (requestCode) {
            case 12:
                if (resultCode == Activity.RESULT_OK) {
                    FileLocations.onFolderPicked(a,
                            requestCode, resultCode, data,
                            FileLocations.FolderType.RECORDINGS_FOLDER);
                }
                break;
            case 13:
                if (resultCode == Activity.RESULT_OK) {
                    FileLocations.onFolderPicked(a, requestCode, resultCode, data, FileLocations.FolderType.CLOUD_FOLDER);
                }
                break;
            case 14:
                if (resultCode == Activity.RESULT_OK) {
                    FileLocations.onFolderPicked(a, requestCode, resultCode, data,FileLocations.FolderType.PHONECALL_FOLDER);
                }
                break;
            case 15:
                if (resultCode == Activity.RESULT_OK) {
                    RingtoneHelper.onRingtonePicked(a, requestCode, resultCode, data);
                }
                break;
            case 16:
                if (resultCode == Activity.RESULT_OK) {
                    RingtoneHelper.onNotificationPicked(a, requestCode, resultCode, data);
                }
                break;
            case 17:
                if (resultCode == Activity.RESULT_OK) {
                    RingtoneHelper.onAlarmPicked(a, requestCode, resultCode, data);
                }
                break;
        }

    }

    /**
     * Clear preference summary text.
     * @param pref Preference.
     */
    private static void clearSummary(Preference pref) {
        if (pref == null) {
            return;
        }
        // Two-state preferences carry separate on and off summaries, so both are blanked; any
        // other preference has a single summary.
        if (pref instanceof TwoStatePreference) {
            TwoStatePreference ts = (TwoStatePreference)pref;
            ts.setSummaryOn("");
            ts.setSummaryOff("");
        }
        else {
            pref.setSummary("");
        }
    }

    /**
     * Check if a key is the new recording on outgoing phone call preference.
     * @param context Context.
     * @param key Key.
     * @return True if key relevant to editing this preference.
     */
    private static boolean isPhoneCallOutgoingKey(Context context, String key) {
        String keystr = context.getResources().getString(R.string.prefphonecallnewrecordingonoutgoingphonecall);
        return key.equals(keystr);
    }

    /**
     * Clear preference subtree. This uses recursion
     * to clear child preferences.
     * @param pref Preference (group).
     */
    private static void clearPreferenceTree(Preference pref) {
        if (pref == null) {
            return;
        }
        clearSummary(pref);
        // Leaf preferences stop here; groups recurse into every child, so the whole subtree is
        // cleared.
        if ((pref instanceof PreferenceGroup) == false) {
            return;
        }
        PreferenceGroup g = (PreferenceGroup)pref;
        int count = g.getPreferenceCount();
        for (int i = 0; i  < count; i++) {
            clearPreferenceTree(g.getPreference(i));
        }
    }

    /**
     * Update all preferences that depend on other settings.
     * @param prefs Preferences fragment.
     */
    public static void refreshAllPreferences(PrefsActivity.PrefsFragment prefs) {
        Activity a = prefs.getActivity();
        if (a == null) {
            return;
        }
        // Runs all three sync steps in turn, so the screen matches the stored values, not just the
        // most recently changed key.
        SharedPreferences sp = PreferenceUtils.getPreferences(a);

        // Check that if stereo preference is used it is properly synced
        updateStereoRecordingPref(prefs, sp);

        // update "old recording behaviour" preferences to match the
        // top level new recording preferences
        updatePhoneCallRecordingPrefs(prefs, sp);

        // update ear detection screen from the ear detect setting
        updateEarDetectPref(prefs, sp);
    }

    /**
     * Disable the keyed preference.
     * @param prefs Preferences fragment.
     * @param keyStr Preferences key.
     * @return True if the preference was found.
     */
    private static boolean disablePreference(PrefsActivity.PrefsFragment prefs, String keyStr) {
        Preference pref = prefs.findPreference(keyStr);
        if (pref == null) {
            return false;
        }
        // Disables the preference; its stored value is left unchanged.
        pref.setEnabled(false);
        return true;
    }

    /**
     * Clear summary text of the keyed preference and its children
     * if settings summary text is to be reduced.
     * @param prefs Preferences fragment.
     * @param keyStr Key of preference to be cleared.
     */
    public static void refreshKeyedPreference(PrefsActivity.PrefsFragment prefs, String keyStr) {
        Activity a = prefs.getActivity();
        if (a == null) {
            return;
        }

        // Summaries are cleared only when the reduce-summary-text setting is on; otherwise the
        // tree is left alone.
        if (PreferenceUtils.getTalkbackReduceSettingsSummaryText(a)) {
            clearPreferenceTree (prefs.findPreference(keyStr));
        }
    }



    /**
     * Processing preferences change made by user. Some settings may need
     * to be made consistent if the user has changed something.
     * @param prefs Preferences fragment.
     * @param sharedPreferences Shared preferences.
     * @param key Key of changed setting.
     */
    private static void onPrefKeyChanged(PrefsActivity.PrefsFragment prefs,
                                         SharedPreferences sharedPreferences, String key) {
        Activity a = prefs.getActivity();
        if (a == null) {
            return;
        }

        // Only the first matching key type is handled; other keys need no dependent update.
        if (isStereoRecordingKey(a, key)) {
            updateStereoRecordingPref(prefs, sharedPreferences);
        }
        else if (isPhoneCallIncomingKey(a, key) || isPhoneCallOutgoingKey(a, key)) {
            updatePhoneCallRecordingPrefs(prefs, sharedPreferences);
        }
        else if (isEarDetectKey(a, key)) {
            updateEarDetectPref(prefs, sharedPreferences);
        }
    }

    /**
     * Called when shared preferences have changed (say responding to edit change).
     * @param prefs Preferences fragment.
     * @param sharedPreferences Shared preferences.
     * @param key Key of changed setting.
     */
    public static void onSharedPreferenceChanged(PrefsActivity.PrefsFragment prefs,
                                                 SharedPreferences sharedPreferences,
                                                 String key) {
        Log.d("PrefsActivityExtras", "onSharedPreferenceChanged(): key: " + key);
        Activity a = prefs.getActivity();
        if (a == null) {
            return;
        }

        // The cached settings are marked stale before reacting, so later reads reload the changed
        // value.
        PreferenceUtils.markSettingsUnloaded();

        // Clearing the whole file (reset settings) reports a null key where the platform's
        // callback-on-clear change is on.
        if (key == null) {
            return;
        }
        onPrefKeyChanged(prefs, sharedPreferences, key);
    }

    /**
     * Disable a preference group.
     * @param prefs Preferences fragment.
     * @param prefGroupId Preference group resource identifier.
     */
    public static void disablePrefGroup(PrefsActivity.PrefsFragment prefs, int prefGroupId) {
        Activity a = prefs.getActivity();
        if (a == null) {
            return;
        }

        // A group with no id list returns null and nothing is disabled; ids whose string is null
        // are skipped.
        int[] prefIds = PrefIdLists.getPrefIdsForGroup(prefGroupId);
        if (prefIds != null) {
            for (int prefId : prefIds) {
                String keystr = a.getString(prefId);
                if (keystr != null) {
                    disablePreference(prefs, keystr);
                }
            }
        }
    }

    /**
     * Check if a key is the new recording on incoming phone call preference.
     * @param context Context.
     * @param key Key.
     * @return True if key relevant to editing this preference.
     */
    private static boolean isPhoneCallIncomingKey(Context context, String key) {
        String keystr = context.getResources().getString(R.string.prefphonecallnewrecordingonincomingphonecall);
        return key.equals(keystr);
    }

    /**
     * Update phone call recording setting according to top-level new phone call preferences.
     * The old recording behaviour and speakerphone preferences are only active
     * unless both top-level new phone call preferences are on.
     *
     * @param prefs Preferences fragment.
     * @param sharedPreferences Shared preferences.
     */
    private static void updatePhoneCallRecordingPrefs(PrefsActivity.PrefsFragment prefs,
                                                      SharedPreferences sharedPreferences) {
        Activity a = prefs.getActivity();
        if (a == null) {
            return;
        }
        String keystr;
        boolean onNewOutgoing =
                PreferenceUtils.getPhoneCallNewRecordingOnOutgoing(a,  sharedPreferences);
        boolean onNewIncoming =
                PreferenceUtils.getPhoneCallNewRecordingOnIncoming(a,  sharedPreferences);

        // onNewEither is true only when both incoming and outgoing are on, despite its name.
        boolean onNewEither = true;
        if ( !onNewOutgoing || !onNewIncoming) {
            onNewEither = false;
        }

        keystr = a.getResources().getString(R.string.prefphonecalloldrecordingbehavioronphonecall);
        Preference recordingbehavioronphonecallpref = prefs.findPreference(keystr);
        if (recordingbehavioronphonecallpref != null) {
            // Old-behaviour and speakerphone options are enabled unless both new-recording options
            // are on.
            recordingbehavioronphonecallpref.setEnabled(!onNewEither);
        }

        keystr = a.getResources().getString(R.string.prefphonecalloldrecordingspeakerphoneon);
        Preference recordingspeakeronpref = prefs.findPreference(keystr);
        if (recordingspeakeronpref != null) {
            recordingspeakeronpref.setEnabled(!onNewEither);
        }
    }

    /**
     * Check if a key is a ear detect preference key.
     * @param context Context.
     * @param key Preferences key to check.
     * @return True if key is related to ear detect.
     */
    private static boolean isEarDetectKey(Context context, String key) {
        String keystr = context.getResources().getString(R.string.prefeardetect);
        return key.equals(keystr);
    }

    /**
     * Update the ear detection screen according to the ear detect setting.
     * @param prefs Preferences fragment.
     * @param sharedPreferences Shared preferences.
     */
    private static void updateEarDetectPref(PrefsActivity.PrefsFragment prefs,
                                            SharedPreferences sharedPreferences) {
        Activity a = prefs.getActivity();
        if (a == null) {
            return;
        }

        boolean useProximitySensor = PreferenceUtils.getEarDetect(a, sharedPreferences);
        String keystr = a.getResources().getString(R.string.prefscreen_ear_detect);
        Preference earDetectPref = prefs.findPreference(keystr);
        if (earDetectPref != null) {
            // The ear detect screen is enabled only while ear detect is on.
            earDetectPref.setEnabled(useProximitySensor);
        }

    }


    /**
     * Set preference defaults from the preferences XML resource.
     * @param c Context (i.e. activity/application).
     * @param prefFileName Name of preferences file.
     * @param mode Preferences file mode.
     * @param resId Preferences XML resource.
     * @param readAgain True to read the defaults again.
     **/
    public static void setDefaults(Context c, String prefFileName, int mode, int resId,
                                   boolean readAgain) {
        // With readAgain false, defaults are only applied if they have not been applied before.
        PreferenceManager.setDefaultValues(c, prefFileName, mode, resId, readAgain);
    }

}
