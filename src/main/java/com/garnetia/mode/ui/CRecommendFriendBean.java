/*
 * Holds one row of the recommend-friend list: contact name, phone, user id and the name's
 * upper-cased pinyin, plus a title flag, a count, a selection flag and a layout rectangle with its
 * height.
 */
package com.garnetia.mode.ui;

import android.graphics.RectF;

public class CRecommendFriendBean
{
	private int n_Count;
	private boolean is_Title = false;
	/**
	 * Starts null, and no method here creates it, so setRectf must be called before use.
	 */
	private RectF rectf = null;
	private float f_RectHegiht = 0;
	
	private String s_Name = null;
	private String s_Phone = null;
	/**
	 * CRecommendStaticBean.reset sets this back to false for every bean in its list.
	 */
	private boolean is_Select = false;
	private String s_UserId = null;

	/**
	 * CRecommendStaticBean fills this with PinyingUtil.stringToPinyin of the name, upper-cased.
	 */
	private String s_PY = null;
	
	public CRecommendFriendBean(){}

	public int getN_Count()
	{
		return n_Count;
	}

	public void setN_Count(int n_Count)
	{
		this.n_Count = n_Count;
	}

	public String getS_PY()
	{
		return s_PY;
	}

	public void setS_PY(String sPY)
	{
		s_PY = sPY;
	}

	public String getS_UserId()
	{
		return s_UserId;
	}

	public void setS_UserId(String sUserId)
	{
		s_UserId = sUserId;
	}

	public boolean isIs_Select()
	{
		return is_Select;
	}


	public void setIs_Select(boolean isSelect)
	{
		is_Select = isSelect;
	}


	public boolean is_Title()
	{
		return is_Title;
	}


	public void setIs_Title(boolean isTitle)
	{
		is_Title = isTitle;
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
	
	public String getS_Name()
	{
		return s_Name;
	}

	public void setS_Name(String sName)
	{
		s_Name = sName;
	}

	public String getS_Phone()
	{
		return s_Phone;
	}

	public void setS_Phone(String sPhone)
	{
		s_Phone = sPhone;
	}





}
