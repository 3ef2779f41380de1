package com.jalmetec.mp3.audio.recorder;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;
import com.jalmetec.utilitygeneral3.ActivityHelper;
import com.jalmetec.utilitygeneral3.PathFormatter;
import com.jalmetec.utilitygeneral3.ToastMaker;
import com.jalmetec.utilitygenericrecorder.AlwaysOnNotification;
import com.jalmetec.utilitygenericrecorder.GainControl;
import com.jalmetec.utilitygenericrecorder.MainHandlerHolder;
import com.jalmetec.utilitygenericrecorder.MainService;
import com.jalmetec.utilitygenericrecorder.OverlayButtonHelper;
import com.jalmetec.utilitygenericrecorder.PhoneCallHelper;
import com.jalmetec.utilitygenericrecorder.PitchPrefs;
import com.jalmetec.utilitygenericrecorder.PowerControlSettings;
import com.jalmetec.utilitygenericrecorder.PreferenceUtils;
import com.jalmetec.utilitygenericrecorder.RecorderCore;
import com.jalmetec.utilitygenericrecorder.RecorderListener;
import com.jalmetec.utilitygenericrecorder.UtilityFileManager;
import com.jalmetec.utilitygenericrecorder.VoicePackStore;
import java.util.Locale;

public class MainActivity extends Activity {
	
    /**
     * The current activity, used by the static toast and refresh methods. They all return early
     * while this is null.
     */
    private static MainActivity instance = null;

    public PreferenceUtils recorder = null;

    /**
     * Makes sure the delayed focus request on the record/pause toggle is queued only once per
     * activity instance.
     */
    private boolean focusRequested = false;
    private AlwaysOnNotification alwaysOnNotification = null;
    
    private UtilityFileManager fileManager = null;
    
    private GainControl displayController = null;
    
	private PitchPrefs counterOne = null;

    private VoicePackStore noiseGateController = null;
    
    private ClickTracker proximityController = null;
    
	private RecorderCore recorderCore = null;

	private SensorManager sensorManager = null;
	private Sensor proximitySensor = null;
    
	private static final int textTimeId = R.id.textView_Time;
	private static final int overlayDateButtonId = R.id.imageButton_overlayDate;
	private static final int overlayTimeButtonId = R.id.imageButton_overlayTime;
	private static final int earDetectButtonId = R.id.imageButton_EarDetect;

	private static final int folderButtonId = R.id.imageButton_Folder;
	private static final int cloudFolderButtonId = R.id.imageButton_CloudFolder;
	private static final int imageButtonPhoneCallFolder = R.id.imageButton_PhoneCallFolder;
	
    private static final int app1ButtonId = R.id.imageButton_App1;
    private static final int app2ButtonId = R.id.imageButton_App2;
    private static final int app3ButtonId = R.id.imageButton_App3;
    
	private static final int imageButtonMenuHelpOverlayBackingButton = R.id.imageButton_MenuHelpOverlayBackingButton;
	
	private static final int actionId = R.id.imageButton_Action;

	private static final int actionShareId = R.id.imageButton_ActionShare;
	private static final int actionFavoritesId = R.id.imageButton_ActionFavorites;

	private static final int actionTrashId = R.id.imageButton_ActionTrash;

	private static final int actionRenameId = R.id.imageButton_ActionRename;
	private static final int actionDiscardId = R.id.imageButton_ActionDiscard;
	private static final int actionCloudId = R.id.imageButton_ActionCloud;
	private static final int actionRingtoneId = R.id.imageButton_ActionRingtone;

	private static final int effectsButton = R.id.imageButton_Effects;

