/*
 * Shows a preference editor whose settings come from the launching Intent. It opens a new fragment
 * for each nested preference screen and keeps the action bar title in step with them.
 * startPrefsActivity builds the Intent through fillIntentExtras, and onCreate reads it back
 * through set_variables_using_intentaction; it finishes at once when the Intent or its action does
 * not match, and otherwise adds the top-level PrefsFragment. onPreferenceStartFragment puts a
 * fragment for a nested screen on the back stack and its title on the title stack. Back and up
 * navigation pop both. PrefsFragment loads the preference XML, from a named preferences file when
 * asked, and hands binding, refreshing and change handling to PrefsActivityHelper.
 */
package com.jalmetec.utilitygenericrecorder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.util.Log;

import com.jalmetec.utilitygeneral3.ActivityLifecycleHelper;
import com.jalmetec.utilitygeneral3.ClassNameResolver;
import com.jalmetec.utilitygeneral3.ToastHelper;

public class PrefsActivity extends android.support.v7.app.AppCompatActivity implements android.preference.PreferenceFragment.OnPreferenceStartFragmentCallback, Preference.OnPreferenceChangeListener
{
	// Fixed size stack of the titles of the preference screens that have been opened,
	// so the action bar title can be restored when navigating back
	private static final int TITLE_STACK_SIZE= 20;
	/**
	 * Stays null until initTitleStack runs in onCreate. While it is null, push does nothing and
	 * pop and peek return null, so title calls made before onCreate or after an early finish have
	 * no effect.
	 */
	private String [] titleStack = null;
	/**
	 * Holds the number of stored titles, which is also the index of the next free slot; only
	 * entries 0 to titleStackTop-1 are valid.
	 */
	private int titleStackTop = 0;
	private void clearTitleStack()
	{ if (titleStack == null) return; int i; for (i=0;i< titleStack.length;i++) titleStack[i]=null; titleStackTop=0;}
	private void initTitleStack()
	{ titleStack = new String[TITLE_STACK_SIZE]; int i; for (i=0;i< titleStack.length;i++) titleStack[i]=null; titleStackTop=0;}
	/**
	 * Removes and returns the top title, or returns null when the stack is empty. For example,
	 * after pushing "Settings" and then "Audio", titleStackTop is 2; pop returns "Audio" and
	 * leaves 1, and peek then gives "Settings".
	 */
	private String popTitle()
	{if (titleStack ==null) return null; if (titleStackTop <=0) return null; titleStackTop--; return titleStack[titleStackTop]; }
	private String peekTitle()
	{if (titleStack ==null) return null; if (titleStackTop <=0) return null; return titleStack[titleStackTop-1]; }

	private static final String TAG = "PrefsActivity";

	private boolean loadExplicitly = true;
	private String prefsFile = null;
	private int prefsXmlResId = 0;
	private String showMessageAtStart = null;
	/**
	 * Returns true only when the action matches, and only then overwrites the fields; onCreate
	 * finishes the activity on false. Missing extras read as 0 or null, so an Intent with only the
	 * action gives loadExplicitly false, prefsXmlResId 0 and null strings.
	 */
	private boolean set_variables_using_intentaction(Intent temp_intent)
	{
		Log.d(TAG,"entering set_variables_using_intentaction()");
		if (temp_intent == null)
		{ Log.d(TAG,"set_variables_using_intentaction(): temp_intent == null"); return false; }
		String action = temp_intent.getAction();
		if (action == null)
		{ Log.d(TAG,"set_variables_using_intentaction(): action == null"); return false; }
		if (!action.equals(PREFSACTIVITY_INTENTACTION_ACTION1))
			{ Log.d(TAG,"set_variables_using_intentaction(): action != PREFSACTIVITY_INTENTACTION_ACTION1"); return false; }
		// The flag is carried as an int, written as 1 or 0 by fillIntentExtras; any nonzero value
		// reads as true.
		int input_key1_boolean = temp_intent.getIntExtra(PREFSACTIVITY_INTENTKEY1_boolean, 0);
		String input_key2_String = temp_intent.getStringExtra(PREFSACTIVITY_INTENTKEY2_String);
		int input_key3_int = temp_intent.getIntExtra(PREFSACTIVITY_INTENTKEY3_int, 0);
		String input_key4_String = temp_intent.getStringExtra(PREFSACTIVITY_INTENTKEY4_String);
		// Set all the object variables
		this.loadExplicitly = (input_key1_boolean!=0);
		this.prefsFile = input_key2_String;
		this.prefsXmlResId = input_key3_int;
		this.showMessageAtStart = input_key4_String;
		Log.d(TAG,"set_variables_using_intentaction(): set values:"
				+"\nobject_loadExplicitlyFlag: "+ this.loadExplicitly
				+"\nobject_prefsFileString: "+ this.prefsFile
				+"\nobject_prefsXML_resID: "+ this.prefsXmlResId
				+"\nobject_showMessageAtStartString: "+ this.showMessageAtStart);
		return true;
	}

