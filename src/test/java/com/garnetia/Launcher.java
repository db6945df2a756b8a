package com.garnetia;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.annotation.GraphicsMode;

import com.garnetia.ui.InteractiveActivity;

/**
 * The start command (README), not a test: runs the app in Robolectric as a phone does (backend
 * stand-in, MainActivity from the launcher, the service's windows), opens the main screen as a long
 * press on the sprite does (9009) and writes a PNG of each shown window and of the main screen's
 * frame. Output folder: the garnetia.screens setting (target/screens).
 */
public class Launcher {
	public static void main(String[] args) {
		Result r = JUnitCore.runClasses(Run.class);
		for (Failure f : r.getFailures())
			System.err.println(f.getTrace());
		System.exit(r.wasSuccessful() ? 0 : 1);
	}

	@RunWith(TestRunner.class)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public static class Run extends AppHarness {
		@Test
		public void run() throws Exception {
			AppHarness.born();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			List<View> shown = new ArrayList<View>();
			for (View v : AppHarness.windows()) // the service's windows; MainActivity has finished
				if (((WindowManager.LayoutParams) v.getLayoutParams()).type != WindowManager.LayoutParams.TYPE_BASE_APPLICATION)
					shown.add(v);
			AppHarness.openMainScreen(true); // past the splash to the tabs; the tutorial counts as seen
			String dir = System.getProperty("garnetia.screens", "target/screens");
			new File(dir).mkdirs();
			for (int i = 0; i < shown.size(); i++) {
				View v = shown.get(i);
				Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
				v.draw(new Canvas(b));
				save(b, new File(dir, "window" + i + ".png"));
			}
			synchronized (InteractiveActivity.gv.mHolder) { // the main screen: the last frame GameView's loop drew
				save(AppHarness.screen, new File(dir, "main.png"));
			}
		}

		private static void save(Bitmap b, File f) throws Exception {
			FileOutputStream out = new FileOutputStream(f);
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println(f.getAbsolutePath());
		}
	}
}
