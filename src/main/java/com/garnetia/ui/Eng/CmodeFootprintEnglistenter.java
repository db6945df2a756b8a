/*
 * Receives decoded records as three flags taken from "0" strings, followed by title and content
 * text.
 */
package com.garnetia.ui.Eng;

public  interface CmodeFootprintEnglistenter {

	public abstract void messageBody(boolean typeId, boolean u, boolean img,
			String title, String contect);

	public abstract void messageMassBody(boolean typeId, boolean u, boolean img,
			String title, String contect);

}
