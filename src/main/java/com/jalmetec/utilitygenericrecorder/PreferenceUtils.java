/*
 * Keeps the recorder's settings from one private SharedPreferences file in three layers: instance
 * fields filled by loadSettings, static saved* copies that act as a process-wide cache, and static
 * readers that go to the file directly while the cache is not marked loaded. The first
 * loadSettings call resolves key names from string resources, reads every key into the instance
 * and copies the result into the saved* fields; later calls only copy the cache back. Every write
 * path here (saveBoolean, savePhoneCallSettings, clearSettings) ends with markSettingsUnloaded, so
 * the next load rereads the file. Static getters that take an instance parse and range-check the
 * stored text, and fall back to a fixed value or a default field when the instance is null. The
 * class also maps settings list indexes to audio source codes, applies fixed phone call presets,
 * turns call features off when the trial checks fail, and runs a reset dialog.
 */
package com.jalmetec.utilitygenericrecorder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import com.jalmetec.utilitygeneral3.DialogHelper;
import com.jalmetec.utilitygeneral3.LicenseChecker;
import com.jalmetec.utilitygeneral3.ToastHelper;
import com.jalmetec.utilitygeneral3.ToastMaker;
import com.jalmetec.utilitygeneral3.TrialPeriodChecker;
import com.jalmetec.utilitygeneral3.TypeHelpers;

/**
 * Instances hold only copies of the settings; the constructor reads nothing, so a new instance
 * keeps its initializer values until loadSettings runs on it.
 */
public class PreferenceUtils {
	/**
	 * Resource id of the preferences file name. loadKeyStrings resolves it into prefsFileNameKey,
	 * while saveBoolean and savePhoneCallSettings resolve it again on each call, so both paths
	 * open the file named by this one resource.
	 */
	private static int prefsFileNameResId = R.string.preffilemainactivity;
	// see loadKeyStrings()
	private static String prefsFileNameKey = "preffilemainactivity";
	/**
	 * Static, so it is shared by every instance and by the static readers. While true,
	 * loadSettings restores from the saved* fields, and readBoolean, readInt and
	 * getFileManager(Context) return saved values without touching the file. Only loadSettings
	 * sets it and only markSettingsUnloaded clears it.
	 */
	private static boolean settingsLoaded;
	/**
	 * Checked at the top of loadKeyStrings; while it is false, each call to loadKeyStrings
	 * resolves every key string again from resources.
	 */
	private static boolean keyStringsLoaded;

	// preference keys, read from resources in loadKeyStrings()
	private static String keyRecordDelay;
	/**
	 * The key fields stay null until loadKeyStrings runs, so any read that uses them directly must
	 * follow a loadKeyStrings call, as loadFromPreferences and getPreferences do.
	 */
	private static String keyRecordBufferSize;
	private static String keyVolumeButtonControl;
	private static String keyVolumeOnScreenHelp;
	private static String keyHeadsetButtonControl;
	private static String keyHeadsetListen;
	private static String keyAlwaysListen;
	private static String keyVibrate;
	private static String keyVibrateDuration;
	private static String keySoundFeedback;
	private static String keySoundFeedbackChannel;
	private static String keyConfirmOnExit;
	private static String keyTalkbackReduceMessages;
	private static String keyTalkbackReduceRecordButtons;
	private static String keyTalkbackReduceSettingsSummaryText;
	private static String keyForceLandscape;
	private static String keySettingsLightTheme;
	private static String keyPowerButtonControl;
	private static String keyPowerButtonClickSettings;
	private static String keyPowerButtonEnableDuringCall;
	private static String keyPowerButtonSingleClickEndPhoneCalls;
	private static String keyEarDetect;
	private static String keyEarDetectAwayFromEar;
	private static String keyActiveStop;
	private static String keyDisableEarDetectDuringPlay;
	private static String keyEarDetectDimScreen;
	private static String keyEarDetectDimScreenBrightness;
	private static String keyTimeoutDimScreen;
	private static String keyTimeoutDimScreenBrightness;
	private static String keyTimeoutDimScreenSeconds;
	private static String keyAutoSampleRate;
	private static String keySampleRate;
	private static String keyBit32Audio;
	private static String keyAudioSource;
	private static String keyAudioSourceForStereo;
	private static String keyStereoRecording;
	private static String keyPhoneCallNewRecordingOnIncoming;
	private static String keyPhoneCallNewRecordingOnOutgoing;
	private static String keyPhoneCallShowOverlayButtons;
	private static String keyPhoneCallOldRecordingBehavior;
	private static String keyPhoneCallOldRecordingSpeakerphoneOn;
	private static String keyPhoneCallNewRecordingAudioSource;
	private static String keyPhoneCallNewRecordingSpeakerphoneOn;
	private static String keyPhoneCallAutoSampleRate;
	private static String keyPhoneCallSampleRate;
	private static String keyPhoneCallVolumeBoost;
	private static String keyPhoneCallHeadsetAudioSource;
	private static String keyPhoneCallHeadsetSpeakerphoneOn;
	private static String keyPhoneCallHeadsetAutoSampleRate;
	private static String keyPhoneCallHeadsetSampleRate;
	private static String keyPhoneCallHeadsetVolumeBoost;
	private static String keyVolumeBoost;
	private static String keyReduceNoise;
	private static String keyCompressOggQuality;
	private static String keyCompressMp3Quality;
	private static String keyCompressMp3Bitrate;
	private static String keyCallCompressOggQuality;
	private static String keyCallCompressMp3Quality;
	private static String keyCallCompressMp3Bitrate;
	private static String keyFileManager;
	private static String keyDailyFolders;
	private static String keyDailyFoldersTrash;
	private static String keyPhoneCallDailyFolders;
	private static String keyShowTapjoyBanner;
	private static String keyShowIndicatorRecordSettingsButton;
	private static String keyShowRecordButton;
	private static String keyShowPauseButton;
	private static String keyShowStopButton;
	private static String keyShowPlayButton;
	private static String keyShowLargePlayButton;
	private static String keyShowToggleRecordPauseButton;
	private static String keyShowGesturesOverlay;
	private static String keyShowEarDetectButton;
	private static String keyShowFolderButton;
	private static String keyShowCloudFolderButton;
	private static String keyShowPhoneCallFolderButton;
	private static String keyShowRateButton;
	private static String keyShowFacebookLikeButton;
	private static String keyShowRunApp1Button;
	private static String keyShowRunApp2Button;
	private static String keyShowRunApp3Button;
	private static String keyShowActionButton;
	private static String keyShowEffectsButton;
	private static String keyShowDateAndTimeButton;
	private static String keyShowCounterButton;
	private static String keyShowVolumeIndicator;
	private static String keyShowActionRingtoneButton;
	private static String keyShowActionCloudButton;
	private static String keyShowActionFavoritesButton;
	private static String keyShowActionTrashButton;
	private static String keyShowActionShareButton;
	private static String keyShowActionRenameButton;
	private static String keyShowActionDiscardButton;
	private static String keyShowEffectsWaveformButton;
	private static String keyShowEffectsVocodeButton;
	private static String keyShowEffectsVoiceChangerButton;
	private static String keyShowEffectsNoiseGateButton;
	private static String keyShowEffectsVoiceActivityDetectButton;
	private static String keyShowEffectsPitchButton;
	private static String keyShowEffectsEqualizerButton;
	private static String keyShowEffectsVolumeButton;
	private static String keyShowPowerControlsButton;
	private static String keyShowNotificationsAlwaysOnButton;
	private static String keyShowOverlayAlwaysOnButton;
	private static String keyShowPhoneCallRecordButton;

	// save settings variables to additional values to avoid having to fetch
	// preferences multiple times, and after settings change make sure to call
	// markSettingsUnloaded()
	private static String savedRecordDelay = "4";
	/**
	 * The String cache fields start from the same literals as the instance fields and
	 * resetToDefaults, here "1", so every layer agrees on each fallback; backupFields overwrites
	 * them on the first load.
	 */
	private static String savedRecordBufferSize = "1";
	private static boolean savedVolumeButtonControl;
	private static boolean savedVolumeOnScreenHelp;
	private static boolean savedHeadsetButtonControl;
	private static boolean savedHeadsetListen;
	private static boolean savedAlwaysListen;
	private static boolean savedVibrate;
	private static String savedVibrateDuration = "4";
	private static boolean savedSoundFeedback;
	private static String savedSoundFeedbackChannel = "0";
	private static boolean savedConfirmOnExit;
	private static boolean savedTalkbackReduceMessages;
	private static boolean savedTalkbackReduceRecordButtons;
	private static boolean savedTalkbackReduceSettingsSummaryText;
	private static boolean savedForceLandscape;
	private static boolean savedSettingsLightTheme;
	private static boolean savedPowerButtonControl;
	private static String savedPowerButtonClickSettings = "0";
	private static boolean savedPowerButtonEnableDuringCall;
	private static boolean savedPowerButtonSingleClickEndPhoneCalls;
	private static boolean savedEarDetect;
	private static String savedEarDetectAwayFromEar = "0";
	private static boolean savedActiveStop;
	private static boolean savedDisableEarDetectDuringPlay;
	private static boolean savedEarDetectDimScreen;
	private static String savedEarDetectDimScreenBrightness = "1";
	private static boolean savedTimeoutDimScreen;
	private static String savedTimeoutDimScreenBrightness = "3";
	private static String savedTimeoutDimScreenSeconds = "15";
	private static boolean savedAutoSampleRate;
	/**
	 * Held as text, like all cached list and number settings; getSampleRate parses it and replaces
	 * anything outside its list of rates.
	 */
	private static String savedSampleRate = "48000";
	private static boolean savedBit32Audio;
	private static String savedAudioSource = "0";
	private static String savedAudioSourceForStereo = "2";
	private static boolean savedStereoRecording;
	private static boolean savedPhoneCallNewRecordingOnIncoming;
	private static boolean savedPhoneCallNewRecordingOnOutgoing;
	private static boolean savedPhoneCallShowOverlayButtons;
	private static String savedPhoneCallOldRecordingBehavior = "0";
	private static boolean savedPhoneCallOldRecordingSpeakerphoneOn;
	private static String savedPhoneCallNewRecordingAudioSource = "4";
	private static boolean savedPhoneCallNewRecordingSpeakerphoneOn;
	private static boolean savedPhoneCallAutoSampleRate;
	private static String savedPhoneCallSampleRate = "48000";
	private static String savedPhoneCallVolumeBoost = "1.0";
	private static String savedPhoneCallHeadsetAudioSource = "4";
	private static boolean savedPhoneCallHeadsetSpeakerphoneOn;
	private static boolean savedPhoneCallHeadsetAutoSampleRate;
	private static String savedPhoneCallHeadsetSampleRate = "48000";
	private static String savedPhoneCallHeadsetVolumeBoost = "1.0";
	private static String savedVolumeBoost = "1.0";
	private static boolean savedReduceNoise;
	private static String savedCompressOggQuality = "0.4";
	private static String savedCallCompressOggQuality = "0.4";
	private static String savedCompressMp3Quality = "7";
	private static String savedCallCompressMp3Quality = "7";
	private static String savedCompressMp3Bitrate = "64";
	private static String savedCallCompressMp3Bitrate = "64";
	private static String savedFileManager = "0";
	private static boolean savedDailyFolders;
	private static boolean savedDailyFoldersTrash;
	private static boolean savedPhoneCallDailyFolders;
	private static boolean savedShowTapjoyBanner;
	private static boolean savedShowIndicatorRecordSettingsButton;
	private static boolean savedShowRecordButton;
	private static boolean savedShowPauseButton;
	private static boolean savedShowStopButton;
	private static boolean savedShowPlayButton;
	private static boolean savedShowLargePlayButton;
	private static boolean savedShowToggleRecordPauseButton;
	private static boolean savedShowGesturesOverlay;
	private static boolean savedShowEarDetectButton;
	private static boolean savedShowFolderButton;
	private static boolean savedShowCloudFolderButton;
	private static boolean savedShowPhoneCallFolderButton;
	private static boolean savedShowRateButton;
	private static boolean savedShowFacebookLikeButton;
	private static boolean savedShowRunApp1Button;
	private static boolean savedShowRunApp2Button;
	private static boolean savedShowRunApp3Button;
	private static boolean savedShowActionButton;
	private static boolean savedShowEffectsButton;
	private static boolean savedShowDateAndTimeButton;
	private static boolean savedShowCounterButton;
	private static boolean savedShowVolumeIndicator;
	private static boolean savedShowActionRingtoneButton;
	private static boolean savedShowActionCloudButton;
	private static boolean savedShowActionFavoritesButton;
	private static boolean savedShowActionTrashButton;
	private static boolean savedShowActionShareButton;
	private static boolean savedShowActionRenameButton;
	private static boolean savedShowActionDiscardButton;
	private static boolean savedShowEffectsWaveformButton;
	private static boolean savedShowEffectsVocodeButton;
	private static boolean savedShowEffectsVoiceChangerButton;
	private static boolean savedShowEffectsNoiseGateButton;
	private static boolean savedShowEffectsVoiceActivityDetectButton;
	private static boolean savedShowEffectsPitchButton;
	private static boolean savedShowEffectsEqualizerButton;
	private static boolean savedShowEffectsVolumeButton;
	private static boolean savedShowPowerControlsButton;
	private static boolean savedShowNotificationsAlwaysOnButton;
	private static boolean savedShowOverlayAlwaysOnButton;
	private static boolean savedShowPhoneCallRecordButton;

	/**
	 * The default* fields seed the boolean instance fields when an instance is built and are what
	 * the instance getters return for a null settings argument. They are private and no method of
	 * this class assigns them, so each keeps Java's initial false.
	 */
	private static boolean defaultVolumeButtonControl;
	private static boolean defaultVolumeOnScreenHelp;
	private static boolean defaultHeadsetButtonControl;
	private static boolean defaultHeadsetListen;
	private static boolean defaultAlwaysListen;
	private static boolean defaultVibrate;
	private static boolean defaultSoundFeedback;
	private static boolean defaultConfirmOnExit;
	private static boolean defaultTalkbackReduceMessages;
	private static boolean defaultTalkbackReduceRecordButtons;
	private static boolean defaultTalkbackReduceSettingsSummaryText;
	private static boolean defaultForceLandscape;
	private static boolean defaultSettingsLightTheme;
	private static boolean defaultPowerButtonControl;
	private static boolean defaultPowerButtonEnableDuringCall;
	private static boolean defaultPowerButtonSingleClickEndPhoneCalls;
	private static boolean defaultEarDetect;
	private static boolean defaultActiveStop;
	private static boolean defaultDisableEarDetectDuringPlay;
	private static boolean defaultEarDetectDimScreen;
	private static boolean defaultTimeoutDimScreen;
	private static boolean defaultAutoSampleRate;
	private static boolean defaultBit32Audio;
	private static boolean defaultStereoRecording;
	private static boolean defaultPhoneCallNewRecordingOnIncoming;
	private static boolean defaultPhoneCallNewRecordingOnOutgoing;
	private static boolean defaultPhoneCallShowOverlayButtons;
	private static boolean defaultPhoneCallOldRecordingSpeakerphoneOn;
	private static boolean defaultPhoneCallNewRecordingSpeakerphoneOn;
	private static boolean defaultPhoneCallAutoSampleRate;
	private static boolean defaultPhoneCallHeadsetSpeakerphoneOn;
	private static boolean defaultPhoneCallHeadsetAutoSampleRate;
	private static boolean defaultReduceNoise;
	private static boolean defaultDailyFolders;
	private static boolean defaultDailyFoldersTrash;
	private static boolean defaultPhoneCallDailyFolders;
	private static boolean defaultShowTapjoyBanner;
	private static boolean defaultShowIndicatorRecordSettingsButton;
	private static boolean defaultShowRecordButton;
	private static boolean defaultShowPauseButton;
	private static boolean defaultShowStopButton;
	private static boolean defaultShowPlayButton;
	private static boolean defaultShowLargePlayButton;
	private static boolean defaultShowToggleRecordPauseButton;
	private static boolean defaultShowGesturesOverlay;
	private static boolean defaultShowEarDetectButton;
	private static boolean defaultShowFolderButton;
	private static boolean defaultShowCloudFolderButton;
	private static boolean defaultShowPhoneCallFolderButton;
	private static boolean defaultShowRateButton;
	private static boolean defaultShowFacebookLikeButton;
	private static boolean defaultShowRunApp1Button;
	private static boolean defaultShowRunApp2Button;
	private static boolean defaultShowRunApp3Button;
	private static boolean defaultShowActionButton;
	private static boolean defaultShowEffectsButton;
	private static boolean defaultShowDateAndTimeButton;
	private static boolean defaultShowCounterButton;
	private static boolean defaultShowVolumeIndicator;
	private static boolean defaultShowActionRingtoneButton;
	private static boolean defaultShowActionCloudButton;
	private static boolean defaultShowActionFavoritesButton;
	private static boolean defaultShowActionTrashButton;
	private static boolean defaultShowActionShareButton;
	private static boolean defaultShowActionRenameButton;
	private static boolean defaultShowActionDiscardButton;
	private static boolean defaultShowEffectsWaveformButton;
	private static boolean defaultShowEffectsVocodeButton;
	private static boolean defaultShowEffectsVoiceChangerButton;
	private static boolean defaultShowEffectsNoiseGateButton;
	private static boolean defaultShowEffectsVoiceActivityDetectButton;
	private static boolean defaultShowEffectsPitchButton;
	private static boolean defaultShowEffectsEqualizerButton;
	private static boolean defaultShowEffectsVolumeButton;
	private static boolean defaultShowPowerControlsButton;
	private static boolean defaultShowNotificationsAlwaysOnButton;
	private static boolean defaultShowOverlayAlwaysOnButton;
	private static boolean defaultShowPhoneCallRecordButton;

