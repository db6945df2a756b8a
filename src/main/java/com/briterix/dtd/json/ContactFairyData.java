/*
 * DetailFairyData plus the contact's mobile number; LocalContactManager looks that number up among
 * phone contacts to fill in their names.
 */
package com.briterix.dtd.json;

/**
 * 联系人的异次元状态：精灵详细信息加上联系人的手机号
 */
public class ContactFairyData extends DetailFairyData {

	private static final long serialVersionUID = 1036274646487788033L;

	private String mobile;

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
}
