package com.garnetia.httpx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import com.garnetia.AppHarness;
import com.garnetia.TestRunner;
import com.garnetia.Time.CTask;
import com.garnetia.Time.TimeControl;
import com.garnetia.helper.rms.CVersionRms;

@RunWith(TestRunner.class)
public class DownApkTaskTest {
	@Test
	public void versionCheckFetchesWelcomeImageAndTheDownloadedApkOffersInstall() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AppHarness.login();
		final Context app = RuntimeEnvironment.getApplication();
		final File welcome = new File(Environment.getExternalStorageDirectory(), "FlySprite/Img/index_bg");
		// the 3-hourly check (a loop task of its own) comes due: it finds version 1.1 and fetches the welcome image
		final CTask check = TimeControl.getCurrentTimeControl().getTask("flyApkManager123");
		AppHarness.waitFor(() -> {
			check.setTaskStartNow();
			return new CVersionRms(app).getIsNewVersion() && welcome.isFile();
		});
		assertEquals("1.1", new CVersionRms(app).getDowningVersion());
		assertNotNull(BitmapFactory.decodeFile(welcome.getPath()));

		// "马上更新": the package downloads and a notification offers to install it
		DownApkTask.getInstance().startDown();
		final NotificationManager nm = app.getSystemService(NotificationManager.class);
		AppHarness.waitFor(() -> shadowOf(nm).getNotification(3) != null);
		Notification n = shadowOf(nm).getNotification(3);
		Intent install = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals("com.garnetia.INSTALL_APK", install.getAction());
		File apk = new File(install.getStringExtra("apk"));
		assertEquals(new CVersionRms(app).getVersionSize(), apk.length());
	}
}
