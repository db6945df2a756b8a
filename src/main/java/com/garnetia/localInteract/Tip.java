/*
 * Animated one-line banner: setText splits text into lines that fit the width, open slides the
 * background in from above or below, each line is held for HOLD_TIME, then rolled up to the next
 * line, and after the last line the banner slides out. init must run before anything else, because
 * every public step returns early while ready is false. onUpdate advances the animation once per
 * frame, and onDraw clips drawing to the resting rectangle so the sliding parts outside it stay
 * hidden.
 */
package com.garnetia.localInteract;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.garnetia.util.MyUtil;

public class Tip {
	private static final String TAG="Tip";
	public static final int TYPE_TOP = 0;
	public static final int TYPE_BOTTOM = 1;
	/**
	 * Hold time is in milliseconds; ROLL_SPEED is in pixels per onUpdate call.
	 */
	private static final int HOLD_TIME = 5000;
	private static final int ROLL_SPEED = 5;
	
	private int mType=TYPE_TOP;//tip的显示类型
	private String[] slipText=null;
	private int slipCount = 0;
	private String curText=null;
	private int slipIndex=0;
	private Rect rBg=null;
	private Paint mPaint=null;
	/**
	 * offsetY1 places the text baseline inside the background; offsetY2 shifts the text while
	 * lines roll.
	 */
	private int offsetY1,offsetY2;
	
	private int x,y,bgWidth,bgHeight,bgColor,fontColor;
	private long startHoldTime=0;
	private boolean ready=false;
	private boolean show=false;
	
	///////////////////////////////////////////////////////////////////////
	//////////////////////////////state/////////////////////////////////////
	///////////////////////////////////////////////////////////////////////
	public static final int ST_START_SHOW=0;
	public static final int ST_TEXT_HOLD=1;
	public static final int ST_TEXT_ROLL_OUT=2;
	public static final int ST_TEXT_ROLL_IN=3;
	public static final int ST_START_HIDE=4;
	public static final int ST_IN_HIDDEN=5;
	private int state=ST_IN_HIDDEN;
	

	/**
	 * Ignored once ready until onDestroy clears it; any type other than TYPE_BOTTOM is treated as
	 * top.
	 */
	public void init(int type,int x,int y,int width, Paint paint,int bgColor,int fontColor)
	{
		if(!ready)
		{
			mType=(type==TYPE_BOTTOM)?TYPE_BOTTOM:TYPE_TOP;
			this.x=x;
			this.y=y;
			bgWidth=width;
			if(width<30)
			{
				width=30;
			}
			if(paint==null)
			{
				mPaint=new Paint();
			}
			else
			{
				mPaint=paint;
			}
			this.bgColor=bgColor;
			this.fontColor=fontColor;
			
			Paint.FontMetrics fm=mPaint.getFontMetrics();
			// Example: ascent -14 and descent 4 give fontH 18 and bgHeight 28; the shift binds
			// after the subtraction, so offsetY1 is 5 + 14 = 19.
			int fontH=(int)(fm.descent-fm.ascent+0.5);
			bgHeight=fontH+10;
			rBg=new Rect(x,y,x+width,y+bgHeight);
			offsetY1=(int)((bgHeight-fontH>>1)-fm.ascent);
			
			slipText=null;
			curText=null;
			slipCount=0;
			slipIndex=0;
			show=false;
			state=ST_IN_HIDDEN;
			ready=true;
		}	
	}
	
	public void onDestroy()
	{
		ready=false;
		show=false;
		rBg=null;
		mPaint=null;
		slipText=null;
		curText=null;
		
		
	}
	
	/**
	 * A null or empty split keeps the previous text; a valid one restarts at the first line, even
	 * during display.
	 */
	public void setText(String txt)
	{
		if(!ready||txt==null)
		{
			return ;
		}
		
		int _slipCount=0;
		String[] _slipText=MyUtil.splitStringByWidth(txt, bgWidth, mPaint);
		if(_slipText!=null)
		{
			_slipCount=_slipText.length;
		}
		if(_slipCount>0)
		{
			slipText=null;
			slipText=_slipText;
			slipCount=_slipCount;
			slipIndex=0;
			curText=null;
			curText=_slipText[slipIndex];
			
		}	
	}
	
	public void open()
	{
		if(!ready||slipText==null)
		{
			return ;
		}
	
		setState(ST_START_SHOW);
		show=true;
	}
	
