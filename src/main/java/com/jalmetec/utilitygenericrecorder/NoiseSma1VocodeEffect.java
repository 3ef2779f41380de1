/*
 * Audio effect that runs a chain over a buffer of 16-bit samples in place: pitch shift, noise
 * vocoding against a carrier WAV, compressor, gate, then a fixed output gain. The constructor
 * builds the stages, preloads the gain and level settings and copies the carrier file from assets
 * before the vocoder that reads it is created. Each stage that changes the sample count passes its
 * result on to the next stage, and processShorts returns the final count. reset releases and nulls
 * each stage, after which processShorts only scales by the final gain.
 */
package com.jalmetec.utilitygenericrecorder;

import android.content.Context;

import com.jalmetec.utilitygeneral3.FileLocations;

import java.io.File;

public class NoiseSma1VocodeEffect extends AudioEffect {

    private PitchShifter vocoderFilter = null;
    /**
     * These instances only mark whether each setting is active; their values are read through
     * static methods.
     */
    NoiseSma1Gain gainStage = null;
    NoiseSma1Level levelStage = null;

    private NoiseSmaGate noiseGate = null;
    private Compressor compressor = null;

    private VocodeEffect noiseCarrier = null;
    private String carrierPath = null;



    public NoiseSma1VocodeEffect(Context context, int sampleRate, int channelConfig, int audioFormat) {
        super(context);

        // Loads both settings when the effect is built, rather than on the first buffer.
        gainStage = new NoiseSma1Gain(context);
        if (gainStage != null) {
            NoiseSma1Gain.preload(context);
        }

        levelStage = new NoiseSma1Level(context);
        if (levelStage != null) {
            NoiseSma1Level.preload(context);
        }

        vocoderFilter = new PitchShifter(context, sampleRate, channelConfig, audioFormat);

        // The gate is built with 0.18 and 0.3 plus the audio format, and the same two thresholds
        // are passed again on every apply.
        noiseGate = new NoiseSmaGate(context, sampleRate, channelConfig, 0.18f, 0.3f, audioFormat);
        compressor = new Compressor(context, sampleRate, channelConfig, audioFormat);

        // copy the noise carrier from the assets into the recordings folder
        String carrierAsset = "vocode_carrier" + File.separator + "noise-sma1.wav";
        String carrierOutputDir = FileLocations.getFolder(context,
                FileLocations.FolderType.RECORDINGS_FOLDER) + File.separator + "vocode_carrier";
        // The carrier must be copied before VocodeEffect is constructed with its path under the
        // recordings folder's vocode_carrier folder.
        AssetCopier.copyAssetFile(context, carrierAsset, carrierOutputDir, "noise-sma1.wav", false);
        carrierPath = carrierOutputDir + File.separator + "noise-sma1.wav";
        noiseCarrier = new VocodeEffect(context, sampleRate, channelConfig, audioFormat, carrierPath);
    }


    @Override
    public void reset(Context context) {
        // Each stage is released (levelStage through attach) and nulled, so later processing skips
        // it and uses factors of 1.
        if (vocoderFilter != null) { vocoderFilter.reset(context); }
        vocoderFilter = null;
        if (noiseGate != null) { noiseGate.release(context); }
        noiseGate = null;
        if (compressor != null) { compressor.release(context); }
        compressor = null;
        if (noiseCarrier != null) { noiseCarrier.release(context); }
        noiseCarrier = null;
        carrierPath = null;
        if (gainStage != null) { gainStage.release(context); }
        gainStage = null;
        if (levelStage != null) { levelStage.attach(context); }
        levelStage = null;
    }

    @Override
    public int processShorts(Context context, int sampleRate, int channelConfig, short[] values, int bufferLength, int sizeInShorts) {
        // Gain drives the pitch shift and the level scales the vocoding mix; each falls back to 1
        // when its stage is gone.
        float gainFactor = gainStage != null ? NoiseSma1Gain.multiplier(context) : 1f;
        float levelFactor = levelStage != null ? NoiseSma1Level.multiplier(context) : 1f;

        int processedSize = sizeInShorts;

        // 1) PITCH
        if (vocoderFilter != null) {
            // Pitch runs first, so the carrier vocodes the shifted voice; the count it returns
            // feeds every following stage.
            processedSize = vocoderFilter.shiftPitch(context, sampleRate, channelConfig, values, bufferLength, processedSize, gainFactor);
        }

        // 2) NOISE VOCODING
        float vocodeMix = 0.5f * levelFactor;
        // The mix is 0.5 times the level, e.g. a level of 1.5 gives 0.75.
        if (noiseCarrier != null) {
            processedSize = noiseCarrier.process(context, sampleRate, channelConfig, values, bufferLength, processedSize, carrierPath, vocodeMix);
        }

        // 3) COMPRESSOR (BETWEEN NOISE AND GATE)
        if (compressor != null) {
            float compressionFactor = 1f;
            // Measures the processedSize samples after vocoding and rescales them only when the
            // returned factor is not exactly 1.
            compressionFactor = compressionFactor * compressor.filterShort(context, sampleRate, channelConfig, values, bufferLength, processedSize, 0, 0.8f, 1.953125);
            if (compressionFactor != 1f) {
                SampleScaler.scale(values, processedSize, compressionFactor);
            }
        }

        // 4) GATE
        if (noiseGate != null) {
            // Gate with thresholds 0.18 and 0.3 and further factors of 1, 1 and 1.25.
            noiseGate.apply(context, sampleRate, channelConfig, values, bufferLength, processedSize, 0.18f, 0.3f, 1f, 1f, 1.25f);
        }

        // FINAL OUTPUT
        float finalGain = 0.8f;
        // A fixed 0.8 output gain, cutting the level by 20%, applied even after reset.
        SampleScaler.scale(values, processedSize, finalGain);
        return processedSize;
    }


}
