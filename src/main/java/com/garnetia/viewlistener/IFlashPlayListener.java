/*
 * Callback raised when playing finishes.
 */
package com.garnetia.viewlistener;

public interface IFlashPlayListener 
{
	public void onPlayFinish(); 
}
