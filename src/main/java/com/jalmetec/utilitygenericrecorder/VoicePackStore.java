/*
 * Holds a fixed table of voice packs, each with a stored code, a price tier and a label, and
 * tracks which entry the user has selected. The selection is saved as the entry's code under
 * "voicecode" in the local preferences and cached as a table index in static fields, which the
 * first loadSelected or any saveSelected fills. Public lookups clamp indexes into the table, and a
 * stored code with no entry falls back to index 0. checkFreeTrialOver, getButtonLabel and
 * getButtonStyle share the same unlock checks: a matching pack purchase, any donation,
 * accessibility mode or the trial period.
 */
package com.jalmetec.utilitygenericrecorder;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;
import com.jalmetec.utilitygeneral3.AccessibilityChecker;
import com.jalmetec.utilitygeneral3.ToastMaker;
import com.jalmetec.utilitygeneral3.TrialPeriodChecker;

public class VoicePackStore {
    public VoicePackStore(Context context) {}
    public void init(Context c) {}

    private static final int prefFileId = R.string.preffilelocal;

    /**
     * Each code equals its index, so indexForCode(n) returns n for 0..14; entry 0 is the only
     * tier-0 entry and no entry has tier 2, so the tier-2 branches below never match for this
     * table.
     */
    private static final VoicePackEntry[] packs = new VoicePackEntry[]{
            new VoicePackEntry(0, 0, "Disable"),
            new VoicePackEntry(1, 1, "Dark Father"),
            new VoicePackEntry(2, 1, "Rylo Ken"),
            new VoicePackEntry(3, 1, "Dane"),
            new VoicePackEntry(4, 1, "Exterminator"),
            new VoicePackEntry(5, 1, "Space Trooper"),

            new VoicePackEntry(6, 1, "Captain Phase"),
            new VoicePackEntry(7, 1, "Badman"),
            new VoicePackEntry(8, 1, "Optimal Prime"),
            new VoicePackEntry(9, 1, "Uldron"),
            new VoicePackEntry(10, 1, "P3CO"),

            new VoicePackEntry(11, 1, "Collum"),
            new VoicePackEntry(12, 1, "Smug"),
            new VoicePackEntry(13, 1, "Brog"),
            new VoicePackEntry(14, 1, "Venomous")
    };

    private static boolean loaded = false;
    /**
     * An index into packs, not a stored code.
     */
    private static int selected = 0;

    /* ---------------- FREE TRIAL CHECK ---------------- */

    public static void checkFreeTrialOver(Context ctx, boolean isMonetized) {

        // With accessibility enabled the selection is always kept, even for a paid pack.
        if (AccessibilityChecker.isAccessibilityEnabled(ctx)) return;

        int index = loadSelected(ctx);
        int tier = getPackTier(index);

        // Any unlock check passing returns early; only a locked paid pack reaches the reset below.
        if (tier == 1) {
            if (PurchaseStore.isVoicePack1Purchased(ctx)) return;
            if (PurchaseStore.isAnyDonatePurchased(ctx)) return;
            if (TrialPeriodChecker.isWithinTrialPeriod(ctx)) return;
        } else if (tier == 2) {
            if (PurchaseStore.isVoicePack2Purchased(ctx)) return;
            if (PurchaseStore.isAnyDonatePurchased(ctx)) return;
            if (TrialPeriodChecker.isWithinTrialPeriod(ctx)) return;
        } else if (tier == 0) {
            // Free tier never forces disable
            return;
        }

        // Falls back to entry 0, whose tier is 0, so the next check returns at once.
        saveSelected(ctx, 0);

        // The reset happens even when TrialChecker suppresses the two messages.
        if (TrialChecker.isMessageSuppressed(ctx) == false) {
            String s1 = ctx.getString(R.string.app_name) + "\n";
            String s2 = s1 + ctx.getString(R.string.toast_freetrialover_voicechanger_1);
            String s3 = s1 + ctx.getString(R.string.toast_freetrialover_voicechanger_2);
            ToastMaker.show(ctx, s2, Toast.LENGTH_SHORT, 1000L, null);
            ToastMaker.show(ctx, s3, Toast.LENGTH_SHORT, 0L, null);
        }
    }

    /* ---------------- STORAGE ---------------- */

