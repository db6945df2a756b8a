/*
 * Schedules background resource work: table version checks, figure, action and foot data requests,
 * sprite and image downloads, and word downloads. Each job is a Controller keyed by a numeric
 * string, and its pending flag is stored in CTableRms under the same integer key (1001 to 1011).
 * checkTask reads those flags and creates or restarts the matching controllers. When nothing is
 * running, it inspects the local tables to decide which flag to raise next. Controllers report
 * back through callBack, which keeps or clears their flag according to the result and starts the
 * highest-priority waiting task. taskList and taskMap hold the same controllers, the map indexed
 * by key.
 */
package com.garnetia.resource.controller;

import android.text.TextUtils;

import com.garnetia.helper.db.CActionTable;
import com.garnetia.helper.db.CDownImageAndScriptTable;
import com.garnetia.helper.db.CDownSpriteTable;
import com.garnetia.helper.db.CFigureTable;
import com.garnetia.helper.db.CFootTable;
import com.garnetia.helper.db.CGoodWordTable;
import com.garnetia.helper.interactive.CFigureData;
import com.garnetia.helper.interactive.RmsItemString;
import com.garnetia.helper.rms.CTableRms;
import com.garnetia.resource.provider.ResLoadUtil;
import com.garnetia.resource.provider.TableBakUtil;
import com.garnetia.util.Config;
import com.garnetia.util.MyUtil;
import com.garnetia.util.SortList;
import com.garnetia.util.StrUtil;
import com.garnetia.util.Trace;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ResTaskManager implements WorkCallBack {
    boolean needNoticeBeforeDownFile;

    boolean downFileStart;

    private int downFileTotalSize;// 下载文件总大小

    private int downFileCurSize;// 已经下载的文件大小

    /**
     * Per-file progress counter; every reset path in this class sets it back to 0.
     */
    private int receivedSingleFileSize;

    public int getReceivedSingleFileSize() {
        return receivedSingleFileSize;
    }

    public void setReceivedSingleFileSize(int receivedSingleFileSize) {
        this.receivedSingleFileSize = receivedSingleFileSize;
    }

    public boolean isDownFileStart() {
        return downFileStart;
    }

    public void setDownFileStart(boolean downFileStart) {
        this.downFileStart = downFileStart;
    }

    public boolean isNeedNoticeBeforeDownFile() {
        return needNoticeBeforeDownFile;
    }

    public void setNeedNoticeBeforeDownFile(boolean needNoticeBeforeDownFile) {
        this.needNoticeBeforeDownFile = needNoticeBeforeDownFile;
    }

    public int getDownFileTotalSize() {
        return downFileTotalSize;
    }

    public void setDownFileTotalSize(int downFileTotalSize) {
        this.downFileTotalSize = downFileTotalSize;
    }

    public int getDownFileCurSize() {
        return downFileCurSize;
    }

    public void setDownFileCurSize(int downFileCurSize) {
        this.downFileCurSize = downFileCurSize;
    }

    /**
     * Restores download progress from the persisted sizes (103 finished, 102 total), marks a
     * noticed download as started and restarts the per-file counter at 0.
     */
    public void resetDownSpriteParams() {
        setDownFileStart(true);
        setNeedNoticeBeforeDownFile(true);
        setDownFileCurSize(getRms().getInt(103));
        setDownFileTotalSize(getRms().getInt(102));
        setReceivedSingleFileSize(0);
    }

    private static ResTaskManager instance;

    /**
     * Created lazily. A fresh instance starts with isReadBackFile true, so its first checkTask
     * looks for backup files; this includes an instance built after onDestroy cleared the old one.
     */
    public static ResTaskManager getInstance() {
        if (instance == null) {
            instance = new ResTaskManager();
            instance.setReadBackFile(true);
        }
        return instance;
    }

    /**
     * Persistent key-value store shared with the controllers through getRms. Its integer keys
     * serve both as task flags (1001 to 1011) and as state, such as versions (801 to 803) and
     * download sizes and flags (101 to 104).
     */
    private CTableRms rms = new CTableRms();

    public boolean isReadBackFile() {
        return isReadBackFile;
    }

    public void setReadBackFile(boolean isReadBackFile) {
        this.isReadBackFile = isReadBackFile;
    }

    /**
     * True until the first checkTask of this instance has looked for backup files.
     */
    boolean isReadBackFile;

    /**
     * Replaces the store with a new CTableRms and blanks 802, the applied versions, so later
     * version comparisons treat every part as not yet applied.
     */
    public void resetDataBase() {
        if (rms != null) {
            rms.close();
        }
        rms = new CTableRms();
        rms.add(802, "");
    }

    public CTableRms getRms() {
        return rms;
    }

    /**
     * Clears the persisted download notice state (flags 101 and 104 off, sizes 102 and 103 set to
     * zero) and its in-memory mirror. hasDownSpriteTask calls it whenever the sprite table is
     * empty.
     */
    public void closeNoticeDownSpriteRes() {
        try {
            rms.add(101, false);
            rms.add(104, false);
            rms.add(102, 0);
            rms.add(103, 0);

            setNeedNoticeBeforeDownFile(false);
            setDownFileStart(false);
            setDownFileCurSize(0);
            setDownFileTotalSize(0);
            setReceivedSingleFileSize(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Waiting and running controllers. runNextTask starts the head after sorting by priority;
     * startTask moves a restarted controller to the head.
     */
    private List<Controller> taskList = new ArrayList<Controller>();

    /**
     * Same controllers indexed by key. A key present here means a controller already exists, so
     * checkTask restarts it instead of building another.
     */
    private HashMap<String, Controller> taskMap = new HashMap<String, Controller>();

    /**
     * Stops at the first working controller; an empty list gives false.
     */
    private boolean hasRunningTask() {
        boolean has = false;
        if (taskList != null && taskList.size() > 0) {
            for (Controller c : taskList) {
                has = c.isWorking();
                if (has) {
                    Trace.d("work", "runnig task's key:=" + c.getControllerKey());
                    break;
                }
            }
        }
        return has;
    }

    /**
     * Drops controllers that have been working for more than 15 * 60 * 1000 = 900000 ms (15
     * minutes). Each one is marked idle and removed from both collections, using the iterator so
     * the loop survives the removal. Their rms flags stay set, so a later checkTask builds fresh
     * controllers for them.
     */
    private void removeTimeOutTask() {
        try {
            if (taskList != null && taskList.size() > 0) {
                Iterator<Controller> it = taskList.iterator();
                while (it.hasNext()) {
                    Controller c = it.next();
                    if (c.isWorking() && c.getWorkTime() > 15 * 60 * 1000) {
                        c.setWorking(false);
                        taskMap.remove(c.getControllerKey());
                        it.remove();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs one scheduling pass and returns true while work is running or has just been flagged. It
     * handles busy or timed-out tasks first, then reads backups once, then the version and data
     * jobs, and then the resource-list, download and word jobs once those are idle. If everything
     * is still idle, it inspects the tables to raise the next flag. A flag raised in that last
     * stage starts its controller on the next call, not this one.
     */
    public boolean checkTask() {
        boolean isbusying = false;
        isbusying = hasRunningTask();
        // Timed-out tasks are purged first. If a task is still working, the pass ends here.
        // Otherwise the highest-priority waiting task is started, and the pass ends if one is now
        // running.
        if (isbusying) {
            removeTimeOutTask();
            isbusying = hasRunningTask();
            if (isbusying) {
                Trace.i("work", "checkTask is busying:" + isbusying);
                return true;
            } else {
                runNextTask();
            }
            isbusying = hasRunningTask();
            if (isbusying) {
                Trace.i("work", "checkTask is busying:" + isbusying);
                return true;
            }
        }

        // 更新故事时间戳前,先要读一次备份表：本进程第一次检查时(数据库没有刚升级过)，空的新库从备份文件恢复
        if (isReadBackFile) {
            isReadBackFile = false;
            // A null or empty listing, or a figure table that already has rows, skips the restore.
            // Otherwise the file names are stored comma-joined under key 100 and flag 1002 is
            // raised.
            String[] files = MyUtil.getCacheFolder(Config.SDBackTxtPath).list();
            if (files != null && files.length > 0 && new CFigureTable().countRecord() == 0) {
                rms.add(100, TextUtils.join(",", files));
                rms.add(1002, true);
            }
        }
        // A pending version check (1001) takes precedence, so the figure, action and foot requests
        // (1003 to 1005) wait until it has been cleared. The backup restore (1002) comes before it
        // and queues 1001 when it ends.
        if (rms.getBoolean(1002)) {
            // Same pattern in every block below. A controller already registered under the key is
            // restarted through startTask; otherwise a new one is built, and addTask registers it
            // and may start it at once.
            String key = "1002";
            if (taskMap.containsKey(key)) {
                startTask(taskMap.get(key));
            } else {
                addTask(key, new ReadBackFileWork(this, key));
            }
        } else if (rms.getBoolean(1001)) {
            String key = "1001";
            if (taskMap.containsKey(key)) {
                Controller c = taskMap.get(key);
                startTask(c);

            } else {
                Controller control = new TableVersionWork(this, key);
                addTask(key, control);
            }
        } else {
            // These are three independent ifs, so all three data requests can be queued in one
            // pass; runNextTask's priority sort then orders them.
            if (rms.getBoolean(1003)) {
                String key = "1003";
                if (taskMap.containsKey(key)) {
                    Controller c = taskMap.get(key);
                    startTask(c);
                } else {
                    Controller control = new RequestFigureDataWork(this, key);
                    addTask(key, control);
                }
            }
            if (rms.getBoolean(1004)) {
                String key = "1004";
                if (taskMap.containsKey(key)) {
                    Controller c = taskMap.get(key);
                    startTask(c);
                } else {
                    Controller control = new RequestActionDataWork(this, key);
                    addTask(key, control);
                }
            }
            if (rms.getBoolean(1005)) {
                String key = "1005";
                if (taskMap.containsKey(key)) {
                    Controller c = taskMap.get(key);
                    startTask(c);
                } else {
                    Controller control = new RequestFootDataWork(this, key);
                    addTask(key, control);
                }
            }
        }

        // Resource-list, download and word jobs start only after every version and data job has
        // finished.
        isbusying = hasRunningTask();
        if (isbusying) {
            //队列正忙，等待表结构更新队列依次完成
        } else {
            // Flag 1006 excludes the download and word jobs for this pass. Without it, 1007 to
            // 1011 can all be queued together.
            if (rms.getBoolean(1006)) {
                String key = "1006";
                if (taskMap.containsKey(key)) {
                    Controller c = taskMap.get(key);
                    startTask(c);
                } else {
                    Controller control = new RequestDownSpriteResListWork(
                            this, key);
                    addTask(key, control);
                }
            } else {
                if (rms.getBoolean(1007)) {
                    String key = "1007";
                    if (taskMap.containsKey(key)) {
                        Controller c = taskMap.get(key);
                        startTask(c);
                    } else {
                        Controller control = new DownSpriteWork(this, key);
                        addTask(key, control);
                    }
                }
                if (rms.getBoolean(1008)) {
                    String key = "1008";
                    if (taskMap.containsKey(key)) {
                        Controller c = taskMap.get(key);
                        startTask(c);
                    } else {
                        Controller control = new DownScriptImgWork(this, key);
                        addTask(key, control);
                    }
                }

                if (rms.getBoolean(1009)) {
                    String key = "1009";
                    if (taskMap.containsKey(key)) {
                        Controller c = taskMap.get(key);
                        startTask(c);
                    } else {
                        Controller control = new DownGoodMorningWordWork(this, key);
                        addTask(key, control);
                    }
                }
                if (rms.getBoolean(1010)) {
                    String key = "1010";
                    if (taskMap.containsKey(key)) {
                        Controller c = taskMap.get(key);
                        startTask(c);
                    } else {
                        Controller control = new DownGoodNightWordWork(this, key);
                        addTask(key, control);
                    }
                }

                if (rms.getBoolean(1011)) {
                    String key = "1011";
                    if (taskMap.containsKey(key)) {
                        Controller c = taskMap.get(key);
                        startTask(c);
                    } else {
                        Controller control = new DownHeartWordWork(this, key);
                        addTask(key, control);
                    }
                }
            }
        }
        // With nothing running, at most one follow-up is chosen, in this order. A check runs only
        // when every earlier one returned false, and several of them write rms themselves:
        // hasDownSpriteTask clears notice state, hasEmptyTable raises 1003 to 1005, and the word
        // checks reset 814 to 816.
        if (hasRunningTask()) {
            isbusying = true;
            //队列正忙，等待模型更新队列依次完成
        } else {
            if (hasUpdateTableVersionTask()) {
                isbusying = true;
                setTaskFlag(1001, true);
            } else if (hasNeedDownSpriteRes()) {
                isbusying = true;
                setTaskFlag(1006, true);
            } else if (hasDownSpriteTask()) {
                CDownSpriteTable cdTable = new CDownSpriteTable();
                int sz = cdTable.SumFileSize();

                // 超过该大小时先通知用户，不直接下载
                if (sz <= 512000) {
                    isbusying = true;
                    setTaskFlag(1007, true);
                    setNeedNoticeBeforeDownFile(false);
                } else {
                    setNeedNoticeBeforeDownFile(true);
                    // On the first notice (101 unset), progress is 0 of sz. A repeat keeps earlier
                    // progress: with 103 = 200000 and sz = 600000, it saves 200000 of 800000.
                    if (!getInstance().getRms().getBoolean(101)) {
                        getInstance().getRms().add(101, true);
                        saveDownFileSize(0, sz);
                    } else {
                        int val = getInstance().getRms().getInt(103);
                        if (val > 0) {
                            saveDownFileSize(val, val + sz);
                        } else {
                            saveDownFileSize(0, sz);
                        }

                    }
                    setReceivedSingleFileSize(0);
                }
            } else if (hasDownImageAndScriptTask()) {
                isbusying = true;
                setTaskFlag(1008, true);
            } else if (hasEmptyTable()) {
                isbusying = true;
            } else if (hasDownGoodMorningWord()) {
                isbusying = true;
                setTaskFlag(1009, true);
            } else if (hasDownHeartWord()) {
                isbusying = true;
                setTaskFlag(1011, true);
            } else if (hasDownGoodNightWord()) {
                isbusying = true;
                setTaskFlag(1010, true);
            } else {
                // When every check is false, the dictionary is initialised, and the pass reports
                // idle unless a task is running by the final check.
                ResLoadUtil.getInstance().initDictionary();
            }
        }
        if (hasRunningTask()) {
            isbusying = true;
        }

        Trace.i("work", "checkTask is busying:" + isbusying);
        return isbusying;
    }

    /**
     * Persists download progress and mirrors it in the fields: 102 holds the total, 103 the
     * finished amount.
     */
    public void saveDownFileSize(int finishedsize, int totalsize) {
        getInstance().getRms().add(102, totalsize);
        getInstance().getRms().add(103,
                finishedsize);
        setDownFileCurSize(finishedsize);
        setDownFileTotalSize(totalsize);
    }

    /**
     * Moves an idle controller to the head of the list and starts it. A controller that is already
     * working is left where it is.
     */
    private void startTask(Controller control) {
        if (control != null && !control.isWorking()) {
            taskList.remove(control);
            taskList.add(0, control);
            control.workNow();
            Trace.i("work", "startTask worknow..");
        }
    }

    /**
     * Keys are stored as strings, so the int is converted before the lookup.
     */
    public boolean existsTask(int key) {
        return (taskMap == null) ? false : taskMap.containsKey("" + key);
    }

    /**
     * Only raises the flag; the controller itself is built by the next checkTask.
     */
    public void addTask(int key) {
        rms.add(key, true);
    }

    /**
     * A non-numeric key is logged and ignored.
     */
    public void addTask(String key) {
        try {
            int ikey = Integer.parseInt(key);
            rms.add(ikey, true);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers a controller only if its key is new; for a duplicate key the given controller is
     * discarded, but the start logic still runs. A lone task starts immediately; with more tasks,
     * the highest-priority one starts only if none is working. A non-numeric key throws after the
     * controller is already listed, and the exception is only logged.
     */
    public void addTask(String key, Controller control) {
        try {
            Trace.i("work", "addTask key:" + key);

            if (!taskMap.containsKey(key)) {
                Trace.i("work", "addTask a new task.");
                taskList.add(control);
                taskMap.put(key, control);

                int ikey = Integer.parseInt(key);
                rms.add(ikey, true);
            }

            if (taskList.size() == 1) {
                taskList.get(0).workNow();
                Trace.i("work", "start the task.");
            } else if (taskList.size() > 1) {
                if (!hasRunningTask()) {
                    runNextTask();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Heart words (category 2): true when fewer than 3 records share the lowest number, e.g. 2
     * such records. An empty category resets key 816 to 0 and also returns true.
     */
    private boolean hasDownHeartWord() {
        boolean rel = false;
        CGoodWordTable cdst = new CGoodWordTable();
        int count1 = cdst.countRecord(2);
        if (count1 > 0) {
            int count = cdst.countRecordByMinNum(2);
            cdst.getMinNum(2);
            if (count < 3) {
                rel = true;
            }
        } else {
            int key = 816;
            CTableRms rms = getInstance().getRms();
            rms.add(key, 0);
            rel = true;
        }
        return rel;
    }

    /**
     * Morning words (category 0): same rule, resetting key 814 when empty.
     */
    private boolean hasDownGoodMorningWord() {
        boolean rel = false;
        CGoodWordTable cdst = new CGoodWordTable();
        int count1 = cdst.countRecord(0);
        if (count1 > 0) {
            int count = cdst.countRecordByMinNum(0);
            cdst.getMinNum(0);
            if (count < 3) {
                rel = true;
            }
        } else {
            int key = 814;
            CTableRms rms = getInstance().getRms();
            rms.add(key, 0);
            rel = true;
        }
        return rel;
    }

    /**
     * Same rule for category 1, resetting key 815 when empty.
     */
    private boolean hasDownGoodNightWord() {
        boolean rel = false;
        CGoodWordTable cdst = new CGoodWordTable();
        int count1 = cdst.countRecord(1);
        if (count1 > 0) {
            int count = cdst.countRecordByMinNum(1);
            cdst.getMinNum(1);
            if (count < 3) {
                rel = true;
            }
        } else {
            int key = 815;
            CTableRms rms = getInstance().getRms();
            rms.add(key, 0);
            rel = true;
        }
        return rel;
    }

    /**
     * True while any image and script download rows remain.
     */
    private boolean hasDownImageAndScriptTask() {
        CDownImageAndScriptTable cdst = new CDownImageAndScriptTable();
        return cdst.countRecord() > 0 ? true : false;
    }

    /**
     * When the sprite table is empty, it also clears the download notice state, so progress from a
     * finished download does not carry over.
     */
    private boolean hasDownSpriteTask() {
        CDownSpriteTable cdst = new CDownSpriteTable();
        boolean rel = cdst.countRecord() > 0 ? true : false;
        if (!rel) {
            closeNoticeDownSpriteRes();
        }
        return rel;
    }

    /**
     * True when the figure table reports version changes, unless a download notice is already
     * pending (101).
     */
    private boolean hasNeedDownSpriteRes() {
        boolean rel = false;
        CFigureTable cfTable = new CFigureTable();
        List<CFigureData> diflist = cfTable.getVersionChange();
        if (diflist != null && diflist.size() > 0) {
            rel = true;
            if (rms.getBoolean(101)) {
                rel = false;
            }
        }
        return rel;
    }

    /**
     * 是否有版本更新任务
     */
    private boolean hasUpdateTableVersionTask() {
        // Returns true when a version request is needed. It returns false while key 801 records a
        // request made less than 15 minutes ago and the current versions (803) match the applied
        // ones (802); a part that differs queues its data request again.
        String ver = rms.getString(803);

        Trace.d("work", "hasUpdateTableVersionTask = " + ver);
        
        String data = rms.getString(801);
        if (!TextUtils.isEmpty(data)) {
            // Key 801 must hold "true:<millis>" in exactly two parts; anything else, or a first
            // part other than "true", makes the method return true.
            String[] tp = data.split(":");
            if (tp != null && tp.length == 2) {
                boolean sendok = "true".equals(tp[0]);
                if (sendok) {
                    long time = StrUtil.toLong(tp[1]);
                    long dfx = System.currentTimeMillis() - time;

                    Trace.i("work", "hasUpdateTableVersionTask time = " + time
                            + ",dfx=" + dfx + ",ms = " + (dfx / (1000 * 60)));

                    // dfx > 0 also rejects a timestamp in the future. Inside the window, equal
                    // current and applied strings mean no request is needed.
                    if (dfx > 0 && dfx < (15 * 60 * 1000)) {
                        String lastver = rms
                                .getString(802);
                        if (ver.equals(lastver)) {
                            return false;
                        } else if (!TextUtils.isEmpty(lastver)) {
                            // Example: 803 "5,4,2" against 802 "5,3,2" differs only at index 1, so
                            // flag 1004 is raised and false is returned. A part count other than 3
                            // returns true.
                            String[] tpcv = ver.split(",");
                            String[] tplv = lastver.split(",");
                            if (tpcv.length == tplv.length
                                    && tpcv.length == 3) {
                                boolean rel = true;
                                for (int i = 0; i < 3; i++) {
                                    if (!tplv[i].equals(tpcv[i])) {
                                        rel = false;
                                        if (i == 0) {
                                            addTask(1003);
                                        } else if (i == 1) {
                                            addTask(1004);
                                        } else if (i == 2) {
                                            addTask(1005);
                                        }
                                    }
                                }
                                return rel;
                            } else {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * 检查人物、动作、足迹表是否为空，为空时加入对应的数据请求任务
     */
    private boolean hasEmptyTable() {
        boolean ok = false;
        CFigureTable cft = new CFigureTable();
        if (cft.countRecord() == 0) {

            // When current versions are known, clearing 801 and 802 makes
            // hasUpdateTableVersionTask ask for versions again and marks every part unapplied. The
            // figure request is flagged only in that case, though an empty figure table alone
            // makes the result true.
            if (!TextUtils.isEmpty(rms
                    .getString(803))) {
                rms.add(801, "");
                rms.add(802, "");
                addTask(1003);
            }
            ok = true;
        }
        CActionTable cat = new CActionTable();
        if (cat.countRecord() == 0) {
            ok = true;
            addTask(1004);
        }
        CFootTable cfft = new CFootTable();
        if (cfft.countRecord() == 0) {
            ok = true;
            addTask(1005);
        }

        return ok;
    }

    /**
     * Marks part m (0 figure, 1 action, 2 foot) as applied by copying it from 803 into 802,
     * keeping the other parts of 802, then writes 802 to its backup file. An out-of-range m, an
     * empty 803 or an 803 without exactly three parts does nothing.
     */
    public void setRmsSaveLastUpdateVersion(int m) {
        if (m >= 0 && m < 3) {
            String curver = rms.getString(803);
            if (!TextUtils.isEmpty(curver)) {
                String[] tp = curver.split(",");
                if (tp.length == 3) {
                    String value = tp[m];
                    String ver = rms
                            .getString(802);
                    String s = "";
                    if (!TextUtils.isEmpty(ver)) {
                        tp = ver.split(",");

                        // Missing parts become a single space so the string keeps three entries.
                        // Example: 803 "7,3,2", 802 "5,3" and m = 0 build "7,3, ,", which is
                        // stored as "7,3, " once the trailing comma is cut.
                        for (int i = 0; i < 3; i++) {
                            if (i == m) {
                                s += value;
                            } else {
                                if (i < tp.length) {
                                    s += tp[i];
                                } else {
                                    s += " ";
                                }
                            }
                            s += ",";
                        }
                    } else {
                        for (int i = 0; i < 3; i++) {
                            if (i == m) {
                                s += value;
                            } else {
                                s += " ";
                            }
                            s += ",";
                        }
                    }
                    // A leading comma appears only when the first part written is empty; the space
                    // gives it a placeholder entry like the others.
                    if (s.startsWith(",")) {
                        s = " " + s;
                    }
                    if (s.endsWith(",")) {
                        s = s.substring(0, s.length() - 1);
                    }
                    int rmskey = 802;
                    rms.add(rmskey, s);
                    TableBakUtil<RmsItemString> bak = new TableBakUtil<RmsItemString>();
                    RmsItemString rmsitem = new RmsItemString();
                    String fileName = TableBakUtil.getRmsFileName("" + rmskey);
                    rmsitem.setKey(rmskey);
                    rmsitem.setValue(rms.getString(rmskey));

                    ArrayList<RmsItemString> rmslist = new ArrayList<RmsItemString>();
                    rmslist.add(rmsitem);
                    bak.saveTable(rmslist, fileName, false);
                }
            }

        }
    }

    private void setTaskFlag(int key, boolean data) {
        rms.add(key, data);
    }

    /**
     * Synchronized, like callBack. Sorts the whole list by getPriority, highest first, and starts
     * the head; it does nothing while any controller is working.
     */
    private synchronized void runNextTask() {
        try {
            if (taskList != null && taskList.size() > 0 && !hasRunningTask()) {
                SortList<Controller> sort = new SortList<Controller>();
                sort.Sort(taskList,
                        "getPriority", SortList.Type.desc);
                for (Controller c : taskList) {
                    Trace.i("work",
                            c.getPriority() + ","
                                    + "key " + c.getControllerKey());
                }

                Trace.i("work", "runNextTask key:"
                        + taskList.get(0).getControllerKey());
                taskList.get(0).workNow();
            } else {
                Trace.i("work",
                        "runNextTask wait,size=" + taskList.size());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called by a finished controller. Its rms flag is overwritten with its result flag: false
     * clears the pending task, while true leaves it set so a later checkTask builds it again. The
     * next waiting task is then started.
     */
    @Override
    public synchronized void callBack(Controller controller) {
        Trace.i("work", "taskEnd key:" + controller.getControllerKey()
                + ",endFlag:" + controller.isTaskResultFlag());
        taskList.remove(controller);
        taskMap.remove(controller.getControllerKey());

        Trace.i("work", "rmsKey:" + controller.getRmsKey());
        rms
                .add(controller.getRmsKey(), controller.isTaskResultFlag());

        runNextTask();
    }

    /**
     * Closes the store, stops every listed controller and drops the singleton, so the next
     * getInstance builds a fresh manager.
     */
    public void onDestroy() {
        if (rms != null) {
            rms.close();
        }
        rms = null;
        if (taskMap != null) {
            taskMap.clear();
            taskMap = null;
        }
        if (taskList != null) {
            for (Controller c : taskList) {
                c.stop();
            }
            taskList.clear();
            taskList = null;
        }
        instance = null;
    }
}