	/**
	 * configure must run before the fragment is created, because onCreate reads the configured
	 * fields to choose the file and the disabled group.
	 */
	public static class PrefsFragment extends android.preference.PreferenceFragment
		implements SharedPreferences.OnSharedPreferenceChangeListener
	{
		private int prefGroupId = 0;
		private boolean loadExplicitly = true;
		private String prefsFile = null;
		
		
		@Override
		public void onPause()
		{
			Log.d(TAG,"entering onPause");
			super.onPause();
			// Unregister listeners
			PrefsActivityHelper.unregisterPrefsListener(this);
			PrefsActivityHelper.onPauseHook(this);
			PrefsActivityHelper.onPauseHook(this);

			
		}
		
		@Override
		public void onResume()
		{
			Log.d(TAG,"entering onResume");
			super.onResume();
			// Register listeners
			PrefsActivityHelper.registerPrefsListener(this);
			PrefsActivityHelper.onResumeHook(this);
			PrefsActivityHelper.onResumeHook(this);
			
		}
		
		/**
		 * Setup the data needed to be loaded in onCreatePreferences()
		 */
		public void configure(int prefGroupId, boolean loadExplicitly, String prefsFile, int prefsXmlResId)
		{
			this.prefGroupId = prefGroupId;
			this.loadExplicitly = loadExplicitly;
			this.prefsFile = prefsFile;
		}
		
		/**
		 * onSharedPreferenceChanged override (implementing OnSharedPreferenceChangeListener) 
		 */
		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
		{ 
			PrefsActivityHelper.onSharedPreferenceChanged(this, sharedPreferences, key); 
		}
		
		// The platform fragment has no onCreatePreferences step, so onCreate runs it with the
		// nested screen's key, as the support library did.
		@Override
		public void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			// The argument key must be the same string that onPreferenceStartFragment stores.
			// Missing arguments mean the top-level screen, so rootKey is null.
			onCreatePreferences(savedInstanceState, getArguments() == null ? null : getArguments().getString("android.support.v7.preference.PreferenceFragmentCompat.PREFERENCE_ROOT"));
		}

