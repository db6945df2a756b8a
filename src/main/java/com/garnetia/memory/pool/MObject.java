/*
 * Reference-counted base for pooled objects: retain raises the count unless the object is already
 * released, and release lowers it, marking the object released and calling destroy when it reaches
 * zero.
 */
package com.garnetia.memory.pool;

import com.garnetia.util.Trace;

/**
 * 对于MemoryPool来说，是需要重写destroy的
 *@see #destroy
 *@see SingleImage 
 */
public abstract class MObject {
	

	private int count = 0;

	private String mName;
	private boolean isReleased = false;

	public MObject(String name){
		mName = name;
	}

	protected String getName(){
		return mName;
	}

	public boolean isReleased() {
		return isReleased;
	}

	protected final void resetRelease() {
		isReleased = false;
		count = 0;
	}

	public int getCount() {
		return count;
	}

	public MObject release() {
		// A release at count zero is ignored, so destroy runs only on the step from one to zero.
		if (count > 0) {
			count--;
			if (count == 0) {
				isReleased = true;
				destroy();
				Trace.e("sprite", "对象:"+ mName +"　被释放!");
			}
		}
		return this;
	}

	public MObject retain() {
		if(!isReleased){
			count++;
		}
		return this;
	}

	public abstract void destroy();

}
