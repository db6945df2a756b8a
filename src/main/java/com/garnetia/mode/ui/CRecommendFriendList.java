/*
 * Creates its list on the first getAl_Bean call, so that getter never returns null.
 */
package com.garnetia.mode.ui;

import java.util.ArrayList;

public class CRecommendFriendList
{
	private ArrayList<CRecommendFriendBean> al_Bean = null;

	public ArrayList<CRecommendFriendBean> getAl_Bean()
	{
		if(al_Bean==null)
			al_Bean = new ArrayList<CRecommendFriendBean>();
		
		return al_Bean;
	}
	
	
	

}
