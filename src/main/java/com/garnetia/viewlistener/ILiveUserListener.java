/*
 * Callback raised when the live user sort order changes.
 */
package com.garnetia.viewlistener;

public interface ILiveUserListener 
{
	public void onLiveUserSortChanged();// 排序改变
}
