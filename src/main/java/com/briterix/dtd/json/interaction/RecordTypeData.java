/*
 * Read-only server record of one footprint type: a string id, an int code, a name, and the icon
 * and script download paths.
 */
package com.briterix.dtd.json.interaction;

import java.io.Serializable;

/**
 * 服务器端的足迹类型数据（本地对应 FootData）
 */
public class RecordTypeData implements Serializable {
	private static final long serialVersionUID = -4466386245512906271L;

	private String recordTypeId;
	/**
	 * ActionData.recordTypeCode points to a type by this int code, not by recordTypeId.
	 */
	private int code;
	private String name;
	private String icon;
	private String script;

	public String getRecordTypeId() {
		return recordTypeId;
	}

	public int getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public String getIcon() {
		return icon;
	}

	public String getScript() {
		return script;
	}
}
