/*
 * Shows a shared bitmap over a dimmed background, first fitted to the width of a centered window,
 * clipped to that window, and with the sharer's name drawn below it. A double click animates the
 * scale toward 1, and a second double click animates it back to the fitted scale. Each animation
 * step is applied in onUpdate while the view's update loop runs, and onDraw paints with the
 * current zmx, zmy, tranx and trany. Dragging pans the picture when it is larger than its bounds,
 * clamped so that no edge gap shows.
 */
package com.garnetia.viewcontrol;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextUtils;

import com.garnetia.mode.event.CClickEvent;
import com.garnetia.mode.event.CLongEvent;
import com.garnetia.mode.event.CMoveEvent;
import com.garnetia.service.CMainService;
import com.garnetia.sprite.FlashSprite;
import com.garnetia.util.GraphicsUtil;
import com.garnetia.util.Trace;
import com.garnetia.view.CSpriteView;
import com.garnetia.viewlistener.ISpriteControl;
import com.garnetia.viewlistener.ITouchEventListener;

//显示状态管理
public class CPicControl implements ISpriteControl,ITouchEventListener 
{
	
	/**
	 * ORIGIN is the fitted, clipped view and END is the unclipped view at scale 1; EXTEND and
	 * RESUM are the animations between them.
	 */
	static final int STATE_ORIGIN = 0;
	static final int STATE_ZOOM_EXTEND = 1;
	static final int STATE_ZOOM_RESUM = 2;
	static final int STATE_ZOOM_END = 3;

	/**
	 * These sizes are design units; multiplying them by mZoomX and mZoomY gives screen pixels.
	 */
	static final float HOLD_VIEW_WIDTH = 460f;// 动画播放窗口的宽
	static final float HOLD_VIEW_HEIGHT = 625f;// 动画播放窗口的高

	
	/**
	 * Number of update ticks an animation is split into; the per-tick step is the scale gap
	 * divided by this.
	 */
	static final int MAX_ZOOM_TIMES = 6;

	CSpriteView mBaseView;

	Path clip;//截取区域
	Bitmap mSharePic;
	/**
	 * Layout scale factors; mZoomY is read from mLayoutY rather than a zoom-Y field.
	 */
	float mZoomX;
	float mZoomY;
	
	/**
	 * tranx and trany are the screen position of the scaled bitmap's top-left corner; zmx and zmy
	 * are the current scale, zmDx and zmDy the per-tick step, and initZmx and initZmy the fitted
	 * scale.
	 */
	float tranx;
	float trany;
	float zmx;
	float zmy;
	float zmDx;
	float zmDy;
	float initZmx;
	float initZmy;
	
	int  SW;   //device screen width
	int  SH;   //device screen height
	
	int nstate;
	
	private String fromName;
	private Paint mTextP;
	private Paint mNameP;
	
	public CPicControl(CSpriteView baseview,Bitmap bitmap)
	{
		this.mBaseView=baseview;
		this.mSharePic=bitmap;
		this.mZoomX=CMainService.getInstance().mZoomX;
		this.mZoomY=CMainService.getInstance().mLayoutY;
		
		//默认截取区域
		float cvwd=HOLD_VIEW_WIDTH*mZoomX;
		float cvht=HOLD_VIEW_HEIGHT*mZoomY;
		SH=CMainService.getInstance().trueSH;
		SW=CMainService.getInstance().trueSW;
		
		// Centers the window on screen; for example SW 1080 and a window 690 wide give x = 195.
		float x=(SW-cvwd)/2;
		float y=(SH-cvht)/2;
		RectF rect=new RectF(x,y,x+cvwd,y+cvht);
		clip=new Path();
		clip.reset();
		clip.addRect(rect, Path.Direction.CW);

		// Without a bitmap, the picture sits at the window corner at layout scale.
		tranx=x;
		trany=y;
		zmx=mZoomX;  
		zmy=mZoomY;
		if(bitmap!=null)
		{
			//计算初始时缩放率
			zmx=cvwd/bitmap.getWidth();
			// The width is fitted to the window and the same factor is used for height to keep the
			// aspect ratio: a 1380-wide bitmap in a 690 window gives 0.5.
			zmy=zmx;
			// Centers the scaled bitmap on screen; any height beyond the window is cut off by clip
			// in ORIGIN.
			tranx=(SW-zmx*mSharePic.getWidth())/2;
			trany=(SH-zmy*mSharePic.getHeight())/2;
			Trace.d("flash", "mZoomX="+mZoomX+",mZoomY="+mZoomY+",wd="+bitmap.getWidth()+",ht="+bitmap.getHeight());
		}
		// The fitted scale is kept as the target of the RESUM animation.
		initZmx=zmx;  
		initZmy=zmy;
		nstate=STATE_ORIGIN;
		Trace.d("flash","zmx="+zmx+",zmy="+zmy+",tranx="+tranx+",trany="+trany);
		
		mNameP= new Paint();
		mNameP.setColor(Color.WHITE);
		mNameP.setStyle(Paint.Style.FILL);
		mNameP.setStrokeWidth(5);
		mNameP.setTextSize(25);
		mNameP.setTextAlign(Paint.Align.CENTER);
		mNameP.setAntiAlias(true); // 抗锯齿
	}
	
