/*
 * Keeps a bounded, linear history of edit groups (arrays of UndoRedo records) for notes and
 * pattern references, and replays them backwards or forwards. Callers choose the target list with
 * SetNotes or SetReferences, push each finished edit group through SetActions, then call Undo or
 * Redo, which walk atIndex through the history. Undo rebuilds state from the "old_" attribute
 * values of each record, and Redo from the unprefixed ones. Every record carries a Type ("NOTE" or
 * "REFERENCE"), a Command, a TypeID and "key=value" strings read by _GetAttributeValue. Reference
 * edits also reach the track array and audio switching through Application.This.m_panel.midiArea.
 */
package telrilix.application;

import java.util.ArrayList;

import telrilix.application.SoundEngine.Note;
import telrilix.application.SoundEngine.Pattern;
import telrilix.application.SoundEngine.Reference;
import telrilix.application.SoundEngine.Track;
import telrilix.application.helptools.EasyLog;

public class UndoRedoHandler
{
	/**
	 * Target lists that replayed actions edit directly. Each Set call stores the caller's list
	 * itself, not a copy, and nulls the other field, so only one target is active at a time.
	 */
	private ArrayList<Note> m_notesToWorkWith = new ArrayList<Note>();
	private ArrayList<Reference> m_referencesToWorkWith = new ArrayList<Reference>();
	
	/**
	 * History of edit groups, oldest first. CheckWhenToRemoveToOldHistory caps it at 30 entries.
	 */
	private ArrayList<UndoRedo[]> m_undoRedoList = new ArrayList<UndoRedo[]>();
	/**
	 * Index of the group that was applied most recently; -1 means there is nothing to undo.
	 * Entries after it are the ones Redo can still apply.
	 */
	private int atIndex = -1;
	
	public UndoRedoHandler()
	{

	}
	
	/**
	 * Switches replay to notes. Reference lookups then have no list to search until SetReferences
	 * is called.
	 */
	public void SetNotes(ArrayList<Note> notesToWorkWith)
	{
		m_notesToWorkWith = notesToWorkWith;
		m_referencesToWorkWith = null;
	}
	
	public void SetReferences(ArrayList<Reference> referencesToWorkWith)
	{
		m_referencesToWorkWith = referencesToWorkWith;
		m_notesToWorkWith = null;
	}
	
	/**
	 * Copies the list into an array in the same order, so the stored group does not change if the
	 * caller later edits its list.
	 */
	public void SetActions(ArrayList<UndoRedo> actions)
	{
		UndoRedo[] listActions = new UndoRedo[actions.size()];
		for(int i = 0; i<listActions.length; i++)
		{
			listActions[i] = actions.get(i);
		}
		
		SetActions(listActions);
	}
	
	public void SetActions(UndoRedo[] actions)
	{
		// Not at the last index means some groups were undone. Those redo-able groups are dropped
		// before the new one is appended.
		if(atIndex != m_undoRedoList.size()-1) //If not at last index in history
		{
			int nextIndex;
			// Removes at atIndex+1 repeatedly, because each removal shifts the tail down. Example:
			// size 5 and atIndex 2 removes index 3 twice, leaving size 3; the new group then lands
			// at index 3.
			while(  (nextIndex = atIndex+1)<m_undoRedoList.size()  )
			{
				m_undoRedoList.remove(nextIndex); // remove all futured history
				EasyLog.D("Removed futured history at index: " + nextIndex);
			}
			
			m_undoRedoList.add(actions);
			atIndex = m_undoRedoList.size()-1;
			EasyLog.D("Added note to history at index: "+ atIndex + " of: " + (m_undoRedoList.size()-1));
		}
		else
		{
			m_undoRedoList.add(actions);
			atIndex = m_undoRedoList.size()-1;
			EasyLog.D("Added note to history at index: "+ atIndex + " of: " + (m_undoRedoList.size()-1));
		}
		
		// Runs after every push, so the cap holds whichever branch was taken.
		CheckWhenToRemoveToOldHistory();	
	}
	
	/**
	 * Drops the oldest groups while more than 30 remain. Example: 31 entries loses index 0, and
	 * atIndex becomes 29. Pointing atIndex at the end is consistent because SetActions has just
	 * placed it there.
	 */
	private void CheckWhenToRemoveToOldHistory()
	{
		while(m_undoRedoList.size()>30)
		{
			m_undoRedoList.remove(0);
			atIndex = m_undoRedoList.size()-1;
		}
	}
	
