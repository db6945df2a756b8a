/*
 * Exception type that only carries a message, handed to BaseException's constructor.
 */
package com.garnetia.resource.provider;

public class SpriteFileNotFoundException extends BaseException{
	private static final long serialVersionUID = 9202192479835490829L;

	public SpriteFileNotFoundException(String message){
		super(message);
	}
}