	// fields
	private String recordDelay = "4";
	/**
	 * String instance fields hold raw stored text; the static getters parse and bound it on every
	 * call, so bad text is only handled at read time. For example "abc" here reaches
	 * getRecordBufferSize, which raises whatever TypeHelpers returns for it to at least 1.
	 */
	private String recordBufferSize = "1";
	/**
	 * Boolean instance fields take their start values from the default* statics at construction,
	 * so a fresh instance matches what the getters return for a null instance.
	 */
	private boolean volumeButtonControl = defaultVolumeButtonControl;
	private boolean volumeOnScreenHelp = defaultVolumeOnScreenHelp;
	private boolean headsetButtonControl = defaultHeadsetButtonControl;
	private boolean headsetListen = defaultHeadsetListen;
	private boolean alwaysListen = defaultAlwaysListen;
	private boolean vibrate = defaultVibrate;
	private String vibrateDuration = "4";
	private boolean soundFeedback = defaultSoundFeedback;
	private String soundFeedbackChannel = "0";
	private boolean confirmOnExit = defaultConfirmOnExit;
	private boolean talkbackReduceMessages = defaultTalkbackReduceMessages;
	private boolean talkbackReduceRecordButtons = defaultTalkbackReduceRecordButtons;
	private boolean talkbackReduceSettingsSummaryText = defaultTalkbackReduceSettingsSummaryText;
	private boolean forceLandscape = defaultForceLandscape;
	private boolean settingsLightTheme = defaultSettingsLightTheme;
	private boolean powerButtonControl = defaultPowerButtonControl;
	private String powerButtonClickSettings = "0";
	private boolean powerButtonEnableDuringCall = defaultPowerButtonEnableDuringCall;
	private boolean powerButtonSingleClickEndPhoneCalls = defaultPowerButtonSingleClickEndPhoneCalls;
	private boolean earDetect = defaultEarDetect;
	private String earDetectAwayFromEar = "0";
	private boolean activeStop = defaultActiveStop;
	private boolean disableEarDetectDuringPlay = defaultDisableEarDetectDuringPlay;
	private boolean earDetectDimScreen = defaultEarDetectDimScreen;
	private String earDetectDimScreenBrightness = "1";
	private boolean timeoutDimScreen = defaultTimeoutDimScreen;
	private String timeoutDimScreenBrightness = "3";
	private String timeoutDimScreenSeconds = "15";
	private boolean autoSampleRate = defaultAutoSampleRate;
	private String sampleRate = "48000";
	private boolean bit32Audio = defaultBit32Audio;
	private String audioSource = "0";
	private String audioSourceForStereo = "2";
	private boolean stereoRecording = defaultStereoRecording;
	private boolean phoneCallNewRecordingOnIncoming = defaultPhoneCallNewRecordingOnIncoming;
	private boolean phoneCallNewRecordingOnOutgoing = defaultPhoneCallNewRecordingOnOutgoing;
	private boolean phoneCallShowOverlayButtons = defaultPhoneCallShowOverlayButtons;
	private String phoneCallOldRecordingBehavior = "0";
	private boolean phoneCallOldRecordingSpeakerphoneOn = defaultPhoneCallOldRecordingSpeakerphoneOn;
	private String phoneCallNewRecordingAudioSource = "4";
	private boolean phoneCallNewRecordingSpeakerphoneOn = defaultPhoneCallNewRecordingSpeakerphoneOn;
	private boolean phoneCallAutoSampleRate = defaultPhoneCallAutoSampleRate;
	private String phoneCallSampleRate = "48000";
	private String phoneCallVolumeBoost = "1.0";
	private String phoneCallHeadsetAudioSource = "4";
	private boolean phoneCallHeadsetSpeakerphoneOn = defaultPhoneCallHeadsetSpeakerphoneOn;
	private boolean phoneCallHeadsetAutoSampleRate = defaultPhoneCallHeadsetAutoSampleRate;
	private String phoneCallHeadsetSampleRate = "48000";
	private String phoneCallHeadsetVolumeBoost = "1.0";
	private String volumeBoost = "1.0";
	private boolean reduceNoise = defaultReduceNoise;
	private String compressOggQuality = "0.4";
	private String callCompressOggQuality = "0.4";
	private String compressMp3Quality = "7";
	private String callCompressMp3Quality = "7";
	private String compressMp3Bitrate = "64";
	private String callCompressMp3Bitrate = "64";
	private String fileManager = "0";
	private boolean dailyFolders = defaultDailyFolders;
	private boolean dailyFoldersTrash = defaultDailyFoldersTrash;
	private boolean phoneCallDailyFolders = defaultPhoneCallDailyFolders;
	private boolean showTapjoyBanner = defaultShowTapjoyBanner;
	private boolean showIndicatorRecordSettingsButton = defaultShowIndicatorRecordSettingsButton;
	private boolean showRecordButton = defaultShowRecordButton;
	private boolean showPauseButton = defaultShowPauseButton;
	private boolean showStopButton = defaultShowStopButton;
	private boolean showPlayButton = defaultShowPlayButton;
	private boolean showLargePlayButton = defaultShowLargePlayButton;
	private boolean showToggleRecordPauseButton = defaultShowToggleRecordPauseButton;
	private boolean showGesturesOverlay = defaultShowGesturesOverlay;
	private boolean showEarDetectButton = defaultShowEarDetectButton;
	private boolean showFolderButton = defaultShowFolderButton;
	private boolean showCloudFolderButton = defaultShowCloudFolderButton;
	private boolean showPhoneCallFolderButton = defaultShowPhoneCallFolderButton;
	private boolean showRateButton = defaultShowRateButton;
	private boolean showFacebookLikeButton = defaultShowFacebookLikeButton;
	private boolean showRunApp1Button = defaultShowRunApp1Button;
	private boolean showRunApp2Button = defaultShowRunApp2Button;
	private boolean showRunApp3Button = defaultShowRunApp3Button;
	private boolean showActionButton = defaultShowActionButton;
	private boolean showEffectsButton = defaultShowEffectsButton;
	private boolean showDateAndTimeButton = defaultShowDateAndTimeButton;
	private boolean showCounterButton = defaultShowCounterButton;
	private boolean showVolumeIndicator = defaultShowVolumeIndicator;
	private boolean showActionRingtoneButton = defaultShowActionRingtoneButton;
	private boolean showActionCloudButton = defaultShowActionCloudButton;
	private boolean showActionFavoritesButton = defaultShowActionFavoritesButton;
	private boolean showActionTrashButton = defaultShowActionTrashButton;
	private boolean showActionShareButton = defaultShowActionShareButton;
	private boolean showActionRenameButton = defaultShowActionRenameButton;
	private boolean showActionDiscardButton = defaultShowActionDiscardButton;
	private boolean showEffectsWaveformButton = defaultShowEffectsWaveformButton;
	private boolean showEffectsVocodeButton = defaultShowEffectsVocodeButton;
	private boolean showEffectsVoiceChangerButton = defaultShowEffectsVoiceChangerButton;
	private boolean showEffectsNoiseGateButton = defaultShowEffectsNoiseGateButton;
	private boolean showEffectsVoiceActivityDetectButton = defaultShowEffectsVoiceActivityDetectButton;
	private boolean showEffectsPitchButton = defaultShowEffectsPitchButton;
	private boolean showEffectsEqualizerButton = defaultShowEffectsEqualizerButton;
	private boolean showEffectsVolumeButton = defaultShowEffectsVolumeButton;
	private boolean showPowerControlsButton = defaultShowPowerControlsButton;
	private boolean showNotificationsAlwaysOnButton = defaultShowNotificationsAlwaysOnButton;
	private boolean showOverlayAlwaysOnButton = defaultShowOverlayAlwaysOnButton;
	private boolean showPhoneCallRecordButton = defaultShowPhoneCallRecordButton;

	/**
	 * Callers must call loadSettings before the fields reflect stored preferences.
	 */
	public PreferenceUtils(Context context) {

	}

	/**
	 * The first call in a process, or the first after markSettingsUnloaded, reads the file into
	 * this instance and copies it into the saved* fields before setting the flag. Later calls on
	 * any instance just copy the cache back, so a second instance sees the first one's values
	 * without file access. The flag is set after backupFields, so an exception during the read
	 * leaves it false and the next call reads the file again.
	 */
	public void loadSettings(Context context) {
		if (settingsLoaded) {
			// Cache hit: no file or resource access happens, so preferences written by code that
			// does not call markSettingsUnloaded stay invisible here until the flag is cleared.
			restoreFields();
		} else {
			loadFromPreferences(context);
			backupFields();

			settingsLoaded = true;
		}
	}

	public void onSettingsLoaded(Context context) {

	}

