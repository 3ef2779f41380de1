/*
 * Runs a 16-bit sample buffer through a fixed chain in place: a PitchShifter stage driven by a
 * ratio from PitchEffect, then two Compressor stages whose returned gains are multiplied and
 * applied, then a DistortionEffect whose level follows ToneControl's gain, and finally a fixed
 * boost. The constructor builds every stage and primes the static settings of PitchEffect and
 * ToneControl. reset releases and nulls the instance stages. After that, processShorts skips those
 * stages but still runs the distortion and the final scaling.
 */
package com.jalmetec.utilitygenericrecorder;

import android.content.Context;

public class ChainedVoiceEffect extends AudioEffect {
    PitchEffect levelControl = null;
    ToneControl toneControl = null;
    private PitchShifter ringModulator = null;
    private Compressor formantFilterLeft = null;
    private Compressor formantFilterRight = null;


    public ChainedVoiceEffect(Context ctx, int sampleRate, int channelCount, int maxFrames) {
        super(ctx);

        if((levelControl = new PitchEffect(ctx)) != null) {
            PitchEffect.preload(ctx);
        }
        if((toneControl = new ToneControl(ctx)) != null) {
            ToneControl.init(ctx);
        }
        ringModulator = new PitchShifter(ctx, sampleRate, channelCount, maxFrames);
        formantFilterLeft = new Compressor(ctx, 4000, 6000, sampleRate, channelCount, maxFrames);
        formantFilterRight = new Compressor(ctx, 4000, 6000, sampleRate, channelCount, maxFrames);
    }

    @Override
    public void reset(Context activityCtx) {
        if(ringModulator != null) {
            ringModulator.reset(activityCtx);
        }
        ringModulator = null;

        if(formantFilterLeft != null) {
            formantFilterLeft.release(activityCtx);
        }
        formantFilterLeft = null;

        if(formantFilterRight != null) {
            formantFilterRight.release(activityCtx);
        }
        formantFilterRight = null;

        if(levelControl != null) {
            levelControl.release(activityCtx);
        }
        levelControl = null;

        if(toneControl != null) {
            toneControl.release(activityCtx);
        }
        toneControl = null;
    }

    @Override
    public int processShorts(Context activityCtx, int sampleRate, int channelCount,
                             short[] buffer, int bufferLength, int validShortCount) {
        int outValidShorts;
        float levelGain = 1.0f;
        float toneGain = 1.0f;
        float gainL, gainR;


        // levelGain and toneGain stay at 1.0 once reset has nulled the matching field.
        if (levelControl != null)
        {
            levelGain = PitchEffect.getPitchRatio(activityCtx);
        }
        if (toneControl != null)
        {
            toneGain = ToneControl.getGain(activityCtx);
        }
        outValidShorts = validShortCount;
        if(ringModulator != null) {
            // The shift can change how many shorts are valid, so every later stage uses
            // outValidShorts rather than validShortCount.
            outValidShorts = ringModulator.shiftPitch(activityCtx, sampleRate, channelCount,
                    buffer, bufferLength, validShortCount, levelGain);
        }
        if(formantFilterLeft != null) {
            // Both compressors see the same buffer and parameters, and their gains are multiplied
            // before a single scaling pass, for example 0.8 and 0.9 give 0.72. The right one
            // contributes only when the left one exists.
            gainL = 1.0f *  formantFilterLeft.filterShortChannels(activityCtx, 4000, 6000, sampleRate,
                    channelCount, buffer, bufferLength, outValidShorts,
                    0.0, 1.5625, 0.0);
            if(formantFilterRight != null) {
                gainR = formantFilterRight.filterShortChannels(activityCtx, 4000, 6000, sampleRate,
                        channelCount, buffer, bufferLength, outValidShorts,
                        0.0, 1.5625, 0.0);
                gainL *= gainR;
            }
            if(gainL != 1.0f) {
                SampleScaler.scale(buffer, outValidShorts, gainL);
            }
        }
        // The distortion level is the tone gain times 0.12, so a gain of 1.0 gives 0.12.
        DistortionEffect.process(activityCtx, sampleRate, channelCount,
                buffer, bufferLength, outValidShorts,
                toneGain * 0.12f);
        SampleScaler.scale(buffer, outValidShorts, 2.5f);
        return outValidShorts;
    }
}
