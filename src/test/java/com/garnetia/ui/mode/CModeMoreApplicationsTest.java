package com.garnetia.ui.mode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;
import java.util.concurrent.Callable;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;

import com.garnetia.AppHarness;
import com.garnetia.TestRunner;
import com.garnetia.helper.rms.RMS;
import com.garnetia.service.CMainService;
import com.garnetia.ui.CStack;
import com.garnetia.ui.InteractiveActivity;
import com.garnetia.ui.navigation.CNaviTopView;
import com.garnetia.util.KeyHandler;

@RunWith(TestRunner.class)
public class CModeMoreApplicationsTest {
	private static final Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));

	/** a user who has seen the tutorial long-presses the sprite, waits out the splash and opens the "more" tab */
	private static void openMore() {
		RMS help = new RMS(RuntimeEnvironment.getApplication(), "RMS_HELP");
		help.addRecord(100, true);
		help.closeRMS();
		CMainService.getInstance().sendMsg(9009);
		idle();
		Robolectric.buildActivity(InteractiveActivity.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
		InteractiveActivity.gv.stop(); // Robolectric's surface gives no canvas: the test runs GameView's frames
		while (!(CStack.getInstance().getCurNavigationView() instanceof CNaviTopView))
			frame();
		tap(CStack.getInstance().getCurNavigationView().getItemList().get(3).rSelect());
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** one pass of GameView's loop (which logs what a view throws and goes on) */
	private static void frame() {
		KeyHandler.process();
		try {
			CStack.getInstance().getCurNavigationView().onLogic();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			CStack.getInstance().getCurNavigationView().onDraw(canvas);
		} catch (Exception e) {
			e.printStackTrace();
		}
		idle();
	}

	/** a touch at a layout position, into GameView as the screen delivers it, then a frame */
	private static void touch(int action, float x, float y) {
		CMainService s = CMainService.getInstance();
		InteractiveActivity.gv.onTouchEvent(MotionEvent.obtain(0, 0, action, x * s.mZoomX, y * s.mLayoutY, 0));
		frame();
	}

	private static void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	private static void tap(RectF r) {
		tap(r.centerX(), r.centerY());
	}

	/** the "more applications" tile, then the list with its icons */
	private static Map<String, Bitmap> openList(final int icons) throws Exception {
		java.lang.reflect.Field more = CModeMore.class.getDeclaredField("r_more");
		more.setAccessible(true);
		tap((RectF) more.get(CModeMore.more));
		final Map<String, Bitmap> map = InteractiveActivity.start.getImgMap();
		AppHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				CModeMoreApplications v = CModeMoreApplications.cModeMoreApplications;
				return map.size() >= icons && v.checkthread != null && !v.checkthread.isBusying();
			}
		});
		return map;
	}

	private static String opened() {
		idle();
		Intent it = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, it.getAction());
		return it.getDataString();
	}

	@Test
	public void listWithIconsScrollsAndOpensBrowser() throws Exception {
		Map<String, byte[]> served = AppHarness.stub().uploads;
		served.put("apps/5.png", "<html>not an icon</html>".getBytes()); // the stand-in serves a broken icon
		try {
			ShadowBitmapFactory.setAllowInvalidImageData(false); // decoding fails as on a phone
			Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID,
					Long.toHexString(System.nanoTime())); // a phone of its own: the stand-in keeps earlier tests' users
			AppHarness.born();
			openMore();
			Map<String, Bitmap> icons = openList(5);
			assertEquals(5, icons.size());
			assertTrue(!icons.containsValue(null));

			tap(240, 183); // the first entry
			assertTrue(opened().endsWith("/res/apps/0.html"));
			touch(MotionEvent.ACTION_DOWN, 240, 600); // drag up, then let it fly to the end of the list
			touch(MotionEvent.ACTION_MOVE, 240, 580);
			touch(MotionEvent.ACTION_MOVE, 240, 520);
			touch(MotionEvent.ACTION_UP, 240, 520);
			for (int i = 0; i < 20; i++)
				frame();
			tap(240, 183);
			assertTrue(opened().endsWith("/res/apps/2.html"));

			// back, and the icon that failed is fetched again when the list opens next time
			served.remove("apps/5.png");
			KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
			InteractiveActivity.start.onKeyDown(KeyEvent.KEYCODE_BACK, back);
			frame();
			InteractiveActivity.start.onKeyUp(KeyEvent.KEYCODE_BACK, back);
			frame();
			assertEquals(6, openList(6).size());
			assertTrue(!icons.containsValue(null));
		} finally {
			served.remove("apps/5.png");
		}
	}
}
