/*
 * A pattern is either a named list of notes with its own undo handler or, once PatternType is 1,
 * an audio clip with a small preview in m_audio_osc. It gets a random display colour. The
 * constructor and ReNewID both take IDs and default names from a static counter.
 */
package telrilix.application.SoundEngine;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.Random;

import telrilix.application.UndoRedoHandler;

public class Pattern {
	/**
	 * Holds the last ID handed out, so the first pattern gets 1. After SetHighestID(n) the next
	 * one gets n+1.
	 */
	private static int patternID = 0;
//	1 when the pattern holds audio, 0 otherwise
	public int PatternType = 0;
	public String AudioFile = null;
	public byte[] m_audio_osc = null;
	public boolean Reversed = false;
	public float VolymeStart = 0;
	public float VolymeEnd = 0;
	private int ID;
	public ArrayList<Note> m_notes = new ArrayList<Note>();
	public String Name = null;
	public Paint PaintColor = new Paint();
	public int OriginalWidth = 64;
	public UndoRedoHandler UndoRedoInstance;
	
	public static void SetHighestID(int highestID)
	{
		patternID = highestID;
	}
	public static int GetHighestID()
	{
		return patternID;
	}
	
	public void ReNewID()
	{
		patternID++;
		ID = patternID;
		Name = "Pattern " + patternID;
	}
	
	public Pattern() {
		patternID++;
		ID = patternID;
		Name = "Pattern " + patternID;
		
		UndoRedoInstance  = new UndoRedoHandler();
		UndoRedoInstance.SetNotes(m_notes);
		
		// Each channel falls in 30..129, which keeps the colours dark to middle. The alpha of 170
		// makes them partly see-through.
		Random random = new Random();
		int r = random.nextInt(100) + 30;
		int g = random.nextInt(100) + 30;
		int b = random.nextInt(100) + 30;
		
		PaintColor.setColor(Color.rgb(r, g, b));
		PaintColor.setAlpha(170);
	}

	public void GenerateSoundData(ArrayList<Note> notes, String instrument) {
		
	}
	
	public int GetID()
	{
		return ID;
	}
	
	public void SetID(int id)
	{
		ID = id;
	}
	
	public void CreateAudio(String inputAudio)
	{
		try 
		{
			// The type is set and the notes are cleared before loading. If loading fails, the
			// pattern is left as an audio pattern with no notes and no preview, and the exception
			// is only printed.
			PatternType = 1;
			m_notes.clear();
			this.AudioFile = inputAudio;
			SoundFile file = new SoundFile(AudioFile);
			file.Generate();
			SoundInfo audio = new SoundInfo();
			audio.SetSound(file, 1, -1, false);

			// Gives one preview byte for every 1280 left-channel samples. For 441000 samples the
			// chained integer divisions give 13781, then 1378, then 344.
			OriginalWidth = (int) (audio.SoundDataShort_left.length / 32 / 10 / 4);
			m_audio_osc = new byte[OriginalWidth];
			
			// Each index read is i*1280, and because i stays below OriginalWidth this is always
			// inside the array. Dividing by 512 puts each value in -64..63.
			for(int i = 0; i < m_audio_osc.length && (i * 32 * 2 < audio.SoundDataShort_left.length); i++)
				m_audio_osc[i] = (byte) ((audio.SoundDataShort_left[i * 32 * 10 * 4]) / 256 / 2);
			
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	public void DestroyAudio()
	{
		PatternType = 0;
		AudioFile = null;
		m_audio_osc = null;
	}
	
	/**
	 * Unlike DestroyAudio, this keeps PatternType as it is.
	 */
	public void ClearAudio()
	{
		AudioFile = null;
		m_audio_osc = null;
	}
}
