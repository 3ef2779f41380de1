package com.jalmetec.mp3.audio.recorder;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.jalmetec.utilitygeneral3.FolderNames;
import com.jalmetec.utilitygeneral3.LastRecording;
import com.jalmetec.utilitygeneral3.ToastPrefs;
import com.jalmetec.utilitygenericrecorder.AlwaysOnNotification;
import com.jalmetec.utilitygenericrecorder.ButtonEffectsPrefs;
import com.jalmetec.utilitygenericrecorder.EqualizerBands;
import com.jalmetec.utilitygenericrecorder.FileNames;
import com.jalmetec.utilitygenericrecorder.GainControl;
import com.jalmetec.utilitygenericrecorder.MainService;
import com.jalmetec.utilitygenericrecorder.MessageDisplay;
import com.jalmetec.utilitygenericrecorder.MessageDisplays;
import com.jalmetec.utilitygenericrecorder.NoiseGatePrefs;
import com.jalmetec.utilitygenericrecorder.PitchPrefs;
import com.jalmetec.utilitygenericrecorder.RecorderCore;
import com.jalmetec.utilitygenericrecorder.RecorderListener;
import com.jalmetec.utilitygenericrecorder.RecorderSettings;
import com.jalmetec.utilitygenericrecorder.ResetCounter;
import com.jalmetec.utilitygenericrecorder.VocoderPrefs;
import com.jalmetec.utilitygenericrecorder.VoicePackStore;
import com.jalmetec.utilitygenericrecorder.WaveformPackStore;
import java.util.Locale;

import pub.devrel.easypermissions.sample.PermissionsActivity_for_AmazingMP3Recorder;
import resources.shared.recorder.ui.app.values.Drawables;
import resources.shared.recorder.ui.app.values.Ids;
import resources.shared.recorder.ui.app.values.Strings;

public class MainActivity extends Activity 
{
	private static final int menuStoreButtonId = Ids.imageButton_MenuStore; 
	private static final int 	recordButtonId = Ids.imageButton_Record,
								pauseButtonId = Ids.imageButton_Pause,
								stopButtonId = Ids.imageButton_Stop,
								playButtonId = Ids.imageButton_Play,
								largePlayButtonId = Ids.imageButton_LargePlay,
								toggleRecordPauseButtonId = Ids.imageButton_ToggleRecordPause;

    private static final int	effectsButton = Ids.imageButton_Effects,
								effectsVolumeButtonId = Ids.imageButton_EffectsVolume,
								effectsPitchButtonId = Ids.imageButton_EffectsPitch,
								effectsEqualizerButtonId = Ids.imageButton_EffectsEqualizer,
								effectsNoiseGateButtonId = Ids.imageButton_EffectsNoiseGate,
								effectsVadId = Ids.imageButton_EffectsVoiceActivityDetect,
								effectsVoiceChangerButtonId = Ids.imageButton_EffectsVoiceChanger,
								effectsVocodeButtonId = Ids.imageButton_EffectsVocode,
								effectsWaveformButtonId = Ids.imageButton_EffectsWaveform,
								effectsVolumeValueViewId = Ids.textView_EffectsVolumeValue,
								folderButtonId = Ids.imageButton_Folder;
	
	private static final int imageButtonPermissions = Ids.imageButton_Permissions;
	private static final int earDetectButtonId = Ids.imageButton_EarDetect;

	public RecorderSettings recorder = null;

	private AlwaysOnNotification alwaysOnNotification = null;

	private GainControl displayController = null;
	
	private RecorderCore recorderCore = null;
	
	private RecorderListener recorderListener = null;
	
	// last key-down time, checked by scheduleDelayedStop()
	private long lastKeyDownTime = 0; 

