/*
 * Keeps one version record per figure code and action code in a local SQLite table. Each record
 * holds an action version, a last version and a type flag, which is 0 for action records and 1 for
 * image records. Each method fills a template from the SQL interface with String.format, logs it
 * through Trace, and runs it on the database opened in the constructor. Rows map into
 * DownSpriteVersionData through setSpriteDown. addList and the two insert helpers delete any row
 * for the same figure/action pair before inserting, and image records use the fixed action code
 * ActionImgCode.
 */
package com.garnetia.helper.db;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.garnetia.helper.interactive.DownSpriteVersionData;
import com.garnetia.util.Trace;

import java.util.ArrayList;
import java.util.List;

public class CDownSpriteVersionTable implements SQL
{

	private SQLiteDatabase mDatabase;

	// 图片版本记录使用的动作代码
	public static final int ActionImgCode = -9999;

	public CDownSpriteVersionTable()
	{
		// Opens the database through the DBManager singleton; every method below uses this handle.
		mDatabase = DBManager.getInstance().open();
	}

	/**
	 * 取出所有人物动作的下载情况
	 * 
	 * @return
	 */
	public List<DownSpriteVersionData> getAllSpriteDown()
	{
		DownSpriteVersionData item = null;
		Cursor cursor = null;
		List<DownSpriteVersionData> records = new ArrayList<DownSpriteVersionData>();
		try
		{
			String exestr = SELECT_ALL_DOWNSPRITEVERSION;
			Trace.i("SQL", exestr);
			cursor = mDatabase.rawQuery(exestr, null);
			// An exception while reading a row ends the loop, and the rows added before it are
			// still returned.
			while (cursor.moveToNext())
			{
				item = new DownSpriteVersionData();
				setSpriteDown(item, cursor);
				records.add(item);
			}
		}
		catch (Exception e)
		{
			Trace.d("SQL", "getAllSpriteDown " + e);
		}
		finally
		{
			if (cursor != null)
				cursor.close();
		}
		return records;
	}

	/**
	 * 组合item
	 * 
	 * @param item
	 * @param cursor
	 */
	private void setSpriteDown(DownSpriteVersionData item, Cursor cursor)
	{
		// There is no try block here: a failed read propagates to the caller's catch. The list
		// lookups then return the rows read so far, and the single-row lookup returns null.
		item.setId(cursor.getInt(cursor.getColumnIndex("id")));
		item.setFigurecode(cursor.getInt(cursor
				.getColumnIndex("figurecode")));
		item.setActioncode(cursor.getInt(cursor
				.getColumnIndex("actioncode")));
		item.setActionlastversion(cursor.getString(cursor
				.getColumnIndex("actionlastversion")));
		item.setActionversion(cursor.getString(cursor
				.getColumnIndex("actionversion")));
		item.setActioncodetype(cursor.getInt(cursor
				.getColumnIndex("actioncodetype")));
	}

