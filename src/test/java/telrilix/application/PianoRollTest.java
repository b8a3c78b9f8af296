package telrilix.application;

import android.media.SoundPool;
import android.view.KeyEvent;

import org.junit.Test;
import org.robolectric.Shadows;

import java.lang.reflect.Field;
import java.util.List;

import telrilix.application.SoundEngine.Note;
import telrilix.application.SoundEngine.Reference;
import telrilix.application.SoundEngine.SoundManager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PianoRollTest extends AppTestBase {

	Reference ref;

	void openNewPattern() {
		ref = newPianoPattern();
		openInPianoRoll(150, trackRowY(15) + 30);
	}

	/** Pen: a note of the pen's length at tick t (snapped) on pitch n. */
	Note addNote(int tick, int note) {
		touch(RIGHT_X, PEN_Y);
		touch(tickX(tick), noteY(note));
		return area.m_notes.get(area.m_notes.size() - 1);
	}

	void select(Note note) {
		touch(RIGHT_X, POINTER_Y);
		touch(tickX(note.Start + 4), noteY(note.Note));
		assertTrue(note._selected);
	}

	@Test
	public void keysSoundPenAddsNoteDragSetsLengthAndBackSetsPatternWidth() throws Exception {
		openNewPattern();
		touch(85, noteY(49));
		Field pool = SoundManager.class.getDeclaredField("m_soundPool");
		pool.setAccessible(true);
		assertTrue(Shadows.shadowOf((SoundPool) pool.get(null)).wasPathPlayed(path("Instruments/Piano/c5.wav")));

		touch(RIGHT_X, PEN_Y);
		drag(tickX(40), noteY(49), tickX(300), noteY(49));
		assertEquals(1, area.m_notes.size());
		Note note = area.m_notes.get(0);
		assertEquals(49, note.Note);
		assertEquals(32, note.Start);
		assertEquals(256, note.Length);

		key(KeyEvent.KEYCODE_BACK);
		assertEquals(2, area.m_room);
		assertEquals(128, ref.Width);
		assertEquals(128, ref.RefPattern.OriginalWidth);
		assertEquals(note, ref.RefPattern.m_notes.get(0));
	}

	@Test
	public void moveChangesTimeAndPitchAndUndoRedoRestoreTheSoundingPitch() {
		openNewPattern();
		Note note = addNote(40, 49);
		select(note);
		// The box's middle goes under the finger, its bottom 25 px above it.
		drag(panel.m_button_musicroom_selector_move, tickX(200), area.PositionY + HEIGHT - 15 * 47 + 40 + 5);
		assertEquals(176, note.Start);
		assertEquals(47, note.Note);
		assertEquals(4, note.NoteOctave);

		touch(RIGHT_X, UNDO_Y);
		assertEquals(32, note.Start);
		assertEquals(49, note.Note);
		assertEquals(5, note.NoteOctave);
		assertEquals(1f, note.NoteFreq, 0f);
		touch(RIGHT_X, REDO_Y);
		assertEquals(47, note.Note);
		assertEquals(4, note.NoteOctave);
		assertEquals(Note.refreshNoteFreqByNote(new Note(0, 1, 1, 0, 47)).NoteFreq, note.NoteFreq, 0f);
	}

	@Test
	public void resizeMovesEitherEdgeOnTheSnapGrid() {
		openNewPattern();
		Note note = addNote(40, 49);
		select(note);
		drag(panel.m_button_musicroom_selector_resizeright, panel.m_button_musicroom_selector_resizeright.X + 20 + 32, 300);
		assertEquals(32, note.Start);
		assertEquals(96, note.Length); // pen notes take the 64 of the selected reference
		drag(panel.m_button_musicroom_selector_resizeleft, panel.m_button_musicroom_selector_resizeleft.X + 20 + 16, 300);
		assertEquals(48, note.Start);
		assertEquals(80, note.Length);
	}

	@Test
	public void duplicateCopyPasteAndDeleteWorkOnTheSelection() {
		openNewPattern();
		Note note = addNote(40, 49);
		select(note);
		tap(panel.m_button_musicroom_selector_copy); // duplicate: 32 ticks later, selected
		assertEquals(2, area.m_notes.size());
		Note duplicate = area.GetAllSelectedNotes().get(0);
		assertEquals(64, duplicate.Start);
		assertFalse(note._selected);

		touch(RIGHT_X, COPY_Y);
		touch(RIGHT_X, PASTE_Y); // lands 128 px right of the view's left edge, snapped
		assertEquals(3, area.m_notes.size());
		Note pasted = area.GetAllSelectedNotes().get(0);
		assertEquals(16, pasted.Start);
		assertEquals(49, pasted.Note);

		touch(RIGHT_X, DELETE_Y);
		assertEquals(2, area.m_notes.size());
		assertFalse(area.m_notes.contains(pasted));
	}

	@Test
	public void snapLevelSetsWherePenNotesLandAndZoomHalvesTheScale() {
		openNewPattern();
		List<String> texts = drawnTexts();
		assertTrue(texts.contains("1/1"));
		for (int i = 0; i < 3; i++) touch(LEFT_X, SNAP_Y);
		assertTrue(drawnTexts().contains("1/8"));
		assertEquals(40, addNote(41, 49).Start);

		touch(LEFT_X, ZOOM_OUT_Y);
		assertEquals(2, area.Zoom_PianoRoll);
		touch(LEFT_X, ZOOM_IN_Y);
		assertEquals(1, area.Zoom_PianoRoll);
	}

	@Test
	public void autoSnapMovesNotesToTheGridAndTheNextRenderHearsIt() throws Exception {
		openNewPattern();
		for (int i = 0; i < 3; i++) touch(LEFT_X, SNAP_Y); // 1/8
		Note note = addNote(42, 49);
		assertEquals(42, note.Start);
		key(KeyEvent.KEYCODE_BACK);
		short[] before = wavSamples(exportWave());

		openInPianoRoll(150, trackRowY(15) + 30);
		for (int i = 0; i < 3; i++) touch(LEFT_X, SNAP_Y); // 1/8 -> 1/1
		select(note);
		tap(panel.m_button_musicroom_selector_autoGrid);
		assertEquals(32, note.Start);
		key(KeyEvent.KEYCODE_BACK);
		short[] after = wavSamples(exportWave());
		assertFalse(java.util.Arrays.equals(before, after));
	}

	@Test
	public void noteSettingsSetVolumeAndPanOfTheSelectedNotes() {
		openNewPattern();
		Note note = addNote(40, 49);
		select(note);
		tap(panel.m_button_musicroom_selector_noteSettings);
		assertTrue(area.m_frmNoteSettings.Enable);
		// Volume and pan sliders: knobs at the form's left, 110 px of travel each.
		drag(230, 120, 230, 175); // volume 1.0 -> 0.5
		drag(300, 175, 300, 120); // pan 0 -> full right
		touch(FORM_DONE_X, FORM_BUTTON_Y);
		assertFalse(area.m_frmNoteSettings.Enable);
		assertEquals(0.5f, note.Volyme, 0.001f);
		assertEquals(1f, note.Pan, 0.001f);

		touch(RIGHT_X, UNDO_Y);
		assertEquals(1f, note.Volyme, 0f);
		assertEquals(0f, note.Pan, 0f);
	}

	@Test
	public void trackRollMenuReturnsAndSetsThePatternWidth() {
		openNewPattern();
		Note note = addNote(300, 49);
		menu("Track roll");
		assertEquals(2, area.m_room);
		assertEquals(128, ref.Width);
		assertTrue(note.Start + note.Length > 256);
	}

	@Test
	public void aLoopedCRendersTheSameAfterAnotherNoteOfItsOctave() throws Exception {
		newPattern(BASS_LEAD_ROW);
		openInPianoRoll(150, trackRowY(15) + 30);
		touch(RIGHT_X, PEN_Y);
		drag(tickX(40), noteY(49), tickX(300), noteY(49)); // a C long enough to loop
		key(KeyEvent.KEYCODE_BACK);
		short[] alone = wavSamples(exportWave());

		openInPianoRoll(150, trackRowY(15) + 30);
		addNote(300, 53); // an E of the C's octave file: it shares the C's SoundFile
		key(KeyEvent.KEYCODE_BACK);
		exportWave();
		openInPianoRoll(150, trackRowY(15) + 30);
		touch(RIGHT_X, UNDO_Y); // the C alone again, now rendered after the E
		key(KeyEvent.KEYCODE_BACK);
		assertArrayEquals(alone, wavSamples(exportWave()));
	}
}
