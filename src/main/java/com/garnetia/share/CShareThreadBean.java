/*
 * Holds a CShare, a message and an optional image path so that sendWeiBo can post them later and
 * return CShare.isSend(). After onDestroy clears all three, sendWeiBo logs an error and returns
 * false.
 */
package com.garnetia.share;

import com.garnetia.util.Trace;

public class CShareThreadBean {
	CShare mCShare=null;
	String mMessage=null;
	String mImg_Path=null;
	public CShareThreadBean(CShare cShare,String msg,String img_Path) {
		mCShare=cShare;
		mMessage=msg;
	    if(mMessage==null)
	    {
	    	mMessage="";
	    }
	    mImg_Path=img_Path;
	}
	public boolean sendWeiBo()
	{
		if(mCShare!=null&&mMessage!=null)
		{
			// A null image path picks the text-only overload.
			if(mImg_Path==null)
			{
				mCShare.SendWeiBo(mMessage);
			}
			else
			{	
				mCShare.SendWeiBo(mMessage,mImg_Path);
			}
			return mCShare.isSend();			
		}
		else
		{
			Trace.e("LEN", "CShareThreadBean error mCShare||mMessage=null");
			return false;
		}
	}
	/**
	 * 做一些与对象本身相关的状态清除
	 */
	public void onDestroy() {
		mCShare=null;
		mMessage=null;
		mImg_Path=null;
	}
}
