/*
 * Turns screen-on and screen-off broadcasts into power button press patterns and maps them to
 * recording commands. onReceive forwards both broadcasts to handleScreenEvent, which shifts the
 * last four event times along, raises capped counters, and checks first for four and then for
 * three events each at most 2000 ms apart. The stored click setting decides what a pattern does:
 * some act at once, others wait so that a further press can take precedence. Timing and counter
 * state live in the instance, so one receiver object has to stay registered for patterns to build
 * up.
 */
package com.jalmetec.utilitygenericrecorder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

public class PowerButtonBroadcastReceiver extends BroadcastReceiver {
   
    /**
     * This Broadcast Receiver handles the events: 
     * (a)   ACTION_SCREEN_ON 
     * (b)   ACTION_SCREEN_OFF
     * 
     * The timings of screen events are used to detect repeated power button presses.
     */
    
    private long firstPressTime = 0;
    /**
     * The four most recent event times, oldest first; resetPressCounts clears only the counters,
     * not these times.
     */
    private long secondPressTime = 0;
    private long thirdPressTime = 0;
    private long lastPressTime = 0;
    
    /**
     * Each counter is capped at its pattern's size, so reaching the cap means at least that many
     * events since the last reset; a reset forces a whole new pattern before the next match.
     */
    private long singlePressCount = 0;
    private long doublePressCount = 0;
    private long triplePressCount = 0;
    private long quadruplePressCount = 0;
    
    private long screenEventCount = 0;
    
