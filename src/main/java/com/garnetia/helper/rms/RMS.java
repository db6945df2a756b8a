/*
 * Thin wrapper over an Android SharedPreferences file that stores typed values under int record
 * ids converted to decimal strings, so id 801 becomes key "801". The two-argument constructor
 * opens the named file at once. Every write commits synchronously, and every read first checks
 * that the key exists, otherwise returning the caller's default. When no store is open, because
 * the context was null, opening failed or closeRMS ran, writes do nothing and reads return
 * defaults instead of throwing.
 */
package com.garnetia.helper.rms;

import android.content.Context;
import android.content.SharedPreferences;

public final class RMS {
	/**
	 * Null until openRMS succeeds and again after closeRMS; every method checks this directly or
	 * through isExistsRecordID.
	 */
	private SharedPreferences m_RMS_savedDB;
	private Context m_RMS_context;

	public RMS(Context context) {
		m_RMS_context = context;
	}

	/**
	 * RMS方法的多构造方法设置，便于客户端传入context量，提供接口
	 * 
	 * @param context
	 * @param RMS_name 库名
	 */
	public RMS(Context context, String RMS_name) {
		this(context);
		// If context is null the store stays unopened and the object silently does nothing.
		openRMS(RMS_name);
	}

	public void clearRms() {
		// Clear and commit run as one edit, so the file is emptied on disk before this returns.
		if (m_RMS_savedDB != null)
			m_RMS_savedDB.edit().clear().commit();
	}

	/**
	 * 打开本地RMS记录 初始化 会首先参照参数，搜索RMS库，如果不存在、则新建一个同名库
	 * 
	 * @param RMS_name
	 */
	public void openRMS(String RMS_name) {
		try {
			if (m_RMS_context != null) {
				// MODE_PRIVATE limits the file to this app; calling openRMS again switches the
				// instance to another file.
				m_RMS_savedDB = m_RMS_context.getSharedPreferences(RMS_name,
						Context.MODE_PRIVATE);
			}
		} catch (Exception e) {
		}
	}

	/** 关闭当前运行中的RMS库 ,释放RSM变量内存 **/
	public void closeRMS() {
		try {
			// Nulling both fields only drops references; the saved data stays on disk and can be
			// reopened with a new instance.
			m_RMS_context = null;
			m_RMS_savedDB = null;
		} catch (Exception e) {
		}
	}

	/**
	 * 得到记录的数量
	 */
	public int getRecordCount() {
		// Counts every key in the file, including any written outside this class.
		return m_RMS_savedDB == null ? 0 : m_RMS_savedDB.getAll().size();
	}

	/**
	 * 是否存在指定的记录ID
	 * 
	 * @param recordid
	 */
	public boolean isExistsRecordID(int recordid) {
		boolean exists = false;
		if (m_RMS_savedDB != null) {
			try {
				exists = m_RMS_savedDB.contains(recordid + "");
			} catch (Exception e) {
			}
		}
		return exists;
	}

	/**
	 * 记录存入RMS库 添加配置信息
	 * 
	 * @param recordid :配置选项ID
	 * @param data :配置选项内容
	 */
	public void addRecord(int recordid, String data) {
		if (m_RMS_savedDB != null) {
			SharedPreferences.Editor editor = m_RMS_savedDB.edit();
			// Writing a different type under an existing id replaces the old value; a later read
			// with the old type then falls back to its default.
			editor.putString(recordid + "", data);
			editor.commit();
		}
	}

	/**
	 * 记录存入RMS库 添加配置信息
	 * 
	 * @param recordid
	 * @param data
	 */
	public void addRecord(int recordid, int data) {
		if (m_RMS_savedDB != null) {
			SharedPreferences.Editor editor = m_RMS_savedDB.edit();
			editor.putInt(recordid + "", data);
			editor.commit();
		}
	}

	public void addRecord(int recordid, long data) {
		if (m_RMS_savedDB != null) {
			SharedPreferences.Editor editor = m_RMS_savedDB.edit();
			editor.putLong(recordid + "", data);
			editor.commit();
		}
	}

	public void addRecord(int recordid, float data) {
		if (m_RMS_savedDB != null) {
			SharedPreferences.Editor editor = m_RMS_savedDB.edit();
			editor.putFloat(recordid + "", data);
			editor.commit();
		}
	}

	/**
	 * 记录存入RMS库 添加配置信息
	 * 
	 * @param recordid
	 * @param data
	 */
	public void addRecord(int recordid, boolean data) {
		if (m_RMS_savedDB != null) {
			SharedPreferences.Editor editor = m_RMS_savedDB.edit();
			editor.putBoolean(recordid + "", data);
			editor.commit();
		}
	}

	/**
	 * 取出RMS库中配置信息,默认的参数为null
	 * 
	 * @param recordid
	 * @return String
	 */
	public String getStringofRMS(int recordid) {
		return getStringofRMS(recordid, null);
	}

	/**
	 * 取出RMS库中配置信息
	 * 
	 * @param recordid
	 * @param defvalue 默认值，如果RMS没有保存数据就拉默认值，但是默认值也是null就请调用此方法的类自行判定
	 */
	public String getStringofRMS(int recordid, String defvalue) {
		String rms_data = defvalue;
		if (isExistsRecordID(recordid)) {
			try {
				// A ClassCastException from a value stored as another type is caught here, leaving
				// the default in place.
				rms_data = m_RMS_savedDB.getString(recordid + "", defvalue);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return rms_data;
	}

	/**
	 * 取回int值
	 * 
	 * @param recordid
	 */
	public int getIntofRMS(int recordid) {
		return getIntofRMS(recordid, 0);
	}

	public int getIntofRMS(int recordid, int defvalue) {
		int rms_int = defvalue;
		try {
			// The existence check comes first, so the 0 passed to getInt is only used if the key
			// vanishes between the two calls.
			if (isExistsRecordID(recordid))
				rms_int = m_RMS_savedDB.getInt(recordid + "", 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rms_int;
	}

	public long getLongofRMS(int recordid) {
		return getLongofRMS(recordid, 0);
	}

	public long getLongofRMS(int recordid, long defvalue) {
		long rms_long = defvalue;
		if (isExistsRecordID(recordid)) {
			try {
				rms_long = m_RMS_savedDB.getLong(recordid + "", 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return rms_long;
	}

	/**
	 * 取回boolen值
	 * 
	 * @param recordid
	 * @return Boolean
	 */
	public Boolean getBooleanofRMS(int recordid) {
		// Never returns null, because the two-argument overload yields a primitive that is boxed
		// here.
		return getBooleanofRMS(recordid, false);
	}

	/**
	 * 取回boolen值
	 * 
	 * @param recordid
	 * @return Boolean
	 */
	public boolean getBooleanofRMS(int recordid, boolean defvalue) {
		boolean boolvalue = defvalue;
		try {
			// Both the existence check and the null check guard the read, so an unopened store
			// yields defvalue.
			if (isExistsRecordID(recordid)) {
				if (m_RMS_savedDB != null) {
					try {
						boolvalue = m_RMS_savedDB.getBoolean(recordid + "",
								defvalue);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return boolvalue;
	}

	/**
	 * 清空当前RMS库的全部记录
	 * 
	 * @param rms_name
	 */
	public boolean deleteRMS(String rms_name) {
		// rms_name is not used: this clears whichever file the instance opened, and it returns
		// true whether or not anything was cleared or an exception was caught.
		try {
			if (m_RMS_savedDB != null) {
				SharedPreferences.Editor editor = m_RMS_savedDB.edit();
				editor.clear();
				editor.commit();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}
}
