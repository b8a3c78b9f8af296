/*
 * Exercises the project menu through taps and key events: Open, New, Save, the name box and disk
 * failures. It then checks a full save and load against a text dump of the song state. The tests
 * share Track's static pattern and reference lists and SoundTracker.Tempo with the app, so each
 * assertion reads global state that the UI just changed. describe turns that state into one
 * string, so a save followed by New and Load must restore it exactly.
 */
package telrilix.application;

import android.view.KeyEvent;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

import telrilix.application.Conversions.ProjectFormat;
import telrilix.application.SoundEngine.EffectGenerator;
import telrilix.application.SoundEngine.FXModule;
import telrilix.application.SoundEngine.Note;
import telrilix.application.SoundEngine.Pattern;
import telrilix.application.SoundEngine.Reference;
import telrilix.application.SoundEngine.SoundTracker;
import telrilix.application.SoundEngine.Track;
import telrilix.application.helptools.FolderHandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

public class ProjectTest extends AppTestBase {

	// The Save form's file name box.
	static final int NAME_X = 230, NAME_Y = 90;

	@Test
	public void openDemoSongRebuildsTracksPatternsReferencesAndMixer() {
		menu("Open");
		assertTrue(area.m_frmOpenSong.Enable);
		// Done on the Open form loads the listed project, the demo song at start.
		touch(FORM_DONE_X, FORM_BUTTON_Y);

		assertFalse(area.m_frmOpenSong.Enable);
		assertEquals("demo song", FolderHandler.ProjectFile);
		assertTrue(area.m_track[15].Enable);
		assertEquals("iPiano", area.m_track[15].Instrument);
		assertEquals(7, area.m_track[15].soundData.Children.size());
		assertTrue(area.m_track[14].Enable);
		assertEquals(1, area.m_track[14].FXModuleID);
		// Two patterns but four references, because references share patterns: reference 1 starts
		// at 64 and points at Melody.
		assertEquals(2, Track.m_patterns.size());
		Pattern melody = Track.GetPatternByID(1);
		assertEquals("Melody", melody.Name);
		assertEquals(4, melody.m_notes.size());
		assertEquals(4, Track.m_references.size());
		Reference second = Track.GetReferenceByID(1);
		assertEquals(64, second.Start);
		assertEquals(melody, second.RefPattern);
		assertEquals("Reverb", area.m_FXModules[0].Effects[0].RefEffectName);
		assertEquals(10f, SoundTracker.Tempo, 0f);
	}

	@Test
	public void newAsksThenResetsTracksPatternsAndTempo() {
		openDemoSong();
		// Moves the tempo off its default, so New's reset to 10 can be observed.
		drag(133, 13, 103, 13); // tempo slider to the left: slower
		assertNotEquals(10f, SoundTracker.Tempo, 0f);
		menu("New");
		assertTrue(area.m_noticeQuestion.Enable);
		touch(NO_X, QUESTION_Y);
		// No keeps the song, so the pattern count is unchanged.
		assertEquals(2, Track.m_patterns.size());

		menu("New");
		touch(YES_X, QUESTION_Y);
		assertFalse(area.m_noticeQuestion.Enable);
		assertEquals(0, Track.m_patterns.size());
		assertEquals(0, Track.m_references.size());
		for (Track track : area.m_track) assertFalse(track.Enable);
		assertEquals(10f, SoundTracker.Tempo, 0f);
		assertEquals("Untitled", FolderHandler.ProjectFile);
	}

	void typeName(String name) {
		touch(NAME_X, NAME_Y);
		// Ten deletes clear any prefilled name of up to ten characters.
		for (int i = 0; i < 10; i++) key(KeyEvent.KEYCODE_DEL);
		// Maps a lowercase letter to its keycode by its offset from KEYCODE_A. This works because
		// Android's A to Z keycodes are consecutive, so only the letters a to z give the right
		// keys.
		for (char c : name.toCharArray()) key(KeyEvent.KEYCODE_A + c - 'a');
		key(KeyEvent.KEYCODE_ENTER);
	}

