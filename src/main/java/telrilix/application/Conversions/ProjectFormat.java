/*
 * Saves the project (tempo, start and end markers, mixer FX modules, enabled tracks, patterns with
 * their notes, and references) to a text file and rebuilds it. Save walks the shared global state
 * in a fixed order, one record per property, closing each group with a record ending in ".add".
 * Load wipes everything through ResetProject, then reads one character at a time, splitting
 * records at RECORD_END. Property records fill local variables, and the matching ".add" record
 * builds or updates the real object. References are rebuilt from track positions and pattern IDs,
 * so they rely on tracks and patterns coming earlier, as Save writes them.
 */
package telrilix.application.Conversions;

import android.graphics.Paint;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import telrilix.application.Application;
import telrilix.application.SoundEngine.EffectGenerator;
import telrilix.application.SoundEngine.FXModule;
import telrilix.application.SoundEngine.Note;
import telrilix.application.SoundEngine.Pattern;
import telrilix.application.SoundEngine.Reference;
import telrilix.application.SoundEngine.SoundTracker;
import telrilix.application.SoundEngine.Track;
import telrilix.application.helptools.FolderHandler;

/**
 * Saves and loads a project as "key=value" records, each ended by RECORD_END.
 */
public class ProjectFormat {
	
	String m_file = null;
	/**
	 * Any name, effect name, attribute or value containing ':' would split its record in two on
	 * Load, so saved text must not contain it.
	 */
	final static String RECORD_END = ":";
	
