package com.jalmetec.utilitygenericrecorder;

import android.app.Activity;
import android.media.MediaPlayer;
import android.widget.Button;

/**
 * One "Speak" button: pressed, it plays its voice's sound clips (raw resources) one after another
 * and reads "Stop Speak"; pressed again, or when the last clip ends, it stops and reads "Speak".
 */
public class SpeakToggleButton {
    private final int[] clipResIds;
    private final int buttonId;
    private final String startMsg;
    private final String stopMsg;
    private MediaPlayer player = null;
    private int nextClip = 0;

    private SpeakToggleButton(int[] clipResIds, int buttonId, String startMsg, String stopMsg) {
        this.clipResIds = clipResIds;
        this.buttonId = buttonId;
        this.startMsg = startMsg;
        this.stopMsg = stopMsg;
    }

    public static SpeakToggleButton create(int[] clipResIds, int buttonId, String startMsg, String stopMsg) {
        // A null clip list becomes an empty one, so toggle only resets the label.
        return new SpeakToggleButton(clipResIds == null ? new int[0] : clipResIds, buttonId, startMsg, stopMsg);
    }

    public boolean isActive() {
        // Stays true between clips, because playNext sets the next player before dropping to null
        // at the end.
        return player != null;
    }

    public void toggle(Activity act) {
        if (isActive()) {
            detach(act);
        } else {
            // A new press always starts again from the first clip.
            nextClip = 0;
            playNext(act);
        }
    }

    /** Stops the playing clip, if any, and shows the start text again. */
    public void detach(Activity act) {
        if (player != null) {
            player.release();
            player = null;
        }
        setLabel(act, startMsg);
    }

    public void destroy(Activity act) {
        detach(act);
    }

    private void playNext(final Activity act) {
        // Only one player exists at a time; the finished one is released first.
        if (player != null) {
            player.release();
            player = null;
        }
        if (nextClip >= clipResIds.length) {
            setLabel(act, startMsg);
            return;
        }
        // nextClip advances before create, so a failing clip is skipped rather than retried.
        player = MediaPlayer.create(act, clipResIds[nextClip++]);
        if (player == null) {
            // A clip that cannot be played is skipped.
            playNext(act);
            return;
        }
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Each finished clip starts the next; after the last one, player is null and the
                // label reads startMsg again.
                playNext(act);
            }
        });
        setLabel(act, stopMsg);
        player.start();
    }

    private void setLabel(Activity act, String text) {
        // If the button is not in the current layout, the label is left as it is.
        Button b = (Button) act.findViewById(buttonId);
        if (b != null) {
            b.setText(text);
            b.setContentDescription(text);
        }
    }
}
