/*
 * Keeps a purchased flag for each purchasable item in one private SharedPreferences file, with a
 * static in-memory copy per item. Each item has a getter that reads its preference key once and
 * then answers from the cache. Each item also has a setter that writes the key with commit and
 * then updates the cache. isPurchased and setPurchased route a purchase key such as "mp3_0001" to
 * the matching getter or setter. The cache is process-wide static state, so after the first read a
 * value changes only through the setters here, never through edits made to the file by other code.
 */
package com.jalmetec.utilitygenericrecorder;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Purchase storage and purchase-key dispatch.
 *
 * Preference file used:
 * - Resource string: com.jalmetec.utilitygenericrecorder.preffilelocal
 */
public class PurchaseStore {

    /**
     * Holds a resource id, not the file name. Every getter and setter resolves it to the file name
     * through context.getResources() on each call, so all items share one preference file.
     */
    private static final int prefFileNameRes = R.string.preffilelocal;

    // Cached purchase flags
    private static boolean donate2Purchased = false;
    /**
     * Each item has a Purchased/Loaded pair. While Loaded is false, Purchased holds only its
     * initial false and does not reflect the file. The item's getter or setter sets Loaded to
     * true, and nothing in this class sets it back to false.
     */
    private static boolean donate2Loaded = false;
    private static boolean donate1Purchased = false;
    private static boolean donate1Loaded = false;
    private static boolean mp3Purchased = false;
    private static boolean mp3Loaded = false;
    private static boolean donate3Purchased = false;
    private static boolean donate3Loaded = false;
    private static boolean donate4Purchased = false;
    private static boolean donate4Loaded = false;
    /**
     * The vad pair backs the voice activity detect item, which is keyed
     * "voiceactivitydetect1_0001" in the dispatchers and "prefpurchasedvoiceactivitydetect" in the
     * file.
     */
    private static boolean vadPurchased = false;
    private static boolean vadLoaded = false;
    /**
     * The noise gate item is keyed "noisegate1_0001" in the dispatchers, but its preference name
     * has no 1 after noisegate.
     */
    private static boolean noiseGatePurchased = false;
    private static boolean noiseGateLoaded = false;
    private static boolean themePack1Purchased = false;
    private static boolean themePack1Loaded = false;
    private static boolean themePack2Purchased = false;
    private static boolean themePack2Loaded = false;
    private static boolean voicePack1Purchased = false;
    private static boolean voicePack1Loaded = false;
    private static boolean voicePack2Purchased = false;
    private static boolean voicePack2Loaded = false;
    private static boolean themePack3Purchased = false;
    private static boolean themePack3Loaded = false;
    private static boolean waveformPack1Purchased = false;
    private static boolean waveformPack1Loaded = false;
    private static boolean waveformPack2Purchased = false;
    private static boolean waveformPack2Loaded = false;

    /**
     * Maps a purchase key to its item getter by exact, case-sensitive string match, tried in
     * order. Each branch returns that getter's cached or freshly loaded flag. Example:
     * "donate3_0001" reaches isDonate3Purchased, which on its first call reads
     * "prefpurchaseddonate3" and gets false if that key is absent.
     */
    public static boolean isPurchased(Context context, String purchaseKey) {
        // purchaseKey must not be null, because calling equals on null throws NullPointerException
        // before any branch is tried.
        if (purchaseKey.equals("mp3_0001")) {
            return isMp3Purchased(context);
        } else if (purchaseKey.equals("themepack1_0001")) {
            return isThemePack1Purchased(context);
        } else if (purchaseKey.equals("themepack2_0001")) {
            return isThemePack2Purchased(context);
        } else if (purchaseKey.equals("themepack3_0001")) {
            return isThemePack3Purchased(context);
        } else if (purchaseKey.equals("outgoingcallrecorder_0001")) {
            // The outgoing call item is handled by the getter at the end of the class, with its
            // own cache pair declared there.
            return isOutgoingCallRecorderPurchased(context);
        } else if (purchaseKey.equals("voicepack1_0001")) {
            return isVoicePack1Purchased(context);
        } else if (purchaseKey.equals("voicepack2_0001")) {
            return isVoicePack2Purchased(context);
        } else if (purchaseKey.equals("noisegate1_0001")) {
            return isNoiseGatePurchased(context);
        } else if (purchaseKey.equals("voiceactivitydetect1_0001")) {
            return isVoiceActivityDetectPurchased(context);
        } else if (purchaseKey.equals("waveformpack1_0001")) {
            return isWaveformPack1Purchased(context);
        } else if (purchaseKey.equals("waveformpack2_0001")) {
            return isWaveformPack2Purchased(context);
        } else if (purchaseKey.equals("donate1_0001")) {
            return isDonate1Purchased(context);
        } else if (purchaseKey.equals("donate2_0001")) {
            return isDonate2Purchased(context);
        } else if (purchaseKey.equals("donate3_0001")) {
            return isDonate3Purchased(context);
        } else if (purchaseKey.equals("donate4_0001")) {
            return isDonate4Purchased(context);
        } else {
            // Any unrecognised key counts as not purchased and reads no preference. That includes
            // a different case or a different suffix such as "mp3_0002".
            return false;
        }
    }

