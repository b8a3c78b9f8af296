/*
 * Opens the bundled demo song and checks both export paths. Save -> Wave is read back through
 * wavSamples, and Save -> MIDI is read back with javax.sound.midi. For the wave, DEMO_SAMPLES
 * fixes the length, peaks over each half show both bars sound, and the cache files in .temp show
 * which patterns are rendered again after an edit. For the MIDI, the checks cover file type 1, the
 * resolution, one named track per pattern, the tempo and the melody's note events.
 */
package telrilix.application;

import android.view.KeyEvent;

import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ExportTest extends AppTestBase {

	// The demo song is two bars (128 units) at tempo 10: 128 * 4 * 10 * 32 stereo frames.
	static final int DEMO_SAMPLES = 128 * 4 * 10 * 32 * 2;

	@Test
	public void waveExportRendersTheWholeSongAudibly() throws Exception {
		openDemoSong();
		short[] samples = wavSamples(exportWave());
		assertEquals(DEMO_SAMPLES, samples.length);
		// Each half of the render, one bar each, must peak above 2000, so neither bar is silent.
		assertTrue(peak(samples, 0, DEMO_SAMPLES / 2) > 2000);
		assertTrue(peak(samples, DEMO_SAMPLES / 2, DEMO_SAMPLES) > 2000);
	}

	@Test
	public void unchangedPatternsReuseTheirCacheAndAChangedNoteIsHeardWhereItWas() throws Exception {
		openDemoSong();
		short[] first = wavSamples(exportWave());
		// Cache files are named temp_ plus the track name and the pattern name.
		File melodyCache = new File(path(".temp/temp_Track 1_Melody"));
		assertTrue(melodyCache.exists());
		assertTrue(new File(path(".temp/temp_Track 2_Beat")).exists());
		// Backdating the melody cache lets the next export prove the cache was read and not
		// rewritten, because a rewrite would change the modification time.
		melodyCache.setLastModified(1000);
		assertArrayEquals(first, wavSamples(exportWave()));
		assertEquals(1000, melodyCache.lastModified());

		openInPianoRoll(140, trackRowY(15) + 40);
		touch(RIGHT_X, POINTER_Y);
		touch(tickX(70), noteY(53)); // the melody's second note, at tick 64
		touch(RIGHT_X, DELETE_Y);
		key(KeyEvent.KEYCODE_BACK);
		short[] changed = wavSamples(exportWave());
		// Up to shortly before the note (tick 64, 320 frames a tick) nothing changes.
		int beforeNote = 64 * 10 * 32 * 2 - 1000;
		// Tick 64 at 320 frames a tick is 20480 frames, or 40960 samples. The 1000-sample margin
		// leaves 39960 samples to compare.
		assertArrayEquals(Arrays.copyOf(first, beforeNote), Arrays.copyOf(changed, beforeNote));
		// The deleted note must still change something after that point.
		assertFalse(Arrays.equals(first, changed));
	}

	@Test
	public void midiExportWritesOneNamedTrackPerPatternWithNotesAndTempo() throws Exception {
		openDemoSong();
		menu("Save");
		// The MIDI button sits in the Wave button's column, one row lower.
		touch(SAVE_WAVE_X, SAVE_MIDI_Y);
		touch(FORM_DONE_X, FORM_BUTTON_Y);

		File midi = new File(path("Exported MIDIs/demo song.mid"));
		// Type 1 is the multi-track MIDI file format, and resolution 16 is ticks per quarter note.
		assertEquals(1, MidiSystem.getMidiFileFormat(midi).getType());
		Sequence sequence = MidiSystem.getSequence(midi);
		assertEquals(16, sequence.getResolution());
		assertEquals(2, sequence.getTracks().length);
		// The melody is the first track. Its keys 49, 53, 56 and 61 come out as MIDI keys 60, 64,
		// 67 and 72, eleven higher.
		Track melody = sequence.getTracks()[0];
		assertEquals("Melody", new String(meta(melody, 0x03).getData()));
		byte[] tempo = meta(melody, 0x51).getData();
		// The tempo meta event carries three big-endian bytes of microseconds per quarter note.
		int microsPerCrotchet = (tempo[0] & 0xFF) << 16 | (tempo[1] & 0xFF) << 8 | tempo[2] & 0xFF;
		// 500000 (a quarter note at 120 per minute) scaled by 120 / 129.2 gives about 464396.
		assertEquals((int) (500000 * (120 / 129.2f)), microsPerCrotchet);
		// Melody: keys 49, 53, 56, 61 each 48 ticks long, one every 64 ticks: columns of 4 ticks.
		assertEquals(Arrays.asList("on 0 60", "off 12 60", "on 16 64", "off 28 64", "on 32 67",
				"off 44 67", "on 48 72", "off 60 72"), notes(melody));
		// The beat pattern becomes the second track.
		assertEquals("Beat", new String(meta(sequence.getTracks()[1], 0x03).getData()));
	}

	/**
	 * Returns the first meta event of the given type in the track's event order. If there is none,
	 * the test fails with an AssertionError instead of getting null.
	 */
	static MetaMessage meta(Track track, int type) {
		for (int i = 0; i < track.size(); i++)
			if (track.get(i).getMessage() instanceof MetaMessage
					&& ((MetaMessage) track.get(i).getMessage()).getType() == type)
				return (MetaMessage) track.get(i).getMessage();
		throw new AssertionError("no meta event " + type);
	}

	/** "on" or "off", tick and key of each note event, in file order. */
	static List<String> notes(Track track) {
		List<String> notes = new ArrayList<>();
		for (int i = 0; i < track.size(); i++) {
			MidiEvent event = track.get(i);
			if (event.getMessage() instanceof ShortMessage) {
				ShortMessage message = (ShortMessage) event.getMessage();
				// Every short message whose command is not NOTE_ON is reported as off.
				String kind = message.getCommand() == ShortMessage.NOTE_ON ? "on " : "off ";
				// getTick gives the absolute tick, which is the running sum of the file's deltas.
				notes.add(kind + event.getTick() + " " + message.getData1());
			}
		}
		return notes;
	}
}