	/**
	 * Returns the live history list, so changes made by the caller affect undo and redo directly.
	 */
	public ArrayList<UndoRedo[]> GetActions()
	{
		return m_undoRedoList;
	}
	
	/**
	 * Applies the group at atIndex in reverse, then steps back one. Returns true only if that
	 * group held at least one action. Any exception from a record returns false, but atIndex has
	 * already moved back, so that group still counts as undone.
	 */
	public boolean Undo()
	{
		try
		{
			if(atIndex >= 0)
			{
				UndoRedo[] actions = m_undoRedoList.get(atIndex);
				atIndex--;
				
				EasyLog.D("Undoing");
				
				boolean ret = false;
				for(UndoRedo action : actions)
				{
					_RunUndoAction(action);
					ret = true;
				}
				return ret;
			}
				
			// Reached only when there is nothing left to undo; the index stays pinned at -1.
			atIndex = -1;
			return false;
		}catch(Exception e)
		{
			return false;
		}
	}
	
	/**
	 * Steps forward first, then applies that group. Example: size 3 and atIndex 2 gives 3 ≥ 3, so
	 * the index is clamped back to 2 and false is returned.
	 */
	public boolean Redo()
	{
		try
		{
			atIndex++;
			EasyLog.D("Redoing klicked");
			
			if(atIndex >= m_undoRedoList.size())
			{
				atIndex = m_undoRedoList.size()-1;
				return false;
			}
			
			if(atIndex >= 0)
			{
				UndoRedo[] actions = m_undoRedoList.get(atIndex);
				EasyLog.D("Redoing");
				
				boolean ret = false;
				for(UndoRedo action : actions)
				{
					_RunRedoAction(action);
					ret = true;
				}
				return ret;
			}
			
			atIndex = -1;
			return false;
		}catch(Exception e)
		{
			return false;
		}
	}

