/*
 * Maps a call reset-type code to its display strings, a button drawable and its setup notes, and
 * caches the selected code in static fields backed by a shared-preferences file. Every lookup
 * first normalizes the code, so a code outside resetCodes is treated as 0 and gets the default
 * branch. loadResetType reads the preference only on the first call and returns the cache after
 * that. saveResetType writes the preference and refreshes the cache, so a later load returns the
 * saved code without reading the file again.
 */
package com.jalmetec.utilitygenericrecorder;

import android.content.Context;
import android.content.SharedPreferences;

public class CallResetType {
    /**
     * Cached code; valid only once typeLoaded is true.
     */
    private static int activeType;
    /**
     * Set by the first load or by any save; it stays true for the life of the process.
     */
    private static boolean typeLoaded;
    private static final int prefFileResId = R.string.preffilelocal;
    /**
     * The allowed codes in their list order, where index and code differ: code 4 sits at index 3
     * and code 3 at index 4. Only these six values survive normalization; 5 and any other value
     * become 0.
     */
    private static final int[] resetCodes = {
            0, 1, 2, 4, 3, 6
    };

    public CallResetType(Context context) {
        // not used
    }

    /**
     * Linear search for the code's position, e.g. code 4 gives 3 and code 6 gives 5. An unknown
     * code returns 0, the same as code 0.
     */
    public static int indexForCode(int codeValue) {
        for (int i = 0; i < resetCodes.length; i++) {
            if (codeValue == resetCodes[i]) {
                return i;
            }
        }

        return 0;
    }

    /**
     * Clamps the index to the array bounds instead of throwing, e.g. -2 gives code 0 and 9 gives
     * the last code, 6.
     */
    public static int codeForIndex(int index) {
        if (index < 0) {
            index = 0;
        } else if (index >= resetCodes.length) {
            index = resetCodes.length - 1;
        }

        return resetCodes[index];
    }

    public static int typeCount() {
        return resetCodes.length;
    }

    /**
     * The long label for the normalized code. Any code that normalizes to 0 gets "Default".
     */
    public static String describeResetType(int codeValue) {
        int normalized = normalizeType(codeValue);
        switch (normalized) {
            case 0:
            default:
                return "Reset Type: Default";
            case 1:
                return "Reset Type: Samsung E7";
            case 2:
                return "Reset Type: Nexus/Pixel";
            case 3:
                return "Reset Type: Moto pre-6.0";
            case 4:
                return "Reset Type: Moto 6.0";
            case 5:
                return "Reset Type: Galaxy Note 8";
            case 6:
                return "Reset Type: Nokia 6, 8";
        }
    }

    /**
     * Shorter label for the same codes; the context is not read.
     */
    public static String resetLabel(Context context, int codeValue) {
        int normalized = normalizeType(codeValue);
        switch (normalized) {
            case 0:
            default:
                return "Reset: Default";
            case 1:
                return "Reset: Samsung E7";
            case 2:
                return "Reset: Nexus";
            case 3:
                return "Reset: Moto pre-6.0";
            case 4:
                return "Reset: Moto 6.0";
            case 5:
                return "Reset: Galaxy Note 8";
            case 6:
                return "Reset: Nokia 6";
        }
    }

    /**
     * Every branch returns the same drawable, so the result does not depend on the code.
     */
    public static int resetDrawable(Context context, int codeValue) {
        int normalized = normalizeType(codeValue);
        switch (normalized) {
            case 0:
            default:
                return R.drawable.roundedview_forbutton;
            case 1:
                return R.drawable.roundedview_forbutton;
            case 2:
                return R.drawable.roundedview_forbutton;
            case 3:
                return R.drawable.roundedview_forbutton;
            case 4:
                return R.drawable.roundedview_forbutton;
            case 5:
                return R.drawable.roundedview_forbutton;
            case 6:
                return R.drawable.roundedview_forbutton;
        }
    }

