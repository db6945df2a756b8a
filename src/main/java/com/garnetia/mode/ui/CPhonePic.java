/*
 * A lazily created shared instance holds one image path; onDestroy drops the instance, so the next
 * getInstance starts with a null path.
 */
package com.garnetia.mode.ui;

public class CPhonePic
{
	private static CPhonePic pic=null;
	
	private String imgPath = null;

	public static CPhonePic getInstance()
	{
		if(pic==null)
		{
			pic=new CPhonePic();
		}
		return pic;
	}
	

	public String getImgPath()
	{
		return imgPath;
	}

	public void setImgPath(String imgPath)
	{
		this.imgPath = imgPath;
	}


	public void onDestroy() 
	{
		pic = null;
	}
	
	
	

}
