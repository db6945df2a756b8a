/*
 * Exception type that only carries a message, handed to BaseException's constructor.
 */
package com.garnetia.resource.provider;

public class FileNotFoundException extends BaseException{
	private static final long serialVersionUID = -32631751726722738L;

	public FileNotFoundException(String message){
		super(message);
	}
}
