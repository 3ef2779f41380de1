/*
 * Plays an audio file in one of two ways: as WAV through an AudioTrack fed by a background thread,
 * or through a MediaPlayer when the WAV path is not taken or fails. playFile first stops whatever
 * is playing, then tries playWavFile and falls back to MediaPlayer. It returns the duration in
 * milliseconds or a negative code. The volatile playing and stopRequested flags are the only link
 * between callers and the feeder thread: stopPlayback raises stopRequested and polls until the
 * thread clears playing. Each path keeps its own callback field and calls it only when playback
 * runs to its end, not when it is stopped.
 */
package com.jalmetec.utilitygenericrecorder;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.os.Process;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

//========================================================================
//
public class AudioPlayer
{
    /**
     * Receives the player whose playback finished. It is called from the feeder thread on the WAV
     * path and from the MediaPlayer completion listener on the fallback path.
     */
    public interface PlaybackCallback
    {
        public void onPlaybackFinished( AudioPlayer player );
    }

    /**
     * Completion callback for the WAV path. It is set only once the AudioTrack is playing, and the
     * feeder thread takes it and clears it when it finishes.
     */
    private PlaybackCallback         playbackCallback = null;

    //===================================================
    // Wav File
    private DurationCalculator wavReader = null;
    /**
     * Created for each WAV playback and set back to null by releaseAudioTrack, either by the
     * feeder thread at the end or by playWavFile when startup fails.
     */
    private AudioTrack audioTrack = null;
    // Playing
    private volatile boolean playing = false; // Conceptually: "Threads are running"
    private volatile boolean stopRequested = false; // Communication to threads
    private Thread playThread = null; // The thread that feeds the AudioTrack

    // Fallback for files that aren't played through the AudioTrack
    private MediaPlayer mediaPlayer = null;
    /**
     * Completion callback for the MediaPlayer path. stopPlayback clears it, so a stopped player
     * reports nothing.
     */
    private PlaybackCallback          completionCallback = null;

    /**
     * Sets playing before any resource is opened, so every early return in playWavFile has to call
     * endPlayback; otherwise awaitThreadFinish would keep polling.
     */
    private void beginPlayback()
    {
        playing = true;
        stopRequested = false;
    }
    /**
     * Clears both flags. The feeder thread calls this as its last state change, and that is what
     * releases a waiting awaitThreadFinish.
     */
    private void endPlayback()
    {
        playing = false;
        stopRequested = false;
    }
    private void requestStop()
    {
        stopRequested = true;
    }
    /**
     * Blocks the caller: it raises stopRequested, then sleeps in 50 ms steps until the feeder
     * thread runs endPlayback. Interrupts are swallowed, so the wait does not end early. It
     * returns at once when nothing is playing.
     */
    private void awaitThreadFinish()
    {
        if( !playing )
            return;

        requestStop();

        while( playing )
        {
            try{ Thread.sleep( 50 ); }
            catch( InterruptedException e ){ }
        }
    }

    /**
     * Tears down the current AudioTrack, if there is one. pause() throws IllegalStateException on
     * a track that is not playing, so that exception is caught on its own, letting flush() and
     * release() still run.
     */
    private void releaseAudioTrack()
    {
        if( audioTrack == null )
            return;

        // Release
        try
        {
            try
            {
                audioTrack.pause();
            }
            catch( IllegalStateException e ) { }

            audioTrack.flush();
            audioTrack.release();
            audioTrack = null;
        }
        catch( Exception e ) {}
    }

