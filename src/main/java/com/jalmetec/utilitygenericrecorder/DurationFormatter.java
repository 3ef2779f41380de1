/*
 * Splits a millisecond duration into hours, minutes and seconds by integer division and formats it
 * either as words or as h:mm:ss, optionally with a clip count. Any part below one second is
 * dropped.
 */
package com.jalmetec.utilitygenericrecorder;

public class DurationFormatter {
	public static String formatDurationWithClips(long durationMs, long clipCount) {
		// Example: 3,725,000 ms gives 3725 s, 62 min and 1 h, then seconds 5, minutes 2 and hours
		// 1.
		long durationS = durationMs / 1000L;
		long durationM = durationS / 60L;
		long durationH = durationM / 60L;

		long seconds = durationS - (durationM * 60L);
		long minutes = durationM - (durationH * 60L);
		long hours = durationH;

		// Zero hours gives an empty part, but the join still inserts its space, so the result then
		// starts with a space.
		String hoursStr = "";
		if (hours == 0) {
			hoursStr = "";
		} else if (hours == 1) {
			hoursStr = String.format("%d hour", (int) hours);
		} else {
			hoursStr = String.format("%d hours", (int) hours);
		}

		String minutesStr = "";
		// Zero minutes are spelled out only when there are hours, e.g. "1 hour zero minutes 5
		// seconds". Without hours the minute part is empty.
		if (minutes == 0) {
			if (hours == 0) {
				minutesStr = "";
			} else {
				minutesStr = String.format("zero minutes", (int) minutes);
			}
		} else if (minutes == 1) {
			minutesStr = String.format("%d minute", (int) minutes);
		} else {
			minutesStr = String.format("%d minutes", (int) minutes);
		}

		String secondsStr = "";
		// Seconds always appear, including "0 seconds".
		if (seconds == 1) {
			secondsStr = String.format("%d second", (int) seconds);
		} else {
			secondsStr = String.format("%d seconds", (int) seconds);
		}

		String clipsStr = "";
		if (clipCount == 0) {
			clipsStr = String.format("zero clips", (int) clipCount);
		} else if (clipCount == 1) {
			clipsStr = String.format("%d clip", (int) clipCount);
		} else {
			clipsStr = String.format("%d clips", (int) clipCount);
		}

		// Example: 65,000 ms with 2 clips gives " 1 minute 5 seconds 2 clips", with a leading
		// space.
		return (hoursStr + " " + minutesStr + " " + secondsStr + " " + clipsStr);
	}

	/**
	 * All three branches use the same pattern, e.g. 3,725,000 ms with 4 clips gives "1:02:05 - 4".
	 * The long clip count is formatted as it is.
	 */
	public static String formatTimeWithClips(long durationMs, long clipCount) {
		long durationS = durationMs / 1000L;
		long durationM = durationS / 60L;
		long durationH = durationM / 60L;

		long seconds = durationS - (durationM * 60L);
		long minutes = durationM - (durationH * 60L);
		long hours = durationH;

		String clipsStr = "";
		if (clipCount < 1) {
			clipsStr = String.format("%d:%02d:%02d - %d", (int) hours, (int) minutes, (int) seconds, clipCount);
		} else if (clipCount == 1) {
			clipsStr = String.format("%d:%02d:%02d - %d", (int) hours, (int) minutes, (int) seconds, clipCount);
		} else {
			clipsStr = String.format("%d:%02d:%02d - %d", (int) hours, (int) minutes, (int) seconds, clipCount);
		}

		return clipsStr;
	}

	public static String formatClock(long durationMs) {
		long durationS = durationMs / 1000L;
		long durationM = durationS / 60L;
		long durationH = durationM / 60L;

		long seconds = durationS - (durationM * 60L);
		long minutes = durationM - (durationH * 60L);
		long hours = durationH;

		// Hours are not padded and can exceed 24, e.g. 59,999 ms gives "0:00:59" and 90,000,000 ms
		// gives "25:00:00".
		return String.format("%d:%02d:%02d", (int) hours, (int) minutes, (int) seconds);
	}

	/**
	 * Same wording as formatDurationWithClips but without the clip part, e.g. 5,000 ms gives "  5
	 * seconds".
	 */
	public static String formatDurationWords(long durationMs) {
		long durationS = durationMs / 1000L;
		long durationM = durationS / 60L;
		long durationH = durationM / 60L;

		long seconds = durationS - (durationM * 60L);
		long minutes = durationM - (durationH * 60L);
		long hours = durationH;

		String hoursStr = "";
		if (hours == 0) {
			hoursStr = "";
		} else if (hours == 1) {
			hoursStr = String.format("%d hour", (int) hours);
		} else {
			hoursStr = String.format("%d hours", (int) hours);
		}

		String minutesStr = "";
		if (minutes == 0) {
			if (hours == 0) {
				minutesStr = "";
			} else {
				minutesStr = String.format("zero minutes", (int) minutes);
			}
		} else if (minutes == 1) {
			minutesStr = String.format("%d minute", (int) minutes);
		} else {
			minutesStr = String.format("%d minutes", (int) minutes);
		}

		String secondsStr = "";
		if (seconds == 1) {
			secondsStr = String.format("%d second", (int) seconds);
		} else {
			secondsStr = String.format("%d seconds", (int) seconds);
		}

		return (hoursStr + " " + minutesStr + " " + secondsStr);
	}
}
