/*
 * Fetches the wait_welcome background image when the server reports a newer one and caches it on
 * the SD card. load reads the last stored timestamp and posts it with the screen resolution
 * through a DownloadIndexImg job on a fresh AsyncQueue. asyncJobForResult receives the parsed
 * result, and createImg starts a DownFileTask for the image URL. onDownFile writes the bytes and
 * only then stores the new timestamp in RMS record 8000, so a failed or skipped write keeps the
 * old value and the next check asks again.
 */
package com.garnetia.http;

import android.graphics.Bitmap;

import com.garnetia.asyncjob.AsyncQueue;
import com.garnetia.asyncjob.BaseJob;
import com.garnetia.asyncjob.JobCallback;
import com.garnetia.helper.rms.RMS;
import com.garnetia.httpx.DownFileTask;
import com.garnetia.httpx.IDownFileListener;
import com.garnetia.service.CMainService;
import com.garnetia.util.Config;
import com.garnetia.util.MyUtil;
import com.garnetia.util.Trace;
import com.briterix.dtd.json.resource.OperatePendingImageResult;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

public class SaveImg implements JobCallback, IDownFileListener {
    /**
     * Lazily created by getSaveImg; startDownLoadImg works on this instance.
     */
    private static SaveImg saveImg = null;
    private DownloadIndexImg dii = null; //定义创建异步请求的全局变量
    private AsyncQueue asy = null; // 定义存放异步请求的全局变量
    private HashMap<String, String> map_Record = null; // 定义保存参数的全局变量
    private RMS rms;
    private final String URL = "/fums/api/opi/img";// 待位图图片接口
    /**
     * Starts as the value read in load; createImg replaces it with the server's update time, and
     * it reaches RMS only after the image is written.
     */
    private long lastCheckTime = 0l;// 时间记录
    private boolean update = false;// 更新标识
    private Bitmap[] img = null;
    DownFileTask checkthread=null;//图片下载对象
    private int Count = 0;

    private static final int UPDATE_COUNT = 2;

    public SaveImg() {

    }

    private void load() {
        // 拿到存储的时间
        if (rms == null) {
            rms = new RMS(CMainService.getInstance().appContext,
                    "FLYSPRITE@LASTCHECKTIMELEN");
        }
        // Record 8000 holds the last saved timestamp; on first run the default 0 is sent as
        // updateTime 0.
        lastCheckTime = rms.getLongofRMS(8000, 0l);
        Trace.i("http", "lastCheckTime = " + lastCheckTime);
        rms.closeRMS();
        rms = null;
        // 拿到请求对象
        asy = new AsyncQueue();// 创建异步请求队列
        // Needed again on later calls because asyncJobForResult clears the map and nulls this
        // field.
        if (map_Record == null) {
            map_Record = new HashMap<String, String>();
        }
        map_Record.put("typeName", "wait_welcome");
        // Sent as width*height, for example 1080*1920.
        String resolution = CMainService.getInstance().mAllSW + "*"
                + CMainService.getInstance().mAllSH;
        map_Record.put("resolution", resolution);
        map_Record.put("updateTime", "" + lastCheckTime);
        Trace.i("http", "typeName:wait_welcome");
        Trace.i("http", "resolution:" + resolution);
        Trace.i("http", "updateTime:" + lastCheckTime);
        // The job is built once and reused; setParams points it at the current map, since an
        // earlier callback may have replaced the map it was built with.
        if (dii == null) {
            dii = new DownloadIndexImg(this, map_Record, Config.mUrlTest + URL);
        }
        dii.setParams(map_Record);
        asy.submitJob(dii);// 提交到请求队列
    }

    public static SaveImg getSaveImg() {
        if (saveImg == null) {
            saveImg = new SaveImg();
        }
        return saveImg;
    }

    public void startDownLoadImg() {
        // Goes through the static instance, so getSaveImg must have run first.
        saveImg.load();
    }

    /**
     * 返回 是否成功更新当次
     *
     * @return
     */
    public boolean isUpdate() {
        return update;
    }

    /**
     * 设置是否成功更新当次
     *
     * @param update
     */
    public void setUpdate(boolean update) {
        this.update = update;
    }

