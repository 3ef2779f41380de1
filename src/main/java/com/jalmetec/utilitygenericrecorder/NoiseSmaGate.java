package com.jalmetec.utilitygenericrecorder;

import android.content.Context;

/**
 * Soft noise gate. A peak envelope of the audio (full scale 1.0) is compared with the threshold:
 * above it the gain moves towards 1, below it towards the floor gain, with attack and release of
 * 5 ms and 80 ms times the given scales. The output gain is applied last.
 */
public class NoiseSmaGate {
    private float envelope = 0.0f;
    private float gain = 1.0f;

    public NoiseSmaGate(Context context, int sampleRate, int channels, float threshold, float floorGain, int bufferSize) {
    }

    public void apply(Context context, int sampleRate, int channels, short[] buffer, int bufferLength, int len,
                      float threshold, float floorGain, float attackScale, float releaseScale, float outputGain) {
        if (channels < 1) channels = 1;
        // One-pole coefficient per frame; at 48000 Hz with scale 1 the attack spans 240 frames, so
        // it is exp(-1/240), about 0.9958.
        float attack = (float) Math.exp(-1.0 / (sampleRate * 0.005f * attackScale));
        float release = (float) Math.exp(-1.0 / (sampleRate * 0.080f * releaseScale));
        // Steps one frame of all channels at a time; a trailing partial frame is left unchanged.
        for (int i = 0; i + channels <= len; i += channels) {
            float peak = 0.0f;
            for (int c = 0; c < channels; c++) {
                peak = Math.max(peak, Math.abs(buffer[i + c]) / 32768.0f);
            }
            // The envelope jumps up to a new peak at once and only decays at the release rate.
            envelope = peak > envelope ? peak : release * envelope + (1.0f - release) * peak;
            float target = envelope >= threshold ? 1.0f : floorGain;
            // Gain rises at the attack rate and falls at the release rate.
            float coeff = target > gain ? attack : release;
            gain = coeff * gain + (1.0f - coeff) * target;
            for (int c = 0; c < channels; c++) {
                float v = buffer[i + c] * gain * outputGain;
                // Clamp before the cast, because values past the short range would wrap.
                buffer[i + c] = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, v));
            }
        }
    }

    public void release(Context context) {
        envelope = 0.0f;
        gain = 1.0f;
    }
}
