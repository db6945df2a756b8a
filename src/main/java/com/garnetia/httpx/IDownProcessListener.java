/*
 * Callback reporting progress for a tagged request as received and total counts.
 */
package com.garnetia.httpx;

public interface IDownProcessListener {
	
	public void onReceive(Object tag, int receive,int total);

}
