/*
 * Callback handling an item view with a close flag and returning a boolean.
 */
package com.garnetia.viewlistener;

import com.garnetia.ui.CItemView;

public interface IItemListener {
	public boolean onItemLogic(CItemView itemView, boolean close);
}
