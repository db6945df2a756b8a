/*
 * Plain serializable pair of an integer record key and its string value.
 */
package com.garnetia.helper.interactive;

import java.io.Serializable;

/**
 * 一条 RMS 记录（键、文本值），用于备份文件
 */
public class RmsItemString implements Serializable {
	private static final long serialVersionUID = -5419604375106472338L;

	private int key;
	private String value;

	public int getKey() {
		return key;
	}
	public void setKey(int key) {
		this.key = key;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
}
