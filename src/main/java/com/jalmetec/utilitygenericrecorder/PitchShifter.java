/*
 * Wraps a Sonic engine to shift the pitch of 16-bit PCM blocks. configure builds the engine with a
 * pitch read from PitchPrefs and calls it with each setting in turn. shiftPitch rebuilds the
 * engine whenever the requested pitch differs from the stored one, then passes the block through
 * it. reset drops the engine, and the next shiftPitch recreates it.
 */
package com.jalmetec.utilitygenericrecorder;

import android.content.Context;
import android.util.Log;

import org.vinuxproject.sonic.Sonic;

public class PitchShifter {
    private Sonic sonic = null;
    private float speed = 1.f;
    private float pitch = 0.75f;
    private float rate = 1.f;
    private float volume = 1.f;

    private boolean fastMode = false;

    public PitchShifter(Context context, int samplerate, int channels, int baseFramesNum) {
        configure(context, samplerate, channels, baseFramesNum);
    }

    public void reset (Context context) {
        releaseEngine();
    }

    private void configure(Context context, int samplerate, int channels, int baseFramesNum) {
        speed = 1.f;
        pitch = PitchPrefs.getPitchRatio(context);
        rate = 1.f;
        volume = 1.f;
        fastMode = false;

        // Frees any previous engine before a new one replaces it.
        releaseEngine();
        sonic = new Sonic(samplerate, channels, baseFramesNum*2);
        if (sonic != null) {
            sonic.c(speed);
            sonic.a(pitch);
            sonic.b(rate);
            sonic.d(volume);
            sonic.a(fastMode);
        }
    }

    private void updatePitch(Context context, int samplerate, int channels, float newPitch, int baseFramesNum) {
        // configure doubles the size again, so a rebuild here sizes the engine at four times
        // bufferLength, compared with twice baseFramesNum from the constructor.
        int framesNum = baseFramesNum * 2;
        if (newPitch == pitch && sonic != null) {
            return;
        }
        Log.d("EffectsUtilsPitch", "pitch_update(): 0 - most drastic - recreating pitch engine");
        releaseEngine();
        configure(context, samplerate, channels, framesNum);
        // Set after configure, which would otherwise leave the preference value in place.
        pitch = newPitch;
        if (sonic != null) {
            sonic.a(pitch);
        }
    }

    private void releaseEngine() {
        if (sonic != null) {
            sonic.a();
        }
        sonic = null;
    }

    private int applyPitch(short[] bufferShorts, int basePitchBufferSize) {
        if (bufferShorts == null) {
            Log.d("EffectsUtilsPitch", "applyPitch_Shorts: bufferShorts == null");
            return 0;
        }
        // Returns 0 when there is no engine, and shiftPitch passes that on as the block length.
        if (sonic == null) {
            Log.d("EffectsUtilsPitch", "applyPitch_Shorts: pitch changer is null");
            return 0;
        }

        int effectiveBufferSize = bufferShorts.length;
        return sonic.a(bufferShorts, basePitchBufferSize, effectiveBufferSize);
    }

    public int shiftPitch(Context context, int samplerate, int channels, short[] bufferShorts, int bufferLength, int len, float newPitch)
    {
        updatePitch(context, samplerate, channels, newPitch, bufferLength);
        // A pitch of exactly 1 leaves the buffer untouched, although updatePitch has already
        // rebuilt the engine if the pitch changed.
        if (newPitch == 1.f) {
            return len;
        } else {
            return applyPitch(bufferShorts, len);
        }
    }
}
