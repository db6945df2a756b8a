/*
 * Detects double clicks from successive touch-downs. Each setNowDownPointAt call moves the current
 * point into the previous one and records the gap between the last two press times. isDoubleClick
 * then checks that gap against a time limit, and checks the distance between the two points
 * against 30 units scaled by CMainService's zoom factors. Nothing is detected unless double-click
 * support has been switched on.
 */
package com.garnetia.mode.event;

import android.graphics.PointF;

import com.garnetia.service.CMainService;

/**
 * 点击事件。
 */
public final class CClickEvent {
	
	public static final long MIN_DOUBLE_TIME_OF_TOUCHES = 600;
	
	private boolean isSupportDoubleClick;
	
	/**
	 * 上上次点击的开始时间
	 */
	private long mLastDownTime1;
	/**
	 * 上一次点击的开始时间
	 */
	private long mLastDownTime2;
	/**
	 * 差值时间。
	 */
	private long mDifTime = 0;
	
	private PointF mPreDownPoint = new PointF();
	private PointF mNowDownPoint = new PointF();
	private PointF mViewPoint = new PointF();
	
	 /**
	  * 设置否支持双击。
	  * @param canDoubleClick，true添加双击事件，false去掉双击事件。
	  */
	public void setSupportDoubleClick(boolean canDoubleClick) {
		this.isSupportDoubleClick = canDoubleClick;
	}

	private void setDifTime(long dt) {
		this.mDifTime = dt;
	}
	/**
	 * 取得上一次按下时间到这一次按下时间的差值
	 */
	public long getDifTime() {
		return mDifTime;
	}
	
	public PointF getPreDownPoint(){
		return mPreDownPoint;
	}
	
	/**
	 * 上次双击时的按下点。
	 */
	private void setPreDownPointAt(float on1, float nn2) {
		mPreDownPoint.x = on1;
		mPreDownPoint.y = nn2;
	}
	
	/**
	 * 设置显示区坐标 
	 * @param x 显示点击点X
	 * @param y 显示点击点Y
	 */
	public void setViewPoint(float x, float y){
		mViewPoint.set(x, y);
	}
	
	public PointF getViewPoint(){
		return mViewPoint;
	}
	
	public void setNowDownPointAt(float on1, float nn2) {
		// The first press fills mLastDownTime1 and the second fills mLastDownTime2, and later
		// presses slide the pair forward. After only one press the difference is negative, so the
		// positive check in isDoubleClick rejects it.
		if (mLastDownTime1 == 0) {
			mLastDownTime1 = System.currentTimeMillis();
		} else {
			if (mLastDownTime2 == 0) {
				mLastDownTime2 = System.currentTimeMillis();
			} else {
				mLastDownTime1 = mLastDownTime2;
				mLastDownTime2 = System.currentTimeMillis();
			}
		}
		setPreDownPointAt(mNowDownPoint.x,mNowDownPoint.y);
		setDifTime(mLastDownTime2 - mLastDownTime1);
		mNowDownPoint.x = on1;
		mNowDownPoint.y = nn2;
	}
	
	public PointF getNowDownPoint(){
		return mNowDownPoint;
	}
	
	/**
	 * 是否满足默认双击条件，见常量MIN_DOUBLE_TIME_OF_TOUCHES
	 * 之差<本次按下-上次按下
	 */
	public boolean isDefaultDoubleClick(){
		return isDoubleClick(MIN_DOUBLE_TIME_OF_TOUCHES);
	}
	
	/**
	 * 是否双击事件
	 * @param touchTimeDelay:非滑动下，两次点击的时间之差
	 */
	public boolean isDoubleClick(long touchTimeDelay) {
		boolean isDoubleClick = false;
		if (isSupportDoubleClick) {
			float lenX = 30 * CMainService.getInstance().mZoomX;
			float lenY = 30 * CMainService.getInstance().mLayoutY;
			// Example: presses at 1000 ms and 1400 ms give 400, which is below the default 600, so
			// the two points are then compared.
			if (mDifTime > 0 && mDifTime < touchTimeDelay) {
				float difX = Math.abs(mNowDownPoint.x - mPreDownPoint.x);
				if (difX <= lenX) {
					float difY = Math.abs(mNowDownPoint.y - mPreDownPoint.y);
					if (difY <= lenY) {
						isDoubleClick = true;
					}
				}
			}
		}
		return isDoubleClick;
	}
	
}
