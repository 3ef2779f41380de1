/*
 * Manages fourteen SpeakToggleButton objects, each built from one layout button id and one array
 * from the application's IntArrayProvider. create builds the set. Each toggle method first
 * detaches every button and then toggles the pressed one only if it had been inactive.
 * destroyButtons detaches, destroys and nulls all of them. If no provider is available every field
 * stays null, and each method then does nothing beyond its null checks.
 */
package com.jalmetec.utilitygenericrecorder;

import android.app.Activity;

/**
 * Each field is null before create fills it and again after destroyButtons, and every method
 * checks for that.
 */
public class SpeakButtonSet {
    private SpeakToggleButton darthVaderSpeak = null;
    private SpeakToggleButton kyloRenSpeak = null;
    private SpeakToggleButton baneSpeak = null;
    private SpeakToggleButton dalekSpeak = null;
    private SpeakToggleButton stormTrooperSpeak = null;
    private SpeakToggleButton captainPhasmaSpeak = null;
    private SpeakToggleButton batmanSpeak = null;
    private SpeakToggleButton optimusPrimeSpeak = null;
    private SpeakToggleButton ultronSpeak = null;
    private SpeakToggleButton c3poSpeak = null;
    private SpeakToggleButton gollumSpeak = null;
    private SpeakToggleButton smaugSpeak = null;
    private SpeakToggleButton borgSpeak = null;
    private SpeakToggleButton venomSpeak = null;

    public static SpeakButtonSet create(Activity act) {
        SpeakButtonSet tmp = new SpeakButtonSet();
        String startMsg, stopMsg;

        // The provider comes from the application object through voiceSettingsOf and is null until
        // that object's field is assigned; in that case an empty set is returned.
        IntArrayProvider settings = RecorderApplication.voiceSettingsOf(act);
        if (settings != null) {
            // All fourteen buttons share the same start and stop labels, with fixed English text
            // used if a lookup yields null.
            startMsg = act.getResources().getString(R.string.utilitymultiplespeak_speak_string);
            if (startMsg == null) {
                startMsg = "Speak";
            }
            stopMsg = act.getResources().getString(R.string.utilitymultiplespeak_stopspeak_string);
            if (stopMsg == null) {
                stopMsg = "Stop Speak";
            }
            // Each button gets a different array from the provider together with its own view id;
            // this pairing is the only link between a button and its data.
            tmp.darthVaderSpeak = SpeakToggleButton.create(settings.getLookup(), R.id.button_VoiceChangerDarthVaderSpeak, startMsg, stopMsg);
            tmp.kyloRenSpeak = SpeakToggleButton.create(settings.getGainTable(), R.id.button_VoiceChangerKyloRenSpeak, startMsg, stopMsg);
            tmp.baneSpeak = SpeakToggleButton.create(settings.getRangeTable(), R.id.button_VoiceChangerBaneSpeak, startMsg, stopMsg);
            tmp.dalekSpeak = SpeakToggleButton.create(settings.getWindow(), R.id.button_VoiceChangerDalekSpeak, startMsg, stopMsg);
            tmp.stormTrooperSpeak = SpeakToggleButton.create(settings.getSpectrum(), R.id.button_VoiceChangerStormTrooperSpeak, startMsg, stopMsg);
            tmp.captainPhasmaSpeak = SpeakToggleButton.create(settings.getHistory(), R.id.button_VoiceChangerCaptainPhasmaSpeak, startMsg, stopMsg);
            tmp.batmanSpeak = SpeakToggleButton.create(settings.getOffsetTable(), R.id.button_VoiceChangerBatmanSpeak, startMsg, stopMsg);
            tmp.optimusPrimeSpeak = SpeakToggleButton.create(settings.getPhaseTable(), R.id.button_VoiceChangerOptimusPrimeSpeak, startMsg, stopMsg);
            tmp.ultronSpeak = SpeakToggleButton.create(settings.getBuffer(), R.id.button_VoiceChangerUltronSpeak, startMsg, stopMsg);
            tmp.c3poSpeak = SpeakToggleButton.create(settings.getDelayLine(), R.id.button_VoiceChangerC3poSpeak, startMsg, stopMsg);
            tmp.gollumSpeak = SpeakToggleButton.create(settings.getIndexMap(), R.id.button_VoiceChangerGollumSpeak, startMsg, stopMsg);
            tmp.smaugSpeak = SpeakToggleButton.create(settings.getFilterTaps(), R.id.button_VoiceChangerSmaugSpeak, startMsg, stopMsg);
            tmp.borgSpeak = SpeakToggleButton.create(settings.getCoefficients(), R.id.button_VoiceChangerBorgSpeak, startMsg, stopMsg);
            tmp.venomSpeak = SpeakToggleButton.create(settings.getCounters(), R.id.button_VoiceChangerVenomSpeak, startMsg, stopMsg);
        }
        return tmp;
    }

