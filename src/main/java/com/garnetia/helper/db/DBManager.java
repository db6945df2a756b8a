/*
 * Keeps one shared SQLite connection for the app. getInstance builds the manager on first use from
 * the main service's application context, and the constructor opens a writable database through
 * DBHelper. close releases both and clears the singleton, so the next getInstance reopens.
 * Implementing SQL makes its statement constants available here.
 */
package com.garnetia.helper.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.garnetia.service.CMainService;
import com.garnetia.util.Trace;

public class DBManager implements SQL{

	private SQLiteDatabase mDatabase;
	private DBHelper mDbHelper;
	private  static  DBManager sInstance = null;
	/**
	 * Static, so each new instance replaces the context that open uses to build a DBHelper.
	 */
	private  static Context mContext;
	
	/**
	 * Checks only whether the singleton exists, not whether the database is open: true before the
	 * first getInstance and after close.
	 */
	public static boolean isClose(){
		boolean b =sInstance==null;
		return b;
	}
	
	public DBManager(Context context) {
		mContext = context;
		open();
	}

	public static DBManager getInstance() {
		if(sInstance ==null){
			sInstance = new DBManager(CMainService.getInstance().getApplicationContext());
		}
		return sInstance;
	}
	
	/**
	 * Values for the ? of a statement, each as the text String.format wrote between its quotes
	 * (so a null is stored as "null", as before).
	 */
	public static Object[] textArgs(Object... values) {
		// For example, textArgs(5, null) gives {"5", "null"}.
		Object[] args = new Object[values.length];
		for (int i = 0; i < values.length; i++)
			args[i] = String.valueOf(values[i]);
		return args;
	}
	
	public void dropTable(String tableName)
	{
		try 
		{
			// The name is concatenated, since SQLite cannot bind table names; IF EXISTS makes
			// dropping a missing table a no-op.
			mDatabase.execSQL("DROP TABLE IF EXISTS " + tableName );
		}
		catch(SQLException e) 
		{
			e.printStackTrace();
		}
	}
	
	public SQLiteDatabase open() {
		// An open connection is returned as is; otherwise the helper is reused or built and asked
		// for a writable handle.
		if (!isOpen()) {
			if (mDbHelper == null) {
				mDbHelper = new DBHelper(mContext);
			}
			mDatabase = mDbHelper.getWritableDatabase();
		}
		return mDatabase;
	}
	
	public boolean isOpen() {
		return mDatabase == null ? false : mDatabase.isOpen();
	}

	public void close() {
		try {
			Trace.i("close DBManager start.");

			if (mDbHelper != null) {
				mDbHelper.close();
			}

			if (mDatabase != null) {
				mDatabase.close();
			}
			Trace.i("close DBManager ok.");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Cleared even when a close throws, so a later getInstance builds a fresh manager.
			mDatabase = null;
			mDbHelper = null;
			sInstance = null;
		}
	}
	
	public boolean updateVersion(int lastVersion) {
		// Uses mDbHelper, which close sets to null, so call this only while the manager is open.
		return mDbHelper.updateVersion(lastVersion);
	}
	
	
	
}