	/**
	 * Reverses one record. For notes, ADDED removes the note by TypeID, DELETED rebuilds it from
	 * the old_ values, and CHANGED writes the old_ values back onto the existing note.
	 */
	private void _RunUndoAction(UndoRedo action)
	{
		EasyLog.D("Undoing action: " + action.toString());
		if(action.Type.equals("NOTE"))
		{
			if(action.Command.equals("ADDED")) //Remove note
			{
				//Deleting a note that got added
				EasyLog.D("Undoing added note");
				
				int parent = action.TypeID;
				Note.removeNote(parent, m_notesToWorkWith);
			}
			else if(action.Command.equals("DELETED"))
			{
				// A missing key yields null and the number parse throws. Undo's catch turns that
				// into a false return, leaving any earlier records in the same group already
				// applied.
				int ID = Integer.valueOf(_GetAttributeValue("old_id", action.Values));
				int start = Integer.valueOf(_GetAttributeValue("old_start", action.Values));
				int length = Integer.valueOf(_GetAttributeValue("old_length", action.Values));
				float volyme = Float.valueOf(_GetAttributeValue("old_volyme", action.Values));
				float pan = Float.valueOf(_GetAttributeValue("old_pan", action.Values));
				int note = Integer.valueOf(_GetAttributeValue("old_note", action.Values));
				
				EasyLog.D("Undoing deleted note");
				// Recreated with its old ID so that later history records naming this TypeID still
				// find it.
				Note wakeUpNote = new Note(start,length,volyme,pan,note,ID);
				m_notesToWorkWith.add(wakeUpNote);
			}
			else if(action.Command.equals("CHANGED"))
			{
				int start = Integer.valueOf(_GetAttributeValue("old_start", action.Values));
				int length = Integer.valueOf(_GetAttributeValue("old_length", action.Values));
				float volyme = Float.valueOf(_GetAttributeValue("old_volyme", action.Values));
				float pan = Float.valueOf(_GetAttributeValue("old_pan", action.Values));
				int note = Integer.valueOf(_GetAttributeValue("old_note", action.Values));
				
				EasyLog.D("Undoing changing note");
				Note wakeUpNote = Note.findNote(action.TypeID, m_notesToWorkWith);
				
				wakeUpNote.Start = start;
				wakeUpNote.Length = length;
				wakeUpNote.Volyme = volyme;
				wakeUpNote.Pan = pan;
				wakeUpNote.Note = note;
				// Called after the fields are restored so that state derived from Note is brought
				// in line with the restored note value.
				Note.refreshNoteFreqByNote(wakeUpNote);
			}
		}
		else if(action.Type.equals("REFERENCE"))
		{
			if(action.Command.equals("ADDED")) //Remove reference
			{
				EasyLog.D("Undoing added reference");
				_easyRemovePattern(action);
			}
			else if(action.Command.equals("DELETED"))
			{
				EasyLog.D("Undoing deleted reference");
				
				// Rebuilds the deleted reference on the track at index old_intrack, using the
				// pattern's OriginalWidth and the record's TypeID as its ID.
				int trackPosition = Integer.valueOf(_GetAttributeValue("old_intrack", action.Values));
				int start = Integer.valueOf(_GetAttributeValue("old_start", action.Values));
				Pattern pattern = Track.GetPatternByID(Integer.valueOf(_GetAttributeValue("old_patid", action.Values)));
				Track track = Application.This.m_panel.midiArea.m_track[trackPosition];
				
				track.AddReference(start, track, pattern, pattern.OriginalWidth, false, action.TypeID);
			}
			else if(action.Command.equals("CHANGED_UNIQUE"))
			{
				EasyLog.D("Undoing changed unique reference");
				
				// Only the referenced pattern is swapped back; width and position are left as they
				// are.
				Reference ref = _easyGetReference(action.TypeID);
				if(ref != null)
				{
					int old_patid = Integer.valueOf(_GetAttributeValue("old_patid", action.Values));
					
					Pattern old_pattern = Track.GetPatternByID(old_patid);
					ref.RefPattern = old_pattern;
				}else{
					EasyLog.D("Undoing changed unique reference FAILED!");
				}
			}
			else if(action.Command.equals("CHANGED_RENEW"))
			{
				EasyLog.D("Undoing renewed unique reference");
				
				Reference ref = _easyGetReference(action.TypeID);
				if(ref != null)
				{
					int old_patid = Integer.valueOf(_GetAttributeValue("old_patid", action.Values));
					int old_width = Integer.valueOf(_GetAttributeValue("old_width", action.Values));
					
					Pattern old_pattern = Track.GetPatternByID(old_patid);
					ref.RefPattern = old_pattern;
					ref.Width = old_width;
				}else{
					EasyLog.D("Undoing changed unique reference FAILED!");
				}
			}
			else if(action.Command.equals("CHANGED_SWITCHTOAUDIO"))
			{	
				// The switch commands invert here: undoing a switch to audio switches back to
				// notes, and the reverse for the next command.
				Reference ref = _easyGetReference(action.TypeID);
				if(ref != null)
				{
					Application.This.m_panel.midiArea.SwitchToNotes(ref, false);
				}else{
					EasyLog.D("Undoing changed unique reference FAILED!");
				}
			}
			else if(action.Command.equals("CHANGED_SWITCHTONOTES"))
			{
				Reference ref = _easyGetReference(action.TypeID);
				if(ref != null)
				{
					Application.This.m_panel.midiArea.SwitchToAudio(ref, false);
				}else{
					EasyLog.D("Undoing changed unique reference FAILED!");
				}
			}
			else if(action.Command.equals("CHANGED"))
			{
				// Restores position and track. This branch does not check ref for null, unlike the
				// branches above.
				Reference ref = _easyGetReference(action.TypeID);
				
				int old_start = Integer.valueOf(_GetAttributeValue("old_start", action.Values));
				int old_intrack = Integer.valueOf(_GetAttributeValue("old_intrack", action.Values));
				ref.Start = old_start;
				ref.RefTrack = Application.This.m_panel.midiArea.m_track[old_intrack];
			}
			else if(action.Command.equals("CHANGED_AUDIO"))
			{
				Reference ref = _easyGetReference(action.TypeID);
				
				int old_width = Integer.valueOf(_GetAttributeValue("old_width", action.Values));
				boolean old_reverse = Boolean.valueOf(_GetAttributeValue("old_reverse", action.Values));
				// The old audio string decides the path: a stored "null" string and an absent key
				// both clear the audio, while any other value recreates it on the reference.
				String old_audio = _GetAttributeValue("old_audio", action.Values);
				
				ref.Width = old_width;
				ref.RefPattern.Reversed = old_reverse;
				EasyLog.D("undo old_audio: " + old_audio);
				if(old_audio != null)
				{
					if(!old_audio.equals("null"))
					{
						Application.This.m_panel.midiArea.CreateAudioToReference(ref, old_audio);
					}
					else{
						EasyLog.D("Nulled audio2!");
						ref.RefPattern.ClearAudio();
					}
				}
				else{
					EasyLog.D("Nulled audio!");
					ref.RefPattern.ClearAudio();
				}
			}
		}
	}
	

