package com.garnetia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import com.garnetia.AppHarness;
import com.garnetia.R;
import com.garnetia.TestRunner;
import com.garnetia.helper.rms.RMS;
import com.garnetia.resource.controller.ResTaskManager;
import com.garnetia.service.CMainService;
import com.garnetia.ui.mode.CModeFootprint;
import com.garnetia.ui.mode.CModeGallery;
import com.garnetia.ui.mode.CModeIndexView;
import com.garnetia.ui.mode.CModeInteractive;
import com.garnetia.ui.mode.CModeMore;
import com.garnetia.ui.mode.CTutorial;
import com.garnetia.ui.navigation.CNaviIndexView;
import com.garnetia.ui.navigation.CNaviTopView;
import com.garnetia.util.MyUtil;

import stub.BackendStub;

/**
 * The main screen (InteractiveActivity) as the desktop sprite's long press opens it. Its GameView
 * runs its own loop thread; its surface here hands out recording canvases, and each frame's record
 * (bitmaps and texts drawn) is what the test sees. Touches go through GameView's own handler at
 * layout positions (480x800) scaled as GameView converts them.
 */
@RunWith(TestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY) // frames are read from the canvas record (bitmaps, texts)
public class MainScreenTest {
	static volatile int posted;
	public static volatile String shown, first;
	public static ActivityController<InteractiveActivity> controller;
	/** when the splash started its timer, when the frame began that switched to the tab bar */
	static volatile long splashAt, frameAt, tabsAt;

	/** the sprite's long press (9009) opens the main screen; helped: the tutorial was seen on an earlier run */
	public static InteractiveActivity open(boolean helped) throws Exception {
		CMainService s = CMainService.getInstance();
		if (helped) {
			RMS rms = new RMS(s.appContext, "RMS_HELP");
			rms.addRecord(100, true);
			rms.closeRMS();
		}
		statusBar();
		s.sendMsg(9009);
		AppHarness.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent it = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		ActivityController<InteractiveActivity> c = controller = Robolectric.buildActivity(InteractiveActivity.class, it).create();
		first = null;
		tabsAt = 0;
		// the surface: each frame draws on a canvas whose record (bitmaps, texts) becomes the shown frame
		InteractiveActivity.gv.mHolder = (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(), new Class[] { SurfaceHolder.class }, (p, m, args) -> {
			if (m.getName().equals("lockCanvas") && (frameAt = System.currentTimeMillis()) > 0)
				return new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
			if (m.getName().equals("unlockCanvasAndPost")) {
				ShadowCanvas sc = Shadow.extract(args[0]);
				StringBuilder b = new StringBuilder(sc.getDescription());
				for (int i = 0; i < sc.getTextHistoryCount(); i++)
					b.append('\n').append(sc.getDrawnTextEvent(i).text);
				shown = b.toString();
				if (first == null)
					first = shown;
				if (tabsAt == 0 && CStack.getInstance().getCurNavigationView() instanceof CNaviTopView)
					tabsAt = frameAt;
				posted++;
			}
			return null;
		});
		if (CModeIndexView.cmi != null)
			splashAt = AppHarness.<Long> get(CModeIndexView.cmi, "tims");
		c.start().postCreate(null).resume().visible();
		InteractiveActivity a = c.get();
		frames(2);
		return a;
	}

	/** opens the tab bar (after a tap on the splash); the tutorial was seen before */
	public static InteractiveActivity openTabs() throws Exception {
		InteractiveActivity a = open(true);
		tap(240, 400);
		AppHarness.waitFor(() -> tabsAt > 0);
		return a;
	}

	/** a phone's status bar above the window, which the screen's height SH leaves out */
	static void statusBar() throws Exception {
		Class<?> ui = Class.forName("org.robolectric.shadows.SystemUi");
		Field bar = ui.getDeclaredField("STANDARD_STATUS_BAR");
		Method get = ui.getDeclaredMethod("systemUiForDefaultDisplay"), set = ui.getDeclaredMethod("setStatusBarBehavior", bar.getType());
		bar.setAccessible(true);
		get.setAccessible(true);
		set.setAccessible(true);
		set.invoke(get.invoke(null), bar.get(null));
	}

	/** lets GameView's loop draw n more frames, running the main looper meanwhile */
	public static void frames(int n) throws Exception {
		final int until = posted + n;
		AppHarness.waitFor(() -> posted >= until);
	}

