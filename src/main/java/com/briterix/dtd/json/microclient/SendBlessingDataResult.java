/*
 * Blessing reply that adds one read-only string, keyCode, to BaseResult's result code.
 */
package com.briterix.dtd.json.microclient;

import com.briterix.dtd.json.BaseResult;

/**
 * 发送祝福的结果：keyCode 是这条祝福的取件码
 */
public class SendBlessingDataResult extends BaseResult {

	private static final long serialVersionUID = 2433337287867699691L;

	private String keyCode;

	public String getKeyCode() {
		return keyCode;
	}
}
