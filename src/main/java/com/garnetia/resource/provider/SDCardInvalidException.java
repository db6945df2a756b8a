/*
 * Exception type that only carries a message, handed to BaseException's constructor.
 */
package com.garnetia.resource.provider;

public class SDCardInvalidException extends BaseException{
	private static final long serialVersionUID = 7335653391128779325L;

	public SDCardInvalidException(String message){
		super(message);
	}
}
