/*
 * Holds the recording format chosen for calls, one of three codes, in the app's private
 * preferences under its own key. It also supplies the labels, descriptions and button backgrounds
 * that a format picker shows. getCompressionType reads the setting once into a static cache, and
 * setCompressionType writes the preference and the cache together. MP3 is usable with an MP3
 * purchase, any donation or a running trial; enforceFreeTrial puts the setting back to WAV once
 * none of these holds.
 */
package com.jalmetec.utilitygenericrecorder;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.widget.Toast;

import com.jalmetec.utilitygeneral3.ToastMaker;
import com.jalmetec.utilitygeneral3.TrialPeriodChecker;

public class CallCompressionTypes {
    private static final int prefFileResId = R.string.preffilelocal;

    // 2 = WAV, 0 = OGG, 1 = MP3
    private static int[] compressionTypes = new int[]{2
            ,0
            ,1};
    // only MP3 needs a purchase
    private static int[] paidTypes = new int[]{1};

    /**
     * Once true, getCompressionType returns currentType without reading preferences, so values
     * written to the same key by other code are not seen.
     */
    private static boolean typeLoaded = false;
    private static int currentType = 2;


    public CallCompressionTypes(Context context){
        return;
    }

    public static int getTypeCount() {
        return compressionTypes.length;
    }

    public static int getCompressionType(Context context) {
        if (typeLoaded) return currentType;
        Resources resources = context.getResources();
        SharedPreferences sharedPref = context.getSharedPreferences(
                resources.getString(prefFileResId), Context.MODE_PRIVATE);
        // This key differs from the one CompressionTypes uses in the same preferences file, so
        // calls keep a format of their own; a stored code that is not one of the three known ones
        // becomes WAV.
        int value = sanitizeType(PrefsReader.getInt(sharedPref, "compresscalltypescode2"
                ,2));
        currentType = value;
        typeLoaded = true;
        return value;
    }

    public static void preloadCompressionType(Context context) {
        getCompressionType(context);
    }

    private static boolean isKnownType(int type) {
        for (int i = 0; i < compressionTypes.length; i++) {
            if (compressionTypes[i] == type) return true;
        }
        return false;
    }

    public static boolean isPaidType(int type) {
        for (int i = 0; i < paidTypes.length; i++) {
            if (paidTypes[i] == type) return true;
        }
        return false;
    }

    /**
     * An unknown type is placed at WAV's index. Example: getNextType(7) finds 2 at index 0 and
     * returns compressionTypes[1], which is 0 (OGG); getNextType(1) wraps from index 2 to 0 and
     * returns 2.
     */
    public static int getNextType(int type) {
        int index = indexOfType(type);
        if (index < 0) {
            index = indexOfType(2);
            if (index < 0) return type;
        }
        int count = getTypeCount();
        int nextIndex = (index + 1 + count) % count;
        return compressionTypes[nextIndex];
    }

    /**
     * Adding count before the modulo keeps the index from going negative: from WAV at index 0, (0
     * - 1 + 3) % 3 = 2 gives MP3.
     */
    public static int getPreviousType(int type) {
        int index = indexOfType(type);
        if (index < 0) {
            index = indexOfType(2);
            if (index < 0) return type;
        }
        int count = getTypeCount();
        int prevIndex = (index - 1 + count) % count;
        return compressionTypes[prevIndex];
    }

    public static int sanitizeType(int type) {
        if (isKnownType(type)) return type;
        return 2;
    }

    private static int indexOfType(int type) {
        for (int i = 0; i < compressionTypes.length; i++) {
            if (compressionTypes[i] == type) return i;
        }
        return -1;
    }

