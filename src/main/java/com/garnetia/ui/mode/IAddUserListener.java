/*
 * Callback receiving a phone number and nickname when a user is added.
 */
package com.garnetia.ui.mode;

public interface IAddUserListener {
	public void addUser(String phoneNumber, String nickName);
}
