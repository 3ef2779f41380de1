/*
 * Renders the recorder widgets: one RemoteViews is built for a layout from MainService.state and
 * four settings, then pushed to every widget id of a provider. The state picks which of the
 * record, pause, stop and play buttons shows its ring icon, and which set of content descriptions
 * is used. The settings pick on and off icons and descriptions for power controls, the always-on
 * notification and phone call recording. Click actions come from PendingIntents held in static
 * fields of MainService. updateWidgetsByProviderName serves one provider given by class name, and
 * updateAllWidgets walks the eight known provider classes.
 */
package com.jalmetec.utilitygenericrecorder;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.widget.RemoteViews;

public class WidgetUpdater
{
    /**
     * View ids of the nine buttons; every layout passed in is addressed through these same ids.
     */
    private static final int recordButtonId = R.id.widgetButton_Record;
    private static final int pauseButtonId = R.id.widgetButton_Pause;
    private static final int stopButtonId = R.id.widgetButton_Stop;
    private static final int playButtonId = R.id.widgetButton_Play;
    private static final int toggleRecordPauseButtonId = R.id.widgetButton_ToggleRecordPause;
    private static final int powerControlsButtonId = R.id.widgetButton_PowerControls;
    private static final int notificationAlwaysOnButtonId = R.id.widgetButton_NotificationAlwaysOn;
    private static final int phoneCallRecordButtonId = R.id.widgetButton_PhoneCallRecord;
    private static final int showAppButtonId = R.id.widgetButton_ShowApp;

    // Big buttons
    private static final int recordRoundIconId = R.drawable.appicon6_recordround_128x128;
    private static final int recordRoundRingIconId = R.drawable.appicon6_recordroundring_128x128;
    private static final int pauseIconId = R.drawable.appicon6_pause_128x128;
    private static final int pauseRingIconId = R.drawable.appicon6_pausering_128x128;
    private static final int stopIconId = R.drawable.appicon6_stop_128x128;
    private static final int stopRingIconId = R.drawable.appicon6_stopring_128x128;
    private static final int playIconId = R.drawable.appicon6_play_128x128;
    private static final int playRingIconId = R.drawable.appicon6_playring_128x128;

    // For the record/pause toggle button
    private static final int recordRoundAltIconId = R.drawable.appicon6_recordround_128x128;
    private static final int recordRoundRingAltIconId = R.drawable.appicon6_recordroundring_128x128;
    private static final int pauseRingAltIconId = R.drawable.appicon6_pausering_128x128;

    // Power controls
    private static final int powerControlsOffIconId = R.drawable.controls_powercontrols_off_128x128;
    private static final int powerControlsOnIconId = R.drawable.controls_powercontrols_on_128x128;

    // Notifications always on
    private static final int notificationAlwaysOnOffIconId = R.drawable.controls_notificationalwayson_off_128x128;
    private static final int notificationAlwaysOnOnIconId = R.drawable.controls_notificationalwayson_on_128x128;

    // Auto call record
    private static final int autoCallRecordOffIconId = R.drawable.controls_autocallrecord_off_128x128;
    private static final int autoCallRecordOnIconId = R.drawable.controls_autocallrecord_on_128x128;

    // Overflow
    private static final int overflowIconId = R.drawable.overflow1_128x128;


