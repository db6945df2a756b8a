package com.briterix.dtd.json;

/**
 * 保存申请结果
 *
 */
public class ApplicationSaveResult extends BaseResult {

	/** 使元素可序列化 */

	private static final long serialVersionUID = 5551299900446033482L;
	

}
