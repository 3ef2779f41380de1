/*
 * Sample permissions screen with four buttons: two request runtime permission sets (recording with
 * storage, and the same plus phone state), and two open system settings pages for drawing over
 * other apps and for modifying system settings. Every resume repaints the buttons from the current
 * grant state, then runs any request type passed in the launch Intent and clears it, so a later
 * resume does not repeat it. Static check helpers let other code test each grant and, when asked,
 * launch this screen with the matching request type.
 */
package pub.devrel.easypermissions.sample;

import com.jalmetec.mp3.audio.recorder.R;
import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import pub.devrel.easypermissions.EasyPermissions;

public class PermissionsActivity_for_AmazingMP3Recorder extends AppPermissionsActivity {


    /**
     * Requested with request code 121 and tested by checkRecorderPermissions.
     */
    private static final String[] recorderStoragePermissions = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    /**
     * The recorder set plus READ_PHONE_STATE, requested with request code 122.
     */
    private static final String[] callRecorderPermissions = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE
    };


	@TargetApi(Build.VERSION_CODES.M)
	private void updateButtonStates() {

		// Counts how many of the four features are already available; a granted feature disables
		// its button and switches it to the granted background.
		int granted_count = 0;
		int button_items_count = 4; // how many menu items in our sample

		//Record
		Button button_record_and_storage = (Button) findViewById(R.id.button_record_and_storage);
		if (EasyPermissions.hasPermissions(this, recorderStoragePermissions)) {
			// Already have permission
			button_record_and_storage.setEnabled(false); // set al button dissabled already have the permission

			// roundedview_forbutton marks a granted feature, roundedview_forstorebutton one still
			// to grant.
			button_record_and_storage.setBackgroundResource(DrawableResources.roundedview_forbutton);
			granted_count++;
		} else {
			button_record_and_storage.setEnabled(true);

			button_record_and_storage.setBackgroundResource(DrawableResources.roundedview_forstorebutton);

		}

		//CallRecord
		Button button_callrecorder = (Button) findViewById(R.id.button_callrecorder);
		if (EasyPermissions.hasPermissions(this, callRecorderPermissions)) {

			button_callrecorder.setEnabled(false);

			button_callrecorder.setBackgroundResource(DrawableResources.roundedview_forbutton);
			granted_count++;
		} else {
			button_callrecorder.setEnabled(true);

			button_callrecorder.setBackgroundResource(DrawableResources.roundedview_forstorebutton);

		}

		//OverlayPermission
		Button button_floatingbuttonforcall = (Button) findViewById(R.id.button_floatingbuttonforcall);
		// Settings.canDrawOverlays exists only from API 23, so on older levels the feature is
		// counted as granted and its button disabled.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

			if (!Settings.canDrawOverlays(this)) {
				button_floatingbuttonforcall.setEnabled(true);
				button_floatingbuttonforcall.setBackgroundResource(DrawableResources.roundedview_forstorebutton);

			} else {
				button_floatingbuttonforcall.setEnabled(false);
				button_floatingbuttonforcall.setBackgroundResource(DrawableResources.roundedview_forbutton);
				granted_count++;
			}

		}
		else
		{
			button_floatingbuttonforcall.setEnabled(false);
			button_floatingbuttonforcall.setBackgroundResource(DrawableResources.roundedview_forbutton);
			granted_count++;
		}


		//WriteSettings
		Button button_ringtone = (Button) findViewById(R.id.button_ringtone);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (!Settings.System.canWrite(this)) {
				button_ringtone.setEnabled(true);
				button_ringtone.setBackgroundResource(DrawableResources.roundedview_forstorebutton);

			} else {
				button_ringtone.setEnabled(false);
				button_ringtone.setBackgroundResource(DrawableResources.roundedview_forbutton);
				granted_count++;
			}
		}
		else
		{
			button_ringtone.setEnabled(false);
			button_ringtone.setBackgroundResource(DrawableResources.roundedview_forbutton);
			granted_count++;
		}

		TextView info = (TextView) findViewById(R.id.textView_status);
		// Example: recording and overlay granted, the other two not, gives granted_count 2 and the
		// text "Done 2 of 4 permissions".
		if (granted_count < button_items_count)
			info.setText("Done " + granted_count + " of " + button_items_count + " permissions");
		else
			info.setText("Congratulations!\nAll " + button_items_count + " " + "permissions have been granted");
	}



	private void requestRecorderPermissions() {
		String rationale = getString(R.string.rationale_record_and_storage);

		// The request code lets the granted and denied callbacks tell this set apart from the call
		// recorder set.
		requestPermissionsIfNeeded(rationale, 121,recorderStoragePermissions);

	}


	private void requestCallRecorderPermissions() {
		String rationale = getString(R.string.rationale_callrecorder);

		requestPermissionsIfNeeded(rationale, 122,callRecorderPermissions);
	}


	@TargetApi(Build.VERSION_CODES.M)
	private void openWriteSettings()
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

			// The settings page opens only while the grant is missing; coming back from it
			// triggers onResume, which repaints the buttons.
			if (!Settings.System.canWrite(this)) {

				Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
				intent.setData(Uri.parse("package:" + getPackageName()));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);

			}

		}

	}


    @TargetApi(Build.VERSION_CODES.M)
    private void openOverlaySettings()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (!Settings.canDrawOverlays(this)) {

                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                intent.setData(Uri.parse("package:" + getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);

            }

        }

    }


	
	
	 private void requestPermissionsIfNeeded(String rationale,int requestCode,String[] permissions_list) {
	        // Nothing happens when every permission is already held, so neither a dialog nor a
	        // system prompt appears.
	        if (!EasyPermissions.hasPermissions(this, permissions_list)) {

	            EasyPermissions.requestPermissions(this, rationale, requestCode, permissions_list);
	        }
	    }



	private void dispatchPendingRequest() {
		int type = getRequestType();
		// Cleared before dispatching so later resumes, such as after the system prompt or a
		// settings page closes, do not repeat the request.
		setRequestType(REQUEST_NOTHING);

		switch ( type ) {
			case REQUEST_NOTHING:
				break;
			case REQUEST_STORAGE_RECORDER:
				requestRecorderPermissions();
				break;
			case REQUEST_CALLRECORDER:
				requestCallRecorderPermissions();
				break;
			case REQUEST_DRAW_OVER_APPS:
				openOverlaySettings();
				break;
			case REQUEST_WRITE_SETTINGS:
				openWriteSettings();
				break;
		}
	}

	@Override
	protected void onPause() {

		super.onPause();
	}

	@Override
	protected void onResume() {

		super.onResume();

		// Buttons are repainted before the pending request runs; the base class onCreate has
		// already read the type from the Intent.
		updateButtonStates();
		dispatchPendingRequest();
	}



	private void bindButtons() {
		findViewById(R.id.button_record_and_storage).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestRecorderPermissions();
			}
		});

		findViewById(R.id.button_callrecorder).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestCallRecorderPermissions();
			}
		});


		findViewById(R.id.button_floatingbuttonforcall).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openOverlaySettings();
			}
		});

		findViewById(R.id.button_ringtone).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openWriteSettings();
			}
		});
	}

    /**
     * The layout must contain the four buttons and the status text looked up by id, or binding and
     * repainting fail on a null view.
     */
    private static final int layoutId = R.layout.activity_permissions_for_amazingmp3recorder;







    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView( layoutId );

        bindButtons();
    }


	public static void launch(Context mContext, int request_type) {
		// The component is built from the application context; a caller that is not an Activity
		// needs FLAG_ACTIVITY_NEW_TASK to start an activity.
		Intent intent = new Intent(mContext.getApplicationContext(), PermissionsActivity_for_AmazingMP3Recorder.class);
		AppPermissionsActivity.setRequestExtras(mContext, intent, request_type);
		if (!(mContext instanceof Activity)) intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}

	// Request nothing on Launch!
	public static void launchDefault(Context mContext) {
		launch(mContext, REQUEST_NOTHING);
	}



	// System alert window
	@TargetApi(Build.VERSION_CODES.M)
	public static boolean checkOverlayPermission(Context mContext, boolean needs_activation) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (!Settings.canDrawOverlays(mContext)) {
				if(needs_activation) launch(mContext, REQUEST_DRAW_OVER_APPS);
				return false;
			}
			else
			{
				return true;
			}
		}

		// Below API 23 there is no runtime check, so the grant is assumed.
		return true;
	}

	// Write system settings
	@TargetApi(Build.VERSION_CODES.M)
	public static boolean checkWriteSettings(Context mContext, boolean needs_activation) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (!Settings.System.canWrite(mContext)) {
				if(needs_activation) launch(mContext, REQUEST_WRITE_SETTINGS);
				return false;
			}
			else
			{
				return true;
			}
		}

		return true;
	}


    // Storage permissions
	public static boolean checkRecorderPermissions(Context mContext, boolean needs_activation) {
		// With needs_activation false this is only a check; with true it also opens this screen to
		// request the missing set.
		if (EasyPermissions.hasPermissions(mContext, recorderStoragePermissions)) {
			// Already have permission
			return true;
		} else {
			// Do not have permissions, request them now
			if(needs_activation) launch(mContext, REQUEST_STORAGE_RECORDER);
			return false;
		}
	}


	public static boolean checkCallRecorderPermissions(Context mContext, boolean needs_activation) {
		if (EasyPermissions.hasPermissions(mContext, callRecorderPermissions)) {
			// Already have permission
			return true;
		} else {
			// Do not have permissions, request them now
			if(needs_activation) launch(mContext, REQUEST_CALLRECORDER);
			return false;
		}
	}





	public static boolean checkAllPermissions(Context mContext) {
		// Checks run in order and stop at the first missing grant; none of them launches anything
		// because needs_activation is false.
		if(checkRecorderPermissions(mContext, false))
			if(checkCallRecorderPermissions(mContext, false))
					if(checkOverlayPermission(mContext, false))
						if(checkWriteSettings(mContext, false))
							return true;
		return false;
	}

	 

}
