/*
 * Task whose cycles each end 50 ms after their start. nextLoop counts down the runs or keeps
 * looping, adds the change value to the period, and starts the next cycle one period after the
 * last end.
 */
package com.garnetia.Time;

public class CTaskEvent extends CTask {

	public CTaskEvent(String name) {
		super(name);
	}

	public CTaskEvent() {
		super();
	}

	@Override
	public synchronized void nextLoop() {
		// 执行下个周期的时候：
		int times = getExeTimes();
		if (!isLoopTask() && (times <= 1)) {
			setExeTimes(0);
			setTaskState(CTask.TASK_STATE_OVER);
		} else {
			if (!isLoopTask() && (times > 0)) {
				times--;
				setExeTimes(times);
			}
			// 刷新状态为等待
			setTaskState(CTask.TASK_STATE_WAIT);
			long value = getTaskPeroidChangeValue();
			value += getTaskPeroidTime();
			if (value <= 0) {
				setTaskState(CTask.TASK_STATE_OVER);
			} else {
				setTaskPeroidTime(value);
				// For example, an end of 10,050 and a new period of 5000 give a next start of
				// 15,050.
				setTaskStartTime(getTaskEndTime() + value);
				readyToRun();
			}
		}
	}

	@Override
	public void finish() {
		setTaskState(CTask.TASK_STATE_INVALID);
	}

	@Override
	public synchronized void readyToRun() {
		setTaskEndTime(getTaskStartTime() + 50);
		if (mRunCount < 0) {
			mRunCount = 0;
		}
		mRunCount++;
	}

}
