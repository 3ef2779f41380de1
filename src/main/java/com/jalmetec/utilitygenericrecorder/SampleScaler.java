package com.jalmetec.utilitygenericrecorder;

/**
 * Multiplies the first len samples of a buffer by a factor in place, clamping to the sample range.
 */
public class SampleScaler {

    /**
     * len must not exceed buffer.length. With factor 2, a sample of 20000 becomes 40000 and is
     * clamped to 32767.
     */
    public static void scale(short[] buffer, int len, float factor) {
        for (int i = 0; i < len; i++) {
            float v = buffer[i] * factor;
            // Clamp before the cast, because a value past 32767 would wrap when cast to short.
            if (v > Short.MAX_VALUE) v = Short.MAX_VALUE;
            else if (v < Short.MIN_VALUE) v = Short.MIN_VALUE;
            buffer[i] = (short) v;
        }
    }

    /**
     * Float samples are kept within -1.0..1.0.
     */
    public static void scale(float[] buffer, int len, float factor) {
        for (int i = 0; i < len; i++) {
            float v = buffer[i] * factor;
            // With factor 2, a sample of 0.7 becomes 1.4 and is stored as 1.0.
            if (v > 1.0f) v = 1.0f;
            else if (v < -1.0f) v = -1.0f;
            buffer[i] = v;
        }
    }
}