    /**
     * 网络异步请求,返回结果
     */
    public void asyncJobForResult(BaseJob job) {
        Trace.i("LEN", "SaveImg asyncJobForResult");
        if (job != null && job.isSuccess()) {

            try {

                // Element 0 is the OperatePendingImageResult that DownloadIndexImg appended; it is
                // removed so the shared vector does not keep it.
                OperatePendingImageResult br = (OperatePendingImageResult) job.vector
                        .get(0);
                if (job.vector.size() != 0)
                    job.vector.remove(0);
                createImg(br, br.getUpdateTime());
            } catch (Exception e) {
                Trace.e("LEN", "SaveImg myNewAsyncJobForResult exception   "
                        + e.getMessage());
            }
        }

        // 释放资源
        if (asy != null) {
            // This runs whether or not the job succeeded, so each load makes exactly one request.
            asy.shutdown();
        }
        if (map_Record != null) {
            map_Record.clear();
            map_Record = null;
        }

    }

    /** 生产图片 */
    private void createImg(OperatePendingImageResult irr, long time) {

        if (null != irr) {
            // Nothing is downloaded or stored unless the server flags an update.
            if (irr.getIsNeedUpdate()) {
                String s_ImgUrl = irr.getImgUrl();
                Trace.i("http", "s_ImgUrl = " + s_ImgUrl);
                // 生产图片
                lastCheckTime = time;// 放第一次时间戳
                HashMap<Object,String> h=new HashMap<Object,String>();
                // A relative path such as img/a.png becomes /img/a.png before it is joined to the
                // resource base URL.
                if(!s_ImgUrl.startsWith("/")){
                    s_ImgUrl="/"+s_ImgUrl;
                }
                // The key index_bg comes back as key in onDownFile and is used as the cached file
                // name.
                h.put("index_bg",Config.mDownResUrl+s_ImgUrl);
                Trace.i("http", "Config.mDownResUrl+s_ImgUrl = " + Config.mDownResUrl+s_ImgUrl);
                checkthread = new DownFileTask(h);
                checkthread.setDownFileListener(this);
                checkthread.startThread();

            }
        }

    }

    /** 返回字节流转图片 */
    public void onDownFile(Object key, byte[] data, boolean result) {
        if (result && key!=null&&data!=null&&data.length!=0) {
            // sd卡已经准备好的
            try {
                // key is the map key set in createImg, so the file is index_bg inside the cache
                // image folder.
                String imagePath = (String) key;
                if (MyUtil.sdCardIsReady()) {
                    File file = MyUtil.getCacheImgFolder();
                    File myFile = new File(file, imagePath);
                    // An old copy is removed first because the stream below opens in append mode
                    // and would otherwise extend it.
                    if (myFile.exists()) {
                        myFile.delete();
                    }
                    BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(
                            new FileOutputStream(myFile, true),
                            data.length);
                    try {
                        bufferedOutputStream.write(data);
                        bufferedOutputStream.close();
                    } catch (IOException e) {
                        // On a write error the partial file is deleted and the exception is
                        // rethrown to the outer catch, which logs it, so the timestamp is not
                        // saved.
                        try {
                            bufferedOutputStream.close();
                        } catch (IOException ignored) {
                        }
                        myFile.delete();
                        throw e;
                    }
                    Trace.i("http", "插入图片进入sd卡成功，地址imagePath = " + imagePath);
                    // 存入时间
                    if (rms == null) {
                        rms = new RMS(
                                CMainService.getInstance().appContext,
                                "FLYSPRITE@LASTCHECKTIMELEN");
                    }
                    // Storing the time only after a completed write ties it to the image on disk;
                    // if the SD card is not ready, neither the file nor the time is saved.
                    rms.addRecord(8000, lastCheckTime);// 存入当次返回的最新时间戳
                    Trace.i("http", "保存时间 lastCheckTime= " + lastCheckTime);
                    rms.closeRMS();
                    rms = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                Trace.e("LEN", "SaveImg 返回图片数据出错, " + e);
            }
        } else {
            // 失败
            Trace.i("http", "result = " + result);
            Trace.i("http", "key = " + (key==null));
            Trace.i("http", "data = " + (data==null));
        }

    }

}
