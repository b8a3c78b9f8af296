package telrilix.application;

import android.graphics.Bitmap;
import android.graphics.Canvas;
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

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import telrilix.application.SoundEngine.Note;
import telrilix.application.SoundEngine.Pattern;
import telrilix.application.SoundEngine.Reference;
import telrilix.application.SoundEngine.SoundTracker;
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
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		app = Robolectric.buildActivity(Application.class).setup().get();
		panel = app.m_panel;
		area = panel.midiArea;
		draw();
	}

	// Forms are 400x400 in the middle of the 800x480 screen; Done and Exit sit bottom right, the
	// Save form's Wave and MIDI buttons top right.
	protected static final int FORM_DONE_X = 522, FORM_EXIT_X = 562, FORM_BUTTON_Y = 405;
	protected static final int SAVE_WAVE_X = 540, SAVE_WAVE_Y = 116, SAVE_MIDI_Y = 140;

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
