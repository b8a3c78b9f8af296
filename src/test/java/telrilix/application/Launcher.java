package telrilix.application;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import telrilix.application.helptools.FolderHandler;

/**
 * Starts the app under Robolectric, which plays the device: a landscape screen, external storage
 * in target/launch/storage, and the first screen drawn to target/launch/screen.png.
 * Run with: mvn test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

	@Test
	public void launch() throws IOException {
		File storage = new File("target/launch/storage").getAbsoluteFile();
		storage.mkdirs();
		ShadowEnvironment.setExternalStorageDirectory(storage.toPath());

		Application app = Robolectric.buildActivity(Application.class).setup().get();

		Bitmap screen = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
		app.getWindow().getDecorView().draw(new Canvas(screen)); // the window's background too
		File png = new File("target/launch/screen.png").getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(png)) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Content folders: " + FolderHandler.StartupPath);
		System.out.println("Screenshot: " + png);
	}
}
