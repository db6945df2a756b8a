/*
 * Touch callbacks for click down, click up, long press and move; onLongPressed returns a boolean
 * to its caller.
 */
package com.garnetia.viewlistener;

import com.garnetia.mode.event.CClickEvent;
import com.garnetia.mode.event.CLongEvent;
import com.garnetia.mode.event.CMoveEvent;

public interface ITouchEventListener 
{
	public void onClickDown(CClickEvent event);
	public void onClickUp(CClickEvent event);
	public boolean onLongPressed(CLongEvent event);
	public void onMove(CMoveEvent event);
}
