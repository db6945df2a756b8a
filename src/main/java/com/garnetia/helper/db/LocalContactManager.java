/*
 * Syncs contacts and fairies with the server through blocking HttpSender calls, treating a null
 * r.result as failure. syncContact is the full pass: it uploads the user's own fairy and
 * footprints, diffs and uploads the phone book, stores the contacts' fairies in the user table,
 * then polls the friend-relation check. The pending-fairy flag is kept in the RMS store, so a
 * failed upload is retried on the next sync. The first getInstance call needs
 * CMainService.getInstance() to be non-null.
 */
package com.garnetia.helper.db;

import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;

import com.briterix.dtd.json.BaseResult;
import com.briterix.dtd.json.ContactFairyData;
import com.briterix.dtd.json.ContactQueryResult;
import com.briterix.dtd.json.FairyPostResult;
import com.briterix.dtd.json.RelationVerifyResult;
import com.briterix.dtd.json.footprint.AddFootprintResult;
import com.briterix.dtd.json.footprint.FootprintData;
import com.garnetia.helper.rms.RMS;
import com.garnetia.httpx.HttpSender;
import com.garnetia.mode.contact.ContactItem;
import com.garnetia.mode.user.CUserData;
import com.garnetia.service.CMainService;
import com.garnetia.service.CSmackService;
import com.garnetia.util.Config;
import com.garnetia.util.Trace;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * 通讯录同步：上传手机联系人的增删改，取回联系人的精灵，验证好友关系；
 * 以及自己精灵和足迹的上传。待上传标志存在 RMS(Config.RMS_CONTACT)。
 */
public class LocalContactManager {
	private static LocalContactManager instance;

	/**
	 * RMS key of the boolean flag that says the user's own fairy still needs uploading.
	 */
	private static final int KEY_NEED_UPLOAD_FAIRY = 1;

	private RMS rms;

	/**
	 * Synchronized so that concurrent first calls build only one instance.
	 */
	public static synchronized LocalContactManager getInstance() {
		if (instance == null) {
			instance = new LocalContactManager();
		}
		return instance;
	}

	private LocalContactManager() {
		// Throws NullPointerException if CMainService.getInstance() is null, because the context
		// is taken from the service.
		rms = new RMS(CMainService.getInstance().appContext, Config.RMS_CONTACT);
	}

	/**
	 * 精灵出生后置 true。旧精灵还没选定时不上传，等选精灵界面调用 uploadFairyData。
	 */
	public void setNeedUploadFairyData(boolean b) {
		// The flag is stored first, so it survives even when no upload starts now; an upload
		// begins at once only if b is true and a fairy has already been chosen.
		rms.addRecord(KEY_NEED_UPLOAD_FAIRY, b);
		if (b && UserManager.getInstance().isFinishSelectFairyID()) {
			startUploadFairy();
		}
	}

	/** 上传自己的精灵（后台线程）；没成功就留到下次同步 */
	public void uploadFairyData() {
		// Setting the flag here means uploadFairy() cannot return early, even if an earlier upload
		// had already cleared it.
		rms.addRecord(KEY_NEED_UPLOAD_FAIRY, true);
		startUploadFairy();
	}

	private void startUploadFairy() {
		// Runs on a new thread because both uploads block on the network. The fairy goes first
		// because uploadFootprint does nothing until the user has a fairy id, which uploadFairy
		// may set.
		new Thread(new Runnable() {
			@Override
			public void run() {
				uploadFairy();
				uploadFootprint();
			}
		}).start();
	}

	/**
	 * Synchronized on the instance, like uploadFootprint and syncContact, so the background thread
	 * and a running sync never upload at the same time.
	 */
	private synchronized void uploadFairy() {
		if (!rms.getBooleanofRMS(KEY_NEED_UPLOAD_FAIRY, false))
			return;
		UserManager.Reply r = new UserManager.Reply();
		HttpSender.uploadFairyData(r, FairyPostResult.class);
		// Only a non-null result clears the flag; after a failure it stays true, and the next sync
		// tries again.
		if (r.result != null) {
			CUserData u = CUserData.getSingleUser();
			String id = ((FairyPostResult) r.result).getFairyId();
			// An empty id from the server leaves the existing fairy id in place.
			if (!TextUtils.isEmpty(id))
				u.setFairyId(id);
			UserManager.getInstance().saveFairyData(u);
			rms.addRecord(KEY_NEED_UPLOAD_FAIRY, false);
		}
	}

