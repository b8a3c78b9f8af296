package telrilix.application;

import org.junit.Test;

import telrilix.application.SoundEngine.Pattern;
import telrilix.application.SoundEngine.Reference;
import telrilix.application.SoundEngine.Track;
import telrilix.application.helptools.FolderHandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ProjectTest extends AppTestBase {

	@Test
	public void openDemoSongRebuildsTracksPatternsReferencesAndMixer() {
		menu("Open");
		assertTrue(area.m_frmOpenSong.Enable);
		touch(FORM_DONE_X, FORM_BUTTON_Y);

		assertFalse(area.m_frmOpenSong.Enable);
		assertEquals("demo song", FolderHandler.ProjectFile);
		assertTrue(area.m_track[15].Enable);
		assertEquals("iPiano", area.m_track[15].Instrument);
		assertEquals(7, area.m_track[15].soundData.Children.size());
		assertTrue(area.m_track[14].Enable);
		assertEquals(1, area.m_track[14].FXModuleID);
		assertEquals(2, Track.m_patterns.size());
		Pattern melody = Track.GetPatternByID(1);
		assertEquals("Melody", melody.Name);
		assertEquals(4, melody.m_notes.size());
		assertEquals(4, Track.m_references.size());
		Reference second = Track.GetReferenceByID(1);
		assertEquals(64, second.Start);
		assertEquals(melody, second.RefPattern);
		assertEquals("Reverb", area.m_FXModules[0].Effects[0].RefEffectName);
		assertEquals(10f, telrilix.application.SoundEngine.SoundTracker.Tempo, 0f);
	}
}
