/*
 * Shows a saved weather forecast through sprite animations, one day per tap. onStart reloads the
 * forecast from the "WEATHER" record store only when it was saved on the same day of the year;
 * otherwise it drops focus flag 4 and waits for onReceiveWeather, which saves new data, parses it
 * and sets flag 4. setState starts the start, looping, end or fold animation. onUpdate moves the
 * state from starting to doing to end, and drops flag 4 when the sprite is no longer playing the
 * action it expects. drawWeatherInfo draws the entry at index, but only in the doing state.
 */
package com.garnetia.localInteract;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.garnetia.helper.rms.RMS;
import com.garnetia.service.CMainService;
import com.garnetia.sprite.CSpriteManager;
import com.garnetia.sprite.FlashSprite;
import com.garnetia.util.BmpUtil;
import com.garnetia.util.GraphicsUtil;
import com.garnetia.util.Trace;
import com.briterix.dtd.json.WeatherInfoData;
import com.briterix.dtd.json.WeatherInfoResult;
import com.google.gson.Gson;

import java.util.Calendar;
import java.util.List;

public class StateWeather extends MainState
{
	private static final String TAG="StateWeather";
	
	/**
	 * Values of state; each one is set through setState, which also switches the sprite animation.
	 */
	public static final int ST_STARTING=0;
	public static final int ST_DOING=1;
	public static final int ST_END=2;
	public static final int ST_FOLD=3;
	
	private int state;
	//天气状况代码对应的图片编号(从1开始)
	private static final int[] weatherBmpCode={1,1,1,2,2,3,3,4,3,3,3,5,5,4,4,4,4,4,4,
		6,6,6,6,6,6,6,6,7,8,7,8,9,10,9,10,3,10,2,2,2,2,4,4,4,6,2,4,2};
	/**
	 * Ten images; a value from weatherBmpCode is used minus one as the index here.
	 */
	private Bitmap[] weatherBmp;
	List<WeatherInfoData> weatherList=null;
	/**
	 * Position in weatherList of the day shown; 0 is labelled today and 1 tomorrow in
	 * drawWeatherInfo.
	 */
	private int index=0;
	
	/**
	 * Screen scale factors are read once, when the state is built; drawWeatherInfo divides maxZoom
	 * by them.
	 */
	float zoomX=CMainService.getInstance().mZoomX;
	float LY=CMainService.getInstance().mLayoutY;
	float bmpZoom=CMainService.getInstance().mBmpZoom;
	float maxZoom=CMainService.getInstance().mMaxZoom;
	
	public StateWeather(MainViewControl mvc, FlashSprite sp)
	{
		super(mvc, sp);
	}
	
	/**
	 * Loads weather_1 to weather_10 only once; later calls do nothing until releaseWeatherBmp
	 * clears the array.
	 */
	private void initWeatherBmp() {
		if (weatherBmp == null) {
			weatherBmp = new Bitmap[10];
			for (int i = 0; i < 10; i++) {
				weatherBmp[i] = BmpUtil
						.getLibBmpPool("image/weather_" + (i + 1) + ".png");
			}
		}
	}
	
	/**
	 * Stores whatever releasBmpPool returns for each slot, then drops the array so the next
	 * initWeatherBmp reloads it.
	 */
	private void releaseWeatherBmp() {
		if (weatherBmp != null) {
			for (int i = 0; i < 10; i++) {
				weatherBmp[i] = BmpUtil.releasBmpPool("image/weather_"
						+ (i + 1) + ".png");
			}
			weatherBmp = null;
		}
	}
		
