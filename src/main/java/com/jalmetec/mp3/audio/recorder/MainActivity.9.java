package com.jalmetec.mp3.audio.recorder;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;
import com.jalmetec.utilitygeneral3.ActivityHelper;
import com.jalmetec.utilitygeneral3.RecorderPrefs;
import com.jalmetec.utilitygeneral3.ToastUtils;
import com.jalmetec.utilitygeneral3.RingtoneHelper;
import com.jalmetec.utilitygeneral3.FileUtils;
import com.jalmetec.utilitygenericrecorder.CustomAAVRShapeButton;
import com.jalmetec.utilitygenericrecorder.CustomVolumeIndicatorView;
import com.jalmetec.utilitygenericrecorder.MainService;
import com.jalmetec.utilitygenericrecorder.PreferenceUtils;
import com.jalmetec.utilitygenericrecorder.DurationFormatter;
import com.jalmetec.utilitygenericrecorder.RecordingFileManager;
import java.util.Locale;

public class MainActivity extends Activity
{
	/**
	 * Recording states
	 */
	private enum RecordState
	{
		RECORDING, PAUSED, STOPPED, PLAYING
	}

	/**
	 * Represents Proximity Sensor state
	 */
	public enum ProximityState
	{
		NOT_INITIALIZED, NEAR, FAR
	}

	// UI component ids

	private static final int recordButtonId = R.id.imageButton_Record;
	private static final int toggleRecordPauseButtonId = R.id.imageButton_ToggleRecordPause;
	private static final int pauseButtonId = R.id.imageButton_Pause;
	private static final int stopButtonId = R.id.imageButton_Stop;
	private static final int largePlayButtonId = R.id.imageButton_LargePlay;
	private static final int playButtonId = R.id.imageButton_Play;
	private static final int recordTimeId = R.id.textView_RecordTime;
	private static final int indicatorVolumePercentLeft = R.id.indicator_VolumePercent_Left;
	private static final int indicatorVolumePercentRight = R.id.indicator_VolumePercent_Right;

	/**
	 * Menu ids
	 */
	private static final int  buttonMenuHelpFaq = R.id.button_MenuHelpFAQ;

	/**
	 * Background images of the play button
	 */
	private static final int drawableAppIcon6Play = R.drawable.appicon6_play_128x128;
	private static final int drawableAppIcon6PlayRing = R.drawable.appicon6_playring_128x128;

	private static MainActivity instance = null;

	/**
	 * Easy way to update the text and its content description all at once
	 * 
	 * @param text
	 * @param contentDescription
	 */
	public static void updateTimeText(String text, String contentDescription) {
		// The static entry points all return early when no activity instance is held, so callers
		// outside the activity can invoke them at any time.
		if (instance == null) return;

		// Each call looks the view up again through the current instance instead of caching it.
		TextView statusText = (TextView) instance.findViewById(recordTimeId);
		// A null argument leaves that field as it was, so the text and the description can be
		// updated independently.
		if (text != null) statusText.setText(text);
		if (contentDescription != null) statusText.setContentDescription(contentDescription);
	}

	private static void handleServiceUpdate(MainActivity ma, PreferenceUtils preferences)
	{

	}

	public static void showToast(String Message) {
	    if (instance == null) return;
	    // A null message is ignored and no toast is shown.
	    if (Message != null)
	        ToastUtils.showToast(instance, Message, Toast.LENGTH_SHORT,instance.getPressDelayMillis());
	}

	public void onStateChanged() {
	}

	private void handleFileName(String audioFileToSetup)
	{
		// Do nothing
	}

	private void handleFileNameFlag(String createSilence, boolean readbackFinished)
	{
		// Do nothing
	}

