package com.jalmetec.utilitygenericrecorder;

import android.content.Context;

/**
 * The effects applied to each recorded buffer, in order: the chosen voice or else the vocoder,
 * pitch, equalizer, volume, noise gate and voice activity detection. Each stage reads its setting
 * on every buffer and passes the audio through when it is off. Voices, vocoder and pitch work on
 * 16-bit samples only, so float buffers get the last four stages. The voice, vocoder, pitch and
 * voice activity stages may change the sample count; the returned count is what is left.
 */
public class RecordingEffects {
    private EffectSelector voiceChanger;
    private VoiceEffectChain vocoder;
    private PitchShifter pitchShifter;
    private Compressor equalizer;
    private GainEffect2 volume;
    private Compressor2 noiseGate;
    private NoiseGateProcessor voiceActivity;

    public RecordingEffects(Context context, int sampleRate, int channels, int bufferSize) {
        voiceChanger = new EffectSelector(context, sampleRate, channels, bufferSize);
        vocoder = new VoiceEffectChain(context, sampleRate, channels, bufferSize);
        pitchShifter = new PitchShifter(context, sampleRate, channels, bufferSize);
        equalizer = new Compressor(context, sampleRate, bufferSize, channels);
        // Band gains are loaded here, before any buffer is processed.
        EqualizerBands.loadAllBands(context);
        volume = new GainEffect2(context, sampleRate, channels, bufferSize);
        noiseGate = new Compressor2(context, sampleRate, channels, bufferSize);
        NoiseGateSettings.loadThreshold(context);
        voiceActivity = new NoiseGateProcessor(context, sampleRate, channels, bufferSize);
    }

    public int processShorts(Context context, int sampleRate, int channels, short[] buffer, int bufferLength, int len) {
        // A code of 0 means no voice is chosen, so the vocoder runs instead; the two never run on
        // the same buffer.
        if (VoicePackStore.getCodeForIndex(VoicePackStore.loadSelected(context)) != 0) {
            len = voiceChanger.processShorts(context, sampleRate, channels, buffer, bufferLength, len);
        } else {
            len = vocoder.process(context, sampleRate, channels, buffer, bufferLength, len);
        }
        // Pitch works on the count the voice or vocoder stage left.
        len = pitchShifter.shiftPitch(context, sampleRate, channels, buffer, bufferLength, len,
                PitchPrefs.getPitchRatio(context));
        // With equal band gains the equalizer leaves the audio as is and hands back that gain,
        // which the volume stage applies in the same pass as its own.
        float bandGain = equalizer.filterShort(context, sampleRate, channels, buffer, bufferLength, len,
                EqualizerBands.getBandGain(context, 0), EqualizerBands.getBandGain(context, 1),
                EqualizerBands.getBandGain(context, 2));
        // Volume applies its own gain and the equalizer's returned gain together, over the count
        // left after pitch.
        volume.applyGainShorts(context, sampleRate, channels, buffer, len, bandGain);
        noiseGate.processShorts(context, sampleRate, channels, buffer, bufferLength, len,
                NoiseGateSettings.getThresholdRatio(context));
        // Voice activity detection runs last, and its count is what the caller gets.
        return voiceActivity.processShorts(context, sampleRate, channels, buffer, bufferLength, len);
    }

    public int processFloats(Context context, int sampleRate, int channels, float[] buffer, int bufferLength, int len) {
        // Float buffers skip voice, vocoder and pitch, so len is unchanged until voice activity
        // detection.
        float bandGain = equalizer.filterFloat(context, sampleRate, channels, buffer, bufferLength, len,
                EqualizerBands.getBandGain(context, 0), EqualizerBands.getBandGain(context, 1),
                EqualizerBands.getBandGain(context, 2));
        volume.applyGainFloats(context, sampleRate, channels, buffer, len, bandGain);
        noiseGate.processFloats(context, sampleRate, channels, buffer, bufferLength, len,
                NoiseGateSettings.getThresholdRatio(context));
        return voiceActivity.processFloats(context, sampleRate, channels, buffer, bufferLength, len);
    }

    public void release(Context context) {
        voiceChanger.release(context);
        vocoder.release(context);
        // The pitch shifter and the noise gate are reset; the other stages are released.
        pitchShifter.reset(context);
        equalizer.release(context);
        volume.release(context);
        noiseGate.reset(context);
        voiceActivity.release(context);
    }
}
