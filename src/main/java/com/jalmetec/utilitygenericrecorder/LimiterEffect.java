package com.jalmetec.utilitygenericrecorder;

import android.content.Context;

/**
 * Ring modulator: multiplies the audio by a sine of the given frequency. depth 1 gives the full
 * ring modulation (x * sin), depth 0 leaves the audio as it is. The phase runs on across buffers,
 * and every channel of a frame gets the same carrier value.
 */
public class LimiterEffect {
    private double phase = 0.0;

    public LimiterEffect(Context context, int sampleRate, int channels, int bufferSize) {
    }

    public void process(Context context, int sampleRate, int channels, short[] buffer,
                        int bufferLength, int len, float frequency, float depth) {
        if (channels < 1) channels = 1;
        // sampleRate must be above 0.
        double step = 2.0 * Math.PI * frequency / sampleRate;
        // Only whole frames are changed; a partial frame at the end stays as it is.
        for (int i = 0; i + channels <= len; i += channels) {
            // The carrier runs from 1 - 2*depth up to 1; depth 0.5 gives 0 to 1, and depth 1 gives
            // -1 to 1.
            float carrier = (float) ((1.0 - depth) + depth * Math.sin(phase));
            for (int c = 0; c < channels; c++) {
                // With depth in 0..1 the carrier is at most 1 in size, so the product fits a
                // short; the cast truncates toward zero.
                buffer[i + c] = (short) (buffer[i + c] * carrier);
            }
            phase += step;
            // Wrapping keeps the phase small, so sin stays precise over long runs.
            if (phase > 2.0 * Math.PI) phase -= 2.0 * Math.PI;
        }
    }

    public void reset(Context context) {
        phase = 0.0;
    }

    public void release(Context context) {
        reset(context);
    }
}
