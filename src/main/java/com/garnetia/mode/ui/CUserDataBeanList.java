/*
 * Serializable wrapper around a list of CUserDataBean; the fixed serialVersionUID keeps serialized
 * forms compatible as long as the fields stay the same.
 */
package com.garnetia.mode.ui;

import java.io.Serializable;
import java.util.List;

public class CUserDataBeanList implements Serializable
{
	private static final long serialVersionUID = 8147550021469089477L;
	List<CUserDataBean> list_Data;

	public List<CUserDataBean> getList_Data() {
		return list_Data;
	}

	public void setList_Data(List<CUserDataBean> list_Data) {
		this.list_Data = list_Data;
	}

}
