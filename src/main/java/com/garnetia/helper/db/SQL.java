/*
 * Holds the database name and version plus the SQL text for the contact, temporary contact, foot
 * type, sprite record, sprite download version, user and friend tables. Most statements are
 * String.format templates whose %n$s or %n$d slots are substituted inside quotes in the SQL text.
 * The foot type insert and updates instead use ? placeholders bound as arguments, which
 * DBManager.textArgs can turn into strings. Three table names gain a "debug" prefix when
 * Config.isDebugVersion is set, so debug and release rows live in separate tables of the same
 * database file.
 */
package com.garnetia.helper.db;

import com.garnetia.util.Config;

public interface SQL {

	
	public static final String DB_NAME 					= "FlySprite.db";
	public static final int DB_VERSION 					= 13;

	//////////////////////////////////ContactTable//////////////////////////////////////////////////////
	public static final String TABLE_MYCONTACT 			= "mycontact";
	public static final String TABLE_TEMPCONTACT 		= "tmpcontact";
	
	/**
	 * ID is the only key; contactid and mobile are required, and flag takes 0 whenever an insert
	 * omits it, as Insert_MyContact does.
	 */
	public static final String Create_MyContact 		= "CREATE TABLE if not exists " + TABLE_MYCONTACT + "(ID integer primary key autoincrement,"
														+ "contactid text not null,"
														+ "name text null,"
														+ "userid text null,"
														+ "mobile text not null,"
														+ "oldmobile text null,"
														+ "flag int default 0)";
	
	/**
	 * Only contactid, name and mobile are written, so userid and oldmobile stay null and flag is
	 * 0; a null argument is formatted as the text null inside the quotes.
	 */
	public static final String Insert_MyContact 		= "INSERT INTO " + TABLE_MYCONTACT + " (contactid,name,mobile) values('%1$s','%2$s','%3$s') ";

	public static final String Select_MyContact 		= "SELECT * FROM " + TABLE_MYCONTACT + " ";	 
	
	public static final String DeleteAllContact 		= "DELETE FROM " + TABLE_MYCONTACT;  //删除所有
	
	public static final String DeleteContactById 		= "DELETE FROM " + TABLE_MYCONTACT + " WHERE contactid = '%1$s'";
	
	public static final String DeleteContactByMobile 	= "DELETE FROM " + TABLE_MYCONTACT + " WHERE mobile = '%1$s'";

	public static final String Select_OneMyContact 		= "SELECT * FROM " + TABLE_MYCONTACT + " WHERE userid='%1$s'";

	public static final String Select_OneMyContact2 	= "SELECT * FROM " + TABLE_MYCONTACT + " WHERE mobile='%1$s'";
	
	/**
	 * Keyed by mobile, which is not unique, so every contact row with that number receives the
	 * userid.
	 */
	public static final String updateContactUserid 		= "UPDATE " + TABLE_MYCONTACT + " set userid='%1$s' WHERE mobile='%2$s'";
	
	/**
	 * %4$s is the current mobile used to find the rows, and %3$s is the new mobile written.
	 */
	public static final String EditContact 				= "UPDATE " + TABLE_MYCONTACT + " set contactid='%1$s',name='%2$s',mobile='%3$s' WHERE mobile='%4$s'";
	
	/**
	 * For example, format(Update_MyContact, "222", "111") moves every row with mobile 111 to 222.
	 */
	public static final String Update_MyContact 		= "UPDATE " + TABLE_MYCONTACT + " set mobile='%1$s' WHERE mobile='%2$s'";
	
	/**
	 * count(userid) skips rows whose userid is null, so this counts contacts linked to a user, not
	 * all rows.
	 */
	public static final String Count_Contact            = "SELECT count(userid) AS total FROM " + TABLE_MYCONTACT;
	
	/**
	 * Same columns as Create_MyContact; only the table name differs.
	 */
	public static final String Create_MyContactTmp 		= "CREATE TABLE if not exists " + TABLE_TEMPCONTACT + "(ID integer primary key autoincrement,"
														+ "contactid text not null,"
														+ "name text null,"
														+ "userid text null,"
														+ "mobile text not null,"
														+ "oldmobile text null,"
														+ "flag int default 0)";
	
