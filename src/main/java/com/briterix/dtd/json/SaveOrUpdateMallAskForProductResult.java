/*
 * Result of saving or updating a product request; it adds nothing beyond BaseResult.
 */
package com.briterix.dtd.json;

/**
 * 购物商城保存或更新商品请求
 * 
 * 
 */
public class SaveOrUpdateMallAskForProductResult extends BaseResult {

	private static final long serialVersionUID = 1205303427784771694L;


}
