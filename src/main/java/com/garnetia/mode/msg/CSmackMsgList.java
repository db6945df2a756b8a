/*
 * Serializable wrapper that holds a list of MsgHead message headers; the list is stored and
 * returned as given.
 */
package com.garnetia.mode.msg;

import com.briterix.dtd.json.MsgHead;

import java.io.Serializable;
import java.util.List;

/**
 * 消息头列表
 */
public class CSmackMsgList implements Serializable {
	
	private static final long serialVersionUID = -148866354952825059L;
	
	List<MsgHead> msgList;
	
	public List<MsgHead> getMsgList() {
		return msgList;
	}

	public void setMsgList(List<MsgHead> msgList) {
		this.msgList = msgList;
	}
	
}
