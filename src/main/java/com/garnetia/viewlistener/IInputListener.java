/*
 * Callback that receives the finished input string.
 */
package com.garnetia.viewlistener;

public interface IInputListener 
{
	public void inputOver(String s);
}
