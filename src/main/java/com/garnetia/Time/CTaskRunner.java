/*
 * Pairs one task with its callback and moves the task at most one state step per exec call.
 */
package com.garnetia.Time;

public class CTaskRunner {

	private CTask mTask = null;
	private ITaskCallback mCallback = null;
	private boolean isLive = true;

	public CTaskRunner(CTask task, ITaskCallback call) {
		mTask = task;
		mCallback = call;
		isLive = true;
	}

	public CTask getTask() {
		return mTask;
	}

	public boolean isDied() {
		return !isLive;
	}

	public synchronized void exec() {
		synchronized (mTask) {
			// WAIT becomes STARTED and fires the callback once the start time passes. STARTED
			// calls nextLoop once the end time passes. OVER and INVALID both mark the runner dead.
			switch (mTask.getTaskState()) {
			case CTask.TASK_STATE_WAIT:
				if (mTask.canStartTask()) {
					mTask.setTaskState(CTask.TASK_STATE_STARTED);
					if (mCallback != null)
						mCallback.onTaskHappen(mTask);
				}
				break;
			case CTask.TASK_STATE_STARTED:
				if (mTask.canEndTask()) {
					mTask.nextLoop();
				}
				break;
			case CTask.TASK_STATE_OVER:
			case CTask.TASK_STATE_INVALID:
				isLive = false;
				// Only OVER calls finish, because INVALID is the state that finish sets in
				// CTaskEvent and CTaskExecute.
				if (CTask.TASK_STATE_OVER == mTask.getTaskState())
					mTask.finish();
				break;
			}
		}
	}

}