    /**
     * Detaches every existing button but keeps the references, so the toggle methods can still
     * reach them afterwards; destroyButtons relies on this before tearing them down.
     */
    private void releaseButtons(Activity act) {
        if (darthVaderSpeak != null) {
            darthVaderSpeak.detach(act);
        }
        if (kyloRenSpeak != null) {
            kyloRenSpeak.detach(act);
        }
        if (baneSpeak != null) {
            baneSpeak.detach(act);
        }
        if (dalekSpeak != null) {
            dalekSpeak.detach(act);
        }
        if (stormTrooperSpeak != null) {
            stormTrooperSpeak.detach(act);
        }
        if (captainPhasmaSpeak != null) {
            captainPhasmaSpeak.detach(act);
        }
        if (batmanSpeak != null) {
            batmanSpeak.detach(act);
        }
        if (optimusPrimeSpeak != null) {
            optimusPrimeSpeak.detach(act);
        }
        if (ultronSpeak != null) {
            ultronSpeak.detach(act);
        }
        if (c3poSpeak != null) {
            c3poSpeak.detach(act);
        }
        if (gollumSpeak != null) {
            gollumSpeak.detach(act);
        }
        if (smaugSpeak != null) {
            smaugSpeak.detach(act);
        }
        if (borgSpeak != null) {
            borgSpeak.detach(act);
        }
        if (venomSpeak != null) {
            venomSpeak.detach(act);
        }
    }

    public void destroyButtons(Activity act) {
        // Every button is detached before any is destroyed; each is then destroyed and dropped, so
        // later toggles only reach the null branch.
        releaseButtons(act);
        if (darthVaderSpeak != null) {
            darthVaderSpeak.destroy(act);
        }
        darthVaderSpeak = null;
        if (kyloRenSpeak != null) {
            kyloRenSpeak.destroy(act);
        }
        kyloRenSpeak = null;
        if (baneSpeak != null) {
            baneSpeak.destroy(act);
        }
        baneSpeak = null;
        if (dalekSpeak != null) {
            dalekSpeak.destroy(act);
        }
        dalekSpeak = null;
        if (stormTrooperSpeak != null) {
            stormTrooperSpeak.destroy(act);
        }
        stormTrooperSpeak = null;
        if (captainPhasmaSpeak != null) {
            captainPhasmaSpeak.destroy(act);
        }
        captainPhasmaSpeak = null;
        if (batmanSpeak != null) {
            batmanSpeak.destroy(act);
        }
        batmanSpeak = null;
        if (optimusPrimeSpeak != null) {
            optimusPrimeSpeak.destroy(act);
        }
        optimusPrimeSpeak = null;
        if (ultronSpeak != null) {
            ultronSpeak.destroy(act);
        }
        ultronSpeak = null;
        if (c3poSpeak != null) {
            c3poSpeak.destroy(act);
        }
        c3poSpeak = null;
        if (gollumSpeak != null) {
            gollumSpeak.destroy(act);
        }
        gollumSpeak = null;
        if (smaugSpeak != null) {
            smaugSpeak.destroy(act);
        }
        smaugSpeak = null;
        if (borgSpeak != null) {
            borgSpeak.destroy(act);
        }
        borgSpeak = null;
        if (venomSpeak != null) {
            venomSpeak.destroy(act);
        }
        venomSpeak = null;
    }
    /**
     * For the button built from getRangeTable. The active state is read before releaseButtons
     * runs, so it reflects the button as it was when pressed. Only an inactive button gets toggle
     * called after the detach pass; an active one is left detached.
     */
    public void toggleBaneSpeak(Activity act) {
        if (baneSpeak == null) {
            releaseButtons(act);
        } else {
            boolean state = baneSpeak.isActive();
            releaseButtons(act);
            if (state == false) {
                baneSpeak.toggle(act);
            }
        }
    }

    /**
     * For the button built from getOffsetTable. When it was never created, the call still detaches
     * every other button and then stops.
     */
    public void toggleBatmanSpeak(Activity act) {
        if (batmanSpeak == null) {
            releaseButtons(act);
        } else {
            boolean state = batmanSpeak.isActive();
            releaseButtons(act);
            if (state == false) {
                batmanSpeak.toggle(act);
            }
        }
    }

    /**
     * For the button from getCoefficients. Pressing it while it is active ends with all buttons
     * detached and no toggle call.
     */
    public void toggleBorgSpeak(Activity act) {
        if (borgSpeak == null) {
            releaseButtons(act);
        } else {
            boolean state = borgSpeak.isActive();
            releaseButtons(act);
            if (state == false) {
                borgSpeak.toggle(act);
            }
        }
    }

