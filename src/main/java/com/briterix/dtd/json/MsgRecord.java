/*
 * Message record built on MsgBasicExt. It adds an int action id, the sender's group text, and two
 * string maps that hold the recipients' group texts and figures. It is Serializable through
 * MsgBasicExt as well as by its own declaration.
 */
package com.briterix.dtd.json;

import java.io.Serializable;
import java.util.Map;

public class MsgRecord extends MsgBasicExt  implements Serializable
{
	private static final long serialVersionUID = 7068430438941457646L;
  /**
   * This int defaults to 0, unlike FimsMessage's String action id.
   */
  private int recordActionID;

public int getRecordActionID() {
	return recordActionID;
}

public void setRecordActionID(int recordActionID) {
	this.recordActionID = recordActionID;
}

private Map<String, String> toFairyGroupTextMap;

public Map<String, String> getToFairyGroupTextMap() {
	return toFairyGroupTextMap;
}

public void setToFairyGroupTextMap(Map<String, String> toFairyGroupTextMap) {
	this.toFairyGroupTextMap = toFairyGroupTextMap;
}

public Map<String, String> getToUserFigureMap() {
	return toUserFigureMap;
}

public void setToUserFigureMap(Map<String, String> toUserFigureMap) {
	this.toUserFigureMap = toUserFigureMap;
}

private Map<String, String> toUserFigureMap;

public String getFromFairyGroupText() {
	return fromFairyGroupText;
}

public void setFromFairyGroupText(String fromFairyGroupText) {
	this.fromFairyGroupText = fromFairyGroupText;
}

private String fromFairyGroupText;
  
}