	/**
	 * Unlike Insert_MyContact, this writes oldmobile and flag. %5$d needs an integer argument or
	 * format throws, and the quoted digits are stored as an integer through the int column's
	 * affinity.
	 */
	public static final String Insert_MyContactTmp 		= "INSERT INTO " + TABLE_TEMPCONTACT + " (contactid,name,mobile,oldmobile,flag) values('%1$s','%2$s','%3$s','%4$s','%5$d') ";
	
	public static final String Select_MyContactTmp  	= "SELECT * FROM " + TABLE_TEMPCONTACT + " ";	

	public static final String DeleteAllContactTmp    	= "DELETE FROM " + TABLE_TEMPCONTACT;  //删除所有
	
	public static final String DeleteContactByIdTmp   	= "DELETE FROM " + TABLE_TEMPCONTACT + " WHERE contactid = '%1$s'";

	public static final String DeleteContactByMobileTmp = "DELETE FROM " + TABLE_TEMPCONTACT + " WHERE mobile = '%1$s'";
	
	public static final String Select_OneMyContactTmp   = "SELECT * FROM " + TABLE_TEMPCONTACT + " WHERE userid='%1$s'";
	
	public static final String Select_OneMyContactTmp2  = "SELECT * FROM " + TABLE_TEMPCONTACT + " WHERE mobile='%1$s'";
	
	public static final String EditContactTmp 			= "UPDATE " + TABLE_TEMPCONTACT + " set contactid='%1$s',name='%2$s',mobile='%3$s' WHERE mobile='%4$s'";
	
	public static final String Update_MyContactTmp 		= "UPDATE " + TABLE_TEMPCONTACT + " set mobile='%1$s' WHERE mobile='%2$s'";
	
	/**
	 * Returns IDs of rows with the given mobile whose flag is 0 or 3; any other flag value is
	 * excluded.
	 */
	public static final String Select_Tmp 				= "Select ID from " + TABLE_TEMPCONTACT + " where mobile  = '%1$s' and (flag=0 or flag = 3)";
	
	public static final String Count_TmpContact         = "SELECT count(userid) AS total FROM " + TABLE_TEMPCONTACT;
	
	//////////////////////////////////FootTable///////////////////////////////////////////////////////////////
	public static final String TABLE_FOOTTYPE 			= (Config.isDebugVersion?"debug":"") + "footType";
	
	/**
	 * id is the text primary key; code has no unique constraint, so each _BY_CODE statement acts
	 * on every row sharing that code.
	 */
	public static final String Create_FootType			= "CREATE TABLE if NOT EXISTS " + TABLE_FOOTTYPE + "(id text primary key,name text,code int,support_play int,icon text,script text,icondownurl text,scriptdownurl text,version text)";

	/**
	 * The quoted %d text is compared with numeric affinity against the int column, so code '7'
	 * matches a stored 7.
	 */
	public static final String SELECT_ONE_FOOT_BY_CODE  = "SELECT * FROM " + TABLE_FOOTTYPE + " WHERE code='%1$d'";
	
	public static final String SELECT_ALL_FOOTRECORD    = "SELECT * FROM " + TABLE_FOOTTYPE;  
	
	/**
	 * Nine placeholders bound in this order: id, name, support_play, script, icondownurl,
	 * scriptdownurl, version, icon, then code for the WHERE.
	 */
	public static final String UPDATE_FOOT_BY_CODE      = "UPDATE " + TABLE_FOOTTYPE + " SET id = ?,name = ?,support_play = ?,script = ?,icondownurl = ?,scriptdownurl = ?,version = ?,icon=? WHERE code = ?";

	public static final String UPDATE_FOOT_SCRIPTNAME_BY_CODE = "UPDATE " + TABLE_FOOTTYPE + " SET script = ? WHERE code = ?";

	public static final String UPDATE_FOOT_ICONNAME_BY_CODE   = "UPDATE " + TABLE_FOOTTYPE + " SET icon = ? WHERE code = ?";
	
