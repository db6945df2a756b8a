/*
 * Request parameter carrying two typed lists and an array of figure codes, with key and
 * element-type constants for both lists.
 */
package com.briterix.dtd.json.interaction;

import com.briterix.dtd.json.BaseParam;

import java.util.List;

public class FigureResourceListParam extends BaseParam {
	/**
	 * Matches the imageDataList field name, and IMAGE_DATA_CLASS gives that list's element type,
	 * which erasure hides at runtime.
	 */
	public static final String IMAGE_DATA_LIST = "imageDataList";
	public static final Class IMAGE_DATA_CLASS = FigureImageData.class;

	/**
	 * The key "actionResList" is the field's short name, not "actionResourceList" as in
	 * FigureResourceListResult.
	 */
	public static final String ACTION_RESOURCE_LIST = "actionResList";
	public static final Class ACTION_RESOURCE_CLASS = ActionResourceVersionData.class;

    // 图片相关
    private List<FigureImageData> imageDataList;

	private List<ActionResourceVersionData> actionResList;

	/**
	 * Has no key or element-class constant like the two lists; it stays null until set.
	 */
	private int[] figureCodes;

	public List<FigureImageData> getImageDataList() {
		return imageDataList;
	}

	public void setImageDataList(List<FigureImageData> imageDataList) {
		this.imageDataList = imageDataList;
	}

	public List<ActionResourceVersionData> getActionResList() {
		return actionResList;
	}

	public void setActionResList(
			List<ActionResourceVersionData> actionResList) {
		this.actionResList = actionResList;
	}

	public int[] getFigureCodes() {
		return figureCodes;
	}

	public void setFigureCodes(int[] figureCodes) {
		this.figureCodes = figureCodes;
	}
}
