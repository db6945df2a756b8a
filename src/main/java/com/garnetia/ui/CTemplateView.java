/*
 * Base lifecycle contract for screens and items: show, per-frame logic, pre-draw and draw, back
 * key, hide and destroy. It also holds a created flag, a help flag and the navigation it belongs
 * to. onCreat only marks the view as created; CStack calls it just before onShow when a view
 * becomes the top again.
 */
package com.garnetia.ui;

import android.graphics.Canvas;
import android.os.Bundle;

import com.garnetia.ui.navigation.CNavigationView;

public abstract class CTemplateView {
	
	private boolean isCreated;
	
	private CNavigationView mNavigation;	//界面A产生的navigation
	
	abstract public void  onShow(Bundle bundle);    //进入当前页面的状态初始化
	
	abstract public boolean onLogic();				//状态逻辑
	
	abstract public void onPreDraw(Canvas c);
	
	abstract public void onDraw(Canvas c);
	
	abstract public void onBack();					//触发返回键
	
	abstract public void onDestroy();					//离开当前页面的状态初始化
	
	abstract public void onHide(Bundle bundle);
	
	/**
	 * The help flag starts as true until it is set otherwise.
	 */
	private boolean mHelp=true;
	
	public  boolean ismHelp() {
		return mHelp;
	}

	public  void setmHelp(boolean mHelp) {
		this.mHelp = mHelp;
	}

	public void setNavigation(CNavigationView aNavigation){
		mNavigation=aNavigation;
	}
	
	public CNavigationView getNavigation(){
		return mNavigation;
	}
	
	public boolean getIsCreated(){
		return isCreated;
	}
	
	public void setIsCreated(boolean value){
		isCreated=value;
	}
	
	public void onCreat(){
		isCreated=true;
	}
}