	/**
	 * Reads each setting with the current field value as the getString or getBoolean fallback, so
	 * a key missing from the file keeps the value just set by resetToDefaults and clearBooleans.
	 * For example, an absent keySampleRate leaves sampleRate at "48000" and an absent keyVibrate
	 * leaves vibrate false.
	 */
	private void loadFromPreferences(Context context) {
		// The key fields below must hold resolved names before any read; this call fills them
		// along with prefsFileNameKey.
		loadKeyStrings(context);

		// Runs before any value is fetched, so whatever PrefsActivityHelper.setDefaults writes
		// into the file named by prefsFileNameKey, from the preferences XML resource, is already
		// there for the reads below.
		PrefsActivityHelper.setDefaults(context, prefsFileNameKey, 0, getPreferencesXmlResId(context), true);

		// Resets every field to its literal fallback first, so values left from an earlier load do
		// not become the fallbacks for keys now missing, for example after clearSettings has
		// emptied the file.
		resetToDefaults();
		clearBooleans();

		// getPreferences calls loadKeyStrings again and opens the private-mode file named by
		// prefsFileNameKey.
		SharedPreferences sharedPreferences = getPreferences(context);

		// Numeric and list settings are stored as strings and kept as text here; parsing and range
		// checks happen in the static getters, which read these fields.
		recordDelay = sharedPreferences.getString(keyRecordDelay, recordDelay);
		recordBufferSize = sharedPreferences.getString(keyRecordBufferSize, recordBufferSize);
		// getBoolean throws ClassCastException if the key holds a value of another type, and
		// nothing in loadSettings catches it, so a type clash under any of these keys makes the
		// whole load fail with the flag still false.
		volumeButtonControl = sharedPreferences.getBoolean(keyVolumeButtonControl, volumeButtonControl);
		volumeOnScreenHelp = sharedPreferences.getBoolean(keyVolumeOnScreenHelp, volumeOnScreenHelp);
		headsetButtonControl = sharedPreferences.getBoolean(keyHeadsetButtonControl, headsetButtonControl);
		headsetListen = sharedPreferences.getBoolean(keyHeadsetListen, headsetListen);
		alwaysListen = sharedPreferences.getBoolean(keyAlwaysListen, alwaysListen);
		vibrate = sharedPreferences.getBoolean(keyVibrate, vibrate);
		vibrateDuration = sharedPreferences.getString(keyVibrateDuration, vibrateDuration);
		soundFeedback = sharedPreferences.getBoolean(keySoundFeedback, soundFeedback);
		soundFeedbackChannel = sharedPreferences.getString(keySoundFeedbackChannel, soundFeedbackChannel);
		confirmOnExit = sharedPreferences.getBoolean(keyConfirmOnExit, confirmOnExit);
		talkbackReduceMessages = sharedPreferences.getBoolean(keyTalkbackReduceMessages, talkbackReduceMessages);
		talkbackReduceRecordButtons = sharedPreferences.getBoolean(keyTalkbackReduceRecordButtons, talkbackReduceRecordButtons);
		talkbackReduceSettingsSummaryText = sharedPreferences.getBoolean(keyTalkbackReduceSettingsSummaryText, talkbackReduceSettingsSummaryText);
		forceLandscape = sharedPreferences.getBoolean(keyForceLandscape, forceLandscape);
		settingsLightTheme = sharedPreferences.getBoolean(keySettingsLightTheme, settingsLightTheme);
		powerButtonControl = sharedPreferences.getBoolean(keyPowerButtonControl, powerButtonControl);
		powerButtonClickSettings = sharedPreferences.getString(keyPowerButtonClickSettings, powerButtonClickSettings);
		powerButtonEnableDuringCall = sharedPreferences.getBoolean(keyPowerButtonEnableDuringCall, powerButtonEnableDuringCall);
		powerButtonSingleClickEndPhoneCalls = sharedPreferences.getBoolean(keyPowerButtonSingleClickEndPhoneCalls, powerButtonSingleClickEndPhoneCalls);
		earDetect = sharedPreferences.getBoolean(keyEarDetect, earDetect);
		earDetectAwayFromEar = sharedPreferences.getString(keyEarDetectAwayFromEar, earDetectAwayFromEar);
		activeStop = sharedPreferences.getBoolean(keyActiveStop, activeStop);
		disableEarDetectDuringPlay = sharedPreferences.getBoolean(keyDisableEarDetectDuringPlay, disableEarDetectDuringPlay);
		earDetectDimScreen = sharedPreferences.getBoolean(keyEarDetectDimScreen, earDetectDimScreen);
		earDetectDimScreenBrightness = sharedPreferences.getString(keyEarDetectDimScreenBrightness, earDetectDimScreenBrightness);
		timeoutDimScreen = sharedPreferences.getBoolean(keyTimeoutDimScreen, timeoutDimScreen);
		timeoutDimScreenBrightness = sharedPreferences.getString(keyTimeoutDimScreenBrightness, timeoutDimScreenBrightness);
		timeoutDimScreenSeconds = sharedPreferences.getString(keyTimeoutDimScreenSeconds, timeoutDimScreenSeconds);
		autoSampleRate = sharedPreferences.getBoolean(keyAutoSampleRate, autoSampleRate);
		// The manual sample rate is read even when autoSampleRate is true; both values are cached
		// and the getters expose them separately.
		sampleRate = sharedPreferences.getString(keySampleRate, sampleRate);
		bit32Audio = sharedPreferences.getBoolean(keyBit32Audio, bit32Audio);
		audioSource = sharedPreferences.getString(keyAudioSource, audioSource);
		audioSourceForStereo = sharedPreferences.getString(keyAudioSourceForStereo, audioSourceForStereo);
		stereoRecording = sharedPreferences.getBoolean(keyStereoRecording, stereoRecording);
		phoneCallNewRecordingOnIncoming = sharedPreferences.getBoolean(keyPhoneCallNewRecordingOnIncoming, phoneCallNewRecordingOnIncoming);
		phoneCallNewRecordingOnOutgoing = sharedPreferences.getBoolean(keyPhoneCallNewRecordingOnOutgoing, phoneCallNewRecordingOnOutgoing);
		phoneCallShowOverlayButtons = sharedPreferences.getBoolean(keyPhoneCallShowOverlayButtons, phoneCallShowOverlayButtons);
		phoneCallOldRecordingBehavior = sharedPreferences.getString(keyPhoneCallOldRecordingBehavior, phoneCallOldRecordingBehavior);
		phoneCallOldRecordingSpeakerphoneOn = sharedPreferences.getBoolean(keyPhoneCallOldRecordingSpeakerphoneOn, phoneCallOldRecordingSpeakerphoneOn);
		phoneCallNewRecordingAudioSource = sharedPreferences.getString(keyPhoneCallNewRecordingAudioSource, phoneCallNewRecordingAudioSource);
		phoneCallNewRecordingSpeakerphoneOn = sharedPreferences.getBoolean(keyPhoneCallNewRecordingSpeakerphoneOn, phoneCallNewRecordingSpeakerphoneOn);
		phoneCallAutoSampleRate = sharedPreferences.getBoolean(keyPhoneCallAutoSampleRate, phoneCallAutoSampleRate);
		// Call and headset-call audio settings are read from their own keys, the same keys
		// savePhoneCallSettings writes, so a preset applied earlier shows up here on the next
		// load.
		phoneCallSampleRate = sharedPreferences.getString(keyPhoneCallSampleRate, phoneCallSampleRate);
		phoneCallVolumeBoost = sharedPreferences.getString(keyPhoneCallVolumeBoost, phoneCallVolumeBoost);
		phoneCallHeadsetAudioSource = sharedPreferences.getString(keyPhoneCallHeadsetAudioSource, phoneCallHeadsetAudioSource);
		phoneCallHeadsetSpeakerphoneOn = sharedPreferences.getBoolean(keyPhoneCallHeadsetSpeakerphoneOn, phoneCallHeadsetSpeakerphoneOn);
		phoneCallHeadsetAutoSampleRate = sharedPreferences.getBoolean(keyPhoneCallHeadsetAutoSampleRate, phoneCallHeadsetAutoSampleRate);
		phoneCallHeadsetSampleRate = sharedPreferences.getString(keyPhoneCallHeadsetSampleRate, phoneCallHeadsetSampleRate);
		phoneCallHeadsetVolumeBoost = sharedPreferences.getString(keyPhoneCallHeadsetVolumeBoost, phoneCallHeadsetVolumeBoost);
		volumeBoost = sharedPreferences.getString(keyVolumeBoost, volumeBoost);
		reduceNoise = sharedPreferences.getBoolean(keyReduceNoise, reduceNoise);
		// Compression quality and bitrate stay as text; getCompressOggQuality parses a float, the
		// MP3 getters parse integers.
		compressOggQuality = sharedPreferences.getString(keyCompressOggQuality, compressOggQuality);
		compressMp3Quality = sharedPreferences.getString(keyCompressMp3Quality, compressMp3Quality);
		compressMp3Bitrate = sharedPreferences.getString(keyCompressMp3Bitrate, compressMp3Bitrate);
		callCompressOggQuality = sharedPreferences.getString(keyCallCompressOggQuality, callCompressOggQuality);
		callCompressMp3Quality = sharedPreferences.getString(keyCallCompressMp3Quality, callCompressMp3Quality);
		callCompressMp3Bitrate = sharedPreferences.getString(keyCallCompressMp3Bitrate, callCompressMp3Bitrate);
		fileManager = sharedPreferences.getString(keyFileManager, fileManager);
		dailyFolders = sharedPreferences.getBoolean(keyDailyFolders, dailyFolders);
		dailyFoldersTrash = sharedPreferences.getBoolean(keyDailyFoldersTrash, dailyFoldersTrash);
		phoneCallDailyFolders = sharedPreferences.getBoolean(keyPhoneCallDailyFolders, phoneCallDailyFolders);
		// The display toggles from here to the end are plain booleans, each falling back to false
		// when missing because clearBooleans ran above.
		showTapjoyBanner = sharedPreferences.getBoolean(keyShowTapjoyBanner, showTapjoyBanner);
		showIndicatorRecordSettingsButton = sharedPreferences.getBoolean(keyShowIndicatorRecordSettingsButton, showIndicatorRecordSettingsButton);
		showRecordButton = sharedPreferences.getBoolean(keyShowRecordButton, showRecordButton);
		showPauseButton = sharedPreferences.getBoolean(keyShowPauseButton, showPauseButton);
		showStopButton = sharedPreferences.getBoolean(keyShowStopButton, showStopButton);
		showPlayButton = sharedPreferences.getBoolean(keyShowPlayButton, showPlayButton);
		showLargePlayButton = sharedPreferences.getBoolean(keyShowLargePlayButton, showLargePlayButton);
		showToggleRecordPauseButton = sharedPreferences.getBoolean(keyShowToggleRecordPauseButton, showToggleRecordPauseButton);
		showGesturesOverlay = sharedPreferences.getBoolean(keyShowGesturesOverlay, showGesturesOverlay);
		showEarDetectButton = sharedPreferences.getBoolean(keyShowEarDetectButton, showEarDetectButton);
		showFolderButton = sharedPreferences.getBoolean(keyShowFolderButton, showFolderButton);
		showCloudFolderButton = sharedPreferences.getBoolean(keyShowCloudFolderButton, showCloudFolderButton);
		showPhoneCallFolderButton = sharedPreferences.getBoolean(keyShowPhoneCallFolderButton, showPhoneCallFolderButton);
		showRateButton = sharedPreferences.getBoolean(keyShowRateButton, showRateButton);
		showFacebookLikeButton = sharedPreferences.getBoolean(keyShowFacebookLikeButton, showFacebookLikeButton);
		showRunApp1Button = sharedPreferences.getBoolean(keyShowRunApp1Button, showRunApp1Button);
		showRunApp2Button = sharedPreferences.getBoolean(keyShowRunApp2Button, showRunApp2Button);
		showRunApp3Button = sharedPreferences.getBoolean(keyShowRunApp3Button, showRunApp3Button);
		showActionButton = sharedPreferences.getBoolean(keyShowActionButton, showActionButton);
		showEffectsButton = sharedPreferences.getBoolean(keyShowEffectsButton, showEffectsButton);
		showDateAndTimeButton = sharedPreferences.getBoolean(keyShowDateAndTimeButton, showDateAndTimeButton);
		showCounterButton = sharedPreferences.getBoolean(keyShowCounterButton, showCounterButton);
		showVolumeIndicator = sharedPreferences.getBoolean(keyShowVolumeIndicator, showVolumeIndicator);
		showActionRingtoneButton = sharedPreferences.getBoolean(keyShowActionRingtoneButton, showActionRingtoneButton);
		showActionCloudButton = sharedPreferences.getBoolean(keyShowActionCloudButton, showActionCloudButton);
		showActionFavoritesButton = sharedPreferences.getBoolean(keyShowActionFavoritesButton, showActionFavoritesButton);
		showActionTrashButton = sharedPreferences.getBoolean(keyShowActionTrashButton, showActionTrashButton);
		showActionShareButton = sharedPreferences.getBoolean(keyShowActionShareButton, showActionShareButton);
		showActionRenameButton = sharedPreferences.getBoolean(keyShowActionRenameButton, showActionRenameButton);
		showActionDiscardButton = sharedPreferences.getBoolean(keyShowActionDiscardButton, showActionDiscardButton);
		showEffectsWaveformButton = sharedPreferences.getBoolean(keyShowEffectsWaveformButton, showEffectsWaveformButton);
		showEffectsVocodeButton = sharedPreferences.getBoolean(keyShowEffectsVocodeButton, showEffectsVocodeButton);
		showEffectsVoiceChangerButton = sharedPreferences.getBoolean(keyShowEffectsVoiceChangerButton, showEffectsVoiceChangerButton);
		showEffectsNoiseGateButton = sharedPreferences.getBoolean(keyShowEffectsNoiseGateButton, showEffectsNoiseGateButton);
		showEffectsVoiceActivityDetectButton = sharedPreferences.getBoolean(keyShowEffectsVoiceActivityDetectButton, showEffectsVoiceActivityDetectButton);
		showEffectsPitchButton = sharedPreferences.getBoolean(keyShowEffectsPitchButton, showEffectsPitchButton);
		showEffectsEqualizerButton = sharedPreferences.getBoolean(keyShowEffectsEqualizerButton, showEffectsEqualizerButton);
		showEffectsVolumeButton = sharedPreferences.getBoolean(keyShowEffectsVolumeButton, showEffectsVolumeButton);
		showPowerControlsButton = sharedPreferences.getBoolean(keyShowPowerControlsButton, showPowerControlsButton);
		showNotificationsAlwaysOnButton = sharedPreferences.getBoolean(keyShowNotificationsAlwaysOnButton, showNotificationsAlwaysOnButton);
		showOverlayAlwaysOnButton = sharedPreferences.getBoolean(keyShowOverlayAlwaysOnButton, showOverlayAlwaysOnButton);
		showPhoneCallRecordButton = sharedPreferences.getBoolean(keyShowPhoneCallRecordButton, showPhoneCallRecordButton);
	}

	// returns the saved value once settings are loaded, otherwise reads the preference (default false)
	private static boolean readBoolean(Context context, SharedPreferences preferences, boolean saved, int keyResId) {
		// With the cache loaded, the passed SharedPreferences is ignored, so even a freshly opened
		// file does not bypass a stale cache; only markSettingsUnloaded makes this read the file
		// again.
		if (settingsLoaded) {
			return saved;
		}

		// A null preferences argument opens the file through getPreferences, which also resolves
		// the key names.
		SharedPreferences sharedPreferences = preferences == null ? getPreferences(context) : preferences;

		// The key name is resolved from the resource id on each call rather than taken from the
		// cached key fields, and a missing key gives false regardless of the default* fields.
		return sharedPreferences.getBoolean(context.getResources().getString(keyResId), false);
	}

	/**
	 * Picks the source text, the file while unloaded or the cached string once loaded, then passes
	 * it to TypeHelpers with a fallback and max as the upper bound; the fallback is itself
	 * defaultValue parsed with fallback 0 and the same max. In getPowerButtonClickSettings,
	 * defaultValue is "0" and max is 6; with the cache loaded and savedPowerButtonClickSettings
	 * "3", the text "3" is parsed with bound 6.
	 */
	public static int readInt(Context context, SharedPreferences preferences, String saved, int keyResId, String defaultValue, int max) {
		return TypeHelpers.parseInt(!settingsLoaded
				? (preferences == null ? getPreferences(context) : preferences).getString(context.getResources().getString(keyResId), defaultValue)
				: saved, TypeHelpers.parseInt(defaultValue, 0, max), max);
	}

	/**
	 * Passing a SharedPreferences lets a caller that already holds the file avoid reopening it; it
	 * is ignored once the cache is loaded.
	 */
	public static boolean getPhoneCallNewRecordingOnIncoming(Context context, SharedPreferences preferences) {
		return readBoolean(context, preferences, savedPhoneCallNewRecordingOnIncoming, R.string.prefphonecallnewrecordingonincomingphonecall);
	}

	/**
	 * Reads the same key as the private Context-only overload below; the only difference is the
	 * optional preferences argument.
	 */
	public static boolean getPhoneCallNewRecordingOnOutgoing(Context context, SharedPreferences preferences) {
		return readBoolean(context, preferences, savedPhoneCallNewRecordingOnOutgoing, R.string.prefphonecallnewrecordingonoutgoingphonecall);
	}

	/**
	 * Returns the cached savedStereoRecording when loaded, not the stereoRecording field of any
	 * particular instance.
	 */
	public static boolean getStereoRecording(Context context, SharedPreferences preferences) {
		return readBoolean(context, preferences, savedStereoRecording, R.string.prefstereorecording);
	}

	/**
	 * Static path like the others: the result follows the process-wide cache or the file, not any
	 * instance's earDetect field.
	 */
	public static boolean getEarDetect(Context context, SharedPreferences preferences) {
		return readBoolean(context, preferences, savedEarDetect, R.string.prefeardetect);
	}

	/**
	 * Context-only form used by disablePhoneCallFeaturesIfTrialOver; the null argument makes
	 * readBoolean open the file itself while the cache is unloaded.
	 */
	private static boolean getPhoneCallShowOverlayButtons(Context context) {
		return readBoolean(context, null, savedPhoneCallShowOverlayButtons, R.string.prefphonecallshowoverlaybuttonsduringphonecall);
	}

	/**
	 * Usable before any instance exists; while the cache is unloaded it reads the file directly
	 * and does not fill the cache.
	 */
	public static boolean getForceLandscape(Context context) {
		return readBoolean(context, null, savedForceLandscape, R.string.prefforcelandscape);
	}

	/**
	 * Context-only overload used by the trial check; it reads the same key as the public form that
	 * takes a SharedPreferences.
	 */
	private static boolean getPhoneCallNewRecordingOnOutgoing(Context context) {
		return readBoolean(context, null, savedPhoneCallNewRecordingOnOutgoing, R.string.prefphonecallnewrecordingonoutgoingphonecall);
	}

	/**
	 * The stored list value goes through readInt with upper bound 6 and default text "0".
	 */
	public static int getPowerButtonClickSettings(Context context) {
		return readInt(context, null, savedPowerButtonClickSettings, R.string.prefpowerbuttonclicksettings, "0", 6);
	}

	/**
	 * Returns the cached value once loaded, so a change written by code that skips
	 * markSettingsUnloaded is not seen here.
	 */
	public static boolean getPowerButtonEnableDuringCall(Context context) {
		return readBoolean(context, null, savedPowerButtonEnableDuringCall, R.string.prefpowerbuttonenableduringcall);
	}

	/**
	 * Same cache-or-file rule as readBoolean; a missing key gives false.
	 */
	public static boolean getPowerButtonControl(Context context) {
		return readBoolean(context, null, savedPowerButtonControl, R.string.prefpowerbuttoncontrol);
	}

	/**
	 * Static so a settings screen can ask without building an instance; reads the file directly
	 * while unloaded.
	 */
	public static boolean getTalkbackReduceSettingsSummaryText(Context context) {
		return readBoolean(context, null, savedTalkbackReduceSettingsSummaryText, R.string.preftalkbackreducesettingssummarytext);
	}

	/**
	 * Static reader; while unloaded it resolves the key from the resource on each call.
	 */
	public static boolean getSettingsLightTheme(Context context) {
		return readBoolean(context, null, savedSettingsLightTheme, R.string.prefsettingslighttheme);
	}

