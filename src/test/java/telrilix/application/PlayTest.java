/*
 * Drives the app's play and stop buttons under Robolectric and checks the audio rendered to the
 * temp wave each time playback starts. Each expected length is a count of song units times 4 × 10
 * × 32 × 2. The 10 follows SoundTracker.Tempo: the tempo test sets the tempo to 7 and expects 7 in
 * its place.
 */
package telrilix.application;

import android.view.KeyEvent;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

import telrilix.application.SoundEngine.SoundTracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PlayTest extends AppTestBase {

	/**
	 * Play renders in the background, so callers must wait for isPlaying before they read the wave
	 * or the player.
	 */
	void play() {
		touch(LEFT_X, PLAY_Y);
		waitUntil(() -> area.m_soundTracker.isPlaying);
	}

	@Test
	public void playRendersTheSongAndTheTimeFollowsUntilStop() throws Exception {
		openDemoSong();
		assertTrue(drawnTexts().contains("001:01:01"));
		play();
		assertTrue(area.m_soundTracker.mPlayer.isPlaying());
		assertTrue(panel.m_button_musicroom_play.IsDissabled());
		// 128 units, the demo song's whole span.
		assertEquals(128 * 4 * 10 * 32 * 2, wavSamples(new File(path(".temp/Test_generated"))).length);

		// Advancing the main looper by a second moves the player on, so the drawn time no longer
		// reads the start.
		ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
		draw(); // reads the player's position
		assertFalse(drawnTexts().contains("001:01:01"));

		touch(LEFT_X, STOP_Y);
		assertFalse(area.m_soundTracker.isPlaying);
		assertFalse(area.m_soundTracker.mPlayer.isPlaying());
		assertFalse(panel.m_button_musicroom_play.IsDissabled());
		assertTrue(drawnTexts().contains("001:01:01"));
	}

	@Test
	public void pianoRollPlaysOnlyTheOpenPatternAndTheMixerTheWholeSong() throws Exception {
		openDemoSong();
		openInPianoRoll(140, trackRowY(15) + 40);
		play();
		// Only the open pattern is rendered, so the length is 64 units instead of the song's 128.
		assertEquals(64 * 4 * 10 * 32 * 2, wavSamples(new File(path(".temp/Test_generated"))).length);
		touch(LEFT_X, STOP_Y);

		key(KeyEvent.KEYCODE_BACK);
		menu("Mixer");
		play();
		assertEquals(128 * 4 * 10 * 32 * 2, wavSamples(new File(path(".temp/Test_generated"))).length);
		touch(LEFT_X, STOP_Y);
		assertFalse(area.m_soundTracker.isPlaying);
	}

	@Test
	public void playInThePianoRollOfADisabledTrackEndsWithTheButtonsBack() {
		openDemoSong();
		// Picking row 0, none, in the track's settings leaves the melody's pattern with no
		// instrument to render.
		touch(60, trackRowY(15) + 55); // the melody's track: none
		tapRow(LIST_X, LIST_Y, 0);
		touch(FORM_DONE_X, FORM_BUTTON_Y);
		openInPianoRoll(140, trackRowY(15) + 40);
		// No wait for isPlaying here, since nothing may play; the test passes once the area stops
		// playing and the button is enabled again.
		touch(LEFT_X, PLAY_Y);
		waitUntil(() -> !area.m_isPlaying && !panel.m_button_musicroom_play.IsDissabled());
		assertFalse(area.m_soundTracker.isGenerating);
	}

	@Test
	public void tempoSliderSetsTheRenderSpeedAndTheMidiTempo() throws Exception {
		openDemoSong();
		drag(133, 13, 143, 13);
		assertEquals(7f, SoundTracker.Tempo, 0f);
		assertTrue(drawnTexts().contains("Tempo: 185 bpm"));
		// The 7 replaces the tempo factor 10 in the render length.
		assertEquals(128 * 4 * 7 * 32 * 2, wavSamples(exportWave()).length);
	}
}
