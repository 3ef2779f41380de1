/*
 * Base activity that takes a pending request type from its launching Intent and forwards
 * permission results to EasyPermissions. A caller marks an Intent with setRequestExtras; onCreate
 * reads it back into requestType only when the action matches, and subclasses read and reset that
 * value through the getter and setter. EasyPermissions then calls back onPermissionsGranted or
 * onPermissionsDenied, and a denial that leaves some permission permanently refused opens the app
 * settings dialog.
 */
package pub.devrel.easypermissions.sample;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class AppPermissionsActivity extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {



	// ---------------------------------------------------------------------
	// Request to give permissions
	public final static int REQUEST_NOTHING = 0;
	/**
	 * Request type codes carried in the launch Intent; REQUEST_NOTHING is also the value used when
	 * the extra is missing.
	 */
	public final static int REQUEST_STORAGE_RECORDER = 1;
	public final static int REQUEST_CALLRECORDER = 2;
	public final static int REQUEST_DRAW_OVER_APPS = 3;
	public final static int REQUEST_WRITE_SETTINGS = 4;




	public final static String AMP3SERVICEACTION = "pub.devrel.easypermissions.sample.ACTION";
	private final static String INPUT_KEY1 = "input_key1_int";

	public static void setRequestExtras(Context mContext, Intent mIntent, int requestType) {
		// A null context or intent leaves the intent untouched; the context is not used beyond
		// this check.
		if (mContext == null || mIntent == null) return;
		mIntent.setAction(AMP3SERVICEACTION);
		mIntent.putExtra(INPUT_KEY1, requestType);
	}






	@Override
	public void onPermissionsGranted(int requestCode, List<String> list) {
		Log.d("PermissionsActivity_for_App", "onPermissionsGranted:" + requestCode + ":" + list.size());
	}





	/**
	 * Holds the type read from the launch Intent until a subclass consumes it.
	 */
	private int requestType = REQUEST_NOTHING;

	public void setRequestType(int requestType) {
		this.requestType = requestType;
	}

	public int getRequestType() {
		return requestType;
	}




	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode,resultCode,data);

	}




	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);



		Intent receivedIntent = getIntent();
		if (receivedIntent == null)  {
			finish();
		} else {
			readIntentExtras(receivedIntent);
		}

	}




	@Override
	protected void onPause() {

		super.onPause();
	}




	@Override
	protected void onResume() {

		super.onResume();

	}

	@TargetApi(Build.VERSION_CODES.M)
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// The super call is made only on API 23 and up; the forward to EasyPermissions below runs
		// on every level.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}

		// Forward results to EasyPermissions
		EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
	}





	private boolean readIntentExtras(Intent myIntent) {
		if (myIntent == null) return false;
		String mAction = myIntent.getAction();
		if (mAction == null) return false;
		// A different action leaves requestType unchanged, so a plain launch keeps
		// REQUEST_NOTHING.
		if (!mAction.equals(AMP3SERVICEACTION)) return false;
		requestType = myIntent.getIntExtra(INPUT_KEY1, REQUEST_NOTHING);
		return true;
	}


	@Override
	public void onPermissionsDenied(int requestCode, List<String> list) {
		Log.d("PermissionsActivity_for_App", "onPermissionsDenied:" + requestCode + ":" + list.size());

		// One of the permission set is now permanently rejected!
		if (EasyPermissions.somePermissionPermanentlyDenied(this, list)) {
			new AppSettingsDialog.Builder(this).build().show();
		}
	}

}
