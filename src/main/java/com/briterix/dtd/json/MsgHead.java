/*
 * Serializable message header. It holds a numeric id, a footprint id and int type, the sender's
 * user id, fairy id and figure code, a string map of recipients and a MsgBasicExt extension. The
 * extension and the map are held by reference, so changes made to them after they are set show
 * through the getters.
 */
package com.briterix.dtd.json;

import java.io.Serializable;
import java.util.Map;

public class MsgHead implements Serializable 
{
	private static final long serialVersionUID = -2245033949393363378L;


private MsgBasicExt extObj;


public MsgBasicExt getExtObj() {
	return extObj;
}

public void setExtObj(MsgBasicExt extObj) {
	this.extObj = extObj;
}

/**
 * This setter sits apart from its getter and the footprinttype field lower down; all three act on
 * the same value.
 */
public void setFootprinttype(int footprinttype) {
	this.footprinttype = footprinttype;
}

private String footprintId;
public String getFootprintId() {
	return footprintId;
}

public void setFootprintId(String footprintId) {
	this.footprintId = footprintId;
}

private String fromUserId;

public String getFromUserId() {
	return fromUserId;
}

public void setFromUserId(String fromUserId) {
	this.fromUserId = fromUserId;
}

private String fromFairyId;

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



/**
 * The unset int fields, including this one, footprinttype and id, read as 0 rather than null.
 */
private int fromFigureCode;

private Map<String, String> toUserMap;

public int getFootprinttype() {
	return footprinttype;
}

private int footprinttype;

private long id;

public long getId() {
	return id;
}

public void setId(long id) {
	this.id = id;
}
}
