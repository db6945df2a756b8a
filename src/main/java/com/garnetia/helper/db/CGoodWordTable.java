/*
 * Keeps short phrases in one table, each row with an id, word text, an int type (0, 1 or 2 per the
 * TABLETYPE constants) and a num counter, on a connection opened once per instance through
 * DBManager. Every query starts from a SQLGoodWord format string into which String.format places
 * the type, a count or an id, and rows are copied into GoodWordData by setItem.
 * getFirstWordDataByteCount pairs a read with updateNumCount, so each pick changes the num counter
 * of the row it returns. The bulk imports wrap insertFoot calls in one transaction and throw to
 * roll it all back when a non-empty word fails. Failures are caught, logged through Trace and
 * turned into 0, null, an empty list or false.
 */
package com.garnetia.helper.db;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.garnetia.helper.interactive.GoodWordData;
import com.garnetia.util.Trace;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取数据库中的记录并实例化列表
 */
public class CGoodWordTable implements SQLGoodWord {

	/**
	 * Opened on construction and shared by all methods, so the bulk imports' transactions cover
	 * the insertFoot calls they make.
	 */
	protected SQLiteDatabase mDatabase = DBManager.getInstance().open();
	public static final int TABLETYPE_GOODMORNING = 0;
	public static final int TABLETYPE_GOODNIGHT = 1;
	public static final int TABLETYPE_HEART = 2;
	/** getAllWord only: the rows of every type (SELECT_ALL_WORD2) */
	public static final int TABLETYPE_ALL = -1;
	/**
	 * 获取表中行数
	 * @param table_type 哪个表
	 * @return 表中行数
	 */
	public int countRecord(int table_type) {
		Cursor cursor = null;
		int count = 0;
		try {
			String strCount = SQLGoodWord.COUNT_WORD;
			strCount = String.format(strCount, table_type);
			Trace.i("SQL", strCount);
			cursor = mDatabase.rawQuery(strCount, null);
			// With no rows moveToFirst fails and the getInt below throws; the catch logs it and
			// the method returns 0.
			cursor.moveToFirst();
			// The query result must carry a column named "total"; if it is absent getColumnIndex
			// gives -1, the read throws and 0 is returned.
			count = cursor.getInt(cursor.getColumnIndex("total"));
			Trace.i("SQL", "count=" + count + "," + cursor.getCount());
		} catch (Exception e) {
			Trace.d("SQL ", "countRecord exception:" + e.getMessage());
		} finally {
			if (cursor != null)
				cursor.close();
			cursor = null;
		}

		return count;
	}
	/**
	 * 根据表名获取该表中的最小值
	 * @param table_type 哪个表
	 * @return 最小值
	 */
	public int countRecordByMinNum(int table_type) {
		Cursor cursor = null;
		int count = 0;
		try {
			String strCount = SQLGoodWord.COUNT_WORD_BY_NUM_ASC;
			strCount = String.format(strCount, table_type);
			Trace.i("SQL", strCount);
			cursor = mDatabase.rawQuery(strCount, null);
			cursor.moveToFirst();
			count = cursor.getInt(cursor.getColumnIndex("total"));
			Trace.i("SQL", "count=" + count);
		} catch (Exception e) {
			Trace.d("SQL ", "countRecordByMinNum exception:" + e.getMessage());
		} finally {
			if (cursor != null)
				cursor.close();
			cursor = null;
		}

		return count;
	}
	/**
	 * 获取该表中的最小值
	 * @param table_type
	 * @return
	 */
	public int getMinNum(int table_type) {
		Cursor cursor = null;
		int num = 0;
		try {
			String strCount = SQLGoodWord.COUNT_MINNUM_WORD;
			strCount = String.format(strCount, table_type);
			Trace.i("SQL", strCount);
			cursor = mDatabase.rawQuery(strCount, null);
			cursor.moveToFirst();
			// Unlike the count methods, an empty result is checked here, so an empty table yields
			// 0 without an exception; the value is read by position, not by column name.
			if(!cursor.isAfterLast())
			num = cursor.getInt(0);
			Trace.i("SQL", "num=" + num);
		} catch (Exception e) {
			Trace.d("SQL ", "getMinNum exception:" + e.getMessage());
		} finally {
			if (cursor != null)
				cursor.close();
			cursor = null;
		}

		return num;
	}
	
	public int countRecord(int table_type, int count) {
		Cursor cursor = null;
		int total_count = 0;
		try {
			String strCount = SQLGoodWord.COUNT_WORD_BY_COUNT;
			// table_type and count fill the format's placeholders in that order.
			strCount = String.format(strCount, table_type, count);
			Trace.i("SQL", strCount);
			cursor = mDatabase.rawQuery(strCount, null);
			cursor.moveToFirst();
			total_count = cursor.getInt(cursor.getColumnIndex("total"));
			Trace.i("SQL", "count=" + total_count + "," + cursor.getCount());
		} catch (Exception e) {
			Trace.d("SQL ", "countRecord2 exception:" + e.getMessage());
		} finally {
			if (cursor != null)
				cursor.close();
			cursor = null;
		}

		return total_count;
	}