	/** 上传本地未上传的足迹（状态 0→2，成功后 2→1） */
	public synchronized void uploadFootprint() {
		if (TextUtils.isEmpty(CUserData.getSingleUser().getFairyId()))
			return;
		CFootprintDataTable t = new CFootprintDataTable();
		List<FootprintData> list = t.getUploadRecoard();
		// Nothing is sent if there are no pending rows or if marking them as uploading fails.
		if (list.size() > 0 && t.setUploadRecoardStatus()) {
			UserManager.Reply r = new UserManager.Reply();
			HttpSender.uploadSpriteRecord(r, list, AddFootprintResult.class);
			if (r.result != null)
				t.updateRecordDate();
		}
	}

	/**
	 * 登录后的同步（UserManager 的后台线程调用）。成功后 isReceivedOnceAllData 为 true，
	 * 好友列表重新读出并排序。
	 */
	synchronized boolean syncContact() {
		UserManager um = UserManager.getInstance();
		// The fairy upload waits until a fairy has been chosen. Footprints are always tried, and
		// uploadFootprint returns early by itself when there is no fairy id.
		if (um.isFinishSelectFairyID())
			uploadFairy();
		uploadFootprint();

		um.setProcess(50, "正在上传通讯录");
		ArrayList<ContactItem> phone = readPhoneContacts();
		// A null phone list skips the upload step instead of failing the sync; phone then stays
		// null when it is passed to saveContactFairies.
		if (phone != null && !uploadContact(phone)) {
			um.setProcess(50, "上传通讯录失败");
			return false;
		}

		um.setProcess(70, "正在获取好友精灵");
		UserManager.Reply r = new UserManager.Reply();
		HttpSender.getFairyDataOfContact(r, ContactQueryResult.class);
		// The rest of the sync depends on the server's fairy list, so a failure here ends the sync
		// with false and leaves isReceivedOnceAllData unchanged.
		if (r.result == null) {
			um.setProcess(70, "获取好友精灵失败");
			return false;
		}
		saveContactFairies(((ContactQueryResult) r.result).getFairyData(), phone);

		um.setProcess(85, "正在验证好友关系");
		if (!verifyRelation()) {
			um.setProcess(85, "好友关系验证失败");
			return false;
		}
		// Set only after every step has succeeded; each early return leaves it as it was.
		um.setReceivedOnceAllData(true);
		um.readLiveUserByLeftJoin();
		um.sortUserList();
		um.setProcess(100, "同步完成");
		return true;
	}

	/** 读手机联系人，号码去重。读不到（无权限等）返回 null */
	private ArrayList<ContactItem> readPhoneContacts() {
		Cursor c = null;
		try {
			// Asks only for the contact id, display name and number, which are read below by
			// column index 0, 1 and 2.
			c = CMainService.getInstance().appContext.getContentResolver().query(Phone.CONTENT_URI,
					new String[] { Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER }, null, null, null);
			if (c == null)
				return null;
			ArrayList<ContactItem> list = new ArrayList<ContactItem>();
			HashSet<String> seen = new HashSet<String>();
			while (c.moveToNext()) {
				String mobile = toMobile(c.getString(2));
				// Numbers are compared after normalising, so the same number written with spaces
				// and again with a +86 prefix counts once; the first row's contact id and name
				// win.
				if (TextUtils.isEmpty(mobile) || !seen.add(mobile))
					continue;
				ContactItem item = new ContactItem();
				item.setContactID(c.getLong(0));
				item.setName(c.getString(1));
				item.setMobile(mobile);
				list.add(item);
			}
			return list;
		} catch (Exception e) {
			Trace.e("LocalContactManager", "readPhoneContacts " + e);
			return null;
		} finally {
			if (c != null)
				c.close();
		}
	}

	/** 去掉空格、横线和 +86 */
	private static String toMobile(String number) {
		if (number == null)
			return null;
		// Keeps only digits and '+', and strips a leading +86 only. For example, "+86 138-0000"
		// becomes "+861380000" and then "1380000". A number with nothing left returns an empty
		// string, which the caller skips.
		String m = number.replaceAll("[^0-9+]", "");
		return m.startsWith("+86") ? m.substring(3) : m;
	}

