/*
 * Result type holding two lists, image resources and action resources.
 */
package com.briterix.dtd.json.interaction;

import com.briterix.dtd.json.BaseResult;

import java.util.List;

public class FigureResourceListResult extends BaseResult {

	/**
	 * Holds the same FigureImageData element type that FigureResourceListParam sends in
	 * imageDataList.
	 */
	private List<FigureImageData> imageResourceList;
	private List<ActionResourceData> actionResourceList;

	public List<FigureImageData> getImageResourceList() {
		return imageResourceList;
	}

	public void setImageResourceList(
			List<FigureImageData> imageResourceList) {
		this.imageResourceList = imageResourceList;
	}

	public List<ActionResourceData> getActionResourceList() {
		return actionResourceList;
	}

	public void setActionResourceList(
			List<ActionResourceData> actionResourceList) {
		this.actionResourceList = actionResourceList;
	}
}
