/*
 * Robolectric tests that drive MainActivity through clicks, swipes, headset key events, proximity
 * events and back presses, then check the screen's views and MainService's static state. Settings
 * are written with setting() before start(), which builds the screen, closes help screens that
 * startup opens, and drains the service intents that startup sends. After that, deliver() takes
 * the next intent the screen sent to MainService, runs it, and returns the action's suffix, so
 * each assertion matches one user action. The main looper is idled after each step so work the
 * screen posts has run before anything is checked. tearDown destroys the service and puts back the
 * effect values the tests change, because those values live in statics.
 */
package com.jalmetec.mp3.audio.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.jalmetec.utilitygeneral3.RecorderPrefs;
import com.jalmetec.utilitygenericrecorder.ButtonEffectsPrefs;
import com.jalmetec.utilitygenericrecorder.CompressionTypes;
import com.jalmetec.utilitygenericrecorder.MainService;
import com.jalmetec.utilitygenericrecorder.OverlayButtonHelper;
import com.jalmetec.utilitygenericrecorder.PreferenceUtils;

import org.junit.After;
import org.junit.Before;
import com.jalmetec.utilitygenericrecorder.GainControl;
import com.jalmetec.utilitygenericrecorder.PitchPrefs;
import com.jalmetec.utilitygenericrecorder.EqualizerBands;
import com.jalmetec.utilitygenericrecorder.VocoderPrefs;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

