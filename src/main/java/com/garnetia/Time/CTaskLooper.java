/*
 * Ordered list of runners walked by a cursor: moveToFirst resets the cursor, moveToNext reports
 * whether runners remain, and next returns one and advances. clearDiedRunner then drops the
 * runners whose tasks have ended.
 */
package com.garnetia.Time;

import java.util.ArrayList;

public class CTaskLooper {

	private ArrayList<CTaskRunner> mTaskQueue = null;
	private int mIndex;

	public CTaskLooper() {
		mTaskQueue = new ArrayList<CTaskRunner>();
		mIndex = 0;
	}

	/**
	 * Returns the first task whose name matches, or null if none does.
	 */
	public CTask getTask(String name) {
		for (CTaskRunner r : mTaskQueue) {
			if (r.getTask().name.equals(name))
				return r.getTask();
		}
		return null;
	}

	public int getSize() {
		return mTaskQueue.size();
	}

	public void add(CTaskRunner runer) {
		mTaskQueue.add(runer);
	}

	public void clearDiedRunner() {
		try {
			if (mTaskQueue != null)
				for (int i = 0; i < mTaskQueue.size(); i++) {
					final CTaskRunner r = mTaskQueue.get(i);
					if (r.isDied()) {
						mTaskQueue.remove(r);
						// Steps back so that the runner which shifted into slot i is checked too.
						i--;
					}
				}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void clear() {
		if (mTaskQueue != null)
			mTaskQueue.clear();
	}

	public void moveToFirst() {
		mIndex = 0;
	}

	public boolean moveToNext() {
		return mIndex < mTaskQueue.size();
	}

	/**
	 * Call this only after moveToNext returned true; otherwise get throws
	 * IndexOutOfBoundsException.
	 */
	public CTaskRunner next() {
		return mTaskQueue.get(mIndex++);
	}

	public boolean removeRunner(CTaskRunner runner) {
		if (mTaskQueue != null && mTaskQueue.contains(runner))
			return mTaskQueue.remove(runner);
		return false;
	}

}
