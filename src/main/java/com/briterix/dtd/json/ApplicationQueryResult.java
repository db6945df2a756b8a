/*
 * Adds a list of ApplicationData entries to BaseResult's result code; the getter hands back the
 * stored list itself.
 */
package com.briterix.dtd.json;

import java.util.List;

/**
 * 推荐应用查询结果
 */
public class ApplicationQueryResult extends BaseResult {

	private static final long serialVersionUID = 4925667591568357845L;

	private List<ApplicationData> applications;

	public List<ApplicationData> getApplications() {
		return applications;
	}
}
