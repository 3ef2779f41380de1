/*
 * Captures microphone audio and writes it to a WAV, Ogg Vorbis or MP3 file, with an optional live
 * monitor output. Callers run configure, then prepareOutput, then start; start opens the
 * microphone and, on the first start of a recording, the output file, then runs captureLoop on its
 * own thread. Each buffer read gets gain, voice effects and the duration limit, then goes to
 * MainService, the monitor track and the encoder that compressionType selects in openOutput,
 * writeSamples and closeOutput. The caller's thread and the capture thread share stopRequested and
 * framesRecorded; stopCapture joins the thread before the recorder is released. requestStop only
 * pauses, while finishRecording and releaseAll also close the file.
 */
package com.jalmetec.utilitygenericrecorder;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.os.Process;

import com.github.axet.libogg.Jogg_packet;
import com.github.axet.libogg.Jogg_page;
import com.github.axet.libogg.Jogg_stream_state;
import com.github.axet.libvorbis.Jvorbis_block;
import com.github.axet.libvorbis.Jvorbis_comment;
import com.github.axet.libvorbis.Jvorbis_dsp_state;
import com.github.axet.libvorbis.Jvorbis_info;
import com.github.axet.libvorbis.Jvorbis_pcm;
import com.jalmetec.utilitygeneral3.RecorderPrefs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import de.sciss.jump3r.mp3.BitStream;
import de.sciss.jump3r.mp3.GainAnalysis;
import de.sciss.jump3r.mp3.ID3Tag;
import de.sciss.jump3r.mp3.Lame;
import de.sciss.jump3r.mp3.LameGlobalFlags;
import de.sciss.jump3r.mp3.MPEGMode;
import de.sciss.jump3r.mp3.Presets;
import de.sciss.jump3r.mp3.Quantize;
import de.sciss.jump3r.mp3.QuantizePVT;
import de.sciss.jump3r.mp3.Reservoir;
import de.sciss.jump3r.mp3.Takehiro;
import de.sciss.jump3r.mp3.VBRTag;
import de.sciss.jump3r.mp3.Version;
import de.sciss.jump3r.mpg.Common;
import de.sciss.jump3r.mpg.Interface;
import de.sciss.jump3r.mpg.MPGLib;

/**
 * Records from the microphone with AudioRecord and writes the recording as WAV (compression type
 * 2), Ogg Vorbis (0) or MP3 (1). Pausing keeps the file open; the next start appends to it.
 * Playback of the last recording goes through AudioPlayer.
 */
public class UtilityRecorder {

    // Used when the settings ask for the default rate: the one rate every device records at.
    private static final int defaultSampleRate = 44100;

    // Configuration, from MainService.updateRecordingConfig
    private int sampleRate = defaultSampleRate;
    /**
     * Picks 32-bit float samples over 16-bit for capture, monitoring, WAV and Ogg; writeMp3 reads
     * only the short buffer.
     */
    private boolean floatMode = false;
    private int audioSource = 0;
    private int channels = 1;
    private float gain = 1.0f;
    /**
     * 1 selects MP3, 0 Ogg Vorbis, and any other value WAV, in prepareOutput, openOutput,
     * writeSamples and closeOutput alike.
     */
    private int compressionType = 2;
    private boolean headsetListen = false;
    private boolean alwaysListen = false;
    /**
     * Multiplies AudioRecord's minimum buffer size; configure keeps it at 1 or more.
     */
    private int bufferSizeFactor = 1;
    private PreferenceUtils settings = null;

    // Output
    private String outputPath = null;
    private String outputFolder = null;
    private boolean isPhoneCall = false;
    /**
     * True from the first successful start of a recording until finishRecording, releaseAll or
     * prepareOutput; while true, start reuses the open file, writeFile and durationLimitMs.
     */
    private boolean outputOpen = false;
    private boolean writeFile = true;
    /**
     * Frames per channel, added by the capture thread and read by the caller's thread in
     * getRecordedMs. It counts even when no file is written, and only prepareOutput resets it, so
     * it spans pauses.
     */
    private volatile long framesRecorded = 0;
    /**
     * Zero or less means no limit; captureLoop converts it to frames.
     */
    private long durationLimitMs = 0;

    // Capture
    private AudioRecord audioRecord = null;
    private AudioTrack monitorTrack = null;
    private Thread captureThread = null;
    /**
     * Written by stopCapture and polled by captureLoop between reads.
     */
    private volatile boolean stopRequested = false;

