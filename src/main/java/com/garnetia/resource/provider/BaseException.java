/*
 * Checked exception with a public obj1 slot that a thrower can fill for the catcher.
 */
package com.garnetia.resource.provider;

/**
 * 资源加载异常的基类。obj1 携带给捕获者的备用对象（例如默认脚本的流或动画控制器）。
 */
public class BaseException extends Exception {
	private static final long serialVersionUID = -2170396745837140683L;

	public Object obj1;

	public BaseException(String message) {
		super(message);
	}
}
