package com.garnetia.ui.mode;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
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
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.io.InputStreamReader;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.garnetia.AppHarness;
import com.garnetia.mode.ui.CRecommendFriendBean;
import com.garnetia.service.CMainService;
import com.garnetia.ui.CStack;
import com.garnetia.ui.CTemplateView;
import com.garnetia.ui.GameView;
import com.garnetia.ui.InteractiveActivity;
import com.garnetia.ui.navigation.CNaviTopView;

/** the steps the gallery's letter tests share: the main screen with GameView's own loop, touches, friends, SMS */
class GalleryDriver {
	/** the SMS stand-in forgets the last messages sent */
	static void clearSms() {
		shadowOf(SmsManager.getSmsManagerForSubscriptionId(1)).clearLastSentTextMessageParams();
		shadowOf(SmsManager.getSmsManagerForSubscriptionId(1)).clearLastSentMultipartTextMessageParams();
	}

	/** the first footprint the stand-in relayed after the n-th that names all of these */
	static String footprint(int n, String... has) throws Exception {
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

	/** the last SMS sent: "number:text" */
	static String sms() {
		ShadowSmsManager s = shadowOf(SmsManager.getSmsManagerForSubscriptionId(1));
		ShadowSmsManager.TextSmsParams t = s.getLastSentTextMessageParams();
		ShadowSmsManager.TextMultipartParams m = s.getLastSentMultipartTextMessageParams();
		return t != null ? t.getDestinationAddress() + ":" + t.getText() : m != null ? m.getDestinationAddress() + ":" + String.join("", m.getParts()) : null;
	}

	// ------------------------------------------------------------ the device and the app's start
	/** the frames GameView's loop has posted to the surface */
	static final AtomicInteger frames = new AtomicInteger();

	/** the app started, logged in and born; the sprite's long press opens the main screen */
	static void open() throws Exception {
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
	static CModeGallery gallery() throws Exception {
		for (int i = 0; i < 5; i++) {
			drag(400, 400, 100, 400);
			for (int j = 0; j < 10; j++)
				frame();
		}
		tap(240, 400);
		assertFalse(CTutorial.getInstance().isShowing());
		return (CModeGallery) view();
	}

	/** the view the main screen shows */
	static CTemplateView view() {
		return CStack.getInstance().getCurNavigationView().getCurView();
	}

	/** the soft keyboard shows or hides: the window shrinks or grows back */
	static void keyboard(boolean shown) throws Exception {
		InteractiveActivity.gv.getLayoutParams().height = InteractiveActivity.SH - (shown ? 300 : 0);
		InteractiveActivity.gv.requestLayout();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** types into the input box the view opened, then the keyboard closes */
	static void type(String text) throws Exception {
		keyboard(true);
		InteractiveActivity.laInput.setText(text);
		keyboard(false);
		frame();
	}

	/** picks these names in the friend list and confirms */
	static void pick(String... names) throws Exception {
		for (String name : names)
			for (CRecommendFriendBean f : CModeRecommendFriendView.crf.al_Paint)
				if (!f.is_Title() && name.equals(f.getS_Name()))
					tap(f.getRectf());
		tap(240, CMainService.getInstance().mSH - 95 + 48);
	}

	/** lets the game loop run one whole frame */
	static void frame() throws Exception {
		int end = frames.get() + 2;
		while (frames.get() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(GameView.getLoopTime()));
			Thread.sleep(5);
		}
	}

	/** a finger at a layout position, in screen pixels as GameView scales them, then a frame */
	static void touch(int action, float x, float y) throws Exception {
		event(action, x, y);
		frame();
	}

	/** a finger at a layout position into GameView, no frame after it */
	static void event(int action, float x, float y) {
		CMainService s = CMainService.getInstance();
		InteractiveActivity.gv.onTouchEvent(MotionEvent.obtain(0, 0, action, x * s.mZoomX, y * s.mLayoutY, 0));
	}

	/** a tap at a layout position */
	static void tap(float x, float y) throws Exception {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	/** a tap on the middle of a layout rectangle */
	static void tap(RectF r) throws Exception {
		tap(r.centerX(), r.centerY());
	}

	/** a finger down, moved in four steps, up */
	static void drag(float x0, float y0, float x1, float y1) throws Exception {
		touch(MotionEvent.ACTION_DOWN, x0, y0);
		for (int i = 1; i <= 4; i++)
			touch(MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 4, y0 + (y1 - y0) * i / 4);
		touch(MotionEvent.ACTION_UP, x1, y1);
	}

	// ------------------------------------------------------------ friends and the address book
	/** a second user of the app, registered at the stand-in with a fairy; returns its id */
	static String friend(String mobile) throws Exception {
		AppHarness.stub();
		String api = System.getProperty("garnetia.api");
		JsonObject u = post(api + "/fums/user/msgreg", "mobile=" + mobile + "&deviceId=dev-" + mobile, "application/x-www-form-urlencoded");
		String id = u.get("userId").getAsString();
		post(api + "/fums/fairy/fairy_post?userId=" + id + "&password=" + u.get("password").getAsString(),
				"{\"fairyData\":{\"figureId\":1,\"level\":1}}", "application/json");
		return id;
	}

	/** posts the body to the stand-in; its JSON answer */
	static JsonObject post(String url, String body, String type) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", type);
		c.getOutputStream().write(body.getBytes("UTF-8"));
		return JsonParser.parseReader(new InputStreamReader(c.getInputStream(), "UTF-8")).getAsJsonObject();
	}

	/** the phone's address book: id, name, number, ... */
	static void contacts(String... rows) {
		Phones.rows = rows;
		Robolectric.setupContentProvider(Phones.class, ContactsContract.AUTHORITY);
	}

	/** the contacts provider: answers each column asked for (id, name, number) from the rows */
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
