/*
 * Runs the recorder's main screen. It binds a click listener to every control once in onCreate,
 * copies the recorder state that MainService publishes in static fields, and turns user actions
 * into MainService send calls. The service answers through serviceListener, or through
 * handleMenuAction for file actions. A static instance reference lets the public static refresh
 * and toast methods reach the live screen. onResume sets it through registerActivityInstance and
 * onPause clears it, so those methods return early while the screen is paused. Nine changed flags
 * mirror the nine overlay arguments of setOverlayVisibility, and consumeChangedFlags closes
 * whichever overlay is open. The proximity sensor, the volume keys and the headset button give
 * hands-free record, pause, stop and play.
 */
package com.jalmetec.mp3.audio.recorder;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.jalmetec.borsboom.zerius.vocode.Vocode;
import com.jalmetec.utilitygeneral3.AccessibilityChecker;
import com.jalmetec.utilitygeneral3.AccessibilityReport;
import com.jalmetec.utilitygeneral3.AppLauncher;
import com.jalmetec.utilitygeneral3.AppRater;
import com.jalmetec.utilitygeneral3.ActivityHelper;
import com.jalmetec.utilitygeneral3.ActivityLifecycleHelper2;
import com.jalmetec.utilitygeneral3.ActivityLifecycleHelper;
import com.jalmetec.utilitygeneral3.AudioGain;
import com.jalmetec.utilitygeneral3.DialogHelper;
import com.jalmetec.utilitygeneral3.FileLocations;
import com.jalmetec.utilitygeneral3.FileManagerLauncher;
import com.jalmetec.utilitygeneral3.FileUtils;
import com.jalmetec.utilitygeneral3.PathFormatter;
import com.jalmetec.utilitygeneral3.PlayStoreHelper;
import com.jalmetec.utilitygeneral3.PrefsListenerHelper;
import com.jalmetec.utilitygeneral3.RecorderPrefs;
import com.jalmetec.utilitygeneral3.ResourceIds;
import com.jalmetec.utilitygeneral3.RingtoneHelper;
import com.jalmetec.utilitygeneral3.StorageInfo;
import com.jalmetec.utilitygeneral3.ToastHelper;
import com.jalmetec.utilitygeneral3.ToastMaker;
import com.jalmetec.utilitygenericrecorder.AlwaysOnNotification;
import com.jalmetec.utilitygenericrecorder.AppStartHelp;
import com.jalmetec.utilitygenericrecorder.AssetCopier;
import com.jalmetec.utilitygenericrecorder.ButtonEarDetectPrefs;
import com.jalmetec.utilitygenericrecorder.ButtonEffectsPrefs;
import com.jalmetec.utilitygenericrecorder.CallRecordHelpPrefs;
import com.jalmetec.utilitygenericrecorder.CompressionTypes;
import com.jalmetec.utilitygenericrecorder.CustomAAVRShapeButton;
import com.jalmetec.utilitygenericrecorder.CustomVolumeIndicatorView;
import com.jalmetec.utilitygenericrecorder.DurationFormatter;
import com.jalmetec.utilitygenericrecorder.EffectsNoiseGateDialog;
import com.jalmetec.utilitygenericrecorder.EqualizerBands;
import com.jalmetec.utilitygenericrecorder.FreeTrialStarter;
import com.jalmetec.utilitygenericrecorder.GainControl;
import com.jalmetec.utilitygenericrecorder.HelpLauncher;
import com.jalmetec.utilitygenericrecorder.MainHandlerHolder;
import com.jalmetec.utilitygenericrecorder.MainService;
import com.jalmetec.utilitygenericrecorder.NoiseGateSettings;
import com.jalmetec.utilitygenericrecorder.OverlayButtonHelper;
import com.jalmetec.utilitygenericrecorder.OverlayButtonService;
import com.jalmetec.utilitygenericrecorder.PhoneCallHelper;
import com.jalmetec.utilitygenericrecorder.PitchPrefs;
import com.jalmetec.utilitygenericrecorder.PowerControlSettings;
import com.jalmetec.utilitygenericrecorder.PreferenceUtils;
import com.jalmetec.utilitygenericrecorder.RecorderApplication;
import com.jalmetec.utilitygenericrecorder.RecorderCore;
import com.jalmetec.utilitygenericrecorder.RecorderIntents;
import com.jalmetec.utilitygenericrecorder.RecordingFileManager;
import com.jalmetec.utilitygenericrecorder.ResetCounter;
import com.jalmetec.utilitygenericrecorder.RunAppPrefs;
import com.jalmetec.utilitygenericrecorder.SessionManager;
import com.jalmetec.utilitygenericrecorder.ThemeManager;
import com.jalmetec.utilitygenericrecorder.UtilityChooseAppActivity;
import com.jalmetec.utilitygenericrecorder.UtilityChooseCompressTypesActivity;
import com.jalmetec.utilitygenericrecorder.UtilityChooseEffectsVoiceChangerActivity;
import com.jalmetec.utilitygenericrecorder.UtilityChooseEffectsWaveformActivity;
import com.jalmetec.utilitygenericrecorder.UtilityChooseThemeActivity;
import com.jalmetec.utilitygenericrecorder.UtilityStoreShoppingCartActivity;
import com.jalmetec.utilitygenericrecorder.VocoderPrefs;
import com.jalmetec.utilitygenericrecorder.VoiceActivityDetectDialog;
import com.jalmetec.utilitygenericrecorder.VoicePackStore;
import com.jalmetec.utilitygenericrecorder.WaveformPackStore;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Locale;

import pub.devrel.easypermissions.sample.PermissionsActivity_for_AmazingMP3Recorder;

/**
 * Main screen of the recorder app.
 */
public class MainActivity extends Activity {
    /**
     * Recording states
     */
    private enum RecordState {
        /**
         * The screen's own copy of the service state, filled by refreshRecordingState. PAUSED
         * stands for the service's RECORDING_PAUSED, and any service state not matched there
         * becomes STOPPED. Only the sensor logic and updateRecordButtonSounds read this copy; the
         * button shapes and the counter read MainService.state directly.
         */
        RECORDING,
        PAUSED,
        STOPPED,
        PLAYING,
    }
    /**
     * Static, so a recreated screen starts from the last known state until refreshRecordingState
     * runs again in onResume or in the service state callback.
     */
    private static RecordState recordState = RecordState.STOPPED;
    /**
     * Set by onBackPressed when FreeTrialStarter opened a screen instead of this one finishing.
     * The next onResume clears it and finishes at once, before any refresh work runs.
     */
    private static boolean finishPending = false;
    /**
     * Two-step startup help. The first onResume that shows startup help sets this and returns. The
     * next onResume clears it; with accessibility off it shows the help animation and returns
     * again, and with accessibility on it falls through to the normal refresh.
     */
    private static boolean helpPending = false;
    /**
     * Static reference to the current activity instance. It is null until set.
     * The current activity, used by the static toast and refresh methods. They all return early
     * while this is null.
     */
    private static MainActivity instance = null;
    // App background.
    private static final int APP_BACKGROUND_LAYOUT = R.id.layout_AppBackground;
    // Main views.
    private static final int recordTimeId = R.id.textView_RecordTime;
    /**
     * The view and drawable ids are static constants so that the static helpers, which have no
     * this, can look views up through instance.findViewById.
     */
    private static final int indicatorVolumePercentLeft = R.id.indicator_VolumePercent_Left;
    private static final int indicatorVolumePercentRight = R.id.indicator_VolumePercent_Right;
    private static final int indicatorsLayoutId = R.id.layout_Indicators_RecordSettings;
    private static final int wavMono48000ButtonId = R.id.button_Indicator_WAV_Mono_48000;
    /**
     * Gesture drawing view. updateButtonVisibility hides it with GONE rather than INVISIBLE, so it
     * takes no layout space while its setting is off.
     */
    private static final int drawView = R.id.drawView;
    /**
     * Clock text. attachComponents binds it to ConfigHelper together with the date and time
     * overlay buttons, and one show setting controls all three.
     */
    private static final int textTimeId = R.id.textView_Time;
    private static final int overlayTimeButtonId = R.id.imageButton_overlayTime;
    private static final int overlayDateButtonId = R.id.imageButton_overlayDate;
    private static final int earDetectButtonId = R.id.imageButton_EarDetect;
    private static final int folderButtonId = R.id.imageButton_Folder;
    private static final int cloudFolderButtonId = R.id.imageButton_CloudFolder;
    /**
     * Opens the phone call recordings folder. The click needs both the call-recorder and the
     * overlay permission checks to pass.
     */
    private static final int imageButtonPhoneCallFolder = R.id.imageButton_PhoneCallFolder;
    private static final int rateButtonId = R.id.imageButton_Rate;
    /**
     * Three run-app slots. Each click goes to runAppSlot with slot number 1, 2 or 3, and
     * updateRunAppDescriptions names the chosen app in each slot's spoken description.
     */
    private static final int app1ButtonId = R.id.imageButton_App1;
    private static final int app2ButtonId = R.id.imageButton_App2;
    private static final int app3ButtonId = R.id.imageButton_App3;
    // Settings Menu Overlay.
    private static final int menuButtonId = R.id.imageButton_Menu;
    /**
     * Each overlay is a layout plus a full-screen backing button. setOverlayVisibility shows or
     * hides both from one argument, and the backing button and the numbered back buttons all close
     * the overlay through consumeChangedFlags.
     */
    private static final int layoutMenuOverlay = R.id.layout_MenuOverlay;
    private static final int imageButtonMenuOverlayBackingButton = R.id.imageButton_MenuOverlayBackingButton;  // Menu overlay.
    private static final int imageButtonMenuOverlayBackButton1 = R.id.imageButton_MenuOverlayBackButton1;  // Menu overlay.
    private static final int imageButtonMenuOverlayBackButton2 = R.id.imageButton_MenuOverlayBackButton2;  // Menu overlay.
    private static final int imageButtonMenuOverlayBackButton3 = R.id.imageButton_MenuOverlayBackButton3;  // Menu overlay.
    private static final int imageButtonMenuOverlayBackButton4 = R.id.imageButton_MenuOverlayBackButton4;  // Menu overlay.
    private static final int imageButtonMenuSettings = R.id.imageButton_MenuSettings;  // Menu overlay.
    private static final int imageButtonMenuResetSettings = R.id.imageButton_MenuResetSettings;  // Menu overlay.
    // Help Screen Menu -> Help.
    private static final int imageButtonMenuHelp = R.id.imageButton_MenuHelp;  // Menu overlay.
    private static final int imageButtonMenuThemes = R.id.imageButton_MenuThemes;
    private static final int menuStoreButtonId = R.id.imageButton_MenuStore;  // Menu overlay.
    private static final int imageButtonMenuDonate = R.id.imageButton_MenuDonate;  // Menu overlay.
    private static final int imageButtonMenuDonate2 = R.id.imageButton_MenuDonate_2;  // Menu overlay.
    private static final int imageButtonMenuRate = R.id.imageButton_MenuRate;  // Menu overlay.
    private static final int imageButtonMenuOurApps = R.id.imageButton_MenuOurApps;  // Menu overlay.
    private static final int imageButtonMenuEmailFeedback = R.id.imageButton_MenuEmailFeedback;  // Menu overlay.
    private static final int imageButtonWebsite = R.id.imageButton_Website;  // Menu overlay.
    private static final int menuFacebookShareButtonId = R.id.imageButton_MenuFacebookShare;  // Menu overlay.
    private static final int menuFacebookLikeButtonId = R.id.imageButton_MenuFacebookLike;  // Menu overlay.
    private static final int imageButtonMenuAbout = R.id.imageButton_MenuAbout;  // Menu overlay.
    // Help Overlay.
    private static final int layoutMenuHelpOverlay = R.id.layout_MenuHelpOverlay;
    private static final int imageButtonMenuHelpOverlayBackingButton = R.id.imageButton_MenuHelpOverlayBackingButton;  // Menu - help overlay.
    private static final int imageButtonMenuHelpOverlayBackButton1 = R.id.imageButton_MenuHelpOverlayBackButton1;  // Menu - help overlay.
    private static final int imageButtonMenuHelpOverlayBackButton2 = R.id.imageButton_MenuHelpOverlayBackButton2;  // Menu - help overlay.
    private static final int imageButtonMenuHelpOverlayBackButton3 = R.id.imageButton_MenuHelpOverlayBackButton3;  // Menu - help overlay.
    private static final int imageButtonMenuHelpOverlayBackButton4 = R.id.imageButton_MenuHelpOverlayBackButton4;  // Menu - help overlay.
    /**
     * Each help button opens its own layout through HelpLauncher. The MP3 button launches the
     * compression type chooser instead, and the permissions button launches the permissions
     * screen.
     */
    private static final int buttonMenuHelpWhatsNew = R.id.button_MenuHelpWhatsNew;
    private static final int buttonMenuHelpMp3 = R.id.button_MenuHelpMP3;
    private static final int buttonMenuHelpPhoneCallRecorder = R.id.button_MenuHelpPhoneCallRecorder;
    private static final int buttonMenuHelpAnimations = R.id.button_MenuHelpAnimations;
    private static final int buttonMenuHelpOverview = R.id.button_MenuHelpOverview;
    private static final int buttonMenuHelpControls = R.id.button_MenuHelpControls;
    private static final int buttonMenuHelpRecordingsFolder = R.id.button_MenuHelpRecordingsFolder;
    private static final int buttonMenuHelpCloud = R.id.button_MenuHelpCloud;
    private static final int buttonMenuHelpGaming = R.id.button_MenuHelpGaming;
    private static final int buttonMenuHelpCosplay = R.id.button_MenuHelpCosplay;
    private static final int buttonMenuHelpBatteryOptimizers = R.id.button_MenuHelpBatteryOptimizers;
    private static final int buttonMenuHelpStereoRecording = R.id.button_MenuHelpStereoRecording;
    private static final int buttonMenuHelpEffects = R.id.button_MenuHelpEffects;
    private static final int buttonMenuHelpFaq = R.id.button_MenuHelpFAQ;
    private static final int buttonMenuHelpPermissions = R.id.button_MenuHelpPermissions;  // Menu - help overlay.
    private static final int buttonMenuHelpForBlindUsers = R.id.button_MenuHelpForBlindUsers;
    private static final int buttonMenuHelpEmailFeedback = R.id.button_MenuHelpEmailFeedback;  // Menu - help overlay.
    // Actions Overlay.
    private static final int actionId = R.id.imageButton_Action;
    /**
     * Actions overlay on the last recording. The action button opens it through showSwipeUpHint,
     * which sets the third changed flag.
     */
    private static final int layoutActionsOverlay = R.id.layout_ActionsOverlay;  // Actions overlay.
    private static final int imageButtonActionsOverlayBackingButton = R.id.imageButton_ActionsOverlayBackingButton;  // Actions overlay.
    private static final int imageButtonActionsOverlayBackButton1 = R.id.imageButton_ActionsOverlayBackButton1;  // Actions overlay.
    private static final int imageButtonActionsOverlayBackButton2 = R.id.imageButton_ActionsOverlayBackButton2;  // Actions overlay.
    private static final int imageButtonActionsOverlayBackButton3 = R.id.imageButton_ActionsOverlayBackButton3;  // Actions overlay.
    private static final int imageButtonActionsOverlayBackButton4 = R.id.imageButton_ActionsOverlayBackButton4;
    /**
     * Share, trash, favorites and cloud send service codes 1, 4, 3 and 2 in the order below: share
     * 1, trash 2, favorites 3, cloud 4. Rename and discard first show a dialog, which then sends
     * code 6 or 5.
     */
    private static final int actionShareId = R.id.imageButton_ActionShare;  // Actions overlay.
    private static final int actionFavoritesId = R.id.imageButton_ActionFavorites;  // Actions overlay.
    private static final int actionTrashId = R.id.imageButton_ActionTrash;  // Actions overlay.
    private static final int actionRenameId = R.id.imageButton_ActionRename;  // Actions overlay.
    private static final int actionDiscardId = R.id.imageButton_ActionDiscard;  // Actions overlay.
    private static final int actionCloudId = R.id.imageButton_ActionCloud;  // Actions overlay.
    private static final int actionRingtoneId = R.id.imageButton_ActionRingtone;  // Actions overlay.
    /**
     * Ringtone sub-overlay. Its ringtone, notification and alarm buttons lead to showSetAsDialog,
     * which sends service codes 7, 8 and 9.
     */
    private static final int layoutActionsRingtoneOverlay = R.id.layout_ActionsRingtoneOverlay;  // Ringtone overlay.
    private static final int imageButtonActionsRingtoneOverlayBackingButton = R.id.imageButton_ActionsRingtoneOverlayBackingButton;  // Ringtone overlay.
    private static final int imageButtonActionsRingtoneOverlayBackButton1 = R.id.imageButton_ActionsRingtoneOverlayBackButton1;  // Ringtone overlay.
    private static final int imageButtonActionsRingtoneOverlayBackButton2 = R.id.imageButton_ActionsRingtoneOverlayBackButton2;  // Ringtone overlay.
    private static final int imageButtonActionsRingtoneOverlayBackButton3 = R.id.imageButton_ActionsRingtoneOverlayBackButton3;  // Ringtone overlay.
    private static final int imageButtonActionsRingtoneOverlayBackButton4 = R.id.imageButton_ActionsRingtoneOverlayBackButton4;  // Ringtone overlay.
    private static final int imageButtonActionsRingtoneOverlayBackButton5 = R.id.imageButton_ActionsRingtoneOverlayBackButton5;  // Ringtone overlay.
    private static final int imageButtonActionsRingtoneOverlayBackButton6 = R.id.imageButton_ActionsRingtoneOverlayBackButton6;  // Ringtone overlay.
    private static final int imageButtonActionsRingtoneOverlayBackButton7 = R.id.imageButton_ActionsRingtoneOverlayBackButton7;  // Ringtone overlay.
    private static final int imageButtonActionsRingtoneOverlayBackButton8 = R.id.imageButton_ActionsRingtoneOverlayBackButton8;  // Ringtone overlay.
    private static final int imageButtonActionsRingtoneOverlayBackButton9 = R.id.imageButton_ActionsRingtoneOverlayBackButton9;
    /**
     * Each of these three choices requires write-settings permission before the confirmation
     * dialog appears.
     */
    private static final int buttonActionsRingtoneRingtone = R.id.button_ActionsRingtoneRingtone;  // Ringtone overlay.
    private static final int buttonActionsRingtoneNotification = R.id.button_ActionsRingtoneNotification;  // Ringtone overlay.
    /**
     * Alarm choice. showSetAsDialog treats any type other than ringtone or notification as alarm,
     * so this button ends with code 9.
     */
    private static final int alarmButtonId = R.id.button_ActionsRingtoneAlarm;
    // Permissions.
    private static final int imageButtonPermissions = R.id.imageButton_Permissions;
    // Effects Overlay.
    private static final int effectsButton = R.id.imageButton_Effects;
    /**
     * Effects overlay, opened by handleEffectsButton once effects are switched on. Its
     * sub-overlays for volume, pitch, equalizer and vocode are separate layouts with no backing
     * button.
     */
    private static final int layoutEffectsOverlay = R.id.layout_EffectsOverlay;  // Effects overlay.
    private static final int effectsOverlayBackingButtonId = R.id.imageButton_EffectsOverlayBackingButton;  // Effects overlay.
    private static final int effectsOverlayBackButton1Id = R.id.imageButton_EffectsOverlayBackButton1;  // Effects overlay.
    private static final int effectsOverlayBackButton2Id = R.id.imageButton_EffectsOverlayBackButton2;  // Effects overlay.
    private static final int effectsOverlayBackButton3Id = R.id.imageButton_EffectsOverlayBackButton3;  // Effects overlay.
    private static final int imageButtonEffectsOverlayBackButton4 = R.id.imageButton_EffectsOverlayBackButton4;  // Effects overlay.
    private static final int imageButtonEffectsOverlayBackButton5 = R.id.imageButton_EffectsOverlayBackButton5;  // Effects overlay.
    private static final int imageButtonEffectsOverlayBackButton6 = R.id.imageButton_EffectsOverlayBackButton6;  // Effects overlay.
    private static final int imageButtonEffectsTurnOff = R.id.imageButton_EffectsTurnOff;  // Effects overlay.
    /**
     * Effect buttons. updateEffectButtons gives each a bordered icon when its value is away from
     * neutral, and derives the main effects icon from those values.
     */
    private static final int effectsVolumeButtonId = R.id.imageButton_EffectsVolume;  // Effects overlay.
    private static final int effectsPitchButtonId = R.id.imageButton_EffectsPitch;  // Effects overlay.
    private static final int effectsEqualizerButtonId = R.id.imageButton_EffectsEqualizer;  // Effects overlay.
    private static final int effectsNoiseGateButtonId = R.id.imageButton_EffectsNoiseGate;  // Effects overlay.
    private static final int effectsVadId = R.id.imageButton_EffectsVoiceActivityDetect;  // Effects overlay.
    private static final int effectsVoiceChangerButtonId = R.id.imageButton_EffectsVoiceChanger;  // Effects overlay.
    private static final int effectsVocodeButtonId = R.id.imageButton_EffectsVocode;
    private static final int effectsWaveformButtonId = R.id.imageButton_EffectsWaveform;  // Effects overlay.
    // Volume Overlay.
    private static final int layoutEffectsVolumeOverlay = R.id.layout_EffectsVolumeOverlay;  // Volume effect overlay.
    /**
     * Volume sub-overlay. Up, down and reset change the stored gain, and updateVolumeText shows
     * and speaks the new value.
     */
    private static final int imageButtonEffectsVolumeOverlayBackButton = R.id.imageButton_EffectsVolumeOverlayBackButton;  // Back button.
    private static final int imageButtonEffectsVolumeUp = R.id.imageButton_EffectsVolumeUp;  // Up button.
    private static final int imageButtonEffectsVolumeDown = R.id.imageButton_EffectsVolumeDown;  // Down button.
    private static final int effectsVolumeValueViewId = R.id.textView_EffectsVolumeValue;
    private static final int buttonEffectsVolumeReset = R.id.button_EffectsVolumeReset;
    // Pitch Overlay.
    private static final int layoutEffectsPitchOverlay = R.id.layout_EffectsPitchOverlay;  // Pitch effect overlay.
    private static final int imageButtonEffectsPitchOverlayBackButton = R.id.imageButton_EffectsPitchOverlayBackButton;  // Back button.
    private static final int imageButtonEffectsPitchUp = R.id.imageButton_EffectsPitchUp;  // Up button.
    private static final int imageButtonEffectsPitchDown = R.id.imageButton_EffectsPitchDown;  // Down button.
    /**
     * Pitch value text, written by showPitchValue after every pitch change.
     */
    private static final int PITCH_VALUE_VIEW = R.id.textView_EffectsPitchValue;
    private static final int buttonEffectsPitchReset = R.id.button_EffectsPitchReset;
    // Equalizer Overlay.
    private static final int layoutEffectsEqualizerOverlay = R.id.layout_EffectsEqualizerOverlay;  // Equalizer effect overlay.
    private static final int imageButtonEffectsEqualizerOverlayBackButton = R.id.imageButton_EffectsEqualizerOverlayBackButton;  // Back button.
    /**
     * Equalizer sub-overlay with three bands, indexes 0 to 2. Each band has its own up, down and
     * value view, and one reset sets all three to 5.
     */
    private static final int imageButtonEffectsEqualizerBand0Up = R.id.imageButton_EffectsEqualizerBand0Up;  // Up button.
    private static final int imageButtonEffectsEqualizerBand0Down = R.id.imageButton_EffectsEqualizerBand0Down;  // Down button.
    private static final int BAND0_VALUE_VIEW = R.id.textView_EffectsEqualizerBand0Value;  // Band 0 value.
    private static final int imageButtonEffectsEqualizerBand1Up = R.id.imageButton_EffectsEqualizerBand1Up;  // Band 1 up button.
    private static final int imageButtonEffectsEqualizerBand1Down = R.id.imageButton_EffectsEqualizerBand1Down;  // Band 1 down button.
    private static final int BAND1_VALUE_VIEW = R.id.textView_EffectsEqualizerBand1Value;  // Band 1 value view.
    private static final int imageButtonEffectsEqualizerBand2Up = R.id.imageButton_EffectsEqualizerBand2Up;
    private static final int imageButtonEffectsEqualizerBand2Down = R.id.imageButton_EffectsEqualizerBand2Down;
    private static final int textViewEffectsEqualizerBand2Value = R.id.textView_EffectsEqualizerBand2Value;
    private static final int buttonEffectsEqualizerReset = R.id.button_EffectsEqualizerReset;
    // Vocode Overlay.
    private static final int layoutEffectsVocodeOverlay = R.id.layout_EffectsVocodeOverlay;
    /**
     * Vocode sub-overlay. Besides the level controls it holds a carrier file label and a carrier
     * list that populateCarrierList fills.
     */
    private static final int imageButtonEffectsVocodeOverlayBackButton = R.id.imageButton_EffectsVocodeOverlayBackButton;
    private static final int imageButtonEffectsVocodeUp = R.id.imageButton_EffectsVocodeUp;
    private static final int imageButtonEffectsVocodeDown = R.id.imageButton_EffectsVocodeDown;
    private static final int textViewEffectsVocodeValue = R.id.textView_EffectsVocodeValue;
    private static final int buttonEffectsVocodeReset = R.id.button_EffectsVocodeReset;
    // Record controls.
    private static final int recordButtonId = R.id.imageButton_Record;
    /**
     * The pause and toggle buttons are hidden through their wrapping layouts with GONE. The other
     * controls are hidden on the view itself with INVISIBLE, which keeps their space.
     */
    private static final int pauseButtonId = R.id.imageButton_Pause;
    private static final int layoutImageButtonPause = R.id.layout_imageButton_Pause;  // Pause button layout.
    private static final int stopButtonId = R.id.imageButton_Stop;
    private static final int playButtonId = R.id.imageButton_Play;
    private static final int largePlayButtonId = R.id.imageButton_LargePlay;
    private static final int toggleRecordPauseButtonId = R.id.imageButton_ToggleRecordPause;
    private static final int layoutImageButtonToggleRecordPause = R.id.layout_imageButton_ToggleRecordPause;
    // Power management.
    private static final int imageButtonPowerControls = R.id.imageButton_PowerControls;
    private static final int imageButtonNotificationAlwaysOn = R.id.imageButton_NotificationAlwaysOn;
    private static final int imageButtonOverlayAlwaysOn = R.id.imageButton_OverlayAlwaysOn;
    private static final int autoCallRecordButtonId = R.id.imageButton_AutomaticPhoneCallRecord;
    // R.drawable.
    private static final int drawableAppIcon6Play = R.drawable.appicon6_play_128x128;
    private static final int drawableAppIcon6PlayRing = R.drawable.appicon6_playring_128x128;
    /**
     * Power control icons. refreshPowerIcon also shows the off icon when power buttons are
     * disabled in settings, because it switches the controls off in that case.
     */
    private static final int drawableControlsPowerControlsOff = R.drawable.controls_powercontrols_off_128x128;
    private static final int drawableControlsPowerControlsOn = R.drawable.controls_powercontrols_on_128x128;
    private static final int drawableControlsNotificationAlwaysOnOff = R.drawable.controls_notificationalwayson_off_128x128;
    private static final int drawableControlsNotificationAlwaysOnOn = R.drawable.controls_notificationalwayson_on_128x128;
    private static final int drawableControlsOverlayAlwaysOnOff = R.drawable.controls_overlayalwayson_off_128x128;
    private static final int drawableControlsOverlayAlwaysOnOn = R.drawable.controls_overlayalwayson_on_128x128;
    // Automatic call record.
    private static final int autoCallOffIconId = R.drawable.controls_autocallrecord_off_128x128;
    /**
     * Automatic call record icons, chosen by refreshPhoneCallIcon from PhoneCallHelper's enabled
     * flag.
     */
    private static final int autoCallOnIconId = R.drawable.controls_autocallrecord_on_128x128;
    // Vocode.
    private static final int textViewEffectsVocodeCurrentFilename = R.id.textView_EffectsVocodeCurrentFilename;
    /**
     * populateCarrierList fills this list when the vocode overlay opens, and clearCarrierList
     * empties it in every consumeChangedFlags, so it only holds entries while that overlay is
     * shown.
     */
    private static final int listViewVocodeCarrierFiles = R.id.listView_VocodeCarrierFiles;

