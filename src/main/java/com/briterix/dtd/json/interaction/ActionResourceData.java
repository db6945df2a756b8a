/*
 * Serializable bean tying a figure code and an action code to one resource version, with that
 * resource's path and file size.
 */
package com.briterix.dtd.json.interaction;

import java.io.Serializable;

public class ActionResourceData implements Serializable {
	private static final long serialVersionUID = 8757961598544764551L;

	/**
	 * Together with actionCode this gives the same key pair used by ActionResourceVersionData,
	 * which this class extends with a path and a size.
	 */
	private int figureCode;
	private int actionCode;
	private int resourceVersion;
	private String resourcePath;
	/**
	 * A long, so sizes past Integer.MAX_VALUE fit; left unset it is 0.
	 */
	private long fileSize;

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

	public int getResourceVersion() {
		return resourceVersion;
	}

	public void setResourceVersion(int resourceVersion) {
		this.resourceVersion = resourceVersion;
	}

	public String getResourcePath() {
		return resourcePath;
	}

	public void setResourcePath(String resourcePath) {
		this.resourcePath = resourcePath;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}
}