/**
 * The main screen as a user works it: taps on its buttons, keys and the proximity sensor, with the
 * service run on the intents the screen sends, as Android runs them.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Every MainService action begins with this prefix; deliver() cuts off its length, so
     * "….MainService.RECORD" comes back as "RECORD".
     */
    private static final String SERVICE = "com.jalmetec.utilitygenericrecorder.MainService.";
    private Application app;
    private ActivityController<MainActivity> controller;
    private MainActivity screen;
    private ServiceController<MainService> service;
    /**
     * Goes up by one on each delivered intent, so each startCommand gets a new id, as Android
     * hands out.
     */
    private int startId = 0;
    /**
     * Kept so the ear-detect test can address its events to this sensor.
     */
    private Sensor proximity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Granted before any activity or service is built, so recording, storage and phone-state
        // work run in every test.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.PROCESS_OUTGOING_CALLS);
        // Drawing over other apps is allowed; the overlay toggle test checks
        // OverlayButtonHelper.isEnabled after its click.
        ShadowSettings.setCanDrawOverlays(true);
        // Written before start() so the screen and the service read the same compression setting
        // in every test.
        CompressionTypes.setCompressionType(app, 2);
        // The phone has a proximity sensor.
        proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        // With a range of 5, the ear-detect test sends 0 as the ear being near and 5, the full
        // range, as away from it.
        shadowOf(proximity).setMaximumRange(5f);
        // Adds the sensor to the shadow SensorManager, so lookups find it and
        // sendSensorEventToListeners reaches whatever listeners the screen registered.
        shadowOf(sensors()).addSensor(proximity);
        // The screen keeps its first sensor lookup in static fields; this phone is looked at anew.
        ReflectionHelpers.setStaticField(MainActivity.class, "isRecordingStarted", false);
        // The microphone hears silence.
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                // Each read returns the full requested size without writing into the buffer; the 5
                // ms sleep stops the recording thread from spinning through reads.
                SystemClock.sleep(5);
                return size;
            }
        });
    }

    @After
    public void tearDown() {
        // Null when the test never delivered an intent.
        if (service != null) service.destroy();
        // Removes the silent source so the next test starts from the default.
        ShadowAudioRecord.clearSource();
        // The effect settings are cached in static fields, which outlive a test.
        GainControl.setGain(app, 5);
        PitchPrefs.setPitch(app, 5);
        EqualizerBands.saveBand(app, 0, 5);
        VocoderPrefs.setVocodeLevel(app, 0);
    }

    /**
     * A Boolean goes in with putBoolean and any other value is cast to String, so any other type
     * throws ClassCastException. commit writes at once, and markSettingsUnloaded makes the next
     * settings load read the file again.
     */
    private void setting(int key, Object value) {
        if (value instanceof Boolean) {
            PreferenceUtils.getPreferences(app).edit().putBoolean(app.getString(key), (Boolean) value).commit();
        } else {
            PreferenceUtils.getPreferences(app).edit().putString(app.getString(key), (String) value).commit();
        }
        PreferenceUtils.markSettingsUnloaded();
    }

    /** Starts the screen; help screens it opens on the way are closed with back. */
    private void start() {
        // setup() creates, starts and resumes the screen. Each pass that finds a started activity
        // removes it from the queue, and pause/resume acts as back from it. The loop runs at most
        // three times and ends at the first empty queue.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        for (int i = 0; i < 3 && shadowOf(app).getNextStartedActivity() != null; i++) {
            controller.pause().resume();
        }
        screen = controller.get();
        // Runs what startup posted. The drain on the next line then discards every MainService
        // intent sent so far, so deliver() sees only intents from the test's own actions.
        idle();
        while (nextServiceIntent() != null) ;
    }

    private void idle() {
        // Runs only tasks due now; tests that depend on delays move the clock on with idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        // performClick calls the listener synchronously; the idle afterwards runs whatever that
        // listener posted.
        screen.findViewById(id).performClick();
        idle();
    }

    /** Runs the intent the screen sent to the service, and returns its action. */
    private String deliver() {
        Intent intent = nextServiceIntent();
        assertNotNull("the screen sent the service an intent", intent);
        // The service is built once, from the first intent; later intents go to the same instance,
        // as to a running service.
        if (service == null) service = Robolectric.buildService(MainService.class, intent).create();
        service.withIntent(intent).startCommand(0, ++startId);
        idle();
        // A null action would throw here; the substring keeps only the name after the prefix.
        return intent.getAction().substring(SERVICE.length());
    }

    /**
     * Started-service intents for other services are taken from the queue and dropped. The loop
     * ends at the first MainService intent or at an empty queue.
     */
    private Intent nextServiceIntent() {
        Intent intent;
        do {
            intent = shadowOf(app).getNextStartedService();
        } while (intent != null && !MainService.class.getName().equals(intent.getComponent().getClassName()));
        return intent;
    }

    private boolean shown(int id) {
        // Both INVISIBLE and GONE count as not shown.
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private CharSequence description(int id) {
        return screen.findViewById(id).getContentDescription();
    }

    /**
     * Both events carry downAt as their down time and differ only in event time, so headset(t, t +
     * 100) is a 100 ms press and headset(t, t + 1200) a 1.2 s hold.
     */
    private void headset(long downAt, long upAt) {
        screen.dispatchKeyEvent(new KeyEvent(downAt, downAt, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK, 0));
        screen.dispatchKeyEvent(new KeyEvent(downAt, upAt, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK, 0));
    }

    @Test
    public void recordPauseStopAndPlayDriveTheServiceAndTheButtonsFollowItsState() {
        start();
        assertEquals(app.getString(R.string.contentdescription_button_record_stopped), description(R.id.imageButton_Record));

        click(R.id.imageButton_Record);
        // The button's description switches from the stopped text to the recording text only after
        // the service has run RECORD.
        assertEquals("RECORD", deliver());
        assertEquals(MainService.RecorderState.RECORDING, MainService.state);
        assertEquals(app.getString(R.string.contentdescription_button_record_recording), description(R.id.imageButton_Record));

        click(R.id.imageButton_Pause);
        assertEquals("PAUSE", deliver());
        assertEquals(app.getString(R.string.contentdescription_button_pause_paused), description(R.id.imageButton_Pause));

        click(R.id.imageButton_Stop);
        assertEquals("STOP_WITH_PARAMETERS", deliver());
        assertEquals(MainService.RecorderState.STOPPED, MainService.state);
        // The recent file name is read after stop, and that file must exist on disk.
        assertTrue(new File(RecorderPrefs.getRecentFileName(app)).exists());

        click(R.id.imageButton_LargePlay);
        // The play action's name is not checked, only the state it leaves.
        deliver();
        assertEquals(MainService.RecorderState.PLAYING, MainService.state);
        assertEquals(app.getString(R.string.contentdescription_button_play_playing), description(R.id.imageButton_Play));
    }

    @Test
    public void swipesUpLeftAndDownOnTheGesturesAreaRecordPauseAndStop() {
        setting(R.string.prefshowgesturesoverlay, true);
        start();
        View area = screen.findViewById(R.id.drawView);
        // d is 90% of the smaller half-size, so each swipe stays inside the view: a 400×600 area
        // gives x=200, y=300, d=180.
        float x = area.getWidth() / 2f, y = area.getHeight() / 2f, d = 0.9f * Math.min(x, y);
        // Up lowers y, because view y grows downward; the left swipe lowers x and the down swipe
        // raises y.
        swipe(area, x, y, x, y - d);
        assertEquals("RECORD", deliver());
        swipe(area, x, y, x - d, y);
        assertEquals("PAUSE", deliver());
        swipe(area, x, y, x, y + d);
        assertEquals("STOP_WITH_PARAMETERS", deliver());
    }

    private void swipe(View view, float fromX, float fromY, float toX, float toY) {
        long t = SystemClock.uptimeMillis();
        // A down, then a move 100 ms later, then an up at 150 ms, all at the end point and sharing
        // down time t.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, toX, toY, 0));
        idle();
    }

    @Test
    public void menuAndHelpOverlaysOpenCloseAndRunTheirButtons() {
        start();
        click(R.id.imageButton_Menu);
        assertTrue(shown(R.id.layout_MenuOverlay));
        click(R.id.imageButton_MenuSettings);
        // getNextStartedActivity takes the intent off the queue, so the later check sees only the
        // FAQ button's activity.
        assertEquals("com.jalmetec.utilitygenericrecorder.PrefsActivity", shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        click(R.id.imageButton_MenuHelp);
        // Opening help hides the menu overlay instead of stacking on it.
        assertFalse(shown(R.id.layout_MenuOverlay));
        assertTrue(shown(R.id.layout_MenuHelpOverlay));
        click(R.id.button_MenuHelpFAQ);
        assertEquals("com.jalmetec.utilitygenericrecorder.HelpViewFlipperActivity", shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        click(R.id.imageButton_MenuHelpOverlayBackButton1);
        assertFalse(shown(R.id.layout_MenuHelpOverlay));
        // The back button hides both the help overlay and its backing button.
        assertFalse(shown(R.id.imageButton_MenuHelpOverlayBackingButton));
    }

    @Test
    public void effectsButtonTurnsEffectsOnThenItsOverlaysChangeTheEffectValues() {
        // With effects off, the first tap on the button turns them on and shows a toast instead of
        // opening the overlay.
        ButtonEffectsPrefs.setButtonEffectsEnabled(app, false);
        start();
        click(R.id.imageButton_Effects);
        assertFalse(shown(R.id.layout_EffectsOverlay));
        assertEquals(app.getString(R.string.toast_effectenabled_on), ShadowToast.getTextOfLatestToast());

        click(R.id.imageButton_Effects);
        assertTrue(shown(R.id.layout_EffectsOverlay));
        // Each row holds the button that opens an overlay, the overlay, its up button, the view
        // showing the value, and the value after one up tap.
        int[][] overlays = {
                {R.id.imageButton_EffectsVolume, R.id.layout_EffectsVolumeOverlay, R.id.imageButton_EffectsVolumeUp, R.id.textView_EffectsVolumeValue, 6},
                {R.id.imageButton_EffectsPitch, R.id.layout_EffectsPitchOverlay, R.id.imageButton_EffectsPitchUp, R.id.textView_EffectsPitchValue, 6},
                {R.id.imageButton_EffectsEqualizer, R.id.layout_EffectsEqualizerOverlay, R.id.imageButton_EffectsEqualizerBand0Up, R.id.textView_EffectsEqualizerBand0Value, 6},
                {R.id.imageButton_EffectsVocode, R.id.layout_EffectsVocodeOverlay, R.id.imageButton_EffectsVocodeUp, R.id.textView_EffectsVocodeValue, 1}};
        for (int[] overlay : overlays) {
            // Reopened on each round, because opening a sub-overlay hides the effects overlay.
            click(R.id.imageButton_Effects);
            click(overlay[0]);
            assertFalse(shown(R.id.layout_EffectsOverlay));
            assertTrue(shown(overlay[1]));
            click(overlay[2]);
            assertEquals(String.valueOf(overlay[4]), ((TextView) screen.findViewById(overlay[3])).getText().toString());
            // Back closes only the open sub-overlay.
            screen.onBackPressed();
            assertFalse(shown(overlay[1]));
        }
        // The effect buttons show which effects are set.
        assertTrue(description(R.id.imageButton_EffectsVolume).toString().endsWith(" 6"));
    }

    @Test
    public void actionsOverlayDiscardsTheLastRecordingAndRingtoneOverlayAsksBeforeSetting() {
        start();
        // One record and stop cycle leaves a recent file for the ringtone and discard actions.
        click(R.id.imageButton_Record);
        deliver();
        click(R.id.imageButton_Stop);
        deliver();
        File recording = new File(RecorderPrefs.getRecentFileName(app));

        click(R.id.imageButton_Action);
        assertTrue(shown(R.id.layout_ActionsOverlay));
        click(R.id.imageButton_ActionRingtone);
        assertFalse(shown(R.id.layout_ActionsOverlay));
        assertTrue(shown(R.id.layout_ActionsRingtoneOverlay));
        // WRITE_SETTINGS is granted only now, just before the ringtone button needs it.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_SETTINGS);
        click(R.id.button_ActionsRingtoneRingtone);
        assertEquals(app.getString(R.string.primary_usermsg_ringtonetypestring_setas_ringtone),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // The media store refuses the new entry: the ringtone is left as it was, and no success is shown.
        Robolectric.setupContentProvider(RefusingMediaStore.class, "media");
        // A known ringtone value is set so the test can show that it stays unchanged.
        android.provider.Settings.System.putString(app.getContentResolver(), android.provider.Settings.System.RINGTONE, "content://media/internal/audio/media/1");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming sends STOP_AND_MORE to the service even though the ringtone is not set.
        assertEquals("STOP_AND_MORE", deliver());
        assertEquals("content://media/internal/audio/media/1", android.provider.Settings.System.getString(app.getContentResolver(), android.provider.Settings.System.RINGTONE));
        assertFalse(ShadowToast.getTextOfLatestToast().equals(app.getString(R.string.primary_usermsg_ringtonetypestring_beensetas_ringtone)));

        click(R.id.imageButton_Action);
        click(R.id.imageButton_ActionDiscard);
        // Discard asks first; only the positive button deletes the file.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("STOP_AND_MORE", deliver());
        assertFalse(recording.exists());
        assertEquals(app.getString(R.string.primary_usermsg_discardfile_successfully_discarded_lastrecording), ShadowToast.getTextOfLatestToast());
    }

    /** A media store whose inserts all fail. */
    public static class RefusingMediaStore extends android.content.ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
        @Override public String getType(android.net.Uri uri) { return null; }
        @Override public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) { return null; }
        @Override public int delete(android.net.Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void controlTogglesFoldersAndRunAppButtonsReachTheirTargets() {
        start();
        click(R.id.imageButton_PowerControls);
        // With power controls off in settings, the toggle only produces this toast.
        assertEquals("POWERCONTROLS_TOGGLE", deliver());
        assertEquals(app.getString(R.string.toast_powercontrols_offinsettings), ShadowToast.getTextOfLatestToast());
        click(R.id.imageButton_NotificationAlwaysOn);
        assertEquals("NOTIFICATIONALWAYSON_TOGGLE", deliver());
        click(R.id.imageButton_AutomaticPhoneCallRecord);
        assertEquals("PHONECALLRECORD_TOGGLE", deliver());
        // No service intent is delivered for this toggle; the state is read through
        // OverlayButtonHelper.
        click(R.id.imageButton_OverlayAlwaysOn);
        assertTrue(OverlayButtonHelper.isEnabled(app));

        while (shadowOf(app).getNextStartedActivity() != null) ;
        // The activity queue was drained just before, so the next started activity can only come
        // from this click.
        click(R.id.imageButton_Folder);
        assertNotNull(shadowOf(app).getNextStartedActivity());
        click(R.id.imageButton_App2);
        assertEquals("com.jalmetec.utilitygenericrecorder.UtilityChooseAppActivity", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void headsetButtonRecordsOnASinglePressPausesOnADoubleAndStopsOnALongPress() {
        // Written before start() so the screen reads it when it is built.
        setting(R.string.prefheadsetbuttoncontrol, true);
        start();
        // Moves the main looper on one second, so startup tasks posted with a delay run before the
        // first press.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        long t = SystemClock.uptimeMillis();
        headset(t, t + 100);
        // A single press is not acted on at once; the screen waits to see whether a second press
        // follows.
        assertNull(nextServiceIntent());
        // 800 ms after the 100 ms press with no second press, it counts as a single press.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        assertEquals("RECORD", deliver());

        // Starting 2 s later keeps these presses apart from the earlier one.
        t = SystemClock.uptimeMillis() + 2000;
        headset(t, t + 100);
        // A second press 300 ms after the first begins makes a double press.
        headset(t + 300, t + 400);
        assertEquals("PAUSE", deliver());

        t += 3000;
        // A 1.2 s hold between down and up counts as a long press.
        headset(t, t + 1200);
        assertEquals("STOP_WITH_PARAMETERS", deliver());
        assertEquals(MainService.RecorderState.STOPPED, MainService.state);
    }

    @Test
    public void earDetectRecordsAtTheEarAndStopsAwayFromIt() {
        setting(R.string.prefeardetect, true);
        setting(R.string.prefactivestop, true);
        // Stored as a string, as a list setting stores it.
        setting(R.string.prefeardetectawayfromear, "1");
        start();

        click(R.id.imageButton_EarDetect);
        assertEquals(app.getString(R.string.contentdescription_eardetect_on), description(R.id.imageButton_EarDetect));
        // Events are sent 600 ms after ear detect is switched on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

        // 0 means the ear is at the sensor.
        shadowOf(sensors()).sendSensorEventToListeners(distance(proximity, 0f));
        assertEquals("RECORD", deliver());
        assertEquals(MainService.RecorderState.RECORDING, MainService.state);

        // 5 is the sensor's full range, read as away from the ear.
        shadowOf(sensors()).sendSensorEventToListeners(distance(proximity, 5f));
        // Only the first four letters are checked, so any action that begins with STOP passes.
        assertEquals("STOP", deliver().substring(0, 4));
        assertEquals(MainService.RecorderState.STOPPED, MainService.state);
    }

    private SensorManager sensors() {
        return (SensorManager) app.getSystemService(android.content.Context.SENSOR_SERVICE);
    }

    private static SensorEvent distance(Sensor sensor, float value) {
        // A proximity event carries one value, the distance.
        return SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[] {value}).build();
    }

    @Test
    public void backClosesAnOverlayFirstAndExitsOnlyWhenPressedAgain() {
        // Confirm-on-exit makes the first back press outside an overlay show a toast instead of
        // finishing.
        setting(R.string.prefconfirmonexit, true);
        start();
        click(R.id.imageButton_Menu);
        // With an overlay open, back only closes it.
        screen.onBackPressed();
        assertFalse(shown(R.id.layout_MenuOverlay));
        assertFalse(screen.isFinishing());

        // Four seconds pass before the back press that shows the press-again toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        assertEquals(app.getString(R.string.toast_pressagaintoexit), ShadowToast.getTextOfLatestToast());

        // Pressed again right after the toast.
        screen.onBackPressed();
        // Back from the feedback screen is acted out as pause and resume.
        if (!screen.isFinishing()) {
            // The first exit in a process may show the feedback screen first; back from it exits.
            controller.pause().resume();
        }
        assertTrue(screen.isFinishing());
    }
}
