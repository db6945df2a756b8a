/*
 * Reads and writes footprint records in a local SQLite database, using SQL templates filled in
 * with String.format and run with rawQuery or execSQL. Rows come back as FootprintData,
 * RecordFootprintData or MsgRecordFootprintData through three setRecordItem overloads, which copy
 * cursor columns onto the object. Inserts call countRecoard first, so a footprintId that is
 * already stored is updated or skipped instead of inserted again. Batch and single inserts run
 * inside a transaction. Failures are mostly logged through Trace and turned into a default return
 * value (false, 0 or an empty list) instead of being thrown.
 */
package com.garnetia.helper.db;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.garnetia.mode.msg.MsgReflect;
import com.garnetia.mode.user.CUserData;
import com.garnetia.util.Trace;
import com.garnetia.util.UUIDGenerator;
import com.briterix.dtd.json.MsgHead;
import com.briterix.dtd.json.MsgRecord;
import com.briterix.dtd.json.MsgRecordFootprintData;
import com.briterix.dtd.json.RecordFootprintData;
import com.briterix.dtd.json.footprint.FootprintData;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Every unqualified SQL constant used below is inherited from SQLFootprintData, since no static
 * import supplies it.
 */
public class CFootprintDataTable implements SQLFootprintData {
	private SQLiteDatabase mDatabase;
	/**
	 * Guard for open(): true means mDatabase was already fetched from DBManager, so open() does
	 * nothing.
	 */
	private boolean bl_Open;
	/**
	 * Row-count threshold that starts trimming in CleanTableSourse; the constructor sets it to
	 * 1000.
	 */
	private int n_MaxData;
	/**
	 * CleanTableSourse passes n_DeleteCount - 1 to getId as the row position, which is 99 with the
	 * default of 100.
	 */
	private int n_DeleteCount;
	/**
	 * Fetches the handle only when the flag is false, so calling this twice keeps the first
	 * handle.
	 */
	public void open() {
		if(!bl_Open){
			bl_Open = true;
			mDatabase = DBManager.getInstance().open();
		}
	}

	public boolean isBl_Open() {
		return bl_Open;
	}
	
	/**
	 * Setting true without calling open() leaves mDatabase as it is, and a later open() will then
	 * not fetch a handle.
	 */
	public void setBl_Open(boolean bl_Open) {
		this.bl_Open = bl_Open;
	}

	/**
	 * Only drops the reference and clears the flag; nothing here closes the database, and the next
	 * open() fetches a handle from DBManager again.
	 */
	public void close() {
		bl_Open = false;
		mDatabase = null;
	}

