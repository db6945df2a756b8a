/*
 * Result type that adds one string on top of BaseResult, exposed through a plain getter and
 * setter.
 */
package com.briterix.dtd.json;

public class UploadWriteLetterResult extends BaseResult {
	/**
	 * Starts null until the setter is called; nothing here checks or formats the value.
	 */
	private String writeLetter;

	public String getWriteLetter() {
		return writeLetter;
	}

	public void setWriteLetter(String writeLetter) {
		this.writeLetter = writeLetter;
	}
	

}
