/*
 * Robolectric tests for the store, donate and chooser screens and for the licence rules that
 * decide when a paid choice is kept, reverted or sends the user to the store. The trial state is
 * set by rewriting the first-install time the package manager reports, and TalkBack is simulated
 * through the accessibility, package and activity manager shadows. The setup resets every SKU and
 * every saved selection, and AsyncTask work runs inline, so each test starts with nothing bought
 * and the free choices selected. The checks show a trial of about three days: a request at 2.9
 * days is not sent to the store, one at 3.1 days is. TalkBack makes some paid items free, and any
 * donation unlocks MP3.
 */
package com.jalmetec.utilitygenericrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.widget.Button;
import android.widget.ListView;

import com.jalmetec.utilitygeneral3.AccessibilityChecker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.util.Collections;

/**
 * The store screen, the chooser screens and the licence rules, with billing that answers unpaid
 * (no store on the machine). Purchases are set only by the tests' own calls and cleared after.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreAndLicenceTest {
    /**
     * One day in milliseconds; installedDaysAgo scales it by fractional days.
     */
    private static final long DAY = 24L * 3600 * 1000;
    /**
     * Every SKU the tests touch, including the four donations; all are cleared before and after
     * each test.
     */
    private static final String[] SKUS = {"mp3_0001", "themepack1_0001", "themepack2_0001", "themepack3_0001",
            "outgoingcallrecorder_0001", "voicepack1_0001", "voicepack2_0001", "noisegate1_0001",
            "voiceactivitydetect1_0001", "waveformpack1_0001", "waveformpack2_0001",
            "donate1_0001", "donate2_0001", "donate3_0001", "donate4_0001"};
    private Application app;

    @Before
    public void freeChoicesNothingBought() {
        app = RuntimeEnvironment.getApplication();
        // AsyncTask work then runs inline on the calling thread, so billing results are in place
        // as soon as the call that starts them returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The accessibility result is cached, so it is cleared or a TalkBack state from an earlier
        // test could carry over.
        AccessibilityChecker.clearCache();
        // The selections and purchases are cached in static fields, so each is set.
        for (String sku : SKUS) PurchaseStore.setPurchased(app, sku, false);
        // The free defaults: theme 0, compression type 2, voice 0, waveform 0, noise-gate
        // threshold 0 and level 0.
        ThemeManager.saveThemeIndex(app, 0);
        CompressionTypes.setCompressionType(app, 2);
        VoicePackStore.saveSelected(app, 0);
        WaveformPackStore.saveSelected(app, 0);
        NoiseGateSettings.setThreshold(app, 0);
        ResetCounter.saveLevel(app, 0);
    }

    @After
    public void clearPurchases() {
        for (String sku : SKUS) PurchaseStore.setPurchased(app, sku, false);
        AccessibilityChecker.clearCache();
    }

    /** Sets the first-install time the system reports, days ago. */
    private void installedDaysAgo(double days) {
        // The multiplication is done in double before the cast, so fractional days work: 3.1 days
        // is 267,840,000 ms before now.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).firstInstallTime =
                System.currentTimeMillis() - (long) (days * DAY);
    }

    /** Accessibility on with a spoken-feedback screen reader running, as with TalkBack. */
    private void talkBackOn() {
        String talkBack = "com.google.android.marvin.talkback";
        // TalkBack takes three parts here: accessibility enabled, a spoken-feedback service that
        // resolves for the AccessibilityService intent, and that service listed as running.
        // Turning the enabled flag off alone is later enough to end it.
        shadowOf((AccessibilityManager) app.getSystemService(Context.ACCESSIBILITY_SERVICE)).setEnabled(true);
        Intent intent = new Intent("android.accessibilityservice.AccessibilityService");
        intent.addCategory("android.accessibilityservice.category.FEEDBACK_SPOKEN");
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = talkBack;
        info.serviceInfo.name = talkBack + ".TalkBackService";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, info);
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(talkBack, talkBack + ".TalkBackService");
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        // The checker's cached answer is cleared last, so it is computed again from the state set
        // above.
        AccessibilityChecker.clearCache();
    }

    /** Builds the screen that the program's last startActivity asked for. */
    private <T extends Activity> T started(Class<T> cls) {
        // The class of the last started intent is asserted first, so a wrong screen fails here
        // with a clear message rather than later.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static void click(Activity activity, int id) {
        // Clicks run on the main looper, so it is idled before results are checked.
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void storeShowsEveryItemUnpaid() {
        // A bare Activity is the caller the store's open methods start from.
        Activity mainScreen = Robolectric.buildActivity(Activity.class).setup().get();
        UtilityStoreShoppingCartActivity.openShoppingCart(mainScreen);
        Activity cart = started(UtilityStoreShoppingCartActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        // All eleven purchase buttons must read "Purchase", since billing reports nothing bought.
        int[] purchaseButtons = {R.id.button_StoreMP3_Purchase, R.id.button_StoreThemePack1_Purchase,
                R.id.button_StoreThemePack2_Purchase, R.id.button_StoreThemePack3_Purchase,
                R.id.button_StoreCallRecorder_Purchase, R.id.button_StoreVoicePack1_Purchase,
                R.id.button_StoreVoicePack2_Purchase, R.id.button_StoreNoiseGate_Purchase,
                R.id.button_StoreVoiceActivityDetect_Purchase, R.id.button_StoreWaveformPack1_Purchase,
                R.id.button_StoreWaveformPack2_Purchase};
        for (int id : purchaseButtons) {
            assertEquals("Purchase", ((Button) cart.findViewById(id)).getText().toString());
        }

        // The donate screen is the same activity class opened by a different starter; its four
        // buttons must read "Donate".
        UtilityStoreShoppingCartActivity.openDonateScreen(mainScreen);
        Activity donate = started(UtilityStoreShoppingCartActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        for (int id : new int[]{R.id.button_StoreDonate1_Purchase, R.id.button_StoreDonate2_Purchase,
                R.id.button_StoreDonate3_Purchase, R.id.button_StoreDonate4_Purchase}) {
            assertEquals("Donate", ((Button) donate.findViewById(id)).getText().toString());
        }
        // Opening the store must not mark any SKU as bought.
        for (String sku : SKUS) assertFalse(sku, PurchaseStore.isPurchased(app, sku));
    }

    @Test
    public void pickedThemeIsSavedAndAPackThemeAfterTheTrialOpensTheStore() {
        // Four days after install, the trial is over.
        installedDaysAgo(4);
        UtilityChooseThemeActivity.launch(app);
        Activity chooser = started(UtilityChooseThemeActivity.class);
        // Next then Select on theme 1 saves index 1 and closes the chooser, so that theme can
        // still be picked after the trial.
        click(chooser, R.id.imageButton_ThemeNext);
        click(chooser, R.id.button_ThemeSelect);
        assertEquals(1, ThemeManager.loadSavedThemeIndex(app));
        assertTrue(chooser.isFinishing());

        UtilityChooseThemeActivity.launch(app);
        chooser = started(UtilityChooseThemeActivity.class);
        // On the second opening, one Next is expected to reach a pack theme, whose button offers
        // the purchase. Selecting it opens the store and leaves the saved index at 1.
        click(chooser, R.id.imageButton_ThemeNext);
        assertEquals("Purchase Theme Pack 1", ((Button) chooser.findViewById(R.id.button_ThemeSelect)).getText().toString());
        click(chooser, R.id.button_ThemeSelect);
        assertEquals(UtilityStoreShoppingCartActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, ThemeManager.loadSavedThemeIndex(app));
    }

    @Test
    public void mp3PickedInTheCompressionChooserDuringTheTrialIsSaved() {
        // One day after install, inside the trial, the MP3 button changes the compression type
        // from the default 2 to 1.
        installedDaysAgo(1);
        UtilityChooseCompressTypesActivity.launch(app);
        click(started(UtilityChooseCompressTypesActivity.class), R.id.button_OverlayMP3);
        assertEquals(1, CompressionTypes.getCompressionType(app));
    }

    @Test
    public void voiceAndWaveformPickedDuringTheTrialAreSaved() {
        installedDaysAgo(1);
        UtilityChooseEffectsVoiceChangerActivity.launch(app);
        Activity voices = started(UtilityChooseEffectsVoiceChangerActivity.class);
        // Next from voice 0 selects voice 1.
        click(voices, R.id.imageButton_EffectsVoiceChangerNext);
        click(voices, R.id.button_EffectsVoiceChangerSelect);
        assertEquals(1, VoicePackStore.loadSelected(app));

        UtilityChooseEffectsWaveformActivity.launch(app);
        Activity waveforms = started(UtilityChooseEffectsWaveformActivity.class);
        // Previous from waveform 0 is expected to give 4, wrapping to the last entry.
        click(waveforms, R.id.imageButton_EffectsWaveformPrevious);
        click(waveforms, R.id.button_EffectsWaveformSelect);
        assertEquals(4, WaveformPackStore.loadSelected(app));
    }

    @Test
    public void aVoicesSpeakButtonPlaysItsOwnClipUntilTappedAgain() {
        // The clip's resource URI is registered with the media player shadow as a 500 ms clip that
        // prepares with no delay, so playback can start in the test.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/"
                + R.raw.speak_darthvader), new ShadowMediaPlayer.MediaInfo(500, 0));
        UtilityChooseEffectsVoiceChangerActivity.launch(app);
        Activity voices = started(UtilityChooseEffectsVoiceChangerActivity.class);
        click(voices, R.id.imageButton_EffectsVoiceChangerNext);
        // After one Next, voice 1's own Speak button is expected to be shown.
        Button speak = voices.findViewById(R.id.button_VoiceChangerDarthVaderSpeak);
        assertEquals(View.VISIBLE, speak.getVisibility());
        // The first tap starts the clip and the label changes to "Stop Speak"; a second tap stops
        // it and the label goes back to "Speak".
        click(voices, R.id.button_VoiceChangerDarthVaderSpeak);
        assertEquals("Stop Speak", speak.getText().toString());
        click(voices, R.id.button_VoiceChangerDarthVaderSpeak);
        assertEquals("Speak", speak.getText().toString());
    }

    @Test
    public void appPickedForAShortcutButtonIsSaved() {
        // A launcher app with a fixed label is registered for MAIN/LAUNCHER, so the app chooser
        // can list it.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "org.example.notes";
        info.activityInfo.name = "org.example.notes.Main";
        info.nonLocalizedLabel = "Notes";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(launcher, info);

        // The 2 passed here is the same index the saved package and name are read under below.
        UtilityChooseAppActivity.launch(app, 2, true);
        ListView list = started(UtilityChooseAppActivity.class).findViewById(R.id.listView_ChooseApp);
        int notes = 0;
        while (!"org.example.notes".equals(((RecorderAppItem) list.getAdapter().getItem(notes)).getPackageName())) notes++;
        shadowOf(list).performItemClick(notes);
        assertEquals("org.example.notes", RunAppPrefs.getRunAppPackageName(app, "", 2));
        assertEquals("Notes", RunAppPrefs.getRunAppName(app, "", 2));
    }

    @Test
    public void afterTheTrialPaidChoicesFallBackToFreeOnesExceptWhereTalkBackMakesThemFree() {
        // During the trial, paid choices are seeded and kept as they are by applyFeatureFlags.
        installedDaysAgo(1);
        CompressionTypes.setCompressionType(app, 1);
        ThemeManager.saveThemeIndex(app, 2);
        VoicePackStore.saveSelected(app, 3);
        WaveformPackStore.saveSelected(app, 2);
        NoiseGateSettings.setThreshold(app, 4);
        UtilityStoreShoppingCartActivity.applyFeatureFlags(app, false);
        assertEquals(1, CompressionTypes.getCompressionType(app));
        assertEquals(3, VoicePackStore.loadSelected(app));

        // At 3.1 days with TalkBack on, only compression falls back, to 2; theme, voice and
        // noise-gate threshold stay as they are.
        installedDaysAgo(3.1);
        talkBackOn();
        UtilityStoreShoppingCartActivity.applyFeatureFlags(app, false);
        assertEquals(2, CompressionTypes.getCompressionType(app));
        assertEquals(2, ThemeManager.loadSavedThemeIndex(app));
        assertEquals(3, VoicePackStore.loadSelected(app));
        assertEquals(4, NoiseGateSettings.getThreshold(app));

        // With accessibility off, the remaining paid choices fall back to 0 as well.
        shadowOf((AccessibilityManager) app.getSystemService(Context.ACCESSIBILITY_SERVICE)).setEnabled(false);
        UtilityStoreShoppingCartActivity.applyFeatureFlags(app, false);
        assertEquals(0, ThemeManager.loadSavedThemeIndex(app));
        assertEquals(0, VoicePackStore.loadSelected(app));
        assertEquals(0, WaveformPackStore.loadSelected(app));
        assertEquals(0, NoiseGateSettings.getThreshold(app));
    }

    @Test
    public void licenceRulesBoughtAnyDonationTrialAndTalkBack() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // At 2.9 days the request returns false and opens no store; at 3.1 days it returns true
        // and starts the store screen.
        installedDaysAgo(2.9);
        assertFalse(UtilityStoreShoppingCartActivity.handlePurchaseRequest(activity, "mp3_0001"));
        installedDaysAgo(3.1);
        assertTrue(UtilityStoreShoppingCartActivity.handlePurchaseRequest(activity, "voicepack1_0001"));
        assertEquals(UtilityStoreShoppingCartActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // A purchase unlocks only its own SKU: voicepack1 returns false while voicepack2 still
        // returns true.
        PurchaseStore.setPurchased(app, "voicepack1_0001", true);
        assertFalse(UtilityStoreShoppingCartActivity.handlePurchaseRequest(activity, "voicepack1_0001"));
        assertTrue(UtilityStoreShoppingCartActivity.handlePurchaseRequest(activity, "voicepack2_0001"));

        // TalkBack makes the noise gate free, so no store is opened for it, but MP3 still needs a
        // purchase.
        talkBackOn();
        assertFalse(UtilityStoreShoppingCartActivity.handlePurchaseRequest(activity, "noisegate1_0001"));
        assertTrue(NoiseGateLicense.isPurchasedOrFree(app));
        assertTrue(UtilityStoreShoppingCartActivity.handlePurchaseRequest(activity, "mp3_0001"));

        // Any one donation, here the third, is enough to unlock MP3.
        PurchaseStore.setPurchased(app, "donate3_0001", true);
        assertFalse(UtilityStoreShoppingCartActivity.handlePurchaseRequest(activity, "mp3_0001"));
    }
}
