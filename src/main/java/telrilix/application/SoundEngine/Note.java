/*
 * Represents one note event: start, length, volume, pan and a pitch number. Its ID comes from a
 * static counter that every note shares. Building a note works out an octave and a frequency ratio
 * from Note, and refreshNoteFreqByNote works them out again after Note changes. The static helpers
 * find or remove notes in a list by ID.
 */
package telrilix.application.SoundEngine;

import java.io.File;
import java.util.ArrayList;

import telrilix.application.helptools.EasyLog;

public class Note {
	public File Wave;
	public int ID = -1;
	public int Start = 0;
	public int Length = 0;
	public float Volyme = 1;
	public float Pan = 0;
	public int Note = 48;
	public float NoteFreq = 1; 
	public int NoteOctave = 1;
	public int _playID = -1;
	public boolean _selected = false;
	
	/**
	 * Holds the last ID handed out. It starts at -1, so the first automatic ID is 0. After
	 * SetHighestID(n), the next automatic ID is n+1.
	 */
	private static int s_nextID = -1;
	
	public Note(int start, int length, float volyme, float pan, int note)
	{
		createNote(start, length, volyme, pan, note, -1);
	}
	
	public Note(int start, int length, float volyme, float pan, int note, int customID)
	{
		createNote(start, length, volyme, pan, note, customID);
	}
	
	public void SetVolyme(float value, float maxDiff, boolean invert)
	{
		if(invert)
			Volyme = (1.0f/maxDiff) * value;
		else
			Volyme = -((1.0f/maxDiff) * value) + 1;
	}
	
	public void SetPan(float value, float maxDiff, boolean invert)
	{
		if(invert)
			Pan = ((1.0f/maxDiff) * value) * 2 - 1;
		else
			Pan = -(((1.0f/maxDiff) * value) * 2 - 1) + 1;
	}
	
	public static void SetHighestID(int highestID)
	{
		s_nextID = highestID;
	}
	public static int GetHighestID()
	{
		return s_nextID;
	}
	
	private void createNote(int start, int length, float volyme, float pan, int note,
			int customID)
	{
		// A customID of -1 asks for the next counter value. Any other ID is used as given and does
		// not move the counter.
		if(customID == -1)
		{
			s_nextID++;
			ID = s_nextID;
		}
		else
			ID = customID;
		Start = start;
		Length = length;
		Volyme = volyme;
		Pan = pan;
		Note = note;
		
		int tNote = Note;

		// Brings the pitch into 1..12 and counts octaves from the field's starting value of 1. For
		// Note 48 the loop runs three times (36, 24, 12), so the octave is 4 and the ratio is
		// 1.05946^11, about 1.888. Note 1 gives a ratio of 1.
		while(tNote > 12)
		{
			tNote -= 12;
			NoteOctave++;
		}

		NoteFreq = (float) Math.pow(1.05946d, tNote-1);
	}
	
	public static Note refreshNoteFreqByNote(Note byNote)
	{
		int tNote = byNote.Note;
		// The octave is reset here, because this method can run on a note whose octave was already
		// counted.
		byNote.NoteOctave = 1;

		while(tNote > 12)
		{
			tNote -= 12;
			byNote.NoteOctave++;
		}
		
		byNote.NoteFreq = (float) Math.pow(1.05946d, tNote-1);
		
		return byNote;
	}
	
	public static Note findNote(int byID, ArrayList<Note> inNotes)
	{
		for(Note note : inNotes)
			if(note.ID == byID)
				return note;
		
		return null;
	}
	
	public static void removeNote(int byID, ArrayList<Note> inNotes)
	{
		// Only the last matching note is kept and removed. Removal waits until the loop ends,
		// since removing from the list inside a for-each loop would throw
		// ConcurrentModificationException.
		Note ToDelete = null;
		
		for(Note note : inNotes)
			if(note.ID == byID)
			{
				EasyLog.D("Deleting note: " + note.ID);
				ToDelete = note;
			}
		
		if(ToDelete != null)
			inNotes.remove(ToDelete);
	}
}
