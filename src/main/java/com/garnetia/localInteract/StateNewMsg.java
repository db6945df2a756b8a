/*
 * Handles the new-message state. Incoming messages are collected, the sprite shows a single or
 * many-message pose, and the new-message focus flag is raised so this state can take the sprite. A
 * click hands the collected list to the service, which plays it at the sprite's screen position,
 * and drops the flag again.
 */
package com.garnetia.localInteract;

import com.garnetia.mode.msg.CSmackMsgList;
import com.garnetia.service.CMainService;
import com.garnetia.sprite.CSpriteManager;
import com.garnetia.sprite.FlashSprite;
import com.briterix.dtd.json.MsgHead;

import java.util.ArrayList;

public class StateNewMsg extends MainState{
	private static final String TAG = "StateNewMsg";
	
	private boolean isManyMode = false;
	
	private int newMsgCount;
	
	private ArrayList<MsgHead> msgs;
	
	public StateNewMsg(MainViewControl mvc, FlashSprite sp) {
		super(mvc, sp);
	}
	
	@Override
	public void onStart(){
		if(hasFocus){
			CSpriteManager.setSpriteReceiveMsg(sprite, isManyMode,isFold());
		}
		control.changeState(2);
	}
	@Override
	public void onScreenOn(){
		onStart();
	}
	
	@Override
	public void onUpdate() {
		sprite.update();
	}
	
	
	public void setMode(boolean isManyMode){
	 
		this.isManyMode=isManyMode;
	}
	
	
	@Override
	public  void onFold(){
		super.onFold();
		control.changeState(2);
		CSpriteManager.setSpriteReceiveMsg(sprite, isManyMode,isFold());
	}
	
	@Override
	public void onUnfold(){
		super.onUnfold();
		control.changeState(2);
		CSpriteManager.setSpriteReceiveMsg(sprite, isManyMode,isFold());
	}
	
	
	public synchronized void onReceiveNewMsg(MsgHead msg){
		if(msgs==null)msgs = new ArrayList<MsgHead>();
		msgs.add(msg);
		
		newMsgCount ++;
		// The first message since the last read uses the single pose; a second switches to the
		// many pose.
		setMode(newMsgCount<=1?false:true);
			
		CSpriteManager.setSpriteReceiveMsg(sprite, isManyMode,isFold());
		addFocusFlag(MainState.FOCUS_FLAG_NEW_MSG);
		// The notification sound is skipped while the service reports a call in progress.
		if(!CMainService.getInstance().mIsCalling)CMainService.getInstance().sound.play(2, 0);
		MainViewControl.addDebugInfo(TAG,newMsgCount+"条未读消息");
	}
	
	public synchronized void onReceiveManyMsgs(CSmackMsgList msgList){
		if(msgList==null){
			onInvalidMsgs();
		}else{
			// Casting through ArrayList<?> lets the list be typed as MsgHead without checking its
			// elements.
			ArrayList<MsgHead> temp = (ArrayList<MsgHead>) (ArrayList<?>) msgList.getMsgList();
			if(temp==null||temp.size()==0){
				onInvalidMsgs();
			}else{
				// This replaces the list rather than appending to it, so the count becomes the
				// list's size, e.g. 3 messages select many mode.
				msgs=null;
				msgs = temp;
				newMsgCount = msgs.size();
				setMode(newMsgCount>1);
					
				CSpriteManager.setSpriteReceiveMsg(sprite, isManyMode,isFold());
				addFocusFlag(MainState.FOCUS_FLAG_NEW_MSG);
				MainViewControl.addDebugInfo(TAG,newMsgCount+"条未读消息");
			}
		}
	}
	private void onInvalidMsgs(){
		msgs=null;
		newMsgCount = 0;
		removeFocusFlag(MainState.FOCUS_FLAG_NEW_MSG);
	}
	
	private synchronized void readSMackMsg(){
		newMsgCount=0;
		removeFocusFlag(MainState.FOCUS_FLAG_NEW_MSG);
		if(msgs!=null){
			// The field is cleared before playback, so messages arriving during playFlash start a
			// new list instead of being replayed.
			ArrayList<MsgHead> tmp = msgs;
			msgs = null;
			// The sprite's position is relative to the base view, so the view's on-screen offset
			// is added to get screen coordinates.
			float spx = sprite.getX()+control.getBaseView().getXOnSreen();
			float spy = sprite.getY()+control.getBaseView().getYOnSreen();
			CMainService.getInstance().playFlash(tmp,spx,spy);
		}
		MainViewControl.addDebugInfo(TAG,"消息已读");
	}
	
	@Override
	public void onClickUp(float x, float y) {
		super.onClickUp(x, y);
		readSMackMsg();
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		msgs = null;
	}
	
}