	/**
	 * Collects every reference with a matching ID before removing them, so the indexed loop never
	 * sees the list shrink.
	 */
	private void _easyRemovePattern(UndoRedo action) //Delete reference of action.TypeID
	{
		ArrayList<Reference> referenceToDelete = new ArrayList<Reference>();
		Reference ref;
		for(int i = 0, size=m_referencesToWorkWith.size();i<size;i++)
		{
			ref = m_referencesToWorkWith.get(i);
			if(action.TypeID == ref.ID) //The correct reference
			{
				referenceToDelete.add(ref);
			}
		}
		m_referencesToWorkWith.removeAll(referenceToDelete);
	}
	/**
	 * Linear search returning the first reference with this ID, or null when none matches.
	 */
	private Reference _easyGetReference(int byID)
	{
		Reference ref;
		for(int i = 0, size=m_referencesToWorkWith.size();i<size;i++)
		{
			ref = m_referencesToWorkWith.get(i);
			if(byID == ref.ID) //The correct reference
			{
				return ref;
			}
		}
		return null;
	}

	/**
	 * Mirror of _RunUndoAction that reads the unprefixed new values and applies each command in
	 * its forward direction.
	 */
	private void _RunRedoAction(UndoRedo action)
	{
		EasyLog.D("Redoing action: " + action.toString());
		if(action.Type.equals("NOTE"))
		{
			if(action.Command.equals("ADDED")) //Re-add note
			{
				int ID = Integer.valueOf(_GetAttributeValue("id", action.Values));
				int start = Integer.valueOf(_GetAttributeValue("start", action.Values));
				int length = Integer.valueOf(_GetAttributeValue("length", action.Values));
				float volyme = Float.valueOf(_GetAttributeValue("volyme", action.Values));
				float pan = Float.valueOf(_GetAttributeValue("pan", action.Values));
				int note = Integer.valueOf(_GetAttributeValue("note", action.Values));
				
				EasyLog.D("Redoing added note");
				Note wakeUpNote = new Note(start,length,volyme,pan,note,ID);
				m_notesToWorkWith.add(wakeUpNote);
			}
			else if(action.Command.equals("DELETED"))
			{
				EasyLog.D("Redoing deleted note");
				
				int parent = action.TypeID;
				Note.removeNote(parent, m_notesToWorkWith);
			}
			else if(action.Command.equals("CHANGED"))
			{
				int start = Integer.valueOf(_GetAttributeValue("start", action.Values));
				int length = Integer.valueOf(_GetAttributeValue("length", action.Values));
				float volyme = Float.valueOf(_GetAttributeValue("volyme", action.Values));
				float pan = Float.valueOf(_GetAttributeValue("pan", action.Values));
				int note = Integer.valueOf(_GetAttributeValue("note", action.Values));
				
				EasyLog.D("Undoing changing note");
				Note wakeUpNote = Note.findNote(action.TypeID, m_notesToWorkWith);
				
				wakeUpNote.Start = start;
				wakeUpNote.Length = length;
				wakeUpNote.Volyme = volyme;
				wakeUpNote.Pan = pan;
				wakeUpNote.Note = note;
				Note.refreshNoteFreqByNote(wakeUpNote);
			}
		}
		
		// Written as a separate if rather than else-if. Type holds a single string, so at most one
		// of the two branches runs.
		if(action.Type.equals("REFERENCE"))
		{
			if(action.Command.equals("ADDED")) //Re-add reference
			{
				int trackPosition = Integer.valueOf(_GetAttributeValue("intrack", action.Values));
				int start = Integer.valueOf(_GetAttributeValue("start", action.Values));
				Pattern pattern = Track.GetPatternByID(Integer.valueOf(_GetAttributeValue("patid", action.Values)));
				
				EasyLog.D("PAttern: " + pattern);
				Track track = Application.This.m_panel.midiArea.m_track[trackPosition];
				track.AddReference(start, track, pattern, pattern.OriginalWidth, false, action.TypeID);

			}
			else if(action.Command.equals("DELETED"))
			{
				// Same removal as _easyRemovePattern, written inline.
				ArrayList<Reference> referenceToDelete = new ArrayList<Reference>();
				Reference ref;
				for(int i = 0, size=m_referencesToWorkWith.size();i<size;i++)
				{
					ref = m_referencesToWorkWith.get(i);
					if(action.TypeID == ref.ID) //The correct reference
					{
						referenceToDelete.add(ref);
					}
				}
				m_referencesToWorkWith.removeAll(referenceToDelete);
				
			}
			else if(action.Command.equals("CHANGED_UNIQUE"))
			{
				EasyLog.D("Redoing changed unique reference");
				
				Reference ref = _easyGetReference(action.TypeID);
				if(ref != null)
				{
					// Reads the new "patid" despite the variable name, so redo moves the reference
					// to the pattern it was changed to.
					int old_patid = Integer.valueOf(_GetAttributeValue("patid", action.Values));
					
					Pattern old_pattern = Track.GetPatternByID(old_patid);
					ref.RefPattern = old_pattern;
				}else{
					EasyLog.D("Undoing changed unique reference FAILED!");
				}
			}
			else if(action.Command.equals("CHANGED_RENEW"))
			{
				EasyLog.D("Redoing renewed unique reference");
				
				Reference ref = _easyGetReference(action.TypeID);
				if(ref != null)
				{
					int patid = Integer.valueOf(_GetAttributeValue("patid", action.Values));
					int width = Integer.valueOf(_GetAttributeValue("width", action.Values));
					
					Pattern old_pattern = Track.GetPatternByID(patid);
					ref.RefPattern = old_pattern;
					ref.Width = width;
				}else{
					EasyLog.D("Undoing changed unique reference FAILED!");
				}
			}
			else if(action.Command.equals("CHANGED_SWITCHTOAUDIO"))
			{	
				Reference ref = _easyGetReference(action.TypeID);
				if(ref != null)
				{
					Application.This.m_panel.midiArea.SwitchToAudio(ref, false);
				}else{
					EasyLog.D("Undoing changed unique reference FAILED!");
				}
			}
			else if(action.Command.equals("CHANGED_SWITCHTONOTES"))
			{
				Reference ref = _easyGetReference(action.TypeID);
				if(ref != null)
				{
					Application.This.m_panel.midiArea.SwitchToNotes(ref, false);
				}else{
					EasyLog.D("Undoing changed unique reference FAILED!");
				}
			}
			else if(action.Command.equals("CHANGED"))
			{
				Reference ref = _easyGetReference(action.TypeID);
				
				int start = Integer.valueOf(_GetAttributeValue("start", action.Values));
				int intrack = Integer.valueOf(_GetAttributeValue("intrack", action.Values));
				
				ref.Start = start;
				ref.RefTrack = Application.This.m_panel.midiArea.m_track[intrack];
			}
			else if(action.Command.equals("CHANGED_AUDIO"))
			{
				Reference ref = _easyGetReference(action.TypeID);
				
				int width = Integer.valueOf(_GetAttributeValue("width", action.Values));

				boolean reverse = Boolean.valueOf(_GetAttributeValue("reverse", action.Values));
				String audio = _GetAttributeValue("audio", action.Values);

				ref.Width = width;
				ref.RefPattern.Reversed = reverse;
				EasyLog.D("undo old_ausio: " + audio);
				// Both an absent key and the "null" string clear the audio, handled here in a
				// single condition.
				if(audio != null && !audio.equals("null"))
				{
					Application.This.m_panel.midiArea.CreateAudioToReference(ref, audio);
				}
				else{
					EasyLog.D("Nulled audio!");
					ref.RefPattern.ClearAudio();
				}
			}
		}
	}
	
