/*
 * Stores and reads rows describing sprite file downloads in a local SQLite table. Rows are found
 * by figure code and action code, or by download address. Each method fills a SQL template from
 * the SQLDownSprite interface with String.format, logs it through Trace, and runs it on the
 * database opened in the constructor. Query methods map rows into DownSpriteData through
 * setSpriteItem, and text values go through sqlText before formatting. Errors are mostly caught
 * and logged rather than thrown, so callers see false, null, an empty or partial list, or 0
 * instead of an exception.
 */
package com.garnetia.helper.db;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.garnetia.helper.interactive.DownSpriteData;
import com.garnetia.util.Trace;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于下载精灵下载的表
 * 
 * 
 */
public class CDownSpriteTable implements SQLDownSprite
{
	// 数据库操作对象
	protected SQLiteDatabase mDatabase;

	/**
	 * Opens the database through the DBManager singleton at construction; every method below runs
	 * against this handle.
	 */
	public CDownSpriteTable()
	{
		mDatabase = DBManager.getInstance().open();
	}

	/**
	 * 返回人物是否存在精灵下载数据
	 * 
	 */
	public boolean hasDownSpData(int figurecode)
	{
		Cursor cursor = null;
		boolean isexist = false;
		try
		{
			String exestr = String.format(SELECT_DOWN_SPRITE, figurecode);
			Trace.i("SQL", exestr);
			cursor = mDatabase.rawQuery(exestr, null);
			cursor.moveToFirst();
			// A result with at least one row counts as present. If formatting or the query throws,
			// the catch leaves isexist false.
			int count = cursor.getCount();
			if (count > 0)
			{
				isexist = true;
			}
			else
			{
				isexist = false;
			}

		}
		catch (Exception e)
		{
			Trace.d("SQL", "hasDownSpData" + e.getMessage());
		}
		finally
		{
			if (cursor != null)
				cursor.close();
		}
		return isexist;
	}

	/**
	 * 取出人物的某个动作的精灵下载数据
	 * 
	 * @param figurecode
	 * @param actioncode
	 * @return
	 */
	public DownSpriteData getSpriteDownByFigureCode(int figurecode,
			int actioncode)
	{
		DownSpriteData item = null;
		Cursor cursor = null;
		try
		{
			String exestr = SELECT_ALL_DOWN_SPRITE_BY_CODE;
			// Figure code and action code fill the template's placeholders in that order. Only the
			// first matching row is read; with no match, or on any exception, the method returns
			// null.
			exestr = String.format(exestr, figurecode, actioncode);
			Trace.i("SQL", exestr);
			cursor = mDatabase.rawQuery(exestr, null);
			cursor.moveToFirst();
			if (!cursor.isAfterLast())
			{
				item = new DownSpriteData();
				setSpriteItem(item, cursor);
			}
		}
		catch (Exception e)
		{
			Trace.d("SQL", "getSpriteDownByFigureCode " + e);
		}
		finally
		{
			if (cursor != null)
				cursor.close();
		}
		return item;
	}

	/**
	 * 取出表中所有的数据
	 * 
	 * @return
	 */
	public ArrayList<DownSpriteData> getAllSprite()
	{
		DownSpriteData item = null;
		Cursor cursor = null;
		ArrayList<DownSpriteData> records = new ArrayList<DownSpriteData>();
		try
		{
			String exestr = SELECT_ALL_DOWN_SPRITE;
			Trace.i("SQL", exestr);
			cursor = mDatabase.rawQuery(exestr, null);
			// moveToNext starts before the first row, so the loop visits every row. An exception
			// mid-loop still returns the rows already added to the list.
			while (cursor.moveToNext())
			{
				item = new DownSpriteData();
				setSpriteItem(item, cursor);
				records.add(item);
			}
		}
		catch (Exception e)
		{
			Trace.d("SQL", "getAllSprite" + e.getMessage());
		}
		finally
		{
			if (cursor != null)
				cursor.close();
		}
		return records;
	}

