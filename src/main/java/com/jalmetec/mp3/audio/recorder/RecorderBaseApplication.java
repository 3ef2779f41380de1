package com.jalmetec.mp3.audio.recorder;

import com.jalmetec.utilitygenericrecorder.RecorderApplication;

/**
 * The MP3 recorder's application object; its variant is the base one that
 * ClassNameResolver.getRecorderType gives.
 */
public class RecorderBaseApplication extends RecorderApplication {
}
