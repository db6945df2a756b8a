package com.garnetia.helper.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

import com.garnetia.AppHarness;
import com.garnetia.TestRunner;
import com.garnetia.http.HttpClientUtils;
import com.garnetia.mode.user.CUserData;
import com.garnetia.service.CSmackService;
import com.garnetia.sprite.SpriteConst;
import com.garnetia.util.Config;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

@RunWith(TestRunner.class)
public class UserManagerTest {
	@Test
	public void firstStartSavesTheAccount() throws Exception {
		phone(newMobile());
		AppHarness.login();
		CUserData u = CUserData.getSingleUser();
		JsonObject server = serverUser(u.getUserID());
		assertEquals(server.get("password").getAsString(), u.getUserPassword());
		assertEquals(u.getUserID() + "@" + CSmackService.mServerName, u.getXMPPAccount());
		Map<String, ?> saved = RuntimeEnvironment.getApplication().getSharedPreferences(Config.RMS_USERDATA, 0).getAll();
		assertTrue(saved.values().containsAll(Arrays.asList(u.getUserID(), u.getUserPassword(), u.getXMPPAccount())));
	}

	@Test
	public void failedRegistrationSmsRegistersNothing() throws Exception {
		phone(newMobile());
		int users = AppHarness.stub().users.size();
		AppHarness.start();
		final ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		AppHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return sms.getLastSentTextMessageParams() != null;
			}
		});
		sms.getLastSentTextMessageParams().getSentIntent().send(RuntimeEnvironment.getApplication(),
				SmsManager.RESULT_ERROR_GENERIC_FAILURE, null);
		AppHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return UserManager.getInstance().getProcessPercent() == 0;
			}
		});
		assertEquals(users, AppHarness.stub().users.size());
		assertTrue(android.text.TextUtils.isEmpty(CUserData.getSingleUser().getUserID()));
		assertFalse(UserManager.getInstance().isReceivedOnceAllData());
	}

	@Test
	public void firstSyncUploadsContactsAndBringsFriends() throws Exception {
		String[] friend = otherPhone(newMobile(), "");
		phone(newMobile(), "张三", friend[3]);
		AppHarness.login();
		waitForSync();
		JsonObject contacts = serverUser(CUserData.getSingleUser().getUserID()).getAsJsonObject("contacts");
		assertEquals("张三", contacts.get(friend[3]).getAsString());
		CUserData f = UserManager.getInstance().getUser(friend[0]);
		assertEquals(friend[2], f.getFairyId());
		assertTrue(UserManager.getInstance().isReceivedOnceAllData());
	}

	@Test
	public void friendListIsSortedByPinyin() throws Exception {
		String[] zhang = otherPhone(newMobile(), ""), li = otherPhone(newMobile(), "");
		phone(newMobile(), "张三", zhang[3], "李四", li[3]);
		AppHarness.login();
		waitForSync();
		UserManager um = UserManager.getInstance();
		assertFalse(um.isEmptyUser());
		assertEquals(2, um.getUserList().size());
		assertEquals("李四", um.getUser(0).getNickName());
		assertEquals(li[0], um.getUser(0).getUserID());
		assertEquals(zhang[0], um.getUser(1).getUserID());
		assertEquals(um.getUser(1), um.getUser(zhang[0]));
	}

	@Test
	public void bornFairyIsUploaded() throws Exception {
		phone(newMobile());
		AppHarness.born();
		CUserData u = CUserData.getSingleUser();
		assertEquals(u.getFairyId(), serverUser(u.getUserID()).get("fairyId").getAsString());
		Map<String, ?> fairies = AppHarness.stub().fairies;
		JsonObject fairy = JsonParser.parseString(String.valueOf(fairies.get(u.getFairyId()))).getAsJsonObject();
		assertEquals(u.getUserID(), fairy.get("userId").getAsString());
		assertEquals(SpriteConst.ROLES_FIGURE[0], fairy.get("figureId").getAsInt());
	}

	@Test
	public void oldFairyOfTheAccountAwaitsChoice() throws Exception {
		String mobile = newMobile();
		String[] old = otherPhone(mobile, "\"dresses\":{\"3\":\"1\"},");
		phone(mobile);
		AppHarness.login();
		UserManager um = UserManager.getInstance();
		assertEquals(old[0], CUserData.getSingleUser().getUserID());
		assertEquals(old[2], um.getSelectFairyID());
		assertEquals(SpriteConst.ROLES_FIGURE[1], um.getSelectFairyFigureID());
		assertEquals("3,1&", um.getSelectFairyGroupText());
		assertFalse(um.isFinishSelectFairyID());
	}

	/** waits for the end of the first sync */
	private static void waitForSync() throws Exception {
		AppHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return UserManager.getInstance().getProcessPercent() == 100;
			}
		});
	}

	private static String newMobile() {
		return "139" + (10000000 + (int) (Math.random() * 89999999));
	}

	/** the user as the stand-in stores it */
	private static JsonObject serverUser(String userId) throws Exception {
		Map<String, ?> users = AppHarness.stub().users;
		return JsonParser.parseString(String.valueOf(users.get(userId))).getAsJsonObject();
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

	/**
	 * another phone with the app: registers with its number and uploads its fairy (figure ROLES_FIGURE[1],
	 * extra JSON fields of the fairy in front); returns userId, password, fairyId, mobile
	 */
	private static String[] otherPhone(String mobile, String fairyFields) throws Exception {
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
