/*
 * Callbacks reporting missing resources: a sprite file for a figure and action code, or a bitmap
 * or script from the table that FileType selects.
 */
package com.garnetia.resource.provider;

public interface IResException {
	public enum FileType{
		ActionTable,
		FootTable
	}
	public void sdUnExists();
	public void spriteFileUnExists(int figureCode,int actionCode,boolean isBmpFile);
	public void bmpUnExists(String fileName,FileType fileType);
	public void scriptUnExists(String fileName,FileType fileType);
}
