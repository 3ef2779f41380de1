/*
 * Scales a buffer of short or float samples in place by the product of a preamp factor from the
 * caller and the gain that GainControl reports. After release the GainControl part counts as 1.
 * When the product is exactly 1 the buffer is left alone.
 */
package com.jalmetec.utilitygenericrecorder;

import android.content.Context;

public class GainEffect2
{
    /**
     * Only its null state matters: while it is set, the static GainControl gain is read on every
     * buffer.
     */
    private GainControl gainControl = null;

    public GainEffect2(Context context, int sampleRateInHz, int channelCount, int audioBufferSize)
    {
        gainControl = new GainControl(context);
        if(gainControl != null)
        {
            GainControl.load(context);
        }
    }
    public void release(Context context)
    {
        if(gainControl != null)
        {
            gainControl.release(context);
        }
        gainControl = null;
    }

    public void applyGainShorts(Context context, int sampleRateInHz, int channelCount,
                                short[] sample, int dataSize, float preampFactor)
    {
        // This default is used after release, when gainControl is null.
        float gainControlFactor = 1f;

        GainControl ctl = gainControl;
        if (ctl != null)
        {
            gainControlFactor = GainControl.getGain(context);
        }


        // Example: a preamp of 2.0 with a control gain of 0.5 gives 1.0, so no scaling is done.
        float factors = preampFactor * gainControlFactor;

        if(factors != 1f) SampleScaler.scale(sample, dataSize, factors);
    }

    public void applyGainFloats(Context context, int sampleRateInHz, int channelCount,
                                float[] sample, int dataSize, float preampFactor)
    {
        float gainControlFactor = 1f;

        GainControl ctl = gainControl;
        if (ctl != null)
        {
            gainControlFactor = GainControl.getGain(context);
        }


        float factors = preampFactor * gainControlFactor;

        // Follows the same rule as the short path, applied to float samples.
        if(factors != 1f) SampleScaler.scale(sample, dataSize, factors);
    }



}
