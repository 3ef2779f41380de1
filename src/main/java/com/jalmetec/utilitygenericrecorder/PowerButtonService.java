/*
 * Keeps the power button controls running as a foreground service whose life follows the stored
 * power controls setting. Creating the service registers a PowerButtonBroadcastReceiver for screen
 * on and off, and destroying it unregisters that receiver. Each start intent is turned into an
 * action that may change the setting; applyAction then either keeps the service in the foreground
 * with a full notification or stops it. The pending intent and notification builder are static,
 * built lazily and cleared when the service leaves the foreground.
 */
package com.jalmetec.utilitygenericrecorder;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

public class PowerButtonService extends Service {

    /**
     * Differs from the floating button's id, so both foreground notifications can be shown at the
     * same time.
     */
    private static final int NOTIFICATION_ID = 2;
    
    /**
     * Starts this service with the given action.
     */
    private static void launchService(Context context, String action) {
        Intent intent = new Intent(context, PowerButtonService.class);
        intent.setAction(action);
        intent.setClassName(context.getPackageName(),
                PowerButtonService.class.getName());
        
        // Android O and later require the service to be started in the foreground
        if (Build.VERSION.SDK_INT >= 26 /*Build.VERSION_CODES.O*/) {
            // A service started this way must call startForeground soon after, so even the stop
            // path in handleStopRequest posts a notification first.
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    public static void refreshPowerButton(final Context context) {
        // Start or stop power button handling depending on the current setting
        final String action = "com.jalmetec.utilitygenericrecorder.PowerButtonService.REFRESH";
        // No permission or setting check here: REFRESH lets the service read the stored setting
        // and decide itself whether to stay.
        launchService(context, action);
    }

    //
    // Power Button Variables
    //
    private static PendingIntent contentIntent;
    /**
     * Both statics outlive a single service instance; stopForegroundNotification clears them so
     * the next full notification is rebuilt.
     */
    private static NotificationCompat.Builder notificationBuilder;
    
    /**
     * Holds the press timing state; a new receiver, and so an empty press history, is created each
     * time the service is created.
     */
    private PowerButtonBroadcastReceiver broadcastReceiver = null;

    
    @Override
    public void onCreate() {
        // Screen on and off broadcasts reach only receivers registered at runtime, which is why
        // the service registers this one itself.
        IntentFilter onFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        onFilter.addAction(Intent.ACTION_SCREEN_OFF);

        broadcastReceiver = new PowerButtonBroadcastReceiver();
        registerReceiver(broadcastReceiver, onFilter);
        // Created before any start command can post to the channel.
        createNotificationChannel();
    }

    @Override
    public void onDestroy() {
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
        }
        stopForegroundNotification();
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        boolean dismiss = false;

        // A null intent comes from the system restarting the sticky service; it and an intent
        // without an action are treated as REFRESH, so the stored setting decides.
        if (intent == null) {
            dismiss = dispatchAction(Actions.REFRESH);
        } else {
            final String action = intent.getAction();

            if (action == null) {
                dismiss = dispatchAction(Actions.REFRESH);
            } else {
                dismiss = dispatchAction(action);
            }
        }

        // Sticky only while enabled, so after being killed the system restarts the service only
        // when power controls should be on.
        return dismiss ? START_NOT_STICKY : START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    
    
    /**
     * Leaves the foreground state and clears the cached notification objects.
     */
    private void stopForegroundNotification() {        
        stopForeground(true);
        contentIntent = null;
        notificationBuilder = null;
    }  
    
    /**
     * Stops the service, or shows the full notification while it keeps running.
     */
    private void handleStopRequest(boolean okay) {
        // okay is true when the setting is off and the service should end.
        if (okay) {
            if (Build.VERSION.SDK_INT >= 26 /*Build.VERSION_CODES.O*/) {
                // Show and hide notification to remove it from Status Bar and History
                showNotification(true);
                // The minimal notification meets the startForegroundService rule;
                // stopForeground(true) and stopSelf then end the service, and cancel removes the
                // copy posted with notify.
                stopForeground(true);
                stopSelf();
                Log.d("PowerButtonService", "line 4442");
                NotificationManagerCompat.from(this).cancel(NOTIFICATION_ID);
            } else {
                // Before Android O the service was started with startService and can stop without
                // a notification.
                stopSelf();
            }
            
        } else {
            // Show the full notification in the status bar
            showNotification(false);
        }  
    }  
    
    
    private static final int smallIconRes; // Small Icon for the status bar notification system 
    private static final int largeIconRes; // Optional Large icon
    
    static {
        smallIconRes = R.drawable.powercontrols1_for_notification_36x36;
        largeIconRes = R.drawable.powercontrols1_for_notification_96x96;
    }
    
    /**
     * Creates the notification channel on Android O and later.
     */
    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= 26 /*Build.VERSION_CODES.O*/) {
            final String title = "Power Controls";
            final String channelId = "power_controls_channel";
            String desc = "Notification needed for stability of Settings - Record Controls - Power Button to Record feature.  Reduce it's priority to LOW, if you don't want it always visible on the top status bar.";
            // Minimum importance keeps the icon out of the status bar by default; creating the
            // channel again with the same id leaves an importance the user set unchanged.
            int importance =
                  NotificationManager.IMPORTANCE_MIN;

            NotificationChannel channel =
              
                  new NotificationChannel(
                        channelId,
                        title,
                        importance);
            channel.setDescription(desc);

            // Register the channel with the system
            NotificationManager notificationManager =
                  (NotificationManager)this.getSystemService(
                        Context.NOTIFICATION_SERVICE);
            if(notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
      
    } 
    
    /**
     * Creates the notification's content intent once.
     */
    private static void ensurePendingIntent(Context context) {

        // Built once while the static is empty; without an intent creator or launch intent it
        // stays null, the notification has no click action, and the next full notification tries
        // again.
        if (contentIntent == null) {
            Intent launchIntent;
            RecorderIntents intentCreator = RecorderApplication.voiceEffectsOf(context);
            if (intentCreator != null) {
                launchIntent = intentCreator.buildStatusIntent(context);
            } else {
                launchIntent = null;
            }
            if (launchIntent != null) {
                // Create intent and pending intent which should be fired when notification is clicked
                launchIntent.setFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK | 
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                contentIntent = PendingIntent
                        .getActivity(
                                context, 
                                0, 
                                launchIntent, 
                                PendingIntent.FLAG_UPDATE_CURRENT);
            }   
        }
    } 

    /**
     * Posts the foreground notification; a minimal one when the service is about to stop.
     */
    private void showNotification(boolean stop) {
        if (stop) {
            // Only the small icon is set, since this notification lives just until the stop path
            // removes it.
            notificationBuilder = new NotificationCompat.Builder(this, "power_controls_channel");
            notificationBuilder.setSmallIcon(smallIconRes);
            notificationBuilder.setPriority(Notification.PRIORITY_MIN);
            notificationBuilder.setShowWhen(false);
            Notification notification = notificationBuilder.build();
            
            NotificationManagerCompat.from(this).notify(NOTIFICATION_ID, notification);
            startForeground(NOTIFICATION_ID, notification);  
        } else {
            final String title = getString(R.string.title_notifications_powercontrols_enabled);
            
            // Ensure PendingIntent
            ensurePendingIntent(this);
            
            notificationBuilder = new NotificationCompat.Builder(this, "power_controls_channel");
            notificationBuilder.setSmallIcon(smallIconRes);
            notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), largeIconRes));
            notificationBuilder.setPriority(Notification.PRIORITY_MIN);
            notificationBuilder.setLights(Color.GREEN, 300, 300);
            notificationBuilder.setContentTitle(getString(R.string.app_name));
            notificationBuilder.setContentText(title);
            notificationBuilder.setShowWhen(false);
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.bigText(title);
            notificationBuilder.setStyle(bigTextStyle);
            // Without a pending intent the notification is posted but does nothing when tapped.
            if (contentIntent != null) notificationBuilder.setContentIntent(contentIntent);
            Notification notification = notificationBuilder.build();
            
            // Posting and then calling startForeground under the same id leaves a single
            // notification tied to the foreground state.
            NotificationManagerCompat.from(this).notify(NOTIFICATION_ID, notification);
            startForeground(NOTIFICATION_ID, notification);
        }   
    }
    
    private boolean dispatchAction(String action) {
        return applyAction(action, 0, null, null);
    }
    
    /**
     * Applies the action to the stored setting; returns true when the service should stop.
     */
    private boolean applyAction(String action, int visibilityChange,
            String subtitle, String tileTitle) {
        // Starts from the stored setting, so REFRESH and any unrecognized action leave it
        // unchanged; e.g. TOGGLE with the setting on stores false and the service stops.
        boolean enabled = PowerControlSettings.isPowerControlsEnabled(this);
        
        if (Actions.TURN_OFF.equals(action)) {
            enabled = false;
            // Deactivate in global Settings
            PowerControlSettings.setPowerControlsEnabled(this, false);
        } else if (Actions.TURN_ON.equals(action)) {
            enabled = true;
            // Activate in global Settings
            PowerControlSettings.setPowerControlsEnabled(this, true);
        } else if (Actions.TOGGLE.equals(action)) {
            enabled = !enabled;
            // Toggle in global Settings
            PowerControlSettings.setPowerControlsEnabled(this, enabled);
        } else if (Actions.REFRESH.equals(action)) {
            // Keep the current value from the global Settings
        }
        // Runs for every action, so each start ends with either the full foreground notification
        // or the service stopping.
        handleStopRequest(!enabled);
        
        // true makes onStartCommand return START_NOT_STICKY.
        return !enabled; 
    }

    /**
     * Interface fields are implicitly public static final; refreshPowerButton sends REFRESH, and
     * the others choose how applyAction changes the stored setting.
     */
    private interface Actions {
        String TURN_ON = "com.jalmetec.utilitygenericrecorder.PowerButtonService.TURN_ON";

        String TURN_OFF = "com.jalmetec.utilitygenericrecorder.PowerButtonService.TURN_OFF";

        String TOGGLE = "com.jalmetec.utilitygenericrecorder.PowerButtonService.TOGGLE";

        String REFRESH = "com.jalmetec.utilitygenericrecorder.PowerButtonService.REFRESH";
    }
}
