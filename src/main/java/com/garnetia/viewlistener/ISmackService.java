/*
 * Messaging service operations: login, logout, relogin, online check, contact task, message
 * sending, roster update, online notice and exit.
 */
package com.garnetia.viewlistener;

import com.garnetia.mode.msg.CSendMsg;

public interface ISmackService 
{
	public void login(String username,String pwd,String resource);
	public void logout();
	public void reLogin();
	public boolean isOnLine();
	public void checkContactTask();
	public void sendSmackMsg(CSendMsg sendMsg);
	public void updateRoster();
	public void sendOnLine();
	public void exitService();
}
