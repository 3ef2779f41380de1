/*
 * Applies a vocoder to a block of interleaved 16-bit samples, using an audio file at carrierPath
 * as the carrier. process clamps the modulator factor and checks that the Vocode instance matches
 * the requested carrier. It then averages all channels into a mono run at the front of the same
 * array, vocodes that run, and spreads each mono sample back across every channel. The vocode and
 * carrierPath fields are set together by initVocode and cleared together by releaseVocode, and
 * both updateCarrier and release rely on that pairing.
 */
package com.jalmetec.utilitygenericrecorder;

import android.content.Context;
import android.util.Log;

import com.jalmetec.borsboom.zerius.vocode.Vocode;

public class VocodeEffect {


    private Vocode vocode = null;
    private String carrierPath = null;

    public VocodeEffect(Context context, int sampleRate, int numChannels, int bufferSize, String carrierPath) {
        //string carrierPath : full path name including filename extension
        initVocode(carrierPath, sampleRate, bufferSize);
    }


    /**
     * Any existing vocoder is released first, so the old instance is freed before a new one is
     * created. The stored path is trimmed to match the trimmed comparison in updateCarrier.
     */
    private void initVocode(String carrierPath, int sampleRate, int numShortsInBuffer) {
        //a null carrierPath leaves the vocoder released
        releaseVocode();
        if (carrierPath == null) {
            return;
        }
        vocode = Vocode.create(carrierPath, sampleRate, numShortsInBuffer);
        this.carrierPath = carrierPath.trim();
    }


    private void updateCarrier(String newCarrierPath, int newSampleRate, int newNumSamplesinBuffer) {
        if (newCarrierPath == null) {
            releaseVocode();
        } else {
            if (carrierPath == null) {
                releaseVocode();
            } else {
                // Both paths are trimmed before comparing, so a path that differs only by
                // surrounding spaces keeps the current vocoder instead of rebuilding it.
                if (carrierPath.equals(newCarrierPath.trim())) {
                    //UNCHANGED
                    return;
                }
                else {
                    //CHANGED!!
                    initVocode(newCarrierPath, newSampleRate, newNumSamplesinBuffer);
                }
            }
        }
    }


    private void releaseVocode() {
        if (vocode != null)
            vocode.release();
        vocode = null;
        carrierPath = null;
    }

    public void release(Context context) {
        releaseVocode();
    }


    /**
     * Averages each interleaved frame in place into the start of the array and returns the frame
     * count. It returns 0 when the channel count is below 1 or when more shorts are requested than
     * the buffer holds.
     */
    private static int downmixShorts(int numChannels, short[] tempBufferShorts, int bufferLengthShorts, int numShortsToProcess) {
        //convert multi-channel data to single channel data (channel index is least significant)
        //note : return value numShorts is the number of shorts in each channel
        if (numChannels < 1)
            return 0;
        if (numShortsToProcess > bufferLengthShorts)
            return 0;
        if (numChannels == 1) {
            //MONO
            return numShortsToProcess / numChannels;
        }
        // Shorts that do not fill a whole frame are dropped: 3 channels and 10 shorts give 3
        // frames.
        int numShortsToProcessMultiChannelAdjusted = numShortsToProcess / numChannels;
        if (numChannels == 2) {
            //STEREO
            for (int i = 0; i < numShortsToProcessMultiChannelAdjusted; i++) {
                // Summing in int keeps loud samples from wrapping, so 30000 and 30000 give 60000 /
                // 2 = 30000. The reads at 2i and 2i+1 are never below i, so earlier writes have
                // not yet overwritten them.
                tempBufferShorts[i] = (short) ((((int) tempBufferShorts[2 * i]) + ((int) tempBufferShorts[2 * i + 1])) / 2);
            }
            return numShortsToProcessMultiChannelAdjusted;
        }
        //MULTICHANNEL
        for (int i = 0; i < numShortsToProcessMultiChannelAdjusted; i++) {
            int tempTotal = 0;
            for (int channelIndex = 0; channelIndex < numChannels; channelIndex++) {
                tempTotal = tempTotal + tempBufferShorts[i * numChannels + channelIndex];
            }
            tempTotal = tempTotal / numChannels;
            tempBufferShorts[i] = (short) tempTotal;
        }
        return numShortsToProcessMultiChannelAdjusted;
    }


