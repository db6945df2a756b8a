/*
 * Integer type ids that tell CmodeFootprintEng which listener method receives a record.
 */
package com.garnetia.ui.Eng;

public  interface CModeFootprintEngIndex {
	
	// 标题typeid
    public static final int MESSAGEBODY = 0;
    public static final int MESSAGEMASSBODY = 1;
    
}
