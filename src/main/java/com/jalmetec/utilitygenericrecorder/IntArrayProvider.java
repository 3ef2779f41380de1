package com.jalmetec.utilitygenericrecorder;

/**
 * The app's sound clips (raw resource ids) for each voice's Speak button; the app hands them in,
 * one array per getter in the order of the getters below.
 */
public class IntArrayProvider {
    private final int[][] clips;

    public IntArrayProvider(int[]... clips) {
        this.clips = clips;
    }

    public int[] getRangeTable() {
        return clips[0];
    }

    public int[] getOffsetTable() {
        return clips[1];
    }

    public int[] getCoefficients() {
        return clips[2];
    }

    public int[] getWindow() {
        return clips[3];
    }

    public int[] getHistory() {
        return clips[4];
    }

    public int[] getIndexMap() {
        return clips[5];
    }

    public int[] getLookup() {
        return clips[6];
    }

    public int[] getPhaseTable() {
        return clips[7];
    }

    public int[] getGainTable() {
        return clips[8];
    }

    public int[] getDelayLine() {
        return clips[9];
    }

    public int[] getFilterTaps() {
        return clips[10];
    }

    public int[] getSpectrum() {
        return clips[11];
    }

    public int[] getBuffer() {
        return clips[12];
    }

    public int[] getCounters() {
        return clips[13];
    }
}
