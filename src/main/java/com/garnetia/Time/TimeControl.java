/*
 * Lazily created shared scheduler around one CTaskLooper. addTask prepares a task and queues it,
 * and checkTime must be called repeatedly to step every runner and drop the dead ones. onDestroy
 * finishes every task, drops the looper and clears the shared instance.
 */
package com.garnetia.Time;

public class TimeControl {

	private static TimeControl mTcm;
	private CTaskLooper mTaskLoop = new CTaskLooper();

	public CTask getTask(String name) {
		return mTaskLoop.getTask(name);
	}

	public static TimeControl getCurrentTimeControl() {
		if (mTcm == null)
			mTcm = new TimeControl();
		return mTcm;
	}

	public void addTaskRunner(CTaskRunner runer) {
		// readyToRun comes first so that a CTaskEvent's end time is set before its first exec.
		runer.getTask().readyToRun();
		mTaskLoop.add(runer);
	}

	public void addTask(CTask task, ITaskCallback call) {
		addTaskRunner(new CTaskRunner(task, call));
	}

	public int getTaskSize() {
		return mTaskLoop.getSize();
	}

	public void checkTime() {
		try {
			mTaskLoop.moveToFirst();
			while (mTaskLoop.moveToNext()) {
				mTaskLoop.next().exec();
			}
			mTaskLoop.clearDiedRunner();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onDestroy() {
		try {
			// 清除前触发所有给出的终结事件.
			mTaskLoop.moveToFirst();
			while (mTaskLoop.moveToNext()) {
				mTaskLoop.next().getTask().finish();
			}
			// 移除所有需要移除的.
			mTaskLoop.clearDiedRunner();
		} catch (Exception e) {
			e.printStackTrace();
		}
		mTaskLoop = null;
		if (mTcm == this)
			mTcm = null;
	}
}
