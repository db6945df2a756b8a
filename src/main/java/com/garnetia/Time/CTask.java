/*
 * Abstract timed task that holds a start time, an end time for the current period, a period in
 * milliseconds, a change applied to that period on each cycle, a remaining run count, a loop flag
 * and a state. The start-time setters work through the shared mTime and the ignore-DST flag.
 * CTaskRunner polls canStartTask and canEndTask against the wall clock, and the subclasses decide
 * in readyToRun, nextLoop and finish how the times and the state move on.
 */
package com.garnetia.Time;

import android.text.format.Time;

public abstract class CTask {

	/**
	 * A task stays in WAIT until its start time, then in STARTED until its end time. It moves to
	 * OVER once its runs or its period are used up, and to INVALID after finish.
	 */
	public static final byte TASK_STATE_WAIT = 0;
	public static final byte TASK_STATE_STARTED = 1;
	public static final byte TASK_STATE_OVER = 2;
	public static final byte TASK_STATE_INVALID = 3;
	private static final int MILIS_MINUTE = 1000 * 60;
	private static final int MILIS_HOUR = 1000 * 60 * 60;
	private static final int MILIS_DAY = 1000 * 60 * 60 * 24;
	/**
	 * Remaining runs for a task that does not loop; CTaskEvent.nextLoop counts it down and ignores
	 * it while the loop flag is set.
	 */
	private int mExeTimes;
	private boolean mIgnoreDst;
	private long mPeriodTime;
	/**
	 * Added to the period on every cycle: a period of 60000 with a change of -20000 gives 40000,
	 * then 20000, then 0, and reaching 0 ends a CTaskEvent.
	 */
	private long mPeriodChangeValue = 0;
	private long mStartTime;
	private long mEndTime;
	private int mTaskFlag = 0;
	protected int mRunCount = 0;
	private boolean isLoop;
	String name = "";
	protected Time mTime = new Time();

	/**
	 * The start time stays at 0, so canStartTask is true at once and a task queued without a start
	 * time fires on the first check.
	 */
	public CTask() {
		this.setExeTimes(1);
		this.setLoopTask(false);
		this.setIgnoreDst(false);
		this.setTaskState(CTask.TASK_STATE_WAIT);
	}

	public CTask(String aname) {
		this();
		setTaskName(aname);
	}

	public void setTaskName(String aname) {
		name = aname;
	}

	public int getRunCount() {
		return this.mRunCount;
	}

	public void setTaskState(int state) {
		this.mTaskFlag = state;
	}

	public int getTaskState() {
		return this.mTaskFlag;
	}

	public void setIgnoreDst(boolean ignoreDst) {
		this.mIgnoreDst = ignoreDst;
	}

	/**
	 * 设置任务执行时间间隔
	 * 
	 * @param value
	 */
	public void setTaskPeroidTime(long value) {
		this.mPeriodTime = value;
	}

	/**
	 * 获取任务执行的时间间隔
	 * 
	 * @return 时间周期间隔
	 */
	public long getTaskPeroidTime() {
		return this.mPeriodTime;
	}

	public long getTaskPeroidTimeBySencond() {
		return this.mPeriodTime / 1000;
	}

	/**
	 * Integer division truncates, so 90000 ms reads as 1 minute.
	 */
	public long getTaskPeroidTimeByMinute() {
		return this.mPeriodTime / MILIS_MINUTE;
	}

	public long getTaskPeroidTimeByHour() {
		return this.mPeriodTime / MILIS_HOUR;
	}

	public long getTaskPeroidTimeByDay(int days) {
		return this.mPeriodTime / MILIS_DAY;
	}

	/**
	 * 设置任务的执行起点
	 * 
	 * @param value
	 */
	public void setTaskStartTime(long value) {
		this.mStartTime = value;
	}

	/**
	 * 获取任务的执行起点
	 * 
	 * @return
	 */
	public long getTaskStartTime() {
		return this.mStartTime;
	}

	/**
	 * 设置任务的当前周期结束时间点.
	 * 
	 * @param value
	 */
	public void setTaskEndTime(long value) {
		this.mEndTime = value;
	}

