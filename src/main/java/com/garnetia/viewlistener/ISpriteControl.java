/*
 * Contract for drawable controls: per-frame pre-draw, draw, pre-update and update hooks, destroy,
 * and setters for sprites, two user names and text.
 */
package com.garnetia.viewlistener;

import android.graphics.Canvas;

import com.garnetia.sprite.FlashSprite;

public interface ISpriteControl 
{
	public void onPreDraw();
	public void onDraw(Canvas c, float zoomX, float zoomY, float offx, float offy);
	public void onPreUpdate();
	public void onUpdate();
	public void onDestroy();
	public void setSprite(FlashSprite sp);
	public void setSprite(FlashSprite sp1,FlashSprite sp2);
	public void setName(String username1,String username2);
	public void setText(String text);
}
