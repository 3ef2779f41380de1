package com.jalmetec.utilitygenericrecorder;

/**
 * Every getter throws a NullPointerException, so calling any of them fails.
 */
public class IntArrayProvider {

    public int[] getRangeTable() {
        throw null;
    }

    public int[] getOffsetTable() {
        throw null;
    }

    public int[] getCoefficients() {
        throw null;
    }

    public int[] getWindow() {
        throw null;
    }

    public int[] getHistory() {
        throw null;
    }

    public int[] getIndexMap() {
        throw null;
    }

    public int[] getLookup() {
        throw null;
    }

    public int[] getPhaseTable() {
        throw null;
    }

    public int[] getGainTable() {
        throw null;
    }

    public int[] getDelayLine() {
        throw null;
    }

    public int[] getFilterTaps() {
        throw null;
    }

    public int[] getSpectrum() {
        throw null;
    }

    public int[] getBuffer() {
        throw null;
    }

    public int[] getCounters() {
        throw null;
    }
}