	/**
	 * 根据表名和编码获取数据
	 * @param table_type
	 * @param code
	 * @return
	 */
	public ArrayList<GoodWordData> getWordByCount(int table_type, int code) {
		Cursor cursor = null;
		ArrayList<GoodWordData> records = new ArrayList<GoodWordData>();

		try {
			String exestr = SQLGoodWord.SELECT_COUNT_WORD;
			exestr = String.format(exestr, table_type, code);
			Trace.i("SQL", exestr);
			cursor = mDatabase.rawQuery(exestr, null);

			while (cursor.moveToNext()) {
				GoodWordData item = new GoodWordData();
				setItem(item, cursor);
				records.add(item);
			}
		} catch (Exception e) {
			Trace.e("SQL", "get getWordByCount " + e.getMessage());
		} finally {
			if (cursor != null)
				cursor.close();
			cursor = null;
		}
		return records;
	}
	
	/**
	 * 根据表名获取排好序的数据
	 * @param table_type
	 * @return
	 */
	public ArrayList<GoodWordData> getAllWord(int table_type) {
		Cursor cursor = null;
		ArrayList<GoodWordData> records = new ArrayList<GoodWordData>();

		try {
			// For TABLETYPE_ALL the other format string is chosen; String.format still receives -1
			// but ignores any argument the format has no place for.
			String exestr = table_type == TABLETYPE_ALL ? SQLGoodWord.SELECT_ALL_WORD2 : SQLGoodWord.SELECT_ALL_WORD;
			exestr = String.format(exestr, table_type);
			Trace.i("SQL", exestr);
			cursor = mDatabase.rawQuery(exestr, null);

			while (cursor.moveToNext()) {
				GoodWordData item = new GoodWordData();
				setItem(item, cursor);
				records.add(item);
			}
		} catch (Exception e) {
			Trace.e("SQL", "get getAllWord " + e.getMessage());
		} finally {
			if (cursor != null)
				cursor.close();
			cursor = null;
		}
		return records;
	}
	
	/**
	 * 获取排在第一位数据并更新它排行榜后的循序
	 * @param table_type 哪个表
	 * @return 该表中排序第一的数据
	 */
	public GoodWordData getFirstWordDataByteCount(int table_type) {
		Cursor cursor = null;
		GoodWordData record = null;

		try {
			String exestr = SQLGoodWord.SELECT_FIRST_WORD_BY_COUNT;
			exestr = String.format(exestr, table_type);
			Trace.i("SQL", exestr);
			cursor = mDatabase.rawQuery(exestr, null);
			cursor.moveToFirst();
			if (!cursor.isAfterLast()) {
				record = new GoodWordData();
				setItem(record, cursor);
				// The counter update runs while the cursor is still open and its result is not
				// checked, so the record is returned even if the update fails.
				updateNumCount(record.getId());
			}
		} catch (Exception e) {
			Trace.d("SQL", "getFirstWordDataByteCount " + e.getMessage());
		} finally {
			if (cursor != null)
				cursor.close();
			cursor = null;
		}
		return record;
	}
	/**
	 * 根据表名获取一条记录
	 * @param table_type  哪个表
	 * @return 记录
	 */
	public GoodWordData getOneWordDataByCode(int table_type) {
		GoodWordData record = null;
		Cursor cursor = null;
		try {
			String exestr = SQLGoodWord.SELECT_ONE_WORD;
			exestr = String.format(exestr, table_type);
			Trace.i("SQL", exestr);
			cursor = mDatabase.rawQuery(exestr, null);
			cursor.moveToFirst();
			// Same single-row read as above but with no counter update, so repeated calls leave
			// the table unchanged.
			if (!cursor.isAfterLast()) {
				record = new GoodWordData();
				setItem(record, cursor);
			}
		} catch (Exception e) {
			Trace.d("SQL", "getOneWordDataByCode " + e.getMessage());
		} finally {
			if (cursor != null)
				cursor.close();
			cursor = null;
		}

		return record;
	}
	/**
	 * 为项赋值
	 * @param item 项
	 * @param cursor 来源
	 */
	private void setItem(GoodWordData item, Cursor cursor) {
		// Only NumberFormatException is caught here; any other error, such as a missing column,
		// reaches the calling method's catch and ends its loop.
		try {
		item.setId(cursor.getInt(cursor.getColumnIndex("id")));
		item.setWord(cursor.getString(cursor.getColumnIndex("word")));
		item.setType(cursor.getInt(cursor.getColumnIndex("type")));
		item.setNum(cursor.getInt(cursor.getColumnIndex("num")));
		} catch (NumberFormatException e) {
			e.printStackTrace();
			Trace.d("SQL", "setItem " + e);
		}
	}