	/**
	 * Each entry is cast to String and split on "="; entries without "=" are skipped and the first
	 * matching key wins. Example: "old_start=120" gives "120". Only the second piece is returned,
	 * so "a=b=c" gives "b".
	 */
	private String _GetAttributeValue(String attribute, Object[] in)
	{
		for(Object s : in)
		{
			String[] pair = ((String)s).split("=");
			if(pair.length>1)
				if(pair[0].equals(attribute))
				{
					return pair[1];
				}
		}
		return null;
	}
	
	/**
	 * Scans REFERENCE records only while a reference list is set. It matches id against TypeID,
	 * then against old_patid, and checks patid only when old_patid is absent.
	 */
	public boolean PatternID_Exists(int id)
	{
		if(m_referencesToWorkWith != null)
		{
			for(UndoRedo[] urs : m_undoRedoList)
			{
				for(UndoRedo ur : urs)
				{
					if(ur.Type.equals("REFERENCE"))
					{
						if(ur.TypeID == id)
							return true;
							
						String other = _GetAttributeValue("old_patid", ur.Values);
						if(other != null)
						{
							int _id = Integer.parseInt(other);
							if(_id == id)
								return true;
						}else{
							other = _GetAttributeValue("patid", ur.Values);
							if(other != null)
							{
								int _id = Integer.parseInt(other);
								if(_id == id)
									return true;
							}
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * Empties the history and resets the index; the target lists are left untouched.
	 */
	public void Clear()
	{
		m_undoRedoList.clear();
		atIndex = -1;	
	}
	
}
