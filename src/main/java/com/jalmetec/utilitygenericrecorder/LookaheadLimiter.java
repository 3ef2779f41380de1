/*
 * Gates audio with lookahead. Each process call pushes the input through a delay line and follows
 * the input level with a smoothed envelope per channel. That envelope becomes a gain through a
 * threshold curve, and the gain multiplies the delayed samples. A hold-and-ramp keeps the gain
 * open for a while after a full-gain sample, and closed samples or frames are dropped, so the
 * returned length can shrink. Short and float paths share envelope and timing state but keep
 * separate delay buffers, and preparing one path discards the other's.
 */
package com.jalmetec.utilitygenericrecorder;

import android.content.Context;

public class LookaheadLimiter
{

    /**
     * Only the rate is used here: it fixes the envelope coefficients and the hold and ramp
     * lengths, while delay buffers are created on the first process call.
     */
    public LookaheadLimiter( Context appcontext, int rate, int channels, int buffersize)
    {
        initState( rate, channels);
    }

    /**
     * Returns the per-sample factor that halves a decaying value after halfLifeSeconds: at 44100
     * Hz and 0.05 s the span is 2205 samples and the factor is about 0.99969.
     */
    private double coefficientForHalfLifeSeconds(int sr, float halfLifeSeconds)
    {
        return Math.exp(Math.log(0.5) / ((double) sr * halfLifeSeconds));
    }

    /**
     * Delays src by D samples through dest: afterwards tmp holds L samples of output and dest
     * holds the last D samples of input. With D=3, L=5, dest [a,b,c] and src [s0..s4], tmp becomes
     * [a,b,c,s0,s1] and dest [s2,s3,s4]. With D at least L, the oldest L samples of dest go to tmp
     * and the rest slide down to make room.
     */
    private static void shiftShortBuffer(short[] dest, int D, short[] src, int L, short[] tmp, int tmpLen)
    {
        // When tmp is shorter than the input nothing is written, so callers need length no larger
        // than the temp buffer.
        if (tmpLen < L) return;
        if (D < L) {
            for (int i = 0; i < D; i++) tmp[i] = dest[i];
            for (int i = 0; i < L - D; i++) tmp[D + i] = src[i];
            for(int i = 0; i < D; i++) dest[i] = src[i + (L - D)];

        } else {
            for (int i = 0; i < L; i++)  tmp[i] = dest[i];
            for (int i = 0; i < D - L; i++) dest[i] = dest[i + L];
            for (int i = 0; i < L; i++) dest[i + (D - L)] = src[i];
        }
    }

    private static void shiftFloatBuffer(float[] dest, int D, float[] src, int L, float[] tmp, int tmpLen)
    {
        if (tmpLen < L) return;
        if (D < L) {
            for (int i = 0; i < D; i++) tmp[i] = dest[i];
            for (int i = 0; i < L - D; i++) tmp[D + i] = src[i];
            for(int i = 0; i < D; i++) dest[i] = src[i + (L - D)];

        } else {
            for (int i = 0; i < L; i++)  tmp[i] = dest[i];
            for (int i = 0; i < D - L; i++) dest[i] = dest[i + L];
            for (int i = 0; i < L; i++) dest[i + (D - L)] = src[i];
        }
    }

    /**
     * Maps an envelope in 0..1 to a gain. x = 1 - (1 - sample)^7 rises fast from zero; below
     * hardness × 0.1 the gain is 0, and above it the gain climbs at slope 16 to a cap of 1. With
     * hardness 1, an envelope of 0.01 gives x ≈ 0.068 and gain 0, while 0.02 gives x ≈ 0.132 and
     * gain ≈ 0.51.
     */
    private static float gainCurve(double sample, float hardness)
    {
        float seg = 1.0F - (float) sample;
        float seg2 = seg * seg;
        float x = 1.0F - seg2 * seg2 * seg2 * seg;
        float threshold = hardness * 0.1F;
        if (x < threshold)
            return 0.0f;
        float gain = (x - threshold) * 16.0F;
        if (gain > 1.0F)
            gain = 1.0F;
        return gain;
    }

