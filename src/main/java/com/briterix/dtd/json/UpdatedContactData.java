/*
 * Write-only record for a changed contact, with setters for the name, the old number and the new
 * number, and no getters.
 */
package com.briterix.dtd.json;

import java.io.Serializable;

/**
 * 修改联系人：mobile 是原号码，newMobile 是新号码
 */
public class UpdatedContactData implements Serializable {

	private static final long serialVersionUID = 4083474449686484861L;

	private String mobile;
	private String name;
	private String newMobile;

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNewMobile(String newMobile) {
		this.newMobile = newMobile;
	}
}
