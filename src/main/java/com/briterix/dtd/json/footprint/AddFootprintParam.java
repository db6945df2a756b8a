/*
 * Request parameter carrying a list of FootprintData entries, with public constants that name the
 * list and its element type.
 */
package com.briterix.dtd.json.footprint;

import com.briterix.dtd.json.BaseParam;

import java.util.List;

public class AddFootprintParam extends BaseParam {
	private static final long serialVersionUID = -4860939400999056312L;

	/**
	 * Matches the field name of the list below, so code that looks the list up by key finds it
	 * under "footprints".
	 */
	public static final String FOOTPRINTS = "footprints";

	/**
	 * Because generics are erased at runtime, the list's element type has to be supplied
	 * separately; this constant gives it as FootprintData.
	 */
	public static final Class FOOTPRINT_CLASS = FootprintData.class;

	/**
	 * Has package-private access, unlike the private fields elsewhere, so classes in this package
	 * can reach it without the accessors.
	 */
	List<FootprintData> footprints;

	public List<FootprintData> getFootprints() {
		return footprints;
	}

	public void setFootprints(List<FootprintData> footprints) {
		this.footprints = footprints;
	}

}
