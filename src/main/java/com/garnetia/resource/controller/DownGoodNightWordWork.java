/*
 * Background job that requests a batch of greeting text with type argument 2, adds the lines to
 * the local greeting table, backs the table up and advances a counter under RMS key 815 that
 * serves as the next start index. workNow runs sendRequest on a fresh thread; the HTTP layer
 * reports back through the three listener methods, and each path ends in finish, which marks the
 * job idle and hands it to the WorkCallBack. A false task result flag means the reply was handled;
 * true means the run failed.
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

public class DownGoodNightWordWork extends Controller implements IHttpSendListener
{
    /**
     * Priority becomes 4 and the callback is kept even when keyValue is not a number; only the RMS
     * key is then left at 0.
     */
    public DownGoodNightWordWork(WorkCallBack callback, String keyValue)
    {
        try
        {
            setControllerKey(keyValue);
            setPriority(NORMAL_PRIORITY - 1);
            call = callback;
            setRmsKey(Integer.parseInt(keyValue));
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
                int startIndex = 0;
                try
                {
                    // If reading the counter throws, the request still goes out starting from 0.
                    startIndex = ResTaskManager.getInstance().getRms().getInt(815);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                // The reply is delivered to this object's receive methods, which are where the run
                // finishes.
                HttpSender.RequestDownGoodWord(this, QueryGreetingsByTypeResult.class, 20, startIndex, 0,
                        2);
                
                
            }
            else
            {
                // No request is sent without a network; failing now still reaches the callback.
                setTaskResultFlag(true);
                finish();
            }
        }
        catch (Exception e)
        {
            // Here finish, and so the callback, runs before the stack trace is printed.
            setTaskResultFlag(true);
            finish();
            e.printStackTrace();
        }
    }
    
    @Override
    public void run()
    {
        sendRequest();
    }
    
    @Override
    public void workNow()
    {
        // A second call during a run does nothing; startTime is reset so getWorkTime counts from
        // this start.
        if (!isWorking())
        {
            setWorking(true);
            setStartTime(System.currentTimeMillis());
            new Thread(this).start();
        }
    }
    
    @Override
    protected void finish()
    {
        // Clearing working first lets the callback restart the job through workNow.
        setWorking(false);
        if (call != null)
        {
            call.callBack(this);
        }
    }
    
    @Override
    public void receiveSuccessResult(BaseResult json)
    {
        try
        {
            // Any other reply type is not stored and does not change the result flag; finish still
            // runs from finally.
            if (json instanceof QueryGreetingsByTypeResult)
            {
                QueryGreetingsByTypeResult qr = (QueryGreetingsByTypeResult) json;
                List<String> list = qr.getGreetingsList();
                if (list != null && list.size() > 0)
                {
                    CGoodWordTable cgwt = new CGoodWordTable();
                    // Stored with type 1; the table's one backup file gets the rows of every type.
                    cgwt.addListString(list, 1);
                    
                    // 写入后重新读取全部数据并备份到文件
                    List<GoodWordData> list2 = cgwt.getAllWord(CGoodWordTable.TABLETYPE_ALL);
                    TableBakUtil<GoodWordData> bak = new TableBakUtil<GoodWordData>();
                    bak.saveTable(list2, TableBakUtil.getTableFileName(SQLGoodWord.TABLE_GOODWORD), false);
                    
                    int key = 815;
                    CTableRms rms = ResTaskManager.getInstance().getRms();
                    // Example: a stored 100 plus 12 received lines becomes 112, sent as the start
                    // index next time.
                    int index = rms.getInt(key);
                    index += list.size();
                    rms.add(key, index);
                    TableBakUtil<RmsItemString> bak2 = new TableBakUtil<RmsItemString>();
                    RmsItemString rmsitem = new RmsItemString();
                    String fileName = TableBakUtil.getRmsFileName("" + key);
                    rmsitem.setKey(key);
                    // The value written to the backup is read back from RMS, not taken from index.
                    rmsitem.setValue("" + rms.getInt(key));
                    ArrayList<RmsItemString> rmslist = new ArrayList<RmsItemString>();
                    rmslist.add(rmsitem);
                    bak2.saveTable(rmslist, fileName, false);
                }
                // Also set when the list is empty. If storing throws, this is skipped and the run
                // is marked as failed.
                setTaskResultFlag(false);
            }
        }
        catch (Exception e)
        {
            // A failure in storing, backing up or counting lands here, possibly after some of
            // those steps have already run.
            e.printStackTrace();
            setTaskResultFlag(true);
        }
        finally
        {
            finish();
        }
    }
    
    @Override
    public void receiveFailResult(BaseResult json)
    {
        setTaskResultFlag(true);
        finish();
    }
    
    @Override
    public void receiveException(Exception e)
    {
        setTaskResultFlag(true);
        finish();
    }
    
}
