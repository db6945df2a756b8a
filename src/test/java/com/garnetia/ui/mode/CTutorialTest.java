package com.garnetia.ui.mode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.garnetia.AppHarness;
import com.garnetia.TestRunner;
import com.garnetia.helper.rms.RMS;
import com.garnetia.service.CMainService;
import com.garnetia.sprite.FlashSprite;
import com.garnetia.ui.CStack;
import com.garnetia.ui.InteractiveActivity;
import com.garnetia.ui.navigation.CNaviTopView;
import com.garnetia.util.KeyHandler;

@RunWith(TestRunner.class)
public class CTutorialTest {
	private static final Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));

	/** the sprite's long press opens the main screen; the test waits out the splash */
	private static void open() {
		CMainService.getInstance().sendMsg(9009);
		shadowOf(Looper.getMainLooper()).idle();
		Robolectric.buildActivity(InteractiveActivity.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
		InteractiveActivity.gv.stop(); // Robolectric's surface gives no canvas: the test runs GameView's frames
		while (!(CStack.getInstance().getCurNavigationView() instanceof CNaviTopView))
			frame();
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
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** a touch at a layout position, into GameView as the screen delivers it, then a frame */
	private static void touch(int action, float x, float y) {
		CMainService s = CMainService.getInstance();
		InteractiveActivity.gv.onTouchEvent(MotionEvent.obtain(0, 0, action, x * s.mZoomX, y * s.mLayoutY, 0));
		frame();
	}

	private static void tap(RectF r) {
		touch(MotionEvent.ACTION_DOWN, r.centerX(), r.centerY());
		touch(MotionEvent.ACTION_UP, r.centerX(), r.centerY());
	}

	/** a swipe to the next page, then the frames of its snap */
	private static void swipe() {
		touch(MotionEvent.ACTION_DOWN, 400, 400);
		touch(MotionEvent.ACTION_MOVE, 100, 400);
		touch(MotionEvent.ACTION_UP, 100, 400);
		for (int i = 0; i < 30; i++)
			frame();
	}

	private static boolean helpSeen() {
		RMS rms = new RMS(RuntimeEnvironment.getApplication(), "RMS_HELP");
		boolean seen = rms.getBooleanofRMS(100);
		rms.closeRMS();
		return seen;
	}

	@Test
	public void firstRunShowsSixPagesLastTapClosesAndAboutReopens() throws Exception {
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID,
				Long.toHexString(System.nanoTime())); // a phone of its own: the stand-in keeps earlier tests' users
		AppHarness.born();
		open();
		CNaviTopView top = (CNaviTopView) CStack.getInstance().getCurNavigationView();
		assertTrue(CTutorial.getInstance().isShowing());
		assertEquals(1, top.getCurViewIndex());
		java.lang.reflect.Field pages = CTutorial.class.getDeclaredField("mHelp");
		pages.setAccessible(true);
		for (FlashSprite page : (FlashSprite[]) pages.get(CTutorial.getInstance()))
			assertNotNull(page); // each of the six from sprite/jiaocheng.bin
		RectF middle = new RectF(200, 300, 280, 500);
		tap(middle); // not the last page yet
		for (int page = 1; page < 6; page++) {
			assertTrue(CTutorial.getInstance().isShowing());
			swipe();
		}
		tap(middle);
		assertFalse(CTutorial.getInstance().isShowing());
		assertTrue(helpSeen());

		tap(top.getItemList().get(3).rSelect());
		java.lang.reflect.Field about = CModeMore.class.getDeclaredField("r_About");
		about.setAccessible(true);
		tap((RectF) about.get(CModeMore.more));
		assertTrue(CTutorial.getInstance().isShowing());
	}
}
