package com.jalmetec.mp3.audio.recorder;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalmetec.borsboom.zerius.vocode.Vocode;
import com.jalmetec.utilitygeneral3.AccessibilityChecker;
import com.jalmetec.utilitygeneral3.DialogFactory;
import com.jalmetec.utilitygeneral3.FileLocations;
import com.jalmetec.utilitygeneral3.FileUtils;
import com.jalmetec.utilitygeneral3.PathFormatter;
import com.jalmetec.utilitygeneral3.RecorderPrefs;
import com.jalmetec.utilitygeneral3.RingtoneHelper;
import com.jalmetec.utilitygeneral3.StorageInfo;
import com.jalmetec.utilitygenericrecorder.AlwaysOnNotification;
import com.jalmetec.utilitygenericrecorder.AssetCopier;
import com.jalmetec.utilitygenericrecorder.ButtonEarDetectPrefs;
import com.jalmetec.utilitygenericrecorder.EqualizerBands;
import com.jalmetec.utilitygenericrecorder.GainControl;
import com.jalmetec.utilitygenericrecorder.MainService;
import com.jalmetec.utilitygenericrecorder.RecorderApplication;
import com.jalmetec.utilitygenericrecorder.RecorderIntents;
import com.jalmetec.utilitygenericrecorder.PreferenceUtils;
import com.jalmetec.utilitygenericrecorder.RecordingFileManager;
import com.jalmetec.utilitygenericrecorder.RunAppPrefs;
import com.jalmetec.utilitygenericrecorder.UtilityChooseAppActivity;
import com.jalmetec.utilitygenericrecorder.VocoderPrefs;
import com.jalmetec.utilitygenericrecorder.VoicePackStore;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Locale;

import pub.devrel.easypermissions.sample.PermissionsActivity_for_AmazingMP3Recorder;

import resources.app.values.common.shared.main.Drawables;
import resources.app.values.common.shared.main.Ids;
import resources.app.values.common.shared.main.Strings;

public class MainActivity extends Activity
{
    private static final int imageButton_EarDetect = Ids.imageButton_EarDetect;
    private static final int imageButton_CloudFolder = Ids.imageButton_CloudFolder;

    private static final int layout_MenuOverlay = Ids.layout_MenuOverlay;
    private static final int imageButton_MenuOverlayBackingButton = Ids.imageButton_MenuOverlayBackingButton;
    private static final int imageButton_MenuOverlayBackButton1 = Ids.imageButton_MenuOverlayBackButton1;

    private static final int imageButton_MenuStore = Ids.imageButton_MenuStore;
    private static final int imageButton_MenuEmailFeedback = Ids.imageButton_MenuEmailFeedback;

    private static final int layout_MenuHelpOverlay = Ids.layout_MenuHelpOverlay;
    private static final int imageButton_MenuHelpOverlayBackingButton = Ids.imageButton_MenuHelpOverlayBackingButton;
    private static final int imageButton_MenuHelpOverlayBackButton1 = Ids.imageButton_MenuHelpOverlayBackButton1;

    private static final int layout_ActionsOverlay = Ids.layout_ActionsOverlay;
    private static final int imageButton_ActionsOverlayBackingButton = Ids.imageButton_ActionsOverlayBackingButton;
    private static final int imageButton_ActionsOverlayBackButton1 = Ids.imageButton_ActionsOverlayBackButton1;
    private static final int imageButton_ActionsOverlayBackButton2 = Ids.imageButton_ActionsOverlayBackButton2;
    private static final int imageButton_ActionsOverlayBackButton3 = Ids.imageButton_ActionsOverlayBackButton3;
    private static final int imageButton_ActionsOverlayBackButton4 = Ids.imageButton_ActionsOverlayBackButton4;
    private static final int imageButton_ActionShare = Ids.imageButton_ActionShare;
    private static final int imageButton_ActionFavorites = Ids.imageButton_ActionFavorites;
    private static final int imageButton_ActionTrash = Ids.imageButton_ActionTrash;
    private static final int imageButton_ActionRename = Ids.imageButton_ActionRename;
    private static final int imageButton_ActionDiscard = Ids.imageButton_ActionDiscard;
    private static final int imageButton_ActionCloud = Ids.imageButton_ActionCloud;

