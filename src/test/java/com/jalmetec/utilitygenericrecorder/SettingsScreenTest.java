/*
 * Robolectric tests that open the settings screen by the same route as the main menu, change or
 * seed preferences, and then check the values the recorder reads back through a freshly loaded
 * PreferenceUtils. Each test either writes SharedPreferences directly or taps rows in the
 * PrefsActivity fragment's list, and reads results through loadedSettings. The helpers chain in a
 * fixed order: openSettings builds the screen from the started intent, fragmentOf and find locate
 * preferences, and tap clicks a row and lets the main looper run. setUp and tearDown mark the
 * static settings snapshot unloaded so one test's values are never read by the next. The tests
 * also cover dependent options being enabled, blanked summaries, reset, out-of-range stored values
 * and call features at the end of the trial.
 */
package com.jalmetec.utilitygenericrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.Preference;
import android.preference.TwoStatePreference;
import android.widget.ListAdapter;
import android.widget.ListView;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {
    /**
     * Taken fresh from Robolectric in setUp; every preference read and write in these tests goes
     * through it.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // PreferenceUtils keeps its snapshot in statics, which outlive one test's preferences
        PreferenceUtils.markSettingsUnloaded();
    }

    @After
    public void tearDown() {
        // "reset settings" leaves the vocoder at level 5; put the shared cache back to its default
        VocoderPrefs.setVocodeLevel(app, 0);
        // The trial test sets this purchase flag, so it is cleared here; otherwise a failure
        // partway through that test would leave the call recorder marked bought for later tests.
        PurchaseStore.setOutgoingCallRecorderPurchased(app, false);
        PreferenceUtils.markSettingsUnloaded();
    }

    /** Opens Settings the way the main menu does and returns the screen shown. */
    private PrefsActivity openSettings() {
        // The screen is started through the real starter rather than built directly, and the
        // recorded intent is reused. A bare intent makes PrefsActivity finish at once, as the last
        // screen test shows.
        PreferenceUtils.openSettings(app, null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        PrefsActivity activity = Robolectric.buildActivity(PrefsActivity.class, intent).setup().get();
        // Lets posted main-looper work run so the fragment and its list are ready before the
        // caller looks them up.
        idle();
        return activity;
    }

    private static PrefsActivity.PrefsFragment fragmentOf(PrefsActivity activity) {
        // The fragment is expected in android.R.id.content, the container it is looked up in here.
        return (PrefsActivity.PrefsFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    private static void idle() {
        // Robolectric's paused main looper holds posted work until idled, so every click and
        // dialog step below needs this call before its effects can be seen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the row of the preference in the list that shows it. */
    private static void tap(ListView list, Preference pref) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Adapter items are the Preference objects themselves, so identity comparison finds
            // the row; if no row matches, the test fails and names the key.
            if (adapter.getItem(i) == pref) {
                // No row view is passed; the position and id from the adapter are enough to
                // trigger the preference's click handling.
                list.performItemClick(null, i, adapter.getItemId(i));
                idle();
                return;
            }
        }
        fail("not on this screen: " + pref.getKey());
    }

    private Preference find(PrefsActivity.PrefsFragment fragment, int keyId) {
        return fragment.findPreference(app.getString(keyId));
    }

    private PreferenceUtils loadedSettings() {
        // A new instance is loaded each time, so assertions see what is stored now and not a
        // snapshot taken before the change.
        PreferenceUtils settings = new PreferenceUtils(app);
        settings.loadSettings(app);
        return settings;
    }

    @Test
    public void userChangesASwitchAndAListInASubScreenAndTheRecorderGetsThem() {
        // The starting defaults are checked first so the later assertions prove the taps changed
        // something: vibrate off and duration 4.
        PreferenceUtils before = loadedSettings();
        assertFalse(PreferenceUtils.getVibrate(before));
        assertEquals(4, PreferenceUtils.getVibrateDuration(before));

        PrefsActivity activity = openSettings();
        PrefsActivity.PrefsFragment fragment = fragmentOf(activity);
        // Recording controls is a nested screen: tapping it opens a Dialog whose own list,
        // android.R.id.list, holds the rows. The preferences themselves are still found through
        // the top-level fragment.
        tap(fragment.getListView(), find(fragment, R.string.prefscreen_recording_controls));
        Dialog subScreen = ShadowDialog.getLatestDialog();
        assertTrue(subScreen.isShowing());
        ListView rows = (ListView) subScreen.findViewById(android.R.id.list);

        // The first tap turns the vibrate switch on; the second opens the duration list as an
        // AlertDialog of choices.
        tap(rows, find(fragment, R.string.prefvibrate));
        tap(rows, find(fragment, R.string.prefvibrateduration));
        AlertDialog choices = ShadowAlertDialog.getLatestAlertDialog();
        // Row 6 is clicked with position and id both 6, and the test expects a duration of 6
        // afterwards.
        choices.getListView().performItemClick(null, 6, 6);
        idle();

        // Back is pressed on the sub-screen dialog first and then on the activity; both are
        // checked to be closed before the settings are reloaded.
        subScreen.onBackPressed();
        activity.onBackPressed();
        idle();
        assertFalse(subScreen.isShowing());
        assertTrue(activity.isFinishing());

        PreferenceUtils after = loadedSettings();
        assertTrue(PreferenceUtils.getVibrate(after));
        assertEquals(6, PreferenceUtils.getVibrateDuration(after));
    }

    @Test
    public void everyOfferedSampleRateIsTheRateRecorded() {
        // Every value the sample-rate list offers is stored as a string and must come back as the
        // same integer, so any entry that failed to parse would fail here.
        for (String rate : app.getResources().getStringArray(R.array.settings_samplerate_values)) {
            PreferenceUtils.getPreferences(app).edit().putString(app.getString(R.string.prefsamplerate), rate).commit();
            // The snapshot lives in statics, so it is marked unloaded before each reload, or the
            // first rate would be read on every pass.
            PreferenceUtils.markSettingsUnloaded();
            assertEquals(Integer.parseInt(rate), PreferenceUtils.getSampleRate(loadedSettings()));
        }
    }

    @Test
    public void resetSettingsRestoresTheDefaults() {
        // Non-default values are stored first so reset has something to undo: vibrate on, rate
        // 8000, compression type 1 and power controls on.
        PreferenceUtils.getPreferences(app).edit()
                .putBoolean(app.getString(R.string.prefvibrate), true)
                .putString(app.getString(R.string.prefsamplerate), "8000").commit();
        CompressionTypes.setCompressionType(app, 1);
        PowerControlSettings.setPowerControlsEnabled(app, true);

        PrefsActivity activity = openSettings();
        PrefsActivity.PrefsFragment fragment = fragmentOf(activity);
        // The reset row is looked up by the literal key "resetsettings", not by a string resource
        // like the other rows.
        tap(fragment.getListView(), fragment.findPreference("resetsettings"));
        // Confirms the reset by clicking the dialog's positive button; idle then runs the work it
        // posts.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // Reset is expected to close the screen and restore vibrate off, 48000 Hz, compression
        // type 2 and power controls off.
        assertTrue(activity.isFinishing());
        PreferenceUtils settings = loadedSettings();
        assertFalse(PreferenceUtils.getVibrate(settings));
        assertEquals(48000, PreferenceUtils.getSampleRate(settings));
        assertEquals(2, CompressionTypes.getCompressionType(app));
        assertFalse(PowerControlSettings.isPowerControlsEnabled(app));
    }

    @Test
    public void optionsAreEnabledOnlyWhileTheSettingTheyDependOnAllowsThem() {
        PrefsActivity.PrefsFragment fragment = fragmentOf(openSettings());
        Preference stereoSource = find(fragment, R.string.prefaudiosourceforstereo);
        Preference earDetectScreen = find(fragment, R.string.prefscreen_ear_detect);
        Preference oldBehaviour = find(fragment, R.string.prefphonecalloldrecordingbehavioronphonecall);
        // On opening, options whose controlling switch is off start disabled, while the old call
        // behaviour option starts enabled.
        assertFalse(stereoSource.isEnabled());
        assertFalse(earDetectScreen.isEnabled());
        assertTrue(oldBehaviour.isEnabled());

        // Turning on stereo recording and ear detection with real taps is expected to enable the
        // options that depend on them.
        tap(fragment.getListView(), find(fragment, R.string.prefstereorecording));
        tap(fragment.getListView(), find(fragment, R.string.prefeardetect));
        assertTrue(stereoSource.isEnabled());
        assertTrue(earDetectScreen.isEnabled());

        // the old behaviour on a call applies unless both incoming and outgoing calls start a new recording
        ((TwoStatePreference) find(fragment, R.string.prefphonecallnewrecordingonincomingphonecall)).setChecked(true);
        // The switches here are set with setChecked rather than tapped, and enablement is still
        // expected to follow. With only incoming set, the old behaviour stays available.
        assertTrue(oldBehaviour.isEnabled());
        ((TwoStatePreference) find(fragment, R.string.prefphonecallnewrecordingonoutgoingphonecall)).setChecked(true);
        assertFalse(oldBehaviour.isEnabled());
        // The speakerphone option for the old behaviour is expected to be disabled together with
        // it.
        assertFalse(find(fragment, R.string.prefphonecalloldrecordingspeakerphoneon).isEnabled());
    }

    @Test
    public void reducedSettingsTextBlanksEveryDescription() {
        // The reduced-text flag is written before the screen opens, so the screen starts with it
        // on.
        PreferenceUtils.getPreferences(app).edit()
                .putBoolean(app.getString(R.string.preftalkbackreducesettingssummarytext), true).commit();
        PrefsActivity.PrefsFragment fragment = fragmentOf(openSettings());

        // Both a plain summary and a switch's summaryOn are expected to be empty strings, not
        // null.
        assertEquals("", find(fragment, R.string.prefvibrateduration).getSummary().toString());
        assertEquals("", ((TwoStatePreference) find(fragment, R.string.prefvibrate)).getSummaryOn().toString());
    }

    @Test
    public void settingsScreenNotOpenedThroughItsStarterClosesAtOnce() {
        // Built from a bare intent instead of through openSettings; the screen must finish
        // straight away.
        PrefsActivity activity = Robolectric.buildActivity(PrefsActivity.class, new Intent(app, PrefsActivity.class)).setup().get();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void storedValuesThatDoNotParseOrLieOutsideTheirRangeGiveTheDefaultOrTheLimit() {
        // Each stored value is bad in a different way: duration "9", a rate that is not a number,
        // a volume boost of "250" and file manager "7". They are expected back as 4, 48000, 100
        // and 0.
        PreferenceUtils.getPreferences(app).edit()
                .putString(app.getString(R.string.prefvibrateduration), "9")
                .putString(app.getString(R.string.prefsamplerate), "fast")
                .putString(app.getString(R.string.prefvolumeboost), "250")
                .putString(app.getString(R.string.preffilemanager), "7").commit();
        PreferenceUtils settings = loadedSettings();

        assertEquals(4, PreferenceUtils.getVibrateDuration(settings));
        assertEquals(48000, PreferenceUtils.getSampleRate(settings));
        assertEquals(100f, PreferenceUtils.getVolumeBoost(settings), 0f);
        assertEquals(0, PreferenceUtils.getFileManager(settings));
    }

    @Test
    public void callFeaturesGoOffWhenTheTrialIsOverUnlessTheCallRecorderWasBought() {
        SharedPreferences prefs = PreferenceUtils.getPreferences(app);
        String outgoing = app.getString(R.string.prefphonecallnewrecordingonoutgoingphonecall);
        String overlay = app.getString(R.string.prefphonecallshowoverlaybuttonsduringphonecall);
        // One day in milliseconds, 86,400,000; the first-install times below are set relative to
        // now.
        long day = 24L * 3600 * 1000;

        // Installed one day ago, so the trial is still on and the outgoing-call option must
        // survive the check.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).firstInstallTime = System.currentTimeMillis() - day;
        prefs.edit().putBoolean(outgoing, true).putBoolean(overlay, true).commit();
        PreferenceUtils.disablePhoneCallFeaturesIfTrialOver(app, true);
        assertTrue(prefs.getBoolean(outgoing, false));

        // Four days after install the trial is over, but a bought call recorder keeps the option
        // on.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).firstInstallTime = System.currentTimeMillis() - 4 * day;
        PurchaseStore.setOutgoingCallRecorderPurchased(app, true);
        PreferenceUtils.disablePhoneCallFeaturesIfTrialOver(app, true);
        assertTrue(prefs.getBoolean(outgoing, false));

        // Not bought and past the trial, both call options are cleared. The getBoolean defaults
        // are the opposite of the expected values, so a removed key would also fail the assertion.
        PurchaseStore.setOutgoingCallRecorderPurchased(app, false);
        PreferenceUtils.disablePhoneCallFeaturesIfTrialOver(app, true);
        assertFalse(prefs.getBoolean(outgoing, true));
        assertFalse(prefs.getBoolean(overlay, true));
    }
}
