package com.jalmetec.utilitygenericrecorder;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;

/**
 * Plays a short tone for a recorder event when sound feedback is on in the settings, on the audio
 * stream the sound feedback channel setting picks. The sound side of RecorderCore's vibrations.
 */
public class SessionManager {

	public enum SessionAction {
		RECORD, PAUSE, STOP, PLAY, EARDETECT_ON, EARDETECT_OFF;
	}

	// Streams for the sound feedback channel setting, 0 to 4.
	private static final int[] channelStreams = {
		AudioManager.STREAM_MUSIC, AudioManager.STREAM_NOTIFICATION, AudioManager.STREAM_ALARM,
		AudioManager.STREAM_RING, AudioManager.STREAM_SYSTEM
	};

	private static ToneGenerator toneGenerator = null;
	private static int toneStream = -1;

	public SessionManager() {
	}

	/**
	 * Starts without a tone generator; the first event makes one for the chosen stream.
	 */
	public static void init() {
		// Drops any generator left from an earlier session.
		release();
	}

	public static void release() {
		if (toneGenerator != null) {
			toneGenerator.release();
		}
		toneGenerator = null;
		// With the stream reset to -1, the next event always makes a new generator.
		toneStream = -1;
	}

	// returns the tone for the event; PLAY has none, so playback starts in silence
	private static int toneFor(SessionAction action) {
		if (action == SessionAction.RECORD) {
			return ToneGenerator.TONE_PROP_BEEP;
		} else if (action == SessionAction.PAUSE) {
			return ToneGenerator.TONE_PROP_BEEP2;
		} else if (action == SessionAction.STOP) {
			return ToneGenerator.TONE_PROP_ACK;
		} else if (action == SessionAction.EARDETECT_ON) {
			return ToneGenerator.TONE_PROP_PROMPT;
		} else if (action == SessionAction.EARDETECT_OFF) {
			return ToneGenerator.TONE_PROP_NACK;
		}
		// PLAY and anything unlisted get -1, which dispatchAction treats as no tone.
		return -1;
	}

	public static void dispatchAction(Context context, PreferenceUtils settings, SessionAction action) {
		if (context == null || settings == null) {
			return;
		}
		if (!PreferenceUtils.getSoundFeedback(settings)) {
			return;
		}
		int tone = toneFor(action);
		if (tone < 0) {
			return;
		}
		// The channel setting indexes the table directly, so it must be 0 to 4.
		int stream = channelStreams[PreferenceUtils.getSoundFeedbackChannel(settings)];
		// One generator is kept while the stream stays the same; a changed channel setting
		// releases it and makes a new one.
		if (toneGenerator == null || toneStream != stream) {
			release();
			try {
				toneGenerator = new ToneGenerator(stream, ToneGenerator.MAX_VOLUME);
			} catch (RuntimeException e) {
				// The device has no tone generator free for this stream; the event stays silent.
				return;
			}
			toneStream = stream;
		}
		// Each tone plays for 200 ms.
		toneGenerator.startTone(tone, 200);
	}
}
