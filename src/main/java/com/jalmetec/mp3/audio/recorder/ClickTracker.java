package com.jalmetec.mp3.audio.recorder;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.jalmetec.utilitygenericrecorder.PreferenceUtils;

/**
 * Dims the main screen with a dark overlay: at once while the phone is held to the ear (ear detect
 * with screen dimming; the overlay then also takes the touches, so the cheek presses nothing), and
 * after the set idle seconds (timeout dimming). A click, key or touch brightens it again and starts
 * the idle time anew; the tap that brightens a dimmed screen does nothing else (ActionGuard).
 */
public class ClickTracker {
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static Runnable idleDim = null;
    private static DimScreenOverlayView overlay = null;
    // True while the click being handled has just brightened the dimmed screen.
    static boolean wokeScreen = false;

    /**
     * Holds no state. All fields and work are static, shared by every instance.
     */
    public ClickTracker(Activity activity, PreferenceUtils settings) {
    }

    /**
     * Removes the overlay and stops the idle time. The woke flag is left as it is.
     */
    public void release(Activity activity) {
        unregister(activity, null);
    }

    /** A click, key or touch. Near the ear the screen stays dim. */
    public static void trackClick(Activity activity, PreferenceUtils settings) {
        // Near the ear the overlay must stay up and keep taking touches. So a touch there neither
        // brightens the screen nor restarts the idle time.
        if (MainActivity.proximityState == MainActivity.ProximityState.NEAR) return;
        // Must be set before unregister removes the overlay. A click that finds the screen dimmed
        // is marked, so ActionGuard blocks its action.
        wokeScreen = overlay != null;
        unregister(activity, settings);
        register(activity, settings);
    }

    /** The phone came to the ear: dims at once, with the brightness set for ear detect. */
    public static void start(Activity activity, PreferenceUtils settings) {
        cancelIdleDim();
        // Passes false, unlike the timeout dim, which passes true.
        dim(activity, PreferenceUtils.getEarDetectDimScreenBrightness(settings), false);
    }

    /** Starts the idle time after which the screen dims, when timeout dimming is on. */
    public static void register(final Activity activity, final PreferenceUtils settings) {
        cancelIdleDim();
        if (!PreferenceUtils.getTimeoutDimScreen(settings)) return;
        idleDim = new Runnable() {
            @Override
            public void run() {
                // Cleared first, so a later cancelIdleDim does not try to remove a runnable that
                // already ran.
                idleDim = null;
                dim(activity, PreferenceUtils.getTimeoutDimScreenBrightness(settings), true);
            }
        };
        // Seconds are turned into milliseconds as a long: 30 s gives 30000 ms.
        handler.postDelayed(idleDim, PreferenceUtils.getTimeoutDimScreenSeconds(settings) * 1000L);
    }

    /** Stops the idle time and brightens the screen. */
    public static void unregister(Activity activity, PreferenceUtils settings) {
        cancelIdleDim();
        if (overlay != null) {
            ((ViewGroup) overlay.getParent()).removeView(overlay);
            overlay = null;
        }
    }

    public static void reset(PreferenceUtils settings) {
        cancelIdleDim();
        // Leaves any overlay in place. Only the idle time and the woke flag are reset.
        wokeScreen = false;
    }

    private static void cancelIdleDim() {
        if (idleDim != null) handler.removeCallbacks(idleDim);
        idleDim = null;
    }

    // Level 0 is the darkest, 4 the lightest.
    private static void dim(Activity activity, int brightnessLevel, boolean interactive) {
        // One overlay is reused. A second dim only changes its color and touch mode.
        if (overlay == null) {
            overlay = new DimScreenOverlayView(activity);
            activity.addContentView(overlay, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        overlay.setInteractive(interactive);
        // Alpha drops by 40 per level: level 0 gives 255 (opaque black), level 4 gives 95.
        overlay.setBackgroundColor(Color.argb(255 - brightnessLevel * 40, 0, 0, 0));
    }
}