    /**
     * For the button from getDelayLine. Its state must be sampled first because releaseButtons
     * acts on this button too.
     */
    public void toggleC3poSpeak(Activity act) {
        if (c3poSpeak == null) {
            releaseButtons(act);
        } else {
            boolean state = c3poSpeak.isActive();
            releaseButtons(act);
            if (state == false) {
                c3poSpeak.toggle(act);
            }
        }
    }

    /**
     * For the button from getHistory. A single press detaches whichever other button was running
     * before this one is toggled.
     */
    public void toggleCaptainPhasmaSpeak(Activity act) {
        if (captainPhasmaSpeak == null) {
            releaseButtons(act);
        } else {
            boolean state = captainPhasmaSpeak.isActive();
            releaseButtons(act);
            if (state == false) {
                captainPhasmaSpeak.toggle(act);
            }
        }
    }

    /**
     * For the button from getWindow. The null branch exists because create skips every button when
     * no provider is found.
     */
    public void toggleDalekSpeak(Activity act) {
        if (dalekSpeak == null) {
            releaseButtons(act);
        } else {
            boolean state = dalekSpeak.isActive();
            releaseButtons(act);
            if (state == false) {
                dalekSpeak.toggle(act);
            }
        }
    }

    /**
     * For the button from getLookup, with the same order: read the state, detach all, and toggle
     * only if it had been inactive.
     */
    public void toggleDarthVaderSpeak(Activity act) {
        if (darthVaderSpeak == null) {
            releaseButtons(act);
        } else {
            boolean state = darthVaderSpeak.isActive();
            releaseButtons(act);
            if (state == false) {
                darthVaderSpeak.toggle(act);
            }
        }
    }

    /**
     * For the button from getIndexMap. After destroyButtons only the null branch runs, and its
     * detach pass finds nothing.
     */
    public void toggleGollumSpeak(Activity act) {
        if (gollumSpeak == null) {
            releaseButtons(act);
        } else {
            boolean state = gollumSpeak.isActive();
            releaseButtons(act);
            if (state == false) {
                gollumSpeak.toggle(act);
            }
        }
    }

    /**
     * For the button from getGainTable. The toggle happens after the detach pass, so it is the
     * last change this call makes.
     */
    public void toggleKyloRenSpeak(Activity act) {
        if (kyloRenSpeak == null) {
            releaseButtons(act);
        } else {
            boolean state = kyloRenSpeak.isActive();
            releaseButtons(act);
            if (state == false) {
                kyloRenSpeak.toggle(act);
            }
        }
    }

    /**
     * For the button from getPhaseTable. The detach pass covers all fourteen buttons, including
     * ones that were never active.
     */
    public void toggleOptimusPrimeSpeak(Activity act) {
        if (optimusPrimeSpeak == null) {
            releaseButtons(act);
        } else {
            boolean state = optimusPrimeSpeak.isActive();
            releaseButtons(act);
            if (state == false) {
                optimusPrimeSpeak.toggle(act);
            }
        }
    }

    /**
     * For the button from getFilterTaps. The sampled state decides whether toggle is called.
     */
    public void toggleSmaugSpeak(Activity act) {
        if (smaugSpeak == null) {
            releaseButtons(act);
        } else {
            boolean state = smaugSpeak.isActive();
            releaseButtons(act);
            if (state == false) {
                smaugSpeak.toggle(act);
            }
        }
    }

    /**
     * For the button from getSpectrum. No other button is toggled here; the others are only
     * detached.
     */
    public void toggleStormTrooperSpeak(Activity act) {
        if (stormTrooperSpeak == null) {
            releaseButtons(act);
        } else {
            boolean state = stormTrooperSpeak.isActive();
            releaseButtons(act);
            if (state == false) {
                stormTrooperSpeak.toggle(act);
            }
        }
    }

    /**
     * For the button from getBuffer. An active button pressed again is detached and not toggled.
     */
    public void toggleUltronSpeak(Activity act) {
        if (ultronSpeak == null) {
            releaseButtons(act);
        } else {
            boolean state = ultronSpeak.isActive();
            releaseButtons(act);
            if (state == false) {
                ultronSpeak.toggle(act);
            }
        }
    }

    /**
     * For the button from getCounters, the last one created. It follows the same order: read,
     * detach, then toggle only if it was inactive.
     */
    public void toggleVenomSpeak(Activity act) {
        if (venomSpeak == null) {
            releaseButtons(act);
        } else {
            boolean state = venomSpeak.isActive();
            releaseButtons(act);
            if (state == false) {
                venomSpeak.toggle(act);
            }
        }
    }
}
