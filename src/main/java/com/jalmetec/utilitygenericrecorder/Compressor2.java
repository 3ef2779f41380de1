/*
 * Applies a level-driven gain to 16-bit or float PCM blocks, mono or interleaved stereo, while
 * delaying the audio through a history buffer. Each process call first sizes or drops the buffers
 * for its sample type, then runs a mono or stereo loop. A loop passes the block through delayLine,
 * tracks a smoothed envelope of the undelayed input, turns that envelope into a gain with getGain,
 * and scales the delayed sample, so the gain leads the audio it multiplies. Envelopes and buffers
 * belong to each instance, while the counter, peak indices and window lengths are static and
 * shared.
 */
package com.jalmetec.utilitygenericrecorder;

import android.content.Context;

public class Compressor2 {
    /**
     * These are static, so constructing or resetting any instance rewrites them for every
     * instance.
     */
    private static int lookaheadSamples;
    private static int rampSamples;
    private static long leftPeakIndex;
    private static long rightPeakIndex;
    private static long sampleCounter;

    /**
     * Per-sample smoothing weights; configure replaces the initial 0.9999 with values derived from
     * the sample rate.
     */
    private double attackCoeff = 0.9999;
    private double releaseCoeff = 0.9999;
    private double envelopeLeft = 0.0;
    private double envelopeRight = 0.0;
    /**
     * Magnitude of the previous sample, compared with the next one to choose the attack or release
     * weight.
     */
    private float prevLevelLeft = 0f;
    private float prevLevelRight = 0f;

    /**
     * Only one type's pair is live at a time: the short path nulls the float arrays and the float
     * path nulls the short arrays, and all four are null while compressionUnit is 0.
     */
    private short[] historyShorts = null;
    private float[] historyFloats = null;
    private short[] workShorts = null;
    private float[] workFloats = null;

    public Compressor2(Context context, int samplerate, int channels, int baseFrames) {
        // Only samplerate and channels are used; the buffers are allocated lazily on the first
        // process call.
        configure(samplerate, channels);
    }

    /**
     * Clears the state so that the next process call allocates a zeroed history. The smoothing
     * weights and window lengths from configure are kept, and the peak indices go to 0 rather than
     * to configure's -(lookahead+1).
     */
    private void releaseResources() {
        envelopeLeft = 0.0;
        envelopeRight = 0.0;
        prevLevelLeft = 0f;
        prevLevelRight = 0f;

        historyShorts = null;
        historyFloats = null;
        workShorts = null;
        workFloats = null;

        leftPeakIndex = 0;
        rightPeakIndex = 0;
        sampleCounter = 0;
    }

    public int processShorts(Context context, int samplerate, int channels,
                       short[] bufferShorts, int bufferLength, int len, float compressionUnit) {
        // Sizing runs before the zero check so that a compressionUnit of 0 frees the buffers and
        // the block passes through undelayed; len is returned unchanged on every path.
        calculateHistoryAndWork_SizeShorts(context, samplerate, channels, compressionUnit, bufferLength);
        if (compressionUnit == 0)
            return len;

        // Any channel count other than 1 takes the stereo path, which reads the buffer as
        // interleaved left/right pairs.
        if (historyShorts != null && workShorts != null) {
            if (channels != 1) {
                selectProcessingStereoShorts(context, samplerate, channels,
                        bufferShorts, bufferLength, len, compressionUnit);
                return len;
            }
            selectProcessingMonoShorts(context, samplerate, channels,
                    bufferShorts, bufferLength, len, compressionUnit);
        }
        return len;
    }
    public int processFloats(Context context, int samplerate, int channels,
                             float[] bufferFloats, int bufferLength, int len, float compressionUnit) {
        // Same order as processShorts: sizing may null the arrays, and a unit of 0 returns the
        // block untouched.
        calculateHistoryAndWork_SizeFloats(context, samplerate, channels, compressionUnit, bufferLength);
        if (compressionUnit == 0)
            return len;

        if (historyFloats != null && workFloats != null) {
            if (channels != 1) {
                selectProcessingStereoFloats(context, samplerate, channels,
                        bufferFloats, bufferLength, len, compressionUnit);
                return len;
            }
            selectProcessingMonoFloats(context, samplerate, channels,
                    bufferFloats, bufferLength, len, compressionUnit);
        }
        return len;
    }

