/*
 * Runs one voice effect on each audio buffer, chosen by the selection that VoicePackStore holds.
 * On every processShorts call it reads the selected index and turns it into a mode code. When that
 * code differs from the last one, it resets the current effect and builds the AudioEffect subclass
 * mapped to the new code. Codes 1 to 14 each map to one subclass. Any other code leaves no effect,
 * and the buffer passes through untouched with its size returned.
 */
package com.jalmetec.utilitygenericrecorder;

import android.content.Context;

public class EffectSelector
{
    /**
     * It is only used to call init in release, because the reads in processShorts go through
     * static methods.
     */
    private VoicePackStore modeSettings = null;
    /**
     * The code of the effect now held in activeEffect, where 0 means none. It drops back to 0
     * whenever the selected code has no case.
     */
    private int currentMode = 0;
    private AudioEffect activeEffect = null;

    public EffectSelector(Context context, int sampleRateInHz, int channelCount, int audioBufferSize)
    {
        modeSettings = new VoicePackStore(context);
        if(modeSettings != null)
        {
            VoicePackStore.preload(context);
        }

        currentMode = 0;
        activeEffect = null;
    }

    /**
     * Resets the active effect and clears the mode so that the next buffer starts from no effect.
     */
    public void release(Context context)
    {
        if(activeEffect != null)
            activeEffect.reset(context);
        activeEffect = null;

        currentMode = 0;

        if(modeSettings != null)
            modeSettings.init(context);
        modeSettings = null;

    }

    public int processShorts(Context context, int sampleRateInHz, int channelCount,
                             short[] sample, int sampleBufferSize, int dataSize)
    {
        // The selection is read on every buffer, so a change takes effect from the next buffer on.
        int index = VoicePackStore.loadSelected(context);
        int selectedMode = VoicePackStore.getCodeForIndex(index);

        // Example: with current code 3 and selected code 5, the VoiceChangerEffect is reset and a
        // ChainedVoiceEffect is built. With selected code 15 the comparison fails against 0 on
        // every buffer, so this block reruns each time with nothing to build.
        if (selectedMode != currentMode)
        {
            if (activeEffect != null)
            {
                activeEffect.reset(context);
            }

            activeEffect = null;
            // Cleared before the switch so that a code with no case leaves currentMode at 0 to
            // match the null activeEffect.
            currentMode = 0;

            switch (selectedMode)
            {
                case 1:
                    // Each effect is built with this call's sampleBufferSize, not with the
                    // audioBufferSize given to the constructor.
                    activeEffect = new StereoEffect(context, sampleRateInHz, channelCount, sampleBufferSize);
                    currentMode = selectedMode;
                    break;
                case 2:
                    activeEffect = new VoiceChangerEffect2(context, sampleRateInHz, channelCount, sampleBufferSize);
                    currentMode = selectedMode;
                    break;
                case 3:
                    activeEffect = new VoiceChangerEffect(context, sampleRateInHz, channelCount, sampleBufferSize);
                    currentMode = selectedMode;
                    break;
                case 4:
                    activeEffect = new ModulatorVoiceChain(context, sampleRateInHz, channelCount, sampleBufferSize);
                    currentMode = selectedMode;
                    break;
                case 5:
                    activeEffect = new ChainedVoiceEffect(context, sampleRateInHz, channelCount, sampleBufferSize);
                    currentMode = selectedMode;
                    break;
                case 6:
                    activeEffect = new BorgVoiceChain(context, sampleRateInHz, channelCount, sampleBufferSize);
                    currentMode = selectedMode;
                    break;
                case 7:
                    activeEffect = new VoiceChangerBatman(context, sampleRateInHz, channelCount, sampleBufferSize);
                    currentMode = selectedMode;
                    break;
                case 8:
                    activeEffect = new NoiseOpt1VocodeEffect(context, sampleRateInHz, channelCount, sampleBufferSize);
                    currentMode = selectedMode;
                    break;
                case 9:
                    activeEffect = new VocodeEffect3(context, sampleRateInHz, channelCount, sampleBufferSize);
                    currentMode = selectedMode;
                    break;
                case 10:
                    activeEffect = new AudioEffectChain(context, sampleRateInHz, channelCount, sampleBufferSize);
                    currentMode = selectedMode;
                    break;
                case 11:
                    activeEffect = new VocodeEffect2(context, sampleRateInHz, channelCount, sampleBufferSize);
                    currentMode = selectedMode;
                    break;
                case 12:
                    activeEffect = new NoiseSma1VocodeEffect(context, sampleRateInHz, channelCount, sampleBufferSize);
                    currentMode = selectedMode;
                    break;
                case 13:
                    activeEffect = new VoiceChangerBorg(context, sampleRateInHz, channelCount, sampleBufferSize);
                    currentMode = selectedMode;
                    break;
                case 14:
                    activeEffect = new EffectChain(context, sampleRateInHz, channelCount, sampleBufferSize);
                    currentMode = selectedMode;
                    break;
                default:
                    break;
            }
        }

        AudioEffect effect = activeEffect;
        if (effect != null)
        {
            // The effect works on the samples in place and returns the sample count the caller
            // should use from then on.
            return effect.processShorts(context, sampleRateInHz, channelCount,
                    sample, sampleBufferSize, dataSize);
        }

        // With no effect the samples are untouched and the incoming size comes back as the result.
        return dataSize;
    }

}
