/*
 * Serializable bean holding one figure code, that figure's image resource version and a list of
 * per-action resource versions.
 */
package com.briterix.dtd.json.interaction;

import java.io.Serializable;
import java.util.List;

public class FigureResourceData implements Serializable {
	private static final long serialVersionUID = -5023295888598270789L;

	private int figureCode;
	private int imageResourceVersion;
	/**
	 * Each entry repeats a figureCode field; nothing here checks that it matches this object's
	 * figureCode.
	 */
	private List<ActionResourceVersionData> actionVersionList;

	public int getFigureCode() {
		return figureCode;
	}

	public void setFigureCode(int figureCode) {
		this.figureCode = figureCode;
	}

	public int getImageResourceVersion() {
		return imageResourceVersion;
	}

	public void setImageResourceVersion(int imageResourceVersion) {
		this.imageResourceVersion = imageResourceVersion;
	}

	public List<ActionResourceVersionData> getActionVersionList() {
		return actionVersionList;
	}

	public void setActionVersionList(
			List<ActionResourceVersionData> actionVersionList) {
		this.actionVersionList = actionVersionList;
	}

}
