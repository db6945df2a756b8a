/*
 * Tracks a long press. setDownPointAt stamps the press time and copies it into the current time,
 * setCurPressedTime moves the current time forward, and isLongTouchedEvent reports true once the
 * gap reaches the threshold. setLongTouchedEventInvalid clears both times, which makes the event
 * invalid until the next press.
 */
package com.garnetia.mode.event;

import android.graphics.PointF;

/**
 * 长按事件。
 */
public final class CLongEvent {

	/**
	 * 上次按下时间。
	 */
	private long mLastPressedTime = 0;
	/**
	 * 当前时间
	 */
	private long mCurPressedTime = 0;
	/**
	 * 按下点
	 */
	private PointF mDownPoint = null;
	
	/**
	 * 默认长按时间。
	 */
	private static final long DEFAULT_LONG_TOUCH_TIME = 800;
	
	public CLongEvent(){
		mDownPoint = new PointF();
	}
	
	public synchronized long getNowLongPressedTime() {
		return this.mLastPressedTime;
	}

	private void setNowLongPressedTime(long nlpt) {
		this.mLastPressedTime = nlpt;
	}

	public PointF getDownPoint() {
		return mDownPoint;
	}

	public synchronized void setDownPointAt(float x, float y) {
		if (mDownPoint == null) {
			mDownPoint = new PointF();
		}
		mDownPoint.x = x;
		mDownPoint.y = y;
		setNowLongPressedTime(System.currentTimeMillis());
		// Starting both times equal makes the elapsed time zero, so a fresh press is never long.
		mCurPressedTime = getNowLongPressedTime();
	}
	
	/**
	 * 长按，默认长按时间为DEFAULT_LONG_TOUCH_TIME；
	 */
	public synchronized boolean isDefalutLongTouchedEvnet() {
		return isLongTouchedEvent(DEFAULT_LONG_TOUCH_TIME);
	}
	
	/**
	 * 是否有效
	 * @return true，有效；false为无效。
	 */
	public synchronized boolean isValid(){
		return mLastPressedTime > 0;
	}
	
	/**
	 * 设置无效。
	 */
	public synchronized void setLongTouchedEventInvalid(){
		this.setNowLongPressedTime(0);
		mCurPressedTime = 0;
	}

	/**
	 * 长按事件。
	 * @param touchTimeDelay:长按所需的最短时间
	 * @return 无效或小于设置时间，即false
	 */
	public synchronized boolean isLongTouchedEvent(long touchTimeDelay) {
		if(mLastPressedTime > 0){
			// Example: a press at 5000 with the current time at 5900 and a threshold of 800 gives
			// 900, which counts as long.
			if ((mCurPressedTime - mLastPressedTime) >= touchTimeDelay) {
				return true;
			}
		}
		return false;
	}
	
	public synchronized void setCurPressedTime(long value) {
		mCurPressedTime = value;
	}
}
