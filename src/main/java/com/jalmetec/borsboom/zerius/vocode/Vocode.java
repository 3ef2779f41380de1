/*
 * Wraps a native audio processor from the vocode library behind a long handle. Callers check a
 * format with isSupported or use create, which returns null for an unsupported format. The
 * constructor obtains a handle, process feeds sample buffers through it, and release frees it.
 */
package com.jalmetec.borsboom.zerius.vocode;

public class Vocode {
    long handle = 0;

    public Vocode(String srcFormat, int nSrcRate, int nSrcChannels) {
        release();
        handle = createHandle(srcFormat, nSrcRate, nSrcChannels);
    }

    private static boolean isFormatSupported(String srcFormat) {
        return a002(srcFormat);
    }

    private long createHandle(String srcFormat, int nSrcRate, int nSrcChannels) {
        return a0010(srcFormat, nSrcRate, nSrcChannels);
    }

    /**
     * Frees only a non-zero handle and zeroes it afterwards, so calling release twice frees it
     * once.
     */
    public void release() {
        if (handle != 0) {
            freeHandle(handle);
            handle = 0;
        }
    }

    // returns null if not supported
    public static Vocode create(String srcFormat, int nSrcRate, int nSrcChannels) {
        if (!isSupported(srcFormat))
            return null;
        return new Vocode(srcFormat, nSrcRate, nSrcChannels);
    }

    public static boolean isSupported(String srcFormat) {
        return isFormatSupported(srcFormat);
    }

    public int process(short[] samples, int count, int bufferLength, float volume) {
        return processNative(handle, samples, count, bufferLength, volume);
    }

    private native long a0010(String srcFormat, int nSrcRate, int nSrcChannels);
    private void freeHandle(long handle) {
        a0011(handle);
    }
    private native void a0011(long handle);

    private int processNative(long handle, short[] samples, int count, int bufferLength, float gain) {
        return a003(handle, samples, count, bufferLength, gain);
    }
    private native int a003(long handle, short[] samples, int count, int bufferLength, float gain);

    private static native boolean a002(String srcFormat);

    static {
        // Runs when the class is first used, so even isSupported needs the native library to load.
        System.loadLibrary("vocode");
    }
}
