/*
 * Result type that wraps a single list of ActionData entries.
 */
package com.briterix.dtd.json.interaction;

import com.briterix.dtd.json.BaseResult;

import java.util.List;

public class ActionListResult extends BaseResult {

	/**
	 * Null until the setter is called, so callers must tell a missing list apart from an empty
	 * one.
	 */
	private List<ActionData> actionList;

	public List<ActionData> getActionList() {
		return actionList;
	}

	public void setActionList(List<ActionData> actionList) {
		this.actionList = actionList;
	}
}
