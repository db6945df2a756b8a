/*
 * SQL text for a SQLite table of words grouped by an integer type, each with a num counter.
 * COUNT_MINNUM_WORD is spliced as a subquery into SELECT_FIRST_WORD_BY_COUNT and
 * COUNT_WORD_BY_NUM_ASC. Both the outer and inner query use %1$d, so one type argument fills both.
 * For type 3 with rows (id 1, num 2), (id 2, num 1) and (id 4, num 1), the minimum is 1: the
 * first-by-count query returns id 2 and the count query returns 2. Applying UPDATE_WORD_COUNT1 to
 * the picked row raises its num, so the next pick goes to id 4.
 */
package com.garnetia.helper.db;

import com.garnetia.util.Config;

public interface SQLGoodWord {

	/**
	 * Prefixed with "debug" in debug builds, giving "debuggoodword".
	 */
	public static final String TABLE_GOODWORD = (Config.isDebugVersion ? "debug"
			: "") + "goodword";

	// 创建表格
	public static final String Create_GOODWORD = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_GOODWORD
			+ "(id integer primary key autoincrement,word text,type int,num int)";

	// 查询某一类型的所有表格内容
	public static final String SELECT_ALL_WORD = "SELECT * FROM "
			+ TABLE_GOODWORD + " WHERE type='%1$d'";

	// 查询某一类型下指定数目的表格内容
	public static final String SELECT_COUNT_WORD = "SELECT * FROM "
			+ TABLE_GOODWORD + " WHERE type='%1$d' AND num='%2$d'";

	// 查询所有表格内容
	public static final String SELECT_ALL_WORD2 = "SELECT * FROM "
			+ TABLE_GOODWORD;

	// 查询某一类型下id最小的一条数据
	public static final String SELECT_ONE_WORD = "SELECT * FROM "
			+ TABLE_GOODWORD + " WHERE type='%1$d' ORDER BY id limit 1";

	// 查询某一类型下的最小数目
	public static final String COUNT_MINNUM_WORD = "SELECT MIN(num) FROM "
			+ TABLE_GOODWORD + " WHERE type='%1$d'";

	// 查询某一类型下数目最小的第一条数据
	public static final String SELECT_FIRST_WORD_BY_COUNT = "SELECT * FROM " + TABLE_GOODWORD +" WHERE type='%1$d' AND num=("
			+ COUNT_MINNUM_WORD + ") ORDER BY id limit 1";

	// 计算总数
	public static final String COUNT_WORD = "SELECT count(id) as total FROM "
			+ TABLE_GOODWORD + " WHERE type='%1$d'";

	// 计算总数
	public static final String COUNT_WORD_BY_COUNT = "SELECT count(id) as total FROM "
			+ TABLE_GOODWORD + " WHERE type='%1$d' AND num ='%2$d'";

	// 计算总数
	public static final String COUNT_WORD_BY_NUM_ASC = "SELECT count(id) as total FROM "
			+ TABLE_GOODWORD + " WHERE type='%1$d' AND num = (" + COUNT_MINNUM_WORD + ")";

	// 更改一个强化词汇的数目
	public static final String UPDATE_WORD_COUNT1 = "UPDATE " + TABLE_GOODWORD
			+ " SET num = num+1 WHERE id='%1$d'";

	// 按id修改一行
	public static final String UPDATE_WORD_COUNT = "UPDATE " + TABLE_GOODWORD
			+ " SET word = '%1$s',type = '%2$d',num = '%3$d'" + "WHERE id = '%4$d'";

	// 添加一行
	public static final String INSERT_WORD = "INSERT INTO " + TABLE_GOODWORD
			+ "(word,type,num) values('%1$s','%2$d','%3$d')";

	// 删除一行
	public static final String DELETE_WORD_BY_ID = "DELETE FROM "
			+ TABLE_GOODWORD + " WHERE id='%1$d'";

	// 删除一行
	public static final String DELETE_WORD_BY_WORD = "DELETE FROM "
			+ TABLE_GOODWORD + " WHERE word='%1$s' AND type='%2$d'";
	
	// 清空数据
		public static final String DELETE_ACTION = "DELETE FROM "
				+ TABLE_GOODWORD;
}
