/*
 * Listener used by HttpSender: a parsed BaseResult on success or failure, or an exception when the
 * reply cannot be used.
 */
package com.garnetia.httpx;

import com.briterix.dtd.json.BaseResult;

public interface IHttpSendListener {

	public void receiveSuccessResult(BaseResult object);
	
	public void receiveFailResult(BaseResult object);
	
	public void receiveException(Exception e);
}