	public ProjectFormat(String file)
	{
		m_file = file;
	}
	public void Save()
	{
		// An IOException at any point leaves a partly written file and shows the error notice; the
		// try block closes the writer.
		try (FileWriter writer = new FileWriter(m_file))
		{
			
			// A title record; Load matches no key against it and skips it.
			writer.write("## M-Studio Project File ##"+RECORD_END);
			
			// The ID counters are saved first, but Load applies them only after every item is
			// rebuilt.
			writer.write("header_highestpatternid="+Pattern.GetHighestID()+RECORD_END);
			writer.write("header_highestnoteid="+Note.GetHighestID()+RECORD_END);
			writer.write("header_highestrefid="+Reference.GetHighestID()+RECORD_END);
			
			writer.write("header_tempo="+SoundTracker.Tempo+RECORD_END);
			writer.write("header_markerstart="+Application.This.m_panel.midiArea.Starter_position+RECORD_END);
			writer.write("header_markerend="+Application.This.m_panel.midiArea.Ender_position+RECORD_END);
			
			// Save FX modules
			int iFX = 0;
			// iFX is the module's position in m_FXModules, which is also the index into the volume
			// and pan slider arrays, here and in Load.
			for (FXModule fx : Application.This.m_panel.midiArea.m_FXModules)
			{
				writer.write("fx="+iFX+RECORD_END);
				writer.write("fx.on="+fx.Enable+RECORD_END);
				writer.write("fx.vol="+fx.Volyme+RECORD_END);
				writer.write("fx.volp="+Application.This.m_panel.midiArea.m_slider_volyme[iFX].PositionVertical+RECORD_END);
				writer.write("fx.pan="+fx.Pan+RECORD_END);
				writer.write("fx.panp="+Application.This.m_panel.midiArea.m_slider_pan[iFX].PositionHorizont+RECORD_END);
				
				// Effects
				for (int i = 0; i < 4; i++)
				{
					// Only slots with an effect name are written; on Load the others keep the
					// empty state ResetProject gave them.
					if (fx.Effects[i].RefEffectName != null)
					{
						// Attributes and Values are parallel lists, so the counter pairs each
						// attribute name with the value at the same index, giving records such as
						// fx.fx2.set.gain=0.5.
						writer.write("fx.fx"+i+"="+fx.Effects[i].RefEffectName+RECORD_END);
						int values = 0;
						for (String attribute : fx.Effects[i].Attributes)
						{
							writer.write("fx.fx"+i+".set."+attribute+"="+fx.Effects[i].Values.get(values)+RECORD_END);
							values++;
						}
					}
				}
				
				writer.write("fx.add"+RECORD_END);
				iFX++;
			}
			
			for (Track track : Application.This.m_panel.midiArea.m_track)
			{
				// Disabled tracks are skipped; ResetProject disables every track, so tracks not in
				// the file stay disabled after Load.
				if (track.Enable)
				{
					// The position and name are joined by ';'; Load splits at every ';', so a name
					// containing one comes back cut at it.
					writer.write("track="+track.TrackPosition+";"+track.TrackName+RECORD_END);
					writer.write("track.ins="+track.Instrument+RECORD_END);
					writer.write("track.channel="+track.FXModuleID+RECORD_END);
					writer.write("track.attack="+track.Attack+RECORD_END);
					writer.write("track.release="+track.Release+RECORD_END);
					writer.write("track.add"+RECORD_END);
				}
			}
			for (Pattern pattern : Track.m_patterns)
			{
				writer.write("pattern="+pattern.GetID()+";"+pattern.Name+RECORD_END);
				writer.write("pattern.color="+pattern.PaintColor.getColor()+RECORD_END);
				writer.write("pattern.originalwidth="+pattern.OriginalWidth+RECORD_END);
				writer.write("pattern.type="+pattern.PatternType+RECORD_END);
				// Audio file, reversal and fades are written only when set; Load resets them after
				// each pattern, so an absent record means null, false or 0.
				if (pattern.AudioFile!=null)
					writer.write("pattern.audiof="+pattern.AudioFile+RECORD_END);
				if (pattern.Reversed)
					writer.write("pattern.reversed=true"+RECORD_END);
				if (pattern.VolymeStart!=0)
					writer.write("pattern.fadein="+pattern.VolymeStart+RECORD_END);
				if (pattern.VolymeEnd!=0)
					writer.write("pattern.fadeout="+pattern.VolymeEnd+RECORD_END);
				
				for (Note note : pattern.m_notes)
				{
					writer.write("pattern.note.id="+note.ID+RECORD_END);
					writer.write("pattern.note.start="+note.Start+RECORD_END);
					writer.write("pattern.note.length="+note.Length+RECORD_END);
					writer.write("pattern.note.note="+note.Note+RECORD_END);
					writer.write("pattern.note.frq="+note.NoteFreq+RECORD_END);
					writer.write("pattern.note.oct="+note.NoteOctave+RECORD_END);
					writer.write("pattern.note.pan="+note.Pan+RECORD_END);
					writer.write("pattern.note.vol="+note.Volyme+RECORD_END);
					writer.write("pattern.note.add"+RECORD_END);
				}
				writer.write("pattern.add"+RECORD_END);
			}
			// Each reference stores its track by position and its pattern by ID rather than by
			// object, and is written after all patterns.
			for (Reference ref : Track.m_references)
			{
				writer.write("ref.id="+ref.ID+RECORD_END);
				writer.write("ref.reftrack="+ref.RefTrack.TrackPosition+RECORD_END);
				writer.write("ref.refpattern="+ref.RefPattern.GetID()+RECORD_END);
				writer.write("ref.start="+ref.Start+RECORD_END);
				writer.write("ref.length="+ref.Width+RECORD_END);
				writer.write("ref.add"+RECORD_END);
			}
			writer.close();
			
		}
		catch(IOException e) { Application.This.m_panel.midiArea.m_noticeQuestion.Show(null,"Unexpected error occurred :(","Error"); }
	}
	/**
	 * Each record is checked against the keys in turn; the first match stores its value and skips
	 * to the next record, and a record matching nothing is ignored. Because _getValueFrom needs
	 * the key followed by '=', "fx" does not match "fx.on=true", so the order of the checks does
	 * not decide which key wins.
	 */
	public void Load()
	{
		// Clear all stuff
		ResetProject();
		
		int 
			highestpatternID=0, 
			highestRefID=0, 
			highestNoteID=0;
		
		// Working values for the current FX module, filled by its records and applied at fx.add.
		int iFXModule_ID = -1;
		boolean FXModule_Enable = false;
		float FXModule_Volyme = 0;
		int FXModule_VolymeP = 0;
		float FXModule_Pan=0;
		int FXModule_PanP=0;
		
		ArrayList<FXmodulePack> fx_effect = new ArrayList<FXmodulePack>();
		FXmodulePack effect = null;
		
		// Track values are not reset after track.add, so a track missing a record would inherit
		// the previous track's value; Save always writes all five track records.
		String[] temp_track = null;
		String track_instrument = null;
		int track_channel = -1;
		float track_attack = -1; 
		float track_release = -1;
		
		String[] temp_pattern = null;
		int pattern_color = 0;
		// Type, colour and width are not reset between patterns; Save writes them for every
		// pattern.
		int pattern_OriginalWidth = 64;
		int pattern_type = 0;
		String pattern_audioFile = null;
		boolean pattern_reverse = false;
		float pattern_volymeStart = 0;
		float pattern_volymeEnd = 0;

		// Holds one note's fields until pattern.note.add.
		class noteInfo
		{
			public int id, start, length, note, octave;
			public float vol, pan, freq;
		}
		ArrayList<noteInfo> noteinfos = new ArrayList<noteInfo>();
		// A new instance is made after each add, so the list never holds the same object twice.
		noteInfo noteinfo = new noteInfo();
		
		// Reference working values; like the track values, they carry over from one reference to
		// the next.
		int ref_id = 0, ref_trackposition = -1, ref_refpattern = -1,ref_start = -1, ref_length = -1;
		
		// An IOException leaves the project partly loaded, skips restoring the highest IDs and
		// shows an error.
		try (BufferedReader in = new BufferedReader(new FileReader(m_file)))
		{
			
		    StringBuilder sb = new StringBuilder();
		    String s;
		    int c;
		    // Characters after the last RECORD_END never complete a record and are dropped; an
		    // empty record matches no key.
		    while ((c = in.read()) > -1)
		    {
		    	s = new String(new char[]{(char)c});
		    	if (!s.equals(RECORD_END))
		    	{
		    		sb.append(s);
		    	}
		    	else
		    	{
		    		String valueRow = sb.toString();
		    		sb = new StringBuilder();
		    		
		    		String value;
		    		
		    		// Headers
		    		value = _getValueFrom(valueRow,"header_highestpatternid");
		    		// Integer.valueOf throws NumberFormatException on a malformed number; that is
		    		// not an IOException, so it leaves Load instead of showing the notice.
		    		if (value!=null) {highestpatternID=Integer.valueOf(value); continue;}
		    		value = _getValueFrom(valueRow,"header_highestnoteid");
		    		if (value!=null) {highestNoteID=Integer.valueOf(value); continue;}
		    		value = _getValueFrom(valueRow,"header_highestrefid");
		    		if (value!=null) {highestRefID=Integer.valueOf(value); continue;}
		    		value = _getValueFrom(valueRow,"header_tempo");
		    		// The tempo is applied at once and the on-screen control is updated.
		    		if (value!=null) {SoundTracker.Tempo=Float.valueOf(value); Application.This.m_panel.UpdateTempoController(); continue;}
		    		value = _getValueFrom(valueRow,"header_markerstart");
		    		if (value!=null) {Application.This.m_panel.midiArea.Starter_position=Integer.valueOf(value); continue;}
		    		value = _getValueFrom(valueRow,"header_markerend");
		    		if (value!=null) {Application.This.m_panel.midiArea.Ender_position=Integer.valueOf(value); continue;}
		    		
		    		// FX Modules
		    		value = _getValueFrom(valueRow,"fx");
		    		if (value!=null) {iFXModule_ID=Integer.valueOf(value); continue;}
		    		value = _getValueFrom(valueRow,"fx.on");
		    		if (value!=null) {FXModule_Enable=Boolean.valueOf(value); continue;}
		    		value = _getValueFrom(valueRow,"fx.vol");
		    		if (value!=null) {FXModule_Volyme=Float.valueOf(value); continue;}
		    		value = _getValueFrom(valueRow,"fx.volp");
		    		if (value!=null) {FXModule_VolymeP=Integer.valueOf(value); continue;}
		    		value = _getValueFrom(valueRow,"fx.pan");
		    		if (value!=null) {FXModule_Pan=Float.valueOf(value); continue;}
		    		value = _getValueFrom(valueRow,"fx.panp");
		    		if (value!=null) {FXModule_PanP=Integer.valueOf(value); continue;}
		    		
		    		// All four slots are tried. A row "fx.fx1=Name" starts a new pack for slot 1;
		    		// a row "fx.fx1.set.gain=0.5" adds to the pack created last, so set rows must
		    		// follow their slot's name row.
		    		if (valueRow.startsWith("fx.fx"))
		    		{
		    			for (int i = 0; i < 4; i++)
		    			{
			    			value = _getValueFrom(valueRow,"fx.fx"+i);
			    			if (value!=null) {effect = new FXmodulePack(); effect.Effect=value; effect.EffectIndex = i; fx_effect.add(effect); }
			    			else if (valueRow.startsWith("fx.fx"+i+".set."))
			    			{
			    				// "fx.fxN.set." is 11 characters for a single-digit N, so
			    				// substring(11) leaves "gain=0.5", split into name and value; a
			    				// value containing its own '=' keeps only the text before it.
			    				String[] valuePack = valueRow.substring(11).split("=");
			    				effect.attributes.add(valuePack[0]);
			    				effect.values.add(valuePack[1]);
			    			}
		    			}
		    		// A row starting with "fx.fx" always ends here, even if it matched no slot.
		    		continue;}
		    		if (valueRow.equals("fx.add")) 
		    		{
		    			// iFXModule_ID comes from the last "fx=" record; slots named in fx_effect
		    			// get a fresh EffectGenerator with their attributes, and other slots are
		    			// left as they are.
		    			FXModule module = Application.This.m_panel.midiArea.m_FXModules[iFXModule_ID];
		    			module.Enable=FXModule_Enable; 
		    			Application.This.m_panel.midiArea.m_button_light[iFXModule_ID].Pressed=FXModule_Enable;
		    			module.Volyme=FXModule_Volyme; 
		    			module.Pan=FXModule_Pan; 
		    			for (FXmodulePack fxm : fx_effect)
		    			{
		    				module.Effects[fxm.EffectIndex] = new EffectGenerator();
		    				module.Effects[fxm.EffectIndex].CreateEffect(fxm.Effect);
		    				int j = 0;
			    			for (String att : fxm.attributes)
		    				{
		    					module.Effects[fxm.EffectIndex].SetAttribute(att, fxm.values.get(j));
		    					j++;
		    				}
		    			}
		    			// Cleared so the next module starts with no pending effects.
		    			fx_effect.clear();
		    			Application.This.m_panel.midiArea.m_slider_volyme[iFXModule_ID].PositionVertical=FXModule_VolymeP;
		    			Application.This.m_panel.midiArea.m_slider_pan[iFXModule_ID].PositionHorizont=FXModule_PanP;
		    			continue;}
		    		
		    		// Track
		    		value = _getValueFrom(valueRow,"track");
		    		if (value!=null) {temp_track=value.split(";"); continue;}
		    		value = _getValueFrom(valueRow,"track.ins");
		    		if (value!=null) {track_instrument=value; continue;}
		    		value = _getValueFrom(valueRow,"track.channel");
		    		if (value!=null) {track_channel=Integer.parseInt(value); continue;}
		    		value = _getValueFrom(valueRow,"track.attack");
		    		if (value!=null) {track_attack=Float.parseFloat(value); continue;}
		    		value = _getValueFrom(valueRow,"track.release");
		    		if (value!=null) {track_release=Float.parseFloat(value); continue;}
		    		if (valueRow.equals("track.add")) 
		    		{
		    			// The saved position is used directly as the index into m_track.
		    			int tracki = Integer.valueOf(temp_track[0]);
		    			Application.This.m_panel.midiArea.AddTrack(tracki,temp_track[1], false);
		    			Application.This.m_panel.midiArea.m_track[tracki].Instrument=track_instrument;
		    			Application.This.m_panel.midiArea.m_track[tracki].FXModuleID=track_channel;
		    			Application.This.m_panel.midiArea.m_track[tracki].Attack=track_attack;
		    			Application.This.m_panel.midiArea.m_track[tracki].Release=track_release;
		    			
		    			if (!Application.This.m_panel.midiArea.m_track[tracki].LoadSoundBank(track_instrument))
		    			{
		    				// load sound failed? deactivate track to prevent crap
		    				Application.This.m_panel.midiArea.m_track[tracki].Close();
		    			}
		    			
		    			continue;}
		    		
		    		// Pattern
		    		value = _getValueFrom(valueRow,"pattern");
		    		if (value!=null) {temp_pattern=value.split(";"); continue;}
		    		value = _getValueFrom(valueRow,"pattern.color");
		    		if (value!=null) {pattern_color=Integer.valueOf(value); continue;}
		    		value = _getValueFrom(valueRow,"pattern.originalwidth");
		    		if (value!=null) {pattern_OriginalWidth=Integer.valueOf(value); continue;}
		    		value = _getValueFrom(valueRow,"pattern.type");
		    		if (value!=null) {pattern_type=Integer.valueOf(value); continue;}
		    		value = _getValueFrom(valueRow,"pattern.audiof");
		    		if (value!=null) {pattern_audioFile=value; continue;}
		    		value = _getValueFrom(valueRow,"pattern.reversed");
		    		if (value!=null) {pattern_reverse=Boolean.parseBoolean(value); continue;}
		    		value = _getValueFrom(valueRow,"pattern.fadein");
		    		if (value!=null) {pattern_volymeStart=Float.parseFloat(value); continue;}
		    		value = _getValueFrom(valueRow,"pattern.fadeout");
		    		if (value!=null) {pattern_volymeEnd=Float.parseFloat(value); continue;}
		    		// Note
		    		value = _getValueFrom(valueRow,"pattern.note.id");
		    		if (value!=null) {noteinfo.id=Integer.valueOf(value); continue;}
		    		value = _getValueFrom(valueRow,"pattern.note.start");
		    		if (value!=null) {noteinfo.start=Integer.valueOf(value); continue;}
		    		value = _getValueFrom(valueRow,"pattern.note.length");
		    		if (value!=null) {noteinfo.length=Integer.valueOf(value); continue;}
		    		value = _getValueFrom(valueRow,"pattern.note.note");
		    		if (value!=null) {noteinfo.note=Integer.valueOf(value); continue;}
		    		value = _getValueFrom(valueRow,"pattern.note.frq");
		    		if (value!=null) {noteinfo.freq=Float.valueOf(value); continue;}
		    		value = _getValueFrom(valueRow,"pattern.note.oct");
		    		if (value!=null) {noteinfo.octave=Integer.valueOf(value); continue;}
		    		value = _getValueFrom(valueRow,"pattern.note.pan");
		    		if (value!=null) {noteinfo.pan=Float.valueOf(value); continue;}
		    		value = _getValueFrom(valueRow,"pattern.note.vol");
		    		if (value!=null) {noteinfo.vol=Float.valueOf(value); continue;}
		    		if (valueRow.equals("pattern.note.add")) {noteinfos.add(noteinfo); noteinfo = new noteInfo(); continue;}
		    		
		    		// Builds the pattern from the working values and the collected notes, then
		    		// resets audio file, reversal and fades for the next pattern.
		    		if (valueRow.equals("pattern.add")) 
		    		{
		    			Pattern newPattern = new Pattern();
		    			newPattern.Name=temp_pattern[1];
		    			newPattern.SetID(Integer.valueOf(temp_pattern[0]));
		    			Paint newPaint = new Paint();
		    			newPaint.setColor(pattern_color);
		    			newPattern.PaintColor=newPaint;
		    			newPattern.OriginalWidth=pattern_OriginalWidth;
		    			newPattern.PatternType=pattern_type;
		    			newPattern.AudioFile = pattern_audioFile; pattern_audioFile = null;
		    			if (newPattern.AudioFile!=null)
		    				newPattern.CreateAudio(newPattern.AudioFile);
		    			newPattern.Reversed=pattern_reverse; pattern_reverse = false;
		    			newPattern.VolymeStart = pattern_volymeStart; pattern_volymeStart = 0;
		    			newPattern.VolymeEnd = pattern_volymeEnd; pattern_volymeEnd = 0;
		    			
		    			for (noteInfo ninfo : noteinfos)
		    			{
		    				Note newNote = new Note(ninfo.start,ninfo.length,ninfo.vol,ninfo.pan,ninfo.note);
		    				newNote.ID=ninfo.id;
		    				newNote.NoteFreq=ninfo.freq;
		    				newNote.NoteOctave=ninfo.octave;
		    				newPattern.m_notes.add(newNote);
		    			}
		    			
		    			// Patterns must be in Track.m_patterns before any ref.add, since
		    			// GetPatternByID looks them up there.
		    			Track.m_patterns.add(newPattern);
		    			
		    			// Emptied so the next pattern's notes start fresh.
		    			noteinfos.clear();
		    			continue;}
		    		
		    		//Reference
		    		value = _getValueFrom(valueRow,"ref.id");
		    		if (value!=null) {ref_id=Integer.valueOf(value); continue;}
		    		value = _getValueFrom(valueRow,"ref.reftrack");
		    		if (value!=null) {ref_trackposition=Integer.valueOf(value); continue;}
		    		value = _getValueFrom(valueRow,"ref.refpattern");
		    		if (value!=null) {ref_refpattern=Integer.valueOf(value); continue;}
		    		value = _getValueFrom(valueRow,"ref.start");
		    		if (value!=null) {ref_start=Integer.valueOf(value); continue;}
		    		value = _getValueFrom(valueRow,"ref.length");
		    		if (value!=null) {ref_length=Integer.valueOf(value); continue;}
		    		if (valueRow.equals("ref.add")) 
		    		{
		    			// The track comes from m_track by saved position and the pattern from its
		    			// ID; both must have been loaded earlier in the file.
		    			Reference newReference = new Reference(Application.This.m_panel.midiArea.m_track[ref_trackposition]);
		    			newReference.ID=ref_id; newReference.Start=ref_start; newReference.Width=ref_length;
		    			newReference.RefPattern = Track.GetPatternByID(ref_refpattern);
		    			Track.m_references.add(newReference);
		    			continue;
		    		}
		    		
		    	}
	       }
		   
		   // Set after every item is created, so the header values are the ones left in place.
		   Pattern.SetHighestID(highestpatternID);
		   Note.SetHighestID(highestNoteID);
		   Reference.SetHighestID(highestRefID);
		    
		    in.close();
		}
		catch(IOException e) { Application.This.m_panel.midiArea.m_noticeQuestion.Show(null,"Unexpected error occurred :(","Error"); }
	}

