/*
 * Holds the schema and statements for the action table, whose name gains a "debug" prefix when
 * Config.isDebugVersion is set. The insert and the update statements use ? placeholders, bound in
 * the order each statement lists its columns. Lookups and deletes by id or code are String.format
 * templates that quote the value inline.
 */
package com.garnetia.helper.db;

import com.garnetia.util.Config;

public interface SQLAction {
	////////////////////////////Action//////////////////////////////////////////////////////
	
	public static final String TABLE_ACTION					=(Config.isDebugVersion?"debug":"") + "action";
	
	/**
	 * id is the text primary key; code is not unique, so each _BY_CODE statement acts on every row
	 * sharing a code.
	 */
	public static final String Create_Action 				= "CREATE TABLE IF NOT EXISTS " + TABLE_ACTION + "(id text primary key,name text,code int,icon text,script text," +
																"default_text text,can_edit int,price float,sign text,icondownurl text,scriptdownurl text," +
																"version text,blessingdownurl text,footcode int,supportmultitext int default 0)";
	
	public static final String COUNT_ACTION       = "SELECT count(id) as total FROM " + TABLE_ACTION;
	
	public static final String SELECT_ALL_ACTIONRECORD    = "SELECT * FROM " + TABLE_ACTION;  
	
	/**
	 * %1$d requires an integer argument, or format throws.
	 */
	public static final String SELECT_ONE_ACTIONRECORD_BY_CODE  = "SELECT * FROM " + TABLE_ACTION + " WHERE code='%1$d'";
	
	public static final String SELECT_ONE_ACTIONRECORD_BY_ID  = "SELECT * FROM " + TABLE_ACTION + " WHERE id='%1$s'";
	
	/**
	 * Fifteen placeholders: the fourteen other columns in this order, then id last for the WHERE.
	 */
	public static final String UPDATE_ACTION_BY_ID      = "UPDATE " + TABLE_ACTION + " " +
															"set name = ?," +
															"code = ?," +
															"icon = ?," +
															"script = ?," +
															"default_text = ?," +
															"can_edit = ?," +
															"price = ?," +
															"sign = ?," +
															"icondownurl = ?," +
															"scriptdownurl = ?," +
															"version = ?," +
															"blessingdownurl = ?," +
															"footcode = ?," +
															"supportmultitext = ? " +
															"WHERE id = ?";

	/**
	 * id becomes the first value set and code moves to the end for the WHERE, so the bind order
	 * differs from UPDATE_ACTION_BY_ID.
	 */
	public static final String UPDATE_ACTION_BY_CODE   = "UPDATE " + TABLE_ACTION + " SET id = ?,name = ?,icon = ?,script = ?," +
															"default_text = ?,can_edit = ?,price = ?,sign = ?,icondownurl = ?," +
															"scriptdownurl = ?,version = ?,blessingdownurl = ?,footcode = ?," +
															"supportmultitext = ? WHERE code = ?";

	/**
	 * Fifteen values bound in the same order as the CREATE columns.
	 */
	public static final String INSERT_ACTION             = "INSERT INTO " + TABLE_ACTION + "(id,name,code,icon,script,default_text,can_edit,price,sign,icondownurl,scriptdownurl,version,blessingdownurl,footcode,supportmultitext)"
															+ " values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

	public static final String DELETE_ACTION_BY_ID       = "DELETE FROM " + TABLE_ACTION + " WHERE id='%1$s'";
	
	public static final String DELETE_ACTION 			 = "DELETE FROM " + TABLE_ACTION;  

	public static final String UPDATE_ACTION_SCRIPTNAME_BY_CODE = "UPDATE " + TABLE_ACTION + " SET script = ? WHERE code = ?";

	public static final String UPDATE_ACTION_ICONNAME_BY_CODE   = "UPDATE " + TABLE_ACTION + " SET icon = ? WHERE code = ?";
}