    @Override
    public void onReceive(final Context context, Intent intent) {
        if (intent==null || intent.getAction() == null) return;
        
        final String action = intent.getAction();
        
        // A press turns the screen off or on, so either broadcast counts as one press.
        if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            screenEventCount++;
            handleScreenEvent(context);
        } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
            screenEventCount++;
            handleScreenEvent(context);
        }
    }
    
    private void resetPressCounts() {
        singlePressCount = 0;
        doublePressCount = 0;
        triplePressCount = 0;
        quadruplePressCount = 0;
    }
    
    private void handleScreenEvent(final Context context) {
        
        boolean powerButtonEnableDuringCall = PreferenceUtils.getPowerButtonEnableDuringCall(context);
        boolean inCall = PhoneCallPrefs.isInCall(context);
        // During a call, unless the setting allows it, events are dropped before their time is
        // stored, so presses during a call never join a pattern.
        if (!powerButtonEnableDuringCall && inCall) {
            return;
        }
        
        final long currentTime = System.currentTimeMillis();
        
        // Restack timings
        firstPressTime = secondPressTime;
        secondPressTime = thirdPressTime;
        thirdPressTime = lastPressTime;
        lastPressTime = currentTime;
        
        // Restack press counts
        singlePressCount++;
        if (singlePressCount > 1) {
            singlePressCount = 1; // Prevent from possible huge numbers
        }
        doublePressCount++;
        if (doublePressCount > 2) {
            doublePressCount = 2; // Prevent from possible huge numbers
        }
        triplePressCount++;
        if (triplePressCount > 3) {
            triplePressCount = 3; // Prevent from possible huge numbers
        }
        quadruplePressCount++;
        if (quadruplePressCount > 4) {
            quadruplePressCount = 4; // Prevent from possible huge numbers
        }
        
        final long diff1ms = secondPressTime - firstPressTime;
        final long diff2ms = thirdPressTime - secondPressTime;
        final long diff3ms = lastPressTime - thirdPressTime;
        
        // A negative gap means the wall clock moved backwards; the counters reset but the times
        // stay, so the next event is compared with this one.
        if (diff1ms < 0 || diff2ms < 0 || diff3ms < 0) {
            // Clock went backwards, start over
            resetPressCounts();
            return;
        }
        
        final boolean areRootAndProOptionsActivated = 
                PowerControlSettings.isPowerControlsEnabled(context) &&
                PreferenceUtils.getPowerButtonControl(context);
        
        final int control = PreferenceUtils.getPowerButtonClickSettings(context);
        
        // With the feature off the counters reset on every event, so no pattern can build up while
        // it is disabled.
        if (!areRootAndProOptionsActivated) {
            // Do nothing more
            resetPressCounts();
            return;
        }
        
        // 
        // check for quadruple power button press
        //
        boolean quadPowerButtonPressed = 
                quadruplePressCount >= 4 &&
                (diff1ms > 0 && diff1ms <= 2000) && 
                (diff2ms > 0 && diff2ms <= 2000) && 
                (diff3ms > 0 && diff3ms <= 2000); // 2000ms interval
        // Four presses need counter 4 and all three gaps in (0, 2000] ms, which the earlier
        // example meets; only click settings 2, 3 and 5 act on four presses, and this test runs
        // before the triple test that the same events would also pass.
        if (quadPowerButtonPressed && (control == 2 || control == 3 || control == 5)) {
            switch(control) {
                case 2:
                case 3:
                    resetPressCounts();
                    // Stop Recording
                    MainService.sendStop(context, false);
                    break;
                case 5:
                    resetPressCounts();
                    PowerButtonShortcut.trigger(context);
                    break;
                default:
            }
            return;
        }
        
        // 
        // check for triple power button press
        //
        boolean triplePowerButtonPressed = 
                triplePressCount >= 3 &&
                (diff2ms > 0 && diff2ms <= 2000) && 
                (diff3ms > 0 && diff3ms <= 2000); 
        // Three presses need counter 3 and the last two gaps in (0, 2000] ms; settings 0, 1 and 4
        // act at once and reset the counters, so a further press starts a new pattern.
        if (triplePowerButtonPressed && (control == 0 || control == 1 || 
                            control == 2 || control == 3
                            || control == 4 || control == 5)) {
                
            switch(control) {
                case 0:
                    resetPressCounts();
                    if (MainService.state != MainService.RecorderState.RECORDING) {
                        MainService.sendRecord(context, false);
                    } else {
                        MainService.sendStop(context, false);
                    }
                    break;
                case 1:
                    resetPressCounts();
                    if (MainService.state != MainService.RecorderState.RECORDING) {
                        MainService.sendRecord(context, false);
                    } else {
                        MainService.sendPauseOrRecord(context, false);
                    }
                    break;
                case 2:
                case 3:
                case 5:
                    // Delay so that a following fourth press can take precedence
                    final long lastPress = lastPressTime;
                    // Handler() binds to the current thread's looper, which for a receiver
                    // registered without a handler is the main thread.
                    new Handler().postDelayed(new Runnable() {
                       @Override
                       public void run() {
                           if (lastPressTime <= lastPress) {
                               resetPressCounts();
                               switch(control) {
                                   case 2:
                                       if (MainService.state != MainService.RecorderState.RECORDING) {
                                           // Start Recording
                                           MainService.sendRecord(context, false);
                                       }
                                       break;
                                   case 3:
                                       if (MainService.state != MainService.RecorderState.RECORDING) {
                                           // Start Recording
                                           MainService.sendRecord(context, false);
                                       } else {
                                           MainService.sendPauseOrRecord(context, false);
                                       }
                                       break;
                                   case 5:
                                       if (MainService.state != MainService.RecorderState.RECORDING) {
                                           // Start Recording
                                           MainService.sendRecord(context, false);
                                       } else {
                                           // Stop Recording
                                           MainService.sendStop(context, false);
                                       }
                                       break;
                                   default:
                               }
                           }
                       }
                   }, 2200);
                    break;
                case 4:
                    resetPressCounts();
                    PowerButtonShortcut.trigger(context);
                    break;
                default:
            }     
            return;
        }       
        
        // A double press currently triggers no action
        boolean doublePowerButtonPressed = doublePressCount >= 2 &&  (diff3ms > 0 && diff3ms <= 2000); // 2000ms interval
        if (doublePowerButtonPressed) {
        }

    }
    
}
