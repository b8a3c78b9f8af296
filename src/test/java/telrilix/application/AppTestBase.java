package telrilix.application;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import telrilix.application.SoundEngine.Note;
import telrilix.application.SoundEngine.Pattern;
import telrilix.application.SoundEngine.Reference;
import telrilix.application.SoundEngine.SoundTracker;
import telrilix.application.SoundEngine.Track;
import telrilix.application.helptools.FolderHandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

/**
 * Starts the app as a device would and drives it as a user does: touches on the Panel, menu
 * items and keys. The host's part (media info for MediaPlayer, a landscape screen, a draw before
 * touches) is played here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestBase {

	protected static final int WIDTH = 800, HEIGHT = 480;

	protected Application app;
	protected Application.Panel panel;
	protected MidiArea area;
	protected Bitmap screen;

	@Before
	public void startApp() {
		// Static state lives as long as the test class: start every test from a fresh process.
		SoundTracker.Tempo = 10;
		Note.SetHighestID(-1);
		Pattern.SetHighestID(0);
		Reference.SetHighestID(-1);
		// MediaPlayer only plays the app's WAV renders: 16-bit stereo at 44.1 kHz is 176.4 bytes
		// a millisecond.
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			for (String name : new String[] {".temp/Test_generated", ".temp/__Recorded"}) {
				File wave = new File(path(name));
				if (source.equals(DataSource.toDataSource(wave.getPath())))
					return new ShadowMediaPlayer.MediaInfo((int) ((wave.length() - 44) * 10 / 1764), 0);
			}
			return new ShadowMediaPlayer.MediaInfo(1000, 0);
		});
		app = Robolectric.buildActivity(Application.class).setup().get();
		panel = app.m_panel;
		area = panel.midiArea;
		draw();
	}

	// Forms are 400x400 in the middle of the 800x480 screen; Done and Exit sit bottom right, the
	// Save form's Wave and MIDI buttons top right.
	protected static final int FORM_DONE_X = 522, FORM_EXIT_X = 562, FORM_BUTTON_Y = 405;
	protected static final int SAVE_WAVE_X = 540, SAVE_WAVE_Y = 116, SAVE_MIDI_Y = 140;
	// The question box's Yes and No.
	protected static final int YES_X = 382, NO_X = 562, QUESTION_Y = 295;

	// Toolbars: the left column (play, stop, zoom in, zoom out, snap, record) and the right one
	// (pen, pointer, pan, copy, paste, delete; undo and redo at the bottom).
	protected static final int LEFT_X = 20, PLAY_Y = 18, STOP_Y = 58, ZOOM_IN_Y = 103, ZOOM_OUT_Y = 143,
			SNAP_Y = 188, RECORD_Y = 228;
	protected static final int RIGHT_X = 780, PEN_Y = 18, POINTER_Y = 58, PAN_Y = 98, COPY_Y = 138,
			PASTE_Y = 178, DELETE_Y = 218, UNDO_Y = 418, REDO_Y = 458;
	// The track settings form's instrument list: none, .Instruments:, Guitar acoustic, Piano, ...
	protected static final int LIST_X = 220, LIST_Y = 80, PIANO_ROW = 3, BASS_LEAD_ROW = 6;

	/** Track button of the top row, Piano, then the pen draws a new pattern at the row's start. */
	protected Reference newPianoPattern() {
		return newPattern(PIANO_ROW);
	}

	/** The same with the instrument at instrumentRow of the list. */
	protected Reference newPattern(int instrumentRow) {
		touch(60, trackRowY(15) + 55);
		tapRow(LIST_X, LIST_Y, instrumentRow);
		touch(FORM_DONE_X, FORM_BUTTON_Y);
		touch(RIGHT_X, PEN_Y);
		touch(150, trackRowY(15) + 30);
		assertEquals(1, Track.m_references.size());
		return Track.m_references.get(0);
	}

	/** Pointer, tap the reference at (x, y), then its piano roll button. */
	protected void openInPianoRoll(float x, float y) {
		touch(RIGHT_X, POINTER_Y);
		touch(x, y);
		tap(panel.m_button_musicroom_selector_pianoroll);
		assertEquals(1, area.m_room);
	}

	/** Piano roll: the middle of pitch row n, and the x of tick t. */
	protected float noteY(int note) {
		return area.PositionY + HEIGHT - 15 * note + 7;
	}

	protected float tickX(int tick) {
		return area.PositionX + tick / (float) area.Zoom_PianoRoll;
	}

	protected void openDemoSong() {
		menu("Open");
		touch(FORM_DONE_X, FORM_BUTTON_Y);
		assertFalse(area.m_frmOpenSong.Enable);
	}

	/** Save -> Wave -> Done under the project's name, then waits for the render. */
	protected File exportWave() {
		File wave = new File(path("Exported waves/" + FolderHandler.ProjectFile + ".wav"));
		wave.delete();
		menu("Save");
		touch(SAVE_WAVE_X, SAVE_WAVE_Y);
		touch(FORM_DONE_X, FORM_BUTTON_Y);
		waitUntil(() -> wave.exists() && !area.m_soundTracker.isGenerating);
		return wave;
	}

	/** The samples of a 16-bit stereo 44.1 kHz WAV whose data chunk fills the file. */
	protected static short[] wavSamples(File wave) throws IOException {
		byte[] bytes = Files.readAllBytes(wave.toPath());
		ByteBuffer header = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
		assertEquals("RIFF", new String(bytes, 0, 4));
		assertEquals("WAVEfmt ", new String(bytes, 8, 8));
		assertEquals(1, header.getShort(20));
		assertEquals(2, header.getShort(22));
		assertEquals(44100, header.getInt(24));
		assertEquals(16, header.getShort(34));
		assertEquals("data", new String(bytes, 36, 4));
		assertEquals(bytes.length - 44, header.getInt(40));
		short[] samples = new short[(bytes.length - 44) / 2];
		header.position(44);
		header.slice().order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(samples);
		return samples;
	}

	protected static int peak(short[] samples, int from, int to) {
		int peak = 0;
		for (int i = from; i < to; i++) peak = Math.max(peak, Math.abs(samples[i]));
		return peak;
	}

	protected String path(String relative) {
		return FolderHandler.StartupPath + relative;
	}

	protected void draw() {
		ShadowLooper.idleMainLooper();
		screen = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
		panel.draw(new Canvas(screen));
	}

	/** Top of the track roll row of track index i (index 15 is "Track 1" at the top). */
	protected int trackRowY(int track) {
		return area.TrackPositionY + HEIGHT - 90 - 90 * track;
	}

	protected void tap(telrilix.application.FormComponents.Button button) {
		touch(button.X + button.Width / 2, button.Y + button.Height / 2);
	}

	/** Taps row i of a list whose top is at listY. */
	protected void tapRow(float listX, float listY, int row) {
		touch(listX + 20, listY + row * 15 + 7);
	}

	/** Draws the screen and returns every text drawn on it, in order. */
	protected List<String> drawnTexts() {
		ShadowLooper.idleMainLooper();
		List<String> texts = new ArrayList<>();
		screen = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
		panel.draw(new Canvas(screen) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				texts.add(text);
				super.drawText(text, x, y, paint);
			}
		});
		return texts;
	}

	protected void send(int action, float x, float y) {
		MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
		panel.dispatchTouchEvent(event);
		event.recycle();
	}

	protected void touch(float x, float y) {
		send(MotionEvent.ACTION_DOWN, x, y);
		send(MotionEvent.ACTION_UP, x, y);
		draw();
	}

	protected void drag(telrilix.application.FormComponents.Button from, float x2, float y2) {
		drag(from.X + from.Width / 2, from.Y + from.Height / 2, x2, y2);
	}

	protected void drag(float x1, float y1, float x2, float y2) {
		send(MotionEvent.ACTION_DOWN, x1, y1);
		send(MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2);
		send(MotionEvent.ACTION_MOVE, x2, y2);
		send(MotionEvent.ACTION_UP, x2, y2);
		draw();
	}

	protected void menu(String title) {
		RoboMenu menu = new RoboMenu(app);
		app.onCreateOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			if (item.getTitle().toString().equals(title)) {
				((RoboMenuItem) item).click();
				draw();
				return;
			}
		}
		fail("no menu item " + title);
	}

	protected void key(int keyCode) {
		app.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		draw();
	}

	protected void waitUntil(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 60000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) fail("timed out");
			ShadowLooper.idleMainLooper();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		draw();
	}
}
