package com.briterix.dtd.json;

/**
 * 账号信息更新结果对象
 *
 */
public class AccountFixResult extends BaseResult {

	/**
	 * uid
	 */
	private static final long serialVersionUID = -5894067636846439406L;

}
