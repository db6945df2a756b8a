/*
 * Runs the app's XMPP link to the message center over a plain TCP connection to mServerName. login
 * stores the credentials and drops any old connection. It then builds a new connection with
 * asynchronous message and presence listeners, connects, broadcasts the stored unread messages,
 * authenticates, refreshes online states and subscribes to missing friends. sendSmackMsg
 * serializes a message on the caller's thread and queues it on one sender thread, which reconnects
 * through reLogin before sending. Incoming center messages are written to two footprint tables and
 * broadcast. mConn is shared by the synchronized login methods, the sender thread and the listener
 * threads.
 */
package com.garnetia.service;

import android.content.Context;
import android.content.Intent;

import com.garnetia.helper.db.CFootprintDataTable;
import com.garnetia.helper.db.UserManager;
import com.garnetia.mode.msg.CSendMsg;
import com.garnetia.mode.msg.CSmackMsgList;
import com.garnetia.mode.msg.MsgReflect;
import com.garnetia.mode.user.CUserData;
import com.garnetia.util.Trace;
import com.garnetia.viewlistener.ISmackService;
import com.briterix.dtd.json.MsgHead;
import com.briterix.dtd.json.footprint.FootprintData;
import com.google.gson.Gson;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.ConnectionConfiguration.SecurityMode;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jxmpp.jid.BareJid;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.util.XmppStringUtils;

/**
 * XMPP 消息服务：用 UserManager 保存的 XMPP 帐号登录，把足迹消息(FootprintData 的 JSON)发给消息中心；
 * 中心转来的消息存入足迹表和未读(临时)表，再广播给桌面精灵。
 * login/logout/reLogin/exitService 会阻塞，在工作线程里调用；sendSmackMsg 可在界面线程调用。
 */
public class CSmackService implements ISmackService {
	/** XMPP 域名，也是连接的主机(明文，不用 TLS) */
	public static String mServerName = System.getProperty("garnetia.xmpp", "sprite-host.example");
	/**
	 * Integer.getInteger falls back to 5222 when the property is missing or not a number.
	 */
	private static final int PORT = Integer.getInteger("garnetia.xmpp.port", 5222);
	/**
	 * Broadcast once per incoming center message, with the MsgHead in the "msg" extra.
	 */
	private static final String ACTION_NEW_MSG = "com.garnetia.new_msg_arrived_notify";
	/**
	 * Broadcast once per login, with the stored unread messages in the "msglist" extra.
	 */
	private static final String ACTION_UNREAD_MSGS = "com.garnetia.new_msg_arrived_notify2";

	private final Context mContext;
	// 发送按顺序排队
	private final ExecutorService mSender = Executors.newSingleThreadExecutor();
	/**
	 * Volatile so that isOnLine and the sender thread can read the current connection without the
	 * lock; readers copy it to a local first because logout may set it to null.
	 */
	private volatile XMPPTCPConnection mConn;
	/**
	 * The last credentials, kept so that reLogin can repeat the login; the constructor fills the
	 * account and password from the single user, and the resource starts as "android".
	 */
	private String mUser, mPwd, mResource = "android";

	public CSmackService(Context context) {
		mContext = context;
		CUserData u = CUserData.getSingleUser();
		mUser = u.getXMPPAccount();
		mPwd = u.getXMPPPassword();
	}

