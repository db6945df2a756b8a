/*
 * Result of a contact status query that adds a list of ContactFairyData and a sync time to
 * BaseResult. Until the setters run, the list is null and the time reads 0, so a zero time cannot
 * be told apart from an unset one.
 */
package com.briterix.dtd.json;

import java.util.List;

/**
 * 异次元状况查询结果对象
 *
 */
public class ContactQueryResult extends BaseResult {

	/** 使元素可序列化 */
	private static final long serialVersionUID = 162828305570532125L;
	
	private List<ContactFairyData> fairyData;
	
	private long synchDate;

	/**
	 * 取得异次元状态信息一览
	 * @return
	 */
	public List<ContactFairyData> getFairyData() {
		return fairyData;
	}

	/**
	 * 设定异次元状态信息一览
	 * @param fairyData
	 */
	public void setFairyData(List<ContactFairyData> fairyData) {
		this.fairyData = fairyData;
	}

	/**
	 * 取得同步时间
	 * @return
	 */
	public long getSynchDate() {
		return synchDate;
	}

	/**
	 * 设定同步时间
	 * @param synchDate
	 */
	public void setSynchDate(long synchDate) {
		this.synchDate = synchDate;
	}
	

}
