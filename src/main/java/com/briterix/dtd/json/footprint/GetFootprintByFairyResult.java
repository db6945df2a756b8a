/*
 * Result type holding a list of FootprintData along with two numeric values, all set by the
 * producer of the response.
 */
package com.briterix.dtd.json.footprint;

import com.briterix.dtd.json.BaseResult;

import java.util.List;

public class GetFootprintByFairyResult extends BaseResult {

	/**
	 * Holds the same FootprintData type that AddFootprintParam carries.
	 */
	private List<FootprintData> footprintList;
	/**
	 * A primitive long, so an unset value reads as 0 rather than null.
	 */
	private long now;
	/**
	 * Also defaults to 0, so a count of zero looks the same as a value never set.
	 */
	private long remainCount;

	public List<FootprintData> getFootprintList() {
		return footprintList;
	}

	public void setFootprintList(List<FootprintData> footprintList) {
		this.footprintList = footprintList;
	}

	public long getNow() {
		return now;
	}

	public void setNow(long now) {
		this.now = now;
	}

	public long getRemainCount() {
		return remainCount;
	}

	public void setRemainCount(long remainCount) {
		this.remainCount = remainCount;
	}
}
