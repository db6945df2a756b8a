package com.garnetia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.Callable;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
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
import com.garnetia.helper.rms.RMS;
import com.garnetia.http.HttpClientUtils;
import com.garnetia.sprite.SpriteConst;
import com.garnetia.mode.user.CUserData;
import com.garnetia.service.CMainService;
import com.garnetia.ui.CStack;
import com.garnetia.ui.InteractiveActivity;
import com.garnetia.ui.navigation.CNaviTopView;
import com.garnetia.util.Config;
import com.garnetia.util.KeyHandler;
import com.garnetia.view.CBaseView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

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
		finishBirth(s);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !TextUtils.isEmpty(CUserData.getSingleUser().getFairyId());
			}
		});
		return s;
	}

	/** finishes the birth as BirthViewControl does: first role, no dress, saved, then message 8007 */
	public static void finishBirth(CMainService s) {
		CUserData user = CUserData.getSingleUser();
		user.setFairyFigureID(SpriteConst.ROLES_FIGURE[0]);
		UserManager.getInstance().saveFairyData(user);
		UserManager.getInstance().createdFairyIDOk();
		LocalContactManager.getInstance().setNeedUploadFairyData(true);
		s.sendMsg(8007);
	}

	/** the windows that the app has added */
	public static java.util.List<View> windows() {
		return ((ShadowWindowManagerImpl) Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE))).getViews();
	}

	/** runs the main looper until the condition holds (60 s at most) */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 60000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			Thread.sleep(50);
		}
	}

	/** runs what the main looper has due now */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** an object's own field, read by reflection */
	@SuppressWarnings("unchecked")
	public static <T> T get(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(o);
	}

	// ------------------------------------------------------------ the main screen (InteractiveActivity's GameView)
	private static final Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));

	/**
	 * the sprite's long press (9009) opens the main screen and the frames run until the splash gives way to the
	 * tabs (2 s); tutorialSeen: the tutorial was seen on an earlier run. GameView's own loop is stopped
	 * (Robolectric's surface gives no canvas): the test runs its frames with frame().
	 */
	public static void openMainScreen(boolean tutorialSeen) {
		if (tutorialSeen) {
			RMS help = new RMS(RuntimeEnvironment.getApplication(), "RMS_HELP");
			help.addRecord(100, true);
			help.closeRMS();
		}
		CMainService.getInstance().sendMsg(9009);
		idle();
		Robolectric.buildActivity(InteractiveActivity.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
		InteractiveActivity.gv.stop();
		while (!(CStack.getInstance().getCurNavigationView() instanceof CNaviTopView))
			frame();
	}

	/** one pass of GameView's loop (which logs what a view throws and goes on), then the looper idles */
	public static void frame() {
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
	public static void touch(int action, float x, float y) {
		CMainService s = CMainService.getInstance();
		InteractiveActivity.gv.onTouchEvent(MotionEvent.obtain(0, 0, action, x * s.mZoomX, y * s.mLayoutY, 0));
		frame();
	}

	/** a tap on the main screen at a layout position */
	public static void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	/** a tap on the middle of a layout rectangle of the main screen */
	public static void tap(RectF r) {
		tap(r.centerX(), r.centerY());
	}

	/** a tap on the main screen's tab bar item i (3: "more") */
	public static void tab(int i) {
		tap(CStack.getInstance().getCurNavigationView().getItemList().get(i).rSelect());
	}

	/** the back key pressed and released on the main screen, a frame after each */
	public static void back() {
		KeyEvent key = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		InteractiveActivity.start.onKeyDown(KeyEvent.KEYCODE_BACK, key);
		frame();
		InteractiveActivity.start.onKeyUp(KeyEvent.KEYCODE_BACK, key);
		frame();
	}

	// ------------------------------------------------------------ the sprite windows (CBaseView)
	/** the app's window whose sprite control is of that class, null when none */
	public static CBaseView window(Class<?> control) {
		for (View v : windows())
			if (v instanceof CBaseView && control.isInstance(((CBaseView) v).getSpriteControl()))
				return (CBaseView) v;
		return null;
	}

	/** draws the app's sprite windows once, as the system does */
	public static void drawWindows() {
		for (View v : windows())
			if (v instanceof CBaseView && v.getWidth() > 0)
				v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	/** a finger on the screen at x,y (pixels), delivered to the window */
	public static void touch(View v, int action, float x, float y) {
		int[] loc = new int[2];
		v.getLocationOnScreen(loc);
		MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
		e.offsetLocation(-loc[0], -loc[1]);
		v.dispatchTouchEvent(e);
	}

	/** a tap on the screen at x,y (pixels), delivered to the window */
	public static void tap(View v, float x, float y) {
		touch(v, MotionEvent.ACTION_DOWN, x, y);
		touch(v, MotionEvent.ACTION_UP, x, y);
	}

	/** a tap on the window at x,y in the layout units of its controls (below its toolbar), then the looper idles */
	public static void tapLayout(View v, float x, float y) {
		CMainService s = CMainService.getInstance();
		int[] loc = new int[2];
		v.getLocationOnScreen(loc);
		tap(v, loc[0] + x * s.mZoomX, loc[1] + y * s.mLayoutY + CBaseView.mToolbarHeight);
		idle();
	}

	/** a tap on the button (a layout rectangle) that owner keeps under that name, in window v */
	public static void tap(View v, Object owner, String button) throws Exception {
		RectF r = get(owner, button);
		tapLayout(v, r.centerX(), r.centerY());
	}

	// ------------------------------------------------------------ phones and their address books
	/** a mobile number of its own */
	public static String newMobile() {
		return "139" + (10000000 + (int) (Math.random() * 89999999));
	}

	/** this phone: its own number and its address book (name, number, ...) */
	public static void phone(String mobile, String... contacts) {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_NUMBERS);
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setLine1Number(mobile);
		Contacts.rows.clear();
		for (int i = 0; i < contacts.length; i += 2)
			Contacts.rows.add(new Object[] { i + 1, contacts[i], contacts[i + 1] });
		Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
	}

	/**
	 * another phone with the app: registers with its number and uploads its fairy (figure ROLES_FIGURE[1],
	 * extra JSON fields of the fairy in front); returns userId, password, fairyId, mobile
	 */
	public static String[] otherPhone(String mobile, String fairyFields) throws Exception {
		String api = System.getProperty("garnetia.api");
		stub();
		HashMap<String, String> p = new HashMap<String, String>();
		p.put("deviceId", "phone-" + mobile);
		p.put("mobile", mobile);
		JsonObject u = JsonParser.parseString(HttpClientUtils.post(api + "/fums/user/msgreg", p)).getAsJsonObject();
		p.clear();
		p.put("userId", u.get("userId").getAsString());
		p.put("password", u.get("password").getAsString());
		JsonObject f = JsonParser.parseString(HttpClientUtils.post(api + "/fums/fairy/fairy_post",
				"{\"fairyData\":{" + fairyFields + "\"figureId\":" + SpriteConst.ROLES_FIGURE[1] + "}}", p)).getAsJsonObject();
		return new String[] { p.get("userId"), p.get("password"), f.get("fairyId").getAsString(), mobile };
	}

	/** the phone's address book, as the contacts provider answers Phone.CONTENT_URI (id, name, number) */
	public static class Contacts extends ContentProvider {
		static final ArrayList<Object[]> rows = new ArrayList<Object[]>();

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(projection);
			for (Object[] r : rows)
				c.addRow(r);
			return c;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
