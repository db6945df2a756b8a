/*
 * Task that stores an execution time and a count; its nextLoop and readyToRun do nothing, so under
 * a runner it stays STARTED until finish.
 */
package com.garnetia.Time;

public class CTaskExecute extends CTask {

	private long mLastTime;
	/**
	 * This field hides CTask.mRunCount, so getRunCount reads the inherited counter and not this
	 * one.
	 */
	private int mRunCount;

	public CTaskExecute(long exetime,int extcount) {
		setTaskExeTime(exetime);
		this.mRunCount = extcount;
	}

	public void setTaskExeTime(long value) {
		this.mLastTime = value;
	}

	public long getTaskExeTime() {
		return this.mLastTime;
	}

	public void setTaskExeCount(int value) {
		if (value <= 0)
			throw new IllegalArgumentException();
		this.mRunCount = value;
	}

	public int getTaskExeCount()
	{
		return this.mRunCount;
	}
	
	@Override
	public void nextLoop() {

	}

	@Override
	public void finish() {
		setTaskState(CTask.TASK_STATE_INVALID);
	}

	@Override
	public void readyToRun() {

	}

}