    /**
     * A zero factor drops every buffer so processShort passes audio through untouched. Otherwise
     * the float buffers are dropped, losing any float delay contents, and the short ones are kept
     * across calls.
     */
    private void prepareShortBuffers(Context appcontext, int rate, int channels, float factor, int buffersize)
    {
        if (factor == 0.0F)
        {
            shortDelayBuffer = null;
            floatDelayBuffer = null;
            shortTmpBuffer = null;
            floatTmpBuffer = null;
            return;
        }
        floatDelayBuffer = null;
        floatTmpBuffer = null;
        // The delay is 37.5 ms per channel, e.g. 1653 samples at 44100 Hz and 3306 for stereo. It
        // is allocated only when null, so a later change of rate or channels keeps the old size
        // until the buffers are dropped.
        int size = scaleBufferSize(rate) * channels;
        if (shortDelayBuffer == null)
        {
            shortDelayBuffer = new short[size];
            if (shortDelayBuffer != null)
            {
                // start with silence
                for (int k = 0; k < size; k++)
                    shortDelayBuffer[k] = 0;
            }
        }
        // The temp buffer grows to buffersize when needed and never shrinks.
        if(shortDelayBuffer!=null)
        if ((shortTmpBuffer == null) || (shortTmpBuffer.length < buffersize))
            shortTmpBuffer = new short[buffersize];
        if ((shortDelayBuffer == null) || (shortTmpBuffer == null))
        {
            shortDelayBuffer = null;
            shortTmpBuffer = null;
        }
    }

    private void prepareFloatBuffers(Context appcontext, int rate, int channels, float factor, int buffersize)
    {
        if (factor == 0.0F)
        {
            shortDelayBuffer = null;
            floatDelayBuffer = null;
            shortTmpBuffer = null;
            floatTmpBuffer = null;
            return;
        }
        shortDelayBuffer = null;
        shortTmpBuffer = null;
        int size = scaleBufferSize(rate) * channels;
        if (floatDelayBuffer == null)
        {
            floatDelayBuffer = new float[size];
            if (floatDelayBuffer != null)
            {
                for (int k = 0; k < size; k++)
                    floatDelayBuffer[k] = 0.0F;
            }

        }
        if(floatDelayBuffer!=null)
        if ((floatTmpBuffer == null) || (floatTmpBuffer.length < buffersize))
            floatTmpBuffer = new float[buffersize];

        if ((floatDelayBuffer == null) || (floatTmpBuffer == null))
        {
            floatDelayBuffer = null;
            floatTmpBuffer = null;
        }
    }

    /**
     * One-pole smoother for the first channel. The attack coefficient applies only when the raw
     * level exceeds the previous raw level, so a steady signal follows the slower release
     * coefficient; the result is clamped to 0..1.
     */
    private void smoothLevel1(float level)
    {
        if (level > lastLevel1) {
            envelope1 = attackCoef * envelope1 + (1.0 - attackCoef) * level;
            if (envelope1 < 0.0D)  envelope1 = 0.0D;
            if (envelope1 > 1.0D)  envelope1 = 1.0D;
        }
        else {
            envelope1 = releaseCoef * envelope1 + (1.0 - releaseCoef) * level;
            if (envelope1 < 0.0D) envelope1 = 0.0D;
            if (envelope1 > 1.0D) envelope1 = 1.0D;
        }
        lastLevel1 = level;
    }

    private void smoothLevel2(float level)
    {
        if (level > lastLevel2) {
            envelope2 = attackCoef * envelope2 + (1.0 - attackCoef) * level;
            if (envelope2 < 0.0D) envelope2 = 0.0D;
            if (envelope2 > 1.0D) envelope2 = 1.0D;
        }
        else {
            envelope2 = releaseCoef * envelope2 + (1.0 - releaseCoef) * level;
            if (envelope2 < 0.0D) envelope2 = 0.0D;
            if (envelope2 > 1.0D) envelope2 = 1.0D;
        }
        lastLevel2 = level;
    }