    public static void setCompressionType(Context context, int type) {
        type = sanitizeType(type);
        Resources resources = context.getResources();
        SharedPreferences sharedPref = context.getSharedPreferences(
                resources.getString(prefFileResId), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        // Saved as a decimal string under the same key that getCompressionType reads.
        editor.putString("compresscalltypescode2", String.valueOf(type));
        editor.commit();
        currentType = type;
        typeLoaded = true;
    }

    /**
     * Returns early unless the current type is paid and no purchase, donation or trial covers it;
     * only then is WAV stored and the notice shown.
     */
    public static void enforceFreeTrial(Context context, boolean showToast) {
        int type = getCompressionType(context);
        if (!isPaidType(type)) return;
        if (PurchaseStore.isMp3Purchased(context)) return;
        if (PurchaseStore.isAnyDonatePurchased(context)) return;
        if (TrialPeriodChecker.isWithinTrialPeriod(context)) return;
        setCompressionType(context, 2);
        // The toasts are gated by TrialChecker.isMessageSuppressed. The showToast argument has no effect in
        // this method.
        if (!TrialChecker.isMessageSuppressed(context)) {
            String sLine1 = context.getString(R.string.app_name) + "\n";
            String sLine2 = sLine1 + context.getString(R.string.toast_freetrialover_callcompresstypes_1);
            String sLine3 = sLine1 + context.getString(R.string.toast_freetrialover_callcompresstypes_2);
            String sLine4 = sLine1 + context.getString(R.string.toast_freetrialover_callcompresstypes_3);
            ToastMaker.show(context, sLine2, Toast.LENGTH_SHORT, 1000L, null);
            ToastMaker.show(context, sLine4, Toast.LENGTH_SHORT, 0L, null);
        }
    }

    public static String getPurchaseStatus(Context context, int type) {
        type = sanitizeType(type);
        // The checks run in a fixed order, so a type that is both purchased and in trial reports
        // (Purchased); the last string is a purchase prompt, returned once every check fails.
        if (!isPaidType(type)) return "(Free)";
        if (PurchaseStore.isMp3Purchased(context)) return "(Purchased)";
        if (PurchaseStore.isAnyDonatePurchased(context)) return "(Unlocked)";
        if (TrialPeriodChecker.isWithinTrialPeriod(context)) return "(Free Trial)";
        return "Purchase MP3 Support";
    }

    public static String getShortName(int type) {
        type = sanitizeType(type);
        // After sanitizeType only 1, 0 or 2 can arrive, so the last return covers WAV.
        if (type == 1) return "MP3";
        if (type == 0) return "OGG";
        return "WAV";
    }

    /**
     * Returns multi-line text for the picker; unknown codes get the WAV text.
     */
    public static String getTypeDescription(int type) {
        type = sanitizeType(type);
        if (type == 1) {
            return  "MP3 Compression\n\n"
                    + "Click button below to Select MP3\n\n"
                    + "MP3 is a paid feature (it is a proprietary compression standard, widely used for music/audio content)\n\n"
                    + "1 hour of uncompressed WAV uses 342 MB\n\n"
                    + "1 hour of MP3 audio uses 28.5 MB (1/12 the space), at default settings";
        }
        if (type == 0) {
            return  "OGG Compression\n\n"
                    + "Click button below to Select OGG\n\n"
                    + "OGG is an open compression standard\n\n"
                    + "1 hour of uncompressed WAV uses 342 MB\n\n"
                    + "1 hour of OGG audio uses 32.5 MB (1/10 the space), at default settings";
        }
        return  "WAV uncompressed\n\n"
                + "Click button below to Select WAV\n\n"
                + "WAV uncompressed format will retain all the information of the original audio\n\n"
                + "1 hour of uncompressed WAV uses 342 MB";
    }

    public static String getSelectLabel(Context context, int type) {
        type = sanitizeType(type);
        // Follows the same order as getPurchaseStatus with a Select prefix, so the button shows
        // the purchase prompt only when MP3 is locked.
        if (!isPaidType(type)) return "Select (Free)";
        if (PurchaseStore.isMp3Purchased(context)) return "Select (Purchased)";
        if (PurchaseStore.isAnyDonatePurchased(context)) return "Select (Unlocked)";
        if (TrialPeriodChecker.isWithinTrialPeriod(context)) return "Select (Free Trial)";
        return "Purchase MP3 Support";
    }

    public static int getButtonBackground(Context context, int type, boolean isSelected) {
        type = sanitizeType(type);
        if (!isPaidType(type)) {
            return isSelected ? R.drawable.roundedview_forbutton_highlighted : R.drawable.roundedview_forbutton;
        }
        if (PurchaseStore.isMp3Purchased(context)) {
            return isSelected ? R.drawable.roundedview_forbutton_highlighted : R.drawable.roundedview_forbutton;
        }
        if (PurchaseStore.isAnyDonatePurchased(context)) {
            return isSelected ? R.drawable.roundedview_forbutton_highlighted : R.drawable.roundedview_forbutton;
        }
        if (TrialPeriodChecker.isWithinTrialPeriod(context)) {
            return isSelected ? R.drawable.roundedview_forbutton_highlighted : R.drawable.roundedview_forbutton;
        }
        // Only a paid type with no purchase, no donation and an ended trial reaches this line and
        // gets the store-style drawable.
        return isSelected ? R.drawable.roundedview_forstorebutton_highlighted : R.drawable.roundedview_forstorebutton;
    }

    /**
     * Does nothing; all of the class's state is static and is shared across instances.
     */
    public void release(Context context){
        return;
    }
}
