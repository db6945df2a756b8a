/*
 * Serializable bean pairing an action code with a version number.
 */
package com.briterix.dtd.json.interaction;

import java.io.Serializable;

public class ActionVersionData implements Serializable {
	private static final long serialVersionUID = 114086134038191209L;

	private int actionCode;
	/**
	 * Typed long here, while ActionResourceVersionData keeps its version as an int, so converting
	 * between the two can truncate.
	 */
	private long version;

	public int getActionCode() {
		return actionCode;
	}

	public void setActionCode(int actionCode) {
		this.actionCode = actionCode;
	}

	public long getVersion() {
		return version;
	}

	public void setVersion(long version) {
		this.version = version;
	}
}
