/*
 * Result of a message invite; it adds nothing beyond BaseResult.
 */
package com.briterix.dtd.json;

public class MsgInviteResult extends BaseResult {

	
	private static final long serialVersionUID = -6928694402220792505L;
	


}
