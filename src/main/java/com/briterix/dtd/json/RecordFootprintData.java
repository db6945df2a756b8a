/*
 * Adds to FootprintData the local table's bookkeeping: upload status, read flag, remaining count
 * and row id. The setters do no checking, so status accepts any int, not only the three values
 * listed on the field.
 */
package com.briterix.dtd.json;

import com.briterix.dtd.json.footprint.FootprintData;

/**
 * 本地足迹记录：FootprintData 加上本地表的状态列
 */
public class RecordFootprintData extends FootprintData {

	private static final long serialVersionUID = -3406156543495063896L;

	/** 0 待上传，2 上传中，1 已上传 */
	private int status;
	/**
	 * isRead is an int rather than a boolean, and nothing here limits it to particular values.
	 */
	private int isRead;
	private int remainCount;
	/** 本地表的 ID 列 */
	private long m_Id;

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
