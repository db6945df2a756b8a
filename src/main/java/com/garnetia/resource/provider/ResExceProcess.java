/*
 * Handles reports of missing sprite, bitmap and script files by recording what must be fetched and
 * queuing background work with ResTaskManager under the numeric keys 1003, 1006, 1007 and 1008.
 * Each of those tasks is added only when existsTask reports no task with that key.
 * spriteFileUnExists does one of two things. If the figure/action pair is already listed in
 * CDownSpriteTable, it sets up the sprite download. Otherwise it lowers stored last-version values
 * and queues a resource-list or figure-data request. bmpUnExists and scriptUnExists find the file
 * name in ResLoadUtil's action or foot dictionary, insert a download row, back up the download
 * table and queue the download work. Any exception is printed and swallowed, so callers get no
 * signal of failure.
 */
package com.garnetia.resource.provider;

import android.text.TextUtils;

import com.garnetia.Time.CTask;
import com.garnetia.Time.TimeControl;
import com.garnetia.helper.db.CDownImageAndScriptTable;
import com.garnetia.helper.db.CDownSpriteTable;
import com.garnetia.helper.db.CDownSpriteVersionTable;
import com.garnetia.helper.db.CFigureTable;
import com.garnetia.helper.db.SQLDownImageAndScript;
import com.garnetia.helper.interactive.CActionData;
import com.garnetia.helper.interactive.CFigureData;
import com.garnetia.helper.interactive.DownImageScriptData;
import com.garnetia.helper.interactive.DownSpriteVersionData;
import com.garnetia.helper.interactive.FootData;
import com.garnetia.helper.rms.CTableRms;
import com.garnetia.resource.controller.DownScriptImgWork;
import com.garnetia.resource.controller.DownSpriteWork;
import com.garnetia.resource.controller.RequestDownSpriteResListWork;
import com.garnetia.resource.controller.RequestFigureDataWork;
import com.garnetia.resource.controller.ResTaskManager;
import com.garnetia.util.Config;
import com.garnetia.util.StrUtil;
import com.garnetia.util.Trace;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps no fields; each call builds fresh table helpers and coordinates through the objects from
 * ResTaskManager.getInstance(), ResLoadUtil.getInstance() and TimeControl.getCurrentTimeControl().
 */
public class ResExceProcess implements IResException{

	@Override
	public void sdUnExists() {
		
	}