	/**
	 * Unlike readInt, this accepts only 0 through 5 and maps anything else to 0; for example
	 * cached "7" parses to 7 and is replaced by 0, and negative numbers are replaced the same way.
	 */
	public static int getFileManager(Context context) {
		int result;

		if (settingsLoaded) {
			// TypeHelpers gets "0" with fallback 0, and the result is the fallback used when the
			// cached text will not parse.
			int defaultValue = TypeHelpers.parseInt("0", 0);
			result = TypeHelpers.parseInt(savedFileManager, defaultValue);
		} else {
			// Cache not loaded: reads the file directly with "0" for a missing key and leaves the
			// cache untouched.
			String key = context.getResources().getString(R.string.preffilemanager);
			result = TypeHelpers.parseInt(getPreferences(context).getString(key, "0"), 0);
		}

		// The empty branch keeps an accepted value; only the else branch replaces it.
		if ((result == 0) || (result == 1) || (result == 2) || (result == 3) || (result == 4) || (result == 5)) {

		} else {
			result = 0;
		}

		return result;
	}

	/**
	 * Writes one boolean and commits it, which writes synchronously on the calling thread, then
	 * clears the loaded flag so the next loadSettings or static read sees the new value rather
	 * than the cached one.
	 */
	private static void saveBoolean(Context context, SharedPreferences preferences, boolean b, int resId) {
		// A null preferences argument opens the file by resolving prefsFileNameResId directly,
		// which does not depend on loadKeyStrings having run.
		SharedPreferences sharedPreferences = preferences == null
				? context.getSharedPreferences(context.getResources().getString(prefsFileNameResId), Context.MODE_PRIVATE)
				: preferences;

		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(context.getResources().getString(resId), b);
		editor.commit();

		// Without this the saved* cache would keep handing the old value to readBoolean and to
		// loadSettings.
		markSettingsUnloaded();
	}

	/**
	 * Private writer used only by the trial check to turn automatic recording of outgoing calls
	 * off.
	 */
	private static void setPhoneCallNewRecordingOnOutgoing(Context context, boolean b) {
		saveBoolean(context, null, b, R.string.prefphonecallnewrecordingonoutgoingphonecall);
	}

	/**
	 * Private writer used only by the trial check to turn the in-call overlay buttons off.
	 */
	private static void setPhoneCallShowOverlayButtons(Context context, boolean b) {
		saveBoolean(context, null, b, R.string.prefphonecallshowoverlaybuttonsduringphonecall);
	}

	// turns off automatic phone call recording and the call overlay buttons when they may no longer be used
	public static void disablePhoneCallFeaturesIfTrialOver(Context context, boolean flag) {
		// Each guard below returns without changing anything; the two settings are written false
		// only when all five guards pass through. A full license is checked first.
		if (LicenseChecker.isFullVersion(context)) {
			return;
		}

		// Nothing to turn off when both settings are already false, so no write is made and the
		// cache flag is left alone.
		if (!getPhoneCallNewRecordingOnOutgoing(context) && !getPhoneCallShowOverlayButtons(context)) {
			return;
		}

		// Either kind of purchase keeps the features; both are checked before the trial window, so
		// buyers are never affected by it.
		if (PurchaseStore.isAnyDonatePurchased(context)) {
			return;
		}

		if (PurchaseStore.isOutgoingCallRecorderPurchased(context)) {
			return;
		}

		// Inside the trial period the features stay on; past it, execution continues to the writes
		// below.
		if (TrialPeriodChecker.isWithinTrialPeriod(context)) {
			return;
		}

		// Both writes go through saveBoolean, so each commits and clears the loaded flag; after
		// this, readBoolean reads the file until loadSettings runs again.
		setPhoneCallNewRecordingOnOutgoing(context, false);
		setPhoneCallShowOverlayButtons(context, false);

		// The messages are shown only when call recording itself is enabled, as reported by
		// PhoneCallHelper; the two settings have already been turned off either way.
		if (!PhoneCallHelper.isPhoneCallRecordEnabled(context)) {
			return;
		}

		// Three toasts are built, each with the app name on its own first line; the first is
		// passed 1000L and the other two 0L in the same argument position.
		if (!TrialChecker.isMessageSuppressed(context)) {
			String prefix = context.getString(R.string.app_name) + "\n";
			String message1 = prefix + context.getString(R.string.toast_freetrialover_phonecallrecord_1);
			String message2 = prefix + context.getString(R.string.toast_freetrialover_phonecallrecord_2);
			String message3 = prefix + context.getString(R.string.toast_freetrialover_phonecallrecord_3);

			ToastMaker.show(context, message1, 0, 1000L, null);
			ToastMaker.show(context, message2, 0, 0L, null);
			ToastMaker.show(context, message3, 0, 0L, null);
		}
	}

	/**
	 * Instance form: returns what this instance loaded, unaffected by later writes until
	 * loadSettings runs on it again; a null instance gives the default field.
	 */
	public static boolean getPhoneCallNewRecordingOnOutgoing(PreferenceUtils settings) {
		if (settings == null) {
			return defaultPhoneCallNewRecordingOnOutgoing;
		}

		return settings.phoneCallNewRecordingOnOutgoing;
	}

	/**
	 * Same pattern as the outgoing form; the field was read from
	 * keyPhoneCallNewRecordingOnIncoming in loadFromPreferences.
	 */
	public static boolean getPhoneCallNewRecordingOnIncoming(PreferenceUtils settings) {
		if (settings == null) {
			return defaultPhoneCallNewRecordingOnIncoming;
		}

		return settings.phoneCallNewRecordingOnIncoming;
	}

	/**
	 * Instance form of the overlay setting; it does not see the false written by the trial check
	 * until this instance reloads.
	 */
	public static boolean getPhoneCallShowOverlayButtons(PreferenceUtils settings) {
		if (settings == null) {
			return defaultPhoneCallShowOverlayButtons;
		}

		return settings.phoneCallShowOverlayButtons;
	}

	/**
	 * Value read from keyPhoneCallHeadsetSpeakerphoneOn, the key savePhoneCallSettings writes as
	 * headsetSpeakerphoneOn.
	 */
	public static boolean getPhoneCallHeadsetSpeakerphoneOn(PreferenceUtils settings) {
		if (settings == null) {
			return defaultPhoneCallHeadsetSpeakerphoneOn;
		}

		return settings.phoneCallHeadsetSpeakerphoneOn;
	}

	/**
	 * Value read from keyPhoneCallNewRecordingSpeakerphoneOn, written by the presets as
	 * speakerphoneOn.
	 */
	public static boolean getPhoneCallNewRecordingSpeakerphoneOn(PreferenceUtils settings) {
		if (settings == null) {
			return defaultPhoneCallNewRecordingSpeakerphoneOn;
		}

		return settings.phoneCallNewRecordingSpeakerphoneOn;
	}

	/**
	 * Instance form for the old-recording speakerphone flag; no preset writes this key.
	 */
	public static boolean getPhoneCallOldRecordingSpeakerphoneOn(PreferenceUtils settings) {
		if (settings == null) {
			return defaultPhoneCallOldRecordingSpeakerphoneOn;
		}

		return settings.phoneCallOldRecordingSpeakerphoneOn;
	}

	/**
	 * Read from keyPhoneCallAutoSampleRate; every preset stores true here.
	 */
	public static boolean getPhoneCallAutoSampleRate(PreferenceUtils settings) {
		if (settings == null) {
			return defaultPhoneCallAutoSampleRate;
		}

		return settings.phoneCallAutoSampleRate;
	}

	/**
	 * Headset counterpart of getPhoneCallAutoSampleRate; every preset stores true here too.
	 */
	public static boolean getPhoneCallHeadsetAutoSampleRate(PreferenceUtils settings) {
		if (settings == null) {
			return defaultPhoneCallHeadsetAutoSampleRate;
		}

		return settings.phoneCallHeadsetAutoSampleRate;
	}

	/**
	 * Returns only the flag; the manual rate from getSampleRate is still available when this is
	 * true.
	 */
	public static boolean getAutoSampleRate(PreferenceUtils settings) {
		if (settings == null) {
			return defaultAutoSampleRate;
		}

		return settings.autoSampleRate;
	}

	/**
	 * Instance form; false for a null instance, as with all default* fields.
	 */
	public static boolean getBit32Audio(PreferenceUtils settings) {
		if (settings == null) {
			return defaultBit32Audio;
		}

		return settings.bit32Audio;
	}

	public static boolean getAlwaysListen(PreferenceUtils settings) {
		if (settings == null) {
			return defaultAlwaysListen;
		}

		return settings.alwaysListen;
	}

	/**
	 * Instance form; it may differ from the static getStereoRecording(Context, SharedPreferences)
	 * if the cache was reloaded after this instance loaded.
	 */
	public static boolean getStereoRecording(PreferenceUtils settings) {
		if (settings == null) {
			return defaultStereoRecording;
		}

		return settings.stereoRecording;
	}

	public static boolean getSoundFeedback(PreferenceUtils settings) {
		if (settings == null) {
			return defaultSoundFeedback;
		}

		return settings.soundFeedback;
	}

	/**
	 * The fallback is parsed once with upper bound 4, then the stored text is parsed with the same
	 * bound and that fallback; for example stored "2" with default "0" gives the parse of "2"
	 * under bound 4.
	 */
	public static int getSoundFeedbackChannel(PreferenceUtils settings) {
		int defaultValue = TypeHelpers.parseInt("0", 0, 4);

		if (settings == null) {
			return defaultValue;
		}

		return TypeHelpers.parseInt(settings.soundFeedbackChannel, defaultValue, 4);
	}

	public static boolean getVibrate(PreferenceUtils settings) {
		if (settings == null) {
			return defaultVibrate;
		}

		return settings.vibrate;
	}

	/**
	 * Default text "4" and upper bound 8; the stored text is parsed with that bound and the parsed
	 * default as fallback.
	 */
	public static int getVibrateDuration(PreferenceUtils settings) {
		int defaultValue = TypeHelpers.parseInt("4", 0, 8);

		if (settings == null) {
			return defaultValue;
		}

		return TypeHelpers.parseInt(settings.vibrateDuration, defaultValue, 8);
	}

	/**
	 * Instance form of the volume key control flag read from keyVolumeButtonControl.
	 */
	public static boolean getVolumeButtonControl(PreferenceUtils settings) {
		if (settings == null) {
			return defaultVolumeButtonControl;
		}

		return settings.volumeButtonControl;
	}

	public static boolean getVolumeOnScreenHelp(PreferenceUtils settings) {
		if (settings == null) {
			return defaultVolumeOnScreenHelp;
		}

		return settings.volumeOnScreenHelp;
	}

	public static boolean getHeadsetButtonControl(PreferenceUtils settings) {
		if (settings == null) {
			return defaultHeadsetButtonControl;
		}

		return settings.headsetButtonControl;
	}

	public static boolean getHeadsetListen(PreferenceUtils settings) {
		if (settings == null) {
			return defaultHeadsetListen;
		}

		return settings.headsetListen;
	}

	/**
	 * Instance form; the field keeps the value from the last load on this instance.
	 */
	public static boolean getConfirmOnExit(PreferenceUtils settings) {
		if (settings == null) {
			return defaultConfirmOnExit;
		}

		return settings.confirmOnExit;
	}

	public static boolean getTalkbackReduceMessages(PreferenceUtils settings) {
		if (settings == null) {
			return defaultTalkbackReduceMessages;
		}

		return settings.talkbackReduceMessages;
	}

	public static boolean getTalkbackReduceRecordButtons(PreferenceUtils settings) {
		if (settings == null) {
			return defaultTalkbackReduceRecordButtons;
		}

		return settings.talkbackReduceRecordButtons;
	}

	/**
	 * Instance form; the static getPowerButtonControl(Context) reads the cache or file instead.
	 */
	public static boolean getPowerButtonControl(PreferenceUtils settings) {
		if (settings == null) {
			return defaultPowerButtonControl;
		}

		return settings.powerButtonControl;
	}

	/**
	 * Instance form; compare getEarDetect(Context, SharedPreferences), which follows the static
	 * cache.
	 */
	public static boolean getEarDetect(PreferenceUtils settings) {
		if (settings == null) {
			return defaultEarDetect;
		}

		return settings.earDetect;
	}

	/**
	 * Default text "0" with upper bound 3, parsed the same way as the other bounded list values.
	 */
	public static int getEarDetectAwayFromEar(PreferenceUtils settings) {
		int defaultValue = TypeHelpers.parseInt("0", 0, 3);

		if (settings == null) {
			return defaultValue;
		}

		return TypeHelpers.parseInt(settings.earDetectAwayFromEar, defaultValue, 3);
	}

	public static boolean getActiveStop(PreferenceUtils settings) {
		if (settings == null) {
			return defaultActiveStop;
		}

		return settings.activeStop;
	}

	public static boolean getDisableEarDetectDuringPlay(PreferenceUtils settings) {
		if (settings == null) {
			return defaultDisableEarDetectDuringPlay;
		}

		return settings.disableEarDetectDuringPlay;
	}

	public static boolean getEarDetectDimScreen(PreferenceUtils settings) {
		if (settings == null) {
			return defaultEarDetectDimScreen;
		}

		return settings.earDetectDimScreen;
	}

	/**
	 * Default text "1" with upper bound 4.
	 */
	public static int getEarDetectDimScreenBrightness(PreferenceUtils settings) {
		int defaultValue = TypeHelpers.parseInt("1", 0, 4);

		if (settings == null) {
			return defaultValue;
		}

		return TypeHelpers.parseInt(settings.earDetectDimScreenBrightness, defaultValue, 4);
	}

	public static boolean getTimeoutDimScreen(PreferenceUtils settings) {
		if (settings == null) {
			return defaultTimeoutDimScreen;
		}

		return settings.timeoutDimScreen;
	}

	/**
	 * Default text "3" with upper bound 4; same bound as the ear-detect brightness but a different
	 * default.
	 */
	public static int getTimeoutDimScreenBrightness(PreferenceUtils settings) {
		int defaultValue = TypeHelpers.parseInt("3", 0, 4);

		if (settings == null) {
			return defaultValue;
		}

		return TypeHelpers.parseInt(settings.timeoutDimScreenBrightness, defaultValue, 4);
	}

	/**
	 * Bounds are applied here by hand rather than through a max argument: "2000" becomes 1000,
	 * "-5" becomes 0 and "30" stays 30. The default literal is passed with 1000 in the position
	 * that carries the fallback in the call below.
	 */
	public static int getTimeoutDimScreenSeconds(PreferenceUtils settings) {
		int defaultValue = TypeHelpers.parseInt("15", 1000);

		if (settings == null) {
			return defaultValue;
		}

		int result = TypeHelpers.parseInt(settings.timeoutDimScreenSeconds, defaultValue);

		if (result < 0) {
			result = 0;
		}

		if (result > 1000) {
			result = 1000;
		}

		return result;
	}

	/**
	 * Only a lower bound: "0" or "-3" become 1, and large values pass unchanged.
	 */
	public static int getRecordBufferSize(PreferenceUtils settings) {
		int defaultValue = TypeHelpers.parseInt("1", 1);

		if (settings == null) {
			return defaultValue;
		}

		int result = TypeHelpers.parseInt(settings.recordBufferSize, defaultValue);

		if (result < 1) {
			result = 1;
		}

		return result;
	}

	/**
	 * Lower bound 0 only; for example "-2" becomes 0 and "10" stays 10.
	 */
	public static int getRecordDelay(PreferenceUtils settings) {
		int defaultValue = TypeHelpers.parseInt("4", 4);

		if (settings == null) {
			return defaultValue;
		}

		int result = TypeHelpers.parseInt(settings.recordDelay, defaultValue);

		if (result < 0) {
			result = 0;
		}

		return result;
	}

