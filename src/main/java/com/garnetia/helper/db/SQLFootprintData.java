/*
 * SQL text for a SQLite table of message records, plus a "tmp" table with the same columns,
 * covering inserts, paging, read flags, trimming and an upload status cycle. Locally written rows
 * get status 0. UPDATE_UPLOAD_FOOTPRINTDATA moves every 0 to 2 before an upload, and
 * UPDATE_UPLOADOVER_FOOTPRINTDATA moves every 2 to 1 afterwards, so rows added during an upload
 * stay at 0 for the next round. DELETE_UPLOADING_FOOTPRINTDATA drops rows left at 2, and
 * SELECT_UP_LOCAL_FOOTPRINTDATA lists every row not yet at 1. isRead is 0 for unread: full inserts
 * pass it explicitly, while local inserts get the default 1.
 */
package com.garnetia.helper.db;

import com.garnetia.util.Config;

/**
 * Paging goes newest first by createTime, 20 rows at a time. In SELECT_FOOTPRINTDATAZERO, SQLite
 * reads "limit a,20" as offset a and count 20, so an argument of 40 returns rows 41 to 60.
 * SELECT_FOOTPRINTDATA takes the offset as its first argument and an ID ceiling as its second,
 * even though %2$s appears first in the text.
 */
public interface SQLFootprintData {
	/**
	 * In debug builds this reads "debugFOOTPRINTDATA", and the temporary table appends "tmp",
	 * giving "debugFOOTPRINTDATAtmp". That temporary table defaults fromFigureCode and recordType
	 * to 1 rather than 0.
	 */
	public static final String TABLE_FOOTPRINTDATA = (Config.isDebugVersion ? "debug": "")
			+ "FOOTPRINTDATA";
	
	// 创建表格
	public static final String CREATE_FOOTPRINTDATA = "CREATE TABLE if not exists "+TABLE_FOOTPRINTDATA
				+" (ID integer primary key autoincrement,footprintId text null,fromUserId text null,toUserMap text null,fromFairyId text null,fromFigureCode int DEFAULT 0,recordType int DEFAULT 0,createTime text null,status int DEFAULT 1,isRead int DEFAULT 1,remainCount int DEFAULT 0,indexs text null,content text)";
	
	// 增加留言内容[上传或下载到数据库 - 0:上传到服务器,1:服务器上下载数据,2:上传中]
	public static final String INSERT_FOOTPRINTDATA = "INSERT INTO "+TABLE_FOOTPRINTDATA
				+" (footprintId,fromUserId,toUserMap,fromFairyId,fromFigureCode,recordType,createTime,status,isRead,indexs,content) values ('%1$s','%2$s','%3$s','%4$s','%5$d','%6$d','%7$s','%8$d','%9$d','%10$s','%11$s')";
	
	// 本地增加留言内容
	public static final String INSERT_LOCALFOOTPRINTDATA = "INSERT INTO "+TABLE_FOOTPRINTDATA
			+" (footprintId,fromUserId,toUserMap,fromFairyId,fromFigureCode,recordType,createTime,status,content) values ('%1$s','%2$s','%3$s','%4$s','%5$d','%6$d','%7$s','0','%8$s')";
	
	//查询本地未上传的留言内容
	public static final String SELECT_UP_LOCAL_FOOTPRINTDATA = "SELECT * FROM "+TABLE_FOOTPRINTDATA
			+ "  WHERE status!=1 order by createTime desc";
	
	// 通过留言id来查询某一条留言内容
	public static final String SELECT_FOOTPRINTDATA_BYID = "SELECT * FROM "
				+ TABLE_FOOTPRINTDATA + " WHERE footprintId='%1$s' order by createTime desc";

	// 按时间从从大到小查询留言内容(删除数据时)
	public static final String SELECT_FOOTPRINTDATA = "SELECT * FROM "+TABLE_FOOTPRINTDATA
			+ "  WHERE ID <= '%2$s' order by createTime desc limit 20 offset '%1$s'";
	
	// 按时间从从大到小查询留言内容(不删除数据时)
	public static final String SELECT_FOOTPRINTDATAZERO = "SELECT * FROM "+TABLE_FOOTPRINTDATA
			+" order by createTime desc limit '%1$s' ,20";
	
	// 删除一条数据
	public static final String DELETE_FOOTPRINTDATA = "DELETE FROM "
			+ TABLE_FOOTPRINTDATA
			+ " WHERE footprintId='%1$s'";
	
	// 删除全部数据
	public static final String DELETE_FOOTPRINTDATAALL = "DELETE FROM "
				+ TABLE_FOOTPRINTDATA;
	
	// 根据id获取更新整条履历的时间
	public static final String UPDATE_FOOTPRINTDATA= "UPDATE "+TABLE_FOOTPRINTDATA
				+ " set createTime ='%1$s', status= 1,indexs = '%2$s'  WHERE footprintId='%3$s'";
	
