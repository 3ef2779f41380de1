package com.jalmetec.mp3.audio.recorder;
import android.app.Activity;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import com.jalmetec.utilitygeneral3.AccessibilityChecker;
import com.jalmetec.utilitygeneral3.FileLocations;
import com.jalmetec.utilitygeneral3.RecorderPrefs;
import com.jalmetec.utilitygenericrecorder.AlwaysOnNotification;
import com.jalmetec.utilitygenericrecorder.ButtonEarDetectPrefs;
import com.jalmetec.utilitygenericrecorder.ButtonEffectsPrefs;
import com.jalmetec.utilitygenericrecorder.EqualizerBands;
import com.jalmetec.utilitygenericrecorder.GainControl;
import com.jalmetec.utilitygenericrecorder.OverlayButtonHelper;
import com.jalmetec.utilitygenericrecorder.PhoneCallHelper;
import com.jalmetec.utilitygenericrecorder.PitchPrefs;
import com.jalmetec.utilitygenericrecorder.PowerControlSettings;
import com.jalmetec.utilitygenericrecorder.RecorderCore;
import com.jalmetec.utilitygenericrecorder.RecorderSettings;
import com.jalmetec.utilitygenericrecorder.SessionManager;
import com.jalmetec.utilitygenericrecorder.ThemeManager;
import com.jalmetec.utilitygenericrecorder.VocoderPrefs;
import com.jalmetec.utilitygenericrecorder.VoicePackStore;
import com.jalmetec.utilitygenericrecorder.WaveformPackStore;

