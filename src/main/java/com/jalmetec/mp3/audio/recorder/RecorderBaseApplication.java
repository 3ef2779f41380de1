package com.jalmetec.mp3.audio.recorder;

import com.jalmetec.utilitygenericrecorder.IntArrayProvider;
import com.jalmetec.utilitygenericrecorder.RecorderApplication;
import com.jalmetec.utilitygenericrecorder.RecorderIntents;

/**
 * The MP3 recorder's application object; its variant is the base one that
 * ClassNameResolver.getRecorderType gives.
 */
public class RecorderBaseApplication extends RecorderApplication {

    /**
     * Fills the two fields once per process. Fourteen voices get one clip each, and moving one
     * shifts every later voice in IntArrayProvider's getters.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // The service's callbacks reach the main screen through this object from the start.
        voiceEffects = new RecorderIntents(this);
        // Each voice's Speak clips, in the order of IntArrayProvider's getters.
        voiceSettings = new IntArrayProvider(new int[]{R.raw.speak_bane}, new int[]{R.raw.speak_batman},
                new int[]{R.raw.speak_borg}, new int[]{R.raw.speak_dalek}, new int[]{R.raw.speak_captainphasma},
                new int[]{R.raw.speak_gollum}, new int[]{R.raw.speak_darthvader}, new int[]{R.raw.speak_optimusprime},
                new int[]{R.raw.speak_kyloren}, new int[]{R.raw.speak_c3po}, new int[]{R.raw.speak_smaug},
                new int[]{R.raw.speak_stormtrooper}, new int[]{R.raw.speak_ultron}, new int[]{R.raw.speak_venom});
    }
}
