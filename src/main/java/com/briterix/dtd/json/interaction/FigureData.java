/*
 * Read-only server record of one figure, holding a string id, name, sign, an int code and a long
 * version, with getters only.
 */
package com.briterix.dtd.json.interaction;

import java.io.Serializable;

/**
 * 服务器端的形象数据（本地对应 CFigureData）
 */
public class FigureData implements Serializable {
	private static final long serialVersionUID = -6241970281830571393L;

	private String figureId;
	private String name;
	private String sign;
	private int code;
	/**
	 * version is a long here but an int in FigureImageData, so copying from this field to that one
	 * needs a narrowing cast.
	 */
	private long version;

	public String getFigureId() {
		return figureId;
	}

	public String getName() {
		return name;
	}

	public String getSign() {
		return sign;
	}

	public int getCode() {
		return code;
	}

	public long getVersion() {
		return version;
	}
}
