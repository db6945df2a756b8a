/*
 * Result of saving fairy data, which adds a fairyId string to BaseResult; that string stays null
 * until setFairyId is called.
 */
package com.briterix.dtd.json;

/**
 * 异次元状况保存结果对象
 *
 */
public class FairyPostResult extends BaseResult {

	/** 使元素可序列化 */
	private static final long serialVersionUID = 3876330820901933676L;
	
	/**
	 * fairyId
	 */
	private String fairyId;

	/**
	 * 取得fairyId
	 * @return
	 */
	public String getFairyId() {
		return fairyId;
	}

	/**
	 * 设定fairyId
	 * @param fairyId
	 */
	public void setFairyId(String fairyId) {
		this.fairyId = fairyId;
	}
	

}
