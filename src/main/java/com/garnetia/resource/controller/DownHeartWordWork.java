/*
 * Downloads a batch of greeting texts and stores them locally. workNow starts a thread whose run
 * calls sendRequest. When the network is available, sendRequest reads the offset stored under rms
 * key 816 and passes it to HttpSender with this object as listener. receiveSuccessResult saves the
 * new greetings to the greeting table, writes a backup of the whole table and advances the stored
 * offset. Each response callback ends in finish, which clears the working state and notifies the
 * callback.
 */
package com.garnetia.resource.controller;

import com.garnetia.helper.db.CGoodWordTable;
import com.garnetia.helper.db.SQLGoodWord;
import com.garnetia.helper.interactive.GoodWordData;
import com.garnetia.helper.interactive.RmsItemString;
import com.garnetia.helper.rms.CTableRms;
import com.garnetia.httpx.HttpSender;
import com.garnetia.httpx.IHttpSendListener;
import com.garnetia.httpx.NetUtil;
import com.garnetia.resource.provider.TableBakUtil;
import com.garnetia.service.CMainService;
import com.briterix.dtd.json.BaseResult;
import com.briterix.dtd.json.QueryGreetingsByTypeResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 更新情话页面的操作类
 */
public class DownHeartWordWork extends Controller implements IHttpSendListener
{

	/**
	 * If key is not numeric the parse throws after the controller key, priority and callback are
	 * already set, so only the rms key is left unset.
	 */
	public DownHeartWordWork(WorkCallBack callback,String key)
	{
		try
		{
			this.setControllerKey(key);
			this.setPriority(4);
			this.call = callback;
			this.setRmsKey(Integer.parseInt(key));
		}
		catch (NumberFormatException e)
		{
			e.printStackTrace();
		}
	}
	
	private void sendRequest()
	{
		try
		{
			if (NetUtil.isNetworkAvailable(CMainService.getInstance().appContext))
			{
				// Stays 0 if reading the stored offset throws, so the request is still sent.
				int index = 0;
			    try
			    {
			    	CTableRms rms = ResTaskManager.getInstance().getRms();
			        index = rms.getInt(816);
			    }
			    catch(Exception e)
			    {
			    	e.printStackTrace();
			    }
				HttpSender.RequestDownGoodWord(this
							,QueryGreetingsByTypeResult.class, 20, index, 0,3);
			}
			else
			{
				// Without network the request is skipped and the task ends at once with the result
				// flag true, as on the other failure paths here.
				this.setTaskResultFlag(true);
				this.finish();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			this.setTaskResultFlag(true);
			this.finish();
		}
	}
	@Override
	protected void finish()
	{
		this.setWorking(false);
		if (call != null)
		{
			call.callBack(this);
		}
	}
	
	@Override
	public void workNow()
	{
		// Guarded so a second call while the task runs starts no second thread; finish clears the
		// working state again.
		if (!this.isWorking())
		{
			this.setWorking(true);
			this.setStartTime(System.currentTimeMillis());
			new Thread(this).start();
		}
	}

	@Override
	public void receiveException(Exception e)
	{
		this.setTaskResultFlag(true);
		this.finish();
	}

	@Override
	public void receiveFailResult(BaseResult json)
	{
		this.setTaskResultFlag(true);
		this.finish();
	}

	@Override
	public void receiveSuccessResult(BaseResult json)
	{
		try
		{
			if (json instanceof QueryGreetingsByTypeResult)
			{
				QueryGreetingsByTypeResult qr = (QueryGreetingsByTypeResult)json;
				List<String> list = qr.getGreetingsList();
				if (list != null && list.size() > 0 )
				{
					//将数据保存到本地
					CGoodWordTable cgwt = new CGoodWordTable();
					cgwt.addListString(list, 2);
					List<GoodWordData> list2 = cgwt.getAllWord(CGoodWordTable.TABLETYPE_ALL);
					TableBakUtil<GoodWordData> bak = new TableBakUtil<GoodWordData>();
					bak.saveTable(list2, TableBakUtil.getTableFileName(SQLGoodWord.TABLE_GOODWORD), false);
					//更新rms索引
					int key = 816;
					CTableRms rms = ResTaskManager.getInstance().getRms();
					int index = rms.getInt(key);
					// The stored offset grows by the number of greetings received, e.g. 40 stored
					// plus 20 received gives 60, which the next sendRequest passes on.
					index += list.size();
					rms.add(key, index);
					// The new offset is also written to a backup file named from the key.
					TableBakUtil<RmsItemString> bak2 = new TableBakUtil<RmsItemString>();
					RmsItemString rmsitem = new RmsItemString();
					String fileName = TableBakUtil.getRmsFileName(""+key);
					rmsitem.setKey(key);
					rmsitem.setValue(""+rms.getInt(key));
					ArrayList<RmsItemString> rmslist = new ArrayList<RmsItemString>();
					rmslist.add(rmsitem);
					bak2.saveTable(rmslist, fileName, false);
				}
				this.setTaskResultFlag(false);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			this.setTaskResultFlag(true);
		}
		finally
		{
			// Runs whether saving succeeded or threw, so the callback is notified in both cases.
			this.finish();
		}
	}

	@Override
	public void run()
	{
		this.sendRequest();
	}
}