		public void onCreatePreferences(Bundle savedInstanceState, String rootKey) 
		{
			// Use the named preferences file when loading explicitly
			if (this.loadExplicitly)
			{
				// When loadExplicitly is false, the manager's default preferences name is kept.
				this.getPreferenceManager().setSharedPreferencesName(this.prefsFile);
			}
				
			// The whole XML is inflated every time. For a nested screen, the PreferenceScreen
			// whose key is rootKey then becomes the root, so only that subtree is shown.
			this.addPreferencesFromResource(R.xml.preferences);
			if (rootKey != null) this.setPreferenceScreen((PreferenceScreen) this.findPreference(rootKey));

	        // The order is bind, then disable the configured group, then refresh everything. After
	        // that, either the top-level summary or the single keyed screen is refreshed.
	        PrefsActivityHelper.bindPreferences(this); PrefsActivityHelper.disablePrefGroup(this, this.prefGroupId);
			PrefsActivityHelper.refreshAllPreferences(this);
			if (rootKey == null) PrefsActivityHelper.refreshTopLevelSettings(this); else PrefsActivityHelper.refreshKeyedPreference(this, rootKey);
			
			
			
		}        
		
	
	}

	/**
	 * Functions to do with the outer Activity instantiating the Fragment
	 */

	
	@Override
	public boolean onPreferenceStartFragment(android.preference.PreferenceFragment caller, Preference pref)
	{
		PrefsFragment fragment = new PrefsFragment();
		// The nested fragment gets the same configuration as the top-level one, so it reads and
		// writes the same preferences file.
		fragment.configure(ClassNameResolver.resolve("PrefsActivity", this),this.loadExplicitly, this.prefsFile, this.prefsXmlResId);
		
        Bundle args = new Bundle(1);
        args.putString("android.support.v7.preference.PreferenceFragmentCompat.PREFERENCE_ROOT", pref.getKey());
        fragment.setArguments(args);
        
		// Show the nested screen in a new fragment on the back stack
		android.app.FragmentTransaction tx = getFragmentManager().beginTransaction();
		tx.replace(android.R.id.content, fragment);
		tx.addToBackStack(null);
		tx.commit();
		// The title is shown even when the stack is full and pushTitle drops it.
		String temp_title = pref.getTitle().toString();
		this.pushTitle(temp_title);
		getDelegate().setTitle(temp_title);
		return true;
	}

	
	// Accept every preference change
	@Override
	public boolean onPreferenceChange(Preference preference, Object value)
	{
		// Returning true lets the Preference store the new value.
		return true; // false to prevent the new value from being set
	}
	
	// Up navigation: leave a nested preference screen first, if one is open
	@Override
	public Intent getSupportParentActivityIntent()
    {
        // Returning null keeps up navigation inside this activity and only pops the nested screen.
        // With an empty back stack, the manifest parent from NavUtils is used instead.
        if (this.getFragmentManager().getBackStackEntryCount() > 0)
        {
            this.getFragmentManager().popBackStack();
		    // Drops the closing screen's title and shows the one beneath it. When the stack is
		    // empty, it falls back to the activity's own title string.
		    this.popTitle();
			String temp_title = this.peekTitle();
			if (temp_title==null) temp_title = this.getString(R.string.title_activity_prefs);
			if (temp_title!=null) this.getDelegate().setTitle(temp_title);
			return null;
        } 
        return android.support.v4.app.NavUtils.getParentActivityIntent(this);
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent resultData)
	{
		super.onActivityResult(requestCode, resultCode, resultData);
		PrefsActivityHelper.handleActivityResult(this, requestCode, resultCode, resultData);
	}
	
	@Override
	public void onBackPressed()
    {
        // The title is popped before super.onBackPressed pops the fragment back stack. At the top
        // level, this pops the base title, but the activity then finishes.
        this.popTitle();
		String temp_title = this.peekTitle();
		if (temp_title==null) temp_title = this.getString(R.string.title_activity_prefs);
		if (temp_title!=null) this.getDelegate().setTitle(temp_title);
        super.onBackPressed();
    }
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		Log.d(TAG,"entering onCreate");
		// This part needs to occur before super_onCreate() is called
		if (PreferenceUtils.getSettingsLightTheme(this)) this.setTheme(R.style.SettingsActivityLightTheme);
		else this.setTheme(R.style.SettingsActivityDarkTheme);

		super.onCreate(savedInstanceState);
		// Orientation is fixed from the saved preference on every creation, rather than following
		// the device.
		boolean landscape_orientation = PreferenceUtils.getForceLandscape(this);
		if (landscape_orientation) this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		else this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		Intent temp_intent = this.getIntent();
		if (temp_intent == null) 
		{ 
			this.finish(); return;
		}
		// Without the expected action, the activity closes rather than editing an unknown file.
		if (!this.set_variables_using_intentaction(temp_intent)) 
		{ 
			this.finish(); return;
		}

		this.initTitleStack();
		android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        { actionBar.setDisplayHomeAsUpEnabled(true); }

		// On recreation, the fragment manager restores the existing fragments, so a new one is
		// added only on the first creation.
		if (savedInstanceState == null)
		{
	 		PrefsFragment fragment = new PrefsFragment();
    		fragment.configure(ClassNameResolver.resolve("PrefsActivity", this),this.loadExplicitly, this.prefsFile, this.prefsXmlResId);
			// The base title goes first, so popping a nested screen's title leaves it for
			// peekTitle.
			this.pushTitle(this.getString(R.string.title_activity_prefs));
			android.app.FragmentTransaction tx = getFragmentManager().beginTransaction();
			tx.replace(android.R.id.content, fragment);
			tx.commit();
		}
		
		// The optional start message is shown with a delay of 1000 in ToastHelper's units.
		if (this.showMessageAtStart!=null)
		ToastHelper.showDelayedToast(this, this.showMessageAtStart, android.widget.Toast.LENGTH_LONG, 1000);
		
		ActivityLifecycleHelper.showMainScreen(this);			
	}

	@Override
	protected void onDestroy()
	{
		Log.d(TAG,"entering onDestroy");
		super.onDestroy();

		clearTitleStack();
	}
	
	@Override
	public void onStart()
	{
		Log.d(TAG,"entering onStart");
		super.onStart();
		ActivityLifecycleHelper.showSettingsScreen(this);	
	}

	@Override
	public void onStop()
	{
		Log.d(TAG,"entering onStop");
		super.onStop();
		ActivityLifecycleHelper.showAboutScreen(this);
	}
	
	/**
	 * Helper functions
	 */
	private void pushTitle(String t)
	{	
		if (titleStack ==null) return; 
		// A push is ignored once 20 titles are stored; a 21st nested level keeps its title off the
		// stack.
		if (titleStackTop >= titleStack.length) return; 
		titleStack[titleStackTop] = t; 
		titleStackTop++;
	}

	// Intent Capture
	private static final String PREFSACTIVITY_INTENTACTION_ACTION1 = "com.jalmetec.utilitygenericrecorder.PrefsActivity.ACTION";
	private static final String PREFSACTIVITY_INTENTKEY1_boolean = "input_key1_boolean";
	private static final String PREFSACTIVITY_INTENTKEY2_String = "input_key2_String";
	private static final String PREFSACTIVITY_INTENTKEY3_int = "input_key3_int";
	private static final String PREFSACTIVITY_INTENTKEY4_String = "input_key4_String";
	/**
	 * This is the writing counterpart of set_variables_using_intentaction. Both must use the same
	 * action and key constants, and the boolean is encoded as 1 or 0.
	 */
	private static void fillIntentExtras(Context ctx, 
			Intent intent_to_fill,
			boolean useExplicitLoading,
			String preferencesFileName,
			int vgc_lp,
			String showMessageAtStartString)
	{
		if (ctx == null) return; if (intent_to_fill == null) return;
		intent_to_fill.setAction(PREFSACTIVITY_INTENTACTION_ACTION1);
		intent_to_fill.putExtra(PREFSACTIVITY_INTENTKEY1_boolean, (useExplicitLoading? 1:0));
		intent_to_fill.putExtra(PREFSACTIVITY_INTENTKEY2_String, preferencesFileName);
		intent_to_fill.putExtra(PREFSACTIVITY_INTENTKEY3_int, vgc_lp);
		intent_to_fill.putExtra(PREFSACTIVITY_INTENTKEY4_String, showMessageAtStartString);
	}
	
	static public void startPrefsActivity(Context context_to_start_from,
			boolean useExplicitLoading,
			String preferencesFileName,
			int vgc_lp,
			String showMessageAtStartString)
	{
	 	// The Intent targets this class through the application context. Android requires
	 	// FLAG_ACTIVITY_NEW_TASK when startActivity is called from a non-Activity context.
	 	Intent intent_a = new Intent(context_to_start_from.getApplicationContext(), PrefsActivity.class);
		fillIntentExtras(context_to_start_from, intent_a, useExplicitLoading, preferencesFileName, vgc_lp, showMessageAtStartString);

		// A new task is needed when not started from an Activity
        if (!(context_to_start_from instanceof Activity))
        {
            intent_a.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
		context_to_start_from.startActivity(intent_a);
	}
	

}