	// 删除上传中数据
	public static final String DELETE_UPLOADING_FOOTPRINTDATA = "DELETE FROM "
			+ TABLE_FOOTPRINTDATA
			+" WHERE status=2";
	
	// 把待上传状态变为上传中状态
	public static final String UPDATE_UPLOAD_FOOTPRINTDATA="UPDATE "+TABLE_FOOTPRINTDATA
			+ " set status=2 WHERE status=0";
		
	// 把上传完成上传中状态变为上传成功状态
	public static final String UPDATE_UPLOADOVER_FOOTPRINTDATA="UPDATE "+TABLE_FOOTPRINTDATA
	+ " set status=1 WHERE status=2";
	
	// 查询当前footprintId的履历是否存在
	public static final String SELECT_COUNT_FOOTPRINTDATA = "SELECT COUNT(footprintId) AS total FROM "
			+ TABLE_FOOTPRINTDATA + " WHERE footprintId='%1$s'";
	
	// 查询多少条数据，最早的那条数据的ID
	public static final String SELECT_FOOTPRINTDATA_NUM = "SELECT * FROM "+TABLE_FOOTPRINTDATA
					+" order by createTime desc limit '%1$s' offset 0";
	
	//查询所有未读留言
	public static final String SELECT_FOOTPRINTDATA_NOTREAD_ALL = "SELECT * FROM "
		+ TABLE_FOOTPRINTDATA + "  WHERE isRead= 0 order by createTime desc ";
	
	//设置留言为已读状态
	public static final String UPDATE_FOOTPRINTDATA_ISREAD = 
		"UPDATE " + TABLE_FOOTPRINTDATA + " set isRead = 1  WHERE footprintId='%1$s'";
	
	//设置所有未读留言为已读状态
	public static final String UPDATE_FOOTPRINTDATA_ISREADALL = 
			"UPDATE " + TABLE_FOOTPRINTDATA + " set isRead = 1  WHERE isRead = 0";
	
	//留言条数
	public static final String SELECT_FOOTPRINTDATA_COUTN = "SELECT COUNT(footprintId) AS total FROM "
		+ TABLE_FOOTPRINTDATA;
	
	//删除所有ID小于等于指定ID的记录
	public static final String DELETE_FOOTPRINTDATA_MAX = "DELETE FROM " + TABLE_FOOTPRINTDATA + " WHERE ID <= '%1$s'";
	
	/**
	 * Skips the given number of rows and returns the next row's ID, so an offset of 5 yields the
	 * sixth row. With no ORDER BY, the row order is whatever SQLite's scan produces.
	 * DELETE_FOOTPRINTDATA_MAX removes every row at or below a given ID.
	 */
	public static final String SELECT_FOOTPRINTDATA_ID="SELECT ID FROM "+TABLE_FOOTPRINTDATA
	+"  limit 1 offset '%1$s'";
	
	//修改留言条数
	public static final String UPDATE_FOOTPRINTDATA_INDEX = 
			"UPDATE "+TABLE_FOOTPRINTDATA+" set remainCount = '%1$d' WHERE footprintId='%2$s'";
	
	//通过id获取最后一条数据
	public static final String SELECT_FOOTPRINTDATA_LASTID = "SELECT ID FROM "+TABLE_FOOTPRINTDATA
			+" order by ID desc limit 1 offset 0";
	
	// 创建临时表格
	public static final String CREATE_FOOTPRINTDATA_TMP = "CREATE TABLE if not exists "+TABLE_FOOTPRINTDATA
				+"tmp (ID integer primary key autoincrement,footprintId text null,fromUserId text null,toUserMap text null,fromFairyId text null,fromFigureCode int DEFAULT 1,recordType int DEFAULT 1,createTime text null,status int DEFAULT 1,isRead int DEFAULT 1,remainCount int DEFAULT 0,indexs text null,content text)";
		
	// 增加临时留言内容[上传或下载到数据库]
	public static final String INSERT_FOOTPRINTDATA_TMP = "INSERT INTO "+TABLE_FOOTPRINTDATA
					+"tmp (footprintId,fromUserId,toUserMap,fromFairyId,fromFigureCode,recordType,createTime,status,isRead,indexs,content) values ('%1$s','%2$s','%3$s','%4$s','%5$d','%6$d','%7$s','%8$d','%9$d','%10$s','%11$s')";
	
	//查询临时表中的所有留言
	public static final String SELECT_FOOTPRINTDATA_TMP = "SELECT * FROM "+TABLE_FOOTPRINTDATA
		+"tmp";
	
	// 删除一条数据
	public static final String DELETE_FOOTPRINTDATA_TMP = "DELETE FROM  "
		+ TABLE_FOOTPRINTDATA
		+"tmp"
		+ " WHERE footprintId='%1$s'";
}