    /**
     * Reads interleaved pairs, length/2 frames, so an odd final sample is left outside the
     * returned count.
     */
    private int processStereoShort( Context appcontext, int rate, int channels, short[] buffer, int length, int buffersize, float factor)
    {
        shiftShortBuffer(shortDelayBuffer, shortDelayBuffer.length, buffer, length, shortTmpBuffer, shortTmpBuffer.length);

        int out = 0;
        for (int i = 0; i < length / 2; i++)
        {
            int j1 = buffer[(i * 2 + 0)];
            int j2 = buffer[(i * 2 + 1)];

            // The envelope is read before this frame updates it, so the gain reflects levels up to
            // the previous frame.
            double f1 = envelope1;
            double f2 = envelope2;

            if (j1 < 0) j1 = -j1;
            float in1 = j1;
            if (j2 < 0) j2 = -j2;
            float in2 = j2;

            // Dividing by 32767 maps the absolute sample into about 0..1; -32768 gives slightly
            // over 1, which the smoother clamps.
            smoothLevel1(in1 / 32767.0F);
            smoothLevel2(in2 / 32767.0F);
            double g1 = gainCurve(f1, factor);
            double g2 = gainCurve(f2, factor);

            // hold the gain open after the last full-gain sample, then ramp it down
            double amp1 = g1;
            // The amplitude is 1 until only rampSamples of the hold remain, then falls linearly
            // but never below the curve's gain. At 44100 Hz hold is 99225 and ramp 11025, so 90000
            // frames after an attack 9225 remain, giving 9225 / 11025 ≈ 0.84.
            long tdiff1 = sampleCounter - lastAttack1;
            long tdiff2 = holdSamples - tdiff1;
            if (tdiff2 > 0L)
            {
                if (tdiff2 >= rampSamples) {
                    amp1 = 1.0F;
                }
                else {
                    amp1 = (float)tdiff2 / rampSamples;
                    if (!(amp1 > g1))
                        amp1 = g1;
                }
            }
            double amp2 = g2;
            tdiff1 = sampleCounter - lastAttack2;
            tdiff2 = holdSamples - tdiff1;
            if (tdiff2 > 0L)
            {
                if (tdiff2 >= rampSamples) {
                    amp2 = 1.0F;
                }
                else {
                    amp2 = (float)tdiff2 / rampSamples;
                    if (!(amp2 > g2))
                        amp2 = g2;
                }
            }
            // The attack marks are set after this frame's amplitude is computed, so a full-gain
            // frame starts its hold from the next frame.
            if (g1 >= 1.0D)  lastAttack1 = sampleCounter;
            if (g2 >= 1.0D)  lastAttack2 = sampleCounter;
            sampleCounter += 1L;

            // Gain from the current input is applied to the sample 37.5 ms older, so the gate
            // opens before the sound that triggered it reaches the output.
            double fj1 = shortTmpBuffer[(i * 2 + 0)];
            double fj2 = shortTmpBuffer[(i * 2 + 1)];

            j1 = (short) (int)(fj1 * amp1);
            j2 = (short) (int)(fj2 * amp2);
            // A frame is dropped only when both channels are closed. Since out never passes i,
            // writes never land on a frame not yet read.
            if (!(amp1 <= 0.0D) || !(amp2 <= 0.0D))
            {
                buffer[(out * 2 + 0)] = ((short)j1);
                buffer[(out * 2 + 1)] = ((short)j2);
                out++;
            }
        }
        return out * 2;
    }

    /**
     * Mono form of processStereoShort with one envelope and one hold.
     */
    private int processMonoShort( Context appcontext, int rate, int channels, short[] buffer, int length, int buffersize, float factor)
    {
        shiftShortBuffer(shortDelayBuffer, shortDelayBuffer.length, buffer, length, shortTmpBuffer, shortTmpBuffer.length);
        int out = 0;
        for (int i = 0; i < length; i++)
        {
            int j1 = buffer[i];
            double f1 = envelope1;

            if (j1 < 0) j1 = -j1;
            smoothLevel1(j1 / 32767.0F);
            double g1 = gainCurve(f1, factor);
            double amp1 = g1;
            long tdiff1 = sampleCounter - lastAttack1;
            long tdiff2 = holdSamples - tdiff1;
            if (tdiff2 > 0L)
            {
                if (tdiff2 >= rampSamples) {
                    amp1 = 1.0F;
                }
                else {
                    amp1 = (float)tdiff2 / rampSamples;
                    if (!(amp1 > g1))
                        amp1 = g1;
                }
            }
            if (g1 >= 1.0D)  lastAttack1 = sampleCounter;
            sampleCounter += 1L;

            double fj1 = shortTmpBuffer[i];
            j1 = (short)(int)(fj1 * amp1);
            if (!(amp1 <= 0.0D))
            {
                buffer[out] = ((short)j1);
                out++;
            }
        }
        return out;
    }

