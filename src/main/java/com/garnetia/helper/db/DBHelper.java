/*
 * Opens the app's SQLite database through SQLiteOpenHelper and defines its schema: createTables
 * builds the contact, friend and user tables plus resource tables whose DDL comes from the
 * implemented SQL* interfaces. onCreate builds everything on a fresh install; onUpgrade drops only
 * the resource tables and recreates the set, so contact, friend and user rows survive because
 * those tables use CREATE TABLE if not exists. updateVersion is a separate step callers run with
 * an older version number to rebuild selected tables and reset related RMS records in one
 * transaction.
 */
package com.garnetia.helper.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.garnetia.helper.rms.RMS;
import com.garnetia.resource.controller.ResTaskManager;
import com.garnetia.service.CMainService;
import com.garnetia.util.Config;
import com.garnetia.util.Trace;

public class DBHelper extends SQLiteOpenHelper implements 	SQL, SQLFigure,
															SQLAction,
															SQLDownImageAndScript,
															SQLDownSprite,
															SQLGoodWord,
															SQLFootprintData{
	private final static String TAG = "SQL";
	/**
	 * When true, createTables also builds mycontact, tmpcontact and friend, the last of which
	 * CUserTable's join queries read.
	 */
	private final static boolean KEEP_XMPP_DB =  true;
	
	private final static boolean KEEP_DOWN_SPRITE_DB = false;
	
	/**
	 * In debug builds getWritableDatabase opens the file and runs onCreate or onUpgrade first,
	 * then createDebugTable runs; any exception from that is printed and the helper is still
	 * constructed.
	 */
	public DBHelper(Context context) {
		super(context, "FlySprite.db", null, 13);
		try {
			if (Config.isDebugVersion)
				createDebugTable(getWritableDatabase());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs the resource DDL including the two footprint tables, which createTables does not build.
	 */
	private void createDebugTable(SQLiteDatabase db) {
		db.execSQL(Create_Figure);
		db.execSQL(Create_Action);
		db.execSQL(Create_FootType);
		db.execSQL(CREATE_DOWN_IMAGE_SCRIPT_TABLE);
		db.execSQL(CREATE_DOWN_SPRITE_TABLE);
		db.execSQL(CREATE_DOWNSPRITEVERSION);
		db.execSQL(Create_GOODWORD);
		db.execSQL(CREATE_FOOTPRINTDATA);
		db.execSQL(CREATE_FOOTPRINTDATA_TMP);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.d(TAG, "Enter OnCreate");
		// All tables are created in one transaction, so a fresh database gets the whole schema
		// together.
		db.beginTransaction();
		createTables(db);
		db.setTransactionSuccessful();
		db.endTransaction();
		Log.d(TAG, "Enter OnCreate successful");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d(TAG, "Enter OnUpdate");
		db.beginTransaction();
		try {
			// Only the tables listed in dropTables are rebuilt; the if-not-exists tables keep
			// their data. This commits before the steps below, so a failure there is printed
			// without undoing the rebuild.
			dropTables(db);
			createTables(db);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		try {
			db.setVersion(newVersion);
			ResTaskManager.getInstance().setReadBackFile(false);
			ResTaskManager.getInstance().closeNoticeDownSpriteRes();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void createTables(SQLiteDatabase db) {
		if (KEEP_XMPP_DB) {
			db.execSQL("CREATE TABLE if not exists mycontact"
					+ "("
					+ "ID integer primary key autoincrement,"
					+ "contactid text not null,"// 联系人ID
					+ "name text null,"// 联系人名称
					+ "userid text null,"// 联系人的spriteid userid
					+ "mobile text not null,"// 电话号码
					+ "oldmobile text null," // 修改后的号码
					+ "flag int default 0" // 0:正常，1:增加，2:删除，3:修改，4：不更新
					+ ")");
			db.execSQL("CREATE TABLE if not exists tmpcontact"
					+ "("
					+ "ID integer primary key autoincrement,"
					+ "contactid text not null,"// 联系人ID
					+ "name text null,"// 联系人名称
					+ "userid text null,"// 联系人的spriteid userid
					+ "mobile text not null,"// 电话号码
					+ "oldmobile text null," // 修改后的号码
					+ "flag int default 0" // 0:正常，1:增加，2:删除，3:修改，4：不更新
					+ ")");
			db.execSQL("CREATE TABLE if not exists friend"
					+ "(userid text not null primary key,"
					+ "account text not null,"
					+ "pwd text null,"
					+ "status text null,"
					+ "type int default 0"
					+ ")");
		}

		db.execSQL("CREATE TABLE if not exists user"
				+ "(userid text not null primary key,"
				+ "mobile text null,"
				+ "userpwd text null,"
				+ "nickname text null,"
				+ "contactname text null,"
				+ "fairyid text null,"
				+ "figureid int default 0,"
				+ "level int default 0,"
				+ "grouptext text null)");
		
		db.execSQL(Create_Figure);
		db.execSQL(Create_Action);
		db.execSQL(Create_FootType);
		db.execSQL(CREATE_DOWN_IMAGE_SCRIPT_TABLE);
		db.execSQL(CREATE_DOWN_SPRITE_TABLE);
		db.execSQL(CREATE_DOWNSPRITEVERSION);
		db.execSQL(Create_GOODWORD);
		
		
	}

	/**
	 * The footprint tables are neither dropped here nor recreated by createTables.
	 */
	private void dropTables(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS " + SQLFigure.TABLE_FIGURE);
		db.execSQL("DROP TABLE IF EXISTS " + SQLAction.TABLE_ACTION);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_FOOTTYPE);
		
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_DOWN_IMAGE_SCRIPT);
		db.execSQL("DROP TABLE IF EXISTS " + SQLDownSprite.TABLE_DOWN_SPRITE);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_SPRITE_DOWN_VERSION);
		
		
		
		db.execSQL("DROP TABLE IF EXISTS " 	+ TABLE_GOODWORD);
		
	}
	
	/**
	 * Returns false only on an SQLException, after rolling back; other exceptions propagate after
	 * endTransaction. The RMS writes are not made through db, so a rollback does not undo them.
	 */
	public boolean updateVersion(int lastVersion){
		SQLiteDatabase db = getWritableDatabase();
		try {
			db.beginTransaction();
			
			// The threshold is 10 in debug builds and 6 otherwise; the second block uses the same
			// test, so both run together.
			if(lastVersion < (Config.isDebugVersion? 10 :6)){//Database need to upgrade
				Trace.d("Zero", "DROP TABLE TABLE_ACTION");
				db.execSQL("DROP TABLE IF EXISTS " + TABLE_ACTION);
				String ver =ResTaskManager.getInstance().getRms().getString(803);
				if(ver != null){
					// Rewrites record 803 to exactly three fields, the first forced to 0 and the
					// next two kept or filled with 0: "3,5,7,9" becomes "0,5,7", and "3,5" becomes
					// "0,5,0".
					String []tp = ver.split(",");
					ver = "0,";
					for(int i=1;i<3;i++){
						if(i< tp.length){
							ver+= tp[i]+ ",";
						}else{
							ver += "0,";
						}
					}
					// The loop always leaves a trailing comma, which this strips.
					if(ver.endsWith(","))
						ver = ver.substring(0,ver.length()-1);
					ResTaskManager.getInstance().getRms().add(803, ver);
				}
				db.execSQL(Create_Action);
			}
			
			if(lastVersion < (Config.isDebugVersion? 10 :6)){//Database need to upgrade
				db.execSQL("DROP TABLE IF EXISTS " 	+ TABLE_GOODWORD);
				db.execSQL(Create_GOODWORD);
				ResTaskManager.getInstance().getRms().add(814, 0);
				ResTaskManager.getInstance().getRms().add(815, 0);
				ResTaskManager.getInstance().getRms().add(816, 0);
			}
			
			if(Config.isDebugVersion){
				
			}
			
			// Any lastVersion below 4 also passes the earlier threshold, so the good-word table is
			// recreated and 814 to 816 reset again; this block adds the footprint tables, resets
			// 1001 in a separate RMS store and drops spriterecord and spriterecordtmp.
			if(lastVersion < 4){
				Trace.d(TAG, "DROP TABLE GOODWORD");
				db.execSQL("DROP TABLE IF EXISTS " 	+ TABLE_GOODWORD);
				db.execSQL(Create_GOODWORD);
				ResTaskManager.getInstance().getRms().add(814, 0);
				ResTaskManager.getInstance().getRms().add(815, 0);
				ResTaskManager.getInstance().getRms().add(816, 0);
				
				RMS sysrms = new RMS(CMainService.getInstance().appContext, Config.RMS_NOWTIME);
				sysrms.addRecord(1001, 0L);
				
				db.execSQL(CREATE_FOOTPRINTDATA);
				db.execSQL(CREATE_FOOTPRINTDATA_TMP);
				db.execSQL("DROP TABLE IF EXISTS spriterecord");
				db.execSQL("DROP TABLE IF EXISTS spriterecordtmp");
			}
			
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
		finally{
			db.endTransaction();
		}
		return true;
	}

}
