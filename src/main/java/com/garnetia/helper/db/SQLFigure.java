/*
 * SQL text for a SQLite table of figures keyed by a text id, each with a numeric code, save
 * details, a download result and two version strings. SELECT_DIFFENT_VERSION_OF_FIGURE lists rows
 * whose version differs from lastversion. UPDATE_FIGURE_LASTVERSION_BY_CODE rewrites lastversion
 * and savetype by code, so setting lastversion equal to version drops the row from that list. Some
 * statements use ? bind parameters and others Formatter placeholders, so each must be filled the
 * matching way.
 */
package com.garnetia.helper.db;

import com.garnetia.util.Config;

public interface SQLFigure {

	public static final String TABLE_FIGURE = (Config.isDebugVersion ? "debug": "")
			+ "figure";
	
	// 创建表格
	public static final String Create_Figure = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_FIGURE
			+ "(id text primary key,name text,code int,sign text,savetype int default 0,savepath text,downresult int default 0,lastversion text,version text)";
	
	// 查询所有表格内容
		public static final String SELECT_ALL_FIGURE = "SELECT * FROM " + TABLE_FIGURE;
		
		// 查询版本与现有版本不同的内容
		public static final String SELECT_DIFFENT_VERSION_OF_FIGURE = "SELECT * FROM " + TABLE_FIGURE 
																				+ " WHERE version!=lastversion";
		
	// 按id修改一行
	public static final String UPDATE_FIGURE_BY_ID = "UPDATE " + TABLE_FIGURE
			+ " SET name = '%1$s',code = '%2$d',sign = '%3$s',savetype = '%4$d',savepath = '%5$s',downresult = '%6$d',lastversion = '%7$s',version = '%8$s' WHERE id = '%9$s'";

	// 按code修改一行
	public static final String UPDATE_FIGURE_BY_CODE = "UPDATE " + TABLE_FIGURE
			+ " SET name = ?,sign = ?,savetype = ?,savepath = ?,downresult = ?,lastversion = ?,version = ? WHERE code = ?";
	
	// 下载文件成功后，修改为现有版本
		public static final String UPDATE_FIGURE_LASTVERSION_BY_CODE="UPDATE " + TABLE_FIGURE
				+ " SET lastversion = '%1$s', savetype = '%2$d'  WHERE code = '%3$d'";
		
	// 添加一行
	public static final String INSERT_FIGURE = "INSERT INTO " + TABLE_FIGURE
			+ "(id,name,code,sign,savetype,savepath,downresult,lastversion,version) values(?,?,?,?,?,?,?,?,?)";

	// 根据id删除一行
	public static final String DELETE_FIGURE_BY_ID = "DELETE FROM "
			+ TABLE_FIGURE + " WHERE id='%1$s'";

	// 根据code删除一行
	public static final String DELETE_FIGURE_BY_CODE = "DELETE FROM "
			+ TABLE_FIGURE + " WHERE code='%1$d'";
	
	// 清空数据
	public static final String DELETE_FIGURE = "DELETE FROM "
			+ TABLE_FIGURE;
	
	// 计算行数
	public static final String COUNT_FIGUREE = "SELECT count(id) as total FROM "
			+ TABLE_FIGURE;

	public static final String SELECT_ONE_FIGURE_BY_CODE = "SELECT * FROM "
			+ TABLE_FIGURE + " WHERE code='%1$d'";

	/**
	 * Takes the id as a ? bind parameter, unlike the code lookup above, which is formatted into
	 * the text.
	 */
	public static final String SELECT_ONE_FIGURE_BY_ID = "SELECT * FROM "
			+ TABLE_FIGURE + " WHERE id=?";
}
