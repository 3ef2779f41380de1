/*
 * Robolectric tests of the built-in file manager along four paths. First, MainActivity's folder
 * button starts FileManagerActivity, where file and folder taps act. Second, FileManagerLauncher
 * opens the app folder and prompts for a missing external manager. Third, startFolderPicker takes
 * a chosen folder through IntentFilterActivity and back into FileLocations. Fourth,
 * startFilePicker returns a tapped file. setUp runs before each test and leaves mounted storage
 * with a recordings folder holding only Trash and talk.wav, which the expected listings depend on.
 */
package com.jalmetec.utilitygeneral3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.widget.ListView;

import com.jalmetec.mp3.audio.recorder.MainActivity;
import com.jalmetec.openintents.filemanager.FileManagerActivity;
import com.jalmetec.openintents.filemanager.IntentFilterActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.io.IOException;
import java.util.Map;

/**
 * The folder buttons and the folder pickers with the built-in file manager (file manager type 0,
 * the default): it opens on the asked folder, opens files, and a pick returns the chosen path as
 * FileLocations reads it.
 */
@RunWith(RobolectricTestRunner.class)
public class BuiltInFileManagerTest {

    /**
     * A plain activity used as the context and caller for the launcher and FileLocations calls,
     * whose started-activity queue the tests read.
     */
    private Activity caller;
    /**
     * The recordings folder as getFolder reports it once every folder type is disabled.
     */
    private File recordings;

