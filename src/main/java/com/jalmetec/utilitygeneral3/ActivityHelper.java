package com.jalmetec.utilitygeneral3;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * The menu's share and like buttons: share hands the app's store page to an app the user picks;
 * like opens the page that shares it on Facebook.
 */
public class ActivityHelper {

    public static void start(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, PlayStoreHelper.getPlayStoreUrl(activity));
        // A null title gives the system's default chooser title.
        activity.startActivity(Intent.createChooser(intent, null));
    }

    public static void stop(Activity activity) {
        // Uri.encode escapes the store URL so it travels as one query value.
        ResourceIds.openUrl(activity, "https://www.facebook.com/sharer/sharer.php?u="
                + Uri.encode(PlayStoreHelper.getPlayStoreUrl(activity)));
    }
}
