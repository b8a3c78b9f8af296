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

import java.util.function.BooleanSupplier;

import telrilix.application.SoundEngine.Note;
import telrilix.application.SoundEngine.Pattern;
import telrilix.application.SoundEngine.Reference;
import telrilix.application.SoundEngine.SoundTracker;
import telrilix.application.helptools.FolderHandler;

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
