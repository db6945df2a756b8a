/*
 * Reads and writes contact rows in two SQLite tables, mycontact and tmpcontact, with the isTmp
 * flag on each method choosing tmpcontact when true. Every statement is built as text with
 * String.format, with string values passed through escapeSql, and runs on the one database handle
 * taken from DBManager. Reads map each row into a ContactItem through setItemValue. Single-row
 * writes catch their own exceptions and report by return value, and addContactList and
 * updateLocalContactList wrap those writes in one transaction. insertContact first deletes any row
 * with the same mobile, so inserting one mobile twice leaves one row.
 */
package com.garnetia.helper.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.garnetia.mode.contact.ContactItem;
import com.garnetia.util.Trace;

import java.util.ArrayList;
import java.util.HashMap;

public class CContactTable implements SQL {
	/**
	 * Shared by every query and write in this class; replaced by checkDataBaseStatus.
	 */
	private SQLiteDatabase mDatabase;

	public CContactTable() {
		mDatabase = DBManager.getInstance().open();
	}

	public void checkDataBaseStatus() {
		// Fetches the handle again from DBManager, so later calls use whatever open() now returns.
		mDatabase = DBManager.getInstance().open();
	}

	/**
	 * 转义SQL字符串中的单引号
	 */
	private static String escapeSql(String value) {
		if (value == null) {
			return null;
		}
		// Doubling each quote keeps the value inside its quoted literal, so O'Neil is written as
		// 'O''Neil'. A null passes through, and String.format then writes the text null.
		return value.replace("'", "''");
	}

