package com.garnetia.ui.mode;

import static com.garnetia.AppHarness.frame;
import static com.garnetia.AppHarness.get;
import static com.garnetia.AppHarness.tab;
import static com.garnetia.AppHarness.tap;
import static com.garnetia.AppHarness.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import com.garnetia.AppHarness;
import com.garnetia.TestRunner;
import com.garnetia.helper.rms.RMS;
import com.garnetia.sprite.FlashSprite;
import com.garnetia.ui.CStack;
import com.garnetia.ui.navigation.CNaviTopView;

@RunWith(TestRunner.class)
public class CTutorialTest {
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
		AppHarness.born();
		AppHarness.openMainScreen(false);
		CNaviTopView top = (CNaviTopView) CStack.getInstance().getCurNavigationView();
		assertTrue(CTutorial.getInstance().isShowing());
		assertEquals(1, top.getCurViewIndex());
		for (FlashSprite page : (FlashSprite[]) get(CTutorial.getInstance(), "mHelp"))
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

		tab(3);
		tap((RectF) get(CModeMore.more, "r_About"));
		assertTrue(CTutorial.getInstance().isShowing());
	}
}
