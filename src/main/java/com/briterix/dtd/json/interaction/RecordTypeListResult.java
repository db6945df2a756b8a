/*
 * Result type that wraps a single list of RecordTypeData entries, stored and returned by
 * reference.
 */
package com.briterix.dtd.json.interaction;

import com.briterix.dtd.json.BaseResult;

import java.util.List;

public class RecordTypeListResult extends BaseResult {

	private List<RecordTypeData> recordTypes;

	public List<RecordTypeData> getRecordTypes() {
		return recordTypes;
	}

	public void setRecordTypes(List<RecordTypeData> recordTypes) {
		this.recordTypes = recordTypes;
	}
}