    private static final int imageButton_ActionRingtone = Ids.imageButton_ActionRingtone;

    private static final int layout_ActionsRingtoneOverlay = Ids.layout_ActionsRingtoneOverlay;
    private static final int imageButton_ActionsRingtoneOverlayBackingButton = Ids.imageButton_ActionsRingtoneOverlayBackingButton;
    private static final int imageButton_ActionsRingtoneOverlayBackButton1 = Ids.imageButton_ActionsRingtoneOverlayBackButton1;


    private static final int layout_EffectsOverlay = Ids.layout_EffectsOverlay;
    private static final int imageButton_EffectsOverlayBackingButton = Ids.imageButton_EffectsOverlayBackingButton;
    private static final int imageButton_EffectsOverlayBackButton1   = Ids.imageButton_EffectsOverlayBackButton1;

    private static final int layout_EffectsVolumeOverlay = Ids.layout_EffectsVolumeOverlay;
    private static final int imageButton_EffectsVolumeOverlayBackButton = Ids.imageButton_EffectsVolumeOverlayBackButton;

    private static final int layout_EffectsPitchOverlay = Ids.layout_EffectsPitchOverlay;
    private static final int imageButton_EffectsPitchOverlayBackButton = Ids.imageButton_EffectsPitchOverlayBackButton;

    private static final int layout_EffectsEqualizerOverlay = Ids.layout_EffectsEqualizerOverlay;
    private static final int imageButton_EffectsEqualizerOverlayBackButton = Ids.imageButton_EffectsEqualizerOverlayBackButton;
    private static final int textView_EffectsEqualizerBand2Value = Ids.textView_EffectsEqualizerBand2Value;

    private static final int layout_EffectsVocodeOverlay = Ids.layout_EffectsVocodeOverlay;
    private static final int imageButton_EffectsVocodeOverlayBackButton = Ids.imageButton_EffectsVocodeOverlayBackButton;
    private static final int textView_EffectsVocodeValue = Ids.textView_EffectsVocodeValue;

    private static RecordState recordState = RecordState.STOPPED;

    private static final int recordButtonId = Ids.imageButton_Record;
    private static final int pauseButtonId = Ids.imageButton_Pause;
    private static final int stopButtonId = Ids.imageButton_Stop;
    private static final int playButtonId = Ids.imageButton_Play;

	private static final int listView_VocodeCarrierFiles = Ids.listView_VocodeCarrierFiles;

    // Set once the vocoder carrier folder has been prepared in this process
    private static boolean sensorRegistered = false;

    private static MainActivity instance = null;

    public PreferenceUtils recorder = null;

    private AlwaysOnNotification alwaysOnNotification = null;

    private GainControl displayController = null;
    private VoicePackStore noiseGateController = null;

    boolean changedNoiseGate = false;
    boolean changedVoiceActivityDetect = false;


