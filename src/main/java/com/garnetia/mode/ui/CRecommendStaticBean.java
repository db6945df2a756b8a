/*
 * Lazily built shared list of CRecommendFriendBean rows made from the contact table, one bean per
 * contact. reset clears every selection, and onDestory empties the list and drops the shared
 * instance, so the next getInstance reloads.
 */
package com.garnetia.mode.ui;

import com.garnetia.helper.db.CContactTable;
import com.garnetia.mode.contact.ContactItem;
import com.garnetia.util.PinyingUtil;
import com.garnetia.util.Trace;

import java.util.ArrayList;

public class CRecommendStaticBean
{
	private ArrayList<CRecommendFriendBean> list_Bean = new ArrayList<CRecommendFriendBean>();
	
	private static CRecommendStaticBean crb = null;
	private CRecommendStaticBean(){
		putRecommendFriendList(new CContactTable().getContactList(false));
	}
	public static CRecommendStaticBean getInstance(){
		if(crb == null){
			crb = new CRecommendStaticBean();
		}
		return crb;
	}
	
	public ArrayList<CRecommendFriendBean> getList_Bean(){
		// Reload from the contact table while the list is still empty
		if(list_Bean!=null && list_Bean.size()==0)
			putRecommendFriendList(new CContactTable().getContactList(false));
		return list_Bean;
	}
	
	private void putRecommendFriendList(ArrayList<ContactItem> cItem) 
	{
		if (cItem == null) {
			Trace.e("LEN","CRecommendStaticBean putRecommendFriendList citem == null");
			return;
		}
		// Appends without clearing, so loading runs only from the constructor or while the list is
		// empty; PinyingUtil.onDestroy runs once, after the whole loop.
		for (ContactItem item : cItem) {
			CRecommendFriendBean cb = new CRecommendFriendBean();
			cb.setS_Name(item.getName());
			cb.setS_Phone(item.getMobile());
			cb.setS_UserId(item.getUserId());
			String s_Char = PinyingUtil.stringToPinyin(item.getName())
					.toUpperCase();
			cb.setS_PY(s_Char);
			list_Bean.add(cb);
		}
		PinyingUtil.onDestroy();

	}

	public void reset()
	{
		if(list_Bean!=null)
		{
			for (CRecommendFriendBean bean : list_Bean) 
			{
				bean.setIs_Select(false);
			}
		}
	}

	public void onDestory() 
	{
		if(list_Bean!=null)
			list_Bean.clear();
		// After this, getList_Bean on a kept reference returns null, because the empty-list reload
		// checks for null first.
		list_Bean = null;
		crb = null;
	}
	
	
}