	public String getFromName()
	{
		return fromName;
	}

	public void setFromName(String fromName)
	{
		this.fromName = fromName;
	}
	
	private void setState(int state)
	{
		onChange(state);
	}
	
	private void onChange(int state)
	{
		switch(state)
		{
			case STATE_ZOOM_EXTEND:
				if(mBaseView!=null)
					mBaseView.startUpdateLoop(80);
				// The step comes from the current scale; starting from 0.5, zmDx = (1 - 0.5) / 6 ≈
				// 0.083.
				zmDx=(1-zmx)/MAX_ZOOM_TIMES;
				zmDy=(1-zmy)/MAX_ZOOM_TIMES;
				break;
			case STATE_ZOOM_RESUM:
				if(mBaseView!=null)
					mBaseView.startUpdateLoop(80);
				// The step assumes the animation starts from scale 1, which END guarantees.
				zmDx=(initZmx-1)/MAX_ZOOM_TIMES;
				zmDy=(initZmy-1)/MAX_ZOOM_TIMES;
				break;
			case STATE_ZOOM_END:
				if(mBaseView!=null)
					mBaseView.stopUpdateLoop();
				break;
		}
		// The state is stored only after the steps are set, so onUpdate never sees a new state
		// with stale steps.
		nstate=state;
	}
	
	@Override
	public void onPreDraw() 
	{
		
	}

	@Override
	public void onDraw(Canvas c, float zoomX, float zoomY, float offx,
			float offy) 
	{
		//黑色背景
		c.drawARGB(100, 0, 0, 0);
		//分享窗口
		if(mSharePic!=null)
		{
			// Only ORIGIN clips to the window and shows the name; the other states draw across the
			// whole screen.
			if(nstate==STATE_ORIGIN)
			{
				//截取
				c.save();
				c.clipPath(clip);
				Matrix mx=new Matrix();
				mx.reset();
				// Scale is applied before translate, so bitmap pixel (px, py) lands at
				// (px*zmx+tranx, py*zmy+trany).
				mx.postScale(zmx, zmy);
				mx.postTranslate(tranx, trany);
				c.drawBitmap(mSharePic, mx, null);
				c.restore();
				
				// 绘制分享人的昵称
				drawFromName(c);
			}
			else
			{
				Matrix mx=new Matrix();
				mx.reset();
				mx.postScale(zmx, zmy);
				mx.postTranslate(tranx, trany);
				c.drawBitmap(mSharePic, mx, null);
			}
		}
	}

	@Override
	public void onPreUpdate() {
		
	}

	@Override
	public void onUpdate() 
	{
		switch(nstate)
		{
			case STATE_ZOOM_EXTEND:
				// Steps until the scale is within 0.01 of 1, then snaps to exactly 1 so the
				// equality check below can succeed despite float drift.
				if(Math.abs(1-zmx)>0.01)
				{
					zmx+=zmDx;
				}
				else if(zmx!=1)
				{
					zmx=1;
				}

				if(Math.abs(1-zmy)>0.01)
				{
					zmy+=zmDy;
				}
				else if(zmy!=1)
				{
					zmy=1;
				}
				//重新定位
				tranx=(SW-zmx*mSharePic.getWidth())/2;
				trany=(SH-zmy*mSharePic.getHeight())/2;
				if(zmx==1&&zmy==1)
				{
					if(mBaseView!=null)
						mBaseView.stopUpdateLoop();
					setState(STATE_ZOOM_END);
				}
				break;
			case STATE_ZOOM_RESUM:
				if(Math.abs(initZmx-zmx)>0.01)
				{
					zmx+=zmDx;
				}
				else if(zmx!=initZmx)
				{
					zmx=initZmx;
				}

				if(Math.abs(initZmy-zmy)>0.01)
				{
					zmy+=zmDy;
				}
				else if(zmy!=initZmy)
				{
					zmy=initZmy;
				}
				//重新定位
				tranx=(SW-zmx*mSharePic.getWidth())/2;
				trany=(SH-zmy*mSharePic.getHeight())/2;
				// When the fitted scale is restored, the state returns to ORIGIN, so clipping and
				// the name come back.
				if(zmx==initZmx&&zmy==initZmy)
				{
					if(mBaseView!=null)
						mBaseView.stopUpdateLoop();
					setState(STATE_ORIGIN);
				}
				break;
		}
	}

