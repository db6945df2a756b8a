/*
 * Keeps one shared update checker that asks a server whether a newer APK exists, records the
 * answer in CVersionRms, and downloads the APK when asked. startDownTask registers a looping timer
 * task under TaskName; each time it fires with network available, checkVersion starts a
 * DownFileTask keyed by ApkCheckKey. startDown runs a second DownFileTask keyed by the destination
 * File. Both threads report back to this instance through onDownFile and onReceive, which route
 * results by comparing the key reference with ApkCheckKey or ApkDownKey. The check callback
 * reschedules the timer through the task field, so startDownTask must have run first.
 */
package com.garnetia.httpx;

import android.text.TextUtils;
import android.text.format.Time;

import com.garnetia.R;
import com.garnetia.Time.CTask;
import com.garnetia.Time.CTaskEvent;
import com.garnetia.Time.ITaskCallback;
import com.garnetia.Time.TimeControl;
import com.garnetia.helper.db.UserManager;
import com.garnetia.helper.rms.CVersionRms;
import com.garnetia.http.SaveImg;
import com.garnetia.service.CMainService;
import com.garnetia.ui.mode.CModeInteractive;
import com.garnetia.util.Config;
import com.garnetia.util.MyUtil;
import com.garnetia.util.StrUtil;
import com.garnetia.util.Trace;
import com.briterix.dtd.json.CheckVersionResult;
import com.google.gson.Gson;

import java.io.File;
import java.util.Map;

public class DownApkTask implements IDownFileListener,IDownProcessListener {

	/**
	 * Name under which the looping task is looked up in TimeControl, so a second startDownTask
	 * call registers nothing new.
	 */
	final String TaskName = "flyApkManager123";
	/**
	 * Key for the version-check download; onDownFile matches it with ==, so the same String
	 * reference must be passed to startThread.
	 */
	final String ApkCheckKey = "ApkCheck-1";
	/**
	 * Destination APK file, also used as the download key; it is cleared to null once the result
	 * has been handled.
	 */
	File ApkDownKey = null;
	static DownApkTask instance ;
	CTaskEvent task = null;
	DownFileTask checkthread = null;
	/**
	 * Download threads are reused across runs and replaced only when null.
	 */
	DownFileTask downthread = null;

	boolean isStarted = false;
	/**
	 * Set while an APK download is believed to run; checkVersion and getApkDowning treat it as
	 * stale 30 minutes (1800000 ms) after startdowntime.
	 */
	boolean isDowningApk;
	boolean isDownFinish = false; //是否下载完成
	boolean isForceDown = false;
	/**
	 * Bytes received so far for the APK, updated from onReceive.
	 */
	int downsize = 0;
	long startdowntime;
	/**
	 * Lazily creates the shared instance, which is also what gets registered as listener on both
	 * download threads.
	 */
	public static DownApkTask getInstance(){
		if(instance == null)
			instance = new DownApkTask();
		return instance;
	}
	
	public static void shutDownTask(){
		if(instance!=null){
			instance.finish();
			instance = null;
		}
	}
	
	/**
	 * Cancels only threads that are still busy; setCanceled drops their file listener, so no late
	 * onDownFile arrives afterwards.
	 */
	private void finish(){
		try {
			isStarted = false;
			if(task != null){
				task.finish();
				task = null;
			}
			if(checkthread!=null && checkthread.isBusying()){
				checkthread.setCanceled(true);
				checkthread = null;
			}
			if(downthread!=null && downthread.isBusying()){
				downthread.setCanceled(true);
				downthread = null;
			}
		}catch(Exception e ){
			e.printStackTrace();
		}
	}
	
	/**
	 * The build default comes from a test resource in debug builds or the package version name
	 * otherwise; it is handed to CVersionRms.getCurVersion, whose result is returned.
	 */
	public String getCurVersion(){
		String defver = "";
		if (Config.isDebugVersion) {
			defver = CMainService.getInstance().getString(R.string.testVersion);
		} else {
			defver = MyUtil.getVersionName(CMainService.getInstance().appContext);
		}
		
		CVersionRms rms = new CVersionRms(CMainService.getInstance().appContext);
		String curver = rms.getCurVersion(defver);
		rms.close();
		return curver;
	}
	
	private int getCurVerCode(){
		int curnum = 0;
		if (Config.isDebugVersion) {
			curnum = StrUtil.toInt(CMainService.getInstance().getString(R.string.testVerNum) );
		} else {
			curnum = MyUtil.getVersionCode(CMainService.getInstance().appContext);
		}
		
		CVersionRms rms = new CVersionRms(CMainService.getInstance().appContext);
		curnum = rms.getCurVerCode(curnum);
		rms.close();
		return curnum;
	}
	

	public boolean getTaskIsStarted() {
		return isStarted;
	}

