/*
 * Brings the local action table in line with the server's action list and queues any icon and
 * script files that need downloading. workNow starts a thread whose run calls sendRequest, which
 * hands every locally stored action to HttpSender with this object as listener; the reply arrives
 * through one of the three receive methods. A successful reply updates or inserts each returned
 * action, queues downloads for new or changed file names, backs up the action table, refreshes the
 * ResLoadUtil action dictionary and, when anything was queued, adds a DownScriptImgWork task.
 * finish clears the working flag and reports to the callback, so each path sets the task result
 * flag before calling it.
 */
package com.garnetia.resource.controller;

import android.text.TextUtils;

import com.garnetia.helper.db.CActionTable;
import com.garnetia.helper.db.CDownImageAndScriptTable;
import com.garnetia.helper.db.SQLAction;
import com.garnetia.helper.db.SQLDownImageAndScript;
import com.garnetia.helper.interactive.CActionData;
import com.garnetia.helper.interactive.DownImageScriptData;
import com.garnetia.httpx.HttpSender;
import com.garnetia.httpx.IHttpSendListener;
import com.garnetia.httpx.NetUtil;
import com.garnetia.resource.provider.ResLoadUtil;
import com.garnetia.resource.provider.TableBakUtil;
import com.garnetia.service.CMainService;
import com.garnetia.util.Config;
import com.briterix.dtd.json.BaseResult;
import com.briterix.dtd.json.interaction.ActionData;
import com.briterix.dtd.json.interaction.ActionListResult;

import java.util.List;

public class RequestActionDataWork extends Controller implements IHttpSendListener {

