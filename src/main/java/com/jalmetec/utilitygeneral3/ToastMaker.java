package com.jalmetec.utilitygeneral3;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.Toast;

import java.util.HashSet;
import java.util.Set;

/**
 * Shows toasts one after another: each waits its delay after the toast queued before it has had
 * its time on screen, so a series of messages is read in order.
 */
public class ToastMaker {
    private static final long SHORT_MS = 2000;
    private static final long LONG_MS = 3500;

    private static Handler mainHandler = null;
    /**
     * Every handler used is remembered, so clearQueue can remove the waiting toasts from each one.
     */
    private static final Set<Handler> usedHandlers = new HashSet<>();
    /**
     * One token marks every queued toast, so clearing drops only these and leaves the handler's
     * other callbacks.
     */
    private static final Object queueToken = new Object();
    /**
     * Uptime when the last queued toast leaves the screen; 0 means the queue is empty.
     */
    private static long queueFreeAt = 0;
    private static Toast current = null;

    /**
     * The handler runs the toasts; null uses one on the main thread, so services and receivers
     * may call this too.
     */
    public static void show(final Context context, final String message, final int duration, long delayMs, Handler handler) {
        if (context == null || message == null) return;
        Handler h = handlerOf(handler);
        usedHandlers.add(h);
        // uptimeMillis is the clock postAtTime runs on.
        long now = SystemClock.uptimeMillis();
        // A negative delay counts as 0. With queueFreeAt 5000, now 4000 and delay 500, the toast
        // shows at 5500; a short one frees the queue at 7500.
        long at = Math.max(now, queueFreeAt) + Math.max(delayMs, 0);
        queueFreeAt = at + (duration == Toast.LENGTH_LONG ? LONG_MS : SHORT_MS);
        // A waiting toast holds the application context and not an activity.
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        h.postAtTime(new Runnable() {
            @Override
            public void run() {
                current = Toast.makeText(appContext, message, duration);
                current.show();
            }
        }, queueToken, at);
    }

    /** Drops the toasts still waiting and hides the one on screen. */
    public static void clearQueue(Context context, Handler handler) {
        for (Handler h : usedHandlers) {
            h.removeCallbacksAndMessages(queueToken);
        }
        usedHandlers.clear();
        if (current != null) current.cancel();
        current = null;
        // Resetting lets the next toast show after only its own delay.
        queueFreeAt = 0;
    }

    private static Handler handlerOf(Handler handler) {
        if (handler != null) return handler;
        if (mainHandler == null) mainHandler = new Handler(Looper.getMainLooper());
        return mainHandler;
    }
}
