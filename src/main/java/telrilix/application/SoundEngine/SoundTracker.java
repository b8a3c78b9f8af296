/*
 * Renders note and sample patterns into stereo 16-bit 44100 Hz wave files under the temp folder
 * and plays them on a looping MediaPlayer. It also records the microphone to a wave file and
 * reports playback position, oscilloscope bytes and render progress. Generate takes each enabled
 * track's references from the static Track.m_references and renders each distinct pattern once, or
 * reuses its cached temp file. It runs the result through the track's FX module and adds it into
 * the output at every reference position; play(Track[]) then hands that file to mPlayer.
 * Long-running loops share volatile flags (isGenerating, isRecording, StoppedFinished) with
 * callers on other threads, so Stop and StopRecording only clear flags that those loops poll.
 * Timeline units become sample counts through factors of Tempo * 32: times 4 for one channel of a
 * pattern width, or 8 for interleaved left/right data.
 */
package telrilix.application.SoundEngine;

import ZenteRel.StopException;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

import telrilix.application.Application;
import telrilix.application.Conversions.WaveFormat;
import telrilix.application.MidiArea;
import telrilix.application.helptools.CacheIntegerArray;
import telrilix.application.helptools.FolderHandler;

/**
 * Owns two players: mPlayer plays generated output and filePlayer plays any file path. ReleaseAll
 * frees both, so it must be the last call made on an instance.
 */
public class SoundTracker
{

    /**
     * Static, so every instance and every size calculation shares one tempo. Sample patterns
     * divide their width by Tempo / 10, which makes 10 the tempo at which sample widths are left
     * unscaled.
     */
    public static float Tempo = 10;
    public MediaPlayer mPlayer = new MediaPlayer();
    public MediaPlayer filePlayer = new MediaPlayer();
    /**
     * Stays null if the constructor cannot open the oscstat file. Otherwise each successful play
     * rewrites it, and GetOsc reads it.
     */
    OscilloscopeFileHandler m_osc;
    /**
     * Frames per channel of the file most recently created or generated. GetPosition maps playback
     * progress onto this range.
     */
    public int m_musicLength;
    /**
     * Updated only inside GetOsc. GetPosition reads these cached values instead of asking the
     * player itself.
     */
    public int PlayingDuration = 0, PlayingCurrent = 0; //in ms
    /**
     * Volatile, so a flag cleared by Stop or StopRecording on one thread is seen by the render or
     * record loop running on another.
     */
    public volatile boolean isPlaying = false, isRecording = false;
    /**
     * Null when no recording is running. During recording it holds a small byte preview, rebuilt
     * from the capture buffer every 258 samples.
     */
    byte[] recordView = null;
    /**
     * Goes false in StopRecording and back to true only when record() has written the wave file or
     * failed, so a caller can poll it to learn when the file is ready.
     */
    public volatile boolean StoppedFinished = true;
    public boolean m_forceStopped = false;
    public volatile boolean isGenerating = false;
    
    /**
     * TotalCalcTime starts at 100 so that a read before the first Generate does not divide by
     * zero. Generate resets both counters and recounts the work.
     */
    private int TotalCalcTime = 100,CurrentCalcTime = 0;

