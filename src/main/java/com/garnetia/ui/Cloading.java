/*
 * Base for loading screens. The constructor starts a background thread that runs the subclass's
 * load(), while the drawing thread calls drawLoading each frame to paint a translucent rectangle
 * and a shared spinner sprite. After load() returns, the next drawLoading call releases the
 * spinner and calls onFinish on the drawing thread.
 */
package com.garnetia.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.garnetia.service.CMainService;
import com.garnetia.sprite.CSpriteManager;
import com.garnetia.sprite.FlashSprite;
import com.garnetia.sprite.SpriteConst;
import com.garnetia.util.GraphicsUtil;

/**
 * 管理加载界面的绘制,加载process
 */
public abstract class Cloading implements Runnable,SpriteConst{
	/**
	 * Shared by all instances. It is loaded lazily and released after a load finishes, so the next
	 * instance loads it again.
	 */
	private static FlashSprite mLoading;
	Paint paint;
    protected Thread innerThread=null;
    public boolean loadEnd=false;
    private boolean b_drawBottom=false;
    private boolean b_finished=false;
	public Cloading(float left,float top,float right,float bottom){
		r_bottom=new RectF(left,top,right,bottom);
    	// r_bottom must be set before init, which centres the spinner on it. The thread starts
    	// only after init so the spinner is ready.
    	init();
        innerThread=new Thread(this);
        innerThread.start();
        
    }
    private void init(){
    	if(mLoading==null){
    		mLoading=CSpriteManager.loadUISprite(CMainService.getInstance(), 1026, true);

    	}
    	mLoading.setPostion(r_bottom.centerX()*CMainService.getInstance().mZoomX,r_bottom.centerY()*CMainService.getInstance().mLayoutY);
    	mLoading.setActionID(0);
    	loadEnd=false;
    	paint=new Paint();
    	// An alpha of 85 with zero RGB gives a translucent black fill.
    	paint.setColor(85<<24);
    	paint.setStyle(Paint.Style.FILL);
    	b_drawBottom=true;
    }
	public void run(){
		load();
		// Set only after load() returns; drawLoading polls it to trigger finishing.
		loadEnd=true;
		
	}
	public void update(){
		
	}
	public abstract void load();
	
	public abstract void onFinish();
	
	private RectF r_bottom;
	
	public void setDrawBottom(boolean bottom){
		b_drawBottom=bottom;
	}
	
	public void drawLoading(Canvas c){

		if(b_drawBottom){
			GraphicsUtil.drawRect(c, r_bottom,paint);
		}
		if(mLoading!=null){
			mLoading.update();
			mLoading.onDraw(c);
		}
		// b_finished makes onDestroy and onFinish run only once after loading ends.
		if(loadEnd&&!b_finished){
			b_finished=true;
			onDestroy();
			onFinish();
		}
	}
	private void onDestroy(){
		if(mLoading!=null){
			CSpriteManager.releaseSprite(mLoading);
			mLoading=null;
		}
	}
}
