/*
 * Callback receiving downloaded bytes for a tagged request; isEnd marks the last delivery.
 */
package com.garnetia.httpx;

public interface IDownFileListener {
	
	public void onDownFile(Object tag, byte[] bytes,boolean isEnd);

}
