/*
 * Drives Sina Weibo binding, sharing and unbinding through the app's share dialog under
 * Robolectric. bindSina taps the first dialog row through pickPlatform, checks the authorize URL
 * that CShareActity loads, and fetches that URL over HTTP without following redirects to get the
 * 302 Location. It then hands the redirect to the activity resolved by intent filter, which must
 * finish the authorize page. Each test logs in first, binds, then reads saved state through rms()
 * and the broadcasts recorded on the shadow application.
 */
package com.garnetia.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.Callable;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.garnetia.AppHarness;
import com.garnetia.R;
import com.garnetia.TestRunner;
import com.garnetia.helper.rms.RMS;
import com.garnetia.share.sina.CSinaShare;
import com.garnetia.ui.InteractiveActivity;
import com.garnetia.util.Config;

import org.json.JSONObject;

@RunWith(TestRunner.class)
public class ShareTest {
	@Test
	public void bindSavesTokenAndOpensWeibo() throws Exception {
		AppHarness.login();
		final Uri back = bindSina();
		// The token the app keeps under record 101 must equal the access_token query parameter of
		// the redirect.
		assertEquals(back.getQueryParameter("access_token"), rms().getStringofRMS(101));
		assertTrue(rms().getBooleanofRMS(100, false));
		assertTrue(CShareControl.getInstance().getList_CShare().contains(CSinaShare.getInstance(null)));
		assertTrue(broadcast("com.garnetia.share.open_weibo"));
		// The account name arrives after a later request, so record 106 is polled until it equals
		// the prefix followed by the redirect's uid.
		AppHarness.waitFor(new Callable<Boolean>() { // the account name from users/show
			public Boolean call() {
				return ("新浪用户" + back.getQueryParameter("uid")).equals(rms().getStringofRMS(106));
			}
		});
	}

	@Test
	public void sharePostsTextAndPictureOrToastsFailure() throws Exception {
		AppHarness.login();
		bindSina();
		List<?> posts = AppHarness.stub().sharePosts;
		// The post count is taken first, so the new post is read at index before whatever earlier
		// tests left in the list.
		int before = posts.size();
		CShareControl.getInstance().SendWeiBo("早安", Config.WEIBO_RUL_PRE + "hug.gif"); // as CModeInteractive sends
		waitToast("已将此互动分享到相应微博");
		JSONObject post = new JSONObject(posts.get(before).toString());
		assertEquals("早安", post.getString("text"));
		assertEquals(Config.WEIBO_RUL_PRE + "hug.gif", post.getString("picUrl"));

		rms().addRecord(101, "unknown-token"); // a token the platform doesn't know
		CShareControl.getInstance().SendWeiBo("晚安", null);
		waitToast("微博分享失败！");
		// The failed send adds no post: the count stays one above before, from the first send
		// alone.
		assertEquals(before + 1, posts.size());
	}

	@Test
	public void unbindClearsTokenAndClosesWeibo() throws Exception {
		AppHarness.login();
		bindSina();
		pickPlatform(0); // a bound row asks whether to clear it (MsgCallbackDialog 1001)
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the work the confirm click posted, so the cleared records, the emptied list
		// and the broadcast exist before the assertions read them.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(rms().getStringofRMS(101));
		assertFalse(rms().getBooleanofRMS(100, true));
		assertTrue(CShareControl.getInstance().getList_CShare().isEmpty());
		assertTrue(broadcast("com.garnetia.share.close_weibo"));
		assertEquals("取消绑定成功", ShadowToast.getTextOfLatestToast());
	}

	/** opens the share dialog as the composers' Weibo bar does and taps the row */
	private static void pickPlatform(int row) {
		// The activity is built only while none is recorded in the static field, so later calls in
		// one test reuse it.
		if (InteractiveActivity.start == null)
			Robolectric.buildActivity(InteractiveActivity.class).setup();
		CShareView.getInstance().showWeiBoDialog();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.listView);
		// The row view comes from the adapter rather than from the list's children, and the row is
		// passed as both position and id.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		// Idling lets the click's posted work run, either starting CShareActity or showing the
		// clear dialog.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** binds Sina as a user does: dialog row, authorize page, the redirect back to the app; returns the redirect */
	private static Uri bindSina() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		pickPlatform(0);
		// getNextStartedActivity removes the intent from the queue, so it must be the authorize
		// page started by the row tap.
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(CShareActity.class.getName(), open.getComponent().getClassName());
		CShareActity page = Robolectric.buildActivity(CShareActity.class, open).setup().get();
		String url = shadowOf(page.getWebV()).getLastLoadedUrl();
		// The state value is read from the platform object, so the expected URL carries the same
		// state the request sent.
		String state = ((CShare.Platform) CSinaShare.getInstance(null)).state;
		assertEquals(Config.mUrlTest + "/sina/oauth/authorize?client_id=com.garnetia&redirect_uri=garnetia%3A%2F%2Foauth&response_type=token&state=" + state, url);
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// Redirects are turned off so the 302 response and its Location header, the app's redirect
		// URI carrying the token, can be read directly.
		c.setInstanceFollowRedirects(false);
		assertEquals(302, c.getResponseCode());
		Uri back = Uri.parse(c.getHeaderField("Location"));
		c.disconnect();
		// the system hands the redirect to the activity whose intent filter takes it
		Intent view = new Intent(Intent.ACTION_VIEW, back).addCategory(Intent.CATEGORY_BROWSABLE);
		// If no activity declares a filter for the redirect, resolveActivity yields null and this
		// line throws, failing the test.
		view.setClassName(app, app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
		Robolectric.buildActivity(CHomeBackActity.class, view).setup();
		shadowOf(Looper.getMainLooper()).idle();
		// Handling the redirect in CHomeBackActity must finish the authorize page.
		assertTrue(page.isFinishing());
		return back;
	}

	private static RMS rms() {
		// The store is opened by name on each call, so every read sees what the app wrote under
		// that name.
		return new RMS(RuntimeEnvironment.getApplication(), "FLYSPRITE@WEIBO_2.4");
	}

	private static boolean broadcast(String action) {
		// Every broadcast sent so far is scanned, so the order of broadcasts and repeats do not
		// matter.
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
			if (action.equals(i.getAction()))
				return true;
		return false;
	}

	private static void waitToast(final String text) throws Exception {
		// The toast follows a network reply on another thread, so the latest toast text is polled
		// until it matches.
		AppHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}
}