	/**
	 * 获取当前任务周期结束点的时间戳
	 * 
	 * @return
	 */
	public long getTaskEndTime() {
		return this.mEndTime;
	}

	/**
	 * 设置任务的执行时间周期每次变化的值
	 * 
	 * @param value
	 */
	public void setTaskPeroidChangeValue(long value) {
		this.mPeriodChangeValue = value;
	}

	/**
	 * 获取任务执行时间周期每次变化的值
	 * 
	 * @return
	 */
	public long getTaskPeroidChangeValue() {
		return this.mPeriodChangeValue;
	}

	/**
	 * 设置任务执行次数
	 * 
	 * @param count
	 */
	public void setExeTimes(int count) {
		this.mExeTimes = count;
	}

	/**
	 * 获得任务的运行次数,isLoopTask 返回=true时无用
	 * 
	 * @return
	 */
	public int getExeTimes() {
		return this.mExeTimes;
	}

	/**
	 * 看当前是否为循环任务
	 * 
	 * @return
	 */
	public boolean isLoopTask() {
		return this.isLoop;
	}

	/**
	 * 设置该任务为循环任务.
	 * 
	 * @param value
	 *            循环=true,否则为false.
	 */
	public void setLoopTask(boolean value) {
		this.isLoop = value;
	}

	public void setTaskStartNow() {
		mTime.setToNow();
		setTaskStartTime(mTime.toMillis(mIgnoreDst));
	}

	/**
	 * The value is cast to long before the multiply so large inputs do not overflow int; for
	 * example, 30 days is 2,592,000,000 ms, which is above Integer.MAX_VALUE.
	 */
	public void setTaskPeroidTimeBySencond(int ms) {
		setTaskPeroidTime((long) ms * 1000);
	}

	public void setTaskPeroidTimeByMinute(int ms) {
		setTaskPeroidTime((long) ms * MILIS_MINUTE);
	}

	public void setTaskPeroidTimeByHour(int hous) {
		setTaskPeroidTime((long) hous * MILIS_HOUR);
	}

	public void setTaskPeroidTimeByDay(int days) {
		setTaskPeroidTime((long) days * MILIS_DAY);
	}

	/**
	 * Seconds are set to 0, and month counts from 0 as in android.text.format.Time. normalize
	 * carries out-of-range fields, so minute 75 becomes 15 minutes past the next hour.
	 */
	public void setTaskSartAt(int minute, int hour, int monthDay, int month,
			int year) {
		mTime.set(0, minute, hour, monthDay, month, year);
		mTime.normalize(mIgnoreDst);
		setTaskStartTime(mTime.toMillis(mIgnoreDst));
	}

	public void setTaskStartNowDelayHour(int hours) {
		mTime.setToNow();
		setTaskStartTime(mTime.toMillis(mIgnoreDst) + (long) hours * 3600 * 1000);
	}

	public void setTaskStartNowDelayMinute(int minutes) {
		mTime.setToNow();
		setTaskStartTime(mTime.toMillis(mIgnoreDst) + (long) minutes * 60 * 1000);
	}

	public void setTaskStartNowDelaySecond(int s) {
		mTime.setToNow();
		setTaskStartTime(mTime.toMillis(mIgnoreDst) + (long) s * 1000);
	}

	public void setTaskSartAt(long millis) {
		mTime.set(millis);
		setTaskStartTime(mTime.toMillis(mIgnoreDst));
	}

	public void setTaskSartAt(int monthDay, int month, int year) {
		mTime.set(monthDay, month, year);
		mTime.normalize(mIgnoreDst);
		setTaskStartTime(mTime.toMillis(mIgnoreDst));
	}

	public boolean canStartTask() {
		return (System.currentTimeMillis() >= mStartTime);
	}

	public boolean canEndTask() {
		return (System.currentTimeMillis() >= mEndTime);
	}

	/**
	 * Called by TimeControl.addTaskRunner before the task is queued and by CTaskEvent.nextLoop.
	 * nextLoop runs once canEndTask holds, and finish runs on OVER or from TimeControl.onDestroy.
	 */
	public abstract void readyToRun();

	public abstract void finish();

	public abstract void nextLoop();
}
