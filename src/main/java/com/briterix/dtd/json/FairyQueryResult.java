/*
 * Result of a fairy query, which adds one DetailFairyData to BaseResult; that value is null until
 * setFairyData is called.
 */
package com.briterix.dtd.json;

/**
 * 异次元状况查询结果对象
 *
 */
public class FairyQueryResult extends BaseResult {

	/** 使元素可序列化 */
	private static final long serialVersionUID = 5861102302093333094L;
	
	private DetailFairyData fairyData;

	/**
	 * 取得异次元信息
	 * @return
	 */
	public DetailFairyData getFairyData() {
		return fairyData;
	}

	/**
	 * 设定异次元信息
	 * @param fairyData
	 */
	public void setFairyData(DetailFairyData fairyData) {
		this.fairyData = fairyData;
	}
	

}
