/*
 * Drives the piano roll of a fresh pattern by touch and checks several things: the notes it holds,
 * the pattern width written back on leaving, undo and redo, and what the render hears.
 * openNewPattern makes a piano pattern and opens it, and addNote and select wrap the pen and
 * pointer tools. tickX and noteY turn ticks and pitch rows into screen points at the current zoom.
 * Several tests compare exported WAVs. Two rewrite the looped instrument files on disk to check
 * that a loop renders the same.
 */
package telrilix.application;

import android.media.SoundPool;
import android.view.KeyEvent;

import org.junit.Test;
import org.robolectric.Shadows;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.List;

import telrilix.application.FormComponents.Button;
import telrilix.application.SoundEngine.Note;
import telrilix.application.SoundEngine.Reference;
import telrilix.application.SoundEngine.SoundManager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PianoRollTest extends AppTestBase {

	/**
	 * Set by openNewPattern; the reference whose width is read after leaving the piano roll.
	 */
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
		// Taps 4 ticks past the note's start on its pitch row, which is inside every note these
		// tests select.
		touch(tickX(note.Start + 4), noteY(note.Note));
		assertTrue(note._selected);
	}

	@Test
	public void keysSoundPenAddsNoteDragSetsLengthAndBackSetsPatternWidth() throws Exception {
		openNewPattern();
		// x 85 lands on the piano keys. Row 49 must play Piano's c5.wav through SoundManager's
		// private SoundPool, which is read by reflection.
		touch(85, noteY(49));
		Field pool = SoundManager.class.getDeclaredField("m_soundPool");
		pool.setAccessible(true);
		assertTrue(Shadows.shadowOf((SoundPool) pool.get(null)).wasPathPlayed(path("Instruments/Piano/c5.wav")));

		touch(RIGHT_X, PEN_Y);
		// The drag from tick 40 to 300 makes one note: at 1/1 its start snaps to 32 and its length
		// comes out as 256.
		drag(tickX(40), noteY(49), tickX(300), noteY(49));
		assertEquals(1, area.m_notes.size());
		Note note = area.m_notes.get(0);
		assertEquals(49, note.Note);
		assertEquals(32, note.Start);
		assertEquals(256, note.Length);

		// BACK returns to room 2 and sets both the reference's Width and the pattern's
		// OriginalWidth to 128. The pattern holds the same Note object.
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
		// A drop at tick 200 gives Start 176 and row 47, which lies in octave 4, while row 49 was
		// in octave 5.
		assertEquals(176, note.Start);
		assertEquals(47, note.Note);
		assertEquals(4, note.NoteOctave);

		// Undo must restore the octave and NoteFreq along with Start and Note, so the note sounds
		// at its old pitch: row 49 plays at NoteFreq 1.
		touch(RIGHT_X, UNDO_Y);
		assertEquals(32, note.Start);
		assertEquals(49, note.Note);
		assertEquals(5, note.NoteOctave);
		assertEquals(1f, note.NoteFreq, 0f);
		touch(RIGHT_X, REDO_Y);
		assertEquals(47, note.Note);
		assertEquals(4, note.NoteOctave);
		// After redo, NoteFreq must equal what refreshNoteFreqByNote gives a new note on row 47.
		assertEquals(Note.refreshNoteFreqByNote(new Note(0, 1, 1, 0, 47)).NoteFreq, note.NoteFreq, 0f);

		// Zoomed out to 4 with snap 1/8 (16 -> 32 -> 64 -> 2) the selection still moves.
		touch(LEFT_X, ZOOM_OUT_Y);
		touch(LEFT_X, ZOOM_OUT_Y);
		// Three snap taps bring SnapLevel to 2, drawn as 1/8.
		for (int i = 0; i < 3; i++) touch(LEFT_X, SNAP_Y);
		assertEquals(4, area.Zoom_PianoRoll);
		assertEquals(2, area.SnapLevel);
		int start = note.Start;
		Button move = panel.m_button_musicroom_selector_move;
		// A 10 px drag right of the move button's middle must still advance Start at zoom 4 and
		// snap 1/8.
		drag(move, move.X + move.Width / 2 + 10, move.Y + move.Height / 2);
		assertTrue(note.Start > start);
	}

	@Test
	public void resizeMovesEitherEdgeOnTheSnapGrid() {
		openNewPattern();
		Note note = addNote(40, 49);
		select(note);
		// The right handle dragged to X + 20 + 32 lengthens the note from 64 to 96 while Start
		// stays at 32.
		drag(panel.m_button_musicroom_selector_resizeright, panel.m_button_musicroom_selector_resizeright.X + 20 + 32, 300);
		assertEquals(32, note.Start);
		assertEquals(96, note.Length); // pen notes take the 64 of the selected reference
		// The left handle dragged to X + 20 + 16 gives Start 48 and Length 80, so the right edge
		// stays at 32 + 96 = 48 + 80 = 128.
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
		// Only the duplicate stays selected, at Start 64, which is 32 ticks after the original's
		// 32.
		Note duplicate = area.GetAllSelectedNotes().get(0);
		assertEquals(64, duplicate.Start);
		assertFalse(note._selected);

		// The toolbar's copy then paste adds a third, selected note on the same pitch at Start 16.
		touch(RIGHT_X, COPY_Y);
		touch(RIGHT_X, PASTE_Y); // lands 128 px right of the view's left edge, snapped
		assertEquals(3, area.m_notes.size());
		Note pasted = area.GetAllSelectedNotes().get(0);
		assertEquals(16, pasted.Start);
		assertEquals(49, pasted.Note);

		// Delete removes only the selected pasted note.
		touch(RIGHT_X, DELETE_Y);
		assertEquals(2, area.m_notes.size());
		assertFalse(area.m_notes.contains(pasted));
	}

	@Test
	public void snapLevelSetsWherePenNotesLandAndZoomHalvesTheScale() {
		openNewPattern();
		// drawnTexts records every text drawn; at first the snap label reads 1/1.
		List<String> texts = drawnTexts();
		assertTrue(texts.contains("1/1"));
		for (int i = 0; i < 3; i++) touch(LEFT_X, SNAP_Y);
		assertTrue(drawnTexts().contains("1/8"));
		// At 1/8 a pen note at tick 41 starts at 40, while at 1/1 tick 40 gave 32.
		assertEquals(40, addNote(41, 49).Start);

		touch(LEFT_X, ZOOM_OUT_Y);
		// Zoom out doubles Zoom_PianoRoll from 1 to 2, and zoom in halves it back.
		assertEquals(2, area.Zoom_PianoRoll);
		touch(LEFT_X, ZOOM_IN_Y);
		assertEquals(1, area.Zoom_PianoRoll);
	}

	@Test
	public void autoSnapMovesNotesToTheGridAndTheNextRenderHearsIt() throws Exception {
		openNewPattern();
		for (int i = 0; i < 3; i++) touch(LEFT_X, SNAP_Y); // 1/8
		Note note = addNote(42, 49);
		// At 1/8, tick 42 keeps its start, which is off the 1/1 grid.
		assertEquals(42, note.Start);
		key(KeyEvent.KEYCODE_BACK);
		short[] before = wavSamples(exportWave());

		openInPianoRoll(150, trackRowY(15) + 30);
		for (int i = 0; i < 3; i++) touch(LEFT_X, SNAP_Y); // 1/8 -> 1/1
		select(note);
		// Auto grid moves the selected note onto the 1/1 grid, from 42 to 32, and the next export
		// must differ.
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

		// Both values were applied by Done, and one undo restores volume 1 and pan 0.
		touch(RIGHT_X, UNDO_Y);
		assertEquals(1f, note.Volyme, 0f);
		assertEquals(0f, note.Pan, 0f);
	}

	@Test
	public void trackRollMenuReturnsAndSetsThePatternWidth() {
		openNewPattern();
		// A note at tick 300 ends past 256. Leaving through the Track roll menu item instead of
		// BACK still writes width 128.
		Note note = addNote(300, 49);
		menu("Track roll");
		assertEquals(2, area.m_room);
		assertEquals(128, ref.Width);
		assertTrue(note.Start + note.Length > 256);
	}

	/** Bass lead: a C long enough to loop, exported. */
	short[] exportALongLoopedC() throws Exception {
		// Bass lead is list row 6, and the pen drag makes a C on row 49 long enough to loop.
		newPattern(BASS_LEAD_ROW);
		openInPianoRoll(150, trackRowY(15) + 30);
		touch(RIGHT_X, PEN_Y);
		drag(tickX(40), noteY(49), tickX(300), noteY(49));
		key(KeyEvent.KEYCODE_BACK);
		return wavSamples(exportWave());
	}

	@Test
	public void aLoopedCRendersTheSameAfterAnotherNoteOfItsOctave() throws Exception {
		short[] alone = exportALongLoopedC();

		openInPianoRoll(150, trackRowY(15) + 30);
		addNote(300, 53); // an E of the C's octave file: it shares the C's SoundFile
		key(KeyEvent.KEYCODE_BACK);
		exportWave();
		openInPianoRoll(150, trackRowY(15) + 30);
		touch(RIGHT_X, UNDO_Y); // the C alone again, now rendered after the E
		key(KeyEvent.KEYCODE_BACK);
		// The C alone must render sample for sample as before, even though the E was rendered from
		// the same SoundFile in between.
		assertArrayEquals(alone, wavSamples(exportWave()));
	}

	@Test
	public void aLoopedSoundLoopsTheSameWithItsSampleChunkAfterItsData() throws Exception {
		short[] before = exportALongLoopedC();

		// The common layout: fmt, data, then smpl.
		for (File wave : new File(path("Instruments looped/Bass lead")).listFiles()) {
			// Each file's chunks are walked from byte 12, past RIFF, the size and WAVE. Each chunk
			// is 8 header bytes plus the size read at its offset 4.
			ByteBuffer in = ByteBuffer.wrap(Files.readAllBytes(wave.toPath())).order(ByteOrder.LITTLE_ENDIAN);
			ByteArrayOutputStream chunks = new ByteArrayOutputStream(), smpl = new ByteArrayOutputStream();
			for (int at = 12; at < in.capacity(); at += 8 + in.getInt(at + 4))
				(new String(in.array(), at, 4).equals("smpl") ? smpl : chunks).write(in.array(), at, 8 + in.getInt(at + 4));
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// The 12-byte header is copied unchanged. Only the chunk order moves, so the RIFF size
			// still matches. smpl chunks are written after all the others.
			out.write(in.array(), 0, 12);
			chunks.writeTo(out);
			smpl.writeTo(out);
			Files.write(wave.toPath(), out.toByteArray());
		}
		touch(60, trackRowY(15) + 55); // the track's settings: Bass lead again loads the files
		tapRow(LIST_X, LIST_Y, BASS_LEAD_ROW);
		touch(FORM_DONE_X, FORM_BUTTON_Y);
		// The reloaded files, with smpl after data, must loop to the same samples as before.
		assertArrayEquals(before, wavSamples(exportWave()));
	}
}
