/*
 * Builds a dialog whose OK button opens the system settings page for the host activity's own
 * package and whose Cancel button only dismisses it. The constructor is private, so instances come
 * from Builder.build, which just passes the activity through. show is then called on the result.
 */
package pub.devrel.easypermissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.jalmetec.mp3.audio.recorder.R;

/**
 * Tells the user that permissions were denied for good, and offers to open this app's page in the
 * system settings, where they can still be granted.
 */
public class AppSettingsDialog {

    private final Activity activity;

    private AppSettingsDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * Each call builds and shows a new AlertDialog; nothing is kept between calls, so calling it
     * twice stacks two dialogs.
     */
    public void show() {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.title_settings_dialog)
                .setMessage(R.string.rationale_ask_again)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The package URI comes from getPackageName, so the settings page opened
                        // is the one for whichever app owns the activity.
                        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null)));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public static class Builder {

        private final Activity activity;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public AppSettingsDialog build() {
            return new AppSettingsDialog(activity);
        }
    }
}
