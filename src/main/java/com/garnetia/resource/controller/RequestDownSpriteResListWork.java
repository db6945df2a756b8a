/*
 * Asks the server which sprite resources to fetch for figures whose version changed, then records
 * the answer in the local sprite download and download-version tables. workNow starts a thread
 * whose run checks the network and calls sendRequest; that method collects the changed figure
 * codes plus their known action and image versions, serializes them with Gson and hands them to
 * HttpSender with this object as listener. receiveSuccessResult deletes changed figures the reply
 * no longer mentions, upserts a version row and a download row for each returned image and action
 * resource, and backs up both tables. If downloads are pending it either starts a DownSpriteWork
 * task or records the total size for the app to announce first. finish clears the working flag and
 * invokes the callback, so each outcome sets the result flag before it.
 */
package com.garnetia.resource.controller;

import com.garnetia.helper.db.CDownSpriteTable;
import com.garnetia.helper.db.CDownSpriteVersionTable;
import com.garnetia.helper.db.CFigureTable;
import com.garnetia.helper.db.SQL;
import com.garnetia.helper.db.SQLDownSprite;
import com.garnetia.helper.interactive.CFigureData;
import com.garnetia.helper.interactive.DownSpriteData;
import com.garnetia.helper.interactive.DownSpriteVersionData;
import com.garnetia.httpx.HttpSender;
import com.garnetia.httpx.IHttpSendListener;
import com.garnetia.httpx.NetUtil;
import com.garnetia.resource.provider.TableBakUtil;
import com.garnetia.service.CMainService;
import com.garnetia.util.Config;
import com.garnetia.util.StrUtil;
import com.briterix.dtd.json.BaseResult;
import com.briterix.dtd.json.interaction.ActionResourceData;
import com.briterix.dtd.json.interaction.ActionResourceVersionData;
import com.briterix.dtd.json.interaction.FigureImageData;
import com.briterix.dtd.json.interaction.FigureResourceListParam;
import com.briterix.dtd.json.interaction.FigureResourceListResult;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RequestDownSpriteResListWork extends Controller implements IHttpSendListener {

    /**
     * Same key handling as RequestActionDataWork, at priority 8: a non-numeric key leaves only the
     * rms key unset.
     */
    public RequestDownSpriteResListWork(WorkCallBack callback, String controllerkey) {
        try {
            setControllerKey(controllerkey);
            setPriority(8);
            call = callback;
            setRmsKey(Integer.parseInt(controllerkey));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        // The network check runs on the worker thread; offline is recorded as failure and finishes
        // without a request.
        if (NetUtil.isNetworkAvailable(CMainService.getInstance().appContext)) {
            sendRequest();
        } else {
            setTaskResultFlag(true);
            finish();
        }
    }

    /**
     * At most one worker thread runs per working period, since the flag is cleared only by finish.
     */
    @Override
    public void workNow() {
        if (!isWorking()) {
            setWorking(true);
            setStartTime(System.currentTimeMillis());
            new Thread(this).start();
        }
    }

    /**
     * Clears the working flag before the callback, so the callback can restart this controller.
     */
    @Override
    protected void finish() {
        setWorking(false);
        if (null != call) {
            call.callBack(this);
        }
    }

    private void sendRequest() {
        // Opening the figure table is guarded separately, so a failure there finishes and returns
        // before anything else is tried.
        CFigureTable cfTable = null;
        try {
            cfTable = new CFigureTable();
        } catch (Exception e) {
            setTaskResultFlag(true);
            finish();
            return;
        }
        try {

            List<CFigureData> list_FigureData = cfTable.getVersionChange();
            // With no changed figure there is nothing to ask for, so the task finishes as
            // successful without contacting the server.
            if (null != list_FigureData && list_FigureData.size() > 0) {
                FigureResourceListParam para = new FigureResourceListParam();
                List<FigureImageData> mglist = new ArrayList<FigureImageData>();
                List<ActionResourceVersionData> aclist = new ArrayList<ActionResourceVersionData>();
                int i = 0;
                int figurecode;
                // Every changed figure's code goes into figureCodes, even one skipped below for
                // lacking download-version rows; e.g. for figures 3, 5 and 9 where only 5 has no
                // rows, all three codes are sent but only the rows of 3 and 9 fill the lists.
                int[] figureCodes = new int[list_FigureData.size()];
                CDownSpriteVersionTable cdownver = new CDownSpriteVersionTable();
                for (CFigureData cfd : list_FigureData) {
                    figurecode = cfd.getCode();
                    figureCodes[i++] = figurecode;
                    // 从下载版本表中获取信息
                    List<DownSpriteVersionData> downsv = cdownver.getSpriteDownByFigureCode(figurecode);
                    if (null == downsv || downsv.size() == 0) {
                        // 下载表中没有，直接跳过
                        continue;
                    }
                    for (DownSpriteVersionData dv : downsv) {
                        // Rows whose action code type is 0 become action resource entries carrying
                        // their action code; any other type becomes an image entry keyed only by
                        // figure code. Both take the last stored version, converted with
                        // StrUtil.toInt.
                        if (dv.getActioncodetype() == 0) {
                            // 组成动画列表
                            ActionResourceVersionData av = new ActionResourceVersionData();
                            av.setActionCode(dv.getActioncode());
                            av.setFigureCode(figurecode);
                            av.setResourceVersion(StrUtil.toInt(dv.getActionlastversion()));
                            aclist.add(av);
                        } else {
                            // 非动作类型，组成图片列表
                            FigureImageData fi = new FigureImageData();
                            fi.setFigureCode(figurecode);
                            fi.setVersion(StrUtil.toInt(dv.getActionlastversion()));
                            mglist.add(fi);
                        }
                    }
                }

                para.setFigureCodes(figureCodes);
                para.setActionResList(aclist);
                para.setImageDataList(mglist);
                Class<FigureResourceListResult> resultClass = FigureResourceListResult.class;
                Gson gson = new Gson();
                // The parameter object is serialized to JSON here and posted by HttpSender; the
                // reply comes back through the receive methods.
                String json = gson.toJson(para);
                HttpSender.getResourceList(this, resultClass, json);

            } else {
                setTaskResultFlag(false);
                finish();
            }
        } catch (Exception e) {
            setTaskResultFlag(true);
            finish();
        }
    }

    @Override
    public void receiveSuccessResult(BaseResult json) {
        try {
            if (json instanceof FigureResourceListResult) {
                FigureResourceListResult frlist = (FigureResourceListResult) json;
                List<FigureImageData> imgDataList = frlist.getImageResourceList();
                List<ActionResourceData> actDataList = frlist.getActionResourceList();
                CDownSpriteVersionTable cdownSpVtbl = new CDownSpriteVersionTable();
                CDownSpriteTable cdTable = new CDownSpriteTable();
                CFigureTable cfTable = new CFigureTable();
                // The changed figures are read again from the table rather than carried over from
                // sendRequest.
                List<CFigureData> fgList = cfTable.getVersionChange();
                boolean find = false;
                if (null != fgList) {
                    // A reply with neither list removes every changed figure from the figure
                    // table, the sprite download table and the download-version table.
                    if (null == actDataList && null == imgDataList) {
                        // 全没有
                        CDownSpriteTable cdst = new CDownSpriteTable();
                        CDownSpriteVersionTable cdvst = new CDownSpriteVersionTable();
                        for (CFigureData cfd : fgList) {
                            cfTable.deleteFigureByCode(cfd.getCode());
                            cdst.deleteSpriteByFigureCode(cfd.getCode());
                            cdvst.deleteSpriteDownByFigureCode(cfd.getCode());
                        }
                    } else {
                        Iterator<ActionResourceData> keyResult = null;
                        Iterator<FigureImageData> imgResult = null;
                        FigureImageData fid = null;
                        ActionResourceData ard = null;
                        // Otherwise a figure survives if its code appears in either list: the
                        // action list is scanned first, the image list only when no match was
                        // found there, and each scan stops at the first match. E.g. figure 12
                        // checked against actions for figures 7 and 12 matches on the second
                        // entry, and the images are not scanned.
                        for (CFigureData cfd : fgList) {
                            find = false;
                            // 客户端的面板在动画、图片列表找不到，说明已删除
                            if (null != actDataList) {
                                keyResult = actDataList.iterator();
                                while (keyResult.hasNext()) {
                                    ard = keyResult.next();
                                    if (ard.getFigureCode() == cfd.getCode()) {
                                        // 表示该面板找到了
                                        find = true;
                                    } else {
                                        find = false;
                                    }
                                    if (find) {
                                        break;
                                    }
                                }
                            }
                            if (!find && null != imgDataList) {
                                imgResult = imgDataList.iterator();
                                while (imgResult.hasNext()) {
                                    fid = imgResult.next();
                                    if (fid.getFigureCode() == cfd.getCode()) {
                                        find = true;
                                    } else {
                                        find = false;
                                    }
                                    if (find) {
                                        break;
                                    }
                                }
                            }
                            // A figure found in neither list is removed from the same three tables
                            // as in the empty-reply case.
                            if (!find) {
                                // 在当前更新的动画、图片列表都找不到！！删除相应的项
                                cfTable.deleteFigureByCode(cfd.getCode());
                                CDownSpriteTable cdst = new CDownSpriteTable();
                                cdst.deleteSpriteByFigureCode(cfd.getCode());
                                CDownSpriteVersionTable cdvst = new CDownSpriteVersionTable();
                                cdvst.deleteSpriteDownByFigureCode(cfd.getCode());
                            }
                        }
                    }
                }
                // The update passes below run whether or not any figure was read back, writing
                // rows for each returned resource.
                if (null != imgDataList) {
                    // 更新图片

                    // 本地版本表更新
                    for (FigureImageData fid : imgDataList) {
                        // Image resources are stored with action code -9999 in both the version
                        // table and the download table, which is how they are found again here; a
                        // missing version row is inserted, and an existing one gets the new
                        // version as a string.
                        DownSpriteVersionData dsvd = cdownSpVtbl.getSpriteDownByFigureCode(fid.getFigureCode(), -9999);
                        if (null == dsvd) {
                            dsvd = new DownSpriteVersionData();
                            dsvd.setFigurecode(fid.getFigureCode());
                            dsvd.setActionversion("" + fid.getVersion());
                            cdownSpVtbl.insertImageDataVersion(dsvd);
                        } else {
                            dsvd.setActionversion("" + fid.getVersion());
                            cdownSpVtbl.updateSpriteDownVersionByCode(dsvd);
                        }
                        // 下载表更新
                        DownSpriteData dsd = cdTable.getSpriteDownByFigureCode(fid.getFigureCode(), -9999);
                        // The download URL gets a leading slash if missing, and the file name is
                        // the last path segment; e.g. "sprite/12/face.png" gives
                        // "/sprite/12/face.png" and "face.png".
                        String downurl = fid.getImage();
                        if (!downurl.startsWith("/")) {
                            downurl = "/" + downurl;
                        }

                        String fileName = fid.getImage();
                        int pos = fileName.lastIndexOf("/");
                        if (pos >= 0) {
                            fileName = fileName.substring(pos + 1);
                        }

                        // Insert and update fill the same fields; the figure version is copied
                        // from the figure table only when the figure still exists, and is
                        // otherwise left as it was on dsd, so a row for a figure just deleted
                        // above still gets written.
                        if (null == dsd) {
                            dsd = new DownSpriteData();
                            dsd.setActionCode(-9999);
                            dsd.setFigureCode(fid.getFigureCode());
                            dsd.setActionVersion("" + fid.getVersion());
                            // 刷新面板版本
                            CFigureData fd = cfTable.getOneFigureByCode("" + fid.getFigureCode());
                            if (null != fd) {
                                dsd.setFigureVersion(fd.getVersion());
                            }
                            dsd.setmDownLoadAddress(downurl);
                            dsd.setmSaveAddress(Config.SDSpritePath);
                            dsd.setmFileName(fileName);
                            dsd.setFilesize((int) fid.getFileSize());
                            cdTable.insertSprite(dsd);
                        } else {
                            dsd.setActionVersion("" + fid.getVersion());
                            // 表中有，刷新面板版本
                            CFigureData fd = cfTable.getOneFigureByCode("" + fid.getFigureCode());
                            if (null != fd) {
                                dsd.setFigureVersion(fd.getVersion());
                            }
                            dsd.setmDownLoadAddress(downurl);
                            dsd.setmSaveAddress(Config.SDSpritePath);
                            dsd.setmFileName(fileName);
                            dsd.setFilesize((int) fid.getFileSize());
                            cdTable.updateSpriteByCode(dsd);
                        }
                    }
                }

                if (null != actDataList) {
                    // 更新动画
                    // 本地版本表更新
                    for (ActionResourceData ard : actDataList) {
                        // Action resources are keyed by figure code and action code together;
                        // otherwise this pass mirrors the image pass, with insertActionDataVersion
                        // also recording the action code.
                        DownSpriteVersionData dsvd = cdownSpVtbl.getSpriteDownByFigureCode(ard.getFigureCode(), ard.getActionCode());
                        if (null == dsvd) {
                            dsvd = new DownSpriteVersionData();
                            dsvd.setFigurecode(ard.getFigureCode());
                            dsvd.setActioncode(ard.getActionCode());
                            dsvd.setActionversion("" + ard.getResourceVersion());
                            cdownSpVtbl.insertActionDataVersion(dsvd);
                        } else {
                            dsvd.setActionversion("" + ard.getResourceVersion());
                            cdownSpVtbl.updateSpriteDownVersionByCode(dsvd);
                        }
                        // 下载表更新
                        DownSpriteData dsd = cdTable.getSpriteDownByFigureCode(ard.getFigureCode(), ard.getActionCode());
                        String downurl = ard.getResourcePath();
                        if (!downurl.startsWith("/")) {
                            downurl = "/" + downurl;
                        }
                        String fileName = ard.getResourcePath();
                        int pos = fileName.lastIndexOf("/");
                        if (pos >= 0) {
                            fileName = fileName.substring(pos + 1);
                        }
                        if (null == dsd) {
                            dsd = new DownSpriteData();
                            dsd.setActionCode(ard.getActionCode());
                            dsd.setFigureCode(ard.getFigureCode());
                            dsd.setActionVersion("" + ard.getResourceVersion());
                            // 刷新面板版本
                            CFigureData fd = cfTable.getOneFigureByCode("" + ard.getFigureCode());
                            if (null != fd) {
                                dsd.setFigureVersion(fd.getVersion());
                            }
                            dsd.setmDownLoadAddress(downurl);
                            dsd.setmSaveAddress(Config.SDSpritePath);
                            dsd.setmFileName(fileName);
                            dsd.setFilesize((int) ard.getFileSize());
                            cdTable.insertSprite(dsd);
                        } else {
                            dsd.setActionVersion("" + ard.getResourceVersion());
                            // 表中有，刷新面板版本
                            CFigureData fd = cfTable.getOneFigureByCode("" + ard.getFigureCode());
                            if (null != fd) {
                                dsd.setFigureVersion(fd.getVersion());
                            }
                            dsd.setmDownLoadAddress(downurl);
                            dsd.setmSaveAddress(Config.SDSpritePath);
                            dsd.setmFileName(fileName);
                            dsd.setFilesize((int) ard.getFileSize());
                            cdTable.updateSpriteByCode(dsd);

                        }
                    }
                }

                // 备份下载表和下载版本表
                TableBakUtil<DownSpriteData> bak = new TableBakUtil<DownSpriteData>();
                // Both tables are backed up only after all deletions and updates, so the backup
                // files match the database.
                ArrayList<DownSpriteData> lst = cdTable.getAllSprite();
                bak.saveTable(lst, TableBakUtil.getTableFileName(SQLDownSprite.TABLE_DOWN_SPRITE), true);

                TableBakUtil<DownSpriteVersionData> bak2 = new TableBakUtil<DownSpriteVersionData>();
                bak2.saveTable(cdownSpVtbl.getAllSpriteDown(), TableBakUtil.getTableFileName(SQL.TABLE_SPRITE_DOWN_VERSION), false);
                // 通知资源下载
                if (cdTable.countRecord() != 0) {
                    int fs = cdTable.SumFileSize();
                    ResTaskManager.getInstance().setReceivedSingleFileSize(0);
                    // The limit is 500 * 1024 = 512000: a total of 300000 starts a DownSpriteWork
                    // task under key "1007" at once with no notice, while 800000 sets the notice
                    // flag and only records the size for the app.
                    if (fs <= 500 * 1024) {
                        ResTaskManager.getInstance().setNeedNoticeBeforeDownFile(false);
                        // 文件总大小不超过500K，直接触发下载任务
                        String key = "1007";
                        Controller control = new DownSpriteWork(call, key);
                        ResTaskManager.getInstance().addTask(key, control);
                    } else {
                        ResTaskManager.getInstance().setNeedNoticeBeforeDownFile(true);
                        // 通知app需要下载多少资源
                        if (!ResTaskManager.getInstance().getRms().getBoolean(101)) {
                            ResTaskManager.getInstance().getRms().add(101, true);
                            ResTaskManager.getInstance().saveDownFileSize(0, fs);
                        } else {
                            // 有已记录的下载量时，累加重算下载量
                            int sz = ResTaskManager.getInstance().getRms().getInt(103);
                            if (sz > 0) {
                                ResTaskManager.getInstance().saveDownFileSize(sz, fs + sz);
                            } else {
                                ResTaskManager.getInstance().saveDownFileSize(0, fs);
                            }
                        }
                    }
                }
                // Success is recorded only inside the FigureResourceListResult branch; another
                // reply type leaves the result flag unchanged but still reaches finish.
                setTaskResultFlag(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            setTaskResultFlag(true);
        } finally {
            // Finishing in finally means finish runs once per reply, also after an exception.
            finish();
        }
    }

    /**
     * A failed reply or a transport exception changes no tables and is recorded as failure.
     */
    @Override
    public void receiveFailResult(BaseResult json) {
        setTaskResultFlag(true);
        finish();
    }

    @Override
    public void receiveException(Exception e) {
        setTaskResultFlag(true);
        finish();
    }
}
