/*
 * Keeps a minimum-priority foreground notification up while phone call recording is enabled, and
 * stops the service when recording is disabled. Callers use requestRefresh, which sends an action
 * intent to the service through sendAction. onStartCommand passes that action to processAction,
 * using REFRESH when the intent or its action is null. processAction reads and may update the
 * enabled flag through PhoneCallHelper, and applyRecordingState then either shows the full
 * notification or posts a bare one and stops. The static launchIntent and notificationBuilder are
 * cleared in onDestroy, so the next instance builds them again.
 */
package com.jalmetec.utilitygenericrecorder;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

public class CallRecorderButtonService extends Service
{
    /**
     * The same id is used for notify, startForeground and cancel, so each call replaces or removes
     * the one notification.
     */
    final private static int notificationId = 3;
    /**
     * Cached by ensureLaunchIntent. It stays null when no start intent could be built, and the
     * notification then has no tap action.
     */
    private static PendingIntent launchIntent;
    private static NotificationCompat.Builder notificationBuilder;

    /**
     * Actions handled by processAction. Any other action string leaves the enabled flag unchanged,
     * just as REFRESH does.
     */
    private static final String ACTION_REFRESH = "com.jalmetec.utilitygenericrecorder.CallRecorderButtonService.REFRESH";
    private static final String ACTION_TURN_OFF = "com.jalmetec.utilitygenericrecorder.CallRecorderButtonService.TURN_OFF";
    private static final String ACTION_TURN_ON = "com.jalmetec.utilitygenericrecorder.CallRecorderButtonService.TURN_ON";
    private static final String ACTION_TOGGLE = "com.jalmetec.utilitygenericrecorder.CallRecorderButtonService.TOGGLE";

    private final static int smallIconRes = R.drawable.callrecorder_for_notification_36x36;
    private final static int largeIconRes = R.drawable.callrecorder_for_notification_96x96;

    public CallRecorderButtonService() {
    }

    public static void requestRefresh(Context context) {
        sendAction(context, ACTION_REFRESH);
    }

    /**
     * Addresses the intent explicitly to this service in the caller's package. From Android O on
     * it must go through startForegroundService, which obliges the service to call startForeground
     * soon after; applyRecordingState does so on both of its branches.
     */
    private static void sendAction(Context context, String action) {
        Intent intent = new Intent(context, CallRecorderButtonService.class);
        intent.setAction(action);
        intent.setClassName(context.getPackageName(), CallRecorderButtonService.class.getName());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    @Override
    public void onCreate() {
        // On O and later the channel must exist before anything is posted to it, and onCreate runs
        // before the first onStartCommand.
        createChannel();
    }

    @Override
    public void onDestroy() {
        stopNotification();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        boolean stopService;
        if (intent == null) {
            stopService = handleAction(ACTION_REFRESH);
        } else {
            String action = intent.getAction();
            stopService = (action == null) ? handleAction(ACTION_REFRESH) : handleAction(action);
        }
        return stopService ? START_NOT_STICKY : START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    /**
     * Drops the cached static builder and launch intent, so a later instance builds fresh ones.
     */
    private void stopNotification() {
        stopForeground(true);
        launchIntent = null;
        notificationBuilder = null;
    }

    /**
     * On O and later this instance may have been started with startForegroundService even when
     * recording is off, so it still calls startForeground through showNotification(true) before
     * stopping. The explicit cancel then removes the notification in case it is still posted.
     */
    private void applyRecordingState(boolean stopService) {
        if (stopService) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // post a minimal foreground notification, then stop and remove it
                showNotification(true);
                stopForeground(true);
                this.stopSelf();
                Log.d("CallRecorderButtonService", "line 4442");
                NotificationManagerCompat.from(this).cancel(notificationId);
            } else {
                this.stopSelf();
            }
        } else {
            showNotification(false);
        }
    }

