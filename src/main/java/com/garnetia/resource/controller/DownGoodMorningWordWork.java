/*
 * Background job that fetches one batch of greeting text from the server, appends it to the local
 * greeting table and keeps a running count used as the next start index. workNow starts run on a
 * new thread; run sends the request when the network is up, and the reply comes back through the
 * listener methods, each of which ends in finish, which notifies the WorkCallBack. The task result
 * flag is set false only after a handled reply and true on every failure path. The count lives
 * under RMS key 814 and is also written to its own backup file.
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

public class DownGoodMorningWordWork extends Controller implements IHttpSendListener
{

    /**
     * The key is parsed last, so a non-numeric key still leaves the controller key, priority (4)
     * and callback set, with the RMS key left at 0.
     */
    public DownGoodMorningWordWork(WorkCallBack callback, String keyValue)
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
                    // A failed read falls back to start index 0 instead of ending the run.
                    startIndex = ResTaskManager.getInstance().getRms().getInt(814);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                // This object is passed as the listener, so the run ends in one of the receive
                // methods below rather than here.
                HttpSender.RequestDownGoodWord(this, QueryGreetingsByTypeResult.class, 20, startIndex, 0,
                        1);

            }
            else
            {
                // With no network nothing is sent; the run fails at once so the callback is still
                // called.
                setTaskResultFlag(true);
                finish();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            setTaskResultFlag(true);
            finish();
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
        // Calls made while a run is active are ignored; finish clears the flag so the job can be
        // started again.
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
        // Working is cleared before the callback, so the callback sees the job idle and can
        // restart it with workNow; it runs on whichever thread calls finish.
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
            // A reply of another type skips storage and leaves the result flag as it was, but
            // finally still calls finish.
            if (json instanceof QueryGreetingsByTypeResult)
            {
                QueryGreetingsByTypeResult qr = (QueryGreetingsByTypeResult) json;
                List<String> list = qr.getGreetingsList();
                if (list != null && list.size() > 0)
                {
                    CGoodWordTable cgwt = new CGoodWordTable();
                    // Rows are stored with type 0; the one backup file of the table gets the rows
                    // of every type, so a restore brings back all kinds.
                    cgwt.addListString(list, 0);

                    // 写入后重新读取全部数据并备份到文件
                    List<GoodWordData> list2 = cgwt.getAllWord(CGoodWordTable.TABLETYPE_ALL);
                    TableBakUtil<GoodWordData> bak = new TableBakUtil<GoodWordData>();
                    bak.saveTable(list2, TableBakUtil.getTableFileName(SQLGoodWord.TABLE_GOODWORD), false);

                    int key = 814;
                    CTableRms rms = ResTaskManager.getInstance().getRms();
                    // Advances the counter by the batch size: a stored 40 and 15 received lines
                    // give 55, the start index of the next request.
                    int index = rms.getInt(key);
                    index += list.size();
                    rms.add(key, index);
                    TableBakUtil<RmsItemString> bak2 = new TableBakUtil<RmsItemString>();
                    RmsItemString rmsitem = new RmsItemString();
                    String fileName = TableBakUtil.getRmsFileName("" + key);
                    rmsitem.setKey(key);
                    // The single backed-up item takes its value from RMS after the add.
                    rmsitem.setValue("" + rms.getInt(key));
                    ArrayList<RmsItemString> rmslist = new ArrayList<RmsItemString>();
                    rmslist.add(rmsitem);
                    bak2.saveTable(rmslist, fileName, false);
                }
                // Also reached for an empty list, so an empty reply counts as success. If storing
                // throws, this is skipped and the run is marked as failed.
                setTaskResultFlag(false);
            }
        }
        catch (Exception e)
        {
            // Storing, backing up and counting all land here on failure, possibly after some of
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
