/*
 * Maps recorder events to vibration patterns and plays them through the system vibrator when the
 * vibrate preference is on. Each event that gives feedback has eight patterns, and the vibrate
 * duration preference picks one. vibrate looks up the table for the event and plays the chosen
 * pattern once.
 */
package com.jalmetec.utilitygenericrecorder;

import android.content.Context;
import android.os.Vibrator;

public class RecorderCore {

	// Enums
	public enum HapticEvent {
		RECORD, PAUSE, STOP, PLAY, EARDETECT_ON, EARDETECT_OFF, FOLDER;
	}

	// Haptic Patterns (Vibration)
	private static final long[][] recordPatterns = {
		{0, 50}, {0, 100}, {0, 150}, {0, 200}, {0, 250}, {0, 300}, {0, 350}, {0, 400}
	};
	/**
	 * Each row is a Vibrator pattern of alternating wait and on times in milliseconds, starting
	 * with a zero wait. Row 0 here waits 0, buzzes 50, pauses 50 and buzzes 50 again, and the rows
	 * grow longer with the index.
	 */
	private static final long[][] pausePatterns = {
		{0, 50, 50, 50}, {0, 100, 50, 100}, {0, 150, 50, 150}, {0, 200, 50, 200},
		{0, 250, 100, 250}, {0, 300, 150, 300}, {0, 350, 200, 350}, {0, 400, 250, 400}
	};
	private static final long[][] stopPatterns = {
		{0, 200}, {0, 400}, {0, 600}, {0, 800}, {0, 1000}, {0, 1200}, {0, 1400}, {0, 1600}
	};
	/**
	 * Four equal pulses. The OFF table below differs only by a longer last pulse, which tells the
	 * two events apart.
	 */
	private static final long[][] eardetectOnPatterns = {
		{0, 50, 100, 50, 100, 50, 100, 50}, {0, 100, 100, 100, 100, 100, 100, 100},
		{0, 150, 100, 150, 100, 150, 100, 150}, {0, 200, 100, 200, 100, 200, 100, 200},
		{0, 250, 100, 250, 100, 250, 100, 250}, {0, 300, 100, 300, 100, 300, 100, 300},
		{0, 350, 100, 350, 100, 350, 100, 350}, {0, 400, 100, 400, 100, 400, 100, 400}
	};
	private static final long[][] eardetectOffPatterns = {
		{0, 50, 100, 50, 100, 50, 100, 200}, {0, 100, 100, 100, 100, 100, 100, 400},
		{0, 150, 100, 150, 100, 150, 100, 600}, {0, 200, 100, 200, 100, 200, 100, 800},
		{0, 250, 100, 250, 100, 250, 100, 1000}, {0, 300, 100, 300, 100, 300, 100, 1200},
		{0, 350, 100, 350, 100, 350, 100, 1400}, {0, 400, 100, 400, 100, 400, 100, 1600}
	};
	private static final long[][] folderPatterns = {
		{0, 50, 200, 200, 200, 50, 200, 200}, {0, 100, 200, 400, 200, 100, 200, 400}, 
		{0, 150, 200, 600, 200, 150, 200, 600}, {0, 200, 200, 800, 200, 200, 200, 800},
		{0, 250, 200, 1000, 200, 250, 200, 1000}, {0, 300, 200, 1200, 200, 300, 200, 1200},
		{0, 350, 200, 1400, 200, 350, 200, 1400}, {0, 400, 200, 1600, 200, 400, 200, 1600}
	};

	// returns the vibration patterns for the event, indexed by duration setting
	private static long[][] patternsFor(HapticEvent event)
	{
		// PLAY and any unmatched event yield null, which vibrate treats as no feedback.
		if (event==HapticEvent.RECORD) 
		{
			return recordPatterns;
		} 
		else if (event==HapticEvent.PAUSE) 
		{
			return pausePatterns;
		} 
		else if (event==HapticEvent.STOP) 
		{
			return stopPatterns;
		} 
		else if (event==HapticEvent.PLAY) 
		{
			return null;
		} 
		else if (event==HapticEvent.EARDETECT_ON) 
		{
			return eardetectOnPatterns;
		} 
		else if (event==HapticEvent.EARDETECT_OFF) 
		{
			return eardetectOffPatterns;
		}
		else if (event==HapticEvent.FOLDER) 
		{
			return folderPatterns;
		}
		else
		{
			return null;
		}
	}
	
	public static void vibrate(Context context, PreferenceUtils settings, HapticEvent event)
	{
		if (context==null)
		{
			return;
		}
		if (settings==null)
		{
			return;
		}
		if (PreferenceUtils.getVibrate(settings))
		{
			// The duration setting is the row index, so it must be between 0 and 7 or the lookup
			// throws.
			int durationId = PreferenceUtils.getVibrateDuration(settings);
			Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
			if (patternsFor(event)!=null)
			{
				// A repeat index of −1 plays the pattern once.
				vibrator.vibrate(patternsFor(event)[durationId], -1);
			}
		}
	}
}