	private static final int effectsVolumeButtonId = R.id.imageButton_EffectsVolume;
	private static final int effectsPitchButtonId = R.id.imageButton_EffectsPitch;
	private static final int effectsEqualizerButtonId = R.id.imageButton_EffectsEqualizer;
	private static final int effectsNoiseGateButtonId = R.id.imageButton_EffectsNoiseGate;
	private static final int effectsVadId = R.id.imageButton_EffectsVoiceActivityDetect;
	private static final int effectsVoiceChangerButtonId = R.id.imageButton_EffectsVoiceChanger;
	private static final int effectsVocodeButtonId = R.id.imageButton_EffectsVocode;
	private static final int effectsWaveformButtonId = R.id.imageButton_EffectsWaveform;
	
	private static final int recordTimeId = R.id.textView_RecordTime;
	private static final int indicatorVolumePercentLeft = R.id.indicator_VolumePercent_Left;
	private static final int indicatorVolumePercentRight = R.id.indicator_VolumePercent_Right;
	private static final int indicatorsLayoutId = R.id.layout_Indicators_RecordSettings;

	private static final int drawView = R.id.drawView;
	
	private static final int recordButtonId = R.id.imageButton_Record;

	private static final int layoutImageButtonPause = R.id.layout_imageButton_Pause;
	private static final int stopButtonId = R.id.imageButton_Stop;
    
	private static final int playButtonId = R.id.imageButton_Play;
	private static final int largePlayButtonId = R.id.imageButton_LargePlay;
	
	private static final int toggleRecordPauseButtonId = R.id.imageButton_ToggleRecordPause;

	private static final int layoutImageButtonToggleRecordPause = R.id.layout_imageButton_ToggleRecordPause;

	private static final int imageButtonPowerControls = R.id.imageButton_PowerControls;
	private static final int imageButtonNotificationAlwaysOn = R.id.imageButton_NotificationAlwaysOn;
	private static final int imageButtonOverlayAlwaysOn = R.id.imageButton_OverlayAlwaysOn;
	
	private static final int autoCallRecordButtonId = R.id.imageButton_AutomaticPhoneCallRecord;
	
	/**
	 * Static, so the recording state is shared across activity instances and outlives any single
	 * one.
	 */
	private static RecordState recordState = RecordState.STOPPED;

    public enum ProximityState {
    	NOT_INITIALIZED,
    	NEAR,
    	FAR
    }

    private enum RecordState {
    	RECORDING,
    	PAUSED,
    	STOPPED,
    	PLAYING
    }

    /**
     * Static and starts as FAR. The proximity helpers above set it back to FAR whenever they stop
     * or restart monitoring.
     */
    public static ProximityState proximityState = ProximityState.FAR;

    /**
     * Binds every group of buttons to the activity and settings, in the listed order.
     */
    private static void setupAllButtons(MainActivity activity, PreferenceUtils settings) {
        bindControlButtons(activity, settings);
        bindEffectsOverlayListeners(activity, settings);
        bindServiceButtons(activity, settings);
        bindMainButtons(activity, settings);
        bindHelpButtons(activity, settings);
        bindMenuButtons(activity, settings);
        bindModeButtons(activity, settings);
        bindActionButtons(activity, settings);
        bindRingtoneOverlayListeners(activity, settings);
    }

    /**
     * Fills the phone call folder button's accessibility description with the formatted folder
     * path. Locale.US keeps the format substitution independent of the device language. The
     * reduced string is used when the preference asks for it.
     */
    private void updateCallFolderDescription() {
		View v = findViewById(imageButtonPhoneCallFolder);
        String s = PathFormatter.formatPath(PreferenceUtils.getPhoneCallFolderPath(recorder));
        v.setContentDescription(String.format(
        		Locale.US, 
        		(PreferenceUtils.useReducedPhoneCallFolderDescription(recorder) ? 
        				getString(R.string.contentdescription_phonecallfolder_thisrunsthefilemanager_reduce1) :
        					getString(R.string.contentdescription_phonecallfolder_thisrunsthefilemanager)), s));
    }
    
    private void setStopped() {
		recordState = RecordState.STOPPED;
	}
    
