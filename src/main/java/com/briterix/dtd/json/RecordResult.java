package com.briterix.dtd.json;

import java.util.List;

/**
 * 推送记录list的对象
 *
 */
public class RecordResult extends BaseResult {

	private static final long serialVersionUID = 6886435238891871817L;
	
	/** 推送记录一览 */
	private List<RecordData> recordList;
	
	/**
	 * 当前获取的数据peek值
	 */
	private long now;
	
	/**
	 * 未获取的后续数据件数
	 */
	private long remainCount;

	/**
	 * 取得推送记录一览
	 * @return
	 */
	public List<RecordData> getRecordList() {
		// The list is stored by reference and is null until set.
		return recordList;
	}

	/**
	 * 设定推送记录一览
	 * @param recordList
	 */
	public void setRecordList(List<RecordData> recordList) {
		this.recordList = recordList;
	}

	/**
	 * 取得当前获取的数据peek值
	 * @return
	 */
	public long getNow() {
		return now;
	}

	/**
	 * 设定当前获取的数据peek值
	 * @param now
	 */
	public void setNow(long now) {
		this.now = now;
	}

	/**
	 * 取得未获取的后续数据件数
	 * @return
	 */
	public long getRemainCount() {
		// remainCount defaults to 0, so "nothing left" and "never set" read the same.
		return remainCount;
	}

	/**
	 * 设定未获取的后续数据件数
	 * @param remainCount
	 */
	public void setRemainCount(long remainCount) {
		this.remainCount = remainCount;
	}
	

}