    /**
     * Represents Proximity Sensor state
     */
    public enum ProximityState {
        /**
         * This class only ever assigns NEAR and FAR to the field below.
         */
        NOT_INITIALIZED, NEAR, FAR
    }
    /**
     * Proximity bookkeeping is static and shared by every instance of this activity. The
     * timestamps start at 0 until the first event arrives.
     */
    // Set once the vocoder carrier folder has been prepared in this process
    private static boolean sensorRegistered = false;
    // time the proximity sensor was started; earlier events are ignored
    private static long lastEventTime = 0;
    /**
     * Public and static, so it outlives a single screen. The proximity listener compares each
     * reading with it, so only a change between near and far triggers an action.
     */
    public static ProximityState proximityState = ProximityState.FAR;
    // Set once the proximity sensor lookup has been done.
    private static boolean isRecordingStarted = false;
    // Result of that lookup: whether a proximity sensor exists.
    private static boolean isProximityNear = false;
    /**
     * Uptime of the previous back press. onBackPressed compares it with the current press for the
     * 3000 ms press-again-to-exit window.
     */
    private static long lastSensorTime = 0L;
    /**
     * Opens the equalizer overlay. Only changedWaveform is set, matching the eighth argument,
     * effectsEqualizerOverlay. Its caller showResetConfirmation then writes the three band values
     * into the overlay.
     */
    private void enterStoppedState() {
        changedVolume = false;
        changedPitch = false;
        changedEqualizer = false;
        changedNoiseGate = false;
        changedVoiceActivityDetect = false;
        changedVoiceChanger = false;
        changedVocoder = false;
        changedWaveform = true;
        changedPermissions = false;
        setOverlayVisibility(false, false, false, false,
                false, false, false, true, false);
    }
    /**
     * Puts the screen in the recording state. Only changedVolume is set, and it matches the first
     * argument to setOverlayVisibility.
     */
    private void enterRecordingState() {
        // Opens the menu overlay. The set flag lets a later consumeChangedFlags report that an
        // overlay was open, which is how back and the menu back buttons close it.
        changedVolume = true;
        changedPitch = false;
        changedEqualizer = false;
        changedNoiseGate = false;
        changedVoiceActivityDetect = false;
        changedVoiceChanger = false;
        changedVocoder = false;
        changedWaveform = false;
        changedPermissions = false;
        setOverlayVisibility(true, false, false, false,
                false, false, false, false, false);
    }
    /**
     * Puts the screen in the playing state. Only changedPitch is set, and it matches the second
     * argument to setOverlayVisibility.
     */
    private void enterPlayingState() {
        // Opens the menu help overlay, reached from the Help entry of the menu overlay.
        changedVolume = false;
        changedPitch = true;
        changedEqualizer = false;
        changedNoiseGate = false;
        changedVoiceActivityDetect = false;
        changedVoiceChanger = false;
        changedVocoder = false;
        changedWaveform = false;
        changedPermissions = false;
        setOverlayVisibility(false, true, false, false,
                false, false, false, false, false);
    }
    /**
     * Puts the screen in the paused state. Only changedVocoder is set, and it matches the seventh
     * argument to setOverlayVisibility.
     */
    private void enterPausedState() {
        // Opens the pitch overlay. hideMenuOverlay calls this and then shows the current pitch
        // value in it.
        changedVolume = false;
        changedPitch = false;
        changedEqualizer = false;
        changedNoiseGate = false;
        changedVoiceActivityDetect = false;
        changedVoiceChanger = false;
        changedVocoder = true;
        changedWaveform = false;
        changedPermissions = false;
        setOverlayVisibility(false, false, false, false,
                false, false, true, false, false);
    }
    /**
     * Puts the screen in the help state. populateCarrierList runs first, before the flags are reset
     * and the controls refreshed. Only changedPermissions is set, and it matches the last
     * argument.
     */
    private void enterHelpState() {
        // Opens the vocode overlay, whose carrier list this fills. The list survives the
        // setOverlayVisibility call below and is only emptied by the next consumeChangedFlags.
        populateCarrierList(this);
        changedVolume = false;
        changedPitch = false;
        changedEqualizer = false;
        changedNoiseGate = false;
        changedVoiceActivityDetect = false;
        changedVoiceChanger = false;
        changedVocoder = false;
        changedWaveform = false;
        changedPermissions = true;
        setOverlayVisibility(false, false, false, false,
                false, false, false, false, true);
    }
    /**
     * Key timestamps are per instance and start at 0.
     * Event-clock time of the previous headset button release, compared against the next release
     * to detect a double press.
     */
    private long lastKeyUpTime = 0L;
    // last key-down time, checked by scheduleDelayedStop()
    private long lastKeyDownTime = 0L;
    /**
     * Nine flags, one per overlay, in the order of the setOverlayVisibility parameters: menu, menu
     * help, actions, ringtone, effects, volume, pitch, equalizer and vocode. Each open method sets
     * exactly one flag and passes true in the same position. consumeChangedFlags clears them all
     * and reports whether any was set.
     */
    boolean changedVolume = false;
    boolean changedPitch = false;
    boolean changedEqualizer = false;
    boolean changedNoiseGate = false;
    boolean changedVoiceActivityDetect = false;
    boolean changedVoiceChanger = false;
    boolean changedVocoder = false;
    boolean changedWaveform = false;
    boolean changedPermissions = false;
    /**
     * Cleared on every resume so that updateButtonVisibility gives the record/pause toggle its
     * delayed focus once per resume, not on every redraw.
     */
    private boolean focusRequested = false;
    /**
     * A null manager tells startSensorListening that the listener still needs registering.
     * stopSensorListening and hasProximitySensor both set it back to null.
     */
    private SensorManager sensorManager = null;
    private Sensor proximitySensor = null;
    /**
     * Created lazily by createProximityListener and kept for the life of the screen, so
     * registering and unregistering use the same object.
     */
    private SensorEventListener proximityListener = null;
    /**
     * Created at the end of onCreate and released in onDestroy through
     * UtilityStoreShoppingCartActivity.
     */
    private BillingProcessor billingProcessor = null;
    private CompressionTypes compressionTypes = null;
    private FileLocations fileLocations = null;
    /**
     * Public because static helpers read it through instance.prefs. Listeners bound in onCreate
     * captured the object that existed then, so a later replacement of this field does not reach
     * them.
     */
    public PreferenceUtils prefs = null;
    private ButtonEarDetectPrefs buttonEarDetectPrefs = null;
    private PowerControlSettings powerControlSettings = null;
    private AlwaysOnNotification alwaysOnNotification = null;
    private OverlayButtonHelper overlayToggle = null;
    private PhoneCallHelper phoneCallHelper = null;
    private ButtonEffectsPrefs buttonEffectsPrefs = null;
    private GainControl gainControl = null;
    private PitchPrefs pitchPrefs = null;
    private EqualizerBands equalizerBands = null;
    private VoicePackStore voicePackStore = null;
    private VocoderPrefs vocoderPrefs = null;
    private WaveformPackStore waveformPackStore = null;
    private RecorderPrefs recorderPrefs = null;
    private ThemeManager themeManager = null;
    /**
     * Built with this.prefs in createControllers, so it must be created after prefs.
     */
    private ClickTracker clickTracker = null;
    private ConfigHelper configHelper = null;
    private AccessibilityChecker accessibilityChecker = null;
    /**
     * Created in initServices and dropped in releaseResources together with
     * SessionManager.release.
     */
    private RecorderCore recorderCore = null;
    private SessionManager recorderListener = null;
    /**
     * Creates controllers if they have not already been created.
     */
    private void createControllers() {
        // Each controller is built only when its field is null, so a repeated call keeps the
        // existing objects instead of replacing them.
        if (compressionTypes == null) compressionTypes = new CompressionTypes(this);
        if (fileLocations == null) fileLocations = new FileLocations(this);
        if (prefs == null) prefs = new PreferenceUtils(this);
        if (buttonEarDetectPrefs == null) buttonEarDetectPrefs = new ButtonEarDetectPrefs(this);
        if (powerControlSettings == null) powerControlSettings = new PowerControlSettings(this);
        if (alwaysOnNotification == null) alwaysOnNotification = new AlwaysOnNotification(this);
        if (overlayToggle == null) overlayToggle = new OverlayButtonHelper(this);
        if (phoneCallHelper == null) phoneCallHelper = new PhoneCallHelper(this);
        if (buttonEffectsPrefs == null) buttonEffectsPrefs = new ButtonEffectsPrefs(this);
        if (gainControl == null) gainControl = new GainControl(this);
        if (pitchPrefs == null) pitchPrefs = new PitchPrefs(this);
        if (equalizerBands == null) equalizerBands = new EqualizerBands(this);
        if (voicePackStore == null) voicePackStore = new VoicePackStore(this);
        if (vocoderPrefs == null) vocoderPrefs = new VocoderPrefs(this);
        if (waveformPackStore == null) waveformPackStore = new WaveformPackStore(this);
        if (recorderPrefs == null) recorderPrefs = new RecorderPrefs(this);
        if (themeManager == null) themeManager = new ThemeManager(this);
        // ClickTracker receives this.prefs at construction, so the PreferenceUtils line above
        // must stay before it; moved after, it would get null.
        if (clickTracker == null) clickTracker = new ClickTracker(this, this.prefs);
        // The last two controllers come after the preference objects. Only ClickTracker above
        // depends on an earlier line, prefs.
        if (configHelper == null) configHelper = new ConfigHelper(this);
        if (accessibilityChecker == null) accessibilityChecker = new AccessibilityChecker(this);
    }

    // @formatter:off

    /**
     * Releases every attached component and clears its reference.
     */

    private void releaseComponents() {

        // Calls a method on each component that is present, then nulls its field, in creation
        // order. After this, attachComponents skips every step because every field it tests is
        // null.
        if (compressionTypes != null) compressionTypes.release(this);
        compressionTypes = null;

        if (fileLocations != null) fileLocations.release(this);
        fileLocations = null;

        if (prefs != null) prefs.onSettingsLoaded(this);
        prefs = null;

        if (buttonEarDetectPrefs != null) buttonEarDetectPrefs.release(this);
        buttonEarDetectPrefs = null;

        if (powerControlSettings != null) powerControlSettings.release(this);
        powerControlSettings = null;

        if (alwaysOnNotification != null) alwaysOnNotification.release(this);
        alwaysOnNotification = null;

        if (overlayToggle != null) overlayToggle.release(this);
        overlayToggle = null;

        if (phoneCallHelper != null) phoneCallHelper.release(this);
        phoneCallHelper = null;

        if (buttonEffectsPrefs != null) buttonEffectsPrefs.release(this);
        buttonEffectsPrefs = null;

        if (gainControl != null) gainControl.release(this);
        gainControl = null;

        if (pitchPrefs != null) pitchPrefs.attach(this);
        pitchPrefs = null;

        if (equalizerBands != null) equalizerBands.release(this);
        equalizerBands = null;

        if (voicePackStore != null) voicePackStore.init(this);
        voicePackStore = null;

        if (vocoderPrefs != null) vocoderPrefs.attach(this);
        vocoderPrefs = null;

        if (waveformPackStore != null) waveformPackStore.init(this);
        waveformPackStore = null;

        if (recorderPrefs != null) recorderPrefs.release(this);
        recorderPrefs = null;

        if (themeManager != null) themeManager.updateTheme(this);
        themeManager = null;

        if (clickTracker != null) clickTracker.release(this);
        clickTracker = null;

        if (configHelper != null) configHelper.release(this);
        configHelper = null;

        if (accessibilityChecker != null) accessibilityChecker.release(this);
        accessibilityChecker = null;
    }

    /**
     * Stops the time display and clears the shared handler.
     */

    private void stopTimerDisplay() {

        // Stops the clock only when ConfigHelper was created, but always clears the shared
        // handler. attachComponents recreates the handler with ensureHandler on the next normal
        // resume.
        if (configHelper != null) ConfigHelper.stop();
        MainHandlerHolder.clearHandler();
    }

    /**
     * Reloads the settings of the attached components and binds the time display.
     */

    private void attachComponents() {

        // 1) Settings first
        if (prefs != null) prefs.loadSettings(this);
        // The instance fields are only tested for null. The loads themselves are static calls that
        // take the activity, so the component object must exist for its settings to load.
        if (buttonEarDetectPrefs != null) ButtonEarDetectPrefs.loadButtonEarDetect(this);
        if (powerControlSettings != null) PowerControlSettings.preload(this);
        if (alwaysOnNotification != null) AlwaysOnNotification.load(this);
        if (overlayToggle != null) OverlayButtonHelper.load(this);
        if (phoneCallHelper != null) PhoneCallHelper.preload(this);
        if (buttonEffectsPrefs != null) ButtonEffectsPrefs.loadButtonEffects(this);
        if (gainControl != null) GainControl.load(this);
        if (pitchPrefs != null) PitchPrefs.loadPitch(this);
        if (equalizerBands != null) EqualizerBands.loadAllBands(this);
        if (voicePackStore != null) VoicePackStore.preload(this);
        if (vocoderPrefs != null) VocoderPrefs.loadVocoder(this);
        if (waveformPackStore != null) WaveformPackStore.preload(this);
        if (recorderPrefs != null) RecorderPrefs.loadRecentSettings(this);

        if (themeManager != null) ThemeManager.initTheme(this);

        // 2) Prepare the shared handler and bind the time display
        MainHandlerHolder.ensureHandler();

        // bind reads the handler that ensureHandler has just made, and also receives the ids of
        // the clock text and the date and time overlay buttons.
        if (configHelper != null) ConfigHelper.bind(MainHandlerHolder.getHandler(), this, textTimeId,
                overlayDateButtonId, overlayTimeButtonId);

        // 3) Then update state-dependent logic
        if (accessibilityChecker != null) AccessibilityChecker.clearCache();
    }

    // @formatter:on

    private void updateRateButton() {

        // The animation stops once the app is rated. Otherwise it runs only when the in-app
        // billing service is available; if it is not, the button is left as it is.
        if (AppRater.isRated(this)){
            RateAnimator.animate(false,
                    this, rateButtonId, R.drawable.rateanimation);
        } else {
            if (BillingProcessor.isIabServiceAvailable(this)) {
                RateAnimator.animate(true,
                        this, rateButtonId, R.drawable.rateanimation);
            }
        }
    }

    // SENSOR

    private boolean startSensorListening() {
        // Listening is wanted while recording, paused or playing, and while stopped only with the
        // active-stop setting. updateSensorState applies the finer rule for playback before
        // calling this.
        boolean shouldListen = (recordState == RecordState.RECORDING ||
                recordState == RecordState.PAUSED ||
                (recordState == RecordState.STOPPED && PreferenceUtils.getActiveStop(prefs)) ||
                recordState == RecordState.PLAYING);

        // isRecordingStarted and isProximityNear are the cached result of hasProximitySensor, so
        // listening also needs a lookup that found a sensor. Without it, false is returned and
        // nothing is registered.
        if (ButtonEarDetectPrefs.isButtonEarDetectEnabled(this) && shouldListen && isRecordingStarted && isProximityNear) {

            boolean isJustCreated = false;

            // A null manager means no registration is active, so this call must register the
            // listener below.
            if (sensorManager == null) {
                sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
                isJustCreated = true;
            }

            // The sensor service is missing. The lookup cache is set to checked with no sensor, so
            // later calls stop at the guard above.
            if (sensorManager == null) {
                isRecordingStarted = true;
                isProximityNear = false;
                return false;
            }

            // Reuses the sensor from an earlier call, since stopSensorListening is the only place
            // that clears it while registered.
            if (proximitySensor == null) {
                proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
            }

            // No proximity sensor on the device. The same "checked, no sensor" result is cached as
            // for a missing manager.
            if (proximitySensor == null) {
                isRecordingStarted = true;
                isProximityNear = false;
                return false;
            }

            // Register only once, when the sensor manager was just obtained
            if (isJustCreated) {
                // The listener is created once and reused, so the later unregister call removes
                // the same object.
                if (proximityListener == null) {
                    createProximityListener();
                }

                sensorManager.registerListener(proximityListener, proximitySensor,
                        SensorManager.SENSOR_DELAY_UI);
                // The listener ignores readings in the first 500 ms after this time, which skips
                // any value delivered right after registration.
                lastEventTime = SystemClock.uptimeMillis();
            }

            // Reached both after a fresh registration and when one was already active; in both
            // cases the cache is confirmed and true returned.
            isRecordingStarted = true;
            isProximityNear = true;
            return true;
        }

        return false;
    }

    /**
     * Stops the rate animation when the rate button is pressed, so it does not keep running once
     * the user has acted on it.
     */
    private void hideRateAnimation() {

        RateAnimator.animate(false,this, rateButtonId, R.drawable.rateanimation);
    }

    /**
     * If no listener exists yet, one is created first so unregisterListener receives a non-null
     * listener.
     */
    private void stopSensorListening() {

        if (sensorManager != null) {
            if (proximityListener == null) {
                createProximityListener();
            }

            sensorManager.unregisterListener(proximityListener);
        }

        // Clearing both fields makes the next startSensorListening fetch them again and register
        // afresh.
        sensorManager = null;
        proximitySensor = null;
    }

    // DELAY TILL PRESSABLE

    private int getPressDelayMillis() {

        // Delay in ms before showToast displays its message: 5 units by default, or the vibrate
        // duration when vibrate is on, each unit being 200 ms. Example: vibrate on with duration 3
        // gives 600 ms; vibrate off gives 1000 ms.
        int delay = 5; // Default delay

        if (PreferenceUtils.getVibrate(prefs)) {
            delay = PreferenceUtils.getVibrateDuration(prefs);
        }
        // A zero duration would give no delay, so it is raised to one unit, which is 200 ms.
        if (delay == 0) {
            delay = 1;
        }
        return delay * 200;
    }

    /**
     * 5 is the neutral pitch; updateEffectButtons shows the plain pitch icon only at 5. The prefix
     * makes the accessibility toast read "Reset to 5 pitch".
     */
    private void resetPitch() {
        PitchPrefs.setPitch(this, 5);
        showPitchValue(this, "Reset to ");
    }

    /**
     * Stores one more than the current pitch. showPitchValue then reads the value back, so the
     * display shows whatever PitchPrefs actually kept.
     */
    private void incrementPitch() {
        PitchPrefs.setPitch(this, PitchPrefs.getPitch(this) + 1);
        showPitchValue(this, null);
    }

    /**
     * Bound to the vocode effect button. It opens the vocode overlay through enterHelpState, which
     * also fills the carrier list, and then shows the current mix level.
     */
    private void refreshOverviewDisplay() {

        enterHelpState();

        showVocoderMixValue(this, null);
    }

    /**
     * Bound to the vocode back button. Passing true speaks the hiding-buttons toast when
     * accessibility is on and an overlay was open.
     */
    private void applyOverviewSettings() {

        consumeChangedFlags(true, this.prefs);
    }

    /**
     * Lowers the vocoder level by one. A level of 0 counts as vocoder off in updateEffectButtons.
     */
    private void decrementVocodeLevel() {
        VocoderPrefs.setVocodeLevel(this, VocoderPrefs.getVocodeLevel(this) - 1);
        showVocoderMixValue(this, null);
    }

    /**
     * 0 is the off value for the vocoder, so reset switches it off and the toast reads "Reset to 0
     * vocoder mix".
     */
    private void resetVocodeLevel() {
        VocoderPrefs.setVocodeLevel(this, 0);
        showVocoderMixValue(this, "Reset to ");
    }

    /**
     * Raises the vocoder level by one and reads it back for display, as the decrement does.
     */
    private void incrementVocodeLevel() {
        VocoderPrefs.setVocodeLevel(this, VocoderPrefs.getVocodeLevel(this) + 1);
        showVocoderMixValue(this, null);
    }

    /**
     * Bound to the effects volume button. resetAllPanelFlags opens the volume sub-overlay, then
     * the current gain is shown.
     */
    private void refreshPhoneCallDisplay() {

        resetAllPanelFlags();

        updateVolumeText(this, null);
    }

    /**
     * Bound to the volume sub-overlay's back button; closes it with the hiding-buttons toast
     * allowed.
     */
    private void applyPhoneCallSettings() {

        consumeChangedFlags(true, prefs);
    }

    /**
     * Lowers the stored gain by one. The value shown is read back through GainControl.getVolume,
     * so the display follows what setGain stored.
     */
    private void decrementCounterThree() {
        GainControl.setGain(MainActivity.this, GainControl.getVolume(MainActivity.this) - 1);
        updateVolumeText(MainActivity.this, null);
    }

    /**
     * 5 is the neutral gain; updateEffectButtons shows the plain volume icon only at 5.
     */
    private void resetCounterThree() {
        GainControl.setGain(MainActivity.this, 5);
        updateVolumeText(MainActivity.this, "Reset to ");
    }

    /**
     * Raises the stored gain by one and shows the value read back.
     */
    private void incrementCounterThree() {
        GainControl.setGain(MainActivity.this, GainControl.getVolume(MainActivity.this) + 1);
        updateVolumeText(MainActivity.this, null);
    }