	/**
	 * 批量导入数据
	 * @param words
	 * @param table_type  哪个表
	 * @return
	 */
	public boolean addListString(List<String> words,int table_type) {
		boolean flag = true;
		try {
			mDatabase.beginTransaction();
			GoodWordData gd;
			for (String word:words) {
				gd= new GoodWordData();
				gd.setWord(word);
				gd.setNum(0);
				// insertWord also fails for an empty or null word, but the isEmpty test lets such
				// words be skipped; only a non-empty word that fails to insert throws and rolls
				// back every row added in this call. Example: ["a", "", "b"] stores "a" and "b".
				if (!insertWord(gd, table_type) && !TextUtils.isEmpty(word))
					throw new SQLException("insertWord failed");
			}

			mDatabase.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			flag = false;
			Trace.d("SQL", "addListString exception " + e.getMessage());
		} finally {
			/* 结束事务 */
			mDatabase.endTransaction();
		}
		return flag;
	}
	/**
	 * 批量导入
	 * @param records 要导入的记录集
	 * @param table_type 那张表
	 * @return 是否导入成功
	 */
	public boolean addListData(List<GoodWordData> records,int table_type) {
		boolean flag = true;
		try {
			mDatabase.beginTransaction();
			for (GoodWordData record : records) {
				// Null records and records with empty words are skipped the same way; each record
				// keeps the type it already holds.
				if (!insertFoot(record) && record != null && !TextUtils.isEmpty(record.getWord()))
					throw new SQLException("insertFoot failed");
			}
			mDatabase.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			flag = false;
			Trace.d("SQL", "addListData exception " + e.getMessage());
		} finally {
			/* 结束事务 */
			mDatabase.endTransaction();
		}
		return flag;
	}

	/**
	 * 批量导入数据
	 * @param records
	 * @return
	 */
	public boolean addList(List<GoodWordData> records) {
		boolean flag = true;
		try {
			mDatabase.beginTransaction();
			for (GoodWordData record : records) {
				// Same skip-or-abort rule as addListData: only a non-empty word that fails to
				// insert rolls the whole batch back.
				if (!insertFoot(record) && record != null && !TextUtils.isEmpty(record.getWord()))
					throw new SQLException("insertFoot failed");
			}
			mDatabase.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			flag = false;
			Trace.d("SQL", "addList exception " + e.getMessage());
		} finally {
			/* 结束事务 */
			mDatabase.endTransaction();
		}
		return flag;
	}
	/**
	 * 插入数据
	 * @param result 要插入的数据
	 * @param table_type 哪个表
	 * @return 是否插入成功
	 */
	public boolean insertWord(GoodWordData result,int table_type) {
		boolean flag = false;
		try {
			if(result!=null){
				// The passed object is changed in place: its type becomes table_type and num is
				// reset to 0 before insertion.
				result.setType(table_type);
				result.setNum(0);
				flag = insertFoot(result);
			}
		} catch (Exception e) {
			Trace.d("SQL", "insertWord " + e.getMessage());
		}
		return flag;
	}
	/**
	 * 插入数据
	 * @param footData 要插入的数据
	 * @return 是否插入成功
	 */
	public boolean insertFoot(GoodWordData footData) {
		boolean flag = true;
		try {
			if (footData == null || TextUtils.isEmpty(footData.getWord()))
				return false;

			String exestr = SQLGoodWord.INSERT_WORD;
			// Quotes are doubled before the word goes into the format string, so "it's" becomes
			// "it''s" and stays one literal.
			String word = escapeQuotes(footData.getWord());
			Trace.i("SQL",
					String.format(exestr, word,
							footData.getType(),footData.getNum()));
			// The statement is formatted a second time rather than reusing the logged text; both
			// calls give the same string.
			mDatabase.execSQL(String.format(exestr, word,
					footData.getType(),footData.getNum()));
		} catch (Exception e) {
			flag = false;
			Trace.d("SQL", "insertFoot " + e.getMessage());
		}
		return flag;
	}
	/**
	 * 将文本中的单引号转义为 SQL 字符串字面量形式
	 * @param text 文本
	 * @return 转义后的文本
	 */
	private static String escapeQuotes(String text) {
		// null passes through unchanged; insertFoot never reaches here with null, since it returns
		// false for empty words first.
		return text == null ? null : text.replace("'", "''");
	}
	/**
	 * 删除表
	 * @return 是否删除成功
	 */
	public boolean deleteAllWord() {
		boolean flag = true;
		try {
			String exestr = SQLGoodWord.DELETE_ACTION;
			Trace.i("SQL", exestr);
			mDatabase.execSQL(exestr);
		} catch (SQLException e) {
			 e.printStackTrace();
			flag = false;
			Trace.d("SQL","deleteWordByWord " + e);
		}
		return flag;
	}
	/**
	 * 更新表
	 * @param id 为哪项更新
	 * @return 是否更新成功
	 */
	public boolean updateNumCount(int id) {
		boolean flag = true;
		try {
			String strCount = SQLGoodWord.UPDATE_WORD_COUNT1;
			// id is the row id read by setItem; the update is a single execSQL with no transaction
			// of its own.
			strCount = String.format(strCount, id);
			mDatabase.execSQL(strCount);
		} catch (Exception e) {
			Trace.d("SQL ", "updateNumCount exception:" + e.getMessage());
			flag = false;
		}

		return flag;
	}
}
