/*
 * Stores table-version timestamps, the next positions for the greeting and sweet-word texts,
 * download-sprite progress and "need to request/download" flags as typed values in one preferences
 * store, keyed by the int constants declared below. Callers pick a constant and use the typed
 * add/get pair that matches how it was written. Each read falls back to a fixed default ("", 0 or
 * false) when the key is absent. In debug builds the store name gets a "debug" suffix, so debug
 * and release values never mix. Once close has run, the instance cannot be reused.
 */
package com.garnetia.helper.rms;

import com.garnetia.service.CMainService;
import com.garnetia.util.Config;

public class CTableRms {
	private static final String RMS_NAME = "FlySprite@autodown123";
	private RMS rms;

	public CTableRms() {
		// appContext is read from the CMainService singleton, so that service must already exist
		// when this table is constructed.
		rms = new RMS(CMainService.getInstance().appContext, RMS_NAME
				+ (Config.isDebugVersion ? "debug" : ""));
	}

	/***************** 固定值项 **********************************/
	/** 故事表的最新更新的时间 */
	public static final int RMS_SAVE_GET_TABLEVERSION_RESULT = 801;
	/** 上次表更新时间戳 */
	public static final int RMS_SAVE_GET_LAST_TABLEVERSION = 802;
	/** 新版本的表更新时间戳 */
	public static final int RMS_SAVE_GET_CUR_TABLEVERSION = 803;
	/** 下一次的早安问候存储id */
	public static final int RMS_SAVE_GET_CUR_GOODMORNING_POS = 814;
	/** 下一次的晚安问候存储id */
	public static final int RMS_SAVE_GET_CUR_GOODNIGHT_POS = 815;
	/** 下一次的甜言蜜语存储id */
	public static final int RMS_SAVE_GET_CUR_HEART_POS = 816;

	/** 下载精灵的rms **/
	public static final int RMS_DOWN_SPRITE_NOTICE = 101;
	public static final int RMS_DOWN_SPRITE_TOTAL_SIZE = 102;
	public static final int RMS_DOWN_SPRITE_CUR_SIZE = 103;
	public static final int RMS_DOWN_SPRITE_START = 104;

	/**
	 * 下载精灵文件列表的rms
	 * 
	 **/
	public static final int RMS_READ_FILE_LIST = 100;

	/** 更新故事时间戳前,先要读一次backtables */
	public static final int RMS_NEED_READDATA_FROM_BACKFILES = 1002;
	/** 更新故事字库的时间戳位置 */
	public static final int RMS_NEED_UPDATE_TABELVERSION = 1001;
	/** 需要请求图形数据 */
	public static final int RMS_NEED_REQUEST_FIGURE_DATA = 1003;
	/** 需要请求动作数据 */
	public static final int RMS_NEED_REQUEST_ACTION_DATA = 1004;
	/** 需要请求脚印数据 */
	public static final int RMS_NEED_REQUEST_FOOT_DATA = 1005;
	/** 需要请求下载精灵数据 */
	public static final int RMS_NEED_REQUEST_DOWN_SPRITE_LIST = 1006;
	/** 需要下载精灵数据 */
	public static final int RMS_NEED_DOWN_FIGURE_RES = 1007;
	/** 需要下载表情数据 */
	public static final int RMS_NEED_DOWN_SCRIPT_IMG = 1008;
	/** 需要下载早安问候语 */
	public static final int RMS_NEED_DOWN_GOODMORNING_WORD = 1009;
	/** 需要下载晚安问候语 */
	public static final int RMS_NEED_DOWN_GOODNIGHT_WORD = 1010;
	/** 需要下载甜言蜜语 */
	public static final int RMS_NEED_DOWN_HEART_WORD = 1011;

	public void add(int key, String value) {
		rms.addRecord(key, value);
	}

	public void add(int key, boolean value) {
		rms.addRecord(key, value);
	}

	public void add(int key, int value) {
		rms.addRecord(key, value);
	}

	public void add(int key, long value) {
		rms.addRecord(key, value);
	}

	/**
	 * Returns "" rather than null when nothing was saved, so callers can use the result without a
	 * null check.
	 */
	public String getString(int key) {
		return rms.getStringofRMS(key, "");
	}

	/**
	 * Absent or non-int entries read as 0, so a never-saved position and position 0 look the same.
	 */
	public int getInt(int key) {
		return rms.getIntofRMS(key, 0);
	}

	public long getLong(int key) {
		return rms.getLongofRMS(key);
	}

	public boolean getBoolean(int key) {
		return rms.getBooleanofRMS(key);
	}

	/**
	 * Removes every key in this store at once, covering the version timestamps, positions,
	 * progress values and all flags.
	 */
	public void clear() {
		rms.clearRms();
	}

	/**
	 * Setting rms to null makes every later call on this object throw NullPointerException; create
	 * a new instance instead.
	 */
	public void close() {
		rms.closeRMS();
		rms = null;
	}
}
