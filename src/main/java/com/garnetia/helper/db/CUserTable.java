/*
 * Reads and writes the SQLite user table through the mDatabase handle inherited from CFriendTable,
 * and pairs it with that class's friend table for combined operations. Queries build CUserData
 * objects either field by field or through setItemData, which needs the joined user.userid aliased
 * as theuserid. The list writers wrap per-row insertUser calls in one transaction, sometimes
 * clearing tables first, while the *AndFriend methods call the friend-table method and the
 * user-table method in turn and return true only if both succeed. Methods that touch mDatabase
 * directly catch their own exceptions and report failure as 0, false, null or an empty list.
 */
package com.garnetia.helper.db;

import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.garnetia.mode.user.CUserData;
import com.garnetia.util.Trace;

import java.util.ArrayList;

public class CUserTable extends CFriendTable {
	/**
	 * Returns the number of user rows; userid is a non-null primary key, so count(userid) equals
	 * the row count. Any failure, such as a missing table, leaves total at 0, so 0 alone does not
	 * prove the table is empty.
	 */
	public int countUser() {
		Cursor cursor = null;
		String exestr = "";
		int total = 0;
		try {
			exestr = "SELECT count(userid) AS total FROM user";
			Trace.i("SQL", exestr);
			cursor = mDatabase.rawQuery(exestr, null);
			cursor.moveToFirst();
			total = cursor.getInt(cursor.getColumnIndex("total"));
			Trace.i("SQL", "count=" + total + "," + cursor.getCount());
		} catch (Exception ex) {
			Trace.d("SQL ", "countUser exception:" + ex.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return total;
	}

	/**
	 * True when at least one row has this userid. A query failure also yields false, so callers
	 * cannot tell an absent user from an error.
	 */
	public boolean isExisUser(String userid) {
		Cursor cursor = null;
		String exestr = "";
		boolean isexist = false;
		try {
			exestr = "SELECT * FROM user WHERE userid=?";
			Trace.i("SQL", exestr);
			cursor = mDatabase.rawQuery(exestr, new String[] { userid });
			cursor.moveToFirst();
			if (cursor.getCount() > 0) {
				isexist = true;
			} else {
				isexist = false;
			}
		} catch (Exception ex) {
			Trace.d("isExistFriend exception ", "" + ex.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return isexist;
	}

	/**
	 * Returns the user only when both a user row and a friend row share this userid, since the
	 * WHERE clause acts as an inner join; otherwise, or on error, returns null.
	 */
	public CUserData getOneUserAndFriend(String userid) {
		Cursor cursor = null;
		String exestr;
		CUserData u = null;
		try {
			// The theuserid alias is needed because * brings both user.userid and friend.userid,
			// and setItemData reads the id by that alias instead of an ambiguous userid column.
			exestr = "SELECT user.userid AS theuserid,* FROM user,friend WHERE user.userid=friend.userid and user.userid=?";
			Trace.i("SQL", exestr);
			cursor = mDatabase.rawQuery(exestr, new String[] { userid });
			cursor.moveToFirst();
			if (!cursor.isAfterLast()) {
				u = new CUserData();
				setItemData(cursor, u);
			}
		} catch (Exception ex) {
			Trace.d("isExistFriend exception ", "" + ex.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return u;
	}

	/**
	 * One item per user that also has a friend row; users without one are left out.
	 */
	public ArrayList<CUserData> getUserInnerJoinFriendList() {
		Cursor cursor = null;
		String exestr = "";
		ArrayList<CUserData> list = new ArrayList<CUserData>();
		try {
			exestr = "SELECT user.userid AS theuserid,* FROM user,friend WHERE user.userid=friend.userid";
			Trace.i("SQL", exestr);
			cursor = mDatabase.rawQuery(exestr, null);
			while (cursor.moveToNext()) {
				CUserData item = new CUserData();
				setItemData(cursor, item);
				list.add(item);
			}
		} catch (Exception ex) {
			Trace.d("getUserInnerJoinFriendList exception ", "" + ex.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * Same inner join as getUserInnerJoinFriendList, further limited to friend rows whose type is
	 * 1; users with no friend row are not returned.
	 */
	public ArrayList<CUserData> getUserLeftJoinLiveFriendList() {
		Cursor cursor = null;
		String exestr = "";
		ArrayList<CUserData> list = new ArrayList<CUserData>();
		try {
			exestr = "SELECT user.userid AS theuserid,* FROM user,friend WHERE user.userid=friend.userid and friend.type=1";
			Trace.i("SQL", exestr);
			cursor = mDatabase.rawQuery(exestr, null);
			while (cursor.moveToNext()) {
				CUserData item = new CUserData();
				setItemData(cursor, item);
				list.add(item);
			}
		} catch (Exception ex) {
			Trace.d("SQL", "getUserLeftJoinLiveFriendList exception " + ex.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * Every user appears, including those with no friend row, whose friend columns are NULL;
	 * friend.userid is a primary key, so each user appears exactly once.
	 */
	public ArrayList<CUserData> getUserLeftJoinFriendList() {
		Cursor cursor = null;
		String exestr = "";
		ArrayList<CUserData> list = new ArrayList<CUserData>();
		try {
			exestr = "SELECT user.userid AS theuserid, * FROM user LEFT JOIN friend ON user.userid=friend.userid";
			Trace.i("SQL", exestr);
			cursor = mDatabase.rawQuery(exestr, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				CUserData item = new CUserData();
				setItemData(cursor, item);
				list.add(item);
				cursor.moveToNext();
			}
		} catch (Exception ex) {
			Trace.d("SQL", "getUserLeftJoinFriendList exception:" + ex.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * Starts from friend, so each friend row appears once even without a matching user; theuserid
	 * is user.userid, which is NULL for such rows, so the item's id is not taken from
	 * friend.userid.
	 */
	public ArrayList<CUserData> getUserRightJoinFriendList() {
		Cursor cursor = null;
		String exestr = "";
		ArrayList<CUserData> list = new ArrayList<CUserData>();
		try {
			exestr = "SELECT user.userid AS theuserid,user.*,friend.* FROM friend LEFT JOIN user ON user.userid=friend.userid";
			Trace.i("SQL", exestr);
			cursor = mDatabase.rawQuery(exestr, null);
			while (cursor.moveToNext()) {
				CUserData item = new CUserData();
				setItemData(cursor, item);
				list.add(item);
			}
		} catch (Exception ex) {
			Trace.d("getUserRightJoinFriendList exception ", "" + ex.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * Copies the joined user and friend columns into item and only works with cursors carrying the
	 * theuserid alias. Any exception, such as a column missing from the cursor, stops the copy
	 * silently: fields before the failure stay set, later ones are left unset, and callers still
	 * add the partial item.
	 */
	private void setItemData(Cursor cursor, CUserData item) {
		try {
			item.setUserID(cursor.getString(cursor.getColumnIndex("theuserid")));
			item.setMobile(cursor.getString(cursor.getColumnIndex("mobile")));
			item.setUserPassword(cursor.getString(cursor.getColumnIndex("userpwd")));
			item.setNickName(cursor.getString(cursor.getColumnIndex("nickname")));
			item.setContactName(cursor.getString(cursor.getColumnIndex("contactname")));
			item.setLevel(cursor.getInt(cursor.getColumnIndex("level")));
			item.setFairyFigureID(cursor.getInt(cursor.getColumnIndex("figureid")));
			item.setFairyId(cursor.getString(cursor.getColumnIndex("fairyid")));
			item.setFairyGroup(cursor.getString(cursor.getColumnIndex("grouptext")));
			// xmpp fields
			item.setXMPPAccount(cursor.getString(cursor.getColumnIndex("account")));
			item.setXMPPPassword(cursor.getString(cursor.getColumnIndex("pwd")));
			item.setStatus(cursor.getString(cursor.getColumnIndex("status")));
			item.setType(cursor.getInt(cursor.getColumnIndex("type")));
		} catch (Exception ex) {
		}
	}

	/**
	 * Reads user columns only, without the friend table, so the XMPP fields, status and type are
	 * left unset; the plain userid column is safe here because no join makes the name ambiguous. A
	 * failure mid-loop returns the rows read so far.
	 */
	public ArrayList<CUserData> getUserList() {
		Cursor cursor = null;
		String exestr = "";
		ArrayList<CUserData> list = new ArrayList<CUserData>();
		try {
			exestr = "SELECT * FROM user";
			Trace.i("SQL", exestr);
			cursor = mDatabase.rawQuery(exestr, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				CUserData item = new CUserData();
				item.setUserID(cursor.getString(cursor.getColumnIndex("userid")));
				item.setMobile(cursor.getString(cursor.getColumnIndex("mobile")));
				item.setUserPassword(cursor.getString(cursor.getColumnIndex("userpwd")));
				item.setNickName(cursor.getString(cursor.getColumnIndex("nickname")));
				item.setContactName(cursor.getString(cursor.getColumnIndex("contactname")));
				item.setLevel(cursor.getInt(cursor.getColumnIndex("level")));
				item.setFairyFigureID(cursor.getInt(cursor.getColumnIndex("figureid")));
				item.setFairyId(cursor.getString(cursor.getColumnIndex("fairyid")));
				item.setFairyGroup(cursor.getString(cursor.getColumnIndex("grouptext")));
				list.add(item);
				cursor.moveToNext();
			}
		} catch (Exception ex) {
			Trace.d("getFriendList exception ", "" + ex.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * Replaces the whole user table with list in one transaction: deleteAllUser runs first, so
	 * after commit only the listed users remain. A null list throws here, is caught, and
	 * endTransaction rolls back without the success mark, keeping the old rows and returning
	 * false.
	 */
	public boolean addUserList(ArrayList<CUserData> list) {
		try {
			mDatabase.beginTransaction();
			deleteAllUser();
			// A row error that insertUser handles itself does not abort the loop or the
			// transaction.
			for (CUserData item : list) {
				insertUser(item);
			}
			mDatabase.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			Trace.d("SQL", "addFriendList exception " + e.getMessage());
			return false;
		} finally {
			mDatabase.endTransaction();
		}
		return true;
	}

	/**
	 * Clears both tables and, per item, writes the friend row before the user row, all in one
	 * transaction; a null list rolls both deletes back and returns false.
	 */
	public boolean addUserAndFriendList(ArrayList<CUserData> list) {
		try {
			mDatabase.beginTransaction();
			deleteAllUser();
			deleteAllFriend();
			for (CUserData item : list) {
				insertFriend(item);
				insertUser(item);
			}
			mDatabase.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			Trace.d("SQL", "addFriendList exception " + e.getMessage());
			return false;
		} finally {
			mDatabase.endTransaction();
		}
		return true;
	}

	/**
	 * Unlike addUserList, keeps existing rows: since insertUser deletes a matching userid before
	 * inserting, items replace rows with the same id and add the rest. Duplicate ids within the
	 * list leave the last item.
	 */
	public boolean insertUserList(ArrayList<CUserData> list) {
		try {
			mDatabase.beginTransaction();
			for (CUserData item : list) {
				insertUser(item);
			}
			mDatabase.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			Trace.d("SQL", "insertUserList exception " + e.getMessage());
			return false;
		} finally {
			mDatabase.endTransaction();
		}
		return true;
	}

	/**
	 * Same merge as insertUserList, but also writes each item's friend row, user first and then
	 * friend.
	 */
	public boolean insertUserAndFriendList(ArrayList<CUserData> list) {
		try {
			mDatabase.beginTransaction();
			for (CUserData item : list) {
				insertUser(item);
				insertFriend(item);
			}
			mDatabase.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			Trace.d("SQL", "insertUserAndFriendList exception " + e.getMessage());
			return false;
		} finally {
			mDatabase.endTransaction();
		}
		return true;
	}

	/**
	 * Acts as insert-or-replace: deletes any row with this id, then inserts. A null result or
	 * empty user id returns false without touching the table. isadd is set before the writes so
	 * that an exception from execSQL turns it back to false. XMPP fields are not stored here; they
	 * belong to the friend table.
	 */
	public boolean insertUser(CUserData result) {
		String exestr;
		boolean isadd = false;
		try {
			if (result != null && !TextUtils.isEmpty(result.getUserID())) {
				isadd = true;
				deleteUserByID(result.getUserID());
				// The column list order must match the argument array below; figureid precedes
				// level in both.
				exestr = "INSERT INTO user (userid,mobile,userpwd,nickname,contactname,figureid,level,grouptext,fairyid) "
						+ "values(?,?,?,?,?,?,?,?,?) ";
				Trace.i("SQL", exestr);
				mDatabase.execSQL(exestr, new Object[] {
						result.getUserID(),
						result.getMobile(),
						result.getUserPassword(),
						result.getNickName(),
						result.getContactName(),
						result.getFairyFigureID(),
						result.getLevel(),
						result.getFairyGroupText(),
						result.getFairyId() });
			}
		} catch (Exception ex) {
			Log.d("insertUser exception ", ex.getMessage());
			isadd = false;
		}
		return isadd;
	}

	/**
	 * Both calls always run, friend first, because each result is stored before combining; a
	 * failed friend insert does not skip the user insert.
	 */
	public boolean insertUserAndFriend(CUserData result) {
		boolean isinsert = insertFriend(result);
		boolean isinsertuser = insertUser(result);
		return isinsert && isinsertuser;
	}

	/**
	 * Updates the row keyed by the userid argument, not item's own id, so the key itself never
	 * changes. Returns true whenever execSQL does not throw, even if no row has that id; a null
	 * item throws and gives false.
	 */
	public boolean editUser(CUserData item, String userid) {
		String exestr;
		boolean isedit = true;
		try {
			exestr = "UPDATE user set mobile=?,userpwd=?,nickname=?,contactname=? "
					+ ",figureid=?,level=?,grouptext=?,fairyid=? WHERE userid=?";
			Trace.i("SQL", exestr);
			mDatabase.execSQL(exestr, new Object[] {
					item.getMobile(),
					item.getUserPassword(),
					item.getNickName(),
					item.getContactName(),
					item.getFairyFigureID(),
					item.getLevel(),
					item.getFairyGroupText(),
					item.getFairyId(),
					userid });
		} catch (Exception ex) {
			isedit = false;
			Trace.d("SQL", "editUser exception " + ex.getMessage());
		}
		return isedit;
	}

	/**
	 * Runs editFriend then editUser unconditionally and returns true only if both report success.
	 */
	public boolean editUserAndFriend(CUserData item, String userid) {
		boolean isok = false;
		boolean result1 = editFriend(item, userid);
		boolean result2 = editUser(item, userid);
		isok = result1 && result2 ? true : false;
		return isok;
	}

	/**
	 * Returns false for a null or empty id without running SQL; otherwise true unless execSQL
	 * throws, even when no row was deleted.
	 */
	public boolean deleteUserByID(String userid) {
		String exestr;
		boolean isdelete = false;
		try {
			if (userid != null && !TextUtils.isEmpty(userid)) {
				isdelete = true;
				exestr = "DELETE FROM user WHERE userid=?";
				Trace.i("SQL", exestr);
				mDatabase.execSQL(exestr, new Object[] { userid });
			}
		} catch (Exception ex) {
			Trace.d("SQL", "deleteUserByID exception " + ex.getMessage());
			isdelete = false;
		}
		return isdelete;
	}

	/**
	 * Deletes the friend row first, then the user row; both are attempted whatever the first
	 * result.
	 */
	public boolean deleteUserAndFriendByID(String userid) {
		boolean result1 = deleteFriendByID(userid);
		boolean result2 = deleteUserByID(userid);
		return (result1 && result2) ? true : false;
	}

	/**
	 * Removes every user row without dropping the table; true unless execSQL throws.
	 */
	public boolean deleteAllUser() {
		String exestr;
		boolean isdeleteall = false;
		try {
			isdeleteall = true;
			exestr = "DELETE FROM " + "user";
			Trace.i("SQL", exestr);
			mDatabase.execSQL(exestr);
		} catch (Exception ex) {
			isdeleteall = false;
			Trace.d("SQL", "deleteAllUser exception " + ex.getMessage());
		}
		return isdeleteall;
	}

	/**
	 * Both deletes always run, user table then friend table.
	 */
	public boolean deleteAllUserAndFriend() {
		boolean result1 = deleteAllUser();
		boolean result2 = deleteAllFriend();
		return (result1 && result2) ? true : false;
	}
}
