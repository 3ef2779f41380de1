/*
 * The application class, which extends the file manager application and hands out one shared
 * analytics tracker.
 */
package com.jalmetec.amazing.audio.voice.recorder;

import com.jalmetec.openintents.filemanager.FileManagerApplication;

public class MyApplication extends FileManagerApplication {


	// control Google Analytics
	private com.google.android.gms.analytics.Tracker analyticsTracker= null;
	public synchronized com.google.android.gms.analytics.Tracker getTracker() 
	{

		// The tracker is built from the tracker XML on the first call; because the method is
		// synchronized, concurrent first calls still create only one.
		if (analyticsTracker == null) {

			// Get tracker.
			analyticsTracker = com.google.android.gms.analytics.GoogleAnalytics.getInstance(this).newTracker(R.xml.analytics_tracker);

		}

		return analyticsTracker;				
	}

	@Override
	public void onCreate() 
	{
		super.onCreate();		
	}

}
