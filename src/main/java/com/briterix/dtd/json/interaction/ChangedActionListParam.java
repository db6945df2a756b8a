/*
 * Request parameter carrying a list of ActionVersionData entries, with public constants giving the
 * list's key and its element type.
 */
package com.briterix.dtd.json.interaction;

import com.briterix.dtd.json.BaseParam;

import java.util.List;

public class ChangedActionListParam extends BaseParam {
	private static final long serialVersionUID = -5432808650046230702L;

	/**
	 * Equals the field name below, so a lookup by this key finds the list.
	 */
	public static final String ACTION_VERSION_LIST = "actionVersionList";
	/**
	 * Supplies the element type that erasure removes from List<ActionVersionData> at runtime.
	 */
	public static final Class ACTION_VERSION_CLASS = ActionVersionData.class;

	private List<ActionVersionData> actionVersionList;

	public List<ActionVersionData> getActionVersionList() {
		return actionVersionList;
	}

	public void setActionVersionList(List<ActionVersionData> actionVersionList) {
		this.actionVersionList = actionVersionList;
	}
}