    public static int loadSelected(Context ctx) {
        // Returns the cached index once loaded, without rereading the preference.
        if (loaded) return selected;

        SharedPreferences sp = ctx.getSharedPreferences(
                ctx.getResources().getString(prefFileId),
                Context.MODE_PRIVATE);

        int stored = PrefsReader.getIntInRange(sp,
                "voicecode",
                0, 0, Integer.MAX_VALUE);

        // A code with no entry maps to 0: stored 14 gives index 14, stored 99 gives index 0.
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
        if (tier == 1) return "Voice Pack 1";
        if (tier == 2) return "Voice Pack 2";
        return "Free";
    }

    public static String getEntryLabel(int i) {
        i = clampIndex(i);
        // Both branches build the same text; getEntryLabel(2) gives "2 - Rylo Ken - Voice Pack 1",
        // and getEntryLabel(20) is clamped to 14.
        if (i == 0) return i + " - " + packs[i].label + " - " + getPackName(i);
        return i + " - " + packs[i].label + " - " + getPackName(i);
    }

    /**
     * Pins any index to 0..14, so -3 becomes 0 and 15 becomes 14.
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

        // Same clamping as clampIndex, so the written code always belongs to a table entry.
        if (index > (packs.length - 1)) index = packs.length - 1;
        if (index < 0) index = 0;

        int code = packs[index].code;

        SharedPreferences sp = ctx.getSharedPreferences(
                ctx.getResources().getString(prefFileId),
                Context.MODE_PRIVATE);

        SharedPreferences.Editor ed = sp.edit();
        ed.putString("voicecode", String.valueOf(code));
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
     * Returns the first entry with the given tier and 0 when none has it; with this table tier 1
     * gives 1 and tier 2 gives 0.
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
     * Checks run in order, so a purchase is reported before a donation unlock, which is reported
     * before accessibility or the trial.
     */
    public static String getButtonLabel(Context ctx, int index) {
        index = clampIndex(index);
        int tier = packs[index].tier;
        if (tier == 1) {
            if (PurchaseStore.isVoicePack1Purchased(ctx)) return "Select (Purchased)";
            if (PurchaseStore.isAnyDonatePurchased(ctx)) return "Select (Unlocked)";
            if (AccessibilityChecker.isAccessibilityEnabled(ctx)) return "Select";
            if (TrialPeriodChecker.isWithinTrialPeriod(ctx)) return "Select (Free Trial)";
            return "Purchase " + getPackName(index);
        }
        if (tier == 2) {
            if (PurchaseStore.isVoicePack2Purchased(ctx)) return "Select (Purchased)";
            if (PurchaseStore.isAnyDonatePurchased(ctx)) return "Select (Unlocked)";
            if (AccessibilityChecker.isAccessibilityEnabled(ctx)) return "Select";
            if (TrialPeriodChecker.isWithinTrialPeriod(ctx)) return "Select (Free Trial)";
            return "Purchase " + getPackName(index);
        }
        return "Select (Free)";
    }

    /**
     * Every unlocked case gets the normal button background; only a locked paid pack gets the
     * store background.
     */
    public static int getButtonStyle(Context ctx, int index) {
        index = clampIndex(index);
        int tier = packs[index].tier;
        if (tier == 1) {
            if (PurchaseStore.isVoicePack1Purchased(ctx)) return R.drawable.roundedview_forbutton;
            if (PurchaseStore.isAnyDonatePurchased(ctx)) return R.drawable.roundedview_forbutton;
            if (AccessibilityChecker.isAccessibilityEnabled(ctx)) return R.drawable.roundedview_forbutton;
            if (TrialPeriodChecker.isWithinTrialPeriod(ctx)) return R.drawable.roundedview_forbutton;
            return R.drawable.roundedview_forstorebutton;
        }
        if (tier == 2) {
            if (PurchaseStore.isVoicePack2Purchased(ctx)) return R.drawable.roundedview_forbutton;
            if (PurchaseStore.isAnyDonatePurchased(ctx)) return R.drawable.roundedview_forbutton;
            if (AccessibilityChecker.isAccessibilityEnabled(ctx)) return R.drawable.roundedview_forbutton;
            if (TrialPeriodChecker.isWithinTrialPeriod(ctx)) return R.drawable.roundedview_forbutton;
            return R.drawable.roundedview_forstorebutton;
        }
        return R.drawable.roundedview_forbutton;
    }

    private static class VoicePackEntry {
        int code;
        int tier;
        String label;

        public VoicePackEntry(int c, int t, String l) {
            code = c;
            tier = t;
            label = l;
        }
    }
}
