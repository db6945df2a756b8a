/*
 * Walks through the first-run tutorial. The screen opens on the gallery with the six tutorial
 * pages loaded. A tap in the middle stays on page 0, and five leftward swipes reach the last page,
 * where a tap closes the tutorial and sets the seen flag. The About tile in the more tab opens it
 * again.
 */
package com.garnetia.ui.mode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import com.garnetia.AppHarness;
import com.garnetia.TestRunner;
import com.garnetia.helper.rms.RMS;
import com.garnetia.sprite.FlashSprite;

@RunWith(TestRunner.class)
public class CTutorialTest extends AppHarness {
	/**
	 * Reads flag 100 of the RMS_HELP store and closes the store before returning.
	 */
	private static boolean helpSeen() {
		RMS rms = new RMS(RuntimeEnvironment.getApplication(), "RMS_HELP");
		boolean seen = rms.getBooleanofRMS(100);
		rms.closeRMS();
		return seen;
	}

	@Test
	public void firstRunShowsSixPagesLastTapClosesAndAboutReopens() throws Exception {
		AppHarness.born();
		openMainScreen(false);
		assertTrue(CTutorial.getInstance().isShowing());
		assertTrue(view() instanceof CModeGallery);
		for (FlashSprite page : (FlashSprite[]) get(CTutorial.getInstance(), "mHelp"))
			assertNotNull(page); // each of the six from sprite/jiaocheng.bin
		RectF middle = new RectF(200, 300, 280, 500);
		tap(middle); // not the last page yet
		assertEquals(0, (int) (Integer) get(CTutorial.getInstance(), "mIndex")); // a tap is no swipe
		for (int page = 1; page < 6; page++) {
			assertTrue(CTutorial.getInstance().isShowing());
			// A drag from x 400 to x 100 moves one page; the 25 frames let the snap settle before
			// the next swipe.
			drag(400, 400, 100, 400); // a swipe to the next page, then the frames of its snap
			frames(25);
		}
		tap(middle);
		assertFalse(CTutorial.getInstance().isShowing());
		assertTrue(helpSeen());

		tab(3);
		tap((RectF) get(CModeMore.more, "r_About"));
		assertTrue(CTutorial.getInstance().isShowing());
	}
}
