/*
 * Applies a two-voice pitch effect in place to blocks of 16-bit samples. Each block is shifted
 * once by the stored pitch factor, and a copy of it is shifted by that factor times 1.11. The two
 * results are mixed 80/20, passed through a limiter stage and scaled by 1.6. reset() releases and
 * nulls every helper, after which processing still runs but skips both shifts and the limiter.
 */
package com.jalmetec.utilitygenericrecorder;

import android.content.Context;
import android.util.Log;

public class VoiceChangerEffect extends AudioEffect {

    BanePitchSettings gainControl = null;
    private PitchShifter primaryShifter = null;
    private PitchShifter pitchShifter = null;
    private short[] pitchBuffer = null;
    private FilterEffect limiter = null;

    public VoiceChangerEffect(Context context,
                              int sampleRate,
                              int channelCount,
                              int inputBufferSize) {

        super(context);

        // Used as an on/off switch: processShorts reads the factor through the static
        // getBanePitchFactor while this field is non-null. After reset() nulls the field, the
        // factor falls back to 1.0.
        gainControl = new BanePitchSettings(context);
        if (gainControl != null) {
            BanePitchSettings.loadBanePitch(context);
        }
        primaryShifter = new PitchShifter(context,
                                          sampleRate,
                                          channelCount,
                                          inputBufferSize);

        // A second, separate shifter handles the copied block, so its work stays independent of
        // the shift applied to data.
        pitchShifter = new PitchShifter(context,
                                        sampleRate,
                                        channelCount,
                                        inputBufferSize);

        pitchBuffer = new short[inputBufferSize];

        // The same two constants are passed again to limiter.process for each block.
        limiter = new FilterEffect(context,
                                   sampleRate,
                                   channelCount,
                                   0.005f,
                                   0.6f);
    }

    /**
     * Releases each helper and drops its reference. The object stays usable because processShorts
     * reallocates pitchBuffer and checks every other helper for null.
     */
    @Override
    public void reset(Context context) {

        if (primaryShifter != null) {
            primaryShifter.reset(context);
        }
        primaryShifter = null;

        if (pitchShifter != null) {
            pitchShifter.reset(context);
        }
        pitchShifter = null;

        pitchBuffer = null;

        if (limiter != null) {
            limiter.release(context);
        }
        limiter = null;

        if (gainControl != null) {
            gainControl.release(context);
        }
        gainControl = null;
    }

    @Override
    public int processShorts(Context context,
                             int sampleRate,
                             int channelCount,
                             short[] data,
                             int inputBufferSize,
                             int lengthInBytes) {

        int i;
        int returnedBuffer2Length;

        float banePitchControl = 1.0f;
        if (gainControl != null) {
            banePitchControl = BanePitchSettings.getBanePitchFactor(context);
        }

        // Grows the scratch buffer when a caller passes a larger inputBufferSize than the one
        // given at construction. The buffer is never shrunk.
        if (pitchBuffer == null || pitchBuffer.length < inputBufferSize) {
            pitchBuffer = new short[inputBufferSize];
            if (pitchBuffer == null) {
                Log.d("VoiceChangerBane",
                      "could not allocate extra_BufferForPitch2[]");
            }
        }

        int returnedBuffer2Length2 = 0;

        if (pitchBuffer != null) {
            // Copies the first lengthInBytes entries, so lengthInBytes must not exceed
            // inputBufferSize or data.length.
            for (i = 0; i < lengthInBytes; i++) {
                pitchBuffer[i] = data[i];
            }

            // The second voice is set slightly higher and then kept between half and double speed.
            // Example: factor 1.0 gives 1.11, while factor 0.4 gives 0.444, which is raised to
            // 0.5.
            float pitchFactor = (banePitchControl * 1.11f);

            if (pitchFactor < .5f) {
                pitchFactor = .5f;
            }
            if (pitchFactor > 2.0f) {
                pitchFactor = 2.0f;
            }

            returnedBuffer2Length2 = lengthInBytes;
            if (pitchShifter != null) {
                returnedBuffer2Length2 =
                    pitchShifter.shiftPitch(context,
                                            sampleRate,
                                            channelCount,
                                            pitchBuffer,
                                            inputBufferSize,
                                            lengthInBytes,
                                            pitchFactor);
            }
        }

        returnedBuffer2Length = lengthInBytes;
        if (primaryShifter != null) {
            returnedBuffer2Length =
                primaryShifter.shiftPitch(context,
                                          sampleRate,
                                          channelCount,
                                          data,
                                          inputBufferSize,
                                          lengthInBytes,
                                          banePitchControl);
        }
        if (pitchBuffer != null) {
            // If the second shifter returned fewer samples than the first, the gap is zeroed so
            // the mix adds silence rather than leftover copied samples.
            for (i = returnedBuffer2Length2; i < returnedBuffer2Length; i++) {
                pitchBuffer[i] = 0;
            }

            final float originalMixAmount = 0.8f;

            for (i = 0; i < returnedBuffer2Length; i++) {
                // Example: a primary sample of 1000 and a second sample of 500 give 800 + 100 =
                // 900. The cast truncates toward zero.
                data[i] = (short) (originalMixAmount * data[i] + pitchBuffer[i] * 0.2f);
            }
        }

        if (limiter != null) {
            limiter.process(context,
                            sampleRate,
                            channelCount,
                            data,
                            inputBufferSize,
                            returnedBuffer2Length,
                            0.005f,
                            0.6f);
        }

        final float mixAmount = 1.6f;
        // Boosts the mixed block by 1.6 over the first returnedBuffer2Length samples, which is
        // also the length returned to the caller.
        SampleScaler.scale(data, returnedBuffer2Length, mixAmount);

        return returnedBuffer2Length;
    }
}
