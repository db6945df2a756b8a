/*
 * Fetches the footprint type list from the server on a background thread and merges each entry
 * into the local foot table by code. While merging, it queues icon and script downloads for new
 * entries and for entries whose file name changed. When anything was queued, the download table is
 * backed up and a DownScriptImgWork task keyed "1008" is added. The foot table is then backed up
 * and published to the resource dictionary. As in the figure task, workNow, run and the listener
 * callbacks share the working flag, and finish reports back to the callback.
 */
package com.garnetia.resource.controller;

import android.text.TextUtils;

import com.garnetia.helper.db.CDownImageAndScriptTable;
import com.garnetia.helper.db.CFootTable;
import com.garnetia.helper.db.SQL;
import com.garnetia.helper.db.SQLDownImageAndScript;
import com.garnetia.helper.interactive.DownImageScriptData;
import com.garnetia.helper.interactive.FootData;
import com.garnetia.httpx.HttpSender;
import com.garnetia.httpx.IHttpSendListener;
import com.garnetia.httpx.NetUtil;
import com.garnetia.resource.provider.ResLoadUtil;
import com.garnetia.resource.provider.TableBakUtil;
import com.garnetia.service.CMainService;
import com.garnetia.util.Config;
import com.briterix.dtd.json.BaseResult;
import com.briterix.dtd.json.interaction.RecordTypeData;
import com.briterix.dtd.json.interaction.RecordTypeListResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 请求脚印信息列表
 */
