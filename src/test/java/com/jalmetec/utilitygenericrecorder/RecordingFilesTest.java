/*
 * Checks the actions on the last recording: moving it into the trash, favorites or cloud folder,
 * renaming, deleting, sharing, and copying it as the system ringtone. record() writes a file where
 * the recorder would and notes it in RecorderPrefs. Tests then call RecordingFileManager,
 * FileUtils or RingtoneHelper directly, or tapOnActionsOverlay presses MainActivity's buttons and
 * runs the service command they send. The assertions look at where the bytes end up, the path
 * RecorderPrefs holds afterwards, and the paths ShadowMediaScannerConnection saw. MediaTable is a
 * small content provider registered under the MediaStore authority, so the ringtone test can read
 * back the rows it writes.
 */
package com.jalmetec.utilitygenericrecorder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.jalmetec.mp3.audio.recorder.MainActivity;
import com.jalmetec.utilitygeneral3.FileLocations;
import com.jalmetec.utilitygeneral3.FileUtils;
import com.jalmetec.utilitygeneral3.RecorderPrefs;
import com.jalmetec.utilitygeneral3.RecordingFile;
import com.jalmetec.utilitygeneral3.RingtoneHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.lang.reflect.Field;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The actions on the last recording, as the main screen's actions overlay ends in them
 * (MainActivity.handleMenuAction): trash, favorites and cloud move it, rename moves it to the new
 * name, discard deletes it, and set-as copies it into the system sounds; the media index follows.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordingFilesTest {

    private Application app;
    /**
     * Loaded settings, passed to the file manager calls that choose extensions and folders.
     */
    private PreferenceUtils prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // With storage mounted, the external folders are usable.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        prefs = new PreferenceUtils(app);
        prefs.loadSettings(app);
        // Turning off every custom folder makes each recording use its default location, unless a
        // test turns one back on.
        for (FileLocations.FolderType type : FileLocations.FolderType.values()) {
            FileLocations.setFolderEnabled(app, false, type);
        }
        // Empties the record of scanned paths, so each test sees only its own.
        ShadowMediaScannerConnection.reset();
    }

    /**
     * FileProvider keeps its roots in a static cache, while each test gets its own external
     * storage folder: start from an empty cache.
     */
    static void forgetFileProviderRoots() throws ReflectiveOperationException {
        // The field is looked up by name on FileProvider.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** A recording where the recorder puts it, noted as the last recording as the recorder does. */
    private File record(byte[] content) throws IOException {
        RecordingFile out = FileLocations.createNewRecording(app, false, false);
        // The extension comes from the current settings, so the file looks like one the recorder
        // made.
        File file = new File(out.getFolder(), out.getFileName() + "."
                + RecordingFileManager.getFileExtensionFor(app, false, prefs));
        FileOutputStream stream = new FileOutputStream(file);
        stream.write(content);
        stream.close();
        // Notes the path, folder and call flag the same way the recorder does, because the move
        // and share actions read them.
        RecorderPrefs.setRecentFileName(app, file.getPath());
        RecorderPrefs.setCreatedInFolder(app, out.getFolder());
        RecorderPrefs.setUsePhoneCallSettings(app, false);
        return file;
    }

    /** Taps the button on the main screen's actions overlay and runs the command it sends the service. */
    private void tapOnActionsOverlay(int button) {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        // Activities that the screen starts when it opens are taken off the queue. Each pause and
        // resume brings the screen back, at most three times.
        for (int i = 0; i < 3 && shadowOf(app).getNextStartedActivity() != null; i++) {
            screen.pause().resume();
        }
        while (shadowOf(app).getNextStartedService() != null) ;

        // The first click opens the overlay and the second presses the chosen button.
        screen.get().findViewById(R.id.imageButton_Action).performClick();
        screen.get().findViewById(button).performClick();
        Intent command = shadowOf(app).getNextStartedService();
        // A fresh service runs the command with start id 1, and idling the main looper then runs
        // whatever it posted.
        Robolectric.buildService(MainService.class, command).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void shareButtonOfTheMainScreenSharesTheLastRecording() throws Exception {
        forgetFileProviderRoots();
        File recording = record(new byte[]{1});

        tapOnActionsOverlay(R.id.imageButton_ActionShare);

        // The chooser carries the send intent in EXTRA_INTENT.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The stream must be the content URI under the package's ".fileprovider" authority, which
        // works only with the cache cleared first.
        assertEquals(FileProvider.getUriForFile(app, app.getPackageName() + ".fileprovider", recording),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void trashButtonOfTheMainScreenMovesTheLastRecordingIntoTheTrashFolder() throws IOException {
        byte[] content = {1, 2, 3, 4};
        File recording = record(content);
        // The trash folder is the "Trash" subfolder of the recordings folder, and the file keeps
        // its name.
        File trashed = new File(FileLocations.getFolder(app, FileLocations.FolderType.RECORDINGS_FOLDER)
                + File.separator + "Trash", recording.getName());

        tapOnActionsOverlay(R.id.imageButton_ActionTrash);

        assertFalse(recording.exists());
        assertArrayEquals(content, Files.readAllBytes(trashed.toPath()));
        // The noted last recording now points to the moved file.
        assertEquals(trashed.getPath(), RecorderPrefs.getRecentFileName(app));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(trashed.getPath()));
        // Both paths are scanned: the new one adds the file to the media index and the old one
        // removes it.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(recording.getPath()));
        // Asked again, the recording is already there and stays.
        assertEquals(0, RecordingFileManager.moveLastRecording(app, 1, prefs));
        assertTrue(trashed.exists());
    }

    @Test
    public void favoritesMovesTheLastRecordingIntoTheFavoritesFolder() throws IOException {
        File recording = record(new byte[]{5});

        // Action 2 is favorites, and a result of 1 means the file was moved.
        assertEquals(1, RecordingFileManager.moveLastRecording(app, 2, prefs));

        File favorite = new File(FileLocations.getFolder(app, FileLocations.FolderType.RECORDINGS_FOLDER)
                + File.separator + "Favorites", recording.getName());
        assertFalse(recording.exists());
        assertTrue(favorite.exists());
    }

    @Test
    public void cloudMovesTheLastRecordingIntoTheChosenCloudFolder() throws IOException {
        File cloud = new File(Environment.getExternalStorageDirectory(), "Drive");
        // Turning on the cloud folder with a custom path sends action 3 there.
        FileLocations.setFolderEnabled(app, true, FileLocations.FolderType.CLOUD_FOLDER);
        FileLocations.setCustomFolder(app, cloud.getPath(), FileLocations.FolderType.CLOUD_FOLDER);
        File recording = record(new byte[]{6});

        assertEquals(1, RecordingFileManager.moveLastRecording(app, 3, prefs));

        assertFalse(recording.exists());
        assertTrue(new File(cloud, recording.getName()).exists());
    }

    @Test
    public void withNoRecordingOrAVanishedFileNothingMoves() throws IOException {
        RecorderPrefs.clearRecentSettings(app);
        // With no recording noted, the result is -1.
        assertEquals(-1, RecordingFileManager.moveLastRecording(app, 1, prefs));

        File recording = record(new byte[]{7});
        assertTrue(recording.delete());
        // When the noted file has vanished the result is also -1, and the noted path is left
        // unchanged.
        assertEquals(-1, RecordingFileManager.moveLastRecording(app, 3, prefs));
        assertEquals(recording.getPath(), RecorderPrefs.getRecentFileName(app));
    }

    @Test
    public void renameGivesTheRecordingTheNewBaseName() throws IOException {
        File recording = record(new byte[]{8});
        // The rename dialog keeps the extension and the folder, and refuses names storage cannot hold.
        String renamed = RecordingFileManager.replaceBaseName(recording.getPath(), "interview");
        assertFalse(FileUtils.isValidName(RecordingFileManager.replaceBaseName(recording.getPath(), "a:b")));
        assertTrue(FileUtils.isValidName(renamed));

        // Renaming is a move to the new path, and a result of 1 means it succeeded.
        assertEquals(1, RecordingFileManager.moveFile(app, recording.getPath(), renamed));

        String extension = RecordingFileManager.getFileExtension(app, recording.getPath());
        assertFalse(recording.exists());
        // The new path keeps the old folder and extension and replaces only the base name.
        assertEquals(new File(recording.getParent(), "interview" + extension).getPath(), renamed);
        assertTrue(new File(renamed).exists());
        // The message after the rename names the file by base name and extension.
        assertEquals("interview" + extension,
                RecordingFileManager.getBaseName(app, renamed) + RecordingFileManager.getFileExtension(app, renamed));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(renamed));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(recording.getPath()));
    }

    @Test
    public void discardDeletesTheRecording() throws IOException {
        File recording = record(new byte[]{9});

        // The first delete returns true and scans the path. The second finds nothing and returns
        // false.
        assertTrue(FileUtils.deleteFile(app, recording.getPath()));

        assertFalse(recording.exists());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(recording.getPath()));
        assertFalse(FileUtils.deleteFile(app, recording.getPath()));
    }

    /** The device's media table as setting a sound uses it: rows by path, with their columns. */
    public static class MediaTable extends ContentProvider {
        /**
         * Rows keyed by id, kept in insertion order.
         */
        private final Map<Long, ContentValues> rows = new LinkedHashMap<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Ids start at 1 and grow with the row count, and the returned URI ends in the id.
            long id = rows.size() + 1;
            rows.put(id, new ContentValues(values));
            return ContentUris.withAppendedId(uri, id);
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            int before = rows.size();
            // Ignores the selection text and removes every row whose DATA equals the first
            // argument.
            rows.values().removeIf(row -> selectionArgs[0].equals(row.getAsString(MediaStore.MediaColumns.DATA)));
            return before - rows.size();
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Map.Entry<Long, ContentValues> row : rows.entrySet()) {
                // Without a selection, a row matches by the id at the end of the URI. With one, it
                // matches on DATA equal to the first argument.
                boolean byId = selection == null && ContentUris.parseId(uri) == row.getKey();
                if (byId || (selection != null && selectionArgs[0].equals(row.getValue().getAsString(MediaStore.MediaColumns.DATA)))) {
                    Object[] values = new Object[projection.length];
                    // Every column is read back as a string, so the ringtone flag comes back as
                    // "true".
                    for (int i = 0; i < projection.length; i++) values[i] = row.getValue().getAsString(projection[i]);
                    cursor.addRow(values);
                }
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return rows.get(ContentUris.parseId(uri)).getAsString(MediaStore.MediaColumns.MIME_TYPE);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            // Updates change nothing and report 0 rows.
            return 0;
        }
    }

    @Test
    public void setAsRingtoneMakesACopyOfAtMostOneMegabyteTheSystemRingtone() throws IOException {
        ProviderInfo media = new ProviderInfo();
        media.authority = MediaStore.AUTHORITY;
        // Registered under the MediaStore authority, so the resolver calls below reach MediaTable.
        Robolectric.buildContentProvider(MediaTable.class).create(media);
        // 5000 bytes more than one MiB, so the size check below shows that the copy is cut to
        // 1048576 bytes.
        File recording = record(new byte[1024 * 1024 + 5000]);
        String name = RecordingFileManager.getFileName(app, recording.getPath());
        File sound = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES), name);
        Uri table = MediaStore.Audio.Media.getContentUriForPath(sound.getPath());
        // A sound set earlier under the same name is replaced, not listed twice.
        ContentValues earlier = new ContentValues();
        earlier.put(MediaStore.MediaColumns.DATA, sound.getAbsolutePath());
        // A row for the same path, added before the install so the test can check that it is
        // replaced.
        app.getContentResolver().insert(table, earlier);

        RingtoneHelper.installRingtone(app, RingtoneHelper.RingtoneType.RINGTONES, recording.getPath(), name);

        // The copy holds exactly one MiB, and the original recording is left in place.
        assertEquals(1024 * 1024, sound.length());
        assertTrue(recording.exists());
        Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE);
        Cursor row = app.getContentResolver().query(ringtone,
                new String[]{MediaStore.MediaColumns.DATA, MediaStore.Audio.Media.IS_RINGTONE}, null, null, null);
        assertTrue(row.moveToFirst());
        assertEquals(sound.getAbsolutePath(), row.getString(0));
        // The default ringtone URI leads to the copy's row, which is flagged as a ringtone.
        assertEquals("true", row.getString(1));
        row.close();
        Cursor rows = app.getContentResolver().query(table, new String[]{MediaStore.MediaColumns.DATA},
                MediaStore.MediaColumns.DATA + "=?", new String[]{sound.getAbsolutePath()}, null);
        // Only one row remains for the path, so the earlier row was removed instead of kept
        // alongside the new one.
        assertEquals(1, rows.getCount());
        rows.close();
        // The alarm sound is not set.
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM));
    }
}
