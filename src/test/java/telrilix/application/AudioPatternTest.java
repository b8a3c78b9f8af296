/*
 * Drives the app's audio-pattern features by touch, then checks the pattern's fields and, through
 * exported WAVs, what the render sounds like. Each test first makes one new piano pattern on the
 * top track and uses the switch, convert or audio settings buttons on it. The checks cover
 * switching to audio and back, picking a sample with reverse and fade-in, rendering notes into a
 * sample, and undo bringing back the earlier state.
 */
package telrilix.application;

import android.view.KeyEvent;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

import telrilix.application.SoundEngine.Pattern;
import telrilix.application.SoundEngine.Reference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class AudioPatternTest extends AppTestBase {

	// Audio settings form: the sample list, Reverse, and the fade-in knob.
	static final int SAMPLE_LIST_Y = 80, REVERSE_X = 550, REVERSE_Y = 93, FADE_IN_X = 467, FADE_KNOB_Y = 187;

	/** The convert and switch buttons stick out left of the edit area: tap their right end. */
	void tapRightEnd(telrilix.application.FormComponents.Button button) {
		// Width - 4 keeps the touch inside the button's bounds but at its far right, at the
		// button's vertical middle.
		touch(button.X + button.Width - 4, button.Y + button.Height / 2);
	}

	/**
	 * Returns the new reference after the pointer has selected it with a tap 20 px into the track
	 * area on the top row. The assertion stops the test at once if that tap missed.
	 */
	Reference selectNewPattern() {
		Reference ref = newPianoPattern();
		touch(RIGHT_X, POINTER_Y);
		touch(area.TrackPositionX + 20, trackRowY(15) + 30);
		assertTrue(ref.Selected);
		return ref;
	}

	@Test
	public void switchToAudioThenAudioSettingsPickASampleWithReverseAndFades() throws Exception {
		// Puts a piano sample into Audio samples so that the settings list has an entry at row 1.
		// Files.copy throws if tone.wav already exists.
		Files.copy(new File(path("Instruments/Piano/c5.wav")).toPath(), new File(path("Audio samples/tone.wav")).toPath());
		Reference ref = selectNewPattern();
		Pattern pattern = ref.RefPattern;
		tapRightEnd(panel.m_button_musicroom_selector_switchToAudio);
		// Right after the switch, PatternType reads 1 and no sample is set until the settings form
		// picks one.
		assertEquals(1, pattern.PatternType);
		assertNull(pattern.AudioFile);

		tap(panel.m_button_musicroom_selector_audioSettings);
		assertTrue(area.m_frmAudioSettings.Enable);
		// Row 1 of the sample list is the copied tone.wav, as the AudioFile assertion below
		// confirms.
		tapRow(LIST_X, SAMPLE_LIST_Y, 1);
		touch(REVERSE_X, REVERSE_Y);
		drag(FADE_IN_X, FADE_KNOB_Y, FADE_IN_X, FADE_KNOB_Y - 25); // 0 -> 128 of 256
		touch(FORM_DONE_X, FORM_BUTTON_Y);

		assertFalse(area.m_frmAudioSettings.Enable);
		assertEquals(path("Audio samples/tone.wav"), pattern.AudioFile);
		assertTrue(pattern.Reversed);
		assertEquals(128f, pattern.VolymeStart, 0f);
		// 22050 / 1280 is 17 by integer division, and the reference takes the same width.
		assertEquals(22050 / 1280, pattern.OriginalWidth); // one unit is 1280 frames
		assertEquals(pattern.OriginalWidth, ref.Width);

		short[] samples = wavSamples(exportWave());
		// 64 units × 4 × tempo 10 × 32 is 81920 frames, and two channels make 163840 samples.
		assertEquals(64 * 4 * 10 * 32 * 2, samples.length);
		// Reversed over the pattern's 64 units, the decaying tone swells up to the pattern's end.
		int toneStart = samples.length - 22050 * 2;
		assertEquals(0, peak(samples, 0, toneStart - 100));
		// Reversed and faded in, the tone's first 5000 samples must peak lower than the render's
		// last 5000.
		assertTrue(peak(samples, toneStart, toneStart + 5000) < peak(samples, samples.length - 5000, samples.length));

		// With the pattern's file gone and the folder empty, the form still opens.
		assertTrue(new File(path("Audio samples/tone.wav")).delete());
		touch(RIGHT_X, POINTER_Y); // the render let go of the pointer
		tap(panel.m_button_musicroom_selector_audioSettings);
		assertTrue(area.m_frmAudioSettings.Enable);
	}

	@Test
	public void convertToAudioRendersTheNotesIntoAnAudioSampleAndUndoBringsThemBack() throws Exception {
		Reference ref = newPianoPattern();
		openInPianoRoll(area.TrackPositionX + 20, trackRowY(15) + 30);
		touch(RIGHT_X, PEN_Y);
		touch(tickX(8), noteY(49));
		key(KeyEvent.KEYCODE_BACK);
		// Kept so that undo can be shown to restore this very object.
		Pattern notes = ref.RefPattern;
		touch(RIGHT_X, POINTER_Y);
		touch(area.TrackPositionX + 20, trackRowY(15) + 30);
		tapRightEnd(panel.m_button_musicroom_selector_convertToAudio);

		// The name joins "Pattern 1" and "_iPiano". Its first 20000 samples must peak above 2000,
		// so the note is heard.
		File audio = new File(path("Audio samples/Pattern 1_iPiano.wav"));
		assertTrue(audio.exists());
		assertTrue(peak(wavSamples(audio), 0, 20000) > 2000);
		// The reference now points at an audio pattern with no notes, and its width follows the
		// sample's OriginalWidth.
		assertEquals(1, ref.RefPattern.PatternType);
		assertEquals(audio.getPath(), ref.RefPattern.AudioFile);
		assertEquals(0, ref.RefPattern.m_notes.size());
		assertEquals(ref.RefPattern.OriginalWidth, ref.Width);

		touch(RIGHT_X, UNDO_Y);
		// Undo puts back the same notes pattern with its single note.
		assertSame(notes, ref.RefPattern);
		assertEquals(1, notes.m_notes.size());
	}

	@Test
	public void switchToNotesTurnsAnEmptyAudioPatternBack() {
		Reference ref = selectNewPattern();
		tapRightEnd(panel.m_button_musicroom_selector_switchToAudio);
		assertEquals(1, ref.RefPattern.PatternType);
		draw();
		tapRightEnd(panel.m_button_musicroom_selector_switchToNotes);
		assertEquals(0, ref.RefPattern.PatternType);
		// Back as notes, the reference has the width of 64 that the pen gave the new pattern.
		assertEquals(64, ref.Width);
		// Undo turns it into an audio pattern again.
		touch(RIGHT_X, UNDO_Y);
		assertEquals(1, ref.RefPattern.PatternType);
	}
}