	/**
	 * Static method to update the button states as needed by this Activity's UI.
	 * 
	 * @param currentState
	 */
	public static void updateButtonStates(MainService.RecorderState currentState)
	{
		if (instance == null) return; // Not a required function if the activity isn't active anymore

		// Default shapes, overridden per state below
		int newRecordButtonShape = 6;
		int newTogglePauseRecordButtonShape = 14;
		int newPauseButtonShape = 8;
		int newStopButtonShape = 10;
		int newLargePlayButtonShape = 12;
		int newPlayButtonImage = drawableAppIcon6Play;

		switch (currentState)
		{
		case RECORDING:
			newRecordButtonShape = 5;
			newTogglePauseRecordButtonShape = 13;
			newPauseButtonShape = 8;
			newStopButtonShape = 10;
			newLargePlayButtonShape = 12;
			newPlayButtonImage = drawableAppIcon6Play;
			break;
		case RECORDING_PAUSED:
			newRecordButtonShape = 6;
			newTogglePauseRecordButtonShape = 15;
			newPauseButtonShape = 7;
			newStopButtonShape = 10;
			newLargePlayButtonShape = 12;
			newPlayButtonImage = drawableAppIcon6Play;
			break;
		case STOPPED:
			newRecordButtonShape = 6;
			newTogglePauseRecordButtonShape = 14;
			newPauseButtonShape = 8;
			newStopButtonShape = 9;
			newLargePlayButtonShape = 12;
			newPlayButtonImage = drawableAppIcon6Play;
			break;
		case PLAYING:
			newRecordButtonShape = 6;
			newTogglePauseRecordButtonShape = 14;
			newPauseButtonShape = 8;
			newStopButtonShape = 10;
			newLargePlayButtonShape = 11;
			newPlayButtonImage = drawableAppIcon6PlayRing;
			break;
		default:
			break;
		}

		String recordButtonContentDescription = null;
		String pauseButtonContentDescription = null;
		String stopButtonContentDescription = null;
		String playButtonContentDescription = null;
		String togglePauseRecordButtonContentDescription = null;

		// Both TalkBack options are read from the recorder preferences on each call, so a change
		// takes effect on the next state update.
		boolean shouldUseButtonReduce = PreferenceUtils.getTalkbackReduceMessages(instance.recorder);
		boolean shouldUseRecordsReduce = PreferenceUtils.getTalkbackReduceRecordButtons(instance.recorder);

		// Content descriptions of the buttons for TalkBack
		switch (currentState)
		{
		case RECORDING:
			// The record-buttons reduction is checked first, so it wins when both reduction
			// options are on. The message reduction applies only when the record-buttons option is
			// off.
			if (shouldUseRecordsReduce)
			{
				recordButtonContentDescription = instance.getString(R.string.contentdescription_button_record_recording_buttonreduce1);
				pauseButtonContentDescription = instance.getString(R.string.contentdescription_button_pause_recording_buttonreduce1);
				stopButtonContentDescription = instance.getString(R.string.contentdescription_button_stop_recording_buttonreduce1);
				playButtonContentDescription = instance.getString(R.string.contentdescription_button_play_recording_buttonreduce1);
				togglePauseRecordButtonContentDescription = instance.getString(R.string.contentdescription_button_togglerecordpause_recording_buttonreduce1);
			} else if (shouldUseButtonReduce)
			{
				recordButtonContentDescription = instance.getString(R.string.contentdescription_button_record_recording_reduce1);
				pauseButtonContentDescription = instance.getString(R.string.contentdescription_button_pause_recording_reduce1);
				stopButtonContentDescription = instance.getString(R.string.contentdescription_button_stop_recording_reduce1);
				playButtonContentDescription = instance.getString(R.string.contentdescription_button_play_recording_reduce1);
				togglePauseRecordButtonContentDescription = instance.getString(R.string.contentdescription_button_togglerecordpause_recording_reduce1);
			} else
			{
				recordButtonContentDescription = instance.getString(R.string.contentdescription_button_record_recording);
				pauseButtonContentDescription = instance.getString(R.string.contentdescription_button_pause_recording);
				stopButtonContentDescription = instance.getString(R.string.contentdescription_button_stop_recording);
				playButtonContentDescription = instance.getString(R.string.contentdescription_button_play_recording);
				togglePauseRecordButtonContentDescription = instance.getString(R.string.contentdescription_button_togglerecordpause_recording);
			}
			break;
		case RECORDING_PAUSED:
			if (shouldUseRecordsReduce)
			{
				recordButtonContentDescription = instance.getString(R.string.contentdescription_button_record_paused_buttonreduce1);
				pauseButtonContentDescription = instance.getString(R.string.contentdescription_button_pause_paused_buttonreduce1);
				stopButtonContentDescription = instance.getString(R.string.contentdescription_button_stop_paused_buttonreduce1);
				playButtonContentDescription = instance.getString(R.string.contentdescription_button_play_paused_buttonreduce1);
				togglePauseRecordButtonContentDescription = instance.getString(R.string.contentdescription_button_togglerecordpause_paused_buttonreduce1);
			} else if (shouldUseButtonReduce)
			{
				recordButtonContentDescription = instance.getString(R.string.contentdescription_button_record_paused_reduce1);
				pauseButtonContentDescription = instance.getString(R.string.contentdescription_button_pause_paused_reduce1);
				stopButtonContentDescription = instance.getString(R.string.contentdescription_button_stop_paused_reduce1);
				playButtonContentDescription = instance.getString(R.string.contentdescription_button_play_paused_reduce1);
				togglePauseRecordButtonContentDescription = instance.getString(R.string.contentdescription_button_togglerecordpause_paused_reduce1);
			} else
			{
				recordButtonContentDescription = instance.getString(R.string.contentdescription_button_record_paused);
				pauseButtonContentDescription = instance.getString(R.string.contentdescription_button_pause_paused);
				stopButtonContentDescription = instance.getString(R.string.contentdescription_button_stop_paused);
				playButtonContentDescription = instance.getString(R.string.contentdescription_button_play_paused);
				togglePauseRecordButtonContentDescription = instance.getString(R.string.contentdescription_button_togglerecordpause_paused);
			}
			break;
		case STOPPED:
			if (shouldUseRecordsReduce)
			{
				recordButtonContentDescription = instance.getString(R.string.contentdescription_button_record_stopped_buttonreduce1);
				pauseButtonContentDescription = instance.getString(R.string.contentdescription_button_pause_stopped_buttonreduce1);
				stopButtonContentDescription = instance.getString(R.string.contentdescription_button_stop_stopped_buttonreduce1);
				playButtonContentDescription = instance.getString(R.string.contentdescription_button_play_stopped_buttonreduce1);
				togglePauseRecordButtonContentDescription = instance.getString(R.string.contentdescription_button_togglerecordpause_stopped_buttonreduce1);
			} else if (shouldUseButtonReduce)
			{
				recordButtonContentDescription = instance.getString(R.string.contentdescription_button_record_stopped_reduce1);
				pauseButtonContentDescription = instance.getString(R.string.contentdescription_button_pause_stopped_reduce1);
				stopButtonContentDescription = instance.getString(R.string.contentdescription_button_stop_stopped_reduce1);
				playButtonContentDescription = instance.getString(R.string.contentdescription_button_play_stopped_reduce1);
				togglePauseRecordButtonContentDescription = instance.getString(R.string.contentdescription_button_togglerecordpause_stopped_reduce1);
			} else
			{
				recordButtonContentDescription = instance.getString(R.string.contentdescription_button_record_stopped);
				pauseButtonContentDescription = instance.getString(R.string.contentdescription_button_pause_stopped);
				stopButtonContentDescription = instance.getString(R.string.contentdescription_button_stop_stopped);
				playButtonContentDescription = instance.getString(R.string.contentdescription_button_play_stopped);
				togglePauseRecordButtonContentDescription = instance.getString(R.string.contentdescription_button_togglerecordpause_stopped);
			}
			break;
		case PLAYING:
			if (shouldUseRecordsReduce)
			{
				recordButtonContentDescription = instance.getString(R.string.contentdescription_button_record_playing_buttonreduce1);
				pauseButtonContentDescription = instance.getString(R.string.contentdescription_button_pause_playing_buttonreduce1);
				stopButtonContentDescription = instance.getString(R.string.contentdescription_button_stop_playing_buttonreduce1);
				playButtonContentDescription = instance.getString(R.string.contentdescription_button_play_playing_buttonreduce1);
				togglePauseRecordButtonContentDescription = instance.getString(R.string.contentdescription_button_togglerecordpause_playing_buttonreduce1);
			} else if (shouldUseButtonReduce)
			{
				recordButtonContentDescription = instance.getString(R.string.contentdescription_button_record_playing_reduce1);
				pauseButtonContentDescription = instance.getString(R.string.contentdescription_button_pause_playing_reduce1);
				stopButtonContentDescription = instance.getString(R.string.contentdescription_button_stop_playing_reduce1);
				playButtonContentDescription = instance.getString(R.string.contentdescription_button_play_playing_reduce1);
				togglePauseRecordButtonContentDescription = instance.getString(R.string.contentdescription_button_togglerecordpause_playing_reduce1);
			} else
			{
				recordButtonContentDescription = instance.getString(R.string.contentdescription_button_record_playing);
				pauseButtonContentDescription = instance.getString(R.string.contentdescription_button_pause_playing);
				stopButtonContentDescription = instance.getString(R.string.contentdescription_button_stop_playing);
				playButtonContentDescription = instance.getString(R.string.contentdescription_button_play_playing);
				togglePauseRecordButtonContentDescription = instance.getString(R.string.contentdescription_button_togglerecordpause_playing);
			}
			break;
		}

		CustomAAVRShapeButton recordButtonImageIcon = (CustomAAVRShapeButton) instance.findViewById(recordButtonId);
		recordButtonImageIcon.setShapeType(newRecordButtonShape);
		recordButtonImageIcon.setContentDescription(recordButtonContentDescription);

		CustomAAVRShapeButton pauseButtonImageIcon = (CustomAAVRShapeButton) instance.findViewById(pauseButtonId);
		pauseButtonImageIcon.setShapeType(newPauseButtonShape);
		pauseButtonImageIcon.setContentDescription(pauseButtonContentDescription);

		CustomAAVRShapeButton stopButtonImageIcon = (CustomAAVRShapeButton) instance.findViewById(stopButtonId);
		stopButtonImageIcon.setShapeType(newStopButtonShape);
		stopButtonImageIcon.setContentDescription(stopButtonContentDescription);

		CustomAAVRShapeButton largePlayButtonImageIcon = (CustomAAVRShapeButton) instance.findViewById(largePlayButtonId);
		largePlayButtonImageIcon.setShapeType(newLargePlayButtonShape);
		// The large play button and the small play button share the same content description.
		largePlayButtonImageIcon.setContentDescription(playButtonContentDescription);

		View playButtonImage = instance.findViewById(playButtonId);
		// The small play button changes its background drawable rather than a shape type. PLAYING
		// uses the ring variant.
		playButtonImage.setBackgroundResource(newPlayButtonImage);

		playButtonImage.setContentDescription(playButtonContentDescription);

		CustomAAVRShapeButton togglePauseRecordButton = (CustomAAVRShapeButton) instance.findViewById(toggleRecordPauseButtonId);
		togglePauseRecordButton.setShapeType(newTogglePauseRecordButtonShape);
		togglePauseRecordButton.setContentDescription(togglePauseRecordButtonContentDescription);

		// The audio info text is refreshed after the buttons, using the same state.
		updateAudioInfoText(instance.recorder, currentState);
	}