    private void createChannel() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        // Lowest importance. The channel id must match the one given to both builders in
        // showNotification.
        final NotificationChannel channel = new NotificationChannel("call_recorder_channel", "Call Recorder", NotificationManager.IMPORTANCE_MIN);
        channel.setDescription("Notification needed for stability of Settings - Call Recorder - Auto Incoming/Outgoing Call Recording, and Floating Button during Call.  Reduce it's priority to LOW, if you don't want it always visible on the top status bar.");
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.createNotificationChannel(channel);
        }
    }

    /**
     * Builds the tap action once and reuses it until stopNotification clears it. If
     * RecorderApplication returns no RecorderIntents, or they build no start intent, launchIntent
     * stays null and the next call tries again.
     */
    private static void ensureLaunchIntent(Context context) {
        if (launchIntent != null) {
            return;
        }
        Intent intent = null;
        RecorderIntents recorderIntents = RecorderApplication.voiceEffectsOf(context);
        if (recorderIntents != null) {
            intent = recorderIntents.buildStartIntent(context);
        }
        if (intent != null) {
            // NEW_TASK is required to start an activity from a service context, and CLEAR_TASK
            // replaces whatever task the activity already had. FLAG_UPDATE_CURRENT keeps one
            // PendingIntent for request code 0 and refreshes its extras.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            launchIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
    }

    /**
     * When startForeground is false it builds the full notification with both icons, title,
     * expandable text and the tap action. When true it builds a bare small-icon notification, just
     * enough to meet the foreground requirement before stopping. Both paths post with notify and
     * then promote the service under the same id.
     */
    private void showNotification(boolean startForeground)
    {
        if(!startForeground)
        {
            String text = getString(R.string.title_notifications_callrecorderbutton_enabled);

            ensureLaunchIntent(this);

            notificationBuilder = new NotificationCompat.Builder(this, "call_recorder_channel");
            notificationBuilder.setSmallIcon(smallIconRes);
            notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), largeIconRes));
            notificationBuilder.setPriority(Notification.PRIORITY_MIN);
            notificationBuilder.setLights(0xff00ff00,300,300);
            notificationBuilder.setContentTitle(getString(R.string.app_name));
            notificationBuilder.setContentText(text);
            notificationBuilder.setShowWhen(false);
            // The braces after this line form a plain block that applies the big-text style, so
            // the enabled text shows in full when expanded.
            NotificationCompat.Builder builder = notificationBuilder;{
                NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
                style.bigText(text);
                builder.setStyle(style);
            }
            if (launchIntent != null) {
                notificationBuilder.setContentIntent(launchIntent);
            }
            Notification notification = notificationBuilder.build();

            NotificationManagerCompat.from(this).notify(notificationId, notification);
            startForeground(notificationId, notification);
            return;
        }

        notificationBuilder = new NotificationCompat.Builder(this, "call_recorder_channel");
        notificationBuilder.setSmallIcon(smallIconRes);
        notificationBuilder.setPriority(Notification.PRIORITY_MIN);
        notificationBuilder.setShowWhen(false);
        Notification notification = notificationBuilder.build();
        NotificationManagerCompat.from(this).notify(notificationId, notification);
        startForeground(notificationId, notification);
    }

    /**
     * Only the action matters; processAction reads none of its other three parameters.
     */
    private boolean handleAction(String action) {
        return processAction(action, 0, null, null);
    }

    /**
     * Reads the persisted enabled flag, applies the action to it, writes it back and stops the
     * service when the result is off. Example: TOGGLE with the flag true writes false, so
     * stopService is true, the service stops and onStartCommand returns START_NOT_STICKY.
     */
    private boolean processAction(String action, int swipeVelocity, String component1, String component2) {
        boolean isRecording = PhoneCallHelper.isPhoneCallRecordEnabled(this);
        if (ACTION_TURN_OFF.equals(action)) {
            isRecording = false;
            PhoneCallHelper.setPhoneCallRecordEnabled(this, false);
        } else if (ACTION_TURN_ON.equals(action)) {
            PhoneCallHelper.setPhoneCallRecordEnabled(this, true);
            isRecording = true;
        } else if (ACTION_TOGGLE.equals(action)) {
            isRecording = !isRecording;
            PhoneCallHelper.setPhoneCallRecordEnabled(this, isRecording);
        } else if (ACTION_REFRESH.equals(action)) {
            // keep isRecording as is
        }
        boolean stopService = !isRecording;
        applyRecordingState(stopService);
        return stopService;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
