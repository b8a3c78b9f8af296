package telrilix.application;

import org.junit.Test;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTestBase {

	@Test
	public void startMakesContentFoldersCopiesBanksAndShowsTrackRoll() {
		for (String folder : new String[] {"Drums", "Instruments", "Instruments looped", "Audio samples",
				"Projects", "Exported waves", "Exported MIDIs", ".temp"})
			assertTrue(folder, new File(path(folder)).isDirectory());
		assertTrue(new File(path("Projects/demo song.mProject")).isFile());
		assertEquals(9, new File(path("Instruments looped/Bass lead")).list().length);
		assertEquals(7, new File(path("Instruments/Piano")).list().length);
		assertEquals(23, new File(path("Drums/Real")).list().length);
		assertEquals(12, new File(path("Drums/Trance")).list().length);
		assertEquals(2, area.m_room);
	}
}
