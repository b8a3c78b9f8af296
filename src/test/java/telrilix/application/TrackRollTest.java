/*
 * Drives the track roll by touch: adding and configuring tracks, placing references with the pen,
 * selecting, moving, duplicating, copying and undoing, then zoom, snap, pan and range markers.
 * Taps are computed from area.TrackPositionX and trackRowY, so they follow the current scroll. At
 * zoom 1 a unit is one pixel: TrackPositionX + 32 sets the start marker to 32. Results are read
 * from area and from Track's static pattern and reference lists.
 */
package telrilix.application;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import telrilix.application.SoundEngine.Note;
import telrilix.application.SoundEngine.Pattern;
import telrilix.application.SoundEngine.Reference;

import telrilix.application.SoundEngine.Track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class TrackRollTest extends AppTestBase {

	// Track settings form: the FX channel scroll and the attack and release slider knobs.
	static final int FX_X = 560, FX_Y = 93, ATTACK_X = 509, RELEASE_X = 547, KNOB_Y = 190;

	@Test
	public void trackButtonAddsTrackAndSettingsPickInstrumentChannelAttackAndRelease() {
		// The button at x 60 on an empty row enables the track and opens its settings.
		touch(60, trackRowY(15) + 55);
		Track track = area.m_track[15];
		assertTrue(track.Enable);
		assertEquals("Track 1", track.TrackName);
		assertTrue(area.m_frmTrackSettings.Enable);

		tapRow(LIST_X, LIST_Y, PIANO_ROW);
		// 20 px up moves two channels, so the ID becomes 2.
		drag(FX_X, FX_Y, FX_X, FX_Y - 20); // two channels up
		// The knobs scale with the drag length: 25 px gives an attack of 128, and 50 px a release
		// of 256.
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
		// The header must not be drawn with a leading dot.
		assertFalse(texts.contains(".Drums:"));
	}

	@Test
	public void noneRemovesTheInstrumentAndExitOnAFreshTrackCancelsIt() {
		touch(60, trackRowY(15) + 55);
		// Drum banks give soundData.Type 1.
		tapRow(LIST_X, LIST_Y, 9); // dReal
		touch(FORM_DONE_X, FORM_BUTTON_Y);
		Track drums = area.m_track[15];
		assertEquals("dReal", drums.Instrument);
		assertEquals(1, drums.soundData.Type);

		touch(60, trackRowY(15) + 55); // an enabled track's button opens its settings
		assertTrue(area.m_frmTrackSettings.Enable);
		// Row 0, none, disables the track and clears its instrument.
		tapRow(LIST_X, LIST_Y, 0);
		touch(FORM_DONE_X, FORM_BUTTON_Y);
		assertFalse(drums.Enable);
		assertNull(drums.Instrument);

		touch(60, trackRowY(14) + 55);
		assertTrue(area.m_track[14].Enable);
		// Exit on a track that the button has just created disables it again.
		touch(FORM_EXIT_X, FORM_BUTTON_Y);
		assertFalse(area.m_track[14].Enable);
	}

	/** Pointer, then a tap on the reference at unit start on track i. */
	void selectReference(int start, int track) {
		// Pointer tool first. The tap is 20 px past the reference's start, inside it at zoom 1,
		// and 30 px into the row.
		touch(RIGHT_X, POINTER_Y);
		touch(area.TrackPositionX + start + 20, trackRowY(track) + 30);
	}

	@Test
	public void penAddsReferencesPointerSelectsMoveDeleteAndUndoRedo() {
		Reference first = newPianoPattern();
		// A tap 74 px past the view's edge puts the pen's reference at unit 64.
		touch(area.TrackPositionX + 74, trackRowY(15) + 30); // pen again: the same pattern at 64
		assertEquals(2, Track.m_references.size());
		Reference second = Track.GetReferenceByID(1);
		assertEquals(64, second.Start);
		assertEquals(first.RefPattern, second.RefPattern);

		selectReference(64, 15);
		assertTrue(second.Selected);
		// The box's middle goes under the finger and its bottom 25 px above it: one row down, to 128.
		drag(panel.m_button_musicroom_selector_move, area.TrackPositionX + 128 - 46 + 32, trackRowY(14) + 90 + 25 + 20);
		assertEquals(128, second.Start);
		assertEquals(14, second.RefTrack.TrackPosition);
		// Undo restores both the start and the track.
		touch(RIGHT_X, UNDO_Y);
		assertEquals(64, second.Start);
		assertEquals(15, second.RefTrack.TrackPosition);

		assertTrue(second.Selected);
		// The reference stays selected through undo, so Delete acts on it.
		touch(RIGHT_X, DELETE_Y);
		assertEquals(1, Track.m_references.size());
		touch(RIGHT_X, UNDO_Y);
		assertEquals(2, Track.m_references.size());
		touch(RIGHT_X, REDO_Y);
		assertEquals(1, Track.m_references.size());
	}

	@Test
	public void boxSelectionDuplicateAndCopyPaste() {
		Reference top = newPianoPattern();
		// Two references on track 14, at units 0 and 64.
		touch(area.TrackPositionX + 10, trackRowY(14) + 30);
		touch(area.TrackPositionX + 74, trackRowY(14) + 30);
		touch(RIGHT_X, POINTER_Y);
		// A box inside the top row selects the reference it surrounds.
		drag(105, trackRowY(15) + 10, area.TrackPositionX + 70, trackRowY(15) + 80);
		assertEquals(Arrays.asList(top), area.GetAllSelectedReferences());
		// A box over two rows selects what lies inside it across in both: not track 14's at 64.
		drag(105, trackRowY(15) + 30, area.TrackPositionX + 100, trackRowY(14) + 30);
		assertEquals(2, area.GetAllSelectedReferences().size());
		assertEquals(14, area.GetAllSelectedReferences().get(1).RefTrack.TrackPosition);

		// Duplicate adds a copy of each selected reference 64 units later, taking 3 references to
		// 5, and selects the copies.
		tap(panel.m_button_musicroom_selector_copy); // duplicate: 64 later, the copies selected
		assertEquals(5, Track.m_references.size());
		assertEquals(2, area.GetAllSelectedReferences().size());
		assertEquals(64, area.GetAllSelectedReferences().get(0).Start);

		touch(RIGHT_X, COPY_Y);
		touch(RIGHT_X, PASTE_Y);
		// Paste adds two more from unit 0, making 7.
		assertEquals(7, Track.m_references.size());
		assertEquals(0, area.GetAllSelectedReferences().get(0).Start);
	}

	@Test
	public void makeUniqueAndNewPatternGiveTheReferenceItsOwnPatternAndUndoRestoresIt() {
		Reference first = newPianoPattern();
		touch(area.TrackPositionX + 74, trackRowY(15) + 30);
		Reference second = Track.GetReferenceByID(1);
		Pattern shared = first.RefPattern;
		// One note in the shared pattern, so a copied pattern can be told apart from a fresh one.
		shared.m_notes.add(new Note(0, 16, 1, 0, 49));

		selectReference(64, 15);
		// Make unique gives the reference a copy holding the same note, while the first reference
		// keeps the shared pattern.
		tap(panel.m_button_musicroom_selector_makeUniq);
		assertNotSame(shared, second.RefPattern);
		assertEquals(shared, first.RefPattern);
		assertEquals(1, second.RefPattern.m_notes.size());
		touch(RIGHT_X, UNDO_Y);
		// Undo puts back the very same pattern object, not just an equal one.
		assertSame(shared, second.RefPattern);

		selectReference(64, 15);
		// New pattern gives the reference an empty pattern.
		tap(panel.m_button_musicroom_selector_new);
		assertNotSame(shared, second.RefPattern);
		assertEquals(0, second.RefPattern.m_notes.size());
		touch(RIGHT_X, UNDO_Y);
		assertSame(shared, second.RefPattern);
	}

	@Test
	public void zoomSnapAndPanChangeTheView() {
		newPianoPattern();
		assertTrue(drawnTexts().contains("Beat"));
		// Snap cycles Beat, Bar/2, Bar and back to Beat.
		touch(LEFT_X, SNAP_Y);
		assertTrue(drawnTexts().contains("Bar/2"));
		touch(LEFT_X, SNAP_Y);
		assertTrue(drawnTexts().contains("Bar"));
		touch(LEFT_X, SNAP_Y);
		assertTrue(drawnTexts().contains("Beat"));

		touch(LEFT_X, ZOOM_OUT_Y);
		// Zoom out sets the zoom level to 2, and rows shrink to 45 px.
		assertEquals(2, area.Zoom_TrackRoll);
		assertEquals(45, area.track_Height);
		touch(LEFT_X, ZOOM_IN_Y);
		assertEquals(1, area.Zoom_TrackRoll);

		touch(RIGHT_X, PAN_Y);
		int x = area.TrackPositionX, y = area.TrackPositionY;
		// With the pan tool, dragging 100 px left and 50 px up moves the view by the same amounts.
		drag(400, 300, 300, 250);
		assertEquals(x - 100, area.TrackPositionX);
		assertEquals(y - 50, area.TrackPositionY);
	}

	@Test
	public void rangeMarkersLimitTheRender() throws Exception {
		openDemoSong();
		short[] whole = wavSamples(exportWave());
		// With the pan tool, a drag in the marker strip sets the start, then the end.
		drag(area.TrackPositionX + 32, 50, area.TrackPositionX + 96, 50);
		assertEquals(32, area.Starter_position);
		assertEquals(96, area.Ender_position);
		short[] range = wavSamples(exportWave());
		// Samples per unit at tempo 10; positions 32 to 96 span 64 units.
		int unit = 4 * 10 * 32 * 2;
		assertEquals(64 * unit, range.length);
		// The same stretch cut out of the whole song's render.
		short[] slice = Arrays.copyOfRange(whole, 32 * unit, 96 * unit);
		// The same audio as that stretch of the whole song, but for the limiter's rounding.
		long difference = 0;
		for (int i = 0; i < range.length; i++) difference += Math.abs(slice[i] - range[i]);
		// The mean absolute difference per sample must stay below 2.
		assertTrue(difference / range.length < 2);
	}
}
