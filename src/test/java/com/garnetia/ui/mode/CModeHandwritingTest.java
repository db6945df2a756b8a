package com.garnetia.ui.mode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.SmsManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.garnetia.AppHarness;
import com.garnetia.R;
import com.garnetia.TestRunner;
import com.garnetia.mode.ui.CRecommendFriendBean;
import com.garnetia.service.CMainService;
import com.garnetia.ui.CStack;
import com.garnetia.ui.CTemplateView;
import com.garnetia.ui.GameView;
import com.garnetia.ui.InteractiveActivity;
import com.garnetia.ui.navigation.CNaviTopView;
import com.garnetia.util.Config;

@RunWith(TestRunner.class)
public class CModeHandwritingTest {
	@Test
	public void handwrittenLetterIsUploadedThenSharedOrTexted() throws Exception {
		String alice = friend("13900000001");
		contacts("1", "Alice", "13900000001", "2", "Bob", "13900000002");
		open();
		tap(((RectF[]) get(gallery(), "rItem"))[2]);
		CModeHandwriting h = (CModeHandwriting) view();
		CHandwritting hw = (CHandwritting) get(h, "hw");
		RectF[] key = (RectF[]) get(h, "mBtns"); // space, enter, left, right, delete, clear
		// a scribble; clearing it asks first
		write(hw, 1);
		tap(key[5]);
		AppHarness.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog clear = ShadowAlertDialog.getLatestAlertDialog();
		clear.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(hw.hasWord());
		// a word, space, a word; back over it and delete the space; forward, enter
		write(hw, 1);
		tap(key[0]);
		write(hw, 3);
		tap(key[2]);
		tap(key[4]);
		tap(key[3]);
		tap(key[1]);
		List<Word.WordType> types = new ArrayList<Word.WordType>();
		for (Word w : hw.getWords())
			types.add(w.mType);
		assertEquals(Arrays.asList(Word.WordType.NORMAL, Word.WordType.NORMAL, Word.WordType.ENTER), types);
		// receivers: Alice uses the app, Bob doesn't
		tap((RectF) get(h, "mRectEditReceiver"));
		pick("Alice", "Bob");
		assertTrue(((String) get(h, "mToReceivers")).matches("To:(Alice|Bob)\\.\\.\\."));
		AppHarness.waitFor(() -> CMainService.getInstance().isOnline());
		RectF go = (RectF) get(h, "r_ButtonGO");
		int n = AppHarness.stub().footprints.size();
		// back while the letter uploads cancels it: nothing goes out, the letter stays
		synchronized (AppHarness.stub()) { // the stand-in holds the upload; the main looper must not wait on it meanwhile
			event(MotionEvent.ACTION_DOWN, go.left + 20, go.centerY());
			event(MotionEvent.ACTION_UP, go.left + 20, go.centerY());
			assertTrue((Boolean) get(h, "mIsBusy"));
			InteractiveActivity.start.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			for (int i = 0; i < 100 && (Boolean) get(h, "mIsBusy"); i++)
				Thread.sleep(20);
			assertFalse((Boolean) get(h, "mIsBusy"));
			int f = frames.get() + 3; // and the screen goes on meanwhile
			for (int i = 0; i < 100 && frames.get() < f; i++)
				Thread.sleep(20);
			assertTrue(frames.get() >= f);
			InteractiveActivity.start.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		}
		for (int i = 0; i < 10; i++)
			frame();
		assertEquals(null, footprint(n, alice));
		assertTrue(hw.hasWord());
		// sent again: saved, uploaded, then shared with Alice and texted to Bob
		clearSms();
		tap(go.left + 20, go.centerY());
		AppHarness.waitFor(() -> footprint(n, alice) != null && sms() != null && !hw.hasWord());
		String path = "/" + AppHarness.stub().uploads.keySet().toArray()[AppHarness.stub().uploads.size() - 1];
		String f = footprint(n, alice);
		assertTrue(f, f.contains(path) && f.contains("\"footprintType\":13"));
		assertEquals("13900000002:" + RuntimeEnvironment.getApplication().getString(R.string.letter_sms) + Config.mDownResUrl + path, sms());
		assertTrue(new File(Environment.getExternalStorageDirectory() + Config.SD_LETTER + path.substring(path.lastIndexOf('/') + 1)).exists());
		// back with writing on the page asks before leaving
		write(hw, 1);
		back();
		AppHarness.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != clear);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		frame();
		assertTrue(view() instanceof CModeGallery);
	}

	/** one stroke in the writing frame; the page takes it as a word when the pen stays up */
	private static void write(CHandwritting hw, int words) throws Exception {
		drag(150, 250, 250, 350);
		AppHarness.waitFor(() -> hw.getWords().size() == words);
	}

	private static void back() throws Exception {
		InteractiveActivity.start.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		frame();
		InteractiveActivity.start.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		frame();
	}

	/** the first footprint the stand-in relayed after the n-th that names all of these */
	private static String footprint(int n, String... has) throws Exception {
		List<?> all = AppHarness.stub().footprints;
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

	@After
	public void stopLoop() {
		if (InteractiveActivity.gv != null)
			InteractiveActivity.gv.stop();
	}

	private static void clearSms() {
		shadowOf(SmsManager.getSmsManagerForSubscriptionId(1)).clearLastSentTextMessageParams();
		shadowOf(SmsManager.getSmsManagerForSubscriptionId(1)).clearLastSentMultipartTextMessageParams();
	}

	/** the last SMS sent: "number:text" */
	private static String sms() {
		ShadowSmsManager s = shadowOf(SmsManager.getSmsManagerForSubscriptionId(1));
		ShadowSmsManager.TextSmsParams t = s.getLastSentTextMessageParams();
		ShadowSmsManager.TextMultipartParams m = s.getLastSentMultipartTextMessageParams();
		return t != null ? t.getDestinationAddress() + ":" + t.getText() : m != null ? m.getDestinationAddress() + ":" + String.join("", m.getParts()) : null;
	}

	// ------------------------------------------------------------ the device and the app's start
	private static final AtomicInteger frames = new AtomicInteger();

	/** the app started, logged in and born; the sprite's long press opens the main screen */
	private static void open() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the phone has its card
		CMainService s = AppHarness.born();
		s.sendMsg(9009);
		Application app = RuntimeEnvironment.getApplication();
		AppHarness.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Robolectric.buildActivity(InteractiveActivity.class, shadowOf(app).getNextStartedActivity()).setup();
		// the device: the window ends above the status bar, and the surface gives a canvas
		keyboard(false);
		final Canvas canvas = new Canvas(Bitmap.createBitmap(s.trueSW, s.trueSH, Bitmap.Config.ARGB_8888));
		InteractiveActivity.gv.mHolder = (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(),
				new Class<?>[] { SurfaceHolder.class }, (p, m, x) -> {
					if (m.getName().equals("unlockCanvasAndPost"))
						frames.incrementAndGet();
					return m.getName().equals("lockCanvas") ? canvas : null;
				});
		AppHarness.waitFor(() -> CStack.getInstance().getCurNavigationView() instanceof CNaviTopView);
	}

	/** the first start shows the gallery tab under the guide: swipe through the guide, tap its last page */
	private static CModeGallery gallery() throws Exception {
		for (int i = 0; i < 5; i++) {
			drag(400, 400, 100, 400);
			for (int j = 0; j < 10; j++)
				frame();
		}
		tap(240, 400);
		assertFalse(CTutorial.getInstance().isShowing());
		return (CModeGallery) view();
	}

	private static CTemplateView view() {
		return CStack.getInstance().getCurNavigationView().getCurView();
	}

	/** the soft keyboard shows or hides: the window shrinks or grows back */
	private static void keyboard(boolean shown) throws Exception {
		InteractiveActivity.gv.getLayoutParams().height = InteractiveActivity.SH - (shown ? 300 : 0);
		InteractiveActivity.gv.requestLayout();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** picks these names in the friend list and confirms */
	private static void pick(String... names) throws Exception {
		for (String name : names)
			for (CRecommendFriendBean f : CModeRecommendFriendView.crf.al_Paint)
				if (!f.is_Title() && name.equals(f.getS_Name()))
					tap(f.getRectf());
		tap(240, CMainService.getInstance().mSH - 95 + 48);
	}

	/** lets the game loop run one whole frame */
	private static void frame() throws Exception {
		int end = frames.get() + 2;
		while (frames.get() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(GameView.getLoopTime()));
			Thread.sleep(5);
		}
	}

	/** a finger at a layout position, in screen pixels as GameView scales them */
	private static void touch(int action, float x, float y) throws Exception {
		event(action, x, y);
		frame();
	}

	private static void event(int action, float x, float y) {
		CMainService s = CMainService.getInstance();
		InteractiveActivity.gv.onTouchEvent(MotionEvent.obtain(0, 0, action, x * s.mZoomX, y * s.mLayoutY, 0));
	}

	private static void tap(float x, float y) throws Exception {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	private static void tap(RectF r) throws Exception {
		tap(r.centerX(), r.centerY());
	}

	private static void drag(float x0, float y0, float x1, float y1) throws Exception {
		touch(MotionEvent.ACTION_DOWN, x0, y0);
		for (int i = 1; i <= 4; i++)
			touch(MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 4, y0 + (y1 - y0) * i / 4);
		touch(MotionEvent.ACTION_UP, x1, y1);
	}

	/** a view's own field (its layout rectangles and state) */
	private static Object get(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	// ------------------------------------------------------------ friends and the address book
	/** a second user of the app, registered at the stand-in with a fairy; returns its id */
	private static String friend(String mobile) throws Exception {
		AppHarness.stub();
		String api = System.getProperty("garnetia.api");
		JsonObject u = post(api + "/fums/user/msgreg", "mobile=" + mobile + "&deviceId=dev-" + mobile, "application/x-www-form-urlencoded");
		String id = u.get("userId").getAsString();
		post(api + "/fums/fairy/fairy_post?userId=" + id + "&password=" + u.get("password").getAsString(),
				"{\"fairyData\":{\"figureId\":1,\"level\":1}}", "application/json");
		return id;
	}

	private static JsonObject post(String url, String body, String type) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", type);
		c.getOutputStream().write(body.getBytes("UTF-8"));
		return JsonParser.parseReader(new InputStreamReader(c.getInputStream(), "UTF-8")).getAsJsonObject();
	}

	/** the phone's address book: id, name, number, ... */
	private static void contacts(String... rows) {
		Phones.rows = rows;
		Robolectric.setupContentProvider(Phones.class, ContactsContract.AUTHORITY);
	}

	public static class Phones extends ContentProvider {
		static String[] rows;

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] cols, String sel, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(cols);
			for (int i = 0; i < rows.length; i += 3) {
				Object[] row = new Object[cols.length];
				for (int j = 0; j < cols.length; j++)
					row[j] = rows[i + (cols[j].equals(Phone.NUMBER) ? 2 : cols[j].equals(Phone.DISPLAY_NAME) ? 1 : 0)];
				c.addRow(row);
			}
			return c;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues v) {
			return null;
		}

		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}
}
