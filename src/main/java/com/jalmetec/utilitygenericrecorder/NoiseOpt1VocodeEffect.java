/*
 * Audio effect that runs a chain over a buffer of 16-bit samples in place: compressor, noise
 * vocoding against a carrier WAV, pitch shift, filter, then a fixed output gain. The constructor
 * builds each stage, preloads two preference-backed settings and copies the carrier file from
 * assets before the vocoder that reads it is created. processShorts returns the sample count left
 * by the vocoder and pitch stages, and later stages use that count. reset releases and nulls every
 * stage, after which processShorts only applies the output gain.
 */
package com.jalmetec.utilitygenericrecorder;

import android.content.Context;

import com.jalmetec.utilitygeneral3.FileLocations;

import java.io.File;

public class NoiseOpt1VocodeEffect extends AudioEffect {

    /**
     * These instances only mark whether each stage is active; their values are read through static
     * methods.
     */
    NoiseOpt1Gain gainStage = null;
    OptimusPrimePrefs levelStage = null;
    private PitchShifter vocoderFilter = null;

    private FilterEffect noiseGate = null;
    private Compressor compressor = null;
    private VocodeEffect noiseCarrier = null;
    private String carrierPath = null;



    public NoiseOpt1VocodeEffect(Context context, int sampleRate, int channelConfig, int audioFormat) {
        super(context);

        // Loads the gain setting when the effect is built, rather than on the first buffer.
        gainStage = new NoiseOpt1Gain(context);
        if (gainStage != null) {
            NoiseOpt1Gain.preload(context);
        }

        levelStage = new OptimusPrimePrefs(context);
        if (levelStage != null) {
            OptimusPrimePrefs.loadOptimusPrimeLevel(context);
        }

        vocoderFilter = new PitchShifter(context, sampleRate, channelConfig, audioFormat);

        // The 0.01 and 0.4 given here are passed again on every process call.
        noiseGate = new FilterEffect(context, sampleRate, channelConfig, 0.01f, 0.4f);
        compressor = new Compressor(context, sampleRate, channelConfig, audioFormat);

        // copy the noise carrier from the assets into the recordings folder
        String carrierAsset = "vocode_carrier" + File.separator + "noise-opt1.wav";
        String carrierOutputDir = FileLocations.getFolder(context,
                FileLocations.FolderType.RECORDINGS_FOLDER) + File.separator + "vocode_carrier";
        // Copies the carrier into a vocode_carrier folder under the recordings folder. This must
        // happen before VocodeEffect is built, because VocodeEffect is given this path.
        AssetCopier.copyAssetFile(context, carrierAsset, carrierOutputDir, "noise-opt1.wav", false);
        carrierPath = carrierOutputDir + File.separator + "noise-opt1.wav";
        noiseCarrier = new VocodeEffect(context, sampleRate, channelConfig, audioFormat, carrierPath);
    }

    @Override
    public void reset(Context context) {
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
        // Gain feeds the pitch shifter and the level only scales the vocoding mix; each is 1 once
        // its stage is reset.
        float gainFactor = gainStage != null ? NoiseOpt1Gain.multiplier(context) : 1f;
        float levelFactor = levelStage != null ? OptimusPrimePrefs.getPitchRatio(context) : 1f;

        // COMPRESSOR
        if ( compressor != null ) {
            // The compressor returns a factor for the sizeInShorts samples, and the buffer is
            // rescaled only when that factor is not exactly 1.
            float compressionFactor = 1f;
            compressionFactor = compressionFactor * compressor.filterShort(context, sampleRate, channelConfig, values, bufferLength, sizeInShorts, 0, 0.8f, 1.953125);
            if (compressionFactor != 1f) {
                SampleScaler.scale(values, sizeInShorts, compressionFactor);
            }
        }

        // NOISE VOCODING
        float vocodeMix = 0.5f * levelFactor;
        // The mix is half the level factor, e.g. a level of 1.0 gives 0.5 and 2.0 gives 1.0.
        int processedSize = sizeInShorts;
        if (noiseCarrier != null) {
            // Vocoding can change the sample count, and every later stage works on the count it
            // returns.
            processedSize = noiseCarrier.process(context, sampleRate, channelConfig, values, bufferLength, processedSize, carrierPath, vocodeMix);
        }

        // PITCH SHIFT
        if (vocoderFilter != null) {
            processedSize = vocoderFilter.shiftPitch(context, sampleRate, channelConfig, values, bufferLength, processedSize, gainFactor);
        }

        // FILTER
        if (noiseGate != null) {
            // Works in place on the samples left after pitch shifting.
            noiseGate.process(context, sampleRate, channelConfig, values, bufferLength, processedSize, 0.01f, 0.4f);
        }

        // OUTPUT GAIN
        float finalGain = 1.3f;
        // A fixed 1.3 boost applied last, even after reset has removed every stage.
        SampleScaler.scale(values, processedSize, finalGain);

        return processedSize;
    }


}
