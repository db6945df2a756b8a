/*
 * Stores the friend list in a "friend" SQLite table keyed by userid, with account, pwd, status and
 * type columns, on a connection opened once per instance through DBManager. No method throws: each
 * catches its exceptions, logs them through Trace and falls back to false or to what it has read
 * so far. Inserts first delete any row with the same userid, so rows added through insertFriend
 * keep one row per userid. addFriendList replaces the whole table and insertFriendList appends,
 * each inside one transaction around the same insert calls.
 */
package com.garnetia.helper.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.garnetia.mode.user.CFriendData;
import com.garnetia.util.Trace;

import java.util.ArrayList;

public class CFriendTable implements SQL{
	/**
	 * Opened when the object is constructed and shared by every method, so the transactions begun
	 * in the list methods also cover the deletes and inserts they call.
	 */
	protected SQLiteDatabase mDatabase = DBManager.getInstance().open();
	/**
	 * 检测帐号是否存在
	 * @param userid
	 * @return
	 */
	public boolean isExistFriend(String userid)
	{
		Cursor cursor = null;
		boolean isExist = false;
		try{
			String exestr = "SELECT * FROM friend WHERE userid=?";
			Trace.i("SQL", exestr);
			// String.valueOf turns a null userid into the text "null", so it matches only a row
			// stored with that text.
			cursor = mDatabase.rawQuery(exestr, new String[]{String.valueOf(userid)});
			if(cursor.getCount() > 0)
			{
				isExist = true;
			}else
			{
				isExist = false;
			}
		}catch (Exception e) {
			// Any failure leaves isExist false, so a query error reads the same as a missing
			// friend.
			Trace.d("isExistFriend exception ", "" + e.getMessage());
		}finally {
			if(cursor != null)
				cursor.close();
			cursor = null;
		}
		return isExist;
	}
	/**
	 * 获取好友列表
	 * @return
	 */
	public ArrayList<CFriendData> getFriendList()
	{
		ArrayList<CFriendData> list = new ArrayList<CFriendData>();
		Cursor cursor = null;

		try{
			String exestr = "SELECT * FROM friend";
			Trace.i("SQL", exestr);
			cursor = mDatabase.rawQuery(exestr, null);

			// An empty table gives an empty list; if reading a row fails, the rows read before it
			// are still returned.
			while (cursor.moveToNext()) {
				CFriendData item = new CFriendData();
				item.setUserID(cursor.getString(cursor.getColumnIndex("userid")));
				item.setXMPPAccount(cursor.getString(cursor.getColumnIndex("account")));
				item.setXMPPPassword(cursor.getString(cursor.getColumnIndex("pwd")));
				item.setStatus(cursor.getString(cursor.getColumnIndex("status")));
				item.setType(cursor.getInt(cursor.getColumnIndex("type")));
				list.add(item);
			}
		}catch (Exception e) {
			Trace.d("getFriendList exception ", "" + e.getMessage());
		}finally {
			if(cursor != null)
				cursor.close();
			cursor = null;
		}
		return list;
	}
	/**
	 * 添加好友列表
	 * @param records
	 * @return
	 */
    public boolean addFriendList(ArrayList<CFriendData> records)
	{
		boolean flag = true;
		try
		{
			mDatabase.beginTransaction();
			// The delete and every insert share one transaction, so an exception thrown here rolls
			// back the delete as well and the old list stays.
			deleteAllFriend();
			for (CFriendData record:records) {
				// insertFriend catches its own errors and returns false, so a record with no
				// userid is skipped while the loop goes on.
				insertFriend(record);
			}
			mDatabase.setTransactionSuccessful();
		}catch(Exception e)
		{
			e.printStackTrace();
			flag = false;
			Trace.d("SQL", "addFriendList exception " + e.getMessage());
		}
		finally
		{
			/* 结束事务 */
			mDatabase.endTransaction();
		}
		return flag;
	}
	/**
	 * 添加好友列表
	 * @param records
	 * @return
	 */
    public boolean insertFriendList(ArrayList<CFriendData> records)
	{
		boolean flag = true;
		try
		{
			mDatabase.beginTransaction();
			for (CFriendData record:records) {
				insertFriend(record);
			}
			mDatabase.setTransactionSuccessful();
		}catch(Exception e)
		{
			e.printStackTrace();
			flag = false;
			Trace.d("SQL", "insertFriendList exception " + e.getMessage());
		}
		finally
		{
			/* 结束事务 */
			mDatabase.endTransaction();
		}
		return flag;
	}
	/**
	 * 插入好友
	 * @param item
	 * @return
	 */
	public boolean insertFriend(CFriendData item)
	{
		boolean flag = true;
		try
		{
			if(item == null || TextUtils.isEmpty(item.getUserID()))
				return false;
			// Removing the old row first makes the insert act as a replace: inserting the same
			// userid twice leaves one row with the newer values.
			deleteFriendByID(item.getUserID());
			String exestr = "INSERT INTO friend (userid,account,pwd,status,type) values(?,?,?,?,?) ";
			Trace.i("SQL", exestr);
			// 所有值按文本保存，null 存为 "null"
			mDatabase.execSQL(exestr, new Object[]{item.getUserID(), String.valueOf(item.getXMPPAccount()),
					String.valueOf(item.getXMPPPassword()), String.valueOf(item.getStatus()), String.valueOf(item.getType())});
		}catch(Exception e)
		{
			flag = false;
			Trace.d("SQL", "insertFriend exception " + e.getMessage());
		}
		return flag;
	}
	/**
	 * 更新好友类型
	 * @param type
	 * @param userid
	 * @return
	 */
    public boolean updateFriendType(int type, String userid)
	{
		boolean flag = false;
		try
		{
			// Returns true even when no row has this userid, since execSQL does not report how
			// many rows changed.
			if(TextUtils.isEmpty(userid)) return false;
			String exestr = "UPDATE friend set type=? WHERE userid=?";
			Trace.i("SQL", exestr);
			mDatabase.execSQL(exestr, new Object[]{String.valueOf(type), userid});
			flag = true;
		}catch(Exception e)
		{
			Trace.d("SQL", "editFriend exception " + e.getMessage());
		}
		return flag;
	}
	/**
	 * 修改好友
	 * @param item
	 * @param previousID
	 * @return
	 */
	public boolean editFriend(CFriendData item, String previousID)
	{
		boolean flag = true;
		try
		{
			String exestr = "UPDATE friend set account=?,pwd=?,status=?,type=? WHERE userid=?";
			Trace.i("SQL", exestr);
			// The row is found by previousID and its userid column is left as it was; a null item
			// throws inside the try and yields false.
			mDatabase.execSQL(exestr, new Object[]{String.valueOf(item.getXMPPAccount()), String.valueOf(item.getXMPPPassword()),
					String.valueOf(item.getStatus()), String.valueOf(item.getType()), String.valueOf(previousID)});
		}catch(Exception e)
		{
			flag = false;
			Trace.d("SQL", "editFriend exception " + e.getMessage());
		}
		return flag;
	}
	/**
	 * 删除好友
	 * @param userID
	 * @return
	 */
	public boolean deleteFriendByID(String userID)
	{
		boolean flag = true;
		try
		{
			if(userID == null || TextUtils.isEmpty(userID))
				return false;
			String exestr = "DELETE FROM friend WHERE userid=?";
			Trace.i("SQL", exestr);
			mDatabase.execSQL(exestr, new Object[]{userID});
		}catch(Exception e)
		{
			flag = false;
			Trace.d("SQL", "deleteFriendByID exception " + e.getMessage());
		}
		return flag;
	}
	/**
	 * 删除所有好友
	 * @return
	 */
	public boolean deleteAllFriend()
	{
		boolean flag = true;
		try
		{
			String exestr = "DELETE FROM friend";
			Trace.i("SQL", exestr);

			// When called from addFriendList, the table stays emptied only if that transaction is
			// marked successful.
			mDatabase.execSQL(exestr);
		}catch(Exception e)
		{
			flag = false;
			Trace.d("SQL", "deleteAllFriend exception " + e.getMessage());
		}
		return flag;
	}
}
