/*
 * Pooled wrapper around an Android Bitmap: setting a live bitmap restarts the reference count at
 * one, and destroy recycles the bitmap and removes the MemoryPool entry stored under the same
 * name.
 */
package com.garnetia.memory.pool;

import android.graphics.Bitmap;

/**
 * 加入内存池的实现<br>
 */
public class SingleImage extends MObject {

	private Bitmap bitmap = null;

	public SingleImage(String fileName) {
		super(fileName);
	}
	
	public SingleImage(String fileName,Bitmap bmp) {
		this(fileName);
		setBitmap(bmp);
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		if (bitmap != null) {
			if (bitmap.isRecycled()) {
				this.bitmap = null;
			}
		}
		// Only a usable bitmap restarts the count; a recycled one is stored as null.
		if (this.bitmap != null) {
			resetRelease();
			retain();
		}
	}

	@Override
	public void destroy() {
		if(bitmap != null){
			if (!bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
		bitmap = null;
		MemoryPool.delete(this.getName());
	}

}