	/**
	 * Returns the text after "attribute=" when input starts with it, else null;
	 * ("track.ins=Piano", "track.ins") gives "Piano", while ("track.ins=Piano", "track") gives
	 * null because the next character is not '='.
	 */
	private String _getValueFrom(String input, String attribute)
	{
		if (input.startsWith(attribute+"="))
			return input.substring(attribute.length()+1);
		return null;
	}
	
	/**
	 * Returns the editor to an empty project: StaticStop is called, patterns and references are
	 * removed, every track is disabled with no instrument, every FX module's effects are cleared
	 * with volume and pan reset, tempo becomes 10 and the file name "Untitled". Load calls it
	 * first, so a file replaces the current project rather than adding to it.
	 */
	public static void ResetProject()
	{
		Application.This.m_panel.midiArea.StaticStop();
		Track.m_patterns.clear();
		Track.m_references.clear();
		Application.This.m_panel.midiArea.ResetAllShit();

		// Clear all tracks and effects
		for (Track track : Application.This.m_panel.midiArea.m_track)
		{
			track.Release = 0;
			track.Attack = 0;
			track.FXModuleID=0;
			track.m_patternsWithCachedRender.clear();
			track.Instrument = null;
			track.Enable = false;
		}
		// Clear all FX modules
		for (FXModule fx : Application.This.m_panel.midiArea.m_FXModules)
		{
			for (int i = 0; i < 4; i++)
			{
				fx.Effects[i].Clear();
				fx.Volyme=1; fx.VolymeOffset=0;
				fx.Pan=1; fx.PanOffset=1;
			}
		}
		Application.This.m_panel.midiArea.InitializeMixerButtons();

		// Leave room 1, clearing its notes
		if (Application.This.m_panel.midiArea.m_room==1)
		{
			// Notes are cleared only when the room is 1, and the room then becomes 2.
			Application.This.m_panel.midiArea.m_notes.clear();
			Application.This.m_panel.midiArea.m_room=2;
		}
		
		// Set default tempo
		SoundTracker.Tempo = 10;
		Application.This.m_panel.UpdateTempoController();
		
		// Set default Filename
		FolderHandler.ProjectFile="Untitled";
	}
	
	/**
	 * Collects one effect slot's index, name and parallel attribute and value lists from fx.fxN
	 * records until fx.add applies them.
	 */
	class FXmodulePack
	{
		public int EffectIndex=0;
		public String Effect=null;
		ArrayList<String> attributes = new ArrayList<String>();
		ArrayList<String> values = new ArrayList<String>();
	}
}
