/*
 * Keeps download records, each read back into a DownImageScriptData with download address, save
 * address, file name, type, code, table type and try count. SQL text comes from the
 * SQLDownImageAndScript constants, filled in with String.format after escapeSql doubles single
 * quotes, and runs on the handle DBManager returns in the constructor. Every insert goes through
 * insertDownLoadIconData. addList and the typed insert methods first delete a record matching by
 * file name or download address, so re-adding replaces it. Failures are caught and reported as
 * false, 0 or a partial list.
 */
package com.garnetia.helper.db;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.garnetia.helper.interactive.DownImageScriptData;
import com.garnetia.util.Trace;

import java.util.ArrayList;
import java.util.List;

public class CDownImageAndScriptTable implements SQLDownImageAndScript {
	/**
	 * Protected so that subclasses run on the same handle.
	 */
	protected SQLiteDatabase mDatabase;

	public CDownImageAndScriptTable() {
		mDatabase = DBManager.getInstance().open();
	}

	/**
	 * 转义SQL字符串中的单引号
	 */
	private static String escapeSql(String value) {
		if (value == null) {
			return null;
		}
		// Doubling each quote keeps the value inside its quoted literal; null passes through and
		// is formatted as the text null.
		return value.replace("'", "''");
	}

	public ArrayList<DownImageScriptData> getAllDownLoadIconData() {
		ArrayList<DownImageScriptData> records = new ArrayList<DownImageScriptData>();
		Cursor cursor = null;
		try {
			String exestr = SELECT_ALL_DOWN_IMAGE_SCRIPT;
			Trace.i("SQL", exestr);
			cursor = mDatabase.rawQuery(exestr, null);
			while (cursor.moveToNext()) {
				DownImageScriptData item = new DownImageScriptData();
				setDownLoadIconDataItem(item, cursor);
				records.add(item);
			}

		} catch (Exception e) {
			Trace.d("SQL", "getAllDownLoadIconData" + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return records;
	}

	private void setDownLoadIconDataItem(DownImageScriptData item, Cursor cursor) {
		try {
			// Only NumberFormatException is caught here. Any other cursor error reaches
			// getAllDownLoadIconData, which stops reading and returns the records mapped so far.
			item.setId(cursor.getInt(cursor.getColumnIndex("id")));
			item.setmDownLoadAddress(cursor.getString(cursor
					.getColumnIndex("downLoadAddress")));
			item.setmSaveAddress(cursor.getString(cursor
					.getColumnIndex("saveAddress")));
			item.setmFileName(cursor.getString(cursor
					.getColumnIndex("fileName")));
			item.setType(cursor.getInt(cursor.getColumnIndex("type")));
			item.setCode(cursor.getInt(cursor.getColumnIndex("code")));
			item.setTabletype(cursor.getInt(cursor.getColumnIndex("tabletype")));
			item.setTrytimes(cursor.getInt(cursor.getColumnIndex("trytimes")));
		} catch (NumberFormatException e) {
			e.printStackTrace();
			Trace.d("SQL", "setDownLoadIconDataItem " + e);
		}
	}

	public boolean addList(List<DownImageScriptData> lists) {
		boolean ok = false;

		try {
			mDatabase.beginTransaction();
			for (DownImageScriptData item : lists) {
				// Deletes by file name, then inserts, so a file name listed twice keeps only the
				// later item. The inner calls catch their own errors, so a failed row does not
				// roll back the batch; an exception other than SQLException from the delete does
				// escape and roll back.
				deleteDownLoadIconDataByFileName(item.getmFileName());
				insertDownLoadIconData(item);
			}
			// setTransactionSuccessful 当且仅当所有操作没有异常的时候才会提交事务，否则回滚
			mDatabase.setTransactionSuccessful();
			ok = true;
		} catch (Exception e) {
			ok = false;
			e.printStackTrace();
			Trace.d("SQL", "addList exception " + e.getMessage());
		} finally {
			mDatabase.endTransaction();
		}
		return ok;
	}

	public boolean insertDownIconData(DownImageScriptData actionData,
			int tableType) {
		// Removes any record with the same download address first, so queuing a URL again replaces
		// it. type and tabletype are set on the caller's own object before the insert.
		deleteDownLoadIconDataByDownAddress(actionData.getmDownLoadAddress());
		// 0: 图片
		actionData.setType(0);
		actionData.setTabletype(tableType);
		return insertDownLoadIconData(actionData);
	}

	public boolean insertDownScriptData(DownImageScriptData actionData,
			int tableType) {
		deleteDownLoadIconDataByDownAddress(actionData.getmDownLoadAddress());
		// 1: 脚本
		actionData.setType(1);
		actionData.setTabletype(tableType);
		return insertDownLoadIconData(actionData);
	}

	public boolean insertDownLoadIconData(DownImageScriptData actionData) {
		boolean result = false;
		try {
			// A null record returns false without running SQL. The insert supplies no try count,
			// so trytimes is whatever the table gives a new row.
			if (actionData != null) {
				String exestr = String.format(INSERT_DOWN_IMAGE_SCRIPT,
						escapeSql(actionData.getmDownLoadAddress()),
						escapeSql(actionData.getmSaveAddress()),
						escapeSql(actionData.getmFileName()), actionData.getType(), actionData.getCode(),actionData.getTabletype());
				Trace.i("SQL", exestr);
				mDatabase.execSQL(exestr);
				result = true;
			}
		} catch (Exception e) {
			Trace.d("SQL", "insertDownLoadIconData " + e.getMessage());
			result = false;
		}
		return result;
	}
	
	public boolean updateSpriteDownTryTimes(String address) {
		// Starts true and turns false only if the statement throws, so an address with no record
		// still reports true.
		boolean result = true;
		try {
			String exestr = String.format(UPDATE_DOWN_IMAGE_TRYTIMES,escapeSql(address));
			Trace.i("SQL", exestr);
			mDatabase.execSQL(exestr);
		} catch (Exception e) {
			Trace.d("SQL", "updateSpriteDownTryTimes " + e.getMessage());
			result = false;
		}
		return result;
	}

	public boolean deleteDownLoadIconDataByFileName(String fileName) {
		boolean ok = true;
		try {
			// An empty name returns false without touching the database; otherwise the result is
			// true whether or not any row matched.
			if (TextUtils.isEmpty(fileName)) {
				ok = false;
			} else {
				String exestr = String.format(DELETE_DOWN_IMAGE_SCRIPT_BY_FILENAME, escapeSql(fileName));
				Trace.i("SQL", exestr);
				mDatabase.execSQL(exestr);
			}
		} catch (SQLException e) {
			ok = false;
			e.printStackTrace();
			Trace.d("SQL", "deleteDownLoadIconDataByFileName " + e);
		}
		return ok;
	}
	
	public boolean deleteDownLoadIconDataByDownAddress(String downLoadAddress) {
		boolean ok = true;
		try {
			if (TextUtils.isEmpty(downLoadAddress)) {
				// Same rule as the file-name delete: false for an empty address, true once the
				// statement runs.
				ok = false;
			} else {
				String exestr = String.format(DELETE_DOWN_IMAGE_SCRIPT_BY_DOWNADDRESS, escapeSql(downLoadAddress));
				Trace.i("SQL", exestr);
				mDatabase.execSQL(exestr);
			}
		} catch (SQLException e) {
			ok = false;
			e.printStackTrace();
			Trace.d("SQL", "deleteDownLoadIconDataByDownAddress " + e);
		}
		return ok;
	}

	public boolean deleteAll() {// 删除所有的下载图片和脚本记录
		boolean ok = true;
		try {
			String exestr = DELETE_ALL_DOWN_IMAGE_SCRIPT;
			Trace.i("SQL", exestr);
			mDatabase.execSQL(exestr);
		} catch (SQLException e) {
			ok = false;
			e.printStackTrace();
			Trace.d("SQL", "deleteAllIcon " + e);
		}
		return ok;
	}
	
	public boolean hasDownActionData(String downurl){
		boolean isexist = false;
		Cursor cursor = null;
		try {
			String exestr = String.format(SELECT_DOWN_ACTION_BY_DOWNURL,escapeSql(downurl));
			Trace.i("SQL", exestr);
			cursor = mDatabase.rawQuery(exestr,null);
			cursor.moveToFirst();
			// True when at least one record matches downurl; false when none matches or the query
			// throws.
			if(cursor.getCount()>0){
				isexist = true;
			}else{
				isexist = false;
			}
		} catch (Exception e) {
			Trace.d("SQL", "getAllAnimationResources" + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return isexist;
	}
	
	
	public int countRecord() {
		int count = 0;
		Cursor cursor = null;
		try {
			String exestr = SELECT_ICON_COUNT;
			Trace.i("SQL", exestr);
			cursor = mDatabase.rawQuery(exestr, null);
			cursor.moveToFirst();
			// On failure count stays 0, the same value as an empty table.
			count = cursor.getInt(cursor.getColumnIndex("total"));
			Trace.i("SQL", "count=" + count + "," + cursor.getCount());
		} catch (Exception e) {
			Trace.d("SQL ", "countRecord exception:" + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return count;
	}
	
	public int countTryTimes(String address) {
		int count = 0;
		Cursor cursor = null;
		try {
			String exestr = String.format(SELECT_DOWN_IMAGE_SPRITE_TRYTIMES,escapeSql(address));
			Trace.i("SQL", exestr);
			cursor = mDatabase.rawQuery(exestr, null);
			cursor.moveToFirst();
			// Reads the total column of the query for this address; the result is 0 when the query
			// throws.
			count = cursor.getInt(cursor.getColumnIndex("total"));
			Trace.i("SQL", "countTryTimes count=" + count + "," + cursor.getCount());
		} catch (Exception e) {
			Trace.d("SQL ", "countTryTimes exception:" + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return count;
	}

}