	@Override
	public void onDestroy() 
	{
		try{
			mNameP = null;
			fromName = null;
			// Once the bitmap is recycled and nulled, onDraw paints only the dim background.
			if(mSharePic!=null)
			{
				if(!mSharePic.isRecycled())
					mSharePic.recycle();
				mSharePic = null;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void setSprite(FlashSprite sp) {
		
	}
	
	@Override
	public void setSprite(FlashSprite sp1, FlashSprite sp2) {
		
	}

	@Override
	public void setName(String username1, String username2) {
		
	}

	@Override
	public void setText(String text) {
		
	}
	
	@Override
	public void onClickDown(CClickEvent event) 
	{
		
	}

	@Override
	public void onClickUp(CClickEvent event) 
	{
		long diftme=event.getDifTime();
		Trace.i("flash", "clip time:"+diftme);

		// Only ORIGIN and END react; double clicks during an animation fall through the switch.
		if(event.isDoubleClick(500)&&mSharePic!=null)
		{
			switch(nstate)
			{
				case STATE_ORIGIN:
					// If the fitted scale already equals 1, there is nothing to animate.
					if(zmx==1&&zmy==1)
					{ 
						
					}
					else
						setState(STATE_ZOOM_EXTEND);
					break;
				case STATE_ZOOM_END:
					if(zmx==initZmx&&zmy==initZmy)
					{
						
					}
					else
						setState(STATE_ZOOM_RESUM);
					break;
			}
		}
	}

	@Override
	public boolean onLongPressed(CLongEvent event) 
	{
		return false;
	}

	@Override
	public void onMove(CMoveEvent event) 
	{
		// Panning happens only in the two resting states; only move events whose state is 101 pan.
		switch(nstate)
		{
			case STATE_ORIGIN:
			case STATE_ZOOM_END:
				//移动中
				if(event.getEventState()==101)
				{
					boolean needupUI=false;
					//允许移动
					if(zmx>mZoomX)
					{
						//单边实际宽度
						float sw=zmx*mSharePic.getWidth();
						//容器窗体宽度
						float vLeft;
						float vRight;
						// The bounds are the centered window in ORIGIN and the full screen in END.
						if(nstate==STATE_ORIGIN)
						{
							vLeft=(SW-HOLD_VIEW_WIDTH*mZoomX)/2;
							vRight=SW-vLeft;
						}
						else
						{
							vLeft=0;
							vRight=SW;
						}
	
						//实际函数大于容器函数，允许移动
						if(sw>vRight-vLeft)
						{
							// The drag is slowed to one fifth, then clamped: with bounds 195..885
							// and sw 1000, tranx stays within -115..195.
							tranx+=event.getDifX()/5;
							if(tranx+sw<vRight)
							{
								tranx=vRight-sw;
							}
							else if(tranx>vLeft)
							{
								tranx=vLeft;
							}
							needupUI=true;
						}
					}
					if(zmy>mZoomY)
					{
						//单边实际宽度
						float sh=zmy*mSharePic.getHeight();
						//容器窗体高度
						float vTop;
						float vBottom;
						if(nstate==STATE_ORIGIN)
						{
							vTop=(SH-HOLD_VIEW_HEIGHT*mZoomY)/2;
							vBottom=SH-vTop;
						}
						else
						{
							vTop=0;
							vBottom=SH;
						}
	
						//实际函数大于容器函数，允许移动
						if(sh>vBottom-vTop)
						{
							trany+=event.getDifY()/5;
							if(trany+sh<vBottom)
							{
								trany=vBottom-sh;
							}
							else if(trany>vTop)
							{
								trany=vTop;
							}
							needupUI=true;
						}
					}
					// Requests a redraw only if either axis moved.
					if(needupUI)	
						mBaseView.needUpdate();
				}
				break;
		}
			
	}
	
	// 绘制分享人的昵称
	private void drawFromName(Canvas c)
	{
		if(!TextUtils.isEmpty(fromName))
		{
			float x = CMainService.getInstance().mSW/2f;
			float HD = HOLD_VIEW_HEIGHT;
			// HD is the shown picture height in design units, capped at the window height.
			if(mSharePic.getHeight()*zmy < HOLD_VIEW_HEIGHT*mZoomY )
			{
				HD = (mSharePic.getHeight()*zmy )/mZoomY;
			}
			// The label top is a 3:1 weighting of screen height against HD, raised by 23; mSH 1280
			// and HD 625 give about 1093.
			float y = (CMainService.getInstance().mSH*3+HD)/4f-23f;
			Paint paint = new Paint();
			paint.setColor(0x80000000);
			paint.setStyle(Paint.Style.FILL);
			// The backing box is 46 tall and extends 26 past the text on each side.
			GraphicsUtil.drawRoundRect(c, x-mNameP.measureText(fromName)/2f-26, y, mNameP.measureText(fromName)/2f+x+26, y+46, 6, 6, paint);
			GraphicsUtil.drawString(c, fromName, x, y + mNameP.getTextSize()+8, mNameP);
		}
	}
}
