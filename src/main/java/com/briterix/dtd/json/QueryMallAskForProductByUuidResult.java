/*
 * Result for syncing found mall products; it adds nothing beyond BaseResult.
 */
package com.briterix.dtd.json;

/**
 * 同步已找到的商品（商城新增表）
 *
 */
public class QueryMallAskForProductByUuidResult extends BaseResult {
	
	private static final long serialVersionUID = -5268442540052828355L;

}
