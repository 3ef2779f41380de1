/*
 * Maps a group number to an array of preference string resource ids. Groups 7 and 8 get the same
 * 24-entry array and group 9 gets a 22-entry array. Every other group, including negative numbers,
 * gets null. The arrays are returned directly rather than copied, so a change a caller makes is
 * seen by every later caller, and for groups 7 and 8 by both groups.
 */
package com.jalmetec.utilitygenericrecorder;

public class PrefIdLists {
    /**
     * Callers must handle null for every group except 7, 8 and 9.
     */
    public static int[] getPrefIdsForGroup(int selectedGroup) {
        if (selectedGroup == 0) {
            return null;
        }
        else if (selectedGroup == 1) {
            return null;
        }
        else if (selectedGroup == 2) {
            return null;
        }
        else if (selectedGroup == 3) {
            return null;
        }
        else if (selectedGroup == 4) {
            return null;
        }
        else if (selectedGroup == 5) {
            return null;
        }
        else if (selectedGroup == 6) {
            return null;
        }
        else if (selectedGroup == 7) {
            return groupSevenIds;
        }
        else if (selectedGroup == 8) {
            return groupEightIds;
        }
        else if (selectedGroup == 9) {
            return groupNineIds;
        }
        else {
            return null;
        }
    }

    /**
     * This array must stay declared above groupEightIds, because static field initialisers run in
     * text order and moving it below would leave groupEightIds null.
     */
    private static int[] groupSevenIds = new int[]{
            R.string.prefcategory_phonecallrecorder,
            R.string.prefscreen_call_recorder,
            R.string.prefcategory_16bit_vs_32bit,
            R.string.pref32bitaudio,
            R.string.prefscreen_recording_controls,
            R.string.prefscreen_ear_detect,
            R.string.prefscreen_file_management,
            R.string.prefcategory_ringtone_notifications,
            R.string.showringtones_notifications_folder,
            R.string.pickringtones_notifications,
            R.string.prefcategory_ringtone_alarms,
            R.string.showringtones_alarms_folder,
            R.string.pickringtones_alarm,
            R.string.prefcategory_userinterface,
            R.string.prefscreen_show_buttons,
            R.string.prefscreen_action_submenu,
            R.string.prefscreen_effects_submenu,
            R.string.prefscreen_setapp123,
            R.string.prefscreen_dimscreen_timeout,
            R.string.prefscreen_talkback_options,
            R.string.prefsettheme,
            R.string.prefconfirmonexit,
            R.string.prefforcelandscape,
            R.string.prefsettingslighttheme,
            };


    // group 8 shares the same array as group 7
    private static int[] groupEightIds = groupSevenIds;

    /**
     * Holds the same ids in the same order as groupSevenIds, minus its first two entries,
     * prefcategory_phonecallrecorder and prefscreen_call_recorder.
     */
    private static int[] groupNineIds = new int[]{
            R.string.prefcategory_16bit_vs_32bit,
            R.string.pref32bitaudio,
            R.string.prefscreen_recording_controls,
            R.string.prefscreen_ear_detect,
            R.string.prefscreen_file_management,
            R.string.prefcategory_ringtone_notifications,
            R.string.showringtones_notifications_folder,
            R.string.pickringtones_notifications,
            R.string.prefcategory_ringtone_alarms,
            R.string.showringtones_alarms_folder,
            R.string.pickringtones_alarm,
            R.string.prefcategory_userinterface,
            R.string.prefscreen_show_buttons,
            R.string.prefscreen_action_submenu,
            R.string.prefscreen_effects_submenu,
            R.string.prefscreen_setapp123,
            R.string.prefscreen_dimscreen_timeout,
            R.string.prefscreen_talkback_options,
            R.string.prefsettheme,
            R.string.prefconfirmonexit,
            R.string.prefforcelandscape,
            R.string.prefsettingslighttheme,
    };



}