    /**
     * setContentDescription on RemoteViews needs API 15. The annotation only informs lint; the
     * SDK_INT test below does the actual guarding.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
    private static void updateWidget( Context context, AppWidgetManager widgetManager, int[]widgetIds, int widgetLayoutResId )
    {
        // Built fresh on each call, and updateAppWidget replaces the whole view set, so every
        // icon, description and click target is set here.
        RemoteViews updateViews = new RemoteViews(context.getPackageName(), widgetLayoutResId);

        // Plain icons by default; the switch below swaps in ringed icons only for the active
        // state.
        int recordResId = recordRoundIconId;
        int pauseResId = pauseIconId;
        int stopResId = stopIconId;
        int playResId = playIconId;
        int toggleRecordPauseResId = recordRoundAltIconId;
        int showAppResId = overflowIconId;

        // The four settings read are whether power button control is allowed, whether power
        // controls are on, the always-on notification and phone call recording.
        boolean powerButtonActive = PreferenceUtils.getPowerButtonControl( context );
        boolean powerControlsOn = PowerControlSettings.isPowerControlsEnabled( context );
        boolean alwaysOnActive = AlwaysOnNotification.isEnabled( context );
        boolean autoCallRecorderActive = PhoneCallHelper.isPhoneCallRecordEnabled( context );

        // Show rings
        switch (MainService.state)
        {
            // While recording, the record button and the toggle show a ring; while paused, the
            // pause button and the toggle do. In STOPPED and PLAYING the toggle keeps the plain
            // record icon, and any other state leaves all icons plain.
            case RECORDING:
                recordResId = recordRoundRingIconId;
                toggleRecordPauseResId = recordRoundRingAltIconId;
                break;

            case RECORDING_PAUSED:
                pauseResId = pauseRingIconId;
                toggleRecordPauseResId = pauseRingAltIconId;
                break;

            case STOPPED:
                stopResId = stopRingIconId;
                break;

            case PLAYING:
                playResId = playRingIconId;
                break;
        }

        // Power controls disabled in settings: switch them off too
        if( !powerButtonActive )
            PowerControlSettings.setPowerControlsEnabled(context, false );

        // The on icon needs both power button control allowed and power controls enabled. When
        // control is off in settings, the line above has just forced power controls off as well,
        // so refreshing a widget can write that setting.
        int powerControlsResId;
        if( !powerButtonActive )
            powerControlsResId = powerControlsOffIconId;
        else if( powerControlsOn )
            powerControlsResId = powerControlsOnIconId;
        else
            powerControlsResId = powerControlsOffIconId;

        int notificationsAlwaysOnResId;
        if( alwaysOnActive )
            notificationsAlwaysOnResId = notificationAlwaysOnOnIconId;
        else
            notificationsAlwaysOnResId = notificationAlwaysOnOffIconId;

        int autoCallRecordResId;
        if( autoCallRecorderActive )
            autoCallRecordResId = autoCallRecordOnIconId;
        else
            autoCallRecordResId = autoCallRecordOffIconId;


        // The overflow button's description does not depend on the state.
        String showAppContentDescription = context.getString( R.string.contentdescription_widget_showapp );

        // These stay null if MainService.state matches none of the four cases, and are then set as
        // null.
        String recordContentDescription = null;
        String pauseContentDescription = null;
        String stopContentDescription = null;
        String playContentDescription = null;
        String toggleRecordPauseContentDescription = null;
        switch (MainService.state)
        {
            // Each state has its own set of five descriptions, so the spoken labels follow the
            // current state.
            case RECORDING:
                recordContentDescription = context.getString( R.string.contentdescription_button_record_recording );
                pauseContentDescription = context.getString( R.string.contentdescription_button_pause_recording );
                stopContentDescription = context.getString( R.string.contentdescription_button_stop_recording );
                playContentDescription = context.getString( R.string.contentdescription_button_play_recording );
                toggleRecordPauseContentDescription = context.getString( R.string.contentdescription_button_togglerecordpause_recording );
                break;

            case RECORDING_PAUSED:
                recordContentDescription = context.getString( R.string.contentdescription_button_record_paused );
                pauseContentDescription = context.getString( R.string.contentdescription_button_pause_paused );
                stopContentDescription = context.getString( R.string.contentdescription_button_stop_paused );
                playContentDescription = context.getString( R.string.contentdescription_button_play_paused );
                toggleRecordPauseContentDescription = context.getString( R.string.contentdescription_button_togglerecordpause_paused );
                break;

            case STOPPED:
                recordContentDescription = context.getString( R.string.contentdescription_button_record_stopped );
                pauseContentDescription = context.getString( R.string.contentdescription_button_pause_stopped );
                stopContentDescription = context.getString( R.string.contentdescription_button_stop_stopped );
                playContentDescription = context.getString( R.string.contentdescription_button_play_stopped );
                toggleRecordPauseContentDescription = context.getString( R.string.contentdescription_button_togglerecordpause_stopped );
                break;

            case PLAYING:
                recordContentDescription = context.getString( R.string.contentdescription_button_record_playing );
                pauseContentDescription = context.getString( R.string.contentdescription_button_pause_playing );
                stopContentDescription = context.getString( R.string.contentdescription_button_stop_playing );
                playContentDescription = context.getString( R.string.contentdescription_button_play_playing );
                toggleRecordPauseContentDescription = context.getString( R.string.contentdescription_button_togglerecordpause_playing );
                break;
        }

        String powerControlsContentDescription = null;
        String notificationsAlwaysOnContentDescription = null;
        String autoCallRecordContentDescription = null;
        // Power controls have three descriptions: one when disabled in settings, otherwise one
        // each for on and off.
        if( !powerButtonActive )
        {
            powerControlsContentDescription = context.getString( R.string.contentdescription_powercontrols_offinsettings );
        }
        else
        {
            if( powerControlsOn )
                powerControlsContentDescription = context.getString( R.string.contentdescription_button_powercontrols_on );
            else
                powerControlsContentDescription = context.getString( R.string.contentdescription_button_powercontrols_off );
        }
        if( alwaysOnActive )
            notificationsAlwaysOnContentDescription = context.getString( R.string.contentdescription_button_notificationsalwayson_on );
        else
            notificationsAlwaysOnContentDescription = context.getString( R.string.contentdescription_button_notificationsalwayson_off );
        if( autoCallRecorderActive )
            autoCallRecordContentDescription = context.getString( R.string.contentdescription_button_phonecallrecord_on );
        else
            autoCallRecordContentDescription = context.getString( R.string.contentdescription_button_phonecallrecord_off );


        // Icons are set by calling setBackgroundResource on each button view.
        updateViews.setInt( recordButtonId, "setBackgroundResource", recordResId);
        updateViews.setInt( pauseButtonId, "setBackgroundResource", pauseResId);
        updateViews.setInt( stopButtonId, "setBackgroundResource", stopResId);
        updateViews.setInt( playButtonId, "setBackgroundResource", playResId);
        updateViews.setInt( toggleRecordPauseButtonId, "setBackgroundResource", toggleRecordPauseResId);
        updateViews.setInt( powerControlsButtonId, "setBackgroundResource", powerControlsResId );
        updateViews.setInt( notificationAlwaysOnButtonId, "setBackgroundResource", notificationsAlwaysOnResId );
        updateViews.setInt( phoneCallRecordButtonId, "setBackgroundResource", autoCallRecordResId );
        updateViews.setInt( showAppButtonId, "setBackgroundResource", showAppResId );


        // Descriptions are applied only on API 15 and up; older devices get only the icons and
        // click actions.
        int sdkVersion = android.os.Build.VERSION.SDK_INT;
        if (sdkVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
        {
            updateViews.setContentDescription( recordButtonId, recordContentDescription );
            updateViews.setContentDescription( pauseButtonId, pauseContentDescription );
            updateViews.setContentDescription( stopButtonId, stopContentDescription );
            updateViews.setContentDescription( playButtonId, playContentDescription );
            updateViews.setContentDescription( toggleRecordPauseButtonId, toggleRecordPauseContentDescription );
            updateViews.setContentDescription( powerControlsButtonId, powerControlsContentDescription );
            updateViews.setContentDescription( notificationAlwaysOnButtonId, notificationsAlwaysOnContentDescription );
            updateViews.setContentDescription( phoneCallRecordButtonId, autoCallRecordContentDescription );
            updateViews.setContentDescription( showAppButtonId, showAppContentDescription );
        }

        // The ensure calls run before the static intents are read; any intent still null
        // afterwards leaves its button without a click action. ensureSettingsIntent has no button
        // in these layouts.
        MainService.ensureRecordIntent( context );
        MainService.ensurePauseIntent( context );
        MainService.ensureStopIntent( context );
        MainService.ensurePlayIntent( context );
        MainService.ensureRecordPauseToggleIntent( context );
        MainService.ensurePowerToggleIntent( context );
        MainService.ensureAlwaysOnToggleIntent( context );
        MainService.ensurePhoneCallIntent( context );
        MainService.ensureOpenAppIntent( context );
        MainService.ensureSettingsIntent( context );

        if( MainService.recordIntent != null )
            updateViews.setOnClickPendingIntent(recordButtonId, MainService.recordIntent);

        if( MainService.pauseIntent != null )
            updateViews.setOnClickPendingIntent(pauseButtonId, MainService.pauseIntent);

        if( MainService.stopIntent != null )
            updateViews.setOnClickPendingIntent(stopButtonId, MainService.stopIntent);

        if( MainService.playIntent != null )
            updateViews.setOnClickPendingIntent(playButtonId, MainService.playIntent);

        if( MainService.recordPauseToggleIntent != null )
            updateViews.setOnClickPendingIntent(toggleRecordPauseButtonId, MainService.recordPauseToggleIntent);

        if( MainService.powerToggleIntent != null )
            updateViews.setOnClickPendingIntent(powerControlsButtonId, MainService.powerToggleIntent);

        if( MainService.alwaysOnToggleIntent != null )
            updateViews.setOnClickPendingIntent(notificationAlwaysOnButtonId, MainService.alwaysOnToggleIntent);

        if( MainService.phoneCallToggleIntent != null )
            updateViews.setOnClickPendingIntent(phoneCallRecordButtonId, MainService.phoneCallToggleIntent);

        if( MainService.openAppIntent != null )
            updateViews.setOnClickPendingIntent(showAppButtonId, MainService.openAppIntent);

        // Update all widgets of this provider
        widgetManager.updateAppWidget( widgetIds, updateViews);
    }

    /**
     * Resolves the provider from its class name within this app's package, collects its widget ids
     * and renders them with the given layout.
     */
    public static void updateWidgetsByProviderName( Context context, int widgetLayoutResId, String providerName )
    {
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);