	/**
	 * Float parse clamped to 0 through 100, so "150" gives 100.0, "-1" gives 0 and "2.5" stays
	 * 2.5; the default literal "1.0" is parsed with 100.0f in the fallback position.
	 */
	public static float getVolumeBoost(PreferenceUtils settings) {
		float defaultValue = TypeHelpers.parseFloat("1.0", 100.0f);

		if (settings == null) {
			return defaultValue;
		}

		float result = TypeHelpers.parseFloat(settings.volumeBoost, defaultValue);

		if (result < 0) {
			result = 0;
		}

		if (result > 100) {
			result = 100;
		}

		return result;
	}

	/**
	 * Same clamping as getVolumeBoost for the headset call value; presets store it as the text of
	 * a float such as "8.0", which parses within range.
	 */
	public static float getPhoneCallHeadsetVolumeBoost(PreferenceUtils settings) {
		float defaultValue = TypeHelpers.parseFloat("1.0", 100.0f);

		if (settings == null) {
			return defaultValue;
		}

		float result = TypeHelpers.parseFloat(settings.phoneCallHeadsetVolumeBoost, defaultValue);

		if (result < 0) {
			result = 0;
		}

		if (result > 100) {
			result = 100;
		}

		return result;
	}

	/**
	 * Same clamping for the non-headset call value, which the presets set to 1.0 or 8.0.
	 */
	public static float getPhoneCallVolumeBoost(PreferenceUtils settings) {
		float defaultValue = TypeHelpers.parseFloat("1.0", 100.0f);

		if (settings == null) {
			return defaultValue;
		}

		float result = TypeHelpers.parseFloat(settings.phoneCallVolumeBoost, defaultValue);

		if (result < 0) {
			result = 0;
		}

		if (result > 100) {
			result = 100;
		}

		return result;
	}

	/**
	 * Accepts only the listed rates; anything else, including a parsable "32000", becomes 48000.
	 * The empty branch keeps a listed value.
	 */
	public static int getSampleRate(PreferenceUtils settings) {
		int defaultValue = TypeHelpers.parseInt("48000", 48000);

		if (settings == null) {
			return defaultValue;
		}

		int result = TypeHelpers.parseInt(settings.sampleRate, defaultValue);

		if ((result == 8000) || (result == 11025) || (result == 16000) || (result == 22050) || (result == 44100) || (result == 48000)
				|| (result == 88200) || (result == 96000) || (result == 172000) || (result == 192000)) {

		} else {
			result = 48000;
		}

		return result;
	}

	/**
	 * Same list and replacement as getSampleRate, applied to the headset call rate; presets always
	 * store 48000, which is on the list.
	 */
	public static int getPhoneCallHeadsetSampleRate(PreferenceUtils settings) {
		int defaultValue = TypeHelpers.parseInt("48000", 48000);

		if (settings == null) {
			return defaultValue;
		}

		int result = TypeHelpers.parseInt(settings.phoneCallHeadsetSampleRate, defaultValue);

		if ((result == 8000) || (result == 11025) || (result == 16000) || (result == 22050) || (result == 44100) || (result == 48000)
				|| (result == 88200) || (result == 96000) || (result == 172000) || (result == 192000)) {

		} else {
			result = 48000;
		}

		return result;
	}

	/**
	 * Same list check for the call rate; "44100" is kept, "12000" becomes 48000.
	 */
	public static int getPhoneCallSampleRate(PreferenceUtils settings) {
		int defaultValue = TypeHelpers.parseInt("48000", 48000);

		if (settings == null) {
			return defaultValue;
		}

		int result = TypeHelpers.parseInt(settings.phoneCallSampleRate, defaultValue);

		if ((result == 8000) || (result == 11025) || (result == 16000) || (result == 22050) || (result == 44100) || (result == 48000)
				|| (result == 88200) || (result == 96000) || (result == 172000) || (result == 192000)) {

		} else {
			result = 48000;
		}

		return result;
	}

	/**
	 * Returns the stored list index bounded by 8, not a code; toAudioSourceCode converts such an
	 * index, for example index 0 falls to its default branch and gives 1, which
	 * getAudioSourceShortName labels "Normal".
	 */
	public static int getAudioSource(PreferenceUtils settings) {
		int defaultValue = TypeHelpers.parseInt("0", 0, 8);

		if (settings == null) {
			return defaultValue;
		}

		return TypeHelpers.parseInt(settings.audioSource, defaultValue, 8);
	}

	/**
	 * The default index "2" passed through toStereoAudioSourceCode gives 5, labelled "Cam" by
	 * getAudioSourceShortName.
	 */
	public static int getAudioSourceForStereo(PreferenceUtils settings) {
		int defaultValue = TypeHelpers.parseInt("2", 0, 8);

		if (settings == null) {
			return defaultValue;
		}

		return TypeHelpers.parseInt(settings.audioSourceForStereo, defaultValue, 8);
	}

	/**
	 * The default index "4" passed through toPhoneCallAudioSourceCode gives 0, labelled "System";
	 * presets overwrite this index.
	 */
	public static int getPhoneCallNewRecordingAudioSource(PreferenceUtils settings) {
		int defaultValue = TypeHelpers.parseInt("4", 0, 8);

		if (settings == null) {
			return defaultValue;
		}

		return TypeHelpers.parseInt(settings.phoneCallNewRecordingAudioSource, defaultValue, 8);
	}

	/**
	 * Headset counterpart with the same default index "4" and bound 8.
	 */
	public static int getPhoneCallHeadsetAudioSource(PreferenceUtils settings) {
		int defaultValue = TypeHelpers.parseInt("4", 0, 8);

		if (settings == null) {
			return defaultValue;
		}

		return TypeHelpers.parseInt(settings.phoneCallHeadsetAudioSource, defaultValue, 8);
	}

	/**
	 * Default text "0" with upper bound 3.
	 */
	public static int getPhoneCallOldRecordingBehavior(PreferenceUtils settings) {
		int defaultValue = TypeHelpers.parseInt("0", 0, 3);

		if (settings == null) {
			return defaultValue;
		}

		return TypeHelpers.parseInt(settings.phoneCallOldRecordingBehavior, defaultValue, 3);
	}

	/**
	 * Clamped to 32 through 320, so "16" gives 32, "500" gives 320 and "128" stays 128.
	 */
	public static int getCompressMp3Bitrate(PreferenceUtils settings) {
		int defaultValue = TypeHelpers.parseInt("64", 320);

		if (settings == null) {
			return defaultValue;
		}

		int result = TypeHelpers.parseInt(settings.compressMp3Bitrate, defaultValue);

		if (result < 32) {
			result = 32;
		}

		if (result > 320) {
			result = 320;
		}

		return result;
	}

	/**
	 * Clamped to 0 through 9; default text "7".
	 */
	public static int getCompressMp3Quality(PreferenceUtils settings) {
		int defaultValue = TypeHelpers.parseInt("7", 9);

		if (settings == null) {
			return defaultValue;
		}

		int result = TypeHelpers.parseInt(settings.compressMp3Quality, defaultValue);

		if (result < 0) {
			result = 0;
		}

		if (result > 9) {
			result = 9;
		}

		return result;
	}

	/**
	 * Float clamped to 0 through 1, so "1.5" gives 1.0 and "-0.2" gives 0; default text "0.4".
	 */
	public static float getCompressOggQuality(PreferenceUtils settings) {
		float defaultValue = TypeHelpers.parseFloat("0.4", 1.0f);

		if (settings == null) {
			return defaultValue;
		}

		float result = TypeHelpers.parseFloat(settings.compressOggQuality, defaultValue);

		if (result < 0) {
			result = 0;
		}

		if (result > 1) {
			result = 1;
		}

		return result;
	}

	/**
	 * Same 0 to 5 acceptance as getFileManager(Context), but taken from this instance's loaded
	 * text rather than the cache or file.
	 */
	public static int getFileManager(PreferenceUtils settings) {
		int defaultValue = TypeHelpers.parseInt("0", 0);

		if (settings == null) {
			return defaultValue;
		}

		int result = TypeHelpers.parseInt(settings.fileManager, defaultValue);

		if ((result == 0) || (result == 1) || (result == 2) || (result == 3) || (result == 4) || (result == 5)) {

		} else {
			result = 0;
		}

		return result;
	}

	/**
	 * Private reader shared by getDailyFolders and getDailyTrashFolders so both use the same null
	 * handling.
	 */
	private static boolean readDailyFolders(PreferenceUtils settings) {
		if (settings == null) {
			return defaultDailyFolders;
		}

		return settings.dailyFolders;
	}

	public static boolean getDailyFoldersTrash(PreferenceUtils settings) {
		if (settings == null) {
			return defaultDailyFoldersTrash;
		}

		return settings.dailyFoldersTrash;
	}

	/**
	 * Private reader behind getPhoneCallDailyFolders; a null instance gives the default field.
	 */
	private static boolean readPhoneCallDailyFolders(PreferenceUtils settings) {
		if (settings == null) {
			return defaultPhoneCallDailyFolders;
		}

		return settings.phoneCallDailyFolders;
	}

	public static boolean getDailyFolders(PreferenceUtils settings) {
		return readDailyFolders(settings);
	}

	// trash folders are daily only when daily folders are enabled as well
	public static boolean getDailyTrashFolders(PreferenceUtils settings) {
		// Worked cases: dailyFolders false with dailyFoldersTrash true gives false; both true
		// gives true.
		return readDailyFolders(settings) && getDailyFoldersTrash(settings);
	}

	public static boolean getPhoneCallDailyFolders(PreferenceUtils settings) {
		return readPhoneCallDailyFolders(settings);
	}

	/**
	 * The show* getters below all follow the same pattern: the field was read from its show key in
	 * loadFromPreferences, with false when the key was missing.
	 */
	public static boolean getShowActionButton(PreferenceUtils settings) {
		if (settings == null) {
			return defaultShowActionButton;
		}

		return settings.showActionButton;
	}

	public static boolean getShowActionCloudButton(PreferenceUtils settings) {
		if (settings == null) {
			return defaultShowActionCloudButton;
		}

		return settings.showActionCloudButton;
	}

	public static boolean getShowActionDiscardButton(PreferenceUtils settings) {
		if (settings == null) {
			return defaultShowActionDiscardButton;
		}

		return settings.showActionDiscardButton;
	}

	public static boolean getShowActionFavoritesButton(PreferenceUtils settings) {
		if (settings == null) {
			return defaultShowActionFavoritesButton;
		}

		return settings.showActionFavoritesButton;
	}

	public static boolean getShowActionRenameButton(PreferenceUtils settings) {
		if (settings == null) {
			return defaultShowActionRenameButton;
		}

		return settings.showActionRenameButton;
	}

	public static boolean getShowActionRingtoneButton(PreferenceUtils settings) {
		if (settings == null) {
			return defaultShowActionRingtoneButton;
		}

		return settings.showActionRingtoneButton;
	}

	public static boolean getShowActionShareButton(PreferenceUtils settings) {
		if (settings == null) {
			return defaultShowActionShareButton;
		}

		return settings.showActionShareButton;
	}

	public static boolean getShowActionTrashButton(PreferenceUtils settings) {
		if (settings == null) {
			return defaultShowActionTrashButton;
		}

		return settings.showActionTrashButton;
	}

	public static boolean getShowCloudFolderButton(PreferenceUtils settings) {
		if (settings == null) {
			return defaultShowCloudFolderButton;
		}

		return settings.showCloudFolderButton;
	}

	public static boolean getShowCounterButton(PreferenceUtils settings) {
		if (settings == null) {
			return defaultShowCounterButton;
		}

		return settings.showCounterButton;
	}

	public static boolean getShowDateAndTimeButton(PreferenceUtils settings) {
		if (settings == null) {
			return defaultShowDateAndTimeButton;
		}

		return settings.showDateAndTimeButton;
	}

	public static boolean getShowEarDetectButton(PreferenceUtils settings) {
		if (settings == null) {
			return defaultShowEarDetectButton;
		}

		return settings.showEarDetectButton;
	}

	/**
	 * Instance form of the effects button toggle; the separate effects sub-button getters are
	 * independent of it.
	 */
	public static boolean getShowEffectsButton(PreferenceUtils settings) {
		if (settings == null) {
			return defaultShowEffectsButton;
		}

		return settings.showEffectsButton;
	}

	public static boolean getShowEffectsEqualizerButton(PreferenceUtils settings) {
		if (settings == null) {
			return defaultShowEffectsEqualizerButton;
		}

		return settings.showEffectsEqualizerButton;
	}

	public static boolean getShowEffectsNoiseGateButton(PreferenceUtils settings) {
		if (settings == null) {
			return defaultShowEffectsNoiseGateButton;
		}

		return settings.showEffectsNoiseGateButton;
	}

	public static boolean getShowEffectsPitchButton(PreferenceUtils settings) {
		if (settings == null) {
			return defaultShowEffectsPitchButton;
		}

		return settings.showEffectsPitchButton;
	}

	public static boolean getShowEffectsVocodeButton(PreferenceUtils settings) {
		if (settings == null) {
			return defaultShowEffectsVocodeButton;
		}

		return settings.showEffectsVocodeButton;
	}

	public static boolean getShowEffectsVoiceActivityDetectButton(PreferenceUtils settings) {
		if (settings == null) {
			return defaultShowEffectsVoiceActivityDetectButton;
		}

		return settings.showEffectsVoiceActivityDetectButton;
	}

	public static boolean getShowEffectsVoiceChangerButton(PreferenceUtils settings) {
		if (settings == null) {
			return defaultShowEffectsVoiceChangerButton;
		}

		return settings.showEffectsVoiceChangerButton;
	}

	public static boolean getShowEffectsVolumeButton(PreferenceUtils settings) {
		if (settings == null) {
			return defaultShowEffectsVolumeButton;
		}

		return settings.showEffectsVolumeButton;
	}

	public static boolean getShowEffectsWaveformButton(PreferenceUtils settings) {
		if (settings == null) {
			return defaultShowEffectsWaveformButton;
		}

		return settings.showEffectsWaveformButton;
	}

	public static boolean getShowFolderButton(PreferenceUtils settings) {
		if (settings == null) {
			return defaultShowFolderButton;
		}

		return settings.showFolderButton;
	}

	public static boolean getShowGesturesOverlay(PreferenceUtils settings) {
		if (settings == null) {
			return defaultShowGesturesOverlay;
		}

		return settings.showGesturesOverlay;
	}

	public static boolean getShowIndicatorRecordSettingsButton(PreferenceUtils settings) {
		if (settings == null) {
			return defaultShowIndicatorRecordSettingsButton;
		}

		return settings.showIndicatorRecordSettingsButton;
	}

	public static boolean getShowLargePlayButton(PreferenceUtils settings) {
		if (settings == null) {
			return defaultShowLargePlayButton;
		}

		return settings.showLargePlayButton;
	}

	public static boolean getShowNotificationsAlwaysOnButton(PreferenceUtils settings) {
		if (settings == null) {
			return defaultShowNotificationsAlwaysOnButton;
		}

		return settings.showNotificationsAlwaysOnButton;
	}

	public static boolean getShowOverlayAlwaysOnButton(PreferenceUtils settings) {
		if (settings == null) {
			return defaultShowOverlayAlwaysOnButton;
		}

		return settings.showOverlayAlwaysOnButton;
	}

	public static boolean getShowPauseButton(PreferenceUtils settings) {
		if (settings == null) {
			return defaultShowPauseButton;
		}

		return settings.showPauseButton;
	}

	public static boolean getShowPhoneCallFolderButton(PreferenceUtils settings) {
		if (settings == null) {
			return defaultShowPhoneCallFolderButton;
		}

		return settings.showPhoneCallFolderButton;
	}

	/**
	 * Instance form of the in-call record button toggle; the trial check does not change this key.
	 */
	public static boolean getShowPhoneCallRecordButton(PreferenceUtils settings) {
		if (settings == null) {
			return defaultShowPhoneCallRecordButton;
		}

		return settings.showPhoneCallRecordButton;
	}