	/**
	 * Update the left and right volume indicators
	 * 
	 * @param currentState
	 * @param leftCurrentPercent
	 * @param rightCurrentPercent
	 */
	public static void updateVolumeIndicators(MainService.RecorderState currentState, float leftCurrentPercent, float rightCurrentPercent)
	{
		if (instance == null) return; // Not a required function if the activity isn't active anymore

		CustomVolumeIndicatorView leftVolumeIndicator = (CustomVolumeIndicatorView) instance.findViewById(indicatorVolumePercentLeft);
		CustomVolumeIndicatorView rightVolumeIndicator = (CustomVolumeIndicatorView) instance.findViewById(indicatorVolumePercentRight);
		// The levels arrive as fractions and are scaled to whole percent. The cast truncates, so
		// 0.456 becomes 45, not 46.
		leftVolumeIndicator.set_VolumePercent((int) (leftCurrentPercent * 100));
		rightVolumeIndicator.set_VolumePercent((int) (rightCurrentPercent * 100));
	}

	/**
	 * Updates the counter text and its content description for the current state
	 * 
	 * @param currentState
	 * @param elapsedMilliSeconds
	 * @param numClips
	 * @param lengthOfFinalFileInMilliSeconds
	 */
	public static void updateCounter(MainService.RecorderState currentState, long elapsedMilliSeconds, int numClips, long lengthOfFinalFileInMilliSeconds)
	{
	    if (instance == null) return; // Not a required function if the activity isn't active anymore

	    // Using simple strings here for Content Description for TalkBack
	    String contentDescription = "Unexpected State";
	    String displayText = "Unexpected State";

	    long elapsedDuration = 0;
	    long  clips = 0;
	    long remainingDuration = 0;

	    if (currentState == MainService.RecorderState.RECORDING)
	    {
	        // Round to whole seconds
	        elapsedDuration = ((int) (elapsedMilliSeconds / 1000.0f + 0.5f)) * 1000L;
	        clips = numClips;

	        // Create text version of elapsed time including number of clips recorded this session
	        String timeDisplay = DurationFormatter.formatTimeWithClips(elapsedDuration, clips);
	        displayText = timeDisplay;

	        // Using the regular elapsed time and converting it and the number of clips to something more
	        // description friendly
	        timeDisplay = DurationFormatter.formatDurationWithClips(elapsedDuration, clips);
	        // Prefix with the recording label
	        contentDescription = instance.getString(R.string.contentdescription_counter_recording) + " " + timeDisplay;
	    } else if (currentState == MainService.RecorderState.RECORDING_PAUSED)
	    {
	        // Round to whole seconds
	        elapsedDuration = ((int) (elapsedMilliSeconds / 1000.0f + 0.5f)) * 1000L;
	        clips = numClips;

	        // Create text version of elapsed time including number of clips recorded this session
	        String timeDisplay = DurationFormatter.formatTimeWithClips(elapsedDuration, clips);
	        displayText = timeDisplay;

	        // Using the regular elapsed time and converting it and the number of clips to something more
	        // description friendly
	        timeDisplay = DurationFormatter.formatDurationWithClips(elapsedDuration, clips);
	        // Prefix with the paused label
	        contentDescription = instance.getString(R.string.contentdescription_counter_paused) + " " + timeDisplay;
	    } else if (currentState == MainService.RecorderState.PLAYING)
	    {
	        // Remaining during play back is the duration of the recording file take
	        // recording time away from it
	        remainingDuration = lengthOfFinalFileInMilliSeconds - elapsedMilliSeconds;
	        // Need to round it whole seconds
	        remainingDuration = ((int) (remainingDuration / 1000.0f + 0.5f)) * 1000L;
	        String remainingDurationString = DurationFormatter.formatClock(remainingDuration);
	        displayText = remainingDurationString;
	        String contentDescriptionFormatString = instance.getString(R.string.contentdescription_counter_playingandremaining);

	        // Elapsed time is rounded the same way as remaining time, so the two spoken values use
	        // the same whole-second steps.
	        elapsedDuration = ((int) (elapsedMilliSeconds / 1000.0f + 0.5f)) * 1000L;
	        // Create text version of elapsed time
	        String elapsedTimeDisplay = DurationFormatter.formatDurationWords(elapsedDuration);
	        String remainingTimeDisplay = DurationFormatter.formatDurationWords(remainingDuration);
	        // Both arguments are already formatted strings. The fixed locale only keeps any
	        // locale-sensitive conversions in the resource format string independent of the device
	        // setting.
	        contentDescription = String.format(Locale.US, contentDescriptionFormatString, elapsedTimeDisplay, remainingTimeDisplay);
	    } else if (currentState == MainService.RecorderState.STOPPED)
	    {
	        // When stopped, the counter shows the app's short name instead of a time. The elapsed,
	        // clip and length arguments are ignored in this state.
	        String counterText = instance.getString(R.string.appshortname);
	        displayText = counterText; // no duration info to display
	        contentDescription = instance.getString(R.string.contentdescription_counter_notrecordingorplaying);
	    }

	    // Update the text and content description
	    updateTimeText(displayText, contentDescription);	
	}

