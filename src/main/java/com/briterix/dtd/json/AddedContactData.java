/*
 * Holds a contact's mobile number and name for an added contact; it has setters only, so other
 * classes can write these fields but never read them.
 */
package com.briterix.dtd.json;

import java.io.Serializable;

/**
 * 新增联系人
 */
public class AddedContactData implements Serializable {

	private static final long serialVersionUID = 2811958563966856966L;

	private String mobile;
	private String name;

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setName(String name) {
		this.name = name;
	}
}