    /**
     * The first call for this item reads the stored flag and marks it loaded. Later calls return
     * the cached value without touching SharedPreferences. Every single-item getter below follows
     * this pattern with its own key and cache pair.
     */
    public static boolean isDonate1Purchased(Context context) {
        if (donate1Loaded) {
            return donate1Purchased;
        }

        // The Context is used only on a cache miss, so a caller must pass a usable one until the
        // item has been loaded or set.
        final SharedPreferences prefsPrivate = context.getSharedPreferences(
                context.getResources().getString(prefFileNameRes), Context.MODE_PRIVATE);
        // An absent key yields false, so an item that was never written reads as not purchased.
        donate1Purchased = prefsPrivate.getBoolean("prefpurchaseddonate1", false);
        // Set after the read so that later calls skip the file. It stays true for the life of the
        // process.
        donate1Loaded = true;
        return donate1Purchased;
    }

    /**
     * Reached from isPurchased with "donate2_0001". isAnyDonatePurchased also calls it, but only
     * when donate 1 reads false.
     */
    public static boolean isDonate2Purchased(Context context) {
        if (donate2Loaded) {
            return donate2Purchased;
        }

        final SharedPreferences prefsPrivate = context.getSharedPreferences(
                context.getResources().getString(prefFileNameRes), Context.MODE_PRIVATE);
        donate2Purchased = prefsPrivate.getBoolean("prefpurchaseddonate2", false);
        donate2Loaded = true;
        return donate2Purchased;
    }

    /**
     * Reached from isPurchased with "donate3_0001". isAnyDonatePurchased calls it only when donate
     * 1 and donate 2 both read false.
     */
    public static boolean isDonate3Purchased(Context context) {
        if (donate3Loaded) {
            return donate3Purchased;
        }

        final SharedPreferences prefsPrivate = context.getSharedPreferences(
                context.getResources().getString(prefFileNameRes), Context.MODE_PRIVATE);
        donate3Purchased = prefsPrivate.getBoolean("prefpurchaseddonate3", false);
        donate3Loaded = true;
        return donate3Purchased;
    }

    /**
     * Checked last by isAnyDonatePurchased, so that method loads it only when the first three
     * donate flags are all false.
     */
    public static boolean isDonate4Purchased(Context context) {
        if (donate4Loaded) {
            return donate4Purchased;
        }

        final SharedPreferences prefsPrivate = context.getSharedPreferences(
                context.getResources().getString(prefFileNameRes), Context.MODE_PRIVATE);
        donate4Purchased = prefsPrivate.getBoolean("prefpurchaseddonate4", false);
        donate4Loaded = true;
        return donate4Purchased;
    }

    /**
     * Reached from isPurchased with the purchase key "mp3_0001".
     */
    public static boolean isMp3Purchased(Context context) {
        if (mp3Loaded) {
            return mp3Purchased;
        }

        final SharedPreferences prefsPrivate = context.getSharedPreferences(
                context.getResources().getString(prefFileNameRes), Context.MODE_PRIVATE);
        mp3Purchased = prefsPrivate.getBoolean("prefpurchasedmp3", false);
        mp3Loaded = true;
        return mp3Purchased;
    }

