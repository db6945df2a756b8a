package com.briterix.dtd.json;

/**
 * 删除申请结果
 *
 */
public class ApplicationDeleteResult extends BaseResult {
	
	/** 使元素可序列化 */

	private static final long serialVersionUID = 554505711906223774L;
	

}
