package com.garnetia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import com.garnetia.AppHarness;
import com.garnetia.R;
import com.garnetia.TestRunner;
import com.garnetia.resource.controller.ResTaskManager;
import com.garnetia.service.CMainService;
import com.garnetia.ui.mode.CModeFootprint;
import com.garnetia.ui.mode.CModeGallery;
import com.garnetia.ui.mode.CModeIndexView;
import com.garnetia.ui.mode.CModeInteractive;
import com.garnetia.ui.mode.CModeMore;
import com.garnetia.util.MyUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The main screen (InteractiveActivity) as the desktop sprite's long press opens it, driven through
 * AppHarness: GameView's own loop draws the frames, whose record (bitmaps and texts drawn) is what the
 * test sees. Touches go through GameView at layout positions (480x800) scaled as GameView converts them.
 */
@RunWith(TestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY) // frames are read from the canvas record (bitmaps, texts)
public class MainScreenTest extends AppHarness {
	/** when the splash started its timer */
	private static long splashAt() throws Exception {
		return AppHarness.<Long> get(CModeIndexView.cmi, "tims");
	}

	@Test
	public void splashShowsDownloadedImageThenTabBarAfterTwoSeconds() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AppHarness.born();
		final File img = new File(MyUtil.getCacheImgFolder(), "index_bg");
		AppHarness.waitFor(() -> img.length() > 0);
		openSplash(true);
		long splashAt = splashAt();
		Bitmap welcome = BitmapFactory.decodeFile(img.getPath());
		assertTrue(first, first.contains("Bitmap (" + welcome.getWidth() + " x " + welcome.getHeight() + ")"));
		AppHarness.waitFor(() -> tabsAt > 0);
		assertTrue(tabsAt - splashAt >= 2000);
		assertEquals(1, CStack.getInstance().getStackSize());
	}

	@Test
	public void splashShowsAssetWithoutCardAndTapOpensTabBarWhoseTabsSwitchPages() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED); // (the card state outlives a test)
		AppHarness.born();
		openSplash(true);
		long splashAt = splashAt();
		// the asset (480x800) scaled to cover the 320x470 screen
		assertTrue(first, first.contains("Bitmap (320 x 533)"));
		tap(240, 400);
		AppHarness.waitFor(() -> tabsAt > 0);
		assertTrue(tabsAt - splashAt < 2000);
		assertEquals(1, CStack.getInstance().getStackSize());

		tab(2);
		assertTrue(view() instanceof CModeFootprint);
		tab(3);
		assertTrue(view() instanceof CModeMore);
		tab(1);
		assertTrue(view() instanceof CModeGallery);
		tab(0);
		assertTrue(view() instanceof CModeInteractive);
	}

	@Test
	public void updateIconAsksBeforeLargeDownloadThenShowsProgress() throws Exception {
		JsonArray figures = AppHarness.stub().seed.getAsJsonArray("figures"), extra = new JsonArray();
		for (int i = 0; i < 25; i++) { // the stand-in offers 25 more figures (copies of its first under new codes)
			JsonObject f = figures.get(0).getAsJsonObject().deepCopy();
			f.addProperty("code", 100 + i);
			f.addProperty("figureId", "fig-x" + i);
			extra.add(f);
		}
		figures.addAll(extra);
		try {
			AppHarness.born();
			AppHarness.waitFor(() -> ResTaskManager.getInstance().isNeedNoticeBeforeDownFile() && ResTaskManager.getInstance().getRms().getInt(102) > 0); // flag, then size
			int size = ResTaskManager.getInstance().getRms().getInt(102);
			assertTrue(size > 512000);
			openSplash(true);
			tap(240, 400);
			AlertDialog ask = dialog("建议使用wifi下载");
			assertTrue(shadowOf(ask).getMessage().toString().contains("大小：" + size / 1024 / 1024 + "." + size / 1024 % 1024 / 100 + "M"));
			ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			frames(2);
			assertFalse(ResTaskManager.getInstance().isDownFileStart());

			tap(5, 750); // the update icon, left of the tabs
			dialog("建议使用wifi下载").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			frames(2);
			assertTrue(ResTaskManager.getInstance().isDownFileStart());
			assertTrue(ResTaskManager.getInstance().getRms().getBoolean(104));
			assertTrue(shown.contains("更新中"));
		} finally {
			for (JsonElement f : extra)
				figures.remove(f);
		}
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // clips are kept, so a clip the page leaves set would cut off the tabs
	public void interactiveTabDrawsItsTabBar() throws Exception {
		AppHarness.born();
		openMainScreen(true);
		assertTrue(view() instanceof CModeInteractive);
		RectF r = CStack.getInstance().getCurNavigationView().getItemList().get(0).rSelect();
		int x = (int) (r.centerX() * CMainService.getInstance().mZoomX), y = (int) (r.centerY() * CMainService.getInstance().mLayoutY);
		Bitmap page = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		page.eraseColor(Color.BLACK); // as the loop clears each frame
		synchronized (InteractiveActivity.gv.mHolder) { // the page alone, against the loop's last whole frame
			view().onDraw(new Canvas(page));
			assertNotEquals(page.getPixel(x, y), screen.getPixel(x, y));
		}
	}

	@Test
	public void inputPanelKeepsAt140GbkBytesAndEnterOrClearClosesIt() throws Exception {
		AppHarness.born();
		InteractiveActivity a = openMainScreen(true);
		tap(400, 551); // the pen beside the wish text
		AppHarness.waitFor(() -> InteractiveActivity.relayout.getVisibility() == View.VISIBLE);
		keyboard(true);
		String longText = new String(new char[100]).replace('\0', '好');
		InteractiveActivity.laInput.setText("a" + longText); // no character is cut in half
		assertEquals("a" + longText.substring(0, 69), InteractiveActivity.laInput.getText().toString());
		InteractiveActivity.laInput.setText(longText);
		assertEquals(longText.substring(0, 70), InteractiveActivity.laInput.getText().toString());
		InteractiveActivity.laInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		InteractiveActivity.laInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		assertEquals(View.GONE, InteractiveActivity.relayout.getVisibility());
		keyboard(false);
		frames(2);
		assertTrue(shown.contains("\n" + longText.substring(0, 70) + "\n")); // the action's wish text now

		tap(400, 551);
		AppHarness.waitFor(() -> InteractiveActivity.relayout.getVisibility() == View.VISIBLE);
		keyboard(true);
		InteractiveActivity.laInput.setText("明天见");
		a.findViewById(R.id.clear).performClick();
		assertEquals(View.GONE, InteractiveActivity.relayout.getVisibility());
		keyboard(false);
		frames(2);
		assertTrue(shown.contains("\n明天见\n"));
	}

	@Test
	public void playbackShowsOverScreenAndBackClosesIt() throws Exception {
		AppHarness.born();
		InteractiveActivity a = openMainScreen(true);
		tap(88, 445); // the selected (first) action again: its preview plays
		AppHarness.waitFor(() -> a.mFlash.getVisibility() == View.VISIBLE);
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AppHarness.waitFor(() -> a.mFlash.getVisibility() == View.GONE);
		assertFalse(a.isFinishing());
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)); // now BACK leaves the screen
		AppHarness.waitFor(() -> a.isFinishing());
	}
}
