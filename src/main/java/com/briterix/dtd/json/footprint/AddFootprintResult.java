/*
 * Result type that adds nothing to BaseResult except an explicit no-argument constructor.
 */
package com.briterix.dtd.json.footprint;

import com.briterix.dtd.json.BaseResult;

public class AddFootprintResult extends BaseResult {

	/**
	 * Calls the BaseResult constructor explicitly; the behavior is the same as the implicit
	 * default.
	 */
	public AddFootprintResult() {
		super();
	}
}
