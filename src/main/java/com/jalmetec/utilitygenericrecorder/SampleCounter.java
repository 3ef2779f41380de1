/*
 * Holds one public long count, starting at 0, that callers read and change directly.
 */
package com.jalmetec.utilitygenericrecorder;

public class SampleCounter {
    public long count = 0;
}
