/*
 * Overlay view that can swallow pointer input: while interactive is false, touch and hover events
 * are consumed and go no further. Its dispatchPopulateAccessibilityEvent always reports the event
 * as handled.
 */
package com.jalmetec.mp3.audio.recorder;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

public class DimScreenOverlayView extends View {
    /**
     * Defaults to true, so the view behaves as a normal view until setInteractive(false) is
     * called.
     */
    private boolean interactive = true;

    public DimScreenOverlayView(Context context) {
        this(context, null, 0);
    }

    public void setInteractive(boolean interactive) {
        this.interactive = interactive;
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        return true; // Stop the event from being dispatched back to a node.
    }

    @Override
    public boolean onHoverEvent(MotionEvent event) {
        // Hover events are also consumed on platform versions below Ice Cream Sandwich, whatever
        // the flag says.
        if (!interactive || Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            return true;
        return super.onHoverEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!interactive)
            return true;
        return super.onTouchEvent(event);
    }

    public DimScreenOverlayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DimScreenOverlayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
    }
}
