/*
 * Robolectric tests of the permissions screen, driven the way the app opens it. Each test first
 * makes something start the screen, then openStartedScreen takes that intent and builds the
 * activity from it. The tests then tap buttons or hand onRequestPermissionsResult a result by
 * hand. They check button states, backgrounds, the status text, the recorded permission request
 * and the next intent started.
 */
package pub.devrel.easypermissions.sample;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Process;
import android.provider.Settings;
import android.widget.Button;
import android.widget.TextView;

import com.jalmetec.mp3.audio.recorder.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class PermissionsScreenTest {

    /**
     * Order matters because assertArrayEquals compares element by element. RECORDER is expected
     * with request code 121, and CALL_RECORDER, which adds READ_PHONE_STATE, with code 122.
     */
    private static final String[] RECORDER = {Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    private static final String[] CALL_RECORDER = {Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE};

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Takes the next intent started on the application, so it must run after a launch. Otherwise
     * getNextStartedActivity gives null and the getComponent call fails. setup() takes the
     * activity through create, start and resume.
     */
    private ActivityController<PermissionsActivity_for_AmazingMP3Recorder> openStartedScreen() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionsActivity_for_AmazingMP3Recorder.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(PermissionsActivity_for_AmazingMP3Recorder.class, intent).setup();
    }

    @Test
    public void showsEachPermissionsStateAsksForMissingOnesAndShowsAGrantedOne() {
        // Record and storage are granted, overlay drawing is allowed and write settings is
        // refused. The screen should therefore count two of four groups done.
        shadowOf(app).grantPermissions(RECORDER);
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        PermissionsActivity_for_AmazingMP3Recorder.launchDefault(app);
        ActivityController<PermissionsActivity_for_AmazingMP3Recorder> controller = openStartedScreen();
        PermissionsActivity_for_AmazingMP3Recorder screen = controller.get();

        Button record = screen.findViewById(R.id.button_record_and_storage);
        Button call = screen.findViewById(R.id.button_callrecorder);
        Button overlay = screen.findViewById(R.id.button_floatingbuttonforcall);
        Button ringtone = screen.findViewById(R.id.button_ringtone);
        TextView status = screen.findViewById(R.id.textView_status);
        // Buttons for granted groups are expected disabled and those still missing enabled: record
        // and overlay off, call and ringtone on.
        assertFalse(record.isEnabled());
        assertTrue(call.isEnabled());
        assertFalse(overlay.isEnabled());
        assertTrue(ringtone.isEnabled());
        // The ids written as numbers in DrawableResources are the app's drawables.
        assertEquals(R.drawable.roundedview_forbutton, shadowOf(record.getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.roundedview_forstorebutton, shadowOf(call.getBackground()).getCreatedFromResId());
        // Traced: record granted plus overlay allowed gives 2, out of the four buttons.
        assertEquals("Done 2 of 4 permissions", status.getText().toString());

        // The call button is expected to ask for the whole CALL_RECORDER set under code 122, not
        // just the missing phone-state permission.
        call.performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        assertEquals(122, request.requestCode);
        assertArrayEquals(CALL_RECORDER, request.requestedPermissions);

        // The system prompt covers the screen; the user grants and the screen comes back.
        controller.pause();
        // The grant goes on the shadow first, so any check made when the screen resumes sees it as
        // held.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        screen.onRequestPermissionsResult(122, CALL_RECORDER, new int[]{PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        controller.resume();
        // With phone state now held, the call button turns disabled and takes the done background.
        // The count becomes 3 of 4.
        assertFalse(call.isEnabled());
        assertEquals(R.drawable.roundedview_forbutton, shadowOf(call.getBackground()).getCreatedFromResId());
        assertEquals("Done 3 of 4 permissions", status.getText().toString());

        // Write settings is still refused, so the ringtone tap should open the system page for
        // this package instead of a runtime request.
        ringtone.performClick();
        Intent writeSettings = shadowOf(screen).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, writeSettings.getAction());
        assertEquals("package:" + app.getPackageName(), writeSettings.getDataString());
    }

    @Test
    public void aCheckElsewhereOpensTheScreenWhichAsksAtOnceAndPointsToSettingsWhenDeniedForGood() {
        // Nothing is granted in this test, so the check returns false. With true it also starts
        // the screen, which asks under code 121 during setup.
        assertFalse(PermissionsActivity_for_AmazingMP3Recorder.checkRecorderPermissions(app, true));
        PermissionsActivity_for_AmazingMP3Recorder screen = openStartedScreen().get();

        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        assertEquals(121, request.requestCode);
        assertArrayEquals(RECORDER, request.requestedPermissions);
        shadowOf(screen).getNextStartedActivity(); // the system prompt

        // Denied with "don't ask again": no rationale is due any more, so the app settings are offered.
        screen.onRequestPermissionsResult(121, RECORDER, new int[]{PackageManager.PERMISSION_DENIED,
                PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets work queued by the click run before the started intent is
        // read.
        ShadowLooper.idleMainLooper();
        Intent settings = shadowOf(screen).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
    }
}
