/*
 * Abstract callback that receives a touch-down as a CClickEvent.
 */
package com.garnetia.mode.event;

public abstract class Event {

	public abstract void onClickDown(CClickEvent cevent);
}
