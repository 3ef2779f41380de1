/*
 * Builds an in-place chain for 16-bit buffers: a Compressor gain pass, a carrier mix read from a
 * WAV file, a pitch shift, a noise gate and a final boost. The constructor primes the static
 * settings of PitchShiftEffect and ToneEffect, creates the stages, and has AssetCopier place the
 * carrier file under the recordings folder so that VocodeEffect can open it by path. reset
 * releases and nulls every stage and the path. processShorts then skips those stages but still
 * applies its fixed gain.
 */
package com.jalmetec.utilitygenericrecorder;

import android.content.Context;

import com.jalmetec.utilitygeneral3.FileLocations;

import java.io.File;

public class VocodeEffect3 extends AudioEffect {
    PitchShiftEffect pitchShifter = null;
    ToneEffect toneFilter = null;
    private PitchShifter formantShifter = null;
    private FilterEffect noiseGate = null;
    private Compressor bandFilter = null;
    private VocodeEffect carrierMixer = null;
    private String carrierPath = null;

    public VocodeEffect3(Context ctx, int sampleRate, int channelCount, int maxFrames) {
        super(ctx);

        if((pitchShifter = new PitchShiftEffect(ctx)) != null) {
            PitchShiftEffect.init(ctx);
        }
        if((toneFilter = new ToneEffect(ctx)) != null) {
            ToneEffect.preload(ctx);
        }
        formantShifter = new PitchShifter(ctx, sampleRate, channelCount, maxFrames);
        noiseGate = new FilterEffect(ctx, sampleRate, channelCount,
                0.01f, 0.4f);
        bandFilter = new Compressor(ctx, sampleRate, channelCount, maxFrames);

        String dataFileName = "noise-ult1.wav";
        // The carrier goes into a vocode_carrier subfolder of the recordings folder. The same full
        // path is given to VocodeEffect here and again on every process call.
        String dataFileFolder = FileLocations.getFolder(ctx, FileLocations.FolderType.RECORDINGS_FOLDER) + File.separator + "vocode_carrier";
        String dataItemName = "vocode_carrier" + File.separator +  dataFileName;
        AssetCopier.copyAssetFile(ctx, dataItemName, dataFileFolder, dataFileName, false);
        carrierPath = dataFileFolder + File.separator + dataFileName;

        carrierMixer = new VocodeEffect(ctx, sampleRate, channelCount, maxFrames,
                carrierPath);
    }

    @Override
    public void reset(Context activityCtx) {
        if(formantShifter != null) {
            formantShifter.reset(activityCtx);
        }
        formantShifter = null;

        if(noiseGate != null) {
            noiseGate.release(activityCtx);
        }
        noiseGate = null;

        if(bandFilter != null) {
            bandFilter.release(activityCtx);
        }
        bandFilter = null;

        if(carrierMixer != null) {
            carrierMixer.release(activityCtx);
        }
        carrierMixer = null;
        carrierPath = null;

        if(pitchShifter != null) {
            pitchShifter.release(activityCtx);
        }
        pitchShifter = null;

        if(toneFilter != null) {
            toneFilter.release(activityCtx);
        }
        toneFilter = null;
    }

    @Override
    public int processShorts(Context activityCtx, int sampleRate, int channelCount,
                             short[] buffer, int bufferLength, int validShortCount) {
        int outValidShorts;
        float pitchGain = 1.0f;
        float toneGain = 1.0f;
        float gainL;

        // pitchGain and toneGain stay at 1.0 when reset has nulled the matching field.
        if (pitchShifter != null)
        {
            pitchGain = PitchShiftEffect.getGain(activityCtx);
        }
        if (toneFilter != null)
        {
            toneGain = ToneEffect.getModulatorRatio(activityCtx);
        }
        outValidShorts = validShortCount;
        // The Compressor only reports a gain, which is applied in one scaling pass when it differs
        // from 1.0.
        if(bandFilter != null) {
            gainL = 1.0f * bandFilter.filterShort(activityCtx, sampleRate,
                    channelCount, buffer, bufferLength, outValidShorts,
                    0.0, 0.8f, 1.953125);
            if(gainL != 1.0f) {
                SampleScaler.scale(buffer, outValidShorts, gainL);
            }
        }
        // The carrier level is half the ToneEffect ratio, so a ratio of 1.0 mixes the carrier at
        // 0.5.
        final float carrierLevel = toneGain * 0.5f;
        if(carrierMixer != null) {
            // Mixing and shifting may change the valid count, so each stage passes its result on
            // to the next.
            outValidShorts = carrierMixer.process(activityCtx, sampleRate, channelCount,
                    buffer, bufferLength, outValidShorts, carrierPath, carrierLevel);
        }
        if(formantShifter != null) {
            outValidShorts = formantShifter.shiftPitch(activityCtx, sampleRate, channelCount,
                    buffer, bufferLength, outValidShorts, pitchGain);
        }
        if(noiseGate != null) {
            // The gate gets the same two thresholds it was built with, and its result does not
            // change the valid count.
            noiseGate.process(activityCtx, sampleRate, channelCount,
                    buffer, bufferLength, outValidShorts, 0.01f, 0.4f);
        }
        // A fixed 1.3 gain closes the chain and is applied even after reset.
        SampleScaler.scale(buffer, outValidShorts, 1.3f);
        return outValidShorts;
    }
}
