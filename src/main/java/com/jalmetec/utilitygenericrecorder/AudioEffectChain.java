/*
 * Runs a fixed chain over a 16-bit sample buffer. It reads a pitch ratio from PitchPreferences and
 * a factor from ModulatorSettings, then applies the Compressor's returned gain through
 * SampleScaler and pitch-shifts with leftLimiter. Last it runs LimiterEffect and FilterEffect with
 * settings scaled by that factor. The constructor builds the stages and loads both settings; reset
 * resets or releases each stage and nulls its field, after which processShorts leaves the buffer
 * as is and returns the length it was given.
 */
package com.jalmetec.utilitygenericrecorder;

import android.content.Context;

public class AudioEffectChain extends AudioEffect {

    public AudioEffectChain(Context appcontext, int rate, int channels, int buffersize){
        super( appcontext);

        gainEffect = new PitchPreferences(appcontext);
        if(gainEffect != null)
            PitchPreferences.loadPitch(appcontext);

        if((toneEffect = new ModulatorSettings(appcontext)) != null)
            ModulatorSettings.preloadModulatorLevel(appcontext);

        leftLimiter = new PitchShifter(appcontext, rate,  channels,  buffersize);
        rightLimiter = new PitchShifter(appcontext, rate,  channels,  buffersize);
        scratchBuffer = new short[buffersize] ;

        // The 0.006 and 0.6 given here match what processShorts passes to this stage when the
        // modulator factor is 1.
        filterEffect = new FilterEffect(appcontext, rate,  channels, (float)(0.006f), (float)( 0.6f));
        reverbEffect = new LimiterEffect(appcontext, rate,  channels, buffersize);
        pitchEffect = new Compressor(appcontext, rate,  channels, buffersize);
    }

    @Override
    public void reset(Context appcontext){
        if(leftLimiter != null)leftLimiter.reset(appcontext);
        leftLimiter = null;
        if(rightLimiter != null)rightLimiter.reset(appcontext);
        rightLimiter = null;
        scratchBuffer = null;

        if(filterEffect != null)filterEffect.reset(appcontext);
        filterEffect = null;
        if(reverbEffect != null)reverbEffect.reset(appcontext);
        reverbEffect = null;
        if(pitchEffect != null)pitchEffect.release(appcontext);
        pitchEffect = null;

        if(gainEffect != null)gainEffect.release(appcontext);
        gainEffect = null;
        if(toneEffect != null)toneEffect.release(appcontext);
        toneEffect=null;
    }

    @Override
    public int processShorts(Context appcontext, int rate, int channels, short[] buffer, int length, int buffersize){
        // Both settings fall back to 1.0 when their objects are null, as after reset.
        float pitchF=1.0f;
        if(gainEffect != null)pitchF = PitchPreferences.getPitchRatio(appcontext);
        float outputRate=1.0f;
        if(toneEffect != null)outputRate = ModulatorSettings.getModulatorFactor(appcontext);

        if(pitchEffect != null) {
            float loudness=1.0f;
            // The stage's return value is used as a gain, and scaling is skipped when it is
            // exactly 1.0, so an unchanged level costs no extra pass.
            loudness = loudness * pitchEffect.filterShort(appcontext, rate, channels, buffer, length, buffersize, 1.25f * 1.5625, 1.0f, 0.0f);
            if (loudness != 1.0f)    SampleScaler.scale(buffer, length, loudness);
        }

        // Pitch shifting can change the sample count, so the new length must be stored before the
        // later stages run; those stages work on it, and it is what the caller gets back.
        if(leftLimiter != null)
            length = leftLimiter.shiftPitch(appcontext, rate, channels, buffer, length, buffersize, pitchF); // changes length


        // The first setting scales with the modulator factor: a factor of 0.5 gives 16.0.
        if(reverbEffect != null)
            reverbEffect.process(appcontext, rate, channels, buffer, buffersize, length, 32.0f*outputRate, 0.30f);

        float biasAttack=0.006f;
        if(filterEffect != null)
            filterEffect.process(appcontext, rate, channels, buffer, buffersize, length, biasAttack*outputRate, 0.60f);

        return length;
    }

    // control effects
    PitchPreferences gainEffect = null;
    ModulatorSettings toneEffect = null;

    // audio effects
    private PitchShifter leftLimiter = null;
    private PitchShifter rightLimiter = null;
    private short[] scratchBuffer = null;

    private FilterEffect filterEffect = null;
    private LimiterEffect reverbEffect = null;
    private Compressor pitchEffect = null;
}
