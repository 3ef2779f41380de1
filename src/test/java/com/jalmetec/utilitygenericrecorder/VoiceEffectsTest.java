/*
 * Tests that the recording effects change audio by measured amounts, one effect setting at a time.
 * Synthetic tones and a voice-like buzz are either fed buffer by buffer through a new
 * RecordingEffects chain by record, or recorded by MainService into a WAV file by
 * recordWithTheService. The output is then measured with rms, a zero-crossing frequency estimate,
 * or the mean absolute difference from the unprocessed signal. allEffectsOff runs before and after
 * every test because the settings live in statics; the last test shows that with these values and
 * voice 0 the chain returns the input unchanged.
 */
package com.jalmetec.utilitygenericrecorder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;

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

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Known signals run through the effects the recorder applies to each buffer (RecordingEffects),
 * with one effect set at a time: once through a recording the service makes, then straight
 * through the chain.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceEffectsTest {
    /**
     * Sample rate, in Hz, of the signals passed straight through the chain.
     */
    private static final int RATE = 44100;
    /**
     * Samples per buffer handed to processShorts, and the size of each generated buffer.
     */
    private static final int BUFFER = 2048;
    private Context context;

    @Before
    @After
    public void allEffectsOff() {
        context = RuntimeEnvironment.getApplication();
        // The settings are cached in static fields, which outlive a test: each is set before and
        // after, rather than left to the prefs.
        GainControl.setGain(context, 5);
        PitchPrefs.setPitch(context, 5);
        for (int band = 0; band < 3; band++) EqualizerBands.saveBand(context, band, 5);
        NoiseGateSettings.setThreshold(context, 0);
        ResetCounter.saveLevel(context, 0);
        VocoderPrefs.setVocodeLevel(context, 0);
        VoicePackStore.saveSelected(context, 0);
        ButtonEffectsPrefs.setButtonEffectsEnabled(context, true);
    }

    /** A tone of the given frequency and peak, starting at sample start. */
    private static short[] tone(double frequency, double peak, long start) {
        short[] buffer = new short[BUFFER];
        for (int i = 0; i < BUFFER; i++) {
            // Indexing by start + i keeps the phase continuous across buffers; a 200 Hz tone, for
            // example, has a period of 220.5 samples.
            buffer[i] = (short) (peak * Math.sin(2 * Math.PI * frequency * (start + i) / RATE));
        }
        return buffer;
    }

    /** A voice-like buzz: a 150 Hz sawtooth whose loudness swells 4 times a second. */
    private static short[] voice(long start) {
        short[] buffer = new short[BUFFER];
        for (int i = 0; i < BUFFER; i++) {
            long t = start + i;
            // The fractional part of t × 150 / 44100 gives a sawtooth from -1 to 1 that repeats
            // every 294 samples. The 4 Hz factor sways between 0.6 and 1.0, so the peak moves
            // between 3600 and 6000.
            double saw = 2.0 * ((t * 150.0 / RATE) % 1.0) - 1.0;
            buffer[i] = (short) (6000 * saw * (0.6 + 0.4 * Math.sin(2 * Math.PI * 4 * t / RATE)));
        }
        return buffer;
    }

    private interface Signal { short[] at(long start); }

    /** Runs one second of the signal through a new chain; returns the output of its second half. */
    private short[] record(Signal signal) {
        // A new chain on every call, so filter and gate state from one signal cannot affect the
        // next.
        RecordingEffects effects = new RecordingEffects(context, RATE, 1, BUFFER);
        short[] out = new short[RATE];
        int kept = 0;
        // With 22 buffers (starts 0 to 43008) the last one runs to 45056, just past one second.
        for (long start = 0; start < RATE; start += BUFFER) {
            short[] buffer = signal.at(start);
            // processShorts returns how many samples it kept, which can be fewer than it was
            // given, so only that count is copied.
            int count = effects.processShorts(context, RATE, 1, buffer, buffer.length, buffer.length);
            // The first half is dropped so effects can settle. The kept buffers start at 22528
            // through 43008: 11 buffers, 22528 samples, which fits in out.
            if (start >= RATE / 2) {
                System.arraycopy(buffer, 0, out, kept, count);
                kept += count;
            }
        }
        effects.release(context);
        return Arrays.copyOf(out, kept);
    }

    private static double rms(short[] samples) {
        double sum = 0;
        for (short s : samples) sum += (double) s * s;
        // The max keeps an empty result, which voice activity detection can give, from dividing by
        // zero.
        return Math.sqrt(sum / Math.max(1, samples.length));
    }

    private static double frequency(short[] samples) {
        int rises = 0;
        // Counts rises from negative to non-negative, about one per cycle. For 22528 samples of
        // 400 Hz that is about 204 rises, and 204 × 44100 / 22528 ≈ 399.3.
        for (int i = 1; i < samples.length; i++) if (samples[i - 1] < 0 && samples[i] >= 0) rises++;
        return rises * (double) RATE / samples.length;
    }

    private static double difference(short[] a, short[] b) {
        double sum = 0;
        // Compares over the shorter length, so outputs of different sizes can still be measured.
        int n = Math.min(a.length, b.length);
        for (int i = 0; i < n; i++) sum += Math.abs(a[i] - b[i]);
        return sum / Math.max(1, n);
    }

    /** Records the signal at 48000 Hz as WAV through the service's Record and Stop; returns the file's samples. */
    private short[] recordWithTheService(final short[] signal) throws Exception {
        // The recording fails without these permissions, so they are granted before the service
        // starts.
        shadowOf((Application) context).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Compression type 2 gives the WAV file that is parsed below.
        CompressionTypes.setCompressionType(context, 2);
        final AtomicInteger position = new AtomicInteger();
        // The fake source hands out the signal from a shared position. Once it runs out it sleeps
        // 5 ms and returns 0 samples rather than ending the stream.
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                int n = Math.min(size, signal.length - position.get());
                if (n <= 0) return pause();
                System.arraycopy(signal, position.getAndAdd(n), data, offset, n);
                return n;
            }
        });
        // sendRecord starts the service; its recorded intent is used to build the controller and
        // deliver the first command.
        MainService.sendRecord(context, false);
        ServiceController<MainService> service = Robolectric.buildService(MainService.class,
                shadowOf((Application) context).getNextStartedService()).create().startCommand(0, 1);
        // Waits at most 2000 × 5 ms, about 10 s of real time, for every sample to be read.
        for (int i = 0; i < 2000 && position.get() < signal.length; i++) pause();
        MainService.sendStop(context, false);
        // The stop intent goes to the same controller, with start id 2, so the running recording
        // is the one stopped.
        service.withIntent(shadowOf((Application) context).getNextStartedService()).startCommand(0, 2);
        service.destroy();
        // The source provider is static, so it is cleared or later tests would read this signal.
        ShadowAudioRecord.clearSource();

        ByteBuffer wav = ByteBuffer.wrap(Files.readAllBytes(new File(RecorderPrefs.getRecentFileName(context)).toPath()));
        // Skips the standard 44-byte WAV header; the rest is read as little-endian 16-bit samples.
        short[] recorded = new short[(wav.capacity() - 44) / 2];
        wav.order(ByteOrder.LITTLE_ENDIAN).position(44);
        wav.asShortBuffer().get(recorded);
        return recorded;
    }

    /** Half a second of a 440 Hz tone at 48000 Hz. */
    private static short[] tone48k() {
        short[] signal = new short[24000];
        // 24000 samples of a 440 Hz tone at 48000 Hz make half a second with a peak of 4000.
        for (int i = 0; i < signal.length; i++) signal[i] = (short) (4000 * Math.sin(2 * Math.PI * 440 * i / 48000));
        return signal;
    }

    @Test
    public void recordingWithTheVolumeUpIsLouder() throws Exception {
        GainControl.setGain(context, 10);
        short[] signal = tone48k();
        short[] recorded = recordWithTheService(signal);
        // Equal length shows no samples were dropped or added; gain 10 is expected to double the
        // rms, within 0.01.
        assertEquals(signal.length, recorded.length);
        assertEquals(2.0, rms(recorded) / rms(signal), 0.01);
    }

    @Test
    public void effectsTurnedOffLeaveTheRecordingAsItIs() throws Exception {
        GainControl.setGain(context, 10);
        ButtonEffectsPrefs.setButtonEffectsEnabled(context, false);
        // With effects disabled, even gain 10 leaves the file sample-for-sample equal to the
        // input.
        assertArrayEquals(tone48k(), recordWithTheService(tone48k()));
    }

    @Test
    public void pitchMovesTheToneUp() {
        PitchPrefs.setPitch(context, 10);
        short[] wet = record(start -> tone(200, 8000, start));
        // Pitch 10 is expected to double a 200 Hz tone to 400 Hz, within 20 Hz.
        assertEquals(400, frequency(wet), 20);
    }

    @Test
    public void equalizerCutsTheLowBandOnly() {
        EqualizerBands.saveBand(context, 0, 0);
        // A sine's rms is peak / √2, about 5657 here. The cut 50 Hz tone must fall below a quarter
        // of that (about 1414) while 3000 Hz keeps over 90% (about 5091).
        assertTrue(rms(record(start -> tone(50, 8000, start))) < 0.25 * 8000 / Math.sqrt(2));
        assertTrue(rms(record(start -> tone(3000, 8000, start))) > 0.9 * 8000 / Math.sqrt(2));
    }

    @Test
    public void noiseGateSilencesQuietSoundAndKeepsTheVoice() {
        NoiseGateSettings.setThreshold(context, 5);
        short[] hiss = record(start -> tone(3000, 150, start));
        // The gate zeroes the quiet tone rather than dropping it, so the length still matches the
        // 22528 kept samples.
        assertEquals(dryVoice().length, hiss.length);
        assertEquals(0.0, rms(hiss), 1.0);
        assertTrue(rms(record(start -> tone(440, 8000, start))) > 0.9 * 8000 / Math.sqrt(2));
    }

    @Test
    public void voiceActivityDetectionDropsSilence() {
        ResetCounter.saveLevel(context, 5);
        // A tone with a peak of 20 is dropped completely, while a loud one keeps more than RATE /
        // 4 (11025) of the 22528 samples.
        assertEquals(0, record(start -> tone(440, 20, start)).length);
        assertTrue(record(start -> tone(440, 8000, start)).length > RATE / 4);
    }

    @Test
    public void vocoderGivesTheVoiceTheCarriersSound() {
        // The carrier is copied into the cache folder, and its full path is stored as the
        // vocoder's file name.
        File folder = context.getCacheDir();
        AssetCopier.copyAssetFile(context, "vocode_carrier/noise-ult1.wav", folder.getPath(), "carrier.wav", false);
        VocoderPrefs.setRecentFileName(context, new File(folder, "carrier.wav").getPath());
        VocoderPrefs.setVocodeLevel(context, 10);
        short[] wet = record(VoiceEffectsTest::voice);
        assertTrue(rms(wet) > 500);
        // The output must be loud (rms over 500) and differ from the dry voice by more than 20% of
        // its own rms.
        assertTrue(difference(wet, dryVoice()) > 0.2 * rms(wet));
    }

    @Test
    public void vocoderTakesACarrierPickedByNameFromTheCarrierFolder() {
        // Only the file name is stored this time; the carrier is placed in a vocode_carrier folder
        // under the recordings folder, where the vocoder is expected to find it.
        String folder = com.jalmetec.utilitygeneral3.FileLocations.getFolder(context,
                com.jalmetec.utilitygeneral3.FileLocations.FolderType.RECORDINGS_FOLDER) + File.separator + "vocode_carrier";
        AssetCopier.copyAssetFile(context, "vocode_carrier/noise-ult1.wav", folder, "noise-ult1.wav", false);
        VocoderPrefs.setRecentFileName(context, "noise-ult1.wav");
        VocoderPrefs.setVocodeLevel(context, 10);
        assertTrue(difference(record(VoiceEffectsTest::voice), dryVoice()) > 100);
    }

    @Test
    public void eachVoiceDiffersFromTheDrySignal() {
        short[] dry = dryVoice();
        // Index 0 is skipped since it leaves the voice dry; each label names the failing voice in
        // the assertion message.
        for (int index = 1; index < VoicePackStore.getCount(); index++) {
            VoicePackStore.saveSelected(context, index);
            short[] wet = record(VoiceEffectsTest::voice);
            assertTrue(VoicePackStore.getEntryLabel(index), rms(wet) > 300);
            assertTrue(VoicePackStore.getEntryLabel(index), difference(wet, dry) > 0.2 * rms(dry));
        }
    }

    @Test
    public void voiceRevertsToNoneUnlessBoughtOrInTrial() {
        // Every purchase that could unlock voice 4 is cleared, voice pack 1 and each donation.
        PurchaseStore.setVoicePack1Purchased(context, false);
        PurchaseStore.setDonate1Purchased(context, false);
        PurchaseStore.setDonate2Purchased(context, false);
        PurchaseStore.setDonate3Purchased(context, false);
        PurchaseStore.setDonate4Purchased(context, false);
        android.content.pm.PackageInfo info = shadowOf(context.getPackageManager())
                .getInternalMutablePackageInfo(context.getPackageName());

        // Installed just now, inside the trial, so voice 4 is kept.
        info.firstInstallTime = System.currentTimeMillis();
        VoicePackStore.saveSelected(context, 4);
        VoicePackStore.checkFreeTrialOver(context, true);
        assertEquals(4, VoicePackStore.loadSelected(context));

        // Four days on, buying voice pack 1 is enough to keep voice 4.
        info.firstInstallTime = System.currentTimeMillis() - 4L * 24 * 3600 * 1000;
        PurchaseStore.setVoicePack1Purchased(context, true);
        VoicePackStore.checkFreeTrialOver(context, true);
        assertEquals(4, VoicePackStore.loadSelected(context));

        PurchaseStore.setVoicePack1Purchased(context, false);
        VoicePackStore.checkFreeTrialOver(context, true);
        // Past the trial and not bought, the selection reverts to 0, and the chain then returns
        // the voice unchanged.
        assertEquals(0, VoicePackStore.loadSelected(context));
        assertEquals(0.0, difference(record(VoiceEffectsTest::voice), dryVoice()), 0.0);
    }

    /** Waits 5 ms of real time; returns 0. */
    private static int pause() {
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        // The 0 lets the fake audio source return this as "no samples read" after the wait.
        return 0;
    }

    /** The second half of the voice signal as it is, the span record returns. */
    private static short[] dryVoice() {
        // Builds the unprocessed counterpart of record's output: the buffers starting at or after
        // RATE / 2, which come to 11 buffers or 22528 samples.
        short[] out = new short[0];
        for (long start = 0; start < RATE; start += BUFFER) {
            if (start < RATE / 2) continue;
            short[] buffer = voice(start);
            out = Arrays.copyOf(out, out.length + BUFFER);
            System.arraycopy(buffer, 0, out, out.length - BUFFER, BUFFER);
        }
        return out;
    }
}
