package com.garnetia.ui.mode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import com.garnetia.AppHarness;
import com.garnetia.TestRunner;
import com.garnetia.Time.TimeControl;
import com.garnetia.helper.db.CFootprintDataTable;
import com.garnetia.helper.db.UserManager;
import com.garnetia.http.HttpClientUtils;
import com.garnetia.mode.user.CUserData;
import com.garnetia.service.CMainService;
import com.garnetia.ui.InteractiveActivity;

/**
 * The footprint tab (third of the tab bar): rows start at y 120 below the title, 20 px apart; the
 * reminder row ("N more") closes a page of 20.
 */
@RunWith(TestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY) // frames are read from the canvas record (bitmaps, texts)
public class CModeFootprintTest extends AppHarness {
	/** the other phone (userId, password, fairyId) uploads footprints to this user and one more, "第<from>条".."第<to-1>条", oldest first */
	private static void footprintsFrom(String[] other, int from, int to) throws Exception {
		CUserData me = CUserData.getSingleUser();
		JsonArray list = new JsonArray();
		for (int i = from; i < to; i++) {
			JsonObject text = new JsonObject(), map = new JsonObject(), f = new JsonObject();
			text.addProperty("sendText", "第" + i + "条");
			text.addProperty("recordActionID", 1);
			map.addProperty(me.getUserID(), me.getFairyId());
			map.addProperty("someone", "someone's fairy"); // to several friends: its dialog has the mass items
			f.addProperty("footprintId", UUID.randomUUID().toString());
			f.addProperty("fromUserId", other[0]);
			f.addProperty("fromFairyId", other[2]);
			f.addProperty("fromFigureCode", 1);
			f.addProperty("footprintType", 0);
			f.add("toUserMap", map);
			f.addProperty("content", text.toString());
			f.addProperty("createTime", System.currentTimeMillis() - 3600000 + i * 1000);
			list.add(f);
		}
		JsonObject body = new JsonObject();
		body.add("footprints", list);
		HashMap<String, String> p = new HashMap<String, String>();
		p.put("fairyId", other[2]);
		HttpClientUtils.post(System.getProperty("garnetia.api") + "/fums/api/footprint/add", body.toString(), p);
	}

	/** a friend with n footprints for this user; the footprint tab open on its first page and the "n-20 more" row */
	private static void openWithFootprints(int n) throws Exception {
		String mobile = AppHarness.newMobile();
		String[] friend = AppHarness.otherPhone(mobile, "");
		AppHarness.phone(AppHarness.newMobile(), "阿丁", mobile);
		AppHarness.born();
		// the 3-hourly version check, due on every tick under the test clock, fetches the welcome image through
		// SaveImg, whose queue shutdown drops the page's queued fetch: it is stopped here
		TimeControl.getCurrentTimeControl().getTask("flyApkManager123").finish();
		footprintsFrom(friend, 0, n);
		openMainScreen(true);
		footprintTab();
		AppHarness.waitFor(() -> shown.contains("\n第" + (n - 1) + "条\n"));
	}

	/** the footprint tab, once the page's first fetch (sent as the tab bar opens) is in: a tap meanwhile empties its list */
	private static void footprintTab() throws Exception {
		AppHarness.waitFor(() -> AppHarness.<Integer> get(CModeFootprint.cf, "n_PaintListSize") > 0);
		tab(2);
	}

	/** drags the list back to its top and 150 px beyond, so that only the last release refreshes it */
	private static void pullDown() throws Exception {
		float left = 150 - AppHarness.<Float> get(CModeFootprint.cf, "p_PaintListY"); // how far the list is scrolled
		for (; left > 750; left -= 600)
			drag(240, 100, 240, 700);
		drag(240, 30, 240, 30 + left);
	}

	/** drags the list up, 600 px a stroke (at its end the last row sits at y 680) */
	private static void scrollUp(int strokes) throws Exception {
		for (int i = 0; i < strokes; i++)
			drag(240, 700, 240, 100);
	}

	@Test
	public void reminderFetchesOlderRowsAndPullRefreshPutsNewRowOnTop() throws Exception {
		openWithFootprints(25);
		assertEquals(20, new CFootprintDataTable().getCount());
		scrollUp(6); // to the end of the page: the reminder row
		assertTrue(shown.contains("\n还有5条足迹，点击查看"));
		tap(240, 660);
		AppHarness.waitFor(() -> new CFootprintDataTable().getCount() == 25 && shown.contains("\n第4条\n"));
		assertTrue(!shown.contains("点击查看"));

		// a user not in the contacts leaves a footprint; pulling the list down fetches it as the first row
		String[] stranger = AppHarness.otherPhone(AppHarness.newMobile(), "");
		footprintsFrom(stranger, 99, 100);
		pullDown();
		AppHarness.waitFor(() -> new CFootprintDataTable().getCount() == 26);
		frames(20);
		tap(240, 170); // the first row
		listDialog("加为好友");
		AppHarness.waitFor(() -> UserManager.getInstance().containUser(stranger[0]));
		// the interactive tab opens with the stranger picked: GO addresses them
		AppHarness.waitFor(() -> view() instanceof CModeInteractive && shown.contains("\n陌生人\n"));
		AppHarness.waitFor(() -> CMainService.getInstance().isOnline());
		final int stored = AppHarness.stub().footprints.size();
		tap(175, 615);
		AppHarness.waitFor(() -> AppHarness.stub().footprints.size() > stored);
		String sent = ((List<?>) AppHarness.stub().footprints).get(stored).toString();
		assertTrue(sent, sent.contains(stranger[0]) && sent.contains("\"fromUserId\":\"" + CUserData.getSingleUser().getUserID()));
	}

	@Test
	public void reminderKeepsListWholeAndOlderRowsComeFromTableWhenScrolledUp() throws Exception {
		openWithFootprints(45);
		scrollUp(8);
		tap(240, 660); // "还有25条足迹"
		AppHarness.waitFor(() -> new CFootprintDataTable().getCount() == 40);
		scrollUp(8); // the end again: the 20 just fetched, then the reminder, now for 5
		assertTrue(shown.contains("\n还有5条足迹，点击查看"));

		// the screen again later: the table's first page, then the older rows as the list is scrolled up
		controller.pause().stop().destroy();
		openMainScreen(true);
		footprintTab();
		AppHarness.waitFor(() -> shown.contains("\n第44条\n"));
		scrollUp(8);
		assertTrue(shown.contains("\n第5条\n") && shown.contains("\n还有5条足迹，点击查看"));
		tap(240, 560); // the row above the reminder: its animation plays again
		listDialog("重播");
		AppHarness.waitFor(() -> InteractiveActivity.start.mFlash.getVisibility() == View.VISIBLE);
	}
}
