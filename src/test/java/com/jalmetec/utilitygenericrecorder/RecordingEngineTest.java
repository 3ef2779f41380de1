/*
 * Runs MainService the way the app does: each static send* helper starts an intent, deliver()
 * feeds that intent to one Robolectric ServiceController, and ShadowAudioRecord hands every
 * AudioRecord the engine opens the next SignalSource queued by feed. A typical test queues a
 * signal, sends record, waits in awaitEnd until the engine has read every sample, sends stop, and
 * then checks the file named by RecorderPrefs against the signal. feed must run before the command
 * that opens the recorder, because the source is taken off the queue when the AudioRecord is first
 * read. setUp and tearDown reset the settings that are cached in static fields, so each test
 * starts from defaults.
 */
package com.jalmetec.utilitygenericrecorder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.media.AudioRecord;
import android.media.ToneGenerator;
import android.os.Vibrator;
import android.telephony.TelephonyManager;

import com.jalmetec.utilitygeneral3.RecorderPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToneGenerator;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * The recording engine as the program drives it: the send* calls start MainService with an intent,
 * the microphone is Robolectric's AudioRecord fed a known signal, and the recording lands in the
 * recordings folder as the chosen format.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordingEngineTest {

    // the sample rate setting's default
    private static final int RATE = 48000;

    private Application app;
    private ServiceController<MainService> service;
    /**
     * Each startCommand gets the next id, 1, 2, 3 and so on, as Android numbers the starts of a
     * running service.
     */
    private int startId = 0;
    /**
     * Synchronized because the test thread adds sources while the source provider removes them,
     * possibly from the engine's thread.
     */
    private final List<SignalSource> sources = Collections.synchronizedList(new ArrayList<SignalSource>());

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Type 2 is the format whose recordings end in .wav, as the trial fallback test below
        // checks.
        CompressionTypes.setCompressionType(app, 2);
        // Settings and the always-on flag are read afresh from this test's empty preferences.
        PreferenceUtils.markSettingsUnloaded();
        AlwaysOnNotification.load(app);
        // Keyed by object identity, so every later lookup for the same AudioRecord returns the
        // source it already took instead of using up another one.
        final Map<AudioRecord, SignalSource> opened = Collections.synchronizedMap(new IdentityHashMap<>());
        // The first lookup for a record removes the head of the queue; if nothing was queued,
        // remove(0) throws IndexOutOfBoundsException.
        ShadowAudioRecord.setSourceProvider(record -> opened.computeIfAbsent(record, r -> sources.remove(0)));
    }

    @After
    public void tearDown() {
        // Still null when a test never delivered an intent or dropped the controller itself.
        if (service != null) {
            service.destroy();
        }
        // Drops the provider lambda, which holds this test's source list, so a later test cannot
        // reach it.
        ShadowAudioRecord.clearSource();
        // The settings classes cache in static fields, which outlive the test's preferences.
        AlwaysOnNotification.setEnabled(app, false);
        CompressionTypes.setCompressionType(app, 2);
        CallCompressionTypes.setCompressionType(app, 2);
        // Clears the noted last recording, so the next test's getRecentFileName cannot return a
        // file from this test.
        RecorderPrefs.clearRecentSettings(app);
        PreferenceUtils.markSettingsUnloaded();
    }

    /** Each AudioRecord the engine opens reads the next of these signals. */
    private static class SignalSource implements ShadowAudioRecord.AudioRecordSource {
        final short[] signal;
        /**
         * Volatile because the engine's reading thread moves it forward while awaitEnd polls it
         * from the test thread.
         */
        volatile int position = 0;

        SignalSource(short[] signal) {
            this.signal = signal;
        }

        @Override
        public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
            // Hands out at most the requested count from what is left. For example, 4800 samples
            // read 1024 at a time give four full reads and then 704.
            int n = Math.min(size, signal.length - position);
            // Once the signal is used up, each read waits 5 ms and returns 0, so the engine keeps
            // running without new input and without a busy loop until it is stopped.
            if (n <= 0) {
                sleep(5);
                return 0;
            }
            System.arraycopy(signal, position, data, offset, n);
            position += n;
            return n;
        }

        @Override
        public int readInFloatArray(float[] data, int offset, int size, boolean blocking) {
            int n = Math.min(size, signal.length - position);
            if (n <= 0) {
                sleep(5);
                return 0;
            }
            for (int i = 0; i < n; i++) {
                // Scales by 1/32768, so -32768 becomes -1.0 and 8000 becomes about 0.244. The
                // float WAV test expects exactly this value per sample.
                data[offset + i] = signal[position + i] / 32768f;
            }
            position += n;
            return n;
        }

        void awaitEnd() {
            // Gives up after 2000 waits of 5 ms, about ten seconds, and then fails the assertion
            // if samples are still unread.
            for (int i = 0; i < 2000 && position < signal.length; i++) {
                sleep(5);
            }
            assertEquals("the engine read the whole signal", signal.length, position);
        }
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    private static short[] sine(double hz, int frames) {
        short[] s = new short[frames];
        for (int i = 0; i < frames; i++) {
            // Amplitude 8000 at 48000 Hz. At 480 Hz one cycle spans 100 samples.
            s[i] = (short) Math.round(8000 * Math.sin(2 * Math.PI * hz * i / RATE));
        }
        return s;
    }

    private SignalSource feed(short[] signal) {
        // The source waits in the queue until the next AudioRecord the engine opens asks for one.
        SignalSource source = new SignalSource(signal);
        sources.add(source);
        return source;
    }

    /** Runs the intent the program's last send* call started, as Android runs it (other services' starts are passed over). */
    private void deliver() {
        // Skips starts of other services. If the queue runs out first, getNextStartedService
        // returns null and the loop fails with a NullPointerException.
        Intent intent = shadowOf(app).getNextStartedService();
        while (!MainService.class.getName().equals(intent.getComponent().getClassName())) {
            intent = shadowOf(app).getNextStartedService();
        }
        // The service is created only once and then reused, so state carries from one command to
        // the next as in a running service.
        if (service == null) {
            service = Robolectric.buildService(MainService.class, intent).create();
        }
        service.withIntent(intent).startCommand(0, ++startId);
    }

    private File recordWhole(short[] signal) {
        SignalSource source = feed(signal);
        MainService.sendRecord(app, false);
        deliver();
        // state, durationMs and the other fields read here are static on MainService, so they can
        // be read without the instance.
        assertEquals(MainService.RecorderState.RECORDING, MainService.state);
        source.awaitEnd();
        MainService.sendStop(app, false);
        deliver();
        assertEquals(MainService.RecorderState.STOPPED, MainService.state);
        return new File(RecorderPrefs.getRecentFileName(app));
    }

    private static short[] wavSamples(File wav) throws IOException {
        // Reads the file as a plain 44-byte WAV header: RIFF size at 4, format at 20, channels at
        // 22, rate at 24, bits at 34, data size at 40. No other chunks are allowed.
        ByteBuffer bytes = ByteBuffer.wrap(Files.readAllBytes(wav.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(bytes.array(), 0, 4));
        // The RIFF size covers everything after its first 8 bytes. Half a second is 24000 samples,
        // or 48000 data bytes, so the file has 48044 bytes and this field holds 48036.
        assertEquals(bytes.capacity() - 8, bytes.getInt(4));
        // Format 1 is integer PCM, and the next check requires one channel.
        assertEquals(1, bytes.getShort(20));
        assertEquals(1, bytes.getShort(22));
        assertEquals(RATE, bytes.getInt(24));
        assertEquals(16, bytes.getShort(34));
        int dataSize = bytes.getInt(40);
        // The data chunk must reach exactly to the end of the file, so any trailing bytes fail
        // here.
        assertEquals(bytes.capacity() - 44, dataSize);
        short[] samples = new short[dataSize / 2];
        bytes.position(44);
        bytes.asShortBuffer().get(samples);
        return samples;
    }

    private static short[] concat(short[] a, short[] b) {
        short[] c = new short[a.length + b.length];
        System.arraycopy(a, 0, c, 0, a.length);
        System.arraycopy(b, 0, c, a.length, b.length);
        return c;
    }

    @Test
    public void recordWritesTheSignalToAWavFileInTheRecordingsFolder() throws IOException {
        // RATE / 2 is 24000 frames, or 500 ms, which is the durationMs the test expects.
        short[] signal = sine(480, RATE / 2);
        File wav = recordWhole(signal);

        assertEquals(new File(com.jalmetec.utilitygeneral3.FileLocations.getFolder(app,
                com.jalmetec.utilitygeneral3.FileLocations.FolderType.RECORDINGS_FOLDER)), wav.getParentFile());
        assertTrue(wav.getName().endsWith(".wav"));
        assertArrayEquals(signal, wavSamples(wav));
        assertEquals(500, MainService.durationMs);
    }

    /**
     * Booleans are stored as booleans and anything else as a string. A value of any other type
     * fails the cast. Marking the settings unloaded makes the engine read the new value.
     */
    private void setting(int keyId, Object value) {
        android.content.SharedPreferences.Editor editor = PreferenceUtils.getPreferences(app).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(app.getString(keyId), (Boolean) value);
        } else {
            editor.putString(app.getString(keyId), (String) value);
        }
        editor.commit();
        PreferenceUtils.markSettingsUnloaded();
    }

    @Test
    public void volumeBoostScalesTheSamplesAndClipsAtFullScale() throws IOException {
        // The boost setting is stored as a string, as list settings keep their values.
        setting(R.string.prefvolumeboost, "4");
        short[] signal = sine(480, RATE / 10);

        short[] recorded = wavSamples(recordWhole(signal));

        for (int i = 0; i < signal.length; i++) {
            // The expected value is four times the input, limited to the short range. A peak of
            // 8000 becomes 32000.
            assertEquals(Math.max(-32768, Math.min(32767, 4 * signal[i])), recorded[i]);
        }
    }

    @Test
    public void thirtyTwoBitSettingRecordsAFloatWavThatPlaysBack() throws IOException {
        setting(R.string.pref32bitaudio, true);
        short[] signal = sine(480, RATE / 2);

        ByteBuffer bytes = ByteBuffer.wrap(Files.readAllBytes(recordWhole(signal).toPath())).order(ByteOrder.LITTLE_ENDIAN);
        // Format 3 is IEEE float with 32 bits per sample, so the data takes 4 bytes per frame.
        assertEquals(3, bytes.getShort(20));
        assertEquals(32, bytes.getShort(34));
        assertEquals(4 * signal.length, bytes.getInt(40));
        for (int i = 0; i < signal.length; i++) {
            // A delta of 0 means each stored float must equal the exact sample / 32768f that
            // SignalSource produced.
            assertEquals(signal[i] / 32768f, bytes.getFloat(44 + 4 * i), 0f);
        }

        // Playing the float file back reports the same 500 ms, so the player reads format 3 as
        // well.
        MainService.sendPlayWithParameters(app, false);
        deliver();
        assertEquals(500, MainService.durationMs);
    }

    @Test
    public void recordWithoutAFileCapturesButWritesNothing() {
        SignalSource source = feed(sine(480, RATE / 10));
        MainService.sendRecordNoFileCreate(app, false);
        deliver();
        assertEquals(MainService.RecorderState.RECORDING, MainService.state);
        source.awaitEnd();
        MainService.sendStop(app, false);
        deliver();

        // 4800 frames at 48000 Hz is 100 ms. The duration is counted even though no file is made.
        assertEquals(100, MainService.durationMs);
        assertTrue(RecorderPrefs.isRecentFileEmpty(app));
        String[] files = new File(com.jalmetec.utilitygeneral3.FileLocations.getFolder(app,
                com.jalmetec.utilitygeneral3.FileLocations.FolderType.RECORDINGS_FOLDER)).list();
        // list() returns null when the folder was never created, which passes just like an empty
        // folder.
        assertTrue(files == null || files.length == 0);
    }

    @Test
    public void pauseKeepsTheFileAndResumeAppendsTheNextPart() throws IOException {
        // Each part is 12000 frames, or 250 ms. The second part uses 960 Hz, so a wrong order or a
        // lost part changes the samples.
        short[] first = sine(480, RATE / 4);
        short[] second = sine(960, RATE / 4);
        SignalSource firstSource = feed(first);
        MainService.sendRecord(app, false);
        deliver();
        firstSource.awaitEnd();

        MainService.sendPauseOrRecord(app, false);
        deliver();
        assertEquals(MainService.RecorderState.RECORDING_PAUSED, MainService.state);
        // After the pause the duration holds only the first part.
        assertEquals(250, MainService.durationMs);

        // Queued before the resume, because resuming opens a new AudioRecord, which takes the next
        // source.
        SignalSource secondSource = feed(second);
        MainService.sendPauseOrRecord(app, false);
        deliver();
        assertEquals(MainService.RecorderState.RECORDING, MainService.state);
        assertEquals(2, MainService.segmentCount);
        secondSource.awaitEnd();

        MainService.sendStop(app, false);
        deliver();
        // The final file must hold the first part and then the second, with nothing between them.
        assertArrayEquals(concat(first, second), wavSamples(new File(RecorderPrefs.getRecentFileName(app))));
    }

    @Test
    public void counterAndMetersReachTheScreenWhileRecording() {
        final List<Long> progress = new ArrayList<>();
        final List<Float> levels = new ArrayList<>();
        // Only the level and progress callbacks record anything. The other callbacks are empty so
        // the listener can be set.
        RecorderApplication.voiceEffectsOf(app).setListener(new RecorderIntents.Listener() {
            public void onStateChanged(MainService.RecorderState state) { }
            public void onLevelsChanged(MainService.RecorderState state, float level, float peak) {
                levels.add(level);
            }
            public void onProgress(MainService.RecorderState state, long elapsed, int count, long size) {
                progress.add(elapsed);
            }
            public void showMessage(String message) { }
            public void showDialog(String title, String message) { }
            public void onRecordingResult(boolean success, int code, String path, String name, PreferenceUtils info) { }
            public void onControlsChanged(boolean enabled, boolean visible) { }
            public void requestStatus() { }
            public void onPowerControlsToggled() { }
            public void onAlwaysOnToggled() { }
            public void onPhoneCallRecordToggled() { }
        });
        // One second of signal, while the looper is advanced two seconds below.
        SignalSource source = feed(sine(480, RATE));
        MainService.sendRecord(app, false);
        deliver();
        source.awaitEnd();

        // Advances the main looper's clock by two seconds and runs the tasks scheduled in that
        // time.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);

        // Reaching 2000 with only one second of samples shows that the counter follows the clock
        // advanced above, not the number of samples read.
        assertEquals(2000, MainService.elapsedMs);
        // Two progress calls, one for each second, and the second one reports 2000.
        assertEquals(2, progress.size());
        assertEquals(Long.valueOf(2000), progress.get(1));
        assertTrue(MainService.getLeftLevel() > 0.5f);
        // The level just sent to the listener equals the one MainService holds.
        assertTrue(levels.contains(MainService.getLeftLevel()));
        // Removes the listener from the application-held object, so it does not receive calls in
        // later tests.
        RecorderApplication.voiceEffectsOf(app).setListener(null);
    }

    @Test
    public void playReportsTheLengthOfTheLastRecording() {
        // 3 * RATE / 2 is 72000 frames, which is the 1500 ms that play reports.
        recordWhole(sine(480, 3 * RATE / 2));

        MainService.sendPlayWithParameters(app, false);
        deliver();

        assertEquals(MainService.RecorderState.PLAYING, MainService.state);
        assertEquals(1500, MainService.durationMs);
    }

    @Test
    public void timedRecordingStopsItselfAtItsLimit() throws IOException {
        short[] signal = sine(480, RATE);
        SignalSource source = feed(signal);
        // No send* helper makes a timed recording, so the intent is built by hand. The extra "250"
        // sets a limit that the expected length below shows to be 250 ms.
        Intent timed = new Intent(app, MainService.class)
                .setAction("com.jalmetec.utilitygenericrecorder.MainService.DURATIONRECORD")
                .putExtra("input_key1String", "250");
        // Stored in the field so tearDown destroys it and deliver() reuses it for the stop intent.
        service = Robolectric.buildService(MainService.class, timed).create();
        service.startCommand(0, ++startId);
        source.awaitEnd();

        // At its limit the engine asks for the stop, which the service's handler sends.
        for (int i = 0; i < 400 && shadowOf(app).peekNextStartedService() == null; i++) {
            // Polls for up to 400 times 5 ms, running the main looper each time so the handler can
            // post the stop.
            sleep(5);
            ShadowLooper.idleMainLooper();
        }
        deliver();

        assertEquals(MainService.RecorderState.STOPPED, MainService.state);
        // Only the first 12000 samples, 250 ms of the one-second signal, may reach the file.
        short[] expected = new short[RATE / 4];
        System.arraycopy(signal, 0, expected, 0, expected.length);
        assertArrayEquals(expected, wavSamples(new File(RecorderPrefs.getRecentFileName(app))));
    }

    private static List<String> actionTitles(Notification notification) {
        List<String> titles = new ArrayList<>();
        // Reads the button titles in the order the notification lists them.
        for (Notification.Action action : notification.actions) {
            titles.add(action.title.toString());
        }
        return titles;
    }

    @Test
    public void notificationShowsTheStateAndTheServiceStaysOnlyWhenAlwaysOn() {
        SignalSource source = feed(sine(480, RATE / 10));
        MainService.sendRecord(app, false);
        deliver();
        Notification recording = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals(app.getString(R.string.title_notifications_recording),
                recording.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // While recording, the second button is Pause.
        assertEquals(Arrays.asList("Rec", "Pause", "Stop", "Toggle"), actionTitles(recording));
        source.awaitEnd();

        MainService.sendStop(app, false);
        deliver();
        // With always-on off, the service stops itself after the stop command.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        // Android then destroys it; the next intent starts a new one.
        service.destroy();
        // Cleared so deliver() builds a new service for the next intent.
        service = null;

        MainService.sendAlwaysOnToggle(app);
        deliver();
        assertTrue(AlwaysOnNotification.isEnabled(app));
        // With always-on enabled, the service stays up and its idle notification shows Play in
        // place of Pause.
        assertFalse(shadowOf(service.get()).isStoppedBySelf());
        Notification idle = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals(Arrays.asList("Rec", "Play", "Stop", "Toggle"), actionTitles(idle));
    }

    @Test
    public void recordVibratesAndBeepsWhenTheSettingsAskForIt() {
        // Both flags are written in one commit, then marked unloaded, so the record command reads
        // them.
        PreferenceUtils.getPreferences(app).edit()
                .putBoolean(app.getString(R.string.prefvibrate), true)
                .putBoolean(app.getString(R.string.prefsoundfeedback), true).commit();
        PreferenceUtils.markSettingsUnloaded();
        SignalSource source = feed(sine(480, RATE / 10));
        MainService.sendRecord(app, false);
        deliver();

        // the default vibration length, row 4 of the record patterns
        assertArrayEquals(new long[] {0, 250}, shadowOf(app.getSystemService(Vibrator.class)).getPattern());
        // The first tone played after record is the beep.
        assertEquals(ToneGenerator.TONE_PROP_BEEP, ShadowToneGenerator.getPlayedTones().get(0).type());
        source.awaitEnd();
    }

    @Test
    public void duringACallTheCallSettingsAndTheCallFolderApply() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // With the call state set to off-hook, the recording uses the call settings.
        shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        com.jalmetec.utilitygeneral3.PhoneCallPrefs.setLastNumber(app, "incoming");
        com.jalmetec.utilitygeneral3.PhoneCallPrefs.setLastWasIncoming(app, true);
        // Call type 0 gives an .ogg file, as the name check below shows.
        CallCompressionTypes.setCompressionType(app, 0);

        File recording = recordWhole(sine(480, RATE / 10));

        File callFolder = new File(com.jalmetec.utilitygeneral3.FileLocations.getFolder(app,
                com.jalmetec.utilitygeneral3.FileLocations.FolderType.PHONECALL_FOLDER), "incoming");
        assertEquals(callFolder, recording.getParentFile());
        // The "-in" ending comes from marking the last call as incoming.
        assertTrue(recording.getName().endsWith("-in.ogg"));
    }

    /** An outside app's record broadcast, which first applies the purchase and trial checks. */
    private File recordFromBroadcast(short[] signal) {
        SignalSource source = feed(signal);
        // Limited to this package, so the app's own receiver takes the broadcast. Idling the
        // looper delivers it, and the receiver then starts the service.
        app.sendBroadcast(new Intent(ExternalActions.getRecordPauseAction(app)).setPackage(app.getPackageName()));
        ShadowLooper.idleMainLooper();
        deliver();
        source.awaitEnd();
        MainService.sendStop(app, false);
        deliver();
        return new File(RecorderPrefs.getRecentFileName(app));
    }

    @Test
    public void mp3IsKeptInTheTrialAndFallsBackToWavAfterItUnpurchased() {
        CompressionTypes.setCompressionType(app, 1);
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());

        // Two days after install still counts as the trial, so mp3 is kept.
        info.firstInstallTime = System.currentTimeMillis() - 2 * 24 * 3600 * 1000L;
        assertTrue(recordFromBroadcast(sine(480, RATE / 10)).getName().endsWith(".mp3"));

        // Four days after install is past the trial. The recording falls back to .wav, and the
        // saved type is set back to 2.
        info.firstInstallTime = System.currentTimeMillis() - 4 * 24 * 3600 * 1000L;
        assertTrue(recordFromBroadcast(sine(480, RATE / 10)).getName().endsWith(".wav"));
        assertEquals(2, CompressionTypes.getCompressionType(app));
    }

    @Test
    public void oggRecordingIsAVorbisStreamOfTheRecordedLength() throws IOException {
        CompressionTypes.setCompressionType(app, 0);
        File ogg = recordWhole(sine(480, RATE));

        assertTrue(ogg.getName().endsWith(".ogg"));
        ByteBuffer bytes = ByteBuffer.wrap(Files.readAllBytes(ogg.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        long lastGranule = -1;
        boolean endOfStream = false;
        // Walks the file page by page. Every Ogg page header is 27 bytes, followed by a segment
        // table whose entries add up to the body length.
        int pos = 0;
        while (pos < bytes.capacity()) {
            assertEquals("OggS", new String(bytes.array(), pos, 4));
            // The first page has a single segment, so its packet starts at byte 28: the packet
            // type, "vorbis" at 29, the version at 35, the channels at 39 and the rate at 40.
            if (pos == 0) {
                // identification header: "\1vorbis", then version, channels and rate
                assertEquals("vorbis", new String(bytes.array(), pos + 29, 6));
                assertEquals(1, bytes.get(pos + 39));
                assertEquals(RATE, bytes.getInt(pos + 40));
            }
            // Bit 4 of the header type flags the last page of the stream.
            endOfStream = (bytes.get(pos + 5) & 4) != 0;
            // The granule position of the last page counts the total samples, so one second at
            // 48000 Hz must end at 48000.
            lastGranule = bytes.getLong(pos + 6);
            int segments = bytes.get(pos + 26) & 0xff;
            int body = 0;
            for (int i = 0; i < segments; i++) {
                body += bytes.get(pos + 27 + i) & 0xff;
            }
            pos += 27 + segments + body;
        }
        // The pages must cover the file exactly, with no trailing bytes.
        assertEquals(bytes.capacity(), pos);
        assertTrue(endOfStream);
        assertEquals(RATE, lastGranule);
    }

    @Test
    public void mp3RecordingIsAnMp3StreamOfTheRecordedLength() throws IOException {
        CompressionTypes.setCompressionType(app, 1);
        File mp3 = recordWhole(sine(480, RATE));

        assertTrue(mp3.getName().endsWith(".mp3"));
        byte[] bytes = Files.readAllBytes(mp3.toPath());
        // MPEG-1 layer III bitrates in kbit/s, indexed by the four bitrate bits of the header.
        int[] kbps = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
        int frames = 0;
        int pos = 0;
        while (pos < bytes.length) {
            // MPEG-1 layer III frame header at 48000 Hz
            assertEquals(0xff, bytes[pos] & 0xff);
            // Masking out the protection bit leaves the sync bits with MPEG-1 and layer III.
            assertEquals(0xfa, bytes[pos + 1] & 0xfe);
            // Sample-rate index 1 means 48000 Hz in MPEG-1.
            assertEquals(1, (bytes[pos + 2] >> 2) & 3);
            int bitrate = kbps[(bytes[pos + 2] >> 4) & 15];
            int padding = (bytes[pos + 2] >> 1) & 1;
            // A layer III frame takes 144000 * kbps / rate bytes plus padding. At 128 kbps that is
            // 384 bytes.
            pos += 144000 * bitrate / RATE + padding;
            frames++;
        }
        assertEquals(bytes.length, pos);
        // LAME adds its encoder delay and padding: at most two frames beyond the signal
        double seconds = frames * 1152.0 / RATE;
        assertTrue("length " + seconds, seconds >= 1.0 && seconds <= 1.0 + 2 * 1152.0 / RATE + 0.02);
    }

    @Test
    public void mp3StoppedBeforeAnySoundIsStillWritten() {
        CompressionTypes.setCompressionType(app, 1);
        // An empty signal makes awaitEnd pass at once, since position and length are both 0.
        File mp3 = recordWhole(new short[0]);
        assertTrue(mp3.getName().endsWith(".mp3") && mp3.exists());
    }

    @Test
    public void aWavWithAShortFormatChunkIsRefusedAndTheRecorderStaysStopped() throws IOException {
        File wav = recordWhole(sine(480, RATE / 10));
        byte[] bytes = Files.readAllBytes(wav.toPath());
        // the "fmt " chunk's size
        bytes[16] = 14;
        Files.write(wav.toPath(), bytes);

        MainService.sendPlayWithParameters(app, false);
        deliver();
        // Play refuses the file, and the recorder stays stopped.
        assertEquals(MainService.RecorderState.STOPPED, MainService.state);
    }
}
