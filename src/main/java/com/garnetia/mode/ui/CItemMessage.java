/*
 * Pairs an integer click type, default 0, with a message string, default null.
 */
package com.garnetia.mode.ui;

public class CItemMessage
{
	int clickType = 0;
	String s_Message = null;
	
	
	public int getClickType()
	{
		return clickType;
	}
	public void setClickType(int clickType)
	{
		this.clickType = clickType;
	}
	public String getS_Message()
	{
		return s_Message;
	}
	public void setS_Message(String sMessage)
	{
		s_Message = sMessage;
	}
	
	
	

}
