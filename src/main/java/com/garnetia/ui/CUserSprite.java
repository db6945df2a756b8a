/*
 * Holds a user ID and a display name paired with a FlashSprite. onDestroy only drops the
 * references; it does not call any destroy method on the sprite itself.
 */
package com.garnetia.ui;

import com.garnetia.sprite.FlashSprite;

/**
 * 一个有ID标识的精灵对象
 */
public class CUserSprite {
	private String mUserId;        //用户ID
	private String mName;
	private int mFigureType;
	private FlashSprite mSp ;
	
	public CUserSprite(){
		
	}
	public void onDestroy(){
		mName=null;
		mSp=null;
		mUserId=null;
	}
	
	public CUserSprite(String aUserId,FlashSprite aSp,String aName){
		setmUserId(aUserId);
		setmSp(aSp);
		setmName(aName);
	}

	public String getmName() {
		return mName;
	}

	public void setmName(String mName) {
		this.mName = mName;
	}

	public FlashSprite getmSp() {
		return mSp;
	}

	public void setmSp(FlashSprite mSp) {
		this.mSp = mSp;
	}

	public String getmUserId() {
		return mUserId;
	}

	public void setmUserId(String mUserId) {
		this.mUserId = mUserId;
	}
}
