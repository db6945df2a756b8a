/*
 * Keeps the state of an app self-update in one preferences store: current and downloading version
 * names and codes, package size, download URL, and flags for notice shown, user consent, download
 * started, finished, installed and forced update. Each getter/setter pair maps to one private key
 * from 1 to 14. The store name ends in "debug" or "online", so the two builds keep separate state.
 * Boolean flags read false until set, and string getters without a default return null.
 */
package com.garnetia.helper.rms;

import android.content.Context;

import com.garnetia.util.Config;

public class CVersionRms {
	private static final String RMS_NAME = "SPRITE@VERSION-CHECK";
	private RMS rms;

	public CVersionRms(Context context) {
		rms = new RMS(context, RMS_NAME
				+ (Config.isDebugVersion ? "debug" : "online"));
	}

	/** 版本相关参数保存ID **/
	private final int RMS_CURVERSION = 1;
	private final int RMS_DOWNINGVERSION = 2;
	private final int RMS_VERSIONSIZE = 3;
	private final int RMS_NEWVERSION = 4;
	private final int RMS_DOWNURL = 5;
	/** 是否下载完成 **/
	private final int RMS_DOWNFINISH = 6;
	/** 是否安装 **/
	private final int RMS_INSTALL = 7;
	/** 开始下载标志 **/
	private final int RMS_STARTDOWNING = 8;
	/** 是否已经提示过版本升级 **/
	private final int RMS_NOTICEUPDATE = 9;
	/** 是否同意自动下载 **/
	private final int RMS_AGREEDOWN = 10;
	/** 最后更新版本 **/
	private final int RMS_LASTVERSION = 11;
	/** 当前版本序号 **/
	private final int RMS_CURVERCODE = 12;
	/** downing 版本序号 **/
	private final int RMS_DOWNINGVERCODE = 13;
	/** 是否强制更新 **/
	private final int RMS_FORCEUPDATE = 14;

	/**
	 * Wipes every update field at once, including the consent and notice flags, so the next check
	 * starts from defaults.
	 */
	public void clearRms() {
		rms.clearRms();
	}

	/** 是否自动下载 */
	public boolean getIsAgreeDown() {
		return rms.getBooleanofRMS(RMS_AGREEDOWN, false);
	}

	public void setIsAgreeDown(boolean data) {
		rms.addRecord(RMS_AGREEDOWN, data);
	}

	/** 是否提示过更新 */
	public boolean getIsNoticeUpdate() {
		return rms.getBooleanofRMS(RMS_NOTICEUPDATE, false);
	}

	public void setIsNoticeUpdate(boolean data) {
		rms.addRecord(RMS_NOTICEUPDATE, data);
	}

	/** 是否已经开始下载 */
	public boolean getIsStartDowning() {
		return rms.getBooleanofRMS(RMS_STARTDOWNING, false);
	}

	public void setIsStartDowning(boolean data) {
		rms.addRecord(RMS_STARTDOWNING, data);
	}

	/** 下载RMS_DOWNURL */
	public void setDownUrl(String data) {
		rms.addRecord(RMS_DOWNURL, data);
	}

	public String getDownUrl() {
		// Returns null, not "", when no URL was saved, so callers must check for null.
		return rms.getStringofRMS(RMS_DOWNURL);
	}
	
	/** RMS_INSTALL 是否已经安装 */
	public void setIsInstalled(boolean data) {
		rms.addRecord(RMS_INSTALL, data);
	}
	
	public boolean getIsInstalled() {
		return rms.getBooleanofRMS(RMS_INSTALL, false);
	}
	
	/** RMS_FORCEUPDATE 是否强制更新 */
	public boolean getIsForceUpdate() {
		return rms.getBooleanofRMS(RMS_FORCEUPDATE, false);
	}

	public void setIsForceUpdate(boolean data) {
		rms.addRecord(RMS_FORCEUPDATE, data);
	}


	/** RMS_DOWNFINISH 是否下载完成 */
	public void setIsDownFinished(boolean data) {
		rms.addRecord(RMS_DOWNFINISH, data);
	}

	public boolean getIsDownFinished() {
		return rms.getBooleanofRMS(RMS_DOWNFINISH, false);
	}

	/** 是否生成新版本 */
	public void setIsNewVersion(boolean data) {
		rms.addRecord(RMS_NEWVERSION, data);
	}

	public boolean getIsNewVersion() {
		return rms.getBooleanofRMS(RMS_NEWVERSION, false);
	}

	/** RMS_CURVERSION */
	public void setCurVersion(String version) {
		rms.addRecord(RMS_CURVERSION, version);
	}

	/**
	 * The argument is only the fallback returned when no current version is saved; it is not
	 * stored.
	 */
	public String getCurVersion(String version) {
		return rms.getStringofRMS(RMS_CURVERSION, version);
	}

	/** RMS_CURVERCODE */
	public void setCurVerCode(int code) {
		rms.addRecord(RMS_CURVERCODE, code);
	}

	/**
	 * Same pattern: code is returned only when nothing has been saved under the current-code key.
	 */
	public int getCurVerCode(int code) {
		return rms.getIntofRMS(RMS_CURVERCODE, code);
	}

	/** RMS_DOWNINGVERCODE */
	public void setDowningVerCode(int code) {
		rms.addRecord(RMS_DOWNINGVERCODE, code);
	}

	public int getDowningVerCode() {
		// Defaults to 1, unlike the other int getters here, so an unset downing code reads as 1.
		return rms.getIntofRMS(RMS_DOWNINGVERCODE, 1);
	}

	/** RMS_DOWNINGVERSION */
	public void setDowningVersion(String version) {
		rms.addRecord(RMS_DOWNINGVERSION, version);
	}

	public String getDowningVersion() {
		// Like getDownUrl, returns null when no downloading version was saved.
		return rms.getStringofRMS(RMS_DOWNINGVERSION);
	}

	public long getVersionSize() {
		// A result of 0 means no size was saved.
		return rms.getLongofRMS(RMS_VERSIONSIZE, 0);
	}

	public void setVersionSize(long value) {
		rms.addRecord(RMS_VERSIONSIZE, value);
	}

	/** RMS_LASTVERSION */
	public void setLastVersion(int value) {
		rms.addRecord(RMS_LASTVERSION, value);
	}

	public int getLastVersion() {
		return rms.getIntofRMS(RMS_LASTVERSION, 0);
	}

	/**
	 * Drops the underlying store's context and preferences but keeps the rms reference, so later
	 * setters are silently ignored and getters return their defaults rather than failing.
	 */
	public void close() {
		rms.closeRMS();
	}
}
