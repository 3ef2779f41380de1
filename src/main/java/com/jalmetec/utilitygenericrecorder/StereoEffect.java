/*
 * An AudioEffect that pitch-shifts each buffer, passes it through two FilterEffect stages, and
 * scales it to 80 percent. The pitch ratio is read from DarthVaderPitchPrefs on every buffer, so a
 * changed setting applies without rebuilding the effect. reset releases each stage and sets it to
 * null. After a reset, processShorts skips the pitch and filter steps but still applies the 0.8
 * scaling.
 */
package com.jalmetec.utilitygenericrecorder;

import android.content.Context;

public class StereoEffect extends AudioEffect
{
    /**
     * Only its null state decides whether the stored pitch ratio is read; after reset the ratio
     * falls back to 1.
     */
    DarthVaderPitchPrefs leveler = null;
    DarthVaderBreathingPrefs compressor = null;

    private PitchShifter filterStage = null;
    private FilterEffect lowCutFilter = null;
    private FilterEffect highCutFilter = null;

    public StereoEffect(Context context, int sampleRateInHz, int channelCount, int audioBufferSize)
    {
        super(context);

        leveler = new DarthVaderPitchPrefs(context);
        if(leveler != null)
        {
            DarthVaderPitchPrefs.loadDarthVaderPitch(context);
        }

        compressor = new DarthVaderBreathingPrefs(context);
        if(compressor != null)
        {
            DarthVaderBreathingPrefs.initBreathing(context);
        }

        filterStage = new PitchShifter(context, sampleRateInHz, channelCount, audioBufferSize);
        // The two numbers given to each filter here are passed again on every process call below.
        lowCutFilter = new FilterEffect(context, sampleRateInHz, channelCount, 0.005f, 0.58f);
        highCutFilter = new FilterEffect(context, sampleRateInHz, channelCount, 0.01f, 0.38f);
    }

    @Override
    public void reset(Context context)
    {
        if(filterStage != null) filterStage.reset(context);
        filterStage = null;

        if(lowCutFilter != null) lowCutFilter.reset(context);
        lowCutFilter = null;

        if(highCutFilter != null) highCutFilter.reset(context);
        highCutFilter = null;

        if(leveler != null) leveler.release(context);
        leveler = null;

        if(compressor != null) compressor.onBreathingSettingChanged(context);
        compressor = null;
    }

    @Override
    public int processShorts(Context context, int sampleRateInHz, int channelCount,
                             short[] sample, int sampleBufferSize, int dataSize)
    {
        float dynamicPitchMultiplier;

        if(leveler != null)
        {
            dynamicPitchMultiplier = DarthVaderPitchPrefs.getDarthVaderPitchRatio(context);
        }
        else
        {
            dynamicPitchMultiplier = 1f;
        }


        PitchShifter pitch = filterStage;
        if (pitch!= null)
        {
            // The shifter may change the sample count, and the filters and scaling that follow use
            // the count it returns.
            dataSize = pitch.shiftPitch(context, sampleRateInHz,channelCount,
                    sample, sampleBufferSize, dataSize,
                    dynamicPitchMultiplier);
        }

        FilterEffect lowCut = lowCutFilter;
        if (lowCut != null)
        {
            lowCut.process(context, sampleRateInHz, channelCount, sample, sampleBufferSize, dataSize,
                    0.005f, 0.58f);
        }

        FilterEffect highCut = highCutFilter;
        if (highCut != null)
        {
            highCut.process(context, sampleRateInHz, channelCount, sample, sampleBufferSize, dataSize,
                    0.01f, 0.38f);
        }

        // Applied last to dataSize samples; for example, a sample of 10000 becomes 8000.
        SampleScaler.scale(sample, dataSize, 0.8f);

        return dataSize;
    }



}