	Paint weatherPaint;
	@Override
	public void onStart()
	{		
		super.onStart();
		Trace.d("MainState", "Weather start ...");
		// The cache key is the day of the year only: record 0 holds the saved day and record 1
		// holds the JSON text.
		int yearDate=Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
		
		RMS record=new RMS(CMainService.getInstance().appContext, "WEATHER");
		if(yearDate!=record.getIntofRMS(0))
		{
			Trace.d("MainState", "===start removeFocusFlag  ...");
			removeFocusFlag(4);
		}
		else
		{
			
			// Parses only when no list is held yet, so a list from onReceiveWeather or an earlier
			// start is reused.
			if(weatherList==null)
			{
				String buf=record.getStringofRMS(1);
				if(!TextUtils.isEmpty(buf))
				{
					Gson g=new Gson();
					WeatherInfoResult base=g.fromJson(buf, WeatherInfoResult.class);
					if(base!=null)
					{
						weatherList=base.getWeatherList();
						index=0;
					}
				}
			}
			index=0; // a list shown before is shown again from today
			setState(ST_STARTING);
			control.changeState(5);
		}
		record.closeRMS();
		
		// Images and paint are set up on both branches, since onReceiveWeather may start drawing
		// later.
		initWeatherBmp();
		weatherPaint=new Paint();
		weatherPaint.setAntiAlias(true);
		weatherPaint.setTextSize(18);
		weatherPaint.setTypeface(Typeface.DEFAULT_BOLD);
		weatherPaint.setTextAlign(Paint.Align.CENTER);
		weatherPaint.setStyle(Paint.Style.FILL);		
	}

	@Override
	public void onScreenOn()
	{
		
	}

	@Override
	public void onUpdate()
	{		
		if(!hasFocus)
		{
			return;
		}
		switch(state)
		{
		case ST_STARTING:
				// Any action other than 88 in this state means the start animation was replaced,
				// so the state gives up flag 4.
				if(sprite.getCurActionIdx()!=88)
				{
					Trace.d("Kestrel", "removeFocusFlag ...."+sprite.getCurActionIdx());
					Trace.d("MainState", "===update removeFocusFlag  ...");
					removeFocusFlag(4);
					return;
				}	
			if(sprite.isActionEnd() && (hasGreaterFocusFlag(8) || !hasFocusFlag(8)))
			{//没有其他更高级的Focus在请求用户输入，开始显示天气
				setState(ST_DOING);
			}
			else
			{
				sprite.update();
			}
			break;
		case ST_DOING:
			if(sprite.getCurActionIdx()!=89)
			{
				removeFocusFlag(4);				
				return;
			}
			// With no data the loop goes straight to the end animation; otherwise it keeps playing
			// until onClickUp moves past the last day.
			if(weatherList==null || weatherList.isEmpty())
			{
				setState(ST_END);
			}
			else
			{
				sprite.update();
			}
			break;
		case ST_END:
			if(sprite.getCurActionIdx()!=90)
			{
				removeFocusFlag(4);				
				return;
			}
			if(sprite.isActionEnd() && (hasGreaterFocusFlag(8) || !hasFocusFlag(8)))
			{//没有其他更高级的Focus在请求用户输入，结束天气显示
				removeFocusFlag(4);
			}
			else
			{
				sprite.update();
			}
			break;
		case ST_FOLD:
			sprite.update();
			break;
		default:
			sprite.update();
			break;
		}
		
	}
	@Override
	public void onFold()
	{
		super.onFold();
		// Folding and unfolding both reset the controller; unfolding replays the start through
		// startShow.
		control.changeState(5);
		setState(ST_FOLD);
	}
	
	@Override
	public void onUnfold() {		
		super.onUnfold();
		control.changeState(5);
		setState(ST_STARTING);
	}

	@Override
	public void onClickUp(float x, float y)
	{
		super.onClickUp(x, y);
		switch(state)
		{
		case ST_DOING:
			// Example with 3 days: taps move index from 0 to 1 to 2, and the third tap makes it 3,
			// which is not below 3, so the end animation plays.
			index++;
			if(weatherList==null || index>=weatherList.size())
			{
				setState(ST_END);
			}
			break;
		}
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if(weatherList!=null)
		{
			weatherList.clear();
			weatherList=null;
		}	
		releaseWeatherBmp();
	}

	public void setState(int st)
	{
		// Logs the previous state, because the assignment comes after it.
		Trace.d("MainState", "Weather state = "+state);
		state=st;
		switch(state)
		{
		case ST_STARTING:
			startShow();
			break;
		case ST_DOING:
			doingShow();
			break;
		case ST_END:
			endShow();
			break;
		case ST_FOLD:
			if(hasFocus)
			{
				CSpriteManager.setSpriteFold(sprite);
			}
			break;
		}
	}
	
	//播放开始显示天气的动画
	private void startShow()
	{
		if(hasFocus)
		{
			// When folded, the fold state is set from inside this call, so state ends as ST_FOLD
			// and not ST_STARTING.
			if(isFold())
			{
				setState(ST_FOLD);
			}
			else
			{
				CSpriteManager.setSpriteStartShowWeather(sprite);
			}
		}
	}
	
