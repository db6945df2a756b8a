/*
 * Write-only record that names a deleted contact by its mobile number alone; it has a setter and
 * no getter.
 */
package com.briterix.dtd.json;

import java.io.Serializable;

/**
 * 删除联系人
 */
public class DeletedContactData implements Serializable {

	private static final long serialVersionUID = 7876339567493884550L;

	private String mobile;

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
}