	/**
	 * Doubles each single quote so the value can sit inside a single-quoted SQL string literal,
	 * for example it's becomes it''s. Null stays null, and String.format then prints it as the
	 * text null.
	 */
	private static String quoteText(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Sets the limits and opens at once, so a new instance can be used without calling open(). The
	 * first assignment of bl_Open is overwritten straight away.
	 */
	public CFootprintDataTable() {
		bl_Open = false;
		n_MaxData = 1000;
		n_DeleteCount = 100;
	
		bl_Open = true;
		mDatabase = DBManager.getInstance().open();
	}

	/**
	 * Chooses one of three templates. If isTmp is true, SELECT_FOOTPRINTDATA_NUM is filled with
	 * s_Limt only. Otherwise a non-zero l_Id fills SELECT_FOOTPRINTDATA with s_Limt and l_Id. Any
	 * failure is logged, and the rows read before it are returned.
	 */
	public ArrayList<RecordFootprintData> getSpriteRecord(String s_Limt, boolean isTmp, long l_Id) {

		ArrayList<RecordFootprintData> records = new ArrayList<RecordFootprintData>();
		
		Cursor cursor = null;
		try {
			String exestr;
			if(isTmp)
				exestr = SELECT_FOOTPRINTDATA_NUM;
			else
				exestr = SELECT_FOOTPRINTDATA;
			// The else further down binds to this if, not to the inner one, because the inner if
			// is closed by its braces; so that else is the isTmp branch.
			if(!isTmp)
				if(l_Id != 0){
					exestr = String.format(exestr, s_Limt, l_Id);
				}else{
					// An l_Id of 0 swaps in a template that takes only s_Limt, so the id is not
					// formatted in.
					exestr = SELECT_FOOTPRINTDATAZERO;
					exestr = String.format(exestr, s_Limt);
				}
			else
				exestr = String.format(exestr, s_Limt);
			Trace.i("SQL", exestr);
			cursor = mDatabase.rawQuery(exestr, null);

			// Each row is mapped by the RecordFootprintData overload of setRecordItem, picked at
			// compile time by the declared type of data.
			while (cursor.moveToNext()) {
				RecordFootprintData data = new RecordFootprintData();
				setRecordItem(data, cursor);
				records.add(data);
			}
		} catch (Exception e) {
			Trace.e("SQL", "get getSpriteRecord exception " + e.getMessage());
		} finally {
			if(cursor != null)
				cursor.close();
		}

		// Never null; the list is empty when the query fails or matches nothing.
		return records;
	}
	
	/**
	 * Chooses the template the same way as getSpriteRecord. The rows go through the
	 * MsgRecordFootprintData overload, which also turns content into an ext object.
	 */
	public ArrayList<MsgRecordFootprintData> getSpriteRecordToMsg(String s_Limt, boolean isTmp, long l_Id) {

		ArrayList<MsgRecordFootprintData> records = new ArrayList<MsgRecordFootprintData>();
		
		Cursor cursor = null;
		try {
			String exestr;
			if(isTmp)
				exestr = SELECT_FOOTPRINTDATA_NUM;
			else
				exestr = SELECT_FOOTPRINTDATA;
			if(!isTmp)
				if(l_Id != 0){
					exestr = String.format(exestr, s_Limt, l_Id);
				}else{
					exestr = SELECT_FOOTPRINTDATAZERO;
					exestr = String.format(exestr, s_Limt);
				}
			else
				exestr = String.format(exestr, s_Limt);
			Trace.i("SQL", exestr);
			cursor = mDatabase.rawQuery(exestr, null);

			while (cursor.moveToNext()) {
				MsgRecordFootprintData data = new MsgRecordFootprintData();
				setRecordItem(data, cursor);
				records.add(data);
			}
		} catch (Exception e) {
			Trace.e("SQL", "get getSpriteRecordToMsg exception " + e.getMessage());
		} finally {
			if(cursor != null)
				cursor.close();
		}

		return records;
	}

	/**
	 * Runs the whole batch in one transaction. An entry with an empty footprintId is skipped. An
	 * id already stored only gets its createTime and id updated. A new id is converted with status
	 * 0 and inserted. An inner insert that returns false does not stop the batch. Any exception,
	 * including one from a null list, rolls back every row written so far and returns false.
	 */
	public boolean insertSpriteRecord(List<FootprintData> records) {
		boolean b_Success = false;
		try {
			
			mDatabase.beginTransaction();
			
			for(FootprintData rr: records){
				if(!TextUtils.isEmpty(rr.getFootprintId())){
					// countRecoard also returns 0 when its own query fails, so a failed count is
					// treated as a new id.
					if(countRecoard(rr.getFootprintId())>0){
						updateCreateTime(rr);
						continue;
					}else{
						// The conversion keeps createTime, or puts in the current time when it is
						// 0. The single-record overload checks the id again before writing.
						insertSpriteRecord(getRecordFootprintDataToFootprintData(rr));
					}
				}
			}
			
			// Marks the transaction for commit; endTransaction in the finally block commits only
			// if this line was reached and otherwise rolls back.
			mDatabase.setTransactionSuccessful();
              
			b_Success = true;
			
		} catch (Exception exception) {
			exception.printStackTrace();
			Trace.d("SQL", "insertSpriteRecord exception " + exception.getMessage());
		} finally {
			mDatabase.endTransaction();
		}
		return b_Success;
	}

	/**
	 * Maps one row onto a RecordFootprintData: the indexs column goes into id and the ID column
	 * into m_Id.
	 */
	private void setRecordItem(RecordFootprintData item, Cursor cursor) {
		try {
			// fill the shared fields first, then the record-only columns
			setRecordItem((FootprintData) item, cursor);
			item.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
			item.setIsRead(cursor.getInt(cursor.getColumnIndex("isRead")));
			item.setRemainCount(cursor.getInt(cursor.getColumnIndex("remainCount")));
			item.setId(cursor.getLong(cursor.getColumnIndex("indexs")));
			item.setM_Id(cursor.getLong(cursor.getColumnIndex("ID")));
		} catch (NumberFormatException numberFormatException) {
			numberFormatException.printStackTrace();
			Trace.d("SQL", "setRecordItem " + numberFormatException);
		}
	}
	
	/**
	 * Reads fromFigureCode and recordType as strings and parses them, so a null or non-numeric
	 * value throws NumberFormatException. The throw is caught here and leaves the later fields,
	 * createTime and content, unset. The recordType column is stored as footprintType.
	 */
	private void setRecordItem(FootprintData item, Cursor cursor) {
		try {
			item.setFootprintId(cursor.getString(cursor.getColumnIndex("footprintId")));
			item.setFromUserId(cursor.getString(cursor.getColumnIndex("fromUserId")));
			// toUserMap is kept in the table as text and turned back into a map by
			// MsgReflect.toHashMap.
			item.setToUserMap(MsgReflect.toHashMap(cursor.getString(cursor.getColumnIndex("toUserMap"))));
			item.setFromFairyId(cursor.getString(cursor.getColumnIndex("fromFairyId")));
			item.setFromFigureCode(Integer.parseInt(cursor.getString(cursor.getColumnIndex("fromFigureCode"))));
			item.setFootprintType(Integer.parseInt(cursor.getString(cursor.getColumnIndex("recordType"))));
			item.setCreateTime(cursor.getLong(cursor.getColumnIndex("createTime")));
			item.setContent(cursor.getString(cursor.getColumnIndex("content")));
		} catch (NumberFormatException numberFormatException) {
			numberFormatException.printStackTrace();
			Trace.d("SQL", "setRecordItem " + numberFormatException);
		}
	}
	
	/**
	 * Returns the total column of SELECT_COUNT_FOOTPRINTDATA for one escaped id, so a result of 0
	 * means either no match or an error.
	 */
	public int countRecoard(String recoardid) {

		int n_Count = 0;
		Cursor cursor = null;
		try {
			String exestr = SELECT_COUNT_FOOTPRINTDATA;
			exestr = String.format(exestr, quoteText(recoardid));
			Trace.i("SQL", exestr);
			cursor = mDatabase.rawQuery(exestr, null);
			// The result of moveToFirst is not checked; if no row comes back, getInt throws, the
			// throw is caught and 0 is returned.
			cursor.moveToFirst();
			n_Count = cursor.getInt(cursor.getColumnIndex("total"));
		} catch (Exception e) {
			Trace.d("SQL", "countRecoard " + e);
		} finally {
			if(cursor!= null)
				cursor.close();
		}
		
		return n_Count;
	}
	
	/**
	 * Fills SELECT_FOOTPRINTDATA_BYID with the escaped id and maps each row as a
	 * RecordFootprintData; the list is empty when no row matches or the query fails.
	 */
	public List<RecordFootprintData> getRecoard(String recoardid){
		List<RecordFootprintData> records = new ArrayList<RecordFootprintData>();
		Cursor cursor = null;
		try {
			String exestr = SELECT_FOOTPRINTDATA_BYID;
			exestr = String.format(exestr, quoteText(recoardid));
			Trace.i("SQL", exestr);
			cursor = mDatabase.rawQuery(exestr, null);

			while (cursor.moveToNext()) {
				RecordFootprintData data = new RecordFootprintData();
				setRecordItem(data, cursor);
				records.add(data);
			}
		} catch (Exception e) {
			Trace.d("SQL", "getRecoard " + e);
		} finally {
			if(cursor != null)
				cursor.close();
		}

		return records;
	}
	
	/**
	 * Runs the same query as getRecoard, but maps the rows to MsgRecordFootprintData so content is
	 * also parsed into an ext object.
	 */
	public List<MsgRecordFootprintData> getRecoardToMsg(String recoardid){
		List<MsgRecordFootprintData> records = new ArrayList<MsgRecordFootprintData>();
		Cursor cursor = null;
		try {
			String exestr = SELECT_FOOTPRINTDATA_BYID;
			exestr = String.format(exestr, quoteText(recoardid));
			Trace.i("SQL", exestr);
			cursor = mDatabase.rawQuery(exestr, null);

			while (cursor.moveToNext()) {
				MsgRecordFootprintData data = new MsgRecordFootprintData();
				setRecordItem(data, cursor);
				records.add(data);
			}
		} catch (Exception e) {
			Trace.d("SQL", "getRecoard " + e);
		} finally {
			if(cursor != null)
				cursor.close();
		}

		return records;
	}
	
	/**
	 * Reads rows as plain FootprintData, so status, isRead and the two index columns are not read.
	 */
	public List<FootprintData> getUploadRecoard(){
		List<FootprintData> records = new ArrayList<FootprintData>();
		Cursor cursor = null;
		try {
			
			String exestr = SELECT_UP_LOCAL_FOOTPRINTDATA;
			Trace.i("SQL", exestr);
			cursor = mDatabase.rawQuery(exestr, null);

			while (cursor.moveToNext()) {
				FootprintData data = new FootprintData();
				setRecordItem(data, cursor);
				// type 3 records get the current user filled in when the sender is missing
				if(3 == data.getFootprintType()){
					
					// The text null counts as empty too; for example, a fromFairyId of "null" is
					// replaced by the current user's fairy id.
					if(TextUtils.isEmpty(data.getFromFairyId())||"null".equals(data.getFromFairyId())){
						data.setFromFairyId(CUserData.getSingleUser().getFairyId());
					}
					if(TextUtils.isEmpty(data.getFromUserId())||"null".equals(data.getFromUserId())){
						data.setFromUserId(CUserData.getSingleUser().getUserID());
					}
				}
				records.add(data);
			}
		} catch (Exception e) {
			Trace.e("SQL", "getUploadRecoard  " + e.getMessage());
		} finally {
			if(cursor != null)
				cursor.close();
		}

		return records;
	}
	
	/**
	 * Runs UPDATE_UPLOAD_FOOTPRINTDATA with no arguments. It returns true unless execSQL throws
	 * SQLException; other runtime exceptions are not caught here.
	 */
	public boolean setUploadRecoardStatus(){
		boolean b_Success = true;
		
		try {
			String exestr = UPDATE_UPLOAD_FOOTPRINTDATA;
			Trace.i("SQL", exestr);
			mDatabase.execSQL(exestr);
		} catch (SQLException e) {
			e.printStackTrace();
			Trace.i("SQL", "setUploadRecoardStatus " + e);
			b_Success = false;
		} 

		return b_Success;
	}
	
	/**
	 * Fills DELETE_FOOTPRINTDATA with the escaped id. It returns true even when no row matched,
	 * because execSQL reports no row count.
	 */
	public boolean deleteRepeatRecoardId(String RecoardId){
		
		boolean b_Success = true;
		
		try {
			String exestr = String.format(DELETE_FOOTPRINTDATA, quoteText(RecoardId));
			Trace.i("SQL", exestr);
			mDatabase.execSQL(exestr);
		} catch (SQLException e) {
			e.printStackTrace();
			Trace.d("SQL", "deleteRepeatRecoardId " + e);
			b_Success = false;
		} 

		return b_Success;
	}
	
	/**
	 * Works like deleteRepeatRecoardId but with DELETE_FOOTPRINTDATA_TMP.
	 */
	public boolean deleteTmpRecoardId(String RecoardId){
		
		boolean b_Success = true;
		
		try {
			String exestr = String.format(DELETE_FOOTPRINTDATA_TMP, quoteText(RecoardId));
			Trace.i("SQL", exestr);
			mDatabase.execSQL(exestr);
		} catch (SQLException e) {
			e.printStackTrace();
			Trace.d("SQL", "deleteTmpRecoardId " + e);
			b_Success = false;
		} 

		return b_Success;
	}
	
	/**
	 * Runs DELETE_UPLOADING_FOOTPRINTDATA with no arguments and returns false only on
	 * SQLException.
	 */
	public boolean deleteUploadRecoardAfterSuccess(){
		boolean b_Success = true;
		
		try {
			String exestr = DELETE_UPLOADING_FOOTPRINTDATA;
			Trace.i("SQL", exestr);
			mDatabase.execSQL(exestr);
		} catch (SQLException e) {
			e.printStackTrace();
			Trace.d("SQL", "deleteUploadRecoardAfterSuccess " + e);
			b_Success = false;
		} 

		return b_Success;
	}
	
	/**
	 * Builds a new record with a fresh UUID as footprintId, the sender's ids and the current time;
	 * toUserMap and fromFigureCode are not set here. A null user throws inside the try, and false
	 * is returned.
	 */
	public boolean insertLocalSpriteRecord(CUserData user, String sendText, int recoardtype){
		
		boolean b_Save = false;

		try {
			RecordFootprintData r = new RecordFootprintData();
            UUIDGenerator uu = new UUIDGenerator();
            r.setFootprintId(uu.generateUUID());
            r.setFootprintType(recoardtype);
			r.setFromUserId(user.getUserID());
			r.setFromFairyId(user.getFairyId());
			r.setCreateTime(System.currentTimeMillis());
			MsgRecord msgRecore = new MsgRecord();
			msgRecore.setFromFairyGroupText(user.getFairyGroupText());
			msgRecore.setFromUserName(user.getNickName());
			msgRecore.setSendText(sendText);
			// content holds the MsgRecord, with the sender's group text, nickname and sendText, as
			// a JSON string.
			r.setContent(new Gson().toJson(msgRecore, MsgRecord.class));
			b_Save = insertLocalSpriteRecord(r);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return b_Save;
	}
	
	/**
	 * Fills INSERT_LOCALFOOTPRINTDATA with eight values and, unlike insertSpriteRecord, does not
	 * check for an existing id first. A null record returns false without touching the database.
	 */
	public boolean insertLocalSpriteRecord(RecordFootprintData result) {
		boolean b_Success = false;
		try {
			if (null != result) {
				// toUserMap is serialised by Gson as a Map before quoting, and createTime is
				// appended to an empty string so that it is passed as text.
				String exestr = String.format(INSERT_LOCALFOOTPRINTDATA, quoteText(result.getFootprintId()), quoteText(result.getFromUserId()), quoteText(new Gson().toJson(result.getToUserMap(), Map.class)), quoteText(result.getFromFairyId()), result.getFromFigureCode(), result.getFootprintType(),
						result.getCreateTime()+"", quoteText(result.getContent()));
				Trace.i("SQL", exestr);
				mDatabase.execSQL(exestr);
				b_Success = true;
			}
		} catch (Exception exception) {
			Trace.e("SQL", "insert spriterecord " + exception.getMessage());
		}
		return b_Success;
	}

	/**
	 * Inserts only when countRecoard finds no row for the id, filling INSERT_FOOTPRINTDATA with
	 * eleven values that include status, isRead and id. It returns false for null, for an id
	 * already stored and on any failure, so false alone does not say which case happened.
	 */
	public boolean insertSpriteRecord(RecordFootprintData result) {
		boolean b_Success = false;
		try {
			if (null != result) {
				if(countRecoard(result.getFootprintId())<=0){
					String exestr = String.format(INSERT_FOOTPRINTDATA, quoteText(result.getFootprintId()), quoteText(result.getFromUserId()), quoteText(new Gson().toJson(result.getToUserMap(), Map.class)), quoteText(result.getFromFairyId()), result.getFromFigureCode(), result.getFootprintType(),
							result.getCreateTime()+"",result.getStatus(),result.getIsRead(),result.getId(),quoteText(result.getContent()));
					Trace.i("SQL", exestr);
					mDatabase.execSQL(exestr);
					b_Success = true;
				}
			}
		} catch (Exception exception) {
			Trace.d("SQL", "insertFriend exception " + exception.getMessage());
		}
		return b_Success;
	}
	
	/**
	 * Copies a FootprintData into a new RecordFootprintData for storage and forces status to 0;
	 * null input gives null. isRead and remainCount are not copied.
	 */
	private RecordFootprintData getRecordFootprintDataToFootprintData(FootprintData recordData) {
		RecordFootprintData rdata = null;
		if (recordData==null) {
			rdata = null;
		} else {
			rdata = new RecordFootprintData();
			try {
				
				rdata.setFootprintId(recordData.getFootprintId());
				rdata.setFromUserId(recordData.getFromUserId());
				rdata.setToUserMap(recordData.getToUserMap());
				rdata.setFromFairyId(recordData.getFromFairyId());
				rdata.setFromFigureCode(recordData.getFromFigureCode());
				rdata.setFootprintType(recordData.getFootprintType());
				
				// For example, a createTime of 0 becomes System.currentTimeMillis(), while 1500
				// stays 1500.
				rdata.setCreateTime(recordData.getCreateTime()==0?System.currentTimeMillis():recordData.getCreateTime());
				rdata.setId(recordData.getId());
				rdata.setContent(recordData.getContent());
				rdata.setStatus(0);
				
			} catch (NumberFormatException e) {
				e.printStackTrace();
				Trace.d("SQL", "getRecordToCsmackMst exception " + e.getMessage());
				rdata = null;
			}
		}
		return rdata;
	}

	/**
	 * Wraps one insert in its own transaction. Status is set to 1 and isRead to 0, replacing the
	 * status of 0 that the conversion gives.
	 */
	public boolean insertSpriteRecord(FootprintData csmsg) {
		boolean b_Success = false;
		try {
			 mDatabase.beginTransaction();
			 
			 // A null csmsg converts to null and the next line throws. That is caught, the
			 // transaction is rolled back and false is returned. A duplicate id is not an error:
			 // the inner insert returns false, and this still returns true.
			 RecordFootprintData record = getRecordFootprintDataToFootprintData(csmsg);
			 record.setStatus(1);
			 record.setIsRead(0);
			 // A second count tells an id that is already stored apart from a real failure; only a
			 // real failure throws and forces the rollback.
			 if(!insertSpriteRecord(record) && countRecoard(record.getFootprintId())<=0){
				 throw new SQLException("insertSpriteRecord failed");
			 }
			 mDatabase.setTransactionSuccessful();
              
			b_Success = true;
		} catch (Exception exception) {
			exception.printStackTrace();
			Trace.d("SQL", "insertSpriteRecord " + exception.getMessage());
		} finally {
			mDatabase.endTransaction();
		}
		return b_Success;
	}
	
	/**
	 * Converts with status 1 and isRead 0 and writes through INSERT_FOOTPRINTDATA_TMP with the
	 * same eleven values, without a duplicate check. A null footData converts to null, so the next
	 * line throws and false is returned after a rollback.
	 */
	public boolean insertSpriteTempRecord(FootprintData footData) {
		boolean b_Success = false;
		try {
			mDatabase.beginTransaction();
			 RecordFootprintData result = getRecordFootprintDataToFootprintData(footData);
			 result.setStatus(1);
			 result.setIsRead(0);
			String exestr = String.format(INSERT_FOOTPRINTDATA_TMP, quoteText(result.getFootprintId()), quoteText(result.getFromUserId()), quoteText(new Gson().toJson(result.getToUserMap(), Map.class)), quoteText(result.getFromFairyId()), result.getFromFigureCode(), result.getFootprintType(),
					result.getCreateTime()+"",result.getStatus(),result.getIsRead(),result.getId(),quoteText(result.getContent()));
			Trace.i("SQL", exestr);
			mDatabase.execSQL(exestr);
			mDatabase.setTransactionSuccessful();
			b_Success = true;
		} catch (Exception exception) {
			exception.printStackTrace();
			Trace.d("SQL", "insertSpriteTempRecord exception " + exception.getMessage());
		} finally {
			mDatabase.endTransaction();
		}
		return b_Success;
	}
	
	/**
	 * Fills UPDATE_FOOTPRINTDATA with createTime, then id, then the escaped footprintId; the order
	 * has to match the template's placeholders. A null recordData throws a NullPointerException,
	 * which this method does not catch.
	 */
	public boolean updateCreateTime(FootprintData recordData) {
		boolean b_Success = true;

		try {
			String exestr = String.format(UPDATE_FOOTPRINTDATA,recordData.getCreateTime(), recordData.getId(), quoteText(recordData.getFootprintId()));
			Trace.i("SQL", exestr);
			mDatabase.execSQL(exestr);
		} catch (SQLException e) {
			e.printStackTrace();
			Trace.d("SQL", "updateCreateTime " + e);
			b_Success = false;
		}

		return b_Success;
	}

	/**
	 * Runs UPDATE_UPLOADOVER_FOOTPRINTDATA with no arguments and returns false only on
	 * SQLException.
	 */
	public boolean updateRecordDate() {
		boolean b_Success = true;

		try {
			String exestr = UPDATE_UPLOADOVER_FOOTPRINTDATA;
			Trace.i("SQL", exestr);
			mDatabase.execSQL(exestr);
		} catch (SQLException e) {
			e.printStackTrace();
			Trace.d("SQL", "updateRecordDate " + e);
			b_Success = false;
		}

		return b_Success;
	}

	/**
	 * Reads only the first matching row and returns true when its isRead column is 1; no row, any
	 * other value or a failure gives false.
	 */
	public boolean getReadByRecordId(String recoardid) {
		boolean b_Read = false;
		RecordFootprintData data = new RecordFootprintData();
		Cursor cursor = null;
		try {
			String exestr = SELECT_FOOTPRINTDATA_BYID;
			exestr = String.format(exestr, quoteText(recoardid));
			Trace.i("SQL", exestr);
			cursor = mDatabase.rawQuery(exestr, null);
			cursor.moveToFirst();

			if(1 == cursor.getInt(cursor.getColumnIndex("isRead"))){
				b_Read = true;
			}else{
				b_Read = false;
			}
		} catch (Exception e) {
			Trace.d("SQL", "getReadByRecordId " + e);
		} finally {
			if(cursor != null)
				cursor.close();
		}

		return b_Read;
	}

	/**
	 * Fills UPDATE_FOOTPRINTDATA_ISREAD with the escaped id; unlike most updates here, it catches
	 * every exception and reports it as false.
	 */
	public boolean updateIsRead(String recordid) {
		boolean bsuccess = true;
		try {
			String exestr = String.format(UPDATE_FOOTPRINTDATA_ISREAD, quoteText(recordid));
			Trace.i("SQL", exestr);
			mDatabase.execSQL(exestr);
		} catch (Exception exception) {
			bsuccess = false;
			Trace.d("update Read exception " + exception.getMessage());
		}
		return bsuccess;
	}

	/**
	 * Runs UPDATE_FOOTPRINTDATA_ISREADALL with no arguments and returns false on any exception.
	 */
	public boolean updateIsReadAll() {
		boolean bsuccess = true;
		try {
			String exestr = UPDATE_FOOTPRINTDATA_ISREADALL;
			Trace.i("SQL", exestr);
			mDatabase.execSQL(exestr);
		} catch (Exception exception) {
			bsuccess = false;
			Trace.d("update IsReadAll exception " + exception.getMessage());
		}
		return bsuccess;
	}

	/**
	 * Passes n_Number as text into SELECT_FOOTPRINTDATA_ID and returns the ID column of the first
	 * row, or 0 when no row comes back or the query fails.
	 */
	public long getId(int n_Number) {
		long l_Id = 0;
		Cursor cursor = null;
		try {
			String exestr = String.format(SELECT_FOOTPRINTDATA_ID,n_Number+"");
			Trace.i("SQL", exestr);
			cursor = mDatabase.rawQuery(exestr, null);
			cursor.moveToFirst();
			l_Id = cursor.getInt(cursor.getColumnIndex("ID"));
		} catch (Exception e) {
			Trace.d("SQL", "getId " + e);
		} finally {
			if(cursor != null)
				cursor.close();
		}

		return l_Id;
	}

	/**
	 * Reads the ID column the same way as getId, from SELECT_FOOTPRINTDATA_LASTID with no
	 * arguments; 0 means no row or a failure.
	 */
	public long getLastId() {
		long l_Id = 0;
		Cursor cursor = null;
		try {
			String exestr = SELECT_FOOTPRINTDATA_LASTID;
			Trace.i("SQL", exestr);
			cursor = mDatabase.rawQuery(exestr, null);
			cursor.moveToFirst();
			l_Id = cursor.getInt(cursor.getColumnIndex("ID"));
		} catch (Exception e) {
			Trace.d("SQL", "getLastId " + e);
		} finally {
			if(cursor != null)
				cursor.close();
		}

		return l_Id;
	}

	/**
	 * Maps every row of SELECT_FOOTPRINTDATA_NOTREAD_ALL as a RecordFootprintData; the list is
	 * empty on failure.
	 */
	public ArrayList<RecordFootprintData> getNotReadAll() {

		ArrayList<RecordFootprintData> records = new ArrayList<RecordFootprintData>();
		Cursor cursor = null;
		try {
			String exestr = SELECT_FOOTPRINTDATA_NOTREAD_ALL;
			Trace.i("SQL", exestr);
			cursor = mDatabase.rawQuery(exestr, null);

			while (cursor.moveToNext()) {
				RecordFootprintData data = new RecordFootprintData();
				setRecordItem(data, cursor);
				records.add(data);
			}
		} catch (Exception e) {
			Trace.d("SQL", "getNotReadAll exception " + e.getMessage());
		} finally {
			if(cursor != null)
				cursor.close();
		}

		return records;
	}

	
	/**
	 * Runs the same query as getNotReadAll, with the rows mapped to MsgRecordFootprintData.
	 */
	public ArrayList<MsgRecordFootprintData> getNotReadAllToMsg() {

		ArrayList<MsgRecordFootprintData> records = new ArrayList<MsgRecordFootprintData>();
		Cursor cursor = null;
		try {
			String exestr = SELECT_FOOTPRINTDATA_NOTREAD_ALL;
			Trace.i("SQL", exestr);
			cursor = mDatabase.rawQuery(exestr, null);

			while (cursor.moveToNext()) {
				MsgRecordFootprintData data = new MsgRecordFootprintData();
				setRecordItem(data, cursor);
				records.add(data);
			}
		} catch (Exception e) {
			Trace.d("SQL", "getNotReadAll exception " + e.getMessage());
		} finally {
			if(cursor != null)
				cursor.close();
		}

		return records;
	}
	
	/**
	 * Trims the table once it holds at least n_MaxData rows: getId looks up the ID at position
	 * n_DeleteCount - 1, and deleteSuccess passes it to DELETE_FOOTPRINTDATA_MAX. With the
	 * defaults, 1000 rows or more gives position 99, while 999 rows does nothing.
	 */
	public void CleanTableSourse() {
		int n_Count = getCount();
		Trace.i("SQL", "清理数据信息，当前数据库数据有" + n_Count + "条");
		
		// A failed getCount returns 0, so nothing is deleted in that case.
		if(n_Count >= n_MaxData){
			long l_id = getId(n_DeleteCount - 1);
			Trace.i("SQL", "数据消除的索引位置" + l_id + "条");
			// A failed getId returns 0, and that 0 is still passed on as the text 0.
			deleteSuccess(l_id+"");
		}
	}
	
	/**
	 * Returns the total column of SELECT_FOOTPRINTDATA_COUTN; a result of 0 can also mean the
	 * query failed.
	 */
	public int getCount() {
		int n_Count = 0;
		Cursor cursor = null;
		try {
			String exestr = SELECT_FOOTPRINTDATA_COUTN;
			Trace.i("SQL", exestr);
			cursor = mDatabase.rawQuery(exestr, null);
			cursor.moveToFirst();
			n_Count = cursor.getInt(cursor.getColumnIndex("total"));
		} catch (Exception e) {
			Trace.d("SQL", "getCount " + e);
		} finally {
			if(cursor != null)
				cursor.close();
		}
		
		return n_Count;
	}
	
	/**
	 * s_Id goes into DELETE_FOOTPRINTDATA_MAX as given, without quoteText; CleanTableSourse passes
	 * a number converted to text.
	 */
	public boolean deleteSuccess(String s_Id) {
		boolean b_Success = true;

		try {
			String exestr = String.format(DELETE_FOOTPRINTDATA_MAX, s_Id);
			Trace.i("SQL", exestr);
			mDatabase.execSQL(exestr);
		} catch (SQLException e) {
			e.printStackTrace();
			Trace.d("SQL", "deleteSuccess " + e);
			b_Success = false;
		}

		return b_Success;
	}
	
	/**
	 * Writes remainCount for the escaped footprintId through UPDATE_FOOTPRINTDATA_INDEX, with the
	 * arguments in that order.
	 */
	public boolean updateRemainCount(RecordFootprintData recordData) {
		boolean b_Success = true;

		try {
			String exestr = String.format(UPDATE_FOOTPRINTDATA_INDEX, recordData.getRemainCount(), quoteText(recordData.getFootprintId()));
			Trace.i("SQL", exestr);
			mDatabase.execSQL(exestr);
		} catch (SQLException e) {
			e.printStackTrace();
			Trace.d("SQL", "updateRemainCount " + e);
			b_Success = false;
		}

		return b_Success;
	}
	
	/**
	 * Maps each row of SELECT_FOOTPRINTDATA_TMP as a RecordFootprintData and logs how many rows
	 * were read, also after a failure.
	 */
	public List<RecordFootprintData> getTempRecoard(){
		List<RecordFootprintData> records = new ArrayList<RecordFootprintData>();
		Cursor cursor = null;
		try {
			
			String exestr = SELECT_FOOTPRINTDATA_TMP;
			Trace.i("SQL", exestr);
			cursor = mDatabase.rawQuery(exestr, null);

			while (cursor.moveToNext()) {
				RecordFootprintData data = new RecordFootprintData();
				setRecordItem(data, cursor);
				records.add(data);
			}
		} catch (Exception e) {
			Trace.i("SQL", "getTempRecoard " + e);
		} finally {
			if(cursor != null)
				cursor.close();
		}
		Trace.i("SQL",	"getTempRecoard Count " + records.size());

		return records;
	}
	
	/**
	 * Runs the same query as getTempRecoard, but the list is typed as MsgHead while its items are
	 * MsgRecordFootprintData.
	 */
	public List<MsgHead> getTempRecoardToMsg(){
		List<MsgHead> records = new ArrayList<MsgHead>();
		Cursor cursor = null;
		try {
			
			String exestr = SELECT_FOOTPRINTDATA_TMP;
			Trace.i("SQL", exestr);
			cursor = mDatabase.rawQuery(exestr, null);

			while (cursor.moveToNext()) {
				MsgRecordFootprintData data = new MsgRecordFootprintData();
				setRecordItem(data, cursor);
				records.add(data);
			}
		} catch (Exception e) {
			Trace.i("SQL", "getTempRecoard " + e);
		} finally {
			if(cursor != null)
				cursor.close();
		}
		Trace.i("SQL",	"getTempRecoard Count " + records.size());

		return records;
	}
	
	/**
	 * Reads fromFigureCode and recordType with getInt instead of parsing strings. content is not
	 * stored as text; it is converted into an ext object instead.
	 */
	private void setRecordItem(MsgRecordFootprintData item, Cursor cursor) {
		try {
			item.setFootprintId(cursor.getString(cursor.getColumnIndex("footprintId")));
			item.setFromUserId(cursor.getString(cursor.getColumnIndex("fromUserId")));
			item.setToUserMap(MsgReflect.toHashMap(cursor.getString(cursor.getColumnIndex("toUserMap"))));
			item.setFromFairyId(cursor.getString(cursor.getColumnIndex("fromFairyId")));
			item.setFromFigureCode(cursor.getInt(cursor.getColumnIndex("fromFigureCode")));
			item.setFootprinttype(cursor.getInt(cursor.getColumnIndex("recordType")));
			item.setCreateTime(cursor.getLong(cursor.getColumnIndex("createTime")));
			item.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
			item.setIsRead(cursor.getInt(cursor.getColumnIndex("isRead")));
			item.setRemainCount(cursor.getInt(cursor.getColumnIndex("remainCount")));
			item.setId(cursor.getLong(cursor.getColumnIndex("indexs")));
			item.setM_Id(cursor.getLong(cursor.getColumnIndex("ID")));
			String conString = cursor.getString(cursor.getColumnIndex("content"));
			
			// This line must run after recordType is read, because the footprint type decides how
			// MsgReflect converts content.
			item.setExtObj(MsgReflect.getStringToMsgObject(conString, item.getFootprinttype()));
			
		} catch (NumberFormatException numberFormatException) {
			numberFormatException.printStackTrace();
			Trace.d("SQL", "setRecordItem " + numberFormatException);
		}
	}
	
}