    // WAV
    private RandomAccessFile wavFile = null;
    /**
     * Bytes of sample data after the header, which wavHeader puts into both size fields.
     */
    private long wavDataBytes = 0;

    // MP3
    private Lame lame = null;
    private LameGlobalFlags lameFlags = null;
    private OutputStream encodedStream = null;
    /**
     * Reused across writes and grown only when a larger block needs it.
     */
    private byte[] mp3Buffer = null;

    // Ogg Vorbis
    private Jvorbis_info vorbisInfo = null;
    private Jvorbis_comment vorbisComment = null;
    private Jvorbis_dsp_state vorbisDsp = null;
    private Jvorbis_block vorbisBlock = null;
    private Jogg_stream_state oggStream = null;

    private final AudioPlayer audioPlayer = new AudioPlayer();

    public UtilityRecorder() {
    }

    /**
     * Takes the recording configuration. A sample rate of 0 means the default rate; the rate used
     * is handed back through storedRate.
     */
    public void configure(Context context, int sampleRate, boolean floatMode, int audioSource, int channels, float gain, boolean noiseSuppress, int compressionType, boolean headsetListen, boolean alwaysListen, int bufferSizeFactor, PreferenceUtils settings, IntHolder storedRate) {
        // Any rate of 0 or less falls back to the default rate.
        this.sampleRate = sampleRate > 0 ? sampleRate : defaultSampleRate;
        this.floatMode = floatMode;
        this.audioSource = audioSource;
        // Any channel count other than 2 records mono.
        this.channels = channels == 2 ? 2 : 1;
        this.gain = gain;
        this.compressionType = compressionType;
        this.headsetListen = headsetListen;
        this.alwaysListen = alwaysListen;
        this.bufferSizeFactor = bufferSizeFactor < 1 ? 1 : bufferSizeFactor;
        this.settings = settings;
        storedRate.value = this.sampleRate;
    }

    /**
     * Names the file the next start creates: folder/fileName with the extension of the compression
     * type.
     */
    public void prepareOutput(Context context, String folder, String fileName, PreferenceUtils settings, boolean isPhoneCall) {
        // MP3 for type 1, Ogg for 0, and WAV for every other type.
        String extension = compressionType == 1 ? "mp3" : (compressionType == 0 ? "ogg" : "wav");
        outputFolder = folder;
        outputPath = folder + File.separator + fileName + "." + extension;
        this.isPhoneCall = isPhoneCall;
        // Clearing these makes the next start create a new file rather than append to the old one.
        outputOpen = false;
        framesRecorded = 0;
    }

