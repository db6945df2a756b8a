/*
 * Lets platforms add themselves to or remove themselves from the sending list.
 */
package com.garnetia.share;

public interface CShareListen 
{
	//平台在分享和认证的时候，通过此添加删除控制
	public void addCShare(CShare chare);
	public void removeCShare(CShare chare);
}
