/*
 * Holds per-track playback settings and render-cache bookkeeping, plus static pattern and
 * reference lists that every Track shares. References tie a Pattern to a track position with a
 * start and width. The AddReference methods create them, record undo history and ask the MIDI area
 * to re-sort. When a pattern or FX channel changes, the static TrackChanged overloads walk the
 * MIDI area's tracks and drop the affected entries from each track's m_patternsWithCachedRender,
 * so those renders are rebuilt. The shared lists outlive any single track, so Initialize or Reset
 * clears them.
 */
package telrilix.application.SoundEngine;

import java.util.ArrayList;
import java.util.Iterator;

import telrilix.application.Application;
import telrilix.application.UndoRedo;

public class Track {
	public boolean Enable = false;
	public String TrackName = "Untitled";
	/**
	 * Static, so every Track instance reads and writes the same pattern list.
	 */
	public static ArrayList<Pattern> m_patterns = new ArrayList<Pattern>();
	public static ArrayList<Reference> m_references = new ArrayList<Reference>();
	public SoundData soundData = null;
	public String Instrument = null;
	/**
	 * Patterns whose render for this track is still valid; removing one marks it as needing a new
	 * render.
	 */
	public ArrayList<Pattern> m_patternsWithCachedRender = new ArrayList<Pattern>();
	public int FXModuleID = 0;
	public float Attack = 0, Release = 0;
	public int TrackPosition = 0;
	public Track(int inTrackPos){
		TrackPosition = inTrackPos;
		
	}
	public static void Initialize(){
		m_patterns.clear();
		m_references.clear();
	}
	/**
	 * Clears the whole cache of every track routed to the given FX channel.
	 */
	public static void TrackChanged(int withFXChannel){
		for(Track t : Application.This.m_panel.midiArea.m_track){
			if(t.FXModuleID == withFXChannel){
				t.TrackChanged();
			}
		}
	}
	/**
	 * For each track, gathers the distinct patterns referenced at that track's position and, if
	 * withPattern is one of them, drops it from that track's cache; tracks that never reference it
	 * are untouched.
	 */
	public static void TrackChanged(Pattern withPattern){
		for(Track t : Application.This.m_panel.midiArea.m_track){
			ArrayList<Reference> referencesPerTrack = new ArrayList<Reference>();
			for(Reference r : m_references){
				if(r.RefTrack.TrackPosition == t.TrackPosition){
					referencesPerTrack.add(r);
				}
			}
			ArrayList<Pattern> uniquePatternFromReferences = new ArrayList<Pattern>();
			for(Reference r : referencesPerTrack){
				Pattern pat = r.RefPattern;
				if(!uniquePatternFromReferences.contains(pat)){
					uniquePatternFromReferences.add(pat);
				}
			}
			for(Pattern pat : uniquePatternFromReferences){
				if(pat.equals(withPattern)){
					if(t.m_patternsWithCachedRender.contains(withPattern))
						t.m_patternsWithCachedRender.remove(withPattern);
				}
			}
		}
	}
	public void TrackChanged(){
		m_patternsWithCachedRender.clear();
	}
	public void PatternChanged(Pattern changedPattern){
		if(m_patternsWithCachedRender.contains(changedPattern)){
			m_patternsWithCachedRender.remove(changedPattern);
		}
	}
	/**
	 * Picks the octave sample by index into the loaded sound bank; returns null when no bank is
	 * loaded or the octave is past the last child, e.g. octave 3 when there are three children.
	 */
	public SoundFile GetOctaveWave(int noteOctave){
		if(soundData != null){
			if (soundData.Children.size() <= noteOctave) {
	            return null;
	        }
			return soundData.Children.get(noteOctave);
		}
		else
			return null;
			
	}
	public boolean LoadSoundBank(String instrument) {
		Instrument = instrument;
		soundData = new SoundData();
		return soundData.LoadSoundBank(instrument);
	}
	public void AddPattern(int start, int width)
	{
		Pattern newPattern = new Pattern();
		m_patterns.add(newPattern);
	}
	/**
	 * The pattern is always registered, but a reference is kept only when newReference is true,
	 * placed at start 0 with width 64 on inTrack.
	 */
	public static void AddPatternWithReference(Pattern newPattern, Track inTrack, boolean newReference){
		m_patterns.add(newPattern);
		
		Reference newRef = new Reference(inTrack);
		if(newReference){
			newRef.RefPattern = newPattern;
			newRef.Start = 0;
			newRef.Width = 64;
			m_references.add(newRef);
			Application.This.m_panel.midiArea.SortReferences();
		}
	}
	public static void AddPattern(Pattern newPattern){
		m_patterns.add(newPattern);
	}
	public int AddReference(int start, Track inTrack, Pattern frmPattern, int newWidth){
		return AddReference(start, inTrack, frmPattern, newWidth, true, -1);
	}
	public int AddReference(int start, Track inTrack, Pattern frmPattern,
			int newWidth, boolean insertHistory) {
		return AddReference(start, inTrack, frmPattern, newWidth, insertHistory, -1);
	}
	/**
	 * A customID of zero or more replaces the Reference's own ID. The undo entry records id,
	 * pattern id, start and track position, and references are re-sorted after every insert; the
	 * returned value is the ID the reference ended up with.
	 */
	public int AddReference(int start, Track inTrack, Pattern frmPattern,
			int newWidth, boolean insertHistory, int customID) {
		Reference newRef = new Reference(inTrack);
		newRef.RefPattern = frmPattern;
		newRef.Start = start;
		newRef.Width = newWidth;
		
		if(customID > -1)
			newRef.ID = customID;
		m_references.add(newRef);
		
		if(insertHistory){
			Application.This.m_panel.midiArea.TrackUndoRedoInstance.SetActions(
					new UndoRedo[]{new UndoRedo("ADDED","REFERENCE",newRef.ID,
							new String[]{"id="+newRef.ID,"patid="+newRef.RefPattern.GetID(), "start="+newRef.Start, "intrack="+newRef.RefTrack.TrackPosition})});
		}
		Application.This.m_panel.midiArea.SortReferences();
		
		return newRef.ID;
	}
	/**
	 * Also empties the shared pattern and reference lists, which affects every track, unlike
	 * Close.
	 */
	public void Reset() {
		Enable = false;
		TrackName = "Untitled";
		m_patterns.clear();
		m_references.clear();
	}
	public static Pattern GetPatternByID(int patternID) {
		for(Pattern p : m_patterns){
			if(p.GetID() == patternID){
				return p;
			}
		}
		return null;
	}
	public static Reference GetReferenceByID(int referenceID) {
		for(Reference r : m_references){
			if(r.ID == referenceID){
				return r;
			}
		}
		return null;
	}
	/**
	 * The FX channel cycles through 0..15: 15 steps to 0, and FX_previous takes 0 to 15.
	 */
	public void FX_next() {
		FXModuleID++;
		if(FXModuleID > 15)
			FXModuleID = 0;
	}
	public void FX_previous() {

		FXModuleID--;
		if(FXModuleID < 0)
			FXModuleID = 15;
	}
	public void Close() {
		Enable = false;
		TrackName = "Untitled";
		soundData = null;
		Instrument = null;
		FXModuleID = 0;
	}
	public void SetProperties(float attack, float release) {
		Attack = attack;
		Release = release;
		
	}
	
	
}
