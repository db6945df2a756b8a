/*
 * Adds to MsgHead a creation time and four local fields: status, isRead, remainCount and m_Id.
 * Each field has a plain getter and setter that do no checks. These are the same local fields that
 * RecordFootprintData adds on top of FootprintData.
 */
package com.briterix.dtd.json;

/**
 * 本地足迹记录的消息形式：MsgHead（内容已解析为 extObj）加上创建时间和本地表的状态列
 */
public class MsgRecordFootprintData extends MsgHead {

	private static final long serialVersionUID = -753215904416451419L;

	/**
	 * createTime is a long, and this class neither sets nor checks its unit.
	 */
	private long createTime;
	private int status;
	private int isRead;
	private int remainCount;
	private long m_Id;

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getIsRead() {
		return isRead;
	}

	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}

	public int getRemainCount() {
		return remainCount;
	}

	public void setRemainCount(int remainCount) {
		this.remainCount = remainCount;
	}

	public long getM_Id() {
		return m_Id;
	}

	public void setM_Id(long m_Id) {
		this.m_Id = m_Id;
	}
}
