/*
 * Result of buying a mall product; it adds nothing beyond BaseResult.
 */
package com.briterix.dtd.json;

/**
 * 购买商品结果信息
 * 
 * 
 */
public class PayMallProductResult extends BaseResult {

	private static final long serialVersionUID = 8999072187211566275L;

}
