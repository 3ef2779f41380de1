/*
 * Declares an audio effect whose constructor does nothing, with reset and processShorts methods
 * taking a short-sample buffer.
 */
package com.jalmetec.utilitygenericrecorder;

import android.content.Context;

public class AudioEffect {
    public AudioEffect(Context context) {
    }

    public void reset(Context context) {
        throw null;
    }

    public int processShorts(Context context, int samplerate, int channels, short[] bufferShorts, int bufferLength, int len)
    {
        throw null;
    }
}
