/*
 * Read-only server description of one action: its ids, display name, numeric code, editing and
 * text options, the linked footprint-type code, price, attribute version, and the icon and script
 * download paths, with getters only.
 */
package com.briterix.dtd.json.interaction;

import java.io.Serializable;

/**
 * 服务器端的行为数据（本地对应 CActionData）
 */
public class ActionData implements Serializable {
	private static final long serialVersionUID = 2969827248313513703L;

	private String actionId;
	private String name;
	private int code;
	private boolean canEdit;
	private String defaultText;
	private String sign;
	/** 足迹类型的 code */
	private int recordTypeCode;
	/**
	 * price is a float, so decimal amounts such as 0.1 are not held exactly.
	 */
	private float price;
	/**
	 * attrVersion is a long, while FigureImageData keeps its version as an int.
	 */
	private long attrVersion;
	private boolean supportMultiText;
	/** 图标的下载路径 */
	private String icon;
	/** 脚本的下载路径 */
	private String script;

	public String getActionId() {
		return actionId;
	}

	public String getName() {
		return name;
	}

	public int getCode() {
		return code;
	}

	public boolean isCanEdit() {
		return canEdit;
	}

	public String getDefaultText() {
		return defaultText;
	}

	public String getSign() {
		return sign;
	}

	public int getRecordTypeCode() {
		return recordTypeCode;
	}

	public float getPrice() {
		return price;
	}

	public long getAttrVersion() {
		return attrVersion;
	}

	public boolean isSupportMultiText() {
		return supportMultiText;
	}

	public String getIcon() {
		return icon;
	}

	public String getScript() {
		return script;
	}
}
