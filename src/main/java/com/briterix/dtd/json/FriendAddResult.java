/*
 * Result of a friend-add request; it adds nothing beyond BaseResult.
 */
package com.briterix.dtd.json;

/**
 * 添加好友请求的结果对象
 *
 */
public class FriendAddResult extends BaseResult {

	private static final long serialVersionUID = -3881293137382490022L;

}
