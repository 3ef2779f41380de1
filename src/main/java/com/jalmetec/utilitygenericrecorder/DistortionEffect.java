package com.jalmetec.utilitygenericrecorder;

import android.content.Context;

/**
 * Soft-clipping wave shaper y = (1+k)x / (1+k|x|) with k = 2a/(1-a), where a is the distortion
 * amount: 0 leaves the audio as it is, and values towards 1 flatten it into a square wave. Peaks
 * stay at full scale, so the shaper adds harmonics without clipping.
 */
public class DistortionEffect {

    public static void process(Context context, int sampleRate, int channels, short[] buffer,
                               int bufferLength, int len, float amount) {
        if (amount <= 0.0f) return;
        // Capped so k stays finite: amount 1 would divide by zero. At 0.5, k = 2, and x = 0.5
        // gives y = 0.75.
        if (amount > 0.99f) amount = 0.99f;
        float k = 2.0f * amount / (1.0f - amount);
        for (int i = 0; i < len; i++) {
            float x = buffer[i] / 32768.0f;
            float y = (1.0f + k) * x / (1.0f + k * Math.abs(x));
            // Clamped before the cast, so the narrowing cannot wrap around.
            buffer[i] = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, y * 32768.0f));
        }
    }
}