    // Writes the first inputLen samples of (history + input) to output and keeps
    // the last historyLen samples of (history + input) as the new history.
    private static void delayLine(short[] history, int historyLen, short[] input, int inputLen,
                                  short[] output, int outputLen) {
        // When output cannot hold inputLen samples, nothing is written and history is left as it
        // was.
        if (outputLen < inputLen) {
            return;
        }
        // Example: history [a,b] and input [w,x,y] give output [a,b,w] and history [x,y].
        if (historyLen < inputLen) {
            for (int i = 0; i < historyLen; i++) {
                output[i] = history[i];
            }
            int rest = inputLen - historyLen;
            for (int i = 0; i < rest; i++) {
                output[historyLen + i] = input[i];
            }
            for (int i = 0; i < historyLen; i++) {
                history[i] = input[rest + i];
            }
        } else {
            // Example: history [a,b,c] and input [x,y] give output [a,b] and history [c,x,y]. In
            // both branches the output trails the input by exactly historyLen samples.
            for (int i = 0; i < inputLen; i++) {
                output[i] = history[i];
            }
            int rest = historyLen - inputLen;
            for (int i = 0; i < rest; i++) {
                history[i] = history[inputLen + i];
            }
            for (int i = 0; i < inputLen; i++) {
                history[rest + i] = input[i];
            }
        }
    }

    // Same as the short version, for float samples.
    private static void delayLine(float[] history, int historyLen, float[] input, int inputLen,
                                  float[] output, int outputLen) {
        if (outputLen < inputLen) {
            return;
        }
        if (historyLen < inputLen) {
            for (int i = 0; i < historyLen; i++) {
                output[i] = history[i];
            }
            int rest = inputLen - historyLen;
            for (int i = 0; i < rest; i++) {
                output[historyLen + i] = input[i];
            }
            for (int i = 0; i < historyLen; i++) {
                history[i] = input[rest + i];
            }
        } else {
            for (int i = 0; i < inputLen; i++) {
                output[i] = history[i];
            }
            int rest = historyLen - inputLen;
            for (int i = 0; i < rest; i++) {
                history[i] = history[inputLen + i];
            }
            for (int i = 0; i < inputLen; i++) {
                history[rest + i] = input[i];
            }
        }
    }

    private int selectProcessingMonoFloats(Context context,
                                   int samplerate, int channels,
                                   float[] bufferFloats, int bufferLength, int framesRead,
                                   float compressionUnit) {
        float[] hist = historyFloats;
        // The history length is fixed when the array is first allocated, so the delay in samples
        // is historySizeFor(samplerate) times the channel count from that call.
        int len = hist.length;
        float[] temp = workFloats;
        int tempLen = temp.length;
        delayLine(hist, len, bufferFloats, framesRead, temp, tempLen);

        for (int i = 0; i < framesRead; i++) {

            float cur = bufferFloats[i];
            float delayed = temp[i];
            // The gain uses the envelope as it stood before this sample, and updateEnvelopeLeft
            // then folds in the current level for the next sample.
            double envL = envelopeLeft;
            float absLeft  = cur >= 0 ? cur : -cur;
            // Float samples are taken to be already in the 0..1 magnitude range that the envelope
            // expects.
            float inputLeft = absLeft / 1.0f;
            updateEnvelopeLeft(inputLeft);
            final double gL = getGain(envL, compressionUnit);

            // With lookaheadSamples at 0, as configure sets it, the last peak is always at least
            // one sample back, so remaining is at most -1 and r stays equal to g.
            long deltaLeft = sampleCounter - leftPeakIndex;
            long remainingLeft = lookaheadSamples - deltaLeft;
            double rL = gL;
            if (remainingLeft > 0) {
                if (remainingLeft >= rampSamples) {
                    rL = 1;
                } else {
                    // Ramps from 1 down over rampSamples after a peak but never below the current
                    // gain. For example, 100 remaining out of 22050 gives about 0.0045, so g is
                    // used unless it is smaller.
                    rL = remainingLeft / (float)rampSamples;
                    if (!(rL > gL)) {
                        rL = gL;
                    }
                }
            }

            // A gain of 1 records this position as a peak, which the ramp above measures from on
            // later samples.
            if (gL >= 1.) {
                leftPeakIndex = sampleCounter;
            }
            sampleCounter++;

            // r lies within 0..1, so the output magnitude never exceeds that of the delayed
            // sample.
            bufferFloats[i] = (float)(delayed*rL);
        }

        return framesRead;
    }