	/**
	 * 获取该角色所有动作版本的集合
	 * 
	 * @param figureCode
	 * @return
	 */
	public List<DownSpriteVersionData> getSpriteDownByFigureCode(int figureCode)
	{
		DownSpriteVersionData item = null;
		Cursor cursor = null;
		List<DownSpriteVersionData> records = new ArrayList<DownSpriteVersionData>();
		try
		{
			String exestr = SELECT_DOWNSPRITEVERSION_BY_FIGURECODE;
			exestr = String.format(exestr, figureCode);
			Trace.i("SQL", exestr);
			cursor = mDatabase.rawQuery(exestr, null);
			while (cursor.moveToNext())
			{
				item = new DownSpriteVersionData();
				setSpriteDown(item, cursor);
				records.add(item);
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
		return records;
	}

	/**
	 * 获取该动作的版本
	 * 
	 * @param figureCode
	 * @param actionCode
	 * @return
	 */
	public DownSpriteVersionData getSpriteDownByFigureCode(int figureCode,
			int actionCode)
	{
		DownSpriteVersionData item = null;
		Cursor cursor = null;
		try
		{
			String exestr = SELECT_DOWN_SPRITE_EXIST;
			// Uses the same existence query as isExisData. Only the first row is mapped; null
			// comes back when no row matches or when any exception occurs, because the catch
			// resets item.
			exestr = String.format(exestr, figureCode, actionCode);
			Trace.i("SQL", exestr);
			cursor = mDatabase.rawQuery(exestr, null);
			cursor.moveToFirst();
			if (!cursor.isAfterLast())
			{
				item = new DownSpriteVersionData();
				setSpriteDown(item, cursor);
			}
		}
		catch (Exception e)
		{
			item = null;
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
	 * 统计某人物某动作版本的条数
	 * 
	 * @return
	 */
	public int getCount(DownSpriteVersionData data)
	{
		int count = 0;
		Cursor cursor = null;
		try
		{
			String exestr = SELECT_DOWNSPRITEVERSION_COUNT;
			// A null data argument throws here and is caught, so the method returns 0. It also
			// returns 0 when the query yields no row and the read fails.
			exestr = String.format(exestr, data.getFigurecode(),
					data.getActioncode());
			Trace.i("SQL", exestr);
			cursor = mDatabase.rawQuery(exestr, null);
			cursor.moveToFirst();
			count = cursor.getInt(cursor.getColumnIndex("total"));
		}
		catch (Exception e)
		{
			Trace.d("SQL", "getCount " + e);
		}
		finally
		{
			if (cursor != null)
				cursor.close();
		}
		return count;
	}

	/**
	 * 更新动作版本
	 * 
	 * @param data
	 * @return
	 */
	public boolean updateSpriteDownVersionByCode(DownSpriteVersionData data)
	{
		boolean result = true;
		try
		{
			String exestr = UPDATE_DOWNSPRITEVERSION_BY_CODE;
			// Placeholders take action version, last version, figure code and action code, in that
			// order. Only SQLException is caught.
			exestr = String.format(exestr, data.getActionversion(),
					data.getActionlastversion(), data.getFigurecode(),
					data.getActioncode());
			Trace.i("SQL", exestr);
			mDatabase.execSQL(exestr);
		}
		catch (SQLException e)
		{
			e.printStackTrace();
			Trace.d("SQL", "updateSpriteDownLastVersionByCode " + e);
			result = false;
		}
		return result;
	}

	/**
	 * 更新某动作的服务器版本代号
	 * 
	 * @param actionversion
	 * @param figureCode
	 * @param actionCode
	 * @return
	 */
	public boolean updateSpriteDownLastVersionByCode(String actionversion,
			int figureCode, int actionCode)
	{
		boolean result = true;
		try
		{
			String exestr = UPDATE_DOWNSPRITEVERSION_LASTVERSION_BY_CODE;
			// Only the version string, figure code and action code are formatted in, in that
			// order. A pair with no row still returns true.
			exestr = String.format(exestr, actionversion, figureCode,
					actionCode);
			Trace.i("SQL", exestr);
			mDatabase.execSQL(exestr);
		}
		catch (SQLException e)
		{
			e.printStackTrace();
			Trace.d("SQL", "updateSpriteDownLastVersionByCode " + e);
			result = false;
		}
		return result;
	}

	/**
	 * 插入列表
	 * 
	 * @param lists
	 * @return
	 */
	public boolean addList(List<DownSpriteVersionData> lists)
	{
		try
		{
			// Runs the whole batch in one transaction. Each item first removes the row for its
			// figure/action pair, so a pair listed twice keeps only the later item.
			mDatabase.beginTransaction();
			for (DownSpriteVersionData item : lists)
			{
				this.deleteSpriteDownByCode(item.getFigurecode(),
						item.getActioncode());
				if (!this.insertSpriteDown(item))
				{
					// Returning before setTransactionSuccessful makes endTransaction in finally
					// roll back all deletes and inserts from this call. A null list is caught and
					// returns false.
					return false;
				}
			}
			mDatabase.setTransactionSuccessful();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Trace.d("SQL", "addAction exception " + e.getMessage());
			return false;
		}
		finally
		{
			mDatabase.endTransaction();
		}
		return true;
	}

	/**
	 * 插入Action版本信息
	 * 
	 * @param figureDownVersionData
	 * @return
	 */
	public boolean insertActionDataVersion(
			DownSpriteVersionData figureDownVersionData)
	{
		boolean result = false;
		// Forces the type flag to 0 on the caller's object, then deletes any row for the pair and
		// inserts the new one. The delete and insert are not in a transaction, so if the insert
		// fails the earlier row stays deleted.
		figureDownVersionData.setActioncodetype(0);
		this.deleteSpriteDownByCode(figureDownVersionData.getFigurecode(),
				figureDownVersionData.getActioncode());
		result = this.insertSpriteDown(figureDownVersionData);
		return result;
	}

	/**
	 * 插入Image版本信息
	 * 
	 * @param figureDownVersionData
	 * @return
	 */
	public boolean insertImageDataVersion(
			DownSpriteVersionData figureDownVersionData)
	{
		boolean result = false;
		// Overwrites the caller's action code with ActionImgCode and its type with 1, which
		// changes the passed object. For figure 7, the stored row ends up keyed by figure 7 and
		// action -9999.
		figureDownVersionData.setActioncode(ActionImgCode);
		figureDownVersionData.setActioncodetype(1);
		this.deleteSpriteDownByCode(figureDownVersionData.getFigurecode(),
				figureDownVersionData.getActioncode());
		result = this.insertSpriteDown(figureDownVersionData);
		return result;
	}

	/**
	 * 插入
	 * 
	 * @param figureDownVersionData
	 * @return
	 */
	public boolean insertSpriteDown(
			DownSpriteVersionData figureDownVersionData)
	{
		boolean result = false;
		if (figureDownVersionData != null)
		{
			try
			{
				String exestr = INSERT_DOWNSPRITEVERSION;
				// Fills the template with figure code, action code, action version, last version
				// and type flag, in that order. This method does not delete first. A null argument
				// returns false.
				exestr = String.format(exestr,
						figureDownVersionData.getFigurecode(),
						figureDownVersionData.getActioncode(),
						figureDownVersionData.getActionversion(),
						figureDownVersionData.getActionlastversion(),
						figureDownVersionData.getActioncodetype());
				Trace.i("SQL", exestr);
				mDatabase.execSQL(exestr);
				result = true;
			}
			catch (Exception e)
			{
				Trace.d("SQL", "insertSpriteDown " + e.getMessage());
			}
		}
		return result;
	}

	/**
	 * data exist
	 * 
	 * @param figureCode
	 * @param actionCode
	 * @return true表示存在
	 */
	public boolean isExisData(int figureCode, int actionCode)
	{
		boolean isexist = false;
		Cursor cursor = null;
		try
		{
			String exestr = SELECT_DOWN_SPRITE_EXIST;
			exestr = String.format(exestr, figureCode, actionCode);
			Trace.i("SQL", exestr);
			cursor = mDatabase.rawQuery(exestr, null);
			cursor.moveToFirst();
			// Returns true when the query yields at least one row, and false when it yields none
			// or throws.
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
			Trace.d("isExisData exception ", "" + e.getMessage());
		}
		finally
		{
			if (cursor != null)
				cursor.close();
		}
		return isexist;
	}

	/**
	 * 根据动作代码删除动作图像
	 * 
	 * 
	 * @param figurecode
	 * @param actioncode
	 * @return
	 */
	public boolean deleteSpriteDownByCode(int figurecode, int actioncode)
	{
		boolean result = true;

		try
		{
			// Removes the row for one figure/action pair before each insert in addList and the
			// insert helpers. A pair with no row still returns true, and only SQLException is
			// caught.
			String exestr = DELETE_FIGUREACTION_BY_CODE;
			exestr = String.format(exestr, figurecode, actioncode);
			Trace.i("SQL", exestr);
			mDatabase.execSQL(exestr);
		}
		catch (SQLException e)
		{
			e.printStackTrace();
			Trace.d("SQL", "deleteSpriteDownByCode " + e);
			result = false;
		}

		return result;
	}

	/**
	 * 根据人物代码删除动作图像
	 * 
	 * 
	 * @param figurecode
	 * @return
	 */
	public boolean deleteSpriteDownByFigureCode(int figurecode)
	{
		boolean result = true;

		try
		{
			// Removes every row for the figure, whatever its action code, including its image
			// record under ActionImgCode.
			String exestr = DELETE_FIGUREACTION_BY_FIGURE_CODE;
			exestr = String.format(exestr, figurecode);
			Trace.i("SQL", exestr);
			mDatabase.execSQL(exestr);
		}
		catch (SQLException e)
		{
			e.printStackTrace();
			Trace.d("SQL", "deleteSpriteDownByCode " + e);
			result = false;
		}

		return result;
	}

	/**
	 * 删除表中所有数据。
	 * 
	 * @return
	 */
	public boolean deleteSpriteDown()
	{
		boolean result = true;

		try
		{
			// Clears the whole table in one statement; only SQLException turns the result false.
			String exestr = DELETE_ALL_DOWN_FIGURE;
			Trace.i("SQL", exestr);
			mDatabase.execSQL(exestr);
		}
		catch (SQLException e)
		{
			e.printStackTrace();
			Trace.d("SQL", "deleteSpriteDown " + e);
			result = false;
		}

		return result;
	}

}
