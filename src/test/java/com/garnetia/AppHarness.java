package com.garnetia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.URI;
import java.util.UUID;
import java.util.concurrent.Callable;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.text.TextUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.ShadowSmsManager;

import com.garnetia.helper.db.LocalContactManager;
import com.garnetia.helper.db.UserManager;
import com.garnetia.sprite.SpriteConst;
import com.garnetia.mode.user.CUserData;
import com.garnetia.service.CMainService;
import com.garnetia.util.Config;

import stub.BackendStub;

/**
 * Starts the app in Robolectric the way a phone does: the backend stand-in on the port of the
 * garnetia.api setting, MainActivity from the launcher, then the service it starts.
 */
public class AppHarness {
	private static BackendStub stub;
	public static ServiceController<CMainService> service;

	/** the stand-in, one for the whole run */
	public static synchronized BackendStub stub() throws Exception {
		if (stub == null) {
			// the stand-in lives outside the sandbox: its threads and Smack's service lookups use its loader
			ClassLoader sandbox = Thread.currentThread().getContextClassLoader();
			Thread.currentThread().setContextClassLoader(BackendStub.class.getClassLoader());
			stub = BackendStub.start(URI.create(System.getProperty("garnetia.api")).getPort());
			Thread.currentThread().setContextClassLoader(sandbox);
		}
		return stub;
	}

	/** launches MainActivity as a home screen does and creates the service it starts */
	public static CMainService start() throws Exception {
		stub();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS, Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.READ_CONTACTS, Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.POST_NOTIFICATIONS);
		ShadowSettings.setCanDrawOverlays(true);
		// every sandbox has the same ANDROID_ID; a phone of its own registers an account of its own
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, UUID.randomUUID().toString());
		ShadowSmsManager.setDefaultSmsSubscriptionId(1);
		Robolectric.buildActivity(MainActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
		Intent started = shadowOf(app).getNextStartedService();
		service = Robolectric.buildService(CMainService.class, started).create().startCommand(0, 1);
		return service.get();
	}

	/** starts the app and lets the registration SMS go out, so the phone registers and logs in */
	public static CMainService login() throws Exception {
		CMainService s = start();
		final ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return sms.getLastSentTextMessageParams() != null;
			}
		});
		sms.getLastSentTextMessageParams().getSentIntent().send(RuntimeEnvironment.getApplication(),
				Activity.RESULT_OK, null);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return UserManager.getInstance().isReceivedOnceAllData();
			}
		});
		return s;
	}

	/** logs in, then finishes the birth as its screen does (first role, no dress), so the desktop sprite shows */
	public static CMainService born() throws Exception {
		CMainService s = login();
		CUserData user = CUserData.getSingleUser();
		user.setFairyFigureID(SpriteConst.ROLES_FIGURE[0]);
		UserManager.getInstance().saveFairyData(user);
		UserManager.getInstance().createdFairyIDOk();
		LocalContactManager.getInstance().setNeedUploadFairyData(true);
		s.sendMsg(8007);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !TextUtils.isEmpty(CUserData.getSingleUser().getFairyId());
			}
		});
		return s;
	}

	/** the windows that the app has added */
	public static java.util.List<View> windows() {
		return ((ShadowWindowManagerImpl) Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE))).getViews();
	}

	/** runs the main looper until the condition holds (20 s at most) */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			Thread.sleep(50);
		}
	}
}
