/*
 * Finds the first position of a value in Const.WEIBO_SHOW; a missing value returns 0, the same as
 * a match at position 0.
 */
package com.garnetia.share;

import com.garnetia.localInteract.Const;

public class CShareUtil {
	
	static public int getIndex(int n_Index){
		int i=0;
		for(int intI=0;intI<Const.WEIBO_SHOW.length;intI++){
			if(Const.WEIBO_SHOW[intI]==n_Index){
				i=intI;
				break;
			}
		}
		return i;
	}
}