    /**
     * Reached from isPurchased with "noisegate1_0001", although the stored preference name drops
     * the 1.
     */
    public static boolean isNoiseGatePurchased(Context context) {
        if (noiseGateLoaded) {
            return noiseGatePurchased;
        }

        final SharedPreferences prefsPrivate = context.getSharedPreferences(
                context.getResources().getString(prefFileNameRes), Context.MODE_PRIVATE);
        noiseGatePurchased = prefsPrivate.getBoolean("prefpurchasednoisegate", false);
        noiseGateLoaded = true;
        return noiseGatePurchased;
    }

    /**
     * One of three theme pack getters. Each reads only its own key, so owning one pack says
     * nothing about the others.
     */
    public static boolean isThemePack1Purchased(Context context) {
        if (themePack1Loaded) {
            return themePack1Purchased;
        }

        final SharedPreferences prefsPrivate = context.getSharedPreferences(
                context.getResources().getString(prefFileNameRes), Context.MODE_PRIVATE);
        themePack1Purchased = prefsPrivate.getBoolean("prefpurchasedthemepack1", false);
        themePack1Loaded = true;
        return themePack1Purchased;
    }

    public static boolean isThemePack2Purchased(Context context) {
        if (themePack2Loaded) {
            return themePack2Purchased;
        }

        final SharedPreferences prefsPrivate = context.getSharedPreferences(
                context.getResources().getString(prefFileNameRes), Context.MODE_PRIVATE);
        themePack2Purchased = prefsPrivate.getBoolean("prefpurchasedthemepack2", false);
        themePack2Loaded = true;
        return themePack2Purchased;
    }

    /**
     * Reached from isPurchased with "themepack3_0001".
     */
    public static boolean isThemePack3Purchased(Context context) {
        if (themePack3Loaded) {
            return themePack3Purchased;
        }

        final SharedPreferences prefsPrivate = context.getSharedPreferences(
                context.getResources().getString(prefFileNameRes), Context.MODE_PRIVATE);
        themePack3Purchased = prefsPrivate.getBoolean("prefpurchasedthemepack3", false);
        themePack3Loaded = true;
        return themePack3Purchased;
    }

    /**
     * Uses the short vad cache pair. The purchase key that reaches it is
     * "voiceactivitydetect1_0001".
     */
    public static boolean isVoiceActivityDetectPurchased(Context context) {
        if (vadLoaded) {
            return vadPurchased;
        }

        final SharedPreferences prefsPrivate = context.getSharedPreferences(
                context.getResources().getString(prefFileNameRes), Context.MODE_PRIVATE);
        vadPurchased = prefsPrivate.getBoolean("prefpurchasedvoiceactivitydetect", false);
        vadLoaded = true;
        return vadPurchased;
    }

    /**
     * Voice packs 1 and 2 have separate keys and caches, and they are reached by "voicepack1_0001"
     * and "voicepack2_0001" respectively.
     */
    public static boolean isVoicePack1Purchased(Context context) {
        if (voicePack1Loaded) {
            return voicePack1Purchased;
        }

        final SharedPreferences prefsPrivate = context.getSharedPreferences(
                context.getResources().getString(prefFileNameRes), Context.MODE_PRIVATE);
        voicePack1Purchased = prefsPrivate.getBoolean("prefpurchasedvoicepack1", false);
        voicePack1Loaded = true;
        return voicePack1Purchased;
    }

    public static boolean isVoicePack2Purchased(Context context) {
        if (voicePack2Loaded) {
            return voicePack2Purchased;
        }

        final SharedPreferences prefsPrivate = context.getSharedPreferences(
                context.getResources().getString(prefFileNameRes), Context.MODE_PRIVATE);
        voicePack2Purchased = prefsPrivate.getBoolean("prefpurchasedvoicepack2", false);
        voicePack2Loaded = true;
        return voicePack2Purchased;
    }