    /**
     * Shows at most one overlay group per flag pair (layout plus its full-screen backing button)
     * after refreshing every indicator from the service's current state. The backing button is
     * toggled along with its layout so a tap outside the panel reaches it only while that panel is
     * shown.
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

        // The state is read once so the buttons, meters and counter below all reflect the same
        // snapshot even if the service changes state meanwhile.
        final MainService.RecorderState state = MainService.currentState;

        updateButtonStates(state);
        updateVolumeIndicators(
            state,
            MainService.getVolumeLevel(),
            MainService.getPeakVolumeLevel()
        );

        updateCounter(
            state,
            MainService.counterStartTime,
            MainService.counterPausedTime,
            MainService.counterOffset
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

        setViewVisible(
            layout_MenuOverlay,
            menuOverlay
        );
        setViewVisible(
            imageButton_MenuOverlayBackingButton,
            menuOverlay
        );

        setViewVisible(
            layout_MenuHelpOverlay,
            menuHelpOverlay
        );
        setViewVisible(
            imageButton_MenuHelpOverlayBackingButton,
            menuHelpOverlay
        );

        setViewVisible(
            layout_ActionsOverlay,
            actionsOverlay
        );
        setViewVisible(
            imageButton_ActionsOverlayBackingButton,
            actionsOverlay
        );

        setViewVisible(
            layout_ActionsRingtoneOverlay,
            actionsRingtoneOverlay
        );
        setViewVisible(
            imageButton_ActionsRingtoneOverlayBackingButton,
            actionsRingtoneOverlay
        );

        setViewVisible(
            layout_EffectsOverlay,
            effectsOverlay
        );
        setViewVisible(
            imageButton_EffectsOverlayBackingButton,
            effectsOverlay
        );




        setViewVisible(
            layout_EffectsVolumeOverlay,
            effectsVolumeOverlay
        );
        setViewVisible(
            layout_EffectsPitchOverlay,
            effectsPitchOverlay
        );
        setViewVisible(
            layout_EffectsEqualizerOverlay,
            effectsEqualizerOverlay
        );
		setViewVisible(
			layout_EffectsVocodeOverlay,
			effectsVocodeOverlay
        );

        // Focus goes to the back button of the first true flag in this order, so if several flags
        // are set, the earlier overlay in the chain gets focus while all of them are shown.
        if ( menuOverlay )
        {
            findViewById( imageButton_MenuOverlayBackButton1 ).requestFocus();
        }
        else
        if ( menuHelpOverlay )
        {
            findViewById( imageButton_MenuHelpOverlayBackButton1 ).requestFocus();
        }
        else
        if ( actionsOverlay )
        {
            findViewById( imageButton_ActionsOverlayBackButton1 ).requestFocus();
        }
        else
        if ( actionsRingtoneOverlay )
        {
            findViewById( imageButton_ActionsRingtoneOverlayBackButton1 ).requestFocus();
        }
        else
        if ( effectsOverlay )
        {
            findViewById( imageButton_EffectsOverlayBackButton1 ).requestFocus();
        }
        else
        if ( effectsVolumeOverlay )
        {
            findViewById( imageButton_EffectsVolumeOverlayBackButton ).requestFocus();
        }
        else
        if ( effectsPitchOverlay )
        {
            findViewById( imageButton_EffectsPitchOverlayBackButton ).requestFocus();
        }
        else
        if ( effectsEqualizerOverlay )
        {
            findViewById( imageButton_EffectsEqualizerOverlayBackButton ).requestFocus();
        }
        else
		if ( effectsVocodeOverlay )
		{
			findViewById( imageButton_EffectsVocodeOverlayBackButton ).requestFocus();
		}

        // Runs after the overlay changes, using the static recordState rather than the service
        // state read above.
        updateRecordButtonSounds();
		updateSensorState();

    }

    /**
     * Shows equalizer band 2's stored value with a spoken description. The toast appears only if
     * setToast is true and accessibility is on.
     */
    private void showBand2Value(final Activity activity, final boolean setToast )
    {
        final String band2ValueString = String.valueOf( EqualizerBands.loadBand( this, 2 ));
        final TextView textViewBand2 = (TextView) activity.findViewById( textView_EffectsEqualizerBand2Value );
        textViewBand2.setText( band2ValueString );
        String contentDescriptionString = band2ValueString + " for band 2";
        textViewBand2.setContentDescription( contentDescriptionString );
        if ( setToast )
        {
            if ( AccessibilityChecker.isEnabled( this ) )
            {
                Toast.makeText( this, contentDescriptionString, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Fills the carrier list from the carrier folder and saves the tapped name as the vocoder's
     * recent file. The label is refreshed first, so it is current even when the method returns
     * early.
     */
    private static void populateCarrierList( final Activity activity )
    {
        updateCarrierFileLabel( activity );

        final ArrayList< String > carrierFileList = listCarrierFiles( activity );

        final ListView listView = (ListView) activity.findViewById( listView_VocodeCarrierFiles );
        // With no list view or no carriers the old adapter and listener stay in place;
        // clearCarrierList() is the way to empty it.
        if ( listView == null ) return;
        if ( carrierFileList == null ) return;

        final ArrayAdapter< String > adapter = new ArrayAdapter< String >( activity, android.R.layout.simple_list_item_1, carrierFileList);

        listView.setAdapter( adapter );

        // On item click, set this item in preferences
        listView.setOnItemClickListener( new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView< ? > parent, View view, int position, long id) {
                // The listener reads the list built here, so positions match only while this
                // adapter is the one in place.
                String selectedFile = carrierFileList.get( position );

                VocoderPrefs.setRecentFileName( activity, selectedFile );

                updateCarrierFileLabel( activity );

                if ( AccessibilityChecker.isEnabled( activity ) ) {
                    String message = selectedFile + " selected as Carrier file";

                    Toast.makeText( activity, message, Toast.LENGTH_SHORT ).show();
                }

            }
        });
    }

    private static void showSetAsDialog(
        final Context context,
        final RingtoneHelper.RingtoneType ringtoneType)
    {
        // With nothing recorded yet, the user is told to record something first and no dialog is
        // shown.
        if ( RecorderPrefs.isNothingRecorded(context) ) {
            final RecorderIntents service = RecorderApplication.voiceEffectsOf(context);
            if (service != null) {
                service.removeExtra(
                    context.getString(
                        Strings.primary_usermsg_renamefile_record_something_first
                    )
                );
            }
            return;

        }

        final String fullPathString = RecorderPrefs.getLastFilePath( context );

        // The last path may point at a file that has since been removed; the user then gets the
        // same message as a toast instead.
        if ( !FileUtils.exists2( fullPathString )){
            showToastIfActive( context.getString(Strings.primary_usermsg_renamefile_record_something_first));
            return;
        }

        final String baseNameString = RecordingFileManager.getFileName( context, fullPathString );

        // A path whose base name cannot be resolved aborts here, because the confirmed action
        // needs both the path and the base name.
        if ( baseNameString == null )
        {
            Log.d( "MainActivity", "baseNameString == null");
            final RecorderIntents service = RecorderApplication.voiceEffectsOf( context );
            if ( service != null )
            {
                service.removeExtra( context.getString( Strings.primary_usermsg_renamefile_record_something_first ) );
            }
            return;
        }

        final String ringtoneNameString;
        final String areYouSureMessageString;

        // Any type other than RINGTONES or NOTIFICATIONS is handled as an alarm, both in the
        // dialog text and in the command sent.
        if ( ringtoneType == RingtoneHelper.RingtoneType.RINGTONES )
        {
            ringtoneNameString         = context.getText( Strings.primary_usermsg_ringtonetypestring_setas_ringtone ).toString();
            areYouSureMessageString    = context.getText( Strings.primary_usermsg_ringtonetypestring_areyousuresetas_ringtone ).toString() ;
        }
        else
        if ( ringtoneType == RingtoneHelper.RingtoneType.NOTIFICATIONS )
        {
            ringtoneNameString         = context.getText( Strings.primary_usermsg_ringtonetypestring_setas_notification ).toString();
            areYouSureMessageString    = context.getText( Strings.primary_usermsg_ringtonetypestring_areyousuresetas_notification ).toString() ;
        }
        else
        {
            ringtoneNameString         = context.getText( Strings.primary_usermsg_ringtonetypestring_setas_alarm ).toString();
            areYouSureMessageString    = context.getText( Strings.primary_usermsg_ringtonetypestring_areyousuresetas_alarm ).toString() ;
        }

        AlertDialog.Builder builder = DialogFactory.create( context );
        builder.setTitle( ringtoneNameString );
        builder.setMessage( areYouSureMessageString );

        builder.setPositiveButton( android.R.string.ok, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick( DialogInterface dialog, int which )
            {
                // The command sent is 7 for a ringtone, 8 for a notification and 9 for anything
                // else, matching the texts chosen above.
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
     * Does nothing until an activity instance exists. The UI is refreshed only when fromOurself is
     * true; showPengingIntents is not read.
     */
    public static void refreshServiceState( boolean showPengingIntents, boolean fromOurself )
    {
        if ( instance == null )
        {
            return;
        }

        if ( fromOurself )
        {
            final MainService.RecorderState state = MainService.currentState;

            updateButtonStates(state);
            updateVolumeIndicators(
                state,
                MainService.getVolumeLevel(),
                MainService.getPeakVolumeLevel()
            );

            updateCounter(
                state,
                MainService.counterStartTime,
                MainService.counterPausedTime,
                MainService.counterOffset
            );
        }

    }

    /**
     * Shows the stored vocoder level and, when accessibility is on, toasts it with the optional
     * text put in front, e.g. a level 40 with text "Up " toasts "Up 40 vocoder mix".
     */
    private void showVocoderMixValue(final Activity activity, final String text )
    {
        final String textViewValueString = String.valueOf( VocoderPrefs.getVocodeLevel( this ));
        final TextView textViewValue = (TextView) activity.findViewById( textView_EffectsVocodeValue );
        textViewValue.setText( textViewValueString );
        String contentDescriptionString = textViewValueString + " vocoder mix";
        textViewValue.setContentDescription( contentDescriptionString );
        if ( text != null )
        {
            contentDescriptionString = text + contentDescriptionString;
        }
        if ( AccessibilityChecker.isEnabled( this ) )
        {
            Toast.makeText( this, contentDescriptionString, Toast.LENGTH_SHORT).show();
        }

    }

    private void updateEarDetectIcon() {
        final View textView = findViewById(imageButton_EarDetect);

        // The view's background is the only thing that shows the ear-detect setting here, so it
        // must be called again after the setting changes.
        if (ButtonEarDetectPrefs.isButtonEarDetectEnabled(this)) {
            textView.setBackgroundResource(Drawables.controls_eardetect_on_128x128);
        } else {
            textView.setBackgroundResource(Drawables.controls_eardetect_off_128x128);
        }
    }

	/**
	 * Returns the names of usable carrier files in the recordings folder's "vocode_carrier"
	 * subfolder, or null when there are none.
	 */
	private static ArrayList<String> listCarrierFiles(final Context context )
	{
		final String carrierFolderPath =
			FileLocations.getFolder(context, FileLocations.FolderType.RECORDINGS_FOLDER) +
				File.separator +
				"vocode_carrier";

		// The asset copy runs at most once per process: the flag is set below whichever branch
		// ran, so later calls only rescan the folder.
		if ( !sensorRegistered )
		{
			final long storageFree = StorageInfo.getFreeSpace( context );

			// When free space reads as 1 or less, the bundled carriers are copied without first
			// checking whether the folder already exists.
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
					// The bundled carriers are copied only when the folder is absent, so an
					// existing folder, even an empty one, is left as it is.
					AssetCopier.copyAssetDirectory(context, carrierFolderPath, "vocode_carrier");
				}
			}
		}

		sensorRegistered = true;

		final File folder = new File( carrierFolderPath );

		// mkdirs() makes sure listFiles() below has a folder to scan when no copy happened; it
		// does nothing if the folder already exists.
		folder.mkdirs();

		File[] files = folder.listFiles( new FilenameFilter()
		{
			@Override
			public boolean accept( File dir, String name )
			{
				final String fileName = dir + File.separator + name;

				// Only names ending in lowercase ".wav" pass this test, so "X.WAV" is skipped
				// before the vocoder is asked.
				if ( !( name.endsWith( ".wav" )))
				{
					Log.d( "MainActivity", "skip fiLe: " + fileName + " does not have extension: .wav" );
					return false;
				}

				// A file must also be accepted by Vocode.isSupported(); files it rejects are
				// logged and left out of the list.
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

		// A null array (folder not readable) and an empty array both give null, so callers must
		// treat null as "no carriers" and not expect an empty list.
		if ( files == null )
		{
			return null;
		}

		if ( files.length == 0 )
		{
			return null;
		}

		final ArrayList< String > fileList = new ArrayList<String>();

		for ( int i = 0; i < files.length; i++ )
		{
			// Only bare file names are stored; the selection saved from this list is a name
			// relative to the carrier folder.
			fileList.add( files[ i ].getName() );
		}

		return fileList;
	}

    private void updateCloudFolderDescription() {
        final View iv = findViewById(imageButton_CloudFolder);
        final String folderPathString = PathFormatter.format(PreferenceUtils.getFileManager(recorder));

        // The format string must keep exactly one placeholder for the folder path; Locale.US keeps
        // the formatting the same under every device locale.
        iv.setContentDescription(
            String.format(
                Locale.US,
                PreferenceUtils.getTalkbackReduceMessages(recorder) ?
                    getString(Strings.contentdescription_cloudfolder_thisrunsthefilemanager_reduce1) :
                    getString(Strings.contentdescription_cloudfolder_thisrunsthefilemanager),
                folderPathString
            )
        );
    }


    /**
     * Wires the actions overlay. All four back buttons and the backing button share one listener
     * that leaves the overlay and returns to the recording UI.
     */
    private static void bindActionsOverlayListeners(
        final MainActivity activity,
        final PreferenceUtils recorder) {

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClickTracker.recordClick(activity, recorder);
                activity.enableRecordingUi();
            }
        };

        activity.findViewById(imageButton_ActionsOverlayBackingButton).setOnClickListener(onClickListener);
        activity.findViewById(imageButton_ActionsOverlayBackButton1).setOnClickListener(onClickListener);
        activity.findViewById(imageButton_ActionsOverlayBackButton2).setOnClickListener(onClickListener);
        activity.findViewById(imageButton_ActionsOverlayBackButton3).setOnClickListener(onClickListener);
        activity.findViewById(imageButton_ActionsOverlayBackButton4).setOnClickListener(onClickListener);

        activity.findViewById(imageButton_ActionShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClickTracker.recordClick(activity, recorder);
                activity.consumeChangedFlags(false, recorder);
                // Each file action stops early when the permission check fails; the pending change
                // flags have already been used by then.
                if (!PermissionsActivity_for_AmazingMP3Recorder.c(activity, true)) {
                    return;
                }
                // Commands sent: 1 share, 2 trash, 3 favorites, 4 cloud. Rename and discard open
                // local dialogs instead.
                MainService.sendStopAndMore(activity, 1, null, null);
            }
        });

        activity.findViewById(imageButton_ActionRingtone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClickTracker.recordClick(activity, recorder);
                activity.showSwipeDownHint();
            }
        });


        activity.findViewById(imageButton_ActionCloud).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClickTracker.recordClick(activity, recorder);
                activity.consumeChangedFlags(false, recorder);
                if (!PermissionsActivity_for_AmazingMP3Recorder.c(activity, true)) {
                    return;
                }
                MainService.sendStopAndMore(activity, 4, null, null);
            }
        });

        activity.findViewById(imageButton_ActionFavorites).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClickTracker.recordClick(activity, recorder);
                activity.consumeChangedFlags(false, recorder);
                if (!PermissionsActivity_for_AmazingMP3Recorder.c(activity, true)) {
                    return;
                }
                MainService.sendStopAndMore(activity, 3, null, null);
            }
        });

        activity.findViewById(imageButton_ActionTrash).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClickTracker.recordClick(activity, recorder);
                activity.consumeChangedFlags(false, recorder);
                if (!PermissionsActivity_for_AmazingMP3Recorder.c(activity, true)) {
                    return;
                }
                MainService.sendStopAndMore(activity, 2, null, null);
            }
        });

        activity.findViewById(imageButton_ActionRename).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClickTracker.recordClick(activity, recorder);
                activity.consumeChangedFlags(false, recorder);
                if (!PermissionsActivity_for_AmazingMP3Recorder.c(activity, true)) {
                    return;
                }
                showRenameDialog(activity);
            }
        });

        activity.findViewById(imageButton_ActionDiscard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClickTracker.recordClick(activity, recorder);
                activity.consumeChangedFlags(false, recorder);
                if (!PermissionsActivity_for_AmazingMP3Recorder.c(activity, true)) {
                    return;
                }
                confirmDiscard(activity);
            }
        });
    }


    /**
     * Click sounds are on only for buttons that do something in the current state, e.g. while
     * recording only pause, stop and the record/pause toggle click. A state outside these four
     * changes nothing.
     */
    private void    updateRecordButtonSounds()
    {
        final View recordButton = findViewById( MainActivity.recordButtonId );
        final View pauseButton = findViewById( MainActivity.pauseButtonId );
        final View stopButton = findViewById( MainActivity.stopButtonId );
        final View playButton = findViewById( MainActivity.playButtonId );
        final View playLargeButton = findViewById( MainActivity.largePlayButtonId );
        final View toggleRecordPauseButton = findViewById( MainActivity.toggleRecordPauseButtonId );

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
        // Clearing both the adapter and the listener keeps a tap from reaching the list captured
        // by an old listener.
        final ListView listView = (ListView) activity.findViewById( listView_VocodeCarrierFiles);

        // Clear the adapter and listener
        listView.setAdapter( null );
        listView.setOnItemClickListener( null );
    }

    /**
     * Each run-app button is described with its stored app name, or the "not set yet" text when
     * none is stored. Every description follows the reduced-messages choice.
     */
    public void updateRunAppDescriptions() {
        final String defaultAppNameString = getString(Strings.contentdescription_runappname_notsetyet);

        final String runApp1Content = String.format(
            Locale.US,
            PreferenceUtils.getTalkbackReduceMessages(recorder) ?
                getString(Strings.contentdescription_runapp1_usesetapptoset_reduce1) :
                getString(Strings.contentdescription_runapp1_usesetapptoset),
            RunAppPrefs.getRunAppName(this, defaultAppNameString, 1)
        );

        final String runApp2Content = String.format(
            Locale.US,
            PreferenceUtils.getTalkbackReduceMessages(recorder) ?
                getString(Strings.contentdescription_runapp2_usesetapptoset_reduce1) :
                getString(Strings.contentdescription_runapp2_usesetapptoset),
            RunAppPrefs.getRunAppName(this, defaultAppNameString, 2)
        );

        final String runApp3Content = String.format(
            Locale.US,
            PreferenceUtils.getTalkbackReduceMessages(recorder) ?
                getString(Strings.contentdescription_runapp3_usesetapptoset_reduce1) :
                getString(Strings.contentdescription_runapp3_usesetapptoset),
            RunAppPrefs.getRunAppName(this, defaultAppNameString, 3)
        );

        findViewById(app1ButtonId).setContentDescription(runApp1Content);
        findViewById(app2ButtonId).setContentDescription(runApp2Content);
        findViewById(app3ButtonId).setContentDescription(runApp3Content);

    }

    /**
     * Pending change flags are used before the chooser opens, since this activity may be stopped
     * while the chooser runs.
     */
    private void startAppChooser(int appNumber) {
        consumeChangedFlags( false, recorder );
        UtilityChooseAppActivity.startChooser(this, appNumber );
    }

    /**
     * Refreshes all three band views without their own toasts, then gives one combined toast, so
     * only one announcement is queued instead of three.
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
        if ( AccessibilityChecker.isEnabled( this ) )
        {
            Toast.makeText( this, s, Toast.LENGTH_SHORT).show();
        }
    }

	private static void updateCarrierFileLabel( final Activity activity )
	{
		String text;

        // An empty stored choice shows "No file" instead of a blank label.
        if ( VocoderPrefs.isRecentFileEmpty( activity ))
        {
            text = "No file";
        }
		else
        {
            text = VocoderPrefs.getRecentFileName( activity );
        }
		final TextView textView = (TextView) activity.findViewById( textView_EffectsVocodeCurrentFilename );
        textView.setText( text );
        textView.setContentDescription( text + " is the currently selected carrier file" );
    }
}
