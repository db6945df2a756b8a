/*
 * Provides reads and writes for the action table through one SQLiteDatabase handle that is opened
 * once in the constructor and shared by every method. The SQL text comes from the implemented
 * SQLAction constants. Reads turn each cursor row into a CActionData through setActionItem. Writes
 * bind CActionData fields as arguments in the order the matching statement expects. Errors are
 * logged and reported as null, false, 0 or a partial list instead of being thrown.
 */
package com.garnetia.helper.db;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.garnetia.helper.interactive.CActionData;
import com.garnetia.util.Trace;

import java.util.ArrayList;
import java.util.List;

public class CActionTable implements SQLAction {
	/**
	 * Handle obtained from the DBManager singleton. It is never reassigned, so all methods of one
	 * instance work on the same connection.
	 */
	protected SQLiteDatabase mDatabase;

	public CActionTable() {
		mDatabase = DBManager.getInstance().open();
	}

	/**
	 * 取所有动作表数据
	 * 
	 * @return 所有动作记录，出错时返回已读取的部分
	 */
	public ArrayList<CActionData> getAllAction() {
		Cursor cursor = null;
		ArrayList<CActionData> list = new ArrayList<CActionData>();
		try {
			String exestr = SELECT_ALL_ACTIONRECORD;
			Trace.i("SQL", exestr);
			// The cursor starts before the first row, so moveToNext visits each row once and an
			// empty result leaves the list empty.
			cursor = mDatabase.rawQuery(exestr, null);

			while (cursor.moveToNext()) {
				CActionData item = new CActionData();
				setActionItem(item, cursor);
				// An exception thrown inside setActionItem, other than a NumberFormatException,
				// jumps to the catch below. The item being filled is then not added.
				list.add(item);
			}
		} catch (Exception e) {
			Trace.d("SQL", "getAllAction " + e.getMessage());
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return list;
	}

	/**
	 * 根据code返回一个动作项目
	 * 
	 * @param code
	 * @return 没有记录时返回null
	 */
	public CActionData getOneActionDataByCode(int code) {
		Cursor cursor = null;
		CActionData item = null;
		try {
			String exestr = SELECT_ONE_ACTIONRECORD_BY_CODE;
			// The code is formatted straight into the statement text rather than bound as an
			// argument.
			exestr = String.format(exestr, code);
			Trace.i("SQL", exestr);
			cursor = mDatabase.rawQuery(exestr, null);
			// moveToFirst on an empty result leaves the cursor after the last row, so isAfterLast
			// distinguishes "no match" from a row. Only the first matching row is used.
			cursor.moveToFirst();
			if (!cursor.isAfterLast()) {
				item = new CActionData();
				setActionItem(item, cursor);
			}
		} catch (Exception e) {
			Trace.d("SQL", "getOneActionDataByCode " + e.getMessage());
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return item;
	}

	/**
	 * 根据id返回一个动作项目
	 * 
	 * @param actionId
	 * @return 没有记录时返回null
	 */
	public CActionData getOneActionDataById(String actionId) {
		Cursor cursor = null;
		CActionData item = null;
		try {
			String exestr = SELECT_ONE_ACTIONRECORD_BY_ID;
			// The id string is formatted into the statement text. Only the first matching row is
			// read below.
			exestr = String.format(exestr, actionId);
			Trace.i("SQL", exestr);
			cursor = mDatabase.rawQuery(exestr, null);
			cursor.moveToFirst();
			if (!cursor.isAfterLast()) {
				item = new CActionData();
				setActionItem(item, cursor);
			}
		} catch (Exception e) {
			Trace.d("SQL", "getOneActionDataById " + e.getMessage());
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return item;
	}

	/**
	 * 填充一条动作数据
	 * 
	 * @param item
	 * @param cursor
	 */
	private void setActionItem(CActionData item, Cursor cursor) {
		try {
			// 1-6
			item.setmActionId(cursor.getString(cursor
					.getColumnIndex("id")));
			item.setmName(cursor.getString(cursor.getColumnIndex("name")));
			item.setmCode(cursor.getInt(cursor.getColumnIndex("code")));
			item.setmIcon(cursor.getString(cursor.getColumnIndex("icon")));

			item.setmScript(cursor.getString(cursor.getColumnIndex("script")));
			item.setmDefaultText(cursor.getString(cursor
					.getColumnIndex("default_text")));

			// 7-12
			int canEdit = cursor.getInt(cursor.getColumnIndex("can_edit"));
			// The flag is stored as an integer. Only 1 maps to true, so 0 or 2 both give false.
			item.setmCanEdit(canEdit == 1 ? true : false);
			item.setmPrice(cursor.getFloat(cursor.getColumnIndex("price")));
			item.setmSign(cursor.getString(cursor.getColumnIndex("sign")));
			item.setIconDownUrl(cursor.getString(cursor
					.getColumnIndex("icondownurl")));
			item.setScriptDownUrl(cursor.getString(cursor
					.getColumnIndex("scriptdownurl")));
			item.setmVersion(cursor.getString(cursor.getColumnIndex("version")));

			item.setFootCode(cursor.getInt(cursor.getColumnIndex("footcode")));
			item.setBlessingDownUrl(cursor.getString(cursor.getColumnIndex("blessingdownurl")));
			// Same integer-to-boolean rule as can_edit.
			int supportMultiText = cursor.getInt(cursor.getColumnIndex("supportmultitext"));
			item.setSupportMultiText(supportMultiText == 1);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			Trace.i("SQL", "setAction " + e);
		}
	}

	/**
	 * 表中添加记录
	 * 
	 * @param data
	 * @return 出错时返回false
	 */
	public boolean addAction(List<CActionData> data) {
		try {
			mDatabase.beginTransaction();
			for (CActionData item : data) {
				// Deleting by id before inserting makes each item replace any existing row with
				// the same id. The delete's own result is not checked.
				deleteActionById(item.getmActionId()); // 先删再加
				if (!insertAction(item)) {
					// Returning here skips setTransactionSuccessful. endTransaction in finally
					// then rolls back every delete and insert made earlier in this call.
					return false; // 未提交，事务回滚
				}
			}
			// Reached only when every insert succeeded. An empty list commits nothing and returns
			// true; a null list throws in the loop and returns false.
			mDatabase.setTransactionSuccessful();
		} catch (Exception ex) {
			ex.printStackTrace();
			Trace.d("SQL", "addAction exception " + ex.getMessage());
			return false;
		} finally {
			mDatabase.endTransaction();
		}
		return true;
	}

	/**
	 * 动作表记录总数
	 * 
	 * @return 出错时返回0
	 */
	public int countRecord() {
		int count = 0;
		Cursor cursor = null;
		try {
			String exestr = COUNT_ACTION;
			Trace.i("SQL", exestr);
			cursor = mDatabase.rawQuery(exestr, null);
			cursor.moveToFirst();
			// Reads a column named total, so COUNT_ACTION must alias its count that way.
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

	/**
	 * 根据code修改一条数据
	 * 
	 * @param lvo
	 * @return 出错时返回false
	 */
	public boolean updateActionByCode(CActionData lvo) {
		try {
			String exestr = UPDATE_ACTION_BY_CODE;
			// Argument order must match the placeholders of UPDATE_ACTION_BY_CODE. The code is
			// last, as the key of the row to change, and the booleans are sent as 1 or 0.
			Object[] args = DBManager.textArgs(lvo
					.getmActionId(), lvo.getmName(), lvo.getmIcon(), lvo
					.getmScript(), lvo.getmDefaultText(), lvo.getmCanEdit() ? 1
					: 0, lvo.getmPrice(), lvo.getmSign(),
					lvo.getIconDownUrl(), lvo.getScriptDownUrl(), lvo
							.getmVersion(), lvo.getBlessingDownUrl(), lvo.getFootCode(), lvo.isSupportMultiText() ? 1 : 0,
					lvo.getmCode());

			Trace.i("SQL", exestr);
			mDatabase.execSQL(exestr, args);
		} catch (SQLException e) {
			e.printStackTrace();
			Trace.d("SQL", "updateActionByCode " + e);
			return false;
		}
		return true;
	}

	/**
	 * 根据id修改一条数据
	 * 
	 * @param lvo
	 * @return 出错时返回false
	 */
	public boolean updateActionById(CActionData lvo) {
		try {
			String exestr = UPDATE_ACTION_BY_ID;
			// Same fields as updateActionByCode, but the code is now an updated value and the id
			// goes last as the row key.
			Object[] args = DBManager.textArgs(lvo.getmName(),
					lvo.getmCode(), lvo.getmIcon(), lvo.getmScript(), lvo
							.getmDefaultText(), lvo.getmCanEdit() ? 1 : 0, lvo
							.getmPrice(), lvo.getmSign(),
					lvo.getIconDownUrl(), lvo.getScriptDownUrl(), lvo
							.getmVersion(), lvo.getBlessingDownUrl(), lvo.getFootCode(), lvo.isSupportMultiText() ? 1 : 0, lvo
							.getmActionId());
			Trace.i("SQL", exestr);
			mDatabase.execSQL(exestr, args);
		} catch (SQLException e) {
			e.printStackTrace();
			Trace.d("SQL", "updateActionById " + e);
			return false;
		}
		return true;
	}

	/**
	 * 表中添加一条记录
	 * 
	 * @param item
	 * @return 成功插入时返回true
	 */
	public boolean insertAction(CActionData item) {
		boolean reinsert = false;
		// A null item returns false without touching the database.
		if (item != null) {
			try {
				String exestr = INSERT_ACTION;
				// Fifteen values in the column order INSERT_ACTION expects. The booleans are
				// converted to 1 or 0 as the readers in setActionItem expect.
				Object[] args = DBManager.textArgs(
						item.getmActionId(), item.getmName(), item.getmCode(),
						item.getmIcon(), item.getmScript(), item
								.getmDefaultText(), item.getmCanEdit() ? 1 : 0,
						item.getmPrice(), item.getmSign(),
						item.getIconDownUrl(), item.getScriptDownUrl(), item
								.getmVersion(), item.getBlessingDownUrl(), item.getFootCode(), item
								.isSupportMultiText() ? 1 : 0);
				Trace.i("SQL", exestr);
				mDatabase.execSQL(exestr, args);
				// Set only after execSQL returns. A failure leaves it false, which makes addAction
				// roll back.
				reinsert = true;

			} catch (Exception e) {
				Trace.d("SQL", "insertAction " + e.getMessage());
			}
		}
		return reinsert;
	}

	/**
	 * 删除
	 * 
	 * @param id
	 * @return 出错时返回false
	 */
	public boolean deleteActionById(String id) {
		try {
			// The id is formatted into the statement text. Deleting an id with no row still
			// returns true.
			String exestr = String.format(DELETE_ACTION_BY_ID, id);
			Trace.i("SQL", exestr);
			mDatabase.execSQL(exestr);
		} catch (SQLException e) {
			e.printStackTrace();
			Trace.d("SQL", "deleteActionById " + e);
			return false;
		}
		return true;
	}

	/**
	 * 清空动作表
	 * 
	 * @return 出错时返回false
	 */
	public boolean deleteAction() {
		try {
			String exestr = DELETE_ACTION;
			Trace.i("SQL", exestr);
			// Removes every row. Success does not depend on whether the table had any rows.
			mDatabase.execSQL(exestr);
		} catch (SQLException e) {
			e.printStackTrace();
			Trace.d("SQL", "deleteAction " + e);
			return false;
		}
		return true;
	}

	/**
	 * 更新脚本名称
	 * 
	 * @param script
	 * @param actionCode
	 * @return 出错时返回false
	 */
	public boolean updateScriptName(String script, int actionCode) {
		try {
			String exestr = UPDATE_ACTION_SCRIPTNAME_BY_CODE;
			// Binds the new script name first and the action code second, matching
			// UPDATE_ACTION_SCRIPTNAME_BY_CODE.
			Object[] args = DBManager.textArgs(
					script, actionCode);
			Trace.i("SQL", exestr);
			mDatabase.execSQL(exestr, args);
		} catch (SQLException e) {
			e.printStackTrace();
			Trace.d("SQL", "updateScriptName " + e);
			return false;
		}
		return true;
	}

	/**
	 * 更新图标名称
	 * 
	 * @param icon
	 * @param actionCode
	 * @return 出错时返回false
	 */
	public boolean updateIconName(String icon, int actionCode) {
		try {
			String exestr = UPDATE_ACTION_ICONNAME_BY_CODE;
			// Same argument order as updateScriptName: new icon name, then the action code that
			// selects the row.
			Object[] args = DBManager.textArgs(icon,
					actionCode);
			Trace.i("SQL", exestr);
			mDatabase.execSQL(exestr, args);
		} catch (SQLException e) {
			e.printStackTrace();
			Trace.d("SQL", "updateIconName " + e);
			return false;
		}
		return true;
	}
}
