/*
 * Called by CTaskRunner.exec when a waiting task's start time arrives.
 */
package com.garnetia.Time;

public interface ITaskCallback {

	abstract void onTaskHappen(CTask task);

}
