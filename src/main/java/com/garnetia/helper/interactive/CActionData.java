/*
 * Holds the description of one action as plain fields behind getters and setters, and is
 * Serializable so instances can be written to a stream and read back. Every String setter ignores
 * the literal text "null" and keeps the field's previous value, while a Java null passes the check
 * and is stored. The int, float and boolean setters store any value unchanged. No method reads
 * another field, so the setters may be called in any order.
 */
package com.garnetia.helper.interactive;

import java.io.Serializable;

public class CActionData implements Serializable {
	/**
	 * Fixed stream version: an object serialized under one value can only be read back by a class
	 * that declares the same value, so changing it stops previously stored objects from loading.
	 */
	private static final long serialVersionUID = 2582178642393668490L;
	
	private String mActionId;//行为ID
	private String  mName;//名称
	private int mCode = 0;//行为信息
	private String mIcon;//对应ICON资源的MD5
	private String mScript;//记录有该行为所带的资源MD5
	private String mDefaultText;//该行为的默认文字
	private boolean mCanEdit = false;//记录该行为是否可以编辑
	/**
	 * Defaults to 0, and setmPrice stores any float, negative values included.
	 */
	private float	mPrice = 0;//记录该行为的价格
	private String mSign;//记录该行为的标识
	private boolean supportMultiText = false;//是否支持多行文字
	private String iconDownUrl;//图标的下载地址
	private String scriptDownUrl;//脚本的下载地址
	private String mVersion;//版本
	private String blessingDownUrl;//GIF表情图片下载地址
	private int footCode = 0;
	
	public boolean isSupportMultiText() {
		return supportMultiText;
	}
	public void setSupportMultiText(boolean supportMultiText) {
		this.supportMultiText = supportMultiText;
	}
	public int getFootCode() {
		return footCode;
	}
	public void setFootCode(int footCode) {
		this.footCode = footCode;
	}
	public String getmActionId() {
		return mActionId;
	}
	public void setmActionId(String mActionId) {
		// Example: setmActionId("null") leaves mActionId as it was, which is null on a fresh
		// object, while setmActionId(null) sets it to null because "null".equals(null) is false.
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
	public String getmIcon() {
		return mIcon;
	}
	public void setmIcon(String mIcon) {
		if(!"null".equals(mIcon))
			this.mIcon = mIcon;
	}
	public String getmScript() {
		return mScript;
	}
	public void setmScript(String mScript) {
		if(!"null".equals(mScript))
			this.mScript = mScript;
	}
	public String getmDefaultText() {
		return mDefaultText;
	}
	public void setmDefaultText(String mDefaultText) {
		if(!"null".equals(mDefaultText))
			this.mDefaultText = mDefaultText;
	}
	public boolean getmCanEdit() {
		return mCanEdit;
	}
	public void setmCanEdit(boolean mCanEdit) {
		this.mCanEdit = mCanEdit;
	}
	public float getmPrice() {
		return mPrice;
	}
	public void setmPrice(float mPrice) {
		this.mPrice = mPrice;
	}
	public String getmSign() {
		return mSign;
	}
	public void setmSign(String mSign) {
		if(!"null".equals(mSign))
			this.mSign = mSign;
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
	public String getBlessingDownUrl() {
		return blessingDownUrl;
	}
	public void setBlessingDownUrl(String blessingDownUrl) {
		if(!"null".equals(blessingDownUrl))
			this.blessingDownUrl = blessingDownUrl;
	}
	
}
