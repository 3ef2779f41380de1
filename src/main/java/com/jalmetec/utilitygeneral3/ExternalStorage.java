package com.jalmetec.utilitygeneral3;

import android.os.Environment;

import java.io.File;

/** Manage the external storage  */
public class ExternalStorage
{
	
	////////////////////////////////////////////////////////////////
	//PATH HELPERS
	////////////////////////////////////////////////////////////////
	
	/**
	 * Get path of external storage directory, e.g. mnt/sdcard
	 * @return
	 */
	public static String getExternalStoragePath()
	{	
        // Returns the primary shared storage root whether or not it is mounted; callers should
        // check isExternalStorageMounted first.
        File external = Environment.getExternalStorageDirectory();
		return external.getAbsolutePath();
	}
	
	/**
	 * Check if external storage is mounted
	 * @return
	 */
	public static boolean isExternalStorageMounted()
	{
		// Only MEDIA_MOUNTED counts; read-only mounts return false.
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

}
