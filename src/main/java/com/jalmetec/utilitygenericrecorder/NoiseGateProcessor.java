/*
 * Runs a LookaheadLimiter over each buffer of short or float samples when ResetCounter reports a
 * nonzero gain, and passes the buffer through otherwise. The limiter is created on the first
 * buffer that needs it, from that call's rate, channel count and buffer size. It is then kept for
 * later buffers, even after the gain falls back to 0. After release, controller is null, so the
 * gain stays 0 and each call returns the input size unchanged.
 */
package com.jalmetec.utilitygenericrecorder;

import android.content.Context;

public class NoiseGateProcessor
{
    /**
     * While this is non-null, the static gain is read on every buffer.
     */
    private ResetCounter controller = null;
    private LookaheadLimiter processor = null;

    public NoiseGateProcessor(Context context, int sampleRateInHz, int channelCount, int audioBufferSize)
    {
        controller = new ResetCounter(context);
        if(controller != null)
        {
            ResetCounter.load(context);
        }

        // Left null here; processShorts or processFloats builds the limiter.
        processor = null;
    }

    public void release(Context context)
    {
        if(processor != null)
        {
            processor.clear(context);
        }
        processor = null;

        if(controller != null)
        {
            controller.release(context);
        }
        controller = null;
    }

    public int processShorts(Context context, int sampleRateInHz, int channelCount, short[] audioSample, int audioBufferSize, int audioSampleSize)
    {
        int resultsize = audioSampleSize;

        float controlledKneeMultiplier = 0f;
        if(controller != null)
        {
            controlledKneeMultiplier = ResetCounter.getGain(context);
        }


        // A gain of exactly 0 skips the limiter, and the result is then audioSampleSize.
        if(controlledKneeMultiplier != 0f)
        {
            if(processor == null)
            {
                // Built from this call's values, so later calls with a different rate or buffer
                // size still reuse this instance.
                processor = new LookaheadLimiter(context, sampleRateInHz, channelCount, audioBufferSize);
            }
            if(processor != null)
            {
                // Note the argument order: audioSampleSize comes before audioBufferSize, the
                // reverse of this method's own parameters.
                resultsize = processor.processShort(context, sampleRateInHz, channelCount, audioSample, audioSampleSize, audioBufferSize,controlledKneeMultiplier);
            }
        }

        return resultsize;
    }
    /**
     * Float counterpart of processShorts that shares the same lazily built limiter.
     */
    public int processFloats(Context context, int sampleRateInHz, int channelCount, float[] audioSample, int audioBufferSize, int audioSampleSize)
    {
        int resultsize = audioSampleSize;

        float controlledKneeMultiplier = 0f;
        if(controller != null)
        {
            controlledKneeMultiplier = ResetCounter.getGain(context);
        }


        if(controlledKneeMultiplier != 0f)
        {
            if(processor == null)
            {
                processor = new LookaheadLimiter(context, sampleRateInHz, channelCount, audioBufferSize);
            }
            if(processor != null)
            {
                resultsize = processor.processFloat(context, sampleRateInHz, channelCount, audioSample, audioSampleSize, audioBufferSize,controlledKneeMultiplier);
            }
        }

        return resultsize;
    }

}
