/*
 * Integer status codes. Positive values mean the request was handled: 200 for success and 201 for
 * success with a warning. Every negative value marks a failure.
 */
package com.briterix.dtd.json;

public interface ResultCode {

	/**
	 * Plain success, with nothing else to report.
	 */
	public static final int SUCCESS = 200;
	
	/** 处理成功，但是有异常情况（记录操作日志） */
	public static final int WARN = 201;
	
	/**
	 * Generic failure; the more specific -2xx and -3xx codes below narrow down the cause.
	 */
	public static final int FAILED = -200;
	
	
	/** 用户名错误 */
	public static final int INVALID_USERNAME = -201;
	
	/** 密码错误 */
	public static final int INVALID_PASSWORD = -202;
	
	/** 用户不存在 */
	public static final int INVALID_USER = -203;
	
	/** 数据异常：基础数据不合理（例如：版本信息等） */
	public static final int INVALID_DATA = -204;
	
	/** 服务器发生异常 */
	public static final int INNER_ERROR = -205;
	
	/** DeviceID无效 */
	public static final int INVALID_DEVICE_ID = -301;
	
	/** IMSI无效 */
	public static final int INVALID_IMSI = -302;
	
	/** Mobile无效 */
	public static final int INVALID_MOBILE = -305;
}
