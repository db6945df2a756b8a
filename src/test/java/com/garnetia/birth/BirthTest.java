package com.garnetia.birth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import com.garnetia.AppHarness;
import com.garnetia.R;
import com.garnetia.TestRunner;
import com.garnetia.helper.db.LocalContactManager;
import com.garnetia.helper.db.UserManager;
import com.garnetia.helper.rms.RMS;
import com.garnetia.localInteract.MainViewControl;
import com.garnetia.mode.user.CUserData;
import com.garnetia.service.CMainService;
import com.garnetia.sprite.FlashSprite;
import com.garnetia.sprite.SpriteConst;
import com.garnetia.util.Config;
import com.garnetia.view.CBaseView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

@RunWith(TestRunner.class)
public class BirthTest {
	/** a phone of its own: the stand-in keeps its accounts by device for the whole run */
	@Before
	public void newPhone() {
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID,
				UUID.randomUUID().toString());
	}

	/** job 5: the egg drops, the second role is picked and dressed, the agreement read, and the fairy is born, saved and uploaded */
	@Test
	public void birth() throws Exception {
		AppHarness.login();
		CBaseView v = (CBaseView) window(BirthViewControl.class);
		BirthViewControl b = (BirthViewControl) v.getSpriteControl();
		until(() -> state(b) == 1); // the egg drops
		until(() -> state(b) == 3); // two roles to pick from
		FlashSprite[] roles = get(b, "birthRoles");
		tap(v, (roles[1].getFrameLeftPos() + roles[1].getFrameRightPos()) / 2,
				(roles[1].getFrameTopPos() + roles[1].getFrameBottomPos()) / 2);
		assertEquals(4, state(b));
		tap(v, b, "rNextChooseRole");
		until(() -> state(b) == 6); // the dressing box
		FlashSprite role = get(b, "choosedRole");
		tap(v, b, "rBtnDisc");
		int hair = role.getCurGroupNo(0), glass = role.getCurGroupNo(1), body = role.getCurGroupNo(3);
		tap(v, b, "rBtnHairNext");
		tap(v, b, "rBtnGlassPre");
		tap(v, b, "rBtnBodyNext");
		String dress = "{'0':'" + (hair + 1) % 2 + "','1':'" + (glass + 1) % 2 + "','3':'" + (body + 1) % 2 + "'}";
		assertEquals(dress, "{'0':'" + role.getCurGroupNo(0) + "','1':'" + role.getCurGroupNo(1) + "','3':'" + role.getCurGroupNo(3) + "'}");

		tap(v, b, "rAgreementCheckbox"); // not agreed: next does nothing
		tap(v, b, "rNextChooseGroup");
		assertEquals(6, state(b));
		tap(v, b, "rAgreementCheckbox");
		tap(v, b, "rLinkAgreement"); // the agreement page, closed again
		shadowOf(Looper.getMainLooper()).idle();
		View page = window(null);
		page.findViewById(R.id.btclose).performClick();
		assertNull(window(null));

		tap(v, b, "rNextChooseGroup");
		assertEquals(7, state(b)); // born
		until(() -> window(MainViewControl.class) != null && !CUserData.getSingleUser().getFairyId().isEmpty()
				&& AppHarness.stub().footprints.toString().contains(CUserData.getSingleUser().getFairyId()));
		JsonObject f = json(AppHarness.stub().fairies.get(CUserData.getSingleUser().getFairyId()));
		assertEquals(SpriteConst.ROLES_FIGURE[1], f.get("figureId").getAsInt());
		assertEquals(JsonParser.parseString(dress), f.get("dresses"));
	}

	/** job 6: the birth screen's X leaves a movable egg on the desktop that docks at an edge; a tap opens the birth again */
	@Test
	public void unfinishedBirth() throws Exception {
		AppHarness.start();
		CBaseView full = (CBaseView) window(BirthViewControl.class);
		until(() -> (Boolean) get(full.getSpriteControl(), "haveRes"));
		tap(full, full.getSpriteControl(), "rClose");
		until(() -> window(BirthViewControl.class) == null && window(UnfinishedBirthViewControl.class) != null);
		CBaseView egg = (CBaseView) window(UnfinishedBirthViewControl.class);
		until(() -> (Boolean) get(egg.getSpriteControl(), "isinit"));
		WindowManager.LayoutParams p = (WindowManager.LayoutParams) egg.getLayoutParams();
		int x0 = p.x, w = p.width;
		drag(egg, p.x + w / 2, p.y + p.height / 2, 30);
		assertEquals(x0 + 30, p.x);
		drag(egg, p.x + w / 2, p.y + p.height / 2, 300); // past the right edge: docked at half width
		assertEquals(w / 2, p.width);
		assertEquals(egg.getScreenWidth() - w / 2, p.x);
		drag(egg, p.x + w / 4, p.y + p.height / 2, -w); // pulled out again
		assertEquals(w, p.width);

		touch(egg, MotionEvent.ACTION_DOWN, p.x + w / 2, p.y + p.height / 2);
		touch(egg, MotionEvent.ACTION_UP, p.x + w / 2, p.y + p.height / 2);
		until(() -> window(UnfinishedBirthViewControl.class) == null && window(BirthViewControl.class) != null);
	}

	/** job 7: the account's old fairy is taken instead of the one just born, saved and uploaded */
	@Test
	public void setFairyIdTakesTheOldFairy() throws Exception {
		String old = oldFairyAtLogin();
		CBaseView v = (CBaseView) window(SetFairyIDViewControl.class);
		tap(v, v.getSpriteControl(), "rOldBmp");
		tap(v, v.getSpriteControl(), "rBtnOk");
		CUserData u = CUserData.getSingleUser();
		until(() -> window(MainViewControl.class) != null && window(SetFairyIDViewControl.class) == null
				&& json(AppHarness.stub().fairies.get(old)).has("level")); // posted again by the phone
		assertEquals(old, json(AppHarness.stub().users.get(u.getUserID())).get("fairyId").getAsString());
		assertEquals(old, u.getFairyId());
		assertEquals(1, u.getFairyFigureID());
		assertEquals(old, new RMS(CMainService.getInstance(), Config.RMS_USERDATA).getStringofRMS(10)); // saved
	}

	/** job 7: the new fairy is kept; it is uploaded and becomes the account's fairy */
	@Test
	public void setFairyIdKeepsTheNewFairy() throws Exception {
		String old = oldFairyAtLogin();
		CBaseView v = (CBaseView) window(SetFairyIDViewControl.class);
		tap(v, v.getSpriteControl(), "rNewBmp");
		tap(v, v.getSpriteControl(), "rBtnOk");
		CUserData u = CUserData.getSingleUser();
		until(() -> window(MainViewControl.class) != null && !u.getFairyId().isEmpty());
		assertEquals(u.getFairyId(), json(AppHarness.stub().users.get(u.getUserID())).get("fairyId").getAsString());
		assertEquals(SpriteConst.ROLES_FIGURE[0], json(AppHarness.stub().fairies.get(u.getFairyId())).get("figureId").getAsInt());
		assertNotEquals(old, u.getFairyId());
	}

	/**
	 * the account (a mobile number) already has a fairy at the stand-in when this phone logs in; the phone then
	 * finishes a birth as BirthViewControl does and the choice screen opens. Returns the old fairy's id.
	 */
	private static String oldFairyAtLogin() throws Exception {
		String mobile = "139" + (100000000 + new Random().nextInt(800000000));
		JsonObject account = post("/fums/user/msgreg?deviceId=old-" + mobile + "&mobile=" + mobile, "");
		String old = post("/fums/fairy/fairy_post?userId=" + account.get("userId").getAsString() + "&password="
				+ account.get("password").getAsString(), "{'fairyData':{'figureId':1,'dresses':{'0':'1','1':'1','3':'0'}}}")
				.get("fairyId").getAsString();
		shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number(mobile);
		CMainService s = AppHarness.login();
		CUserData u = CUserData.getSingleUser();
		u.setFairyFigureID(SpriteConst.ROLES_FIGURE[0]);
		UserManager.getInstance().saveFairyData(u);
		UserManager.getInstance().createdFairyIDOk();
		LocalContactManager.getInstance().setNeedUploadFairyData(true);
		s.sendMsg(8007);
		until(() -> window(SetFairyIDViewControl.class) != null
				&& state(((CBaseView) window(SetFairyIDViewControl.class)).getSpriteControl()) == 3);
		return old;
	}

	/** a request to the stand-in, as another phone makes it */
	private static JsonObject post(String path, String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("garnetia.api") + path).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(body.replace('\'', '"').getBytes("UTF-8"));
		return JsonParser.parseReader(new InputStreamReader(c.getInputStream(), "UTF-8")).getAsJsonObject();
	}

	/** a stored item of the stand-in (its gson classes are outside the sandbox) */
	private static JsonObject json(Object o) {
		return JsonParser.parseString(String.valueOf(o)).getAsJsonObject();
	}

	/** the app's window whose control is of that class (null: the view without one) */
	private static View window(Class<?> control) {
		for (View v : AppHarness.windows())
			if (control == null ? v.findViewById(R.id.btclose) != null
					: v instanceof CBaseView && control.isInstance(((CBaseView) v).getSpriteControl()))
				return v;
		return null;
	}

	private static int state(Object control) throws Exception {
		return get(control, "state");
	}

	/** runs the app (drawing its windows as the system does) until the condition holds */
	private static void until(Callable<Boolean> c) throws Exception {
		AppHarness.waitFor(() -> {
			for (int i = 0; i < 5; i++)
				for (View v : AppHarness.windows())
					if (v instanceof CBaseView && v.getWidth() > 0)
						v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)));
			return c.call();
		});
	}

	/** a finger on the screen at x,y, delivered to the window */
	private static void touch(View v, int action, float x, float y) {
		int[] loc = new int[2];
		v.getLocationOnScreen(loc);
		MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
		e.offsetLocation(-loc[0], -loc[1]);
		v.dispatchTouchEvent(e);
	}

	/** a drag by dx from x,y, then the window settles */
	private static void drag(View v, float x, float y, float dx) {
		touch(v, MotionEvent.ACTION_DOWN, x, y);
		touch(v, MotionEvent.ACTION_MOVE, x + dx, y);
		touch(v, MotionEvent.ACTION_UP, x + dx, y);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** a tap on the full-screen window at x,y in the layout units of its controls */
	private static void tap(View v, float x, float y) {
		CMainService s = CMainService.getInstance();
		x *= s.mZoomX;
		y = y * s.mLayoutY + CBaseView.mToolbarHeight;
		touch(v, MotionEvent.ACTION_DOWN, x, y);
		touch(v, MotionEvent.ACTION_UP, x, y);
	}

	/** a tap on the button the control keeps under that name */
	private static void tap(View v, Object control, String button) throws Exception {
		RectF r = get(control, button);
		tap(v, r.centerX(), r.centerY());
	}

	@SuppressWarnings("unchecked")
	private static <T> T get(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(o);
	}
}