	/** one touch event at a layout position */
	public static void touch(int action, float x, float y) throws Exception {
		CMainService s = CMainService.getInstance();
		MotionEvent e = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x * s.mZoomX, y * s.mLayoutY, 0);
		InteractiveActivity.gv.dispatchTouchEvent(e);
		e.recycle();
		// two frames: the loop's next KeyHandler.process() has seen this event before the next one comes
		for (int until = posted + 2, i = 0; posted < until && i < 2000; i++)
			Thread.sleep(5);
	}

	public static void tap(float x, float y) throws Exception {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	/** a finger drawn from (x0,y0) to (x1,y1) in four moves */
	public static void drag(float x0, float y0, float x1, float y1) throws Exception {
		touch(MotionEvent.ACTION_DOWN, x0, y0);
		for (int i = 1; i <= 4; i++)
			touch(MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 4, y0 + (y1 - y0) * i / 4);
		touch(MotionEvent.ACTION_UP, x1, y1);
	}

	/** a tab of the bar (0 interactive, 1 gallery, 2 footprint, 3 more): 90x60 buttons right-aligned in 110 px slots, 6 px above the bottom */
	public static void tapTab(int i) throws Exception {
		tap(85 + 110 * i, 764);
	}

	/** waits for a dialog showing this text */
	public static AlertDialog dialog(final String text) throws Exception {
		final AlertDialog[] found = new AlertDialog[1];
		AppHarness.waitFor(() -> {
			for (Dialog d : ShadowDialog.getShownDialogs())
				if (d.isShowing() && d instanceof AlertDialog && String.valueOf(shadowOf((AlertDialog) d).getMessage()).contains(text))
					found[0] = (AlertDialog) d;
			return found[0] != null;
		});
		return found[0];
	}

	/** waits for a list dialog offering this item and clicks it */
	public static void listDialog(final String item) throws Exception {
		AppHarness.waitFor(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			if (d == null || !d.isShowing() || !(d instanceof AlertDialog))
				return false;
			android.widget.ListView l = ((AlertDialog) d).getListView();
			for (int i = 0; l != null && i < l.getCount(); i++)
				if (item.equals(l.getItemAtPosition(i))) {
					shadowOf(l).performItemClick(i);
					return true;
				}
			return false;
		});
		frames(2);
	}

	/** the soft keyboard: the window shrinks above it (adjustResize) while it is up */
	public static void keyboard(InteractiveActivity a, boolean up) throws Exception {
		a.findViewById(android.R.id.content).setPadding(0, 0, 0, up ? 200 : 0);
		frames(2);
	}

	public static CNaviTopView tabs() {
		return (CNaviTopView) CStack.getInstance().getCurNavigationView();
	}






	/** the stand-in offers n more figures (copies of its first under new codes), or drops those again */
	static void extraFigures(int n) throws Exception {
		Object seed = BackendStub.class.getField("seed").get(AppHarness.stub());
		Object figs = seed.getClass().getMethod("getAsJsonArray", String.class).invoke(seed, "figures");
		Class<?> element = Class.forName("com.google.gson.JsonElement", false, figs.getClass().getClassLoader());
		if (n == 0) {
			for (Object f : extra)
				figs.getClass().getMethod("remove", element).invoke(figs, f);
			return;
		}
		for (int i = 0; i < n; i++) {
			Object f = figs.getClass().getMethod("get", int.class).invoke(figs, 0);
			f = f.getClass().getMethod("deepCopy").invoke(f);
			f.getClass().getMethod("addProperty", String.class, Number.class).invoke(f, "code", 100 + i);
			f.getClass().getMethod("addProperty", String.class, String.class).invoke(f, "figureId", "fig-x" + i);
			figs.getClass().getMethod("add", element).invoke(figs, f);
			extra.add(f);
		}
	}

	private static final java.util.List<Object> extra = new java.util.ArrayList<Object>();

	@After
	public void stopLoop() {
		if (InteractiveActivity.gv != null)
			InteractiveActivity.gv.setRun(false);
	}

	@Test
	public void splashShowsDownloadedImageThenTabBarAfterTwoSeconds() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AppHarness.born();
		final File img = new File(MyUtil.getCacheImgFolder(), "index_bg");
		AppHarness.waitFor(() -> img.length() > 0);
		open(true);
		Bitmap welcome = BitmapFactory.decodeFile(img.getPath());
		assertTrue(first, first.contains("Bitmap (" + welcome.getWidth() + " x " + welcome.getHeight() + ")"));
		AppHarness.waitFor(() -> tabsAt > 0);
		assertTrue(tabsAt - splashAt >= 2000);
		assertEquals(1, CStack.getInstance().getStackSize());
	}

	@Test
	public void splashShowsAssetWithoutCardAndTapOpensTabBar() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED); // (the card state outlives a test)
		AppHarness.born();
		open(true);
		// the asset (480x800) scaled to cover the 320x470 screen
		assertTrue(first, first.contains("Bitmap (320 x 533)"));
		tap(240, 400);
		AppHarness.waitFor(() -> tabsAt > 0);
		assertTrue(tabsAt - splashAt < 2000);
		assertEquals(1, CStack.getInstance().getStackSize());
	}

	@Test
	public void firstRunShowsTutorialThenTabsSwitchPages() throws Exception {
		AppHarness.born();
		open(false);
		tap(240, 400);
		AppHarness.waitFor(() -> tabsAt > 0);
		assertEquals(1, tabs().getCurViewIndex());
		assertTrue(CTutorial.getInstance().isShowing());
		for (int page = 1; page < 6; page++) { // swipe to the last page, then tap it
			drag(400, 400, 100, 400);
			frames(25);
		}
		tap(240, 400);
		assertFalse(CTutorial.getInstance().isShowing());
		assertTrue(new RMS(RuntimeEnvironment.getApplication(), "RMS_HELP").getBooleanofRMS(100));

		tapTab(2);
		assertTrue(tabs().getCurView() instanceof CModeFootprint);
		tapTab(3);
		assertTrue(tabs().getCurView() instanceof CModeMore);
		tapTab(1);
		assertTrue(tabs().getCurView() instanceof CModeGallery);
		tapTab(0);
		assertTrue(tabs().getCurView() instanceof CModeInteractive);
	}

	@Test
	public void updateIconAsksBeforeLargeDownloadThenShowsProgress() throws Exception {
		extraFigures(25);
		try {
			AppHarness.born();
			AppHarness.waitFor(() -> ResTaskManager.getInstance().isNeedNoticeBeforeDownFile());
			int size = ResTaskManager.getInstance().getRms().getInt(102);
			assertTrue(size > 512000);
			open(true);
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
			extraFigures(0);
		}
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // clips are kept, so a clip the page leaves set would cut off the tabs
	public void interactiveTabDrawsItsTabBar() throws Exception {
		AppHarness.born();
		AppHarness.openMainScreen(true);
		assertTrue(tabs().getCurView() instanceof CModeInteractive);
		Bitmap page = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888), frame = page.copy(Bitmap.Config.ARGB_8888, true);
		tabs().getCurView().onDraw(new Canvas(page)); // the page alone, then the whole frame
		tabs().onDraw(new Canvas(frame));
		RectF r = tabs().getItemList().get(0).rSelect();
		int x = (int) (r.centerX() * CMainService.getInstance().mZoomX), y = (int) (r.centerY() * CMainService.getInstance().mLayoutY);
		assertNotEquals(page.getPixel(x, y), frame.getPixel(x, y));
	}

	@Test
	public void inputPanelKeepsAt140GbkBytesAndEnterOrClearClosesIt() throws Exception {
		AppHarness.born();
		InteractiveActivity a = openTabs();
		tap(400, 551); // the pen beside the wish text
		AppHarness.waitFor(() -> InteractiveActivity.relayout.getVisibility() == View.VISIBLE);
		keyboard(a, true);
		String longText = new String(new char[100]).replace('\0', '好');
		InteractiveActivity.laInput.setText(longText);
		assertEquals(longText.substring(0, 70), InteractiveActivity.laInput.getText().toString());
		InteractiveActivity.laInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		InteractiveActivity.laInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		assertEquals(View.GONE, InteractiveActivity.relayout.getVisibility());
		keyboard(a, false);
		frames(2);
		assertTrue(shown.contains("\n" + longText.substring(0, 70) + "\n")); // the action's wish text now

		tap(400, 551);
		AppHarness.waitFor(() -> InteractiveActivity.relayout.getVisibility() == View.VISIBLE);
		keyboard(a, true);
		InteractiveActivity.laInput.setText("明天见");
		a.findViewById(R.id.clear).performClick();
		assertEquals(View.GONE, InteractiveActivity.relayout.getVisibility());
		keyboard(a, false);
		frames(2);
		assertTrue(shown.contains("\n明天见\n"));
	}

	@Test
	public void playbackShowsOverScreenAndBackClosesIt() throws Exception {
		AppHarness.born();
		InteractiveActivity a = openTabs();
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