	/**
	 * Chooses one of three paths: the pair is already listed for download, the pair is known to
	 * the version table, or the pair is unknown. Only the first path can queue the sprite download
	 * itself (key 1007). The others adjust version records and queue a list (1006) or figure-data
	 * (1003) request.
	 */
	@Override
	public void spriteFileUnExists(int figureCode, int actionCode,boolean isBmpFile) {
		Trace.d("work","spriteFileUnExists happen....");
		Trace.d("work", "========figureCode:" +figureCode);
		Trace.d("work", "========actionCode:" +actionCode);
		Trace.d("work", "========isBmpFile:" +isBmpFile);
		try{
//			先检查该行为对应的资源是否正在下载
			CDownSpriteTable cdst = new CDownSpriteTable();
			// A non-null row means the pair is already listed, so no version record is touched
			// here; only the download task and its size bookkeeping are set up.
			if (cdst.getSpriteDownByFigureCode(figureCode, actionCode)!=null) {//该资源正在下载
				if (!ResTaskManager.getInstance().existsTask(1007)) {
					//如果要下载资源文件的总大小超过临界点（暂定500K），就先询问一下客户端
					//读一下对应的资源表，获取资源文件的总大小,里面不仅仅包含行为资源
					CDownSpriteTable cdTable = new CDownSpriteTable();
					// SumFileSize totals every listed row, not just this figure's. Example: with
					// 300000, which is within the 512000 limit, DownSpriteWork is queued at once
					// and the notice flag is cleared. With 600000, nothing is queued here; the
					// flag is set and the sizes are recorded instead.
					int fs = cdTable.SumFileSize();
					if (fs<=512000) {
						String key = "1007";
						DownSpriteWork control = new DownSpriteWork(ResTaskManager.getInstance(),key);
						ResTaskManager.getInstance().addTask(key, control);
						
						ResTaskManager.getInstance().setNeedNoticeBeforeDownFile(false);
					}else{//文件大小超过了临界点，界面上询问
						ResTaskManager.getInstance().setNeedNoticeBeforeDownFile(true);
						// RMS key 101 marks that a size was recorded before; the first time, (0,
						// fs) is saved. Later calls read key 103: with sz 200000 and fs 600000 the
						// call saves (200000, 800000), and a value of 0 or less falls back to (0,
						// fs).
						if (!ResTaskManager.getInstance().getRms().getBoolean(101)){
//							将下载文件的总大小放入RMS文件中，应该叠加
//							将开始下载文件的大小和总大小放入RMS文件中
							ResTaskManager.getInstance().getRms().add(101, true);
							ResTaskManager.getInstance().saveDownFileSize(0,fs);
						}else{
							int sz = ResTaskManager.getInstance().getRms().getInt(103);
							if (sz>0) {
								ResTaskManager.getInstance().saveDownFileSize(sz,fs+sz);
							}else{
								ResTaskManager.getInstance().saveDownFileSize(0,fs);
							}
						}
						ResTaskManager.getInstance().setReceivedSingleFileSize(0);
					}
				}
				// Runs whenever the pair is listed, even if task 1007 already existed. If
				// AutoCheckUpdateTask's next start is 120000 ms or more away, it is moved to 15
				// seconds from now with a 45-second period. Example: a start due in 5 minutes
				// gives 300000 >= 120000, so it is rescheduled. A run due sooner, or a missing
				// task, is left alone.
				CTask task = TimeControl.getCurrentTimeControl().getTask("AutoCheckUpdateTask");
				if (task!=null&&(task.getTaskStartTime()-System.currentTimeMillis())>=(2*60*1000)) {
					task.setTaskStartNowDelaySecond(15);
					task.setTaskPeroidChangeValue(0);
					task.setTaskPeroidTimeBySencond(45);
				}
			}else{
				// Set only when this call itself adds a task; if the wanted task already exists,
				// the AutoCheckUpdateTask schedule stays unchanged.
				boolean starttask = false;
				CDownSpriteVersionTable cdsvt = new CDownSpriteVersionTable();
				// For bitmap files, the figure's row under action code -9999 is also lowered, by
				// the same rule as the pair's own row below.
				if (isBmpFile) {
					DownSpriteVersionData dv2 = cdsvt.getSpriteDownByFigureCode(figureCode, -9999);
					if (dv2!=null) {
						Trace.d("work", "========curVer:" +dv2.getActionversion()+",lastVer:" +dv2.getActionlastversion());
					}
					if (dv2!=null&&dv2.getActionversion().equals(dv2.getActionlastversion())) {
						int ver = StrUtil.toInt(dv2.getActionversion());
						cdsvt.updateSpriteDownLastVersionByCode(String.valueOf(ver-1), figureCode, -9999);
					}
				}
				DownSpriteVersionData dv = cdsvt.getSpriteDownByFigureCode(figureCode, actionCode);
				if (dv!=null) {//资源的其他子项有变化
//					如果行为版本跟其最近行为版本相等，则将其最近访问版本的版本号主动减一
					if (dv.getActionversion().equals(dv.getActionlastversion())) {
						// Lowers the last version only when it equals the current one: version "7"
						// with last version "7" stores "6". If the two already differ nothing
						// changes, so repeated reports do not keep decrementing.
						int ver = StrUtil.toInt(dv.getActionversion());
						cdsvt.updateSpriteDownLastVersionByCode(String.valueOf(ver-1), figureCode, actionCode);
					}
					// The figure record gets the same equal-then-minus-one rule, keeping its save
					// type.
					CFigureTable cft = new CFigureTable();
					CFigureData cf = cft.getOneFigureByCode(figureCode+"");
					if (cf!=null&&cf.getVersion().equals(cf.getLastVersion())) {
						int ver = StrUtil.toInt(cf.getVersion())-1;
						cft.updateLastVersion(figureCode, String.valueOf(ver), cf.getSavetype());
					}
//						重置RMS中记录的精灵版本信息的首项
					setFigureLastVersion();
//						开启任务获取精灵资源列表
					if (!ResTaskManager.getInstance().existsTask(1006)) {
						starttask = true;
						String key = "1006";
						RequestDownSpriteResListWork control = new RequestDownSpriteResListWork(ResTaskManager.getInstance(),key);
						ResTaskManager.getInstance().addTask(key, control);
					}
				}else{
					//无此资源
//						先从本地查找有没有该精灵
					CFigureTable cft = new CFigureTable();
					// With no version row, the figure table decides. No figure at all queues a
					// figure-data request (1003) and changes no versions. A known figure gets the
					// version lowering and the resource-list request (1006) as in the branch
					// above.
					CFigureData cf = cft.getOneFigureByCode(figureCode+"");
					if (cf==null) {//连精灵都没有
//							开启获取精灵数据任务
						if (!ResTaskManager.getInstance().existsTask(1003)) {
							starttask = true;
							String key = "1003";
							RequestFigureDataWork control = new RequestFigureDataWork(ResTaskManager.getInstance(),key);
							ResTaskManager.getInstance().addTask(key, control);
						}
					}else{
//							精灵资源里没有该精灵，先将该精灵的最近访问版本号主动减一
						if (cf!=null&&cf.getVersion().equals(cf.getLastVersion())) {
							int ver = StrUtil.toInt(cf.getVersion())-1;
							cft.updateLastVersion(figureCode, String.valueOf(ver), cf.getSavetype());
						}
//						重置RMS中记录的精灵版本信息的首项
						setFigureLastVersion();
//							开启任务获取精灵资源列表
						if (!ResTaskManager.getInstance().existsTask(1006)) {
							starttask = true;
							String key = "1006";
							RequestDownSpriteResListWork control = new RequestDownSpriteResListWork(ResTaskManager.getInstance(),key);
							ResTaskManager.getInstance().addTask(key, control);
						}
					}
				}
				if (starttask) {//修改检测更新时间
					// Same two-minute rescheduling rule as in the listed-pair branch.
					CTask task = TimeControl.getCurrentTimeControl().getTask("AutoCheckUpdateTask");
					if (task!=null&&(task.getTaskStartTime()-System.currentTimeMillis())>=(2*60*1000)) {
						task.setTaskStartNowDelaySecond(15);
						task.setTaskPeroidChangeValue(0);
						task.setTaskPeroidTimeBySencond(45);
					}
				}
			}
			
		} catch (Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Rewrites the comma-separated string at RMS key 802 with its first item set to 0. Examples:
	 * "5,3,2" becomes "0,3,2"; a single item "5" becomes "0,0,0"; "5,3," splits into two items and
	 * becomes "0,3". An empty or null value leaves the key untouched.
	 */
	private void setFigureLastVersion(){
		CTableRms rms = ResTaskManager.getInstance().getRms();
		String vers2 = rms.getString(802);
//		将逗号分隔的版本串首项置0
		if (!TextUtils.isEmpty(vers2)) {
			String[] tp = vers2.split(",");
			String v = "0,";
			if (tp!=null&&tp.length>1) {
				for (int i = 1; i < tp.length; i++) {
					v +=tp[i]+",";
				}
			}else{
				v +="0,0";
			}
			if (v.endsWith(",")) {
				v = v.substring(0, v.length()-1);
			}
			rms.add(802, v);
		}
	}

	/**
	 * Scans the action or foot dictionary for the first entry whose icon name matches fileName and
	 * queues that icon's download. Only that first match counts: the loop stops there even when
	 * its URL is rejected. An empty fileName or no match does nothing.
	 */
	@Override
	public void bmpUnExists(String fileName, FileType fileType) {
		try{
			Trace.d("work","bmpUnExists happen....");
			Trace.d("work", "========fileName:" +fileName);
			Trace.d("work", "========fileType:" +(fileType==FileType.ActionTable?"actionTable":"footTable"));
			if (!TextUtils.isEmpty(fileName)) {
				boolean needdown = false;
				if (fileType==FileType.ActionTable) {
					HashMap<String,CActionData> map = ResLoadUtil.getInstance().actionDictionary;
					Trace.d("work", "========map:" +(map==null?0:map.size()));
					for (Map.Entry<String,CActionData> en:map.entrySet()) {
						CActionData ca = en.getValue();
						String name = ca.getmIcon();
						// An icon name that is empty or the text "null" is replaced by the URL's
						// last segment, so ".../icons/a.png" yields "a.png". A URL whose only
						// slash is at index 0 leaves the name unchanged.
						if (TextUtils.isEmpty(name)||"null".equals(name)) {
							String url = ca.getIconDownUrl();
							if (url!=null) {
								int pos = url.lastIndexOf("/");
								if (pos>0) {
									name = url.substring(pos+1);
								}
							}
						}
						Trace.i("work", ">>>>>>>>name:" +name);
						if (name!=null&&name.equals(fileName)) {
							String url = ca.getIconDownUrl();
							// An empty URL, one starting with "/null/", or one ending in "/" (no
							// file segment) ends the search without queuing anything.
							if (TextUtils.isEmpty(url)||url.startsWith("/null/")||
									url.endsWith("/")) {
								break;
							}
							CDownImageAndScriptTable cdist = new CDownImageAndScriptTable();
							// hasDownActionData keeps one row per URL. When the URL is already
							// listed, needdown stays false, so no backup, task or rescheduling
							// follows. Otherwise needdown takes whatever insertDownIconData
							// returns.
							if (!cdist.hasDownActionData(url)) {
								DownImageScriptData disd = new DownImageScriptData();
								disd.setCode(ca.getmCode());
								disd.setmFileName(fileName);
								disd.setmDownLoadAddress(url);
								// Icons from both tables are saved under SDImgPath; the insert's
								// second argument is 0 here for action-table entries.
								disd.setmSaveAddress(Config.SDImgPath);
								needdown = cdist.insertDownIconData(disd,0);
							}
							break;
						}
					}
				}else if (fileType==FileType.FootTable){
					// Mirrors the action branch over footDictionary; the insert passes 1 instead
					// of 0.
					HashMap<String,FootData> map = ResLoadUtil.getInstance().footDictionary;
					for (Map.Entry<String,FootData> en:map.entrySet()) {
						FootData ca = en.getValue();
						String name = ca.getmIcon();
						if (TextUtils.isEmpty(name)||"null".equals(name)) {
							String url = ca.getIconDownUrl();
							if (url!=null) {
								int pos = url.lastIndexOf("/");
								if (pos>0) {
									name = url.substring(pos+1);
								}
							}
						}
						Trace.i("work", ">>>>>>>>name:" +name);
						if (name!=null&&name.equals(fileName)) {
							String url = ca.getIconDownUrl();
							if (TextUtils.isEmpty(url)||url.startsWith("/null/")||
									url.endsWith("/")) {
								break;
							}
							CDownImageAndScriptTable cdist = new CDownImageAndScriptTable();
							if (!cdist.hasDownActionData(url)) {
								DownImageScriptData disd = new DownImageScriptData();
								disd.setCode(ca.getmCode());
								disd.setmFileName(fileName);
								disd.setmDownLoadAddress(url);
								disd.setmSaveAddress(Config.SDImgPath);
								needdown = cdist.insertDownIconData(disd,1);
							}
							break;
						}
					}
				}
				// Runs only after a new row was inserted. The whole download table is written to
				// its backup file, and DownScriptImgWork is queued under key 1008 unless already
				// present. The update task then follows the two-minute rule even when 1008 already
				// existed.
				if (needdown) {//将最新的表写入文件
					TableBakUtil<DownImageScriptData> bak = new TableBakUtil<DownImageScriptData>();
					CDownImageAndScriptTable cdTable = new CDownImageAndScriptTable();
					bak.saveTable(cdTable.getAllDownLoadIconData(), TableBakUtil.getTableFileName(SQLDownImageAndScript.TABLE_DOWN_IMAGE_SCRIPT), true);
					if (!ResTaskManager.getInstance().existsTask(1008)) {
						String key = "1008";
						DownScriptImgWork control = new DownScriptImgWork(ResTaskManager.getInstance(),key);
						ResTaskManager.getInstance().addTask(key, control);
					}
					CTask task = TimeControl.getCurrentTimeControl().getTask("AutoCheckUpdateTask");
					if (task!=null&&(task.getTaskStartTime()-System.currentTimeMillis())>=(2*60*1000)) {
						task.setTaskStartNowDelaySecond(15);
						task.setTaskPeroidChangeValue(0);
						task.setTaskPeroidTimeBySencond(45);
					}
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Same search as bmpUnExists but over script names and script URLs. Rows are inserted with
	 * insertDownScriptData and saved under SDScriptActPath or SDScriptFootPath by table; 0 and 1
	 * again mark action and foot entries.
	 */
	@Override
	public void scriptUnExists(String fileName, FileType fileType) {
		Trace.d("work","scriptUnExists happen....");
		Trace.d("work", "========fileName:" +fileName);
		Trace.d("work", "========fileType:" +(fileType==FileType.ActionTable?"actionTable":"footTable"));
		try{
			if (!TextUtils.isEmpty(fileName)) {
				boolean needdown = false;
				if (fileType==FileType.ActionTable) {
					HashMap<String,CActionData> map = ResLoadUtil.getInstance().actionDictionary;
					for (Map.Entry<String,CActionData> en:map.entrySet()) {
						CActionData ca = en.getValue();
						String name = ca.getmScript();
						if (TextUtils.isEmpty(name)||"null".equals(name)) {
							String url = ca.getScriptDownUrl();
							if (url!=null) {
								int pos = url.lastIndexOf("/");
								if (pos>0) {
									name = url.substring(pos+1);
								}
							}
						}
						Trace.i("work", ">>>>>>>>name:" +name);
						if (name!=null&&name.equals(fileName)) {
							String url = ca.getScriptDownUrl();
							if (TextUtils.isEmpty(url)||url.startsWith("/null/")||
									url.endsWith("/")) {
								break;
							}
							CDownImageAndScriptTable cdist = new CDownImageAndScriptTable();
							if (!cdist.hasDownActionData(url)) {
								DownImageScriptData disd = new DownImageScriptData();
								disd.setCode(ca.getmCode());
								disd.setmFileName(fileName);
								disd.setmDownLoadAddress(url);
								disd.setmSaveAddress(Config.SDScriptActPath);
								needdown = cdist.insertDownScriptData(disd,0);
							}
							break;
						}
					}
				}else if (fileType==FileType.FootTable){
					HashMap<String,FootData> map = ResLoadUtil.getInstance().footDictionary;
					for (Map.Entry<String,FootData> en:map.entrySet()) {
						FootData ca = en.getValue();
						String name = ca.getmScript();
						if (TextUtils.isEmpty(name)||"null".equals(name)) {
							String url = ca.getScriptDownUrl();
							if (url!=null) {
								int pos = url.lastIndexOf("/");
								if (pos>0) {
									name = url.substring(pos+1);
								}
							}
						}
						Trace.i("work", ">>>>>>>>name:" +name);
						if (name!=null&&name.equals(fileName)) {
							String url = ca.getScriptDownUrl();
							if (TextUtils.isEmpty(url)||url.startsWith("/null/")||
									url.endsWith("/")) {
								break;
							}
							CDownImageAndScriptTable cdist = new CDownImageAndScriptTable();
							if (!cdist.hasDownActionData(url)) {
								DownImageScriptData disd = new DownImageScriptData();
								disd.setCode(ca.getmCode());
								disd.setmFileName(fileName);
								disd.setmDownLoadAddress(url);
								disd.setmSaveAddress(Config.SDScriptFootPath);
								needdown = cdist.insertDownScriptData(disd,1);
							}
							break;
						}
					}
				}
				// Same follow-up as in bmpUnExists: a backup, key 1008 work, and the two-minute
				// rescheduling rule.
				if (needdown) {//将最新的表写入文件
					TableBakUtil<DownImageScriptData> bak = new TableBakUtil<DownImageScriptData>();
					CDownImageAndScriptTable cdTable = new CDownImageAndScriptTable();
					bak.saveTable(cdTable.getAllDownLoadIconData(), TableBakUtil.getTableFileName(SQLDownImageAndScript.TABLE_DOWN_IMAGE_SCRIPT), true);
					if (!ResTaskManager.getInstance().existsTask(1008)) {
						String key = "1008";
						DownScriptImgWork control = new DownScriptImgWork(ResTaskManager.getInstance(),key);
						ResTaskManager.getInstance().addTask(key, control);
					}
					CTask task = TimeControl.getCurrentTimeControl().getTask("AutoCheckUpdateTask");
					if (task!=null&&(task.getTaskStartTime()-System.currentTimeMillis())>=(2*60*1000)) {
						task.setTaskStartNowDelaySecond(15);
						task.setTaskPeroidChangeValue(0);
						task.setTaskPeroidTimeBySencond(45);
					}
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}
}