    /**
     * Waveform packs 1 and 2 are independent flags, reached by "waveformpack1_0001" and
     * "waveformpack2_0001".
     */
    public static boolean isWaveformPack1Purchased(Context context) {
        if (waveformPack1Loaded) {
            return waveformPack1Purchased;
        }

        final SharedPreferences prefsPrivate = context.getSharedPreferences(
                context.getResources().getString(prefFileNameRes), Context.MODE_PRIVATE);
        waveformPack1Purchased = prefsPrivate.getBoolean("prefpurchasedwaveformpack1", false);
        waveformPack1Loaded = true;
        return waveformPack1Purchased;
    }

    public static boolean isWaveformPack2Purchased(Context context) {
        if (waveformPack2Loaded) {
            return waveformPack2Purchased;
        }

        final SharedPreferences prefsPrivate = context.getSharedPreferences(
                context.getResources().getString(prefFileNameRes), Context.MODE_PRIVATE);
        waveformPack2Purchased = prefsPrivate.getBoolean("prefpurchasedwaveformpack2", false);
        waveformPack2Loaded = true;
        return waveformPack2Purchased;
    }

    /**
     * Short-circuits left to right: it returns true at the first purchased donate item and does
     * not call the later donate getters, so their cache pairs may stay unloaded. Example: with
     * only donate 2 stored as true, it loads donate 1 (false), loads donate 2 (true) and returns
     * without reading donate 3 or donate 4.
     */
    public static boolean isAnyDonatePurchased(Context context) {
        return isDonate1Purchased(context)
                || isDonate2Purchased(context)
                || isDonate3Purchased(context)
                || isDonate4Purchased(context);
    }

    /**
     * Writes the flag to the file first and then to the cache, so after this returns the getter
     * answers without a file read. Every setter below uses the same write-then-cache order.
     * Passing false records the item as not purchased rather than removing the key.
     */
    public static void setDonate1Purchased(Context context, boolean purchased) {
        final SharedPreferences prefsPrivate = context.getSharedPreferences(
                context.getResources().getString(prefFileNameRes), Context.MODE_PRIVATE);
        // The editor only stages the change, and the change takes effect on commit.
        SharedPreferences.Editor prefsPrivateEditor = prefsPrivate.edit();

        prefsPrivateEditor.putBoolean("prefpurchaseddonate1", purchased);
        // commit blocks the calling thread until the write to disk finishes, unlike apply.
        prefsPrivateEditor.commit();
        // The cache is set from the argument, not read back from the file. Setting Loaded means a
        // later getter call never replaces this value from disk.
        donate1Purchased = purchased;
        donate1Loaded = true;
    }