	/**
	 * Refreshes the display from the state of the service
	 * 
	 * @param refreshRecorderState
	 * @param refreshDisplayState
	 *            - whether the buttons, indicators and counter are updated
	 */
	public static void refreshServiceDisplay(boolean refreshRecorderState, boolean refreshDisplayState)
	{
		if (instance == null) return; // Not a required function if the activity isn't active anymore

		MainService.RecorderState currentState;

		// Nothing is redrawn unless refreshDisplayState is true. The state, levels, elapsed time,
		// segment count and duration are all read from MainService static fields at the time of
		// the call.
		if (refreshDisplayState)
		{
			// This will update the main UI. For the main activity, it updates
			// the play, pause, record, and
			// stop buttons.
			currentState = MainService.state;
			updateButtonStates(currentState);
			updateVolumeIndicators(currentState, MainService.getLeftLevel(), MainService.getRightLevel());

			// The segment count and total duration are passed even when they are not displayed,
			// because updateCounter decides per state which values it uses.
			updateCounter(currentState, MainService.elapsedMs, MainService.segmentCount, MainService.durationMs);
		}
		
	}

	/**
	 * Public static method to use to refresh anything based on the state of the recorder
	 * 
	 * @param refreshRecorderState
	 * @param refreshDisplayState
	 *            - whether the buttons, indicators and counter are updated
	 */
	public static void refreshDisplay(boolean refreshRecorderState, boolean refreshDisplayState)
	{
		if (instance == null) return; // Not a required function if the activity isn't active anymore

		MainService.RecorderState currentState;

		if (refreshDisplayState)
		{
			// This will update the main UI. For the main activity, it updates
			// the play, pause, record, and
			// stop buttons.
			currentState = MainService.state;
			updateButtonStates(currentState);
			updateVolumeIndicators(currentState, MainService.getLeftLevel(), MainService.getRightLevel());

			updateCounter(currentState, MainService.elapsedMs, MainService.segmentCount, MainService.durationMs);
		}
		
	}

