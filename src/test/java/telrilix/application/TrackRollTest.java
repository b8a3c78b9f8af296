package telrilix.application;

import org.junit.Test;

import java.util.List;

import telrilix.application.SoundEngine.Track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class TrackRollTest extends AppTestBase {

	// Track settings form: the FX channel scroll and the attack and release slider knobs.
	static final int FX_X = 560, FX_Y = 93, ATTACK_X = 509, RELEASE_X = 547, KNOB_Y = 190;

	@Test
	public void trackButtonAddsTrackAndSettingsPickInstrumentChannelAttackAndRelease() {
		touch(60, trackRowY(15) + 55);
		Track track = area.m_track[15];
		assertTrue(track.Enable);
		assertEquals("Track 1", track.TrackName);
		assertTrue(area.m_frmTrackSettings.Enable);

		tapRow(LIST_X, LIST_Y, PIANO_ROW);
		drag(FX_X, FX_Y, FX_X, FX_Y - 20); // two channels up
		drag(ATTACK_X, KNOB_Y, ATTACK_X, KNOB_Y - 25);
		drag(RELEASE_X, KNOB_Y, RELEASE_X, KNOB_Y - 50);
		touch(FORM_DONE_X, FORM_BUTTON_Y);

		assertFalse(area.m_frmTrackSettings.Enable);
		assertEquals("iPiano", track.Instrument);
		assertEquals(7, track.soundData.Children.size());
		assertEquals(2, track.FXModuleID);
		assertEquals(128f, track.Attack, 0f);
		assertEquals(256f, track.Release, 0f);
	}

	@Test
	public void settingsListShowsItsHeadersWithoutTheirDot() {
		touch(60, trackRowY(15) + 55);
		List<String> texts = drawnTexts();
		assertTrue(texts.contains("Instruments:"));
		assertTrue(texts.contains("Looped instruments:"));
		assertTrue(texts.contains("Drums:"));
		assertFalse(texts.contains(".Drums:"));
	}

	@Test
	public void noneRemovesTheInstrumentAndExitOnAFreshTrackCancelsIt() {
		touch(60, trackRowY(15) + 55);
		tapRow(LIST_X, LIST_Y, 9); // dReal
		touch(FORM_DONE_X, FORM_BUTTON_Y);
		Track drums = area.m_track[15];
		assertEquals("dReal", drums.Instrument);
		assertEquals(1, drums.soundData.Type);

		touch(60, trackRowY(15) + 55); // an enabled track's button opens its settings
		assertTrue(area.m_frmTrackSettings.Enable);
		tapRow(LIST_X, LIST_Y, 0);
		touch(FORM_DONE_X, FORM_BUTTON_Y);
		assertFalse(drums.Enable);
		assertNull(drums.Instrument);

		touch(60, trackRowY(14) + 55);
		assertTrue(area.m_track[14].Enable);
		touch(FORM_EXIT_X, FORM_BUTTON_Y);
		assertFalse(area.m_track[14].Enable);
	}
}
