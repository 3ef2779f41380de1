/*
 * Shows a draggable floating record button over other apps and keeps it matched by a foreground
 * notification. Callers use the static showOverlay, refreshOverlay and stopOverlay methods, which
 * check permissions and start the service with an action string. onStartCommand combines that
 * action with the helper setting to add or remove the two overlay windows, then either keeps the
 * service in the foreground with a full notification or stops it. onTouch drags the button and
 * saves its position, while onClick toggles recording through MainService. Views and touch state
 * live in the instance, but overlayActive, the pending intent and the notification builder are
 * static and shared across instances.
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
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.Toast;

import pub.devrel.easypermissions.sample.PermissionsActivity_for_AmazingMP3Recorder;

public class OverlayButtonService extends Service implements View.OnTouchListener, View.OnClickListener {

    /**
     * The minimal and full notifications share this id, so each post replaces the last and the
     * cancel in handleStopRequest removes whichever is shown.
     */
    private static final int NOTIFICATION_ID = 4;

    private static final int smallIconRes; // Small Icon for the status bar notification system 
    private static final int largeIconRes; // Optional Large icon
    

    /**
     * Starts this service with the given action.
     */
    private static void launchService(Context context, String action) {
        Intent intent = new Intent(context, OverlayButtonService.class);
        intent.setAction(action);
        intent.setClassName(context.getPackageName(),
                OverlayButtonService.class.getName());
        
        // Android O and later require the service to be started in the foreground
        if (Build.VERSION.SDK_INT >= 26 /*Build.VERSION_CODES.O*/) {
            // A service started this way must call startForeground soon after, which is why
            // handleStopRequest posts a notification even on the path that stops at once.
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }
    
    /**
     * Asks the service to turn the floating button off.
     */
    public static void stopOverlay(Context context) {
        // Permission check
        boolean okay = PermissionsActivity_for_AmazingMP3Recorder.checkCallRecorderPermissions(context, false);
        if (okay) {
            okay = PermissionsActivity_for_AmazingMP3Recorder.checkOverlayPermission(context, false);
        }
        // Both the call recorder and overlay checks must pass, and the second is asked only when
        // the first passes; on failure nothing is sent, so the service keeps its current state.
        if (!okay) return;
        
        // After this action onStartCommand keeps the button up only while the helper setting is
        // on.
        final String action = "com.jalmetec.utilitygenericrecorder.OverlayButtonService.TURN_OFF";
        launchService(context, action);
    }    
    
    /**
     * Asks the service to refresh the floating button.
     */
    public static void refreshOverlay(Context context) {
        // Permission check
        boolean okay = PermissionsActivity_for_AmazingMP3Recorder.checkCallRecorderPermissions(context, false);
        if (okay) {
            okay = PermissionsActivity_for_AmazingMP3Recorder.checkOverlayPermission(context, false);
        }
        if (!okay) return;
        
        // REFRESH keeps whatever the helper setting or the current overlay state already asks for;
        // on a shown button it redraws the image for the recorder state.
        final String action = "com.jalmetec.utilitygenericrecorder.OverlayButtonService.REFRESH";
        launchService(context, action);
    }    


    /**
     * Asks the service to show the floating button.
     */
    public static void showOverlay(Context context) {
        // Permission check
        boolean okay = PermissionsActivity_for_AmazingMP3Recorder.checkCallRecorderPermissions(context, false);
        if (okay) {
            okay = PermissionsActivity_for_AmazingMP3Recorder.checkOverlayPermission(context, false);
        }
        // Unlike the other two launchers, a failed check here is reported to the user with a long
        // toast.
        if (!okay) {
            Toast.makeText(context, "Cannot show Floating Record Button during Call\n\nCheck Permissions", Toast.LENGTH_LONG).show();
            return;
        }
        
        // TURN_ON shows the button whatever the helper setting says.
        final String action = "com.jalmetec.utilitygenericrecorder.OverlayButtonService.TURN_ON";
        launchService(context, action);
    }    
    
    //
    // Overlay Button Variables
    //
    private static PendingIntent contentIntent;
    /**
     * Both statics outlive a single service instance; ensurePendingIntent builds the intent once,
     * and stopForegroundNotification clears both.
     */
    private static NotificationCompat.Builder notificationBuilder;
    
    /**
     * Static so isOverlayActive works without an instance; it becomes true only after both windows
     * are added and the view fields are set, and the touch and click handlers return early while
     * it is false.
     */
    private static boolean overlayActive;
    
    /**
     * windowManager, overlayButton and overlayView are set together in createOverlayViews and
     * cleared together in removeOverlayViews.
     */
    private WindowManager windowManager = null;
    private ImageButton overlayButton = null;
    private View overlayView = null;

    /**
     * Offset from the finger's raw screen position to the button's top-left corner, taken on
     * ACTION_DOWN so the button keeps its grip point while dragged.
     */
    private float touchOffsetX = 0;
    private float touchOffsetY = 0;
    
    /**
     * Button's screen position at ACTION_DOWN, the origin for the 10 pixel drag threshold.
     */
    private int downX = 0;
    private int downY = 0;
    /**
     * Becomes true once a drag leaves the 10 pixel box and stays true until the next ACTION_DOWN,
     * so a drag that returns near its start still does not count as a click.
     */
    private boolean moved = false;

    
    @Override
    public void onCreate() {
        super.onCreate();
        // The channel must exist before showNotification posts to it on Android O and later.
        createNotificationChannel();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        
        // Windows are removed before leaving the foreground; removeOverlayViews does nothing when
        // no button is shown.
        removeOverlayViews();
        
        // Remove any already-active notifications
        stopForegroundNotification();
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A null intent comes from the system restarting a sticky service and is handled like an
        // unknown action, from the setting and the current overlay state.
        final String action = (intent != null) ? intent.getAction() : null;

        boolean overlayEqualsNotificationRequested = OverlayButtonHelper.isEnabled(this);
        // Without a recognized action a button already shown stays up; e.g. TURN_ON and then
        // REFRESH keeps it shown even with the helper setting off.
        boolean overlayButtonRequested = overlayEqualsNotificationRequested || isOverlayActive();
        
        if (action != null) {
            await_action:{
                if ("com.jalmetec.utilitygenericrecorder.OverlayButtonService.TURN_ON".equals(action)) {
                    overlayButtonRequested = true;
                    break await_action;
                } else if ("com.jalmetec.utilitygenericrecorder.OverlayButtonService.REFRESH".equals(action)) {
                    break await_action; // use overlayButtonRequested set above
                } else if ("com.jalmetec.utilitygenericrecorder.OverlayButtonService.TURN_OFF".equals(action)) {
                    // TURN_OFF hides the button only while the helper setting is off; with it on
                    // the button stays.
                    if (overlayEqualsNotificationRequested) {
                        overlayButtonRequested = true;
                    } else {
                        overlayButtonRequested = false;
                    }
                    break await_action;
                } else {
                    break await_action; // use overlayButtonRequested set above
                }
            }
        }
                
        if (overlayButtonRequested) {
            // When the button is already up this only refreshes the image, and it can leave
            // overlayActive false if adding a window fails.
            createOverlayViews();
        } else {
            removeOverlayViews();
        }
        
        // The stop decision uses the real overlay state rather than the request, so a failed
        // window add also stops the service; while the button is up the full notification is
        // shown.
        handleStopRequest(!isOverlayActive());
        
        if (overlayEqualsNotificationRequested) {
            return START_STICKY;
        }
        return START_NOT_STICKY;
    }
        
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent); 
    }

    
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Returning false lets the ImageButton handle the event itself, so the guards and the DOWN
        // and MOVE branches leave its click detection working.
        if (!overlayActive) return false;
        if (windowManager == null || overlayButton == null || overlayView == null) return false;
        if (view == null) return false;
        if (motionEvent == null) return false;
        
        //
        // Handle move and click functionality
        //
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
               
            moved = false;
            
            // Raw coordinates are screen based, so they do not shift as the button moves under the
            // finger.
            float x = motionEvent.getRawX();
            float y = motionEvent.getRawY();
            int[] location = new int[2];
            
            // Get location on screen of the button
            overlayButton.getLocationOnScreen(location);
            
            downX = location[0];
            downY = location[1];

            // Example: button at screen (100, 200) and finger down at (130, 220) give an offset of
            // (-30, -20).
            touchOffsetX = downX - x;
            touchOffsetY = downY - y;

            return false;
        
        } else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) { 

            float x = motionEvent.getRawX();
            float y = motionEvent.getRawY();
            
            // Continuing the example, a finger at (180, 260) puts the button's corner at (150,
            // 240) on screen.
            int newX = (int)(touchOffsetX + x);
            int newY = (int)(touchOffsetY + y);
            
            // Window positions are relative to the zero-size reference view's screen location
            int[] location = new int[2];
            overlayView.getLocationOnScreen(location);
            
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) overlayButton.getLayoutParams();
            // If the reference view sits at screen (0, 24), e.g. below a status bar, the layout
            // position becomes (150, 216), measured from the TOP|LEFT gravity origin.
            params.x = newX - location[0];
            params.y = newY - location[1];
            
            // The position is saved on every move, so createOverlayViews restores it the next time
            // the button is shown.
            OverlayPositionPrefs.setPositionX(this, params.x);
            OverlayPositionPrefs.setPositionY(this, params.y);
            
            windowManager.updateViewLayout(overlayButton, params);

            // Once a drag is detected it is not undone by coming back near the start.
            if (moved) return false;
            // A move counts as a drag when the corner is 10 pixels or more from its DOWN position
            // on either axis; in the example (150, 240) against (100, 200) differs by 50 and 40,
            // so moved becomes true.
            if (!((Math.abs(newX-downX) < 10) && (Math.abs(newY-downY) < 10))) {
                moved = true;
            } else {
                moved = false;
            }
            
            return false;
            
        } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            
            float x = motionEvent.getRawX();
            float y = motionEvent.getRawY();
            int newX = (int)(touchOffsetX + x);
            int newY = (int)(touchOffsetY + y);
                   
            // Consume the event after a drag so that it does not count as a click
            return moved || Math.abs(newX-downX) >= 10 || Math.abs(newY-downY) >= 10;
        }
        
        return false;
    } 
    

    @Override
    public void onClick(View v) {
        // Clicks arriving after the overlay was removed are ignored.
        if (!overlayActive) return;
        // Only RECORDING sends stop; paused, stopped or playing all send record.
        if (MainService.state == MainService.RecorderState.RECORDING) {
            MainService.sendStop(this, false);
        } else {
            MainService.sendRecord(this, false);
        }
    }  


    /**
     * Stops the service, or shows the full notification while it keeps running.
     */
    private void handleStopRequest(boolean okay) {
        // okay means the service should end, which onStartCommand passes as no overlay being
        // shown.
        if (okay) {
            if (Build.VERSION.SDK_INT >= 26 /*Build.VERSION_CODES.O*/) {
                // Show and hide notification to remove it from Status Bar and History
                showNotification(true);
                // startForeground with the minimal notification meets the startForegroundService
                // rule; stopForeground(true) and stopSelf then end the service, and cancel removes
                // the copy posted with notify.
                stopForeground(true);
                stopSelf();
                Log.d("OverlayButtonService", "line 4442");
                NotificationManagerCompat.from(this).cancel(NOTIFICATION_ID);
            } else {
                // Before Android O the service was started with startService, so it can stop
                // without entering the foreground.
                stopSelf();
            }
         } else {
             // Show the full notification in the status bar
             showNotification(false);
         }  
    }    
    
    /**
     * Creates the notification channel on Android O and later.
     */
    private void createNotificationChannel() {
        // Channels do not exist before Android O, where the builder's priority is used instead.
        if (Build.VERSION.SDK_INT >= 26 /*Build.VERSION_CODES.O*/) {
            final String title = "Floating Button";
            final String channelId = "overlaybutton_channel";
            String desc = "Notification needed for stability of Floating Button features in: Record Controls, Call Recorder.  Reduce it's priority to LOW, if you don't want it always visible on the top status bar.";
            // Minimum importance keeps the notification's icon out of the status bar by default;
            // creating a channel again with the same id does not reset an importance the user
            // changed.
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
     * Leaves the foreground state and clears the cached notification objects.
     */
    private void stopForegroundNotification() {        
        // Removes the notification with the foreground state; clearing the statics makes the next
        // full notification rebuild its pending intent.
        stopForeground(true);
        contentIntent = null;
        notificationBuilder = null;
    }  
    
    static {
        smallIconRes = R.drawable.overlaybutton1_for_notification_36x36; // Small Icon for the status bar notification system
        largeIconRes = R.drawable.overlaybutton1_for_notification_96x96; // Optional Large icon
    }    
    
    /**
     * Creates the notification's content intent once.
     */
    private static void ensurePendingIntent(Context context) {

        // Built once while the static cache is empty; without an intent creator or launch intent
        // it stays null and is tried again on the next full notification.
        if (contentIntent == null) {
            Intent launchIntent;
            RecorderIntents intentCreator = RecorderApplication.voiceEffectsOf(context);
            if (intentCreator != null) {
                launchIntent = intentCreator.buildPauseIntent(context);
            } else {
                launchIntent = null;
            }
            if (launchIntent != null) {
                // Create intent and pending intent which should be fired when notification is clicked
                launchIntent.setFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK | 
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // Request code 0 with FLAG_UPDATE_CURRENT reuses a single pending intent slot and
                // updates its extras.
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
     * Returns whether the floating button is currently shown.
     */
    public static boolean isOverlayActive()  {
        return overlayActive;
    }    

    
    /**
     * Posts the foreground notification; a minimal one when the service is about to stop.
     */
    private void showNotification(boolean stop) {
        if (stop) {
            // Only the small icon is set, since this notification exists just long enough to
            // satisfy startForeground before removal.
            notificationBuilder = new NotificationCompat.Builder(this, "overlaybutton_channel");
            notificationBuilder.setSmallIcon(smallIconRes);
            notificationBuilder.setPriority(Notification.PRIORITY_MIN);
            notificationBuilder.setShowWhen(false);
            Notification notification = notificationBuilder.build();
            
            NotificationManagerCompat.from(this).notify(NOTIFICATION_ID, notification);
            startForeground(NOTIFICATION_ID, notification);  
        } else {
            final String title = getString(R.string.title_notifications_overlaybutton_enabled);
            
            // Ensure PendingIntent
            ensurePendingIntent(this);
            
            notificationBuilder = new NotificationCompat.Builder(this, "overlaybutton_channel");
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
            // Without a pending intent the notification is still shown but does nothing when
            // tapped.
            if (contentIntent != null) notificationBuilder.setContentIntent(contentIntent);
            Notification notification = notificationBuilder.build();
            
            // Posting with notify and then calling startForeground under the same id leaves one
            // notification, now tied to the foreground state.
            NotificationManagerCompat.from(this).notify(NOTIFICATION_ID, notification);
            startForeground(NOTIFICATION_ID, notification);
        }   
    } 
    
    private void createOverlayViews() {
        // When the button is already shown only its image is refreshed, so a repeated TURN_ON or
        // REFRESH never adds a second window.
        if (overlayActive) {
            updateButtonImage();
            return;
        }
        
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        if (wm == null) {
            return;
        }
        
        ImageButton button = new ImageButton(this);
        View viewZeroPixels = new View(this);
        
        final int dipLength = -2; // WRAP_CONTENT
        
        final int TYPE_APPLICATION_OVERLAY = 2038;
        final int TYPE_SYSTEM_ALERT = 2003;
        
        // The window type depends on SDK level: 26 and later get the application overlay type,
        // older versions the system alert type.
        final int layout_params_type = (
                    Build.VERSION.SDK_INT >= 26 ? TYPE_APPLICATION_OVERLAY : TYPE_SYSTEM_ALERT
                ); 
        
        // NOT_FOCUSABLE and NOT_TOUCH_MODAL let keys and touches outside the button reach the apps
        // underneath, and SHOW_WHEN_LOCKED keeps the button over the lock screen.
        final int layout_params_flags = 
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                    WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
        
        WindowManager.LayoutParams paramsButton = new WindowManager.LayoutParams(
                dipLength, dipLength, // WRAP_CONTENT, WRAP_CONTENT
                layout_params_type,
                layout_params_flags,
                PixelFormat.TRANSLUCENT);
        
        paramsButton.gravity = Gravity.TOP | Gravity.LEFT;
        // Starts at the last saved drag position.
        paramsButton.x = OverlayPositionPrefs.getPositionX(this);
        paramsButton.y = OverlayPositionPrefs.getPositionY(this);

        // Zero-size view at the top left corner, used as reference for the button position
        WindowManager.LayoutParams paramsViewZeroPixels = new WindowManager.LayoutParams(
                dipLength, dipLength,
                layout_params_type,
                layout_params_flags,
                PixelFormat.TRANSLUCENT);   
        paramsViewZeroPixels.gravity = Gravity.TOP | Gravity.LEFT;
        paramsViewZeroPixels.x = 0;
        paramsViewZeroPixels.y = 0;
        // Zero width and height make this window invisible and untouchable; onTouch only reads its
        // screen location to turn raw screen coordinates into layout coordinates.
        paramsViewZeroPixels.width = 0;
        paramsViewZeroPixels.height = 0;
        
        //
        // Button On Touch Event
        //
        button.setOnTouchListener(this);
        
        //
        // Button On Click Event
        //
        button.setOnClickListener(this);
        
        //
        // Button Appearance
        //
        button.setBackgroundResource(R.drawable.overlay_background_roundedborder);
        
        try {
            // If the button cannot be added nothing is stored, overlayActive stays false and
            // onStartCommand stops the service.
            wm.addView(button, paramsButton);
        } catch (Exception e) {
          return;
        }
        try {
            wm.addView(viewZeroPixels, paramsViewZeroPixels);
        } catch (Exception e) {
           if (wm != null) {
               // The button was already added, so it is removed again; otherwise a window would
               // remain that no field refers to and removeOverlayViews could not reach.
               wm.removeView(button);
           }
           return;
        }
        
        // Fields are set only after both windows were added, so overlayActive being true means all
        // three are non-null.
        this.windowManager = wm;
        overlayButton = button;
        overlayView = viewZeroPixels;

        // Touch state is reset so a gesture from an earlier button cannot carry over to this one.
        touchOffsetX = 0;
        touchOffsetY = 0;
        
        downX = 0;
        downY = 0;
        moved = false;
        
        overlayActive = true;

        // Sets the first image, since a new ImageButton has none.
        updateButtonImage();

    }
    
    
    /**
     * Returns false only when no overlay is shown; MainService.state picks a stop image while
     * recording and the record image for the other listed states, and any other state keeps the
     * current image.
     */
    private boolean updateButtonImage() {
        if (!overlayActive) return false;
        switch (MainService.state) {
            case RECORDING:
                if (overlayButton != null) {
                    overlayButton.setImageResource(R.drawable.appicon6_recordround_256x256_float192x192_stop_36x36_foroverlay);
                    overlayButton.setContentDescription(getString(R.string.contentdescription_button_stop_recording));
                }
                break;
            case RECORDING_PAUSED:
                if (overlayButton != null) {
                    overlayButton.setImageResource(R.drawable.appicon6_recordround_256x256_float192x192_record_36x36_foroverlay);
                    overlayButton.setContentDescription(getString(R.string.contentdescription_button_record_paused));
                }
                break;
            case STOPPED:
                if (overlayButton != null) {
                    overlayButton.setImageResource(R.drawable.appicon6_recordround_256x256_float192x192_record_36x36_foroverlay);
                    overlayButton.setContentDescription(getString(R.string.contentdescription_button_record_stopped));
                }
                break;
            case PLAYING:
                if (overlayButton != null) {
                    overlayButton.setImageResource(R.drawable.appicon6_recordround_256x256_float192x192_record_36x36_foroverlay);
                    overlayButton.setContentDescription(getString(R.string.contentdescription_button_record_playing));
                }
                break;
            default:
                break;
        }      
        return true;
    }
    
    private void removeOverlayViews() {
        // Nothing to remove unless createOverlayViews completed; both views are removed from the
        // same WindowManager that added them.
        if (!overlayActive) return;
        if (windowManager != null) {
            if (overlayButton != null) windowManager.removeView(overlayButton); 
            if (overlayView != null)  {
                windowManager.removeView(overlayView);
                overlayView = null;
            }
        }   
        windowManager = null;
        overlayButton = null;
        overlayView = null;

        touchOffsetX = 0;
        touchOffsetY = 0;
        
        downX = 0;
        downY = 0;
        moved = false;
        
        overlayActive = false;
    }
    
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; callers reach the service only through start intents.
        return null;
    }

}
