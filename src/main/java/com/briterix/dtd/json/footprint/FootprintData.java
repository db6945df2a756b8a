/*
 * Serializable bean describing one entry, holding its sender details, a target map, its text, a
 * creation time and a type code, each with a plain getter and setter.
 */
package com.briterix.dtd.json.footprint;

import java.io.Serializable;
import java.util.Map;

public class FootprintData implements Serializable {
	private static final long serialVersionUID = 2528167842802980158L;

	/**
	 * A primitive long, so a record built without setting it reads as 0 rather than null.
	 */
	private long id;
	private String fromUserId;
	private String fromFairyId;
	private int fromFigureCode;
	private String footprintId;
	/**
	 * Stored by reference with no copy, so edits made through the getter change this object's map.
	 */
	private Map<String, String> toUserMap;
	private String content;
	/**
	 * A primitive long with no unit fixed here; left unset it is 0.
	 */
	private long createTime;
	private int footprintType;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getFootprintId() {
		return footprintId;
	}

	public void setFootprintId(String footprintId) {
		this.footprintId = footprintId;
	}

	public String getFromUserId() {
		return fromUserId;
	}

	public void setFromUserId(String fromUserId) {
		this.fromUserId = fromUserId;
	}

	public String getFromFairyId() {
		return fromFairyId;
	}

	public void setFromFairyId(String fromFairyId) {
		this.fromFairyId = fromFairyId;
	}

	public int getFromFigureCode() {
		return fromFigureCode;
	}

	public void setFromFigureCode(int fromFigureCode) {
		this.fromFigureCode = fromFigureCode;
	}

	public Map<String, String> getToUserMap() {
		return toUserMap;
	}

	public void setToUserMap(Map<String, String> toUserMap) {
		this.toUserMap = toUserMap;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public int getFootprintType() {
		return footprintType;
	}

	public void setFootprintType(int footprintType) {
		this.footprintType = footprintType;
	}
}