	// settings-changed flags, cleared by consumeChangedFlags()
	boolean changedVolume = false, 
			changedPitch = false, 
			changedEqualizer = false,
			changedNoiseGate = false, 
			changedVoiceActivityDetect = false,
			changedVoiceChanger = false,
			changedVocoder = false,
			changedWaveform = false,
			changedPermissions = false;
	
	// returns: anyChanged
	private boolean consumeChangedFlags(boolean displayToastIfAnyTrueAndClearAllTrueValues, RecorderSettings settingsReadOptional)
	{
		// The flags are always cleared, whether or not a toast is shown. Callers cannot read them
		// after this call, only the returned value.
		boolean anyChanged = false;
		
		{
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
		
		// Applies the now-cleared state, all false, before the display refresh below.
		applyChangedFlags(false, false, false, false, false, false, false, false, false);

		refreshDisplayState(this);

		// Display Toast message in response to settings changes
		if (anyChanged)
		{
			// A toast needs both a change and the caller's request. The button handlers pass
			// false, so they clear and refresh silently.
			if (displayToastIfAnyTrueAndClearAllTrueValues)
			{
				boolean showToasts = ToastPrefs.areToastsEnabled(this);
				if (showToasts) 
				{
					Toast.makeText(this, RecorderSettings.getTalkbackReduceMessages(settingsReadOptional) ? getString(Strings.toast_hiding_buttons_reduce1) : getString(Strings.toast_hiding_buttons), Toast.LENGTH_SHORT).show();
				}
			}
		}

		return anyChanged;
	}

	private void initServices(Context contextNotNull)
	{
		// Creates each object only on the first call. prepare() still runs on every call.
		if (this.recorderCore == null)
		{
			this.recorderCore = new RecorderCore();
		}
		
		if (this.recorderListener == null)
		{
			this.recorderListener = new RecorderListener();
		}
		
		RecorderListener.prepare();
	}
	
	// bind button event handlers 
	private static void bindControlButtons(final MainActivity activity, final RecorderSettings settings)
	{
		// Each handler follows the same order: track the click, check the guard, consume the
		// flags, run the permission check, then send the command. The flags are consumed before
		// the permission check, so the display refreshes even when the permission check stops the
		// action.
		activity.findViewById(recordButtonId).setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				ClickTracker.track(activity, settings);
				
				if (ActionGuard.isRecordBlocked(activity))
				{
					return;
				}
				
				activity.consumeChangedFlags(false, settings);
				
				if (!PermissionsActivity_for_AmazingMP3Recorder.c(activity, true)) 
				{
					return;
				}

				MainService.startRecording(activity, false);
			}
		});
		
		// Pause and stop have no ActionGuard check, so they still run when record or play is
		// blocked.
		activity.findViewById(pauseButtonId).setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				ClickTracker.track(activity, settings);
				
				activity.consumeChangedFlags(false, settings);

				if (!PermissionsActivity_for_AmazingMP3Recorder.c(activity, true)) 
				{
					return;
				}

				MainService.pause(activity, false);
			}
		});
		
		activity.findViewById(stopButtonId).setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				ClickTracker.track(activity, settings);
				
				activity.consumeChangedFlags(false, settings);

				if (!PermissionsActivity_for_AmazingMP3Recorder.c(activity, true)) 
				{
					return;
				}

				MainService.stop(activity, false);
			}
		});

		// One listener serves both the normal and the large play button, so they behave the same.
		View.OnClickListener playListener = new View.OnClickListener() 
		{ 
			public void onClick(View v) 
			{
				ClickTracker.track(activity, settings);
				
				if (ActionGuard.isPlayBlocked(activity))
				{
					return;
				}
				
				activity.consumeChangedFlags(false, settings);

				if (!PermissionsActivity_for_AmazingMP3Recorder.c(activity, true)) 
				{
					return;
				}
				
				MainService.play(activity, false);				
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
				ClickTracker.track(activity, settings);
				
				if (ActionGuard.isRecordBlocked(activity))
				{
					return;
				}

				activity.consumeChangedFlags(false, settings);

				if (!PermissionsActivity_for_AmazingMP3Recorder.c(activity, true)) 
				{
					return;
				}

				MainService.toggleRecordPause(activity, false);
			}
		});
	}

	/**
	 * Waits 800 ms and then acts only if no key-down newer than downTime has been recorded, so a
	 * second press inside the window cancels this one. new Handler() binds to the calling thread's
	 * looper, so this must be called from a thread that has one, normally the main thread.
	 */
	private void scheduleDelayedStop(final Context contextNotNull, final long downTime)
	{
		final int duration = 800;
		Handler handler = new Handler();
		handler.postDelayed(new Runnable()
		{
			public void run() 
			{
				// Equal times still go ahead; only a strictly later key-down cancels.
				if ((lastKeyDownTime) > downTime)
				{
					// A newer key-down means another press happened in the meantime, so this run
					// is dropped.
					return;									// another press was done during the time period
				}
				
				consumeChangedFlags(false, recorder);
				
				MainService.startRecording(MainActivity.this, true);
			}
		}, duration);
	}

	private void updateFolderDescription()
	{
		View folderButton = findViewById(folderButtonId);
		String folderButtonsDirString = FolderNames.toDisplayName(RecorderSettings.getFileManager(this.recorder));
		
		// The chosen string must contain exactly one format placeholder for the folder name.
		// Locale.US keeps the formatting independent of the device locale.
		folderButton.setContentDescription(String.format(Locale.US, RecorderSettings.getTalkbackReduceMessages(this.recorder) ? 
		getString(Strings.contentdescription_folder_thisrunsthefilemanager_reduce1) : getString(Strings.contentdescription_folder_thisrunsthefilemanager), folderButtonsDirString));
	}

	private String effectStateDescription(boolean anyEffectIsOn)
	{
		String appliesTo = "";
		String effectDescription = "";
		
		if (ButtonEffectsPrefs.isButtonEffectsEnabled(this)) 
		{
			if (anyEffectIsOn)
			{
				effectDescription = getString(Strings.contentdescription_effectenabled_on_someeffectsstillon);
			}
			else
			{
				effectDescription = getString(Strings.contentdescription_effectenabled_on_alleffectsoff);
			}
		} 
		else 
		{
			// Both branches use the same text when button effects are disabled, so anyEffectIsOn
			// does not change the description in that case.
			if (anyEffectIsOn)
			{
				effectDescription = getString(Strings.contentdescription_effectenabled_off);
			}
			else
			{
				effectDescription = getString(Strings.contentdescription_effectenabled_off);
			}
		}

		// The result always ends with ", ", so callers can append more text.
		appliesTo = effectDescription + ", ";
		return appliesTo;
	}
	
	private void updateEffectButtons()
	{
		boolean anyEffectIsOn = false;
		
		View effectsVolumeButton = findViewById(effectsVolumeButtonId);
		{
			int volumeV = GainControl.getVolume(this);
			
			// For volume, pitch and equalizer, 5 counts as off. For noise gate, voice activity
			// detect, voice changer and vocoder, 0 counts as off. Any other value gets the
			// bordered icon and sets anyEffectIsOn.
			if (volumeV == 5)
			{
				effectsVolumeButton.setBackgroundResource(Drawables.micvolume2_200x200_128x128);
			}
			else
			{
				effectsVolumeButton.setBackgroundResource(Drawables.micvolume2_200x200_border_128x128);
				anyEffectIsOn = true;
			}

		}

		View effectsPotchButton = findViewById(effectsPitchButtonId);
		{
			int pitchV = PitchPrefs.getPitch(this);
			
			if (pitchV == 5)
			{
				effectsPotchButton.setBackgroundResource(Drawables.music3_480x480_128x128);
			}
			else
			{
				effectsPotchButton.setBackgroundResource(Drawables.music3_480x480_border_128x128);
				anyEffectIsOn = true;
			}

		}
		
		View effectsEqualizerButton = findViewById(effectsEqualizerButtonId);
		{
			int current0 = EqualizerBands.loadBand(this, 0);
			int current1 = EqualizerBands.loadBand(this, 1);
			int current2 = EqualizerBands.loadBand(this, 2);
			
			// All three bands must be 5 to count as off. For example, 5, 5, 6 counts as on.
			if (current0 == 5 && current1 == 5 && current2 == 5)
			{
				effectsEqualizerButton.setBackgroundResource(Drawables.equalizer1_128x128);
			}
			else
			{
				effectsEqualizerButton.setBackgroundResource(Drawables.equalizer1_border_128x128);
				anyEffectIsOn = true;
			}

		}

		View effectsNoiseGateButton = findViewById(effectsNoiseGateButtonId);
		{
			int noiseGateV = NoiseGatePrefs.getNoiseGate(this);
			
			if (noiseGateV == 0)
			{
				effectsNoiseGateButton.setBackgroundResource(Drawables.noisegate1_128x128);
			}
			else
			{
				effectsNoiseGateButton.setBackgroundResource(Drawables.noisegate1_128x128_border);
				anyEffectIsOn = true;
			}

		}

		View effectsVadButton = findViewById(effectsVadId);
		{
			int vadV = ResetCounter.getValue(this);
			
			if (vadV == 0)
			{
				effectsVadButton.setBackgroundResource(Drawables.voiceactivitydetect1_128x128);
			}
			else
			{
				effectsVadButton.setBackgroundResource(Drawables.voiceactivitydetect1_128x128_border);
				anyEffectIsOn = true;
			}

		}

		View effectsVoiceChangerButton = findViewById(effectsVoiceChangerButtonId);
		{
			int selectedIndex = VoicePackStore.loadSelected(this);
			// The code, not the stored index, decides on or off, so a selection whose code is 0
			// counts as off.
			int voiceChangerV = VoicePackStore.getCodeForIndex(selectedIndex);
			
			if (voiceChangerV == 0)
			{
				effectsVoiceChangerButton.setBackgroundResource(Drawables.voicechanger1_440x440_128x128);
			}
			else
			{
				effectsVoiceChangerButton.setBackgroundResource(Drawables.voicechanger1_440x440_128x128_border);
				anyEffectIsOn = true;
			}

		}
		
		View effectsVocoderButton = findViewById(effectsVocodeButtonId);
		{
			int vocoderV = VocoderPrefs.getVocodeLevel(this);
			
			if (vocoderV == 0)
			{
				effectsVocoderButton.setBackgroundResource(Drawables.vocoder2_128x128);
			}
			else
			{
				effectsVocoderButton.setBackgroundResource(Drawables.vocoder2_border_128x128);
				anyEffectIsOn = true;
			}

		}

		View effectsWaveformButton = findViewById(effectsWaveformButtonId);
		{
			int selectedIndex = WaveformPackStore.loadSelected(this);
			int waveformV = WaveformPackStore.getCodeForIndex(selectedIndex);
			
			int resourceId = Drawables.waveform1_128x128;
			
			// Codes other than 1 to 4, including 0, keep the default waveform1 icon. The waveform
			// never sets anyEffectIsOn.
			switch (waveformV)
			{
				case 1:
					resourceId = Drawables.waveform_fft1_128x128;
					break;
				case 2:
					resourceId = Drawables.waveform_volumevstime1_128x128;
					break;
				case 3:
					resourceId = Drawables.waveform_fftvstime_spectrogram1_128x128;
					break;
				case 4:
					resourceId = Drawables.waveform_triggeredwaveform1_128x128;
					break;
			}
					
			effectsWaveformButton.setBackgroundResource(resourceId);
		}
		
		
		// Talkback descriptions
		{
			// The preferences are read again here rather than reused from the icon pass above, so
			// the icon and its description come from separate reads.
			int volumeV = GainControl.getVolume(this);
			
			if (volumeV == 5)
			{
				effectsVolumeButton.setContentDescription(this.getString(Strings.contentdescription_effects_volume_isoff));
			}
			else
			{
				effectsVolumeButton.setContentDescription(this.getString(Strings.contentdescription_effects_volume_issetto) + " " + volumeV);
			}
			
			int pitchV = PitchPrefs.getPitch(this);
			
			if (pitchV == 5)
			{
				effectsPotchButton.setContentDescription(this.getString(Strings.contentdescription_effects_pitch_isoff));
			}
			else
			{
				effectsPotchButton.setContentDescription(this.getString(Strings.contentdescription_effects_pitch_issetto) + " " + pitchV);
			}
			
			int current0 = EqualizerBands.loadBand(this, 0);
			int current1 = EqualizerBands.loadBand(this, 1);
			int current2 = EqualizerBands.loadBand(this, 2);
			
			if (current0 == 5 && current1 == 5 && current2 == 5)
			{
				effectsEqualizerButton.setContentDescription(this.getString(Strings.contentdescription_effects_equalizer_isoff));
			}
			else
			{
				effectsEqualizerButton.setContentDescription(this.getString(Strings.contentdescription_effects_equalizer_issetto) + " " + current0 + " " + current1 + " " + current2);
			}
			
			int noiseGateV = NoiseGatePrefs.getNoiseGate(this);
			
			if (noiseGateV == 0)
			{
				effectsNoiseGateButton.setContentDescription(this.getString(Strings.contentdescription_effects_noisegate_isoff));
			}
			else
			{
				effectsNoiseGateButton.setContentDescription(this.getString(Strings.contentdescription_effects_noisegate_issetto) + " " + noiseGateV);
			}

			int vadV = ResetCounter.getValue(this);
			
			if (vadV == 0)
			{
				effectsVadButton.setContentDescription(this.getString(Strings.contentdescription_effects_voiceactivitydetect_isoff));
			}
			else
			{
				effectsVadButton.setContentDescription(this.getString(Strings.contentdescription_effects_voiceactivitydetect_issetto) + " " + vadV);
			}
			
			int selectedIndex = VoicePackStore.loadSelected(this);
			int voiceChangerV = VoicePackStore.getCodeForIndex(selectedIndex);
			
			if (voiceChangerV == 0)
			{
				effectsVoiceChangerButton.setContentDescription(this.getString(Strings.contentdescription_effects_voicechanger_isoff));
			}
			else
			{
				// The label is looked up by index, while on or off is decided by the code.
				effectsVoiceChangerButton.setContentDescription(this.getString(Strings.contentdescription_effects_voicechanger_issetto) + " " + VoicePackStore.getEntryLabel(selectedIndex));
			}

			int vocoderV = VocoderPrefs.getVocodeLevel(this);
			
			if (vocoderV == 0)
			{
				effectsVocoderButton.setContentDescription(this.getString(Strings.contentdescription_effects_vocoder_isoff));
			}
			else
			{
				effectsVocoderButton.setContentDescription(this.getString(Strings.contentdescription_effects_vocoder_issetto) + " " + vocoderV);
			}
			
			selectedIndex = WaveformPackStore.loadSelected(this);
			effectsWaveformButton.setContentDescription(WaveformPackStore.getEntryLabel(selectedIndex));
		}

		
		// Permissions button 
		View permissionsButton = findViewById(imageButtonPermissions);
		// INVISIBLE keeps the button's space in the layout, unlike GONE in setViewVisible().
		if (PermissionsActivity_for_AmazingMP3Recorder.a(this))
		{
			permissionsButton.setVisibility(View.INVISIBLE);
		}
		else
		{
			permissionsButton.setVisibility(View.VISIBLE);
			permissionsButton.setContentDescription(getString(Strings.contentdescription_permissions_button));
		}

		// The icon encodes two states: a cross when button effects are disabled, and a border when
		// any effect is on.
		View effectsButton = findViewById(MainActivity.effectsButton);
		if (ButtonEffectsPrefs.isButtonEffectsEnabled(this)) 
		{
			if (anyEffectIsOn)
			{
				effectsButton.setBackgroundResource(Drawables.mic1_220x220_border_128x128);
			}
			else
			{
				effectsButton.setBackgroundResource(Drawables.mic1_220x220_128x128);
			}
		}
		else
		{
			if (anyEffectIsOn)
			{
				effectsButton.setBackgroundResource(Drawables.mic1_220x220_border_cross_128x128);
			}
			else
			{
				effectsButton.setBackgroundResource(Drawables.mic1_220x220_cross_128x128);
			}
		}
		effectsButton.setContentDescription(effectStateDescription(anyEffectIsOn));
	}
	
	private String effectToastMessage()
	{
		String s = "";
		if (ButtonEffectsPrefs.isButtonEffectsEnabled(this)) 
		{
			s = getString(Strings.toast_effectenabled_on);
		} 
		else 
		{
			s = getString(Strings.toast_effectenabled_off);
		}
		return s;
	}
	
	private void setViewVisible(int resourceId, boolean makeVisible)
	{
		View effectsButton = findViewById(resourceId);
		if (!makeVisible)
		{
			// GONE removes the view from the layout entirely.
			effectsButton.setVisibility(View.GONE);
		}
		else
		{
			effectsButton.setVisibility(View.VISIBLE);
		}
	}
	

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	private static void showRenameDialog(final Context contextNotNull) 
	{
		// Every early exit below shows the same "record something first" message. Missing record,
		// missing file, and null base name or extension are all treated alike.
		if (LastRecording.isMissing(contextNotNull))
		{
			MessageDisplay t = MessageDisplays.get(contextNotNull);
			if (t != null)
			{
				t.show(contextNotNull.getString(Strings.primary_usermsg_renamefile_record_something_first));
			}

			return;
		}
		
		final String fileName = LastRecording.getFileName(contextNotNull);
		// The file can be gone even when a last-recording entry exists, so this is checked
		// separately.
		if (!com.jalmetec.utilitygeneral3.FileChecks.exists(fileName))
		{
			// This path goes through showUserMessage() rather than MessageDisplays.
			showUserMessage(contextNotNull.getString(Strings.primary_usermsg_renamefile_record_something_first));

			return;
		}
		
		String baseNameString = FileNames.getBaseName(contextNotNull, fileName);
		String extensionString = FileNames.getExtension(contextNotNull, fileName);

		if (baseNameString == null)
		{
			Log.d("MainActivity", "Record something first - baseNameString == null");
			MessageDisplay t = MessageDisplays.get(contextNotNull);
			if (t != null)
			{
				t.show(contextNotNull.getString(Strings.primary_usermsg_renamefile_record_something_first));
			}
	
			return;
		}

		if (extensionString == null)
		{
			Log.d("MainActivity", "Record something first - extensionString == null");
			MessageDisplay t = MessageDisplays.get(contextNotNull);
			if (t != null)
			{
				t.show(contextNotNull.getString(Strings.primary_usermsg_renamefile_record_something_first));
			}
	
			return;
		}

		String Title = contextNotNull.getText(Strings.primary_usermsg_renamefile_rename).toString();

		// The full name is built here but the field is filled with the base name only. The
		// extension comes back through FileNames.withBaseName() when renaming.
		String nameString = baseNameString + extensionString;

		final Context context = contextNotNull;
		
		FrameLayout container = new FrameLayout(contextNotNull);
		final EditText input = new EditText(contextNotNull);
		input.setGravity(Gravity.LEFT);
		container.addView(input, 
		   new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)); 
		
		input.setText(baseNameString);
		
		input.setImeOptions(EditorInfo.IME_ACTION_GO);
		// This sets only a variation flag, without a class flag.
		input.setInputType(InputType.TYPE_TEXT_VARIATION_URI);

		input.setMaxLines(1); 	// limit the editable line count to 1
		// Moves the cursor to the end first; selectAll() then selects the whole base name, so
		// typing replaces it.
		input.setSelection(input.getText().length());
		input.selectAll();
		
		AlertDialog.Builder builder = com.jalmetec.utilitygeneral3.DialogBuilders.newBuilder(contextNotNull);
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

		final AlertDialog dialog = builder.create();
		
		// show the keyboard with the dialog
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		
		dialog.show();
		
		{
			// The button exists only after show(), so the listener can be swapped only here.
			// Replacing the builder's listener keeps the dialog open when renameFile() returns
			// false, so the user can correct the name.
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() 
			{
			    @Override
			    public void onClick(View view) 
			    {
	
			    	// Leading and trailing spaces are removed before validation.
			    	final String newNameString = input.getText().toString().trim();
			    
					// Dismiss only on success; on failure the message from renameFile() is shown
					// and the dialog stays up.
					if (renameFile(context, fileName, newNameString))
					{
						dialog.dismiss();
					}
			    }
			});
		}
		
		// The keyboard's Go action runs the same check as the OK button, so both paths behave
		// alike.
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
		        // Returns true for every action, not just Go, so the editor consumes all actions.
		        return true;
		    }
		});
		
	}
	
	// returns: false if user must fix
	private static boolean renameFile(Context contextNotNull, String lastSavedFileNameAndExtension, String newBaseNameString)
	{
		// The existence check comes before the character check, so a name that exists and is also
		// invalid reports "already exists".
		String newNameAndExtension = FileNames.withBaseName(lastSavedFileNameAndExtension, newBaseNameString);
		
		Log.d("MainActivity", newBaseNameString);
		Log.d("MainActivity", newNameAndExtension);

		if (com.jalmetec.utilitygeneral3.FileChecks.exists(newNameAndExtension))
		{
			Log.d("MainActivity", "Filename entered already exists.");
			
			MessageDisplay t = MessageDisplays.get(contextNotNull);
			if (t != null)
			{
				t.show(contextNotNull.getText(
						Strings.primary_usermsg_renamefile_filealreadyexists).toString());
			}
	
			return false;
		}
		
		if (!com.jalmetec.utilitygeneral3.FileChecks.isValidName(newNameAndExtension))
	    {
			Log.d("MainActivity", "Filename entered contains some invalid characters.");

			MessageDisplay t = MessageDisplays.get(contextNotNull);
			if (t != null)
			{
				t.show(contextNotNull.getText(
						Strings.primary_usermsg_renamefile_filenameinvalidchars).toString());
			}

			return false;
		}
				
		// The rename is only sent to the service here. True means the request was sent, not that
		// the file was renamed.
		MainService.sendFileCommand(contextNotNull, 6, lastSavedFileNameAndExtension, newNameAndExtension);
		
		return true;
	}
	
	private void updateVolumeText(Activity activity, String audioType)
	{
		// Reads the stored volume, not a value passed in, so it shows whatever GainControl
		// currently holds.
		int left = GainControl.getVolume(this);
		String leftString = String.valueOf(left);
		TextView textView = (TextView)activity.findViewById(effectsVolumeValueViewId);
		textView.setText(leftString);
		
		String volumeString = leftString + " volume";									// TODO untranslated
		textView.setContentDescription(volumeString);
		
		if (ToastPrefs.areToastsEnabled(this)) 
		{
			// A null audioType adds no prefix, so the toast shows just the volume text.
			Toast.makeText(this, (audioType != null ? audioType : "") + volumeString, Toast.LENGTH_SHORT).show();
		}
	}
	

}
