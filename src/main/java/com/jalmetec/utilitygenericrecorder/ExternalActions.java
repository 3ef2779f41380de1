/*
 * Builds action strings, each made of the app's package name followed by a fixed suffix such as
 * .external_record, and keeps each one in a static field once first requested. Every getter
 * follows the same pattern: a null field means the string is not built yet, so the first call
 * builds it from the given context. Later calls return the stored string whatever context they
 * pass. Because the strings come from the package name, apps with different package names get
 * different action strings.
 */
package com.jalmetec.utilitygenericrecorder;

import android.content.Context;

public class ExternalActions {
    /**
     * Each field starts null and is filled only by its own getter; nothing sets it back to null.
     */
    private static String recordAction = null;
    private static String pauseAction = null;
    private static String pauseNoToggleAction = null;
    private static String stopAction = null;
    private static String playAction = null;
    private static String recordPauseAction = null;
    private static String recordStopAction = null;
    private static String recordNoFileCreateAction = null;
    private static String powerControlsToggleAction = null;
    private static String notificationsToggleAction = null;
    private static String settingsAction = null;
    private static String folderAction = null;

    /**
     * For a package named a.b this returns a.b.external_folder.
     */
    public static String getFolderAction(Context context){
        if(folderAction == null){
            folderAction = context.getPackageName() + ".external_folder";
        }
        return folderAction;
    }

    public static String getNotificationsToggleAction(Context context){
        if(notificationsToggleAction == null){
            notificationsToggleAction = context.getPackageName() + ".external_notificationsalwayson_toggle";
        }
        return notificationsToggleAction;
    }

    /**
     * Pause and pause-no-toggle use different suffixes, .external_pause and
     * .external_pausenotoggle, so they are separate actions.
     */
    public static String getPauseAction(Context context){
        if(pauseAction == null){
            pauseAction = context.getPackageName() + ".external_pause";
        }
        return pauseAction;
    }

    public static String getPauseNoToggleAction(Context context){
        if(pauseNoToggleAction == null){
            pauseNoToggleAction = context.getPackageName() + ".external_pausenotoggle";
        }
        return pauseNoToggleAction;
    }

    public static String getPlayAction(Context context){
        if(playAction == null){
            playAction = context.getPackageName() + ".external_play";
        }
        return playAction;
    }

    public static String getPowerControlsToggleAction(Context context){
        if(powerControlsToggleAction == null){
            powerControlsToggleAction = context.getPackageName() + ".external_powercontrols_toggle";
        }
        return powerControlsToggleAction;
    }

    public static String getRecordAction(Context context){
        // Two threads may both see null and build the string, but both build the same text, so
        // either stored value serves.
        if(recordAction == null){
            recordAction = context.getPackageName() + ".external_record";
        }
        return recordAction;
    }

    public static String getRecordNoFileCreateAction(Context context){
        if(recordNoFileCreateAction == null){
            recordNoFileCreateAction = context.getPackageName() + ".external_recordnofilecreate";
        }
        return recordNoFileCreateAction;
    }

    public static String getRecordPauseAction(Context context){
        if(recordPauseAction == null){
            recordPauseAction = context.getPackageName() + ".external_recordpause";
        }
        return recordPauseAction;
    }

    public static String getRecordStopAction(Context context){
        if(recordStopAction == null){
            recordStopAction = context.getPackageName() + ".external_recordstop";
        }
        return recordStopAction;
    }

    public static String getSettingsAction(Context context){
        if(settingsAction == null){
            settingsAction = context.getPackageName() + ".external_settings";
        }
        return settingsAction;
    }

    public static String getStopAction(Context context){
        if(stopAction == null){
            stopAction = context.getPackageName() + ".external_stop";
        }
        return stopAction;
    }

}
