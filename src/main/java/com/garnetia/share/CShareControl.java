/*
 * Lazily created singleton that owns the platform objects. init fills list_Authorize with one
 * entry per known Const.WEIBO_SHOW value, in that order, so indexes from the activities are
 * positions in this list. list_CShare holds the bound platforms; it is seeded from RMS flags and
 * kept current through the CShareListen callbacks. Public sending queues one CShareThreadBean per
 * bound platform on the service's writer thread. Index-based calls return a default for an index
 * past the end, and after onDestroy the next getInstance builds a fresh controller.
 */
package com.garnetia.share;

import android.net.Uri;

import com.garnetia.helper.rms.RMS;
import com.garnetia.httpx.NetUtil;
import com.garnetia.localInteract.Const;
import com.garnetia.service.CMainService;
import com.garnetia.share.qq.CQQShare;
import com.garnetia.share.renren.CRenRenShare;
import com.garnetia.share.sina.CSinaShare;
import com.garnetia.util.Trace;

import java.util.ArrayList;
import java.util.List;

public class CShareControl implements CShareListen 
{
	//微博控制
	private static CShareControl csControl = null;
		
	List<CShare> list_CShare = null;//聊窗页面，显示了就可以选择微博分享了
	List<CShare> list_Authorize = null;//附加信息页面，要进行微博认证的页面
	
	RMS rms = null;	
	
	
	public String msgs = null;
	public String img_Path = null;
	
	private CShareControl()
	{
		init();
	}
	
	
	private void init()
	{
		rms = new RMS(CMainService.getInstance().appContext,"FLYSPRITE@WEIBO_2.4");
		
		list_CShare= new ArrayList<CShare>();
		list_Authorize = new ArrayList<CShare>();
		
		// Unknown values are skipped, so indexes follow only the recognised entries. For example,
		// {0,2} makes index 0 Sina and index 1 RenRen.
		for (int intI = 0; intI < Const.WEIBO_SHOW.length; intI++)
		{
			switch (Const.WEIBO_SHOW[intI])
			{
			case 0://sina
				if(rms.getBooleanofRMS(100, false))//当前onCreat的时候就先设当前的状态
					list_CShare.add(CSinaShare.getInstance(this));
				list_Authorize.add(CSinaShare.getInstance(this));
				break;	
			case 1://qq
				if(rms.getBooleanofRMS(400, false))//当前onCreat的时候就先设当前的状态
					list_CShare.add(CQQShare.getInstance(this));
				list_Authorize.add(CQQShare.getInstance(this));
				break;
			case 2://renren
				if(rms.getBooleanofRMS(200, false))//当前onCreat的时候就先设当前的状态
					list_CShare.add(CRenRenShare.getInstance(this));
				list_Authorize.add(CRenRenShare.getInstance(this));
				break;
			default:
				break;
			}							
		}
	}
	
	/**
	 * Created on first use; after onDestroy a later call rebuilds the lists from RMS.
	 */
	public static CShareControl getInstance()
	{
		if(csControl == null)
			csControl = new CShareControl();
		
		return csControl;
	}
	
	/**
	 * Runs synchronously on the caller's thread; each platform's exception is caught so the rest
	 * still send.
	 */
	private void sendWeiBo(String msg)//仅限群发
	{
		if(list_CShare!= null)
		{
			if(list_CShare.size() != 0 )
			{
				for (int intI = 0; intI < list_CShare.size(); intI++) 
				{	
					try {
						list_CShare.get(intI).SendWeiBo(msg);
					} catch (Exception e) {
						e.printStackTrace();
						Trace.e("LEN", "sendWeiBo 1 error ="+e.toString());
					}
				}
			}
		}					
	}

