package com.garnetia.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Callable;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;

import org.jivesoftware.smack.ConnectionConfiguration.SecurityMode;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.briterix.dtd.json.footprint.FootprintData;
import com.garnetia.AppHarness;
import com.garnetia.TestRunner;
import com.garnetia.helper.db.CFootprintDataTable;
import com.garnetia.helper.db.UserManager;
import com.garnetia.http.HttpClientUtils;
import com.garnetia.localInteract.MainState;
import com.garnetia.mode.msg.CSendMsg;
import com.garnetia.mode.user.CUserData;
import com.garnetia.sprite.SpriteConst;
import com.garnetia.ui.InteractiveActivity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

@RunWith(TestRunner.class)
public class CSmackServiceTest {
	@Test
	public void friendsInteractionArrivesAndSpriteShowsNewMessage() throws Exception {
		String friendMobile = newMobile();
		String[] friend = otherPhone(friendMobile);
		phone(newMobile(), "张三", friendMobile);
		AppHarness.born();
		waitOnline(true);
		assertTrue(UserManager.getInstance().containUser(friend[0]));

		// the friend's phone: CModeInteractive's CSendMsg to this user, sent to the center as its app does
		CSendMsg msg = new CSendMsg();
		msg.sendMsg(CUserData.getSingleUser(), "突然很想你……", 0, 1);
		FootprintData body = msg.getSmackMsg();
		body.setFromUserId(friend[0]);
		body.setFromFairyId(friend[2]);
		XMPPTCPConnection c = client(friend[0], friend[1]);
		c.sendStanza(c.getStanzaFactory().buildMessageStanza().to(msg.getToCenter() + msg.getDestServer())
				.ofType(Message.Type.chat).setBody(new Gson().toJson(body)).build());
		AppHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return MainState.hasFocusFlag(MainState.FOCUS_FLAG_NEW_MSG);
			}
		});
		c.disconnect();
		assertEquals(1, new CFootprintDataTable().countRecoard(body.getFootprintId()));
		assertEquals(friend[0], new CFootprintDataTable().getTempRecoardToMsg().get(0).getFromUserId());
	}

	@Test
	public void reLoginOnResumeAfterDroppedConnection() throws Exception {
		phone(newMobile());
		AppHarness.login();
		waitOnline(true);
		ActivityController<InteractiveActivity> screen = Robolectric.buildActivity(InteractiveActivity.class).setup();
		CUserData me = CUserData.getSingleUser();
		// the same account and resource logs in elsewhere: the server drops the app's session
		XMPPTCPConnection c = client(me.getUserID(), me.getXMPPPassword());
		waitOnline(false);
		screen.pause().resume();
		waitOnline(true);
		c.disconnect();
	}

	private static void waitOnline(final boolean online) throws Exception {
		AppHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return CMainService.getInstance().isOnline() == online;
			}
		});
	}

	/** a plain XMPP client logged in as the app does (resource "android") */
	private static XMPPTCPConnection client(String user, String password) throws Exception {
		XMPPTCPConnection c = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
				.setXmppDomain(CSmackService.mServerName).setHost(CSmackService.mServerName).setPort(5222)
				.setSecurityMode(SecurityMode.disabled).setUsernameAndPassword(user, password).setResource("android").build());
		c.connect().login();
		return c;
	}

	private static String newMobile() {
		return "138" + (10000000 + (int) (Math.random() * 89999999));
	}

	/** this phone: its own number and its address book (name, number, ...) */
	private static void phone(String mobile, String... contacts) {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_NUMBERS);
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setLine1Number(mobile);
		Contacts.rows.clear();
		for (int i = 0; i < contacts.length; i += 2)
			Contacts.rows.add(new Object[] { i + 1, contacts[i], contacts[i + 1] });
		Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
	}

	/** another phone with the app: registers with its number and uploads its fairy; returns userId, password, fairyId */
	private static String[] otherPhone(String mobile) throws Exception {
		String api = System.getProperty("garnetia.api");
		AppHarness.stub();
		HashMap<String, String> p = new HashMap<String, String>();
		p.put("deviceId", "phone-" + mobile);
		p.put("mobile", mobile);
		JsonObject u = JsonParser.parseString(HttpClientUtils.post(api + "/fums/user/msgreg", p)).getAsJsonObject();
		p.clear();
		p.put("userId", u.get("userId").getAsString());
		p.put("password", u.get("password").getAsString());
		JsonObject f = JsonParser.parseString(HttpClientUtils.post(api + "/fums/fairy/fairy_post",
				"{\"fairyData\":{\"figureId\":" + SpriteConst.ROLES_FIGURE[1] + "}}", p)).getAsJsonObject();
		return new String[] { p.get("userId"), p.get("password"), f.get("fairyId").getAsString() };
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