	//播放循环播放的状态
	private void doingShow()
	{
		if(hasFocus)
		{
			CSpriteManager.setSpriteShowWeather(sprite);
		}
	}
	
	//播放结束的动画状态
	private void endShow()
	{
		if(hasFocus)
		{
			CSpriteManager.setSpriteEndShowWeather(sprite);
		}
	}
	
	public void onReceiveWeather(String buf)
	{
		int yearDate=Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
		RMS weatherRMS=new RMS(CMainService.getInstance().appContext, "WEATHER");
		// Slot 0 gets today's day of the year and slot 1 the raw text, which are what onStart
		// compares and parses again.
		weatherRMS.addRecord(0, yearDate);
		weatherRMS.addRecord(1,buf);
		weatherRMS.closeRMS();		
		// The old list is dropped even when the new text is empty or parses to null, which makes
		// ST_DOING jump to ST_END.
		weatherList=null;
		if(!TextUtils.isEmpty(buf))
		{
			Gson g=new Gson();
			WeatherInfoResult r=g.fromJson(buf, WeatherInfoResult.class);
			if(r!=null)
			{
				weatherList=r.getWeatherList();
				index=0;
			}
		}
		Trace.i("MainState", "====onReceiveWeather:4");
		addFocusFlag(4);
		setState(ST_STARTING);
		Trace.i("Kestrel", "onReceiveWeather .........");
	}
	
	public void drawWeatherInfo(Canvas c)
	{
		// Converts the layout box to screen units; for example, with maxZoom 1.5 and zoomX 1.0, Dx
		// is 1.5 and the left edge 18 becomes 27.
		float Dx=maxZoom/zoomX;
		float Dy=maxZoom/LY;
		switch(state)
		{
		case ST_DOING:
			if(index==0)
			{
				drawWeather(c,"今天:",18*Dx,92*Dy,172*Dx,190*Dy);
			}
			else if(index==1)
			{
				drawWeather(c,"明天:",18*Dx,92*Dy,172*Dx,190*Dy);
			}
			else
			{
				drawWeather(c,"",18*Dx,92*Dy,172*Dx,190*Dy);
			}
			break;
		}
	}
	
	/**
	 * Lays out the day label at the top centre, the icon at the middle of the left half, and the
	 * condition and temperature in the right half. With left 18 and right 172, hcen is 95, the
	 * icon x is 53.5 and the text x is 130.5. Text x values are scaled by bmpZoom/zoomX, but the
	 * icon position is not.
	 */
	private void drawWeather(Canvas c, String date, float left, float top, float right, float bottom)
	{
		if(weatherList==null || index>=weatherList.size())
		{
			return;
		}
		float spacing=10;
		float hcen=(right+left)/2;
		float y=top+spacing+weatherPaint.getTextSize();
		float zoomx=bmpZoom/zoomX;
		GraphicsUtil.drawString(c, date+weatherList.get(index).getDayOfWeek(), hcen*zoomx, y, weatherPaint);
		Bitmap bmp=getConditionBmp(weatherList.get(index).getConditionCode());
		if(bmp!=null)
		{
			GraphicsUtil.drawBmp(c, bmp, 
					(left+hcen)/2-3, (bottom+y)/2, 3);
		}
		float x=(hcen+right)/2-3;
		GraphicsUtil.drawString(c, weatherList.get(index).getCondition(), x*zoomx, bottom-2*spacing-weatherPaint.getTextSize()-2, weatherPaint);
		GraphicsUtil.drawString(c, weatherList.get(index).getLow()+"~"+weatherList.get(index).getHigh()+"\u2103", 
				x*zoomx, bottom-spacing-2, weatherPaint);
	}
	
	/**
	 * A numeric code n picks weatherBmpCode[n]; a code that is not a number or is outside the
	 * table gives null, and drawWeather then skips the icon.
	 */
	private Bitmap getConditionBmp(String code)
	{
		try
		{
			int i=Integer.parseInt(code);
			if(i>=0 && i<weatherBmpCode.length)
			{
				return weatherBmp[weatherBmpCode[i]-1];
			}
		}
		catch(NumberFormatException e)
		{
		}
		return null;
	}
	
}
