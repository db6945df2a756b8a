package com.garnetia.ui.mode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import com.garnetia.AppHarness;
import com.garnetia.R;
import com.garnetia.TestRunner;
import com.garnetia.helper.db.CGoodWordTable;
import com.garnetia.helper.db.UserManager;
import com.garnetia.mode.user.CUserData;
import com.garnetia.resource.controller.ResTaskManager;
import com.garnetia.resource.provider.ResLoadUtil;
import com.garnetia.service.CMainService;
import com.garnetia.ui.CStack;
import com.garnetia.ui.InteractiveActivity;
import com.garnetia.ui.navigation.CNaviFriendView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * The interactive tab (first of the tab bar). Layout positions (480x800): friends stand at
 * x = 70 + 100 i, y 300; action i's icon is centred at (88 + 85 i, 445); the pen at (400, 551),
 * the word refresh at (90, 551); GO spans 160..320 x 590..640 with the Weibo switch on its right.
 */
@RunWith(TestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY) // frames are read from the canvas record (bitmaps, texts)
public class CModeInteractiveTest extends AppHarness {
	private static String footprints() throws Exception {
		return AppHarness.stub().footprints.toString();
	}

	@Test
	public void pickedFriendAndActionGoSendsThroughXmppAndPlays() throws Exception {
		String a = AppHarness.newMobile(), b = AppHarness.newMobile();
		AppHarness.otherPhone(a, "");
		AppHarness.otherPhone(b, "");
		AppHarness.phone(AppHarness.newMobile(), "阿甲", a, "阿乙", b);
		AppHarness.born();
		InteractiveActivity screen = openMainScreen(true);
		AppHarness.waitFor(() -> shown.contains("\n阿甲\n") && shown.contains("\n阿乙\n"));
		AppHarness.waitFor(() -> CMainService.getInstance().isOnline());
		String second = UserManager.getInstance().getUserList().get(1).getUserID();

		tap(170, 270); // the second friend
		tap(258, 445); // the third action
		assertTrue(shown.contains("\n嘿，小样儿，最近混得还好吧？\n"));
		tap(175, 615); // GO
		AppHarness.waitFor(() -> screen.mFlash.getVisibility() == View.VISIBLE); // the send animation
		AppHarness.waitFor(() -> footprints().contains("最近混得还好吧"));
		String sent = footprints();
		assertTrue(sent.contains("\"toUserMap\":{\"" + second + "\""));
		assertTrue(sent.contains("\"fromUserId\":\"" + CUserData.getSingleUser().getUserID() + "\""));

		// without a network GO only says so
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AppHarness.waitFor(() -> screen.mFlash.getVisibility() == View.GONE);
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		tap(175, 615);
		AppHarness.waitFor(() -> RuntimeEnvironment.getApplication().getString(R.string.netunvailable).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(sent, footprints());
	}

	/** runs the resource checks as the update timer does, until the condition holds */
	private static void tasksUntil(final Callable<Boolean> done) throws Exception {
		AppHarness.waitFor(() -> {
			if (done.call())
				return true;
			ResTaskManager.getInstance().checkTask();
			return false;
		});
	}

	/** the greeting the last frame shows as the wish text, or null */
	private static String greeting() {
		for (String w : new String[] { "有你真好。", "想你的时候，抬头看看天空。", "你是我最好的朋友。", "不管多远，我都在这里。", "谢谢你一直陪着我。", "每天都想见到你的笑容。" })
			if (shown.contains("\n" + w + "\n"))
				return w;
		return null;
	}

	@Test
	public void wishTextComesFromTheGreetingsAndRunsLowIntoADownload() throws Exception {
		String c = AppHarness.newMobile();
		AppHarness.otherPhone(c, "");
		AppHarness.phone(AppHarness.newMobile(), "阿丙", c);
		// the stand-in offers one more action, 15 (heart words: wish text from the greetings)
		JsonArray actions = AppHarness.stub().seed.getAsJsonArray("actions");
		JsonObject heart = actions.get(1).getAsJsonObject().deepCopy();
		heart.addProperty("code", 15);
		heart.addProperty("actionId", "act-15");
		heart.addProperty("name", "心里话");
		heart.addProperty("supportMultiText", true);
		heart.addProperty("icon", ""); // action 1's files stay its own
		heart.addProperty("script", "");
		actions.add(heart);
		try {
			AppHarness.born();
			tasksUntil(() -> ResLoadUtil.getInstance().actionDictionary.containsKey("15")); // the new action arrives
			openMainScreen(true);
			AppHarness.waitFor(() -> shown.contains("\n阿丙\n") && CMainService.getInstance().isOnline());
			tap(88 + 85 * ResLoadUtil.getInstance().interactiveList().indexOf("15"), 445);
			tasksUntil(() -> new CGoodWordTable().countRecord(CGoodWordTable.TABLETYPE_HEART) > 0 // and its greetings
					&& !ResTaskManager.getInstance().getRms().getBoolean(1011));
			String word = null;
			for (int i = 0; i < 6 && !ResTaskManager.getInstance().getRms().getBoolean(1011); i++) {
				tap(90, 551); // refresh: the least used greeting next
				assertTrue(shown, greeting() != null && !greeting().equals(word));
				word = greeting();
			}
			assertTrue(ResTaskManager.getInstance().getRms().getBoolean(1011)); // fewer than 3 left unused: more are queued
			tap(175, 615);
			final String sent = word;
			AppHarness.waitFor(() -> footprints().contains(sent));
		} finally {
			actions.remove(heart);
		}
	}

	@Test
	public void withoutFriendsInviteOpensTheFriendList() throws Exception {
		AppHarness.born();
		openMainScreen(true);
		// the update check: the stand-in has a newer version
		dialog("发现新版本").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		tap(319, 615); // the Weibo switch: no account yet, so the accounts dialog (no title, no message)
		assertTrue(TextUtils.isEmpty(shadowOf(dialog("")).getMessage()));

		Paint p = new Paint();
		p.setTextSize(22);
		tap(240 + p.measureText("神马！还没有好友？火速") / 2, 260); // invite
		assertTrue(CStack.getInstance().getCurNavigationView() instanceof CNaviFriendView);
	}

	@Test
	public void offlineBeforeTheFirstSyncOffersToOpenTheNetwork() throws Exception {
		AppHarness.start();
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		InteractiveActivity screen = openMainScreen(true);
		tap(240, 280); // "open network"
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(screen).getNextStartedActivityForResult().intent.getAction());
	}
}