	/**
	 * Does nothing without network; the registration happens only when no task named TaskName
	 * exists yet.
	 */
	public void startDownTask() {
		if (!NetUtil.isNetworkAvailable(CMainService.getInstance().appContext))// 无网直接返回
			return;
		CTask nowTask = TimeControl.getCurrentTimeControl().getTask(TaskName);
		if (nowTask == null) {
			task = new CTaskEvent(TaskName);
			task.setLoopTask(true);
			Time t = new Time();
			t.setToNow();
			Trace.i("down", "createApkChangeTask at "+t.hour+":"+t.minute+":"+t.second);
			// The first check runs 90 seconds from now if all user data has been received once,
			// otherwise after 300 seconds; it then repeats every 3 hours.
			if (UserManager.getInstance().isReceivedOnceAllData()) {
				task.setTaskStartNowDelaySecond(90);
			} else {
				task.setTaskStartNowDelaySecond(300);
			}
			task.setTaskPeroidTimeByHour(3);
			task.readyToRun();
			TimeControl.getCurrentTimeControl().addTask(task,
					new ITaskCallback() {
						@Override
						public void onTaskHappen(CTask task) {
							Time t = new Time();
							t.setToNow();
							if(NetUtil.isNetworkAvailable(CMainService.getInstance().appContext)) {
								checkVersion();
								SaveImg.getSaveImg().startDownLoadImg();
								Trace.clearLog();
								MyUtil.clearPicAndLetterCatch();
							}
							
							t.setToNow();
							Trace.i("down", "startDownTask at "+t.hour+":"+t.minute+":"+t.second);
						}
					});
		}
	}

	/**
	 * While a download is marked as running and less than 30 minutes old, no check is made; an
	 * older mark is cleared first.
	 */
	private void checkVersion() {
		if(isDowningApk){  //给个30分钟倒计时
			if(System.currentTimeMillis() - startdowntime < 1800000L)
				return ;
		}
		
		if(isDowningApk){
			startdowntime = 0;
			isDowningApk = false;
			isForceDown = false;
		}
		if (checkthread == null) {
			checkthread = new DownFileTask();
			checkthread.setDownFileListener(instance);
		}
		// A check already in flight is not restarted; the URL embeds the current version code.
		if (!checkthread.isBusying()) {
			int ver = getCurVerCode();
			String url = String.format(Config.APK_VERSION_CHECK_URL, ver);
			checkthread.startThread(ApkCheckKey, url);
		}
	}

	public boolean getApkDownFinish(){
		return isDownFinish;
	}
	
	public void setApkDownFinish(boolean data){
		isDownFinish = data;
	}
	
	/**
	 * Besides reporting the flag, clears a download mark older than 30 minutes together with the
	 * forced flag.
	 */
	public boolean getApkDowning() {
		if(isDowningApk){
			if(startdowntime > 0 && System.currentTimeMillis() - startdowntime >  1800000L){  //给个30分钟倒计时
				startdowntime = 0;
				isDowningApk = false;
				isForceDown  = false;
			}
		}
		
		return isDowningApk;
	}
	
	public boolean isFoucedDown(){
		return isForceDown;
	}
	
	public int getDownSize(){
		return downsize;
	}
	
	/**
	 * Returns silently when no APK file is available; otherwise marks the download as agreed and
	 * started in CVersionRms and fetches the URL saved by the last successful check.
	 */
	public void startDown(){
		Trace.i("down", "startDown begin....");
		ApkDownKey = MyUtil.getAPKFile();
		if(ApkDownKey == null)
			return;
		CVersionRms rms = new CVersionRms(CMainService.getInstance().appContext);
		rms.setIsDownFinished(false);
		rms.setIsAgreeDown(true);
		rms.setIsStartDowning(true);
		if(downthread == null)
			downthread = new DownFileTask();
		downthread.setDownFileListener(instance);
		downthread.setProcessListener(instance);
		
		Trace.i("down", "start the thread...");
		downthread.startThread(ApkDownKey, rms.getDownUrl());
		isDowningApk = true;
		isDownFinish = false;
		// The forced flag is read back from the value the version check stored.
		isForceDown  = rms.getIsForceUpdate();
		rms.close();
		startdowntime = System.currentTimeMillis();
		downsize = 0;
	}
	
	@Override
	public void onReceive(Object okey, int size, int length) {
		if(okey instanceof File){
			downsize = size;
		}
	}
	
