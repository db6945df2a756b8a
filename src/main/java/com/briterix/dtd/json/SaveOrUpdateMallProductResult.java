/*
 * Result type that adds no fields of its own, so it carries only what BaseResult defines.
 */
package com.briterix.dtd.json;

public class SaveOrUpdateMallProductResult extends BaseResult {
	/**
	 * Pins the Java serialization stream version; changing it makes instances serialized under the
	 * old value fail to deserialize.
	 */
	private static final long serialVersionUID = -6097785246182073353L;

}
