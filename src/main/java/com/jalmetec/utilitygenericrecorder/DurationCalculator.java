/*
 * Parses a RIFF/WAVE file and then streams its sample data. load checks the RIFF and WAVE tags and
 * walks the chunks up to "data", taking the format, channel count, rate and bit depth from "fmt ".
 * It leaves the file at the first sample with dataLeft set to the data size. readShorts and
 * readFloats then pull little-endian samples through readBytes, which stops at dataLeft.
 * canPlayWav loads a throwaway reader only to test a file, and close may be called again safely
 * since it checks for null.
 */
package com.jalmetec.utilitygenericrecorder;

import android.content.Context;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Reads a WAV file for AudioPlayer: 16-bit PCM or 32-bit float, mono or stereo. load parses the
 * header and leaves the file at the start of the samples.
 */
public class DurationCalculator {

    private RandomAccessFile file = null;
    private boolean is32Bit = false;
    private int sampleRate = 0;
    private int channelCount = 0;
    private long dataSize = 0;
    /**
     * Bytes of sample data not yet read; readBytes lowers it, so reads stop at the end of the data
     * chunk even when other chunks follow it.
     */
    private long dataLeft = 0;

    public DurationCalculator() {
    }

    /**
     * True for a ".wav" file this reader can open and AudioPlayer can play.
     */
    public static boolean canPlayWav(Context context, String fileName) {
        if (fileName == null || !fileName.toLowerCase().endsWith(".wav")) {
            return false;
        }
        DurationCalculator reader = new DurationCalculator();
        boolean result = reader.load(fileName);
        reader.close();
        return result;
    }

    public static long computeDurationMs(int channels, int rate, boolean is32Bit, long dataSize) {
        // Bytes per frame. Example: 2 channels, 16-bit, rate 44100 and dataSize 176400 give 176400
        // / 4 = 44100 frames, then 44100 * 1000 / 44100 = 1000 ms; dividing by the frame size
        // first drops any partial frame.
        long frameBytes = (long) channels * (is32Bit ? 4 : 2);
        return dataSize / frameBytes * 1000L / rate;
    }

    public boolean load(String fileName) {
        // Closes a file left open by an earlier load, so one reader can be loaded again.
        close();
        try {
            file = new RandomAccessFile(fileName, "r");
            byte[] chunkHeader = new byte[8];
            file.readFully(chunkHeader);
            byte[] wave = new byte[4];
            file.readFully(wave);
            // The first 12 bytes must be "RIFF", a 4-byte size that is not checked, then "WAVE".
            if (!new String(chunkHeader, 0, 4, "US-ASCII").equals("RIFF") || !new String(wave, "US-ASCII").equals("WAVE")) {
                close();
                return false;
            }
            int format = 0;
            int bits = 0;
            // Walks the chunks up to "data"; "fmt " gives the format.
            while (true) {
                file.readFully(chunkHeader);
                String id = new String(chunkHeader, 0, 4, "US-ASCII");
                // The chunk size is an unsigned 32-bit little-endian value, masked into a long so
                // sizes of 2 GiB or more do not turn negative.
                long size = ByteBuffer.wrap(chunkHeader, 4, 4).order(ByteOrder.LITTLE_ENDIAN).getInt() & 0xffffffffL;
                if (id.equals("fmt ")) {
                    if (size < 16) {
                        close();
                        return false;
                    }
                    byte[] fmt = new byte[(int) size];
                    file.readFully(fmt);
                    ByteBuffer fmtBuffer = ByteBuffer.wrap(fmt).order(ByteOrder.LITTLE_ENDIAN);
                    format = fmtBuffer.getShort(0) & 0xffff;
                    channelCount = fmtBuffer.getShort(2);
                    sampleRate = fmtBuffer.getInt(4);
                    bits = fmtBuffer.getShort(14);
                    // WAVE_FORMAT_EXTENSIBLE keeps the real format in its sub-format
                    if (format == 0xfffe && size >= 26) {
                        format = fmtBuffer.getShort(24) & 0xffff;
                    }
                } else if (id.equals("data")) {
                    // Clamped to the bytes actually left in the file, so a truncated file or an
                    // oversized header value still gives a usable length.
                    dataSize = Math.min(size, file.length() - file.getFilePointer());
                    break;
                } else {
                    // A chunk of odd size is followed by one pad byte, so a size of 7 skips 8
                    // bytes.
                    file.seek(file.getFilePointer() + size + (size & 1));
                }
            }
            // Format 3 is IEEE float and 1 is PCM; only 32-bit float and 16-bit PCM pass the check
            // below.
            is32Bit = format == 3 && bits == 32;
            boolean is16Bit = format == 1 && bits == 16;
            if ((!is32Bit && !is16Bit) || (channelCount != 1 && channelCount != 2) || sampleRate <= 0) {
                close();
                return false;
            }
            dataLeft = dataSize;
            return true;
        } catch (IOException e) {
            close();
            return false;
        }
    }

    public boolean is32Bit() {
        return is32Bit;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getChannelCount() {
        return channelCount;
    }

    public long getDataSize() {
        return dataSize;
    }

    /**
     * Reads up to count samples through the byte buffer tmp. Returns the number read, 0 at the end.
     */
    public int readShorts(short[] buffer, int count, byte[] tmp) {
        // A trailing odd byte is still consumed from dataLeft but dropped by the divide.
        int bytes = readBytes(tmp, Math.min(count * 2, tmp.length));
        int read = bytes / 2;
        ByteBuffer.wrap(tmp, 0, read * 2).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(buffer, 0, read);
        return read;
    }

    public int readFloats(float[] buffer, int count, byte[] tmp) {
        int bytes = readBytes(tmp, Math.min(count * 4, tmp.length));
        int read = bytes / 4;
        ByteBuffer.wrap(tmp, 0, read * 4).order(ByteOrder.LITTLE_ENDIAN).asFloatBuffer().get(buffer, 0, read);
        return read;
    }

    private int readBytes(byte[] tmp, int length) {
        if (file == null) {
            return 0;
        }
        // The loop is needed because read may return fewer bytes than asked; a negative count
        // means end of file.
        int wanted = (int) Math.min(length, dataLeft);
        int total = 0;
        try {
            while (total < wanted) {
                int n = file.read(tmp, total, wanted - total);
                if (n < 0) {
                    break;
                }
                total += n;
            }
        } catch (IOException e) {
            // On an I/O error dataLeft is left unchanged and 0 is returned, which callers treat as
            // the end.
            return 0;
        }
        dataLeft -= total;
        return total;
    }

    public void close() {
        if (file != null) {
            try {
                file.close();
            } catch (IOException e) {
            }
            file = null;
        }
    }
}
