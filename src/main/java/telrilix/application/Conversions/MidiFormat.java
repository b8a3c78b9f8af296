/*
 * Writes a format-1 Standard MIDI File: a header chunk whose track-count field is filled from
 * TrackDataEvents, then one MTrk chunk per entry. Each chunk holds the entry's name data, the
 * tempo, key and time-signature events shared by all tracks, the entry's play events in list
 * order, and an end record. The tempo bytes live in a static array, so SetTempo or SetBPM must run
 * before writeToFile, and the value applies to every track and every MidiFormat instance.
 * GetBPM_byUnit turns the sound tracker's tempo setting into a BPM figure for SetBPM.
 */
package telrilix.application.Conversions;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import telrilix.application.SoundEngine.SoundTracker;
import telrilix.application.helptools.Binary;

public class MidiFormat {
	
	/**
	 * Note lengths in ticks; with the header's 16 ticks per crotchet, a quaver is 8 and a
	 * semibreve 64.
	 */
	static final int
		SEMIQUAVER=4,
		QUAVER=8,
		CROTCHET=16,
		MINIM=32,
		SEMIBREVE=64;

	/**
	 * Each entry becomes one MTrk chunk, written in list order; the list size goes into the
	 * header's track count.
	 */
	public ArrayList<MidiFormatTrackData> TrackDataEvents = new ArrayList<MidiFormatTrackData>();
	
	// Constants for midi formatting
	static final int[] header = {'M','T','h','d', 0,0,0,6, 0,1, 0,1, 0,16};
	static int[] track = { 'M','T','r','k'};
	/**
	 * Appended to every track after its play events: a one-tick delta followed by the end-of-track
	 * meta event.
	 */
	static final int[] footer = { 1, 255, 47, 0 };

	// Standard events for every track
	static int[] tempoEvent = { 0, 255, 81, 3, 15, 66, 64 };
	static final int[] keySigEvent = { 0, 255, 89, 2, 0, 0 }; // Key of C
	static final int[] timeSigEvent = { 0, 255, 88, 4, 4, 2, 48, 8 }; // 4/4 time
	
	
	public static void TestCreate() throws Exception {
		MidiFormat mf = new MidiFormat();
		
		MidiFormatTrackData trackData = new MidiFormatTrackData("Track 1");
		/*Chord*/
		trackData.noteOn(0, 0x3C, 0x7f);
		trackData.noteOn(0, 0x40, 0x7f);
		trackData.noteOn(0, 0x43, 0x7f);
		// With 16 ticks per crotchet, a first argument of 32 (MINIM) is two crotchets; the two
		// note-offs after it pass 0.
		trackData.noteOff(32, 0x3C);
		trackData.noteOff(0, 0x40);
		trackData.noteOff(0, 0x43);
		
		trackData.noteOnOffNow(8, 0x3C, 0x7f);
		trackData.noteOnOffNow(8, 0x3E, 0x7f);
		trackData.noteOnOffNow(8, 0x40, 0x7f);
		trackData.noteOnOffNow(8, 0x41, 0x7f);
		trackData.noteOnOffNow(8, 0x43, 0x7f);
		trackData.noteOnOffNow(8, 0x45, 0x7f);
		trackData.noteOnOffNow(8, 0x47, 0x7f);
		trackData.noteOnOffNow(8, 0x48, 0x7f);
		
		trackData.progChange(0x0A);
		
		// Even positions hold note numbers (plus one -1) and odd positions smaller counts from 0x2
		// to 0x28; 0x7f is passed as the one velocity.
		trackData.noteSequenceFixedVelocity (new int[]{
				0x3C, 0xC,
				0x41, 0x4,
				0x46, 0x18,
				0x45, 0x8,
				0x41, 0x2,
				0x3E, 0x2,
				0x43, 0x2,
				0x48, 0x28,
				-1, 0x4,
				0x48, 0x4,
				0x4C, 0x20
				
		},0x7f);
		
		mf.TrackDataEvents.add(trackData);
		
		mf.writeToFile("test1.mid");
	}