	@Override
	public void onDownFile(Object okey, byte[] data, boolean result) {
		if(ApkCheckKey == okey){
			try{
				// On a failed check, a next start more than 10 minutes (600000 ms) away is pulled
				// in to 10 minutes, and the period drops to 10 minutes with a change value of 5
				// minutes.
				if(result == false ){
					if(task.getTaskStartTime() - System.currentTimeMillis() > 600000L )
						task.setTaskStartNowDelayMinute(10);
					task.setTaskPeroidTimeByMinute(10);
					task.setTaskPeroidChangeValue(5*60*1000L);
					return ;
				}
				
				// A successful check returns the schedule to every 2 hours with no period change.
				task.setTaskStartNowDelayHour(2);
				task.setTaskPeroidTimeByHour(2);
				task.setTaskPeroidChangeValue(0);
				
				String str = new String(data,"UTF-8");
				Trace.i("down", "" + str);
				Gson gson = new Gson();  // Json的解析类对象
			    CheckVersionResult r = gson.fromJson(str, CheckVersionResult.class);   // 把JSON数据转换成指定的对象
			    boolean hasNewVersion = r.isNeedUpdate();
			    boolean forceUpdate = r.isForceUpdate();
			    String newUrl = r.getUrl();
			    
			    Trace.i("down", "发现新版本:" + hasNewVersion);
			    Trace.i("down", "是否强制更新:" + forceUpdate);
			    Trace.i("down", "url:" + newUrl);
			    Trace.i("down", "versionName:" + r.getVersionName());
			    Trace.i("down", "versionCode:" + r.getVersionNumber());
			    String size = "0";
				// The size comes from the "size" prop, defaulting to "0" when props or the key are
				// missing.
				Map<String, String> map = r.getProps();
				if(map!=null&&map.containsKey("size")) {
					size = map.get("size");
				}
				Trace.i("down", "size:" + size);
			    CVersionRms rms = new CVersionRms(CMainService.getInstance().appContext);
			    // A missing URL or one not starting with "http" is treated as no new version.
			    if (TextUtils.isEmpty(newUrl)||!newUrl.startsWith("http")) {
			    	hasNewVersion = false;
			    }
			    if (hasNewVersion) {
			    	CModeInteractive.needchek = true;
			    	rms.setIsNewVersion(hasNewVersion);
			    	rms.setDowningVersion(r.getVersionName());
			    	rms.setDowningVerCode((int)r.getVersionNumber());
			    	rms.setIsStartDowning(false);
			    	rms.setIsForceUpdate(forceUpdate);
			    	rms.setIsDownFinished(false);
			    	rms.setIsInstalled(false);
			    	rms.setIsNoticeUpdate(false); //下载过程中通知会变
			    	rms.setIsAgreeDown(false);
			    	rms.setIsNoticeUpdate(false);
			    	rms.setDownUrl(newUrl);
			    	// A non-numeric size is stored as 0.
			    	try {
			    		rms.setVersionSize(Long.parseLong(size));
			    	} catch (NumberFormatException e) {
			    		rms.setVersionSize(0);
			    	}
			    }else{
			    	CModeInteractive.needchek = false;
			    	isDowningApk = false;
			    	isForceDown = false;
			    	rms.setIsNewVersion(false);
			    	rms.setIsForceUpdate(false);
			    	rms.setIsStartDowning(false);
			    	rms.setIsDownFinished(false);
			    	rms.setIsInstalled(false);
			    	rms.setIsNoticeUpdate(false); //下载过程中通知会变
			    	rms.setIsAgreeDown(false);
			    	rms.setIsNoticeUpdate(false);
			    }
				rms.close();
			}catch(Exception e){
				e.printStackTrace();
			}
		}else if(ApkDownKey == okey){
			isDowningApk = false;
			
			CVersionRms rms = new CVersionRms(CMainService.getInstance().appContext);
			rms.setIsStartDowning(false);
			long flsize = rms.getVersionSize() ;
			if( MyUtil.sdCardIsReady() && result && ApkDownKey.length() >= flsize  ){
				Trace.i("down", "外部存储卡已准备");
				try {
					Trace.i("down", "文件创建成功，是否自动安装：false");
					
					// Promotes the downloaded version name and code to the current ones before
					// asking the service to install the file.
					rms.setCurVersion(rms.getDowningVersion());
					rms.setCurVerCode(rms.getDowningVerCode());
					rms.setIsDownFinished(true);
					rms.setIsNewVersion(false);
					rms.setIsForceUpdate(false);
					rms.close();
					isDownFinish = true;
					CMainService.getInstance().notifyToInstallApk(ApkDownKey);
					ApkDownKey = null;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				// isDownFinish is set on this branch too, so it signals that the attempt ended;
				// isNewVersion stays true so the update is still pending.
				rms.setIsDownFinished(false);
				rms.setIsNewVersion(true);
				rms.close();
				isDownFinish = true;
				File apkFile = ApkDownKey;
				ApkDownKey = null;
				
				String appName = CMainService.getInstance().appContext.getString(R.string.app_name);
				// Only one notice is shown, checked in order: storage unavailable, failed
				// transfer, then short file.
				if(!MyUtil.sdCardIsReady()){
					CMainService.getInstance().showNotify(appName+"下载失败", "外部存储卡不可用，文件无法保存!");
				}else if(!result){
					CMainService.getInstance().showNotify(appName+"下载失败", "文件下载时产生未知异常无法继续进行!");
				}else if(apkFile != null && apkFile.length()< flsize ){
					CMainService.getInstance().showNotify(appName+"下载失败", "未知原因导致文件下载的内容不完整!");
				}
			}
		}
	}

}
