package com.garnetia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.Callable;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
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
import android.view.SurfaceHolder;
import android.view.View;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.ListView;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyBitmap;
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
import com.garnetia.mode.ui.CRecommendFriendBean;
import com.garnetia.ui.CStack;
import com.garnetia.ui.CTemplateView;
import com.garnetia.ui.InteractiveActivity;
import com.garnetia.ui.mode.CModeRecommendFriendView;
import com.garnetia.ui.navigation.CNaviTopView;
import com.garnetia.util.Config;
import com.garnetia.view.CBaseView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import stub.BackendStub;

/**
 * Starts the app in Robolectric the way a phone does: the backend stand-in on the port of the
 * garnetia.api setting, MainActivity from the launcher, then the service it starts. The test classes that open
 * the main screen extend it, so that its loop ends with each test.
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
	public static ActivityController<InteractiveActivity> controller;
	/** what GameView's loop draws on: a new canvas over this one screen each frame (its pixels in NATIVE graphics) */
	public static Bitmap screen;
	/** the frames posted; in LEGACY graphics the record (bitmaps, texts drawn) of the last one and of the first */
	public static volatile int posted;
	public static volatile String shown, first;
	/** when the frame began that first showed the tab bar */
	public static volatile long tabsAt;
	private static volatile long frameAt;

	/** GameView's loop ends with the test */
	@After
	public void stopLoop() {
		if (InteractiveActivity.gv != null)
			InteractiveActivity.gv.stop();
	}

	/**
	 * the sprite's long press (9009) opens the main screen on its splash; tutorialSeen: the tutorial was seen on an
	 * earlier run. GameView's own loop runs; its surface hands it a canvas over the screen bitmap for each frame.
	 */
	public static InteractiveActivity openSplash(boolean tutorialSeen) throws Exception {
		CMainService s = CMainService.getInstance();
		if (tutorialSeen) {
			RMS help = new RMS(s.appContext, "RMS_HELP");
			help.addRecord(100, true);
			help.closeRMS();
		}
		if (controller != null && controller.get().isFinishing())
			controller.pause().stop().destroy(); // the screen closed before ends as the system ends it
		statusBar();
		s.sendMsg(9009);
		final Application app = RuntimeEnvironment.getApplication();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(app).peekNextStartedActivity() != null;
			}
		});
		controller = Robolectric.buildActivity(InteractiveActivity.class, shadowOf(app).getNextStartedActivity()).create();
		screen = Bitmap.createBitmap(s.trueSW, s.trueSH, Bitmap.Config.ARGB_8888);
		final boolean legacy = Shadow.extract(screen) instanceof ShadowLegacyBitmap;
		first = null;
		tabsAt = 0;
		InteractiveActivity.gv.mHolder = (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(),
				new Class<?>[] { SurfaceHolder.class }, new InvocationHandler() {
					public Object invoke(Object p, Method m, Object[] args) {
						if (m.getName().equals("lockCanvas")) {
							frameAt = System.currentTimeMillis();
							if (legacy) // the frame's record starts empty
								((ShadowLegacyBitmap) Shadow.extract(screen)).setDescription("");
							return new Canvas(screen);
						}
						if (m.getName().equals("unlockCanvasAndPost")) {
							if (legacy) {
								ShadowCanvas c = Shadow.extract(args[0]);
								StringBuilder b = new StringBuilder(c.getDescription());
								for (int i = 0; i < c.getTextHistoryCount(); i++)
									b.append('\n').append(c.getDrawnTextEvent(i).text);
								shown = b.toString();
								if (first == null)
									first = shown;
							}
							if (tabsAt == 0 && CStack.getInstance().getCurNavigationView() instanceof CNaviTopView)
								tabsAt = frameAt;
							posted++;
						}
						return null;
					}
				});
		controller.start().postCreate(null).resume().visible();
		frames(2);
		return controller.get();
	}

	/** the main screen opened and its splash tapped away: the tab bar shows */
	public static InteractiveActivity openMainScreen(boolean tutorialSeen) throws Exception {
		InteractiveActivity a = openSplash(tutorialSeen);
		tap(240, 400);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return tabsAt > 0;
			}
		});
		return a;
	}

	/** a phone's status bar above the window, which the screen's height SH leaves out */
	private static void statusBar() throws Exception {
		Class<?> ui = Class.forName("org.robolectric.shadows.SystemUi");
		Field bar = ui.getDeclaredField("STANDARD_STATUS_BAR");
		Method get = ui.getDeclaredMethod("systemUiForDefaultDisplay"), set = ui.getDeclaredMethod("setStatusBarBehavior", bar.getType());
		bar.setAccessible(true);
		get.setAccessible(true);
		set.setAccessible(true);
		set.invoke(get.invoke(null), bar.get(null));
	}

	/**
	 * lets GameView's loop post n more frames (10 s at most: a closed screen posts none), the main looper idling
	 * meanwhile at the pace of the loop's clock
	 */
	public static void frames(int n) throws Exception {
		int until = posted + n;
		for (long end = System.currentTimeMillis() + 10000; posted < until && System.currentTimeMillis() < end; Thread.sleep(5))
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(5));
	}

	/** a finger at a layout position (480x800) into GameView, in screen pixels as GameView scales them */
	public static void event(int action, float x, float y) {
		CMainService s = CMainService.getInstance();
		MotionEvent e = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x * s.mZoomX, y * s.mLayoutY, 0);
		InteractiveActivity.gv.dispatchTouchEvent(e);
		e.recycle();
	}

	/** a finger at a layout position, then two frames: the loop's KeyHandler.process() sees it before the next one */
	public static void touch(int action, float x, float y) throws Exception {
		event(action, x, y);
		frames(2);
	}

	/** a tap on the main screen at a layout position */
	public static void tap(float x, float y) throws Exception {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	/** a tap on the middle of a layout rectangle of the main screen */
	public static void tap(RectF r) throws Exception {
		tap(r.centerX(), r.centerY());
	}

	/** a finger drawn from (x0,y0) to (x1,y1) in four moves */
	public static void drag(float x0, float y0, float x1, float y1) throws Exception {
		touch(MotionEvent.ACTION_DOWN, x0, y0);
		for (int i = 1; i <= 4; i++)
			touch(MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 4, y0 + (y1 - y0) * i / 4);
		touch(MotionEvent.ACTION_UP, x1, y1);
	}

	/** a tap on the main screen's tab bar item i (0 interactive, 1 gallery, 2 footprint, 3 more) */
	public static void tab(int i) throws Exception {
		tap(CStack.getInstance().getCurNavigationView().getItemList().get(i).rSelect());
	}

	/** the view the main screen shows */
	public static CTemplateView view() {
		return CStack.getInstance().getCurNavigationView().getCurView();
	}

	/** the back key pressed and released on the main screen, frames after each */
	public static void back() throws Exception {
		KeyEvent key = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		InteractiveActivity.start.onKeyDown(KeyEvent.KEYCODE_BACK, key);
		frames(2);
		InteractiveActivity.start.onKeyUp(KeyEvent.KEYCODE_BACK, key);
		frames(2);
	}

	/** the soft keyboard: the window shrinks above it (adjustResize) while it is up */
	public static void keyboard(boolean up) throws Exception {
		InteractiveActivity.start.findViewById(android.R.id.content).setPadding(0, 0, 0, up ? 200 : 0);
		frames(2);
	}

	/** types into the input box the view opened, then the keyboard closes */
	public static void type(String text) throws Exception {
		keyboard(true);
		InteractiveActivity.laInput.setText(text);
		keyboard(false);
	}

	/** taps these names in the friend list (not scrolled) */
	public static void pick(String... names) throws Exception {
		for (String name : names)
			for (CRecommendFriendBean f : AppHarness.<java.util.List<CRecommendFriendBean>> get(CModeRecommendFriendView.crf, "al_Paint"))
				if (!f.is_Title() && name.equals(f.getS_Name()))
					tap(f.getRectf());
	}

	/** waits for a shown dialog whose title or message has this text */
	public static AlertDialog dialog(final String text) throws Exception {
		final AlertDialog[] found = new AlertDialog[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (Dialog d : ShadowDialog.getShownDialogs())
					if (d.isShowing() && d instanceof AlertDialog && (String.valueOf(shadowOf(d).getTitle()) + shadowOf((AlertDialog) d).getMessage()).contains(text))
						found[0] = (AlertDialog) d;
				return found[0] != null;
			}
		});
		return found[0];
	}

	/** waits for a list dialog offering this item and clicks it */
	public static void listDialog(final String item) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				ListView l = d != null && d.isShowing() && d instanceof AlertDialog ? ((AlertDialog) d).getListView() : null;
				for (int i = 0; l != null && i < l.getCount(); i++)
					if (item.equals(l.getItemAtPosition(i))) {
						shadowOf(l).performItemClick(i);
						return true;
					}
				return false;
			}
		});
		frames(2);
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

	/** the last SMS sent: "number:text" */
	public static String sms() {
		ShadowSmsManager s = shadowOf(SmsManager.getSmsManagerForSubscriptionId(1));
		ShadowSmsManager.TextSmsParams t = s.getLastSentTextMessageParams();
		ShadowSmsManager.TextMultipartParams m = s.getLastSentMultipartTextMessageParams();
		return t != null ? t.getDestinationAddress() + ":" + t.getText() : m != null ? m.getDestinationAddress() + ":" + String.join("", m.getParts()) : null;
	}

	/** the SMS stand-in forgets the last messages sent */
	public static void clearSms() {
		shadowOf(SmsManager.getSmsManagerForSubscriptionId(1)).clearLastSentTextMessageParams();
		shadowOf(SmsManager.getSmsManagerForSubscriptionId(1)).clearLastSentMultipartTextMessageParams();
	}

	/** the first footprint the stand-in relayed after the n-th that names all of these, null when none */
	public static String footprint(int n, String... has) throws Exception {
		java.util.List<?> all = stub().footprints;
		for (int i = n; i < all.size(); i++) {
			String f = all.get(i).toString();
			boolean ok = true;
			for (String s : has)
				ok &= f.contains(s);
			if (ok)
				return f;
		}
		return null;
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
			return ContentUris.withAppendedId(uri, rows.size() + 1);
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