    /**
     * Bound to the menu button. It opens the menu overlay through enterRecordingState, and tells
     * accessibility users where the new buttons are unless reduced messages are on.
     */
    private void openMp3Help() {

        enterRecordingState();

        // Show toast
        if (AccessibilityChecker.isAccessibilityEnabled(this) && !PreferenceUtils.getTalkbackReduceMessages((this.prefs))) {
            Toast.makeText(this, getString(R.string.toast_swipe_up_to_find_buttons), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Bound to the backing button and the four back buttons of the menu overlay.
     */
    private void applyMp3Settings() {

        consumeChangedFlags(true, prefs);
    }

    /**
     * Bound to the menu's Help entry. It opens the help overlay through enterPlayingState, with
     * the same swipe-up hint for accessibility users.
     */
    private void openPhoneCallHelp() {

        enterPlayingState();

        // Show toast
        if (AccessibilityChecker.isAccessibilityEnabled(this) && !PreferenceUtils.getTalkbackReduceMessages(prefs)) {
            Toast.makeText(this, getString(R.string.toast_swipe_up_to_find_buttons), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Bound to the backing button and the four back buttons of the help overlay.
     */
    private void applyPhoneCallHelpSettings() {

        consumeChangedFlags(true, prefs);
    }

    /**
     * Flips the floating overlay button setting. showOverlayToast then refreshes the icon, which
     * also starts or stops the overlay service, and announces the new state; finally any open
     * overlay is closed.
     */
    private void toggleNotificationAlwaysOn() {

        boolean current = OverlayButtonHelper.isEnabled(this);
        boolean updated = !current;

        OverlayButtonHelper.setEnabled(this, updated);
        showOverlayToast();
        consumeChangedFlags(false, prefs);
    }

    /**
     * Overlays are closed before leaving for the file manager. A null folder path falls back to
     * opening the app's folder with the chosen file manager.
     */
    private void openPhoneCallRecordingsFolder() {

        consumeChangedFlags(false, prefs);

        String folderPath = FileLocations.getFolder(this, FileLocations.FolderType.PHONECALL_FOLDER);
        int fileManager = PreferenceUtils.getFileManager(prefs);
        if (folderPath == null) {
            FileManagerLauncher.openAppFolder(this, fileManager);
        } else {
            FileManagerLauncher.openFolder(this, folderPath, fileManager);
        }
    }

    /**
     * Same flow as the phone call folder, for the recordings folder.
     */
    private void openRecordingsFolder() {

        consumeChangedFlags(false, prefs);

        String folderPath = FileLocations.getFolder(this, FileLocations.FolderType.RECORDINGS_FOLDER);
        int fileManager = PreferenceUtils.getFileManager(prefs);
        if (folderPath == null) {
            FileManagerLauncher.openAppFolder(this, fileManager);
        } else FileManagerLauncher.openFolder(this, folderPath, fileManager);
    }

    // ON RECORDER: STATE CHANGED

    private void updateSensorState() {
        // If ear detection is disabled, stop listening
        if (!ButtonEarDetectPrefs.isButtonEarDetectEnabled(this)) {
            // With ear detection switched off, listening stops in every state.
            stopSensorListening();
            return;
        }

        // Stopped listens only with active-stop, playing listens unless ear detection is disabled
        // during play, and recording or paused always try. startSensorListening still checks the
        // cached sensor lookup.
        if (recordState == RecordState.STOPPED) {
            if (PreferenceUtils.getActiveStop(prefs)) {
                startSensorListening();
            } else {
                stopSensorListening();
            }
        } else if (recordState == RecordState.PLAYING) {
            if (!PreferenceUtils.getDisableEarDetectDuringPlay(prefs)) {
                startSensorListening();
            } else {
                stopSensorListening();
            }
        } else {
            startSensorListening(); // Default for Recording/Pause
        }
    }

    private void resetAllPanelFlags() {

        // Opens the effects volume sub-overlay; refreshPhoneCallDisplay calls it from the effects
        // volume button.
        changedVolume = false;
        changedPitch = false;
        changedEqualizer = false;
        changedNoiseGate = false;
        changedVoiceActivityDetect = false;
        // Only the voice changer flag is set. The setOverlayVisibility call below passes the same
        // pattern, true only in its sixth position, so both copies agree.
        changedVoiceChanger = true;
        changedVocoder = false;
        changedWaveform = false;
        changedPermissions = false;

        setOverlayVisibility(false, false, false,
                false, false, true,
                false, false, false);
    }

    // REGISTER - DEREGISTER

    private void clearActivityInstance() {
        // After this, every static refresh and toast method returns early until
        // registerActivityInstance runs again.
        instance = null;
    }

    /**
     * The service's callbacks, handed to the application's RecorderIntents while this screen is
     * resumed.
     */
    private final RecorderIntents.Listener serviceListener = new RecorderIntents.Listener() {
        // Order matters: recordState is copied from the service before updateSensorState reads it,
        // and only then is the display redrawn.
        public void onStateChanged(MainService.RecorderState state) {
            refreshRecordingState();
            updateSensorState();
            refreshServiceDisplay(true, true);
        }

        // level and peak go to the left and right indicators as they are; updateVolumeIndicators
        // scales them to percent.
        public void onLevelsChanged(MainService.RecorderState state, float level, float peak) {
            updateVolumeIndicators(state, level, peak);
        }

        public void onProgress(MainService.RecorderState state, long elapsed, int count, long size) {
            updateCounter(state, elapsed, count, size);
        }

        // Service messages appear after the getPressDelayMillis delay, and only while a screen is
        // registered.
        public void showMessage(String message) {
            showToast(message);
        }

        // A plain dialog with an OK button that only closes it.
        public void showDialog(String title, String message) {
            DialogHelper.createBuilder(MainActivity.this).setTitle(title).setMessage(message)
                    .setPositiveButton(android.R.string.ok, null).show();
        }

        // The service reports back here after a send code; handleMenuAction runs the matching file
        // action, such as share, move, discard, rename or ringtone.
        public void onRecordingResult(boolean success, int code, String path, String name, PreferenceUtils info) {
            handleMenuAction(success, code, path, name, info);
        }

        // The arguments are not used; a full state refresh runs with the service's current state.
        public void onControlsChanged(boolean enabled, boolean visible) {
            onStateChanged(MainService.state);
        }

        // Redraws from the service fields. refreshServiceState also closes any open overlay first.
        public void requestStatus() {
            refreshServiceState();
        }

        // Each toggle callback shows the matching toasts, which also refresh the matching icon.
        public void onPowerControlsToggled() {
            showPowerToast();
        }

        public void onAlwaysOnToggled() {
            showAlwaysOnToast();
        }

        public void onPhoneCallRecordToggled() {
            showPhoneCallToast();
        }
    };

    /**
     * The listener is held by the application's RecorderIntents, so it must be removed in onPause;
     * otherwise callbacks would reach a paused screen.
     */
    private void registerBroadcastReceiver() {
        RecorderIntents recorderIntents = RecorderApplication.voiceEffectsOf(this);
        if (recorderIntents != null) recorderIntents.setListener(serviceListener);
    }

    /**
     * Setting null stops service callbacks while the screen is paused.
     */
    private void unregisterBroadcastReceiver() {
        RecorderIntents recorderIntents = RecorderApplication.voiceEffectsOf(this);
        if (recorderIntents != null) recorderIntents.setListener(null);
    }

    /**
     * instance must be set first: every helper below returns early while it is null.
     */
    private void registerActivityInstance() {

        instance = this;

        // forwardEarDetect calls consumeChangedFlags, which closes any open overlay and redraws
        // the screen now that instance is set.
        forwardEarDetect(false,  prefs);

        // Paint UI
        MainService.RecorderState s = MainService.state;
        // Paints the buttons, the level indicators and the counter from the service's static
        // fields, then the four toggle icons.
        updateButtonStates(s);
        updateVolumeIndicators(s, MainService.getLeftLevel(), MainService.getRightLevel());
        updateCounter(s, MainService.elapsedMs, MainService.segmentCount, MainService.durationMs);

        refreshPowerIcon();
        refreshNotificationIcon();
        refreshOverlayIcon();
        refreshPhoneCallIcon();
    }

    /**
     * Public and static so it can run from outside this screen; it does nothing without a
     * registered screen. The icon and spoken description follow the AlwaysOnNotification setting.
     */
    public static void refreshNotificationIcon() {
        if (instance == null) return;

        boolean isEnabled = AlwaysOnNotification.isEnabled(instance);

        int drawableId = isEnabled ? drawableControlsNotificationAlwaysOnOn : drawableControlsNotificationAlwaysOnOff;
        String description = isEnabled ? instance.getString(R.string.contentdescription_button_notificationsalwayson_on)
                : instance.getString(R.string.contentdescription_button_notificationsalwayson_off);
        // The trailing ", " is kept on every toggle description, as in the other refresh methods
        // below.
        description += ", ";

        // 1. Find the specific button
        ImageButton btn = instance.findViewById(imageButtonNotificationAlwaysOn);

        // 2. Update its background and description
        btn.setBackgroundResource(drawableId);
        btn.setContentDescription(description);
    }

    /**
     * Besides the icon, this starts or stops the overlay service to match the setting, so a call
     * has a side effect beyond drawing.
     */
    private static void refreshOverlayIcon() {
        if (instance == null) return;

        boolean isEnabled = OverlayButtonHelper.isEnabled(instance);

        int drawableId = isEnabled ? drawableControlsOverlayAlwaysOnOn : drawableControlsOverlayAlwaysOnOff;
        String description = isEnabled ? instance.getString(R.string.contentdescription_button_overlaybutton_on)
                : instance.getString(R.string.contentdescription_button_overlaybutton_off);
        // The during-call part of the description is added only when prefs exists.
        if (instance.prefs != null) {

            description += ", ";
            description += PreferenceUtils.getPhoneCallShowOverlayButtons(instance.prefs) ? instance.getString(R.string.contentdescription_button_overlaybutton_floatingbuttonduringcall_isenabled)
                    : instance.getString(R.string.contentdescription_button_overlaybutton_floatingbuttonduringcall_isdisabled);
        }
        description += ", ";

        // 1. Find the specific button
        ImageButton btn = instance.findViewById(imageButtonOverlayAlwaysOn);

        // 2. Update its background and description
        btn.setBackgroundResource(drawableId);
        btn.setContentDescription(description);

        // 3. Show / hide service
        if (OverlayButtonHelper.isEnabled(instance)) {
            // Shows the floating overlay when enabled, and stops it otherwise.
            OverlayButtonService.showOverlay(instance);
        } else {
            OverlayButtonService.stopOverlay(instance);
        }

    }

    /**
     * Picks the call record icon and builds its spoken description from the stored flag.
     */
    private static void refreshPhoneCallIcon() {
        if (instance == null) return;

        boolean isEnabled = PhoneCallHelper.isPhoneCallRecordEnabled(instance);

        int drawableId = isEnabled ? autoCallOnIconId : autoCallOffIconId;
        String description;
        // When on, the description lists which call directions are off and then the phone type
        // hint. Example: on, with incoming off and outgoing on, reads on, incoming disabled,
        // select phone type.
        if (isEnabled) {
            String desc1 = instance.getString(R.string.contentdescription_button_phonecallrecord_on);
            String desc2 = instance.getString(R.string.contentdescription_button_phonecallrecord_on2_incomingisdisabled);
            String desc3 = instance.getString(R.string.contentdescription_button_phonecallrecord_on3_outgoingisdisabled);
            String desc4 = instance.getString(R.string.contentdescription_button_phonecallrecord_on4_selectphonetype);
            if (instance.prefs != null) {
                if (!PreferenceUtils.getPhoneCallNewRecordingOnIncoming(instance.prefs))
                    desc1 += ", " + desc2;
                if (!PreferenceUtils.getPhoneCallNewRecordingOnOutgoing(instance.prefs))
                    desc1 += ", " + desc3;
            }
            description = desc1 + ", " + desc4;
        } else {
            description = instance.getString(R.string.contentdescription_button_phonecallrecord_off);
        }
        description += ", ";

        // 1. Find the specific button
        ImageButton btn = instance.findViewById(autoCallRecordButtonId);

        // 2. Update its background and description
        btn.setBackgroundResource(drawableId);
        btn.setContentDescription(description);
    }

    /**
     * Returns whether power controls are allowed in settings, or true with no screen. When they
     * are not allowed, the controls are also switched off, so the icon shows off. showPowerToast
     * uses the result to choose its message.
     */
    private static boolean refreshPowerIcon() {

        if (instance == null) return true;

        boolean isVisible = PreferenceUtils.getPowerButtonControl(instance.prefs);
        // Switching the stored flag off here keeps it from staying on while the button is hidden
        // by settings.
        if (!isVisible) PowerControlSettings.setPowerControlsEnabled(instance, false);

        boolean isEnabled = PowerControlSettings.isPowerControlsEnabled(instance);
        int drawableId = isEnabled ? drawableControlsPowerControlsOn : drawableControlsPowerControlsOff;
        String s = !isVisible ? instance.getString(R.string.contentdescription_powercontrols_offinsettings) :
                isEnabled ? instance.getString(R.string.contentdescription_button_powercontrols_on) :
                        instance.getString(R.string.contentdescription_button_powercontrols_off);
        s += ", ";

        ImageButton btn = instance.findViewById(imageButtonPowerControls);
        btn.setBackgroundResource(drawableId);
        btn.setContentDescription(s);

        // showPowerToast relies on this value, not on the enabled flag.
        return isVisible;
    }

    /**
     * Opens the actions overlay. showSwipeUpHint calls it from the action button.
     */
    private void showHelpOverviewPanel() {

        changedVolume = false;
        changedPitch = false;
        // Only the equalizer flag is set, and the setOverlayVisibility call below matches it in its
        // third position.
        changedEqualizer = true;
        changedNoiseGate = false;
        changedVoiceActivityDetect = false;
        changedVoiceChanger = false;
        changedVocoder = false;
        changedWaveform = false;
        changedPermissions = false;

        setOverlayVisibility(false, false, true,
                false, false, false,
                false, false, false);
    }

    /**
     * Opens the ringtone sub-overlay. openRingtoneActions calls it from the ringtone action.
     */
    private void showHelpPhoneCallPanel() {

        changedVolume = false;
        changedPitch = false;
        changedEqualizer = false;
        changedNoiseGate = true;
        changedVoiceActivityDetect = false;
        changedVoiceChanger = false;
        changedVocoder = false;
        changedWaveform = false;
        changedPermissions = false;

        setOverlayVisibility(false, false, false,
                true, false, false,
                false, false, false);
    }

    /**
     * Opens the effects overlay. handleEffectsButton calls it once effects are on.
     */
    private void showHelpRecordingsPanel() {

        changedVolume = false;
        changedPitch = false;
        changedEqualizer = false;
        changedNoiseGate = false;
        changedVoiceActivityDetect = true;
        changedVoiceChanger = false;
        changedVocoder = false;
        changedWaveform = false;
        changedPermissions = false;

        setOverlayVisibility(false, false, false,
                false, true, false,
                false, false, false);
    }

    // VOLUME BUTTONS

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // With volume button control on, the volume keys are taken on both down and up, so the
        // system volume does not change. Actions happen on release.
        if (PreferenceUtils.getVolumeButtonControl(prefs)) {

            int action = event.getAction();
            switch (action) {
                case KeyEvent.ACTION_DOWN:
                    switch (event.getKeyCode()) {
                        // Down events are only swallowed; the up event decides what happens.
                        case KeyEvent.KEYCODE_VOLUME_UP:
                        case KeyEvent.KEYCODE_VOLUME_DOWN:
                            return true;
                        default:
                            return super.dispatchKeyEvent(event);
                    }

                case KeyEvent.ACTION_UP:
                    switch (event.getKeyCode()) {
                        // Volume up records; getVolumeOnScreenHelp decides the service's flag, as
                        // with the other volume key actions.
                        case KeyEvent.KEYCODE_VOLUME_UP:
                            consumeChangedFlags(false,prefs);

                            MainService.sendRecord(this,
                                    PreferenceUtils.getVolumeOnScreenHelp(prefs));
                            return true;
                        case KeyEvent.KEYCODE_VOLUME_DOWN:
                            // Held 1000 ms or more, measured as event time minus down time, means
                            // stop; shorter toggles pause and record. Example: released 1200 ms
                            // after the press sends stop, and 300 ms sends pause or record.
                            if (event.getEventTime() - event.getDownTime() >= 1000) {
                                // Long Press
                                consumeChangedFlags(false,prefs);

                                MainService.sendStop(this,
                                        PreferenceUtils.getVolumeOnScreenHelp(prefs));
                            } else {
                                // Short Press
                                consumeChangedFlags(false,prefs);

                                MainService.sendPauseOrRecord(this,
                                        PreferenceUtils.getVolumeOnScreenHelp(prefs));
                            }
                            return true;
                        default:
                            return super.dispatchKeyEvent(event);
                    }
                default:
                    return super.dispatchKeyEvent(event);
            }
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onBackPressed() {

        // If an overlay was open, back only closes it and speaks the hiding-buttons toast.
        if (consumeChangedFlags(true,prefs)) return;

        if (PreferenceUtils.getConfirmOnExit(prefs)) {

            // lastSensorTime starts at 0, so the first press after boot shows the toast. Example:
            // presses at 10000 and 11500 ms are 1500 ms apart, so the second press exits.
            long thisEventTime = SystemClock.uptimeMillis();
            long elapsedTime = thisEventTime - lastSensorTime;
            lastSensorTime = thisEventTime;

            // The first press, or one more than 3000 ms after the previous one, only warns.
            if (elapsedTime > 3000) {
                Toast.makeText(this, getString(R.string.toast_pressagaintoexit), Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // If a free trial screen starts, finishing is deferred to the next onResume through
        // finishPending.
        if (FreeTrialStarter.tryStartTrial(this)){

            finishPending = true;
            return;
        }

        // Cleared in case an earlier back left it set, before finishing normally.
        finishPending = false;

        finish();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // LaunchGuard can end this screen before any view or listener exists.
        if (LaunchGuard.shouldFinish(this)) {
            finish();
            return;
        }
        // 0 and 1 are the platform's landscape and portrait orientation constants.
        if (PreferenceUtils.getForceLandscape(this)) {
            setRequestedOrientation(0);
        } else {
            setRequestedOrientation(1);
        }
        // The layout must be inflated before the bind step looks up views by id.
        setContentView(R.layout.activity_main);
        // Feature flags and ratings are set up before the folder and the service objects, and the
        // listeners below are bound after both.
        UtilityStoreShoppingCartActivity.applyFeatureFlags(this, true);
        AppRater.init(this);
        FileLocations.ensureFolder(this, FileLocations.FolderType.RECORDINGS_FOLDER);
        // Creates the service objects before the controllers, and runs SessionManager.init.
        initServices(this);
        // Must run before setupAllButtons, because the listeners capture the prefs field by
        // value at bind time.
        createControllers();
        // Binds every listener once for the life of this screen. Each listener captures the prefs
        // object created just above.
        setupAllButtons(this, prefs);
        ActivityLifecycleHelper.initAds(this);
        ActivityLifecycleHelper2.onActivityCreate(this);
        billingProcessor = UtilityStoreShoppingCartActivity.createBillingProcessor(this);
    }

    @Override
    public void onDestroy() {
        // Drops the service objects, then the components, then the billing processor, all before
        // the superclass destroy.
        releaseResources();
        releaseComponents();
        BillingProcessor processor = billingProcessor;
        if (processor != null) {
            UtilityStoreShoppingCartActivity.releaseBillingProcessor(processor);
            billingProcessor = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 79 is the headset hook button
        if (PreferenceUtils.getHeadsetButtonControl(prefs) && keyCode == 79) {
            // Only the down time is recorded. scheduleDelayedStop compares it later to see whether
            // another press came within the wait.
            lastKeyDownTime = event.getEventTime();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Every key release counts as a click for ClickTracker, including keys not handled here.
        ClickTracker.trackClick(this, prefs);
        if (PreferenceUtils.getHeadsetButtonControl(prefs) && keyCode == 79) {
            long eventTime = event.getEventTime();
            // Double press, long press or single press of the headset button
            if (eventTime - lastKeyUpTime < 800L) {
                // A release within 800 ms of the previous one is a double press, which toggles
                // pause and record. Example: releases at 5000 and 5600 ms are 600 ms apart.
                consumeChangedFlags(false, prefs);
                MainService.sendPauseOrRecord(this, true);
            } else if (eventTime - event.getDownTime() >= 1000L) {
                // Held 1000 ms or more without a recent release: stop.
                consumeChangedFlags(false, prefs);
                MainService.sendStop(this, true);
            } else {
                // A single short press records after 800 ms, unless another key-down arrives in
                // that time.
                scheduleDelayedStop(this, eventTime);
            }
            // Stored for every handled release, so the next one can measure the gap.
            lastKeyUpTime = eventTime;
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onPause() {
        // The timer, sensor and receiver are stopped after the superclass pause, so nothing keeps
        // running while paused.
        super.onPause();
        // The clock and shared handler stop first. Overlays close, the sensor stops, instance is
        // cleared, and service callbacks are removed last.
        stopTimerDisplay();
        consumeChangedFlags(false, prefs);
        stopSensorListening();
        clearActivityInstance();
        unregisterBroadcastReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared so the toggle button gets its delayed focus again on this resume.
        focusRequested = false;
        // Registered before the early returns below, so onPause always has a listener to remove.
        registerBroadcastReceiver();
        // Set by onBackPressed when a trial screen replaced finishing; returning here finishes
        // without refreshing.
        if (finishPending) {
            finishPending = false;
            finish();
            return;
        }
        // The second resume after help was launched. The help animation is shown only while
        // accessibility is off, and the refresh is skipped in that case.
        if (helpPending) {
            helpPending = false;
            if (!AccessibilityChecker.isAccessibilityEnabled(this)) {
                HelpAnimationActivity.show(this, null, true);
                return;
            }
        } else if (AppStartHelp.showStartupHelp(this)) {
            helpPending = true;
            return;
        }
        // Runs only when no finish or help redirect happened. The settings are reloaded first; the
        // refresh comes before the sensor and status updates that read the UI.
        attachComponents();
        // The theme background is applied after the settings reload, so it uses the stored theme
        // index.
        applyAppBackground(this);
        updateRateButton();
        // Passing true skips the toast and the vibration; only the stored flag, the description
        // and the cached sensor lookup are updated.
        updateEarDetectUi(ButtonEarDetectPrefs.isButtonEarDetectEnabled(this), true);
        // Closes any overlays and redraws everything with the reloaded settings. The static parts
        // do nothing yet on this path, because instance is still null here.
        consumeChangedFlags(false, prefs);
        updateOverlayDescriptions();
        refreshRecordingState();
        updateSensorState();
        // instance is set only here, near the end, so the static refreshes in the steps above
        // return early. This call repaints them.
        registerActivityInstance();
        updateRunAppDescriptions();
        // Asks the service to refresh the home screen widgets after the screen is current.
        MainService.sendRefreshWidgets(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The lifecycle helper is told about start and stop separately from create, so it tracks
        // visibility.
        ActivityLifecycleHelper2.registerActivity(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Matches the register call in onStart.
        ActivityLifecycleHelper2.unregisterActivity(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 0 is MotionEvent.ACTION_DOWN, so only the start of a touch counts as a click.
        if (event.getAction() == 0) {
            ClickTracker.trackClick(this, prefs);
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Opens the menu overlay like openMp3Help, passing 0, the platform's short toast length, for
     * the hint.
     */
    private void openMainMenu() {
        enterRecordingState();
        if (AccessibilityChecker.isAccessibilityEnabled(this) && !PreferenceUtils.getTalkbackReduceMessages(prefs)) {
            Toast.makeText(this, getString(R.string.toast_swipe_up_to_find_buttons), 0).show();
        }
    }

    /**
     * Closes overlays with the hiding-buttons toast allowed.
     */
    private void closeMainMenu() {
        consumeChangedFlags(true, prefs);
    }

    /**
     * Opens the ringtone sub-overlay. Its hint says swipe down, unlike the other overlays.
     */
    private void openRingtoneActions() {
        showHelpPhoneCallPanel();
        if (AccessibilityChecker.isAccessibilityEnabled(this) && !PreferenceUtils.getTalkbackReduceMessages(prefs)) {
            Toast.makeText(this, getString(R.string.toast_swipe_down_to_find_buttons), 0).show();
        }
    }

    /**
     * Opens the actions overlay from the action button.
     */
    private void showSwipeUpHint() {
        showHelpOverviewPanel();
        if (AccessibilityChecker.isAccessibilityEnabled(this) && !PreferenceUtils.getTalkbackReduceMessages(prefs)) {
            Toast.makeText(this, getString(R.string.toast_swipe_up_to_find_buttons), 0).show();
        }
    }

    /**
     * Bound to the back buttons of the actions overlay and the ringtone sub-overlay; closes them
     * with the toast allowed.
     */
    private void enableRecordingUiAgain() {
        consumeChangedFlags(true, prefs);
    }

    /**
     * Same flow as the recordings folder, for the cloud folder.
     */
    private void openCloudFolder() {
        consumeChangedFlags(false, prefs);
        String path = FileLocations.getFolder(this, FileLocations.FolderType.CLOUD_FOLDER);
        int mode = PreferenceUtils.getFileManager(prefs);
        if (path == null) {
            FileManagerLauncher.openAppFolder(this, mode);
        } else {
            FileManagerLauncher.openFolder(this, path, mode);
        }
    }

    /**
     * updateEarDetectUi stores false again when ear detection is off in settings or no sensor
     * exists, so the toggle does not always stick. Passing false plays the toast and vibration.
     */
    private void toggleEarDetect() {
        ButtonEarDetectPrefs.setButtonEarDetectEnabled(this, !ButtonEarDetectPrefs.isButtonEarDetectEnabled(this));
        updateEarDetectUi(ButtonEarDetectPrefs.isButtonEarDetectEnabled(this), false);
        consumeChangedFlags(false, prefs);
    }

    private void handleEffectsButton() {
        // First press only switches effects on; later presses open the effects overlay
        if (!ButtonEffectsPrefs.isButtonEffectsEnabled(this)) {
            // The toast reads the new state, so it is shown after the store.
            ButtonEffectsPrefs.setButtonEffectsEnabled(this, true);
            Toast.makeText(this, effectToastMessage(), 0).show();
            consumeChangedFlags(false, prefs);
            return;
        }
        // Effects already on: open the effects overlay with the swipe-up hint.
        showHelpRecordingsPanel();
        if (AccessibilityChecker.isAccessibilityEnabled(this) && !PreferenceUtils.getTalkbackReduceMessages(prefs)) {
            Toast.makeText(this, getString(R.string.toast_swipe_up_to_find_buttons), 0).show();
        }
    }

    private void closeEffectsOverlay() {
        consumeChangedFlags(true, prefs);
    }

    /**
     * Bound to the effects overlay's turn-off button. The overlay closes, and updateEffectButtons
     * then shows the crossed effects icon.
     */
    private void disableSecondaryOption() {
        ButtonEffectsPrefs.setButtonEffectsEnabled(this, false);
        Toast.makeText(this, effectToastMessage(), 0).show();
        consumeChangedFlags(false, prefs);
    }

    /**
     * Bands are indexes 0 to 2. 5 is the flat value that resetAllLevels writes and that
     * updateEffectButtons treats as off. The value is read back for display.
     */
    private void decreaseFirstLevel() {
        EqualizerBands.saveBand(this, 0, EqualizerBands.loadBand(this, 0) - 1);
        showBand0Value(this, true);
    }

    /**
     * Raises band 0 by one and speaks the new value.
     */
    private void increaseFirstLevel() {
        EqualizerBands.saveBand(this, 0, EqualizerBands.loadBand(this, 0) + 1);
        showBand0Value(this, true);
    }

    /**
     * Lowers band 1 by one.
     */
    private void decreaseSecondLevel() {
        EqualizerBands.saveBand(this, 1, EqualizerBands.loadBand(this, 1) - 1);
        showBand1Value(this, true);
    }

    /**
     * Raises band 1 by one.
     */
    private void increaseSecondLevel() {
        EqualizerBands.saveBand(this, 1, EqualizerBands.loadBand(this, 1) + 1);
        showBand1Value(this, true);
    }

    /**
     * Lowers band 2 by one.
     */
    private void decreaseThirdLevel() {
        EqualizerBands.saveBand(this, 2, EqualizerBands.loadBand(this, 2) - 1);
        showBand2Value(this, true);
    }

    /**
     * Raises band 2 by one.
     */
    private void increaseThirdLevel() {
        EqualizerBands.saveBand(this, 2, EqualizerBands.loadBand(this, 2) + 1);
        showBand2Value(this, true);
    }

    /**
     * Bound to the equalizer effect button. It opens the equalizer sub-overlay through
     * enterStoppedState and shows all three band values, with one combined toast.
     */
    private void showResetConfirmation() {
        enterStoppedState();
        showBandValues(this, null);
    }

    /**
     * Bound to the equalizer back button.
     */
    private void closeEqualizerOverlay() {
        consumeChangedFlags(true, prefs);
    }

    /**
     * Sets each band to the flat value 5. The combined toast starts "Reset to".
     */
    private void resetAllLevels() {
        EqualizerBands.saveBand(this, 0, 5);
        EqualizerBands.saveBand(this, 1, 5);
        EqualizerBands.saveBand(this, 2, 5);
        showBandValues(this, "Reset to ");
    }

    /**
     * Bound to the pitch effect button. It opens the pitch sub-overlay through enterPausedState
     * and shows the pitch.
     */
    private void hideMenuOverlay() {
        enterPausedState();
        showPitchValue(this, null);
    }

    /**
     * Bound to the pitch back button; closes overlays.
     */
    private void showMenuOverlay() {
        consumeChangedFlags(true, prefs);
    }

    /**
     * Lowers the pitch by one and shows the value read back.
     */
    private void decrementSavedCount() {
        PitchPrefs.setPitch(this, PitchPrefs.getPitch(this) - 1);
        showPitchValue(this, null);
    }

    /**
     * Called once from setupAllButtons. activity and settings are captured by every listener made
     * here.
     */
    private static void bindRingtoneOverlayListeners(MainActivity activity, PreferenceUtils settings) {
        // One listener shared by the backing button and all nine back buttons; each press closes
        // the overlays.
        android.view.View.OnClickListener ringtoneClickListener = new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {
                ClickTracker.trackClick(activity, settings);
                activity.enableRecordingUiAgain();
            }
        };
        activity.findViewById(imageButtonActionsRingtoneOverlayBackingButton)
                .setOnClickListener(ringtoneClickListener);
        activity.findViewById(imageButtonActionsRingtoneOverlayBackButton1)
                .setOnClickListener(ringtoneClickListener);
        activity.findViewById(imageButtonActionsRingtoneOverlayBackButton2)
                .setOnClickListener(ringtoneClickListener);
        activity.findViewById(imageButtonActionsRingtoneOverlayBackButton3)
                .setOnClickListener(ringtoneClickListener);
        activity.findViewById(imageButtonActionsRingtoneOverlayBackButton4)
                .setOnClickListener(ringtoneClickListener);
        activity.findViewById(imageButtonActionsRingtoneOverlayBackButton5)
                .setOnClickListener(ringtoneClickListener);
        activity.findViewById(imageButtonActionsRingtoneOverlayBackButton6)
                .setOnClickListener(ringtoneClickListener);
        activity.findViewById(imageButtonActionsRingtoneOverlayBackButton7)
                .setOnClickListener(ringtoneClickListener);
        activity.findViewById(imageButtonActionsRingtoneOverlayBackButton8)
                .setOnClickListener(ringtoneClickListener);
        activity.findViewById(imageButtonActionsRingtoneOverlayBackButton9)
                .setOnClickListener(ringtoneClickListener);

        // Each choice first closes overlays and then needs write-settings permission before the
        // confirmation dialog.
        activity.findViewById(buttonActionsRingtoneRingtone)
                .setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View view) {
                        ClickTracker.trackClick(activity, settings);
                        activity.consumeChangedFlags(false, settings);
                        // Without write-settings permission the click ends here, with no dialog.
                        if (!PermissionsActivity_for_AmazingMP3Recorder.checkWriteSettings(activity, true)) {
                            return;
                        }
                        MainActivity.showSetAsDialog(activity, RingtoneHelper.RingtoneType.RINGTONES);
                    }
                });
        activity.findViewById(buttonActionsRingtoneNotification)
                .setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View view) {
                        ClickTracker.trackClick(activity, settings);
                        activity.consumeChangedFlags(false, settings);
                        if (!PermissionsActivity_for_AmazingMP3Recorder.checkWriteSettings(activity, true)) {
                            return;
                        }
                        MainActivity.showSetAsDialog(activity, RingtoneHelper.RingtoneType.NOTIFICATIONS);
                    }
                });
        activity.findViewById(alarmButtonId)
                .setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View view) {
                        ClickTracker.trackClick(activity, settings);
                        activity.consumeChangedFlags(false, settings);
                        if (!PermissionsActivity_for_AmazingMP3Recorder.checkWriteSettings(activity, true)) {
                            return;
                        }
                        MainActivity.showSetAsDialog(activity, RingtoneHelper.RingtoneType.ALARMS);
                    }
                });
    }

    /**
     * Called once from setupAllButtons; it binds the effects overlay and its four sub-overlays.
     */
    private static void bindEffectsOverlayListeners(MainActivity activity, PreferenceUtils settings) {
        // One listener shared by the backing button and the six back buttons of the effects
        // overlay.
        android.view.View.OnClickListener effectsClickListener = new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {
                ClickTracker.trackClick(activity, settings);
                activity.closeEffectsOverlay();
            }
        };
        activity.findViewById(effectsOverlayBackingButtonId)
                .setOnClickListener(effectsClickListener);
        activity.findViewById(effectsOverlayBackButton1Id)
                .setOnClickListener(effectsClickListener);
        activity.findViewById(effectsOverlayBackButton2Id)
                .setOnClickListener(effectsClickListener);
        activity.findViewById(effectsOverlayBackButton3Id)
                .setOnClickListener(effectsClickListener);
        activity.findViewById(imageButtonEffectsOverlayBackButton4)
                .setOnClickListener(effectsClickListener);
        activity.findViewById(imageButtonEffectsOverlayBackButton5)
                .setOnClickListener(effectsClickListener);
        activity.findViewById(imageButtonEffectsOverlayBackButton6)
                .setOnClickListener(effectsClickListener);

        // Switches effects off and closes the overlay.
        activity.findViewById(imageButtonEffectsTurnOff)
                .setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View view) {
                        ClickTracker.trackClick(activity, settings);
                        activity.disableSecondaryOption();
                    }
                });

        // The volume button opens its sub-overlay, and the four buttons below change the gain and
        // speak it.
        activity.findViewById(effectsVolumeButtonId)
                .setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View view) {
                        ClickTracker.trackClick(activity, settings);
                        activity.refreshPhoneCallDisplay();
                    }
                });
        activity.findViewById(imageButtonEffectsVolumeOverlayBackButton)
                .setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View view) {
                        ClickTracker.trackClick(activity, settings);
                        activity.applyPhoneCallSettings();
                    }
                });
        activity.findViewById(imageButtonEffectsVolumeUp)
                .setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View view) {
                        ClickTracker.trackClick(activity, settings);
                        activity.incrementCounterThree();
                    }
                });
        activity.findViewById(imageButtonEffectsVolumeDown)
                .setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View view) {
                        ClickTracker.trackClick(activity, settings);
                        activity.decrementCounterThree();
                    }
                });
        activity.findViewById(buttonEffectsVolumeReset)
                .setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View view) {
                        ClickTracker.trackClick(activity, settings);
                        activity.resetCounterThree();
                    }
                });

        // The pitch button opens its sub-overlay; up, down and reset follow.
        activity.findViewById(effectsPitchButtonId)
                .setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View view) {
                        ClickTracker.trackClick(activity, settings);
                        activity.hideMenuOverlay();
                    }
                });
        activity.findViewById(imageButtonEffectsPitchOverlayBackButton)
                .setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View view) {
                        ClickTracker.trackClick(activity, settings);
                        activity.showMenuOverlay();
                    }
                });
        activity.findViewById(imageButtonEffectsPitchUp)
                .setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View view) {
                        ClickTracker.trackClick(activity, settings);
                        activity.incrementPitch();
                    }
                });
        activity.findViewById(imageButtonEffectsPitchDown)
                .setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View view) {
                        ClickTracker.trackClick(activity, settings);
                        activity.decrementSavedCount();
                    }
                });
        activity.findViewById(buttonEffectsPitchReset)
                .setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View view) {
                        ClickTracker.trackClick(activity, settings);
                        activity.resetPitch();
                    }
                });

        // ActionGuard can block opening the equalizer; the other effect buttons in this method
        // have no such check.
        activity.findViewById(effectsEqualizerButtonId)
                .setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View view) {
                        ClickTracker.trackClick(activity, settings);
                        if (ActionGuard.isLocked(activity)) {
                            return;
                        }
                        activity.showResetConfirmation();
                    }
                });
        activity.findViewById(imageButtonEffectsEqualizerOverlayBackButton)
                .setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View view) {
                        ClickTracker.trackClick(activity, settings);
                        activity.closeEqualizerOverlay();
                    }
                });
        activity.findViewById(imageButtonEffectsEqualizerBand0Up)
                .setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View view) {
                        ClickTracker.trackClick(activity, settings);
                        activity.increaseFirstLevel();
                    }
                });
        activity.findViewById(imageButtonEffectsEqualizerBand0Down)
                .setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View view) {
                        ClickTracker.trackClick(activity, settings);
                        activity.decreaseFirstLevel();
                    }
                });
        activity.findViewById(imageButtonEffectsEqualizerBand1Up)
                .setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View view) {
                        ClickTracker.trackClick(activity, settings);
                        activity.increaseSecondLevel();
                    }
                });
        activity.findViewById(imageButtonEffectsEqualizerBand1Down)
                .setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View view) {
                        ClickTracker.trackClick(activity, settings);
                        activity.decreaseSecondLevel();
                    }
                });
        activity.findViewById(imageButtonEffectsEqualizerBand2Up)
                .setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View view) {
                        ClickTracker.trackClick(activity, settings);
                        activity.increaseThirdLevel();
                    }
                });
        activity.findViewById(imageButtonEffectsEqualizerBand2Down)
                .setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View view) {
                        ClickTracker.trackClick(activity, settings);
                        activity.decreaseThirdLevel();
                    }
                });
        activity.findViewById(buttonEffectsEqualizerReset)
                .setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View view) {
                        ClickTracker.trackClick(activity, settings);
                        activity.resetAllLevels();
                    }
                });

        // The vocode back button and the vocode button close and open the vocode sub-overlay,
        // which holds the carrier list.
        activity.findViewById(imageButtonEffectsVocodeOverlayBackButton)
                .setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View view) {
                        ClickTracker.trackClick(activity, settings);
                        activity.applyOverviewSettings();
                    }
                });
        activity.findViewById(effectsVocodeButtonId)
                .setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View view) {
                        ClickTracker.trackClick(activity, settings);
                        activity.refreshOverviewDisplay();
                    }
                });
        activity.findViewById(imageButtonEffectsVocodeUp)
                .setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View view) {
                        ClickTracker.trackClick(activity, settings);
                        activity.incrementVocodeLevel();
                    }
                });
        activity.findViewById(imageButtonEffectsVocodeDown)
                .setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View view) {
                        ClickTracker.trackClick(activity, settings);
                        activity.decrementVocodeLevel();
                    }
                });
        activity.findViewById(buttonEffectsVocodeReset)
                .setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View view) {
                        ClickTracker.trackClick(activity, settings);
                        activity.resetVocodeLevel();
                    }
                });

        // Overlays close first, then the dialog shows. When it is dismissed the effect icons are
        // redrawn, so a changed threshold shows its border.
        activity.findViewById(effectsNoiseGateButtonId)
                .setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View view) {
                        ClickTracker.trackClick(activity, settings);
                        activity.consumeChangedFlags(false, settings);
                        // A null dialog means nothing was shown, so no dismiss listener is
                        // attached.
                        android.app.Dialog dialog = EffectsNoiseGateDialog.createAndShow(activity);
                        if (dialog != null) {
                            dialog.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(android.content.DialogInterface dialogInterface) {
                                    activity.updateEffectButtons();
                                }
                            });
                        }
                    }
                });
        // Same pattern for voice activity detection: close overlays, show the dialog, redraw the
        // icons on dismiss.
        activity.findViewById(effectsVadId)
                .setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View view) {
                        ClickTracker.trackClick(activity, settings);
                        activity.consumeChangedFlags(false, settings);
                        android.app.Dialog dialog = VoiceActivityDetectDialog.createDialog(activity);
                        if (dialog != null) {
                            dialog.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(android.content.DialogInterface dialogInterface) {
                                    activity.updateEffectButtons();
                                }
                            });
                        }
                    }
                });
        // The voice changer and waveform choosers are separate activities. No overlay is closed
        // first, and the icons are redrawn when this screen resumes.
        activity.findViewById(effectsVoiceChangerButtonId)
                .setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View view) {
                        ClickTracker.trackClick(activity, settings);
                        UtilityChooseEffectsVoiceChangerActivity.launch(activity);
                    }
                });
        activity.findViewById(effectsWaveformButtonId)
                .setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View view) {
                        ClickTracker.trackClick(activity, settings);
                        UtilityChooseEffectsWaveformActivity.launch(activity);
                    }
                });
    }
	boolean startupDone = false;
	boolean resumedOnce = false;
	boolean menuVisible = false;
	boolean helpMenuVisible = false;
	boolean refreshPending = false;

	/** Wires up all main layout button listeners for the given PreferenceUtils instance. */
	private static void bindMainButtons(final MainActivity mainActivity, final PreferenceUtils adb_note_prefs_primary) {
		// Opens the menu overlay through openMp3Help; this button has no ActionGuard check.
		mainActivity.findViewById(menuButtonId).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v)
			{
				// Every handler calls trackClick first, before any check or action; keep that
				// order in new handlers.
				ClickTracker.trackClick(mainActivity, adb_note_prefs_primary);
				mainActivity.openMp3Help();
			}
		});

		// Opens the permissions screen directly, with no guard.
		mainActivity.findViewById(imageButtonPermissions).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v)
			{
				ClickTracker.trackClick(mainActivity, adb_note_prefs_primary);
				PermissionsActivity_for_AmazingMP3Recorder.launchDefault(mainActivity);
			}
		});

		// Guarded by ActionGuard. The first press switches effects on, and later presses open the
		// overlay.
		mainActivity.findViewById(effectsButton).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v)
			{
				ClickTracker.trackClick(mainActivity, adb_note_prefs_primary);
				if (ActionGuard.isLocked(mainActivity)) {
					return;
				}

				mainActivity.handleEffectsButton();
			}
		});

		// Toggles ear detection, then closes overlays, which redraws the ear detect icon.
		mainActivity.findViewById(earDetectButtonId).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v)
			{
				ClickTracker.trackClick(mainActivity, adb_note_prefs_primary);
				if (ActionGuard.isLocked(mainActivity)) {
					return;
				}

				mainActivity.toggleEarDetect();
			}
		});

		// The toggle is done by the service. It calls back onPowerControlsToggled, which refreshes
		// the icon and shows the toasts.
		mainActivity.findViewById(imageButtonPowerControls).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v)
			{
				ClickTracker.trackClick(mainActivity, adb_note_prefs_primary);
				if (ActionGuard.isLocked(mainActivity)) {
					return;
				}

				// Overlays close even if the permission check below then stops the click.
				mainActivity.consumeChangedFlags(false, adb_note_prefs_primary);
				if (!PermissionsActivity_for_AmazingMP3Recorder.checkRecorderPermissions(mainActivity, true)) {
					return;
				}

				MainService.sendPowerControlsToggle(mainActivity);
			}
		});

		// The service performs the toggle, and the icon and toast follow through the
		// onAlwaysOnToggled callback.
		mainActivity.findViewById(imageButtonNotificationAlwaysOn).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v)
			{
				ClickTracker.trackClick(mainActivity, adb_note_prefs_primary);
				if (ActionGuard.isLocked(mainActivity)) {
					return;
				}

				mainActivity.consumeChangedFlags(false, adb_note_prefs_primary);
				MainService.sendAlwaysOnToggle(mainActivity);
			}
		});

		// Unlike the other toggles this one is flipped locally, and only after both permission
		// checks pass.
		mainActivity.findViewById(imageButtonOverlayAlwaysOn).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v)
			{
				ClickTracker.trackClick(mainActivity, adb_note_prefs_primary);
				if (ActionGuard.isLocked(mainActivity)) {
					return;
				}

				mainActivity.consumeChangedFlags(false, adb_note_prefs_primary);

				boolean mandatoryPermissionsGranted = PermissionsActivity_for_AmazingMP3Recorder.checkCallRecorderPermissions(mainActivity, true);
				// The overlay permission is checked only after the call-recorder permissions pass,
				// so at most one permission request is made per click.
				boolean optionalPermissionsGranted = (mandatoryPermissionsGranted ? PermissionsActivity_for_AmazingMP3Recorder.checkOverlayPermission(mainActivity, true) : false);

				if (optionalPermissionsGranted) {
					mainActivity.toggleNotificationAlwaysOn();
				}
			}
		});

		// Same permission pair as the overlay button, but the service does the toggle and reports
		// through onPhoneCallRecordToggled.
		mainActivity.findViewById(autoCallRecordButtonId).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v)
			{
				ClickTracker.trackClick(mainActivity, adb_note_prefs_primary);
				if (ActionGuard.isLocked(mainActivity)) {
					return;
				}

				mainActivity.consumeChangedFlags(false, adb_note_prefs_primary);

				boolean mandatoryPermissionsGranted = PermissionsActivity_for_AmazingMP3Recorder.checkCallRecorderPermissions(mainActivity, true);

				boolean optionalPermissionsGranted = (mandatoryPermissionsGranted ? PermissionsActivity_for_AmazingMP3Recorder.checkOverlayPermission(mainActivity, true) : false);

				if (optionalPermissionsGranted) {
					MainService.sendPhoneCallRecordToggle(mainActivity);
				}
			}
		});

		// Stops the rate animation and closes overlays before any prompt appears.
		mainActivity.findViewById(rateButtonId).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v)
			{
				ClickTracker.trackClick(mainActivity, adb_note_prefs_primary);
				mainActivity.hideRateAnimation();
				mainActivity.consumeChangedFlags(false, adb_note_prefs_primary);

				// With accessibility on, the store page is opened at once instead of showing the
				// rate prompt.
				if (AccessibilityChecker.isAccessibilityEnabled(mainActivity)) {
					AppRater.rateApp(mainActivity, true);
				} else {
					HelpLauncher.showAsktoSurveyBeforeRate(mainActivity);
				}
			}
		});
	}

	/** Wires up all help-page layout button listeners for the given PreferenceUtils instance. */
	private static void bindHelpButtons(final MainActivity mainActivity, final PreferenceUtils adb_note_prefs_primary) {
		// One listener shared by the help overlay's backing button and its four back buttons.
		View.OnClickListener clickBackListener = new View.OnClickListener() {
			@Override public void onClick(View v)
			{
				ClickTracker.trackClick(mainActivity, adb_note_prefs_primary);
				mainActivity.applyPhoneCallHelpSettings();
			}
		};

		mainActivity.findViewById(imageButtonMenuHelpOverlayBackingButton).setOnClickListener(clickBackListener);
		mainActivity.findViewById(imageButtonMenuHelpOverlayBackButton1).setOnClickListener(clickBackListener);
		mainActivity.findViewById(imageButtonMenuHelpOverlayBackButton2).setOnClickListener(clickBackListener);
		mainActivity.findViewById(imageButtonMenuHelpOverlayBackButton3).setOnClickListener(clickBackListener);
		mainActivity.findViewById(imageButtonMenuHelpOverlayBackButton4).setOnClickListener(clickBackListener);

		mainActivity.findViewById(buttonMenuHelpWhatsNew).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v)
			{
				ClickTracker.trackClick(mainActivity, adb_note_prefs_primary);
				HelpLauncher.showWhatsNewHelp(mainActivity, R.layout.activity_help_view_flipper_helpwhatsnew);
			}
		});

		// The MP3 help entry opens the compression type chooser with argument 1, not a help
		// layout.
		mainActivity.findViewById(buttonMenuHelpMp3).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v)
			{
				ClickTracker.trackClick(mainActivity, adb_note_prefs_primary);
				UtilityChooseCompressTypesActivity.launch(mainActivity, 1);
			}
		});

		mainActivity.findViewById(buttonMenuHelpPhoneCallRecorder).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v)
			{
				ClickTracker.trackClick(mainActivity, adb_note_prefs_primary);
				HelpLauncher.showPhoneCallRecorderHelp(mainActivity, R.layout.activity_help_view_flipper_helpphonecallrecorder);
			}
		});

		mainActivity.findViewById(buttonMenuHelpCloud).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v)
			{
				ClickTracker.trackClick(mainActivity, adb_note_prefs_primary);
				HelpLauncher.showCloudFolderHelp(mainActivity, R.layout.activity_help_view_flipper_helpcloud);
			}
		});

		mainActivity.findViewById(buttonMenuHelpGaming).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v)
			{
				ClickTracker.trackClick(mainActivity, adb_note_prefs_primary);
				HelpLauncher.showHelp(mainActivity, R.layout.activity_help_view_flipper_helpgaming);
			}
		});

		mainActivity.findViewById(buttonMenuHelpCosplay).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v)
			{
				ClickTracker.trackClick(mainActivity, adb_note_prefs_primary);
				HelpLauncher.showHelp(mainActivity, R.layout.activity_help_view_flipper_helpcosplay);
			}
		});

		mainActivity.findViewById(buttonMenuHelpBatteryOptimizers).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v)
			{
				ClickTracker.trackClick(mainActivity, adb_note_prefs_primary);
				HelpLauncher.showHelp(mainActivity, R.layout.activity_help_view_flipper_helpbatteryoptimizers);
			}
		});

		mainActivity.findViewById(buttonMenuHelpStereoRecording).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v)
			{
				ClickTracker.trackClick(mainActivity, adb_note_prefs_primary);
				HelpLauncher.showHelp(mainActivity, R.layout.activity_help_view_flipper_helpstereorecording);
			}
		});

		mainActivity.findViewById(buttonMenuHelpEffects).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v)
			{
				ClickTracker.trackClick(mainActivity, adb_note_prefs_primary);
				HelpLauncher.showHelp(mainActivity, R.layout.activity_help_view_flipper_helpeffects);
			}
		});

		// The third argument is false with accessibility on and true otherwise.
		mainActivity.findViewById(buttonMenuHelpAnimations).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v)
			{
				ClickTracker.trackClick(mainActivity, adb_note_prefs_primary);

				if (AccessibilityChecker.isAccessibilityEnabled(mainActivity)) {
					HelpAnimationActivity.start(mainActivity, null, false);
				} else {
					HelpAnimationActivity.start(mainActivity, null, true);
				}
			}
		});

		mainActivity.findViewById(buttonMenuHelpOverview).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v)
			{
				ClickTracker.trackClick(mainActivity, adb_note_prefs_primary);
				HelpLauncher.showBasicHelp(mainActivity, R.layout.activity_help_view_flipper_helpoverview);
			}
		});

		mainActivity.findViewById(buttonMenuHelpControls).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v)
			{
				ClickTracker.trackClick(mainActivity, adb_note_prefs_primary);
				HelpLauncher.showBasicHelp(mainActivity, R.layout.activity_help_view_flipper_helpcontrols);
			}
		});

		mainActivity.findViewById(buttonMenuHelpRecordingsFolder).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v)
			{
				ClickTracker.trackClick(mainActivity, adb_note_prefs_primary);
				HelpLauncher.showBasicHelp(mainActivity, R.layout.activity_help_view_flipper_helpfolder);
			}
		});

		mainActivity.findViewById(buttonMenuHelpFaq).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v)
			{
				ClickTracker.trackClick(mainActivity, adb_note_prefs_primary);
				HelpLauncher.showFaqHelp(mainActivity, R.layout.activity_help_view_flipper_helpfaq);
			}
		});

		mainActivity.findViewById(buttonMenuHelpPermissions).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v)
			{
				ClickTracker.trackClick(mainActivity, adb_note_prefs_primary);
				PermissionsActivity_for_AmazingMP3Recorder.launchDefault(mainActivity);
			}
		});

		mainActivity.findViewById(buttonMenuHelpForBlindUsers).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v)
			{
				ClickTracker.trackClick(mainActivity, adb_note_prefs_primary);
				HelpLauncher.showBlindUsersHelp(mainActivity, R.layout.activity_help_view_flipper_helpblind);
			}
		});

		// Sends feedback directly from the help overlay, with no prompt.
		mainActivity.findViewById(buttonMenuHelpEmailFeedback).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v)
			{
				ClickTracker.trackClick(mainActivity, adb_note_prefs_primary);
				AudioGain.sendFeedback(mainActivity);
			}
		});
	}

	/** Wires up all menu layout button listeners for the given PreferenceUtils instance. */
	private static void bindMenuButtons(final MainActivity mainActivity, final PreferenceUtils adb_note_prefs_primary) {
		// One listener shared by the menu overlay's backing button and its four back buttons.
		View.OnClickListener clickBackListener = new View.OnClickListener() {
			@Override public void onClick(View v)
			{
				ClickTracker.trackClick(mainActivity, adb_note_prefs_primary);
				mainActivity.applyMp3Settings();
			}
		};

		mainActivity.findViewById(imageButtonMenuOverlayBackingButton).setOnClickListener(clickBackListener);
		mainActivity.findViewById(imageButtonMenuOverlayBackButton1).setOnClickListener(clickBackListener);
		mainActivity.findViewById(imageButtonMenuOverlayBackButton2).setOnClickListener(clickBackListener);
		mainActivity.findViewById(imageButtonMenuOverlayBackButton3).setOnClickListener(clickBackListener);
		mainActivity.findViewById(imageButtonMenuOverlayBackButton4).setOnClickListener(clickBackListener);

		mainActivity.findViewById(imageButtonMenuSettings).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v)
			{
				ClickTracker.trackClick(mainActivity, adb_note_prefs_primary);
				PreferenceUtils.openSettings(mainActivity, null);
			}
		});

		// Passes the prefs object captured in onCreate to the reset dialog.
		mainActivity.findViewById(imageButtonMenuResetSettings).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v)
			{
				ClickTracker.trackClick(mainActivity, adb_note_prefs_primary);
				PreferenceUtils.showResetSettingsDialog(mainActivity, adb_note_prefs_primary, false);
			}
		});

		mainActivity.findViewById(imageButtonMenuHelp).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v)
			{
				ClickTracker.trackClick(mainActivity, adb_note_prefs_primary);
				mainActivity.openPhoneCallHelp();
			}
		});

		mainActivity.findViewById(imageButtonMenuThemes).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v)
			{
				ClickTracker.trackClick(mainActivity, adb_note_prefs_primary);
				UtilityChooseThemeActivity.launch(mainActivity);
			}
		});

		mainActivity.findViewById(menuStoreButtonId).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v)
			{
				ClickTracker.trackClick(mainActivity, adb_note_prefs_primary);
				UtilityStoreShoppingCartActivity.openShoppingCart(mainActivity);
			}
		});

		// One listener shared by both donate buttons.
		View.OnClickListener clickDonateListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ClickTracker.trackClick(mainActivity, adb_note_prefs_primary);
				UtilityStoreShoppingCartActivity.openDonateScreen(mainActivity);
			}
		};

		mainActivity.findViewById(imageButtonMenuDonate).setOnClickListener(clickDonateListener);
		mainActivity.findViewById(imageButtonMenuDonate2).setOnClickListener(clickDonateListener);

		mainActivity.findViewById(imageButtonMenuRate).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v)
			{
				ClickTracker.trackClick(mainActivity, adb_note_prefs_primary);

				// With accessibility on, the store page is opened at once instead of the rate
				// options.
				if (AccessibilityChecker.isAccessibilityEnabled(mainActivity)) {
					AppRater.rateApp(mainActivity, true);
				} else {
					HelpLauncher.showAsktoRate(mainActivity);
				}
			}
		});

		mainActivity.findViewById(imageButtonMenuOurApps).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v)
			{
				ClickTracker.trackClick(mainActivity, adb_note_prefs_primary);
				PlayStoreHelper.openPublisherPage(mainActivity);
			}
		});

		mainActivity.findViewById(imageButtonMenuEmailFeedback).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v)
			{
				ClickTracker.trackClick(mainActivity, adb_note_prefs_primary);

				if (AccessibilityChecker.isAccessibilityEnabled(mainActivity)) {
					AudioGain.sendFeedback(mainActivity);
				} else {
					HelpLauncher.showAsktoEmailFeedback(mainActivity);
				}
			}
		});

		// couldNotOpenUrl stays true when the string is null or when openUrl fails; either way a
		// long toast reports it.
		mainActivity.findViewById(imageButtonWebsite).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v)
			{
				ClickTracker.trackClick(mainActivity, adb_note_prefs_primary);

				boolean couldNotOpenUrl = true;
				String urlString = mainActivity.getString(R.string.url_menu_website_button);
				if (urlString != null) {
					couldNotOpenUrl = !ResourceIds.openUrl(mainActivity, urlString);
				}

				if (couldNotOpenUrl) {
					Toast.makeText(mainActivity, mainActivity.getString(R.string.url_menu_website_couldnotopen), Toast.LENGTH_LONG).show();
				}
			}
		});

		// The share button starts ActivityHelper and the like button stops it.
		mainActivity.findViewById(menuFacebookShareButtonId).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v)
			{
				ClickTracker.trackClick(mainActivity, adb_note_prefs_primary);
				mainActivity.startHelper();
			}
		});

		mainActivity.findViewById(menuFacebookLikeButtonId).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v)
			{
				ClickTracker.trackClick(mainActivity, adb_note_prefs_primary);
				mainActivity.stopHelper();
			}
		});

		mainActivity.findViewById(imageButtonMenuAbout).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v)
			{
				ClickTracker.trackClick(mainActivity, adb_note_prefs_primary);
				Point weh = PrefsListenerHelper.getDisplaySize(mainActivity);
				int ww = weh.x;
				int wh = weh.y;
				PrefsListenerHelper.refreshDisplay(mainActivity);
				String versionNumberString = AccessibilityReport.getAppVersionName(mainActivity);
				String usermsg = "Version: " + versionNumberString;
				// Shows the app version in a long toast after 1000 ms, once PrefsListenerHelper
				// has refreshed the display.
				ToastHelper.showDelayedToast(mainActivity, usermsg, Toast.LENGTH_LONG, 1000L);
			}
		});
	}

	/** Wires up all action, folder and app slot button listeners for the given PreferenceUtils instance. */
	private static void bindModeButtons(final MainActivity mainActivity, final PreferenceUtils adb_note_prefs_primary) {
		// When the action is not blocked, clicking it opens the actions overlay with the swipe-up hint.
		mainActivity.findViewById(actionId).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v)
			{
				// Guarded by ActionGuard; an unguarded click opens the actions overlay.
				ClickTracker.trackClick(mainActivity, adb_note_prefs_primary);
				if (ActionGuard.isLocked(mainActivity)) {
					return;
				}

				mainActivity.showSwipeUpHint();
			}
		});

		// The folder buttons need ActionGuard to allow the click and the recorder permissions to
		// pass before the file manager opens.
		mainActivity.findViewById(folderButtonId).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v)
			{
				ClickTracker.trackClick(mainActivity, adb_note_prefs_primary);
				if (ActionGuard.isLocked(mainActivity)) {
					return;
				}

				if (!PermissionsActivity_for_AmazingMP3Recorder.checkRecorderPermissions(mainActivity, true)) {
					return;
				}

				mainActivity.openRecordingsFolder();
			}
		});

		mainActivity.findViewById(cloudFolderButtonId).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v)
			{
				ClickTracker.trackClick(mainActivity, adb_note_prefs_primary);
				if (ActionGuard.isLocked(mainActivity)) {
					return;
				}

				if (!PermissionsActivity_for_AmazingMP3Recorder.checkRecorderPermissions(mainActivity, true)) {
					return;
				}

				mainActivity.openCloudFolder();
			}
		});

		// The phone call folder needs the call-recorder permissions and then the overlay
		// permission, like the overlay and call record toggles.
		mainActivity.findViewById(imageButtonPhoneCallFolder).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v)
			{
				ClickTracker.trackClick(mainActivity, adb_note_prefs_primary);
				if (ActionGuard.isLocked(mainActivity)) {
					return;
				}

				boolean mandatoryPermissionsGranted = PermissionsActivity_for_AmazingMP3Recorder.checkCallRecorderPermissions(mainActivity, true);

				boolean optionalPermissionsGranted = (mandatoryPermissionsGranted ? PermissionsActivity_for_AmazingMP3Recorder.checkOverlayPermission(mainActivity, true) : false);

				if (optionalPermissionsGranted) {
					mainActivity.openPhoneCallRecordingsFolder();
				}
			}
		});

		// The three app slot buttons differ only in the slot number passed to runAppSlot.
		mainActivity.findViewById(app1ButtonId).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v)
			{
				ClickTracker.trackClick(mainActivity, adb_note_prefs_primary);
				if (ActionGuard.isLocked(mainActivity)) {
					return;
				}

				mainActivity.runAppSlot(1);
			}
		});

		mainActivity.findViewById(app2ButtonId).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v)
			{
				ClickTracker.trackClick(mainActivity, adb_note_prefs_primary);
				if (ActionGuard.isLocked(mainActivity)) {
					return;
				}

				mainActivity.runAppSlot(2);
			}
		});

		mainActivity.findViewById(app3ButtonId).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v)
			{
				ClickTracker.trackClick(mainActivity, adb_note_prefs_primary);
				if (ActionGuard.isLocked(mainActivity)) {
					return;
				}

				mainActivity.runAppSlot(3);
			}
		});
	}

	/**
	 * Asks the user to confirm discarding the current recording. If nothing has been
	 * recorded yet, a message is shown instead.
	 */
	private static void confirmDiscard(final Context context)
	{
		// Two early exits: no stored last file is reported through the service's message channel,
		// and a stored name whose file is gone is reported through showToast.
		if (RecorderPrefs.isRecentFileEmpty(context)) {
			// SHOW "YOU HAVEN'T RECORDED ANYTHING YET"
			RecorderIntents voiceEffectsForRecordingBehaviour = RecorderApplication.voiceEffectsOf(context);
			if (voiceEffectsForRecordingBehaviour != null) {
				voiceEffectsForRecordingBehaviour.showMessage(context.getString(R.string.primary_usermsg_discardfile_record_something_first));
			}

			return;
		}

		// SHOW DISCARD FILE DIALOG
		final String fileName = RecorderPrefs.getRecentFileName(context);

		// The stored name may point to a file that is no longer there, so its existence is checked
		// before offering to discard it.
		if (!FileUtils.exists2(fileName)) {
			showToast(context.getString(R.string.primary_usermsg_discardfile_record_something_first));
			return;
		}

		String titleString = context.getText(R.string.primary_usermsg_discardfile_discard).toString();

		// The dialog carries an empty FrameLayout as its view, so only the title and the two
		// buttons show.
		FrameLayout view  = new FrameLayout(context);
		AlertDialog.Builder builder = DialogHelper.createBuilder(context);
		builder.setView(view);
		builder.setTitle(titleString);
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which)
			{
				// no need to do anything here because we set this onClick listener again below to prevent dialog committing
			}
		});

		builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

		// create and show must come before getButton, which has no button to return until the
		// dialog is shown.
		final AlertDialog dialog = builder.create();
		dialog.show();

		//overrides the positiveButton onClick listener so we can intercept the commit
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				// The file is checked again at confirm time, since it may have gone while the
				// dialog was open. Code 5 asks the service to stop and discard; the result comes
				// back through handleMenuAction.
				if (!FileUtils.exists2(fileName)) {
					RecorderIntents voiceEffectsForRecordingBehaviour = RecorderApplication.voiceEffectsOf(context);
					if (voiceEffectsForRecordingBehaviour != null) {
						voiceEffectsForRecordingBehaviour.showMessage(context.getString(R.string.primary_usermsg_discardfile_record_something_first));
					}
				} else {
					MainService.sendStopAndMore(context, 5, fileName, null);
				}

				// Dismissed in both branches, unlike the rename dialog, which stays open on a bad
				// name.
				dialog.dismiss();
			}
		});
	}

    /**
     * Must run after setContentView and createControllers. Every listener captures the settings
     * passed here.
     */
    private static void setupAllButtons(MainActivity activity, PreferenceUtils settings) {
        bindControlButtons(activity, settings);
        bindEffectsOverlayListeners(activity, settings);
        bindMainButtons(activity, settings);
        bindHelpButtons(activity, settings);
        bindMenuButtons(activity, settings);
        bindModeButtons(activity, settings);
        bindActionsOverlayListeners(activity, settings);
        bindRingtoneOverlayListeners(activity, settings);
    }

    /**
     * The file manager's label fills the %s of the chosen string, formatted with Locale.US so the
     * result does not depend on the device locale.
     */
    private void updateCallFolderDescription() {
		View v = findViewById(imageButtonPhoneCallFolder);
        String s = PathFormatter.getAppLabel(PreferenceUtils.getFileManager(prefs));
        v.setContentDescription(String.format(
        		Locale.US, 
        		(PreferenceUtils.getTalkbackReduceMessages(prefs) ? 
        				getString(R.string.contentdescription_phonecallfolder_thisrunsthefilemanager_reduce1) :
        					getString(R.string.contentdescription_phonecallfolder_thisrunsthefilemanager)), s));
    }
    
    /**
     * The only assignment of STOPPED outside the field's default.
     */
    private void setStopped() {
		recordState = RecordState.STOPPED;
	}

    /**
     * Takes the record state over from the service, so ear detect and the click sounds follow it.
     */
    private void refreshRecordingState() {
        // Maps the service's four states onto the screen's four.
        if (MainService.state == MainService.RecorderState.RECORDING) {
            recordState = RecordState.RECORDING;
        } else if (MainService.state == MainService.RecorderState.RECORDING_PAUSED) {
            recordState = RecordState.PAUSED;
        } else if (MainService.state == MainService.RecorderState.PLAYING) {
            recordState = RecordState.PLAYING;
        } else {
            // Any other service state counts as stopped.
            setStopped();
        }
    }
    
    /**
     * Returns with no prefs, since every setting read needs it. Each control follows its own show
     * setting.
     */
    private void updateButtonVisibility() {
		if (prefs == null) {
			return;
		}

		{
            // The record settings indicator row is hidden as INVISIBLE and keeps its space.
            View v = findViewById(indicatorsLayoutId);
            {
            	if (!PreferenceUtils.getShowIndicatorRecordSettingsButton(prefs)) {
            		v.setVisibility(View.INVISIBLE);
            	}
            	else {
            		v.setVisibility(View.VISIBLE);
            	}
            }
		}

		{
            // The gestures view uses GONE, so hiding it frees its space.
            View v = findViewById(drawView);
            {
            	if (!PreferenceUtils.getShowGesturesOverlay(prefs)) {
            		v.setVisibility(View.GONE);
            	}
            	else {
            		v.setVisibility(View.VISIBLE);
            	}
            }
		}

        {
            View v = findViewById(recordButtonId);
            {
            	if (!PreferenceUtils.getShowRecordButton(prefs)) {
            		v.setVisibility(View.INVISIBLE);
            	}
            	else {
            		v.setVisibility(View.VISIBLE);
            	}
            }
		}
        
        {
			// The pause button is hidden through its layout with GONE, so the remaining controls
			// can close the gap.
			View v = findViewById(layoutImageButtonPause);
            {
            	if (!PreferenceUtils.getShowPauseButton(prefs)) {
            		v.setVisibility(View.GONE);
            	}
            	else {
            		v.setVisibility(View.VISIBLE);
            	}
            }
		}

        {
            View v = findViewById(stopButtonId);
            {
            	if (!PreferenceUtils.getShowStopButton(prefs)) {
            		v.setVisibility(View.INVISIBLE);
            	}
            	else {
            		v.setVisibility(View.VISIBLE);
            	}
            }
		}

        {
            View v = findViewById(playButtonId);
            {
            	if (!PreferenceUtils.getShowPlayButton(prefs)) {
            		v.setVisibility(View.INVISIBLE);
            	}
            	else {
            		v.setVisibility(View.VISIBLE);
            	}
            }
		}

        {
            View v = findViewById(largePlayButtonId);
            {
            	if (!PreferenceUtils.getShowLargePlayButton(prefs)) {
            		v.setVisibility(View.INVISIBLE);
            	}
            	else {
            		v.setVisibility(View.VISIBLE);
            	}
            }
		}

        {
			// Same for the toggle; it also gets delayed focus the first time it shows in a resume.
			View v = findViewById(layoutImageButtonToggleRecordPause);
            {
            	if (!PreferenceUtils.getShowToggleRecordPauseButton(prefs)) {
            		v.setVisibility(View.GONE);
            	}
            	else {
            		v.setVisibility(View.VISIBLE);
                    // Give the record/pause toggle focus once, shortly after it first appears.
                    if (!focusRequested)
                    {
            		    // Set before posting, so later redraws in this resume do not post again.
            		    focusRequested = true;
            		    final View toggleRecordPause = findViewById(toggleRecordPauseButtonId);
            		    toggleRecordPause.clearFocus();
		                Runnable runnable = new Runnable() {
		                	@Override
		                	public void run() {
		                		toggleRecordPause.requestFocus();
		                	}
		                };
		                // Requests focus 500 ms later through a handler on the calling thread. The
		                // clearFocus just above means focus moves only at that time.
		                new Handler().postDelayed(runnable, 500);
                    }
            	}
            }
		}

		{
            View v = findViewById(earDetectButtonId);
            {
            	if (!PreferenceUtils.getShowEarDetectButton(prefs)) {
            		v.setVisibility(View.INVISIBLE);
            	}
            	else {
            		v.setVisibility(View.VISIBLE);
            	}
            }
		}

		{
            View v = findViewById(imageButtonPowerControls);
            {
            	if (!PreferenceUtils.getShowPowerControlsButton(prefs)) {
            		v.setVisibility(View.INVISIBLE);
            	}
            	else {
            		v.setVisibility(View.VISIBLE);
            	}
            }
		}

		{
            View v = findViewById(imageButtonNotificationAlwaysOn);
            {
            	if (!PreferenceUtils.getShowNotificationsAlwaysOnButton(prefs)) {
            		v.setVisibility(View.INVISIBLE);
            	}
            	else {
            		v.setVisibility(View.VISIBLE);
            	}
            }
		}

		{
            View v = findViewById(imageButtonOverlayAlwaysOn);
            {
            	if (!PreferenceUtils.getShowOverlayAlwaysOnButton(prefs)) {
            		v.setVisibility(View.INVISIBLE);
            	}
            	else {
            		v.setVisibility(View.VISIBLE);
            	}
            }
		}

		{
            View v = findViewById(autoCallRecordButtonId);
            {
            	if (!PreferenceUtils.getShowPhoneCallRecordButton(prefs)) {
            		v.setVisibility(View.INVISIBLE);
            	}
            	else {
            		v.setVisibility(View.VISIBLE);
            	}
            }
		}
        
        {
            View v = findViewById(folderButtonId);
            {
            	if (!PreferenceUtils.getShowFolderButton(prefs)) {
            		v.setVisibility(View.INVISIBLE);
            	}
            	else {
            		v.setVisibility(View.VISIBLE);
            	}
            }
        }
        
        {
            View v = findViewById(cloudFolderButtonId);
            {
            	if (!PreferenceUtils.getShowCloudFolderButton(prefs)) {
            		v.setVisibility(View.INVISIBLE);
            	}
            	else {
            		v.setVisibility(View.VISIBLE);
            	}
            }
        }
        
        {
            View v = findViewById(imageButtonPhoneCallFolder);
            {
            	if (!PreferenceUtils.getShowPhoneCallFolderButton(prefs)) {
            		v.setVisibility(View.INVISIBLE);
            	}
            	else {
            		v.setVisibility(View.VISIBLE);
            	}
            }
        }
        
        {
            View v = findViewById(app1ButtonId);
            {
            	if (!PreferenceUtils.getShowRunApp1Button(prefs)) {
            		v.setVisibility(View.INVISIBLE);
            	}
            	else {
            		v.setVisibility(View.VISIBLE);
            	}
            }
        }
        
        {
            View v = findViewById(app2ButtonId);
            {
            	if (!PreferenceUtils.getShowRunApp2Button(prefs)) {
            		v.setVisibility(View.INVISIBLE);
            	}
            	else {
            		v.setVisibility(View.VISIBLE);
            	}
            }
        }
        
        {
            View v = findViewById(app3ButtonId);
            {
            	if (!PreferenceUtils.getShowRunApp3Button(prefs)) {
            		v.setVisibility(View.INVISIBLE);
            	}
            	else {
            		v.setVisibility(View.VISIBLE);
            	}
            }
        }
        
        {
            View v = findViewById(actionId);
            {
            	if (!PreferenceUtils.getShowActionButton(prefs)) {
            		v.setVisibility(View.INVISIBLE);
            	}
            	else {
            		v.setVisibility(View.VISIBLE);
            	}
            }
        }
        
        {
            View v = findViewById(effectsButton);
            {
            	if (!PreferenceUtils.getShowEffectsButton(prefs)) {
            		v.setVisibility(View.INVISIBLE);
            	}
            	else {
            		v.setVisibility(View.VISIBLE);
            	}
            }
        }

		{
			// The clock text and both date and time overlay buttons share one setting.
			TextView vTextview = (TextView)findViewById(textTimeId);
			View vOne = findViewById(overlayDateButtonId);
			View vTwo = findViewById(overlayTimeButtonId);
            {
            	if (!PreferenceUtils.getShowDateAndTimeButton(prefs)) {
            		vTextview.setVisibility(View.INVISIBLE);
            		vOne.setVisibility(View.INVISIBLE);
            		vTwo.setVisibility(View.INVISIBLE);
            	}
            	else {
            		vTextview.setVisibility(View.VISIBLE);
            		vOne.setVisibility(View.VISIBLE);
            		vTwo.setVisibility(View.VISIBLE);
            	}
            }
		}
		    
		{
			TextView vTextview = (TextView)findViewById(recordTimeId);
            {
            	if (!PreferenceUtils.getShowCounterButton(prefs)) {
            		vTextview.setVisibility(View.INVISIBLE);
            	}
            	else {
            		vTextview.setVisibility(View.VISIBLE);
            	}
            }
		}
		    
		{
			// Both volume indicators share one setting.
			View vOne = findViewById(indicatorVolumePercentLeft);
			View vTwo = findViewById(indicatorVolumePercentRight);
            {
            	if (!PreferenceUtils.getShowVolumeIndicator(prefs)) {
            		vOne.setVisibility(View.INVISIBLE);
            		vTwo.setVisibility(View.INVISIBLE);
            	}
            	else {
            		vOne.setVisibility(View.VISIBLE);
            		vTwo.setVisibility(View.VISIBLE);
            	}
            }
		}
		
        {
            View v = findViewById(actionRingtoneId);
            {
            	if (!PreferenceUtils.getShowActionRingtoneButton(prefs)) {
            		v.setVisibility(View.INVISIBLE);
            	}
            	else {
            		v.setVisibility(View.VISIBLE);
            	}
            }
        }

        {
            View v = findViewById(actionCloudId);
            {
            	if (!PreferenceUtils.getShowActionCloudButton(prefs)) {
            		v.setVisibility(View.INVISIBLE);
            	}
            	else {
            		v.setVisibility(View.VISIBLE);
            	}
            }
        }
        
        {
            View v = findViewById(actionFavoritesId);
            {
            	if (!PreferenceUtils.getShowActionFavoritesButton(prefs)) {
            		v.setVisibility(View.INVISIBLE);
            	}
            	else {
            		v.setVisibility(View.VISIBLE);
            	}
            }
        }
        
        {
            View v = findViewById(actionTrashId);
            {
            	if (!PreferenceUtils.getShowActionTrashButton(prefs)) {
            		v.setVisibility(View.INVISIBLE);
            	}
            	else {
            		v.setVisibility(View.VISIBLE);
            	}
            }
        }
        
        {
            View v = findViewById(actionShareId);
            {
            	if (!PreferenceUtils.getShowActionShareButton(prefs)) {
            		v.setVisibility(View.INVISIBLE);
            	}
            	else {
            		v.setVisibility(View.VISIBLE);
            	}
            }
        }

        {
            View v = findViewById(actionRenameId);
            {
            	if (!PreferenceUtils.getShowActionRenameButton(prefs)) {
            		v.setVisibility(View.INVISIBLE);
            	}
            	else {
            		v.setVisibility(View.VISIBLE);
            	}
            }
        }

        {
            View v = findViewById(actionDiscardId);
            {
            	if (!PreferenceUtils.getShowActionDiscardButton(prefs)) {
            		v.setVisibility(View.INVISIBLE);
            	}
            	else {
            		v.setVisibility(View.VISIBLE);
            	}
            }
        }
        
        {
            View v = findViewById(effectsVolumeButtonId);
            {
            	if (!PreferenceUtils.getShowEffectsVolumeButton(prefs)) {
            		v.setVisibility(View.INVISIBLE);
            	}
            	else {
            		v.setVisibility(View.VISIBLE);
            	}
            }
        }
        
        {
            View v = findViewById(effectsPitchButtonId);
            {
            	if (!PreferenceUtils.getShowEffectsPitchButton(prefs)) {
            		v.setVisibility(View.INVISIBLE);
            	}
            	else {
            		v.setVisibility(View.VISIBLE);
            	}
            }
        }
        
        {
            View v = findViewById(effectsEqualizerButtonId);
            {
            	if (!PreferenceUtils.getShowEffectsEqualizerButton(prefs)) {
            		v.setVisibility(View.INVISIBLE);
            	}
            	else {
            		v.setVisibility(View.VISIBLE);
            	}
            }
        }
        
        {
            View v = findViewById(effectsNoiseGateButtonId);
            {
            	if (!PreferenceUtils.getShowEffectsNoiseGateButton(prefs)) {
            		v.setVisibility(View.INVISIBLE);
            	}
            	else {
            		v.setVisibility(View.VISIBLE);
            	}
            }
        }
        
        {
            View v = findViewById(effectsVadId);
            {
            	if (!PreferenceUtils.getShowEffectsVoiceActivityDetectButton(prefs)) {
            		v.setVisibility(View.INVISIBLE);
            	}
            	else {
            		v.setVisibility(View.VISIBLE);
            	}
            }
        }
        
        {
            View v = findViewById(effectsVoiceChangerButtonId);
            {
            	if (!PreferenceUtils.getShowEffectsVoiceChangerButton(prefs)) {
            		v.setVisibility(View.INVISIBLE);
            	}
            	else {
            		v.setVisibility(View.VISIBLE);
            	}
            }
        }
        
        {
            View v = findViewById(effectsVocodeButtonId);
            {
            	if (!PreferenceUtils.getShowEffectsVocodeButton(prefs)) {
            		v.setVisibility(View.INVISIBLE);
            	}
            	else {
            		v.setVisibility(View.VISIBLE);
            	}
            }
        }
        
        {
            View v = findViewById(effectsWaveformButtonId);
            {
            	if (!PreferenceUtils.getShowEffectsWaveformButton(prefs)) {
            		v.setVisibility(View.INVISIBLE);
            	}
            	else {
            		v.setVisibility(View.VISIBLE);
            	}
            }
        }
        
	}

    /**
     * Also refreshes the icon. The toast queue is cleared first, so the new state's messages do
     * not wait behind old ones. On shows two toasts in order and off shows one.
     */
    public static void showAlwaysOnToast() {
        if (instance == null) {
            return;
        }

        refreshNotificationIcon();

        if (AlwaysOnNotification.isEnabled(instance)) {
	        String toastString = instance.getString(R.string.toast_notificationsalwayson_on_1);
	        String toastStringTwo = instance.getString(R.string.toast_notificationsalwayson_on_2);
	        ToastMaker.clearQueue(instance, MainHandlerHolder.getHandler());
	        ToastMaker.show(instance, toastString, Toast.LENGTH_SHORT, 0, MainHandlerHolder.getHandler());
	        ToastMaker.show(instance, toastStringTwo, Toast.LENGTH_SHORT, 0, MainHandlerHolder.getHandler());
        }
        else {
	        String toastString = instance.getString(R.string.toast_notificationsalwayson_off);
	        ToastMaker.clearQueue(instance, MainHandlerHolder.getHandler());
	        ToastMaker.show(instance, toastString, Toast.LENGTH_SHORT, 0, MainHandlerHolder.getHandler());
        }
    }

    /**
     * Refreshes the icon, which also starts or stops the overlay service. The first toast gains
     * the during-call status after a blank line when prefs exists, and turning on adds a second
     * toast.
     */
    public static void showOverlayToast() {
        if (instance == null) {
            return;
        }

        refreshOverlayIcon();

        String toastString = null;
        String toastStringTwo = null;
        boolean isOverlayTurnedOn = OverlayButtonHelper.isEnabled(instance);
        if (isOverlayTurnedOn) {
	        toastString = instance.getString(R.string.toast_overlaybutton_on);
	        toastStringTwo = instance.getString(R.string.toast_overlaybutton_on2);
        }
        else {
	        toastString = instance.getString(R.string.toast_overlaybutton_off);
        }

        // Stays null without prefs, and then the first toast has no during-call line.
        String floatingButtonDuringCallDisabled = null;
        {
            PreferenceUtils settings = instance.prefs;
            if (settings != null) {
                if (PreferenceUtils.getPhoneCallShowOverlayButtons(settings)) {
                	floatingButtonDuringCallDisabled = instance.getString(R.string.toast_overlaybutton_floatingbuttonduringcall_isenabled);
                }
                else {
                	floatingButtonDuringCallDisabled = instance.getString(R.string.toast_overlaybutton_floatingbuttonduringcall_isdisabled);
                }
            }
        }
        
        ToastMaker.clearQueue(instance, MainHandlerHolder.getHandler());

        if (toastString != null) {
        	if (floatingButtonDuringCallDisabled != null) {
        		toastString = toastString + "\n\n  " + floatingButtonDuringCallDisabled;
        	}
	        ToastMaker.show(instance, toastString, Toast.LENGTH_SHORT, 0, MainHandlerHolder.getHandler());
        }
        if (toastStringTwo != null) {
	        ToastMaker.show(instance, toastStringTwo, Toast.LENGTH_SHORT, 0, MainHandlerHolder.getHandler());
        }
    }

    /**
     * Refreshes the icon first. When on, the queue holds the on message, one message per disabled
     * option, then the phone type and closing messages. Example: only incoming off gives four
     * toasts.
     */
    public static void showPhoneCallToast() {
        if (instance == null) {
            return;
        }

        refreshPhoneCallIcon();

        if (PhoneCallHelper.isPhoneCallRecordEnabled(instance)) {
	        String toastString = instance.getString(R.string.toast_phonecallrecord_on);

	        String toastStringIncomingDisabled = instance.getString(R.string.toast_phonecallrecord_on2_incomingisdisabled);

	        String toastStringOutgoingDisabled = instance.getString(R.string.toast_phonecallrecord_on3_outgoingisdisabled);

	        String toastStringOverlayDisabled = instance.getString(R.string.toast_phonecallrecord_on31_floatingbuttonduringcallisdisabled);

	        String toastStringForAnotherApp = instance.getString(R.string.toast_phonecallrecord_on4_selectphonetype);

	        String toastStringThanks = instance.getString(R.string.toast_phonecallrecord_on5);

	        // The queue is cleared before the first show, so earlier toasts are dropped.
	        ToastMaker.clearQueue(instance, MainHandlerHolder.getHandler());
	        ToastMaker.show(instance, toastString, Toast.LENGTH_SHORT, 0, MainHandlerHolder.getHandler());
	        {
	            PreferenceUtils settings = instance.prefs;
	            if (settings != null) {
	                if (!PreferenceUtils.getPhoneCallNewRecordingOnIncoming(settings)) {
		    	        ToastMaker.show(instance, toastStringIncomingDisabled, Toast.LENGTH_SHORT, 0, MainHandlerHolder.getHandler());
	                }
	                if (!PreferenceUtils.getPhoneCallNewRecordingOnOutgoing(settings)) {
		    	        ToastMaker.show(instance, toastStringOutgoingDisabled, Toast.LENGTH_SHORT, 0, MainHandlerHolder.getHandler());
	                }
	                if (!PreferenceUtils.getPhoneCallShowOverlayButtons(settings)) {
		    	        ToastMaker.show(instance, toastStringOverlayDisabled, Toast.LENGTH_SHORT, 0, MainHandlerHolder.getHandler());
	                }
	            }
	        }
	        // These two always close the on sequence, whatever the options.
	        ToastMaker.show(instance, toastStringForAnotherApp, Toast.LENGTH_SHORT, 0, MainHandlerHolder.getHandler());
	        ToastMaker.show(instance, toastStringThanks, Toast.LENGTH_SHORT, 0, MainHandlerHolder.getHandler());
        }
        else {
	        String toastString = instance.getString(R.string.toast_phonecallrecord_off);
	        String toastStringOff2 = instance.getString(R.string.toast_phonecallrecord_off_2);
	        ToastMaker.clearQueue(instance, MainHandlerHolder.getHandler());
	        ToastMaker.show(instance, toastString, Toast.LENGTH_SHORT, 0, MainHandlerHolder.getHandler());
	        ToastMaker.show(instance, toastStringOff2, Toast.LENGTH_SHORT, 0, MainHandlerHolder.getHandler());
        }
    }

    /**
     * Power controls disabled in settings show only that notice. Otherwise the on or off messages
     * follow the enabled flag.
     */
    public static void showPowerToast() {
        if (instance == null) {
            return;
        }

        // refreshPowerIcon returns false when power buttons are off in settings, and it has
        // already switched the controls off.
        if (!refreshPowerIcon()) {
        	String toastString = instance.getString(R.string.toast_powercontrols_offinsettings);
        	ToastMaker.clearQueue(instance, MainHandlerHolder.getHandler());
	        ToastMaker.show(instance, toastString, Toast.LENGTH_SHORT, 0, MainHandlerHolder.getHandler());
        }
        else {
            // When on, six toasts queue, with the on_5 message second.
            if (PowerControlSettings.isPowerControlsEnabled(instance)) {
    	        String toastString = instance.getString(R.string.toast_powercontrols_on_1);
    	        String toastStringTwo = instance.getString(R.string.toast_powercontrols_on_2);
    	        String toastStringTwo2 = instance.getString(R.string.toast_powercontrols_on_2_screen_on_off_slow);
    	        String toastStringThree = instance.getString(R.string.toast_powercontrols_on_3);
    	        String toastStringFour = instance.getString(R.string.toast_powercontrols_on_4);
    	        String toastStringOne = instance.getString(R.string.toast_powercontrols_on_5);
    	        ToastMaker.clearQueue(instance, MainHandlerHolder.getHandler());
    	        ToastMaker.show(instance, toastString, Toast.LENGTH_SHORT, 0, MainHandlerHolder.getHandler());
    	        ToastMaker.show(instance, toastStringOne, Toast.LENGTH_SHORT, 0, MainHandlerHolder.getHandler());
    	        ToastMaker.show(instance, toastStringTwo, Toast.LENGTH_SHORT, 0, MainHandlerHolder.getHandler());
    	        ToastMaker.show(instance, toastStringTwo2, Toast.LENGTH_SHORT, 0, MainHandlerHolder.getHandler());
    	        ToastMaker.show(instance, toastStringThree, Toast.LENGTH_SHORT, 0, MainHandlerHolder.getHandler());
    	        ToastMaker.show(instance, toastStringFour, Toast.LENGTH_SHORT, 0, MainHandlerHolder.getHandler());
            }
	        else {
	        	String toastString = instance.getString(R.string.toast_powercontrols_off);
	        	ToastMaker.clearQueue(instance, MainHandlerHolder.getHandler());
		        ToastMaker.show(instance, toastString, Toast.LENGTH_SHORT, 0, MainHandlerHolder.getHandler());
	        }
        }
   }

    /**
     * Needs both a registered screen and prefs. It closes overlays through forwardEarDetect, which
     * already redraws, then redraws again from the service fields.
     */
    public static void refreshServiceState() {
        MainActivity activity = instance;
        if (activity == null) {
            return;
        }
        PreferenceUtils r = activity.prefs;
        if (r == null) {
            return;
        }
        // false means no hiding-buttons toast.
        forwardEarDetect(false, r);
        MainService.RecorderState state = MainService.state;
        updateButtonStates(state);
        updateVolumeIndicators(state, MainService.getLeftLevel(), MainService.getRightLevel());
        updateCounter(state, MainService.elapsedMs, MainService.segmentCount, MainService.durationMs);
    }

	/**
	 * Marks far and then resets ClickTracker state after unregistering it.
	 */
	private void resetProximity() {
		proximityState = ProximityState.FAR;
        {
            ClickTracker.unregister(MainActivity.this, prefs);
            {
                ClickTracker.reset(prefs);
            }
        }
	}

	/**
	 * Marks far and registers ClickTracker again after unregistering it.
	 */
	private void restartProximityMonitor() {
		proximityState = ProximityState.FAR;
        {
            ClickTracker.unregister(MainActivity.this, prefs);
            {
                ClickTracker.register(MainActivity.this, prefs);
            }
        }
	}
	
	/**
	 * Called by the proximity listener when the ear moves away. It marks far, so the next near
	 * reading counts as a change, and registers ClickTracker again.
	 */
	private void stopProximityMonitor() {
		proximityState = ProximityState.FAR;
		
        {
            ClickTracker.unregister(MainActivity.this, prefs);
            {
                ClickTracker.register(MainActivity.this, prefs);
            }
        }
	}
	
	/**
	 * Checks once per process whether a proximity sensor exists, and caches the answer in the
	 * static pair isRecordingStarted (checked) and isProximityNear (found).
	 */
	private boolean hasProximitySensor() {

		// Later calls return the cached result without touching the sensor service.
		if (isRecordingStarted == true) {
			return (isProximityNear == true) ? true : false;
		}
		
		// This lookup creates its own manager when none is registered yet.
		if (sensorManager == null) {
			sensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
		}
		if (sensorManager == null) {
			isRecordingStarted = true;
			isProximityNear = false;
			return false;
		}
		
		// 8 is Sensor.TYPE_PROXIMITY, the same type startSensorListening asks for by name.
		if (proximitySensor == null) {
			// 8 is Sensor.TYPE_PROXIMITY.
			proximitySensor = sensorManager.getDefaultSensor(8);
		}
		if (proximitySensor == null) {
    		isRecordingStarted = true;
    		isProximityNear = false;
			return false;
		}

		// Both fields are cleared after a successful lookup, so startSensorListening later sees a
		// null manager and registers the listener itself.
		sensorManager = null;
		proximitySensor = null;
		isRecordingStarted = true;
		isProximityNear = true;
		
		return true;
	}
	
	/**
	 * Drops the service objects made in initServices and releases SessionManager's static state.
	 */
	private void releaseResources() {
		recorderCore = null;
		SessionManager.release();
		recorderListener = null;
	}
	
	/**
	 * The menu's share and like buttons call this pair.
	 */
	private void startHelper() {
		ActivityHelper.start(this);
	}

	private void stopHelper() {
		ActivityHelper.stop(this);
	}
	
	// returns: anyChanged
	private boolean consumeChangedFlags(boolean displayToastIfAnyTrueAndClearAllTrueValues, PreferenceUtils settingsReadOptional)
	{
		// anyChanged records whether an overlay was open before the flags are cleared.
		// onBackPressed stops there when it is true.
		boolean anyChanged = false;
		
		{
			// Any one of the nine flags counts, since each stands for one open overlay.
			if (changedVolume || changedPitch || changedEqualizer || changedNoiseGate || changedVoiceActivityDetect || changedVoiceChanger || changedVocoder || changedWaveform || changedPermissions)
			{
				anyChanged = true;
			}
			
			changedVolume = false;
			changedPitch = false;
			changedEqualizer = false;
			changedNoiseGate = false;
			changedVoiceActivityDetect = false;
			changedVoiceChanger = false;
			changedVocoder = false;
			changedWaveform = false;
			changedPermissions = false;
		}
		
		// Always hides every overlay and redraws the whole screen, even when none was open, so
		// many callers use this as a general refresh.
		setOverlayVisibility(false, false, false, false, false, false, false, false, false);

		// Empties the vocode carrier list; only enterHelpState fills it again.
		clearCarrierList(this);

		// Display Toast message in response to settings changes
		if (anyChanged)
		{
			if (displayToastIfAnyTrueAndClearAllTrueValues)
			{
				// The hiding-buttons toast is spoken only when the caller asked for it and
				// accessibility is on. The reduced text is chosen by the talkback setting.
				boolean showToasts = AccessibilityChecker.isAccessibilityEnabled(this);
				if (showToasts) 
				{
					Toast.makeText(this, PreferenceUtils.getTalkbackReduceMessages(settingsReadOptional) ? getString(R.string.toast_hiding_buttons_reduce1) : getString(R.string.toast_hiding_buttons), Toast.LENGTH_SHORT).show();
				}
			}
		}

		return anyChanged;
	}

	/**
	 * Called from onCreate. The context argument is not read; the fields belong to this screen.
	 */
	private void initServices(Context contextNotNull)
	{
		// Creates each object only on the first call. init() still runs on every call.
		if (this.recorderCore == null)
		{
			this.recorderCore = new RecorderCore();
		}
		
		if (this.recorderListener == null)
		{
			this.recorderListener = new SessionManager();
		}
		
		// SessionManager.init is static and runs on every call, whether or not the objects above
		// were just made.
		SessionManager.init();
	}
	
	// bind button event handlers 
	private static void bindControlButtons(final MainActivity activity, final PreferenceUtils settings)
	{
		// Record, play and the toggle are guarded by ActionGuard. Pause and stop are not, so they
		// still work when other actions are blocked.
		activity.findViewById(recordButtonId).setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				ClickTracker.trackClick(activity, settings);
				
				// A locked guard ends the click before overlays close or permissions are checked.
				if (ActionGuard.isLocked(activity))
				{
					return;
				}
				
				activity.consumeChangedFlags(false, settings);
				
				if (!PermissionsActivity_for_AmazingMP3Recorder.checkRecorderPermissions(activity, true)) 
				{
					return;
				}

				MainService.sendRecord(activity, false);
			}
		});
		
		// Pause and stop close overlays and check permissions, but skip the guard.
		activity.findViewById(pauseButtonId).setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				ClickTracker.trackClick(activity, settings);
				
				activity.consumeChangedFlags(false, settings);

				if (!PermissionsActivity_for_AmazingMP3Recorder.checkRecorderPermissions(activity, true)) 
				{
					return;
				}

				MainService.sendPauseOrRecord(activity, false);
			}
		});
		
		activity.findViewById(stopButtonId).setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				ClickTracker.trackClick(activity, settings);
				
				activity.consumeChangedFlags(false, settings);

				if (!PermissionsActivity_for_AmazingMP3Recorder.checkRecorderPermissions(activity, true)) 
				{
					return;
				}

				MainService.sendStop(activity, false);
			}
		});

		// One listener shared by the small and the large play buttons.
		View.OnClickListener playListener = new View.OnClickListener() 
		{ 
			public void onClick(View v) 
			{
				ClickTracker.trackClick(activity, settings);
				
				if (ActionGuard.isLocked(activity))
				{
					return;
				}
				
				activity.consumeChangedFlags(false, settings);

				if (!PermissionsActivity_for_AmazingMP3Recorder.checkRecorderPermissions(activity, true)) 
				{
					return;
				}
				
				MainService.sendPlayWithParameters(activity, false);				
			}
		};

		activity.findViewById(playButtonId).setOnClickListener(playListener);
		
		activity.findViewById(largePlayButtonId).setOnClickListener(playListener);

		// toggles record/pause
		activity.findViewById(toggleRecordPauseButtonId).setOnClickListener(
				new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				ClickTracker.trackClick(activity, settings);
				
				if (ActionGuard.isLocked(activity))
				{
					return;
				}

				activity.consumeChangedFlags(false, settings);

				if (!PermissionsActivity_for_AmazingMP3Recorder.checkRecorderPermissions(activity, true)) 
				{
					return;
				}

				MainService.sendRecordPauseToggle(activity, false);
			}
		});
	}

	/**
	 * Records after 800 ms unless a later key-down arrived. Example: down at 4900 and up at 5000
	 * pass downTime 5000; a new press at 5300 sets lastKeyDownTime to 5300, which is above 5000,
	 * so nothing is sent.
	 */
	private void scheduleDelayedStop(final Context contextNotNull, final long downTime)
	{
		final int duration = 800;
		// new Handler() binds to the calling thread's looper, which is the main thread for key
		// events.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable()
		{
			public void run() 
			{
				// lastKeyDownTime is an instance field, so the check reads the latest value when
				// the delay ends.
				if ((lastKeyDownTime) > downTime)
				{
					return;									// another press was done during the time period
				}
				
				consumeChangedFlags(false, prefs);
				
				MainService.sendRecord(MainActivity.this, true);
			}
		}, duration);
	}

	/**
	 * The file manager's label fills %s in the reduced or full string, with Locale.US.
	 */
	private void updateFolderDescription()
	{
		View folderButton = findViewById(folderButtonId);
		String folderButtonsDirString = PathFormatter.getAppLabel(PreferenceUtils.getFileManager(this.prefs));
		
		folderButton.setContentDescription(String.format(Locale.US, PreferenceUtils.getTalkbackReduceMessages(this.prefs) ? 
		getString(R.string.contentdescription_folder_thisrunsthefilemanager_reduce1) : getString(R.string.contentdescription_folder_thisrunsthefilemanager), folderButtonsDirString));
	}

	/**
	 * With effects on, the any-effect flag chooses between the still-on and the all-off text. With
	 * effects off, both branches give the same off text.
	 */
	private String effectStateDescription(boolean anyEffectIsOn)
	{
		String appliesTo = "";
		String effectDescription = "";
		
		if (ButtonEffectsPrefs.isButtonEffectsEnabled(this)) 
		{
			if (anyEffectIsOn)
			{
				effectDescription = getString(R.string.contentdescription_effectenabled_on_someeffectsstillon);
			}
			else
			{
				effectDescription = getString(R.string.contentdescription_effectenabled_on_alleffectsoff);
			}
		} 
		else 
		{
			if (anyEffectIsOn)
			{
				effectDescription = getString(R.string.contentdescription_effectenabled_off);
			}
			else
			{
				effectDescription = getString(R.string.contentdescription_effectenabled_off);
			}
		}

		appliesTo = effectDescription + ", ";
		return appliesTo;
	}
	
	/**
	 * Each effect shows a bordered icon when away from neutral: 5 for volume, pitch and each band;
	 * 0 for noise gate, voice activity, voice changer code and vocoder. Any bordered effect sets
	 * anyEffectIsOn, which picks the main effects icon.
	 */
	private void updateEffectButtons()
	{
		boolean anyEffectIsOn = false;
		
		View effectsVolumeButton = findViewById(effectsVolumeButtonId);
		{
			int volumeV = GainControl.getVolume(this);
			
			// 5 is the neutral gain, the value resetCounterThree writes.
			if (volumeV == 5)
			{
				effectsVolumeButton.setBackgroundResource(R.drawable.micvolume2_200x200_128x128);
			}
			else
			{
				effectsVolumeButton.setBackgroundResource(R.drawable.micvolume2_200x200_border_128x128);
				anyEffectIsOn = true;
			}

		}

		View effectsPotchButton = findViewById(effectsPitchButtonId);
		{
			int pitchV = PitchPrefs.getPitch(this);
			
			if (pitchV == 5)
			{
				effectsPotchButton.setBackgroundResource(R.drawable.music3_480x480_128x128);
			}
			else
			{
				effectsPotchButton.setBackgroundResource(R.drawable.music3_480x480_border_128x128);
				anyEffectIsOn = true;
			}

		}
		
		View effectsEqualizerButton = findViewById(effectsEqualizerButtonId);
		{
			int current0 = EqualizerBands.loadBand(this, 0);
			int current1 = EqualizerBands.loadBand(this, 1);
			int current2 = EqualizerBands.loadBand(this, 2);
			
			if (current0 == 5 && current1 == 5 && current2 == 5)
			{
				effectsEqualizerButton.setBackgroundResource(R.drawable.equalizer1_128x128);
			}
			else
			{
				effectsEqualizerButton.setBackgroundResource(R.drawable.equalizer1_border_128x128);
				anyEffectIsOn = true;
			}

		}

		View effectsNoiseGateButton = findViewById(effectsNoiseGateButtonId);
		{
			int noiseGateV = NoiseGateSettings.getThreshold(this);
			
			// A threshold of 0 means the noise gate is off.
			if (noiseGateV == 0)
			{
				effectsNoiseGateButton.setBackgroundResource(R.drawable.noisegate1_128x128);
			}
			else
			{
				effectsNoiseGateButton.setBackgroundResource(R.drawable.noisegate1_128x128_border);
				anyEffectIsOn = true;
			}

		}

		View effectsVadButton = findViewById(effectsVadId);
		{
			int vadV = ResetCounter.loadLevel(this);
			
			if (vadV == 0)
			{
				effectsVadButton.setBackgroundResource(R.drawable.voiceactivitydetect1_128x128);
			}
			else
			{
				effectsVadButton.setBackgroundResource(R.drawable.voiceactivitydetect1_128x128_border);
				anyEffectIsOn = true;
			}

		}

		View effectsVoiceChangerButton = findViewById(effectsVoiceChangerButtonId);
		{
			// The selected index is mapped to a code; code 0 means no voice change.
			int selectedIndex = VoicePackStore.loadSelected(this);
			int voiceChangerV = VoicePackStore.getCodeForIndex(selectedIndex);
			
			if (voiceChangerV == 0)
			{
				effectsVoiceChangerButton.setBackgroundResource(R.drawable.voicechanger1_440x440_128x128);
			}
			else
			{
				effectsVoiceChangerButton.setBackgroundResource(R.drawable.voicechanger1_440x440_128x128_border);
				anyEffectIsOn = true;
			}

		}
		
		View effectsVocoderButton = findViewById(effectsVocodeButtonId);
		{
			int vocoderV = VocoderPrefs.getVocodeLevel(this);
			
			if (vocoderV == 0)
			{
				effectsVocoderButton.setBackgroundResource(R.drawable.vocoder2_128x128);
			}
			else
			{
				effectsVocoderButton.setBackgroundResource(R.drawable.vocoder2_border_128x128);
				anyEffectIsOn = true;
			}

		}

		View effectsWaveformButton = findViewById(effectsWaveformButtonId);
		{
			int selectedIndex = WaveformPackStore.loadSelected(this);
			int waveformV = WaveformPackStore.getCodeForIndex(selectedIndex);
			
			int resourceId = R.drawable.waveform1_128x128;
			
			// Codes 1 to 4 choose a waveform icon; any other code keeps the default. The waveform
			// does not count toward anyEffectIsOn.
			switch (waveformV)
			{
				case 1:
					resourceId = R.drawable.waveform_fft1_128x128;
					break;
				case 2:
					resourceId = R.drawable.waveform_volumevstime1_128x128;
					break;
				case 3:
					resourceId = R.drawable.waveform_fftvstime_spectrogram1_128x128;
					break;
				case 4:
					resourceId = R.drawable.waveform_triggeredwaveform1_128x128;
					break;
			}
					
			effectsWaveformButton.setBackgroundResource(resourceId);
		}

		// Talkback descriptions
		{
			// The values are read again for the spoken descriptions, so icon and text follow the
			// same stored state.
			int volumeV = GainControl.getVolume(this);
			
			if (volumeV == 5)
			{
				effectsVolumeButton.setContentDescription(this.getString(R.string.contentdescription_effects_volume_isoff));
			}
			else
			{
				effectsVolumeButton.setContentDescription(this.getString(R.string.contentdescription_effects_volume_issetto) + " " + volumeV);
			}
			
			int pitchV = PitchPrefs.getPitch(this);
			
			if (pitchV == 5)
			{
				effectsPotchButton.setContentDescription(this.getString(R.string.contentdescription_effects_pitch_isoff));
			}
			else
			{
				effectsPotchButton.setContentDescription(this.getString(R.string.contentdescription_effects_pitch_issetto) + " " + pitchV);
			}
			
			int current0 = EqualizerBands.loadBand(this, 0);
			int current1 = EqualizerBands.loadBand(this, 1);
			int current2 = EqualizerBands.loadBand(this, 2);
			
			if (current0 == 5 && current1 == 5 && current2 == 5)
			{
				effectsEqualizerButton.setContentDescription(this.getString(R.string.contentdescription_effects_equalizer_isoff));
			}
			else
			{
				// Example: bands 6, 5 and 4 give the set-to text followed by "6 5 4".
				effectsEqualizerButton.setContentDescription(this.getString(R.string.contentdescription_effects_equalizer_issetto) + " " + current0 + " " + current1 + " " + current2);
			}
			
			int noiseGateV = NoiseGateSettings.getThreshold(this);
			
			if (noiseGateV == 0)
			{
				effectsNoiseGateButton.setContentDescription(this.getString(R.string.contentdescription_effects_noisegate_isoff));
			}
			else
			{
				effectsNoiseGateButton.setContentDescription(this.getString(R.string.contentdescription_effects_noisegate_issetto) + " " + noiseGateV);
			}

			int vadV = ResetCounter.loadLevel(this);
			
			if (vadV == 0)
			{
				effectsVadButton.setContentDescription(this.getString(R.string.contentdescription_effects_voiceactivitydetect_isoff));
			}
			else
			{
				effectsVadButton.setContentDescription(this.getString(R.string.contentdescription_effects_voiceactivitydetect_issetto) + " " + vadV);
			}
			
			int selectedIndex = VoicePackStore.loadSelected(this);
			int voiceChangerV = VoicePackStore.getCodeForIndex(selectedIndex);
			
			if (voiceChangerV == 0)
			{
				effectsVoiceChangerButton.setContentDescription(this.getString(R.string.contentdescription_effects_voicechanger_isoff));
			}
			else
			{
				effectsVoiceChangerButton.setContentDescription(this.getString(R.string.contentdescription_effects_voicechanger_issetto) + " " + VoicePackStore.getEntryLabel(selectedIndex));
			}

			int vocoderV = VocoderPrefs.getVocodeLevel(this);
			
			if (vocoderV == 0)
			{
				effectsVocoderButton.setContentDescription(this.getString(R.string.contentdescription_effects_vocoder_isoff));
			}
			else
			{
				effectsVocoderButton.setContentDescription(this.getString(R.string.contentdescription_effects_vocoder_issetto) + " " + vocoderV);
			}
			
			selectedIndex = WaveformPackStore.loadSelected(this);
			effectsWaveformButton.setContentDescription(WaveformPackStore.getEntryLabel(selectedIndex));
		}

		// Permissions button 
		View permissionsButton = findViewById(imageButtonPermissions);
		// The permissions button shows only while some permission is missing.
		if (PermissionsActivity_for_AmazingMP3Recorder.checkAllPermissions(this))
		{
			permissionsButton.setVisibility(View.INVISIBLE);
		}
		else
		{
			permissionsButton.setVisibility(View.VISIBLE);
			permissionsButton.setContentDescription(getString(R.string.contentdescription_permissions_button));
		}

		// Four icons: effects on or off (cross), each with or without a border when any effect is
		// set.
		View effectsButton = findViewById(MainActivity.effectsButton);
		if (ButtonEffectsPrefs.isButtonEffectsEnabled(this)) 
		{
			if (anyEffectIsOn)
			{
				effectsButton.setBackgroundResource(R.drawable.mic1_220x220_border_128x128);
			}
			else
			{
				effectsButton.setBackgroundResource(R.drawable.mic1_220x220_128x128);
			}
		}
		else
		{
			if (anyEffectIsOn)
			{
				effectsButton.setBackgroundResource(R.drawable.mic1_220x220_border_cross_128x128);
			}
			else
			{
				effectsButton.setBackgroundResource(R.drawable.mic1_220x220_cross_128x128);
			}
		}
		// The description adds ", " after the state text, like the toggle descriptions.
		effectsButton.setContentDescription(effectStateDescription(anyEffectIsOn));
	}
	
	/**
	 * Reads the stored switch, so callers must store the new state before calling.
	 */
	private String effectToastMessage()
	{
		String s = "";
		if (ButtonEffectsPrefs.isButtonEffectsEnabled(this)) 
		{
			s = getString(R.string.toast_effectenabled_on);
		} 
		else 
		{
			s = getString(R.string.toast_effectenabled_off);
		}
		return s;
	}
	
	/**
	 * Hidden views use GONE, so closed overlays take no space.
	 */
	private void setViewVisible(int resourceId, boolean makeVisible)
	{
		View effectsButton = findViewById(resourceId);
		if (!makeVisible)
		{
			effectsButton.setVisibility(View.GONE);
		}
		else
		{
			effectsButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Before the dialog, four checks report the same record-something-first message: no stored
	 * file, a missing file, or a base name or extension that cannot be split.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	private static void showRenameDialog(final Context contextNotNull) 
	{
		// Nothing recorded yet: report through the service's message channel.
		if (RecorderPrefs.isRecentFileEmpty(contextNotNull))
		{
			RecorderIntents t = RecorderApplication.voiceEffectsOf(contextNotNull);
			if (t != null)
			{
				t.showMessage(contextNotNull.getString(R.string.primary_usermsg_renamefile_record_something_first));
			}

			return;
		}
		
		final String fileName = RecorderPrefs.getRecentFileName(contextNotNull);
		// The stored file is gone; this path uses the delayed showToast.
		if (!FileUtils.exists2(fileName))
		{
			// This path goes through showToast() rather than MessageDisplays.
			showToast(contextNotNull.getString(R.string.primary_usermsg_renamefile_record_something_first));

			return;
		}
		
		// Splits the stored path into a base name and an extension; either may be null.
		String baseNameString = RecordingFileManager.getBaseName(contextNotNull, fileName);
		String extensionString = RecordingFileManager.getFileExtension(contextNotNull, fileName);

		if (baseNameString == null)
		{
			Log.d("MainActivity", "Record something first - baseNameString == null");
			RecorderIntents t = RecorderApplication.voiceEffectsOf(contextNotNull);
			if (t != null)
			{
				t.showMessage(contextNotNull.getString(R.string.primary_usermsg_renamefile_record_something_first));
			}
	
			return;
		}

		if (extensionString == null)
		{
			Log.d("MainActivity", "Record something first - extensionString == null");
			RecorderIntents t = RecorderApplication.voiceEffectsOf(contextNotNull);
			if (t != null)
			{
				t.showMessage(contextNotNull.getString(R.string.primary_usermsg_renamefile_record_something_first));
			}
	
			return;
		}

		// The dialog title comes from resources, as in the discard dialog.
		String Title = contextNotNull.getText(R.string.primary_usermsg_renamefile_rename).toString();

		// The full name is built here but the field is filled with the base name only. The
		// extension comes back through RecordingFileManager.replaceBaseName() when renaming.
		String nameString = baseNameString + extensionString;

		final Context context = contextNotNull;
		
		FrameLayout container = new FrameLayout(contextNotNull);
		final EditText input = new EditText(contextNotNull);
		input.setGravity(Gravity.LEFT);
		container.addView(input, 
		   new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)); 
		
		// The field holds only the base name, so the user cannot change the extension.
		input.setText(baseNameString);
		
		// The GO action lets the keyboard's go key submit, handled by the editor listener below.
		input.setImeOptions(EditorInfo.IME_ACTION_GO);
		input.setInputType(InputType.TYPE_TEXT_VARIATION_URI);

		input.setMaxLines(1); 	// limit the editable line count to 1
		input.setSelection(input.getText().length());
		// The cursor is moved to the end first and then everything is selected, so typing replaces
		// the whole base name.
		input.selectAll();
		
		AlertDialog.Builder builder = DialogHelper.createBuilder(contextNotNull);
		builder.setView(container);
		builder.setTitle(Title);
		
		// replaced after show() so the dialog stays open on an invalid name
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() 
		{
		    @Override
		    public void onClick(DialogInterface dialog, int which) 
		    {
		    }
		});
		
		builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() 
		{
		    @Override
		    public void onClick(DialogInterface dialog, int which) 
		    {
		    	dialog.dismiss();
		    }
		});

		// The window's soft input mode is set before show, so the keyboard opens with the dialog.
		final AlertDialog dialog = builder.create();
		
		// show the keyboard with the dialog
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		
		dialog.show();
		
		{
			// Replaced after show: the dialog closes only when renameFile accepts the name, so a
			// clash or an invalid name keeps it open for a fix.
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() 
			{
			    @Override
			    public void onClick(View view) 
			    {
	
			    	// Surrounding spaces are trimmed before the name is checked.
			    	final String newNameString = input.getText().toString().trim();
			    
					if (renameFile(context, fileName, newNameString))
					{
						dialog.dismiss();
					}
			    }
			});
		}
		
		// The keyboard's GO does the same as OK; returning true consumes every editor action.
		input.setOnEditorActionListener(new TextView.OnEditorActionListener() 
		{
		    @Override
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
		    {
		        if (actionId == EditorInfo.IME_ACTION_GO) 
		        {
		        	final String newNameString = input.getText().toString().trim();
					    
					if (renameFile(context, fileName, newNameString))
					{
						dialog.dismiss();
					}
		        }
		        return true;
		    }
		});
		
	}
	
	// returns: false if user must fix
	private static boolean renameFile(Context contextNotNull, String lastSavedFileNameAndExtension, String newBaseNameString)
	{
		// replaceBaseName joins the new base name with the old path and extension. An existing
		// file or an invalid name returns false with a message; otherwise code 6 asks the service
		// to rename, and handleMenuAction finishes it.
		String newNameAndExtension = RecordingFileManager.replaceBaseName(lastSavedFileNameAndExtension, newBaseNameString);
		
		Log.d("MainActivity", newBaseNameString);
		Log.d("MainActivity", newNameAndExtension);

		// Checked before validity, so a name that exists is reported as existing.
		if (FileUtils.exists2(newNameAndExtension))
		{
			Log.d("MainActivity", "Filename entered already exists.");
			
			RecorderIntents t = RecorderApplication.voiceEffectsOf(contextNotNull);
			if (t != null)
			{
				t.showMessage(contextNotNull.getText(
						R.string.primary_usermsg_renamefile_filealreadyexists).toString());
			}
	
			return false;
		}
		
		if (!FileUtils.isValidName(newNameAndExtension))
	    {
			Log.d("MainActivity", "Filename entered contains some invalid characters.");

			RecorderIntents t = RecorderApplication.voiceEffectsOf(contextNotNull);
			if (t != null)
			{
				t.showMessage(contextNotNull.getText(
						R.string.primary_usermsg_renamefile_filenameinvalidchars).toString());
			}

			return false;
		}
				
		// The old and new full names go to the service; handleMenuAction receives them back as
		// oldFilename and specificInformation.
		MainService.sendStopAndMore(contextNotNull, 6, lastSavedFileNameAndExtension, newNameAndExtension);
		
		return true;
	}
	
	/**
	 * audioType is used only as a prefix for the spoken toast. Example: reset speaks "Reset to 5
	 * volume", while the description holds just "5 volume".
	 */
	private void updateVolumeText(Activity activity, String audioType)
	{
		int left = GainControl.getVolume(this);
		String leftString = String.valueOf(left);
		TextView textView = (TextView)activity.findViewById(effectsVolumeValueViewId);
		textView.setText(leftString);
		
		String volumeString = leftString + " volume";									// TODO untranslated
		textView.setContentDescription(volumeString);
		
		if (AccessibilityChecker.isAccessibilityEnabled(this)) 
		{
			Toast.makeText(this, (audioType != null ? audioType : "") + volumeString, Toast.LENGTH_SHORT).show();
		}
	}

    /**
     * Always redraws everything first: buttons, indicators, counter, the four toggle icons, ear
     * detect, effect icons, folder descriptions and visibility. Then it switches the overlays.
     * Every caller in this class passes at most one true.
     */
    private void setOverlayVisibility(boolean menuOverlay,
                                      boolean menuHelpOverlay,
                                      boolean actionsOverlay,
                                      boolean actionsRingtoneOverlay,
                                      boolean effectsOverlay,
                                      boolean effectsVolumeOverlay,
                                      boolean effectsPitchOverlay,
                                      boolean effectsEqualizerOverlay,
                                      boolean effectsVocodeOverlay
    )
    {

        // The service state is read once, so all three display updates use the same value.
        final MainService.RecorderState state = MainService.state;

        updateButtonStates(state);
        updateVolumeIndicators(
            state,
            MainService.getLeftLevel(),
            MainService.getRightLevel()
        );

        updateCounter(
            state,
            MainService.elapsedMs,
            MainService.segmentCount,
            MainService.durationMs
        );

        refreshPowerIcon();
        refreshNotificationIcon();
        refreshOverlayIcon();
        refreshPhoneCallIcon();

        updateEarDetectIcon();

        updateEffectButtons();
        updateFolderDescription();
        updateCloudFolderDescription();
        updateCallFolderDescription();
        updateButtonVisibility();

        // Each overlay layout and its backing button share one argument.
        setViewVisible(
            layoutMenuOverlay,
            menuOverlay
        );
        setViewVisible(
            imageButtonMenuOverlayBackingButton,
            menuOverlay
        );

        setViewVisible(
            layoutMenuHelpOverlay,
            menuHelpOverlay
        );
        setViewVisible(
            imageButtonMenuHelpOverlayBackingButton,
            menuHelpOverlay
        );

        setViewVisible(
            layoutActionsOverlay,
            actionsOverlay
        );
        setViewVisible(
            imageButtonActionsOverlayBackingButton,
            actionsOverlay
        );

        setViewVisible(
            layoutActionsRingtoneOverlay,
            actionsRingtoneOverlay
        );
        setViewVisible(
            imageButtonActionsRingtoneOverlayBackingButton,
            actionsRingtoneOverlay
        );

        setViewVisible(
            layoutEffectsOverlay,
            effectsOverlay
        );
        setViewVisible(
            effectsOverlayBackingButtonId,
            effectsOverlay
        );

        // The four effect sub-overlays have only their layout; they are closed through their own
        // back buttons.
        setViewVisible(
            layoutEffectsVolumeOverlay,
            effectsVolumeOverlay
        );
        setViewVisible(
            layoutEffectsPitchOverlay,
            effectsPitchOverlay
        );
        setViewVisible(
            layoutEffectsEqualizerOverlay,
            effectsEqualizerOverlay
        );
		setViewVisible(
			layoutEffectsVocodeOverlay,
			effectsVocodeOverlay
        );

        // Focus moves to the first back button of the first visible overlay in parameter order;
        // with none open, focus stays where it is.
        if ( menuOverlay )
        {
            findViewById( imageButtonMenuOverlayBackButton1 ).requestFocus();
        }
        else
        if ( menuHelpOverlay )
        {
            findViewById( imageButtonMenuHelpOverlayBackButton1 ).requestFocus();
        }
        else
        if ( actionsOverlay )
        {
            findViewById( imageButtonActionsOverlayBackButton1 ).requestFocus();
        }
        else
        if ( actionsRingtoneOverlay )
        {
            findViewById( imageButtonActionsRingtoneOverlayBackButton1 ).requestFocus();
        }
        else
        if ( effectsOverlay )
        {
            findViewById( effectsOverlayBackButton1Id ).requestFocus();
        }
        else
        if ( effectsVolumeOverlay )
        {
            findViewById( imageButtonEffectsVolumeOverlayBackButton ).requestFocus();
        }
        else
        if ( effectsPitchOverlay )
        {
            findViewById( imageButtonEffectsPitchOverlayBackButton ).requestFocus();
        }
        else
        if ( effectsEqualizerOverlay )
        {
            findViewById( imageButtonEffectsEqualizerOverlayBackButton ).requestFocus();
        }
        else
		if ( effectsVocodeOverlay )
		{
			findViewById( imageButtonEffectsVocodeOverlayBackButton ).requestFocus();
		}

        // Sounds and the sensor follow recordState, which this method does not refresh; callers
        // update it first when the state changes.
        updateRecordButtonSounds();
		updateSensorState();

    }

    /**
     * The description names the band, for example "6 for band 2". It is spoken only when setToast
     * is true and accessibility is on.
     */
    private void showBand2Value(final Activity activity, final boolean setToast )
    {
        final String band2ValueString = String.valueOf( EqualizerBands.loadBand( this, 2 ));
        final TextView textViewBand2 = (TextView) activity.findViewById( textViewEffectsEqualizerBand2Value );
        textViewBand2.setText( band2ValueString );
        String contentDescriptionString = band2ValueString + " for band 2";
        textViewBand2.setContentDescription( contentDescriptionString );
        if ( setToast )
        {
            if ( AccessibilityChecker.isAccessibilityEnabled( this ) )
            {
                Toast.makeText( this, contentDescriptionString, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Fills the carrier list for the vocode overlay, and updates the selected file label first.
     */
    private static void populateCarrierList( final Activity activity )
    {
        updateCarrierFileLabel( activity );

        final ArrayList< String > carrierFileList = listCarrierFiles( activity );

        final ListView listView = (ListView) activity.findViewById( listViewVocodeCarrierFiles );
        // With no list view, or no usable carrier files, the method stops before setting an
        // adapter.
        if ( listView == null ) return;
        if ( carrierFileList == null ) return;

        // carrierFileList is final and captured, so the clicked position indexes the same list
        // that is shown.
        final ArrayAdapter< String > adapter = new ArrayAdapter< String >( activity, android.R.layout.simple_list_item_1, carrierFileList);

        listView.setAdapter( adapter );

        // On item click, set this item in preferences
        listView.setOnItemClickListener( new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView< ? > parent, View view, int position, long id) {
                String selectedFile = carrierFileList.get( position );

                // Stores only the file name, not the full path, and then reads it back into the
                // label.
                VocoderPrefs.setRecentFileName( activity, selectedFile );

                updateCarrierFileLabel( activity );

                if ( AccessibilityChecker.isAccessibilityEnabled( activity ) ) {
                    String message = selectedFile + " selected as Carrier file";

                    Toast.makeText( activity, message, Toast.LENGTH_SHORT ).show();
                }

            }
        });
    }

    /**
     * Same empty and missing checks as rename. The file name from getFileName goes to the service
     * with the full path, under codes 7, 8 or 9 for ringtone, notification and alarm.
     */
    private static void showSetAsDialog(
        final Context context,
        final RingtoneHelper.RingtoneType ringtoneType)
    {
        if ( RecorderPrefs.isRecentFileEmpty(context) ) {
            final RecorderIntents service = RecorderApplication.voiceEffectsOf(context);
            if (service != null) {
                service.showMessage(
                    context.getString(
                        R.string.primary_usermsg_renamefile_record_something_first
                    )
                );
            }
            return;

        }

        // Full path of the last recording, checked for existence before use.
        final String fullPathString = RecorderPrefs.getRecentFileName( context );

        if ( !FileUtils.exists2( fullPathString )){
            showToast( context.getString(R.string.primary_usermsg_renamefile_record_something_first));
            return;
        }

        // A null name means the path could not be split, which is reported like an empty
        // recording.
        final String baseNameString = RecordingFileManager.getFileName( context, fullPathString );

        if ( baseNameString == null )
        {
            Log.d( "MainActivity", "baseNameString == null");
            final RecorderIntents service = RecorderApplication.voiceEffectsOf( context );
            if ( service != null )
            {
                service.showMessage( context.getString( R.string.primary_usermsg_renamefile_record_something_first ) );
            }
            return;
        }

        final String ringtoneNameString;
        final String areYouSureMessageString;

        // Any type other than ringtone or notification is treated as alarm.
        if ( ringtoneType == RingtoneHelper.RingtoneType.RINGTONES )
        {
            ringtoneNameString         = context.getText( R.string.primary_usermsg_ringtonetypestring_setas_ringtone ).toString();
            areYouSureMessageString    = context.getText( R.string.primary_usermsg_ringtonetypestring_areyousuresetas_ringtone ).toString() ;
        }
        else
        if ( ringtoneType == RingtoneHelper.RingtoneType.NOTIFICATIONS )
        {
            ringtoneNameString         = context.getText( R.string.primary_usermsg_ringtonetypestring_setas_notification ).toString();
            areYouSureMessageString    = context.getText( R.string.primary_usermsg_ringtonetypestring_areyousuresetas_notification ).toString() ;
        }
        else
        {
            ringtoneNameString         = context.getText( R.string.primary_usermsg_ringtonetypestring_setas_alarm ).toString();
            areYouSureMessageString    = context.getText( R.string.primary_usermsg_ringtonetypestring_areyousuresetas_alarm ).toString() ;
        }

        AlertDialog.Builder builder = DialogHelper.createBuilder( context );
        builder.setTitle( ringtoneNameString );
        builder.setMessage( areYouSureMessageString );

        // Unlike rename, the builder's own listener is used, so the dialog closes as soon as OK is
        // pressed.
        builder.setPositiveButton( android.R.string.ok, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick( DialogInterface dialog, int which )
            {
                if ( ringtoneType == RingtoneHelper.RingtoneType.RINGTONES )
                {
                    MainService.sendStopAndMore( context, 7, fullPathString, baseNameString );
                }
                else
                if ( ringtoneType == RingtoneHelper.RingtoneType.NOTIFICATIONS )
                {
                    MainService.sendStopAndMore( context, 8, fullPathString, baseNameString );
                }
                else
                {
                    MainService.sendStopAndMore( context, 9, fullPathString, baseNameString );
                }
            }
        });

        builder.setNegativeButton( android.R.string.cancel, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    /**
     * Redraws only when fromOurself is true. Unlike the no-argument version, this one does not
     * close overlays.
     */
    public static void refreshServiceState( boolean showPengingIntents, boolean fromOurself )
    {
        if ( instance == null )
        {
            return;
        }

        if ( fromOurself )
        {
            final MainService.RecorderState state = MainService.state;

            updateButtonStates(state);
            updateVolumeIndicators(
                state,
                MainService.getLeftLevel(),
                MainService.getRightLevel()
            );

            updateCounter(
                state,
                MainService.elapsedMs,
                MainService.segmentCount,
                MainService.durationMs
            );
        }

    }

    /**
     * The view's description never carries the prefix; only the toast does. Example: "Reset to 0
     * vocoder mix".
     */
    private void showVocoderMixValue(final Activity activity, final String text )
    {
        final String textViewValueString = String.valueOf( VocoderPrefs.getVocodeLevel( this ));
        final TextView textViewValue = (TextView) activity.findViewById( textViewEffectsVocodeValue );
        textViewValue.setText( textViewValueString );
        String contentDescriptionString = textViewValueString + " vocoder mix";
        textViewValue.setContentDescription( contentDescriptionString );
        if ( text != null )
        {
            contentDescriptionString = text + contentDescriptionString;
        }
        if ( AccessibilityChecker.isAccessibilityEnabled( this ) )
        {
            Toast.makeText( this, contentDescriptionString, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * The ear detect icon follows only the stored enabled flag. Its description is set in
     * updateEarDetectUi.
     */
    private void updateEarDetectIcon() {
        final View textView = findViewById(earDetectButtonId);

        if (ButtonEarDetectPrefs.isButtonEarDetectEnabled(this)) {
            textView.setBackgroundResource(R.drawable.controls_eardetect_on_128x128);
        } else {
            textView.setBackgroundResource(R.drawable.controls_eardetect_off_128x128);
        }
    }

	/**
	 * Builds the carrier folder path under the recordings folder. The first call in a process may
	 * copy the bundled carrier assets into it. It then returns the names of the .wav files that
	 * Vocode accepts, or null when there are none.
	 */
	private static ArrayList<String> listCarrierFiles(final Context context )
	{
		final String carrierFolderPath =
			FileLocations.getFolder(context, FileLocations.FolderType.RECORDINGS_FOLDER) +
				File.separator +
				"vocode_carrier";

		// The static flag makes the copy check run once per process, even across recreated
		// screens.
		if ( !sensorRegistered )
		{
			final long storageFree = StorageInfo.getFreeSpace( context );

			// When StorageInfo reports 1 or less, the copy runs without checking whether the
			// folder exists.
			if ( storageFree <= 1 )
			{
				AssetCopier.copyAssetDirectory( context, carrierFolderPath, "vocode_carrier" );
			}
			else
			{
				final File file = new File( carrierFolderPath );

				boolean doesExist = file.exists();
				if ( doesExist )
				{
					final boolean isDirectory = file.isDirectory();
				}
				else
				{
					AssetCopier.copyAssetDirectory(context, carrierFolderPath, "vocode_carrier");
				}
			}
		}

		// Set after the first attempt, whether or not the copy succeeded, so it is not retried in
		// this process.
		sensorRegistered = true;

		final File folder = new File( carrierFolderPath );

		// Created when missing, so listFiles has a folder to read even if no copy happened.
		folder.mkdirs();

		File[] files = folder.listFiles( new FilenameFilter()
		{
			@Override
			public boolean accept( File dir, String name )
			{
				// Vocode.isSupported needs the full path, so the directory and the name are
				// joined.
				final String fileName = dir + File.separator + name;

				// Only names ending in lowercase .wav are considered.
				if ( !( name.endsWith( ".wav" )))
				{
					Log.d( "MainActivity", "skip fiLe: " + fileName + " does not have extension: .wav" );
					return false;
				}

				if ( Vocode.isSupported( fileName ))
				{
					return true;
				}
				else
				{
					Log.d( "MainActivity", "skip fiLe: " + fileName + " is not acceptable to vocoder (is not mono etc.): .wav" );
				}
				return false;
			}
		} );

		// listFiles returns null when the folder cannot be read. That and an empty result both
		// give null, so populateCarrierList leaves the list empty.
		if ( files == null )
		{
			return null;
		}

		if ( files.length == 0 )
		{
			return null;
		}

		// Only the names are returned, which is what the list shows and the selection stores.
		final ArrayList< String > fileList = new ArrayList<String>();

		for ( int i = 0; i < files.length; i++ )
		{
			fileList.add( files[ i ].getName() );
		}

		return fileList;
	}

    /**
     * The file manager's label fills %s in the cloud folder description, with Locale.US.
     */
    private void updateCloudFolderDescription() {
        final View iv = findViewById(cloudFolderButtonId);
        final String folderPathString = PathFormatter.getAppLabel(PreferenceUtils.getFileManager(prefs));

        iv.setContentDescription(
            String.format(
                Locale.US,
                PreferenceUtils.getTalkbackReduceMessages(prefs) ?
                    getString(R.string.contentdescription_cloudfolder_thisrunsthefilemanager_reduce1) :
                    getString(R.string.contentdescription_cloudfolder_thisrunsthefilemanager),
                folderPathString
            )
        );
    }

    /**
     * Share 1, trash 2, favorites 3 and cloud 4 are service codes. The service runs the file
     * action and reports back to handleMenuAction with the same code.
     */
    private static void bindActionsOverlayListeners(
        final MainActivity activity,
        final PreferenceUtils prefs) {

        // One listener shared by the actions overlay's backing button and its four back buttons.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClickTracker.trackClick(activity, prefs);
                activity.enableRecordingUiAgain();
            }
        };

        activity.findViewById(imageButtonActionsOverlayBackingButton).setOnClickListener(onClickListener);
        activity.findViewById(imageButtonActionsOverlayBackButton1).setOnClickListener(onClickListener);
        activity.findViewById(imageButtonActionsOverlayBackButton2).setOnClickListener(onClickListener);
        activity.findViewById(imageButtonActionsOverlayBackButton3).setOnClickListener(onClickListener);
        activity.findViewById(imageButtonActionsOverlayBackButton4).setOnClickListener(onClickListener);

        // Each action closes overlays first and needs the recorder permissions; the file names are
        // not passed, since the service uses the last recording.
        activity.findViewById(actionShareId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClickTracker.trackClick(activity, prefs);
                activity.consumeChangedFlags(false, prefs);
                if (!PermissionsActivity_for_AmazingMP3Recorder.checkRecorderPermissions(activity, true)) {
                    return;
                }
                MainService.sendStopAndMore(activity, 1, null, null);
            }
        });

        // The ringtone action only opens its sub-overlay; the permission check comes with the
        // choice made there.
        activity.findViewById(actionRingtoneId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClickTracker.trackClick(activity, prefs);
                activity.openRingtoneActions();
            }
        });

        activity.findViewById(actionCloudId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClickTracker.trackClick(activity, prefs);
                activity.consumeChangedFlags(false, prefs);
                if (!PermissionsActivity_for_AmazingMP3Recorder.checkRecorderPermissions(activity, true)) {
                    return;
                }
                MainService.sendStopAndMore(activity, 4, null, null);
            }
        });

        activity.findViewById(actionFavoritesId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClickTracker.trackClick(activity, prefs);
                activity.consumeChangedFlags(false, prefs);
                if (!PermissionsActivity_for_AmazingMP3Recorder.checkRecorderPermissions(activity, true)) {
                    return;
                }
                MainService.sendStopAndMore(activity, 3, null, null);
            }
        });

        activity.findViewById(actionTrashId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClickTracker.trackClick(activity, prefs);
                activity.consumeChangedFlags(false, prefs);
                if (!PermissionsActivity_for_AmazingMP3Recorder.checkRecorderPermissions(activity, true)) {
                    return;
                }
                MainService.sendStopAndMore(activity, 2, null, null);
            }
        });

        // Rename and discard open dialogs here instead of sending a code at once.
        activity.findViewById(actionRenameId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClickTracker.trackClick(activity, prefs);
                activity.consumeChangedFlags(false, prefs);
                if (!PermissionsActivity_for_AmazingMP3Recorder.checkRecorderPermissions(activity, true)) {
                    return;
                }
                showRenameDialog(activity);
            }
        });

        activity.findViewById(actionDiscardId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClickTracker.trackClick(activity, prefs);
                activity.consumeChangedFlags(false, prefs);
                if (!PermissionsActivity_for_AmazingMP3Recorder.checkRecorderPermissions(activity, true)) {
                    return;
                }
                confirmDiscard(activity);
            }
        });
    }

    /**
     * Turns the system click sound on or off per button, by recordState. Example: while recording,
     * pause, stop and the toggle click, while record and both play buttons are silent.
     */
    private void    updateRecordButtonSounds()
    {
        final View recordButton = findViewById( MainActivity.recordButtonId );
        final View pauseButton = findViewById( MainActivity.pauseButtonId );
        final View stopButton = findViewById( MainActivity.stopButtonId );
        final View playButton = findViewById( MainActivity.playButtonId );
        final View playLargeButton = findViewById( MainActivity.largePlayButtonId );
        final View toggleRecordPauseButton = findViewById( MainActivity.toggleRecordPauseButtonId );

        // Each branch sets all six buttons, so no setting carries over from an earlier state.
        if ( recordState == MainActivity.RecordState.RECORDING )
        {
            recordButton.        setSoundEffectsEnabled(false);
            pauseButton.         setSoundEffectsEnabled( true);
            stopButton.          setSoundEffectsEnabled( true);
            playButton.          setSoundEffectsEnabled( false);
            playLargeButton.     setSoundEffectsEnabled( false);
            toggleRecordPauseButton.setSoundEffectsEnabled( true);
        }
        else
        if ( recordState == MainActivity.RecordState.PAUSED )
        {
            recordButton.        setSoundEffectsEnabled( true);
            pauseButton.         setSoundEffectsEnabled( true);
            stopButton.          setSoundEffectsEnabled( true);
            playButton.          setSoundEffectsEnabled( false);
            playLargeButton.     setSoundEffectsEnabled( false);
            toggleRecordPauseButton.setSoundEffectsEnabled( false);
        }
        else
        if ( recordState == MainActivity.RecordState.STOPPED )
        {
            recordButton.        setSoundEffectsEnabled( true );
            pauseButton.         setSoundEffectsEnabled( false );
            stopButton.          setSoundEffectsEnabled( false );
            playButton.          setSoundEffectsEnabled( false );
            playLargeButton.     setSoundEffectsEnabled( false );
            toggleRecordPauseButton.setSoundEffectsEnabled( false );
        }
        else
        if ( recordState == RecordState.PLAYING )
        {
            recordButton.        setSoundEffectsEnabled(true );
            pauseButton.         setSoundEffectsEnabled(false);
            stopButton.          setSoundEffectsEnabled(true);
            playButton.          setSoundEffectsEnabled(false);
            playLargeButton.     setSoundEffectsEnabled(false);
            toggleRecordPauseButton.setSoundEffectsEnabled(false);
        }
    }

    /**
     * Clears the list item and click events for the input activity
     *
     * @param activity - Source activity
     */
    private static void clearCarrierList(final Activity activity )
    {
        // Removing both the adapter and the listener leaves no stale click able to select a
        // carrier.
        final ListView listView = (ListView) activity.findViewById( listViewVocodeCarrierFiles);

        // Clear the adapter and listener
        listView.setAdapter( null );
        listView.setOnItemClickListener( null );
    }

    /**
     * Each slot's name, or the not-set-yet text, fills %s in that slot's reduced or full string.
     */
    public void updateRunAppDescriptions() {
        final String defaultAppNameString = getString(R.string.contentdescription_runappname_notsetyet);

        final String runApp1Content = String.format(
            Locale.US,
            PreferenceUtils.getTalkbackReduceMessages(prefs) ?
                getString(R.string.contentdescription_runapp1_usesetapptoset_reduce1) :
                getString(R.string.contentdescription_runapp1_usesetapptoset),
            RunAppPrefs.getRunAppName(this, defaultAppNameString, 1)
        );

        final String runApp2Content = String.format(
            Locale.US,
            PreferenceUtils.getTalkbackReduceMessages(prefs) ?
                getString(R.string.contentdescription_runapp2_usesetapptoset_reduce1) :
                getString(R.string.contentdescription_runapp2_usesetapptoset),
            RunAppPrefs.getRunAppName(this, defaultAppNameString, 2)
        );

        final String runApp3Content = String.format(
            Locale.US,
            PreferenceUtils.getTalkbackReduceMessages(prefs) ?
                getString(R.string.contentdescription_runapp3_usesetapptoset_reduce1) :
                getString(R.string.contentdescription_runapp3_usesetapptoset),
            RunAppPrefs.getRunAppName(this, defaultAppNameString, 3)
        );

        // The three descriptions are set together after all are built.
        findViewById(app1ButtonId).setContentDescription(runApp1Content);
        findViewById(app2ButtonId).setContentDescription(runApp2Content);
        findViewById(app3ButtonId).setContentDescription(runApp3Content);

    }

    /**
     * Closes overlays before the chooser opens; the false argument is passed to the chooser as
     * given.
     */
    private void startAppChooser(int appNumber) {
        consumeChangedFlags( false, prefs );
        UtilityChooseAppActivity.launch(this, appNumber, false);
    }

    /**
     * Runs the app set for this run-app button; with none set yet, the app chooser opens instead.
     */
    private void runAppSlot(int appNumber) {
        // The empty default means no app has been chosen for this slot, so the chooser opens.
        String packageName = RunAppPrefs.getRunAppPackageName(this, "", appNumber);
        if (packageName.length() == 0) {
            startAppChooser(appNumber);
            return;
        }
        consumeChangedFlags(false, prefs);
        // The package name is the default when no app name is stored, and the name is passed twice
        // to the launcher.
        String appName = RunAppPrefs.getRunAppName(this, packageName, appNumber);
        AppLauncher.launchOrPromptInstall(this, packageName, appName, appName, "");
    }

    /**
     * The per-band toasts are off; one combined toast is spoken instead. Example: after reset it
     * reads "Reset to 5 for band 0 5 for band 1 5 for band 2".
     */
    private void showBandValues( final Activity activity, final String text )
    {
        showBand0Value( activity, false );
        showBand1Value( activity, false );
        showBand2Value( activity, false );
        String s = String.valueOf( EqualizerBands.loadBand( this, 0 )) + " for band 0 " +
           String.valueOf( EqualizerBands.loadBand( this, 1 )) + " for band 1 " +
           String.valueOf( EqualizerBands.loadBand( this, 2 )) + " for band 2";

        if ( text != null )
        {
            s = text + s;
        }
        if ( AccessibilityChecker.isAccessibilityEnabled( this ) )
        {
            Toast.makeText( this, s, Toast.LENGTH_SHORT).show();
        }
    }

	/**
	 * Shows "No file" until a carrier is chosen; the description adds that it is the selected
	 * carrier file.
	 */
	private static void updateCarrierFileLabel( final Activity activity )
	{
		String text;

        if ( VocoderPrefs.isRecentFileEmpty( activity ))
        {
            text = "No file";
        }
		else
        {
            text = VocoderPrefs.getRecentFileName( activity );
        }
		final TextView textView = (TextView) activity.findViewById( textViewEffectsVocodeCurrentFilename );
        textView.setText( text );
        textView.setContentDescription( text + " is the currently selected carrier file" );
    }

    /**
     * Each reading is ignored if early, of a foreign type or out of range. Otherwise it is classed
     * near or far at half the maximum range, and an action runs only when the class differs from
     * proximityState.
     */
    private void createProximityListener() {
        proximityListener = new SensorEventListener() {

            @Override
            public void onSensorChanged(SensorEvent event) {

                // Readings within 500 ms of registration are dropped.
                if (SystemClock.uptimeMillis() < lastEventTime + 500) {
                    handleFileName("event happen too fast after starting proximity sensor .. ignoring");
                    return;
                }

                // Only proximity readings are handled, even though the listener is registered for
                // one sensor.
                if (event.sensor.getType() != Sensor.TYPE_PROXIMITY) {
                    handleFileName("event is not TYPE_PROXIMITY .. ignoring");
                    return;
                }

                // The sensor is cleared by stopSensorListening, so a reading that arrives
                // afterwards is ignored.
                if (proximitySensor == null) {
                    handleFileName("mProximitySensor == null - was not expecting that .. ignoring");
                    return;
                }

                // The first value of a proximity reading is the distance.
                float currentDistance = event.values[0];
                float maxDistance     = proximitySensor.getMaximumRange();

                // Negative distances are ignored.
                if (currentDistance < 0) {
                    handleFileName("currentDistance < 0 .. ignoring");
                    return;
                }

                // A reading above the reported maximum raises the maximum for this event only, so
                // that reading counts as far.
                if (currentDistance > maxDistance) {
                    handleFileName("currentDistance > maxDistance .. happens on Huawei Y320 and Y530-U00 etc. .. so updating maxDistance");
                    maxDistance = currentDistance;
                }

                // Near when the reading is under half of the maximum range. Example: with a
                // maximum of 5, a reading of 0 is near, and 2.5, exactly half, is far.
                boolean isEarClose = !(currentDistance >= maxDistance * 0.5f);

                // The preliminary near or far result is passed to handleFileNameFlag before any
                // state change.
                handleFileNameFlag("prelim status:", isEarClose);

                if (!isEarClose) {
                    // ----- FAR -----

                    if (proximityState == ProximityState.FAR) {
                        // if far now and was far before ... do nothing
                        return;
                    }

                    // if near before but far now ..

                    stopProximityMonitor();

                    // [far] -> [stop] or [play] or [pause]

                    int action = PreferenceUtils.getEarDetectAwayFromEar(prefs);

                    // Setting 1 stops, 2 plays, and anything else toggles pause and record. No
                    // command is sent while the service is playing.
                    if (action == 1) {
                        // stop

                        consumeChangedFlags(false, prefs);

                        // Playback is not interrupted by stop from the ear sensor.
                        if (MainService.state != MainService.RecorderState.PLAYING) {
                            MainService.sendStop(MainActivity.this, false);
                        }

                    } else if (action == 2) {
                        // play

                        consumeChangedFlags(false, prefs);

                        if (MainService.state != MainService.RecorderState.PLAYING) {
                            MainService.sendPlayWithParameters(MainActivity.this, false);
                        }

                    } else {
                        // pause

                        consumeChangedFlags(false, prefs);

                        if (MainService.state != MainService.RecorderState.PLAYING) {
                            MainService.sendPauseOrRecord(MainActivity.this, false);
                        }
                    }

                } else {
                    // ----- NEAR -----

                    if (proximityState == ProximityState.NEAR) {
                        // if near now and was near before ... do nothing
                        return;
                    }

                    // handleNearState stores NEAR first, so later near readings return early
                    // above.
                    handleNearState(prefs);

                    consumeChangedFlags(false, prefs);

                    // Near starts recording unless the service is playing.
                    if (MainService.state != MainService.RecorderState.PLAYING) {
                        MainService.sendRecord(MainActivity.this, false);
                    }

                }
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }
        };
    }

    /**
     * The stored flag is forced false when ear detection is off in settings or no sensor exists;
     * otherwise it takes buttonState. The toast, description, vibration and session action then
     * follow the stored result.
     */
    private void updateEarDetectUi(boolean buttonState, boolean skipToast) {
        String toastMessage;
        boolean createToast   = true;
        String descriptionMsg = null;

        // Also fills the cached sensor lookup that startSensorListening depends on.
        boolean isProximityAvailable = hasProximitySensor();

        // Settings first, then the sensor, then the requested state.
        if (!PreferenceUtils.getEarDetect(prefs)) {
            ButtonEarDetectPrefs.setButtonEarDetectEnabled(this, false);
        } else if (!isProximityAvailable) {
            ButtonEarDetectPrefs.setButtonEarDetectEnabled(this, false);
        } else {
            ButtonEarDetectPrefs.setButtonEarDetectEnabled(this, buttonState);
        }

        // Each branch below picks both a toast and a spoken description.
        if (PreferenceUtils.getEarDetect(prefs) == false) {
            // ear-detect is disabled in the settings .. so disable the button.

            toastMessage    = getString(R.string.toast_eardetect_offinsettings);
            descriptionMsg  = getString(R.string.contentdescription_eardetect_offinsettings);

            if (skipToast) {
                createToast = false;
            }

        } else if (!isProximityAvailable) {
            toastMessage    = getString(R.string.toast_eardetect_off_noproximitysensor);
            descriptionMsg  = getString(R.string.contentdescription_eardetect_off_noproximitysensor);

            if (skipToast) {
                createToast = false;
            }
        } else {

            if (!ButtonEarDetectPrefs.isButtonEarDetectEnabled(this)) {
                toastMessage    = getString(R.string.toast_eardetect_off);
                descriptionMsg  = getString(R.string.contentdescription_eardetect_off);

                if (skipToast) {
                    createToast = false;
                }
            } else {
                toastMessage    = getString(R.string.toast_eardetect_on);
                descriptionMsg  = getString(R.string.contentdescription_eardetect_on);
                // The on toast adds a blank line and then the away-from-ear action: 1 stop, 2
                // play, otherwise pause.
                toastMessage += "\n\n";

                int action = PreferenceUtils.getEarDetectAwayFromEar(prefs);
                if (action == 1) {
                    toastMessage += "  " + getString(R.string.toast_eardetect_stopawayfromear_on);
                } else if (action == 2) {
                    toastMessage += "  " + getString(R.string.toast_eardetect_playawayfromear_on);
                } else {
                    toastMessage += "  " + getString(R.string.toast_eardetect_pauseawayfromear_on);
                }
                toastMessage += "\n";

                if (skipToast) {
                    createToast = false;
                }
            }
        }

        // Every branch clears createToast when skipToast is true, so a toast shows only on a user
        // toggle.
        if (createToast) {

            ToastMaker.clearQueue(this, MainHandlerHolder.getHandler());
            ToastMaker.show(this, toastMessage, Toast.LENGTH_SHORT, 0, MainHandlerHolder.getHandler());
        }

        // The description is set in every case, including when no toast shows.
        View v = findViewById(earDetectButtonId);
        v.setContentDescription(descriptionMsg);

        // Vibration and the session action run only on a user toggle, with ear detection allowed
        // and a sensor present.
        if (!skipToast && PreferenceUtils.getEarDetect(prefs) && isProximityAvailable) {
            if (!ButtonEarDetectPrefs.isButtonEarDetectEnabled(this)) {

                RecorderCore.vibrate(this, prefs, RecorderCore.HapticEvent.EARDETECT_OFF);
                SessionManager.dispatchAction(this, prefs, SessionManager.SessionAction.EARDETECT_OFF);
            } else {

                RecorderCore.vibrate(this, prefs, RecorderCore.HapticEvent.EARDETECT_ON);
                SessionManager.dispatchAction(this, prefs, SessionManager.SessionAction.EARDETECT_ON);
            }
        }
    }

    /**
     * Applies the saved theme's background to the app background layout.
     */
    private void applyAppBackground(Activity activity) {
        int currentTheme = ThemeManager.loadSavedThemeIndex(this);
        ThemeManager.applyThemeBackground(activity, currentTheme, APP_BACKGROUND_LAYOUT);
    }

    /**
     * The description names the band, for example "4 for band 0"; it is spoken only with the flag
     * set and accessibility on.
     */
    private void showBand0Value(Activity activity, boolean createToastFlag) {
        String bandValueStr = String.valueOf(EqualizerBands.loadBand(this, 0));

        TextView lengthView = activity.findViewById(BAND0_VALUE_VIEW);

        lengthView.setText(bandValueStr);

        String msg = bandValueStr + " for band 0";
        lengthView.setContentDescription(msg);

        if (createToastFlag && AccessibilityChecker.isAccessibilityEnabled(this)) {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * The description holds just the value and "pitch"; the prefix is added only to the spoken
     * toast.
     */
    private void showPitchValue(Activity activity, String prefix) {
        String pitchValueStr = String.valueOf(PitchPrefs.getPitch(this));

        TextView lengthView = activity.findViewById(PITCH_VALUE_VIEW);

        lengthView.setText(pitchValueStr);

        String msg = pitchValueStr + " pitch";
        lengthView.setContentDescription(msg);

        // Example: reset speaks "Reset to 5 pitch".
        if (prefix != null) {
            msg = prefix + msg;
        }

        if (AccessibilityChecker.isAccessibilityEnabled(this)) {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        }
    }

    private void handleNearState(PreferenceUtils prefs) {
        // NEAR is stored before anything else, so later near readings are ignored until a far one.
        proximityState = ProximityState.NEAR;

        // only when ear detection and its screen dimming are both switched on
        if (PreferenceUtils.getEarDetect(prefs)) {
            if (PreferenceUtils.getEarDetectDimScreen(prefs)) {
                ClickTracker.start(this, prefs);
            }
        }
    }

    /**
     * Same as band 0, for band 1.
     */
    private void showBand1Value(Activity activity, boolean createToastFlag) {
        String bandValueStr = String.valueOf(EqualizerBands.loadBand(this, 1));

        TextView lengthView = activity.findViewById(BAND1_VALUE_VIEW);

        lengthView.setText(bandValueStr);

        String msg = bandValueStr + " for band 1";
        lengthView.setContentDescription(msg);

        if (createToastFlag && AccessibilityChecker.isAccessibilityEnabled(this)) {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A null array or description does nothing; each id must exist in the layout, since
     * findViewById is used unchecked.
     */
    private void setContentDescriptions(int[] viewIds, String description) {
        if (viewIds == null || description == null) return;
        for (int viewId : viewIds) {
            View v = findViewById(viewId);
            v.setContentDescription(description);
        }
    }

	/**
	 * Static, so dialogs holding only a Context can reach it. It shows after getPressDelayMillis,
	 * and does nothing without a live screen or with a null message.
	 */
	public static void showToast(String Message) {
	    if (instance == null) return;
	    if (Message != null)
	        ToastHelper.showDelayedToast(instance, Message, Toast.LENGTH_SHORT,instance.getPressDelayMillis());
	}

    /**
     * Only updateInfo decides whether the display is redrawn.
     */
    public static void refreshRecorderUi(boolean updateDuration, boolean updateInfo) {
        if (instance == null) return;

        if (updateInfo) {

            MainService.RecorderState localState = MainService.state;

            updateButtonStates(localState);

            float left  = MainService.getLeftLevel();
            float right = MainService.getRightLevel();
            updateVolumeIndicators(localState, left, right);

            long elapsed       = MainService.elapsedMs;
            int segmentCount   = MainService.segmentCount;
            long totalDuration = MainService.durationMs;
            updateCounter(localState, elapsed, segmentCount, totalDuration);

        }
    }

    /**
     * While recording or paused the line describes the active session from the service; otherwise
     * it previews the settings for the next recording. The visible text is compact, and the
     * description spells each part out.
     */
    private static void updateAudioInfoText(PreferenceUtils prefs, MainService.RecorderState localMainServiceState) {

        if (instance == null) return;
        if (prefs == null) return;

        boolean callMode   = false;
        int inputMode      = 1;
        String inputModeStr = "Mono";
        String sampleRateStr = "Auto";
        String bits        = "32-bit";
        String inputSource = "source";
        String fileType    = "File Type";

        String spokenClass = "Audio:";
        String settingsStr = "Audio settings:";
        String compDescrStr = "";

        // Only these two states read the live session.
        if (localMainServiceState == MainService.RecorderState.RECORDING || localMainServiceState == MainService.RecorderState.RECORDING_PAUSED) {

            // callMode comes from MainService.isHeadsetConnected and switches the labels from
            // Audio to Call.
            callMode = MainService.isHeadsetConnected();

            inputMode = MainService.getInputMode();

            // An input mode of 1 is mono; any other value is stereo.
            if (inputMode == 1) {
                inputModeStr = "Mono";
            } else {
                inputModeStr = "Stereo";
            }

            int sampleRate = MainService.getRecordSampleRate();

            // A sample rate of 0 is shown as Auto.
            if (sampleRate == 0) {
                sampleRateStr = "Auto";
            } else {
                sampleRateStr = String.valueOf(sampleRate);
            }

            // Live sessions show 32-bit when effects run, and 16-bit otherwise.
            if (MainService.isEffectsEnabled()) {
                bits = "32-bit";
            } else {
                bits = "16-bit";
            }

            // The channel count is passed to getAudioSourceShortName for the source label.
            inputSource = PreferenceUtils.getAudioSourceShortName(MainService.getChannelCount());

            fileType = RecordingFileManager.getFormatName(MainService.getAudioSourceType());
            compDescrStr = RecordingFileManager.getCompressionDescriptionFor(MainService.getAudioSourceType());

        } else {
            // Preview: stereo recording picks input mode 2, and each mode reads its own audio
            // source setting.
            if (PreferenceUtils.getStereoRecording(prefs)) {
                inputMode = 2;
            } else {
                inputMode = 1;
            }

            int audioSourceCode = 1;
            if (inputMode == 1) {
                audioSourceCode = PreferenceUtils.toAudioSourceCode(PreferenceUtils.getAudioSource(prefs));

            } else {
                audioSourceCode = PreferenceUtils.toStereoAudioSourceCode(PreferenceUtils.getAudioSourceForStereo(prefs));
            }

            // Auto sample rate is stored as 0, so the Auto label below follows.
            int sampleRate = 0;
            if (PreferenceUtils.getAutoSampleRate(prefs) == true) {
                sampleRate = 0;
            } else {
                sampleRate = PreferenceUtils.getSampleRate(prefs);
            }
            if (inputMode == 1) {
                inputModeStr = "Mono";
            } else {
                inputModeStr = "Stereo";
            }

            inputSource = PreferenceUtils.getAudioSourceShortName(audioSourceCode);

            if (sampleRate == 0) {
                sampleRateStr = "Auto";
            } else {
                sampleRateStr = String.valueOf(sampleRate);
            }

            if (PreferenceUtils.getBit32Audio(prefs)) {
                bits = "32-bit";
            } else {
                bits = "16-bit";
            }

            // compression type 1 always records 16-bit
            if (CompressionTypes.getCompressionType(instance) == 1) {
                bits = "16-bit";
            }

            // The preview label and description come from the stored compression settings.
            fileType = RecordingFileManager.getCompressionLabel(instance, false, prefs);
            compDescrStr = RecordingFileManager.getCompressionDescription(instance, false, prefs);

        }

        // Call mode changes both the visible label and the spoken prefix.
        if (callMode) {
            spokenClass = "Call:";
            settingsStr = "Call settings:";
        }

        // Example shape: "Audio:  <type>  Mono  <source>  Auto  16-bit", with two spaces between
        // parts.
        String informationString = spokenClass + "  " + fileType + "  " + inputModeStr + "  " + inputSource + "  " + sampleRateStr + "  " + bits;

        // The spoken form adds each part with its name, ending with the bits and a comma.
        settingsStr = settingsStr + ", file type, " + compDescrStr;

        if (callMode) {
            settingsStr = settingsStr + ", Audio Source for Call is, " + inputSource;

        } else {
            if (inputMode == 1) {
                settingsStr = settingsStr + ", Audio Source for Mono is, " + inputSource;
            } else {
                settingsStr = settingsStr + ", Audio Source for Stereo is, " + inputSource;
            }
        }

        if (callMode) {
            settingsStr = settingsStr + ", Sample Rate for Call is, " + sampleRateStr;
        } else {
            settingsStr = settingsStr + ", Sample Rate is, " + sampleRateStr;
        }

        settingsStr = settingsStr + ", " + bits + ",";

        // The record settings indicator button shows the text and speaks the description.
        TextView controllerButton = instance.findViewById(wavMono48000ButtonId);
        controllerButton.setText(informationString);
        controllerButton.setContentDescription(settingsStr);

    }

    /**
     * The menu and help overlays share one hide-buttons text. Each other overlay has its own text,
     * and each action gets a reduced or full description.
     */
    public void updateOverlayDescriptions() {
        // Read once, so every description below uses the same choice.
        boolean reduceTalkBack = PreferenceUtils.getTalkbackReduceMessages(prefs);

        // Menu Overlay
        int[] menuOverlayFull = {
                R.id.layout_MenuOverlay,
                R.id.imageButton_MenuOverlayBackButton4,
                R.id.imageButton_MenuOverlayBackButton3,
                R.id.imageButton_MenuOverlayBackButton2,
                R.id.imageButton_MenuOverlayBackButton1,
                R.id.imageButton_MenuHelpOverlayBackingButton,
                R.id.layout_MenuHelpOverlay,
                R.id.imageButton_MenuHelpOverlayBackButton4,
                R.id.imageButton_MenuHelpOverlayBackButton3,
                R.id.imageButton_MenuHelpOverlayBackButton2,
                R.id.imageButton_MenuHelpOverlayBackButton1
        };
        // Applies one text to every id in the group.
        setContentDescriptions(menuOverlayFull,
                reduceTalkBack ? getString(R.string.contentdescription_menu_hidebuttons_reduce1) : getString(R.string.contentdescription_menu_hidebuttons));

        // Effects Overlay
        int[] effectsOverlay = {
                R.id.imageButton_EffectsOverlayBackingButton,
                R.id.layout_EffectsOverlay,
                R.id.imageButton_EffectsOverlayBackButton6,
                R.id.imageButton_EffectsOverlayBackButton5,
                R.id.imageButton_EffectsOverlayBackButton4,
                R.id.imageButton_EffectsOverlayBackButton3,
                R.id.imageButton_EffectsOverlayBackButton2,
                R.id.imageButton_EffectsOverlayBackButton1
        };
        setContentDescriptions(effectsOverlay,
                reduceTalkBack ? getString(R.string.contentdescription_effects_hidebuttons_reduce1) : getString(R.string.contentdescription_effects_hidebuttons));

        // Actions Last Recording Overlay
        int[] actionLastOverlay = {
                R.id.imageButton_ActionsOverlayBackingButton,
                R.id.layout_ActionsOverlay,
                R.id.imageButton_ActionsOverlayBackButton4,
                R.id.imageButton_ActionsOverlayBackButton3,
                R.id.imageButton_ActionsOverlayBackButton2,
                R.id.imageButton_ActionsOverlayBackButton1
        };
        setContentDescriptions(actionLastOverlay,
                reduceTalkBack ? getString(R.string.contentdescription_actiononlastrecording_hidebuttons_reduce1) : getString(R.string.contentdescription_actiononlastrecording_hidebuttons));

        // Actions Ringtone Overlay
        int[] ringtoneOverlay = {
                R.id.imageButton_ActionsRingtoneOverlayBackingButton,
                R.id.layout_ActionsRingtoneOverlay,
                R.id.imageButton_ActionsRingtoneOverlayBackButton9,
                R.id.imageButton_ActionsRingtoneOverlayBackButton8,
                R.id.imageButton_ActionsRingtoneOverlayBackButton7,
                R.id.imageButton_ActionsRingtoneOverlayBackButton6,
                R.id.imageButton_ActionsRingtoneOverlayBackButton5,
                R.id.imageButton_ActionsRingtoneOverlayBackButton4,
                R.id.imageButton_ActionsRingtoneOverlayBackButton3,
                R.id.imageButton_ActionsRingtoneOverlayBackButton2,
                R.id.imageButton_ActionsRingtoneOverlayBackButton1
        };
        setContentDescriptions(ringtoneOverlay,
                reduceTalkBack ? getString(R.string.contentdescription_actiononlastrecording_ringtone_hidebuttons_reduce1) : getString(R.string.contentdescription_actiononlastrecording_ringtone_hidebuttons));

        {
            View v = findViewById(R.id.imageButton_Action);
            v.setContentDescription(reduceTalkBack ? getString(R.string.contentdescription_actiononlastrecording_showbuttons_reduce1) : getString(R.string.contentdescription_actiononlastrecording_showbuttons));
        }
        {
            View v = findViewById(R.id.imageButton_ActionDiscard);
            v.setContentDescription(reduceTalkBack ? getString(R.string.contentdescription_actiononlastrecording_discard_reduce1) : getString(R.string.contentdescription_actiononlastrecording_discard));
        }
        {
            View v = findViewById(R.id.imageButton_ActionRename);
            v.setContentDescription(reduceTalkBack ? getString(R.string.contentdescription_actiononlastrecording_rename_reduce1) : getString(R.string.contentdescription_actiononlastrecording_rename));
        }
        {
            View v = findViewById(R.id.imageButton_ActionTrash);
            v.setContentDescription(reduceTalkBack ? getString(R.string.contentdescription_actiononlastrecording_trash_reduce1) : getString(R.string.contentdescription_actiononlastrecording_trash));
        }
        {
            View v = findViewById(R.id.imageButton_ActionFavorites);
            v.setContentDescription(reduceTalkBack ? getString(R.string.contentdescription_actiononlastrecording_favorite_reduce1) : getString(R.string.contentdescription_actiononlastrecording_favorite));
        }
        {
            View v = findViewById(R.id.imageButton_ActionCloud);
            v.setContentDescription(reduceTalkBack ? getString(R.string.contentdescription_actiononlastrecording_cloud_reduce1) : getString(R.string.contentdescription_actiononlastrecording_cloud));
        }
        {
            View v = findViewById(R.id.imageButton_ActionShare);
            v.setContentDescription(reduceTalkBack ? getString(R.string.contentdescription_actiononlastrecording_share_reduce1) : getString(R.string.contentdescription_actiononlastrecording_share));
        }
        {
            View v = findViewById(R.id.imageButton_ActionRingtone);
            v.setContentDescription(reduceTalkBack ? getString(R.string.contentdescription_actiononlastrecording_ringtone_reduce1) : getString(R.string.contentdescription_actiononlastrecording_ringtone));
        }
        {
            View v = findViewById(R.id.button_ActionsRingtoneRingtone);
            v.setContentDescription(reduceTalkBack ? getString(R.string.contentdescription_actiononlastrecording_ringtone_ringtone_reduce1) : getString(R.string.contentdescription_actiononlastrecording_ringtone_ringtone));
        }
        {
            View v = findViewById(R.id.button_ActionsRingtoneNotification);
            v.setContentDescription(reduceTalkBack ? getString(R.string.contentdescription_actiononlastrecording_ringtone_notification_reduce1) : getString(R.string.contentdescription_actiononlastrecording_ringtone_notification));
        }
        {
            View v = findViewById(R.id.button_ActionsRingtoneAlarm);
            v.setContentDescription(reduceTalkBack ? getString(R.string.contentdescription_actiononlastrecording_ringtone_alarm_reduce1) : getString(R.string.contentdescription_actiononlastrecording_ringtone_alarm));
        }

    }

    /**
     * Returns true when the call-record help prompt was shown because it had not been seen yet. It
     * uses the live screen if any, else the given context. It returns false when the prompt was
     * already seen or there is no context.
     */
    public static boolean tryStartService(Context context) {

        // The prompt appears only until CallRecordHelpPrefs records that it was shown.
        if (!CallRecordHelpPrefs.isCallRecordHelpShown(context)) {

            // if no activity is open .. fall back to the given context

            Context displayContext = null;

            // A registered screen is preferred as the display context over the given one.
            if (instance != null) {
                displayContext = instance;
            } else {
                if (context == null) {
                    return false;
                }
                displayContext = context;
            }

            HelpLauncher.showAsktoCallRecordPlayStop(displayContext);

            return true;

        }

        return false;
    }

    /**
     * Only closes overlays on the live screen, through consumeChangedFlags; force decides whether
     * the hiding-buttons toast may show.
     */
    private static void forwardEarDetect(boolean force, PreferenceUtils prefs) {
        MainActivity activity = instance;
        if (activity == null) return;

        activity.consumeChangedFlags(force, prefs);

    }

	/**
	 * Easy way to update the text and its content description all at once
	 * 
	 * @param text
	 * @param contentDescription
	 */
	public static void updateTimeText(String text, String contentDescription) {
		// A null text or description leaves that part of the counter as it is.
		if (instance == null) return;

		TextView statusText = (TextView) instance.findViewById(recordTimeId);
		if (text != null) statusText.setText(text);
		if (contentDescription != null) statusText.setContentDescription(contentDescription);
	}

	private static void handleServiceUpdate(MainActivity ma, PreferenceUtils preferences)
	{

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
		// The shape codes go to CustomAAVRShapeButton as they are. Each state differs from the
		// defaults in one or two shapes or icons.
		if (instance == null) return; // Not a required function if the activity isn't active anymore

		// Default shapes, overridden per state below
		int newRecordButtonShape = 6;
		int newTogglePauseRecordButtonShape = 14;
		int newPauseButtonShape = 8;
		int newStopButtonShape = 10;
		int newLargePlayButtonShape = 12;
		int newPlayButtonImage = drawableAppIcon6Play;

		// The defaults above cover any state not listed.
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

		// Reduce-record-buttons takes priority over the general reduce setting when both are on.
		boolean shouldUseButtonReduce = PreferenceUtils.getTalkbackReduceMessages(instance.prefs);
		boolean shouldUseRecordsReduce = PreferenceUtils.getTalkbackReduceRecordButtons(instance.prefs);

		// Content descriptions of the buttons for TalkBack
		switch (currentState)
		{
		case RECORDING:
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

		// The four shaped buttons get a shape and a description. The small play button is a plain
		// view and gets a background instead.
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
		largePlayButtonImageIcon.setContentDescription(playButtonContentDescription);

		// The small play button shares the large one's description.
		View playButtonImage = instance.findViewById(playButtonId);
		playButtonImage.setBackgroundResource(newPlayButtonImage);

		playButtonImage.setContentDescription(playButtonContentDescription);

		CustomAAVRShapeButton togglePauseRecordButton = (CustomAAVRShapeButton) instance.findViewById(toggleRecordPauseButtonId);
		togglePauseRecordButton.setShapeType(newTogglePauseRecordButtonShape);
		togglePauseRecordButton.setContentDescription(togglePauseRecordButtonContentDescription);

		// The audio info line is refreshed with the same state.
		updateAudioInfoText(instance.prefs, currentState);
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
		// The levels are fractions, scaled to whole percent and truncated. Example: 0.456 becomes
		// 45.
		if (instance == null) return; // Not a required function if the activity isn't active anymore

		CustomVolumeIndicatorView leftVolumeIndicator = (CustomVolumeIndicatorView) instance.findViewById(indicatorVolumePercentLeft);
		CustomVolumeIndicatorView rightVolumeIndicator = (CustomVolumeIndicatorView) instance.findViewById(indicatorVolumePercentRight);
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
	    // Rounds times to the nearest second by adding half a second. Example: 2499 ms gives 2000
	    // ms, and 2500 ms gives 3000 ms.
	    if (instance == null) return; // Not a required function if the activity isn't active anymore

	    // Using simple strings here for Content Description for TalkBack
	    String contentDescription = "Unexpected State";
	    // Kept only for a state none of the branches handle.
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
	        // The remaining time is the total minus the elapsed time, rounded. Example: a total of
	        // 65400 and an elapsed 20000 give 45400, shown as 45000.
	        String remainingDurationString = DurationFormatter.formatClock(remainingDuration);
	        displayText = remainingDurationString;
	        String contentDescriptionFormatString = instance.getString(R.string.contentdescription_counter_playingandremaining);

	        // The elapsed time is rounded the same way for the spoken form.
	        elapsedDuration = ((int) (elapsedMilliSeconds / 1000.0f + 0.5f)) * 1000L;
	        // Create text version of elapsed time
	        String elapsedTimeDisplay = DurationFormatter.formatDurationWords(elapsedDuration);
	        String remainingTimeDisplay = DurationFormatter.formatDurationWords(remainingDuration);
	        contentDescription = String.format(Locale.US, contentDescriptionFormatString, elapsedTimeDisplay, remainingTimeDisplay);
	    } else if (currentState == MainService.RecorderState.STOPPED)
	    {
	        // Stopped shows the app's short name instead of a time.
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
		// Only refreshDisplayState decides the redraw.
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
	 * Public static method to use to refresh anything based on the state of the recorder
	 * 
	 * @param refreshRecorderState
	 * @param refreshDisplayState
	 *            - whether the buttons, indicators and counter are updated
	 */
	public static void refreshDisplay(boolean refreshRecorderState, boolean refreshDisplayState)
	{
		// Same body as refreshServiceDisplay; only refreshDisplayState is read.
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
		// Runs the file action a send code asked for, once the service reports back: 1 share, 2 to
		// 4 move, 5 discard, 6 rename, and 7 to 9 ringtone types.
		if (instance == null) return; // Not a required function if the activity isn't active anymore
		
		MainService.RecorderState currentState;
		int returnCode;

		// The redraw is optional, and it happens before the action runs.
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

		// Codes not listed do nothing.
		switch (menuOptionSelected)
		{
		case 1: // Share
			// Sharing needs a stored last recording. Without one, only a message is shown and no
			// chooser opens.
			if (RecorderPrefs.isRecentFileEmpty(instance))
			{
				showToast(instance.getString(R.string.primary_usermsg_renamefile_record_something_first));
				break;
			}
			// Share uses the stored last recording, not oldFilename.
			oldfile = RecorderPrefs.getRecentFileName(instance);
			AudioGain.sendEmail(instance, oldfile, "", instance.getString(R.string.contentdescription_actiononlastrecording_share), RecordingFileManager.getBaseName(instance, oldfile), "");
			break;

		case 2: // Trash
			// Cases 2 to 4 (trash, favorites, cloud) differ only in the folder passed to moveLastRecording.
			RecordingFileManager.moveLastRecording(instance,1, preferences);
			break;
		case 3:
			RecordingFileManager.moveLastRecording(instance,2, preferences);
			break;
		case 4:
			RecordingFileManager.moveLastRecording(instance,3, preferences);
			break;

		case 5: // Discard
			// oldfile is the name that confirmDiscard sent with code 5. On success the stored last
			// recording is cleared, so rename and discard then report that nothing was recorded.
			if (!FileUtils.deleteFile(instance, oldfile))
			{
				Log.d("MainActivity", "Error in deleting or record something first");
				Toast.makeText(instance, instance.getText(R.string.primary_usermsg_discardfile_errorindiscarding).toString(), Toast.LENGTH_LONG).show();
				break;
			} else
			{
				RecorderPrefs.clearRecentSettings(instance);
				Log.d("MainActivity", "Successfully discarded: \n" + oldfile);

				Toast.makeText(instance, instance.getString(R.string.primary_usermsg_discardfile_successfully_discarded_lastrecording), Toast.LENGTH_SHORT).show();
			}
			break;

		case 6: // Rename finished
			// Only -2 counts as failure; any other return is treated as renamed.
			returnCode = RecordingFileManager.moveFile(instance, oldfile, specificInformation);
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
			    if (oldfile.equals(RecorderPrefs.getRecentFileName(instance)))
			    {
			    	// Updated only when the renamed file is the stored last recording.
			    	RecorderPrefs.setRecentFileName(instance, specificInformation);
			    }
				Log.d("MainActivity", "Successfully renamed: \n" + oldfile + "\nto:\n" + specificInformation);

				// The toast shows the new base name joined with its extension.
				oldfile = RecordingFileManager.getBaseName(instance, specificInformation);
				String extension = RecordingFileManager.getFileExtension(instance, specificInformation);
				Toast.makeText(instance, instance.getString(R.string.primary_usermsg_renamefile_successfully_renamed_to) + "\n" + oldfile + extension, Toast.LENGTH_SHORT).show();
			}
			break;
		case 7:
			// specificInformation is the file name that showSetAsDialog passed with codes 7 to 9.
			RingtoneHelper.installRingtone(instance, RingtoneHelper.RingtoneType.RINGTONES, oldFilename, specificInformation);
			break;
		case 8:
			RingtoneHelper.installRingtone(instance, RingtoneHelper.RingtoneType.NOTIFICATIONS, oldFilename, specificInformation);
			break;
		case 9:
			RingtoneHelper.installRingtone(instance, RingtoneHelper.RingtoneType.ALARMS, oldFilename, specificInformation);
			break;
		default:
			break;
		}
	}
}
