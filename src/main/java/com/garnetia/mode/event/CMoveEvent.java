/*
 * Records a drag from touch-down to the latest move point and derives offsets and speed from it.
 * setTouchDownAt sets the start point and time. setTouchMoveAt updates the current point and the
 * milliseconds since that down. The getters return the difference, or the difference over time,
 * and return zero when a point or the elapsed time is missing.
 */
package com.garnetia.mode.event;

import android.graphics.PointF;

/**
 * 移动事件
 */
public final class CMoveEvent {
	public static final int EVENT_DOWN = 100;
	public static final int EVENT_MOVE = 101;
	public static final int EVENT_UP = 102;
	
	/**
	 * 事件的状态，主要事件的触发源。
	 */
	private int state;

	public int getEventState() {
		return state;
	}

	public void setEventState(int curstate) {
		this.state = curstate;
	}

	 private PointF mStartPoint;
	 
	 private PointF mCurPoint;
	 
	 private long mTime = 0;
	 
	 private long mLastDownTime = 0;
	 
	 public void setTouchDownAt(float x, float y) {
		if (mStartPoint == null) {
			mStartPoint = new PointF(x, y);
			// The first down also seeds the current point, so differences start at zero.
			if(mCurPoint == null){
				setTouchMoveAt(x,y);
			}
		} else {
			mStartPoint.set(x, y);
		}
		mLastDownTime = System.currentTimeMillis();
	}
	 
	 public void setTouchMoveAt(float x, float y){
		 if(mCurPoint == null){
			 mCurPoint = new PointF(x, y);
		 }else{
			 mCurPoint.set(x, y);
		 }
		 if (mLastDownTime > 0) {
			 mTime = System.currentTimeMillis() - mLastDownTime;
		 }
	 }
	 
	 public PointF getTouchDownPoint(){
		 return mStartPoint;
	 }
	 
	 public PointF getTouchMovePoint(){
		 return mCurPoint;
	 }
	 
	 public float getDifX() {
         if (mCurPoint != null && mStartPoint != null) {
             return mCurPoint.x - mStartPoint.x;
         } else {
             return 0;
         }
     }
	 
	 public float getDifY() {
         if (mCurPoint != null && mStartPoint != null) {
             return mCurPoint.y - mStartPoint.y;
         } else {
             return 0;
         }
     }
	 
	 public float getMoveX_V(){
		 if (mTime > 0) {
			 // Speed is in units per millisecond: moving 120 in 40 ms gives 3.
			 return getDifX() / mTime;
		 } else {
			 return 0;
		 }
	 }
	 
	 public float getMoveY_V(){
		 if (mTime > 0) {
			 return getDifY() / mTime;
		 } else {
			 return 0;
		 }
	 }
}
