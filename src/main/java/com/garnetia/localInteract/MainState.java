/*
 * Base for the sprite's interaction states, whose subclasses override the lifecycle and touch
 * hooks. One MainViewControl and the fold flag are static and shared by every state. Focus flags
 * form a static bitmask in which a higher bit outranks a lower one. Adding or removing the top
 * flag makes control re-check which state owns the sprite.
 */
package com.garnetia.localInteract;

import com.garnetia.sprite.FlashSprite;
import com.garnetia.util.Trace;

public class MainState {
	private static final String TAG = "MainState";
	
	public static final int FOCUS_FLAG_STANDING	 = 0x01 ; //站立
	
	public static final int FOCUS_FLAG_AUTO_EVENT= 0x02 ;
	
	public static final int FOCUS_FLAG_WEATHER	 = 0x04 ;
	
	public static final int FOCUS_FLAG_NEW_MSG	 = 0x08 ;
 
	private static final int FOCUS_WEIGHT_MASK = 0x0f;
	
	/**
	 * Shared by all states; each constructor overwrites it, and onDestroy clears it only when
	 * liveStates reaches zero.
	 */
	protected static MainViewControl control;
	
	protected FlashSprite sprite;
	
	//当前精灵是否接受用户操作
	protected boolean hasFocus = false;
	
	/**
	 * Starts with only the standing bit set.
	 */
	private static int focusFlags = FOCUS_FLAG_STANDING; 
	
	private static boolean isFold = false;
	
	//仍未销毁的状态实例数量，共享的 control 只在最后一个实例销毁时清空
	private static int liveStates = 0;
	
	public MainState(MainViewControl mvc,FlashSprite sp){
		synchronized (MainState.class) {
			control = mvc;
			liveStates++;
		}
		sprite = sp;
	}
	
	protected void onStart(){
		
	}
	protected void onScreenOn(){
		
	}
	
	protected void onUpdate(){
		
	}
	protected void onDestroy(){
		sprite =null;
		synchronized (MainState.class) {
			if (--liveStates <= 0) {
				liveStates = 0;
				control = null;
			}
		}
	}
	
	public void setSprite(FlashSprite fs){
		sprite = fs;
	}
	
	public synchronized void gainFocus(){
		hasFocus = true;
	}
	public synchronized void lostFocus(){
		hasFocus = false;
	}
	
	public boolean hasFocus(){
		return hasFocus;
	}
	
	public void onFold(){
		isFold = true;
	}
	public void onUnfold(){
		isFold = false;
	}
	
	public void onMoving(){
		
	}
	
	public void onMoveEnd(){
		
	}
	
	public void onClickUp(float x,float y){
		
	}
	
	
	public static synchronized void addFocusFlag(int flag) {
		int lastFlag = focusFlags;
		focusFlags |= flag & FOCUS_WEIGHT_MASK;
		// The masked flag exceeds lastFlag only when its bit is above every bit already set: with
		// 0b0011, adding 0x08 gives 8 > 3 and triggers a check, while with 0b0101, adding 0x02
		// gives 2 < 5 and does not.
		if((flag & FOCUS_WEIGHT_MASK) > lastFlag){
			Trace.i(TAG,"===ad checkSpriteFocus....");
			control.checkSpriteFocus();
		}
		MainViewControl.addDebugInfo(TAG, "+flag:"+Integer.toBinaryString(flag)
				+">"+Integer.toBinaryString(focusFlags)
				+",lastFlag="+Integer.toBinaryString(lastFlag));
	}
	
	public static synchronized void removeFocusFlag(int flag) {
		int lastFlag = focusFlags;
		focusFlags &= ~flag & FOCUS_WEIGHT_MASK;
		// Fires when the highest set bit was removed: 0b1001 minus 0x08 leaves 0b0001, shifted 2
		// <= 9, so it checks; 0b0011 minus 0x01 leaves 0b0010, shifted 4 > 3, so it does not.
		if ((focusFlags<<1) <= lastFlag){
			Trace.d(TAG,"===rv checkSpriteFocus ...");
			control.checkSpriteFocus();
		}
		MainViewControl.addDebugInfo(TAG, "-flag:"+Integer.toBinaryString(flag)
				+">"+Integer.toBinaryString(focusFlags)
				+",lastFlag="+Integer.toBinaryString(lastFlag));
	}

	public static int getFocusWeight() {
		return focusFlags;
	}

	public static boolean hasFocusFlag(int flag) {
		return (focusFlags & flag) != 0;
	}
	
	public static boolean hasGreaterFocusFlag(int flag){
		// For a single-bit flag this is true exactly when a higher bit is set: flags 0b0101 with
		// 0x02 gives 2 >= 2, true; with 0x04 it gives 2 >= 4, false.
		return (focusFlags>>1) >= (flag&FOCUS_WEIGHT_MASK);
	}
	
	public static boolean isFold(){
		return isFold;
	}
}
