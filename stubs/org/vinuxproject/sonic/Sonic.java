/*
 * Stands in for org.vinuxproject.sonic.Sonic (the Sonic speech speed and pitch changer), which no
 * registry serves. Only the members PitchShifter calls, under the short names it uses:
 * c(speed), a(pitch), b(rate), d(volume), a(quick), a() to close, a(samples, len, capacity).
 * Written for this project: a WSOLA time stretcher (25 ms Hann frames at half overlap, each frame
 * placed where it best matches the natural continuation within +-10 ms) followed by a linear
 * resampler. Pitch p with speed s and rate r stretches by p/s and resamples by p*r, so the output
 * lasts input/(s*r) and sounds p times higher.
 */
package org.vinuxproject.sonic;

public class Sonic {
    private final int channels;
    private final int frameLen;   // analysis and synthesis frame, in frames
    private final int hop;        // synthesis hop, half a frame
    private final int search;     // largest shift of a frame, in frames
    private final float[] window;
    private float speed = 1f, pitch = 1f, rate = 1f, volume = 1f;
    private boolean quick = false;

    // Interleaved float FIFOs: input waiting to be stretched, the overlap-add accumulator, and
    // stretched audio waiting to be resampled.
    private float[] in = new float[0];
    private int inFrames = 0;
    private long inStart = 0;          // absolute frame index of in[0]
    private double nextPos = 0;        // absolute analysis position of the next frame
    private long lastPos = -1;         // absolute position of the frame placed last
    private float[] acc;
    private float[] mid = new float[0];
    private int midFrames = 0;
    private double readPos = 0;        // resampler position within mid

    public Sonic(int sampleRate, int numChannels, int maxFrames) {
        channels = Math.max(1, numChannels);
        frameLen = Math.max(16, (int) (sampleRate * 0.025f)) & ~1;
        hop = frameLen / 2;
        search = Math.max(1, (int) (sampleRate * 0.010f));
        window = new float[frameLen];
        for (int i = 0; i < frameLen; i++) {
            window[i] = (float) (0.5 - 0.5 * Math.cos(2.0 * Math.PI * i / frameLen));
        }
        acc = new float[frameLen * channels];
    }

    public void c(float newSpeed) { speed = newSpeed; }

    public void a(float newPitch) { pitch = newPitch; }

    public void b(float newRate) { rate = newRate; }

    public void d(float newVolume) { volume = newVolume; }

    /** Quick mode places frames without the similarity search. */
    public void a(boolean newQuick) { quick = newQuick; }

    /** Closes the stream: everything buffered is dropped. */
    public void a() {
        inFrames = 0;
        midFrames = 0;
        acc = new float[frameLen * channels];
    }

    /**
     * Feeds the first len shorts (interleaved) and writes back as many processed frames as are
     * ready and fit in capacity shorts. Returns the number of shorts written.
     */
    public int a(short[] samples, int len, int capacity) {
        int frames = len / channels;
        in = ensure(in, (inFrames + frames) * channels);
        for (int i = 0; i < frames * channels; i++) in[inFrames * channels + i] = samples[i];
        inFrames += frames;
        stretch();
        return resample(samples, Math.min(capacity, samples.length) / channels);
    }

    private static float[] ensure(float[] a, int size) {
        if (a.length >= size) return a;
        float[] b = new float[Math.max(size, a.length * 2)];
        System.arraycopy(a, 0, b, 0, a.length);
        return b;
    }

    private void stretch() {
        double analysisHop = hop * speed / pitch;
        int range = quick ? 0 : search;
        while (true) {
            long nominal = Math.round(nextPos);
            long lo = Math.max(inStart, nominal - range);
            long hi = nominal + range;
            if (hi + frameLen > inStart + inFrames) return;
            long chosen = nominal;
            if (lastPos >= 0 && range > 0) {
                // The best match for the frame that would have followed the last one.
                long target = lastPos + hop;
                if (target + hop > inStart + inFrames) return;
                double best = -Double.MAX_VALUE;
                for (long p = lo; p <= hi; p++) {
                    double sum = 0;
                    int a = (int) (p - inStart) * channels, b = (int) (target - inStart) * channels;
                    for (int i = 0; i < hop * channels; i++) sum += in[a + i] * in[b + i];
                    if (sum > best) { best = sum; chosen = p; }
                }
            }
            int base = (int) (chosen - inStart) * channels;
            for (int i = 0; i < frameLen; i++) {
                for (int c = 0; c < channels; c++) {
                    acc[i * channels + c] += in[base + i * channels + c] * window[i];
                }
            }
            mid = ensure(mid, (midFrames + hop) * channels);
            System.arraycopy(acc, 0, mid, midFrames * channels, hop * channels);
            midFrames += hop;
            System.arraycopy(acc, hop * channels, acc, 0, hop * channels);
            java.util.Arrays.fill(acc, hop * channels, frameLen * channels, 0f);
            lastPos = chosen;
            nextPos += analysisHop;
            // Keep what the next search and its target still need.
            long keep = Math.min(Math.max(inStart, Math.round(nextPos) - range), lastPos + hop);
            int drop = (int) (keep - inStart);
            if (drop > 0) {
                System.arraycopy(in, drop * channels, in, 0, (inFrames - drop) * channels);
                inFrames -= drop;
                inStart = keep;
            }
        }
    }

    private int resample(short[] out, int maxFrames) {
        double step = pitch * rate;
        int n = 0;
        while (n < maxFrames && readPos + 1 < midFrames) {
            int i = (int) readPos;
            float f = (float) (readPos - i);
            for (int c = 0; c < channels; c++) {
                float v = volume * (mid[i * channels + c] * (1f - f) + mid[(i + 1) * channels + c] * f);
                out[n * channels + c] = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, v));
            }
            n++;
            readPos += step;
        }
        int used = Math.min((int) readPos, midFrames);
        System.arraycopy(mid, used * channels, mid, 0, (midFrames - used) * channels);
        midFrames -= used;
        readPos -= used;
        return n * channels;
    }
}