    @Before
    public void setUp() throws IOException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        caller = Robolectric.buildActivity(Activity.class).setup().get();
        // This runs for every FolderType value before getFolder is called, so the path read below
        // is taken with all types disabled.
        for (FileLocations.FolderType type : FileLocations.FolderType.values()) {
            FileLocations.setFolderEnabled(caller, false, type);
        }
        recordings = new File(FileLocations.getFolder(caller, FileLocations.FolderType.RECORDINGS_FOLDER));
        // mkdirs also creates the recordings folder itself when it is missing, which createNewFile
        // below needs.
        new File(recordings, "Trash").mkdirs();
        // createNewFile returns false if the file already exists, so the assert also requires that
        // talk.wav was not there before.
        assertTrue(new File(recordings, "talk.wav").createNewFile());
    }

    /**
     * FileProvider keeps its roots in a static cache, while each test gets its own external
     * storage folder: start from an empty cache.
     */
    static void forgetFileProviderRoots() throws ReflectiveOperationException {
        // This depends on FileProvider keeping a private static Map named sCache; if the field is
        // renamed, getDeclaredField throws and the test fails.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** Taps the list row showing the given text. */
    private static void tap(Activity fileManager, String text) {
        ListView list = (ListView) fileManager.findViewById(R.id.filemanager_list);
        // Rows are compared by their item object with equals, so the text must match exactly,
        // including the trailing slash that folder rows carry.
        for (int i = 0; i < list.getCount(); i++) {
            if (text.equals(list.getItemAtPosition(i))) {
                shadowOf(list).performItemClick(i);
                return;
            }
        }
        // Failing here stops a missing row from letting the rest of the test run against the wrong
        // screen.
        throw new AssertionError(text + " not listed");
    }

    @Test
    public void folderButtonOpensTheFolderInTheBuiltInFileManager() throws Exception {
        // Called first so the FileProvider URI built for the expected value below uses this test's
        // storage.
        forgetFileProviderRoots();
        Application app = RuntimeEnvironment.getApplication();
        // These permissions are granted before MainActivity is built, so its start runs with them
        // already held.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        // Up to three screens opened during start are closed by pausing and resuming the main
        // screen. The queue is then drained, so the next started activity read comes from the
        // folder button.
        for (int i = 0; i < 3 && shadowOf(app).getNextStartedActivity() != null; i++) {
            screen.pause().resume();
        }
        while (shadowOf(app).getNextStartedActivity() != null) ;

        screen.get().findViewById(R.id.imageButton_Folder).performClick();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(FileManagerActivity.class.getName(), started.getComponent().getClassName());
        FileManagerActivity fileManager = Robolectric.buildActivity(FileManagerActivity.class, started).setup().get();
        ListView list = (ListView) fileManager.findViewById(R.id.filemanager_list);
        // Three rows for the recordings folder from setUp: the parent entry "..", the Trash folder
        // with its slash, and talk.wav.
        assertEquals(3, list.getCount());
        assertEquals("..", list.getItemAtPosition(0));
        assertEquals("Trash/", list.getItemAtPosition(1));
        assertEquals("talk.wav", list.getItemAtPosition(2));

        tap(fileManager, "talk.wav");
        Intent view = shadowOf(fileManager).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The expected URI uses the package name plus ".fileprovider" as its authority. The intent
        // must also carry the read-grant flag so the viewer can open it.
        assertEquals(FileProvider.getUriForFile(app, app.getPackageName() + ".fileprovider", new File(recordings, "talk.wav")),
                view.getData());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals("audio/x-wav", view.getType());

        // Tapping a folder changes the same list in place. Trash is empty, so only the ".." row is
        // left, which gives a count of 1.
        tap(fileManager, "Trash/");
        assertEquals(1, list.getCount());

        // The ringtone folders open the same way.
        assertTrue(RingtoneHelper.openRingtoneFolder(caller, RingtoneHelper.RingtoneType.ALARMS, 0));
        // Manager type 0 here, like the folder button. The data path of the started intent must be
        // the public alarms directory.
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_ALARMS).getPath(),
                shadowOf(caller).getNextStartedActivity().getData().getPath());
    }

    @Test
    public void appFolderIsCreatedAndAMissingExternalFileManagerIsOfferedForInstall() {
        // The default recordings folder is deleted first, so the check below shows that
        // openAppFolder creates it again.
        File appFolder = new File(FileLocations.getDefaultFolderPath(caller, FileLocations.FolderType.RECORDINGS_FOLDER));
        deleteTree(appFolder);

        // Type 0 is the built-in manager. The started intent's data path must be the recreated
        // folder.
        assertTrue(FileManagerLauncher.openAppFolder(caller, 0));
        assertTrue(appFolder.isDirectory());
        assertEquals(appFolder.getPath(), shadowOf(caller).getNextStartedActivity().getData().getPath());

        // Total Commander is not installed: nothing starts and the install prompt names it.
        assertFalse(FileManagerLauncher.openFolder(caller, appFolder.getPath(), 1));
        // A missing external manager queues no activity; an alert dialog is shown instead.
        assertNull(shadowOf(caller).getNextStartedActivity());
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Download Total Commander app", shadowOf(prompt).getTitle().toString());
    }

    @Test
    public void folderPickerReturnsTheChosenFolderAsTheRecordingsFolder() {
        // Request code 12 must come back unchanged, both on the started request and when passed to
        // onFolderPicked.
        assertTrue(FileLocations.startFolderPicker(caller, 0, 12, FileLocations.FolderType.RECORDINGS_FOLDER));

        ShadowActivity.IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(12, request.requestCode);
        assertEquals("com.jalmetec.openintents.action.PICK_DIRECTORY", request.intent.getAction());
        // The picker opens at the root of external storage, so the test first taps into the
        // recordings folder by its name plus a slash.
        assertEquals(Environment.getExternalStorageDirectory().getPath(), request.intent.getData().getPath());
        IntentFilterActivity picker = Robolectric.buildActivity(IntentFilterActivity.class, request.intent).setup().get();
        tap(picker, recordings.getName() + "/");
        tap(picker, "Trash/");
        // Pressing pick while inside Trash returns Trash as the chosen folder.
        picker.findViewById(R.id.filemanager_pick).performClick();

        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        // The picker's result intent is handed back the way an activity result would be, with the
        // same request code and RESULT_OK.
        FileLocations.onFolderPicked(caller, 12, Activity.RESULT_OK, result, FileLocations.FolderType.RECORDINGS_FOLDER);
        assertEquals(new File(recordings, "Trash").getPath(),
                FileLocations.getFolder(caller, FileLocations.FolderType.RECORDINGS_FOLDER));

        // After resetFolder, getFolder reports the recordings path from setUp again.
        FileLocations.resetFolder(caller, FileLocations.FolderType.RECORDINGS_FOLDER);
        assertEquals(recordings.getPath(), FileLocations.getFolder(caller, FileLocations.FolderType.RECORDINGS_FOLDER));
    }

    @Test
    public void filePickerReturnsTheTappedFile() {
        // The picker starts at the recordings folder with manager type 0 and request code 20.
        assertTrue(FileManagerLauncher.startFilePicker(caller, recordings.getPath(), 0, true, 20));

        Intent request = shadowOf(caller).getNextStartedActivityForResult().intent;
        assertEquals("com.jalmetec.openintents.action.PICK_FILE", request.getAction());
        IntentFilterActivity picker = Robolectric.buildActivity(IntentFilterActivity.class, request).setup().get();
        assertEquals("Select a File", picker.getTitle().toString());
        // With no file chosen yet the button does not return.
        picker.findViewById(R.id.filemanager_pick).performClick();
        assertFalse(picker.isFinishing());

        tap(picker, "talk.wav");
        picker.findViewById(R.id.filemanager_pick).performClick();

        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertNotNull(shadowOf(picker).getResultIntent());
        // The data path of the result must be the full path of the tapped file.
        assertEquals(new File(recordings, "talk.wav").getPath(), shadowOf(picker).getResultIntent().getData().getPath());
    }

    /**
     * Deletes children before their parent, because File.delete fails on a non-empty directory.
     * Failed deletes are ignored.
     */
    private static void deleteTree(File f) {
        File[] children = f.listFiles();
        if (children != null) for (File c : children) deleteTree(c);
        f.delete();
    }
}