	public static boolean getShowPlayButton(PreferenceUtils settings) {
		if (settings == null) {
			return defaultShowPlayButton;
		}

		return settings.showPlayButton;
	}

	public static boolean getShowPowerControlsButton(PreferenceUtils settings) {
		if (settings == null) {
			return defaultShowPowerControlsButton;
		}

		return settings.showPowerControlsButton;
	}

	public static boolean getShowRecordButton(PreferenceUtils settings) {
		if (settings == null) {
			return defaultShowRecordButton;
		}

		return settings.showRecordButton;
	}

	public static boolean getShowRunApp1Button(PreferenceUtils settings) {
		if (settings == null) {
			return defaultShowRunApp1Button;
		}

		return settings.showRunApp1Button;
	}

	public static boolean getShowRunApp2Button(PreferenceUtils settings) {
		if (settings == null) {
			return defaultShowRunApp2Button;
		}

		return settings.showRunApp2Button;
	}

	public static boolean getShowRunApp3Button(PreferenceUtils settings) {
		if (settings == null) {
			return defaultShowRunApp3Button;
		}

		return settings.showRunApp3Button;
	}

	public static boolean getShowStopButton(PreferenceUtils settings) {
		if (settings == null) {
			return defaultShowStopButton;
		}

		return settings.showStopButton;
	}

	public static boolean getShowToggleRecordPauseButton(PreferenceUtils settings) {
		if (settings == null) {
			return defaultShowToggleRecordPauseButton;
		}

		return settings.showToggleRecordPauseButton;
	}

	public static boolean getShowVolumeIndicator(PreferenceUtils settings) {
		if (settings == null) {
			return defaultShowVolumeIndicator;
		}

		return settings.showVolumeIndicator;
	}

	/**
	 * The Context is not used; the same XML resource goes to loadFromPreferences, clearSettings
	 * and openSettings, so all three hand identical defaults to the helpers.
	 */
	private static int getPreferencesXmlResId(Context context) {
		return R.xml.preferences;
	}

	/**
	 * Resolves key names first because prefsFileNameKey holds its literal initializer until
	 * loadKeyStrings replaces it with the resource string; opening the file before that would use
	 * the initializer's text as the file name.
	 */
	public static SharedPreferences getPreferences(Context context) {
		loadKeyStrings(context);

		return context.getSharedPreferences(prefsFileNameKey, Context.MODE_PRIVATE);
	}

	/**
	 * Resolves the file name and every key name from string resources into the static key fields;
	 * every read in loadFromPreferences depends on them.
	 */
	private static void loadKeyStrings(Context context) {
		if (keyStringsLoaded) {
			return;
		}

		// The file name is resolved first, so getPreferences, clearSettings and openSettings see
		// the resource value after this call.
		prefsFileNameKey = context.getResources().getString(prefsFileNameResId);
		keyRecordDelay = context.getResources().getString(R.string.prefrecorddelay);
		keyRecordBufferSize = context.getResources().getString(R.string.prefrecordbuffersize);
		keyVolumeButtonControl = context.getResources().getString(R.string.prefvolumebuttoncontrol);
		keyVolumeOnScreenHelp = context.getResources().getString(R.string.prefvolumeonscreenhelp);
		keyHeadsetButtonControl = context.getResources().getString(R.string.prefheadsetbuttoncontrol);
		keyHeadsetListen = context.getResources().getString(R.string.prefheadsetlisten);
		keyAlwaysListen = context.getResources().getString(R.string.prefalwayslisten);
		keyVibrate = context.getResources().getString(R.string.prefvibrate);
		keyVibrateDuration = context.getResources().getString(R.string.prefvibrateduration);
		keySoundFeedback = context.getResources().getString(R.string.prefsoundfeedback);
		keySoundFeedbackChannel = context.getResources().getString(R.string.prefsoundfeedbackchannel);
		keyConfirmOnExit = context.getResources().getString(R.string.prefconfirmonexit);
		keyTalkbackReduceMessages = context.getResources().getString(R.string.preftalkbackreducemessages);
		keyTalkbackReduceRecordButtons = context.getResources().getString(R.string.preftalkbackreducerecordbuttons);
		keyTalkbackReduceSettingsSummaryText = context.getResources().getString(R.string.preftalkbackreducesettingssummarytext);
		keyForceLandscape = context.getResources().getString(R.string.prefforcelandscape);
		keySettingsLightTheme = context.getResources().getString(R.string.prefsettingslighttheme);
		keyPowerButtonControl = context.getResources().getString(R.string.prefpowerbuttoncontrol);
		keyPowerButtonClickSettings = context.getResources().getString(R.string.prefpowerbuttonclicksettings);
		keyPowerButtonEnableDuringCall = context.getResources().getString(R.string.prefpowerbuttonenableduringcall);
		keyPowerButtonSingleClickEndPhoneCalls = context.getResources().getString(R.string.prefpowerbuttonsingleclickendphonecalls);
		keyEarDetect = context.getResources().getString(R.string.prefeardetect);
		keyEarDetectAwayFromEar = context.getResources().getString(R.string.prefeardetectawayfromear);
		keyActiveStop = context.getResources().getString(R.string.prefactivestop);
		keyDisableEarDetectDuringPlay = context.getResources().getString(R.string.prefdisableeardetectduringplay);
		keyEarDetectDimScreen = context.getResources().getString(R.string.prefeardetectdimscreen);
		keyEarDetectDimScreenBrightness = context.getResources().getString(R.string.prefeardetectdimscreenbrightness);
		keyTimeoutDimScreen = context.getResources().getString(R.string.preftimeoutdimscreen);
		keyTimeoutDimScreenBrightness = context.getResources().getString(R.string.preftimeoutdimscreenbrightness);
		keyTimeoutDimScreenSeconds = context.getResources().getString(R.string.preftimeoutdimscreenseconds);
		context.getResources().getString(R.string.preftheme);
		keyAutoSampleRate = context.getResources().getString(R.string.prefautosamplerate);
		keySampleRate = context.getResources().getString(R.string.prefsamplerate);
		keyBit32Audio = context.getResources().getString(R.string.pref32bitaudio);
		keyAudioSource = context.getResources().getString(R.string.prefaudiosource);
		keyAudioSourceForStereo = context.getResources().getString(R.string.prefaudiosourceforstereo);
		keyStereoRecording = context.getResources().getString(R.string.prefstereorecording);
		keyPhoneCallNewRecordingOnIncoming = context.getResources().getString(R.string.prefphonecallnewrecordingonincomingphonecall);
		keyPhoneCallNewRecordingOnOutgoing = context.getResources().getString(R.string.prefphonecallnewrecordingonoutgoingphonecall);
		keyPhoneCallShowOverlayButtons = context.getResources().getString(R.string.prefphonecallshowoverlaybuttonsduringphonecall);
		keyPhoneCallOldRecordingBehavior = context.getResources().getString(R.string.prefphonecalloldrecordingbehavioronphonecall);
		keyPhoneCallOldRecordingSpeakerphoneOn = context.getResources().getString(R.string.prefphonecalloldrecordingspeakerphoneon);
		keyPhoneCallNewRecordingAudioSource = context.getResources().getString(R.string.prefphonecallnewrecordingaudiosourceforphonecall);
		keyPhoneCallNewRecordingSpeakerphoneOn = context.getResources().getString(R.string.prefphonecallnewrecordingspeakerphoneon);
		keyPhoneCallAutoSampleRate = context.getResources().getString(R.string.prefphonecallautosamplerate);
		keyPhoneCallSampleRate = context.getResources().getString(R.string.prefphonecallsamplerate);
		keyPhoneCallVolumeBoost = context.getResources().getString(R.string.prefphonecallvolumeboost);
		keyPhoneCallHeadsetAudioSource = context.getResources().getString(R.string.prefphonecallnewrecordingaudiosourceforheadsetphonecall);
		keyPhoneCallHeadsetSpeakerphoneOn = context.getResources().getString(R.string.prefphonecallnewrecordingheadsetspeakerphoneon);
		keyPhoneCallHeadsetAutoSampleRate = context.getResources().getString(R.string.prefphonecallheadsetautosamplerate);
		keyPhoneCallHeadsetSampleRate = context.getResources().getString(R.string.prefphonecallheadsetsamplerate);
		keyPhoneCallHeadsetVolumeBoost = context.getResources().getString(R.string.prefphonecallheadsetvolumeboost);
		keyVolumeBoost = context.getResources().getString(R.string.prefvolumeboost);
		keyReduceNoise = context.getResources().getString(R.string.prefreducenoise);
		context.getResources().getString(R.string.prefcompresstype2);
		keyCompressOggQuality = context.getResources().getString(R.string.prefcompressoggquality);
		keyCompressMp3Quality = context.getResources().getString(R.string.prefcompressmp3quality);
		keyCompressMp3Bitrate = context.getResources().getString(R.string.prefcompressmp3bitrate);
		context.getResources().getString(R.string.prefcallcompresstype2);
		keyCallCompressOggQuality = context.getResources().getString(R.string.prefcallcompressoggquality);
		keyCallCompressMp3Quality = context.getResources().getString(R.string.prefcallcompressmp3quality);
		keyCallCompressMp3Bitrate = context.getResources().getString(R.string.prefcallcompressmp3bitrate);
		keyFileManager = context.getResources().getString(R.string.preffilemanager);
		keyDailyFolders = context.getResources().getString(R.string.prefdailyfolders);
		context.getResources().getString(R.string.prefdailyfoldersshortfilename);
		keyDailyFoldersTrash = context.getResources().getString(R.string.prefdailyfoldersdailytrashfavorites);
		keyPhoneCallDailyFolders = context.getResources().getString(R.string.prefphonecalldailyfolders);
		keyShowTapjoyBanner = context.getResources().getString(R.string.prefshowtapjoybanner);
		keyShowIndicatorRecordSettingsButton = context.getResources().getString(R.string.prefshowindicatorrecordsettingsbutton);
		keyShowRecordButton = context.getResources().getString(R.string.prefshowrecordbutton);
		keyShowPauseButton = context.getResources().getString(R.string.prefshowpausebutton);
		keyShowStopButton = context.getResources().getString(R.string.prefshowstopbutton);
		keyShowPlayButton = context.getResources().getString(R.string.prefshowplaybutton);
		keyShowLargePlayButton = context.getResources().getString(R.string.prefshowlargeplaybutton);
		keyShowToggleRecordPauseButton = context.getResources().getString(R.string.prefshowtogglerecordpausebutton);
		keyShowGesturesOverlay = context.getResources().getString(R.string.prefshowgesturesoverlay);
		keyShowEarDetectButton = context.getResources().getString(R.string.prefshoweardetectbutton);
		keyShowFolderButton = context.getResources().getString(R.string.prefshowfolderbutton);
		keyShowCloudFolderButton = context.getResources().getString(R.string.prefshowcloudfolderbutton);
		keyShowPhoneCallFolderButton = context.getResources().getString(R.string.prefshowphonecallfolderbutton);
		keyShowRateButton = context.getResources().getString(R.string.prefshowratebutton);
		keyShowFacebookLikeButton = context.getResources().getString(R.string.prefshowfacebooklikebutton);
		keyShowRunApp1Button = context.getResources().getString(R.string.prefshowrunapp1button);
		keyShowRunApp2Button = context.getResources().getString(R.string.prefshowrunapp2button);
		keyShowRunApp3Button = context.getResources().getString(R.string.prefshowrunapp3button);
		keyShowActionButton = context.getResources().getString(R.string.prefshowactionbutton);
		keyShowEffectsButton = context.getResources().getString(R.string.prefshoweffectsbutton);
		keyShowDateAndTimeButton = context.getResources().getString(R.string.prefshowdateandtimebutton);
		keyShowCounterButton = context.getResources().getString(R.string.prefshowcounterbutton);
		keyShowVolumeIndicator = context.getResources().getString(R.string.prefshowvolumeindicator);
		keyShowActionRingtoneButton = context.getResources().getString(R.string.prefshowactionringtonebutton);
		keyShowActionCloudButton = context.getResources().getString(R.string.prefshowactioncloudbutton);
		keyShowActionFavoritesButton = context.getResources().getString(R.string.prefshowactionfavoritesbutton);
		keyShowActionTrashButton = context.getResources().getString(R.string.prefshowactiontrashbutton);
		keyShowActionShareButton = context.getResources().getString(R.string.prefshowactionsharebutton);
		keyShowActionRenameButton = context.getResources().getString(R.string.prefshowactionrenamebutton);
		keyShowActionDiscardButton = context.getResources().getString(R.string.prefshowactiondiscardbutton);
		keyShowEffectsWaveformButton = context.getResources().getString(R.string.prefshoweffectswaveformbutton);
		keyShowEffectsVocodeButton = context.getResources().getString(R.string.prefshoweffectsvocodebutton);
		keyShowEffectsVoiceChangerButton = context.getResources().getString(R.string.prefshoweffectsvoicechangerbutton);
		keyShowEffectsNoiseGateButton = context.getResources().getString(R.string.prefshoweffectsnoisegatebutton);
		keyShowEffectsVoiceActivityDetectButton = context.getResources().getString(R.string.prefshoweffectsvoiceactivitydetectbutton);
		keyShowEffectsPitchButton = context.getResources().getString(R.string.prefshoweffectspitchbutton);
		keyShowEffectsEqualizerButton = context.getResources().getString(R.string.prefshoweffectsequalizerbutton);
		keyShowEffectsVolumeButton = context.getResources().getString(R.string.prefshoweffectsvolumebutton);
		keyShowPowerControlsButton = context.getResources().getString(R.string.prefshowpowercontrolsbutton);
		keyShowNotificationsAlwaysOnButton = context.getResources().getString(R.string.prefshownotificationsalwaysonbutton);
		keyShowOverlayAlwaysOnButton = context.getResources().getString(R.string.prefshowoverlayalwaysonbutton);
		keyShowPhoneCallRecordButton = context.getResources().getString(R.string.prefshowphonecallrecordbutton);
	}

	/**
	 * Argument order for all presets: call source index, speakerphone, boost, auto rate and rate,
	 * then the same five for headset calls. This one stores index 4 for both, which
	 * toPhoneCallAudioSourceCode turns into 0 ("System"), with boost 1.0 and auto rate on at
	 * 48000.
	 */
	public static void applyPhoneCallPresetDefault(Context context) {
		savePhoneCallSettings(context, 4, false, 1.0f, true, 48000, 4, false, 1.0f, true, 48000);
	}

	/**
	 * Index 2 for both call kinds, which the converters turn into 5 ("Cam"), with speakerphone on
	 * and boost 8.0 for both.
	 */
	public static void applyPhoneCallPresetCamcorderSpeakerphone(Context context) {
		savePhoneCallSettings(context, 2, true, 8.0f, true, 48000, 2, true, 8.0f, true, 48000);
	}

	/**
	 * Same index 2 and boost 8.0 as the speakerphone variant, but with speakerphone off for both
	 * call kinds.
	 */
	public static void applyPhoneCallPresetCamcorder(Context context) {
		savePhoneCallSettings(context, 2, false, 8.0f, true, 48000, 2, false, 8.0f, true, 48000);
	}

	/**
	 * Only normal calls get speakerphone and boost 8.0; headset calls keep index 4, speakerphone
	 * off and boost 1.0.
	 */
	public static void applyPhoneCallPresetDefaultSpeakerphone(Context context) {
		savePhoneCallSettings(context, 4, true, 8.0f, true, 48000, 4, false, 1.0f, true, 48000);
	}