    public static void setDonate2Purchased(Context context, boolean purchased) {
        final SharedPreferences prefsPrivate = context.getSharedPreferences(
                context.getResources().getString(prefFileNameRes), Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsPrivateEditor = prefsPrivate.edit();

        prefsPrivateEditor.putBoolean("prefpurchaseddonate2", purchased);
        prefsPrivateEditor.commit();
        donate2Purchased = purchased;
        donate2Loaded = true;
    }

    public static void setDonate3Purchased(Context context, boolean purchased) {
        final SharedPreferences prefsPrivate = context.getSharedPreferences(
                context.getResources().getString(prefFileNameRes), Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsPrivateEditor = prefsPrivate.edit();

        prefsPrivateEditor.putBoolean("prefpurchaseddonate3", purchased);
        prefsPrivateEditor.commit();
        donate3Purchased = purchased;
        donate3Loaded = true;
    }

    public static void setDonate4Purchased(Context context, boolean purchased) {
        final SharedPreferences prefsPrivate = context.getSharedPreferences(
                context.getResources().getString(prefFileNameRes), Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsPrivateEditor = prefsPrivate.edit();

        prefsPrivateEditor.putBoolean("prefpurchaseddonate4", purchased);
        prefsPrivateEditor.commit();
        donate4Purchased = purchased;
        donate4Loaded = true;
    }

    /**
     * setPurchased routes "mp3_0001" here.
     */
    public static void setMp3Purchased(Context context, boolean purchased) {
        final SharedPreferences prefsPrivate = context.getSharedPreferences(
                context.getResources().getString(prefFileNameRes), Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsPrivateEditor = prefsPrivate.edit();

        prefsPrivateEditor.putBoolean("prefpurchasedmp3", purchased);
        prefsPrivateEditor.commit();
        mp3Purchased = purchased;
        mp3Loaded = true;
    }

    /**
     * setPurchased routes "noisegate1_0001" here.
     */
    public static void setNoiseGatePurchased(Context context, boolean purchased) {
        final SharedPreferences prefsPrivate = context.getSharedPreferences(
                context.getResources().getString(prefFileNameRes), Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsPrivateEditor = prefsPrivate.edit();

        prefsPrivateEditor.putBoolean("prefpurchasednoisegate", purchased);
        prefsPrivateEditor.commit();
        noiseGatePurchased = purchased;
        noiseGateLoaded = true;
    }

    public static void setThemePack1Purchased(Context context, boolean purchased) {
        final SharedPreferences prefsPrivate = context.getSharedPreferences(
                context.getResources().getString(prefFileNameRes), Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsPrivateEditor = prefsPrivate.edit();

        prefsPrivateEditor.putBoolean("prefpurchasedthemepack1", purchased);
        prefsPrivateEditor.commit();
        themePack1Purchased = purchased;
        themePack1Loaded = true;
    }

    public static void setThemePack2Purchased(Context context, boolean purchased) {
        final SharedPreferences prefsPrivate = context.getSharedPreferences(
                context.getResources().getString(prefFileNameRes), Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsPrivateEditor = prefsPrivate.edit();

        prefsPrivateEditor.putBoolean("prefpurchasedthemepack2", purchased);
        prefsPrivateEditor.commit();
        themePack2Purchased = purchased;
        themePack2Loaded = true;
    }

    public static void setThemePack3Purchased(Context context, boolean purchased) {
        final SharedPreferences prefsPrivate = context.getSharedPreferences(
                context.getResources().getString(prefFileNameRes), Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsPrivateEditor = prefsPrivate.edit();

        prefsPrivateEditor.putBoolean("prefpurchasedthemepack3", purchased);
        prefsPrivateEditor.commit();
        themePack3Purchased = purchased;
        themePack3Loaded = true;
    }

    /**
     * The dispatch key "voiceactivitydetect1_0001" lands here and updates the vad cache pair.
     */
    public static void setVoiceActivityDetectPurchased(Context context, boolean purchased) {
        final SharedPreferences prefsPrivate = context.getSharedPreferences(
                context.getResources().getString(prefFileNameRes), Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsPrivateEditor = prefsPrivate.edit();

        prefsPrivateEditor.putBoolean("prefpurchasedvoiceactivitydetect", purchased);
        prefsPrivateEditor.commit();
        vadPurchased = purchased;
        vadLoaded = true;
    }

    public static void setVoicePack1Purchased(Context context, boolean purchased) {
        final SharedPreferences prefsPrivate = context.getSharedPreferences(
                context.getResources().getString(prefFileNameRes), Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsPrivateEditor = prefsPrivate.edit();

        prefsPrivateEditor.putBoolean("prefpurchasedvoicepack1", purchased);
        prefsPrivateEditor.commit();
        voicePack1Purchased = purchased;
        voicePack1Loaded = true;
    }

    public static void setVoicePack2Purchased(Context context, boolean purchased) {
        final SharedPreferences prefsPrivate = context.getSharedPreferences(
                context.getResources().getString(prefFileNameRes), Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsPrivateEditor = prefsPrivate.edit();

        prefsPrivateEditor.putBoolean("prefpurchasedvoicepack2", purchased);
        prefsPrivateEditor.commit();
        voicePack2Purchased = purchased;
        voicePack2Loaded = true;
    }

    public static void setWaveformPack1Purchased(Context context, boolean purchased) {
        final SharedPreferences prefsPrivate = context.getSharedPreferences(
                context.getResources().getString(prefFileNameRes), Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsPrivateEditor = prefsPrivate.edit();

        prefsPrivateEditor.putBoolean("prefpurchasedwaveformpack1", purchased);
        prefsPrivateEditor.commit();
        waveformPack1Purchased = purchased;
        waveformPack1Loaded = true;
    }

    public static void setWaveformPack2Purchased(Context context, boolean purchased) {
        final SharedPreferences prefsPrivate = context.getSharedPreferences(
                context.getResources().getString(prefFileNameRes), Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsPrivateEditor = prefsPrivate.edit();

        prefsPrivateEditor.putBoolean("prefpurchasedwaveformpack2", purchased);
        prefsPrivateEditor.commit();
        waveformPack2Purchased = purchased;
        waveformPack2Loaded = true;
    }

    /**
     * Mirror of isPurchased for writes: it checks the same keys in the same order and routes each
     * to its item setter, which persists the flag and refreshes the cache. Example:
     * setPurchased(ctx, "themepack2_0001", true) commits prefpurchasedthemepack2 = true, and
     * isThemePack2Purchased then returns true without reading the file. A null key throws
     * NullPointerException on the first equals.
     */
    public static void setPurchased(Context context, String purchaseKey, boolean purchased) {
        if (purchaseKey.equals("mp3_0001")) {
            setMp3Purchased(context, purchased);
        } else if (purchaseKey.equals("themepack1_0001")) {
            setThemePack1Purchased(context, purchased);
        } else if (purchaseKey.equals("themepack2_0001")) {
            setThemePack2Purchased(context, purchased);
        } else if (purchaseKey.equals("themepack3_0001")) {
            setThemePack3Purchased(context, purchased);
        } else if (purchaseKey.equals("outgoingcallrecorder_0001")) {
            setOutgoingCallRecorderPurchased(context, purchased);
        } else if (purchaseKey.equals("voicepack1_0001")) {
            setVoicePack1Purchased(context, purchased);
        } else if (purchaseKey.equals("voicepack2_0001")) {
            setVoicePack2Purchased(context, purchased);
        } else if (purchaseKey.equals("noisegate1_0001")) {
            setNoiseGatePurchased(context, purchased);
        } else if (purchaseKey.equals("voiceactivitydetect1_0001")) {
            setVoiceActivityDetectPurchased(context, purchased);
        } else if (purchaseKey.equals("waveformpack1_0001")) {
            setWaveformPack1Purchased(context, purchased);
        } else if (purchaseKey.equals("waveformpack2_0001")) {
            setWaveformPack2Purchased(context, purchased);
        } else if (purchaseKey.equals("donate1_0001")) {
            setDonate1Purchased(context, purchased);
        } else if (purchaseKey.equals("donate2_0001")) {
            setDonate2Purchased(context, purchased);
        } else if (purchaseKey.equals("donate3_0001")) {
            setDonate3Purchased(context, purchased);
        } else if (purchaseKey.equals("donate4_0001")) {
            // There is no final else, so any other key falls through with no write and no
            // exception, leaving every flag unchanged.
            setDonate4Purchased(context, purchased);
        }
    }

    // -------------------------------------------------------------------------
    // Outgoing call recorder.
    // -------------------------------------------------------------------------
    private static boolean outgoingCallPurchased = false;
    /**
     * Follows the same Purchased/Loaded contract as the pairs at the top of the class. Both
     * dispatchers reach it only through the two methods below.
     */
    private static boolean outgoingCallLoaded = false;

    /**
     * Load-once getter like the others, reached from isPurchased with "outgoingcallrecorder_0001".
     */
    public static boolean isOutgoingCallRecorderPurchased(Context context) {
        if (outgoingCallLoaded) {
            return outgoingCallPurchased;
        }
        final SharedPreferences prefsPrivate = context.getSharedPreferences(
                context.getResources().getString(prefFileNameRes), Context.MODE_PRIVATE);
        // Stored in the same preference file as the other items, and an absent key reads as false.
        outgoingCallPurchased = prefsPrivate.getBoolean("prefpurchasedoutgoingcallrecorder", false);
        outgoingCallLoaded = true;
        return outgoingCallPurchased;
    }

    /**
     * Write-then-cache setter for the outgoing call item, routed from setPurchased with the same
     * key as the getter.
     */
    public static void setOutgoingCallRecorderPurchased(Context context, boolean purchased) {
        final SharedPreferences prefsPrivate = context.getSharedPreferences(
                context.getResources().getString(prefFileNameRes), Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsPrivateEditor = prefsPrivate.edit();
        prefsPrivateEditor.putBoolean("prefpurchasedoutgoingcallrecorder", purchased);
        prefsPrivateEditor.commit();
        outgoingCallPurchased = purchased;
        outgoingCallLoaded = true;
    }
}