    public SoundTracker()
    {
        try {
            // The handler file sits under the temp folder next to the generated wave files, so
            // they share one location.
            m_osc = new OscilloscopeFileHandler(FolderHandler.StartupPath + ".temp/oscstat");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Tries every combination of sample rate, encoding and channel mask in array order, and
     * returns the first AudioRecord that reaches STATE_INITIALIZED. When 8000 Hz 8-bit mono works,
     * that is the one returned. Failed attempts are released and their exceptions ignored. Returns
     * null if nothing initialises, and the caller then owns the returned recorder and must release
     * it.
     */
    public AudioRecord findAudioRecord()
    {
        for (int rate : mSampleRates)
        {
            for (short audioFormat : mEncoding)
            {
                for (short channelConfig : mChannelConfig)
                {
                    try
                    {
                        int bufferSize = AudioRecord.getMinBufferSize(rate, channelConfig, audioFormat);

                        // getMinBufferSize reports unsupported combinations as ERROR_BAD_VALUE, so
                        // those are skipped without building a recorder.
                        if (bufferSize != AudioRecord.ERROR_BAD_VALUE)
                        {
                            // check if we can instantiate and have a success
                            AudioRecord recorder = new AudioRecord(MediaRecorder.AudioSource.DEFAULT, rate, channelConfig, audioFormat, bufferSize);

                            if (recorder.getState() == AudioRecord.STATE_INITIALIZED)
                                return recorder;
                            // A recorder that did not initialise still holds native resources, so
                            // it is released before the next combination is tried.
                            recorder.release();
                        }
                    } catch (Exception e)
                    {
                    }
                }
            }
        }
        return null;
    }

    /**
     * Candidate rates run from 8000 Hz upward. The first supported one wins, so lower rates are
     * preferred.
     */
    private static int[] mSampleRates = new int[]{8000,11025,16000, 22050,32000,44056,44100,47250,48000,50000,50400,88200,96000,176400,192000, 352800,2822400,5644800 };
    private static short[] mEncoding = new short[]{AudioFormat.ENCODING_PCM_8BIT, AudioFormat.ENCODING_PCM_16BIT};
    /**
     * Lists both the CHANNEL_IN constants and the older CHANNEL_CONFIGURATION constants, so
     * devices that accept only one form still match. The values are narrowed to short to fit the
     * array type.
     */
    private static short[] mChannelConfig = new short[] {AudioFormat.CHANNEL_IN_MONO, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.CHANNEL_CONFIGURATION_STEREO};

    /**
     * Blocks until StopRecording clears isRecording, so it must run off the UI thread. Raw samples
     * go to a temp file named after recordFile, and after the loop they are copied behind a wave
     * header into the fixed file "__Recorded". It always records mono at 44100 Hz, 16 bits, from
     * the MIC source, and ignores findAudioRecord.
     */
    public void record(String recordFile)
    {
        int frequency = 44100;
        int channelConfiguration = AudioFormat.CHANNEL_IN_MONO;
        int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;

        String
                TempFile = FolderHandler.StartupPath + ".temp/" + recordFile;
        File file = new File(TempFile);

        // Starting from a fresh file means stale audio from an earlier take cannot remain after a
        // shorter recording.
        if (file.exists())
            file.delete();

        try
        {
            file.createNewFile();
        } catch (IOException e)
        {
            // Thrown outside the try below, so it reaches the caller and StoppedFinished is not
            // set.
            throw new IllegalStateException("Failed to create "
                    + file.toString());
        }

        try
        {
            OutputStream os = new FileOutputStream(file);
            BufferedOutputStream bos = new BufferedOutputStream(os);
            DataOutputStream dos = new DataOutputStream(bos);

            // Twice the minimum buffer gives the recorder headroom between reads.
            int bufferSize = AudioRecord.getMinBufferSize(frequency,
                    channelConfiguration, audioEncoding) * 2;

            AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, frequency,
                    channelConfiguration, audioEncoding, bufferSize);

            audioRecord.getState();

            short[] buffer = new short[bufferSize];

            audioRecord.startRecording();


            // A non-null empty array is set before isRecording turns true, so GetRecordingView has
            // an object to lock on from the moment recording starts.
            recordView = new byte[0];
            isRecording = true;
            int viewCount = 0;

            while (isRecording)//make file
            {
                // Blocks until samples arrive. A negative error result leaves the inner loop with
                // nothing to write, and the outer loop just reads again.
                int bufferReadResult = audioRecord.read(buffer, 0,
                        bufferSize);

                for (int i = 0; i < bufferReadResult; i++)
                {

                    // Each mono sample is written twice, once for the left channel and once for
                    // the right. This makes the raw file interleaved stereo to match the 2-channel
                    // header, which counts 4 bytes per frame.
                    dos.write(WaveFormat.ConvertToBytes(buffer[i]));

                    dos.write(WaveFormat.ConvertToBytes(buffer[i]));

                    //update short view
                    viewCount++;

                    // viewCount passes 257 on the 258th sample, so the preview is refreshed at
                    // that rate and not on every sample.
                    if (viewCount > 257)
                    {
                        synchronized (recordView)
                        {
                            viewCount = 0;
                            recordView = new byte[227];
                            // The preview takes every eighth short of the current buffer, up to
                            // 227 entries. It stops early once the index passes the buffer length,
                            // so a small buffer leaves the tail of the preview at zero.
                            for (int x = 0; x < recordView.length; x++)
                            {

                                if (x * 8 > buffer.length)
                                    break;

                                // Dividing by 256 keeps the high byte of the 16-bit sample. For
                                // example, 12800 becomes 50 and -32768 becomes -128, which fits a
                                // signed byte.
                                recordView[x] = (byte) (buffer[x * 8] / 256);
                            }
                        }
                    }
                }
            }

            // Cleared before the file work starts, so a preview reader can see that capture is
            // over.
            recordView = null;
            audioRecord.stop();
            // Closing the DataOutputStream flushes the BufferedOutputStream. Without this, the
            // FileInputStream below could read a file missing its last bytes.
            dos.close();
            audioRecord.release();

            //wave file
            String inputAudio = FolderHandler.StartupPath + ".temp/" + "__Recorded";
            FileInputStream tempFileReader = new FileInputStream(TempFile);

            // available() stands in for the file length here, so the whole raw file is read in one
            // buffer. A very long take can fail with OutOfMemoryError, which is caught below.
            byte[] waveBuffer = new byte[tempFileReader.available()]; //Convert for wave

            WaveFormat wav = new WaveFormat(inputAudio);
            // The frame count is bytes / 4 (two channels of two bytes each). One second of audio
            // is 44100 × 4 = 176400 bytes, which gives 44100 frames.
            wav.CreateWaveFile(2, 16, 44100, waveBuffer.length / 4);

            //Write to Wave file
            tempFileReader.read(waveBuffer);
            tempFileReader.close();
            wav.Write(waveBuffer, 0, waveBuffer.length);
            wav.Close();

        } catch (Exception e)
        {
            // Failure shows a dialog and clears isRecording. Control then still falls through to
            // StoppedFinished = true, so a waiting poller is released.
            _errorMessage();
            isRecording = false;
            e.printStackTrace();
        }catch (OutOfMemoryError e)
        {
            _errorMessage("Error OutOfMemoryError!");
            isRecording = false;
            e.printStackTrace();
        }

        // Reached on success and on caught errors, so StoppedFinished turning true tells a poller
        // the wave file is done.
        StoppedFinished = true;
    }


    /**
     * Returns the live preview array itself, not a copy. The recording loop replaces it with a new
     * array on each refresh, so a returned array is not rewritten afterwards.
     */
    public byte[] GetRecordingView()
    {
        synchronized (recordView)
        {
            return recordView;
        }
    }


    /**
     * Only signals the loop. record() finishes its current read, writes the wave file, then sets
     * StoppedFinished.
     */
    public void StopRecording()
    {

        isRecording = false;
        StoppedFinished = false;
    }


    /**
     * Renders the note list held by the main MIDI area, using the reference's track and FX module,
     * into the Test_generated file, then starts looping playback. Returns true once playback has
     * started. Returns false when the track is disabled, when generation was cancelled, or on any
     * caught error.
     */
    public boolean play(Reference ref)
    {
        try
        {

            isGenerating = true;

            String fileName;

            // A disabled track skips everything and reaches the final false without writing a
            // file.
            if (ref.RefTrack.Enable)
            {

                fileName = FolderHandler.StartupPath + ".temp/Test_generated";


                File wavefile = new File(fileName);

                if (wavefile.exists())
                    wavefile.delete();

                WaveFormat wav = new WaveFormat(fileName);

                // A marker value of -1 means unset. Both markers must be set for the range to
                // replace the prepared width.
                int starter = Application.This.m_panel.midiArea.Starter_position;
                int ender = Application.This.m_panel.midiArea.Ender_position;

                // Frames per channel are _prepareWidth * 4 * Tempo * 32, so width 2 at Tempo 10
                // gives 2560. With both markers set the value is (ender - starter) * Tempo * 32
                // instead, so 16 units give 5120.
                int pWidth = (int) (ref._prepareWidth * (4 * Tempo * 32));

                if(starter != -1 && ender != -1)
                {
                    pWidth = (int) ((ender - starter) * (1 * Tempo * 32));

                    m_musicLength = pWidth;
                }else{
                    // Either way m_musicLength equals the per-channel array size, so GetPosition
                    // scales against the length actually rendered.
                    m_musicLength = pWidth;
                }

                wav.CreateWaveFile(2, 16, 44100,  m_musicLength);

                int[] patternSound_l;
                int[] patternSound_r;
                int[] mPart;
                FXModule fx = null;

                //Get fxModule
                if (ref.RefTrack.FXModuleID > -1) {
                    fx = Application.This.m_panel.midiArea.m_FXModules[ref.RefTrack.FXModuleID];
                }



                patternSound_l = new int[pWidth];
                patternSound_r = new int[pWidth];
                // Passing the markers makes CalculateNotes keep only notes with Start in [starter,
                // ender) and shift them left by starter. A note at the starter position then lands
                // near index 0.
                CalculateNotes(patternSound_l, patternSound_r, Application.This.m_panel.midiArea.m_notes, ref.RefTrack, fx, (int) Tempo, starter, ender);

                // Holds interleaved stereo, so it is twice the length of one channel.
                mPart = new int[pWidth * 2];

                // isGenerating is checked between the costly stages, so a Stop from another thread
                // stops work at the next check instead of finishing the render.
                if(isGenerating) {
                    // Attack 0 is raised to 1, so the envelope reaches full gain on the first
                    // sample. Release 0 is never entered, because i never exceeds length. The
                    // right channel is non-null, so left samples land on even indices and right
                    // samples on odd ones.
                    mPart = MergeSoundDataStereo(
                        mPart  /*Target*/,
                        patternSound_l/*ToMergeLeft*/,
                        patternSound_r /*ToMergeRight*/,
                        0/*StartIndex*/,
                        mPart.length/*Length*/,
                        false/*Looping*/,
                        1f /*volyme*/,
                        0/*TimeToStop*/,
                        0,0,0,0);



                    patternSound_l = null;
                    patternSound_r = null;
                    // The per-channel arrays are dropped before effects run, so both copies are
                    // not held alongside the stereo buffer and the effect output.
                    System.gc();

                    if(isGenerating) {
                        mPart = fx.CalculateEffects(mPart, false);
                        float fxVolyme = fx.GetVolymeWidthOffset();
                        // The FX module's volume offset is applied after its effects, scaling the
                        // processed signal.
                        mPart = SoundFunctions.Volyme(mPart, fxVolyme);

                        //Write to file
                        wav.Merge(mPart, 0, mPart.length);
                        wav.Close();

                        //copy count osc file to .temp
                        m_osc.WriteFile(wav.GetFileName());

                        // setDataSource only works on a player in its idle state. Stop and
                        // StopFile reset the players so they can be given a new source.
                        mPlayer.setDataSource(wav.GetFileName());
                    }
                }

                if(isGenerating)
                {
                    m_forceStopped = true;
                    mPlayer.prepare();
                    // Playback loops, so it continues until Stop is called.
                    mPlayer.setLooping(true);

                    mPlayer.start();

                    isPlaying = true;
                    isGenerating = false;
                    return true;
                }else{
                    // The cancelled path closes the partial file, tells the MIDI area to stop and
                    // re-enables the panel buttons before returning false.
                    isGenerating = false;
                    wav.Close();
                    _stopPlay();
                    Application.This.m_panel.EnableAllButtons();
                    return false;
                }


            }

        }catch (IllegalArgumentException e)
        {
            // The handlers are identical: each shows a dialog and stops the MIDI area. Execution
            // then falls to the shared isGenerating reset and false return.
            _errorMessage();
            _stopPlay();
            e.printStackTrace();
        }catch (IllegalStateException e)
        {
            _errorMessage();
            _stopPlay();
            e.printStackTrace();
        }catch (IOException e)
        {
            _errorMessage();
            _stopPlay();
            e.printStackTrace();
        }catch (Exception e)
        {
            _errorMessage();
            _stopPlay();
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            _errorMessage("Error OutOfMemoryError!");
            _stopPlay();
            e.printStackTrace();
        }

        isGenerating = false;
        return false;
    }

    /**
     * Generates the full arrangement into Test_generated and plays it on a loop. A null result
     * from Generate, meaning it was cancelled or failed, returns false without showing a dialog.
     */
    public boolean play(Track[] tracks)
    {
        try
        {
            // Generate catches its own Exceptions and returns null. Errors such as
            // OutOfMemoryError are not caught there, so they come up to the handler below.
            WaveFormat wav = Generate(tracks, FolderHandler.StartupPath + ".temp/Test_generated");

            if(wav != null)
            {
                //copy count osc file to .temp
                m_osc.WriteFile(wav.GetFileName());

                // The oscilloscope data must be written before playback starts, so that GetOsc has
                // data for the new file.
                mPlayer.setDataSource(wav.GetFileName());
                mPlayer.prepare();
                mPlayer.setLooping(true);
                mPlayer.start();
                isPlaying = true;
                return true;
            }

        }catch (StopException e)
        {
            _errorMessage("Stoped by user!");
            _stopPlay();
        } catch (IOException e) {
            _errorMessage();
            _stopPlay();
            e.printStackTrace();
        }catch (IllegalArgumentException e)
        {
            _errorMessage();
            _stopPlay();
            e.printStackTrace();
        }catch (IllegalStateException e)
        {
            _errorMessage();
            _stopPlay();
            e.printStackTrace();
        }
        catch (Exception e)
        {
            _errorMessage();
            _stopPlay();
            e.printStackTrace();
        }catch (OutOfMemoryError e) {
            _errorMessage("Error OutOfMemoryError!");
            _stopPlay();
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Clearing isGenerating makes any running render loop stop at its next check, and the MIDI
     * area is then told to stop.
     */
    private void _stopPlay()
    {
        isGenerating = false;
        Application.This.m_panel.midiArea.StaticStop(true);
    }

    /**
     * Uses the separate filePlayer, so a file can be previewed without disturbing mPlayer. A
     * failure resets the player through StopFile so the next call can set a new source.
     */
    public void PlayFile(String filename)
    {
        try
        {


            filePlayer.setDataSource(filename);
            filePlayer.prepare();
            filePlayer.setLooping(true);
            filePlayer.start();


        } catch (IOException e)
        {
            _errorMessage();
            StopFile();
            e.printStackTrace();
        }catch (IllegalArgumentException e)
        {
            _errorMessage();
            StopFile();
            e.printStackTrace();
        }catch (IllegalStateException e)
        {
            _errorMessage();
            StopFile();
            e.printStackTrace();
        }catch (OutOfMemoryError e)
        {
            _errorMessage("Error OutOfMemoryError!");
            StopFile();
            e.printStackTrace();
        }

    }

    /**
     * reset after stop returns the player to the idle state, which PlayFile needs before it can
     * call setDataSource again.
     */
    public void StopFile()
    {

        filePlayer.stop();
        filePlayer.reset();

    }

    /**
     * Runs two passes over the enabled tracks: the first counts progress steps and the second
     * renders. Returns the closed WaveFormat, or null if the user cancelled or a caught Exception
     * occurred. Each distinct pattern is rendered once per track and stored in a temp file. Later
     * calls reuse that file while the pattern remains in the track's m_patternsWithCachedRender.
     */
    public WaveFormat Generate(Track[] tracks, String outputFile) throws StopException
    {
        m_forceStopped = false;
        isGenerating = true;

        try
        {
            //Count the work steps for the progress display
            TotalCalcTime = 0;
            CurrentCalcTime = 0;

            for(Track track : tracks)
            {
                if(track.Enable) {

                    ArrayList<Reference> referencesPerTrack = new ArrayList<Reference>();

                    // Every reference in the app lives in the static Track.m_references.
                    // References are matched to this track by TrackPosition, not by object
                    // identity.
                    for (Reference ref : Track.m_references)
                    {
                        if(ref.RefTrack.TrackPosition == track.TrackPosition)
                        {
                            referencesPerTrack.add(ref);
                            TotalCalcTime++;
                        }
                    }

                    ArrayList<Pattern> uniquePatternFromReferences = new ArrayList<Pattern>();

                    for(Reference ref : referencesPerTrack)
                    {
                        Pattern pat = ref.RefPattern;
                        // contains compares patterns with equals, so equal patterns are counted
                        // once per track.
                        if (!uniquePatternFromReferences.contains(pat)) {
                            uniquePatternFromReferences.add(pat);
                            TotalCalcTime++;
                        }
                    }

                    
                    
                    for(Pattern pat : uniquePatternFromReferences) {

                        for (Reference ref : referencesPerTrack) {

                            if (ref.RefPattern.equals(pat))
                            {
                                TotalCalcTime++;
                            }

                        }

                    }
                }
            }
            

            //STARTER AND ENDER

            MidiArea m = Application.This.m_panel.midiArea;

            int lastRefPositionNLength = 0;
            int startPosition = 0;

            // Without both markers the range runs from 0 to the furthest reference end on any enabled
            // track, taken from Track.m_references rather than the tracks argument. Sample pattern
            // widths are scaled by 10 / Tempo first, so at Tempo 20 a width of 8 counts as 4.
            if(m.Starter_position == -1 || m.Ender_position == -1)
            {
                for(Reference ref : Track.m_references)
                {
                    if (ref.RefTrack.Enable) {

                        if (ref.RefPattern.PatternType == 0) { //notes pattern

                            if (lastRefPositionNLength < ref.Start + ref.Width)
                                lastRefPositionNLength = ref.Start + ref.Width;

                        } else if (ref.RefPattern.PatternType == 1) { //sample pattern



                            // With Tempo 20, a sample reference of Width 8 passes 4 to
                            // AutoPadOutPatterns before its end is compared.
                            if (lastRefPositionNLength < ref.Start + m.AutoPadOutPatterns(ref.Width / (Tempo / 10))) {
                                lastRefPositionNLength = ref.Start + m.AutoPadOutPatterns(ref.Width / (Tempo / 10));
                            }
                        }


                    }
                }
            }else {

                // With both markers set, the output covers only the marked span, and every
                // reference offset is taken relative to Starter_position.
                lastRefPositionNLength = m.Ender_position;
                startPosition = m.Starter_position;

            }

            //Create new file

            File wavefile = new File(outputFile);

            if (wavefile.exists())
                wavefile.delete();

            WaveFormat wav = new WaveFormat(outputFile);

            // Frames per channel are span × 4 × Tempo × 32. A span of 16 at Tempo 10 gives 16 ×
            // 1280 = 20480 frames.
            m_musicLength = (int) ((lastRefPositionNLength - startPosition) * (4 * Tempo * 32));

            wav.CreateWaveFile(2, 16, 44100,  m_musicLength );

//TRACK SELECT -> MUTE-SOLO SELECT -> UNIQUE PATTERNS SELECT -> TO CREATE SELECT (rendering with effects)
//                    ++++ CHECK -> ADD / MERGE TO FILE
            for(Track track : tracks)
            {
                if(track.Enable) {

                    // Cancellation is checked once per track and again per pattern. Both checks
                    // re-enable the buttons and return null without closing the wave file.
                    if(!isGenerating) {
                        m_forceStopped = true;
                        Application.This.m_panel.EnableAllButtons();
                        return null;
                    }


                    //Get fxModule
                    FXModule fx = null;

                    if (track.FXModuleID > -1) {
                        fx = Application.This.m_panel.midiArea.m_FXModules[track.FXModuleID];

                    }

                    //Logic

                    ArrayList<Reference> referencesPerTrack = new ArrayList<Reference>();

                    for (Reference ref : Track.m_references)
                    {
                        if(ref.RefTrack.TrackPosition == track.TrackPosition)
                        {
                            referencesPerTrack.add(ref);
                            CurrentCalcTime++;
                        }
                    }

                    ArrayList<Pattern> uniquePatternFromReferences = new ArrayList<Pattern>();

                    for(Reference ref : referencesPerTrack)
                    {
                        Pattern pat = ref.RefPattern;
                        if(!uniquePatternFromReferences.contains(pat)) {
                            uniquePatternFromReferences.add(pat);
                            CurrentCalcTime++;
                        }
                    }

                    for(Pattern pat : uniquePatternFromReferences)
                    {
                        if(!isGenerating) {
                            m_forceStopped = true;
                            Application.This.m_panel.EnableAllButtons();
                            return null;
                        }

                        // When either marker is set, a pattern with no reference overlapping the
                        // markers is skipped entirely, so it gets no render and no cache file.
                        if(!_patternExistInMarkers(pat) && (m.Starter_position != -1 || m.Ender_position != -1))
                        {
                            continue;
                        }

                        // The cache file is keyed only by track name and pattern name inside the
                        // temp folder.
                        String tempfile = FolderHandler.StartupPath + ".temp/temp_" + track.TrackName + "_" + pat.Name;

                        File f = new File(tempfile);

                        // The cache is used only when the pattern is listed as cached and its file
                        // still exists. A deleted temp file therefore causes a fresh render.
                        if(track.m_patternsWithCachedRender.contains(pat) && f.exists()) {

                                TempWaveFile temp = new TempWaveFile(tempfile);

                                int[] mPart = temp.GetSound();

                                for (Reference ref : referencesPerTrack) {
                                    // A reference is merged only if it overlaps [startPosition,
                                    // lastRefPositionNLength). With a range of 4 to 12, a
                                    // reference at Start 10 with Width 6 is merged, and one at
                                    // Start 12 is not.
                                    if (ref.RefPattern.equals(pat) && ref.Start +ref.Width > startPosition && ref.Start < lastRefPositionNLength) {
                                        CurrentCalcTime++;
                                        int length = mPart.length;

                                        // Dividing by 8 × Tempo × 32 turns the interleaved length
                                        // back into timeline units. At Tempo 10 the factor is
                                        // 2560. A 25600-sample render at Start 8 reaches 18, which
                                        // is at or past an end of 12, so length is cut to (12 − 8)
                                        // × 2560 = 10240.
                                        if(ref.Start + length / (8 * Tempo * 32 * 1) >= lastRefPositionNLength)
                                        {
                                            length = (int) (lastRefPositionNLength * (8 * Tempo * 32 * 1) - ref.Start * (8 * Tempo * 32 * 1));
                                        }
                                        // The write offset uses twice the interleaved factor. At
                                        // Tempo 10, a reference at Start 3 with startPosition 0
                                        // passes 3 × 5120 = 15360.
                                        wav.Merge(mPart, (int) ((ref.Start - startPosition) * (8 * Tempo * 32 * 2)), length);

                                        // Stores the full rendered length, not the clipped one, so
                                        // the reference keeps its natural sound length.
                                        ref.refGeneratedSoundLength = mPart.length;

                                    }
                                }

                        }else{

                            Application.This.m_panel.RenderFromAnotherThread();

                            int[] patternSound_l;
                            int[] patternSound_r;
                            int[] mPart;

                            patternSound_l = null;
                            patternSound_r  = null;
                            mPart = null;

                            // A long release (over 8) gives note patterns 64 extra units so late
                            // tails are not cut off. At Tempo 10, width 16 gives (16 + 64) × 1280
                            // = 102400 samples per channel, and the stereo buffer is twice that.
                            if (track.Release > 8) {
                                if (pat.PatternType == 0) {
                                    //+64 because the long release of the last notes lapses over the end of the pattern width
                                    patternSound_l = new int[(int) ((pat.OriginalWidth + 64) * (4 * Tempo * 32))];
                                    patternSound_r = new int[(int) ((pat.OriginalWidth + 64) * (4 * Tempo * 32))];
                                    mPart = new int[(int) ((pat.OriginalWidth + 64) * (8 * Tempo * 32))]; //Multiply total size comine Left and right.
                                } else if (pat.PatternType == 1) {
                                    patternSound_l = new int[(int) (pat.OriginalWidth * (4 * Tempo * 32))];
                                    patternSound_r = new int[(int) (pat.OriginalWidth * (4 * Tempo * 32))];

                                    // For sample patterns, only the stereo buffer is scaled by 10
                                    // / Tempo. The per-channel arrays keep the unscaled width, and
                                    // the merge stops at whichever buffer runs out first.
                                    mPart = new int[(int) ((pat.OriginalWidth / (Tempo / 10)) * (8 * Tempo * 32))]; //Multiply total size comine Left and right.
                                }
                            } else {
                                if (pat.PatternType == 0) {
                                    //+1 because release of the last notes lapse over the end of the pattern width
                                    patternSound_l = new int[(int) ((pat.OriginalWidth + 1) * (4 * Tempo * 32))];
                                    patternSound_r = new int[(int) ((pat.OriginalWidth + 1) * (4 * Tempo * 32))];
                                    // The channel arrays get one spare unit of release room, but
                                    // the stereo buffer covers only OriginalWidth. At width 16 and
                                    // Tempo 10, 21760 samples per channel feed a 40960-slot buffer
                                    // (20480 frames), and the spare unit is dropped at the merge.
                                    mPart = new int[(int) ((pat.OriginalWidth) * (8 * Tempo * 32))]; //Multiply total size comine Left and right.
                                } else if (pat.PatternType == 1) {

                                    // The same 10 / Tempo scaling and AutoPadOutPatterns padding
                                    // are used when the timeline end is computed, so the buffer
                                    // matches the span reserved for the reference.
                                    float widthPadded = Application.This.m_panel.midiArea.AutoPadOutPatterns(pat.OriginalWidth / (Tempo / 10));

                                    patternSound_l = new int[(int) ((4 * Tempo * 32) * widthPadded)];
                                    patternSound_r = new int[(int) ((4 * Tempo * 32) * widthPadded)];

                                    mPart = new int[(int) ((8 * Tempo * 32) * widthPadded)]; //Multiply total size comine Left and right.
                                }
                            }


                            //Calculate Patterns
                            if (pat.PatternType == 0){
                                // Called without markers, so every note in the pattern is rendered
                                // at its own position from the pattern's start.
                                CalculateNotes(patternSound_l, patternSound_r, pat.m_notes, track, fx, (int)Tempo);
                            }else if (pat.PatternType == 1) {

                                if(pat.AudioFile != null) {

                                    //Calculate sample here
                                    SoundInfo si = new SoundInfo();
                                    SoundFile soundFile;

                                    soundFile = new SoundFile(pat.AudioFile);
                                    soundFile.Generate();
                                    si.SetSound(soundFile, 1, -1, false);

                                    //Copy info
                                    for (int i = 0; i < patternSound_l.length; i++) {

                                        if (i >= si.SoundDataShort_left.length) {
                                            patternSound_l[i] = 0;
                                            patternSound_r[i] = 0;
                                        } else {
                                            patternSound_l[i] = si.SoundDataShort_left[i];
                                            patternSound_r[i] = si.SoundDataShort_right[i];
                                        }
                                    }



                                    //REVERSE

                                    if (pat.Reversed) {
                                        //Reverse or flip the array upside down

                                        int swap;
                                        // Swaps from both ends toward the middle, reversing both
                                        // channels together. For length 5, the swaps are 0↔4 and
                                        // 1↔3, and index 2 stays where it is.
                                        for (int i = 0, j = patternSound_l.length / 2; i < j; i++) {
                                            int rightIndex = patternSound_l.length - i - 1;
                                            swap = patternSound_l[i];
                                            patternSound_l[i] = patternSound_l[rightIndex];
                                            patternSound_l[rightIndex] = swap;

                                            swap = patternSound_r[i];
                                            patternSound_r[i] = patternSound_r[rightIndex];
                                            patternSound_r[rightIndex] = swap;
                                        }

                                    }

                                    //FadeInOut
                                    if(pat.VolymeStart != 0 || pat.VolymeEnd != 0) {
                                        // Fade points are given in 256ths of the pattern length.
                                        // With 25600 samples, VolymeStart 64 gives a fade-in
                                        // boundary at sample 6400.
                                        int start = (int) ((patternSound_l.length / (256f)) * pat.VolymeStart);
                                        int end = (int) ((patternSound_l.length / (256f)) * pat.VolymeEnd);

                                        patternSound_l = SoundFunctions.FadeInOut(patternSound_l, start, end);
                                        patternSound_r = SoundFunctions.FadeInOut(patternSound_r, start, end);


                                    }

                                }

                             }

                            // Merges the two channel arrays into the interleaved buffer with no
                            // looping. The loop points are -1 and the envelope is instant, so the
                            // pattern's own shaping is kept unchanged.
                            mPart = MergeSoundDataStereo(
                                    mPart  /*Target*/,
                                    patternSound_l/*ToMergeLeft*/,
                                    patternSound_r /*ToMergeRight*/,
                                    0/*StartIndex*/,
                                    mPart.length/*Length*/,
                                    false/*Looping*/,
                                    1f /*volyme*/,
                                    0/*TimeToStop*/,
                                    -1, -1, 0, 0);


                            patternSound_l = null;
                            patternSound_r = null;
                            System.gc();

                            // The effects chain runs in a fixed order: FX module effects, then
                            // module volume, then pan, then the limiter on the panned result. The
                            // finished per-pattern sound is what gets cached.
                            mPart = fx.CalculateEffects(mPart,true);
                            float fxVolyme = fx.GetVolymeWidthOffset();
                            mPart = SoundFunctions.Volyme(mPart, fxVolyme);
                            mPart = SoundFunctions.SpecialLimiter(SoundFunctions.Pan(mPart, fx.Pan));


                            TempWaveFile temp = new TempWaveFile(tempfile);
                            temp.SaveSound(mPart);
                            // Marking the pattern cached after saving lets later references, and
                            // later Generate calls, reuse the file instead of rendering again.
                            track.m_patternsWithCachedRender.add(pat);

                            for(Reference ref : referencesPerTrack) {
                                if (ref.RefPattern.equals(pat) && ref.Start + ref.Width > startPosition && ref.Start < lastRefPositionNLength)
                                {

                                    CurrentCalcTime++;

                                    int length = mPart.length;

                                    if(ref.Start + length / (8 * Tempo * 32 * 1) >= lastRefPositionNLength)
                                    {
                                        length = (int) (lastRefPositionNLength * (8 * Tempo * 32 * 1) - ref.Start * (8 * Tempo * 32 * 1));
                                    }

                                    wav.Merge(mPart, (int) ((ref.Start - startPosition) * (8 * Tempo * 32 * 2)), length);

                                    ref.refGeneratedSoundLength = mPart.length;

                                }
                            }

                        }

                    }





                }
            }

            //Overwrite the last byte with zero

            wav.waveFile.seek(wav.waveFile.length() -1);
            wav.waveFile.write(0);

            //Close file
            wav.Close();

            // If cancelled during the last pattern, the file is still closed, but null is returned
            // so no caller plays it.
            if(!isGenerating) {
                m_forceStopped = true;
                Application.This.m_panel.EnableAllButtons();
                wav = null;
            }



            isGenerating = false;
            return wav;

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        catch (IllegalStateException e) {
            e.printStackTrace();
        }
        catch (Exception e) {}

        isGenerating = false;

        return null;
    }




    /**
     * Renders one reference's pattern notes through its track's FX module into fileName at the
     * reference's width. Returns true on success. On any caught failure, or if the track is
     * disabled, it deletes fileName, so no partial file is left behind.
     */
    public boolean GenerateReference(Reference reference, String fileName)
    {
        try
        {

            if (reference.RefTrack.Enable)
            {

                File wavefile = new File(fileName);

                if (wavefile.exists())
                    wavefile.delete();

                WaveFormat wav = new WaveFormat(fileName);

                int[] patternSound_l;
                int[] patternSound_r;
                int[] mPart;
                FXModule fx = null;

                //Get fxModule
                if (reference.RefTrack.FXModuleID > -1) {
                    fx = Application.This.m_panel.midiArea.m_FXModules[reference.RefTrack.FXModuleID];

                }

                if (reference.RefTrack.Release > 8) {
                    // The width is scaled by Tempo / 10 on top of Tempo × 32. At Tempo 10, Width 8
                    // gives 8 × 1280 = 10240 samples per channel. A release over 8 adds 64 units
                    // first.
                    patternSound_l = new int[(int) (((reference.Width + 64) * (Tempo / 10)) * (4 * Tempo * 32))];
                    patternSound_r = new int[(int) (((reference.Width + 64) * (Tempo / 10)) * (4 * Tempo * 32))];

                    mPart = new int[(int) (((reference.Width + 64) * (Tempo / 10)) * (8 * Tempo * 32))]; //Multiply total size comine Left and right.
                } else {
                    patternSound_l = new int[(int) ((reference.Width * (Tempo / 10)) * (4 * Tempo * 32))];
                    patternSound_r = new int[(int) ((reference.Width * (Tempo / 10)) * (4 * Tempo * 32))];
                    mPart = new int[(int) ((reference.Width * (Tempo / 10)) * (8 * Tempo * 32))]; //Multiply total size comine Left and right.
                }



                //Calulate notes
                CalculateNotes(patternSound_l, patternSound_r, reference.RefPattern.m_notes, reference.RefTrack, fx, (int)Tempo);


                mPart = MergeSoundDataStereo(
                        mPart  /*Target*/,
                        patternSound_l/*ToMergeLeft*/,
                        patternSound_r /*ToMergeRight*/,
                        0/*StartIndex*/,
                        mPart.length/*Length*/,
                        false/*Looping*/,
                        1f /*volyme*/,
                        0/*TimeToStop*/,
                        0,0,0,0);


                patternSound_l = null;
                patternSound_r = null;
                System.gc();

                mPart = fx.CalculateEffects(mPart, true);
                float fxVolyme = fx.GetVolymeWidthOffset();
                mPart = SoundFunctions.Volyme(mPart, fxVolyme);



                // The header is created only after rendering, because here the length comes from
                // the rendered buffer. A 20480-slot stereo buffer gives 10240 frames.
                m_musicLength = (int) (mPart.length / 2); /*length of one channel*/

                wav.CreateWaveFile(2, 16, 44100,  m_musicLength);


                wav.Merge(mPart, 0, mPart.length);
                wav.Close();

                return true;
            }

        } catch (IllegalArgumentException e)
        {
            _errorMessage();
            e.printStackTrace();
        }catch (IllegalStateException e)
        {
            _errorMessage();
            e.printStackTrace();
        }catch (Exception e)
        {
            _errorMessage();
            e.printStackTrace();
        }catch (OutOfMemoryError e)
        {
            _errorMessage("Error OutOfMemoryError!");
            e.printStackTrace();
        }

        File wavefile = new File(fileName);

        if (wavefile.exists())
            wavefile.delete();

        return false;
    }

    /**
     * Creates Test_generated with only a header, sized by the same rules as play(Reference). It
     * returns the open WaveFormat for the caller to fill and close, or null on IOException.
     */
    public WaveFormat GenerateEmpty(Reference ref)
    {
            try
            {

                String fileName;


                    fileName = FolderHandler.StartupPath + ".temp/Test_generated";

                    File wavefile = new File(fileName);

                    if (wavefile.exists())
                        wavefile.delete();

                    WaveFormat wav = new WaveFormat(fileName);



                    int starter = Application.This.m_panel.midiArea.Starter_position;
                    int ender = Application.This.m_panel.midiArea.Ender_position;

                    int pWidth = (int) (ref._prepareWidth * (4 * Tempo * 32));

                    if(starter != -1 && ender != -1)
                    {
                        pWidth = (int) ((ender - starter) * (1 * Tempo * 32));

                        m_musicLength = pWidth;
                    }else{
                        m_musicLength = pWidth;
                    }

                    wav.CreateWaveFile(2, 16, 44100,  m_musicLength);
                    return wav;

            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
    }


    //offset of target
    public void CalculateNotes(int[] leftSound, int[] rightSound, ArrayList<Note> notes, Track fromTrack , FXModule useFX, int withTempo)
    {
        // Passing -1 for both markers renders every note, with no positional shift.
        CalculateNotes(leftSound, rightSound, notes, fromTrack , useFX, withTempo, -1, -1);
    }


    /**
     * Mixes each selected note's sound into the two channel arrays in place. It picks the source
     * wave by the track's sound type, pans it by the note, and shapes it with the track's attack
     * and release. A single try wraps the whole loop, so an exception on one note silently skips
     * that note and every note after it.
     */
    public void CalculateNotes(int[] leftSound, int[] rightSound, ArrayList<Note> notes, Track fromTrack , FXModule useFX, int withTempo, int starter, int ender)
    {
        boolean calcAll = false;

        try {

            // Only both markers at -1 selects every note. If just one is -1, that -1 is used as a
            // bound: starter -1 with ender 20 keeps every note with Start < 20.
            if (starter == -1 && ender == -1) {
                calcAll = true;
            }

            //Calculate sounddata
            for (Note note : notes) {

                if (calcAll || (note.Start >= starter && note.Start < ender)) {

                            SoundInfo si = new SoundInfo();
                            SoundFile soundFile = null;

                            boolean looping = true;

                            // Ten units are added to the track release. With Release 4 the release
                            // is 14, so a note of Length 8 at tempo 10 asks for (8 + 14) × 320 =
                            // 7040 samples.
                            int release = (int) fromTrack.Release + 10;

                            if (fromTrack.soundData.Type == 0) { //one shot

                                //Octave index correction -1, lower octaves are tried when missing
                                soundFile = fromTrack.GetOctaveWave(note.NoteOctave - 1);

                                int i = 0;
                                // The retry starts from NoteOctave − 1 again and then walks down
                                // to NoteOctave − 11. If nothing is found, soundFile stays null
                                // and the note is skipped.
                                while (soundFile == null && i <= 10) {
                                    i++;
                                    soundFile = fromTrack.GetOctaveWave(note.NoteOctave - i);
                                }

                                // multiplyOctave = 2^(i − 1) raises the pitch to make up for a
                                // lower wave. For octave 5 with index 4 missing and index 3
                                // present, i ends at 2, so the frequency is doubled.
                                int multiplyOctave = 1;
                                for (int j = 0; j < i - 1; j++) {
                                    multiplyOctave *= 2;
                                }


                                looping = false;
                                if (soundFile != null) {
                                    si.SetSound(soundFile, note.NoteFreq * multiplyOctave, (note.Length + release) * (withTempo * 32), looping);
                                }


                            } else if (fromTrack.soundData.Type == 2) { //looped

                                Log.d("KFIJW", "Robin: Looped");

                                //Octave index correction -1, lower octaves are tried when missing
                                soundFile = fromTrack.GetOctaveWave(note.NoteOctave - 1);

                                int i = 0;
                                while (soundFile == null && i <= 10) {
                                    i++;
                                    soundFile = fromTrack.GetOctaveWave(note.NoteOctave - i);
                                }

                                int multiplyOctave = 1;
                                for (int j = 0; j < i - 1; j++) {
                                    multiplyOctave *= 2;
                                }


                                looping = true;
                                if (soundFile != null) {
                                    si.SetSound(soundFile, note.NoteFreq * multiplyOctave, (note.Length + release) * (withTempo * 32), looping);
                                }


                            } else if (fromTrack.soundData.Type == 1) { //sampler

                                // Sampler tracks pick one wave per note index (note.Note − 1) and
                                // play it at factor 1, with no fallback search.
                                soundFile = fromTrack.GetOctaveWave(note.Note - 1);
                                looping = false;
                                if (soundFile != null) {
                                    si.SetSound(soundFile, 1, (note.Length + release) * (withTempo * 32), looping);
                                }

                            }

                            System.gc();

                            if (soundFile != null && soundFile.Success) {
                                Log.d("aegae", "Robin: StartLoop: " + soundFile.LoopStartSample + " EndLoop: " + soundFile.LoopEndSample);

                                // Panning is applied to this note's SoundInfo channel data before
                                // it is merged, so only this note is affected.
                                SoundFunctions.PanSingle(si.SoundDataShort_left, si.SoundDataShort_right, note.Pan);

                                // Unset markers become 0 after the range test, so a full render
                                // places notes at their absolute positions.
                                if (starter == -1)
                                    starter = 0;
                                if (ender == -1)
                                    ender = 0;

                                byte add = 0;

                                // Notes at Start 0 are moved one unit later. At tempo 10 they
                                // start at index 320 instead of 0.
                                if(note.Start < 1)
                                    add = 1;

                                //LEFT CHANNEL
                                leftSound =
                                        MergeSoundDataStereo(
                                                leftSound  /*Target*/,
                                                si.SoundDataShort_left /*ToMergeLeft*/,
                                                null /*ToMergeRight*/,
                                                (note.Start + add - starter) * (withTempo * 32)  /*StartIndex*/,
                                                (note.Length + release) * (withTempo * 32) /*Length*/,
                                                looping/*Looping*/,
                                                note.Volyme /*volyme*/,
                                                200/*TimeToStop*/,
                                                soundFile.LoopStartSample, soundFile.LoopEndSample,
                                                (int) fromTrack.Attack * (withTempo * 32), release * (withTempo * 32));


                                //RIGHT CHANNEL
                                rightSound =
                                        MergeSoundDataStereo(
                                                rightSound  /*Target*/,
                                                si.SoundDataShort_right /*ToMergeLeft*/,
                                                null /*ToMergeRight*/,
                                                (note.Start + add - starter) * (withTempo * 32)  /*StartIndex*/,
                                                (note.Length + release) * (withTempo * 32) /*Length*/,
                                                looping/*Looping*/,
                                                note.Volyme /*volyme*/,
                                                200/*TimeToStop*/,
                                                soundFile.LoopStartSample, soundFile.LoopEndSample,
                                                (int) fromTrack.Attack * (withTempo * 32), release * (withTempo * 32));

                    }

                }
            }
        }catch(Exception e)
        {

        }


    }


    /**
     * Adds source samples, scaled by volyme and an attack/release envelope, into Target starting
     * at offset, and returns the same array. i counts target slots written and j indexes the
     * source; in stereo, i advances twice per j. The loop ends at length, at the end of Target,
     * or, when not looping, once the source runs out.
     */
    public int[] MergeSoundDataStereo(int[] Target, int[] ToMergeLeft, int[] ToMergeRight, int offset, int length, boolean looping, float volyme, double timeToDecreaseVolyme, int startLoop, int endLoop, int attack, int release)
    {

        if(attack < 1)
            attack = 1;

        // A zero release makes the down-step infinite, but the release branch needs i > length,
        // which the loop bounds never allow.
        float volymePerSample = 1f / attack;
        float volymePerSampleR = 1f / release;
        // The envelope starts at 0. If release is at least length, the ramp-up condition never
        // holds and the merge adds only silence.
        float volymeAttackRelease = 0f;

        //MERGE LOOP
        int j = 0;


        //i is advanced once per written channel sample
        for(int i = 0; i < length && i + offset < Target.length;)
        {


            //ADD if looping
            if(looping)
            {
                // With both loop points set, j jumps from endLoop back to startLoop. Otherwise j
                // wraps to the start of the source.
                if(startLoop > -1 && endLoop > -1) {

                    if(j >= endLoop)
                        j = startLoop;
                }
                else{

                    if(j >= ToMergeLeft.length)
                        j = 0;
                }
            }else{

                if(j >= ToMergeLeft.length)
                    return Target;
            }


            // The ramp-up adds 1 / attack per iteration. With attack 1, the envelope is 1 from the
            // first sample.
            if(i < attack && i < length - release)
            {
                volymeAttackRelease += volymePerSample;

                // A gain above 1 is capped once the ramp runs. volyme is a local, so the cap lasts
                // for the rest of the call.
                if(volyme > 1)
                    volyme = 1;
            }


            // Past length − release, the envelope falls by 1 / release per iteration, floored at
            // 0. With length 7040 and release 4480, the fade starts after i = 2560.
            if(i > length - release)
            {
                volymeAttackRelease -= volymePerSampleR;

                if(volymeAttackRelease < 0)
                    volymeAttackRelease = 0;
            }

            //LEFT CHANNEL
            Target[i + offset] = Target[i + offset] + (int) (ToMergeLeft[j] * volyme * volymeAttackRelease);
            i++;

            if(ToMergeRight != null) {
                //RIGHT CHANNEL
                Target[i + offset] = Target[i + offset] + (int) (ToMergeRight[j] * volyme * volymeAttackRelease);

                i++;
            }

            j++;

        }

        return Target;
    }





    /**
     * Same merge and envelope as the array version, but it writes through
     * CacheIntegerArray.AdditiveInteger. An IOException there ends the merge and returns the
     * partly written target.
     */
    public CacheIntegerArray MergeSoundDataStereo(CacheIntegerArray Target, int[] ToMergeLeft, int[] ToMergeRight, int offset, int length, boolean looping, float volyme, double timeToDecreaseVolyme, int startLoop, int endLoop, int attack, int release)
    {

        if(attack < 1)
            attack = 1;

        float volymePerSample = 1f / attack;
        float volymePerSampleR = 1f / release;
        float volymeAttackRelease = 0f;

        //MERGE LOOP
        int j = 0;


        //i is advanced once per written channel sample
        for(int i = 0, targetSize = Target.Length(); i < length && i + offset < targetSize;)
        {
            try {
                //ADD if looping
                if (looping) {
                    if (startLoop > -1 && endLoop > -1) {

                        if (j >= endLoop)
                            j = startLoop;
                    } else {

                        if (j >= ToMergeLeft.length)
                            j = 0;
                    }
                } else {

                    if (j >= ToMergeLeft.length)
                        return Target;
                }


                if (i < attack && i < length - release) {
                    volymeAttackRelease += volymePerSample;

                    if (volyme > 1)
                        volyme = 1;
                }


                if (i > length - release) {
                    volymeAttackRelease -= volymePerSampleR;

                    if (volymeAttackRelease < 0)
                        volymeAttackRelease = 0;
                }

                //LEFT CHANNEL
                Target.AdditiveInteger(i + offset, (int) (ToMergeLeft[j] * volyme * volymeAttackRelease));
                i++;

                if (ToMergeRight != null) {
                    //RIGHT CHANNEL
                    Target.AdditiveInteger(i + offset, (int) (ToMergeRight[j] * volyme * volymeAttackRelease));

                    i++;
                }

                j++;
            }catch(IOException e)
            {
                e.printStackTrace();
                break;
            }

        }

        return Target;
    }


    private void _errorMessage()
    {
        _errorMessage("Unexpected error occurred :(");
    }

    /**
     * Every error is shown through the MIDI area's notice dialog, titled "Error".
     */
    private void _errorMessage(String message)
    {
        Application.This.m_panel.midiArea.m_noticeQuestion.Show(null, message, "Error");
    }

    /**
     * Looks at references on every track, not only the one being rendered. A pattern counts as
     * inside the markers if any reference to it overlaps (Starter_position, Ender_position).
     */
    private boolean  _patternExistInMarkers(Pattern pattern)
    {
        MidiArea m = Application.This.m_panel.midiArea;

        for(Reference ref : Track.m_references) {
            if (ref.RefPattern.equals(pattern) && ref.Start +ref.Width > m.Starter_position && ref.Start < m.Ender_position)
                return true;
        }

        return false;
    }

    /**
     * Meant to be polled during playback. It caches duration and position for GetPosition and
     * returns oscilloscope bytes for the current position. It returns a 1-byte array when idle,
     * after an error, or when the player has stopped without Stop being called, which it also
     * reports to the MIDI area.
     */
    public byte[] GetOsc(int resolution)
    {

        try
        {
            if(isPlaying && mPlayer != null) {

                if(mPlayer.isPlaying() == false) {
                    Log.e("rgag", "Robin: Stopped by itself2, maybe because an error?");
                    Application.This.m_panel.midiArea.StaticStop(true);
                    return new byte[1];
                }

                PlayingDuration = mPlayer.getDuration();
                PlayingCurrent = mPlayer.getCurrentPosition();

                return m_osc.GetOsc(PlayingCurrent, PlayingDuration, resolution);

            }
            return new byte[1];

        } catch (IOException e) {
            e.printStackTrace();
            return new byte[1];
        } catch (Exception e)
        {
            e.printStackTrace();
            return new byte[1];
        }
    }

    /**
     * Turns the step counters into a percentage. With 8 total and 6 done, 100 / 8 × 6 = 75 gives
     * "75 %". It returns null while not generating.
     */
    public String GetGenerateProcess()
    {

        if(isGenerating) {

            // A zero total makes this infinite, and infinite × 0 is NaN, which Math.round turns
            // into 0.
            float progress = 100f / TotalCalcTime;
            float result = progress * CurrentCalcTime;

            return Math.round(result) + " %";
        }

        return null;
    }



    /**
     * The flags are cleared before touching the player, so a render loop stops even if stop()
     * throws. reset lets mPlayer take a new data source.
     */
    public void Stop()
    {
        try {
            isGenerating = false;
            isPlaying = false;
            mPlayer.stop();
            mPlayer.reset();
        } catch (Exception e) {
            e.printStackTrace();
            isGenerating = false;
            isPlaying = false;
        }

    }

    /**
     * Returns 0 when not playing. It returns -1 when the player stopped by itself or no duration
     * is cached yet. Otherwise it returns the playback progress scaled onto m_musicLength.
     */
    public int GetPosition() throws IllegalStateException
    {
        int returnBack = 0;
        if(isPlaying && mPlayer != null)
        {
            try {
                if(mPlayer.isPlaying() == false) {
                    Log.e("rgag", "Robin: Stopped by itself, maybe because an error?");
                    Application.This.m_panel.midiArea.StaticStop(true);
                    return -1;
                }
                if(isPlaying && PlayingDuration > 0)
                {
                    // The long cast avoids int overflow. With m_musicLength 20480 and position
                    // 1000 of 4000 ms it gives 5120, but 20480 × 300000 would exceed the int
                    // range.
                    returnBack =  (int) ((long) m_musicLength * PlayingCurrent / PlayingDuration);
                }else{
                    returnBack = -1;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return returnBack;
    }

    /**
     * Releases the native resources of both players and nulls them. Any later play, stop or
     * position call on this instance then throws NullPointerException.
     */
    public void ReleaseAll()
    {
        mPlayer.stop();
        mPlayer.release();
        mPlayer = null;

        filePlayer.stop();
        filePlayer.release();
        filePlayer = null;
    }




}
