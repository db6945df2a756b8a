/*
 * Serializable message record with paired sender and receiver fields: user id and name, fairy id,
 * figure id and group text. It also holds the record id, type and action id and the text sent.
 * Every field has a plain getter and setter with no checks, so values pass through unchanged.
 */
package com.briterix.dtd.json;

import java.io.Serializable;

public class FimsMessage implements Serializable{
	/**
	 * Changing this value stops instances serialized before the change from deserializing.
	 */
	private static final long serialVersionUID = 7845521824556233808L;
	public FimsMessage() {
	}
    
    

    /**
     * This is the only field given an explicit null start, but the other object fields default to
     * null anyway.
     */
    private String recordID = null; // 数据id
    public String getRecordID() {
        return recordID;
    }
    public void setRecordID(String recordID) {
        this.recordID = recordID;
    }
    
	private String fromUserID;
	public void setFromUserID(String value) {
		this.fromUserID = value;
	}
	public String getFromUserID() {
		return this.fromUserID;
	}

	private String fromUserName;
	public void setFromUserName(String value) {
		this.fromUserName = value;
	}
	public String getFromUserName() {
		return this.fromUserName;
	}

	private String toUserID;
	public void setToUserID(String value) {
		this.toUserID = value;
	}
	public String getToUserID() {
		return this.toUserID;
	}
    
	private String toUserName;
	public void setToUserName(String value) {
		this.toUserName = value;
	}
	public String getToUserName() {
		return this.toUserName;
	}

    private String fromFairyID;
	public void setFromFairyID(String value) {
		this.fromFairyID = value;
	}
	public String getFromFairyID() {
		return this.fromFairyID;
	}
	
	private String toFairyID;
	public void setToFairyID(String value) {
		this.toFairyID = value;
	}
	public String getToFairyID() {
		return this.toFairyID;
	}
    
	/**
	 * The figure ids are ints, while every other id here is a String. An unset figure id reads as
	 * 0, so 0 cannot be told apart from a missing value.
	 */
	private int fromFairyFigureID;
	public void setFromFairyFigureID(int value) {
		this.fromFairyFigureID = value;
	}
	public int getFromFairyFigureID() {
		return this.fromFairyFigureID;
	}
	
	private int toFairyFigureID;
	public void setToFairyFigureID(int value) {
		this.toFairyFigureID = value;
	}
	public int getToFairyFigureID() {
		return this.toFairyFigureID;
	}
	
	private String fromFairyGroupText;
	public void setFromFairyGroupText(String value) {
		this.fromFairyGroupText = value;
	}
	public String getFromFairyGroupText() {
		return this.fromFairyGroupText;
	}
	
	private String toFairyGroupText;
	public void setToFairyGroupText(String value) {
		this.toFairyGroupText = value;
	}
	public String getToFairyGroupText() {
		return this.toFairyGroupText;
	}
	
	private String recordType;
	public void setRecordType(String value) {
		this.recordType = value;
	}
	public String getRecordType() {
		return this.recordType;
	}
	
	/**
	 * The action id is a String here, but MsgRecord holds it as an int, so moving it between the
	 * two classes needs parsing.
	 */
	private String  recordActionID;
	public void setRecordActionID(String value) {
		this.recordActionID = value;
	}
	public String getRecordActionID() {
		return this.recordActionID;
	}
	
	private String sendText;
	public void setSendText(String value) {
		this.sendText = value;
	}
	public String getSendText() {
		return this.sendText;
	}
    
}
