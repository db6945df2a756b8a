/*
 * Holds one application entry for a list: its ApplicationData, layout rectangle and height,
 * display lines and icon bitmap. The public update flag records whether a new icon is present:
 * setImg always raises it, while createImg raises it only when decoding gives a bitmap.
 * setS_Message caps the message lines at two.
 */
package com.garnetia.mode.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;

import com.garnetia.util.Trace;
import com.briterix.dtd.json.ApplicationData;

public class CMoveApplicationBean
{
	private ApplicationData data;
	private RectF rectf = null;
	private float f_RectHegiht = 0;
	private Bitmap img = null;
	public boolean update = false;
	private String[] s_Message = null;
	
	
	public boolean isUpdate()
	{
		return update;
	}

	public void setUpdate(boolean update)
	{
		this.update = update;
	}

	public String[] getS_Message()
	{
		return s_Message;
	}
	
	// With three or more lines, keep only the first two and shorten the second one
	public void setS_Message(String[] sMessage)
	{
		if (sMessage.length < 3)
		{
			s_Message = sMessage;
		}
		else
		{
			s_Message = new String[2];
			s_Message[0] = sMessage[0];
			s_Message[1] = sMessage[1];
			// Cuts the last four characters and appends six dots; for example "abcdefgh" becomes
			// "abcd......", and a second line of four or fewer characters becomes just the dots.
			s_Message[1] = s_Message[1].substring(0,Math.max(0, s_Message[1].length()-4))+"......";
		}
	}
	
	/**
	 * False when the data is no image (decodeByteArray gives null): the default icon stays.
	 */
	public boolean createImg(byte[] data) {
		try{
			// A null array throws on data.length and lands in the catch, which also returns false.
			img = BitmapFactory.decodeByteArray(data, 0, data.length);
			setUpdate(img != null);
			return img != null;
		} catch(Exception e){
			e.printStackTrace();
			Trace.e("LEN", "CMoveApplicationBean createImg error = "+e);
			return false;
		}
	}

	public Bitmap getImg()
	{
		return img;
	}

	public void setImg(Bitmap img)
	{
		this.img = img;
		setUpdate(true);
	}
	
	
	
	public RectF getRectf()
	{
		return rectf;
	}

	public void setRectf(RectF rectf)
	{
		this.rectf = rectf;
	}

	public float getF_RectHegiht()
	{
		return f_RectHegiht;
	}

	public void setF_RectHegiht(float fRectHegiht)
	{
		f_RectHegiht = fRectHegiht;
	}

	public ApplicationData getData()
	{
		return data;
	}

	public void setData(ApplicationData data)
	{
		this.data = data;
	}
	public void updateRect(float left, float top, float right, float bottom) {
		rectf.set(left, top, right, bottom);
	}

	public void onDestroy() 
	{
		rectf = null;
		data = null;
		img = null;
	}
	

}