	/**
	 * Bind arguments follow this column list, which puts icon last, not the CREATE order.
	 */
	public static final String INSERT_FOOT              = "INSERT INTO " + TABLE_FOOTTYPE + "(id,name,code,support_play,script,icondownurl,scriptdownurl,version,icon)"
														+ " values(?,?,?,?,?,?,?,?,?)";

	public static final String DELETE_FOOT_BY_ID        = "DELETE FROM " + TABLE_FOOTTYPE + " WHERE id='%1$s'";
	
	public static final String COUNT_FOOTTYPE 			= "SELECT count(id) as total FROM " + TABLE_FOOTTYPE;
	
	//////////////////////////////////RecordTable//////////////////////////////////////////////////////////////////////
	
	public static final String TABLE_RECOARD            = (Config.isDebugVersion?"debug":"") + "spriterecord";
	
	/**
	 * status and isRead default to 1 and remainCount to 0. ID is the autoincrement row key used by
	 * the paging and trimming queries, and recordId is the text id used for lookups.
	 */
	public static final String Create_SpriteRecord 		= "CREATE TABLE if not exists " + TABLE_RECOARD + " (ID integer primary key autoincrement,"
															+ "recordId text null,"
															+ "fromUserId text null,"
															+ "fromUserName text null,"
															+ "toUserId text null,"
															+ "toUserName text null,"
															+ "fromFairyId text null,"
															+ "toFairyId text null,"
															+ "fromFairyFigureID text null,"
															+ "toFairyFigureID text null,"
															+ "fromFairyGroupText text null,"
															+ "toFairyGroupText text null,"
															+ "recordType text null,"
															+ "recordActionId text null,"
															+ "recordContent text null,"
															+ "sendText text null,"
															+ "sendImage text null,"
															+ "createTime text null,"
															+ "status int DEFAULT 1,"
															+ "isRead int DEFAULT 1,"
															+ "remainCount int DEFAULT 0,"
															+ "indexs text null)";

	/**
	 * Twenty slots for the twenty listed columns. status and isRead take %d integers, every other
	 * slot takes %s, and remainCount keeps its default 0.
	 */
	public static final String Insert_SpriteRecord = "INSERT INTO " + TABLE_RECOARD+ 
			" (recordId,fromUserId,fromUserName,toUserId,toUserName,fromFairyId,toFairyId,fromFairyFigureID,toFairyFigureID,fromFairyGroupText,toFairyGroupText,recordType,recordActionId,recordContent,sendText,sendImage,createTime,status,isRead,indexs) "
			+ "values ('%1$s','%2$s','%3$s','%4$s','%5$s','%6$s','%7$s','%8$s','%9$s','%10$s','%11$s','%12$s','%13$s','%14$s','%15$s','%16$s','%17$s','%18$d','%19$d','%20$s')";

	
	/**
	 * Stores status 0 and leaves isRead at its default 1; UPDATE_UPLOAD_RECOARD later moves these
	 * status 0 rows to 2.
	 */
	public static final String Insert_LocalSpriteRecord = "INSERT INTO " + TABLE_RECOARD+ 
			" (recordId,fromUserId,fromUserName,toUserId,toUserName,fromFairyId,toFairyId,fromFairyFigureID,toFairyFigureID,fromFairyGroupText,toFairyGroupText,recordType,recordActionId,recordContent,sendText,sendImage,createTime,status) "
			+ "values ('%1$s','%2$s','%3$s','%4$s','%5$s','%6$s','%7$s','%8$s','%9$s','%10$s','%11$s','%12$s','%13$s','%14$s','%15$s','%16$s','%17$s','0')";
	
	/**
	 * Matches any status other than 1, including 0 and 2, newest createTime first.
	 */
	public static final String SELECT_UP_LOCAL_RECOARD = "SELECT * FROM " + TABLE_RECOARD+ "  WHERE status!=1 order by createTime desc"; 

	public static final String SELECT_RECOARD_BYID = "SELECT * FROM " + TABLE_RECOARD+ "  WHERE recordId='%1$s' order by createTime desc"; 
	
	/**
	 * Slot order is reversed: %2$s is the upper ID bound and %1$s the offset. For example,
	 * format(Select_SpriteRecord, 40, 500) returns the 41st to 60th newest rows among IDs up to
	 * 500.
	 */
	public static final String Select_SpriteRecord = "SELECT * FROM " + TABLE_RECOARD + "  WHERE ID <= '%2$s' order by createTime desc limit 20 offset '%1$s'";
	
