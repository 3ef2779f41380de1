/*
 * Robolectric tests that drive the recorder from outside its main screen: widget updates and
 * clicks, touches on the floating button, screen on/off broadcasts standing for power-button
 * presses, phone-state broadcasts, other apps' action broadcasts, and boot. Each test sets off a
 * control and then calls deliverServices(). That method hands every queued service intent to its
 * service, keeping one controller per service class, and returns the first MainService action for
 * the test to check. setUp clears MainService's static state and the switches, and tearDown
 * destroys every service a test created. Some tests take intents from the queue without running
 * them, to check timing alone.
 */
package com.jalmetec.utilitygenericrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The controls outside the main screen, driven as Android drives them: widget updates and their
 * buttons' PendingIntents, touches on the floating button, screen on/off and phone-state
 * broadcasts, other apps' intents and boot. Every intent the controls send to a service is handed
 * to that service, so the recorder really records, pauses and stops.
 */
@RunWith(RobolectricTestRunner.class)
public class OutsideControlsTest {

    /**
     * Assertions compare whole actions, made of this prefix plus the action name.
     */
    private static final String MS = "com.jalmetec.utilitygenericrecorder.MainService.";

    private Application app;
    /**
     * Keyed by class name: one controller per service, reused for each later intent to that
     * service.
     */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        // Statics outlive a test in this JVM: start each test from a stopped recorder, switches off.
        MainService.state = MainService.RecorderState.STOPPED;
        // All of MainService's static intent fields are set back to null together with the state,
        // so no test sees a value from an earlier one.
        MainService.recordIntent = MainService.pauseIntent = MainService.stopIntent = MainService.playIntent = null;
        MainService.recordPauseToggleIntent = MainService.powerToggleIntent = MainService.alwaysOnToggleIntent = null;
        MainService.phoneCallToggleIntent = MainService.openAppIntent = null;
        PowerControlSettings.setPowerControlsEnabled(app, false);
        PhoneCallHelper.setPhoneCallRecordEnabled(app, false);
        com.jalmetec.utilitygeneral3.PhoneCallPrefs.setLastWasIncoming(app, false);
        // Written after the switches are set, so the next settings load reads the cleared values.
        PreferenceUtils.markSettingsUnloaded();
    }

    @After
    public void tearDown() {
        // Android destroys the services with the process: the recorder stops with MainService
        for (ServiceController<? extends Service> controller : services.values()) controller.destroy();
    }

    // --- Widgets -------------------------------------------------------------------------------

    @Test
    public void widgetButtonsRecordStopAndFlipTheSwitchesAndTheWidgetShowsIt() {
        // With the power-button setting on, the widget's toggle can switch power controls on; the
        // next test leaves this setting unset, and the refresh turns the switch off.
        setting(R.string.prefpowerbuttoncontrol, true);
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        // Creating the widget runs the provider's onUpdate, which queues the refresh intent
        // checked next.
        int widgetId = shadowOf(manager).createWidget(WidgetProvider8.class, R.layout.widgetlayout8);
        // onUpdate asks MainService to draw this provider's widgets
        assertEquals(MS + "REFRESH_WIDGETS_NOTIFICATIONS_BYWIDGETPROVIDERCLASSNAMESTRING", deliverServices());
        // The widget view is fetched again after each delivery, because the service redraws it.
        View widget = shadowOf(manager).getViewFor(widgetId);
        assertEquals(R.drawable.appicon6_stopring_128x128, background(widget, R.id.widgetButton_Stop));

        widget.findViewById(R.id.widgetButton_Record).performClick();
        // The widget's record button reaches MainService through its PendingIntent.
        assertEquals(MS + "RECORD", deliverServices());
        assertEquals(MainService.RecorderState.RECORDING, MainService.state);
        widget = shadowOf(manager).getViewFor(widgetId);
        assertEquals(R.drawable.appicon6_recordroundring_128x128, background(widget, R.id.widgetButton_Record));

        widget.findViewById(R.id.widgetButton_Stop).performClick();
        // The stop action's name is not checked here, only the resulting state.
        deliverServices();
        assertEquals(MainService.RecorderState.STOPPED, MainService.state);

        // Both toggles are queued first; one deliverServices call runs both.
        widget.findViewById(R.id.widgetButton_PowerControls).performClick();
        widget.findViewById(R.id.widgetButton_PhoneCallRecord).performClick();
        deliverServices();
        assertTrue(PowerControlSettings.isPowerControlsEnabled(app));
        assertTrue(PhoneCallHelper.isPhoneCallRecordEnabled(app));
        widget = shadowOf(manager).getViewFor(widgetId);
        assertEquals(R.drawable.controls_powercontrols_on_128x128, background(widget, R.id.widgetButton_PowerControls));
        assertEquals(R.drawable.controls_autocallrecord_on_128x128, background(widget, R.id.widgetButton_PhoneCallRecord));
        // The power-button and call-recorder services keep their notifications up while on
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(notifications).getNotification(2));
        assertNotNull(shadowOf(notifications).getNotification(3));
    }

    @Test
    public void powerControlsOffInSettingsSwitchTheWidgetsPowerButtonOff() {
        // The switch is stored as on, but the power-button setting is not set in this test.
        PowerControlSettings.setPowerControlsEnabled(app, true);
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        int widgetId = shadowOf(manager).createWidget(WidgetProvider6.class, R.layout.widgetlayout6);
        deliverServices();
        // The refresh alone turned the stored switch off.
        assertFalse(PowerControlSettings.isPowerControlsEnabled(app));
        assertEquals(R.drawable.controls_powercontrols_off_128x128,
                background(shadowOf(manager).getViewFor(widgetId), R.id.widgetButton_PowerControls));
    }

    // --- Floating button -----------------------------------------------------------------------

    @Test
    public void floatingButtonTapRecordsAndDragMovesItWithoutRecording() {
        // Without this permission the overlay could not be drawn.
        ShadowSettings.setCanDrawOverlays(true);
        OverlayButtonService.showOverlay(app);
        // Delivery creates the overlay service, which adds the button to the window manager.
        deliverServices();
        assertTrue(OverlayButtonService.isOverlayActive());
        WindowManager windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        View button = null;
        // Takes the last ImageButton among the views added to the window manager.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews()) if (v instanceof android.widget.ImageButton) button = v;

        // Dragging from (50,50) to (250,350) moves the button by (200,300), which becomes the
        // saved position.
        touch(button, MotionEvent.ACTION_DOWN, 50, 50);
        touch(button, MotionEvent.ACTION_MOVE, 250, 350);
        touch(button, MotionEvent.ACTION_UP, 250, 350);
        // A drag starts no service.
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(200, OverlayPositionPrefs.getPositionX(app));
        assertEquals(300, OverlayPositionPrefs.getPositionY(app));

        // A 2 px by 1 px movement is small enough to count as a tap, not a drag.
        touch(button, MotionEvent.ACTION_DOWN, 60, 60);
        touch(button, MotionEvent.ACTION_UP, 62, 61);
        assertEquals(MS + "RECORD", deliverServices());
        assertEquals(MainService.RecorderState.RECORDING, MainService.state);
        // While recording the button shows stop, and a tap stops
        touch(button, MotionEvent.ACTION_DOWN, 60, 60);
        touch(button, MotionEvent.ACTION_UP, 60, 60);
        assertEquals(MS + "STOP_WITH_PARAMETERS", deliverServices());
        assertEquals(MainService.RecorderState.STOPPED, MainService.state);
    }

    // --- Power button --------------------------------------------------------------------------

    @Test
    public void threePowerPressesWithinTwoSecondsEachRecordThenStop() throws InterruptedException {
        // Uses click mode "0", in which the third quick press acts at once.
        startPowerControls("0");
        // Two presses 10 ms apart: each flips the screen state, and neither starts a service.
        press(10); press(10);
        assertNull(shadowOf(app).getNextStartedService());
        // The third press within two seconds of the one before it starts recording.
        press(10);
        assertEquals(MS + "RECORD", deliverServices());
        assertEquals(MainService.RecorderState.RECORDING, MainService.state);
        // A gap longer than 2 s starts the count again
        press(10); press(2100); press(10);
        // Trace: after the first press the 2.1 s gap resets the count to one, so the next press
        // brings it only to two and nothing is sent.
        assertNull(shadowOf(app).getNextStartedService());
        // The third press of the new count stops the recording.
        press(10);
        assertEquals(MS + "STOP_WITH_PARAMETERS", deliverServices());
    }

    @Test
    public void inModeTwoAFourthPressStopsAndThreeAloneRecordAfterTheWait() throws InterruptedException {
        startPowerControls("2");
        // The state is set directly rather than through the service; the intents below are only
        // read, never delivered.
        MainService.state = MainService.RecorderState.RECORDING;
        press(10); press(10); press(10); press(10);
        // In mode "2" no action is taken until the wait after the last press has passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(MS + "STOP_WITH_PARAMETERS", shadowOf(app).getNextStartedService().getAction());
        // The four presses give exactly one intent.
        assertNull(shadowOf(app).getNextStartedService());

        MainService.state = MainService.RecorderState.STOPPED;
        press(10); press(10); press(10);
        // Three presses alone send nothing before the wait.
        assertNull(shadowOf(app).getNextStartedService());
        // After 2.2 s the three presses resolve to RECORD.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2200));
        assertEquals(MS + "RECORD", shadowOf(app).getNextStartedService().getAction());
    }

    @Test
    public void powerPressesDuringACallCountOnlyWhenAllowed() throws InterruptedException {
        startPowerControls("0");
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // The phone is in a call from here on.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        press(10); press(10); press(10);
        // Presses during a call are ignored while the setting is off.
        assertNull(shadowOf(app).getNextStartedService());
        setting(R.string.prefpowerbuttonenableduringcall, true);
        press(10); press(10); press(10);
        // With the during-call setting on, three more presses start recording.
        assertEquals(MS + "RECORD", shadowOf(app).getNextStartedService().getAction());
    }

    // --- Phone calls ---------------------------------------------------------------------------

    @Test
    public void incomingCallIsRecordedFromOffHookToHangUpInTheCallFolder() {
        // Turns on call recording and recording of new incoming calls.
        PhoneCallHelper.setPhoneCallRecordEnabled(app, true);
        setting(R.string.prefphonecallnewrecordingonincomingphonecall, true);
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);

        // The telephony state and the broadcast are both set, so a receiver that reads either sees
        // the same call.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "5551234");
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "5551234");
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "5551234");
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, "5551234");
        // Off-hook does not start recording at once.
        assertNull(shadowOf(app).getNextStartedService());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        // Recording starts once the main looper has moved 2 s past off-hook.
        assertEquals(MS + "RECORD", deliverServices());
        assertEquals(MainService.RecorderState.RECORDING, MainService.state);

        // The call lasts five seconds before hang-up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        // The hang-up broadcast carries no number.
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        deliverServices();
        assertEquals(MainService.RecorderState.STOPPED, MainService.state);
        File folder = new File(com.jalmetec.utilitygeneral3.FileLocations.getFolder(app,
                com.jalmetec.utilitygeneral3.FileLocations.FolderType.PHONECALL_FOLDER), "incoming");
        String[] names = folder.list();
        assertNotNull(names);
        assertEquals(1, names.length);
        // Exactly one file, named by a four-digit year, then two-digit date and time fields, then
        // "-in" and any extension.
        assertTrue(names[0], names[0].matches("\\d{4}_\\d\\d_\\d\\d-\\d\\d_\\d\\d_\\d\\d-in\\..+"));
    }

    @Test
    public void resetOnTheNexusPresetSetsItsCallSettingsAndTheNextCallIsRecordedEightTimesLouder() throws Exception {
        android.app.Activity chooser = Robolectric.buildActivity(UtilityChoosePhoneCallResetTypesActivity.class).setup().get();
        TextView title = chooser.findViewById(R.id.button_PhoneCallResetTypesTitle);
        // Clicks next at most six times, until the title names the wanted reset type.
        for (int i = 0; i < 6 && !title.getText().toString().equals("Reset Type: Nexus/Pixel"); i++) {
            chooser.findViewById(R.id.imageButton_PhoneCallResetTypesNext).performClick();
        }
        // Select writes the chosen type's call settings.
        chooser.findViewById(R.id.button_PhoneCallResetTypesSelect).performClick();
        // A fresh load reads the values that select wrote.
        PreferenceUtils settings = new PreferenceUtils(app);
        settings.loadSettings(app);
        assertEquals(4, PreferenceUtils.getPhoneCallNewRecordingAudioSource(settings));
        assertEquals(8.0f, PreferenceUtils.getPhoneCallVolumeBoost(settings), 0f);
        assertTrue(PreferenceUtils.getPhoneCallNewRecordingSpeakerphoneOn(settings));

        // Half a second of a 440 Hz sine at 48 kHz with amplitude 2000; boosted eight times it
        // peaks at 16000, below the 16-bit limit of 32767, so the boosted samples are not clipped.
        final short[] signal = new short[24000];
        for (int i = 0; i < signal.length; i++) signal[i] = (short) (2000 * Math.sin(2 * Math.PI * 440 * i / 48000));
        // Shared between the recording thread, which advances it, and the test thread, which waits
        // on it.
        final AtomicInteger position = new AtomicInteger();
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                // n is the smaller of the request and what remains; once the signal is used up,
                // each read sleeps 5 ms and returns 0.
                int n = Math.min(size, signal.length - position.get());
                if (n <= 0) {
                    SystemClock.sleep(5);
                    return 0;
                }
                // getAndAdd returns the old position to copy from and moves it past the n samples.
                System.arraycopy(signal, position.getAndAdd(n), data, offset, n);
                return n;
            }
        });
        PhoneCallHelper.setPhoneCallRecordEnabled(app, true);
        setting(R.string.prefphonecallnewrecordingonincomingphonecall, true);
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // The call state is off-hook before the ringing broadcast goes out.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "5551234");
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "5551234");
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, "5551234");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(MS + "RECORD", deliverServices());
        // Waits up to 2000 × 5 ms = 10 s for the recorder to read every sample.
        for (int i = 0; i < 2000 && position.get() < signal.length; i++) Thread.sleep(5);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        deliverServices();
        // The signal source is removed once the call has ended.
        ShadowAudioRecord.clearSource();

        // The newest recording is read back as little-endian WAV data.
        ByteBuffer wav = ByteBuffer.wrap(Files.readAllBytes(new File(com.jalmetec.utilitygeneral3.RecorderPrefs.getRecentFileName(app)).toPath()));
        wav.order(ByteOrder.LITTLE_ENDIAN);
        // Samples begin after the 44-byte header, two bytes each; every 997th is checked. A sample
        // of 1000 must read 8000, within 8.
        for (int i = 0; i < signal.length; i += 997) assertEquals(8 * signal[i], wav.getShort(44 + 2 * i), 8);
    }

    @Test
    public void aCallPausesTheRunningRecordingAndItResumesAfterHangUp() {
        // The old-recording setting "1" pauses a running recording for a call.
        setting(R.string.prefphonecalloldrecordingbehavioronphonecall, "1");
        // The recording is started directly, not through any outside control.
        MainService.sendRecord(app, false);
        deliverServices();
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "5551234");
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, "5551234");
        // Off-hook pauses the recording.
        assertEquals(MS + "PAUSE", deliverServices());
        assertEquals(MainService.RecorderState.RECORDING_PAUSED, MainService.state);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        // Recording resumes 4 s after hang-up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        assertEquals(MS + "RECORD", deliverServices());
        assertEquals(MainService.RecorderState.RECORDING, MainService.state);
    }

    @Test
    public void aRecordingTheUserPausedStaysPausedAfterACall() {
        setting(R.string.prefphonecalloldrecordingbehavioronphonecall, "1");
        MainService.sendRecord(app, false);
        deliverServices();
        // The user's own pause, before any call.
        MainService.sendPauseOrRecord(app, false);
        deliverServices();
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "5551234");
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, "5551234");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        // No MainService intent follows the hang-up, so the user's pause stays.
        assertNull(deliverServices());
        assertEquals(MainService.RecorderState.RECORDING_PAUSED, MainService.state);
    }

    // --- Other apps' intents and boot ----------------------------------------------------------

    @Test
    public void externalIntentsDriveTheRecorderAsTheirNamesSay() throws InterruptedException {
        // Columns: broadcast suffix, the action MainService should get (null when none), and the
        // state name after it. external_pausenotoggle sends nothing while paused;
        // external_recordstop stops a recording and starts one when stopped.
        String[][] steps = {
                {"external_recordnofilecreate", "RECORDNOFILECREATE", "RECORDING"},
                {"external_stop", "STOP_WITH_PARAMETERS", "STOPPED"},
                {"external_record", "RECORD", "RECORDING"},
                {"external_pause", "PAUSE", "RECORDING_PAUSED"},
                {"external_pausenotoggle", null, "RECORDING_PAUSED"},
                {"external_recordpause", "RECORD", "RECORDING"},
                {"external_recordstop", "STOP_WITH_PARAMETERS", "STOPPED"},
                {"external_recordstop", "RECORD", "RECORDING"},
                {"external_stop", "STOP_WITH_PARAMETERS", "STOPPED"},
                {"external_powercontrols_toggle", "POWERCONTROLS_TOGGLE", "STOPPED"},
                {"external_notificationsalwayson_toggle", "NOTIFICATIONALWAYSON_TOGGLE", "STOPPED"},
        };
        for (String[] step : steps) {
            // Files are named by the second: a new recording waits for the next one
            if ("RECORD".equals(step[1]) && MainService.state == MainService.RecorderState.STOPPED) Thread.sleep(1000);
            external(step[0]);
            // Each assertion is labelled with the step's suffix, so a failure names the step.
            assertEquals(step[0], step[1] == null ? null : MS + step[1], deliverServices());
            assertEquals(step[0], step[2], MainService.state.name());
        }
        // The always-on toggle in the table turned the notification switch on.
        assertTrue(AlwaysOnNotification.isEnabled(app));

        external("external_folder");
        // Folder and settings open activities and queue no service intent.
        assertNotNull(shadowOf(app).getNextStartedActivity());
        external("external_settings");
        assertNotNull(shadowOf(app).getNextStartedActivity());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void bootRestoresTheAlwaysOnNotification() {
        // With the switch on, the boot broadcast queues a notifications-only refresh.
        AlwaysOnNotification.setEnabled(app, true);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MS + "REFRESH_NOTIFICATIONSONLY", deliverServices());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification id 1 is the one the refresh posts.
        assertNotNull(shadowOf(notifications).getNotification(1));
    }

    // --- Helpers -------------------------------------------------------------------------------

    /** Hands every started service intent to its service, as Android does; returns MainService's first action. */
    private String deliverServices() {
        // Holds only the first MainService action; other intents run but are not reported.
        String first = null;
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            if (first == null && name.equals(MainService.class.getName())) first = intent.getAction();
            ServiceController<? extends Service> controller = services.get(name);
            // A new controller is built when none exists or when the old service stopped itself;
            // the stopped one is destroyed first.
            if (controller == null || shadowOf(controller.get()).isStoppedBySelf()) {
                if (controller != null) controller.destroy();
                controller = Robolectric.buildService(serviceClass(name), intent).create();
                services.put(name, controller);
            }
            // startId is always 1 here.
            controller.withIntent(intent).startCommand(0, 1);
            // Idled after each intent, so intents the service starts join the queue and run in the
            // same loop.
            shadowOf(Looper.getMainLooper()).idle();
        }
        return first;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Service> serviceClass(String name) {
        try {
            return (Class<? extends Service>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private void setting(int keyId, Object value) {
        // A Boolean goes in with putBoolean; anything else is cast to String, so other types
        // throw. After the commit, markSettingsUnloaded makes the next load read the file again.
        android.content.SharedPreferences.Editor editor = PreferenceUtils.getPreferences(app).edit();
        if (value instanceof Boolean) editor.putBoolean(app.getString(keyId), (Boolean) value);
        else editor.putString(app.getString(keyId), (String) value);
        editor.commit();
        PreferenceUtils.markSettingsUnloaded();
    }

    private static int background(View widget, int buttonId) {
        // Returns the resource id the button's background drawable was created from.
        return shadowOf(widget.findViewById(buttonId).getBackground()).getCreatedFromResId();
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time and event time are both now for every event, so each event stands alone; the
        // looper is idled after each one.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void startPowerControls(String clickSetting) {
        setting(R.string.prefpowerbuttoncontrol, true);
        setting(R.string.prefpowerbuttonclicksettings, clickSetting);
        // An explicit TURN_ON intent to PowerButtonService, delivered at once.
        app.startService(new Intent("com.jalmetec.utilitygenericrecorder.PowerButtonService.TURN_ON")
                .setClassName(app, PowerButtonService.class.getName()));
        deliverServices();
        // Fails the test here if power controls did not turn on.
        assertTrue(PowerControlSettings.isPowerControlsEnabled(app));
    }

    /**
     * Starts false in each test instance, so the first press sends SCREEN_ON.
     */
    private boolean screenOn;

    /** One power-button press after the given pause: the screen flips on or off. */
    private void press(long afterMs) throws InterruptedException {
        // The receiver times the presses with the wall clock
        Thread.sleep(afterMs);
        // Each press flips the screen, so presses alternate SCREEN_ON and SCREEN_OFF.
        screenOn = !screenOn;
        app.sendBroadcast(new Intent(screenOn ? Intent.ACTION_SCREEN_ON : Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void phoneState(String state, String number) {
        Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state);
        // The incoming number is added only when one is given.
        if (number != null) intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void external(String suffix) {
        // The action is the package name, a dot, then the suffix.
        app.sendBroadcast(new Intent(app.getPackageName() + "." + suffix));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
