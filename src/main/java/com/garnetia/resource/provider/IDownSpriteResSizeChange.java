/*
 * Callback that receives a new total size value through totalSizeChange.
 */
package com.garnetia.resource.provider;

public interface IDownSpriteResSizeChange {
	public void totalSizeChange(int totalSize);
}
