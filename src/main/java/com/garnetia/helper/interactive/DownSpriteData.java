/*
 * Holds one pending download: the file's address, save location and name, plus figure and action
 * codes, their version strings, a file size and a retry count. It is Serializable. String setters
 * compare with "null".equals, so a Java null is stored while the text "null" is ignored and the
 * old value kept. Numeric fields are never checked and start at 0.
 */
package com.garnetia.helper.interactive;

import java.io.Serializable;

public class DownSpriteData implements Serializable {
	private static final long serialVersionUID = -7209018854478044670L;
	private int id;//当下载的是figure是记录，是figure的主键
	private int figureCode;//模型code
	private int actionCode;//当是文字的时候，记录的是actioncode
	/**
	 * Both version fields start as "", so a fresh object, or one that was only given "null",
	 * reports "" rather than null.
	 */
	private String figureVersion = "";
	private String actionVersion = "";
	/**
	 * Held as an int, so values above Integer.MAX_VALUE cannot be stored. The setter accepts any
	 * int, negatives included.
	 */
	private int filesize;
	private int trytimes;

	private String mDownLoadAddress;//下载地址
	private String mSaveAddress;//保存地址
	private String mFileName;//文件名
	
	public int getFilesize() {
		return filesize;
	}
	public void setFilesize(int filesize) {
		this.filesize = filesize;
	}
	public int getTrytimes() {
		return trytimes;
	}
	public void setTrytimes(int trytimes) {
		this.trytimes = trytimes;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getFigureCode() {
		return figureCode;
	}
	public void setFigureCode(int figureCode) {
		this.figureCode = figureCode;
	}
	public int getActionCode() {
		return actionCode;
	}
	public void setActionCode(int actionCode) {
		this.actionCode = actionCode;
	}
	public String getFigureVersion() {
		return figureVersion;
	}
	public void setFigureVersion(String figureVersion) {
		if(!"null".equals(figureVersion))
			this.figureVersion = figureVersion;
	}
	public String getActionVersion() {
		return actionVersion;
	}
	public void setActionVersion(String actionVersion) {
		if(!"null".equals(actionVersion))
			this.actionVersion = actionVersion;
	}
	public String getmDownLoadAddress() {
		return mDownLoadAddress;
	}
	public void setmDownLoadAddress(String mDownLoadAddress) {
		if(!"null".equals(mDownLoadAddress))
			this.mDownLoadAddress = mDownLoadAddress;
	}
	public String getmSaveAddress() {
		return mSaveAddress;
	}
	public void setmSaveAddress(String mSaveAddress) {
		if(!"null".equals(mSaveAddress))
			this.mSaveAddress = mSaveAddress;
	}
	public String getmFileName() {
		return mFileName;
	}
	public void setmFileName(String mFileName) {
		if(!"null".equals(mFileName))
			this.mFileName = mFileName;
	}
	
}