	/**
	 * 转义SQL文本中的单引号
	 */
	private static String sqlText(String value)
	{
		// Doubles each single quote so that a value such as it's becomes it''s inside a quoted SQL
		// literal; null passes through unchanged.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * 组合item
	 * 
	 * @param item
	 * @param cursor
	 */
	private void setSpriteItem(DownSpriteData item, Cursor cursor)
	{
		// Columns are looked up by name, so their order in the query does not matter. Only
		// NumberFormatException is caught here; any other failure propagates to the calling query
		// method's catch block, which stops reading.
		try
		{
			item.setId(cursor.getInt(cursor.getColumnIndex("id")));
			item.setmDownLoadAddress(cursor.getString(cursor
					.getColumnIndex("downLoadAddress")));
			item.setmSaveAddress(cursor.getString(cursor
					.getColumnIndex("saveAddress")));
			item.setmFileName(cursor.getString(cursor
					.getColumnIndex("fileName")));
			item.setFigureCode(cursor.getInt(cursor
					.getColumnIndex("figurecode")));
			item.setActionCode(cursor.getInt(cursor
					.getColumnIndex("actioncode")));
			item.setFigureVersion(cursor.getString(cursor
					.getColumnIndex("figureversion")));
			item.setActionVersion(cursor.getString(cursor
					.getColumnIndex("actionversion")));
			item.setTrytimes(cursor.getInt(cursor
					.getColumnIndex("trytimes")));
			item.setFilesize(cursor.getInt(cursor
					.getColumnIndex("filesize")));
		}
		catch (NumberFormatException e)
		{
			e.printStackTrace();
			Trace.d("SQL", "setSpriteItem " + e);
		}
	}

	/**
	 * 插入列表
	 * 
	 * @param lists
	 * @return
	 */
	public boolean addList(List<DownSpriteData> lists)
	{
		try
		{
			// All deletes and inserts share one transaction. Each item first removes any row with
			// the same download address, so the address works as a replace key: a list holding the
			// same address twice ends with only the later item stored.
			mDatabase.beginTransaction();
			for (DownSpriteData item : lists)
			{
				// The delete's result is ignored; only a failed insert aborts the batch.
				this.deleteSpriteByAddress(item.getmDownLoadAddress());
				if (!this.insertSprite(item))
				{
					// Returning here skips setTransactionSuccessful, so endTransaction in the
					// finally block rolls back every delete and insert made so far in this call.
					return false;
				}
			}
			mDatabase.setTransactionSuccessful();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Trace.d("SQL", "addList exception " + e.getMessage());
			return false;
		}
		finally
		{
			mDatabase.endTransaction();
		}
		// An empty list commits an empty transaction and still returns true. A null list throws in
		// the loop, and the catch turns that into false.
		return true;
	}

	/**
	 * 更新某人物某个动作图像数据
	 * 
	 * @param actionData
	 * 
	 * @return
	 */
	public boolean updateSpriteByCode(DownSpriteData actionData)
	{
		boolean result = false;
		if (null != actionData)
		{
			try
			{
				String exestr = UPDATE_DOWN_SPRITE_BY_CODE;
				// Placeholders are filled in this order: download address, save address, file
				// name, figure version, action version, then figure code and action code. Try
				// count and file size are not passed. True means execSQL did not throw, not that
				// any row matched.
				exestr = String.format(exestr,
						sqlText(actionData.getmDownLoadAddress()),
						sqlText(actionData.getmSaveAddress()), sqlText(actionData.getmFileName()),
						sqlText(actionData.getFigureVersion()),
						sqlText(actionData.getActionVersion()),
						actionData.getFigureCode(), actionData.getActionCode());
				Trace.i("SQL", exestr);
				mDatabase.execSQL(exestr);
				result = true;
			}
			catch (Exception e)
			{
				Trace.d("SQL", "updateSpriteByCode " + e.getMessage());
			}
		}
		return result;
	}

	/**
	 * 更新下载次数
	 * 
	 * @param figureVersionCode
	 * @param figureVersionActionCode
	 * @return
	 */
	public boolean updateSpriteDownTryTimes(int figureVersionCode,
			int figureVersionActionCode)
	{
		// Starts true and turns false only when formatting or execution throws, so a figure/action
		// pair with no row still yields true.
		boolean result = true;
		try
		{
			String exestr = UPDATE_DOWN_TRYTIMES;
			exestr = String.format(exestr, figureVersionCode,
					figureVersionActionCode);
			Trace.i("SQL", exestr);
			mDatabase.execSQL(exestr);
		}
		catch (Exception e)
		{
			Trace.d("SQL", "updateSpriteDownTryTimes " + e.getMessage());
			result = false;
		}
		return result;
	}

	/**
	 * 添加一条精灵下载数据
	 * 
	 * @param actionData
	 * @return
	 */
	public boolean insertSprite(DownSpriteData actionData)
	{
		boolean result = false;
		if (actionData != null)
		{
			try
			{
				String exestr = INSERT_DOWN_SPRITE;
				// Fills the template with download address, save address, file name, figure code,
				// action code, figure version, action version and file size, in that order; id and
				// try count are not supplied. A null argument returns false without touching the
				// database.
				exestr = String.format(exestr,
						sqlText(actionData.getmDownLoadAddress()),
						sqlText(actionData.getmSaveAddress()), sqlText(actionData.getmFileName()),
						actionData.getFigureCode(), actionData.getActionCode(),
						sqlText(actionData.getFigureVersion()),
						sqlText(actionData.getActionVersion()), actionData.getFilesize());
				Trace.i("SQL", exestr);
				mDatabase.execSQL(exestr);
				result = true;
			}
			catch (Exception e)
			{
				Trace.d("SQL", "insertSprite " + e.getMessage());
			}
		}
		return result;
	}

	/**
	 * 删除下载的精灵
	 * 
	 * @param downLoadAddress
	 * @return
	 */
	public boolean deleteSpriteByAddress(String downLoadAddress)
	{
		// Only SQLException is caught, so other exceptions from formatting or execution reach the
		// caller. Deleting an address that matches no row still returns true.
		boolean result = true;
		try
		{
			String exestr = DELETE_DOWN_SPRITE_BY_ADDRESS;
			exestr = String.format(exestr, sqlText(downLoadAddress));
			Trace.i("SQL", exestr);
			mDatabase.execSQL(exestr);
		}
		catch (SQLException e)
		{
			e.printStackTrace();
			Trace.d("SQL", "deleteSpriteByAddress " + e);
			result = false;
		}
		return result;
	}

	/**
	 * 按人物代码删除下载的精灵
	 * 
	 * @param code
	 * @return
	 */
	public boolean deleteSpriteByFigureCode(int code)
	{
		// As with the address delete, a code with no rows still returns true, and only
		// SQLException is caught.
		boolean result = true;
		try
		{
			String exestr = DELETE_DOWN_SPRITE_BY_FIGURE_CODE;
			exestr = String.format(exestr, code);
			Trace.i("SQL", exestr);
			mDatabase.execSQL(exestr);
		}
		catch (SQLException e)
		{
			e.printStackTrace();
			Trace.d("SQL", "deleteSpriteByFigureCode " + e);
			result = false;
		}
		return result;
	}

	// 删除一条数据记录
	public boolean deleteSpriteById(int id)
	{
		boolean result = true;
		try
		{
			String exestr = DELETE_DOWN_SPRITE_BY_ID;
			exestr = String.format(exestr, id);
			Trace.d("SQL", exestr);
			mDatabase.execSQL(exestr);
		}
		catch (SQLException e)
		{
			e.printStackTrace();
			Trace.d("SQL", "deleteSpriteById " + e);
			result = false;
		}
		return result;
	}

	/**
	 * 删除表中所有数据。
	 * 
	 * @return
	 */
	public boolean deleteSprite()
	{
		boolean result = true;
		try
		{
			String exestr = DELETE_SPRITE;
			Trace.i("SQL", exestr);
			mDatabase.execSQL(exestr);
		}
		catch (SQLException e)
		{
			e.printStackTrace();
			Trace.d("SQL", "deleteSprite " + e);
			result = false;
		}
		return result;
	}

	/**
	 * 返回下载文件的总大小
	 * 
	 * @return
	 */
	public int SumFileSize()
	{
		// Reads the column aliased total from the first row of the aggregate query. The result is
		// 0 when no row comes back or when any exception occurs.
		int count = 0;
		Cursor cursor = null;
		try
		{
			String exestr = SUM_DOWN_SPRITE_COUNT;
			Trace.i("SQL", exestr);
			cursor = mDatabase.rawQuery(exestr, null);
			cursor.moveToFirst();
			if (!cursor.isAfterLast())
			{
				count = cursor.getInt(cursor.getColumnIndex("total"));
			}
			Trace.i("SQL", "count=" + count + "," + cursor.getCount());
		}
		catch (Exception e)
		{
			Trace.d("SQL ", "countRecord exception:" + e.getMessage());
		}
		finally
		{
			if (cursor != null)
				cursor.close();
		}
		return count;
	}

	/**
	 * 统计精灵下载数量
	 * 
	 * @return
	 */
	public int countRecord()
	{
		// Same pattern as SumFileSize: the total column of the first row, or 0 when there is no
		// row or on an exception.
		int count = 0;
		Cursor cursor = null;
		try
		{
			String exestr = SELECT_DOWN_SPRITE_COUNT;
			Trace.i("SQL", exestr);
			cursor = mDatabase.rawQuery(exestr, null);
			cursor.moveToFirst();
			if (!cursor.isAfterLast())
			{
				count = cursor.getInt(cursor.getColumnIndex("total"));
			}
			Trace.i("SQL", "count=" + count + "," + cursor.getCount());
		}
		catch (Exception e)
		{
			Trace.d("SQL ", "countRecord exception:" + e.getMessage());
		}
		finally
		{
			if (cursor != null)
				cursor.close();
		}
		return count;
	}

	/**
	 * 统计精灵下载次数
	 * 
	 * @return
	 */
	public int countTryTimes(int figureVersionCode,int figureVersionActionCode)
	{
		int count = 0;
		Cursor cursor = null;
		try
		{
			String exestr = SELECT_DOWN_SPRITE_TRYTIMES;
			exestr = String.format(exestr, figureVersionCode,
					figureVersionActionCode);
			Trace.i("SQL", exestr);
			cursor = mDatabase.rawQuery(exestr, null);
			cursor.moveToFirst();
			// No isAfterLast check comes before this read. If the query returns no row, the read
			// throws and the catch leaves count at 0.
			count = cursor.getInt(cursor.getColumnIndex("total"));
			Trace.i("SQL", "countTryTimes count=" + count + "," + cursor.getCount());
		}
		catch (Exception e)
		{
			Trace.d("SQL ", "countTryTimes exception:" + e.getMessage());
		}
		finally
		{
			if (cursor != null)
				cursor.close();
		}
		return count;
	}
}
