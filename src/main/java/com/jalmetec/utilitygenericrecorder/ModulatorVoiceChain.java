/*
 * Chains pitch shifting, a LimiterEffect stage and a filter into one voice effect that works on
 * buffers of 16-bit samples. DalekPitch and DalekModulator supply the ratios read on each
 * processShorts call; the constructor preloads both and builds the other stages. After reset every
 * field is null, so processShorts then leaves the samples untouched and returns count as given.
 */
package com.jalmetec.utilitygenericrecorder;

import android.content.Context;

public class ModulatorVoiceChain extends AudioEffect{
    DalekPitch volumeEffect = null;
    DalekModulator modulatorEffect = null;
    private PitchShifter chorusEffect = null;
    private FilterEffect filterEffect = null;
    private LimiterEffect ringEffect = null;

    public ModulatorVoiceChain(Context context, int rate, int channels, int buffer) {
        super(context);
        volumeEffect = new DalekPitch(context);
        if (volumeEffect != null) {
            DalekPitch.preloadPitch(context);
        }

        modulatorEffect = new DalekModulator(context);
        if (modulatorEffect != null) {
            DalekModulator.preload(context);
        }

        chorusEffect = new PitchShifter(context, rate, channels, buffer);

        filterEffect = new FilterEffect(context, rate, channels, 0.010f, 0.45f);

        ringEffect = new LimiterEffect(context, rate, channels, buffer);
    }

    @Override
    public void reset(Context context) {
        if(chorusEffect != null){
            chorusEffect.reset(context);
        }
        chorusEffect = null;

        if(filterEffect != null){
            filterEffect.release(context);
        }
        filterEffect = null;

        if(ringEffect != null){
            ringEffect.release(context);
        }
        ringEffect = null;

        if(volumeEffect != null){
            volumeEffect.release(context);
        }
        volumeEffect = null;

        if(modulatorEffect != null){
            modulatorEffect.init(context);
        }
        modulatorEffect = null;
    }

    @Override
    public int processShorts(Context context, int sampleRate, int channels, short[] inputBuffer, int bufferLength, int count) {

        // The DalekPitch multiplier drives the pitch shift; without that holder the factor stays
        // 1.0.
        float chorusFactor = 1.0f;
        if(volumeEffect != null) {
            chorusFactor = DalekPitch.pitchMultiplier(context);
        }

        float ringFactor = 1.0f;
        if(modulatorEffect != null) {
            ringFactor = DalekModulator.getModulatorRatio(context);
        }

        if(chorusEffect != null) {
            // Runs first because it can change the sample count, and the stages after it use the
            // returned count.
            count = chorusEffect.shiftPitch(context, sampleRate, channels, inputBuffer, bufferLength, count, chorusFactor);
        }

        if(ringEffect != null) {
            // The first parameter scales with the modulator ratio: a ratio of 1.0 passes 50.0, and
            // a ratio of 0.5 passes 25.0.
            ringEffect.process(context, sampleRate, channels, inputBuffer, bufferLength, count, 50.0f * ringFactor, 1.0f);
        }

        if(filterEffect != null) {
            filterEffect.process(context, sampleRate, channels, inputBuffer, bufferLength, count, 0.010f, 0.45f);
        }

        return count;
    }

}
