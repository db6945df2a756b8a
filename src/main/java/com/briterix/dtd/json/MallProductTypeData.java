/*
 * Mall product type holding a uuid and a name, both null until set. Unlike the result classes, it
 * extends nothing and does not implement Serializable.
 */
package com.briterix.dtd.json;

public class MallProductTypeData {
	/**
	 * 商品类型uuid
	 */
	private String productTypeUuid;
	/**
	 * 商品类型名称
	 */
	private String productTypeName;

	public String getProductTypeUuid() {
		return productTypeUuid;
	}

	public void setProductTypeUuid(String productTypeUuid) {
		this.productTypeUuid = productTypeUuid;
	}

	public String getProductTypeName() {
		return productTypeName;
	}

	public void setProductTypeName(String productTypeName) {
		this.productTypeName = productTypeName;
	}

}
