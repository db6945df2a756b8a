package com.garnetia.share;

import android.net.Uri;

/**
 * One share platform: posting, authorization state, token storage and follow actions.
 * CShareControl addresses instances by their position in its authorize list.
 */
public abstract class CShare 
{	
	abstract public void SendWeiBo(String msg);	
	abstract public void SendWeiBo(String msg, String img_Path);//好了微博的分享	
	abstract public void Restoration();//好了微博过期了恢复数据
	abstract public boolean isExpired();
	abstract public int getAuthorizeState();	
	abstract public String getAuthorizeUrl();	
	abstract public boolean saveToken(Uri uri);	
	abstract public boolean isSend();
	
	abstract public void Attention();	
	abstract public void clearAttention();
	abstract public void clearAuthorize();	
	abstract public void getUserInfo();
	
	abstract public void onDestroy();

}