    /**
     * The key doubles as the integer rms key; a non-numeric key throws NumberFormatException after
     * the key, priority 9 and callback are already set, so only the rms key is left unset and the
     * error is just printed.
     */
    public RequestActionDataWork(WorkCallBack callback, String controllerkey) {
        try {
            setControllerKey(controllerkey);
            setPriority(9);
            call = callback;
            setRmsKey(Integer.parseInt(controllerkey));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    public void run() {
        sendRequest();
    }

    /**
     * The working flag is cleared only in finish, so calls made while a request is in flight start
     * no second thread; the start time is stamped before the thread starts.
     */
    public void workNow() {
        if (!isWorking()) {
            setWorking(true);
            setStartTime(System.currentTimeMillis());
            new Thread(this).start();
        }
    }

    /**
     * Clears the working flag before notifying, so the callback is free to call workNow again,
     * then reports this controller to the callback if one was given.
     */
    protected void finish() {
        setWorking(false);
        if (null != call) {
            call.callBack(this);
        }
    }

    private void sendRequest() {
        try {
            // When offline no request is sent; the task gets a true result flag, the value every
            // failure path in this class sets, and finishes at once.
            if (NetUtil.isNetworkAvailable(CMainService.getInstance().appContext)) {
                CActionTable caTable = new CActionTable();
                // The request carries every action currently in the local table; on this path
                // finish is reached only later, from one of the receive methods.
                HttpSender.requestActionTable(this, caTable.getAllAction(), ActionListResult.class);
            } else {
                setTaskResultFlag(true);
                finish();
            }
        } catch (Exception e) {
            setTaskResultFlag(true);
            finish();
        }
    }

    /**
     * Overwrites the stored action's fields with the server's values, keeping the version as a
     * string. Icon and script URLs are replaced only when non-empty and not starting with "null/",
     * and get a leading slash if missing, e.g. "act/run.png" becomes "/act/run.png"; otherwise the
     * URL already on cad is kept.
     */
    private void copy(CActionData cad, ActionData ad) {
        cad.setmActionId(ad.getActionId());
        cad.setmName(ad.getName());
        cad.setmCode(ad.getCode());
        cad.setmCanEdit(ad.isCanEdit());
        cad.setmDefaultText(ad.getDefaultText());
        cad.setmSign(ad.getSign());
        cad.setFootCode(ad.getRecordTypeCode());
        cad.setmPrice(ad.getPrice());
        cad.setmVersion("" + ad.getAttrVersion());
        cad.setSupportMultiText(ad.isSupportMultiText());
        String downurl = ad.getIcon();
        if (!TextUtils.isEmpty(downurl) && !downurl.startsWith("null/")) {
            if (!downurl.startsWith("/")) {
                downurl = "/" + downurl;
            }
            cad.setIconDownUrl(downurl);
        }

        downurl = ad.getScript();
        if (!TextUtils.isEmpty(downurl) && !downurl.startsWith("null/")) {
            if (!downurl.startsWith("/")) {
                downurl = "/" + downurl;
            }
            cad.setScriptDownUrl(downurl);
        }
    }

    /**
     * Queues one icon download row for the action's code, saved under Config.SDImgPath with the
     * file name chosen by the caller; the same empty and "null/" filter as copy applies, so such
     * icons add no row.
     */
    private void addDownIcon(CDownImageAndScriptTable cDownISTable, ActionData data, String rFileName) {
        if (!TextUtils.isEmpty(data.getIcon()) && !data.getIcon().startsWith("null/")) {
            DownImageScriptData down = new DownImageScriptData();
            down.setCode(data.getCode());
            if (!data.getIcon().startsWith("/")) {
                down.setmDownLoadAddress("/" + data.getIcon());
            } else {
                down.setmDownLoadAddress(data.getIcon());
            }
            down.setmFileName(rFileName);
            down.setmSaveAddress(Config.SDImgPath);
            cDownISTable.insertDownIconData(down, 0);
        }
    }

    /**
     * Script counterpart of addDownIcon, saving under Config.SDScriptActPath and inserting through
     * insertDownScriptData.
     */
    private void addDownScript(CDownImageAndScriptTable cDownISTable, ActionData data, String rFileName) {
        if (!TextUtils.isEmpty(data.getScript()) && !data.getScript().startsWith("null/")) {
            DownImageScriptData down = new DownImageScriptData();
            down.setCode(data.getCode());
            if (!data.getScript().startsWith("/")) {
                down.setmDownLoadAddress("/" + data.getScript());
            } else {
                down.setmDownLoadAddress(data.getScript());
            }
            down.setmFileName(rFileName);
            down.setmSaveAddress(Config.SDScriptActPath);
            cDownISTable.insertDownScriptData(down, 0);
        }
    }

    public void receiveSuccessResult(BaseResult json) {
        try {
            if (json instanceof ActionListResult) {
                ActionListResult ar = (ActionListResult) json;
                List<ActionData> list_ActionData = ar.getActionList();
                CActionTable caTable = new CActionTable();
                CDownImageAndScriptTable cDownISTable = new CDownImageAndScriptTable();
                // Set whenever an icon or script is handed to the queueing methods; decides at the
                // end whether a download task is started and the download table backed up.
                boolean needDownRes = false;
                if (null != list_ActionData) {
                    for (ActionData data : list_ActionData) {
                        // The lookup by code decides between updating an existing row and
                        // inserting a new one.
                        CActionData cd = caTable.getOneActionDataByCode(data.getCode());

                        if (null != cd) {
                            // The file name is the text after the last slash, e.g.
                            // "act/icons/run.png" gives "run.png", and a value with no slash is
                            // used whole; only a name that differs from the stored icon leads to a
                            // download.
                            if (!TextUtils.isEmpty(data.getIcon())) {
                                String rFileName = data.getIcon();
                                int pos = rFileName.lastIndexOf("/");
                                if (pos >= 0) {
                                    rFileName = rFileName.substring(pos + 1);
                                }
                                if (!rFileName.equals(cd.getmIcon())) {
                                    needDownRes = true;
                                    addDownIcon(cDownISTable, data, rFileName);
                                }
                            }
                            if (!TextUtils.isEmpty(data.getScript())) {
                                String rFileName = data.getScript();
                                int pos = rFileName.lastIndexOf("/");
                                if (pos >= 0) {
                                    rFileName = rFileName.substring(pos + 1);
                                }
                                if (!rFileName.equals(cd.getmScript())) {
                                    needDownRes = true;
                                    addDownScript(cDownISTable, data, rFileName);
                                }
                            }
                            copy(cd, data);
                            caTable.updateActionByCode(cd);
                        } else {
                            // A new action has nothing stored to compare with, so every non-empty
                            // icon and script is queued.
                            if (!TextUtils.isEmpty(data.getIcon())) {
                                String rFileName = data.getIcon();
                                int pos = rFileName.lastIndexOf("/");
                                if (pos >= 0) {
                                    rFileName = rFileName.substring(pos + 1);
                                }
                                needDownRes = true;
                                addDownIcon(cDownISTable, data, rFileName);
                            }
                            if (!TextUtils.isEmpty(data.getScript())) {
                                String rFileName = data.getScript();
                                int pos = rFileName.lastIndexOf("/");
                                if (pos >= 0) {
                                    rFileName = rFileName.substring(pos + 1);
                                }
                                needDownRes = true;
                                addDownScript(cDownISTable, data, rFileName);
                            }
                            CActionData cd1 = new CActionData();
                            copy(cd1, data);
                            caTable.insertAction(cd1);
                        }
                    }
                    // The table is read back after all updates so that the backup file and the
                    // in-memory action dictionary both hold the merged result.
                    List<CActionData> list = caTable.getAllAction();
                    TableBakUtil<CActionData> bak = new TableBakUtil<CActionData>();
                    bak.saveTable(list, TableBakUtil.getTableFileName(SQLAction.TABLE_ACTION), false);

                    ResLoadUtil.getInstance().setActionDictionary(list);

                    if (needDownRes) {
                        // 需要下载ico或script，触发新任务
                        String key = "1008";
                        // Downloading is handed to a separate DownScriptImgWork task under key
                        // "1008", which reuses this task's callback.
                        Controller control = new DownScriptImgWork(call, key);
                        ResTaskManager.getInstance().addTask(key, control);

                        // The download table is backed up only when something was queued in this
                        // pass.
                        List<DownImageScriptData> list_DownImageScriptData = cDownISTable.getAllDownLoadIconData();
                        TableBakUtil<DownImageScriptData> bak2 = new TableBakUtil<DownImageScriptData>();
                        bak2.saveTable(list_DownImageScriptData, TableBakUtil.getTableFileName(SQLDownImageAndScript.TABLE_DOWN_IMAGE_SCRIPT), true);
                    }
                }
                // 记录最后的版本信息
                ResTaskManager.getInstance().setRmsSaveLastUpdateVersion(1);

            }
            // Also reached when the reply is not an ActionListResult, which then counts as success
            // with nothing changed.
            setTaskResultFlag(false);

        } catch (Exception e) {
            e.printStackTrace();
            setTaskResultFlag(true);
        } finally {
            // Runs after success and after any exception, so each reply ends in exactly one
            // finish.
            finish();
        }
    }

    /**
     * A failed reply, like a transport exception below, changes no tables and is recorded as
     * failure.
     */
    public void receiveFailResult(BaseResult json) {
        setTaskResultFlag(true);
        finish();
    }

    public void receiveException(Exception e) {
        setTaskResultFlag(true);
        finish();
    }

}