	/**
	 * Uses SQLite's LIMIT offset, count form, so %1$s is the offset and 20 the page size; an
	 * argument of 0 gives the 20 newest rows.
	 */
	public static final String Select_SpriteRecordZero = "SELECT * FROM " + TABLE_RECOARD + " order by createTime desc limit '%1$s' ,20";
	
	public static final String Delete_SpriteRecord = "DELETE FROM " + TABLE_RECOARD + " WHERE recordId='%1$s'";
	
	public static final String Delete_SpriteRecordAll = "DELETE FROM " + TABLE_RECOARD;

	/**
	 * Marks the record as status 1 and rewrites its createTime and indexs; the slots are
	 * createTime, indexs, then recordId.
	 */
	public static final String Update_SpriteRecord = "UPDATE " + TABLE_RECOARD + " set createTime ='%1$s', status= 1,indexs = '%2$s'  WHERE recordId='%3$s'";
	
	public static final String DELETE_UPLOADING_RECOARD = "DELETE FROM " + TABLE_RECOARD + " WHERE status=2";
	
	/**
	 * Moves every status 0 row to 2. UPDATE_UPLOADOVER_RECOARD then sets exactly those rows to 1,
	 * or DELETE_UPLOADING_RECOARD removes them, so rows inserted with status 0 between the two
	 * steps are untouched.
	 */
	public static final String UPDATE_UPLOAD_RECOARD = "UPDATE " + TABLE_RECOARD + " set status=2 WHERE status=0";
	
	public static final String UPDATE_UPLOADOVER_RECOARD = "UPDATE " + TABLE_RECOARD + " set status=1 WHERE status=2";
	
	
	/**
	 * A total above 0 means the recordId is already stored.
	 */
	public static final String SELECT_COUNT_RECOARD = "SELECT COUNT(recordId) AS total FROM " + TABLE_RECOARD+ " WHERE recordId='%1$s'"; 
	
	/**
	 * With offset 0, this returns the n newest rows by createTime.
	 */
	public static final String SELECT_SpriteRecord_Num = "SELECT * FROM " + TABLE_RECOARD + " order by createTime desc limit '%1$s' offset 0"; 
	
	
	/**
	 * Because isRead defaults to 1, a row appears here only after a 0 is written explicitly, as
	 * Insert_SpriteRecord's %19$d slot allows.
	 */
	public static final String SELECT_SpriteRecordNotReadALL = "SELECT * FROM " + TABLE_RECOARD+ "  WHERE isRead= 0 order by createTime desc "; 
	
	public static final String UPDATE_SpriteRecordIsRead = "UPDATE " + TABLE_RECOARD+ " set isRead = 1  WHERE recordId='%1$s'"; 
	
	/**
	 * Clears all unread rows in one statement, where UPDATE_SpriteRecordIsRead clears only one
	 * recordId.
	 */
	public static final String UPDATE_SpriteRecordIsReadALL = "UPDATE " + TABLE_RECOARD+ " set isRead = 1  WHERE isRead = 0"; 
   
	/**
	 * count(recordId) skips rows with a null recordId.
	 */
	public static final String SELECT_SpriteRecordCount = "SELECT COUNT(recordId) AS total FROM " + TABLE_RECOARD; 
	
	/**
	 * The quoted bound is compared numerically with ID; for example, 120 deletes every remaining
	 * row with ID 1 to 120.
	 */
	public static final String DELETE_SpriteRecordMax = "DELETE FROM " + TABLE_RECOARD + " WHERE ID <= '%1$s'";
	
	/**
	 * Has no ORDER BY, so the row at offset n follows SQLite's scan order, which for this rowid
	 * table is typically ascending ID.
	 */
	public static final String SELECT_SpriteRecordId = "SELECT ID FROM " + TABLE_RECOARD + "  limit 1 offset '%1$s'";
	
	/**
	 * Returns the largest ID, which is the most recently inserted row because IDs autoincrement.
	 */
	public static final String SELECT_SpriteRecordLastId = "SELECT ID FROM " + TABLE_RECOARD + " order by ID desc limit 1 offset 0";
	
