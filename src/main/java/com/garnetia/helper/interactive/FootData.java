/*
 * Holds one foot item's id, name, code, icon, script, version, download URLs and play flag as
 * plain fields. It does not implement Serializable, so ObjectOutputStream rejects it with
 * NotSerializableException. String setters ignore the literal text "null" and keep the old value,
 * while a Java null is stored.
 */
package com.garnetia.helper.interactive;

public class FootData {
	private String mActionId;//行为ID
	private String  mName;//名称
	private int mCode = 0;//行为信息
	private String mIcon;//ICON
	private String mScript;//记录有该行为所带的资源MD5
	/**
	 * Defaults to false, so an item reports no play support until setmSupportPlay(true) is called.
	 */
	private boolean mSupportPlay;//是否支持播放
	private String iconDownUrl;//图标的下载地址
	private String scriptDownUrl;//脚本的下载地址
	private String mVersion;//版本
	
	public String getmActionId() {
		return mActionId;
	}
	public void setmActionId(String mActionId) {
		if(!"null".equals(mActionId))
			this.mActionId = mActionId;
	}
	public String getmName() {
		return mName;
	}
	public void setmName(String mName) {
		if(!"null".equals(mName))
			this.mName = mName;
	}
	public int getmCode() {
		return mCode;
	}
	public void setmCode(int mCode) {
		this.mCode = mCode;
	}
	public boolean ismSupportPlay() {
		return mSupportPlay;
	}
	public void setmSupportPlay(boolean mSupportPlay) {
		this.mSupportPlay = mSupportPlay;
	}
	public String getmScript() {
		return mScript;
	}
	public void setmScript(String mScript) {
		if(!"null".equals(mScript))
			this.mScript = mScript;
	}
	public String getIconDownUrl() {
		return iconDownUrl;
	}
	public void setIconDownUrl(String iconDownUrl) {
		if(!"null".equals(iconDownUrl))
			this.iconDownUrl = iconDownUrl;
	}
	public String getScriptDownUrl() {
		return scriptDownUrl;
	}
	public void setScriptDownUrl(String scriptDownUrl) {
		if(!"null".equals(scriptDownUrl))
			this.scriptDownUrl = scriptDownUrl;
	}
	public String getmVersion() {
		return mVersion;
	}
	public void setmVersion(String mVersion) {
		if(!"null".equals(mVersion))
			this.mVersion = mVersion;
	}
	public String getmIcon() {
		return mIcon;
	}
	public void setmIcon(String mIcon) {
		if(!"null".equals(mIcon))
			this.mIcon = mIcon;
	}
	
}
