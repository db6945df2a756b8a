package com.briterix.dtd.json;

import java.io.Serializable;

/**
 * 基础结果对象。code 是服务器的结果码，含义见 ResultCode：正数为成功，负数为失败。
 */
public class BaseResult implements Serializable {

	/** 使元素可序列化 */
	private static final long serialVersionUID = 685972927299089443L;

	/** 结果码 */
	private int code;

	/**
	 * 处理是否成功（SUCCESS、WARN 为成功）
	 */
	public boolean isSuccess() {
		return code > 0;
	}
}
