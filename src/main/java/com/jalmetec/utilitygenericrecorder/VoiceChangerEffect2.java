/*
 * Runs a buffer of 16-bit PCM through pitch shifting, distortion, filtering and a final 0.7 scale,
 * in that order. The constructor builds the two settings objects and loads their values, then
 * creates the pitch and filter stages for the given sample rate, channels and length. reset hands
 * each stage its teardown call and nulls it; after that processShorts skips pitch and filtering
 * and uses 1.0 for both ratios, but distortion and scaling still run.
 */
package com.jalmetec.utilitygenericrecorder;

import android.content.Context;

public class VoiceChangerEffect2 extends AudioEffect {

    public VoiceChangerEffect2(Context context, int sampleRate, int channels, int length) {
        super(context);

        if (gainStage == null) {
            gainStage = new KylorenPitchPrefs(context);
            if (gainStage != null) {
                gainStage.loadKylorenPitch(context);
            }
        }

        if (toneStage == null) {
            toneStage = new VoiceChangerSettings(context);
            if (toneStage != null) {
                toneStage.loadNoiseLevel(context);
            }
        }

        pitchStage = new PitchShifter(context, sampleRate, channels, length);
        filterStage = new FilterEffect(context, sampleRate, channels, 0.01f, 0.45f);
    }

    KylorenPitchPrefs gainStage = null;
    VoiceChangerSettings toneStage = null;

    @Override
    public void reset(Context context) {

        if (pitchStage != null) {
            pitchStage.reset(context);
        }
        pitchStage = null;

        if (filterStage != null) {
            filterStage.release(context);
        }
        filterStage = null;

        if (gainStage != null) {
            gainStage.attach(context);
        }
        gainStage = null;

        if (toneStage != null) {
            toneStage.release(context);
        }
        toneStage = null;

    }

    private PitchShifter pitchStage = null;
    private FilterEffect filterStage = null;

    @Override
    public int processShorts(
            Context context,
            int sampleRate,
            int channels,
            short[] pcm,
            int bufferLength,
            int length) {

        // Without a pitch stage the input length passes unchanged to the later stages; with one,
        // its returned count is used by every later stage and returned.
        int out = length;

        // 0) Read the pitch ratio for the pitch stage
        float mainGain = 1.0f;
        if (gainStage != null) {
            mainGain = gainStage.getPitchRatio(context);
        }

        // 0.5) Read the tone ratio, which scales the distortion amount
        float brightness = 1.0f;
        if (toneStage != null) {
            brightness = toneStage.getNoiseLevelRatio(context);
        }


        // 1) Pitch stage
        if (pitchStage != null) {
            out = pitchStage.shiftPitch(context, sampleRate, channels, pcm, bufferLength, length, mainGain);
        }

        // 2) Distortion stage
        final float drive = 0.12f;
        // The distortion amount is 0.12 times the tone ratio, so a ratio of 1.5 gives 0.18.
        DistortionEffect.process(context, sampleRate, channels, pcm, bufferLength, out, drive * brightness);

        // 3) Filter stage
        if (filterStage != null) {
            // Passes the same 0.01 and 0.45 values the constructor used.
            filterStage.process(context, sampleRate, channels, pcm, bufferLength, out, 0.01f, 0.45f);
        }

        // 4) Scale the output down
        SampleScaler.scale(pcm, out, 0.7f);


        return out;
    }

}