	@Test
	public void saveProjectWritesTheTypedNameAndAsksBeforeOverwriting() throws Exception {
		newPianoPattern();
		menu("Save");
		typeName("song");
		touch(FORM_DONE_X, FORM_BUTTON_Y);
		File project = new File(path("Projects/song.mProject"));
		assertTrue(project.exists());
		assertFalse(area.m_frmExportSong.Enable);
		assertEquals("song", FolderHandler.ProjectFile);
		String saved = new String(Files.readAllBytes(project.toPath()));
		assertTrue(saved.contains(":track=15;Track 1:track.ins=iPiano:"));

		// A change that only an overwriting save can put into the file.
		area.m_track[15].Attack = 77;
		menu("Save");
		touch(FORM_DONE_X, FORM_BUTTON_Y);
		assertTrue(area.m_noticeQuestion.Enable);
		// Asking must not write anything: the file still holds the first save.
		assertEquals(saved, new String(Files.readAllBytes(project.toPath())));
		touch(YES_X, QUESTION_Y);
		assertFalse(area.m_frmExportSong.Enable);
		assertTrue(new String(Files.readAllBytes(project.toPath())).contains(":track.attack=77.0:"));
	}

	@Test
	public void theNameBoxUpperCasesShiftedLettersAndIgnoresArrowKeys() {
		menu("Save");
		touch(NAME_X, NAME_Y);
		for (int i = 0; i < 10; i++) key(KeyEvent.KEYCODE_DEL);
		int shift = KeyEvent.META_SHIFT_ON | KeyEvent.META_SHIFT_LEFT_ON; // as a hardware Shift sets it
		// Sent through onKeyDown directly, so the event carries the shift meta state.
		app.onKeyDown(KeyEvent.KEYCODE_S, new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_S, 0, shift));
		// The arrow is ignored, so O is appended after S and the file is named So.
		key(KeyEvent.KEYCODE_DPAD_LEFT);
		key(KeyEvent.KEYCODE_O);
		key(KeyEvent.KEYCODE_ENTER);
		touch(FORM_DONE_X, FORM_BUTTON_Y);
		assertTrue(new File(path("Projects/So.mProject")).exists());
	}

	@Test
	public void aProjectThatCannotBeWrittenShowsAnError() {
		newPianoPattern();
		new File(path("Projects/demo song.mProject")).delete();
		// File.delete removes a directory only when it is empty, so the one project is removed
		// first. With the folder gone, the save fails.
		assertTrue(new File(path("Projects")).delete());
		menu("Save");
		touch(FORM_DONE_X, FORM_BUTTON_Y);
		// The question notice doubles as the error display.
		assertTrue(area.m_noticeQuestion.Enable);
	}

	@Test
	public void openWithNoProjectLeavesTheFormOpenAndTheSongAsItWas() {
		newPianoPattern();
		// With the only project gone, the Open list is empty and Done has nothing to load.
		new File(path("Projects/demo song.mProject")).delete();
		menu("Open");
		touch(FORM_DONE_X, FORM_BUTTON_Y);
		assertTrue(area.m_frmOpenSong.Enable);
		// The song built by newPianoPattern is untouched: its one reference remains.
		assertEquals(1, Track.m_references.size());
		touch(FORM_EXIT_X, FORM_BUTTON_Y);
		assertFalse(area.m_frmOpenSong.Enable);
	}

	/** Every field a project file holds, as text. */
	String describe() {
		StringBuilder s = new StringBuilder();
		// First line: the three ID counters, the tempo and the start and end markers.
		s.append(Pattern.GetHighestID()).append(' ').append(Note.GetHighestID()).append(' ')
				.append(Reference.GetHighestID()).append(' ').append(SoundTracker.Tempo).append(' ')
				.append(area.Starter_position).append(' ').append(area.Ender_position).append('\n');
		for (int i = 0; i < 16; i++) {
			FXModule fx = area.m_FXModules[i];
			s.append(fx.Enable).append(area.m_button_light[i].Pressed).append(fx.Volyme).append(fx.Pan)
					.append(area.m_slider_volyme[i].PositionVertical).append(area.m_slider_pan[i].PositionHorizont);
			// Values is cut to Attributes.size(), so only entries paired with an attribute are
			// compared.
			for (EffectGenerator effect : fx.Effects)
				s.append(effect.RefEffectName).append(effect.Attributes)
						.append(effect.Values.subList(0, effect.Attributes.size()));
			s.append('\n');
		}
		// Only enabled tracks are listed, so a disabled track's leftover fields do not count.
		for (Track t : area.m_track)
			if (t.Enable)
				s.append(t.TrackPosition).append(t.TrackName).append(t.Instrument).append(t.FXModuleID)
						.append(t.Attack).append(t.Release).append(t.soundData.Children.size()).append('\n');
		for (Pattern p : Track.m_patterns) {
			s.append(p.GetID()).append(p.Name).append(p.PaintColor.getColor()).append(p.OriginalWidth)
					.append(p.PatternType).append(p.AudioFile).append(p.Reversed).append(p.VolymeStart)
					.append(p.VolymeEnd).append('\n');
			for (Note n : p.m_notes)
				s.append(n.ID).append(' ').append(n.Start).append(' ').append(n.Length).append(' ').append(n.Note)
						.append(' ').append(n.NoteFreq).append(' ').append(n.NoteOctave).append(' ').append(n.Pan)
						.append(' ').append(n.Volyme).append('\n');
		}
		// References are written as their track position and pattern ID, plain values that can be
		// compared after Load.
		for (Reference r : Track.m_references)
			s.append(r.ID).append(' ').append(r.RefTrack.TrackPosition).append(' ').append(r.RefPattern.GetID())
					.append(' ').append(r.Start).append(' ').append(r.Width).append('\n');
		return s.toString();
	}

	@Test
	public void saveThenLoadKeepsEveryField() throws Exception {
		openDemoSong();
		// Sets a value in each saved group (mixer channel, effect, track, note and audio pattern),
		// so that any field the format drops shows up in the comparison.
		SoundTracker.Tempo = 12;
		area.Starter_position = 16;
		area.Ender_position = 96;
		FXModule fx = area.m_FXModules[3];
		fx.Enable = false;
		area.m_button_light[3].Pressed = false;
		fx.Volyme = 0.5f;
		fx.Pan = -0.5f;
		area.m_slider_volyme[3].PositionVertical = 75;
		area.m_slider_pan[3].PositionHorizont = 11;
		fx.Effects[2].CreateEffect("Delay");
		fx.Effects[2].SetAttribute("fDecay", "0.3");
		Track track = area.m_track[15];
		track.Attack = 30;
		track.Release = 40;
		track.FXModuleID = 3;
		Note note = Track.GetPatternByID(1).m_notes.get(0);
		note.Volyme = 0.25f;
		note.Pan = -0.75f;
		// Copies a bundled piano sample into Audio samples so the audio pattern has a wave file to
		// load.
		Files.copy(new File(path("Instruments/Piano/c5.wav")).toPath(), new File(path("Audio samples/tone.wav")).toPath());
		Pattern audio = new Pattern();
		audio.CreateAudio(path("Audio samples/tone.wav"));
		audio.Reversed = true;
		audio.VolymeStart = 12;
		audio.VolymeEnd = 34;
		Track.AddPattern(audio);
		// Places the audio pattern at unit 128 on track 15, at its original width.
		track.AddReference(128, track, audio, audio.OriginalWidth);
		String before = describe();

		new ProjectFormat(path("Projects/all.mProject")).Save();
		menu("New");
		touch(YES_X, QUESTION_Y);
		// Proves that New really changed the state, so the final equality comes from Load.
		assertNotEquals(before, describe());
		new ProjectFormat(path("Projects/all.mProject")).Load();
		assertEquals(before, describe());
	}
}
