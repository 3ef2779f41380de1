/*
 * Tracks which entry of a fixed five-entry pack table is selected, where each entry has a stored
 * code, a price tier and a label. The choice is written as the entry's code under "waveformcode"
 * in the local preferences and cached as an index in static fields that the first loadSelected or
 * any saveSelected fills. Out-of-range indexes are clamped, and unknown stored codes fall back to
 * entry 0. checkFreeTrialOver resets a locked paid selection to entry 0 and may toast, while
 * getButtonLabel and getButtonStyle use the same purchase, donation, accessibility and trial
 * checks to describe each entry.
 */
package com.jalmetec.utilitygenericrecorder;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;
import com.jalmetec.utilitygeneral3.AccessibilityChecker;
import com.jalmetec.utilitygeneral3.ToastMaker;
import com.jalmetec.utilitygeneral3.TrialPeriodChecker;

public class WaveformPackStore {
    public WaveformPackStore(Context context) {}
    public void init(Context c) {}

    private static final int prefFileId = R.string.preffilelocal;

    /**
     * Codes match indexes 0..4; entry 0 is tier 0 and the other four are tier 1, so no entry takes
     * a tier-2 branch.
     */
    private static final WaveformPackEntry[] packs = new WaveformPackEntry[]{
            new WaveformPackEntry(0, 0, "Waveform"),
            new WaveformPackEntry(1, 1, "FFT"),
            new WaveformPackEntry(2, 1, "Volume"),
            new WaveformPackEntry(3, 1, "Spectrogram"),
            new WaveformPackEntry(4, 1, "Oscilloscope")

    };

    private static boolean loaded = false;
    /**
     * Holds a table index; the code is derived from it only when saving.
     */
    private static int selected = 0;

    /* ---------------- FREE TRIAL CHECK ---------------- */

    public static void checkFreeTrialOver(Context ctx, boolean isMonetized) {

        // Accessibility mode keeps whatever is selected, paid or not.
        if (AccessibilityChecker.isAccessibilityEnabled(ctx)) return;
        int index = loadSelected(ctx);
        int tier = getPackTier(index);

        // Passing any of the three checks for the pack's tier leaves the selection as it is.
        if (tier == 1) {
            if (PurchaseStore.isWaveformPack1Purchased(ctx)) return;
            if (PurchaseStore.isAnyDonatePurchased(ctx)) return;
            if (TrialPeriodChecker.isWithinTrialPeriod(ctx)) return;
        } else if (tier == 2) {
            if (PurchaseStore.isWaveformPack2Purchased(ctx)) return;
            if (PurchaseStore.isAnyDonatePurchased(ctx)) return;
            if (TrialPeriodChecker.isWithinTrialPeriod(ctx)) return;
        } else if (tier == 0) {
            // Free tier never forces disable
            return;
        }

        // Writes code 0 and caches index 0, so a repeated call returns at the tier-0 branch.
        saveSelected(ctx, 0);
        // Suppression hides only the two toasts; the selection reset above stays.
        if (TrialChecker.isMessageSuppressed(ctx) == false) {
            String s1 = ctx.getString(R.string.app_name) + "\n";
            String s2 = s1 + ctx.getString(R.string.toast_freetrialover_waveform_1);
            String s3 = s1 + ctx.getString(R.string.toast_freetrialover_waveform_2);
            ToastMaker.show(ctx, s2, Toast.LENGTH_SHORT, 1000L, null);
            ToastMaker.show(ctx, s3, Toast.LENGTH_SHORT, 0L, null);
        }
    }

    /* ---------------- STORAGE ---------------- */

    public static int loadSelected(Context ctx) {
        // Once cached, the preference is not read again, so writes from elsewhere go unseen.
        if (loaded) return selected;

        SharedPreferences sp = ctx.getSharedPreferences(
                ctx.getResources().getString(prefFileId),
                Context.MODE_PRIVATE);

        int stored = PrefsReader.getIntInRange(sp,
                "waveformcode",
                0, 0, Integer.MAX_VALUE);

        // Stored 3 gives index 3; stored 9 matches nothing and gives index 0.
        int i = indexForCode(stored);

        selected = i;
        loaded = true;
        return i;
    }

    public static void preload(Context ctx) {
        loadSelected(ctx);
    }

    public static String getPackName(int index) {
        int tier = getPackTier(index);
        if (tier == 1) return "Waveform Pack 1";
        if (tier == 2) return "Waveform Pack 2";
        return "Free";
    }

    public static String getEntryLabel(int i) {
        i = clampIndex(i);
        // Both branches give the same text; for example, getEntryLabel(3) returns "3 - Spectrogram
        // - Waveform Pack 1".
        if (i == 0) return i + " - " + packs[i].label + " - " + getPackName(i);
        return i + " - " + packs[i].label + " - " + getPackName(i);
    }