        ComponentName widgetComponentName = new ComponentName(context, providerName );

        // Ids of all placed widgets of that provider; with none placed, the update reaches no
        // widget.
        int[] widgetIds = widgetManager.getAppWidgetIds( widgetComponentName );

        updateWidget( context, widgetManager, widgetIds, widgetLayoutResId );
    }
    private static void updateWidgetsByProviderClass( Context context, int widgetLayoutResId, Class<?> providerClass )
    {
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);

        ComponentName widgetComponentName = new ComponentName(context, providerClass );

        int[] widgetIds = widgetManager.getAppWidgetIds( widgetComponentName );

        updateWidget( context, widgetManager, widgetIds, widgetLayoutResId );
    }

    /**
     * Each provider class is paired with its own layout. A new provider needs a line here with its
     * layout, or this method will not refresh its widgets.
     */
    public static void updateAllWidgets( Context context )
    {
        updateWidgetsByProviderClass(context, R.layout.widgetlayout1, WidgetProvider1.class);
        updateWidgetsByProviderClass(context, R.layout.widgetlayout2, WidgetProvider2.class);
        updateWidgetsByProviderClass(context, R.layout.widgetlayout3, WidgetProvider3.class);
        updateWidgetsByProviderClass(context, R.layout.widgetlayout4, WidgetProvider4.class);
        updateWidgetsByProviderClass(context, R.layout.widgetlayout5, WidgetProvider5.class);
        updateWidgetsByProviderClass(context, R.layout.widgetlayout6, WidgetProvider6.class);
        updateWidgetsByProviderClass(context, R.layout.widgetlayout7, WidgetProvider7.class);
        updateWidgetsByProviderClass(context, R.layout.widgetlayout8, WidgetProvider8.class);
    }
}