public class RequestFootDataWork extends Controller implements
		IHttpSendListener {

	/**
	 * The key is parsed as the rms key; a non-numeric key only prints the error.
	 */
	public RequestFootDataWork(WorkCallBack object, String key) {
		try {
			setControllerKey(key);
			setPriority(9);
			call = object;
			setRmsKey(Integer.parseInt(key));
		} catch (NumberFormatException e) {
			e.printStackTrace();

		}
	}

	public void run() {
		sendRequest();
	}

	public void workNow() {
		if (!isWorking()) {
			setWorking(true);
			setStartTime(System.currentTimeMillis());
			new Thread(this).start();
		}
	}

	protected void finish() {
		setWorking(false);
		if (call != null) {
			call.callBack(this);
		}
	}

	/**
	 * URLs that are empty or start with "null/" are not copied, so a previously stored URL is
	 * kept. Others get a leading slash, e.g. "img/a.png" becomes "/img/a.png".
	 */
	private void copy(FootData d, RecordTypeData i) {
		String downurl =null;
		d.setmActionId(i.getRecordTypeId());
		d.setmCode(i.getCode());
		d.setmName(i.getName());
		
		downurl = i.getIcon();
		if (!TextUtils.isEmpty(downurl)&&!downurl.startsWith("null/")) {
			if(!downurl.startsWith("/"))
				downurl="/"+downurl;
			d.setIconDownUrl(downurl);
		}
		downurl = i.getScript();
		if (!TextUtils.isEmpty(downurl)&&!downurl.startsWith("null/")) {
			if(!downurl.startsWith("/"))
				downurl="/"+downurl;
			d.setScriptDownUrl(downurl);
		}
	}

	/**
	 * Skips empty or "null/" icons, otherwise queues a download into Config.SDImgPath with the
	 * same leading-slash rule as copy.
	 */
	private void addDownIcon(CDownImageAndScriptTable cDownISTable,
			RecordTypeData data, String rFileName) {
		if (!TextUtils.isEmpty(data.getIcon())&&!data.getIcon().startsWith("null/")) {
			DownImageScriptData down = new DownImageScriptData();
			down.setCode(data.getCode());
			if(!data.getIcon().startsWith("/"))
			down.setmDownLoadAddress("/"+data.getIcon());
			else
			down.setmDownLoadAddress(data.getIcon());	
				
			down.setmFileName(rFileName);
			down.setmSaveAddress(Config.SDImgPath);
			cDownISTable.insertDownIconData(down, 1);
		}
	}

	/**
	 * Same as addDownIcon but for scripts, saved under Config.SDScriptFootPath through the script
	 * insert.
	 */
	private void addDownScript(CDownImageAndScriptTable cDownISTable,
			RecordTypeData data, String rFileName) {
		if (!TextUtils.isEmpty(data.getScript())&&!data.getScript().startsWith("null/")) {
			DownImageScriptData down = new DownImageScriptData();
			down.setCode(data.getCode());
			if(!data.getScript().startsWith("/"))
			down.setmDownLoadAddress("/"+data.getScript());
			else
			down.setmDownLoadAddress(data.getScript());	
			down.setmFileName(rFileName);
			down.setmSaveAddress(Config.SDScriptFootPath);
			cDownISTable.insertDownScriptData(down, 1);
		}
	}

	/**
	 * Gives each entry's version in order, or a single "0" when the list is null or empty.
	 */
	private List<String> getVersion(List<FootData> list) {
		List<String> list_Version = new ArrayList<String>();
		if (list != null && list.size() != 0) {

			for (FootData fig : list) {
				list_Version.add(fig.getmVersion());
			}
		} else {
			list_Version.add("0");
		}

		return list_Version;
	}

	public void receiveSuccessResult(BaseResult json) {
		try {
			if (json instanceof RecordTypeListResult) {
				List<RecordTypeData> curLists = ((RecordTypeListResult) json)
						.getRecordTypes();
				if (curLists != null) {
					boolean needDownRes = false;
					CFootTable cFootTable = new CFootTable();
					CDownImageAndScriptTable cDownISTable = new CDownImageAndScriptTable();

					for (RecordTypeData data : curLists) {

						FootData fd = cFootTable
								.getOneFootDataByCode(data.getCode());
						if (fd != null) {
							if (!TextUtils.isEmpty(data.getIcon())) {

								// Only the last path segment is compared with the stored icon
								// name, e.g. "icons/run.png" gives "run.png". A different name
								// queues a fresh download.
								String rFileName = data.getIcon();
								int pos = rFileName.lastIndexOf("/");
								if (pos >= 0)
									rFileName = rFileName.substring(pos + 1);
								if (!rFileName.equals(fd.getmIcon())) {
									needDownRes = true;
									addDownIcon(cDownISTable, data, rFileName);
								}

							}
							if (!TextUtils.isEmpty(data.getScript())) {

								String rFileName = data.getScript();
								int pos = rFileName.lastIndexOf("/");
								if (pos >= 0)
									rFileName = rFileName.substring(pos + 1);
								if (!rFileName.equals(fd.getmScript())) {
									needDownRes = true;
									addDownScript(cDownISTable, data,
											rFileName);
								}
							}
							// The row is updated after the comparisons, because copy does not
							// change the stored icon and script names they read.
							copy(fd, data);
							cFootTable.updateActionByCode(fd);

						} else {
							// A new code always sets needDownRes for a non-empty icon, even when
							// addDownIcon then skips a "null/" path.
							if (!TextUtils.isEmpty(data.getIcon())) {

								String rFileName = data.getIcon();
								int pos = rFileName.lastIndexOf("/");
								if (pos >= 0)
									rFileName = rFileName.substring(pos + 1);
								needDownRes = true;
								addDownIcon(cDownISTable, data, rFileName);

							}
							if (!TextUtils.isEmpty(data.getScript())) {

								String rFileName = data.getScript();
								int pos = rFileName.lastIndexOf("/");
								if (pos >= 0)
									rFileName = rFileName.substring(pos + 1);
								needDownRes = true;
								addDownScript(cDownISTable, data, rFileName);
							}

							FootData fd1 = new FootData();
							copy(fd1, data);
							cFootTable.insertFoot(fd1);

						}
					}

					// The whole download list is backed up with true as the last argument, unlike
					// the false used for the foot table backup.
					if (needDownRes) {
						List<DownImageScriptData> list_DownImageScriptData = cDownISTable
								.getAllDownLoadIconData();
						TableBakUtil<DownImageScriptData> bak2 = new TableBakUtil<DownImageScriptData>();
						bak2.saveTable(list_DownImageScriptData, TableBakUtil
								.getTableFileName(SQLDownImageAndScript.TABLE_DOWN_IMAGE_SCRIPT),
								true);
						String key = "1008";
						Controller control = new DownScriptImgWork(call, key);
						ResTaskManager.getInstance().addTask(key, control);
					}

					// The foot table is reread after all updates, so the backup and dictionary
					// match the merged state.
					List<FootData> Lists = cFootTable.getAllFootType();
					TableBakUtil<FootData> bak = new TableBakUtil<FootData>();
					bak.saveTable(Lists, TableBakUtil
							.getTableFileName(SQL.TABLE_FOOTTYPE), false);
					ResLoadUtil.getInstance().setFootDictionary(
							Lists);
				}
				// The last update version is set to 2 only for a list result; a result of another
				// type skips it.
				ResTaskManager.getInstance().setRmsSaveLastUpdateVersion(2);
			}
			// Any success result that does not throw reports false, including one of another type.
			setTaskResultFlag(false);
		} catch (Exception e) {
			e.printStackTrace();
			setTaskResultFlag(true);
		} finally {
			// finally guarantees the callback runs once even when the merge or backups throw.
			finish();
		}
	}

	public void receiveFailResult(BaseResult json) {
		setTaskResultFlag(true);
		finish();
	}

	public void receiveException(Exception e) {
		setTaskResultFlag(true);
		finish();
	}

	/**
	 * A missing network or any exception while sending ends the task with the flag set to true, so
	 * the callback still runs.
	 */
	private void sendRequest() {
		try {
			if (NetUtil.isNetworkAvailable(CMainService.getInstance().appContext)) {
				HttpSender.requestFootTable(this, RecordTypeListResult.class);
			} else {
				setTaskResultFlag(true);
				finish();
			}
		} catch (Exception e) {
			setTaskResultFlag(true);
			finish();
		}
	}
}