	/**
	 * Index 0 has no case in the converters, so it falls to their default and gives 1 ("Normal").
	 */
	public static void applyPhoneCallPresetMic(Context context) {
		savePhoneCallSettings(context, 0, false, 1.0f, true, 48000, 0, false, 1.0f, true, 48000);
	}

	/**
	 * Index 3 converts to 4, labelled "Voice".
	 */
	public static void applyPhoneCallPresetVoiceCall(Context context) {
		savePhoneCallSettings(context, 3, false, 1.0f, true, 48000, 3, false, 1.0f, true, 48000);
	}

	/**
	 * Index 5 converts to 7, labelled "Comm".
	 */
	public static void applyPhoneCallPresetVoiceCommunication(Context context) {
		savePhoneCallSettings(context, 5, false, 1.0f, true, 48000, 5, false, 1.0f, true, 48000);
	}

	/**
	 * Writes all ten values through one editor and a single commit, then clears the loaded flag.
	 * Numbers are stored as text, for example 8.0f becomes "8.0" and 48000 becomes "48000", the
	 * string form the getters parse.
	 */
	private static void savePhoneCallSettings(Context context, int audioSource, boolean speakerphoneOn, float volumeBoost,
			boolean autoSampleRate, int sampleRate, int headsetAudioSource, boolean headsetSpeakerphoneOn,
			float headsetVolumeBoost, boolean headsetAutoSampleRate, int headsetSampleRate) {
		SharedPreferences.Editor editor = context.getSharedPreferences(context.getResources().getString(prefsFileNameResId), Context.MODE_PRIVATE).edit();
		editor.putString(context.getResources().getString(R.string.prefphonecallnewrecordingaudiosourceforphonecall), String.valueOf(audioSource));
		editor.putBoolean(context.getResources().getString(R.string.prefphonecallnewrecordingspeakerphoneon), speakerphoneOn);
		editor.putString(context.getResources().getString(R.string.prefphonecallvolumeboost), String.valueOf(volumeBoost));
		editor.putBoolean(context.getResources().getString(R.string.prefphonecallautosamplerate), autoSampleRate);
		editor.putString(context.getResources().getString(R.string.prefphonecallsamplerate), String.valueOf(sampleRate));
		editor.putString(context.getResources().getString(R.string.prefphonecallnewrecordingaudiosourceforheadsetphonecall), String.valueOf(headsetAudioSource));
		editor.putBoolean(context.getResources().getString(R.string.prefphonecallnewrecordingheadsetspeakerphoneon), headsetSpeakerphoneOn);
		editor.putString(context.getResources().getString(R.string.prefphonecallheadsetvolumeboost), String.valueOf(headsetVolumeBoost));
		editor.putBoolean(context.getResources().getString(R.string.prefphonecallheadsetautosamplerate), headsetAutoSampleRate);
		editor.putString(context.getResources().getString(R.string.prefphonecallheadsetsamplerate), String.valueOf(headsetSampleRate));
		editor.commit();

		markSettingsUnloaded();
	}

	// maps a settings list index to an android audio source code
	public static int toAudioSourceCode(int audioSource) {
		// Unlisted indexes, including 0 and negatives, keep this starting value of 1.
		int code = 1;

		switch (audioSource) {
		case 1:
			code = 6;
			break;

		case 2:
			code = 5;
			break;

		case 3:
			code = 4;
			break;

		case 4:
			code = 0;
			break;

		case 5:
			code = 7;
			break;

		case 6:
			// Index 6 gives 9 only on API level 24 or later and otherwise 6, the same code indexes
			// 1 and 7 give; getAudioSourceShortName labels 9 "Raw2" and 6 "Raw".
			if (Build.VERSION.SDK_INT >= 24) {
				code = 9;
			} else {
				code = 6;
			}
			break;

		case 7:
			code = 6;
			break;

		default:
			break;
		}

		return code;
	}

	/**
	 * Same table as toAudioSourceCode, used for the stereo index; the stereo default index 2 gives
	 * 5.
	 */
	public static int toStereoAudioSourceCode(int audioSource) {
		int code = 1;

		switch (audioSource) {
		case 1:
			code = 6;
			break;

		case 2:
			code = 5;
			break;

		case 3:
			code = 4;
			break;

		case 4:
			code = 0;
			break;

		case 5:
			code = 7;
			break;

		case 6:
			// Same API level 24 split as in toAudioSourceCode.
			if (Build.VERSION.SDK_INT >= 24) {
				code = 9;
			} else {
				code = 6;
			}
			break;

		case 7:
			code = 6;
			break;

		default:
			break;
		}

		return code;
	}

	/**
	 * Same table again for the call index; preset indexes 0, 2, 3, 4 and 5 give 1, 5, 4, 0 and 7.
	 */
	public static int toPhoneCallAudioSourceCode(int audioSource) {
		int code = 1;

		switch (audioSource) {
		case 1:
			code = 6;
			break;

		case 2:
			code = 5;
			break;

		case 3:
			code = 4;
			break;

		case 4:
			code = 0;
			break;

		case 5:
			code = 7;
			break;

		case 6:
			if (Build.VERSION.SDK_INT >= 24) {
				code = 9;
			} else {
				code = 6;
			}
			break;

		case 7:
			code = 6;
			break;

		default:
			break;
		}

		return code;
	}

	/**
	 * Same table for the headset call index; the headset default index 4 gives 0.
	 */
	public static int toHeadsetPhoneCallAudioSourceCode(int audioSource) {
		int code = 1;

		switch (audioSource) {
		case 1:
			code = 6;
			break;

		case 2:
			code = 5;
			break;

		case 3:
			code = 4;
			break;

		case 4:
			code = 0;
			break;

		case 5:
			code = 7;
			break;

		case 6:
			if (Build.VERSION.SDK_INT >= 24) {
				code = 9;
			} else {
				code = 6;
			}
			break;

		case 7:
			code = 6;
			break;

		default:
			break;
		}

		return code;
	}

	/**
	 * Takes a code, not a list index, so it expects the result of one of the to...Code methods;
	 * codes 2, 3, 8 and any other unlisted value give "Other".
	 */
	public static String getAudioSourceShortName(int code) {
		if (code == 0) {
			return "System";
		}
		if (code == 1) {
			return "Normal";
		}
		if (code == 4) {
			return "Voice";
		}
		if (code == 5) {
			return "Cam";
		}
		if (code == 6) {
			return "Raw";
		}
		if (code == 7) {
			return "Comm";
		}
		if (code == 9) {
			return "Raw2";
		}
		return "Other";
	}

	/**
	 * Only clears the flag; the saved* values stay in memory but are no longer returned, and the
	 * next loadSettings overwrites them from the file.
	 */
	public static void markSettingsUnloaded() {
		settingsLoaded = false;
	}

	/**
	 * Removes every key and commits, then lets PrefsActivityHelper.setDefaults write from the XML
	 * resource, and finally clears the cache flag; existing instances keep their old fields until
	 * loadSettings is called on them.
	 */
	public static void clearSettings(Activity activity) {
		loadKeyStrings(activity);

		SharedPreferences.Editor editor = getPreferences(activity).edit();
		editor.clear();
		editor.commit();

		PrefsActivityHelper.setDefaults(activity, prefsFileNameKey, 0, getPreferencesXmlResId(activity), true);

		markSettingsUnloaded();
	}

