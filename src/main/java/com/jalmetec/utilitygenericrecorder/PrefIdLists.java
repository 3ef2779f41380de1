package com.jalmetec.utilitygenericrecorder;

public class PrefIdLists {
    /**
     * Returns the preference ids for the group; groups 0 to 6 and any unknown group give null, so
     * callers must check for null.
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
            // The returned arrays are shared static instances; a caller that edits one changes it
            // for every later call.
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
     * Group 7 is group 9 plus the two phone call recorder entries at the front.
     */
    private static int[] groupSevenIds = new int[]{
            ResourceIds.prefcategory_phonecallrecorder,
            ResourceIds.prefscreen_call_recorder,
            ResourceIds.prefcategory_16bit_vs_32bit,
            ResourceIds.pref32bitaudio,
            ResourceIds.prefscreen_recording_controls,
            ResourceIds.prefscreen_ear_detect,
            ResourceIds.prefscreen_file_management,
            ResourceIds.prefcategory_ringtone_notifications,
            ResourceIds.showringtones_notifications_folder,
            ResourceIds.pickringtones_notifications,
            ResourceIds.prefcategory_ringtone_alarms,
            ResourceIds.showringtones_alarms_folder,
            ResourceIds.pickringtones_alarm,
            ResourceIds.prefcategory_userinterface,
            ResourceIds.prefscreen_show_buttons,
            ResourceIds.prefscreen_action_submenu,
            ResourceIds.prefscreen_effects_submenu,
            ResourceIds.prefscreen_setapp123,
            ResourceIds.prefscreen_dimscreen_timeout,
            ResourceIds.prefscreen_talkback_options,
            ResourceIds.prefsettheme,
            ResourceIds.prefconfirmonexit,
            ResourceIds.prefforcelandscape,
            ResourceIds.prefsettingslighttheme,
            };


    // group 8 shares the same array as group 7
    private static int[] groupEightIds = groupSevenIds;

    /**
     * The same ids as group 7 minus the call recorder category and screen.
     */
    private static int[] groupNineIds = new int[]{
            ResourceIds.prefcategory_16bit_vs_32bit,
            ResourceIds.pref32bitaudio,
            ResourceIds.prefscreen_recording_controls,
            ResourceIds.prefscreen_ear_detect,
            ResourceIds.prefscreen_file_management,
            ResourceIds.prefcategory_ringtone_notifications,
            ResourceIds.showringtones_notifications_folder,
            ResourceIds.pickringtones_notifications,
            ResourceIds.prefcategory_ringtone_alarms,
            ResourceIds.showringtones_alarms_folder,
            ResourceIds.pickringtones_alarm,
            ResourceIds.prefcategory_userinterface,
            ResourceIds.prefscreen_show_buttons,
            ResourceIds.prefscreen_action_submenu,
            ResourceIds.prefscreen_effects_submenu,
            ResourceIds.prefscreen_setapp123,
            ResourceIds.prefscreen_dimscreen_timeout,
            ResourceIds.prefscreen_talkback_options,
            ResourceIds.prefsettheme,
            ResourceIds.prefconfirmonexit,
            ResourceIds.prefforcelandscape,
            ResourceIds.prefsettingslighttheme,
    };



}
