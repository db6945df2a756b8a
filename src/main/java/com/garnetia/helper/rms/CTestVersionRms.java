/*
 * Persists one debug-mode on/off flag under key 1000 in its own preferences store; isDebugMode
 * reads false until openDebugMode has been called.
 */
package com.garnetia.helper.rms;

import android.content.Context;

public class CTestVersionRms {
	private static final String RMS_NAME = "GARNETIA_VERSION#0.1";
	private RMS rms;

	public CTestVersionRms(Context context) {
		rms = new RMS(context, RMS_NAME);
	}

	/** 调试模式状态的记录ID **/
	public static int SAVE_STATE = 1000;

	/**
	 * 设置调试版本
	 */
	public void openDebugMode() {
		rms.addRecord(SAVE_STATE, true);
	}

	/**
	 * 关闭调试版本
	 */
	public void closeDebugMode() {
		rms.addRecord(SAVE_STATE, false);
	}

	/**
	 * 是否调试模式
	 */
	public boolean isDebugMode() {
		return rms.getBooleanofRMS(SAVE_STATE, false);
	}

	/**
	 * After close the reference is null, so any further call throws NullPointerException.
	 */
	public void close() {
		rms.closeRMS();
		rms = null;
	}
}