	public void close()
	{
		setState(ST_IN_HIDDEN);
	}
	
	/**
	 * ST_TEXT_ROLL_IN changes itself to ST_START_HIDE when no next line remains.
	 */
	private void setState(int st)
	{
		switch(st)
		{
		case ST_START_SHOW:
			slipIndex=0;
			curText=null;
			curText=slipText[0];
			if(mType==TYPE_TOP)
			{//从上方开始显示				
				// Starts one full height outside the clip so the background slides into view.
				rBg.offsetTo(x, y-bgHeight);
			}
			else
			{				
				rBg.offsetTo(x, y+bgHeight);
			}
			offsetY2=0;
			break;
		case ST_TEXT_HOLD:
			startHoldTime=System.currentTimeMillis();
			break;
		case ST_TEXT_ROLL_IN:	
			if(slipIndex<slipCount-1)
			{						
				curText=null;
				curText=slipText[++slipIndex];
				offsetY2=bgHeight;					
			}
			else
			{
				st=ST_START_HIDE;					
			}
			break;
		case ST_TEXT_ROLL_OUT:				
			break;
		case ST_START_HIDE:					
			break;
		case ST_IN_HIDDEN:
			show=false;
			break;
		}
		state=st;
	}

	public void onUpdate()
	{
		if(!ready ||!show)
		{
			return ;
		}
		
		switch(state)
		{
		case ST_START_SHOW:
			if(mType==TYPE_TOP)
			{
				// Example: with y 0 and bgHeight 28, top goes -28, -23, -18, -13, -8, -3, and then
				// snaps to 0 because -3 + 5 would pass y.
				if(rBg.top+ROLL_SPEED<=y)
				{
					rBg.offset(0,ROLL_SPEED);
				}
				else
				{
					rBg.offsetTo(x, y);
					setState(ST_TEXT_HOLD);
				}
			}
			else
			{
				if(rBg.top-ROLL_SPEED>=y)
				{					
					rBg.offset(0,-ROLL_SPEED);					
				}
				else
				{					
					rBg.offsetTo(x, y);
					setState(ST_TEXT_HOLD);
				}
			}
			break;
		case ST_TEXT_HOLD:				
			if(System.currentTimeMillis()-startHoldTime>HOLD_TIME)
			{//显示时间到了
				if(slipIndex<slipCount-1)
				{//还有剩余的text接着显示
					setState(ST_TEXT_ROLL_OUT);					
				}
				else
				{//没有剩余的text,开始退出
					setState(ST_START_HIDE);						
				}
			}
			break;
		case ST_TEXT_ROLL_OUT:				
			// The current line moves up until it is fully above the box (offsetY2 reaches -30 for
			// height 28); roll-in then puts the next line one height below and moves it up to 0.
			if(offsetY2+bgHeight>0)
			{
				offsetY2-=ROLL_SPEED;
			}
			else
			{
				setState(ST_TEXT_ROLL_IN);
			}
			break;
		case ST_TEXT_ROLL_IN:				
			if(offsetY2-ROLL_SPEED>=0)
			{
				offsetY2-=ROLL_SPEED;
			}
			else
			{
				offsetY2=0;
				setState(ST_TEXT_HOLD);				
			}
			break;		
		case ST_START_HIDE:
			// Slides back out the way it came until the background is fully outside the clip, then
			// hides.
			if(mType==TYPE_TOP)
			{
				if(rBg.bottom>y)
				{
					rBg.offset(0,-ROLL_SPEED);
					
				}
				else
				{
					setState(ST_IN_HIDDEN);
				}
			}
			else
			{
				if(rBg.top<y+bgHeight)
				{
					rBg.offset(0, ROLL_SPEED);
					
				}
				else
				{		
					setState(ST_IN_HIDDEN);
				}
			}
			break;
		}
	}
	
	public void onDraw(Canvas cvs)
	{
		if(!ready ||!show)
		{
			return ;
		}
		
		cvs.save(Canvas.CLIP_SAVE_FLAG);
		// The clip uses the resting rectangle, not rBg, so only the part of the background inside
		// it is seen.
		cvs.clipRect(x, y, x+bgWidth, y+bgHeight);
		mPaint.setColor(bgColor);
		cvs.drawRect(rBg, mPaint);
		mPaint.setColor(fontColor);
		cvs.drawText(curText, x, rBg.top+offsetY1+offsetY2, mPaint);
		cvs.restore();
	}
}