    private int processStereoFloat( Context appcontext, int rate, int channels, float[] buffer, int length, int buffersize, float factor)
    {
        shiftFloatBuffer(floatDelayBuffer, floatDelayBuffer.length, buffer, length, floatTmpBuffer, floatTmpBuffer.length);

        int out = 0;
        for (int i = 0; i < length / 2; i++)
        {
            float j1 = buffer[(i * 2 + 0)];
            float j2 = buffer[(i * 2 + 1)];

            double f1 = envelope1;
            double f2 = envelope2;

            if (!(j1 >= 0.0F)) j1 = -j1;
            float in1 = j1;
            if (!(j2 >= 0.0F)) j2 = -j2;
            float in2 = j2;

            // Float input is not scaled, so levels are expected in -1..1; larger magnitudes just
            // push the envelope to its clamp at 1.
            smoothLevel1(in1 / 1);
            smoothLevel2(in2 / 1);

            double g1 = gainCurve(f1, factor);
            double g2 = gainCurve(f2, factor);

            double amp1 = g1;
            long tdiff1 = sampleCounter - lastAttack1;
            long tdiff2 = holdSamples - tdiff1;
            if (tdiff2 > 0L)
            {
                if (tdiff2 >= rampSamples) {
                    amp1 = 1.0F;
                }
                else {
                    amp1 = (float)tdiff2 / rampSamples;
                    if (!(amp1 > g1))
                        amp1 = g1;
                }
            }
            double amp2 = g2;
            tdiff1 = sampleCounter - lastAttack2;
            tdiff2 = holdSamples - tdiff1;
            if (tdiff2 > 0L)
            {
                if (tdiff2 >= rampSamples) {
                    amp2 = 1.0F;
                }
                else {
                    amp2 = (float)tdiff2 / rampSamples;
                    if (!(amp2 > g2))
                        amp2 = g2;
                }
            }
            if (g1 >= 1.0D)  lastAttack1 = sampleCounter;
            if (g2 >= 1.0D)  lastAttack2 = sampleCounter;
            sampleCounter += 1L;

            double fj1 = floatTmpBuffer[(i * 2 + 0)];
            double fj2 = floatTmpBuffer[(i * 2 + 1)];
            j1 = (float)(fj1 * amp1);
            j2 = (float)(fj2 * amp2);
            if (!(amp1 <= 0.0D) || !(amp2 <= 0.0D))
            {
                buffer[(out * 2 + 0)] = j1;
                buffer[(out * 2 + 1)] = j2;
                out++;
            }
        }
        return out * 2;
    }

    private int processMonoFloat( Context appcontext, int rate, int channels, float[] buffer, int length, int buffersize, float factor)
    {
        shiftFloatBuffer(floatDelayBuffer, floatDelayBuffer.length, buffer, length, floatTmpBuffer, floatTmpBuffer.length);
        int out = 0;
        for (int i = 0; i < length; i++)
        {
            float j1 = buffer[i];
            double f1 = envelope1;

            if (!(j1 >= 0.0F)) j1 = -j1;
            smoothLevel1(j1 / 1);

            double g1 = gainCurve(f1, factor);

            double amp1 = g1;
            long tdiff1 = sampleCounter - lastAttack1;
            long tdiff2 = holdSamples - tdiff1;
            if (tdiff2 > 0L)
            {
                if (tdiff2 >= rampSamples) {
                    amp1 = 1.0F;
                }
                else {
                    amp1 = (float)tdiff2 / rampSamples;
                    if (!(amp1 > g1))
                        amp1 = g1;
                }
            }
            if (g1 >= 1.0D)  lastAttack1 = sampleCounter;
            sampleCounter += 1L;

            double fj1 = floatTmpBuffer[i];
            j1 = (float)(fj1 * amp1);
            if (!(amp1 <= 0.0D))
            {
                buffer[out] = j1;
                out++;
            }
        }
        return out;
    }

    /**
     * Delay length in frames: 37.5 ms of audio at the given rate.
     */
    private int scaleBufferSize(int rate)
    {
        return (int)(rate * 0.0375f);
    }

    /**
     * Unlike initState, this sets the attack marks to 0 rather than before the hold window. Right
     * after clear the amplitude is 1 until holdSamples - rampSamples frames pass, then it ramps
     * down. Coefficients and hold lengths keep their values.
     */
    private void clearState()
    {
        envelope1 = 0.0D;
        envelope2 = 0.0D;

        lastLevel1 = 0.0F;
        lastLevel2 = 0.0F;

        shortDelayBuffer = null;
        floatDelayBuffer = null;
        shortTmpBuffer = null;
        floatTmpBuffer = null;

        lastAttack1 = 0L;
        lastAttack2 = 0L;
        sampleCounter = 0L;
    }