public class MainActivity extends Activity {
    private enum RecordState {
        RECORDING,
        PAUSED,
        STOPPED,
        PLAYING,
    }
    /**
     * Static, so the record state outlives this activity instance and is seen by the next one. It
     * starts as STOPPED for the process.
     */
    private static RecordState recordState = RecordState.STOPPED;
    /**
     * Static pending flags. They persist across activity instances within the same process.
     */
    private static boolean finishPending = false;
    private static boolean helpPending = false;
    /**
     * Static reference to the current activity instance. It is null until set.
     */
    private static MainActivity instance = null;
    // App background.
    private static final int APP_BACKGROUND_LAYOUT = R.id.layout_AppBackground;
    // Main views.
    private static final int recordTimeId = R.id.textView_RecordTime;
    private static final int indicatorVolumePercentLeft = R.id.indicator_VolumePercent_Left;
    private static final int indicatorVolumePercentRight = R.id.indicator_VolumePercent_Right;
    private static final int indicatorsLayoutId = R.id.layout_Indicators_RecordSettings;
    private static final int wavMono48000ButtonId = R.id.button_Indicator_WAV_Mono_48000;
    private static final int drawView = R.id.drawView;
    private static final int textTimeId = R.id.textView_Time;
    private static final int overlayTimeButtonId = R.id.imageButton_overlayTime;
    private static final int overlayDateButtonId = R.id.imageButton_overlayDate;
    private static final int earDetectButtonId = R.id.imageButton_EarDetect;
    private static final int folderButtonId = R.id.imageButton_Folder;
    private static final int cloudFolderButtonId = R.id.imageButton_CloudFolder;
    private static final int imageButtonPhoneCallFolder = R.id.imageButton_PhoneCallFolder;
    private static final int rateButtonId = R.id.imageButton_Rate;
    private static final int app1ButtonId = R.id.imageButton_App1;
    private static final int app2ButtonId = R.id.imageButton_App2;
    private static final int app3ButtonId = R.id.imageButton_App3;
    // Settings Menu Overlay.
    private static final int menuButtonId = R.id.imageButton_Menu;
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
    private static final int layoutActionsOverlay = R.id.layout_ActionsOverlay;  // Actions overlay.
    private static final int imageButtonActionsOverlayBackingButton = R.id.imageButton_ActionsOverlayBackingButton;  // Actions overlay.
    private static final int imageButtonActionsOverlayBackButton1 = R.id.imageButton_ActionsOverlayBackButton1;  // Actions overlay.
    private static final int imageButtonActionsOverlayBackButton2 = R.id.imageButton_ActionsOverlayBackButton2;  // Actions overlay.
    private static final int imageButtonActionsOverlayBackButton3 = R.id.imageButton_ActionsOverlayBackButton3;  // Actions overlay.
    private static final int imageButtonActionsOverlayBackButton4 = R.id.imageButton_ActionsOverlayBackButton4;
    private static final int actionShareId = R.id.imageButton_ActionShare;  // Actions overlay.
    private static final int actionFavoritesId = R.id.imageButton_ActionFavorites;  // Actions overlay.
    private static final int actionTrashId = R.id.imageButton_ActionTrash;  // Actions overlay.
    private static final int actionRenameId = R.id.imageButton_ActionRename;  // Actions overlay.
    private static final int actionDiscardId = R.id.imageButton_ActionDiscard;  // Actions overlay.
    private static final int actionCloudId = R.id.imageButton_ActionCloud;  // Actions overlay.
    private static final int actionRingtoneId = R.id.imageButton_ActionRingtone;  // Actions overlay.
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
    private static final int buttonActionsRingtoneRingtone = R.id.button_ActionsRingtoneRingtone;  // Ringtone overlay.
    private static final int buttonActionsRingtoneNotification = R.id.button_ActionsRingtoneNotification;  // Ringtone overlay.
    private static final int alarmButtonId = R.id.button_ActionsRingtoneAlarm;
    // Permissions.
    private static final int imageButtonPermissions = R.id.imageButton_Permissions;
    // Effects Overlay.
    private static final int effectsButton = R.id.imageButton_Effects;
    private static final int layoutEffectsOverlay = R.id.layout_EffectsOverlay;  // Effects overlay.
    private static final int effectsOverlayBackingButtonId = R.id.imageButton_EffectsOverlayBackingButton;  // Effects overlay.
    private static final int effectsOverlayBackButton1Id = R.id.imageButton_EffectsOverlayBackButton1;  // Effects overlay.
    private static final int effectsOverlayBackButton2Id = R.id.imageButton_EffectsOverlayBackButton2;  // Effects overlay.
    private static final int effectsOverlayBackButton3Id = R.id.imageButton_EffectsOverlayBackButton3;  // Effects overlay.
    private static final int imageButtonEffectsOverlayBackButton4 = R.id.imageButton_EffectsOverlayBackButton4;  // Effects overlay.
    private static final int imageButtonEffectsOverlayBackButton5 = R.id.imageButton_EffectsOverlayBackButton5;  // Effects overlay.
    private static final int imageButtonEffectsOverlayBackButton6 = R.id.imageButton_EffectsOverlayBackButton6;  // Effects overlay.
    private static final int imageButtonEffectsTurnOff = R.id.imageButton_EffectsTurnOff;  // Effects overlay.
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
    private static final int PITCH_VALUE_VIEW = R.id.textView_EffectsPitchValue;
    private static final int buttonEffectsPitchReset = R.id.button_EffectsPitchReset;
    // Equalizer Overlay.
    private static final int layoutEffectsEqualizerOverlay = R.id.layout_EffectsEqualizerOverlay;  // Equalizer effect overlay.
    private static final int imageButtonEffectsEqualizerOverlayBackButton = R.id.imageButton_EffectsEqualizerOverlayBackButton;  // Back button.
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
    private static final int imageButtonEffectsVocodeOverlayBackButton = R.id.imageButton_EffectsVocodeOverlayBackButton;
    private static final int imageButtonEffectsVocodeUp = R.id.imageButton_EffectsVocodeUp;
    private static final int imageButtonEffectsVocodeDown = R.id.imageButton_EffectsVocodeDown;
    private static final int textViewEffectsVocodeValue = R.id.textView_EffectsVocodeValue;
    private static final int buttonEffectsVocodeReset = R.id.button_EffectsVocodeReset;
    // Record controls.
    private static final int recordButtonId = R.id.imageButton_Record;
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
    // Drawables.
    private static final int drawableAppIcon6Play = R.drawable.appicon6_play_128x128;
    private static final int drawableAppIcon6PlayRing = R.drawable.appicon6_playring_128x128;
    private static final int drawableControlsPowerControlsOff = R.drawable.controls_powercontrols_off_128x128;
    private static final int drawableControlsPowerControlsOn = R.drawable.controls_powercontrols_on_128x128;
    private static final int drawableControlsNotificationAlwaysOnOff = R.drawable.controls_notificationalwayson_off_128x128;
    private static final int drawableControlsNotificationAlwaysOnOn = R.drawable.controls_notificationalwayson_on_128x128;
    private static final int drawableControlsOverlayAlwaysOnOff = R.drawable.controls_overlayalwayson_off_128x128;
    private static final int drawableControlsOverlayAlwaysOnOn = R.drawable.controls_overlayalwayson_on_128x128;
    // Automatic call record.
    private static final int autoCallOffIconId = R.drawable.controls_autocallrecord_off_128x128;
    private static final int autoCallOnIconId = R.drawable.controls_autocallrecord_on_128x128;
    // Vocode.
    private static final int textViewEffectsVocodeCurrentFilename = R.id.textView_EffectsVocodeCurrentFilename;
    private static final int listViewVocodeCarrierFiles = R.id.listView_VocodeCarrierFiles;
    public enum ProximityState {
        NOT_INITIALIZED, NEAR, FAR
    }
    /**
     * Proximity bookkeeping is static and shared by every instance of this activity. The
     * timestamps start at 0 until the first event arrives.
     */
    private static boolean sensorRegistered = false;
    private static long lastEventTime = 0;
    /**
     * Starts as FAR, not NOT_INITIALIZED, so the state reads as far before any sensor event is
     * received.
     */
    public static ProximityState proximityState = ProximityState.FAR;
    private static boolean isRecordingStarted = false;
    private static boolean isProximityNear = false;
    private static long lastSensorTime = 0L;
    /**
     * Puts the screen in the stopped state. All change flags are cleared except changedWaveform,
     * and the control states are refreshed to match.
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
        // Eight of the nine arguments are false. The true one is in the same position as the only
        // flag set to true above (waveform here), and each enter*State method keeps that pairing.
        updateControlStates(false, false, false, false,
                false, false, false, true, false);
    }
    /**
     * Puts the screen in the recording state. Only changedVolume is set, and it matches the first
     * argument to updateControlStates.
     */
    private void enterRecordingState() {
        changedVolume = true;
        changedPitch = false;
        changedEqualizer = false;
        changedNoiseGate = false;
        changedVoiceActivityDetect = false;
        changedVoiceChanger = false;
        changedVocoder = false;
        changedWaveform = false;
        changedPermissions = false;
        updateControlStates(true, false, false, false,
                false, false, false, false, false);
    }
    /**
     * Puts the screen in the playing state. Only changedPitch is set, and it matches the second
     * argument to updateControlStates.
     */
    private void enterPlayingState() {
        changedVolume = false;
        changedPitch = true;
        changedEqualizer = false;
        changedNoiseGate = false;
        changedVoiceActivityDetect = false;
        changedVoiceChanger = false;
        changedVocoder = false;
        changedWaveform = false;
        changedPermissions = false;
        updateControlStates(false, true, false, false,
                false, false, false, false, false);
    }
    /**
     * Puts the screen in the paused state. Only changedVocoder is set, and it matches the seventh
     * argument to updateControlStates.
     */
    private void enterPausedState() {
        changedVolume = false;
        changedPitch = false;
        changedEqualizer = false;
        changedNoiseGate = false;
        changedVoiceActivityDetect = false;
        changedVoiceChanger = false;
        changedVocoder = true;
        changedWaveform = false;
        changedPermissions = false;
        updateControlStates(false, false, false, false,
                false, false, true, false, false);
    }
    /**
     * Puts the screen in the help state. prepareHelpState runs first, before the flags are reset
     * and the controls refreshed. Only changedPermissions is set, and it matches the last
     * argument.
     */
    private void enterHelpState() {
        prepareHelpState(this);
        changedVolume = false;
        changedPitch = false;
        changedEqualizer = false;
        changedNoiseGate = false;
        changedVoiceActivityDetect = false;
        changedVoiceChanger = false;
        changedVocoder = false;
        changedWaveform = false;
        changedPermissions = true;
        updateControlStates(false, false, false, false,
                false, false, false, false, true);
    }
    /**
     * Key timestamps are per instance and start at 0.
     */
    private long lastKeyUpTime = 0L;
    private long lastKeyDownTime = 0L;
    /**
     * Change flags written by the enter*State methods. Each of those methods leaves exactly one of
     * them true. These flags are instance fields, so a new activity instance starts with all of
     * them false.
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
    private boolean focusRequested = false;
    /**
     * Sensor handles start null and stay null until they are assigned.
     */
    private SensorManager sensorManager = null;
    private Sensor proximitySensor = null;
    private SensorEventListener proximityListener = null;
    private com.anjlab.android.iab.v3.c billingProcessor = null;
    private MenuHelper menuController = null;
    private FileLocations updateHelper = null;
    public RecorderSettings recorder = null;
    private ButtonEarDetectPrefs overlayController = null;
    private PowerControlSettings actionsController = null;
    private AlwaysOnNotification alwaysOnNotification = null;
    private OverlayButtonHelper overlayToggle = null;
    private PhoneCallHelper effectsController = null;
    private ButtonEffectsPrefs bannerHelper = null;
    private GainControl displayController = null;
    private PitchPrefs counterOne = null;
    private EqualizerBands floatingHelper = null;
    private VoicePackStore noiseGateController = null;
    private VocoderPrefs compressState = null;
    private WaveformPackStore dialogHelper = null;
    private RecorderPrefs billingHelper = null;
    private ThemeManager cloudHelper = null;
    private ClickTracker proximityController = null;
    private ConfigHelper configHelper = null;
    private AccessibilityChecker menuHelper = null;
    private RecorderCore recorderCore = null;
    private SessionManager recorderListener = null;
    /**
     * Creates controllers if they have not already been created.
     */
    private void createControllers() {
        // Each controller is built only when its field is still null, so calling this again keeps
        // the existing instances and builds just the missing ones.
        if (menuController == null) menuController = new MenuHelper(this);
        if (updateHelper == null) updateHelper = new FileLocations(this);
        if (recorder == null) recorder = new RecorderSettings(this);
        if (overlayController == null) overlayController = new ButtonEarDetectPrefs(this);
        if (actionsController == null) actionsController = new PowerControlSettings(this);
        if (alwaysOnNotification == null) alwaysOnNotification = new AlwaysOnNotification(this);
        if (overlayToggle == null) overlayToggle = new OverlayButtonHelper(this);
        if (effectsController == null) effectsController = new PhoneCallHelper(this);
        if (bannerHelper == null) bannerHelper = new ButtonEffectsPrefs(this);
        if (displayController == null) displayController = new GainControl(this);
        if (counterOne == null) counterOne = new PitchPrefs(this);
        if (floatingHelper == null) floatingHelper = new EqualizerBands(this);
        if (noiseGateController == null) noiseGateController = new VoicePackStore(this);
        if (compressState == null) compressState = new VocoderPrefs(this);
        if (dialogHelper == null) dialogHelper = new WaveformPackStore(this);
        if (billingHelper == null) billingHelper = new RecorderPrefs(this);
        if (cloudHelper == null) cloudHelper = new ThemeManager(this);
        // ClickTracker receives this.recorder at construction, so the RecorderSettings line above
        // must stay before it; moved after, it would get null.
        if (proximityController == null) proximityController = new ClickTracker(this, this.recorder);
        if (configHelper == null) configHelper = new ConfigHelper(this);
        if (menuHelper == null) menuHelper = new AccessibilityChecker(this);
    }
}