	/**
	 * Writes remainCount, not indexs, for the given recordId.
	 */
	public static final String UPDATE_SpriteRecordIndex = "UPDATE " + TABLE_RECOARD + " set remainCount = '%1$s' WHERE recordId='%2$s'";
	
	/**
	 * Slot order is fromUserName, toUserName, then recordId.
	 */
	public static final String UPDATE_SpriteRecordName = "UPDATE " + TABLE_RECOARD + " set fromUserName = '%1$s' , toUserName = '%2$s' WHERE recordId='%3$s'";
	
	//////////////////////////////////DownSpriteTable//////////////////////////////////////////////////////
	public static final String TABLE_SPRITE_DOWN_VERSION = (Config.isDebugVersion?"debug":"") + "spritedownversion";
	
	/**
	 * No unique constraint on the figurecode and actioncode pair; SELECT_DOWN_SPRITE_EXIST and
	 * SELECT_DOWNSPRITEVERSION_COUNT report whether a pair already has rows.
	 */
	public static final String CREATE_DOWNSPRITEVERSION = "CREATE TABLE if NOT EXISTS " + TABLE_SPRITE_DOWN_VERSION +
														"(id integer primary key autoincrement,figurecode int,actioncode int,"
														+ "actionversion text,actionlastversion text,actioncodetype int DEFAULT 0)";
	
	public static final String SELECT_ALL_DOWNSPRITEVERSION = "SELECT * FROM " + TABLE_SPRITE_DOWN_VERSION ;

	public static final String SELECT_DOWNSPRITEVERSION_BY_FIGURECODE = "SELECT * FROM " + TABLE_SPRITE_DOWN_VERSION + " WHERE figurecode = '%1$d'";
	
	public static final String SELECT_DOWN_SPRITE_EXIST = "SELECT * FROM " + TABLE_SPRITE_DOWN_VERSION + " WHERE figurecode='%1$d' AND actioncode='%2$d'";
	
	public static final String SELECT_DOWNSPRITEVERSION_COUNT = "SELECT COUNT(ID) AS total FROM " + TABLE_SPRITE_DOWN_VERSION + " WHERE figurecode = '%1$d' AND actioncode = '%2$d'";
	
	/**
	 * The two version strings come first, then figurecode and actioncode as %d integers.
	 */
	public static final String UPDATE_DOWNSPRITEVERSION_BY_CODE = "UPDATE " + TABLE_SPRITE_DOWN_VERSION + 
			" SET actionversion = '%1$s',actionlastversion = '%2$s' WHERE figurecode = '%3$d' AND actioncode = '%4$d'";
	
	public static final String UPDATE_DOWNSPRITEVERSION_LASTVERSION_BY_CODE = "UPDATE " + TABLE_SPRITE_DOWN_VERSION + 
			" SET actionlastversion = '%1$s' WHERE figurecode = '%2$d' AND actioncode = '%3$d'";
	
	
	/**
	 * actioncodetype is written explicitly through %5$d, so its default 0 applies only to inserts
	 * that omit it.
	 */
	public static final String INSERT_DOWNSPRITEVERSION = "INSERT INTO " + TABLE_SPRITE_DOWN_VERSION +
														"(figurecode,actioncode,actionversion,actionlastversion,actioncodetype)"
														+ " values('%1$d','%2$d','%3$s','%4$s','%5$d')";
	
	/**
	 * id is the integer autoincrement key here, so it is formatted with %d.
	 */
	public static final String DELETE_FIGUREACTION_BY_ID = "DELETE FROM " + TABLE_SPRITE_DOWN_VERSION + " WHERE id='%1$d'";
	
	public static final String DELETE_FIGUREACTION_BY_CODE = "DELETE FROM " + TABLE_SPRITE_DOWN_VERSION + " WHERE figurecode='%1$d' AND actioncode='%2$d'";

	public static final String DELETE_FIGUREACTION_BY_FIGURE_CODE = "DELETE FROM " + TABLE_SPRITE_DOWN_VERSION + " WHERE figurecode='%1$d'";
	
