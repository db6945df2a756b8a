package com.garnetia.ui.mode;

import static com.garnetia.AppHarness.frame;
import static com.garnetia.AppHarness.get;
import static com.garnetia.AppHarness.idle;
import static com.garnetia.AppHarness.tab;
import static com.garnetia.AppHarness.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Environment;
import android.view.WindowManager;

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
import com.garnetia.httpx.DownApkTask;
import com.garnetia.localInteract.MainViewControl;
import com.garnetia.service.CMainService;
import com.garnetia.ui.CStack;
import com.garnetia.ui.InteractiveActivity;
import com.garnetia.view.CBaseView;

@RunWith(TestRunner.class)
public class CModeMoreTest {
	private static RectF tile(String name) throws Exception {
		return get(CModeMore.more, name);
	}

	/** the shown dialog whose title has these words */
	private static AlertDialog dialog(String title) {
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing() && String.valueOf(shadowOf(d).getTitle()).contains(title))
				return (AlertDialog) d;
		throw new AssertionError("no dialog " + title);
	}

	private static boolean deskShown() {
		return AppHarness.window(MainViewControl.class) != null;
	}

	/** the stand-in's seeded version demands (or not) a forced update; its gson is outside the sandbox */
	private static void forceUpdate(boolean on) throws Exception {
		Object seed = AppHarness.stub().getClass().getField("seed").get(AppHarness.stub());
		Object version = seed.getClass().getMethod("getAsJsonObject", String.class).invoke(seed, "version");
		version.getClass().getMethod("addProperty", String.class, Boolean.class).invoke(version, "forceUpdate", on);
	}

	@Test
	public void hideAsksFirstAndSpriteReturnsForNewMessageThenShow() throws Exception {
		AppHarness.born();
		CBaseView desk = AppHarness.window(MainViewControl.class);
		AppHarness.drawWindows(); // the first draw centres the sprite; it is parked on the right half
		desk.moveAt(CMainService.getInstance().trueSW - desk.getWidth(), 100);
		AppHarness.openMainScreen(true); // the tutorial was seen
		tab(3);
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
		WindowManager.LayoutParams p = (WindowManager.LayoutParams) desk.getLayoutParams();
		assertEquals(CMainService.getInstance().trueSW - p.width, p.x); // folded at the right edge, at its height
		assertEquals(100, p.y);

		AppHarness.openMainScreen(true); // the tutorial was seen
		tab(3);
		tap(tile("r_neirongExit"));
		assertFalse(CMainService.getInstance().isRuntimeInBackGround);
		assertTrue(deskShown());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.runinforeground), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void soundSwitchIsKept() throws Exception {
		AppHarness.born();
		AppHarness.openMainScreen(true); // the tutorial was seen
		tab(3);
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
			AppHarness.born();
			TimeControl.getCurrentTimeControl().getTask("flyApkManager123").setTaskStartNow(); // the check is due
			AppHarness.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return new CVersionRms(RuntimeEnvironment.getApplication()).getIsNewVersion();
				}
			});
			AppHarness.openMainScreen(true); // the tutorial was seen
			tab(3);
			assertTrue(CModeMore.more.isNeedDown);
			tap(tile("rDownload"));
			synchronized (AppHarness.stub()) { // the stand-in answers the download only after this block
				dialog("更厉害啦").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
				idle();
				frame();
				assertTrue(CModeMore.more.isApkDowning);
				tab(0);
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
