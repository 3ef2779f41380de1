package com.jalmetec.mp3.audio.recorder;

import com.jalmetec.utilitygenericrecorder.RecorderApplication;
import com.jalmetec.utilitygenericrecorder.RecorderIntents;

/**
 * The MP3 recorder's application object; its variant is the base one that
 * ClassNameResolver.getRecorderType gives.
 */
public class RecorderBaseApplication extends RecorderApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        // The service's callbacks reach the main screen through this object from the start.
        voiceEffects = new RecorderIntents(this);
    }
}
