/*
 * Tests the app's XMPP side against a live server named CSmackService.mServerName, using plain
 * Smack TCP clients on port 5222 with security disabled. In the first test a registered friend's
 * client sends a chat stanza whose body is a FootprintData as JSON. The test then waits for the
 * app to raise its new-message focus flag and checks that the message was stored once. In the
 * second test a second client logs in with the app's own account and resource, which takes the app
 * offline. Pausing and resuming InteractiveActivity then brings it back online.
 */
package com.garnetia.service;

import static com.garnetia.AppHarness.newMobile;
import static com.garnetia.AppHarness.otherPhone;
import static com.garnetia.AppHarness.phone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.jivesoftware.smack.ConnectionConfiguration.SecurityMode;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import com.briterix.dtd.json.footprint.FootprintData;
import com.garnetia.AppHarness;
import com.garnetia.TestRunner;
import com.garnetia.helper.db.CFootprintDataTable;
import com.garnetia.helper.db.UserManager;
import com.garnetia.localInteract.MainState;
import com.garnetia.mode.msg.CSendMsg;
import com.garnetia.mode.user.CUserData;
import com.garnetia.ui.InteractiveActivity;
import com.google.gson.Gson;

@RunWith(TestRunner.class)
public class CSmackServiceTest {
	@Test
	public void friendsInteractionArrivesAndSpriteShowsNewMessage() throws Exception {
		String friendMobile = newMobile();
		String[] friend = otherPhone(friendMobile, "");
		// The friend's number goes into the contact list as is, so the first sync makes the friend
		// a known user.
		phone(newMobile(), "张三", friendMobile);
		AppHarness.born();
		waitOnline(true);
		assertTrue(UserManager.getInstance().containUser(friend[0]));

		// the friend's phone: CModeInteractive's CSendMsg to this user, sent to the center as its app does
		CSendMsg msg = new CSendMsg();
		msg.sendMsg(CUserData.getSingleUser(), "突然很想你……", 0, 1);
		FootprintData body = msg.getSmackMsg();
		// The message is built on this phone, so the sender fields are rewritten to the friend's
		// user and fairy IDs.
		body.setFromUserId(friend[0]);
		body.setFromFairyId(friend[2]);
		// Element 1 of the array from otherPhone serves as the friend's XMPP password.
		XMPPTCPConnection c = client(friend[0], friend[1]);
		// The center name and server are joined into the JID the stanza is sent to.
		c.sendStanza(c.getStanzaFactory().buildMessageStanza().to(msg.getToCenter() + msg.getDestServer())
				.ofType(Message.Type.chat).setBody(new Gson().toJson(body)).build());
		AppHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return MainState.hasFocusFlag(MainState.FOCUS_FLAG_NEW_MSG);
			}
		});
		// Disconnected so the friend's session does not outlive the test.
		c.disconnect();
		// Stored exactly once under its footprint ID.
		assertEquals(1, new CFootprintDataTable().countRecoard(body.getFootprintId()));
		assertEquals(friend[0], new CFootprintDataTable().getTempRecoardToMsg().get(0).getFromUserId());
	}

	@Test
	public void reLoginOnResumeAfterDroppedConnection() throws Exception {
		phone(newMobile());
		AppHarness.login();
		waitOnline(true);
		// setup() takes the activity through create, start and resume, so the later pause and
		// resume act on a live screen.
		ActivityController<InteractiveActivity> screen = Robolectric.buildActivity(InteractiveActivity.class).setup();
		CUserData me = CUserData.getSingleUser();
		// the same account and resource logs in elsewhere: the server drops the app's session
		XMPPTCPConnection c = client(me.getUserID(), me.getXMPPPassword());
		waitOnline(false);
		// The resume alone has to bring the app back online. No other reconnect is triggered here.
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
		// connect() returns the connection, so login() is chained onto the same object.
		c.connect().login();
		return c;
	}
}