    private int selectProcessingMonoShorts(Context context,
                                   int samplerate, int channels,
                                   short[] bufferShorts, int bufferLength, int framesRead,
                                   float compressionUnit) {
        short[] hist = historyShorts;
        int len = hist.length;
        short[] temp = workShorts;
        int tempLen = temp.length;
        delayLine(hist, len, bufferShorts, framesRead, temp, tempLen);

        for (int i = 0; i < framesRead; i++) {

            short cur = bufferShorts[i];
            short delayed = temp[i];
            double envL = envelopeLeft;
            // Holding the magnitude in an int keeps -32768 as 32768, which scales to just over 1
            // and is then clamped by the envelope update.
            int curAbsLeft = cur >=0 ? cur : -cur;
            updateEnvelopeLeft(curAbsLeft / 32767.0f);
            final double gL = getGain(envL, compressionUnit);

            long deltaLeft = sampleCounter - leftPeakIndex;
            long remainingLeft = lookaheadSamples - deltaLeft;
            double rL = gL;
            if (remainingLeft > 0) {
                if (remainingLeft >= rampSamples) {
                    rL = 1;
                } else {
                    rL = remainingLeft / (float)rampSamples;
                    if (!(rL > gL)) {
                        rL = gL;
                    }
                }
            }

            if (gL >= 1.f) {
                leftPeakIndex = sampleCounter;
            }
            sampleCounter++;

            // Because r is within 0..1, the product fits back into a short without overflow.
            bufferShorts[i] = (short) (delayed*rL);
        }
        return framesRead;
    }

    private int selectProcessingStereoFloats(Context context,
                                int samplerate, int channels,
                                float[] bufferFloats, int bufferLength, int framesRead,
                                     float compressionUnit) {
        float[] hist = historyFloats;
        int len = hist.length;
        float[] temp = workFloats;
        // The delay runs over interleaved samples; with 2 channels the history length is even, so
        // left and right stay paired.
        delayLine(hist, len, bufferFloats, framesRead, temp, temp.length);

        // framesRead counts samples, not frames: 512 interleaved values give 256 left/right pairs.
        final int framesNum = framesRead / 2;
        for (int i = 0; i < framesNum; i++) {
            final int iLeft = i * 2;
            final int iRight = iLeft + 1;

            float curLeft = bufferFloats[iLeft];
            float curRight = bufferFloats[iRight];
            float delayedLeft = temp[iLeft];
            float delayedRight = temp[iRight];

            double envL = envelopeLeft;
            double envR = envelopeRight;

            final float absLeft = curLeft >= 0 ? curLeft : -curLeft;
            final float absRight = curRight >= 0 ? curRight : -curRight;

            final float inLeft = absLeft / 1.0f;
            final float inRight = absRight / 1.0f;

            updateEnvelopeLeft(inLeft);
            updateEnvelopeRight(inRight);

            // Both gains come from envelopes read before this pair updated them.
            final double gL = getGain(envL, compressionUnit);
            final double gR = getGain(envR, compressionUnit);

            // linear compensation for lookahead delay
            long deltaLeft = sampleCounter - leftPeakIndex;
            long remainingLeft = lookaheadSamples - deltaLeft;
            double rL = gL;
            if (remainingLeft > 0) {
                if (remainingLeft >= rampSamples) {
                    rL = 1;
                } else {
                    rL = remainingLeft / (float)rampSamples;
                    if (!(rL > gL)) {
                        rL = gL;
                    }
                }
            }
            long deltaRight = sampleCounter - rightPeakIndex;
            long remainingRight = lookaheadSamples - deltaRight;
            double rR = gR;
            if (remainingRight > 0) {
                if (remainingRight >= rampSamples) {
                    rR = 1;
                } else {
                    rR = remainingRight / (float)rampSamples;
                    if (!(rR > gR)) {
                        rR = gR;
                    }
                }
            }

            // Each channel keeps its own peak position, but both share one counter that advances
            // once per pair.
            if (gL >= 1.) {
                leftPeakIndex = sampleCounter;
            }
            if (gR >= 1.) {
                rightPeakIndex = sampleCounter;
            }
            sampleCounter++;

            bufferFloats[iLeft] = (float)(delayedLeft*rL);
            bufferFloats[iRight] = (float)(delayedRight*rR);
        }

        return framesRead;
    }