	/** 用户名可以是 "id" 或 "id@域名" */
	public synchronized void login(String username, String pwd, String resource) {
		// The credentials are stored before anything can fail, so a failed login can still be
		// retried by reLogin.
		mUser = username;
		mPwd = pwd;
		mResource = resource;
		logout();
		try {
			// Only an '@' after the first character splits the name, so "1001@host" logs in as
			// "1001".
			int at = username.indexOf('@');
			mConn = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
					.setXmppDomain(mServerName).setHost(mServerName).setPort(PORT)
					.setSecurityMode(SecurityMode.disabled)
					.setUsernameAndPassword(at > 0 ? username.substring(0, at) : username, pwd)
					.setResource(resource).build());
			mConn.addAsyncStanzaListener(new StanzaListener() {
				public void processStanza(Stanza st) {
					onMessage(st);
				}
			}, StanzaTypeFilter.MESSAGE);
			mConn.addAsyncStanzaListener(new StanzaListener() {
				public void processStanza(Stanza st) {
					onPresence(st);
				}
			}, StanzaTypeFilter.PRESENCE);
			// Set before connect so that subscription requests arriving during login are already
			// accepted.
			Roster.getInstanceFor(mConn).setSubscriptionMode(Roster.SubscriptionMode.accept_all);
			// Any exception from here on is only logged; mConn then keeps the unauthenticated
			// connection, isOnLine reports false, and the next send retries through reLogin.
			mConn.connect();
			// 先报上次未读的消息，登录后离线消息再一条条到
			sendUnreadMsgs();
			mConn.login();
			Trace.i("xmpp", "login ok " + mConn.getUser());
			updateRoster();
			checkContactTask();
		} catch (Exception e) {
			Trace.e("xmpp", "login " + e);
		}
	}

	public synchronized void logout() {
		if (mConn != null)
			mConn.disconnect();
		mConn = null;
	}

	public synchronized void reLogin() {
		// A new login happens only when the connection is missing, dropped or not authenticated.
		if (!isOnLine())
			login(mUser, mPwd, mResource);
	}

	public boolean isOnLine() {
		XMPPTCPConnection c = mConn;
		return c != null && c.isConnected() && c.isAuthenticated();
	}

	/** 好友还不在花名册里的，加上并请求订阅在线状态(对方 accept_all 自动同意) */
	public void checkContactTask() {
		try {
			Roster roster = Roster.getInstanceFor(mConn);
			for (CUserData u : UserManager.getInstance().getUserList()) {
				// Friends are addressed as userID@mServerName, the same form that onPresence
				// splits back into a user id.
				BareJid jid = JidCreate.bareFrom(u.getUserID() + "@" + mServerName);
				if (!roster.contains(jid))
					roster.createItemAndRequestSubscription(jid, u.getNickName(), null);
			}
		} catch (Exception e) {
			Trace.e("xmpp", "checkContactTask " + e);
		}
	}

	/** 发给数据中心 getToCenter()+getDestServer()，正文是 FootprintData 的 JSON */
	public void sendSmackMsg(CSendMsg sendMsg) {
		// 同一个 CSendMsg 会被重用，现在就取出内容
		final String to = sendMsg.getToCenter() + sendMsg.getDestServer();
		// The body is built now, on the caller's thread, because the CSendMsg may change before
		// the queued task runs.
		final String body = new Gson().toJson(sendMsg.getSmackMsg());
		// A single thread runs the sends one at a time in queue order.
		mSender.execute(new Runnable() {
			public void run() {
				try {
					reLogin();
					// Read again after reLogin because it may have replaced the connection; if it
					// is still null, the NullPointerException is logged and the message is not
					// retried.
					XMPPTCPConnection c = mConn;
					c.sendStanza(c.getStanzaFactory().buildMessageStanza().to(to)
							.ofType(Message.Type.chat).setBody(body).build());
				} catch (Exception e) {
					Trace.e("xmpp", "send " + e);
				}
			}
		});
	}

	/** 按花名册刷新好友在线状态 */
	public void updateRoster() {
		try {
			Roster roster = Roster.getInstanceFor(mConn);
			// Blocks until the roster is loaded, so the presences read below are current.
			roster.reloadAndWait();
			for (CUserData u : UserManager.getInstance().getUserList())
				u.setIsOnLine(roster.getPresence(JidCreate.bareFrom(u.getUserID() + "@" + mServerName)).isAvailable());
		} catch (Exception e) {
			Trace.e("xmpp", "updateRoster " + e);
		}
	}

	public void sendOnLine() {
		try {
			mConn.sendStanza(mConn.getStanzaFactory().buildPresenceStanza().ofType(Presence.Type.available).build());
		} catch (Exception e) {
			Trace.e("xmpp", "sendOnLine " + e);
		}
	}

	public void exitService() {
		// Queued sends still run; no new ones are accepted. The wait is at most 5 seconds before
		// the connection is closed.
		mSender.shutdown();
		try {
			mSender.awaitTermination(5, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
		}
		logout();
	}

	private void onMessage(Stanza st) {
		// 只收数据中心转来的消息
		if (st.getFrom() == null || !(CUserData.imCenter + "@" + mServerName).equals(st.getFrom().asBareJid().toString()))
			return;
		String body = ((Message) st).getBody();
		MsgHead msg = MsgReflect.toMsgHead(body);
		// Bodies that MsgReflect cannot turn into a MsgHead are dropped without being stored.
		if (msg == null)
			return;
		FootprintData fpd = new Gson().fromJson(body, FootprintData.class);
		CFootprintDataTable db = new CFootprintDataTable();
		// Stored in both tables; the temp table is what sendUnreadMsgs reports at the next login.
		db.insertSpriteRecord(fpd);
		db.insertSpriteTempRecord(fpd);
		Trace.i("xmpp", "new msg " + msg.getFootprintId());
		// setPackage limits the broadcast to this app's own receivers.
		mContext.sendBroadcast(new Intent(ACTION_NEW_MSG).setPackage(mContext.getPackageName()).putExtra("msg", msg));
	}

	private void onPresence(Stanza st) {
		Presence p = (Presence) st;
		// The sender's local part is taken as the user id.
		CUserData u = UserManager.getInstance().getUser(XmppStringUtils.parseLocalpart(p.getFrom().toString()));
		// Only available and unavailable presences change the flag; subscription and other
		// presence types leave it as it is.
		if (u != null && (p.isAvailable() || p.getType() == Presence.Type.unavailable))
			u.setIsOnLine(p.isAvailable());
	}

	private void sendUnreadMsgs() {
		List<MsgHead> list = new CFootprintDataTable().getTempRecoardToMsg();
		// With no stored unread messages, nothing is broadcast.
		if (list.size() > 0) {
			CSmackMsgList ml = new CSmackMsgList();
			ml.setMsgList(list);
			mContext.sendBroadcast(new Intent(ACTION_UNREAD_MSGS).setPackage(mContext.getPackageName()).putExtra("msglist", ml));
		}
	}
}
