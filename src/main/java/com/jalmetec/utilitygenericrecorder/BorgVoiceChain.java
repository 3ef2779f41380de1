/*
 * Builds one voice effect from several stages and runs each buffer of 16-bit samples through them.
 * The constructor creates every stage and preloads the two setting holders. processShorts reads
 * their ratios on each call, then compresses, pitch-shifts, filters and finally doubles the
 * samples. reset releases each stage and sets its field to null, after which processShorts skips
 * every stage except the final gain of 2.
 */
package com.jalmetec.utilitygenericrecorder;

import android.content.Context;

public class BorgVoiceChain extends AudioEffect{
    CaptainPhasePitch volumeEffect = null;
    CaptainPhasmaPreferences echoEffect = null;
    private PitchShifter chorusEffect = null;
    private FilterEffect filterEffect = null;
    private Compressor distortionEffect = null;

    public BorgVoiceChain(Context context, int rate, int channels, int buffer) {
        super(context);
        volumeEffect = new CaptainPhasePitch(context);
        if (volumeEffect != null) {
            CaptainPhasePitch.preload(context);
        }

        echoEffect = new CaptainPhasmaPreferences(context);
        if (echoEffect != null) {
            CaptainPhasmaPreferences.loadModulation(context);
        }

        chorusEffect = new PitchShifter(context, rate, channels, buffer);

        filterEffect = new FilterEffect(context, rate, channels, 0.006f, 0.75f);

        distortionEffect = new Compressor(context, rate, channels, buffer);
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

        if(distortionEffect != null){
            distortionEffect.release(context);
        }
        distortionEffect = null;

        if(volumeEffect != null){
            volumeEffect.init(context);
        }
        volumeEffect = null;

        if(echoEffect != null){
            echoEffect.release(context);
        }
        echoEffect = null;
    }

    @Override
    public int processShorts(Context context, int sampleRate, int channels, short[] inputBuffer, int bufferLength, int count) {

        // The CaptainPhasePitch ratio defaults to 1.0 and is passed below as the pitch-shift
        // factor.
        float volumeFactor = 1.0f;
        if(volumeEffect != null) {
            volumeFactor = CaptainPhasePitch.getPitchRatio(context);
        }

        float echoFactor = 1.0f;
        if(echoEffect != null) {
            echoFactor = CaptainPhasmaPreferences.getModulationRatio(context);
        }

        if(distortionEffect != null) {
            double attackMs = 0.0;
            double releaseMs = 0.64f;
            // 5 * 5 / 16 gives a threshold of 1.5625.
            double threshold = 5.0 * 5.0 / 16.0;
            float beforeScale = 1.0f;
            // filterShort returns a gain for the block, which is applied only when it differs from
            // 1.0, saving a pass over the samples.
            float afterScale = distortionEffect.filterShort(context, sampleRate, channels, inputBuffer, bufferLength
                    , count, attackMs, releaseMs, threshold) * beforeScale;
            if(afterScale != 1.0f) {
                // Scales the first count samples.
                SampleScaler.scale(inputBuffer, count, afterScale);
            }
        }

        if(chorusEffect != null) {
            // Pitch shifting may change how many samples are valid, so the filter and the final
            // gain use the returned count.
            count = chorusEffect.shiftPitch(context, sampleRate, channels, inputBuffer, bufferLength, count, volumeFactor);
        }

        // The cutoff follows the modulation ratio: a ratio of 2.0 makes it 0.012, and without that
        // setting holder it stays 0.006.
        float cutoff = 0.006f * echoFactor;
        float resonance = 0.75f;
        if(filterEffect != null) {
            filterEffect.process(context, sampleRate, channels, inputBuffer, bufferLength, count, cutoff, resonance);
        }

        SampleScaler.scale(inputBuffer, count, 2.0f);

        return count;
    }

}
