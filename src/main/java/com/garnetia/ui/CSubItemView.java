/*
 * Shows an update-entry item. While ResTaskManager reports a download in progress, it draws an
 * update button, an animated sprite, a label and a progress percentage; otherwise it draws a
 * static image. Its bitmaps come from a path-keyed pool in the constructor and go back in
 * onDestroy after the parent releases its own images. These x and y fields are separate from the
 * parent's private ones, and onDraw replaces the parent's layered drawing.
 */
package com.garnetia.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.garnetia.resource.controller.ResTaskManager;
import com.garnetia.service.CMainService;
import com.garnetia.sprite.FlashSprite;
import com.garnetia.util.BmpUtil;
import com.garnetia.util.GraphicsUtil;

public class CSubItemView extends CItemView{
	
	private float x,y;
	private Bitmap bmpNewDown;
	private Bitmap bmpDownButton;
	private Paint paint;
	private FlashSprite updateSp;
	
    public CSubItemView(float x,float y){
    	this.x=x;
    	this.y=y;
    	bmpNewDown= BmpUtil.getLibBmpPool("image/newupdate.png");
    	// The hit rectangle uses this image's size, since no parent button image is set.
    	RectF r_select=new RectF(x,y,x+bmpNewDown.getWidth(),y+bmpNewDown.getHeight());
    	setRSelect(r_select);
    	updateSp=new FlashSprite(CMainService.getInstance(), "sprite/", "gengxin.bin", 0, null);
    	updateSp.setPostion(x+12, y+16);
    	bmpDownButton=BmpUtil.getLibBmpPool("image/updateButton.png");
    	paint=new Paint();
		paint.setColor(0xffffffff);
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(6);
		paint.setTextSize(14);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setAntiAlias(true);
    }
    
    

	@Override
	public void onDestroy() {
		super.onDestroy();
		bmpNewDown=BmpUtil.releasBmpPool("image/newupdate.png");
		if(updateSp!=null){
			updateSp.onDestroy();
			updateSp=null;
		}
		bmpDownButton=BmpUtil.releasBmpPool("image/updateButton.png");
	}



	@Override
	public void onDraw(Canvas c) {
		if(ResTaskManager.getInstance().isDownFileStart()){
			GraphicsUtil.drawBmp(c, bmpDownButton, x, y);
			updateSp.update();
			// The sprite's stored position is scaled by the service zoom factors at draw time.
			updateSp.onDraw(c, updateSp.getX()*CMainService.getInstance().mZoomX, updateSp.getY()*CMainService.getInstance().mLayoutY);
			GraphicsUtil.drawString(c, "更新中",x+72, y+28, paint);
			int cursize=ResTaskManager.getInstance().getDownFileCurSize()+ResTaskManager.getInstance().getReceivedSingleFileSize();
			// The multiply is done in long so a large byte count cannot overflow int. Example: 512
			// of 2048 shows 25%, and a total of 0 shows 0%.
			GraphicsUtil.drawString(c, ""+((ResTaskManager.getInstance().getDownFileTotalSize()>0)?cursize*100L/ResTaskManager.getInstance().getDownFileTotalSize():0)+"%",x+71, y+46,paint);
		}else{
			GraphicsUtil.drawBmp(c, bmpNewDown, x, y);
		}
		
	}
}
