/*
 * Serializable bean holding a figure code, an action code and the resource version for that pair;
 * it has two getters for the version.
 */
package com.briterix.dtd.json.interaction;

import java.io.Serializable;

public class ActionResourceVersionData implements Serializable {
	private static final long serialVersionUID = 3595099978225074640L;

	private int figureCode;
	private int actionCode;
	private int resourceVersion;

	public int getFigureCode() {
		return figureCode;
	}

	public void setFigureCode(int figureCode) {
		this.figureCode = figureCode;
	}

	public int getActionCode() {
		return actionCode;
	}

	public void setActionCode(int actionCode) {
		this.actionCode = actionCode;
	}

	/**
	 * Returns the same field as getResourceVersion, so bean introspection sees both "version" and
	 * "resourceVersion" properties with equal values.
	 */
	public int getVersion() {
		return resourceVersion;
	}

	public int getResourceVersion() {
		return resourceVersion;
	}

	public void setResourceVersion(int resourceVersion) {
		this.resourceVersion = resourceVersion;
	}

}
