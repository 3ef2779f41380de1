/*
 * Runs 16-bit samples through a fixed chain. First comes a pitch shift by a ratio from the pitch
 * settings, then a limiter stage driven by the gain setting, then a FilterEffect stage, and
 * finally a fixed 1.5× scale. The two settings objects are asked for their ratios on every buffer,
 * while the processing objects are built once for the rate, channel count and frame time given to
 * the constructor. processShorts returns the sample count after pitch shifting, and every later
 * stage works on that count. reset tears down all six objects, after which only the scaling
 * remains.
 */
package com.jalmetec.utilitygenericrecorder;

import android.content.Context;

public class EffectChain extends AudioEffect
{
    VenomPitchSettings pitchEffect = null;
    VenomModulatorPrefs gainEffect = null;
    private PitchShifter equalizerEffect = null;
    private FilterEffect compressorEffect = null;
    private Compressor reverbEffect = null;
    private LimiterEffect limiterEffect = null;

    public EffectChain(Context context, int sampleRate, int channelCount, int maxFrameTime)
    {
        super(context);

        pitchEffect = new VenomPitchSettings(context);
        if(pitchEffect != null)
            pitchEffect.loadVenomPitch(context);
        gainEffect = new VenomModulatorPrefs(context);
        if(gainEffect != null)
            gainEffect.loadVenomModulator(context);

        // The processing objects get the construction-time rate and channel count; processShorts
        // still hands them the current values on each call.
        equalizerEffect = new PitchShifter(context, sampleRate, channelCount, maxFrameTime);
        // FilterEffect is given the same two values that processShorts passes as graceLower and
        // targetVolume.
        compressorEffect = new FilterEffect(context, sampleRate, channelCount, 0.005f, 0.45f);
        reverbEffect = new Compressor(context, sampleRate, channelCount, maxFrameTime);
        limiterEffect = new LimiterEffect(context, sampleRate, channelCount, maxFrameTime );
    }
    @Override
    public void reset(Context context)
    {
        // PitchShifter gets reset() while the others get release(). All fields are then nulled,
        // and the null checks in processShorts leave only the final scaling.
        if (equalizerEffect != null)
            equalizerEffect.reset(context);
        equalizerEffect = null;
        if (compressorEffect != null)
            compressorEffect.release(context);
        compressorEffect = null;
        if (reverbEffect != null)
            reverbEffect.release(context);
        reverbEffect = null;
        if (limiterEffect != null)
            limiterEffect.release(context);
        limiterEffect = null;
        if(pitchEffect != null)
            pitchEffect.release(context);
        pitchEffect = null;
        if(gainEffect != null)
            gainEffect.release(context);
        gainEffect = null;
    }

    @Override
    public int processShorts( Context context, int sampleRate, int channelCount, short[] inOutSamples, int bufferLength, int _length )
    {
        int length = _length;
        // Both ratios stay at 1.0 when a settings object is gone after reset.
        float pitchRatio = 1.0f;
        float gainRatio = 1.0f;
        if (pitchEffect != null) {
            pitchRatio = pitchEffect.getVenomPitchFactor(context);
        }
        if(gainEffect != null){
            gainRatio = gainEffect.getPitchRatio(context);
        }
        // shiftPitch may return a different sample count; it replaces length for the later stages
        // and for the return value.
        if(equalizerEffect != null) {
            //Feed the values to equalizerEffect
            length = equalizerEffect.shiftPitch(context, sampleRate, channelCount, inOutSamples, bufferLength, length, pitchRatio);
        }
       
        if( limiterEffect != null )
        {
            final float graceUpper = 0.60f;
            // The gain ratio is scaled by 40 before it reaches the limiter, so a ratio of 1.0
            // passes 40.0, with graceUpper at 0.60.
            limiterEffect.process( context, sampleRate, channelCount, inOutSamples, bufferLength, length, (gainRatio * 40.0f), graceUpper );
        }
		
        if( compressorEffect != null)
        {
            final float targetVolume = 0.45f;
            final float graceLower = 0.005f;
            compressorEffect.process( context, sampleRate, channelCount, inOutSamples, bufferLength, length, graceLower, targetVolume );
        }

        // The fixed 1.5× scale is applied to the first length samples on every call, even after
        // reset.
        SampleScaler.scale(inOutSamples, length, 1.5f);

        return length;
    }
}
