/*
 * Serializable bean carrying a selected friend's name, phone and user id; every field starts null
 * and has a plain getter and setter.
 */
package com.garnetia.mode.ui;

import java.io.Serializable;

/**
 * 选中的好友（名字、号码、用户ID），放在 CUserDataBeanList 里经 Bundle 在界面间传递
 */
public class CUserDataBean implements Serializable
{
	private static final long serialVersionUID = -3037711916573470255L;
	private String s_Name = null;
	private String s_Phone = null;
	private String s_UserId = null;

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

	public String getS_UserId()
	{
		return s_UserId;
	}

	public void setS_UserId(String sUserId)
	{
		s_UserId = sUserId;
	}
}
