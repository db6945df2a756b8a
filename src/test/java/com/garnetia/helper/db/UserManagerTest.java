/*
 * Tests how UserManager and the stored user data behave against the stub server that AppHarness
 * provides. The first test logs in and checks the account three ways: in the app, on the stub, and
 * in shared preferences. The second fails the registration SMS through its sent intent and checks
 * that nothing was registered. The third gives the phone two contacts that are other users, waits
 * for the first sync and checks the uploaded contacts and the friend list.
 */
package com.garnetia.helper.db;

import static com.garnetia.AppHarness.newMobile;
import static com.garnetia.AppHarness.otherPhone;
import static com.garnetia.AppHarness.phone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.Callable;

import android.telephony.SmsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

import com.garnetia.AppHarness;
import com.garnetia.TestRunner;
import com.garnetia.mode.user.CUserData;
import com.garnetia.service.CSmackService;
import com.garnetia.util.Config;
import com.google.gson.JsonObject;

@RunWith(TestRunner.class)
public class UserManagerTest {
	@Test
	public void firstStartSavesTheAccount() throws Exception {
		phone(newMobile());
		AppHarness.login();
		CUserData u = CUserData.getSingleUser();
		JsonObject server = AppHarness.stub().users.get(u.getUserID());
		// The password the app holds must be the one the stub server recorded for this user ID.
		assertEquals(server.get("password").getAsString(), u.getUserPassword());
		assertEquals(u.getUserID() + "@" + CSmackService.mServerName, u.getXMPPAccount());
		Map<String, ?> saved = RuntimeEnvironment.getApplication().getSharedPreferences(Config.RMS_USERDATA, 0).getAll();
		// Only the values are checked, so the test does not depend on which keys the preferences
		// use.
		assertTrue(saved.values().containsAll(Arrays.asList(u.getUserID(), u.getUserPassword(), u.getXMPPAccount())));
	}

	@Test
	public void failedRegistrationSmsRegistersNothing() throws Exception {
		phone(newMobile());
		// Counted before start so that the end of the test can show that no user was added.
		int users = AppHarness.stub().users.size();
		AppHarness.start();
		final ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		AppHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return sms.getLastSentTextMessageParams() != null;
			}
		});
		// Firing the sent PendingIntent with RESULT_ERROR_GENERIC_FAILURE reports the SMS as
		// failed to whoever sent it.
		sms.getLastSentTextMessageParams().getSentIntent().send(RuntimeEnvironment.getApplication(),
				SmsManager.RESULT_ERROR_GENERIC_FAILURE, null);
		// Progress dropping back to 0 marks the failure as handled. The checks below would race
		// the app without this wait.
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
	public void firstSyncUploadsContactsAndBringsFriendsSortedByPinyin() throws Exception {
		// In these arrays, element 0 is the user ID, 2 is the fairy ID and 3 is the value the
		// contact list stores.
		String[] zhang = otherPhone(newMobile(), ""), li = otherPhone(newMobile(), "");
		phone(newMobile(), "张三", zhang[3], "李四", li[3]);
		AppHarness.login();
		waitForSync();
		JsonObject contacts = AppHarness.stub().users.get(CUserData.getSingleUser().getUserID()).getAsJsonObject("contacts");
		assertEquals("张三", contacts.get(zhang[3]).getAsString());
		UserManager um = UserManager.getInstance();
		assertEquals(zhang[2], um.getUser(zhang[0]).getFairyId());
		assertTrue(um.isReceivedOnceAllData());
		assertFalse(um.isEmptyUser());
		assertEquals(2, um.getUserList().size());
		// 李四 was added after 张三 yet comes first, since "li" sorts before "zhang".
		assertEquals("李四", um.getUser(0).getNickName());
		assertEquals(li[0], um.getUser(0).getUserID());
		assertEquals(zhang[0], um.getUser(1).getUserID());
		// Lookup by index and lookup by ID give the same object.
		assertEquals(um.getUser(1), um.getUser(zhang[0]));
	}

	/** waits for the end of the first sync */
	private static void waitForSync() throws Exception {
		AppHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return UserManager.getInstance().getProcessPercent() == 100;
			}
		});
	}
}
