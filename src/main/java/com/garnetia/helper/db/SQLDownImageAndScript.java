/*
 * SQL text for a SQLite table of queued downloads. Each row holds a source address, save path,
 * file name, type and table-type codes, a code and a retry count. The statements use
 * java.util.Formatter-style positional placeholders such as %1$s and %4$d, and every value is
 * wrapped in single quotes. Most row lookups, updates and deletes match on downLoadAddress, so
 * retries are counted per address.
 */
package com.garnetia.helper.db;

import com.garnetia.util.Config;

public interface SQLDownImageAndScript {

	/**
	 * Prefixed with "debug" when Config.isDebugVersion is true, so debug and release builds use
	 * separate tables. Every statement below embeds this name.
	 */
	public static final String TABLE_DOWN_IMAGE_SCRIPT = 
			(Config.isDebugVersion ? "debug" : "")
			+ "DownImageAndScprite";
	
	// 创建表格
	public static final String CREATE_DOWN_IMAGE_SCRIPT_TABLE = "CREATE TABLE if not exists " + TABLE_DOWN_IMAGE_SCRIPT
			+ "(id integer primary key autoincrement,downLoadAddress text ,saveAddress text,fileName text,type int default 0,tabletype int default 0,code int ,trytimes int DEFAULT 0)";

	/**
	 * id and trytimes are left to their column defaults, so a new row starts at zero retries.
	 */
	public static final String INSERT_DOWN_IMAGE_SCRIPT = "INSERT INTO "
			+ TABLE_DOWN_IMAGE_SCRIPT
			+ " (downLoadAddress,saveAddress,fileName,type,code,tabletype) values ('%1$s','%2$s','%3$s','%4$d','%5$d','%6$d')";

	//增加重试次数
	public static final String UPDATE_DOWN_IMAGE_TRYTIMES = "UPDATE "
			+ TABLE_DOWN_IMAGE_SCRIPT
			+ " SET trytimes = trytimes+1"
			+ " WHERE downLoadAddress = '%1$s'";
	
	//获得重试次数
	public static final String SELECT_DOWN_IMAGE_SPRITE_TRYTIMES = "SELECT trytimes AS total FROM "
			+ TABLE_DOWN_IMAGE_SCRIPT
			+ " WHERE downLoadAddress = '%1$s'";
	
	// 总数
	public static final String SELECT_ICON_COUNT = "SELECT COUNT(downLoadAddress) AS total FROM "
			+ TABLE_DOWN_IMAGE_SCRIPT;

	public static final String SELECT_ALL_DOWN_IMAGE_SCRIPT = "SELECT * FROM "
			+ TABLE_DOWN_IMAGE_SCRIPT;
	
	public static final String DELETE_DOWN_IMAGE_SCRIPT_BY_FILENAME = "DELETE FROM "
			+ TABLE_DOWN_IMAGE_SCRIPT
			+ " WHERE fileName = '%1$s'";
	
	public static final String DELETE_DOWN_IMAGE_SCRIPT_BY_DOWNADDRESS = "DELETE FROM "
			+  TABLE_DOWN_IMAGE_SCRIPT
			+ " WHERE downLoadAddress = '%1$s'";
	
	public static final String DELETE_ALL_DOWN_IMAGE_SCRIPT = "DELETE FROM "
			+  TABLE_DOWN_IMAGE_SCRIPT;
	
	public static final String SELECT_DOWN_ACTION = "SELECT * FROM "
			+ TABLE_DOWN_IMAGE_SCRIPT+" WHERE code='%1$d'";
	
	public static final String SELECT_DOWN_ACTION_BY_DOWNURL="SELECT * FROM "
			+TABLE_DOWN_IMAGE_SCRIPT+" WHERE downLoadAddress='%1$s'";
}
