/*
 * Builds a plain-text report of the device's accessibility state: this app's package and version,
 * whether accessibility is enabled, and each installed spoken-feedback accessibility service with
 * its version and whether it is running. The version helpers ask PackageManager and fall back to
 * "0.0.0" for an unknown package, and buildAccessibilityReport calls them while appending lines to
 * one string.
 */
package com.jalmetec.utilitygeneral3;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.view.accessibility.AccessibilityManager;

import java.util.ArrayList;
import java.util.List;

public class AccessibilityReport {



	/**
	 * Returns the versionName of any installed package, or "0.0.0" when the package manager
	 * reports it as not found.
	 */
	public static String getVersionName(Context context, String packageName)
	{
		String result = "0.0.0";
		try
		{
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
			String versionName = packageInfo.versionName;
			result = versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			;
		}

		return result;
	}


	/**
	 * Same lookup as getVersionName, but for this app's own package.
	 */
	public static String getAppVersionName(Context context)
	{
		String result = "0.0.0";
		try
		{
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getApplicationInfo().packageName, 0);
			String versionName = packageInfo.versionName;
			result = versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			;
		}

		return result;
	}






	public static String buildAccessibilityReport(Context context)
	{
		String result;
		AccessibilityManager accessibilityManager = (AccessibilityManager)context.getSystemService(Context.ACCESSIBILITY_SERVICE);
		boolean simpleAccessibilityEnabled = accessibilityManager.isEnabled();
		result = context.getPackageName() + " " + getAppVersionName(context) + " results:\n\n";
		result += "Simple accessibility check: " + simpleAccessibilityEnabled + "\n\n";


		result += "List of screen readers:\n\n";

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		{
			// Matches installed services that declare the accessibility service action with the
			// spoken-feedback category, which is how screen readers are picked out.
			Intent intent = new Intent("android.accessibilityservice.AccessibilityService");
			intent.addCategory("android.accessibilityservice.category.FEEDBACK_SPOKEN");

			PackageManager packageManager = context.getPackageManager();

			List<ResolveInfo> installedAccessibilityServices = packageManager.queryIntentServices(intent, 0);

			ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			// Integer.MAX_VALUE asks for every running service rather than a capped number.
			List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);

			List<String> runningServices = new ArrayList<>();

			for (ActivityManager.RunningServiceInfo service : services)
			{
				runningServices.add(service.service.getPackageName());
			}

			int runningScreenReaders = 0;

			for (ResolveInfo installedService : installedAccessibilityServices)
			{
				String packageName = installedService.serviceInfo.packageName;

				result += packageName + ", version: " + getVersionName(context, packageName);
				// Running is decided by package name, not by service class, so any running service
				// from the same package marks this entry ON.
				boolean running = runningServices.contains(installedService.serviceInfo.packageName);
				if (running)
				{
					result += ", is ON\n";
					++runningScreenReaders;
				}
				else
				{
					result += ", is OFF\n";
				}
			}

			// Counts entries reported ON, so two matching services from one running package add 2.
			result += "\nScreen readers running: " + runningScreenReaders;
    	}
		else
		{
			result += "Run this app on android API 14, that is ICE_CREAM_SANDWICH and above\n";
		}

		return result;
	}


}
