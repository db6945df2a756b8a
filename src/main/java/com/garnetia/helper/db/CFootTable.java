/*
 * Loads and stores FootData records through a SQLiteDatabase handle taken from DBManager at
 * construction, using SQL text from the SQL interface constants. Reads walk a cursor and pass each
 * row to setFootItem, which maps columns by name; writes either bind arguments built by
 * DBManager.textArgs or format values into the statement, and report failure as false. The
 * support-play flag is stored as 1 or 0 and read back as true only for 1. addList replaces records
 * by action id inside one transaction by pairing deleteFootById with insertFoot.
 */
package com.garnetia.helper.db;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.garnetia.helper.interactive.FootData;
import com.garnetia.util.Trace;

import java.util.ArrayList;
import java.util.List;

public class CFootTable implements SQL{
	/**
	 * Handle opened in the constructor; every query, update and addList's transaction run on it.
	 */
	protected SQLiteDatabase mDatabase;	
	
	public CFootTable() {
		mDatabase = DBManager.getInstance().open();
	}
	/**
	 * 获取足迹记录总数
	 */
	public int countRecord() {
		int count = 0;
		Cursor cursor =null;
		try {
			String exestr =COUNT_FOOTTYPE;
			Trace.i("SQL", exestr);
			cursor =mDatabase.rawQuery(exestr,null);
			cursor.moveToFirst();
			// Reads the column aliased total from the first row; on any failure the method returns
			// 0.
			count = cursor.getInt(cursor.getColumnIndex("total"));
			Trace.i("SQL", "count="+count+","+cursor.getCount());
		} catch (Exception e) {		
			Trace.d("SQL ", "countRecord exception:"+e.getMessage());
		}finally{
			if(cursor!=null)
				cursor.close();
		}
		
		
		return count;
	}
	//查询整个足迹表，获取所有的足迹数据
	public ArrayList<FootData> getAllFootType(){
		Cursor cursor = null;
		ArrayList<FootData> foots = new ArrayList<FootData>();
		try{
			String exestr = SELECT_ALL_FOOTRECORD;
			Trace.i("SQL", exestr);
			cursor =mDatabase.rawQuery(exestr, null);
			// No rows, or a failure before the first row, gives an empty list.
			while(cursor.moveToNext()){
				FootData item = new FootData();
				setFootItem(item, cursor);
				foots.add(item);
			}
		}catch(Exception e){
		  Trace.d("SQL", 
		  "getAllFootType "+e.getMessage());
		}finally{
			if(cursor!=null)
				cursor.close();
		}
		return foots;
		
		
	}
	//查询某一条足迹数据
	public FootData getOneFootDataByCode(int id){
		FootData foot = null;
		Cursor cursor = null;
		try {
		String sql =SELECT_ONE_FOOT_BY_CODE;
	    // The int is formatted into the statement text rather than bound as an argument.
	    sql = String.format(sql,id);
	    Trace.i("SQL", sql);
	    cursor =mDatabase.rawQuery(sql, null);
	    cursor.moveToFirst();
	    // An empty result returns null; the finally block still closes the cursor.
	    if (cursor.isAfterLast()) {
	    	return foot;
		}
	    foot = new FootData();
		setFootItem(foot, cursor);
		} catch (Exception e) {
			Trace.d("SQL", "getOneFootDataByCode "+e.getMessage());
		}
		finally{
			if(cursor!=null)
				cursor.close();
		}
		return foot;
	}
	/**
	 * Maps one row by column name, so the query must select id, name, code, icon, support_play,
	 * script, icondownurl, scriptdownurl and version. support_play becomes true only when it
	 * equals 1. Only NumberFormatException is caught here; other exceptions reach the caller's
	 * catch block.
	 */
	private void setFootItem(FootData item, Cursor cursor) {
		try {
			item.setmActionId(cursor.getString(cursor
					.getColumnIndex("id")));
			item.setmName(cursor.getString(cursor
					.getColumnIndex("name")));
			item.setmCode(cursor.getInt(cursor
					.getColumnIndex("code")));
		
			item.setmIcon(cursor.getString(cursor
					.getColumnIndex("icon")));
		
			item.setmSupportPlay(cursor.getInt(cursor
					.getColumnIndex("support_play"))==1);		
			item.setmScript(cursor.getString(cursor
					.getColumnIndex("script")));
			item.setIconDownUrl(cursor.getString(cursor
					.getColumnIndex("icondownurl")));
			item.setScriptDownUrl(cursor.getString(cursor
					.getColumnIndex("scriptdownurl")));

			item.setmVersion(cursor.getString(cursor
					.getColumnIndex("version")));
		} catch (NumberFormatException e) {
			e.printStackTrace();
			Trace.d("SQL", "setFootItem "+e);
		}
	}
	public boolean updateActionByCode(FootData data) {
		boolean result = true;
		try {
			String exestr = UPDATE_FOOT_BY_CODE;
			// Argument order must match the statement: action id first, code last, with the
			// support-play flag converted to 1 or 0.
			Object[] args = DBManager.textArgs(
					data.getmActionId(),data.getmName(),data.ismSupportPlay()?1:0,
					data.getmScript(),data.getIconDownUrl(),data.getScriptDownUrl(),data.getmVersion(),
					data.getmIcon(),data.getmCode());
			
			Trace.i("SQL", exestr);
			mDatabase.execSQL(exestr, args);
		} catch (SQLException e) {
			result = false;
			e.printStackTrace();
			Trace.d("SQL", "updateActionByCode "+e);
		}
		return result;
	}
	public boolean updateScriptName(String scriptName,int code) {
		boolean result = true;
		try {

			String exestr = UPDATE_FOOT_SCRIPTNAME_BY_CODE;
			// scriptName fills the first placeholder and code the second.
			Object[] args = DBManager.textArgs(
					scriptName, code);
			Trace.i("SQL", exestr);
			mDatabase.execSQL(exestr, args);
		} catch (SQLException e) {
			result = false;
			e.printStackTrace();
			Trace.d("SQL", "updateScriptName " + e);
		}
		return result;
	}