    /**
     * Returns the duration in milliseconds on success. The failure codes are -1 for a null or
     * missing file or an I/O error in prepare(), -2 when a MediaPlayer is still held or a setup
     * call throws, and -3 when the MediaPlayer reports a negative duration. A WAV that playWavFile
     * cannot play (it returns -1) falls through to MediaPlayer.
     */
    public long playFile(Context context, String inputFileName, PlaybackCallback _completionCallback)
    {
        // Stops the feeder thread (waiting for it) and any MediaPlayer, so the new playback does
        // not overlap the old one.
        stopPlayback();

        // Only files that canPlayWav accepts take the AudioTrack path. A negative result there
        // counts as failure, and MediaPlayer gets a second try.
        if( DurationCalculator.canPlayWav(context, inputFileName ) )
        {
            long duration = playWavFile(context, inputFileName, _completionCallback );
            if( duration >= 0 )
                return duration;
            // If that fails, fall back to MediaPlayer
        }

        // MediaPlayer
        //===========================================================================================================================================================
        // Try MediaPlayer
        completionCallback = null;

        // stopPlayback has just set mediaPlayer to null, so this guard trips only if another
        // thread started a player in between.
        if( mediaPlayer != null )
            return -2;// Cannot play: playing

        if( inputFileName == null )
            return -1;

        File inputFile
         = new File( inputFileName );
        if( !inputFile.exists() )
            return -1;

        mediaPlayer = new MediaPlayer();

        mediaPlayer.setAudioStreamType( AudioManager.STREAM_MUSIC );

        try
        {
            mediaPlayer.setDataSource(context, Uri.parse("file://" + inputFileName));
        }
        catch( IllegalStateException e )
        {
            e.printStackTrace();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            return -2; // must have released
        }
        catch (IOException e)
        {
            e.printStackTrace();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            return -2; // must have released
        }
        catch (IllegalArgumentException e)
        {
            e.printStackTrace();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            return -2; // must have released
        }
        catch (SecurityException e)
        {
            e.printStackTrace();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            return -2; // must have released
        }

        try
        {
            mediaPlayer.prepare();
        }
        catch (IllegalStateException e)
        {
            e.printStackTrace();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            return -2; // must have released
        }
        catch( IOException e )
        {
            // Unlike the other failures, an I/O error while preparing returns -1, the same code as
            // a missing file.
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            return -1; // must have released
        }

        // A negative duration means the file can't be played
        int duration = mediaPlayer.getDuration();
        if( duration < 0 )
        {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            return -3; // must have released
        }

        try
        {
            mediaPlayer.start();
        }
        catch (IllegalStateException e)
        {
            e.printStackTrace();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            return -2; // must have released
        }

        // Stored only after start() succeeded, so no failed attempt leaves a callback behind.
        completionCallback = _completionCallback;

        // The listener copies and clears the callback first, frees the player, and only then calls
        // back. Because mediaPlayer is already null by then, a callback that calls playFile again
        // gets past the -2 guard.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
        {
            public void onCompletion(MediaPlayer _mp)
            {
                PlaybackCallback tmpCompletionCallback = completionCallback;
                completionCallback = null;

                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;

                if( tmpCompletionCallback != null )
                    tmpCompletionCallback.onPlaybackFinished( AudioPlayer.this );
            }
        });
        return duration;
    }

    /**
     * Sets up WAV playback and returns its duration in ms, or -1 on any failure after undoing what
     * was set up. On success it returns right after starting the feeder thread; playback and
     * cleanup carry on there.
     */
    @TargetApi(23)
    private long playWavFile(Context _context, String inputFileName, PlaybackCallback _completionCallback)
    {
        // A second guard against an old feeder thread; playFile's stopPlayback has normally
        // already waited for it.
        if( playing )
            awaitThreadFinish();

        playbackCallback = null; // Reset

        {
            // From here on playing is true, which is why each failure branch below closes the
            // reader and calls endPlayback.
            beginPlayback();

            wavReader = new DurationCalculator();
            if( !wavReader.load( inputFileName ) )
            {
                wavReader = null;
                endPlayback();
                return -1;
            }

            // 32-bit data is played as float samples; anything else is played as 16-bit shorts.
            final boolean is32Bit = wavReader.is32Bit();

            // 32-bit float playback needs at least Android 6 (API 23)
            if( is32Bit && Build.VERSION.SDK_INT < 23 )
            {
                Toast.makeText(_context, "Cannot play 32-bit WAV files on Android versions below Marshmallow (API 23)", Toast.LENGTH_SHORT).show();

                if( wavReader != null )
                {
                    wavReader.close();
                    wavReader = null;
                }

                endPlayback(); // Returns flags to usual state

                return -1; // Cannot play 32-bit types on API < 23
            }

		    int sampleRate = wavReader.getSampleRate();
		    // A channel count of 1 gives mono; any other count is played as stereo.
		    int channelConfig = (wavReader.getChannelCount() == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO);
		    int audioEncoding = (is32Bit ? AudioFormat.ENCODING_PCM_FLOAT : AudioFormat.ENCODING_PCM_16BIT);

			// Get minimum buffer size for AudioTrack
		    int minimumBufferSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, audioEncoding );
		    if( minimumBufferSize <= 0 )
		    {
	            Toast.makeText(_context, "Could not find a buffer size for AudioTrack", Toast.LENGTH_SHORT).show();

	            if( wavReader != null )
	            {
	                wavReader.close();
	                wavReader = null;
	            }

	            endPlayback(); // Returns flags to usual state

                return -1;
            }

		    // Worked example: a getMinBufferSize of 3530 bytes gives a 7060-byte track buffer and
		    // a 3530-byte read target. For 16-bit stereo (4 bytes per frame) that rounds down to
		    // 882 frames, which is 3528 bytes or 1764 shorts. For float stereo (8 bytes per frame)
		    // it gives 441 frames, which is 3528 bytes or 882 floats. Each read therefore fills
		    // about half the track buffer.
		    int audioTrackMinSize = 2 * minimumBufferSize;
            final int bufferSizeBytes = audioTrackMinSize / 2; // Half of the AudioTrack buffer
            final int sampleSizeBytes = (is32Bit ? 4 : 2) * wavReader.getChannelCount();

            // Round down to whole sample frames
            final int intermediateBufferSizeBytes = (bufferSizeBytes / sampleSizeBytes) * sampleSizeBytes;
            // Both counts come from the same byte size; only the array that matches is32Bit is
            // allocated and used.
            final int sampleSizeShorts = intermediateBufferSizeBytes / 2;
            final int sampleSizeFloats = intermediateBufferSizeBytes / 4;
        
            byte[] tmpBuffer = new byte[ intermediateBufferSizeBytes ];
            final short[] tmpBufferShort = !is32Bit ? new short[ sampleSizeShorts ] : null;
            final float[] tmpBufferFloat = is32Bit ? new float[ sampleSizeFloats ] : null;

            // Buffer allocation
            boolean bufferAllocationError = (is32Bit ? tmpBufferFloat == null : tmpBufferShort == null);
            if( bufferAllocationError )
            {
                Toast.makeText( _context, "Could not allocate buffers for Playing", Toast.LENGTH_SHORT).show(); 

				if( wavReader != null )
				{
            	    wavReader.close();
            	    wavReader = null;
    			}

                endPlayback(); // Returns flags to usual state

			    return -1;	
            }

		    // The duration is computed from the reader's header values before the track is built,
		    // and it is what the method returns on success.
		    long durationMs = DurationCalculator.computeDurationMs( wavReader.getChannelCount(), wavReader.getSampleRate(), is32Bit, wavReader.getDataSize() );

            //==========================================================================================================
		    // Instantiate and activate the AudioTrack (look for constructor errors...)
		    boolean audioTrackInstantiateFailed = false;

            try
			{
		        // The track uses the same rate, channel mask and encoding that getMinBufferSize
		        // was asked about. It runs in stream mode so the feeder thread can keep writing
		        // chunks.
		        audioTrack = new AudioTrack( AudioManager.STREAM_MUSIC, wavReader.getSampleRate(), wavReader.getChannelCount() == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO, (is32Bit ? AudioFormat.ENCODING_PCM_FLOAT : AudioFormat.ENCODING_PCM_16BIT), audioTrackMinSize, AudioTrack.MODE_STREAM);
            }
		    catch( IllegalArgumentException e )
		    {
                audioTrackInstantiateFailed = true;
		    }

		    // play() is tried only on a track that was constructed. A constructor
		    // IllegalArgumentException leads to the else branch with its Toast.
		    if( audioTrack != null && !audioTrackInstantiateFailed )
		    {           
                try
			    {
                    audioTrack.play();
			    }
            	catch( IllegalStateException exceptionIllegalStateExceptionTriggered )
            	{
    		        audioTrack = null;
    				if( wavReader != null )
    				{
                	    wavReader.close();
                	    wavReader = null;
        			}

                    endPlayback(); // Returns flags to usual state

                    return -1; // Could not allocate AudioTrack
            	}

                // The callback is kept only once the track is playing, so earlier failures never
                // report completion.
                playbackCallback = _completionCallback;

			    // Reader and AudioTrack are ready: start the playing thread
                final Context context = _context;

                // Feeder thread: it reads chunks and writes them to the track until end of file or
                // stopRequested, lets the queued tail play, then releases everything. It reports
                // completion only if it was not stopped.
                playThread = new Thread()
                {    
                    // Byte count of the last read; the loop ends when it is zero or negative.
                    int size = 1;

                    public void run()
                    {
				        // Audio priority lowers the chance of underruns while writing.
				        Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);

                        final PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                        // A partial wake lock keeps the CPU running with the screen off; it is
                        // released during cleanup at the end of the thread.
                        final PowerManager.WakeLock wakeLock = powerManager.newWakeLock( PowerManager.PARTIAL_WAKE_LOCK, "wakelock:UtilityPlay" ); 
                        if( wakeLock != null )
                            wakeLock.acquire();

						int readShortCount = 0;
						int readFloatCount = 0;
						long samplesWritten = 0;

                        // The flag is checked once per chunk, so a stop takes effect after at most
                        // one more read and write.
                        while( !stopRequested )
                        {
                            if( !is32Bit )
                            {
							    // The reader fills the short or float array, using tmpBuffer as
							    // raw byte space. Its return is a count of values, not frames.
							    readShortCount = wavReader.readShorts( tmpBufferShort, sampleSizeShorts, tmpBuffer );
							    size = 2 * readShortCount;
						    }
						    else
						    {
							    readFloatCount = wavReader.readFloats( tmpBufferFloat, sampleSizeFloats, tmpBuffer );
							    size = 4 * readFloatCount;
						    }

                            // Zero or negative size means the end of the file
                            if( size <= 0 )
                                break;

							// === Write to the AudioTrack
							if( !is32Bit )
								samplesWritten += Math.max( 0, audioTrack.write(tmpBufferShort, 0, readShortCount) );
							else
							{
								// Write results are counts of values written; Math.max drops
								// negative error codes so they do not lower the total.
								samplesWritten += Math.max( 0, audioTrack.write(tmpBufferFloat, 0, readFloatCount, AudioTrack.WRITE_BLOCKING) );
							}
						    // ===
                        } // while

                        // Let the buffered tail play out before the track is released: in stream mode
                        // stop() plays what is queued, and the head position then reads 0
                        long tailEndMs = System.currentTimeMillis() + ( samplesWritten / wavReader.getChannelCount() - (audioTrack.getPlaybackHeadPosition() & 0xFFFFFFFFL) ) * 1000L / wavReader.getSampleRate();
                        // Example: 88200 stereo shorts are 44100 frames. With the head at 40000
                        // frames and a rate of 44100 Hz, the tail is 4100 × 1000 / 44100 = 92 ms.
                        // The mask reads the head position as unsigned. On a stop request, stop()
                        // and the wait are skipped and the track is torn down directly.
                        if( !stopRequested )
                            audioTrack.stop();
                        // Sleeps in 10 ms steps until the tail has played; a stop request cuts the
                        // wait short.
                        while( !stopRequested && System.currentTimeMillis() < tailEndMs )
                        {
                            try{ Thread.sleep( 10 ); }
                            catch( InterruptedException e ){ }
                        }

                        // True when playback reached the end of the file
                        boolean entitlement = !stopRequested;
                        
                        {
                            // Cleared before endPlayback, so by the time a waiting stopPlayback
                            // returns, the thread field is already null.
                            playThread = null;

    				        releaseAudioTrack();
				            
				            // === Other cleanup
				            if( wavReader != null )
				            {
                			    wavReader.close();
                			    wavReader = null;
                			}

                            // endPlayback runs before the callback, so a callback that calls
                            // playFile does not end up waiting on its own thread in
                            // awaitThreadFinish.
                            endPlayback(); // Returns flags to usual state

                            if( wakeLock != null )
                                wakeLock.release();
                            
                            if( entitlement )
                            {
                                PlaybackCallback tmpCompletionCallback = playbackCallback;
                                playbackCallback = null;

                                if( tmpCompletionCallback != null )
                                    tmpCompletionCallback.onPlaybackFinished( AudioPlayer.this );
                            }
                            else
                            {
                                playbackCallback = null;
                            }
                        }

                        return;
                    } // run()
                }; // thread 


                boolean threadInstantiateFailed = false;
                try
                {
                    // start() throws IllegalThreadStateException only for a thread that was
                    // already started; that branch undoes the setup and returns -1.
                    playThread.start();
                }
                catch( IllegalThreadStateException e )
                {
                    threadInstantiateFailed = true;
                }

                if( threadInstantiateFailed )
                {
                    playThread = null;

                    releaseAudioTrack();

			        // === Other cleanup
    			    if( wavReader != null )
			        {
                	    wavReader.close();
                	    wavReader = null;
    		        }

                    endPlayback(); // Returns flags to usual state

                    playbackCallback = null;

                    return -1; // Could not start the thread
                }

			    // Instantiation of thread succeeded, begin Playing

            }
            else
            {
                // Reached when the AudioTrack constructor threw or left the field null.
                Toast.makeText( _context, "Could not allocate AudioTrack", Toast.LENGTH_SHORT).show(); 

                audioTrack = null;
				if( wavReader != null )
				{
            	    wavReader.close();
            	    wavReader = null;
    			}

                endPlayback(); // Returns flags to usual state

                return -1; // Could not allocate AudioTrack
            }
					   
		    // AudioTrack and playing thread successfully started - otherwise we would have returned earlier...
		    return durationMs; 

        }
    }

    /**
     * Ends the WAV path by waiting for the feeder thread to finish its cleanup, which blocks the
     * caller, and ends the MediaPlayer path by stopping and releasing the player. The callback of
     * a stopped playback is not called.
     */
    public void stopPlayback()
    {
        if( playing )
            awaitThreadFinish();

        if( mediaPlayer != null )
        {
            completionCallback = null; // Forget completion updates

            // stop() can throw IllegalStateException in some player states; it is ignored so that
            // reset() and release() still run.
            try{ mediaPlayer.stop(); }
            catch( IllegalStateException e ){ }

            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;

            completionCallback = null;
            return;
        }

    }
}
