/*
 * Holds one footprint message row for drawing: its record, layout rectangle and height, names,
 * time, message lines, image and an optional zoomed bitmap. The name, time and message setters
 * turn null into empty values, so once they are set their getters do not return null. onDestroy
 * frees both images and clears the references, after which getRecordCreateTime and updateRect
 * cannot be used.
 */
package com.garnetia.mode.ui;

import android.graphics.Bitmap;
import android.graphics.RectF;

import com.garnetia.memory.pool.SingleImage;
import com.briterix.dtd.json.MsgRecordFootprintData;

public class CMessageBean
{
	private int n_FootType = 0;
	private RectF rectf = null;
	private float f_RectHegiht = 0;
	private MsgRecordFootprintData msgRecordFootData = null;
	private int RemindCount = 0;
	private String s_Names =null;
	private boolean is_Send = false;
	private SingleImage img = null;
	private String s_Time = null;
	/**
	 * Each element is one line of message text; setS_Message stores the caller's array itself, not
	 * a copy.
	 */
	private String[] s_Message = null;
	private boolean is_ShowSend = true;
	private boolean isZoom = false;
	private Bitmap imgZoom = null;
	
	
	public boolean isZoom()
	{
		return isZoom;
	}

	public void setZoom(boolean isZoom)
	{
		this.isZoom = isZoom;
	}





	public Bitmap getImgZoom()
	{
		return imgZoom;
	}

	public void setImgZoom(Bitmap imgZoom)
	{
		this.imgZoom = imgZoom;
	}

	public boolean is_ShowSend()
	{
		return is_ShowSend;
	}

	public void setIs_ShowSend(boolean blShowSend)
	{
		is_ShowSend = blShowSend;
	}

	public boolean isIs_Send()
	{
		return is_Send;
	}

	public void setIs_Send(boolean isSend)
	{
		is_Send = isSend;
	}

	public CMessageBean()
	{
	}

	public SingleImage getImg()
	{
		return img;
	}

	public void setImg(SingleImage img)
	{
		this.img = img;
	}
	
	public String getS_Names()
	{
		return s_Names;
	}

	public void setS_Names(String sNames)
	{
		if(sNames==null)
			s_Names = "";
		else
			s_Names = sNames;
	}
	
	public String getS_Time()
	{
		return s_Time;
	}

	public void setS_Time(String sTime)
	{
		if(sTime==null)
			s_Time = "";
		else
			s_Time = sTime;
	}
	
	public String[] getS_Message()
	{
		return s_Message;
	}

	public void setS_Message(String[] sMessage)
	{
		// A null array becomes a one-element array holding an empty string, so callers can read
		// index 0 without a null check.
		if(sMessage == null){
			s_Message = new String[]{""};
		} else {
			s_Message = sMessage;
		}
	}
	
	public int getRemindCount()
	{
		return RemindCount;
	}

	public void setRemindCount(int remindCount)
	{
		RemindCount = remindCount;
	}

	public float getF_RectHegiht() {
		return f_RectHegiht;
	}

	public void setF_RectHegiht(float fRectHegiht) {
		f_RectHegiht = fRectHegiht;
	}

	

	public RectF getRectf() {
		return rectf;
	}

	public void setRectf(RectF rectf) {
		this.rectf = rectf;
	}
	
	/**
	 * Changes the rectangle in place, so setRectf must have supplied a non-null RectF first;
	 * anyone holding that same RectF sees the new bounds.
	 */
	public void updateRect(float left, float top, float right, float bottom){
		rectf.set(left, top, right, bottom);
	}

	public int getN_FootType()
	{
		return n_FootType;
	}

	public void setN_FootType(int nFootType)
	{
		n_FootType = nFootType;
	}
	
	
	/**
	 * Reads straight from the stored record, so setMsgRecordFootData must have been called with a
	 * non-null value.
	 */
	public long getRecordCreateTime()
	{
		return msgRecordFootData.getCreateTime();
	}
	
	

	public MsgRecordFootprintData getMsgRecordFootData()
	{
		return msgRecordFootData;
	}

	public void setMsgRecordFootData(MsgRecordFootprintData recordFootData)
	{
		msgRecordFootData = recordFootData;
	}

	public void onDestroy() 
	{
		// The zoomed bitmap is recycled before its reference is dropped, so its pixel memory is
		// freed at once.
		if(imgZoom!=null)
			imgZoom.recycle();
		imgZoom = null;
		
		if(img!=null)
			img.release();
		img=null;
		
		msgRecordFootData = null;
		rectf = null;
		s_Message = null;
		s_Names = null;
		s_Time = null;
	}
	
}