	private void sendWeiBo(String msg,String imgPath)//仅限群发
	{
		try
		{
			if(list_CShare!= null)
			{
				if(list_CShare.size() != 0 )
				{
					for (int intI = 0; intI < list_CShare.size(); intI++) 
					{				
						try {
							list_CShare.get(intI).SendWeiBo(msg,imgPath);
						} catch (Exception e) {
							e.printStackTrace();
							Trace.e("LEN", "sendWeiBo 2 error ="+e.toString());
						}
					}
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			Trace.e("LEN", "sendWeiBo  error ="+e.toString());
		}
						
	}

	/**
	 * True when any bound platform's latest send succeeded.
	 */
	private boolean isSend()
	{
		if(list_CShare!= null)
		{
			if(list_CShare.size() != 0 ) {
				for (int intI = 0; intI < list_CShare.size(); intI++) {
					if(list_CShare.get(intI).isSend())
						return true;
				}
			}
		}
		return false;		
	}
	
	/**
	 * Does nothing for a null message or with no network; a null image chooses the text-only
	 * overload.
	 */
	private void sendWeiBos(String msg,String img_Path)
	{		
		if(msg == null)
		{
			Trace.e("LEN", "CShareControl msg = null");
			return;//啥也没有
		}
		
		if (NetUtil.isNetworkAvailable(CMainService.getInstance().appContext))
		{
			if(img_Path == null)
			{
				sendWeiBo(msg);
			}
			else	
			{							
				sendWeiBo(msg,img_Path);
			}
		}
		
	}
	
	
	/**
	 * Returns at once; each bound platform gets its own job on the writer thread, and a failure to
	 * queue one is logged without stopping the others.
	 */
	public void SendWeiBo(String msg,String imgPath)
	{
			
		if(list_CShare!= null)
		{
			if(list_CShare.size() != 0 ) 
			{
				if(list_CShare!= null)
				{
					if(list_CShare.size() != 0 ) 
					{
						for (int intI = 0; intI < list_CShare.size(); intI++) 
						{			
							try 
							{
								CShareThreadBean cstb = new CShareThreadBean(list_CShare.get(intI),msg, imgPath);
								CMainService.getInstance().getmCShareTheard().sendPacket(cstb);
							} 
							catch (Exception e) 
							{
								e.printStackTrace();
								Trace.e("LEN", "sendWeiBo 2 error ="+e.toString());
							}
						}
					}
				}
			}
		}	
	}
	
	/**
	 * Removes from the end so index removal does not shift entries not yet visited.
	 */
	public void onDestroy()
	{
		for (int intI = list_Authorize.size() - 1; intI >= 0; intI--) {
			list_Authorize.get(intI).onDestroy();	
			list_Authorize.remove(intI);
		}
		
		list_Authorize = null;
		list_CShare = null;
		csControl = null;
	}
	

	
	
	@Override
	public void addCShare(CShare chare) {
		if(list_CShare != null)
			list_CShare.add(chare);
	}

	@Override
	public void removeCShare(CShare chare) {
		if(list_CShare == null || list_CShare.size() == 0)
			return;
		
		list_CShare.remove(chare);
		Trace.i("LEN", "list_CShare.size = "+list_CShare.size());
	}
	
	
	/**
	 * Returns -1 for an index past the end.
	 */
	public int getAuthorizeState(int n_Index)
	{
		int n_State = -1;
		if(list_Authorize!=null && n_Index<=(list_Authorize.size()-1))
			n_State = list_Authorize.get(n_Index).getAuthorizeState();
		
		return n_State;		
	}
	
	/**
	 * Returns null for an index past the end.
	 */
	public String getAuthorizeUrl(int n_Index)
	{
		String url = null;
		if(list_Authorize!=null && n_Index<=(list_Authorize.size()-1))
			url = list_Authorize.get(n_Index).getAuthorizeUrl();
		
		return url;
	}
	
	public void Attention()
	{
		if(list_CShare!= null)
		{
			if(list_CShare.size() != 0 ) {
				for (int intI = 0; intI < list_CShare.size(); intI++) 
				{
					list_CShare.get(intI).Attention();
				}
			}
		}			
	}
	
	public void clearAttention()
	{
		if(list_CShare!= null)
		{
			if(list_CShare.size() != 0 ) {
				for (int intI = 0; intI < list_CShare.size(); intI++) 
				{
					list_CShare.get(intI).clearAttention();//有的不需要这一步
				}
			}
		}				
	}
	
	/**
	 * Returns false and logs for an index past the end.
	 */
	public boolean saveToken(int n_Index,Uri urlToken)
	{
		boolean bSave = false;
		if(list_Authorize!= null && n_Index<=(list_Authorize.size()-1))
			bSave = list_Authorize.get(n_Index).saveToken(urlToken);
		
		else
		{
			Trace.e("LEN", "error CShareControl saveToken");
		}
		
		return bSave;
	}
	
	public List<CShare> getList_CShare() {
		return list_CShare;
	}

	public List<CShare> getList_Authorize() {
		return list_Authorize;
	}

	
	/**
	 * An index past the end counts as expired.
	 */
	public boolean isExpired(int n_Index)
	{
		if(list_Authorize!= null && n_Index<=(list_Authorize.size()-1))
			return list_Authorize.get(n_Index).isExpired();
		else
			return true;
	}
	
	public void Restoration(int n_Index)
	{ 
		if(list_Authorize!= null && n_Index<=(list_Authorize.size()-1)) 
		{						
			list_Authorize.get(n_Index).Restoration();				
		}
	}
	
	/**
	 * True when at least one platform is bound.
	 */
	public boolean getWeiBoState()
	{
		if(list_CShare!= null && list_CShare.size()!=0)
			return true;
		else
			return false;
	}


}
