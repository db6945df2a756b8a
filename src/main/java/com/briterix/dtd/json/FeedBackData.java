/*
 * Serializable type with only its serialVersionUID and no fields or methods.
 */
package com.briterix.dtd.json;

import java.io.Serializable;

/**
 * 意见与反馈信息（应用里没有读取它的字段）
 */
public class FeedBackData implements Serializable {

	private static final long serialVersionUID = -8508992633193444378L;
}
