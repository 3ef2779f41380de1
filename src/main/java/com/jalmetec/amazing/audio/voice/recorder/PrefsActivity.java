/*
 * Shows a preference screen whose prefs file name, XML resource and startup message are passed
 * through static fields by launch(), which must run before the activity starts. onCreate clears
 * those fields with resetState after use, so any later creation without a fresh launch(), such as
 * a recreation by the system, finishes at once. While resumed, the activity listens for preference
 * changes and enables the stereo-fix option only while stereo recording is on. Clicks on the app
 * and folder preferences go to separate listener classes, and chooser results are passed to
 * PrefsHelper from onActivityResult.
 */
package com.jalmetec.amazing.audio.voice.recorder;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.Toast;

public class PrefsActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * The chooser's result comes back through onActivityResult under the same request code and is
     * handled by PrefsHelper.
     */
    private void openAppChooser(int requestCode) {
    	UtilityChooseAppActivity.startChooser(this, requestCode, true);
    }


    private void updateStereoPref(SharedPreferences prefs) {
        checkStereoPrefVisibility(prefs);
    }


    /**
     * Reads the stereo flag, falling back to PreferenceStore.defaultStereo when it is unset, and
     * uses it as the enabled state of the stereo-fix preference. For example, with stereo off the
     * fix option is greyed out. The flag is returned, but updateStereoPref ignores it.
     */
    private boolean checkStereoPrefVisibility(SharedPreferences prefs) {
            boolean stereoval = 
            		prefs.getBoolean(
            				getResources().getString(
            						R.string.prefstereorecording
            						)
            				, 
            				PreferenceStore.defaultStereo
            	);
            // findPreference returns null when the loaded XML has no preference with this key, so
            // the screen's XML must define it.
            Preference sterefix01 =  findPreference(getResources().getString(R.string.preffixstereo));

            // disable the stereo fix option unless stereo recording is on
            sterefix01.setEnabled(stereoval);

            return stereoval;
    }


	// ============== helpers ===============

	  final void enableHelperListener() {
		  PrefsHelper.enableListener(this);
	  }
	  final void disableHelperListener() {
		  PrefsHelper.disableListener(this);
	  }
	  
	  
	  
	  @Override
	  protected void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
		  PrefsHelper.handleActivityResult(this, requestCode, resultCode, resultIntent);
	  }	  


	// ================================================================================
	// == STATIC STATE: begin

	private static boolean  useNamedPrefs = true;
	/**
	 * These fields are set by launch(), read once in onCreate and then cleared by resetState.
	 */
	private static String   prefsFileName = null;
	private static int      prefsXmlRes = 0;
	private static String   startupMessage = null;
	private static boolean  launchAllowed = false;

	private static void resetState() {
		useNamedPrefs = true;
		prefsFileName= null;
		prefsXmlRes = 0;
		startupMessage =  null;
		launchAllowed = false;
	}
	
	/** Pass the prefs file name and xml resource id to use, and the message to show. */
	public static void launch(
			Activity sourceActivity 
			,boolean defPrefs,
			String msgPrefsFile, int msgPrefsRes,
	        String msgText) {


		// store the launch settings
		useNamedPrefs = defPrefs;
		prefsFileName = msgPrefsFile;
		prefsXmlRes = msgPrefsRes;
		startupMessage = msgText;
		launchAllowed = true;


		// launch the activity - it picks up its settings from above
		sourceActivity.startActivity(new Intent(sourceActivity.getBaseContext(), PrefsActivity.class));

	}





	// ======================================================================================================
	// =========================== ANDROID APP LIFE CYCLE ===================================================
	// ======================================================================================================


// === ANDROID: activity life cycle ===
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	  
	  if (!launchAllowed) {
		  // not explicitly launched, abort
		  finish();
		  return;
	  }
	  
	  // initialize UI
	  setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
      // When the flag is false, the preference manager keeps its default shared-preferences file.
      if (useNamedPrefs) getPreferenceManager().setSharedPreferencesName(prefsFileName);
      addPreferencesFromResource(prefsXmlRes);
	  // The XML resource must define each of these five keys; findPreference returns null for a
	  // missing key, and the call on it would throw.
	  findPreference("setapp1").setOnPreferenceClickListener(new SetApp1Listener(this));
	  findPreference("setapp2").setOnPreferenceClickListener(new SetApp2Listener(this));
	  findPreference("setapp3").setOnPreferenceClickListener(new SetApp3Listener(this));
	  findPreference("choosefolder").setOnPreferenceClickListener(new ChooseFolderListener(this));
	  findPreference("resetfolder").setOnPreferenceClickListener(new ResetFolderListener(this));
      ActivityTracker.trackCreate(this);
      if (null != startupMessage) 
    	  MessageHelper.showMessage(this, startupMessage, Toast.LENGTH_LONG, 1000L);
	  // Clearing the fields here makes launchAllowed false again, so only one creation is served
	  // per launch() call.
	  resetState();                        
   }

	@Override
	public void onStart() {
		super.onStart();
		ActivityTracker.trackStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		ActivityTracker.trackStop(this);
	}

	@Override
	public void onPause()
	{    
	    super.onPause();
        // This unregisters the listener that onResume registered on the same PreferenceStore
        // preferences, so no change callbacks arrive while the screen is paused.
        SharedPreferences prefs = PreferenceStore.getPreferences(this);

        /*  We are no longer interested in these preference changes. */
        prefs.unregisterOnSharedPreferenceChangeListener(this);
	}


	@Override
	public void onResume()
	{
		super.onResume();
        SharedPreferences prefs = PreferenceStore.getPreferences(this);

        /* We want to be notified when the preferences change. */
        prefs.registerOnSharedPreferenceChangeListener(this);

        // Changes made while the screen was paused were not heard, so the enabled state is synced
        // again on every resume.
        updateStereoPref(prefs);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key)
    {
		
        // Only the stereo-recording key, resolved from its string resource, triggers an update;
        // all other keys are ignored.
        if (key.equals(getResources().getString(R.string.prefstereorecording))){
        	
        	updateStereoPref(prefs);
        }
    }


} // PrefsActivity