    /**
     * Keeps an index within 0..4: -1 becomes 0 and 7 becomes 4.
     */
    private static int clampIndex(int i) {
        if (i < 0) i = 0;
        if (i >= packs.length) i = packs.length - 1;
        return i;
    }

    private static int indexForCode(int code) {
        if (code < 0) code = 0;
        if (code > Integer.MAX_VALUE) code = Integer.MAX_VALUE;

        for (int i = 0; i < packs.length; i++) {
            if (code == packs[i].code) return i;
        }
        return 0;
    }

    public static void saveSelected(Context ctx, int index) {

        // Clamps like clampIndex, so packs[index] below cannot go out of bounds.
        if (index > (packs.length - 1)) index = packs.length - 1;
        if (index < 0) index = 0;

        int code = packs[index].code;

        SharedPreferences sp = ctx.getSharedPreferences(
                ctx.getResources().getString(prefFileId),
                Context.MODE_PRIVATE);

        SharedPreferences.Editor ed = sp.edit();
        ed.putString("waveformcode", String.valueOf(code));
        // commit writes synchronously before the cache is updated.
        ed.commit();

        selected = index;
        loaded = true;
    }

    public static int getCodeForIndex(int index) {
        index = clampIndex(index);
        return packs[index].code;
    }

    public static int getPackTier(int index) {
        index = clampIndex(index);
        return packs[index].tier;
    }

    /**
     * Returns the first index with that tier, else 0: tier 1 gives 1, tier 0 gives 0, and tier 2
     * gives 0.
     */
    public static int indexForTier(int tier) {
        for (int i = 0; i < packs.length; i++) {
            if (tier == packs[i].tier) return i;
        }
        return 0;
    }

    public static int getCount() {
        return packs.length;
    }

    /**
     * Earlier checks win, so a purchased pack reads "Select (Purchased)" even while the trial is
     * running.
     */
    public static String getButtonLabel(Context ctx, int index) {
        index = clampIndex(index);
        int tier = packs[index].tier;
        if (tier == 1) {
            if (PurchaseStore.isWaveformPack1Purchased(ctx)) return "Select (Purchased)";
            if (PurchaseStore.isAnyDonatePurchased(ctx)) return "Select (Unlocked)";
            if (AccessibilityChecker.isAccessibilityEnabled(ctx)) return "Select";
            if (TrialPeriodChecker.isWithinTrialPeriod(ctx)) return "Select (Free Trial)";
            return "Purchase " + getPackName(index);
        }
        if (tier == 2) {
            if (PurchaseStore.isWaveformPack2Purchased(ctx)) return "Select (Purchased)";
            if (PurchaseStore.isAnyDonatePurchased(ctx)) return "Select (Unlocked)";
            if (AccessibilityChecker.isAccessibilityEnabled(ctx)) return "Select";
            if (TrialPeriodChecker.isWithinTrialPeriod(ctx)) return "Select (Free Trial)";
            return "Purchase " + getPackName(index);
        }
        return "Select (Free)";
    }

    /**
     * Only a tier-1 or tier-2 pack with every check failing gets the store background.
     */
    public static int getButtonStyle(Context ctx, int index) {
        index = clampIndex(index);
        int tier = packs[index].tier;
        if (tier == 1) {
            if (PurchaseStore.isWaveformPack1Purchased(ctx)) return R.drawable.roundedview_forbutton;
            if (PurchaseStore.isAnyDonatePurchased(ctx)) return R.drawable.roundedview_forbutton;
            if (AccessibilityChecker.isAccessibilityEnabled(ctx)) return R.drawable.roundedview_forbutton;
            if (TrialPeriodChecker.isWithinTrialPeriod(ctx)) return R.drawable.roundedview_forbutton;
            return R.drawable.roundedview_forstorebutton;
        }
        if (tier == 2) {
            if (PurchaseStore.isWaveformPack2Purchased(ctx)) return R.drawable.roundedview_forbutton;
            if (PurchaseStore.isAnyDonatePurchased(ctx)) return R.drawable.roundedview_forbutton;
            if (AccessibilityChecker.isAccessibilityEnabled(ctx)) return R.drawable.roundedview_forbutton;
            if (TrialPeriodChecker.isWithinTrialPeriod(ctx)) return R.drawable.roundedview_forbutton;
            return R.drawable.roundedview_forstorebutton;
        }
        return R.drawable.roundedview_forbutton;
    }

    private static class WaveformPackEntry {
        int code;
        int tier;
        String label;

        public WaveformPackEntry(int c, int t, String l) {
            code = c;
            tier = t;
            label = l;
        }
    }
}