    private void initState(int rate, int channels)
    {
        envelope1 = 0.0D;
        envelope2 = 0.0D;
        lastLevel1 = 0.0F;
        lastLevel2 = 0.0F;
        // Attack halves the gap to a rising level in 50 ms; release does so in about 2.34 s.
        attackCoef = coefficientForHalfLifeSeconds(rate, 0.05f);
        releaseCoef = coefficientForHalfLifeSeconds(rate, 2.3375f);
        shortDelayBuffer = null;
        floatDelayBuffer = null;
        shortTmpBuffer = null;
        floatTmpBuffer = null;
        float frate = rate;
        // Hold is 2.25 s and the ramp is its last 0.25 s, counted in frames, since sampleCounter
        // advances once per frame.
        holdSamples = (int)(2.25f * frate) ;
        rampSamples = (int)(frate * 0.25f) ;
        // Placing the marks one past the hold window keeps the hold inactive until the first
        // full-gain frame.
        lastAttack1 = (-(holdSamples + 1));
        lastAttack2 = (-(holdSamples + 1));
        sampleCounter = 0L;
    }

    public void clear(Context appcontext)
    {
        clearState();
    }

/*! processShort
     * @param appcontext Android app Context
     * @param rate sample rate
     * @param channels channels in buffer
     * @param buffer  signed 16 bit sound buffer
     * @param length  number of samples in buffer
     * @param buffersize  size of the temporary buffer
     * @param factor  strength parameter
     * @return number of samples left in buffer, mono:  1*samples, stereo: 2*samples in buffer;
     *         samples whose gain drops to zero are removed
     */
    public int processShort(Context appcontext, int rate, int channels, short[] buffer, int length, int buffersize, float factor)
    {
        // Buffers are prepared first so a zero factor also frees them; then a zero factor or
        // missing buffers return the input untouched. Any channel count other than 1 is treated as
        // interleaved stereo.
        prepareShortBuffers(appcontext, rate, channels, factor, buffersize);
        if (factor == 0.0F) return length;
        if ((shortDelayBuffer == null) || (shortTmpBuffer == null)) return length;
        if (channels != 1)
            return processStereoShort(appcontext, rate, channels, buffer, length, buffersize, factor);
        return processMonoShort(appcontext, rate, channels, buffer, length, buffersize, factor);
    }

    /*! processFloat
      * @param appcontext Android app Context
      * @param rate sample rate
      * @param channels channels in buffer
      * @param buffer  floating point 32bit sound buffer
      * @param length  number of samples in buffer
      * @param buffersize  size of the temporary buffer
      * @param factor  strength parameter
      * @return number of samples left in buffer, mono:  1*samples, stereo: 2*samples in buffer;
      *         samples whose gain drops to zero are removed
      */
    public int processFloat(Context appcontext, int rate, int channels, float[] buffer, int length, int buffersize, float factor)
    {
        prepareFloatBuffers(appcontext, rate, channels, factor, buffersize);
        if ( factor ==0 ) return length;
        if ((floatDelayBuffer == null) || (floatTmpBuffer == null)) return length;
        if (channels != 1)
            return processStereoFloat(appcontext, rate, channels, buffer, length, buffersize, factor);
        return processMonoFloat(appcontext, rate, channels, buffer, length, buffersize, factor);
    }

    /**
     * These timing fields are static, so every instance shares them. The hold and ramp lengths
     * come from the rate of the most recently constructed instance, and every instance advances
     * the same counter.
     */
    private static long lastAttack1;
    private static long lastAttack2;
    private static long sampleCounter;
    private static int holdSamples;
    private static int rampSamples;

    private double attackCoef = 0.9999;
    private double releaseCoef = 0.9999;

    private double envelope1 = 0.0D;
    private double envelope2 = 0.0D;

    private float lastLevel1 = 0;
    private float lastLevel2 = 0;

    /**
     * The delay line holds the most recent input; the temp buffer receives each call's delayed
     * output before gain is applied.
     */
    private short[] shortDelayBuffer = null; // full delay buffer
    private float[] floatDelayBuffer = null;
    private short[] shortTmpBuffer = null; // tmp buffer
    private float[] floatTmpBuffer = null;



}