	/**
	 * Nothing changes until OK is pressed; Cancel only dismisses the dialog.
	 */
	public static void showResetSettingsDialog(final Activity activity, final PreferenceUtils settings, final boolean finishActivity) {
		String message = activity.getResources().getString(R.string.resetsettings_dialog_message);

		AlertDialog.Builder builder = DialogHelper.createBuilder(activity);
		builder.setTitle("Reset Settings");
		builder.setMessage(message);
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Settings handled by other helpers are reset one by one before the preference
				// file is cleared; for example equalizer bands 0, 1 and 2 each get 5 and the pitch
				// gets 5.
				ThemeManager.saveThemeIndex(activity, 0);
				CompressionTypes.setCompressionType(activity, 2);
				CallResetType.saveResetType(activity, 0);
				PowerControlSettings.setPowerControlsEnabled(activity, false);
				AlwaysOnNotification.setEnabled(activity, false);
				OverlayButtonHelper.setEnabled(activity, false);
				PhoneCallHelper.setPhoneCallRecordEnabled(activity, false);
				ButtonEarDetectPrefs.setButtonEarDetectEnabled(activity, false);
				ButtonEffectsPrefs.setButtonEffectsEnabled(activity, true);
				VocoderPrefs.setVocodeLevel(activity, 5);
				EqualizerBands.saveBand(activity, 0, 5);
				EqualizerBands.saveBand(activity, 1, 5);
				EqualizerBands.saveBand(activity, 2, 5);
				PitchPrefs.setPitch(activity, 5);
				NoiseGateSettings.setThreshold(activity, 0);
				UtilityChooseEffectsVoiceChangerActivity.resetSettings(activity);
				ResetCounter.saveLevel(activity, 0);
				GainControl.setGain(activity, 5);
				UtilityChooseEffectsWaveformActivity.resetSettings(activity);
				// clearSettings clears the cache flag, so the loadSettings call below rereads the
				// file rather than restoring the old cached values.
				PreferenceUtils.clearSettings(activity);

				PreferenceUtils currentSettings = settings;
				// The caller may pass no instance; then only the file and the cache flag are
				// reset.
				if (currentSettings != null) {
					currentSettings.loadSettings(activity);
				}

				// finishActivity false opens the settings screen with a note; true shows a delayed
				// toast and closes the activity.
				if (!finishActivity) {
					PreferenceUtils.openSettings(activity, "Settings have been reset.  Press Back button to return.");
				} else {
					ToastHelper.showDelayedToast(activity, "Settings have been reset.", 0, 1000L);
					activity.finish();
				}

				dialog.dismiss();
			}
		});
		builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * Resolves names first so the file name passed to PrefsActivity is the resource value, the
	 * same file every reader here opens.
	 */
	public static void openSettings(Context context, String message) {
		loadKeyStrings(context);

		PrefsActivity.startPrefsActivity(context, true, prefsFileNameKey, getPreferencesXmlResId(context), message);
	}

	/**
	 * Sets every boolean field false; loadFromPreferences runs it right after resetToDefaults, so
	 * booleans missing from the file read as false.
	 */
	private void clearBooleans() {
		volumeButtonControl = false;
		volumeOnScreenHelp = false;
		headsetButtonControl = false;
		headsetListen = false;
		alwaysListen = false;
		vibrate = false;
		soundFeedback = false;
		confirmOnExit = false;
		talkbackReduceMessages = false;
		talkbackReduceRecordButtons = false;
		talkbackReduceSettingsSummaryText = false;
		forceLandscape = false;
		settingsLightTheme = false;
		powerButtonControl = false;
		powerButtonEnableDuringCall = false;
		powerButtonSingleClickEndPhoneCalls = false;
		earDetect = false;
		activeStop = false;
		disableEarDetectDuringPlay = false;
		earDetectDimScreen = false;
		timeoutDimScreen = false;
		autoSampleRate = false;
		bit32Audio = false;
		stereoRecording = false;
		phoneCallNewRecordingOnIncoming = false;
		phoneCallNewRecordingOnOutgoing = false;
		phoneCallShowOverlayButtons = false;
		phoneCallOldRecordingSpeakerphoneOn = false;
		phoneCallNewRecordingSpeakerphoneOn = false;
		phoneCallAutoSampleRate = false;
		phoneCallHeadsetSpeakerphoneOn = false;
		phoneCallHeadsetAutoSampleRate = false;
		reduceNoise = false;
		dailyFolders = false;
		dailyFoldersTrash = false;
		phoneCallDailyFolders = false;
		showTapjoyBanner = false;
		showIndicatorRecordSettingsButton = false;
		showRecordButton = false;
		showPauseButton = false;
		showStopButton = false;
		showPlayButton = false;
		showLargePlayButton = false;
		showToggleRecordPauseButton = false;
		showGesturesOverlay = false;
		showEarDetectButton = false;
		showFolderButton = false;
		showCloudFolderButton = false;
		showPhoneCallFolderButton = false;
		showRateButton = false;
		showFacebookLikeButton = false;
		showRunApp1Button = false;
		showRunApp2Button = false;
		showRunApp3Button = false;
		showActionButton = false;
		showEffectsButton = false;
		showDateAndTimeButton = false;
		showCounterButton = false;
		showVolumeIndicator = false;
		showActionRingtoneButton = false;
		showActionCloudButton = false;
		showActionFavoritesButton = false;
		showActionTrashButton = false;
		showActionShareButton = false;
		showActionRenameButton = false;
		showActionDiscardButton = false;
		showEffectsWaveformButton = false;
		showEffectsVocodeButton = false;
		showEffectsVoiceChangerButton = false;
		showEffectsNoiseGateButton = false;
		showEffectsVoiceActivityDetectButton = false;
		showEffectsPitchButton = false;
		showEffectsEqualizerButton = false;
		showEffectsVolumeButton = false;
		showPowerControlsButton = false;
		showNotificationsAlwaysOnButton = false;
		showOverlayAlwaysOnButton = false;
		showPhoneCallRecordButton = false;
	}

	/**
	 * Literal fallbacks match the field initializers and the saved* initializers, for example
	 * sampleRate "48000" and compressOggQuality "0.4"; changing one without the others makes a
	 * fresh instance and a reloaded one disagree for missing keys.
	 */
	private void resetToDefaults() {
		recordDelay = "4";
		recordBufferSize = "1";
		volumeButtonControl = false;
		volumeOnScreenHelp = false;
		headsetButtonControl = false;
		headsetListen = false;
		alwaysListen = false;
		vibrate = false;
		vibrateDuration = "4";
		soundFeedback = false;
		soundFeedbackChannel = "0";
		confirmOnExit = false;
		talkbackReduceMessages = false;
		talkbackReduceRecordButtons = false;
		talkbackReduceSettingsSummaryText = false;
		forceLandscape = false;
		settingsLightTheme = false;
		powerButtonControl = false;
		powerButtonClickSettings = "0";
		powerButtonEnableDuringCall = false;
		powerButtonSingleClickEndPhoneCalls = false;
		earDetect = false;
		earDetectAwayFromEar = "0";
		activeStop = false;
		disableEarDetectDuringPlay = false;
		earDetectDimScreen = false;
		earDetectDimScreenBrightness = "1";
		timeoutDimScreen = false;
		timeoutDimScreenBrightness = "3";
		timeoutDimScreenSeconds = "15";
		autoSampleRate = false;
		sampleRate = "48000";
		bit32Audio = false;
		audioSource = "0";
		audioSourceForStereo = "2";
		stereoRecording = false;
		phoneCallNewRecordingOnIncoming = false;
		phoneCallNewRecordingOnOutgoing = false;
		phoneCallShowOverlayButtons = false;
		phoneCallOldRecordingBehavior = "0";
		phoneCallOldRecordingSpeakerphoneOn = false;
		phoneCallNewRecordingAudioSource = "4";
		phoneCallNewRecordingSpeakerphoneOn = false;
		phoneCallAutoSampleRate = false;
		phoneCallSampleRate = "48000";
		phoneCallVolumeBoost = "1.0";
		phoneCallHeadsetAudioSource = "4";
		phoneCallHeadsetSpeakerphoneOn = false;
		phoneCallHeadsetAutoSampleRate = false;
		phoneCallHeadsetSampleRate = "48000";
		phoneCallHeadsetVolumeBoost = "1.0";
		volumeBoost = "1.0";
		reduceNoise = false;
		compressOggQuality = "0.4";
		compressMp3Quality = "7";
		compressMp3Bitrate = "64";
		callCompressOggQuality = "0.4";
		callCompressMp3Quality = "7";
		callCompressMp3Bitrate = "64";
		fileManager = "0";
		dailyFolders = false;
		dailyFoldersTrash = false;
		phoneCallDailyFolders = false;
		showTapjoyBanner = false;
		showIndicatorRecordSettingsButton = false;
		showRecordButton = false;
		showPauseButton = false;
		showStopButton = false;
		showPlayButton = false;
		showLargePlayButton = false;
		showToggleRecordPauseButton = false;
		showGesturesOverlay = false;
		showEarDetectButton = false;
		showFolderButton = false;
		showCloudFolderButton = false;
		showPhoneCallFolderButton = false;
		showRateButton = false;
		showFacebookLikeButton = false;
		showRunApp1Button = false;
		showRunApp2Button = false;
		showRunApp3Button = false;
		showActionButton = false;
		showEffectsButton = false;
		showDateAndTimeButton = false;
		showCounterButton = false;
		showVolumeIndicator = false;
		showActionRingtoneButton = false;
		showActionCloudButton = false;
		showActionFavoritesButton = false;
		showActionTrashButton = false;
		showActionShareButton = false;
		showActionRenameButton = false;
		showActionDiscardButton = false;
		showEffectsWaveformButton = false;
		showEffectsVocodeButton = false;
		showEffectsVoiceChangerButton = false;
		showEffectsNoiseGateButton = false;
		showEffectsVoiceActivityDetectButton = false;
		showEffectsPitchButton = false;
		showEffectsEqualizerButton = false;
		showEffectsVolumeButton = false;
		showPowerControlsButton = false;
		showNotificationsAlwaysOnButton = false;
		showOverlayAlwaysOnButton = false;
		showPhoneCallRecordButton = false;
	}

	/**
	 * Copies every instance field into the static cache; called only from loadSettings after a
	 * file read, so the cache reflects the last instance that read the file.
	 */
	private void backupFields() {
		savedRecordDelay = recordDelay;
		savedRecordBufferSize = recordBufferSize;
		savedVolumeButtonControl = volumeButtonControl;
		savedVolumeOnScreenHelp = volumeOnScreenHelp;
		savedHeadsetButtonControl = headsetButtonControl;
		savedHeadsetListen = headsetListen;
		savedAlwaysListen = alwaysListen;
		savedVibrate = vibrate;
		savedVibrateDuration = vibrateDuration;
		savedSoundFeedback = soundFeedback;
		savedSoundFeedbackChannel = soundFeedbackChannel;
		savedConfirmOnExit = confirmOnExit;
		savedTalkbackReduceMessages = talkbackReduceMessages;
		savedTalkbackReduceRecordButtons = talkbackReduceRecordButtons;
		savedTalkbackReduceSettingsSummaryText = talkbackReduceSettingsSummaryText;
		savedForceLandscape = forceLandscape;
		savedSettingsLightTheme = settingsLightTheme;
		savedPowerButtonControl = powerButtonControl;
		savedPowerButtonClickSettings = powerButtonClickSettings;
		savedPowerButtonEnableDuringCall = powerButtonEnableDuringCall;
		savedPowerButtonSingleClickEndPhoneCalls = powerButtonSingleClickEndPhoneCalls;
		savedEarDetect = earDetect;
		savedEarDetectAwayFromEar = earDetectAwayFromEar;
		savedActiveStop = activeStop;
		savedDisableEarDetectDuringPlay = disableEarDetectDuringPlay;
		savedEarDetectDimScreen = earDetectDimScreen;
		savedEarDetectDimScreenBrightness = earDetectDimScreenBrightness;
		savedTimeoutDimScreen = timeoutDimScreen;
		savedTimeoutDimScreenBrightness = timeoutDimScreenBrightness;
		savedTimeoutDimScreenSeconds = timeoutDimScreenSeconds;
		savedAutoSampleRate = autoSampleRate;
		savedSampleRate = sampleRate;
		savedBit32Audio = bit32Audio;
		savedAudioSource = audioSource;
		savedAudioSourceForStereo = audioSourceForStereo;
		savedStereoRecording = stereoRecording;
		savedPhoneCallNewRecordingOnIncoming = phoneCallNewRecordingOnIncoming;
		savedPhoneCallNewRecordingOnOutgoing = phoneCallNewRecordingOnOutgoing;
		savedPhoneCallShowOverlayButtons = phoneCallShowOverlayButtons;
		savedPhoneCallOldRecordingBehavior = phoneCallOldRecordingBehavior;
		savedPhoneCallOldRecordingSpeakerphoneOn = phoneCallOldRecordingSpeakerphoneOn;
		savedPhoneCallNewRecordingAudioSource = phoneCallNewRecordingAudioSource;
		savedPhoneCallNewRecordingSpeakerphoneOn = phoneCallNewRecordingSpeakerphoneOn;
		savedPhoneCallAutoSampleRate = phoneCallAutoSampleRate;
		savedPhoneCallSampleRate = phoneCallSampleRate;
		savedPhoneCallVolumeBoost = phoneCallVolumeBoost;
		savedPhoneCallHeadsetAudioSource = phoneCallHeadsetAudioSource;
		savedPhoneCallHeadsetSpeakerphoneOn = phoneCallHeadsetSpeakerphoneOn;
		savedPhoneCallHeadsetAutoSampleRate = phoneCallHeadsetAutoSampleRate;
		savedPhoneCallHeadsetSampleRate = phoneCallHeadsetSampleRate;
		savedPhoneCallHeadsetVolumeBoost = phoneCallHeadsetVolumeBoost;
		savedVolumeBoost = volumeBoost;
		savedReduceNoise = reduceNoise;
		savedCompressOggQuality = compressOggQuality;
		savedCompressMp3Quality = compressMp3Quality;
		savedCompressMp3Bitrate = compressMp3Bitrate;
		savedCallCompressOggQuality = callCompressOggQuality;
		savedCallCompressMp3Quality = callCompressMp3Quality;
		savedCallCompressMp3Bitrate = callCompressMp3Bitrate;
		savedFileManager = fileManager;
		savedDailyFolders = dailyFolders;
		savedDailyFoldersTrash = dailyFoldersTrash;
		savedPhoneCallDailyFolders = phoneCallDailyFolders;
		savedShowTapjoyBanner = showTapjoyBanner;
		savedShowIndicatorRecordSettingsButton = showIndicatorRecordSettingsButton;
		savedShowRecordButton = showRecordButton;
		savedShowPauseButton = showPauseButton;
		savedShowStopButton = showStopButton;
		savedShowPlayButton = showPlayButton;
		savedShowLargePlayButton = showLargePlayButton;
		savedShowToggleRecordPauseButton = showToggleRecordPauseButton;
		savedShowGesturesOverlay = showGesturesOverlay;
		savedShowEarDetectButton = showEarDetectButton;
		savedShowFolderButton = showFolderButton;
		savedShowCloudFolderButton = showCloudFolderButton;
		savedShowPhoneCallFolderButton = showPhoneCallFolderButton;
		savedShowRateButton = showRateButton;
		savedShowFacebookLikeButton = showFacebookLikeButton;
		savedShowRunApp1Button = showRunApp1Button;
		savedShowRunApp2Button = showRunApp2Button;
		savedShowRunApp3Button = showRunApp3Button;
		savedShowActionButton = showActionButton;
		savedShowEffectsButton = showEffectsButton;
		savedShowDateAndTimeButton = showDateAndTimeButton;
		savedShowCounterButton = showCounterButton;
		savedShowVolumeIndicator = showVolumeIndicator;
		savedShowActionRingtoneButton = showActionRingtoneButton;
		savedShowActionCloudButton = showActionCloudButton;
		savedShowActionFavoritesButton = showActionFavoritesButton;
		savedShowActionTrashButton = showActionTrashButton;
		savedShowActionShareButton = showActionShareButton;
		savedShowActionRenameButton = showActionRenameButton;
		savedShowActionDiscardButton = showActionDiscardButton;
		savedShowEffectsWaveformButton = showEffectsWaveformButton;
		savedShowEffectsVocodeButton = showEffectsVocodeButton;
		savedShowEffectsVoiceChangerButton = showEffectsVoiceChangerButton;
		savedShowEffectsNoiseGateButton = showEffectsNoiseGateButton;
		savedShowEffectsVoiceActivityDetectButton = showEffectsVoiceActivityDetectButton;
		savedShowEffectsPitchButton = showEffectsPitchButton;
		savedShowEffectsEqualizerButton = showEffectsEqualizerButton;
		savedShowEffectsVolumeButton = showEffectsVolumeButton;
		savedShowPowerControlsButton = showPowerControlsButton;
		savedShowNotificationsAlwaysOnButton = showNotificationsAlwaysOnButton;
		savedShowOverlayAlwaysOnButton = showOverlayAlwaysOnButton;
		savedShowPhoneCallRecordButton = showPhoneCallRecordButton;
	}

	/**
	 * Reverse of backupFields; a setting added to the class needs a line in both, or a cached load
	 * leaves it at its initializer.
	 */
	private void restoreFields() {
		recordDelay = savedRecordDelay;
		recordBufferSize = savedRecordBufferSize;
		volumeButtonControl = savedVolumeButtonControl;
		volumeOnScreenHelp = savedVolumeOnScreenHelp;
		headsetButtonControl = savedHeadsetButtonControl;
		headsetListen = savedHeadsetListen;
		alwaysListen = savedAlwaysListen;
		vibrate = savedVibrate;
		vibrateDuration = savedVibrateDuration;
		soundFeedback = savedSoundFeedback;
		soundFeedbackChannel = savedSoundFeedbackChannel;
		confirmOnExit = savedConfirmOnExit;
		talkbackReduceMessages = savedTalkbackReduceMessages;
		talkbackReduceRecordButtons = savedTalkbackReduceRecordButtons;
		talkbackReduceSettingsSummaryText = savedTalkbackReduceSettingsSummaryText;
		forceLandscape = savedForceLandscape;
		settingsLightTheme = savedSettingsLightTheme;
		powerButtonControl = savedPowerButtonControl;
		powerButtonClickSettings = savedPowerButtonClickSettings;
		powerButtonEnableDuringCall = savedPowerButtonEnableDuringCall;
		powerButtonSingleClickEndPhoneCalls = savedPowerButtonSingleClickEndPhoneCalls;
		earDetect = savedEarDetect;
		earDetectAwayFromEar = savedEarDetectAwayFromEar;
		activeStop = savedActiveStop;
		disableEarDetectDuringPlay = savedDisableEarDetectDuringPlay;
		earDetectDimScreen = savedEarDetectDimScreen;
		earDetectDimScreenBrightness = savedEarDetectDimScreenBrightness;
		timeoutDimScreen = savedTimeoutDimScreen;
		timeoutDimScreenBrightness = savedTimeoutDimScreenBrightness;
		timeoutDimScreenSeconds = savedTimeoutDimScreenSeconds;
		autoSampleRate = savedAutoSampleRate;
		sampleRate = savedSampleRate;
		bit32Audio = savedBit32Audio;
		audioSource = savedAudioSource;
		audioSourceForStereo = savedAudioSourceForStereo;
		stereoRecording = savedStereoRecording;
		phoneCallNewRecordingOnIncoming = savedPhoneCallNewRecordingOnIncoming;
		phoneCallNewRecordingOnOutgoing = savedPhoneCallNewRecordingOnOutgoing;
		phoneCallShowOverlayButtons = savedPhoneCallShowOverlayButtons;
		phoneCallOldRecordingBehavior = savedPhoneCallOldRecordingBehavior;
		phoneCallOldRecordingSpeakerphoneOn = savedPhoneCallOldRecordingSpeakerphoneOn;
		phoneCallNewRecordingAudioSource = savedPhoneCallNewRecordingAudioSource;
		phoneCallNewRecordingSpeakerphoneOn = savedPhoneCallNewRecordingSpeakerphoneOn;
		phoneCallAutoSampleRate = savedPhoneCallAutoSampleRate;
		phoneCallSampleRate = savedPhoneCallSampleRate;
		phoneCallVolumeBoost = savedPhoneCallVolumeBoost;
		phoneCallHeadsetAudioSource = savedPhoneCallHeadsetAudioSource;
		phoneCallHeadsetSpeakerphoneOn = savedPhoneCallHeadsetSpeakerphoneOn;
		phoneCallHeadsetAutoSampleRate = savedPhoneCallHeadsetAutoSampleRate;
		phoneCallHeadsetSampleRate = savedPhoneCallHeadsetSampleRate;
		phoneCallHeadsetVolumeBoost = savedPhoneCallHeadsetVolumeBoost;
		volumeBoost = savedVolumeBoost;
		reduceNoise = savedReduceNoise;
		compressOggQuality = savedCompressOggQuality;
		compressMp3Quality = savedCompressMp3Quality;
		compressMp3Bitrate = savedCompressMp3Bitrate;
		callCompressOggQuality = savedCallCompressOggQuality;
		callCompressMp3Quality = savedCallCompressMp3Quality;
		callCompressMp3Bitrate = savedCallCompressMp3Bitrate;
		fileManager = savedFileManager;
		dailyFolders = savedDailyFolders;
		dailyFoldersTrash = savedDailyFoldersTrash;
		phoneCallDailyFolders = savedPhoneCallDailyFolders;
		showTapjoyBanner = savedShowTapjoyBanner;
		showIndicatorRecordSettingsButton = savedShowIndicatorRecordSettingsButton;
		showRecordButton = savedShowRecordButton;
		showPauseButton = savedShowPauseButton;
		showStopButton = savedShowStopButton;
		showPlayButton = savedShowPlayButton;
		showLargePlayButton = savedShowLargePlayButton;
		showToggleRecordPauseButton = savedShowToggleRecordPauseButton;
		showGesturesOverlay = savedShowGesturesOverlay;
		showEarDetectButton = savedShowEarDetectButton;
		showFolderButton = savedShowFolderButton;
		showCloudFolderButton = savedShowCloudFolderButton;
		showPhoneCallFolderButton = savedShowPhoneCallFolderButton;
		showRateButton = savedShowRateButton;
		showFacebookLikeButton = savedShowFacebookLikeButton;
		showRunApp1Button = savedShowRunApp1Button;
		showRunApp2Button = savedShowRunApp2Button;
		showRunApp3Button = savedShowRunApp3Button;
		showActionButton = savedShowActionButton;
		showEffectsButton = savedShowEffectsButton;
		showDateAndTimeButton = savedShowDateAndTimeButton;
		showCounterButton = savedShowCounterButton;
		showVolumeIndicator = savedShowVolumeIndicator;
		showActionRingtoneButton = savedShowActionRingtoneButton;
		showActionCloudButton = savedShowActionCloudButton;
		showActionFavoritesButton = savedShowActionFavoritesButton;
		showActionTrashButton = savedShowActionTrashButton;
		showActionShareButton = savedShowActionShareButton;
		showActionRenameButton = savedShowActionRenameButton;
		showActionDiscardButton = savedShowActionDiscardButton;
		showEffectsWaveformButton = savedShowEffectsWaveformButton;
		showEffectsVocodeButton = savedShowEffectsVocodeButton;
		showEffectsVoiceChangerButton = savedShowEffectsVoiceChangerButton;
		showEffectsNoiseGateButton = savedShowEffectsNoiseGateButton;
		showEffectsVoiceActivityDetectButton = savedShowEffectsVoiceActivityDetectButton;
		showEffectsPitchButton = savedShowEffectsPitchButton;
		showEffectsEqualizerButton = savedShowEffectsEqualizerButton;
		showEffectsVolumeButton = savedShowEffectsVolumeButton;
		showPowerControlsButton = savedShowPowerControlsButton;
		showNotificationsAlwaysOnButton = savedShowNotificationsAlwaysOnButton;
		showOverlayAlwaysOnButton = savedShowOverlayAlwaysOnButton;
		showPhoneCallRecordButton = savedShowPhoneCallRecordButton;
	}
}