    private int selectProcessingStereoShorts(Context context,
                                  int samplerate, int channels,
                                short[] bufferShorts, int bufferLength, int framesRead,
                                  float compressionUnit) {
        short[] hist = historyShorts;
        int len = hist.length;
        short[] temp = workShorts;
        delayLine(hist, len, bufferShorts, framesRead, temp, temp.length);

        final int framesNum = framesRead / 2;
        for (int i = 0; i < framesNum; i++) {
            final int iLeft = i * 2;
            final int iRight = iLeft + 1;

            int curLeft = bufferShorts[iLeft];
            int curRight = bufferShorts[iRight];
            short delayedLeft = temp[iLeft];
            short delayedRight = temp[iRight];

            final double envL = envelopeLeft;
            final double envR = envelopeRight;

            final float absLeft = curLeft >= 0 ? curLeft : -curLeft;
            final float absRight = curRight >= 0 ? curRight : -curRight;

            // absLeft is a float, so this is float division into 0..1, slightly above 1 only for
            // -32768.
            final float inLeft = absLeft / 32767;
            final float inRight = absRight / 32767;

            updateEnvelopeLeft(inLeft);
            updateEnvelopeRight(inRight);

            final double gL = getGain(envL, compressionUnit);
            final double gR = getGain(envR, compressionUnit);

            // linear compensation for lookahead delay
            long deltaLeft = sampleCounter - leftPeakIndex;
            long remainingLeft = lookaheadSamples - deltaLeft;
            double rL = gL;
            if (remainingLeft > 0) {
                if (remainingLeft >= rampSamples) {
                    rL = 1;
                } else {
                    rL = remainingLeft / (float)rampSamples;
                    if (!(rL > gL)) {
                        rL = gL;
                    }
                }
            }
            long deltaRight = sampleCounter - rightPeakIndex;
            long remainingRight = lookaheadSamples - deltaRight;
            double rR = gR;
            if (remainingRight > 0) {
                if (remainingRight >= rampSamples) {
                    rR = 1;
                } else {
                    rR = remainingRight / (float)rampSamples;
                    if (!(rR > gR)) {
                        rR = gR;
                    }
                }
            }

            if (gL >= 1.) {
                leftPeakIndex = sampleCounter;
            }
            if (gR >= 1.) {
                rightPeakIndex = sampleCounter;
            }
            sampleCounter++;

            // The int locals are reused to widen the delayed shorts before scaling.
            curLeft = delayedLeft;
            curRight = delayedRight;
            delayedLeft = (short)(curLeft*rL);
            delayedRight = (short)(curRight*rR);
            bufferShorts[iLeft] = delayedLeft;
            bufferShorts[iRight] = delayedRight;
        }

        return framesRead;
    }



    /**
     * Example with compressionUnit 1, which gives a threshold of 0.1. An envelope of 0.01 gives
     * 1-0.99^7 ≈ 0.068, below the threshold, so the gain is 0. An envelope of 0.02 gives ≈ 0.132,
     * so the gain is (0.132-0.1)*16 ≈ 0.51. An envelope of 0.1 gives ≈ 0.52, which is capped at 1.
     * Quiet passages are muted and louder ones pass at full gain.
     */
    private static float getGain(final double envelope, float compressionUnit) {
        // static transfer function
        float f = 1f-(float)envelope;
        float f2 = f*f;
        f = 1f-f2*f2*f2*f;
        float p = compressionUnit*0.1f;
        if (f < p) {
            f = 0f;
        } else {
            f = (f - p)*16;
            if (f > 1f) {
                f = 1f;
            }
        }
        return f;
    }

    /**
     * Returns 0.5^(1/(samplerate*time)), the weight that halves an old envelope contribution after
     * samplerate*time samples. For 0.05 s at 44100 Hz that is 2205 samples, giving about 0.99969.
     */
    private double computeSmoothingCoeff(int samplerate, float timeSeconds) {
        return Math.exp(Math.log(0.5)/((double) samplerate * timeSeconds));
    }

    private int historySizeFor(int samplerate) {
        // 37.5 ms per channel: 44100 Hz gives 1653.75, truncated to 1653 frames, or 3306 samples
        // for stereo.
        return (int) (0.0375f*samplerate);
    }

