/*
 * Result type that wraps a single list of FigureData entries.
 */
package com.briterix.dtd.json.interaction;

import com.briterix.dtd.json.BaseResult;

import java.util.List;

public class FigureListResult extends BaseResult {

	private List<FigureData> figureList;

	public List<FigureData> getFigureList() {
		return figureList;
	}

	public void setFigureList(List<FigureData> figureList) {
		this.figureList = figureList;
	}
}
