package com.jalmetec.utilitygeneral3;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

public class PlayStoreHelper
{

    /**
     * Return the Play Store url string for this app.
     * @param context current app reference
     * @return The url string
     */
    public static String getPlayStoreUrl(Context context) {
        return "https://play.google.com/store/apps/details?id=" + getAppPackageName(context);
    }
	
	/**
	 * Get the package name of this app
	 * @param context
	 * @return
	 */
	public static String getAppPackageName(Context context) {
		return context.getPackageName();
	}

	
/*****************************************************************
 *
 * INTENTS: OPEN PLAYSTORE App or Web version
 *
 *****************************************************************/
    public static void openPlayStoreForApp(Context context) {
        openPlayStoreListing(context, getAppPackageName(context), null);
    }
	public static void openPublisherPage(Context context) {
		// getAppName returns the publisher name that the pub: search below expects.
		openPublisherSearch(context, getAppName(context));
	}

	public static void openPublisherSearch(Context context,  String queryString) {
		// The query is appended without URL encoding, so names with spaces or symbols must already
		// be encoded.
		openMarketUrl(context, "market://search?q=pub:" + queryString,
                                        "http://play.google.com/store/search?q=pub:" + queryString);

	}


	/**
	 * Open the market url, or the web url if no market app is installed.
	 * @param context
	 * @param marketUrl
	 * @param webUrl
	 */
	public static boolean openMarketUrl(Context context, String marketUrl, String webUrl) {
        try {
        	// The market: scheme needs a store app; without one startActivity throws
        	// ActivityNotFoundException and the web URL is tried.
        	context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl)));
        } catch (ActivityNotFoundException e) { // if there's no market app installed...
            // ...try to launch the market website instead:
        	if (!ResourceIds.openUrl(context, webUrl)) {
        		Toast.makeText(context, context.getText(R.string.googleplay_notfound_string).toString(), Toast.LENGTH_LONG).show();
        		return false;
        	}
        }
        return true;

	}


    /**
     * Open the Play Store listing for the given package
     *
     * @param context
     * @param appName   package name of the app
     * @param ignorefirstslash  if not null, appended to the package name in the urls
     */
    public static void openPlayStoreListing(Context context, String appName, String ignorefirstslash) {

        String marketUrl;
        String webUrl;

        // A non-null suffix is appended to the package id in both URLs.
        if (ignorefirstslash == null) {
            marketUrl = "market://details?id=" + appName;
            webUrl = "https://play.google.com/store/apps/details?id=" + appName;
        } else {
            marketUrl = "market://details?id=" + appName + ignorefirstslash;
            webUrl = "https://play.google.com/store/apps/details?id=" + appName + ignorefirstslash ;
        }

        openMarketUrl(context, marketUrl, webUrl);

    }



/*****************************************************************
 *
 * INTERNALS
 *
 *****************************************************************/
	
	/**
	 * Get the publisher name
	 * @param context
	 * @return String
	 */
    public static String getAppName(Context context) {
        return "ExampleStudio";
    }

}
