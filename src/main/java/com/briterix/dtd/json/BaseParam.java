package com.briterix.dtd.json;

import java.io.Serializable;

/**
 * 基础参数对象
 *
 */
public class BaseParam implements Serializable {

	/** 使元素可序列化 */
	private static final long serialVersionUID = 5555968555348143737L;

}
