/*
 * SQL text for a SQLite table of sprite files to download, one row per figure code and action code
 * pair, with versions, file size and a retry counter. Updates, retry counts and single-row lookups
 * match on figurecode and actioncode together. Deletes can also go by address, id or figure code
 * alone. SUM_DOWN_SPRITE_COUNT adds up filesize over all rows, and on an empty table SQL's SUM
 * yields NULL rather than 0.
 */
package com.garnetia.helper.db;

import com.garnetia.util.Config;

public interface SQLDownSprite {

	/**
	 * Gains a "debug" prefix in debug builds, for example "debugDownSprite".
	 */
	public static final String TABLE_DOWN_SPRITE = 
			(Config.isDebugVersion ? "debug" : "")
			+ "DownSprite";
	
	// 创建表格
	public static final String CREATE_DOWN_SPRITE_TABLE = "CREATE TABLE if not exists " + TABLE_DOWN_SPRITE
			+ "(id integer primary key autoincrement,downLoadAddress text ,saveAddress text,fileName text,figurecode int,actioncode int,figureversion text,actionversion text,filesize int DEFAULT 0,trytimes int DEFAULT 0)";

	public static final String INSERT_DOWN_SPRITE = "INSERT INTO "
			+ TABLE_DOWN_SPRITE
			+ " (downLoadAddress,saveAddress,fileName,figurecode,actioncode,figureversion,actionversion,filesize) values ('%1$s','%2$s','%3$s','%4$d','%5$d','%6$s','%7$s','%8$d')";

	//根据角色code和动作code更新
	public static final String UPDATE_DOWN_SPRITE_BY_CODE = "UPDATE "
			+ TABLE_DOWN_SPRITE
			+ " SET downLoadAddress = '%1$s',saveAddress = '%2$s',fileName = '%3$s',figureversion = '%4$s', actionversion = '%5$s'"
			+ " WHERE figurecode = '%6$d' AND actioncode = '%7$d'";

	//增加重试次数
	public static final String UPDATE_DOWN_TRYTIMES = "UPDATE "
			+ TABLE_DOWN_SPRITE
			+ " SET trytimes = trytimes+1"
			+ " WHERE figurecode = '%1$d' AND actioncode = '%2$d'";
	
	//获得重试次数
	public static final String SELECT_DOWN_SPRITE_TRYTIMES = "SELECT trytimes AS total FROM "
			+ TABLE_DOWN_SPRITE
			+ " WHERE figurecode = '%1$d' AND actioncode = '%2$d'";
	
	// 总数
	public static final String SELECT_DOWN_SPRITE_COUNT = "SELECT COUNT(downLoadAddress) AS total FROM "
			+ TABLE_DOWN_SPRITE;

	// 总和
	public static final String SUM_DOWN_SPRITE_COUNT = "SELECT SUM(filesize) AS total FROM "
			+ TABLE_DOWN_SPRITE;
	
	/**
	 * Autoincrement ids grow with each insert, so ascending id returns rows in the order they were
	 * queued.
	 */
	public static final String SELECT_ALL_DOWN_SPRITE = "SELECT * FROM "
			+ TABLE_DOWN_SPRITE+" ORDER BY id ASC";
	
	/**
	 * No unique constraint covers the code pair, so this can return more than one row.
	 */
	public static final String SELECT_ALL_DOWN_SPRITE_BY_CODE = "SELECT * FROM "
			+ TABLE_DOWN_SPRITE+" WHERE figurecode='%1$d' AND actioncode='%2$d'";
	
	/**
	 * Returns every action row for one figure code.
	 */
	public static final String SELECT_DOWN_SPRITE = "SELECT * FROM "
			+ TABLE_DOWN_SPRITE+" WHERE figurecode='%1$d'";
	
	//删除全部数据
	public static final String DELETE_SPRITE =
			"DELETE FROM " + TABLE_DOWN_SPRITE;
	
	//根据地址删除
	public static final String DELETE_DOWN_SPRITE_BY_ADDRESS = "DELETE FROM "
			+ TABLE_DOWN_SPRITE
			+ " WHERE downLoadAddress = '%1$s' ";
	
	//根据id删除
	public static final String DELETE_DOWN_SPRITE_BY_ID = "DELETE FROM "
			+ TABLE_DOWN_SPRITE
			+ " WHERE id = '%1$d' ";
	
	//根据角色code删除
	public static final String DELETE_DOWN_SPRITE_BY_FIGURE_CODE = "DELETE FROM "
			+ TABLE_DOWN_SPRITE
			+ " WHERE figurecode = '%1$d' ";
}