	/**
	 * 和上次上传的通讯录(mycontact)比较，标出增、改、删，存入 tmpcontact，上传有变化的；
	 * 成功后 mycontact 换成手机当前的通讯录。
	 */
	private boolean uploadContact(ArrayList<ContactItem> phone) {
		CContactTable table = new CContactTable();
		// getContactList(false) reads the book stored after the last successful upload; if it
		// returns null, the sync fails.
		ArrayList<ContactItem> old = table.getContactList(false);
		if (old == null)
			return false;
		HashMap<String, ContactItem> oldByMobile = new HashMap<String, ContactItem>();
		// If the stored list holds a number twice, the later entry replaces the earlier one in the
		// map.
		for (ContactItem o : old)
			oldByMobile.put(o.getMobile(), o);
		ArrayList<ContactItem> all = new ArrayList<ContactItem>();
		for (ContactItem p : phone) {
			// Each number found on the phone is removed from the map, so whatever remains
			// afterwards is an old number no longer on the phone.
			ContactItem o = oldByMobile.remove(p.getMobile());
			if (o == null) {
				p.setFlag(ContactItem.FLAG_ADDED);
			} else {
				// A number that was there before is marked NORMAL if its name is unchanged and
				// EDITED if not; its old mobile is the same number.
				p.setFlag(o.getName().equals(p.getName()) ? ContactItem.FLAG_NORMAL : ContactItem.FLAG_EDITED);
				p.setOldMobile(p.getMobile());
			}
			all.add(p);
		}
		// 同一联系人换了号码：新号码记为修改，带上旧号码
		for (ContactItem p : all) {
			// Second pass: a newly added number is matched against leftover old numbers by contact
			// id. For example, if contact id 7 had number A and now has number B, then B becomes
			// EDITED with old mobile A, and A is not reported as deleted.
			if (p.getFlag() != ContactItem.FLAG_ADDED)
				continue;
			for (Iterator<ContactItem> it = oldByMobile.values().iterator(); it.hasNext();) {
				ContactItem o = it.next();
				if (o.getContactID() == p.getContactID()) {
					p.setFlag(ContactItem.FLAG_EDITED);
					p.setOldMobile(o.getMobile());
					// Removing the matched entry keeps it from also being flagged as deleted below
					// and from matching a second new number.
					it.remove();
					break;
				}
			}
		}
		// Whatever is still left was dropped from the phone book and is sent as DELETED.
		for (ContactItem o : oldByMobile.values()) {
			o.setFlag(ContactItem.FLAG_DELETED);
			all.add(o);
		}
		// The flagged list is written to the temporary table before the upload.
		table.addContactList(all, true);

		ArrayList<ContactItem> changed = new ArrayList<ContactItem>();
		for (ContactItem i : all) {
			if (i.getFlag() != ContactItem.FLAG_NORMAL)
				changed.add(i);
		}
		// With no changes the request is skipped, but the stored book is still rewritten below.
		if (changed.size() > 0) {
			UserManager.Reply r = new UserManager.Reply();
			HttpSender.uploadContact(r, changed, BaseResult.class);
			if (r.result == null)
				return false;
		}
		// The stored book becomes the phone's current list only after a successful upload, so
		// after a failure the same changes are diffed again next time.
		return table.addContactList(phone, false);
	}

	/** 联系人的精灵存为好友(type=1)，并把 userid 写回 mycontact */
	private void saveContactFairies(List<ContactFairyData> fairies, ArrayList<ContactItem> phone) {
		// Maps each number to the contact name on the phone; the map stays empty when the phone
		// list is null, so those names come out null.
		HashMap<String, String> names = new HashMap<String, String>();
		if (phone != null) {
			for (ContactItem p : phone)
				names.put(p.getMobile(), p.getName());
		}
		ArrayList<CUserData> users = new ArrayList<CUserData>();
		ArrayList<ContactItem> items = new ArrayList<ContactItem>();
		String me = CUserData.getSingleUser().getUserID();
		if (fairies != null) {
			for (ContactFairyData f : fairies) {
				// Entries without a user id, and the user's own entry, are skipped.
				if (TextUtils.isEmpty(f.getUserId()) || f.getUserId().equals(me))
					continue;
				CUserData u = new CUserData();
				// The XMPP account is built from the user id and CSmackService's server name.
				u.setXMPPAccount(f.getUserId() + "@" + CSmackService.mServerName);
				u.setUserID(f.getUserId());
				u.setMobile(f.getMobile());
				u.setContactName(names.get(f.getMobile()));
				u.setFairyId(f.getFairyId());
				u.setFairyFigureID(f.getFigureId());
				u.setFairyGroup(f.getDresses());
				u.setLevel(f.getLevel());
				u.setType(1);
				users.add(u);
				ContactItem c = new ContactItem();
				c.setMobile(f.getMobile());
				c.setUserId(f.getUserId());
				items.add(c);
			}
		}
		// Both tables are written even when the lists are empty, for example when the server
		// returned no fairies.
		new CUserTable().addUserAndFriendList(users);
		new CContactTable().updateLocalContactList(items);
	}

	/** 服务器建好 XMPP 好友关系前多问几次 */
	private boolean verifyRelation() {
		// Up to five checks with a two-second sleep after each failed one, including the last, so
		// up to 10 s of sleeping before giving up.
		for (int i = 0; i < 5; i++) {
			UserManager.Reply r = new UserManager.Reply();
			HttpSender.xmppRelationVerify(r, RelationVerifyResult.class);
			if (r.result != null && ((RelationVerifyResult) r.result).isRelationSynched())
				return true;
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return false;
	}
}
