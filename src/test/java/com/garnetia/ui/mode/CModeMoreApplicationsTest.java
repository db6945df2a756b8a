package com.garnetia.ui.mode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;
import java.util.concurrent.Callable;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;

import com.garnetia.AppHarness;
import com.garnetia.TestRunner;
import com.garnetia.ui.InteractiveActivity;

@RunWith(TestRunner.class)
public class CModeMoreApplicationsTest extends AppHarness {
	/** the "more applications" tile, then the list with its icons */
	private static Map<String, Bitmap> openList(final int icons) throws Exception {
		tap((RectF) get(CModeMore.more, "r_more"));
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
			AppHarness.born();
			openMainScreen(true); // the tutorial was seen
			tab(3);
			Map<String, Bitmap> icons = openList(5);
			assertEquals(5, icons.size());
			assertTrue(!icons.containsValue(null));

			tap(240, 183); // the first entry
			assertTrue(opened().endsWith("/res/apps/0.html"));
			touch(MotionEvent.ACTION_DOWN, 240, 600); // drag up, then let it fly to the end of the list
			touch(MotionEvent.ACTION_MOVE, 240, 580);
			touch(MotionEvent.ACTION_MOVE, 240, 520);
			touch(MotionEvent.ACTION_UP, 240, 520);
			frames(20);
			tap(240, 183);
			assertTrue(opened().endsWith("/res/apps/2.html"));

			// back, and the icon that failed is fetched again when the list opens next time
			served.remove("apps/5.png");
			back();
			assertEquals(6, openList(6).size());
			assertTrue(!icons.containsValue(null));
		} finally {
			served.remove("apps/5.png");
		}
	}
}