    /**
     * Starts a recording, or resumes a paused one into the same file. With noFile the first start
     * captures without writing (meters and listening only), and its resumes do the same.
     */
    public boolean start(Context context, long durationLimit, boolean noFile) {
        // With no prepareOutput since the last finish, there is nowhere to write, so nothing
        // starts.
        if (outputPath == null) {
            return false;
        }

        int channelConfig = channels == 2 ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO;
        int encoding = floatMode ? AudioFormat.ENCODING_PCM_FLOAT : AudioFormat.ENCODING_PCM_16BIT;
        int minBufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, encoding);
        // getMinBufferSize reports an unsupported rate or format as a negative error code, which
        // this check catches.
        if (minBufferSize <= 0) {
            return false;
        }
        int bufferSizeBytes = minBufferSize * bufferSizeFactor;
        try {
            audioRecord = new AudioRecord(audioSource, sampleRate, channelConfig, encoding, bufferSizeBytes);
        } catch (IllegalArgumentException e) {
            audioRecord = null;
            return false;
        }
        // A recorder can be built without throwing and still fail to take the microphone; it is
        // released here so the source is not held.
        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            audioRecord.release();
            audioRecord = null;
            return false;
        }

        // The file is made once the microphone is open; a resume keeps the first start's file and
        // time limit.
        if (!outputOpen) {
            // writeFile is fixed only on the first start; resumes keep it even if they pass a
            // different noFile.
            writeFile = !noFile;
            if (writeFile) {
                try {
                    openOutput(context);
                } catch (IOException e) {
                    // closeOutput releases whatever encoder state openOutput had set up before the
                    // failure.
                    closeOutput();
                    audioRecord.release();
                    audioRecord = null;
                    return false;
                }
            }
            outputOpen = true;
            durationLimitMs = durationLimit;
        }

        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Monitoring runs when always on, or when headset listening is on and a wired headset is
        // plugged in.
        if (alwaysListen || (headsetListen && audioManager != null && audioManager.isWiredHeadsetOn())) {
            int outChannelConfig = channels == 2 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;
            int trackBufferSize = AudioTrack.getMinBufferSize(sampleRate, outChannelConfig, encoding);
            if (trackBufferSize > 0) {
                // Twice the minimum buffer gives the monitor track room; if the minimum is not
                // positive, the recording runs without monitoring.
                monitorTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, outChannelConfig, encoding, 2 * trackBufferSize, AudioTrack.MODE_STREAM);
                monitorTrack.play();
            }
        }

        audioRecord.startRecording();

        // Whole frames, half the AudioRecord buffer per read
        int samplesPerRead = Math.max(channels, (bufferSizeBytes / 2 / (floatMode ? 4 : 2)) / channels * channels);
        // The read size is half the AudioRecord buffer in samples, floored to whole frames and at
        // least one frame. With a 3584-byte buffer of 16-bit stereo, 3584/2/2 = 896 samples, or
        // 448 frames.
        final short[] shortBuffer = floatMode ? null : new short[samplesPerRead];
        final float[] floatBuffer = floatMode ? new float[samplesPerRead] : null;
        final Context appContext = context;

        // MainService is set up for this capture's rate, format and channel count before the
        // thread delivers its first samples.
        MainService.allocateBuffer(sampleRate, floatMode, channels);
        MainService.scheduleVolumeTick();
        MainService.scheduleElapsedTick();

        // Cleared before the new thread starts, so a previous stop does not end the new loop at
        // once.
        stopRequested = false;
        captureThread = new Thread() {
            public void run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
                captureLoop(appContext, shortBuffer, floatBuffer);
            }
        };
        captureThread.start();
        return true;
    }

    /**
     * Runs on the capture thread until stopRequested, a read error or a write error. Each buffer
     * passes through gain, effects and the limit cut before the meters, the monitor and the file
     * see it.
     */
    private void captureLoop(Context context, short[] shortBuffer, float[] floatBuffer) {
        boolean limitReached = false;
        while (!stopRequested) {
            // Both reads block until data arrives, so a stop takes effect after the current read
            // returns.
            int count = floatMode
                    ? audioRecord.read(floatBuffer, 0, floatBuffer.length, AudioRecord.READ_BLOCKING)
                    : audioRecord.read(shortBuffer, 0, shortBuffer.length);
            // A negative count is an AudioRecord error code. The loop ends, while the recorder
            // stays open until stopCapture releases it.
            if (count < 0) {
                MainService.showToast("Recording stopped: the microphone could not be read");
                MainService.requestRefresh();
                break;
            }
            // After the limit, reads go on and are thrown away until the stop arrives, so nothing
            // past the limit is kept.
            if (count == 0 || limitReached) {
                continue;
            }

            applyGain(shortBuffer, floatBuffer, count);

            count = processVoiceEffects(context, shortBuffer, floatBuffer, count);

            // A timed recording keeps exactly the frames up to its limit, then asks for the stop.
            if (durationLimitMs > 0) {
                // At 44100 Hz with a 1000 ms limit, limitFrames is 44100. With 44000 frames
                // recorded and a 200-frame stereo read, 44200 ≥ 44100, so count becomes (44100 −
                // 44000) × 2 = 200 samples.
                long limitFrames = durationLimitMs * sampleRate / 1000L;
                if (framesRecorded + count / channels >= limitFrames) {
                    count = (int) (limitFrames - framesRecorded) * channels;
                    limitReached = true;
                }
            }

            // Only the buffer for the current format is non-null, so the same count serves both.
            MainService.appendSamples(shortBuffer, count, floatBuffer, count, sampleRate, floatMode, channels);

            if (monitorTrack != null) {
                if (floatMode) {
                    // The float write does not block, so a full track drops samples rather than
                    // holding up capture; the 16-bit overload uses the default blocking write.
                    monitorTrack.write(floatBuffer, 0, count, AudioTrack.WRITE_NON_BLOCKING);
                } else {
                    monitorTrack.write(shortBuffer, 0, count);
                }
            }

            if (writeFile) {
                try {
                    // A write failure ends the loop, and the file stays open for closeOutput.
                    writeSamples(shortBuffer, floatBuffer, count);
                } catch (IOException e) {
                    MainService.showToast("Recording stopped: " + e.getMessage());
                    MainService.requestRefresh();
                    break;
                }
            }
            // count is always whole frames here, because reads and the limit cut keep it a
            // multiple of channels.
            framesRecorded += count / channels;

            // Set only on the buffer that hit the limit, so the refresh is requested once after
            // the final samples are stored.
            if (limitReached) {
                MainService.requestRefresh();
            }
        }
    }

    /**
     * Scales each sample in place and clamps it to the format's range; at gain 2 a 16-bit sample
     * of 20000 gives 40000, which is stored as 32767.
     */
    private void applyGain(short[] shortBuffer, float[] floatBuffer, int count) {
        if (gain == 1.0f) {
            return;
        }
        if (floatMode) {
            for (int i = 0; i < count; i++) {
                floatBuffer[i] = Math.max(-1f, Math.min(1f, floatBuffer[i] * gain));
            }
        } else {
            for (int i = 0; i < count; i++) {
                shortBuffer[i] = (short) Math.max(-32768f, Math.min(32767f, shortBuffer[i] * gain));
            }
        }
    }

    /**
     * The voice effects process each captured buffer here, before the meters, the listening output
     * and the file see it, unless they are turned off. Returns the number of samples left in the buffer.
     */
    private int processVoiceEffects(Context context, short[] shortBuffer, float[] floatBuffer, int count) {
        // With effects off, no chain is built and the buffer passes through unchanged.
        if (!ButtonEffectsPrefs.isButtonEffectsEnabled(context)) return count;
        // Each capture has its own buffers; a new one gets a new chain sized for them.
        Object buffer = floatMode ? floatBuffer : shortBuffer;
        // Buffers are compared by identity. Each start allocates new arrays, so the first buffer
        // of a capture releases the old chain and builds one sized for the new arrays.
        if (effectsBuffer != buffer) {
            if (effects != null) effects.release(context);
            effects = new RecordingEffects(context, sampleRate, channels, floatMode ? floatBuffer.length : shortBuffer.length);
            effectsBuffer = buffer;
        }
        // The returned count replaces the read count for all later steps.
        return floatMode
                ? effects.processFloats(context, sampleRate, channels, floatBuffer, floatBuffer.length, count)
                : effects.processShorts(context, sampleRate, channels, shortBuffer, shortBuffer.length, count);
    }

    /**
     * The effect chain and the buffer it was sized for; processVoiceEffects builds them lazily.
     */
    private RecordingEffects effects = null;
    private Object effectsBuffer = null;

    /**
     * Pauses: capture stops, the file stays open. Returns the recorded length in ms.
     */
    public long requestStop(Context context) {
        // outputOpen stays true, so the next start appends to the same file and keeps the first
        // start's limit.
        stopCapture();
        return getRecordedMs();
    }

    /**
     * Stops and closes the file. Returns the recorded length in ms.
     */
    public long finishRecording(Context context) {
        // Capture stops before the file closes, so the thread can no longer write while the
        // encoder is flushed.
        stopCapture();
        long result = getRecordedMs();
        closeOutput();
        outputOpen = false;
        outputPath = null;
        return result;
    }

    /**
     * Plays the last recording. Returns its length in ms, or 0 or less when it cannot be played.
     * At the end of playback the service is asked to stop.
     */
    public long playRecording(Context context) {
        String path = RecorderPrefs.getRecentFileName(context);
        // With no recent file stored, 0 is returned and the player is not called.
        if (path == null || path.equals("")) {
            return 0;
        }
        long result = audioPlayer.playFile(context, path, new AudioPlayer.PlaybackCallback() {
            public void onPlaybackFinished(AudioPlayer player) {
                MainService.requestRefresh();
            }
        });
        // The elapsed tick runs only when playback actually began.
        if (result > 0) {
            MainService.scheduleElapsedTickAlt();
        }
        return result;
    }

    public void stopPlayback() {
        audioPlayer.stopPlayback();
    }

    /**
     * Does what finishRecording does and also stops any playback, with no length returned.
     */
    public void releaseAll(Context context) {
        stopCapture();
        closeOutput();
        outputOpen = false;
        outputPath = null;
        audioPlayer.stopPlayback();
    }

    private long getRecordedMs() {
        // Integer division truncates; 22050 frames at 44100 Hz gives 500 ms.
        return framesRecorded * 1000L / sampleRate;
    }

    private void stopCapture() {
        // Joining ensures the loop has returned before the recorder it reads from is stopped and
        // released.
        if (captureThread != null) {
            stopRequested = true;
            try {
                captureThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            captureThread = null;
        }
        if (audioRecord != null) {
            // stop throws IllegalStateException on a recorder that never started recording;
            // release still runs.
            try {
                audioRecord.stop();
            } catch (IllegalStateException e) {
            }
            audioRecord.release();
            audioRecord = null;
        }
        if (monitorTrack != null) {
            monitorTrack.release();
            monitorTrack = null;
        }
        // Runs on every stop, even when no capture was active.
        MainService.resetBuffers();
    }

    // === Output file

    private void openOutput(Context context) throws IOException {
        // The result of mkdirs is not checked; a missing folder shows up as an IOException from
        // the file open that follows.
        new File(outputFolder).mkdirs();
        if (compressionType == 1) {
            openMp3();
        } else if (compressionType == 0) {
            openOgg();
        } else {
            wavFile = new RandomAccessFile(outputPath, "rw");
            // Truncating drops any earlier contents when the path already exists.
            wavFile.setLength(0);
            wavDataBytes = 0;
            // The header goes out with zero sizes; closeOutput rewrites it with the final sizes.
            wavFile.write(wavHeader());
        }
        // The new file becomes the last recording, which play, share and the file actions use.
        RecorderPrefs.setRecentFileName(context, outputPath);
        RecorderPrefs.setCreatedInFolder(context, outputFolder);
        RecorderPrefs.setUsePhoneCallSettings(context, isPhoneCall);
    }

    private void writeSamples(short[] shortBuffer, float[] floatBuffer, int count) throws IOException {
        // A zero count from the limit cut writes nothing.
        if (count <= 0) {
            return;
        }
        if (compressionType == 1) {
            writeMp3(shortBuffer, count);
        } else if (compressionType == 0) {
            writeOgg(shortBuffer, floatBuffer, count);
        } else {
            // Samples are stored little-endian as WAV needs; 896 16-bit samples become 1792 bytes.
            ByteBuffer bytes = ByteBuffer.allocate(count * (floatMode ? 4 : 2)).order(ByteOrder.LITTLE_ENDIAN);
            if (floatMode) {
                bytes.asFloatBuffer().put(floatBuffer, 0, count);
            } else {
                bytes.asShortBuffer().put(shortBuffer, 0, count);
            }
            wavFile.write(bytes.array());
            wavDataBytes += bytes.capacity();
        }
    }

    private void closeOutput() {
        try {
            if (wavFile != null) {
                // The sizes are known only now: the header is written again over the first one.
                wavFile.seek(0);
                wavFile.write(wavHeader());
                wavFile.close();
            }
            if (lame != null) {
                if (encodedStream != null) {
                    // The buffer is allocated only when no block was ever encoded.
                    if (mp3Buffer == null) {
                        mp3Buffer = new byte[7200];
                    }
                    int bytes = lame.lame_encode_flush(lameFlags, mp3Buffer, 0, mp3Buffer.length);
                    if (bytes > 0) {
                        encodedStream.write(mp3Buffer, 0, bytes);
                    }
                }
                // lame_close runs even when no output stream was opened.
                lame.lame_close(lameFlags);
            }
            if (vorbisDsp != null) {
                // Writing zero frames tells Vorbis the stream has ended, so the blocks still held
                // come out before the state is cleared.
                vorbisDsp.vorbis_analysis_wrote(0);
                writeOggBlocks();
                oggStream.ogg_stream_clear();
                vorbisBlock.vorbis_block_clear();
                vorbisDsp.vorbis_dsp_clear();
                vorbisComment.vorbis_comment_clear();
                vorbisInfo.vorbis_info_clear();
            }
            // This one stream serves both MP3 and Ogg, so it closes after both encoders have
            // flushed.
            if (encodedStream != null) {
                encodedStream.close();
            }
        } catch (IOException e) {
            // An IOException skips the remaining close steps, yet the references below are still
            // cleared, so each close starts from empty state.
            MainService.showToast("Could not finish the recording file: " + e.getMessage());
        }
        wavFile = null;
        lame = null;
        lameFlags = null;
        mp3Buffer = null;
        vorbisDsp = null;
        vorbisBlock = null;
        vorbisInfo = null;
        vorbisComment = null;
        oggStream = null;
        encodedStream = null;
    }

    // 44-byte header: PCM 16-bit, or IEEE float 32-bit
    private byte[] wavHeader() {
        // For 44100 Hz 16-bit mono, the byte rate is 44100 × 1 × 2 = 88200 and the block align is
        // 2.
        int bytesPerSample = floatMode ? 4 : 2;
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size counts everything after its own field: 36 header bytes plus the data.
        header.put("RIFF".getBytes()).putInt((int) (36 + wavDataBytes)).put("WAVE".getBytes());
        header.put("fmt ".getBytes()).putInt(16).putShort((short) (floatMode ? 3 : 1)).putShort((short) channels);
        header.putInt(sampleRate).putInt(sampleRate * channels * bytesPerSample);
        header.putShort((short) (channels * bytesPerSample)).putShort((short) (8 * bytesPerSample));
        header.put("data".getBytes()).putInt((int) wavDataBytes);
        return header.array();
    }

    // === MP3 (16-bit input only; MainService turns 32-bit off for MP3)

    private void openMp3() throws IOException {
        // Each jump3r module is created and wired to its peers before lame_init, since the encoder
        // calls through these links.
        lame = new Lame();
        GainAnalysis gainAnalysis = new GainAnalysis();
        BitStream bitStream = new BitStream();
        Presets presets = new Presets();
        QuantizePVT quantizePVT = new QuantizePVT();
        Quantize quantize = new Quantize();
        VBRTag vbrTag = new VBRTag();
        Version version = new Version();
        ID3Tag id3Tag = new ID3Tag();
        Reservoir reservoir = new Reservoir();
        Takehiro takehiro = new Takehiro();
        MPGLib mpgLib = new MPGLib();
        Interface mpgInterface = new Interface();
        Common common = new Common();
        lame.setModules(gainAnalysis, bitStream, presets, quantizePVT, quantize, vbrTag, version, id3Tag, mpgLib);
        bitStream.setModules(gainAnalysis, mpgLib, version, vbrTag);
        id3Tag.setModules(bitStream, version);
        presets.setModules(lame);
        quantize.setModules(bitStream, reservoir, quantizePVT, takehiro);
        quantizePVT.setModules(takehiro, reservoir, lame.enc.psy);
        reservoir.setModules(bitStream);
        takehiro.setModules(quantizePVT);
        vbrTag.setModules(lame, bitStream, version);
        mpgLib.setModules(mpgInterface, common);
        mpgInterface.setModules(vbrTag, common);

        // lame_init_params checks the flags set below and returns a negative value when they are
        // not supported.
        lameFlags = lame.lame_init();
        lameFlags.num_channels = channels;
        lameFlags.in_samplerate = sampleRate;
        lameFlags.mode = channels == 2 ? MPEGMode.JOINT_STEREO : MPEGMode.MONO;
        lameFlags.brate = PreferenceUtils.getCompressMp3Bitrate(settings);
        lameFlags.quality = PreferenceUtils.getCompressMp3Quality(settings);
        // The stream is written front to back, so no tag frame is kept to be filled in later.
        lameFlags.bWriteVbrTag = false;
        // The tag state is initialised, then automatic ID3 writing is turned off.
        id3Tag.id3tag_init(lameFlags);
        lameFlags.write_id3tag_automatic = false;
        if (lame.lame_init_params(lameFlags) < 0) {
            throw new IOException("MP3 encoder settings not supported");
        }
        encodedStream = new FileOutputStream(outputPath);
    }

    private void writeMp3(short[] shortBuffer, int count) throws IOException {
        // For mono, the first and last channel of a frame are the same sample, so left and right
        // match. Samples are shifted up 16 bits into the int range this encode call takes.
        int frames = count / channels;
        int[] left = new int[frames];
        int[] right = new int[frames];
        for (int i = 0; i < frames; i++) {
            left[i] = shortBuffer[i * channels] << 16;
            right[i] = shortBuffer[i * channels + channels - 1] << 16;
        }
        // A worst-case output size: 448 frames need 448 + 112 + 7200 = 7760 bytes.
        int needed = frames + frames / 4 + 7200;
        if (mp3Buffer == null || mp3Buffer.length < needed) {
            mp3Buffer = new byte[needed];
        }
        // A negative return is an encoder error code and stops the recording through captureLoop.
        int bytes = lame.lame_encode_buffer_int(lameFlags, left, right, frames, mp3Buffer, 0, mp3Buffer.length);
        if (bytes < 0) {
            throw new IOException("MP3 encoder error " + bytes);
        }
        encodedStream.write(mp3Buffer, 0, bytes);
    }

    // === Ogg Vorbis

    private void openOgg() throws IOException {
        vorbisInfo = new Jvorbis_info();
        vorbisInfo.vorbis_info_init();
        // The quality comes from settings; a non-zero return means the encoder cannot handle this
        // rate, channel count or quality.
        if (vorbisInfo.vorbis_encode_init_vbr(channels, sampleRate, PreferenceUtils.getCompressOggQuality(settings)) != 0) {
            vorbisInfo = null;
            throw new IOException("Ogg encoder settings not supported");
        }
        vorbisComment = new Jvorbis_comment();
        vorbisComment.vorbis_comment_init();
        vorbisDsp = new Jvorbis_dsp_state();
        vorbisDsp.vorbis_analysis_init(vorbisInfo);
        vorbisBlock = new Jvorbis_block();
        vorbisDsp.vorbis_block_init(vorbisBlock);
        oggStream = new Jogg_stream_state();
        // The current time, cut to an int, serves as the stream serial number.
        oggStream.ogg_stream_init((int) System.currentTimeMillis());

        encodedStream = new FileOutputStream(outputPath);
        Jogg_packet header = new Jogg_packet();
        Jogg_packet headerComment = new Jogg_packet();
        Jogg_packet headerCode = new Jogg_packet();
        // Vorbis needs its three header packets at the start of the stream, ahead of any audio.
        vorbisDsp.vorbis_analysis_headerout(vorbisComment, header, headerComment, headerCode);
        oggStream.ogg_stream_packetin(header);
        oggStream.ogg_stream_packetin(headerComment);
        oggStream.ogg_stream_packetin(headerCode);
        // The headers end on their own page, so the audio starts on a fresh one.
        Jogg_page page = new Jogg_page();
        while (oggStream.ogg_stream_flush(page) != 0) {
            writeOggPage(page);
        }
    }

    /**
     * Vorbis takes planar floats, so interleaved samples are split into one array per channel.
     */
    private void writeOgg(short[] shortBuffer, float[] floatBuffer, int count) throws IOException {
        int frames = count / channels;
        Jvorbis_pcm pcm = vorbisDsp.vorbis_analysis_buffer(frames);
        for (int c = 0; c < channels; c++) {
            float[] channel = pcm.pcm[c];
            for (int i = 0; i < frames; i++) {
                // 16-bit samples are divided by 32768, which maps them into −1 to just under 1;
                // float samples are copied as they are.
                channel[pcm.pcmret + i] = floatMode ? floatBuffer[i * channels + c] : shortBuffer[i * channels + c] / 32768f;
            }
        }
        // Reporting the frames written lets the encoder form blocks, which writeOggBlocks then
        // drains.
        vorbisDsp.vorbis_analysis_wrote(frames);
        writeOggBlocks();
    }

    /**
     * Drains every finished block into packets and every full page to the file, so only partial
     * data stays buffered.
     */
    private void writeOggBlocks() throws IOException {
        Jogg_packet packet = new Jogg_packet();
        Jogg_page page = new Jogg_page();
        while (vorbisDsp.vorbis_analysis_blockout(vorbisBlock)) {
            vorbisBlock.vorbis_analysis(null);
            vorbisBlock.vorbis_bitrate_addblock();
            while (vorbisDsp.vorbis_bitrate_flushpacket(packet)) {
                oggStream.ogg_stream_packetin(packet);
                while (oggStream.ogg_stream_pageout(page) != 0) {
                    writeOggPage(page);
                }
            }
        }
    }

    /**
     * An Ogg page is its header bytes followed by its body bytes, each taken from its own backing
     * array.
     */
    private void writeOggPage(Jogg_page page) throws IOException {
        encodedStream.write(page.header_base, page.header, page.header_len);
        encodedStream.write(page.body_base, page.body, page.body_len);
    }
}
