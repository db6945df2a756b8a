/*
 * Static pool of MObject instances, keyed by name and backed by a Hashtable. put retains an object
 * as it enters and remove releases it as it leaves, so the pool holds one count on each entry it
 * added; delete drops the entry without releasing it. clearPool releases every entry down to zero
 * before emptying the table. onDestroy nulls the table, after which lookups return null or false
 * and put does nothing.
 */
package com.garnetia.memory.pool;

import com.garnetia.util.Trace;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;

/**
 * 建议用于精灵和图片
 */
public class MemoryPool {
	
	private static boolean mIsSupported = false;
	
	public static boolean isSupport(){
		return mIsSupported;
	}

	private static Hashtable<String, MObject> mMemoryPool = new Hashtable<String, MObject>();

	public static int getPoolSize() {
		return mMemoryPool == null ? 0 : mMemoryPool.size();
	}
	
	public static void printPoolSize(){
		try {
			Trace.i("Sam", "Size = " + getPoolSize());
			if (mMemoryPool != null) {
				int no = 0;
				for (Map.Entry<String, MObject> en : mMemoryPool.entrySet()) {
					no++;
					Trace.i("Sam", en.getValue().getCount() + ",name=" + en.getValue().getName() + ",key = "+ en.getKey() + ",no = " + no);
		        }
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	public final static boolean isExist(String name) {
		if(mMemoryPool!=null){
			return mMemoryPool.containsKey(name);
		}
		return false;
	}

	public final static MObject get(String name) {
		return isExist(name) ? mMemoryPool.get(name) : null;
	}

	public final static void put(String name, MObject obj) {
		if (!(name == null || obj == null) &&  mMemoryPool != null) {
			// Any entry already stored under this name is released before the new object is
			// retained and stored.
			remove(name);
			obj.retain();
			mMemoryPool.put(name, obj);
		}
	}

	/**
	 * 请使用这个
	 */
	public final static void remove(String name) {
		MObject obj = get(name);
		if (obj != null) {
			obj.release();
			mMemoryPool.remove(name);
		}
	}

	/**
	 * 慎用这个
	 */
	public final static void delete(String name) {
		MObject obj = get(name);
		if (obj != null) {
			mMemoryPool.remove(name);
		}
	}

	public final static void clearPool() {
		if (mMemoryPool != null) {
			MObject obj;
			Enumeration<MObject> e = mMemoryPool.elements();
			while (e.hasMoreElements()) {
				obj = e.nextElement();
				if (!obj.isReleased()) {
					while (obj.getCount() > 0) {
						// Loops to zero so destroy runs even when other holders still retain the
						// object.
						obj.release();
					}
				}
			}
			mMemoryPool.clear();
		}
	}

	public final static void onDestroy() {
		clearPool();
		mMemoryPool = null;
	}

}