	public boolean updateIconName(String iconName,int code) {
		boolean result = true;
		try {
																		
			String exestr = UPDATE_FOOT_ICONNAME_BY_CODE;
			// iconName fills the first placeholder and code the second.
			Object[] args = DBManager.textArgs(
					iconName, code);
																			
			Trace.i("SQL", exestr);
			mDatabase.execSQL(exestr, args);
		} catch (SQLException e) {
			result = false;
			e.printStackTrace();
			Trace.d("SQL", "updateIconName "+e);
		}
		return result;
	}
	
	public boolean addList(List<FootData> list) {
		boolean result = true;
		List<FootData> footList = list;
		try {
			mDatabase.beginTransaction();
			for (FootData data : footList) {
				// Deleting by action id before inserting makes a repeated id replace the stored
				// row; only insertFoot's result is checked.
				deleteFootById(data.getmActionId());
				if (!insertFoot(data)) {
					// Skipping setTransactionSuccessful makes endTransaction roll back the whole
					// list, and the method returns false.
					throw new SQLException("insertFoot failed");
				}
			}
			mDatabase.setTransactionSuccessful();
		} catch (Exception e) {
			result = false;
			e.printStackTrace();
			Trace.d("SQL", "addList exception "+e.getMessage());
		} finally {
			// Always closes the transaction; it commits only if every insert succeeded. An empty
			// list returns true.
			mDatabase.endTransaction();
		}
		return result;

	}
	
	
	public boolean insertFoot(FootData footData) {
		boolean result = false;

		// A null record returns false; any exception during the insert also gives false.
		if (footData != null) {
			try {
				String exestr = INSERT_FOOT;
				Object[] args = DBManager.textArgs(footData.getmActionId(),
						footData.getmName(), footData.getmCode(),
						footData.ismSupportPlay()?1:0,
						footData.getmScript(),footData.getIconDownUrl(),footData.getScriptDownUrl(),footData.getmVersion(), footData.getmIcon());
				Trace.i("SQL", exestr);
				mDatabase.execSQL(exestr, args);
				result = true;
			} catch (Exception e) {
				Trace.d("SQL", "insertFoot " +e.getMessage());
			}
		}

		return result;
	}
	
	public boolean deleteFootById(String actionId){
		boolean result = true;
		try {
			// The action id is formatted into the SQL text; only SQLException is caught, so other
			// exceptions propagate.
			String exestr = String.format(DELETE_FOOT_BY_ID, actionId);
			Trace.i("SQL", exestr);
			mDatabase.execSQL(exestr);
		} catch (SQLException e) {
			result = false;
			e.printStackTrace();
			Trace.d("SQL", "deleteFootById " + e);
		}
		return result;
	}
}
