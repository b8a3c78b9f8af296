/*
 * Checks the app's first start and the back key's path. At start the app creates the content
 * folders, copies the instrument and drum banks and the demo song, then opens the track roll. Back
 * goes from the mixer to the track roll, then to a confirmed quit. Room 2 is the track roll, since
 * Back from the mixer returns there.
 */
package telrilix.application;

import android.view.KeyEvent;

import org.junit.Test;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTestBase {

	@Test
	public void startMakesContentFoldersCopiesBanksAndShowsTrackRoll() {
		for (String folder : new String[] {"Drums", "Instruments", "Instruments looped", "Audio samples",
				"Projects", "Exported waves", "Exported MIDIs", ".temp"})
			assertTrue(folder, new File(path(folder)).isDirectory());
		assertTrue(new File(path("Projects/demo song.mProject")).isFile());
		// File counts per bank: a missing or extra copied sample changes them.
		assertEquals(9, new File(path("Instruments looped/Bass lead")).list().length);
		assertEquals(3, new File(path("Instruments looped/Cello")).list().length);
		assertEquals(4, new File(path("Instruments/Guitar acoustic")).list().length);
		assertEquals(7, new File(path("Instruments/Piano")).list().length);
		assertEquals(7, new File(path("Instruments/Saw filtered")).list().length);
		assertEquals(23, new File(path("Drums/Real")).list().length);
		assertEquals(12, new File(path("Drums/Trance")).list().length);
		assertEquals(2, area.m_room);
		assertTrue(drawnTexts().contains("Track 1"));
	}

	@Test
	public void backLeavesMixerThenAsksAndQuitsFromTheTrackRoll() {
		menu("Mixer");
		key(KeyEvent.KEYCODE_BACK);
		assertEquals(2, area.m_room);

		key(KeyEvent.KEYCODE_BACK);
		assertTrue(area.m_noticeQuestion.Enable);
		touch(NO_X, QUESTION_Y);
		// No keeps the activity running.
		assertFalse(app.isFinishing());

		key(KeyEvent.KEYCODE_BACK);
		touch(YES_X, QUESTION_Y);
		assertTrue(app.isFinishing());
		// Quitting deletes the .temp folder.
		assertFalse(new File(path(".temp")).exists());
	}
}
