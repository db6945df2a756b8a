/*
 * Keeps the signed-in account and the friend list. The singleton loads the stored account fields
 * into the CUserData singleton. If a full friend download was received before, it also reads and
 * sorts the friends from the database. A daemon thread then registers when no user id or password
 * is stored, using an SMS and then HTTP, logs in, and syncs contacts, retrying every minute. Login
 * replies are merged into the singleton and written back to RMS. The friend list is copy-on-write:
 * writers build a new list under the monitor and swap the volatile reference.
 */
package com.garnetia.helper.db;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.briterix.dtd.json.BaseResult;
import com.briterix.dtd.json.DetailFairyData;
import com.briterix.dtd.json.FairyQueryResult;
import com.garnetia.helper.rms.RMS;
import com.garnetia.httpx.HttpSender;
import com.garnetia.httpx.IHttpSendListener;
import com.garnetia.mode.contact.ContactItem;
import com.garnetia.mode.user.CUserData;
import com.garnetia.service.CMainService;
import com.garnetia.sms.SmsBroadcastReceiver;
import com.garnetia.util.Config;
import com.garnetia.util.MyUtil;
import com.garnetia.util.PinyingUtil;
import com.garnetia.util.Trace;
import com.garnetia.viewlistener.ILiveUserListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 当前帐号（注册、登录、精灵）与好友列表。帐号和精灵存在 RMS(Config.RMS_USERDATA)，
 * 好友存在 user/friend 表。
 */
public class UserManager {
	/**
	 * Created lazily by getInstance; the constructor starts the login thread, so creating the
	 * instance also starts network work.
	 */
	private static UserManager instance;

	// RMS_USERDATA 的记录号
	private static final int KEY_USERID = 1;
	private static final int KEY_PWD = 2;
	private static final int KEY_MOBILE = 3;
	private static final int KEY_XMPP_ACCOUNT = 4;
	private static final int KEY_XMPP_PWD = 5;
	private static final int KEY_IMCENTER = 6;
	private static final int KEY_NICKNAME = 7;
	private static final int KEY_DEVICEID = 8;
	/**
	 * Records are addressed only by these numbers, so a new key must differ from every existing
	 * one.
	 */
	private static final int KEY_FAIRYID = 10;
	private static final int KEY_FIGUREID = 11;
	private static final int KEY_GROUPTEXT = 12;
	private static final int KEY_LEVEL = 13;
	/**
	 * Flag records read with defaults: created-fairy false, finish-select true, received-all false
	 * when no record exists yet.
	 */
	private static final int KEY_CREATED_FAIRY = 20;
	private static final int KEY_FINISH_SELECT = 21;
	private static final int KEY_RECEIVED_ALL = 22;
	/**
	 * The SELECT_* records hold the account's other fairy reported by the server at login. They
	 * are kept apart from the KEY_FAIRYID, FIGUREID and GROUPTEXT records, so the local fairy is
	 * not overwritten until a choice is made.
	 */
	private static final int KEY_SELECT_FAIRYID = 30;
	private static final int KEY_SELECT_FIGUREID = 31;
	private static final int KEY_SELECT_GROUPTEXT = 32;

	/**
	 * Action for the sent-status PendingIntent of the register SMS; the receiver is registered
	 * non-exported and the intent is bound to this package.
	 */
	private static final String SMS_SENT_ACTION = "com.garnetia.REGISTER_SMS_SENT";

	private RMS rms;
	// 换列表时整体替换引用，正在遍历旧列表的线程不受影响
	private volatile List<CUserData> mUserList = new ArrayList<CUserData>();
	private ILiveUserListener mLiveUserListener;
	/**
	 * Written by the login thread and read through getProcessPercent; volatile so readers see the
	 * latest value without locking.
	 */
	private volatile int mProcessPercent;
	private volatile String mProcessInfo = "";
	// 注册短信的发送结果：0 等待，1 成功，2 失败
	private final Object smsLock = new Object();
	/**
	 * Read and written only while holding smsLock, so it needs no volatile.
	 */
	private int smsState;
	/**
	 * Set only by login() on the background thread; nothing here clears it, so once true
	 * loginAndSync stops retrying.
	 */
	private boolean mRegisterSmsFailed;

	/**
	 * Synchronized so the constructor runs once even when several threads ask first.
	 */
	public static synchronized UserManager getInstance() {
		if (instance == null) {
			instance = new UserManager();
		}
		return instance;
	}

