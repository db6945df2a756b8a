package com.garnetia.birth;

import static com.garnetia.AppHarness.get;
import static com.garnetia.AppHarness.tap;
import static com.garnetia.AppHarness.touch;
import static com.garnetia.AppHarness.window;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.garnetia.AppHarness;
import com.garnetia.R;
import com.garnetia.TestRunner;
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
	/** the egg drops, the second role is picked and dressed, the agreement read, and the fairy is born, saved and uploaded */
	@Test
	public void birth() throws Exception {
		AppHarness.login();
		CBaseView v = window(BirthViewControl.class);
		BirthViewControl b = (BirthViewControl) v.getSpriteControl();
		until(() -> state(b) == 1); // the egg drops
		until(() -> state(b) == 3); // two roles to pick from
		FlashSprite[] roles = get(b, "birthRoles");
		AppHarness.tapLayout(v, (roles[1].getFrameLeftPos() + roles[1].getFrameRightPos()) / 2,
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
		View page = page();
		page.findViewById(R.id.btclose).performClick();
		assertNull(page());

		tap(v, b, "rNextChooseGroup");
		assertEquals(7, state(b)); // born
		until(() -> window(MainViewControl.class) != null && !CUserData.getSingleUser().getFairyId().isEmpty()
				&& AppHarness.stub().footprints.toString().contains(CUserData.getSingleUser().getFairyId()));
		CUserData u = CUserData.getSingleUser();
		assertEquals(u.getFairyId(), AppHarness.stub().users.get(u.getUserID()).get("fairyId").getAsString());
		JsonObject f = AppHarness.stub().fairies.get(u.getFairyId());
		assertEquals(u.getUserID(), f.get("userId").getAsString());
		assertEquals(SpriteConst.ROLES_FIGURE[1], f.get("figureId").getAsInt());
		assertEquals(JsonParser.parseString(dress), f.get("dresses"));
	}

	/** the birth screen's X leaves a movable egg on the desktop that docks at an edge; a tap opens the birth again */
	@Test
	public void unfinishedBirth() throws Exception {
		AppHarness.start();
		CBaseView full = window(BirthViewControl.class);
		until(() -> (Boolean) get(full.getSpriteControl(), "haveRes"));
		tap(full, full.getSpriteControl(), "rClose");
		until(() -> window(BirthViewControl.class) == null && window(UnfinishedBirthViewControl.class) != null);
		CBaseView egg = window(UnfinishedBirthViewControl.class);
		until(() -> (Boolean) get(egg.getSpriteControl(), "isinit"));
		WindowManager.LayoutParams p = (WindowManager.LayoutParams) egg.getLayoutParams();
		int x0 = p.x, w = p.width;
		CMainService s = CMainService.getInstance(); // centred on the screen, the egg 20 px up (scaled) from the bottom
		assertEquals((s.trueSW - w) / 2 + "," + (s.trueSH - p.height - CBaseView.mToolbarHeight) / 2, p.x + "," + p.y);
		assertEquals(p.height - (int) (20 * s.mMaxZoom), ((FlashSprite) get(egg.getSpriteControl(), "curSprite")).getY(), 0);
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

	/** the account's old fairy is taken instead of the one just born, saved and uploaded */
	@Test
	public void setFairyIdTakesTheOldFairy() throws Exception {
		String old = oldFairyAtLogin();
		CBaseView v = window(SetFairyIDViewControl.class);
		tap(v, v.getSpriteControl(), "rOldBmp");
		tap(v, v.getSpriteControl(), "rBtnOk");
		CUserData u = CUserData.getSingleUser();
		until(() -> window(MainViewControl.class) != null && window(SetFairyIDViewControl.class) == null
				&& AppHarness.stub().fairies.get(old).has("level")); // posted again by the phone
		assertEquals(old, AppHarness.stub().users.get(u.getUserID()).get("fairyId").getAsString());
		assertEquals(old, u.getFairyId());
		assertEquals(1, u.getFairyFigureID());
		assertEquals(old, new RMS(CMainService.getInstance(), Config.RMS_USERDATA).getStringofRMS(10)); // saved
	}

	/** the new fairy is kept; it is uploaded and becomes the account's fairy */
	@Test
	public void setFairyIdKeepsTheNewFairy() throws Exception {
		String old = oldFairyAtLogin();
		CBaseView v = window(SetFairyIDViewControl.class);
		tap(v, v.getSpriteControl(), "rNewBmp");
		tap(v, v.getSpriteControl(), "rBtnOk");
		CUserData u = CUserData.getSingleUser();
		until(() -> window(MainViewControl.class) != null && !u.getFairyId().isEmpty());
		assertEquals(u.getFairyId(), AppHarness.stub().users.get(u.getUserID()).get("fairyId").getAsString());
		assertEquals(SpriteConst.ROLES_FIGURE[0], AppHarness.stub().fairies.get(u.getFairyId()).get("figureId").getAsInt());
		assertNotEquals(old, u.getFairyId());
	}

	/**
	 * the account (a mobile number) already has a fairy at the stand-in when this phone logs in: it awaits the
	 * choice. The phone then finishes a birth as BirthViewControl does and the choice screen opens. Returns the old
	 * fairy's id.
	 */
	private static String oldFairyAtLogin() throws Exception {
		String mobile = AppHarness.newMobile();
		String[] old = AppHarness.otherPhone(mobile, "\"dresses\":{\"0\":\"1\",\"1\":\"1\",\"3\":\"0\"},"); // figure 1
		AppHarness.phone(mobile);
		CMainService s = AppHarness.login();
		UserManager um = UserManager.getInstance();
		assertEquals(old[0], CUserData.getSingleUser().getUserID());
		assertEquals(old[2], um.getSelectFairyID());
		assertEquals(SpriteConst.ROLES_FIGURE[1], um.getSelectFairyFigureID());
		assertEquals("0,1&1,1&3,0&", um.getSelectFairyGroupText());
		assertFalse(um.isFinishSelectFairyID());
		AppHarness.finishBirth(s);
		until(() -> window(SetFairyIDViewControl.class) != null
				&& state(window(SetFairyIDViewControl.class).getSpriteControl()) == 3);
		return old[2];
	}

	/** the agreement page (the app's window with a close button), null when none */
	private static View page() {
		for (View v : AppHarness.windows())
			if (v.findViewById(R.id.btclose) != null)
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
				AppHarness.drawWindows();
			return c.call();
		});
	}

	/** a drag by dx from x,y, then the window settles */
	private static void drag(View v, float x, float y, float dx) {
		touch(v, MotionEvent.ACTION_DOWN, x, y);
		touch(v, MotionEvent.ACTION_MOVE, x + dx, y);
		touch(v, MotionEvent.ACTION_UP, x + dx, y);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
