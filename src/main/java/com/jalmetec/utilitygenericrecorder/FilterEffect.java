package com.jalmetec.utilitygenericrecorder;

import android.content.Context;

/**
 * Resonant comb filter: y[n] = x[n] + feedback * y[n - delay]. The delay is given in seconds and
 * sets the resonance at 1/delay Hz and its harmonics (0.006 s rings at about 167 Hz). The output
 * is scaled by 1 - feedback, so the resonant peaks stay at unity. History carries over between
 * buffers, per channel of the interleaved audio.
 */
public class FilterEffect {
    private float[] history = null;
    private int position = 0;

    public FilterEffect(Context context, int sampleRate, int channels, float delaySeconds, float feedback) {
        // Sized for these parameters; process resizes it if they change.
        history = new float[historySize(sampleRate, channels, delaySeconds)];
    }

    private static int historySize(int sampleRate, int channels, float delaySeconds) {
        // Delay frames times channels, so history[position] is the same channel delay frames back.
        // 44100 Hz, 0.006 s and stereo give 264 frames, 528 entries.
        return Math.max(1, (int) (sampleRate * delaySeconds)) * Math.max(1, channels);
    }

    public void process(Context context, int sampleRate, int channels, short[] buffer, int bufferLength,
                        int len, float delaySeconds, float feedback) {
        // Recomputed every buffer, so a change in rate or channels also resizes.
        int delay = historySize(sampleRate, channels, delaySeconds);
        // A changed delay starts a new, silent history.
        if (history == null || history.length != delay) {
            history = new float[delay];
            position = 0;
        }
        // feedback must stay below 1 in size for the loop to settle. At 0.5 a steady input is
        // doubled, and the 0.5 scale brings it back to 1.
        float outScale = 1.0f - feedback;
        for (int i = 0; i < len; i++) {
            // history[position] holds the output from exactly delay samples ago.
            float y = buffer[i] + feedback * history[position];
            history[position] = y;
            position++;
            if (position >= delay) position = 0;
            float out = y * outScale;
            // Clamped before the cast, so the narrowing cannot wrap around.
            if (out > Short.MAX_VALUE) out = Short.MAX_VALUE;
            else if (out < Short.MIN_VALUE) out = Short.MIN_VALUE;
            buffer[i] = (short) out;
        }
    }

    public void reset(Context context) {
        // The next process call allocates a new, silent history.
        history = null;
        position = 0;
    }

    public void release(Context context) {
        reset(context);
    }
}
