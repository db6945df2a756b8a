/*
 * Result type carrying three optional version numbers.
 */
package com.briterix.dtd.json.interaction;

import com.briterix.dtd.json.BaseResult;

public class DataVersionResult extends BaseResult {
	private static final long serialVersionUID = 7066503492208157530L;

	/**
	 * Boxed Long, so null means no value was given, which is distinct from a version of 0.
	 */
	private Long figureVersion;
	private Long actionVersion;
	private Long recordTypeVersion;

	public Long getFigureVersion() {
		return figureVersion;
	}

	public void setFigureVersion(Long figureVersion) {
		this.figureVersion = figureVersion;
	}

	public Long getActionVersion() {
		return actionVersion;
	}

	public void setActionVersion(Long actionVersion) {
		this.actionVersion = actionVersion;
	}

	public Long getRecordTypeVersion() {
		return recordTypeVersion;
	}

	public void setRecordTypeVersion(Long recordTypeVersion) {
		this.recordTypeVersion = recordTypeVersion;
	}
}
