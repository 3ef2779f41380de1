/*
 * An AudioEffect that processes each buffer in four steps: it scales the buffer by a Compressor
 * result, mixes in a carrier from a WAV file through VocodeEffect, pitch-shifts the result, and
 * filters it with one FilterEffect. The constructor copies the carrier from the assets into a
 * vocode_carrier folder under the recordings folder, and keeps that path for the mixer. The pitch
 * ratio and mix strength are read from GollumPitchSettings and GollumModulatorPrefs on every
 * buffer. After reset every stage is null, and processShorts returns the buffer untouched along
 * with its size.
 */
package com.jalmetec.utilitygenericrecorder;

import android.content.Context;

import com.jalmetec.utilitygeneral3.FileLocations;

import java.io.File;

public class VocodeEffect2 extends AudioEffect
{
    GollumPitchSettings firstStage = null;
    GollumModulatorPrefs secondStage = null;

    private PitchShifter gainStage = null;
    private FilterEffect lowPassFilter = null;

    /**
     * The value returned by its filterShort is used below as a scale factor for the whole buffer.
     */
    private Compressor highPassFilter = null;
    private VocodeEffect carrierMixer = null;
    /**
     * Path of the copied carrier file. It is passed to the VocodeEffect constructor and again to
     * each process call.
     */
    private String carrierPath = null;


    public VocodeEffect2(Context context, int sampleRateInHz, int channelCount, int audioBufferSize)
    {
        super(context);

        firstStage = new GollumPitchSettings(context);
        if(firstStage != null)
        {
            GollumPitchSettings.loadGollumPitch(context);
        }

        secondStage = new GollumModulatorPrefs(context);
        if(secondStage != null)
        {
            GollumModulatorPrefs.loadGollumModulator(context);
        }

        gainStage = new PitchShifter(context, sampleRateInHz, channelCount, audioBufferSize);
        lowPassFilter = new FilterEffect(context, sampleRateInHz, channelCount, 0.01f, 0.4f);

        highPassFilter = new Compressor(context, sampleRateInHz, channelCount, audioBufferSize);

        String assetRelativePath = "vocode_carrier" + File.separator + "noise-gol1.wav";
        String storageFolder = FileLocations.getFolder(context,
                FileLocations.FolderType.RECORDINGS_FOLDER) + File.separator + "vocode_carrier";
        String destinationName = "noise-gol1.wav";
        // false leaves any file already at the destination in place, and that file is then used as
        // the carrier.
        boolean overwriteExisting = false;
        AssetCopier.copyAssetFile(context, assetRelativePath, storageFolder, destinationName, overwriteExisting);
        // Built from the same folder and name given to the copier, so it points at the copy
        // whether or not this run wrote it.
        carrierPath = storageFolder + File.separator + destinationName;

        // Mixer
        carrierMixer = new VocodeEffect(context,
                sampleRateInHz, channelCount, audioBufferSize,
                carrierPath);
    }

    @Override
    public void reset(Context context)
    {
        if(gainStage != null) gainStage.reset(context);
        gainStage = null;

        if(lowPassFilter != null) lowPassFilter.reset(context);
        lowPassFilter = null;

        if(highPassFilter != null) highPassFilter.release(context);
        highPassFilter = null;

        if(carrierMixer != null) carrierMixer.release(context);
        carrierMixer = null;

        carrierPath = null;

        if(firstStage != null) firstStage.release(context);
        firstStage = null;

        if(secondStage != null) secondStage.release(context);
        secondStage = null;
    }

    @Override
    public int processShorts(Context context, int sampleRateInHz, int channelCount,
                             short[] sample, int sampleBufferSize, int dataSize)
    {
        float dynamicPitchMultiplier;
        if(firstStage != null)
        {
            dynamicPitchMultiplier = GollumPitchSettings.getGollumPitchRatio(context);
        }
        else
        {
            dynamicPitchMultiplier = 1f;
        }

        float dynamicMixMultiplier;
        if(secondStage != null)
        {
            dynamicMixMultiplier = GollumModulatorPrefs.getGollumModulatorRatio(context);
        }
        else
        {
            dynamicMixMultiplier = 1f;
        }

        // --- HPF before vocode ---
        if (highPassFilter != null)
        {
            // If the returned value is exactly 1 the buffer is left as it is; for example, a value
            // of 0.5 halves every sample.
            float hpfResult = highPassFilter.filterShort(context, sampleRateInHz, channelCount,
                    sample, sampleBufferSize, dataSize, 0.0, 0.80f, 1.953125);
            float level = hpfResult * 1.0f;
            if(level != 1f) SampleScaler.scale(sample, dataSize, level);
        }

        // Vocode effect
        float carrierMixStrength = dynamicMixMultiplier * 0.5f;
        // The mix strength is half the stored modulator ratio, so a ratio of 1.2 gives 0.6. With
        // secondStage null it is 0.5.
        if (carrierMixer != null)
        {
            // The mixer may return a new sample count, and pitch shifting and filtering then use
            // that count.
            dataSize = carrierMixer.process(context,
                    sampleRateInHz, channelCount, sample, sampleBufferSize, dataSize,
                    carrierPath, carrierMixStrength);
        }

        // Pitch shifting comes after the mix, so the carrier is shifted together with the voice.
        PitchShifter pitch = gainStage;
        if (pitch!= null)
        {
            dataSize = pitch.shiftPitch(context, sampleRateInHz,channelCount,
                    sample, sampleBufferSize, dataSize,
                    dynamicPitchMultiplier);
        }

        FilterEffect lowPass = lowPassFilter;
        if (lowPass != null)
        {
            // The same two numbers as in the constructor are passed on every buffer.
            lowPass.process(context, sampleRateInHz, channelCount, sample, sampleBufferSize, dataSize,
                    0.01f, 0.4f);
        }

        return dataSize;
    }




}
