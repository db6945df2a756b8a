/*
 * Serializable fairy record for one user, holding the user id, fairy id, figure number, dress map
 * and level, each with a plain setter and getter. LocalContactManager copies each of these fields
 * into a CUserData when it saves a contact's fairy.
 */
package com.briterix.dtd.json;

import java.io.Serializable;
import java.util.Map;

/**
 * 异次元状态详细信息（与 CUserData 的精灵字段对应）
 */
public class DetailFairyData implements Serializable {

	private static final long serialVersionUID = -1902038468593945324L;

	private String userId;
	private String fairyId;
	private int figureId;
	/** 装扮：部位 -> 编号 */
	private Map<String, String> dresses;
	private int level;

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setFairyId(String fairyId) {
		this.fairyId = fairyId;
	}

	public void setFigureId(int figureId) {
		this.figureId = figureId;
	}

	/**
	 * Keeps the caller's map, not a copy, so later edits to that map also show here.
	 */
	public void setDresses(Map<String, String> dresses) {
		this.dresses = dresses;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public String getUserId() {
		return userId;
	}

	public String getFairyId() {
		return fairyId;
	}

	public int getFigureId() {
		return figureId;
	}

	public Map<String, String> getDresses() {
		return dresses;
	}

	public int getLevel() {
		return level;
	}
}
