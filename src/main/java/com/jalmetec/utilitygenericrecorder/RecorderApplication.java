/*
 * Holds two application-wide objects in public fields and offers static lookups that reach them
 * from any Context. An Activity or Service goes through getApplication and anything else through
 * getApplicationContext. In each case the result is cast to RecorderApplication, so the lookup
 * throws ClassCastException under any other application class. Both getters return null until
 * something assigns the fields.
 */
package com.jalmetec.utilitygenericrecorder;

import android.app.Activity;
import android.app.Service;
import android.content.Context;

import com.jalmetec.utilitygeneral3.ClassNameResolver;

public class RecorderApplication extends ClassNameResolver {
    public RecorderIntents voiceEffects = null;
    public IntArrayProvider voiceSettings = null;

    public static RecorderIntents voiceEffectsOf(Context ctx) {
        if (ctx instanceof Activity) {
            return ((RecorderApplication) ((Activity) ctx).getApplication()).getVoiceEffects();
        }
        if (ctx instanceof Service) {
            return ((RecorderApplication) ((Service) ctx).getApplication()).getVoiceEffects();
        }
        return ((RecorderApplication) ctx.getApplicationContext()).getVoiceEffects();
    }

    public RecorderIntents getVoiceEffects() {
        return voiceEffects;
    }

    public IntArrayProvider getVoiceSettings() {
        return voiceSettings;
    }

    public static IntArrayProvider voiceSettingsOf(Context ctx) {
        if (ctx instanceof Activity) {
            return ((RecorderApplication) ((Activity) ctx).getApplication()).getVoiceSettings();
        }
        if (ctx instanceof Service) {
            return ((RecorderApplication) ((Service) ctx).getApplication()).getVoiceSettings();
        }
        return ((RecorderApplication) ctx.getApplicationContext()).getVoiceSettings();
    }
}
