/*
 * Tests two kinds of recording: live note entry in the piano roll, which first asks a question,
 * and the microphone recording form. Robolectric's AudioRecord shadow is fed a synthetic tone.
 * Live recording uses raw touch events held for real time. Each step waits on the play button's
 * disabled state, which the tests use to tell when recording is running.
 */
package telrilix.application;

import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.Test;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.util.Arrays;

import telrilix.application.SoundEngine.Note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class RecordingTest extends AppTestBase {

	// The recording form: Record, Preview, the fade-in knob; the virtual keyboard's Done.
	static final int REC_X = 522, REC_Y = 143, PREVIEW_X = 238, PREVIEW_Y = 141,
			FADE_IN_X = 270, FADE_KNOB_Y = 245, KEYBOARD_DONE_Y = 225;

	/** The host's microphone: a 440 Hz tone delivered in real time. */
	void microphone() {
		// Every AudioRecord created gets this source. t counts samples across reads, so the sine
		// continues without a phase jump.
		ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
			int t;

			@Override
			public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
				try {
					// Sleeps as long as the samples last at 44100 per second, at least 1 ms; for
					// example, 4410 samples take 100 ms. This paces the reads like a real device.
					Thread.sleep(Math.max(1, size * 1000L / 44100));
				} catch (InterruptedException e) {
					// An interrupt ends the read with no samples.
					return 0;
				}
				for (int i = 0; i < size; i++, t++)
					data[offset + i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * t / 44100));
				return size;
			}
		});
	}

	void recordLive(int note) throws InterruptedException {
		touch(LEFT_X, RECORD_Y);
		assertTrue(area.m_noticeQuestion.Enable);
		touch(YES_X, QUESTION_Y);
		// Yes starts recording; the disabled play button shows it is running before the key is
		// pressed.
		waitUntil(() -> panel.m_button_musicroom_play.IsDissabled());
		send(MotionEvent.ACTION_DOWN, 85, noteY(note));
		// The key is held for 300 ms so the recorded note gets a length.
		Thread.sleep(300);
		send(MotionEvent.ACTION_UP, 85, noteY(note));
		touch(LEFT_X, STOP_Y);
		waitUntil(() -> !panel.m_button_musicroom_play.IsDissabled());
	}

	@Test
	public void liveRecordingTurnsTheFirstKeyPressAfterYesIntoANote() throws Exception {
		newPianoPattern();
		openInPianoRoll(150, trackRowY(15) + 30);
		recordLive(49);
		assertEquals(1, area.m_notes.size());
		Note note = area.m_notes.get(0);
		assertEquals(49, note.Note);
		assertTrue(note.Length >= 2);
	}

	@Test
	public void liveRecordedNoteReachesTheNextRender() throws Exception {
		newPianoPattern();
		short[] before = wavSamples(exportWave());
		openInPianoRoll(150, trackRowY(15) + 30);
		recordLive(49);
		key(KeyEvent.KEYCODE_BACK);
		short[] after = wavSamples(exportWave());
		assertFalse(Arrays.equals(before, after));
	}

	@Test
	public void microphoneRecordingStopsAtOnceFadesPreviewsAndSavesUnderTheTypedName() throws Exception {
		microphone();
		touch(LEFT_X, RECORD_Y);
		assertTrue(area.m_frmRecording.Enable);
		// Takes long enough that stopping waits a while for the recorder to write its wave.
		for (int take = 0; take < 4; take++) {
			touch(REC_X, REC_Y);
			waitUntil(() -> area.m_soundTracker.isRecording);
			Thread.sleep(1500);
			long stop = System.currentTimeMillis();
			touch(REC_X, REC_Y);
			// Stopping must return within five seconds, even after a long take.
			assertTrue(System.currentTimeMillis() - stop < 5000);
			assertFalse(area.m_soundTracker.isRecording);
		}

		// Dragging the fade-in knob up by 45 px sets a fade at the start of the take.
		drag(FADE_IN_X, FADE_KNOB_Y, FADE_IN_X, FADE_KNOB_Y - 45);
		touch(PREVIEW_X, PREVIEW_Y);
		assertTrue(area.m_soundTracker.filePlayer.isPlaying());
		touch(FORM_DONE_X, FORM_BUTTON_Y); // Save asks for a name
		assertTrue(area.m_virtualKeyboard.Enable);
		for (int key : new int[] {KeyEvent.KEYCODE_V, KeyEvent.KEYCODE_O, KeyEvent.KEYCODE_X, KeyEvent.KEYCODE_ENTER})
			key(key);
		// Done on the virtual keyboard confirms the typed name vox and saves.
		touch(FORM_DONE_X, KEYBOARD_DONE_Y);

		File saved = new File(path("Audio samples/vox.wav"));
		assertTrue(saved.exists());
		assertFalse(area.m_frmRecording.Enable);
		short[] samples = wavSamples(saved);
		// More than 44100 samples, over a second at the tone's rate.
		assertTrue(samples.length > 44100);
		int peak = peak(samples, 0, samples.length);
		assertTrue(peak > 4000);
		// The first 200 samples stay under a quarter of the peak only if the fade-in was applied.
		assertTrue(peak(samples, 0, 200) < peak / 4); // faded in
	}
}