    /**
     * Reverses downmixShorts by copying each of the first numShortsToRestore / numChannels mono
     * samples into every channel of its frame. It then zeroes any trailing shorts that do not make
     * a whole frame and reports the full requested count.
     */
    private static int upmixShorts(int numChannels, short[] tempBufferShorts, int bufferLengthShorts, int numShortsToRestore) {
        //convert single channel data to multi-channel data (channel index is least significant)
        if (numChannels < 1)
            return 0;
        if (numShortsToRestore > bufferLengthShorts)
            return 0;
        int numShortsToProcessMultiChannelAdjusted = numShortsToRestore / numChannels;
        if (numChannels == 1) {
            //MONO
            return numShortsToProcessMultiChannelAdjusted;
        }
        // The loops run from the last frame down, and frame i's slots start at i*numChannels,
        // which is at or after i, so no mono sample is overwritten before it is spread.
        if (numChannels == 2) {
            //STEREO
            for (int i = numShortsToProcessMultiChannelAdjusted - 1; i >= 0; i--) {
                //working in reverse order obviously
                tempBufferShorts[2 * i] = tempBufferShorts[i];
                tempBufferShorts[2 * i + 1] = tempBufferShorts[i];
            }
        } else {
            //MULTICHANNEL
            for (int i = numShortsToProcessMultiChannelAdjusted - 1; i >= 0; i--) {
                //working in reverse order obviously
                for (int channelIndex = 0; channelIndex < numChannels; channelIndex++) {
                    tempBufferShorts[i * numChannels + channelIndex] = tempBufferShorts[i];
                }
            }
        }
        // Example: 3 channels and 10 shorts give 3 frames filling indices 0..8, so index 9 is set
        // to 0.
        for (int i = numShortsToProcessMultiChannelAdjusted * numChannels; i < numShortsToRestore; i++) {
            tempBufferShorts[i] = 0;
        }
        return numShortsToRestore;
    }

    /**
     * Returns 0 without processing when there is no buffer, no vocoder, or a factor at or below
     * zero. Otherwise it passes the whole array length as capacity alongside the mono count.
     */
    private int applyVocode(short[] temp_bufferShorts, int numShortsToProcess, float modulatorFactor) {
        if (temp_bufferShorts == null) {
            Log.d("EffectsUtilsVocode", "applyVocode_Shorts: temp_bufferShorts == null");
            return 0;
        }
        if (modulatorFactor <=0.0f)
            return 0;
        if (vocode == null)
            return 0;
        int bufferLength = temp_bufferShorts.length;
        return vocode.process(temp_bufferShorts, numShortsToProcess, bufferLength, modulatorFactor);
    }



    public int process(Context context, int sampleRate, int numChannels, short[] shortsWave, int bufferLengthShorts,
                                         int numShortsToShift, String carrierPath, float modulatorFactor) {


        // The factor is clamped to 0..1. A zero factor or a null carrier path leaves the samples
        // untouched and returns the input count.
        if (modulatorFactor < 0.0f)
            modulatorFactor = 0.0f; //sanity check
        if (modulatorFactor > 1.0f)
            modulatorFactor = 1.0f; //sanity check
        if (modulatorFactor == 0.0f)
            return numShortsToShift;
        if (carrierPath == null)
            return numShortsToShift;

        // The carrier is checked on every call, and the caller's buffer length becomes the
        // vocoder's buffer size if the vocoder is rebuilt.
        updateCarrier(carrierPath, sampleRate, bufferLengthShorts);

        // Only the downmixed frame count is vocoded. The value applyVocode returns is not used,
        // and the upmix below works from numShortsToShift.
        applyVocode(shortsWave, downmixShorts(numChannels, shortsWave, bufferLengthShorts, numShortsToShift), modulatorFactor);

        //convert to multi channel
        int numShortsTotal = upmixShorts(numChannels, shortsWave, bufferLengthShorts, numShortsToShift);

        // This equals numShortsToShift, or 0 when the channel count is below 1 or the count
        // exceeds bufferLengthShorts.
        return numShortsTotal;
    }

}
