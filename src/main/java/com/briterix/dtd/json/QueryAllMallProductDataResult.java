/*
 * Result listing mall products as MallProductData. The list is kept by reference and stays null,
 * not empty, until setProductList is called.
 */
package com.briterix.dtd.json;

import java.util.List;

/**
 * 购物商城商品信息集合
 *
 */
public class QueryAllMallProductDataResult extends BaseResult {

	private static final long serialVersionUID = -4698659631174421019L;
	
	/**
	 * 商品信息集合
	 */
	private List<MallProductData> productList;

	/**
	 * 取得商品信息集合
	 * @return
	 */
	public List<MallProductData> getProductList() {
		return productList;
	}

	/**
	 * 设定商品信息集合
	 * @param productList
	 */
	public void setProductList(List<MallProductData> productList) {
		this.productList = productList;
	}

}