	public int countContact(boolean isTmp) {
		int count = 0;
		Cursor cursor = null;
		try {
			String exestr;

			if (isTmp) {
				exestr = "SELECT count(userid) AS total FROM tmpcontact";
			} else {
				exestr = "SELECT count(userid) AS total FROM mycontact";
			}
			Trace.i("SQL", exestr);
			cursor = mDatabase.rawQuery(exestr, null);
			cursor.moveToFirst();
			// Reads the single aggregate row. On any exception count stays 0, so 0 means either an
			// empty table or a failed query.
			count = cursor.getInt(cursor.getColumnIndex("total"));
			Trace.i("SQL", "count=" + count + "," + cursor.getCount());
		} catch (Exception e) {
			Trace.d("SQL ", "countUser exception:" + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return count;
	}

	/**
	 * 获得通讯录数据，按userid去重
	 */
	public HashMap<String, ContactItem> getContactHashList(boolean isTmp) {
		HashMap<String, ContactItem> contactls = new HashMap<String, ContactItem>();
		Cursor cursor = null;
		try {
			String exestr;
			if (isTmp) {
				exestr = "SELECT * FROM tmpcontact ";
			} else {
				exestr = "SELECT * FROM mycontact ";
			}
			Trace.i("SQL", exestr);
			cursor = mDatabase.rawQuery(exestr, null);
			while (cursor.moveToNext()) {
				ContactItem item = new ContactItem();
				setItemValue(item, cursor, isTmp);
				// Keeps the first row read for each userid and drops later ones. The query has no
				// ORDER BY, so which duplicate wins follows the cursor's order. On an exception
				// the rows mapped so far are still returned.
				if (!contactls.containsKey(item.getUserId())) {
					contactls.put(item.getUserId(), item);
				}

			}

		} catch (Exception e) {
			Trace.d("SQL", "getContactHashList exception " + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return contactls;
	}

	/**
	 * 按手机号获得通讯录数据
	 */
	public ContactItem getContatItemByMobile(String mobile, boolean isTmp) {
		Cursor cursor = null;
		try {
			if (TextUtils.isEmpty(mobile)) {
				// Null or empty input returns null before any query; null is also returned when no
				// row matches or the query fails.
				return null;
			} else {
				String exestr;
				if (isTmp) {
					exestr = "SELECT * FROM tmpcontact WHERE mobile='%1$s'";
				} else {
					exestr = "SELECT * FROM mycontact WHERE mobile='%1$s'";
				}
				exestr = String.format(exestr, escapeSql(mobile));
				Trace.i("SQL", exestr);
				cursor = mDatabase.rawQuery(exestr, null);
				// If several rows share this mobile, only the first one the cursor returns is
				// mapped.
				cursor.moveToFirst();
				if (!cursor.isAfterLast()) {
					ContactItem item = new ContactItem();
					setItemValue(item, cursor, isTmp);
					return item;
				} else {
					Trace.e("SQL", "getContatItem 记录不存在: " + mobile);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			Trace.d("SQL", "getContatItem exception " + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	/**
	 * 按userid获得通讯录数据
	 */
	public ContactItem getContatItemByUserid(String userid, boolean isTmp) {
		Cursor cursor = null;
		try {
			if (TextUtils.isEmpty(userid)) {
				return null;
			} else {
				String exestr;
				if (isTmp) {
					exestr = "SELECT * FROM tmpcontact WHERE userid='%1$s'";
				} else {
					exestr = "SELECT * FROM mycontact WHERE userid='%1$s'";
				}
				exestr = String.format(exestr, escapeSql(userid));
				Trace.i("SQL", exestr);
				cursor = mDatabase.rawQuery(exestr, null);
				// As in the mobile lookup, only the first matching row is returned.
				cursor.moveToFirst();
				if (!cursor.isAfterLast()) {
					ContactItem item = new ContactItem();
					setItemValue(item, cursor, isTmp);
					return item;
				} else {
					Trace.e("SQL", "getContatItem 记录不存在: " + userid);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			Trace.d("SQL", "getContatItem exception " + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	private void setItemValue(ContactItem item, Cursor cursor, boolean isTmp) {
		item.setID(cursor.getInt(cursor.getColumnIndex("ID")));
		item.setContactID(cursor.getLong(cursor.getColumnIndex("contactid")));
		item.setMobile(cursor.getString(cursor.getColumnIndex("mobile")));
		item.setName(cursor.getString(cursor.getColumnIndex("name")));
		item.setFlag(cursor.getInt(cursor.getColumnIndex("flag")));
		item.setUserId(cursor.getString(cursor.getColumnIndex("userid")));
		// oldmobile is read only for tmpcontact rows; only the tmpcontact insert in insertContact
		// writes that column.
		if (isTmp) {
			item.setOldMobile(cursor.getString(cursor.getColumnIndex("oldmobile")));
		}
	}
	
	public boolean getPhoneTemp(String phone){
		Cursor cursor = null;
		boolean flag = false;
		try {
			// True only when tmpcontact holds a row with this mobile whose flag is 0 or 3; false
			// when none matches or the query throws.
			String exestr = String.format("Select ID from tmpcontact where mobile  = '%1$s' and (flag=0 or flag = 3)",
					escapeSql(phone));
			Trace.i("SQL", exestr);
			cursor = mDatabase.rawQuery(exestr, null);
			cursor.moveToFirst();
			if (!cursor.isAfterLast()) {
				flag=true;
			}else {
				flag=false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Trace.d("SQL", "getContactList " + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return flag;
	}

	/**
	 * 获得通讯录数据，出错时返回null
	 */
	public ArrayList<ContactItem> getContactList(boolean isTmp) {
		ArrayList<ContactItem> contactls = new ArrayList<ContactItem>();
		Cursor cursor = null;
		try {
			String exestr;
			if (isTmp) {
				exestr = "SELECT * FROM tmpcontact ";
			} else {
				exestr = "SELECT * FROM mycontact ";
			}
			Trace.i("SQL", exestr);
			cursor = mDatabase.rawQuery(exestr, null);
			while (cursor.moveToNext()) {
				ContactItem item = new ContactItem();
				setItemValue(item, cursor, isTmp);
				contactls.add(item);
			}

		} catch (Exception e) {
			e.printStackTrace();
			// Unlike getContactHashList, a failure returns null rather than a partial result, so
			// callers must tell null apart from an empty list.
			contactls = null;
			Trace.d("SQL", "getContactList " + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return contactls;
	}

	/**
	 * 添加通讯录
	 */
	public synchronized boolean addContactList(ArrayList<ContactItem> catalogs,
			boolean isTmp) {
		boolean ok = false;
		try {
			// Replaces the whole table by deleting all rows and re-inserting the items in one
			// transaction. deleteAllContact and insertContact catch their own exceptions and their
			// results are not checked, so a failed row still commits. Only an exception escaping
			// here, such as from a null list, reaches endTransaction without
			// setTransactionSuccessful and rolls back. insertContact skips items with an empty
			// mobile, and two items with the same mobile leave only the later one.
			mDatabase.beginTransaction();

			// delete all old result
			deleteAllContact(isTmp);

			// insert new result
			for (ContactItem item : catalogs) {
				insertContact(item, isTmp);
			}
			// setTransactionSuccessful 当且仅当所有操作没有异常的时候才会提交事务，否则回滚
			mDatabase.setTransactionSuccessful();
			ok = true;
		} catch (Exception e) {
			ok = false;
			e.printStackTrace();
			Trace.d("SQL", "addContactList exception " + e.getMessage());
		} finally {
			mDatabase.endTransaction();
		}
		return ok;
	}
	
	public synchronized boolean updateLocalContactList(ArrayList<ContactItem> c) {
		boolean ok = false;
		try {
			mDatabase.beginTransaction();

			// update userid by mobile
			for (ContactItem item : c) {
				// Sets userid on every mycontact row with this mobile. Items without a mobile are
				// skipped, and if two items share a mobile the later item's userid is the one
				// left.
				if (!TextUtils.isEmpty(item.getMobile())) {
					String exestr = String.format("UPDATE mycontact set userid='%1$s' WHERE mobile='%2$s'",
							escapeSql(item.getUserId()), escapeSql(item.getMobile()));
					Trace.i("SQL", exestr);
					mDatabase.execSQL(exestr);
				}
			}
			// setTransactionSuccessful 当且仅当所有操作没有异常的时候才会提交事务，否则回滚
			mDatabase.setTransactionSuccessful();
			ok = true;
		} catch (Exception e) {
			ok = false;
			e.printStackTrace();
			Trace.e("SQL", "updateLocalContactList exception " + e.getMessage());
		} finally {
			mDatabase.endTransaction();
		}
		return ok;
	}


	/**
	 * 插入通讯录数据
	 */
	public synchronized boolean insertContact(ContactItem result, boolean isTmp) {
		boolean ok = false;
		// A null item or an empty mobile is rejected before the database is touched.
		if (result == null || TextUtils.isEmpty(result.getMobile())) {
			// 异常信息，直接返回false
			return false;
		}
		try {

			// 首先删除该手机号的旧记录
			ok = deleteCatalogByMobile(result.getMobile(),isTmp);

			String exestr;
			if (isTmp) {
				// Only tmpcontact rows take oldmobile and flag from the item.
				exestr = String.format("INSERT INTO tmpcontact (contactid,name,mobile,oldmobile,flag) values('%1$s','%2$s','%3$s','%4$s','%5$d') ",
						result.getContactID(), escapeSql(result.getName()), escapeSql(result.getMobile()),
						escapeSql(result.getOldMobile()), result.getFlag());
			} else {
				// The mycontact insert writes no userid; updateLocalContactList fills it later by
				// matching on mobile.
				exestr = String.format("INSERT INTO mycontact (contactid,name,mobile) values('%1$s','%2$s','%3$s') ",
						result.getContactID(), escapeSql(result.getName()), escapeSql(result.getMobile()));
			}
			Trace.i("SQL", exestr);
			mDatabase.execSQL(exestr);
			ok = true;
		} catch (Exception e) {
			ok = false;
			Log.d("SQL", "insertContact exception " + e.getMessage());
		}
		return ok;
	}
	public synchronized void updateContactMobile(String mobile,String oldmobile,boolean isTmp){
		try {
			String exestr ;
			if(isTmp){
				exestr = String.format("UPDATE tmpcontact set mobile='%1$s' WHERE mobile='%2$s'",
						escapeSql(mobile),escapeSql(oldmobile));
			}else{
				exestr = String.format("UPDATE mycontact set mobile='%1$s' WHERE mobile='%2$s'",
						escapeSql(mobile),escapeSql(oldmobile));
			}
			Trace.i("SQL", exestr);
			// Renames every row holding oldmobile. Errors are only logged and no result is
			// returned.
			mDatabase.execSQL(exestr);
		} catch (Exception e) {
			Trace.e("SQL", "updateContactMobile exception " + e.getMessage());
		}
	}
	public boolean editContact(ContactItem item,String phone,boolean isTemp){
		boolean ok = false;
		String sql;
		try {
			if(isTemp){
				sql = "UPDATE tmpcontact set contactid='%1$s',name='%2$s',mobile='%3$s' WHERE mobile='%4$s'";
			}else{
				sql = "UPDATE mycontact set contactid='%1$s',name='%2$s',mobile='%3$s' WHERE mobile='%4$s'";
			}
			// Rewrites contactid, name and mobile on every row whose mobile equals phone; userid,
			// flag and oldmobile are left as they were.
			String exestr = String.format(sql,item.getContactID(),escapeSql(item.getName()),
					escapeSql(item.getMobile()),escapeSql(phone));
			Trace.i("SQL", exestr);
			mDatabase.execSQL(exestr);
			ok = true;
		} catch (Exception e) {
			Trace.e("SQL", "editContact exception " + e.getMessage());
		}
		return ok;
	}

	/**
	 * 删除手机号码 mobile 为要删除的手机号
	 * 
	 * @param mobile
	 */
	public synchronized boolean deleteCatalogByMobile(String mobile,boolean isTmp) {
		boolean retValue = false;
		if (mobile == null || TextUtils.isEmpty(mobile)) {
			return retValue;
		}

		try {
			String exestr;
			if (isTmp) {
				exestr = String.format("DELETE FROM tmpcontact WHERE mobile = '%1$s'", escapeSql(mobile));
			} else {
				exestr = String.format("DELETE FROM mycontact WHERE mobile = '%1$s'", escapeSql(mobile));
			}
			Trace.i("SQL", exestr);
			// Returns true once the statement runs, even if no row had this mobile.
			mDatabase.execSQL(exestr);
			retValue = true;

		} catch (Exception e) {
			retValue = false;
			Trace.e("SQL", "deleteCatalogByMobile exception " + e.getMessage());
		}
		return retValue;
	}

	/**
	 * 按contactid删除通讯录记录
	 * 
	 * @param contactid
	 */
	public boolean deleteCatalogByID(int contactid, boolean isTmp) {
		boolean retValue = false;

		try {
			String exestr;
			if (isTmp) {
				exestr = String.format("DELETE FROM tmpcontact WHERE contactid = '%1$s'", contactid);
			} else {
				exestr = String.format("DELETE FROM mycontact WHERE contactid = '%1$s'", contactid);
			}
			Trace.i("SQL", exestr);
			// True means the statement ran, not that a row was removed.
			mDatabase.execSQL(exestr);
			retValue = true;

		} catch (Exception e) {
			retValue = false;
			Trace.e("SQL", "deleteCatalogByID exception " + e.getMessage());
		}
		return retValue;
	}

	/**
	 * 删除所有通讯录数据
	 */
	public boolean deleteAllContact(boolean isTmp) {
		boolean retValue = false;
		try {
			String exestr;
			if (isTmp) {
				exestr = "DELETE FROM tmpcontact";
			} else {
				exestr = "DELETE FROM mycontact";
			}
			Trace.i("SQL", exestr);
			// addContactList calls this inside its transaction; called on its own, it runs outside
			// any transaction.
			mDatabase.execSQL(exestr);
			retValue = true;
		} catch (Exception e) {
			retValue = false;
			Trace.e("SQL", "deleteAllContact exception " + e.getMessage());
		}
		return retValue;
	}
}
