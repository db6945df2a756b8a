/*
 * Plain bean for one item entry, holding an identifier, two flags and an optional size, each read
 * and written through an accessor pair.
 */
package com.briterix.dtd.json;

public class UserItemsData {
	private String productUuid;
	/**
	 * With the isExpired()/setExpired pair, JavaBeans introspection names this property "expired",
	 * not "isExpired".
	 */
	private boolean isExpired;
	/**
	 * Likewise exposed as bean property "use"; as a primitive it defaults to false when never set.
	 */
	private boolean isUse;
	/**
	 * A boxed Integer, so unlike the two flags it can be null, and callers that unbox it must
	 * handle that case.
	 */
	private Integer size;
	public String getProductUuid() {
		return productUuid;
	}
	public void setProductUuid(String productUuid) {
		this.productUuid = productUuid;
	}
	public boolean isExpired() {
		return isExpired;
	}
	public void setExpired(boolean isExpired) {
		this.isExpired = isExpired;
	}
	public boolean isUse() {
		return isUse;
	}
	public void setUse(boolean isUse) {
		this.isUse = isUse;
	}
	public Integer getSize() {
		return size;
	}
	public void setSize(Integer size) {
		this.size = size;
	}
	
}
