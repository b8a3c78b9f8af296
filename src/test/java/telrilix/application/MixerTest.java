/*
 * Opens the demo song, changes the mixer by touch and compares exported WAVs. Adding, modifying,
 * bypassing or deleting an effect must change the render, or must match another render. The
 * coordinates address channel 1's controls, and channel 2's controls sit CHANNEL px to the right.
 * chooseEffect picks from an already open chooser, and export presses BACK before rendering, so
 * each test reopens the mixer with the menu. The tests cover choosing and modifying effects, the
 * channel light, volume and pan, and each listed effect.
 */
package telrilix.application;

import android.view.KeyEvent;

import org.junit.Test;

import java.util.Arrays;

import telrilix.application.SoundEngine.FXModule;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class MixerTest extends AppTestBase {

	// Channel 1's light, pan and volume knobs and first FX slot; channel 2 is 160 px right.
	static final int CHANNEL = 160, LIGHT_X = 164, LIGHT_Y = 108, PAN_X = 84, PAN_Y = 130, VOLUME_X = 66,
			VOLUME_Y = 205, SLOT_X = 159, SLOT_Y = 192, SLOT_STEP = 26;
	// Choose effect: its list and Done. Change effect: Modify, New, Delete. Effect panel: first knob.
	static final int CHOOSER_LIST_X = 220, CHOOSER_LIST_Y = 190, CHOOSER_DONE_X = 522, CHOOSER_DONE_Y = 295,
			CHANGE_Y = 212, MODIFY_X = 258, NEW_X = 400, DELETE_X = 542, KNOB_X = 230;
	/**
	 * The chooser's rows in order: row i names EFFECTS[i], as the last test asserts.
	 */
	static final String[] EFFECTS = {"Reverb", "Delay", "Distortion", "Equalizer", "StereoSplitters", "Sidechaining"};

	/**
	 * Requires the chooser form to be open already, then taps a row and confirms with Done.
	 */
	void chooseEffect(int row) {
		assertTrue(area.m_frmChooseEffect.Enable);
		tapRow(CHOOSER_LIST_X, CHOOSER_LIST_Y, row);
		touch(CHOOSER_DONE_X, CHOOSER_DONE_Y);
	}

	/**
	 * Presses BACK before exporting, which is why every later mixer change first calls
	 * menu("Mixer").
	 */
	short[] export() throws Exception {
		key(KeyEvent.KEYCODE_BACK);
		return wavSamples(exportWave());
	}

	@Test
	public void emptySlotChoosesAndFilledSlotModifiesAnEffectThatTheRenderHears() throws Exception {
		openDemoSong();
		short[] dry = wavSamples(exportWave());
		menu("Mixer");
		// In these tests, room 3 is the mixer.
		assertEquals(3, area.m_room);
		// The second slot, one SLOT_STEP down, is empty, so the tap opens the chooser. Row 2 is
		// Distortion, stored as Effects[1] of channel 0.
		touch(SLOT_X, SLOT_Y + SLOT_STEP);
		chooseEffect(2);
		assertEquals("Distortion", area.m_FXModules[0].Effects[1].RefEffectName);
		short[] distorted = export();
		assertFalse(Arrays.equals(dry, distorted));

		menu("Mixer");
		touch(SLOT_X, SLOT_Y + SLOT_STEP);
		// Tapping a filled slot opens the change form instead of the chooser.
		assertTrue(area.m_frmChangeEffect.Enable);
		touch(MODIFY_X, CHANGE_Y);
		assertTrue(area.m_frmEffectPanel.Enable);
		drag(KNOB_X, 205, KNOB_X, 165); // fDist 4 of 20 -> 12
		touch(FORM_EXIT_X, FORM_BUTTON_Y);
		assertFalse(area.m_frmEffectPanel.Enable);
		// The knob's value is read back from the effect as a string attribute.
		assertEquals(12f, Float.parseFloat(area.m_FXModules[0].Effects[1].GetAttribute("fDist")), 0.01f);
		// The stronger distortion must change the render again.
		assertFalse(Arrays.equals(distorted, export()));
	}

	@Test
	public void lightOffBypassesTheChannelsEffectsAsDeletingThemDoes() throws Exception {
		openDemoSong();
		short[] reverb = wavSamples(exportWave());
		menu("Mixer");
		touch(LIGHT_X, LIGHT_Y);
		// The light turns the channel's FX module off and releases the light button.
		assertFalse(area.m_FXModules[0].Enable);
		assertFalse(area.m_button_light[0].Pressed);
		short[] bypassed = export();
		// Turning off channel 1's effects, a reverb by default, changes the render.
		assertFalse(Arrays.equals(reverb, bypassed));

		menu("Mixer");
		touch(LIGHT_X, LIGHT_Y);
		assertTrue(area.m_FXModules[0].Enable);
		touch(SLOT_X, SLOT_Y);
		touch(DELETE_X, CHANGE_Y);
		assertNull(area.m_FXModules[0].Effects[0].RefEffectName);
		// With the light back on but slot 0's effect deleted, the samples must match the bypassed
		// render exactly.
		assertArrayEquals(bypassed, export());
	}

	@Test
	public void volumeAndPanSlidersSetTheChannelMix() throws Exception {
		openDemoSong();
		menu("Mixer");
		drag(VOLUME_X, VOLUME_Y, VOLUME_X, VOLUME_Y + 75);
		// A 75 px drag down leaves Volyme at about 1/3.
		assertEquals(1 / 3f, area.m_FXModules[0].Volyme, 0.01f);
		// A 23 px drag left sets Pan to -1, fully left. The second drag does the same for channel
		// 2, CHANNEL px to the right.
		drag(PAN_X, PAN_Y, PAN_X - 23, PAN_Y);
		drag(PAN_X + CHANNEL, PAN_Y, PAN_X + CHANNEL - 23, PAN_Y);
		assertEquals(-1f, area.m_FXModules[0].Pan, 0f);
		assertEquals(-1f, area.m_FXModules[1].Pan, 0f);
		short[] samples = export();
		int right = 0, left = 0;
		// Samples interleave left then right: even indexes are left, odd indexes are right.
		for (int i = 0; i < samples.length; i += 2) {
			left = Math.max(left, Math.abs(samples[i]));
			right = Math.max(right, Math.abs(samples[i + 1]));
		}
		assertTrue(left > 2000);
		// With both channels panned fully left, the right side must be exactly silent.
		assertEquals(0, right);
	}

	@Test
	public void everyEffectChangesTheRender() throws Exception {
		openDemoSong();
		// The default delay echoes 384 units later: the melody again at 448 makes the song reach it.
		touch(RIGHT_X, PEN_Y);
		touch(area.TrackPositionX + 448 + 10, trackRowY(15) + 30);
		menu("Mixer");
		touch(SLOT_X, SLOT_Y);
		// Deleting the default first-slot effect gives a dry render to compare each effect with.
		touch(DELETE_X, CHANGE_Y);
		short[] dry = export();
		FXModule channel = area.m_FXModules[0];
		// Each pass puts one effect into slot 0 and renders. From the second pass on the slot is
		// already filled, so the chooser is reached through the change form.
		for (int row = 0; row < EFFECTS.length; row++) {
			menu("Mixer");
			touch(SLOT_X, SLOT_Y);
			if (row > 0) touch(NEW_X, CHANGE_Y); // a filled slot: New replaces its effect
			chooseEffect(row);
			assertEquals(EFFECTS[row], channel.Effects[0].RefEffectName);
			if (EFFECTS[row].equals("StereoSplitters")) { // its default separation is none
				touch(SLOT_X, SLOT_Y);
				touch(MODIFY_X, CHANGE_Y);
				// A 50 px upward drag on the first knob gives the splitter some separation.
				drag(KNOB_X, 225, KNOB_X, 175);
				touch(FORM_EXIT_X, FORM_BUTTON_Y);
			}
			// The effect's name is the failure message, so a failure shows which effect left the
			// render unchanged.
			assertFalse(EFFECTS[row], Arrays.equals(dry, export()));
		}
	}
}