    private void calculateHistoryAndWork_SizeShorts(Context context,
                                      int samplerate, int channels,
                                      float compressionUnit,
                                      int bufferFramesLen) {
        // A unit of 0 drops every buffer, so the next nonzero call starts from a silent history.
        if (compressionUnit == 0f) {
            historyShorts = null;
            historyFloats = null;
            workShorts = null;
            workFloats = null;
            return;
        }

        // Switching sample type discards the other type's history and its delayed audio.
        historyFloats = null;
        workFloats = null;

        int hLen = historySizeFor(samplerate) * channels;
        int wLen = bufferFramesLen;

        // History is allocated only while it is null, so an hLen from a later call with another
        // rate or channel count is ignored until reset or a zero unit clears the array.
        if (historyShorts == null && (historyShorts = new short[hLen]) != null) {
            for (int i = 0; i < hLen; i++) {
                historyShorts[i] = 0;
            }
        }
        if (historyShorts != null) {
            // The work buffer grows to bufferFramesLen when it is too small and is never shrunk;
            // delayLine writes framesRead entries into it.
            if (workShorts == null || workShorts.length < wLen) {
                workShorts = new short[wLen];
            }
        }

        if (historyShorts == null || workShorts == null) {
            historyShorts = null;
            workShorts = null;
        }
    }

    private void calculateHistoryAndWork_SizeFloats(Context context,
                                      int samplerate, int channels,
                                      float compressionUnit,
                                      int bufferFramesLen) {
        if (compressionUnit == 0f) {
            historyShorts = null;
            historyFloats = null;
            workShorts = null;
            workFloats = null;
            return;
        }

        historyShorts = null;
        workShorts = null;

        int hLen = historySizeFor(samplerate) * channels;
        int wLen = bufferFramesLen;

        if (historyFloats == null && (historyFloats = new float[hLen]) != null) {
            for (int i = 0; i < hLen; i++) {
                historyFloats[i] = 0;
            }
        }
        if (historyFloats != null) {
            if (workFloats == null || workFloats.length < wLen) {
                workFloats = new float[wLen];
            }
        }

        if (historyFloats == null || workFloats == null) {
            historyFloats = null;
            workFloats = null;
        }
    }

    /**
     * Called only from the constructor, so the rate-derived weights stay fixed for the life of the
     * instance.
     */
    private void configure(int samplerate, int channels) {
        envelopeLeft = 0.0;
        envelopeRight = 0.0;
        prevLevelLeft = 0f;
        prevLevelRight = 0f;

        attackCoeff = computeSmoothingCoeff(samplerate, 0.05f);
        releaseCoeff = computeSmoothingCoeff(samplerate, 2.3375f);

        historyShorts = null;
        historyFloats = null;
        workShorts = null;
        workFloats = null;

        // A lookahead of 0 keeps the ramp branch in the loops from running; rampSamples is half a
        // second, for example 22050 at 44100 Hz.
        lookaheadSamples = (int)(0.0f*samplerate);
        rampSamples = (int)(samplerate*0.5f);
        // Starting one sample outside the lookahead window keeps the first samples out of the
        // ramp.
        leftPeakIndex = -(lookaheadSamples + 1);
        rightPeakIndex = -(lookaheadSamples + 1);
        sampleCounter = 0;
    }
    private void updateEnvelopeLeft(final float levelLeft) {
        // Attack applies when this sample's magnitude exceeds the previous sample's, not the
        // envelope, so any falling sample uses the slower release weight even inside a loud
        // passage.
        if (levelLeft>prevLevelLeft) {
            // The clamps keep the envelope within 0..1, the input range that getGain assumes.
            envelopeLeft = attackCoeff*envelopeLeft + (1.0-attackCoeff)*levelLeft;
            if (envelopeLeft < 0.0) {
                envelopeLeft = 0.0;
            }
            if (envelopeLeft > 1.0) {
                envelopeLeft = 1.0;
            }
        } else {
            envelopeLeft = releaseCoeff*envelopeLeft + (1.0-releaseCoeff)*levelLeft;
            if (envelopeLeft < 0.0) {
                envelopeLeft = 0.0;
            }
            if (envelopeLeft > 1.0) {
                envelopeLeft = 1.0;
            }
        }
        prevLevelLeft = levelLeft;
    }

    /**
     * Same rule for the right channel, which only the stereo loops use.
     */
    private void updateEnvelopeRight(final float levelRight) {
        if (levelRight>prevLevelRight) {
            envelopeRight = attackCoeff*envelopeRight + (1.0-attackCoeff)*levelRight;
            if (envelopeRight < 0.0) {
                envelopeRight = 0.0;
            }
            if (envelopeRight > 1.0) {
                envelopeRight = 1.0;
            }
        } else {
            envelopeRight = releaseCoeff*envelopeRight + (1.0-releaseCoeff)*levelRight;
            if (envelopeRight < 0.0) {
                envelopeRight = 0.0;
            }
            if (envelopeRight > 1.0) {
                envelopeRight = 1.0;
            }
        }
        prevLevelRight = levelRight;
    }

    public void reset(Context context) {
        releaseResources();
    }
}
