package com.jalmetec.utilitygenericrecorder;

import android.content.Context;

import com.jalmetec.utilitygeneral3.FileLocations;

import java.io.File;

/**
 * Holds the vocoder stage. It is built only once a buffer arrives with a non-zero ratio, so it can
 * receive the real sample rate and the current modulator file.
 */
public class VoiceEffectChain {
    private VocoderPrefs vocoderPrefs = null;
    private VocodeEffect vocoder = null;

    public VoiceEffectChain(Context context, int rate, int channels, int buffer) {
        vocoderPrefs = new VocoderPrefs(context);
        if (vocoderPrefs != null) {
            VocoderPrefs.loadVocoder(context);
        }
        vocoder = null;
    }

    /**
     * Releases the vocoder before the preferences object. Both fields are nulled, so a later
     * process call would create a new VocodeEffect.
     */
    public void release(Context context) {
        VocodeEffect pending = vocoder;
        if (pending != null) {
            pending.release(context);
        }
        vocoder = null;

        VocoderPrefs pending1 = vocoderPrefs;
        if (pending1 != null) {
            pending1.attach(context);
        }
        vocoderPrefs = null;
    }

    public int process(Context context, int sampleRate, int channels, short[] inputBuffer, int bufferLength, int count) {

        // Scales the stored ratio by 0.25. A ratio of 0 makes process return the input count
        // unchanged.
        float ratio = 0.25f * VocoderPrefs.getVocodeRatio(context);
        String modulatorPath = null;
        // The modulator path stays null when there is no recent file.
        if(!VocoderPrefs.isRecentFileEmpty(context)){
            modulatorPath = VocoderPrefs.getRecentFileName(context);
            // A bare name, as the carrier list stores it, is a file in the recordings folder's
            // vocode_carrier folder.
            if(modulatorPath.indexOf(File.separatorChar) < 0){
                modulatorPath = FileLocations.getFolder(context, FileLocations.FolderType.RECORDINGS_FOLDER) + File.separator + "vocode_carrier" + File.separator + modulatorPath;
            }
        }

        int sampleCount = count;
        if(ratio != 0.0f) {
            // created lazily on the first buffer that needs it
            if(vocoder == null){
                // The modulator path and bufferLength are captured on first creation. Later changes to
                // the recent file are passed to process but do not rebuild the effect.
                vocoder = new VocodeEffect(context, sampleRate, channels, bufferLength, modulatorPath);
            }
            if(vocoder != null) {
                sampleCount = vocoder.process(context, sampleRate, channels, inputBuffer, bufferLength, sampleCount, modulatorPath, ratio);
            }
        }

        return sampleCount;
    }

}
