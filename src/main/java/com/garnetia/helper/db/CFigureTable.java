/*
 * Reads and writes figure records through a SQLiteDatabase handle taken once in the constructor,
 * using SQL text from the SQLFigure constants. Query methods run a statement, walk the cursor and
 * hand each row to setFigure, which copies named columns into a CFigureData; they catch and log
 * exceptions and return what they have built so far. Write methods report failure as false rather
 * than throwing. addFigure pairs deleteFigureByCode with insertFigure inside one transaction, so a
 * batch replaces rows by code as a unit. Each statement is logged through Trace before it runs.
 */
package com.garnetia.helper.db;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.garnetia.helper.interactive.CFigureData;
import com.garnetia.util.StrUtil;
import com.garnetia.util.Trace;

import java.util.ArrayList;
import java.util.List;

public class CFigureTable implements SQLFigure{
	/**
	 * Handle from DBManager's open(), taken at construction; every query, update and addFigure's
	 * transaction on this instance run against it.
	 */
	private SQLiteDatabase mDatabase;
	public CFigureTable() {
		mDatabase = DBManager.getInstance().open();
	}
	/**
	 * 根据标识从表中获取某一个手劲
	 */
	public CFigureData getOneFigureById(String id) {		
		CFigureData figure = null;		
		Cursor cursor = null;
		try {	
			String exestr = SELECT_ONE_FIGURE_BY_ID;
			Trace.i("SQL", exestr);
			
			// The id is passed as a bind argument instead of being formatted into the SQL text.
			cursor =mDatabase.rawQuery(exestr, new String[] { id });	
			cursor.moveToFirst();		
			// An empty result leaves the cursor after the last row, so null is returned; the
			// finally block still closes the cursor on this early return.
			if (cursor.isAfterLast()) {
				return figure;
			}	
			
			figure = new CFigureData();			
			setFigure(figure, cursor);
		} catch (Exception e) {
			Trace.d("SQL", "getOneFigureById " + e);
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		return figure;
	}
	/**
	 * 根据整型编号从表中获取某一个手劲
	 * @param strCode 手劲编号字符串
	 */
	public CFigureData getOneFigureByCode(String strCode) {
		CFigureData figure = null;	

		Cursor cursor = null;
		try {
			String exestr = SELECT_ONE_FIGURE_BY_CODE;			
			// The code string goes through StrUtil.toInt and the resulting int is formatted into
			// the statement text, so a numeric string such as "12" puts 12 in place of the format
			// placeholder.
			exestr = String.format(exestr, StrUtil.toInt(strCode));
			Trace.i("SQL", exestr);			
			cursor =mDatabase.rawQuery(exestr, null);
		
			cursor.moveToFirst();		
			if (cursor.isAfterLast()) {
				return figure;
			}
			figure = new CFigureData();
			setFigure(figure, cursor);
		} catch (Exception e) {
			Trace.d("SQL", "getOneFigureByCode " + e);
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		return figure;
	}
	/**
	 * 获取非最新版本的所有手劲
	 */
	public List<CFigureData> getDifferentVersion() {
		Cursor cursor = null;
		List<CFigureData> figureList = new ArrayList<CFigureData>();
		try {
			// Runs the same statement as getVersionChange, so both methods return the same rows.
			String exestr = SELECT_DIFFENT_VERSION_OF_FIGURE;
			Trace.i("SQL",exestr);
			cursor =mDatabase.rawQuery(exestr, null);
			// moveToNext starts before the first row, so every row is visited; an empty cursor
			// gives an empty list.
			while (cursor.moveToNext()) {
				CFigureData item = new CFigureData();
				setFigure(item, cursor);
				figureList.add(item);
			}
		} catch (Exception e) {
			Trace.d("SQL", "getDifferentVersion " + e);
		} finally {
			if(cursor!=null)
			cursor.close();
		}
		return figureList;
	}
	/**
	 * 获取表中所有手劲
	 */
	public List<CFigureData> getAllFigure() {
		Cursor cursor = null;
		List<CFigureData> figureList = new ArrayList<CFigureData>();
		try {
			String exestr = SELECT_ALL_FIGURE;
			Trace.i("SQL", exestr);
			cursor =mDatabase.rawQuery(exestr, null);
			while (cursor.moveToNext()) {
				CFigureData item = new CFigureData();
				setFigure(item, cursor);
				figureList.add(item);
			}
		} catch (Exception e) {
			Trace.d("SQL", "getAllFigure " + e);
		} finally {
			if(cursor!=null)
			cursor.close();
		}
		return figureList;
	}
	
	/**
	 * Copies one cursor row into item by column name, so the query must select id, name, code,
	 * sign, savetype, savepath, downresult, lastversion and version. code, savetype and downresult
	 * are read as ints, the rest as strings. Only NumberFormatException is caught here; any other
	 * exception reaches the calling method's catch block.
	 */
	private void setFigure(CFigureData item, Cursor cursor) {
		try {
			item.setPrimaryKey(cursor.getString(cursor
					.getColumnIndex("id")));
			item.setName(cursor.getString(cursor
					.getColumnIndex("name")));
			item.setCode(cursor.getInt(cursor
					.getColumnIndex("code")));		
			item.setSign(cursor.getString(cursor
					.getColumnIndex("sign")));
			item.setSavetype(cursor.getInt(cursor
					.getColumnIndex("savetype")));
			item.setSavepath(cursor.getString(cursor
					.getColumnIndex("savepath")));
			item.setDownResult(cursor.getInt(cursor
					.getColumnIndex("downresult")));
			item.setLastVersion(cursor.getString(cursor
					.getColumnIndex("lastversion")));
			item.setVersion(cursor.getString(cursor
					.getColumnIndex("version")));
		} catch (NumberFormatException e) {
			e.printStackTrace();
			Trace.d("SQL", "setFigure " + e);
		}
	}
	/**
	 * 向数据库添加一个手劲列表数据
	 */
	public boolean addFigure(List<CFigureData> list) {
		boolean result = true;
		try {
			// All deletes and inserts for the list share this transaction, so either the whole
			// list is written or none of it.
			mDatabase.beginTransaction();
			for (CFigureData data : list) {			
				// Removing any row with the same code first makes the insert act as a replace;
				// only insertFigure's result is checked.
				this.deleteFigureByCode(data.getCode());
				if (!this.insertFigure(data)) {
					// Throwing skips setTransactionSuccessful, so endTransaction rolls back every
					// delete and insert already made for the list and the method returns false.
					throw new SQLException("insertFigure failed for code " + data.getCode());
				}
			}
			mDatabase.setTransactionSuccessful();
		} catch (Exception e) {
			result = false;
			e.printStackTrace();
			Trace.d("SQL", "addFigure exception " + e.getMessage());
		} finally {
			// Runs on every path so the transaction is always closed; it commits only when
			// setTransactionSuccessful was reached. An empty list commits nothing and returns
			// true.
			mDatabase.endTransaction();
		}
		return result;
	}
	/**
	 * 根据手劲识别码更新手劲数据
	 */
	public boolean updateFigureById(CFigureData data) {
		boolean result = true;
		try {
			// All nine values are formatted into the SQL text in the order the UPDATE_FIGURE_BY_ID
			// format expects, primary key last. Only SQLException is caught, so a null data or a
			// format error propagates to the caller.
			String exestr = String.format(UPDATE_FIGURE_BY_ID, 
					data.getName(),data.getCode(),
					data.getSign(),data.getSavetype(),data.getSavepath(),
					data.getDownResult(),data.getLastVersion(),
					data.getVersion(),data.getPrimaryKey());
			Trace.i("SQL", exestr);
			mDatabase.execSQL(exestr);
		} catch (SQLException e) {
			result = false;
			e.printStackTrace();
			Trace.d("SQL", "updateFigureById " + e);
		}
		return result;
	}
	/**
	 * 根据手劲code更新某一个制定的手劲的最新版本号
	 * @param code 		手劲编号
	 * @param LastVersionStr 	最新版本号
	 * @param saveType 	保存类型
	 */
	public boolean updateLastVersion(int code,String LastVersionStr,int saveType){
		boolean result = true;
		try{		
			
			// Values fill the format in the order last version, save type, code.
			String exestr = String.format(UPDATE_FIGURE_LASTVERSION_BY_CODE, 
					LastVersionStr,saveType,code);
			Trace.i("SQL", exestr);
			mDatabase.execSQL(exestr);
			
		}catch(SQLException e){
			result = false;
			e.printStackTrace();
			Trace.d("SQL", "updateLastVersion " + e);
		}
		
		return result;
		
	}
	
	/**
	 * 根据手劲code更新某一个手劲数据
	 */
	public boolean updateFigureByCode(CFigureData item){
		boolean result = true;
		try{
			String exestr = UPDATE_FIGURE_BY_CODE;
			// The argument order must match the statement's placeholders: seven column values
			// first, code last.
			Object[] args = DBManager.textArgs(
					item. getName(),
					item.getSign(), 
					item.getSavetype(), 
					item.getSavepath(),
					item.getDownResult(),
					item.getLastVersion(),
					item.getVersion(),
					item.getCode());
			Trace.i("SQL", exestr);
			mDatabase.execSQL(exestr, args);
		}catch(SQLException e){
			result = false;
			e.printStackTrace();
			Trace.d("SQL", "updateFigureByCode " + e);
		}
		return result;
	}
	/**
	 * 向数据库添加一个手劲数据
	 */
	public boolean insertFigure(CFigureData figureData)
	{
		boolean result = false;
		// A null record returns false without touching the database; any exception also yields
		// false, which addFigure turns into a rollback.
		if (figureData!=null) {
		try {			
			String exestr = INSERT_FIGURE;
			Object[] args = DBManager.textArgs(
					figureData.getPrimaryKey(),figureData.getName(),
					figureData.getCode(),figureData.getSign(),
					figureData.getSavetype(),figureData.getSavepath(),
					figureData.getDownResult(),figureData.getLastVersion(),
					figureData.getVersion());
			Trace.i("SQL", exestr);
			mDatabase.execSQL(exestr, args);				
			result =true;
		} catch (Exception e) {					
			Trace.d("SQL", "insertFigure " + e.getMessage());
			 
		}
		} 
		return result;
	}
	/**
	 * 根据手劲识别码删除某一个手劲
	 */
	public boolean deleteFigureById(String figureId){
		boolean result = true;
		try{
			String exestr = String.format(DELETE_FIGURE_BY_ID, figureId);
			Trace.i("SQL", exestr);
			mDatabase.execSQL(exestr);		
		}catch(SQLException e){
			result = false;
			e.printStackTrace();
			Trace.d("SQL", "deleteFigureById " + e);
		}
		return result;
	}
	/**
	 * 根据整型编号删除某一个手劲
	 */
	public boolean deleteFigureByCode(String figureCodeStr){
		// Converts the string with StrUtil.toInt and delegates to the int overload.
		int figureCode =StrUtil.toInt(figureCodeStr);
		return deleteFigureByCode(figureCode);
	}
	/**
	 * 根据整型编号删除某一个手劲
	 */
	public boolean deleteFigureByCode(int figureCode) {
		boolean result = true;
		try {
			String exestr = String.format(DELETE_FIGURE_BY_CODE, figureCode);
			Trace.i("SQL", exestr);
			mDatabase.execSQL(exestr);
		} catch (SQLException e) {
			result = false;
			e.printStackTrace();
			Trace.d("SQL", "deleteFigureByCode " + e);
		}
		return result;
	}
	/**
	 * 删除手劲表中所有手劲
	 */
	public boolean deleteFigure(){
		boolean result = true;
		try{
			String exestr = DELETE_FIGURE;
			Trace.i("SQL", exestr);
			mDatabase.execSQL(exestr);
		}catch(SQLException e){
			result = false;
			e.printStackTrace();
			Trace.d("SQL", "deleteFigure " + e);
		}
		return result;
	}
	/**
	 * 统计手劲表中的条目数
	 */
	public int	countRecord() {
		int count = 0;
		Cursor cursor =null;
		try {
			String exestr = SQLFigure.COUNT_FIGUREE;
			Trace.i("SQL", exestr);
			cursor =mDatabase.rawQuery(exestr,null);
			cursor.moveToFirst();
			// Reads the column aliased total from the first row; if anything fails count stays 0,
			// so 0 can also mean an error.
			count = cursor.getInt(cursor.getColumnIndex("total"));
			Trace.i("SQL", "count="+count+","+cursor.getCount());
		} catch (Exception e) {		
			Trace.d("SQL ", "countRecord exception:"+e.getMessage());
		}finally{
			if(cursor!=null){
				cursor.close();
			}
		}
		return count;
	}
	/**
	 * 获取表中所有需要下载更新的手劲
	 */
	public List<CFigureData> getVersionChange() {
		Cursor cursor = null;
		List<CFigureData> figureList = new ArrayList<CFigureData>();
		try {
			// Same statement as getDifferentVersion.
			String exestr = SQLFigure.SELECT_DIFFENT_VERSION_OF_FIGURE;
			Trace.i("SQL", exestr);
			cursor =mDatabase.rawQuery(exestr, null);
			while (cursor.moveToNext()) {
				CFigureData item = new CFigureData();
				setFigure(item, cursor);
				figureList.add(item);
			}
		} catch (Exception e) {
			Trace.d("SQL", "getVersionChange " + e);
		} finally {
			if(cursor!=null)
			cursor.close();
		}
		return figureList;
	}

}