	/**
	 * Needs the service running: appContext comes from CMainService.getInstance(), and a null
	 * service there throws NullPointerException.
	 */
	private UserManager() {
		rms = new RMS(CMainService.getInstance().appContext, Config.RMS_USERDATA);
		CUserData u = CUserData.getSingleUser();
		// 先设 XMPP 帐号（它会改 userid），再设 userid
		u.setXMPPAccount(rms.getStringofRMS(KEY_XMPP_ACCOUNT, ""));
		u.setUserID(rms.getStringofRMS(KEY_USERID));
		u.setUserPassword(rms.getStringofRMS(KEY_PWD));
		u.setMobile(rms.getStringofRMS(KEY_MOBILE));
		u.setXMPPPassword(rms.getStringofRMS(KEY_XMPP_PWD));
		u.setNickName(rms.getStringofRMS(KEY_NICKNAME));
		CUserData.imCenter = rms.getStringofRMS(KEY_IMCENTER);
		u.setFairyId(rms.getStringofRMS(KEY_FAIRYID));
		u.setFairyFigureID(rms.getIntofRMS(KEY_FIGUREID));
		u.setFairyGroup(rms.getStringofRMS(KEY_GROUPTEXT));
		u.setLevel(rms.getIntofRMS(KEY_LEVEL));
		// Until one complete friend download has been recorded, the list stays empty.
		if (isReceivedOnceAllData()) {
			readLiveUserByLeftJoin();
			sortUserList();
		}
		// Daemon thread, so it does not keep the process alive and the caller is not blocked by
		// network work.
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				loginAndSync();
			}
		}, "UserManager");
		t.setDaemon(true);
		t.start();
	}

	/**
	 * 后台：注册登录，再做通讯录同步；网络失败每分钟重试。注册短信发不出去就不再重发。
	 */
	private void loginAndSync() {
		// Contact sync starts only after login succeeds. An interruption or any exception ends the
		// thread with just a log line and no further retry.
		try {
			while (!login()) {
				// Another login() would send the register SMS again, so the loop stops instead of
				// retrying.
				if (mRegisterSmsFailed)
					return;
				Thread.sleep(60000);
			}
			while (!LocalContactManager.getInstance().syncContact()) {
				Thread.sleep(60000);
			}
		} catch (Exception e) {
			Trace.e("UserManager", "loginAndSync " + e);
		}
	}

	/********************** 注册与登录 **********************/

	/**
	 * 没有帐号时先发注册短信再注册，然后登录。
	 * @return 登录成功
	 */
	private boolean login() {
		Context ctx = CMainService.getInstance().appContext;
		CUserData u = CUserData.getSingleUser();
		// 设备号第一次算出后保存，以后登录用同一个
		String deviceId = rms.getStringofRMS(KEY_DEVICEID, "");
		// The device id is computed once and stored, so later logins and a retried registration
		// send the same value.
		if (TextUtils.isEmpty(deviceId)) {
			deviceId = MyUtil.getDeviceId(ctx);
			rms.addRecord(KEY_DEVICEID, deviceId);
		}
		Reply r;
		// Registration runs only when the stored user id or password is empty; otherwise login
		// goes straight through with the stored credentials.
		if (TextUtils.isEmpty(u.getUserID()) || TextUtils.isEmpty(u.getUserPassword())) {
			setProcess(10, "正在发送注册短信");
			// Blocks for up to about 60 seconds while waiting for the SMS result.
			if (!sendRegisterSms(ctx, deviceId)) {
				mRegisterSmsFailed = true;
				setProcess(0, "注册短信发送失败");
				return false;
			}
			setProcess(20, "正在注册");
			// May be null, for example without phone permission. Null is sent as is, and the
			// stored mobile is kept.
			String mobile = getLine1Number(ctx);
			if (mobile != null)
				u.setMobile(mobile);
			r = new Reply();
			HttpSender.registeUser(r, deviceId, mobile, UserResult.class);
			// Reply.result is set only on a success reply, so null covers both a failure reply and
			// an exception.
			if (r.result == null) {
				setProcess(0, "注册失败");
				return false;
			}
			applyResult((UserResult) r.result);
			// Saved right after registration, so a restart before login succeeds does not register
			// again.
			saveLoginUserData(u);
		}
		setProcess(30, "正在登录");
		r = new Reply();
		// An empty mobile is sent as null rather than as an empty string.
		HttpSender.loginUser(r, deviceId, TextUtils.isEmpty(u.getMobile()) ? null : u.getMobile(),
				u.getUserPassword(), MyUtil.getSimNumber(ctx), null, UserResult.class);
		if (r.result == null) {
			setProcess(0, "登录失败");
			return false;
		}
		UserResult lr = (UserResult) r.result;
		applyResult(lr);
		saveLoginUserData(u);
		checkSelectFairy(lr.fairyId);
		// Progress goes 10, 20, 30, 40 on success; each failure resets it to 0 with the reason
		// text.
		setProcess(40, "登录成功");
		return true;
	}

	/**
	 * Merges only non-empty reply fields, so a reply that omits a field keeps the current value.
	 * The XMPP account is applied before the user id, as in the constructor, so a user id in the
	 * reply takes precedence.
	 */
	private void applyResult(UserResult r) {
		CUserData u = CUserData.getSingleUser();
		if (!TextUtils.isEmpty(r.xmppAccount))
			u.setXMPPAccount(r.xmppAccount);
		if (!TextUtils.isEmpty(r.userId))
			u.setUserID(r.userId);
		if (!TextUtils.isEmpty(r.password))
			u.setUserPassword(r.password);
		if (!TextUtils.isEmpty(r.mobile))
			u.setMobile(r.mobile);
		if (!TextUtils.isEmpty(r.xmppPassword))
			u.setXMPPPassword(r.xmppPassword);
		if (!TextUtils.isEmpty(r.nickName))
			u.setNickName(r.nickName);
		if (!TextUtils.isEmpty(r.imCenter))
			CUserData.imCenter = r.imCenter;
	}

	/**
	 * 帐号在服务器上已有另一个精灵时，取回它，留给选精灵界面（SetFairyIDViewControl）选择。
	 */
	private void checkSelectFairy(String serverFairyId) {
		// Does nothing when the server has no fairy or reports the local one. Otherwise the server
		// id is stored at once. The figure, the group text and the pending-select flag are written
		// only if the detail query returns data.
		if (TextUtils.isEmpty(serverFairyId) || serverFairyId.equals(CUserData.getSingleUser().getFairyId()))
			return;
		rms.addRecord(KEY_SELECT_FAIRYID, serverFairyId);
		Reply r = new Reply();
		HttpSender.getSelectFairyData(r, FairyQueryResult.class);
		DetailFairyData d = r.result == null ? null : ((FairyQueryResult) r.result).getFairyData();
		if (d != null) {
			rms.addRecord(KEY_SELECT_FIGUREID, d.getFigureId());
			rms.addRecord(KEY_SELECT_GROUPTEXT, CUserData.getFairyGroupText(d.getDresses()));
			// A cleared flag plus a non-empty select id makes CMainService.showWindow open the
			// select screen instead of the desk window.
			setFinishSelectFairyID(false);
		}
	}

	/**
	 * Returns null for an empty number or when the call throws, for example SecurityException
	 * without phone permission.
	 */
	private static String getLine1Number(Context ctx) {
		try {
			TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
			String n = tm.getLine1Number();
			return TextUtils.isEmpty(n) ? null : n;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 给服务器的短信号码发送注册短信（内容为设备号），等待 SmsBroadcastReceiver 报告结果。
	 */
	private boolean sendRegisterSms(Context ctx, String deviceId) {
		SmsBroadcastReceiver receiver = new SmsBroadcastReceiver();
		try {
			// Not exported, so only broadcasts from this app reach it. The PendingIntent names
			// this package for the same reason.
			ctx.registerReceiver(receiver, new IntentFilter(SMS_SENT_ACTION), Context.RECEIVER_NOT_EXPORTED);
			// Request code 0 with FLAG_UPDATE_CURRENT reuses the same PendingIntent on every
			// registration attempt.
			PendingIntent sent = PendingIntent.getBroadcast(ctx, 0,
					new Intent(SMS_SENT_ACTION).setPackage(ctx.getPackageName()),
					PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
			// The state is reset and the SMS sent while holding smsLock. wait() releases the lock,
			// so a report that arrives early waits for the lock and is not lost. The wait runs in
			// 1-second steps for up to 60 seconds; a timeout leaves state 0 and returns false,
			// like a failure.
			synchronized (smsLock) {
				smsState = 0;
				SmsManager.getDefault().sendTextMessage(Config.Default_Sms_Number, null, deviceId, sent, null);
				long end = System.currentTimeMillis() + 60000;
				while (smsState == 0 && System.currentTimeMillis() < end) {
					smsLock.wait(1000);
				}
				return smsState == 1;
			}
		} catch (Exception e) {
			Trace.e("UserManager", "sendRegisterSms " + e);
			return false;
		} finally {
			try {
				// Runs on every path; an error from unregistering, such as when registerReceiver
				// itself threw, is ignored.
				ctx.unregisterReceiver(receiver);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Wakes sendRegisterSms. A call made when no send is waiting only sets the state, and the next
	 * send resets it to 0.
	 */
	public void smsSendSuccess() {
		synchronized (smsLock) {
			smsState = 1;
			smsLock.notifyAll();
		}
	}

	public void smsSendFail() {
		synchronized (smsLock) {
			smsState = 2;
			smsLock.notifyAll();
		}
	}

	/********************** 同步进度 **********************/

	void setProcess(int percent, String info) {
		mProcessPercent = percent;
		mProcessInfo = info;
		Trace.i("UserManager", percent + "% " + info);
	}

	public int getProcessPercent() {
		return mProcessPercent;
	}

	public String getProcessStatusInfo() {
		return mProcessInfo;
	}

	/********************** 标志 **********************/

	/** 是否已完整收到过一次通讯录好友数据 */
	public boolean isReceivedOnceAllData() {
		return rms.getBooleanofRMS(KEY_RECEIVED_ALL, false);
	}

	/**
	 * True makes the next construction load friends from the database.
	 */
	void setReceivedOnceAllData(boolean b) {
		rms.addRecord(KEY_RECEIVED_ALL, b);
	}

	public boolean isEmptyUser() {
		return mUserList.isEmpty();
	}

	/** 精灵是否已经出生 */
	public boolean isCreatedFairyID() {
		return rms.getBooleanofRMS(KEY_CREATED_FAIRY, false);
	}

	public void createdFairyIDOk() {
		rms.addRecord(KEY_CREATED_FAIRY, true);
	}

	/** false：帐号的旧精灵还等着在选精灵界面里选 */
	public boolean isFinishSelectFairyID() {
		// With no record the default is true, meaning no selection is pending.
		return rms.getBooleanofRMS(KEY_FINISH_SELECT, true);
	}

	public void setFinishSelectFairyID(boolean b) {
		rms.addRecord(KEY_FINISH_SELECT, b);
	}

	/********************** 精灵 **********************/

	public String getSelectFairyID() {
		return rms.getStringofRMS(KEY_SELECT_FAIRYID, "");
	}

	public int getSelectFairyFigureID() {
		return rms.getIntofRMS(KEY_SELECT_FIGUREID);
	}

	public String getSelectFairyGroupText() {
		return rms.getStringofRMS(KEY_SELECT_GROUPTEXT, "");
	}

	/**
	 * Writes into the main fairy records, not the SELECT_* ones; the constructor reads these back.
	 */
	public void saveFairyData(CUserData u) {
		rms.addRecord(KEY_FAIRYID, u.getFairyId());
		rms.addRecord(KEY_FIGUREID, u.getFairyFigureID());
		rms.addRecord(KEY_GROUPTEXT, u.getFairyGroupText());
		rms.addRecord(KEY_LEVEL, u.getLevel());
	}

	/**
	 * The user id and imCenter map null to an empty string; the other fields are passed unchanged.
	 */
	public void saveLoginUserData(CUserData u) {
		rms.addRecord(KEY_USERID, u.getUserID() == null ? "" : u.getUserID());
		rms.addRecord(KEY_PWD, u.getUserPassword());
		rms.addRecord(KEY_MOBILE, u.getMobile());
		rms.addRecord(KEY_XMPP_ACCOUNT, u.getXMPPAccount());
		rms.addRecord(KEY_XMPP_PWD, u.getXMPPPassword());
		rms.addRecord(KEY_NICKNAME, u.getNickName());
		rms.addRecord(KEY_IMCENTER, CUserData.imCenter == null ? "" : CUserData.imCenter);
	}

	/********************** 好友列表 **********************/

	public void setILiveUserListener(ILiveUserListener l) {
		mLiveUserListener = l;
	}

	/** 读出 friend.type=1 的好友 */
	public synchronized void readLiveUserByLeftJoin() {
		// Replaces the list without sorting or notifying; the constructor calls sortUserList right
		// after.
		mUserList = new CUserTable().getUserLeftJoinLiveFriendList();
	}

	/** 按名字的拼音排序，通知界面 */
	public synchronized void sortUserList() {
		// Works on a copy and swaps it in at the end, so threads iterating the old list are
		// unaffected. Each entry first gets a display name from checkUserName, then its
		// upper-cased pinyin as the sort key. Null pinyin becomes an empty string, so compareTo
		// never sees null.
		List<CUserData> list = new ArrayList<CUserData>(mUserList);
		for (CUserData u : list) {
			checkUserName(u);
			String py = PinyingUtil.stringToPinyin(u.getNickName());
			u.setAlphaNickNames(py == null ? "" : py.toUpperCase());
		}
		PinyingUtil.onDestroy();
		// Plain String order on upper-case pinyin; for example, keys "LI" and "WANG" put L before
		// W.
		Collections.sort(list, new Comparator<CUserData>() {
			@Override
			public int compare(CUserData a, CUserData b) {
				return a.getAlphaNickNames().compareTo(b.getAlphaNickNames());
			}
		});
		mUserList = list;
		// The listener is read once into a local, so a concurrent setILiveUserListener cannot null
		// it between the check and the call.
		ILiveUserListener l = mLiveUserListener;
		if (l != null)
			l.onLiveUserSortChanged();
	}

	/**
	 * Writers here never modify a published list in place, so the returned list stays a fixed
	 * snapshot.
	 */
	public List<CUserData> getUserList() {
		return mUserList;
	}

	/**
	 * Linear scan by user id; a null id or no match returns null.
	 */
	public CUserData getUser(String userId) {
		if (userId != null) {
			for (CUserData u : mUserList) {
				if (userId.equals(u.getUserID()))
					return u;
			}
		}
		return null;
	}

	/**
	 * The reference is read once, so the bounds check and get() use the same list.
	 */
	public CUserData getUser(int index) {
		List<CUserData> list = mUserList;
		return index >= 0 && index < list.size() ? list.get(index) : null;
	}

	/**
	 * Uses equals via indexOf and returns -1 when absent; the index is valid only for the current
	 * snapshot.
	 */
	public int getIndex(CUserData u) {
		return mUserList.indexOf(u);
	}

	public boolean containUser(String userId) {
		return getUser(userId) != null;
	}

	public synchronized void addUser(CUserData u) {
		// Ignores null and already-present ids. Holding the monitor keeps two concurrent adders
		// from both passing the check. The new user is appended unsorted; sortUserList reorders.
		if (u != null && !containUser(u.getUserID())) {
			List<CUserData> list = new ArrayList<CUserData>(mUserList);
			list.add(u);
			mUserList = list;
		}
	}

	/** 没有昵称时用通讯录里的名字，再没有就用手机号 */
	public void checkUserName(CUserData u) {
		if (!TextUtils.isEmpty(u.getNickName()))
			return;
		String name = u.getContactName();
		if (TextUtils.isEmpty(name)) {
			ContactItem c = new CContactTable().getContatItemByUserid(u.getUserID(), false);
			if (c != null)
				name = c.getName();
		}
		// When both the contact name and the lookup are empty, the mobile is used, even if it is
		// empty too.
		u.setNickName(TextUtils.isEmpty(name) ? u.getMobile() : name);
	}

	/********************** 服务器应答 **********************/

	/** HttpSender 同步回调，只留下成功的结果 */
	static class Reply implements IHttpSendListener {
		/**
		 * Stays null on failure or exception. Each request uses a fresh Reply, so an earlier
		 * result is never reused.
		 */
		BaseResult result;

		@Override
		public void receiveSuccessResult(BaseResult object) {
			result = object;
		}

		@Override
		public void receiveFailResult(BaseResult object) {
			Trace.e("UserManager", "fail result " + object);
		}

		@Override
		public void receiveException(Exception e) {
			Trace.e("UserManager", "exception " + e);
		}
	}

	/** 注册(/fums/user/msgreg)和登录(/fums/user/login)的应答 */
	static class UserResult extends BaseResult {
		private static final long serialVersionUID = 1L;
		/**
		 * No setters are declared; the enclosing class reads these private fields directly, which
		 * Java allows for nested classes.
		 */
		private String userId;
		private String password;
		private String mobile;
		private String nickName;
		private String xmppAccount;
		private String xmppPassword;
		private String imCenter;
		private String fairyId;
	}
}
