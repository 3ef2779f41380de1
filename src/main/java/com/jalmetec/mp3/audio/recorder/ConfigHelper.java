package com.jalmetec.mp3.audio.recorder;

import android.app.Activity;
import android.os.Handler;
import android.text.format.DateFormat;
import android.widget.TextView;

import java.util.Date;

/**
 * The clock of the main screen: the time text is renewed every second, and the two buttons over
 * it carry the date and the time as their spoken descriptions.
 */
public class ConfigHelper {
    private static Handler handler = null;
    private static Runnable tick = null;

    public ConfigHelper(Activity activity) {
    }

    public void release(Activity activity) {
        stop();
    }

    public static void bind(Handler uiHandler, final Activity activity, final int textTimeId,
                            final int overlayDateId, final int overlayTimeId) {
        // Stops any earlier clock first, so two ticks never run at once.
        stop();
        handler = uiHandler;
        tick = new Runnable() {
            @Override
            public void run() {
                Date now = new Date();
                String time = DateFormat.getTimeFormat(activity).format(now);
                String date = DateFormat.getLongDateFormat(activity).format(now);
                ((TextView) activity.findViewById(textTimeId)).setText(time);
                // Spoken descriptions follow the shown time each second.
                activity.findViewById(overlayTimeId).setContentDescription(time);
                activity.findViewById(overlayDateId).setContentDescription(date);
                // Reposts itself every 1000 ms until stop removes it.
                handler.postDelayed(this, 1000);
            }
        };
        // The first tick runs at once, so the time shows without a one-second wait.
        tick.run();
    }

    public static void stop() {
        if (handler != null && tick != null) handler.removeCallbacks(tick);
        handler = null;
        tick = null;
    }
}