    /**
     * Applies the per-button show/hide preferences to the layout. If the preferences object is
     * absent, nothing is touched and every view keeps its current visibility. The method assumes
     * every listed id exists in the current layout; findViewById returning null would throw here.
     */
    private void updateButtonVisibility() {
		if (recorder == null) {
			return;
		}

		{
            // INVISIBLE keeps the view's space in the layout, so hiding it does not shift the
            // views around it.
            View v = findViewById(indicatorsLayoutId);
            {
            	if (!PreferenceUtils.showIndicatorsRecordSettings(recorder)) {
            		v.setVisibility(View.INVISIBLE);
            	}
            	else {
            		v.setVisibility(View.VISIBLE);
            	}
            }
		}

		{
            View v = findViewById(drawView);
            {
            	if (!PreferenceUtils.showDrawView(recorder)) {
            		// GONE removes the view from layout, so the views around it take its space,
            		// unlike the INVISIBLE used for most buttons.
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
            	if (!PreferenceUtils.showRecordButton(recorder)) {
            		v.setVisibility(View.INVISIBLE);
            	}
            	else {
            		v.setVisibility(View.VISIBLE);
            	}
            }
		}
        
        {
			View v = findViewById(layoutImageButtonPause);
            {
            	if (!PreferenceUtils.showPauseButton(recorder)) {
            		// The pause button's container is set to GONE rather than INVISIBLE, so
            		// neighbouring buttons close the gap it leaves.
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
            	if (!PreferenceUtils.showStopButton(recorder)) {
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
            	if (!PreferenceUtils.showPlayButton(recorder)) {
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
            	if (!PreferenceUtils.showLargePlayButton(recorder)) {
            		v.setVisibility(View.INVISIBLE);
            	}
            	else {
            		v.setVisibility(View.VISIBLE);
            	}
            }
		}

        {
			View v = findViewById(layoutImageButtonToggleRecordPause);
            {
            	if (!PreferenceUtils.showToggleRecordPauseButton(recorder)) {
            		// The toggle's container is set to GONE, so its space is reclaimed when it is
            		// hidden.
            		v.setVisibility(View.GONE);
            	}
            	else {
            		v.setVisibility(View.VISIBLE);
                    // Give the record/pause toggle focus once, shortly after it first appears.
                    if (!focusRequested)
                    {
            		    // The flag is set before posting, so repeated visibility updates queue at
            		    // most one focus request per activity instance.
            		    focusRequested = true;
            		    final View toggleRecordPause = findViewById(toggleRecordPauseButtonId);
            		    // Focus is cleared first so that the delayed request below is what moves
            		    // focus onto the toggle.
            		    toggleRecordPause.clearFocus();
		                Runnable runnable = new Runnable() {
		                	@Override
		                	public void run() {
		                		toggleRecordPause.requestFocus();
		                	}
		                };
		                // The request is posted 500 ms later rather than made at once, so the view
		                // has time to become visible and laid out first. The clearFocus above
		                // ensures the delayed request gives focus to this view.
		                new Handler().postDelayed(runnable, 500);
                    }
            	}
            }
		}

		{
            View v = findViewById(earDetectButtonId);
            {
            	if (!PreferenceUtils.showEarDetectButton(recorder)) {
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
            	if (!PreferenceUtils.showPowerControlsButton(recorder)) {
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
            	if (!PreferenceUtils.showNotificationAlwaysOnButton(recorder)) {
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
            	if (!PreferenceUtils.showOverlayAlwaysOnButton(recorder)) {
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
            	if (!PreferenceUtils.showAutomaticPhoneCallRecordButton(recorder)) {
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
            	if (!PreferenceUtils.showFolderButton(recorder)) {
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
            	if (!PreferenceUtils.showCloudFolderButton(recorder)) {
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
            	if (!PreferenceUtils.showPhoneCallFolderButton(recorder)) {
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
            	if (!PreferenceUtils.showApp1Button(recorder)) {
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
            	if (!PreferenceUtils.showApp2Button(recorder)) {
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
            	if (!PreferenceUtils.showApp3Button(recorder)) {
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
            	if (!PreferenceUtils.showActionButton(recorder)) {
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
            	if (!PreferenceUtils.showEffectsButton(recorder)) {
            		v.setVisibility(View.INVISIBLE);
            	}
            	else {
            		v.setVisibility(View.VISIBLE);
            	}
            }
        }

		{
			// The time text and both overlay buttons share one preference and are always shown or
			// hidden together.
			TextView vTextview = (TextView)findViewById(textTimeId);
			View vOne = findViewById(overlayDateButtonId);
			View vTwo = findViewById(overlayTimeButtonId);
            {
            	if (!PreferenceUtils.showTimeOverlay(recorder)) {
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
            	if (!PreferenceUtils.showRecordTime(recorder)) {
            		vTextview.setVisibility(View.INVISIBLE);
            	}
            	else {
            		vTextview.setVisibility(View.VISIBLE);
            	}
            }
		}
		    
		{
			// The left and right volume indicators share one preference and are never shown apart.
			View vOne = findViewById(indicatorVolumePercentLeft);
			View vTwo = findViewById(indicatorVolumePercentRight);
            {
            	if (!PreferenceUtils.showVolumeIndicators(recorder)) {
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
            	if (!PreferenceUtils.showActionRingtoneButton(recorder)) {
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
            	if (!PreferenceUtils.showActionCloudButton(recorder)) {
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
            	if (!PreferenceUtils.showActionFavoritesButton(recorder)) {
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
            	if (!PreferenceUtils.showActionTrashButton(recorder)) {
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
            	if (!PreferenceUtils.showActionShareButton(recorder)) {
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
            	if (!PreferenceUtils.showActionRenameButton(recorder)) {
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
            	if (!PreferenceUtils.showActionDiscardButton(recorder)) {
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
            	if (!PreferenceUtils.showEffectsVolumeButton(recorder)) {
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
            	if (!PreferenceUtils.showEffectsPitchButton(recorder)) {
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
            	if (!PreferenceUtils.showEffectsEqualizerButton(recorder)) {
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
            	if (!PreferenceUtils.showEffectsNoiseGateButton(recorder)) {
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
            	if (!PreferenceUtils.showEffectsVoiceActivityDetectButton(recorder)) {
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
            	if (!PreferenceUtils.showEffectsVoiceChangerButton(recorder)) {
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
            	if (!PreferenceUtils.showEffectsVocodeButton(recorder)) {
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
            	if (!PreferenceUtils.showEffectsWaveformButton(recorder)) {
            		v.setVisibility(View.INVISIBLE);
            	}
            	else {
            		v.setVisibility(View.VISIBLE);
            	}
            }
        }
        
	}

    /**
     * Static entry point, so that code without an activity reference can report the always-on
     * notification state. It does nothing when no activity instance is registered.
     */
    public static void showAlwaysOnToast() {
        if (instance == null) {
            return;
        }

        // Button states are refreshed before the toast, so the icons match the state the toast
        // reports.
        updateButtonStatesIfNeeded();

        if (AlwaysOnNotification.isEnabled(instance)) {
	        String toastString = instance.getString(R.string.toast_notificationsalwayson_on_1);
	        String toastStringTwo = instance.getString(R.string.toast_notificationsalwayson_on_2);
	        // The toast queue is cleared first, so earlier pending toasts do not appear between or
	        // after these messages.
	        ToastMaker.clearQueue(instance, MainHandlerHolder.get());
	        ToastMaker.show(instance, toastString, Toast.LENGTH_SHORT, 0, MainHandlerHolder.get());
	        ToastMaker.show(instance, toastStringTwo, Toast.LENGTH_SHORT, 0, MainHandlerHolder.get());
        }
        else {
	        String toastString = instance.getString(R.string.toast_notificationsalwayson_off);
	        ToastMaker.clearQueue(instance, MainHandlerHolder.get());
	        ToastMaker.show(instance, toastString, Toast.LENGTH_SHORT, 0, MainHandlerHolder.get());
        }
    }

    /**
     * Reports the overlay button state in toasts. The second line appears only when the overlay is
     * on.
     */
    public static void showOverlayToast() {
        if (instance == null) {
            return;
        }

        // Overlay descriptions are refreshed before the toast, so the UI matches the reported
        // state.
        updateOverlayDescriptionsIfNeeded();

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
        

        // This stays null when no preferences object is loaded. In that case the main toast is
        // shown without the during-call note.
        String floatingButtonDuringCallDisabled = null;
        {
            PreferenceUtils recorderPrefs = instance.recorder;
            if (recorderPrefs != null) {
                if (PreferenceUtils.isFloatingButtonDuringCallEnabled(recorderPrefs)) {
                	floatingButtonDuringCallDisabled = instance.getString(R.string.toast_overlaybutton_floatingbuttonduringcall_isenabled);
                }
                else {
                	floatingButtonDuringCallDisabled = instance.getString(R.string.toast_overlaybutton_floatingbuttonduringcall_isdisabled);
                }
            }
        }
        
        ToastMaker.clearQueue(instance, MainHandlerHolder.get());

        // The during-call note is appended to the first toast instead of being queued as its own
        // toast, so it is shown together with the on/off message.
        if (toastString != null) {
        	if (floatingButtonDuringCallDisabled != null) {
        		toastString = toastString + "\n\n  " + floatingButtonDuringCallDisabled;
        	}
	        ToastMaker.show(instance, toastString, Toast.LENGTH_SHORT, 0, MainHandlerHolder.get());
        }
        if (toastStringTwo != null) {
	        ToastMaker.show(instance, toastStringTwo, Toast.LENGTH_SHORT, 0, MainHandlerHolder.get());
        }
    }

    /**
     * Reports whether phone call recording is on. When it is on, extra toasts name each direction
     * or feature that is turned off, in a fixed order.
     */
    public static void showPhoneCallToast() {
        if (instance == null) {
            return;
        }

        updatePhoneCallDescriptionsIfNeeded();

        if (PhoneCallHelper.isEnabled(instance)) {
	        String toastString = instance.getString(R.string.toast_phonecallrecord_on);

	        String toastStringIncomingDisabled = instance.getString(R.string.toast_phonecallrecord_on2_incomingisdisabled);

	        String toastStringOutgoingDisabled = instance.getString(R.string.toast_phonecallrecord_on3_outgoingisdisabled);

	        String toastStringOverlayDisabled = instance.getString(R.string.toast_phonecallrecord_on31_floatingbuttonduringcallisdisabled);

	        String toastStringForAnotherApp = instance.getString(R.string.toast_phonecallrecord_on4_selectphonetype);

	        String toastStringThanks = instance.getString(R.string.toast_phonecallrecord_on5);

	        ToastMaker.clearQueue(instance, MainHandlerHolder.get());
	        ToastMaker.show(instance, toastString, Toast.LENGTH_SHORT, 0, MainHandlerHolder.get());
	        {
	            PreferenceUtils recorderPrefs = instance.recorder;
	            // Without a preferences object, the per-setting warnings are skipped, but the
	            // closing toasts are still shown.
	            if (recorderPrefs != null) {
	                if (!PreferenceUtils.isIncomingCallRecordEnabled(recorderPrefs)) {
		    	        ToastMaker.show(instance, toastStringIncomingDisabled, Toast.LENGTH_SHORT, 0, MainHandlerHolder.get());
	                }
	                if (!PreferenceUtils.isOutgoingCallRecordEnabled(recorderPrefs)) {
		    	        ToastMaker.show(instance, toastStringOutgoingDisabled, Toast.LENGTH_SHORT, 0, MainHandlerHolder.get());
	                }
	                if (!PreferenceUtils.isFloatingButtonDuringCallEnabled(recorderPrefs)) {
		    	        ToastMaker.show(instance, toastStringOverlayDisabled, Toast.LENGTH_SHORT, 0, MainHandlerHolder.get());
	                }
	            }
	        }
	        ToastMaker.show(instance, toastStringForAnotherApp, Toast.LENGTH_SHORT, 0, MainHandlerHolder.get());
	        ToastMaker.show(instance, toastStringThanks, Toast.LENGTH_SHORT, 0, MainHandlerHolder.get());
        }
        else {
	        String toastString = instance.getString(R.string.toast_phonecallrecord_off);
	        String toastStringOff2 = instance.getString(R.string.toast_phonecallrecord_off_2);
	        ToastMaker.clearQueue(instance, MainHandlerHolder.get());
	        ToastMaker.show(instance, toastString, Toast.LENGTH_SHORT, 0, MainHandlerHolder.get());
	        ToastMaker.show(instance, toastStringOff2, Toast.LENGTH_SHORT, 0, MainHandlerHolder.get());
        }
    }

    /**
     * Reports the power controls state. The settings check comes first: when power controls are
     * off in settings, only that message is shown and the runtime state is not consulted.
     */
    public static void showPowerToast() {
        if (instance == null) {
            return;
        }

        if (!isPowerControlsEnabledInSettings()) {
        	String toastString = instance.getString(R.string.toast_powercontrols_offinsettings);
        	ToastMaker.clearQueue(instance, MainHandlerHolder.get());
	        ToastMaker.show(instance, toastString, Toast.LENGTH_SHORT, 0, MainHandlerHolder.get());
        }
        else {
            if (PowerControlSettings.isEnabled(instance)) {
    	        String toastString = instance.getString(R.string.toast_powercontrols_on_1);
    	        String toastStringTwo = instance.getString(R.string.toast_powercontrols_on_2);
    	        String toastStringTwo2 = instance.getString(R.string.toast_powercontrols_on_2_screen_on_off_slow);
    	        String toastStringThree = instance.getString(R.string.toast_powercontrols_on_3);
    	        String toastStringFour = instance.getString(R.string.toast_powercontrols_on_4);
    	        String toastStringOne = instance.getString(R.string.toast_powercontrols_on_5);
    	        ToastMaker.clearQueue(instance, MainHandlerHolder.get());
    	        // Toasts are queued in this order: the first message, then the on_5 string, then
    	        // the on_2 strings. A different order changes the sequence the user reads.
    	        ToastMaker.show(instance, toastString, Toast.LENGTH_SHORT, 0, MainHandlerHolder.get());
    	        ToastMaker.show(instance, toastStringOne, Toast.LENGTH_SHORT, 0, MainHandlerHolder.get());
    	        ToastMaker.show(instance, toastStringTwo, Toast.LENGTH_SHORT, 0, MainHandlerHolder.get());
    	        ToastMaker.show(instance, toastStringTwo2, Toast.LENGTH_SHORT, 0, MainHandlerHolder.get());
    	        ToastMaker.show(instance, toastStringThree, Toast.LENGTH_SHORT, 0, MainHandlerHolder.get());
    	        ToastMaker.show(instance, toastStringFour, Toast.LENGTH_SHORT, 0, MainHandlerHolder.get());
            }
	        else {
	        	String toastString = instance.getString(R.string.toast_powercontrols_off);
	        	ToastMaker.clearQueue(instance, MainHandlerHolder.get());
		        ToastMaker.show(instance, toastString, Toast.LENGTH_SHORT, 0, MainHandlerHolder.get());
	        }
        }
   }

    /**
     * Pushes the service's current recorder state, levels and counters into this activity's UI. It
     * returns early when there is no activity or no preferences.
     */
    public static void refreshServiceState() {
        MainActivity activity = instance;
        if (activity == null) {
            return;
        }
        PreferenceUtils r = activity.recorder;
        if (r == null) {
            return;
        }
        // Ear detection is forwarded as off before the UI is refreshed from the service state.
        forwardEarDetect(false, r);
        // The state is read once and passed to all three updates, so they all reflect the same
        // snapshot of the service state.
        MainService.RecorderState state = MainService.recorderState;
        updateButtonStates(state);
        updateVolumeIndicators(state, MainService.getLeftLevel(), MainService.getRightLevel());
        updateCounter(state, MainService.elapsedMs, MainService.segmentCount, MainService.durationMs);
    }

	// Set once the proximity sensor lookup has been done.
	private static boolean isRecordingStarted = false;
	// Result of that lookup: whether a proximity sensor exists.
	private static boolean isProximityNear = false;

	/**
	 * Sets the proximity state back to FAR and unregisters the tracker, then resets it. Unlike the
	 * two methods below, it does not register the tracker again.
	 */
	private void resetProximity() {
		proximityState = ProximityState.FAR;
        {
            ClickTracker.unregister(MainActivity.this, recorder);
            {
                ClickTracker.reset(recorder);
            }
        }
	}

	/**
	 * Sets the proximity state to FAR, then unregisters and re-registers the tracker.
	 * Unregistering first means the tracker is not registered twice.
	 */
	private void restartProximityMonitor() {
		proximityState = ProximityState.FAR;
        {
            ClickTracker.unregister(MainActivity.this, recorder);
            {
                ClickTracker.register(MainActivity.this, recorder);
            }
        }
	}
	
	/**
	 * Does the same steps as the restart above: the state is set to FAR and the tracker is
	 * unregistered and then registered again.
	 */
	private void stopProximityMonitor() {
		proximityState = ProximityState.FAR;
		
        {
            ClickTracker.unregister(MainActivity.this, recorder);
            {
                ClickTracker.register(MainActivity.this, recorder);
            }
        }
	}
	
	/**
	 * Answers whether the device has a proximity sensor. The answer is worked out once and then
	 * cached in the two static flags above, so later calls (even from a new activity instance)
	 * return at once without asking the sensor service again.
	 */
	private boolean hasProximitySensor() {
		

		// After the first lookup, every call returns the cached answer and ignores the sensor
		// fields, whatever their current values.
		if (isRecordingStarted == true) {
			return (isProximityNear == true) ? true : false;
		}
		
		if (sensorManager == null) {
			sensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
		}
		// With no sensor service, "no sensor" is cached as the final answer. The lookup is never
		// retried, even if the service becomes available later.
		if (sensorManager == null) {
			isRecordingStarted = true;
			isProximityNear = false;
			return false;
		}
		
		if (proximitySensor == null) {
			// 8 is Sensor.TYPE_PROXIMITY.
			proximitySensor = sensorManager.getDefaultSensor(8);
		}
		// No default proximity sensor is treated like no sensor service: the negative result is
		// cached and never rechecked.
		if (proximitySensor == null) {
    		isRecordingStarted = true;
    		isProximityNear = false;
			return false;
		}
		
		
		// Once the positive result is cached, the early return above always fires, so the manager
		// and sensor references are not needed here and are dropped.
		sensorManager = null;
		proximitySensor = null;
		isRecordingStarted = true;
		isProximityNear = true;
		
		return true;
	}
	
	/**
	 * Drops the core reference and releases all listeners, then clears the listener field.
	 */
	private void releaseResources() {
		recorderCore = null;
		RecorderListener.releaseAll();
		recorderListener = null;
	}
	
	private void startHelper() {
		ActivityHelper.start(this);
	}

	private void stopHelper() {
		ActivityHelper.stop(this);
	}
	
}
