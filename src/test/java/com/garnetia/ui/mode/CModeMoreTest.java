package com.garnetia.ui.mode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.concurrent.Callable;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Environment;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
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
public class CModeMoreTest extends AppHarness {
	private static RectF tile(String name) throws Exception {
		return get(CModeMore.more, name);
	}

	private static boolean deskShown() {
		return AppHarness.window(MainViewControl.class) != null;
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // the docked window's pixels are read
	public void hideAsksFirstAndSpriteReturnsForNewMessageThenShow() throws Exception {
		AppHarness.born();
		CBaseView desk = AppHarness.window(MainViewControl.class);
		AppHarness.drawWindows(); // the first draw centres the sprite; its right edge is parked right of the middle, its centre left of it
		int sw = CMainService.getInstance().trueSW;
		desk.moveAt(sw / 2 - desk.getWidth() * 3 / 4, 100);
		openMainScreen(true); // the tutorial was seen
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
		assertEquals(sw - p.width, p.x); // folded at the right edge, at its height
		assertEquals(100, p.y);
		Bitmap b = Bitmap.createBitmap(desk.getWidth(), desk.getHeight(), Bitmap.Config.ARGB_8888);
		desk.draw(new Canvas(b));
		int inked = 0;
		for (int x = 0; x < b.getWidth(); x++)
			for (int y = 0; y < b.getHeight(); y++)
				if (Color.alpha(b.getPixel(x, y)) > 0)
					inked++;
		assertTrue(inked > 0); // the sprite stands inside its window
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.garnetia.new_msg_arrived_notify")
				.setPackage(RuntimeEnvironment.getApplication().getPackageName()).putExtra("msg", new MsgHead()));
		idle();
		assertEquals(sw - p.width, p.x); // a second message keeps the side

		openMainScreen(true); // the tutorial was seen
		tab(3);
		tap(tile("r_neirongExit"));
		assertFalse(CMainService.getInstance().isRuntimeInBackGround);
		assertTrue(deskShown());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.runinforeground), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void soundSwitchIsKept() throws Exception {
		AppHarness.born();
		openMainScreen(true); // the tutorial was seen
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
		AppHarness.stub().seed.getAsJsonObject("version").addProperty("forceUpdate", true); // the seeded version demands it
		try {
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			AppHarness.born();
			final CVersionRms rms = new CVersionRms(RuntimeEnvironment.getApplication());
			final File welcome = new File(Environment.getExternalStorageDirectory(), "FlySprite/Img/index_bg");
			// the 3-hourly check (a loop task of its own) comes due: it finds version 1.1 and fetches the welcome image
			TimeControl.getCurrentTimeControl().getTask("flyApkManager123").setTaskStartNow();
			AppHarness.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return rms.getIsNewVersion() && welcome.isFile();
				}
			});
			// due on every tick under the test clock, a later check would clear the download and install
			// flags this test reads: it is stopped once it has found the version
			TimeControl.getCurrentTimeControl().getTask("flyApkManager123").finish();
			assertEquals("1.1", rms.getDowningVersion());
			assertNotNull(BitmapFactory.decodeFile(welcome.getPath()));
			openMainScreen(true); // the tutorial was seen
			tab(3);
			assertTrue(CModeMore.more.isNeedDown);
			tap(tile("rDownload"));
			synchronized (AppHarness.stub()) { // the stand-in answers the download only after this block
				dialog("更厉害啦").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
				idle();
				frames(2);
				assertTrue(CModeMore.more.isApkDowning);
				tab(0);
				assertSame(CModeMore.more, CStack.getInstance().getCurNavigationView().getCurView());
			}
			// downloaded: a notification offers to install the package
			final ShadowNotificationManager nm = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class));
			AppHarness.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return DownApkTask.getInstance().getApkDownFinish() && nm.getNotification(3) != null;
				}
			});
			Intent install = shadowOf(nm.getNotification(3).contentIntent).getSavedIntent();
			assertEquals("com.garnetia.INSTALL_APK", install.getAction());
			assertEquals(rms.getVersionSize(), new File(install.getStringExtra("apk")).length());
			frames(2);
			assertTrue(CModeMore.more.isNeedInstall);
			tap(tile("rDownload"));
			assertEquals(1, RuntimeEnvironment.getApplication().getPackageManager().getPackageInstaller().getAllSessions().size());
			assertTrue(rms.getIsInstalled() && rms.getIsDownFinished());
		} finally {
			AppHarness.stub().seed.getAsJsonObject("version").addProperty("forceUpdate", false);
		}
	}
}
