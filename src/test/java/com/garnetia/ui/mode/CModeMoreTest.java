package com.garnetia.ui.mode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.briterix.dtd.json.MsgHead;
import com.garnetia.AppHarness;
import com.garnetia.R;
import com.garnetia.TestRunner;
import com.garnetia.Time.TimeControl;
import com.garnetia.helper.rms.CVersionRms;
import com.garnetia.helper.rms.RMS;
import com.garnetia.httpx.DownApkTask;
import com.garnetia.localInteract.MainViewControl;
import com.garnetia.service.CMainService;
import com.garnetia.ui.CStack;
import com.garnetia.ui.InteractiveActivity;
import com.garnetia.ui.navigation.CNaviTopView;
import com.garnetia.util.KeyHandler;
import com.garnetia.view.CBaseView;

@RunWith(TestRunner.class)
public class CModeMoreTest {
	private static final Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));

	/** a phone of its own (the stand-in keeps the users of earlier tests) where the app is started and the sprite born */
	private static void born() throws Exception {
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID,
				Long.toHexString(System.nanoTime()));
		AppHarness.born();
	}

	/** a user who has seen the tutorial long-presses the sprite, passes the splash and opens the "more" tab */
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
			frame(); // the splash moves on after 2 s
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

	private static RectF tile(String name) throws Exception {
		java.lang.reflect.Field f = CModeMore.class.getDeclaredField(name);
		f.setAccessible(true);
		return (RectF) f.get(CModeMore.more);
	}

	/** the shown dialog whose title has these words */
	private static AlertDialog dialog(String title) {
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing() && String.valueOf(shadowOf(d).getTitle()).contains(title))
				return (AlertDialog) d;
		throw new AssertionError("no dialog " + title);
	}

	private static boolean deskShown() {
		for (View v : AppHarness.windows())
			if (v instanceof CBaseView && ((CBaseView) v).getSpriteControl() instanceof MainViewControl)
				return true;
		return false;
	}

	/** the stand-in's seeded version demands (or not) a forced update; its gson is outside the sandbox */
	private static void forceUpdate(boolean on) throws Exception {
		Object seed = AppHarness.stub().getClass().getField("seed").get(AppHarness.stub());
		Object version = seed.getClass().getMethod("getAsJsonObject", String.class).invoke(seed, "version");
		version.getClass().getMethod("addProperty", String.class, Boolean.class).invoke(version, "forceUpdate", on);
	}

	@Test
	public void hideAsksFirstAndSpriteReturnsForNewMessageThenShow() throws Exception {
		born();
		openMore();
		tap(tile("r_neirongExit"));
		assertTrue(deskShown());
		dialog("确认隐藏").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(CMainService.getInstance().isRuntimeInBackGround);
		assertFalse(deskShown());
		assertTrue(InteractiveActivity.start == null || InteractiveActivity.start.isFinishing());

		// as the message service announces a new message
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.garnetia.new_msg_arrived_notify")
				.setPackage(RuntimeEnvironment.getApplication().getPackageName()).putExtra("msg", new MsgHead()));
		idle();
		assertTrue(deskShown());

		openMore();
		tap(tile("r_neirongExit"));
		assertFalse(CMainService.getInstance().isRuntimeInBackGround);
		assertTrue(deskShown());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.runinforeground), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void soundSwitchIsKept() throws Exception {
		born();
		openMore();
		assertTrue(CMainService.getInstance().sound.getSwicth());
		tap(tile("rSound"));
		assertFalse(CMainService.getInstance().sound.getSwicth());
		AppHarness.service.destroy();
		Robolectric.buildService(CMainService.class).create();
		assertFalse(CMainService.getInstance().sound.getSwicth());
	}

	@Test
	public void forcedUpdateDownloadsWithTabsLockedThenInstalls() throws Exception {
		forceUpdate(true);
		try {
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			born();
			TimeControl.getCurrentTimeControl().getTask("flyApkManager123").setTaskStartNow(); // the check is due
			AppHarness.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return new CVersionRms(RuntimeEnvironment.getApplication()).getIsNewVersion();
				}
			});
			openMore();
			assertTrue(CModeMore.more.isNeedDown);
			tap(tile("rDownload"));
			synchronized (AppHarness.stub()) { // the stand-in answers the download only after this block
				dialog("更厉害啦").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
				idle();
				frame();
				assertTrue(CModeMore.more.isApkDowning);
				tap(CStack.getInstance().getCurNavigationView().getItemList().get(0).rSelect());
				assertSame(CModeMore.more, CStack.getInstance().getCurNavigationView().getCurView());
			}
			AppHarness.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return DownApkTask.getInstance().getApkDownFinish();
				}
			});
			frame();
			assertTrue(CModeMore.more.isNeedInstall);
			tap(tile("rDownload"));
			assertEquals(1, RuntimeEnvironment.getApplication().getPackageManager().getPackageInstaller().getAllSessions().size());
			CVersionRms rms = new CVersionRms(RuntimeEnvironment.getApplication());
			assertTrue(rms.getIsInstalled() && rms.getIsDownFinished());
		} finally {
			forceUpdate(false);
		}
	}
}
