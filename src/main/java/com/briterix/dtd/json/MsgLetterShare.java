/*
 * Extends MsgBasicExt with two strings, a picture address and a picture file name, each with a
 * plain getter and setter.
 */
package com.briterix.dtd.json;

/**
 * 信件/图片分享（足迹类型 12、13）的内容：图片地址与文件名
 */
public class MsgLetterShare extends MsgBasicExt {

	private static final long serialVersionUID = 617117018459588850L;

	private String picUrl;
	private String picName;

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public String getPicName() {
		return picName;
	}

	public void setPicName(String picName) {
		this.picName = picName;
	}
}
