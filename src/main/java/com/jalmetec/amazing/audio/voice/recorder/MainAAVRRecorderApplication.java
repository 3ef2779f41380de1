/*
 * Recorder application that reuses the base class and reports recorder type 4.
 */
package com.jalmetec.amazing.audio.voice.recorder;

import com.jalmetec.mp3.audio.recorder.RecorderBaseApplication;

public class MainAAVRRecorderApplication extends RecorderBaseApplication {
    @Override
    public int getRecorderType() {
        return 4;
    }
}
