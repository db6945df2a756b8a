package com.garnetia;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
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

import com.garnetia.ui.CStack;
import com.garnetia.ui.InteractiveActivity;
import com.garnetia.ui.navigation.CNavigationView;

/**
 * The start command (README), not a test: runs the app in Robolectric as a phone does (backend
 * stand-in, MainActivity from the launcher, the service's windows), opens the main screen as a long
 * press on the sprite does (9009) and writes a PNG of each shown window. Output folder: the
 * garnetia.screens setting (target/screens).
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
	public static class Run {
		@Test
		public void run() throws Exception {
			AppHarness.born();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			List<View> shown = new ArrayList<View>();
			for (View v : AppHarness.windows()) // the service's windows; MainActivity has finished
				if (((WindowManager.LayoutParams) v.getLayoutParams()).type != WindowManager.LayoutParams.TYPE_BASE_APPLICATION)
					shown.add(v);
			AppHarness.openMainScreen(true); // frames past the splash to the tabs; the tutorial counts as seen
			Activity a = InteractiveActivity.start;
			String dir = System.getProperty("garnetia.screens", "target/screens");
			new File(dir).mkdirs();
			for (int i = 0; i < shown.size(); i++)
				save(shown.get(i), new File(dir, "window" + i + ".png"), false);
			save(a.getWindow().getDecorView(), new File(dir, "main.png"), true);
		}

		/** draws the window into a PNG; the main screen's GameView frame is drawn as its render loop does */
		private static void save(View v, File f, boolean game) throws Exception {
			Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(b);
			v.draw(c);
			if (game) {
				// GameView draws on its surface from its own thread; Robolectric's surface gives no canvas
				int[] at = new int[2];
				InteractiveActivity.gv.getLocationInWindow(at);
				c.translate(at[0], at[1]);
				c.clipRect(0, 0, InteractiveActivity.gv.getWidth(), InteractiveActivity.gv.getHeight());
				synchronized (InteractiveActivity.gv.mHolder) {
					CNavigationView nav = CStack.getInstance().getCurNavigationView();
					nav.onLogic();
					c.drawARGB(255, 0, 0, 0);
					nav.onDraw(c);
				}
			}
			FileOutputStream out = new FileOutputStream(f);
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println(f.getAbsolutePath());
		}
	}
}