    /**
     * The notes text for the normalized code. Each text lists the audio source, volume boost and
     * speakerphone values that the type's reset applies.
     */
    public static String resetNotes(int codeValue) {
        int normalized = normalizeType(codeValue);
        switch (normalized) {
            case 0:
            default:
                return "Default works for: LG G series, Galaxy Note / S series.\nNew Android versions make call recording hard on some phones (including Note 8/S8/S7), click Help - Call Record for other app suggestions.\n\nPressing Reset below sets:\nAudio Source for Call - System (default)\nVolume Boost for Call - 1.0 (default)\nSpeakerphone for Call - Off (default)\n\nAlways use only one Call Recorder app to avoid conflicts.\n\nE-mail us using Help - Contact and we will help you set up your device for call recording.";
            case 1:
                return "This setting works for:\nGalaxy E7, Sony Xperia Z3\nUpdate: newer Android versions do not allow use of Audio Source for Call = Voice Call.\n\nPressing Reset below sets:\nAudio Source for Call - Voice Call\nVolume Boost for Call - 1.0 (default)\nSpeakerphone for Call - Off (default)\n\nE-mail us using Help - Contact and we will help you set up your device for call recording.";
            case 2:
                return "This setting works for phones which need speakerphone to record: Nexus 4, 5, 6 and Google Pixel\n\nPressing Reset below sets:\nAudio Source for Call - System (default)\nVolume Boost for Call - 8.0\nSpeakerphone for Call - On\nDuring call, press Volume Down to set in-call speakerphone volume to minimum (Android remembers this, even after reboot).  Speakerphone is used, but will not disturb your phone calls, and will give good recordings.\n\nNexus 4, 5, 6P, Google Pixel with Wired Headset will sometimes also work (without needing speakerphone).";
            case 3:
                return "Moto G running Android 5 requires speakerphone, and needs top microphone (since Moto G speakerphone uses bottom speaker which is too close to bottom microphone).\n\nPressing Reset below sets:\nAudio Source for Call - Camcorder (top)\nVolume Boost for Call - 8.0\nSpeakerphone for Call - On\nMake test call and press Volume Down to set in-call speakerphone volume to minimum (Android remembers this, even after reboot).  Speakerphone is used, but will not disturb your phone calls, and will give good recordings.";
            case 4:
                return "Moto G running Android 6.0 can record phone calls.  Update to latest Android (and Factory Reset for stability).  For Moto G running Android 5.0, try the other Moto setting.\n\nPressing Reset below sets:\nAudio Source for Call - Camcorder (top)\nVolume Boost for Call - 8.0\nSpeakerphone for Call - Off (default)";
            case 5:
                return "Samsung Galaxy S7 with newer Android updates, and S8 and Note 8 seem to restrict recording.\nClick Help - Call Record - for links to Boldbeast or ACR call recorder apps which use a hack which may work.  Note: for Note 8 you may have to disable 'Knox'.\n\nPressing Reset below sets:\nAudio Source for Call - Communication\nVolume Boost for Call - 1.0 (default)\nSpeakerphone for Call - Off (default)\n\nE-mail us using Help - Contact and we will help you set up your device for call recording.";
            case 6:
                return "Nokia 6 (TA-1033) running Oreo 8.1 - working (with/without headset plugged in, and with Bluetooth headset SONY MDR-AS700BT).\nNokia 6.1 running Oreo 8.1 - working.\nNokia 6.1 (TA-1043) running Pie 9.0 - not working\nNokia 6.1 Plus running Oreo 9.0 - working\nNokia 8.1 running Pie 9.0 - working (with/without wired headset, and with Bluetooth headset Sony MDR-AS700BT)\n\nPressing Reset below sets:\nAudio Source for Call - Normal\nVolume Boost for Call - 1.0 (default)\nSpeakerphone for Call - Off (default)\n(same for with/without headset)";
        }
    }

    /**
     * Returns the code unchanged when it is in resetCodes, otherwise resetCodes[0], e.g. 4 gives
     * 4, while 5 and -1 give 0.
     */
    private static int normalizeType(int codeValue) {
        for (int i = 0; i < resetCodes.length; i++) {
            if (codeValue == resetCodes[i]) {
                return codeValue;
            }
        }

        return resetCodes[0];
    }

    /**
     * On the first call reads the stored code through PrefsReader and normalizes it, so a stored 5
     * still comes back as 0. Later calls return the cached value without touching preferences.
     */
    public static int loadResetType(Context context) {
        if (typeLoaded) {
            return activeType;
        }

        // The preference file name comes from a string resource shared with the save path.
        String prefFileName = context.getResources().getString(prefFileResId);
        SharedPreferences prefs = context.getSharedPreferences(prefFileName, Context.MODE_PRIVATE);
        int codeValue = PrefsReader.getIntInRange(prefs, "phonecallresettypescode", 0, 0, 6);
        activeType = normalizeType(codeValue);
        typeLoaded = true;
        return activeType;
    }

    /**
     * Loads the cache ahead of time so later loads skip the preference read.
     */
    public static void preloadResetType(Context context) {
        loadResetType(context);
    }

    /**
     * Normalizes before writing, so an unknown code is stored as 0. The code is stored as a
     * string, and commit writes synchronously. The cache is updated afterwards, so later loads
     * return this value without rereading.
     */
    public static void saveResetType(Context context, int codeValue) {
        int normalized = normalizeType(codeValue);
        String prefFileName = context.getResources().getString(prefFileResId);
        SharedPreferences prefs = context.getSharedPreferences(prefFileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("phonecallresettypescode", String.valueOf(normalized));
        editor.commit();
        activeType = normalized;
        typeLoaded = true;
    }

    public static void update(Context context, boolean flag) {
        // not used
    }

    public void release(Context context) {
        // not used
    }
}
