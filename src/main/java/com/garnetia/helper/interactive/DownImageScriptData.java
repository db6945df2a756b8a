/*
 * Describes one file to download and where to save it, with a retry counter, as a Serializable
 * bean. Its String setters call equals on the argument itself, so each must receive a non-null
 * string or it throws NullPointerException. The text "null" is ignored and the old value kept.
 */
package com.garnetia.helper.interactive;

import java.io.Serializable;

public class DownImageScriptData  implements Serializable{
	private static final long serialVersionUID = 3498008557530669409L;
	private int id;//主键
	private int type = 0 ;//是否自带表情:0:否,1:是
	/**
	 * The setter stores any int; nothing here limits it to the three listed values.
	 */
	private int tabletype = 0;//0：图片地址，1：表情地址，2：脚本地址
	private int code = 0;//表情的code
	private String mDownLoadAddress;//文件的下载地址
	private String mSaveAddress;//保存地址
	private String mFileName;//下载下来的文件名
	/**
	 * Starts at 0. This class only stores the count, so raising or checking it is left to callers.
	 */
	private int trytimes;
	
	public int getTrytimes() {
		return trytimes;
	}
	public void setTrytimes(int trytimes) {
		this.trytimes = trytimes;
	}
	public int getTabletype() {
		return tabletype;
	}
	public void setTabletype(int tabletype) {
		this.tabletype = tabletype;
	}
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getmDownLoadAddress() {
		return mDownLoadAddress;
	}
	public void setmDownLoadAddress(String mDownLoadAddress) {
		if(!mDownLoadAddress.equals("null"))
			this.mDownLoadAddress = mDownLoadAddress;
	}
	public String getmSaveAddress() {
		return mSaveAddress;
	}
	public void setmSaveAddress(String mSaveAddress) {
		if(!mSaveAddress.equals("null"))
			this.mSaveAddress = mSaveAddress;
	}
	public String getmFileName() {
		return mFileName;
	}
	public void setmFileName(String mFileName) {
		if(!mFileName.equals("null"))
			this.mFileName = mFileName;
	}
	public int getCode() {
		return code;
	}
	public void setCode(int code) {
		this.code = code;
	}
	
}
