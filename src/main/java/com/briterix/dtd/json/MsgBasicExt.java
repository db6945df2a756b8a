/*
 * Serializable message extension that carries the sender name, the text sent, a recipient-name
 * flag and a string-to-string map of recipient names. MsgRecord extends this class, and MsgHead
 * holds one as extObj. The setters store the given map reference without copying it.
 */
package com.briterix.dtd.json;

import java.io.Serializable;
import java.util.Map;

public class MsgBasicExt implements Serializable 
{
	private static final long serialVersionUID = -7283836701376486231L;
private String fromUserName;
public String getToUserNameFlag() {
	return toUserNameFlag;
}

public void setToUserNameFlag(String toUserNameFlag) {
	this.toUserNameFlag = toUserNameFlag;
}

private String toUserNameFlag;
public String getFromUserName() {
	return fromUserName;
}

public void setFromUserName(String fromUserName) {
	this.fromUserName = fromUserName;
}

public Map<String, String> getToUserNameMap() {
	return toUserNameMap;
}

public void setToUserNameMap(Map<String, String> toUserNameMap) {
	this.toUserNameMap = toUserNameMap;
}

private Map<String, String> toUserNameMap;

private String sendText;



public String getSendText() {
	return sendText;
}

public void setSendText(String sendText) {
	this.sendText = sendText;
}

}