	public void SetTempo(int value)
	{
		// The three returned bytes are stored in reverse order at positions 6, 5 and 4 of the
		// static tempo event, after its delta and meta header bytes; a byte of 128 or more becomes
		// a negative int here, and intArrayToByteArray's cast restores the same 8 bits.
		byte[] data = Binary.ConvertIntToByteArray(value,3,true);
		tempoEvent[6] = data[0];
		tempoEvent[5] = data[1];
		tempoEvent[4] = data[2];
	}
	public void SetBPM(float bpm)
	{
		// 500000 times 120/bpm equals 60,000,000/bpm microseconds per crotchet: 120 BPM gives
		// 500000 and 60 BPM gives 1000000.
		int tempo = (int)(500000*(120/bpm));
		SetTempo(tempo);
	}
	public static float GetBPM_byUnit()
	{
		final float original_tempo = 129.2f;
		// At the reset tempo setting of 10 this returns 129.2; a setting of 20 gives 64.6.
		return original_tempo/(SoundTracker.Tempo/10);
	}
	public void writeToFile(String filename) throws IOException {
		try (FileOutputStream fos = new FileOutputStream(filename)) {
		
		//Update Header
		byte[]  trackCount = Binary.ConvertIntToByteArray(TrackDataEvents.size(),2,false);
		// Bytes 10 and 11 of the static header are its track-count field; the array is shared, so
		// the count from the last write stays in it.
		header[10] = trackCount[0];
		header[11] = trackCount[1];
		
        fos.write(intArrayToByteArray(header));
        
        WriteTracks(fos);
        fos.close();
		}
	}
	public void WriteTracks(FileOutputStream fos) throws IOException
	{
		// Any exception stops writing the remaining tracks and is passed on as an IOException;
		// writeToFile still closes the file.
		try { 
       // A track's chunk length is the sum of the lengths of everything written after the length
       // field, so the sum and the writes below must list the same arrays.
       for (MidiFormatTrackData trackData : TrackDataEvents)
       {
    	   	// Write track header
        	fos.write(intArrayToByteArray(track));
        	
        	// Calculate the data size for this track
        	int size = tempoEvent.length + keySigEvent.length + 
        			timeSigEvent.length + footer.length + trackData.TrackNameData.length;
        
        	for (int i=0; i<trackData.playEvents.size(); i++) 
        		size += trackData.playEvents.get(i).length;
        	
        	// For example, 300 bytes gives sizeHi 1 and sizeLo 44. The top two length bytes are
        	// written as zero, so a track's data must stay under 65536 bytes for these two bytes
        	// to hold its size.
        	int sizeHi = size / 256;
        	int sizeLo = size - sizeHi*256;
        	// Write the size of data that follows in this track
            fos.write(0);
            fos.write(0);
            fos.write(sizeHi);
            fos.write(sizeLo);

        	// Write the various meta-data for this track
            fos.write(intArrayToByteArray(trackData.TrackNameData));
            // The name data comes first, then the shared meta events in this order, matching the
            // size sum above.
            fos.write(intArrayToByteArray(tempoEvent));
            fos.write(intArrayToByteArray(keySigEvent));
            fos.write(intArrayToByteArray(timeSigEvent));
            for (int i=0; i<trackData.playEvents.size(); i++) {
            	byte[] send = intArrayToByteArray(trackData.playEvents.get(i));
        		fos.write(send,0,send.length);
            }
            fos.write(intArrayToByteArray(footer));
       }

       }catch(Exception ex) { throw new IOException(ex); }
  	}
	// Convert int array to byte array
    protected static byte [] intArrayToByteArray (int[] ints)
    {
        int len = ints.length;
        byte [] bytes = new byte[ints.length];
        for (int i=0; i<len; i++) {
            // The cast keeps the low 8 bits: both 255 and -1 come out as the byte 0xFF.
            bytes[i] = (byte) ints[i];
        }
        return bytes;
    }
    
}
