/*
 * Builds the Batman voice by running each block through a chain of stages: a vocoder with a noise
 * carrier file, two pitch shifters whose outputs are mixed, a filter and a final gain. The
 * constructor preloads the pitch and modulator settings, copies the carrier asset into a
 * vocode_carrier folder under the recordings folder, and creates every stage. processShorts reads
 * the current settings for each block and runs the stages in order on the caller's buffer. reset
 * releases every stage and nulls its field, after which processShorts skips the stages that are
 * null.
 */
package com.jalmetec.utilitygenericrecorder;

import android.content.Context;
import android.util.Log;

import com.jalmetec.utilitygeneral3.FileLocations;

import java.io.File;

public class VoiceChangerBatman extends AudioEffect {


    BatmanPitchPrefs batmanPitchPrefs = null;
    BatmanModulatorSettings batmanVolumePrefs = null;


    private PitchShifter mainShifter = null;
    private PitchShifter secondShifter = null;
    private short[] extraBuffer = null;
    private FilterEffect noiseFilter = null;
    private VocodeEffect vocoder = null;
    private String carrierPath = null;

    public VoiceChangerBatman(Context context, int sampleRate, int numChannels, int bufferSize) {
        super(context);
        if (batmanPitchPrefs == null) {
            batmanPitchPrefs = new BatmanPitchPrefs(context);
            // Loading here fills the static pitch cache, so the per-block getPitchRatio call does
            // not read preferences.
            if (batmanPitchPrefs != null)
                BatmanPitchPrefs.loadPitchIndex(context);
        }
        if (batmanVolumePrefs == null) {
            batmanVolumePrefs = new BatmanModulatorSettings(context);
            if (batmanVolumePrefs != null)
                BatmanModulatorSettings.loadBatmanModulator(context);
        }


        mainShifter = new PitchShifter(context, sampleRate, numChannels, bufferSize);
        secondShifter = new PitchShifter(context, sampleRate, numChannels, bufferSize);
        extraBuffer = new short[bufferSize];
        // The same two filter settings, 8000/1000000 and 300/1000, are passed again on every
        // process call.
        noiseFilter = new FilterEffect(context, sampleRate, numChannels, 8000.0f / 1000000.0f, 300.0f / 1000.0f);
        String assetPath = "vocode_carrier" + File.separator + "noise-bat1.wav";
        String targetFolder = FileLocations.getFolder(context, FileLocations.FolderType.RECORDINGS_FOLDER) + File.separator + "vocode_carrier";
        String fileName = "noise-bat1.wav";
        boolean overwrite = false;
        AssetCopier.copyAssetFile(context, assetPath, targetFolder, fileName, overwrite);
        // The path is built from the same folder and file name given to the copy, so the vocoder
        // opens the copied file.
        carrierPath = targetFolder + File.separator + "noise-bat1.wav";
        vocoder = new VocodeEffect(context, sampleRate, numChannels, bufferSize, carrierPath);

    }


    @Override
    public void reset(Context context) {
        // Each stage is released before its field is nulled. extraBuffer is only dropped, and the
        // next processShorts call allocates it again.
        if (mainShifter != null)
            mainShifter.reset(context);
        mainShifter = null;
        if (secondShifter != null)
            secondShifter.reset(context);
        secondShifter = null;
        extraBuffer = null;
        if (noiseFilter != null)
            noiseFilter.release(context);
        noiseFilter = null;
        if (vocoder != null)
            vocoder.release(context);
        vocoder = null;
        carrierPath = null;
        if (batmanPitchPrefs != null)
            batmanPitchPrefs.release(context);
        batmanPitchPrefs = null;
        if (batmanVolumePrefs != null)
            batmanVolumePrefs.release(context);
        batmanVolumePrefs = null;
    }


    @Override
    public int processShorts(Context context, int sampleRate, int numChannels, short[] bufferForPitch, int bufferLength, int numShortsToShift) {

        float pitch1Factor = 1.0f;
        float pitch2Factor = 1.0f;
        if (batmanPitchPrefs != null)
            pitch1Factor = BatmanPitchPrefs.getPitchRatio(context);

        float batmanModFactor = 1.0f;
        if (batmanVolumePrefs != null)
            batmanModFactor = BatmanModulatorSettings.getBatmanModulatorFactor(context);


        int numShortsTotal = numShortsToShift;

        // The vocoder gets half the modulator factor, so a factor of 1.0 vocodes at 0.5, while a
        // factor of 0 makes VocodeEffect return the block unchanged.
        float batmanModFactor2 = 0.50f * batmanModFactor;
        if (vocoder != null)
            numShortsTotal = vocoder.process(context, sampleRate, numChannels, bufferForPitch, bufferLength, numShortsTotal, carrierPath, batmanModFactor2);


        // The spare buffer grows when a caller passes a larger buffer than the one given to the
        // constructor, and it is never shrunk.
        if (extraBuffer == null || extraBuffer.length < bufferLength) {
            extraBuffer = new short[bufferLength];
            if (extraBuffer == null) {
                Log.d("VoiceChangerBatman", "could not allocate extra_BufferForPitch2[]");
            }
        }
        //pitch 1 and pitch 2 are different!
        int numShortsSecond = 0;
        if (extraBuffer != null) {
            // The copy is taken after vocoding but before the main shifter rewrites
            // bufferForPitch, so both shifters start from the same vocoded signal.
            for (int i = 0; i < numShortsTotal; i++) {
                extraBuffer[i] = bufferForPitch[i];
            }
            // The second voice sits 5% above the first and is kept within 0.5..2.0. Pitch index 3
            // gives 0.7578583 * 1.05 ≈ 0.7957, while index 10 gives 2.1, which is cut to 2.0.
            pitch2Factor = 1.05f * pitch1Factor;
            if (pitch2Factor < 0.5f)
                pitch2Factor = 0.5f;
            if (pitch2Factor > 2.0f)
                pitch2Factor = 2.0f;
            if (secondShifter != null)
                numShortsSecond = secondShifter.shiftPitch(context, sampleRate, numChannels, extraBuffer, bufferLength, numShortsTotal, pitch2Factor);
            else
                numShortsSecond = numShortsTotal;
        }

        if (mainShifter != null)
            numShortsTotal = mainShifter.shiftPitch(context, sampleRate, numChannels, bufferForPitch, bufferLength, numShortsTotal, pitch1Factor);

        if (extraBuffer != null) {
            // silence the part of the second buffer that its shifter did not fill
            for (int i = numShortsSecond; i < numShortsTotal; i++) {
                extraBuffer[i] = 0;
            }
            for (int i = 0; i < numShortsTotal; i++) {
                // The weights 0.8 and 0.2 sum to 1, so the mix keeps the overall level: 1000 and
                // 2000 give 800 + 400 = 1200. The cast truncates toward zero.
                bufferForPitch[i] = (short) ((bufferForPitch[i] * 0.8f) + (extraBuffer[i] * 0.2f));
            }
        }

        if (noiseFilter != null)
            noiseFilter.process(context, sampleRate, numChannels, bufferForPitch, bufferLength, numShortsTotal, 8000.0f / 1000000.0f, 300.0f / 1000.0f);

        // A final gain of 1.3 is applied to the mixed and filtered block.
        SampleScaler.scale(bufferForPitch, numShortsTotal, 1.3f);


        return numShortsTotal;
    }


}