	/**
	 * Method to handle all non-override menu actions
	 * 
	 * @param refreshRecorderState
	 * @param menuOptionSelected
	 * @param oldFilename
	 * @param specificInformation
	 * @param preferences
	 */
	public static void handleMenuAction(boolean refreshRecorderState, int menuOptionSelected, String oldFilename, String specificInformation, PreferenceUtils preferences)
	{
		if (instance == null) return; // Not a required function if the activity isn't active anymore
		
		MainService.RecorderState currentState;
		int returnCode;

		// In this method it is refreshRecorderState, not a display flag, that controls whether the
		// buttons, indicators and counter are redrawn before the menu action runs.
		if (refreshRecorderState)
		{
			// This will update the main UI. For the main activity, it updates
			// the play, pause, record, and stop buttons.
			currentState = MainService.state;
			updateButtonStates(currentState);
			updateVolumeIndicators(currentState, MainService.getLeftLevel(), MainService.getRightLevel());

			updateCounter(currentState, MainService.elapsedMs, MainService.segmentCount, MainService.durationMs);
		}

		// Set up variables common to some, but not all of the cases
		String oldfile = oldFilename;

		switch (menuOptionSelected)
		{
		case 1: // Rename
			// Rename needs a stored last recording. Without one, only a message is shown and no
			// dialog opens.
			if (RecorderPrefs.isLastRecordingMissing(instance))
			{
				showToastIfActive(instance.getString(R.string.primary_usermsg_renamefile_record_something_first));
				break;
			}
			oldfile = RecorderPrefs.getLastRecordingFilename(instance);
			ActivityHelper.showRenameDialog(instance, oldfile);
			break;

		case 2: // Share
			// Cases 2 to 4 differ only in the mode number passed to shareRecording.
			RecordingFileManager.shareRecording(instance,1, preferences);
			break;
		case 3:
			RecordingFileManager.shareRecording(instance,2, preferences);
			break;
		case 4:
			RecordingFileManager.shareRecording(instance,3, preferences);
			break;

		case 5: // Discard
			// Discard deletes the file named by the caller, not the stored last recording. The
			// stored entry is cleared only when the delete reports success.
			if (!FileUtils.deleteFile(instance, oldfile))
			{
				Log.d("MainActivity", "Error in deleting or record something first");
				Toast.makeText(instance, instance.getText(R.string.primary_usermsg_discardfile_errorindiscarding).toString(), Toast.LENGTH_LONG).show();
				break;
			} else
			{
				RecorderPrefs.clearLastRecording(instance);
				Log.d("MainActivity", "Successfully discarded: \n" + oldfile);

				Toast.makeText(instance, instance.getString(R.string.primary_usermsg_discardfile_successfully_discarded_lastrecording), Toast.LENGTH_SHORT).show();
			}
			break;

		case 6: // Rename finished
			returnCode = RecordingFileManager.moveFile(instance, oldfile, specificInformation);
			// Only -2 is treated as failure. Any other return code goes down the success path.
			if (returnCode == -2)
			// Renaming failed
			{
				Log.d("MainActivity", "Error in renaming or record something first");
				Toast.makeText(instance, instance.getText(R.string.primary_usermsg_renamefile_errorinrenaming).toString(), Toast.LENGTH_LONG).show();
				break;
			} else
			// The filename change was successful
			{
				// Keep the stored last recording name in step
			    if (oldfile.equals(RecorderPrefs.getLastRecordingFilename(instance)))
			    {
			    	RecorderPrefs.setLastRecordingFilename(instance, specificInformation);
			    }
				Log.d("MainActivity", "Successfully renamed: \n" + oldfile + "\nto:\n" + specificInformation);

				// The toast shows the base name with its extension rather than the full path
				// passed as the new name.
				oldfile = RecordingFileManager.getBaseName(instance, specificInformation);
				String extension = RecordingFileManager.getFileExtension(instance, specificInformation);
				Toast.makeText(instance, instance.getString(R.string.primary_usermsg_renamefile_successfully_renamed_to) + "\n" + oldfile + extension, Toast.LENGTH_SHORT).show();
			}
			break;
		case 7:
			// Cases 7 to 9 pass the same arguments and differ only in the ringtone category.
			RingtoneHelper.setAsSound(instance, RingtoneHelper.RingtoneType.RINGTONES, oldFilename, specificInformation);
			break;
		case 8:
			RingtoneHelper.setAsSound(instance, RingtoneHelper.RingtoneType.NOTIFICATIONS, oldFilename, specificInformation);
			break;
		case 9:
			RingtoneHelper.setAsSound(instance, RingtoneHelper.RingtoneType.ALARMS, oldFilename, specificInformation);
			break;
		default:
			break;
		}
	}
}