	public static final String DELETE_ALL_DOWN_FIGURE = "DELETE FROM " + TABLE_SPRITE_DOWN_VERSION;

	//////////////////////////////////UserTable//////////////////////////////////////////////////////
	public static final String Create_User 				= "CREATE TABLE if not exists user(userid text not null primary key,mobile text null,userpwd text null,"
															+ "nickname text null,contactname text null,fairyid text null,figureid int default 0,level int default 0,grouptext text null)";
	/**
	 * Slot order differs from the table: figureid and level are %d integers, and fairyid is the
	 * last slot.
	 */
	public static final String inssert_User 			= "INSERT INTO user (userid,mobile,userpwd,nickname,contactname,figureid,level,grouptext,fairyid) values('%1$s','%2$s','%3$s','%4$s','%5$s','%6$d','%7$d','%8$s','%9$s') ";
	/**
	 * userid is the ninth slot and serves only as the WHERE key; the other eight columns are all
	 * rewritten.
	 */
	public static final String update_User 				= "UPDATE user set mobile='%1$s',userpwd='%2$s',nickname='%3$s',contactname='%4$s' ,figureid='%5$d',level='%6$d',grouptext='%7$s',fairyid='%8$s'WHERE userid='%9$s'";
	public static final String DeleteOneUser 			= "DELETE FROM user WHERE userid='%1$s'";
	public static final String DeleteAllUser 			= "DELETE FROM user";
	public static final String Select_User 				= "SELECT * FROM user"; 
	public static final String Select_OneUser 			= "SELECT * FROM user WHERE userid='%1$s'"; 
	public static final String Count_User               = "SELECT count(userid) AS total FROM user";
	
	//////////////////////////////////FriendTable//////////////////////////////////////////////////////
	public static final String Create_Friend 			= "CREATE TABLE if not exists friend(userid text not null primary key,account text not null,pwd text null,status text null,type int default 0)";
	/**
	 * type is a %d slot; friend rows join user rows on userid.
	 */
	public static final String inssert_Friend 			= "INSERT INTO friend (userid,account,pwd,status,type) values('%1$s','%2$s','%3$s','%4$s','%5$d') ";
	public static final String update_Friend 			= "UPDATE friend set account='%1$s',pwd='%2$s',status='%3$s',type='%4$d' WHERE userid='%5$s'";
	/**
	 * Setting type to 1 is what makes a row appear in Select_INNERJOIN_LIVE_UserFriend.
	 */
	public static final String update_FriendType 		= "UPDATE friend set type='%1$d' WHERE userid='%2$s'";
	public static final String DeleteOneFriend 			= "DELETE FROM friend WHERE userid='%1$s'";
	public static final String DeleteAllFriend 			= "DELETE FROM friend";
	public static final String Select_Friend 			= "SELECT * FROM friend";
	public static final String Select_OneFriend 		= "SELECT * FROM friend WHERE userid='%1$s'"; 
	
	//////user表中的重复user.userid 在theuserid里
	public static final String Select_LEFTJOIN_UserFriend 				="SELECT user.userid AS theuserid, * FROM user LEFT JOIN friend ON user.userid=friend.userid";  
	
	/**
	 * Joins starting from friend, so every friend row appears; user columns and theuserid are null
	 * when no user matches.
	 */
	public static final String Select_RIGHTJOIN_UserFriend 	 			="SELECT user.userid AS theuserid,user.*,friend.* FROM friend LEFT JOIN user ON user.userid=friend.userid";
	
	/**
	 * The WHERE clause makes this an inner join for one userid, so no row returns unless both
	 * tables hold it.
	 */
	public static final String Select_OneUserFriend 	 				= "SELECT user.userid AS theuserid,* FROM user,friend WHERE user.userid=friend.userid and user.userid='%1$s'";
	
	public static final String Select_INNERJOIN_UserFriend 	 			= "SELECT user.userid AS theuserid,* FROM user,friend WHERE user.userid=friend.userid";
	
	/**
	 * Keeps only pairs whose friend type is 1.
	 */
	public static final String Select_INNERJOIN_LIVE_UserFriend 	 	= "SELECT user.userid AS theuserid,* FROM user,friend WHERE user.userid=friend.userid and friend.type=1";
}
