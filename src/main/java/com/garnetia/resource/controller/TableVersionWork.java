/*
 * Fetches the server's current table versions on a background thread and queues data requests for
 * the figure, action and foot parts whose versions differ from the applied ones. ResTaskManager
 * builds it for flag 1001 and calls workNow, and run sends the HTTP request. One of the listener
 * callbacks then stores the outcome and calls finish, which reports back through the WorkCallBack.
 * A false result clears 1001; true keeps it pending, so the check is repeated.
 */
package com.garnetia.resource.controller;

import android.text.TextUtils;

import com.garnetia.helper.interactive.RmsItemString;
import com.garnetia.helper.rms.CTableRms;
import com.garnetia.httpx.HttpSender;
import com.garnetia.httpx.IHttpSendListener;
import com.garnetia.httpx.NetUtil;
import com.garnetia.resource.provider.TableBakUtil;
import com.garnetia.service.CMainService;
import com.garnetia.util.Trace;
import com.briterix.dtd.json.BaseResult;
import com.briterix.dtd.json.interaction.DataVersionResult;

import java.util.ArrayList;

public class TableVersionWork extends Controller implements
        IHttpSendListener {

    /**
     * The key doubles as the rms flag key, so it must be numeric; a parse failure is only logged.
     * Priority 10 is the value runNextTask sorts on.
     */
    public TableVersionWork(WorkCallBack callback, String key) {
        try {
            setControllerKey(key);
            setPriority(10);
            call = callback;
            setRmsKey(Integer.parseInt(key));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        sendRequest();
    }

    @Override
    public void workNow() {
        // Guarded by isWorking, so a second call while the thread runs starts nothing.
        if (!isWorking()) {
            Trace.i("work", "TableVersionWork workNow ---");
            setWorking(true);
            setStartTime(System.currentTimeMillis());
            new Thread(this).start();
        }
    }

    private void sendRequest() {
        try {
            // Offline, the run ends at once with result true, so 1001 stays set and the check is
            // retried.
            if (NetUtil.isNetworkAvailable(CMainService.getInstance().appContext)) {
                HttpSender.requestTableVersion(this, DataVersionResult.class);
            } else {
                setTaskResultFlag(true);
                finish();
            }

        } catch (Exception e) {
            Trace.e("http", "本地版本号状态错误， 版本全称  异常 " + e.toString());
            setTaskResultFlag(true);
            finish();
        }
    }

    /**
     * Positions of the parts in the comma-separated version strings under 802 and 803, also used
     * as the argument of addTask.
     */
    private static final int VERSION_FIGURE_INDEX = 0;
    private static final int VERSION_ACTION_INDEX = 1;
    private static final int VERSION_FOOT_INDEX = 2;

    @Override
    public void receiveSuccessResult(BaseResult json) {
        try {
            CTableRms rms = ResTaskManager.getInstance()
                    .getRms();
            if (json instanceof DataVersionResult) {
                DataVersionResult datav = (DataVersionResult) json;
                // 保存到txt文件
                String curfigureVer = "" + datav.getFigureVersion();
                String cruactionVer = "" + datav.getActionVersion();
                String curfootVer = "" + datav.getRecordTypeVersion();

                // Key 803 becomes "figure,action,foot" and 801 records a successful request now,
                // which opens the 15-minute window in hasUpdateTableVersionTask; both are also
                // written to backup files.
                rms.add(803, curfigureVer + ","
                        + cruactionVer + "," + curfootVer);
                rms.add(801, "true:"
                        + System.currentTimeMillis());
                saveRmsIntoTxt(803);
                saveRmsIntoTxt(801);
                String lastVer = rms.getString(802);
                // With no applied versions yet, all three parts are requested.
                if (TextUtils.isEmpty(lastVer)) {
                    addTask(VERSION_FIGURE_INDEX);
                    addTask(VERSION_ACTION_INDEX);
                    addTask(VERSION_FOOT_INDEX);
                } else {
                    String[] lastVers = lastVer.split(",");
                    int len = (lastVers == null) ? 0 : lastVers.length;
                    String[] curVers = new String[] { curfigureVer,
                            cruactionVer, curfootVer };
                    // Queues part i when 802 has no entry for it or a different one. Example: 802
                    // "5,3" and current 5,4,2 queue action (index 1 differs) and foot (missing).
                    for (int i = 0, size = curVers.length; i < size; i++) {
                        if (i >= len) {
                            addTask(i);
                        } else {
                            if ((i < len) && !lastVers[i].equals(curVers[i])) {
                                addTask(i);
                            }
                        }
                    }
                }
            } else {
                // Any other result type triggers the full set of requests only when nothing has
                // been applied yet.
                String lastVer = rms.getString(802);
                if (TextUtils.isEmpty(lastVer)) {
                    addTask(VERSION_FIGURE_INDEX);
                    addTask(VERSION_ACTION_INDEX);
                    addTask(VERSION_FOOT_INDEX);
                }
            }
            // False clears flag 1001. An exception skips this and marks the run as failed.
            setTaskResultFlag(false);
        } catch (Exception e) {
            e.printStackTrace();
            setTaskResultFlag(true);
        }
        finish();
    }

    private void saveRmsIntoTxt(int rmskey) {
        try {
            CTableRms rms = ResTaskManager.getInstance()
                    .getRms();
            TableBakUtil<RmsItemString> bak = new TableBakUtil<RmsItemString>();
            RmsItemString rmsitem = new RmsItemString();
            String fileName = TableBakUtil.getRmsFileName("" + rmskey);
            rmsitem.setKey(rmskey);
            rmsitem.setValue(rms.getString(rmskey));

            ArrayList<RmsItemString> rmslist = new ArrayList<RmsItemString>();
            rmslist.add(rmsitem);
            bak.saveTable(rmslist, fileName, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps a part index to its key and controller; an unknown index does nothing, and the manager
     * ignores the new controller if that key is already registered.
     */
    private void addTask(int type) {
        Controller control = null;
        String key = null;
        switch (type) {
            case VERSION_FIGURE_INDEX:
                key = "1003";
                control = new RequestFigureDataWork(call, key);
                break;
            case VERSION_ACTION_INDEX:
                key = "1004";
                control = new RequestActionDataWork(call, key);
                break;
            case VERSION_FOOT_INDEX:
                key = "1005";
                control = new RequestFootDataWork(call, key);
                break;
            default:
                break;
        }
        if (control != null) {
            ResTaskManager.getInstance().addTask(key, control);
        }
    }

    @Override
    public void receiveFailResult(BaseResult json) {
        CTableRms rms = ResTaskManager.getInstance()
                .getRms();
        // The attempt time is still recorded under 801 on failure, and result true keeps 1001
        // pending.
        rms.add(801, "true:" + System.currentTimeMillis());
        Trace.e("LEN", "tableVersion receiveFailResult数据获得失败 "
                + json.toString());
        setTaskResultFlag(true);
        finish();
    }

    @Override
    public void receiveException(Exception e) {
        CTableRms rms = ResTaskManager.getInstance()
                .getRms();
        rms.add(801, "true:" + System.currentTimeMillis());
        Trace.e("LEN", "tableVersion receiveException数据获得失败 " + e.toString());
        setTaskResultFlag(true);
        finish();
    }

    @Override
    protected void finish() {
        setWorking(false);
        if (call != null) {
            call.callBack(this);
        }
    }
}
